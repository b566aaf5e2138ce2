/*
 * Collects server address strings as static fields, with no logic. Most target index.php and
 * choose the server module and action with the g, m and a query parameters. A string ending in an
 * empty parameter such as uid= or id=, or in a trailing slash, is a prefix: text appended to it
 * becomes that value or path segment. Fields declared without final can be reassigned at run time,
 * unlike the rest.
 */
package com.galteria.Constants;

public class Constant {

    /**
     * Base for attachment files: appending a relative path such as "a.jpg" gives
     * ".../attachs/a.jpg", so a path that begins with a slash would produce a double slash.
     */
    public static final String ImageUrl = "http://service.example/attachs/";//域名+/attachs/

    //首页
    public static final String URL_SEARCH = "http://service.example/index.php?g=app";//搜索

    /**
     * Ends with a filled-in parameter, so any further parameter appended to it needs a leading &.
     */
    public static final String Url = "http://service.example/index.php?g=app&m=city&a=new_show";//首页NEW

    //----------------------------------------------商家
    public static final String SHANGJIA_CATE = "http://service.example/index.php?g=app&m=city&a=shopshow";//分类
    /**
     * Holds exactly the same string as RED_WINE_MORE2, a search action in the city module; each
     * field is separate, so editing one leaves the other unchanged.
     */
    public static final String SHANGJIA_CATE2 = "http://service.example/index.php?g=app&a=search&m=city";//分类2
    /**
     * Ends with an empty id parameter, so WEI_DIAN + "7" yields "...&a=lists&id=7".
     */
    public static final String WEI_DIAN = "http://service.example/index.php?g=app&m=city&a=lists&id=";//微店

    //------------------------------------------------------商家
    public static final String SHOP_DETAIL = "http://service.example/index.php?g=app&m=city&a=shopdetail&shop_id=";
    /**
     * Unlike the other shop URLs around it, uses module mobile instead of app, and ends in
     * shop_id= for the shop's id.
     */
    public static final String WEB_VIEW = "http://service.example/index.php?g=mobile&m=shop&a=part_info&shop_id=";//头部面板
    /**
     * Complete as written, so extra parameters must be added as "&key=value".
     */
    public static final String OTHER_SHOP = "http://service.example/index.php?g=app&m=city&a=branch";//其他商家
    public static final String MORE_COMMENTS = "http://service.example/index.php?g=app&m=city&a=shopdianping";//更多评论
    public static final String SAY_COMMENT = "http://service.example/index.php?g=app&m=city&a=addpinglunforandroid";//去点评
    /**
     * Booking action in the city module, with no parameter left open at the end.
     */
    public static final String SHOP_YUYUE = "http://service.example/index.php?g=app&m=city&a=book";//预约

    //------------------------------------------------------更多KTV
    public static final String MORE_KTV = "http://service.example/index.php?g=app&m=city&a=search";//更多KTV

    //--------------------------------------------------------更多西平
    public static final String RED_WINE_MORE = "http://service.example/index.php?g=app&m=city&a=moreredwine";//更多xiping
    /**
     * Same string as SHANGJIA_CATE2.
     */
    public static final String RED_WINE_MORE2 = "http://service.example/index.php?g=app&a=search&m=city";//更多xiping2

    //------------------------------------------------------水果匹萨等

    public static final String PICTURE_ONE = "http://service.example/index.php?g=app&m=city&a=";//点击生活超市广告牌显示更多

    //-------------------------------------------------------区域

    public static final String ZONE = "http://service.example/index.php?g=app&m=city&a=cab";//区域


    //--------------------------------------------------------地址

    public static final String ADDRESS_LIST = "http://service.example/index.php?g=app&m=person&a=showaddr&uid=";//地址管理列表
    /**
     * Unlike ADDRESS_LIST above, has no trailing uid= to append to.
     */
    public static final String CHANGE_ADDRESS = "http://service.example/index.php?g=app&m=person&a=editaddr";//修改地址
    public static final String ADD_ADDRESS = "http://service.example/index.php?g=app&m=person&a=addaddr";//添加地址
    /**
     * Same person module as the other address URLs; only the action, setaddr, differs.
     */
    public static final String SET_DEFAULT_ADDRESS = "http://service.example/index.php?g=app&m=person&a=setaddr";//设置默认地址

    //--------------------------------------------------------团购下单

    public static final String TIJIAO = "http://service.example/index.php?g=app&m=city&a=tuanpay&uid=";//提交
    /**
     * Action pay2 in the person module; WAIMAI_COMIT_ORDER uses the same action name in the
     * takeout module and over https.
     */
    public static final String COMMIT_ORDER = "http://service.example/index.php?g=app&m=person&a=pay2";//提交

    /**
     * Three recharge endpoints follow: this one leaves uid= open, the next two are complete.
     */
    public static final String YU_E_CHAEGE = "http://service.example/index.php?g=app&m=city&a=pays&uid=";//提交
    /**
     * Same module and action as WAIMAI_COMIT_ORDER_LAST; the two strings differ only in using http
     * rather than https.
     */
    public static final String YU_E_CHAEGE2 = "http://service.example/index.php?g=app&m=person&a=finalpay";//提交余额充值2
    public static final String YU_E_CHAEGE3 = "http://service.example/index.php?g=app&m=city&a=moneypay_new";//提交余额充值3新版本接口

    /**
     * Ends with "&", so appended text must be key=value pairs: PAY_MONEY + "uid=5" gives
     * "...a=payment&uid=5".
     */
    public static final String PAY_MONEY = "http://service.example/index.php?g=app&m=person&a=payment&";//提交余额充值3 WEBViewe

    public static final String YUE_CHARGE = "http://service.example/index.php?g=app&m=city&a=getctype";//余额充值

    /**
     * Action order with uid= open; SHAN_GOU_BUY_NOW_URL differs only in using action acorder.
     */
    public static final String SHAN_GOU_BUY_NOW = "http://service.example/index.php?g=app&m=city&a=order&uid=";//立即下单

    //--------------------------------------------------------闪购下单
    public static String SHAN_GOU_BUY_NOW_URL = "http://service.example/index.php?g=app&m=city&a=acorder&uid=";//立即下单URL

    //------------------------------------------------------订单列表删除

    public static final String ORDER_CANCLE = "http://service.example/index.php?g=app&m=city&a=orderdel";//订单删除
    /**
     * Uses action delete, distinct from the orderdel action of ORDER_CANCLE just above.
     */
    public static final String SHAN_GOU_ORDER_CANCLE = "http://service.example/index.php?g=app&m=city&a=delete";//订单删除

    //-------------------------------------------------------登入注册机找回密码

    public static final String REGISTER = "https://service.example/index.php?g=app&m=person&a=register&account=";//注册
    /**
     * Carries no a parameter; the string ends in an empty mobile2 parameter, so an appended number
     * fills it.
     */
    public static final String BIND_BIND = "https://service.example/index.php?g=app&m=person&mobile2=";//绑定
    /**
     * Login goes over https, like the other account URLs in this group.
     */
    public static final String LOGIN = "https://service.example/index.php?g=app&m=person&a=login";//登入
    /**
     * Appending a phone number fills the empty mobile parameter of the sendsms action.
     */
    public static final String GET_CHCODE = "https://service.example/index.php?g=app&m=person&a=sendsms&mobile=";//发送验证码
    public static final String RESET_PWD = "https://service.example/index.php?g=app&m=person&a=newpwd";//重置密码

    //------------------------------------------------------个人中心

    public static final String SEND_HEAD_IMAGE = "http://service.example/index.php?g=app&m=person&a=faces";//提交头像
    /**
     * Coupon code status, action myshancode in the city module.
     */
    public static final String SHAN_GOU_QUAN = "http://service.example/index.php?g=app&m=city&a=myshancode";//闪购券状态
    /**
     * Path style rather than query style: YU_YUE + "12" gives ".../yuyue/uid/12".
     */
    public static final String YU_YUE = "http://service.example/app/person/yuyue/uid/";//我的预约
    /**
     * Same path style as YU_YUE; the user id is appended as the final segment.
     */
    public static final String SHOU_CANG = "http://service.example/app/person/collects/uid/";//我的收藏
    /**
     * Has only g=app before like=, so the appended term becomes the like parameter with no m or a
     * given.
     */
    public static final String SHOU_CANG_SEARCH = "http://service.example/index.php?g=app&like=";//搜索我的收藏
    /**
     * Path style ending in a slash, with no uid segment named.
     */
    public static final String GO_WU_ORDERS = "http://service.example/app/person/goodsorder/";//购物订单
    /**
     * Query-style counterpart of GO_WU_ORDERS, with uid= left open.
     */
    public static final String GO_WU_ORDERS2 = "http://service.example/index.php?g=app&m=city&a=goodsorder&uid=";//购物订单2新接口

    //-------------------------------------------------------

    public static String WEB_VIEW2 = "http://service.example/mobile/activity/quancontent/code_id/";//面板

    //-------------------------------------------------------首页广告

    public static final String SHOUYE_IMAGE = "http://service.example/index.php?g=app&m=person&a=apppic";//首页面板

    //-------------------------------------------------------个人中心更多

    public static final String QUIT = "http://service.example/index.php?g=app&m=person&a=logout&uid=";//退出
    /**
     * The payment password URLs here use https, while the nickname URLs below use http.
     */
    public static final String SETTING_ZHIFU_PWD = "https://service.example/index.php?g=app&m=person&a=setpaypwd";//设置支付密码
    public static final String CHANGE_ZHIFU_PWD = "https://service.example/index.php?g=app&m=person&a=updpaypwd";//修改支付密码
    /**
     * Ends in an empty account parameter, to which the account name is appended.
     */
    public static final String Find_ZHIFU_PWD = "https://service.example/index.php?g=app&m=person&a=newpaypwd&account=";//找回支付密码
    /**
     * Balance payment over https with uid= left open.
     */
    public static final String YU_E_CHAEGE4 = "https://service.example/index.php?g=app&m=city&a=acfpay&uid=";//余额支付
    /**
     * Uses https, like the password URLs around it.
     */
    public static final String CHANGE_ZHANGHU = "https://service.example/index.php?g=app&m=city&m=person&a=changetel";//修改账户
    public static final String CHECK_NICKNAME = "http://service.example/index.php?g=app&m=person&a=nickcheck";//修改验证昵称
    public static final String CHANGE_NICK_NAME = "http://service.example/index.php?g=app&m=person&a=nickname";//修改昵称
    /**
     * Login password change, over https.
     */
    public static final String CHAGE_PASS_WROD = "https://service.example/index.php?g=app&m=person&a=editpwd";//修改密码


    //-------------------------------------------------------商品详情，及购物车

    public static final String SHOP_DETAILS = "http://service.example/index.php?g=app&m=person&a=good_detail";//商品详情
    /**
     * Ends with tuan_id= so the deal id is appended.
     */
    public static final String SHOP_SHAN__DETAILS = "http://service.example/index.php?g=app&m=person&a=tuan_detail&tuan_id=";//限时限量商品详情
    /**
     * Module mobile and action tuan_intro, distinct from the app-module detail just above.
     */
    public static final String SHOP_SHAN_DETAILS = "http://service.example/index.php?g=mobile&m=tuan&a=tuan_intro&tuan_id=";//闪购详情二维码
    public static final String BUY_NOW = "http://service.example/index.php?g=app&m=person&a=buy";//立即购买
    /**
     * Ends in an empty num parameter; JIESUAN + "3" yields "...a=order&num=3".
     */
    public static final String JIESUAN = "http://service.example/index.php?g=app&m=person&a=order&num=";//结算
    /**
     * Same trailing num= pattern but in the city module with action acgoodorder.
     */
    public static final String JIESUAN2 = "http://service.example/index.php?g=app&m=city&a=acgoodorder&num=";//结算2
    public static final String LIST_GOUWU_CHE = "http://service.example/index.php?g=app&m=person&a=cart";//购物车列表
    public static final String ADD_GOU_WU_CHE = "http://service.example/index.php?g=app&m=person&a=cartadd";//添加购物车
    /**
     * Not final, unlike the cart URLs before it.
     */
    public static String CANCLEE = "http://service.example/index.php?g=app&m=person&a=cartdel";//删除购物车商品
    /**
     * Ends with order_id= for the order to delete.
     */
    public static final String QANCLE_GOUWU_ORDER = "http://service.example/index.php?g=app&m=person&a=delgorder&order_id=";//订单删除
    /**
     * Holds the same string as SHAN_GOU_BUY_NOW_URL.
     */
    public static final String TIJIAO2 = "http://service.example/index.php?g=app&m=city&a=acorder&uid=";//提交
    /**
     * Not final, like HUODONG_TWO below.
     */
    public static String HUODONG_ONE = "http://service.example/index.php?g=app&m=city&a=acshanorderlist";//闪购订单购物车
    public static String HUODONG_TWO = "http://service.example/index.php?g=app&m=city&a=acgoodsorder";//活动商品订单



    //--------------------------------------------------------闪购最新接口
    public static String SHAN_ORDER2 = "http://service.example/index.php?g=app&m=city&a=shanorder&uid=";//新接口

    /**
     * Opens the takeout-module group; every field from here through WAIMAI_ORDERS_CANCLE is not
     * final.
     */
    public static String WAIMAI_SHANGJIA = "http://service.example/index.php?g=app&m=takeout&a=eleshop";//外卖商品分类表
    public static String WAIMAI_SHANGJIA_SHANGPIN = "http://service.example/index.php?g=app&m=takeout&a=eleproduct";//外卖商品列表
    public static String WAIMAI_SHANGJIA_GOODS_DETAIL = "http://service.example/index.php?g=app&m=takeout&a=prodetail";//外卖商品详情
    /**
     * Adding to and cutting from the takeout cart use separate actions, addcart and cutcart.
     */
    public static String WAIMAI_SHANGJIA_CART_ADD = "http://service.example/index.php?g=app&m=takeout&a=addcart";//外卖购物车添加
    public static String WAIMAI_SHANGJIA_CART_SUB = "http://service.example/index.php?g=app&m=takeout&a=cutcart";//外卖购物车删减
    public static String WAIMAI_CATE = "http://service.example/index.php?g=app&m=takeout&a=cart";//外卖购物车
    public static String WAIMAI_JIESUAN = "http://service.example/index.php?g=app&m=takeout&a=order";//外卖结算
    /**
     * Action cleancart, separate from delcart in WAIMAI_CAT_DELETE.
     */
    public static String CLEAR_CAT_DATA = "http://service.example/index.php?g=app&m=takeout&a=cleancart";//清空购物车
    /**
     * Uses https, like the final takeout submit below it.
     */
    public static String WAIMAI_COMIT_ORDER = "https://service.example/index.php?g=app&m=takeout&a=pay2";//外卖完之后提交
    /**
     * Same person-module finalpay action as YU_E_CHAEGE2, but over https.
     */
    public static String WAIMAI_COMIT_ORDER_LAST = "https://service.example/index.php?g=app&m=person&a=finalpay";//外卖最终提交
    public static String WAIMAI_CAT_DELETE = "http://service.example/index.php?g=app&m=takeout&a=delcart";//外卖删除
    public static String WAIMAI_ORDERS_LIST = "http://service.example/index.php?g=app&m=takeout&a=eleorder";//外卖订单列表
    /**
     * Action eleorder_new, kept beside the eleorder action of the previous field.
     */
    public static String WAIMAI_ORDERS_LIST_NEW = "http://service.example/index.php?g=app&m=takeout&a=eleorder_new";//外卖订单列表新接口
    public static String WAIMAI_ORDERS_DETAIL = "http://service.example/index.php?g=app&m=takeout&a=orderdetail";//外卖订单详情
    /**
     * Action cancelele in the takeout module.
     */
    public static String WAIMAI_ORDERS_CANCLE = "http://service.example/index.php?g=app&m=takeout&a=cancelele";//外卖订单取消


    //-------------------------------------------------------活动公告

    public static String ACTIVITY_URL = "http://service.example/index.php?g=mobile&m=activity&a=acdetailcontent&activity_id=";//活动详情内容
    /**
     * Puts index.php under a /mobile/ path, unlike ACTIVITY_URL, and leaves activity_id= open.
     */
    public static final String ACTIVITYS_A = "http://service.example/mobile/index.php?g=app&m=city&a=acdetail&activity_id=";//活动详情接口

    //-------------------------------------------------------取消XXXX

    public static final String CANCLE_SHOUCANG = "http://service.example/index.php?g=app&m=person&a=deletecollect&uid=";//取消收藏
    /**
     * Adds a collect entry; CANCLE_SHOUCANG removes one and leaves uid= open.
     */
    public static final String GUAN_ZHU = "http://service.example/index.php?g=app&m=person&a=addcollect";//关注
    public static final String SHOP_SHAN_MORE = "http://service.example/index.php?g=app&m=city&a=onlineshan";//更多闪购
    /**
     * Ends with shop_id= for the shop whose deals are listed.
     */
    public static final String QIANGOU = "http://service.example/index.php?g=app&m=city&a=onlineTuan&shop_id=";//抢购


    //-------------------------------------------------------推送

    public static final String ALIAS = "http://service.example/index.php?g=app&m=shopcenter&a=jpush_shop&user_id=";//商家
    /**
     * Module mobile, action goods_intro, with goods_id= left open.
     */
    public static String ERWEIMA = "http://service.example/index.php?g=mobile&m=mart&a=goods_intro&goods_id=";//生活超市二维码
    /**
     * Same getPayType action as ZHIFU_CODE, but in the city module instead of person.
     */
    public static String GET_ZHIFU = "http://service.example/index.php?g=app&m=city&a=getPayType";//获取支付方式
    /**
     * Coupon list, action quanlist in the city module.
     */
    public static String MY_YOUHUIQUAN = "http://service.example/index.php?g=app&m=city&a=quanlist";//我的优惠券

    //-------------------------------------------------------团购取消退款


    public static final String TUIKUAN = "http://service.example/mobile/test/index.php?g=app&m=city&a=tuikuan";//退款
    /**
     * Shares the /mobile/test/ path prefix with TUIKUAN, unlike the plain index.php endpoints.
     */
    public static final String CANCLE_TUIKUAN = "http://service.example/mobile/test/index.php?g=app&m=city&a=quxiao";//取消退款

    //-----------------------------------------------------个人及视频

    public static String PERSON = "http://service.example/app/person/member/uid/";//个人信息
    /**
     * Action video in the person module, complete as written.
     */
    public static String SHIPIN2 = "http://service.example/index.php?g=app&m=person&a=video";//视频
    /**
     * Points at another host and carries a complete query, so nothing is appended.
     */
    public static String SHIPIN3 = "http://mudu.tv/?a=index&c=show&id=10079&type=mobile";//视频
    /**
     * Lists a before m in the query, with no parameter left open.
     */
    public static String DELETE_YUYUE = "http://service.example/index.php?g=app&a=delyuyue&m=person";//删除预约


    /**
     * Ends in eshop_id=, while the next field ends in shop_id=.
     */
    public static String WAIMAI_COMMENT = "http://service.example/index.php?g=app&m=person&a=takeout&eshop_id=";//外卖评论
    public static String WAIMAI_COMMENT__DETAIL = "http://service.example/index.php?g=app&m=person&a=takeoutshop&shop_id=";//外卖评论
    /**
     * Submits a takeout review, action tijiaoforandroid.
     */
    public static String SAY_COMMEN_WAIMAI = "http://service.example/index.php?g=app&m=person&a=tijiaoforandroid";//外卖提交点评
    public static String ZHIFU_CODE = "http://service.example/index.php?g=app&m=person&a=getPayType";//获取支付方式

    public static String XIANCHENG_LIST = "http://service.example/index.php?g=app&m=person&a=specialchoice";//鲜城
    /**
     * Ends with scid= for the item id; the next field uses the same key under module mobile.
     */
    public static String XIANCHENG_DETAIL = "http://service.example/index.php?g=app&m=person&a=specialdetail&scid=";//鲜城
    public static String XIANCHENG_DETAIL_WEB_WIEW = "http://service.example/index.php?g=mobile&m=specialchoice&a=detail_part&scid=";//鲜城

    /**
     * Uses a host other than the service domain and ends in sn= for the appended value.
     */
    public static String ZHIBO = "http://q.jia.360.cn/public/getLiveList?src=demoapp&sn=";//直播
    /**
     * type=android is fixed and visionid= is left open for the version value.
     */
    public static String UPDATA="http://service.example/index.php?g=app&a=update_vision&m=person&type=android&visionid=";//更新

    /**
     * Module fxq with shopid= left open.
     */
    public static String YAOFAN = "http://service.example/index.php?g=app&m=fxq&a=elerand&shopid=";//摇奖

    /**
     * code=alipay is fixed and the query is complete.
     */
    public static String ZHIFU_HUIDIAO = "http://service.example/index.php?g=app&m=person&a=respond&code=alipay";//支付回调
    /**
     * Path style: ZHIFU_HUIDIAO2 + "A1" yields ".../out_trade_no/A1".
     */
    public static String ZHIFU_HUIDIAO2 = "http://service.example/index.php/App/person/respond1/out_trade_no/";//支付回调




}
