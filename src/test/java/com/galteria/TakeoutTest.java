/*
 * Exercises the takeout screens end to end against the in-process test server: shop lists, a
 * shop's menu, the cart, checkout and payment, the order list, reviews, shake-for-a-dish and live
 * video. Most tests either sign in a fresh user or write orders and reviews straight into
 * server.store under its lock, then drive activities and poll with waitFor until the asynchronous
 * loads land. The static helpers build activities, consume started intents and read rows. Some
 * tests swap the static endpoints in Constant and restore them in finally blocks, so later tests
 * reach the real server again.
 */
package com.galteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.galteria.Constants.Constant;
import com.galteria.entity.Photo;
import com.galteria.fragment.FragmentComment;
import com.galteria.fragment.FragmentMenu;
import com.galteria.fragment.FragmentShopWaimai;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.ui.ImageDirActivity;
import com.galteria.ui.MediaActivity;
import com.galteria.ui.PayOrderSetActivity;
import com.galteria.ui.ShopListDetailActivity;
import com.galteria.ui.WaiMaiCartActivity;
import com.galteria.ui.WaiMaiJieSuanActivity;
import com.galteria.ui.WaiMaiMainActivity;
import com.galteria.ui.WaiMaiOrderDetailsActivity;
import com.galteria.ui.WaiMaiOrdersListActivity;
import com.galteria.ui.WaiMaiShopGoodsDetailActivity;
import com.galteria.ui.WaimaiCommentActivity;
import com.galteria.ui.YaoFanActivity;
import com.galteria.ui.YuEChargeActivity;
import com.galteria.ui.ZhiBoActivity;
import com.galteria.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import server.Store;
import server.TakeoutApi;

/** Takeout: shops, menu and cart, orders and their payment, reviews, shake-for-a-dish and live video. */
public class TakeoutTest extends AppTestBase {

    /**
     * Extras are read as key/value pairs; a trailing key without a value is skipped because the
     * loop needs k+1 in range, e.g. ("a","1","b") puts only a=1.
     */
    private static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k + 1 < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Waits until the activity has started something, then consumes that intent, so a second call
     * sees the start after it, and asserts the intent's target class.
     */
    private static Intent next(Activity a, Class<?> cls) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Builds the next activity from the very intent that was started, so its extras carry across.
     */
    private static <T extends Activity> T follow(Activity a, Class<T> cls) {
        return Robolectric.buildActivity(cls, next(a, cls)).setup().get();
    }

    /**
     * Adapters and rows live on the inner refreshable list, not on the pull-to-refresh wrapper.
     */
    private static ListView pulled(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /**
     * -1 for a missing adapter keeps waitFor(count == 0) from passing before the first load has
     * even set one.
     */
    private static int count(ListView lv) {
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    /**
     * Each row is built fresh with no convertView, so reading it does not depend on what is on
     * screen.
     */
    private static View row(ListView lv, int pos) {
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper after the click lets posted work run, so toasts and started intents
     * are there for the next assertion.
     */
    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view of the first fragment of that class in the support manager; fails with the
     * class name when none is attached.
     */
    private static View fragment(Activity a, Class<?> cls) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls.getName());
    }

    /** A new signed-in user with one delivery address and this balance. */
    private static Store.User signedIn(double money) {
        Store.User u = newUser("pass123");
        // The server thread reads the same store, so balance, pay password (md5 of "123456") and
        // the default city-1 address are written under its lock.
        synchronized (server.store) {
            u.money = money;
            u.paypwd = Store.md5("123456");
            JSONObject a = new JSONObject(true);
            a.put("addr_id", server.store.nextId("addr"));
            a.put("uid", u.uid);
            a.put("name", "张三");
            a.put("mobile", u.account);
            a.put("city_id", "1");
            a.put("area_id", "1");
            a.put("business_id", "1");
            a.put("addr", "朝阳区工体北路8号");
            a.put("is_default", "1");
            server.store.addresses.add(a);
        }
        // Logs in through the app, so the client session belongs to this user; the returned uid
        // must match.
        assertEquals(u.uid, login(u.account, "pass123"));
        return u;
    }

    /**
     * Writes an order for one product and count straight into the store, bypassing the UI.
     */
    private static JSONObject order(Store.User u, String productId, int count) {
        synchronized (server.store) {
            return TakeoutApi.newOrder(server.store, u.uid, Collections.singletonMap(productId, count));
        }
    }

    private static JSONObject lastOrder(Store.User u) {
        synchronized (server.store) {
            // reduce((x, y) -> y) keeps the last match, the user's most recently added order;
            // get() throws when the user has none.
            return Store.where(server.store.orders, "uid", u.uid).stream().reduce((x, y) -> y).get();
        }
    }

    /** Opens the dish, adds one, then checks out from the cart: the pay screen, its address and pay types loaded. */
    private static Activity checkout(String productId) {
        Activity d = open(WaiMaiShopGoodsDetailActivity.class, "product_id", productId);
        waitFor(() -> !text(d, R.id.tv_name).isEmpty());
        click(d, R.id.iv_add);
        waitFor(() -> text(d, R.id.tv_num).equals("1"));
        Activity cart = open(WaiMaiCartActivity.class);
        waitFor(() -> count(cart.findViewById(R.id.lv_content)) == 1);
        click(cart, R.id.tv_go_jeisuan);
        Activity pay = follow(cart, PayOrderSetActivity.class);
        // The pay screen is ready when it lists 3 pay types and the 1 address that signedIn added.
        waitFor(() -> count(pay.findViewById(R.id.mlv_zhifu)) == 3 && count(pay.findViewById(R.id.listview_address_list)) == 1);
        return pay;
    }

    @Test
    public void shopListByLocationCategoryAndKeywordOpensAShop() {
        // The device is placed where the first shop comes out at "0m" and the second at "3.3km".
        deviceAt(39.9250, 116.4170);
        Activity a = open(WaiMaiMainActivity.class, "city_id", "1", "cat_id", "");
        ListView lv = pulled(a.getWindow().getDecorView(), R.id.pull_to_refresh_listview);
        // Row 0 is the category icon strip, so 4 rows means three shops.
        waitFor(() -> count(lv) == 4); // the category icons, then the shops
        assertEquals("鲜果时光", text(row(lv, 1), R.id.tv_name));
        assertEquals("0m", text(row(lv, 1), R.id.tv_distance));
        View mx = row(lv, 2);
        assertEquals("麦香快餐", text(mx, R.id.tv_name));
        assertEquals("3.3km", text(mx, R.id.tv_distance));
        assertEquals("￥20", text(mx, R.id.tv_price));
        assertEquals("已销售320份", text(mx, R.id.tv_xiaoliang));
        assertEquals("配送费5币", text(mx, R.id.tv_ismianfei));
        assertEquals("返2", text(mx, R.id.iv_isfan));
        assertEquals("满50减10", text(mx, R.id.tv_sub));
        assertEquals(4.5f, ((RatingBar) mx.findViewById(R.id.rb_score)).getRating(), 0.01);
        View cw = row(lv, 3);
        assertEquals("免配送费", text(cw, R.id.tv_ismianfei));
        assertEquals(View.GONE, cw.findViewById(R.id.iv_isfan).getVisibility());
        assertEquals(View.GONE, cw.findViewById(R.id.tv_sub).getVisibility());

        // Category icon 2 leaves one shop (2 rows); icon 7 brings all three back (4 rows).
        row(lv, 0).findViewById(R.id.iv_2).performClick();
        waitFor(() -> count(lv) == 2 && text(row(lv, 1), R.id.tv_name).equals("川味小馆"));
        row(lv, 0).findViewById(R.id.iv_7).performClick();
        waitFor(() -> count(lv) == 4);
        // A keyword search leaves one shop, and tapping its row opens shop 23 with its name as an
        // extra.
        type(a, R.id.tv_location, "果盘");
        click(a, R.id.tv_search);
        waitFor(() -> count(lv) == 2);
        lv.performItemClick(row(lv, 1), 1, 1);
        Intent shop = next(a, ShopListDetailActivity.class);
        assertEquals("23", shop.getStringExtra("shop_id"));
        assertEquals("鲜果时光", shop.getStringExtra("shopname"));
        // A search with no match hides the whole list instead of showing an empty one.
        type(a, R.id.tv_location, "没有这家");
        click(a, R.id.tv_search);
        waitFor(() -> a.findViewById(R.id.pull_to_refresh_listview).getVisibility() == View.GONE);

        // A cat_id extra opens the list already filtered to that category.
        Activity cat = open(WaiMaiMainActivity.class, "city_id", "1", "cat_id", "2");
        ListView cl = pulled(cat.getWindow().getDecorView(), R.id.pull_to_refresh_listview);
        waitFor(() -> count(cl) == 2);
        assertEquals("川味小馆", text(row(cl, 1), R.id.tv_name));
    }

    @Test
    public void menuKeepsTheCartInTheSessionAndChecksOut() {
        Activity shop = open(ShopListDetailActivity.class, "shop_id", "21", "city_id", "1", "shopname", "麦香快餐");
        View menu = fragment(shop, FragmentMenu.class);
        ListView left = menu.findViewById(R.id.lv_left), right = menu.findViewById(R.id.lv_right);
        waitFor(() -> count(left) == 2 && count(right) == 2);
        assertEquals("汉堡", text(menu, R.id.name));
        assertEquals("香辣鸡腿堡", text(row(right, 0), R.id.tv_name));
        assertEquals("月售：120份", text(row(right, 0), R.id.tv_soldnum));
        tap(row(right, 0), R.id.iv_numadd);
        // Signed out, adding a dish only toasts the not-logged-in message, and the cart button
        // toasts that there are no items.
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        tap(menu, R.id.ff_nouse);
        assertEquals("您还没有商品", ShadowToast.getTextOfLatestToast());

        Store.User u = signedIn(0);
        tap(row(right, 0), R.id.iv_numadd);
        waitFor(() -> text(menu, R.id.rb_car_num).equals("1"));
        tap(row(right, 0), R.id.iv_numadd);
        waitFor(() -> text(menu, R.id.rb_car_num).equals("2"));
        // Two of the first dish give 30.0, so it costs 15.
        assertEquals("30.0", text(menu, R.id.tv_sum_price));
        assertEquals("2", text(row(right, 0), R.id.tv_num));
        tap(row(right, 0), R.id.iv_numsub);
        waitFor(() -> text(menu, R.id.rb_car_num).equals("1"));
        // Picking the second category on the left swaps the right-hand dishes and the header name.
        left.performItemClick(row(left, 1), 1, 1);
        waitFor(() -> text(row(right, 0), R.id.tv_name).equals("薯条(大)"));
        assertEquals("小食饮料", text(menu, R.id.name));
        tap(row(right, 1), R.id.iv_numadd);
        // One of the second category's dish 1 added to the remaining 15 gives 21.0, so that dish
        // costs 6.
        waitFor(() -> text(menu, R.id.tv_sum_price).equals("21.0"));

        // With items in the cart, the cart button opens the cart; a dish row opens its detail page
        // and the shake icon opens the shake screen for shop 21.
        tap(menu, R.id.ff_nouse);
        next(shop, WaiMaiCartActivity.class);
        right.performItemClick(row(right, 0), 0, 0);
        assertEquals("3", next(shop, WaiMaiShopGoodsDetailActivity.class).getStringExtra("product_id"));
        tap(menu, R.id.iv_yaofan);
        assertEquals("21", next(shop, YaoFanActivity.class).getStringExtra("shopid"));
        tap(menu, R.id.tv_go_jeisuan);
        assertEquals("21", next(shop, PayOrderSetActivity.class).getStringExtra("shop_id"));
        // Checking out writes an order on the server: need_pay 26 is the 21 of food plus the
        // shop's 5 delivery fee, and the order holds two product lines.
        JSONObject o = lastOrder(u);
        assertEquals("26", o.getString("need_pay"));
        assertEquals(2, o.getJSONArray("product").size());
        // The order info kept in shared preferences holds the price in hundredths: 26 becomes
        // 2600.
        assertEquals(2600f, SharedPreferenceUtils.getOrderInfo(shop).getPrice(), 0.01);
        // A second checkout finds the cart empty, so placing the order cleared it.
        tap(menu, R.id.tv_go_jeisuan);
        waitForToast("购物车是空的");
    }

    @Test
    public void dishDetailShowsItsCountAndTheCart() {
        signedIn(0);
        Activity d = open(WaiMaiShopGoodsDetailActivity.class, "product_id", "3");
        // Taps before the dish has loaded only give the no-items toast.
        d.findViewById(R.id.ff_nouse).performClick(); // before the dish has loaded
        d.findViewById(R.id.tv_go_jeisuan).performClick();
        assertEquals("您还没有商品", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(d, R.id.tv_name).equals("薯条(大)"));
        assertEquals("月销量200", text(d, R.id.tv_soldnum));
        assertEquals("￥9", text(d, R.id.tv_price));
        assertEquals("商品介绍：现炸薯条。", text(d, R.id.tv_content));
        click(d, R.id.tv_go_jeisuan);
        assertEquals("您还没有商品", ShadowToast.getTextOfLatestToast());
        click(d, R.id.iv_add);
        waitFor(() -> text(d, R.id.tv_num).equals("1"));
        click(d, R.id.iv_add);
        waitFor(() -> text(d, R.id.tv_num).equals("2"));
        assertEquals("2", text(d, R.id.rb_car_num));
        // Two portions at 9 give 18, shown next to a cart count of 2.
        assertEquals("18", text(d, R.id.tv_sum_price));
        click(d, R.id.iv_sub);
        waitFor(() -> text(d, R.id.tv_num).equals("1"));
        click(d, R.id.ff_nouse);
        next(d, WaiMaiCartActivity.class);
        click(d, R.id.tv_go_jeisuan);
        next(d, PayOrderSetActivity.class);
        // One portion at 9 plus the 5 delivery fee is 14, kept as 1400 hundredths.
        assertEquals(1400f, SharedPreferenceUtils.getOrderInfo(d).getPrice(), 0.01);
    }

    @Test
    public void cartLinesAndTotalFollowTheServer() {
        Store.User u = signedIn(0);
        Activity d = open(WaiMaiShopGoodsDetailActivity.class, "product_id", "1");
        waitFor(() -> !text(d, R.id.tv_name).isEmpty());
        click(d, R.id.iv_add);
        waitFor(() -> text(d, R.id.tv_num).equals("1"));
        // Opening product 4's page already shows a cart count of 1, the product-1 portion added
        // above, so the count covers the whole cart.
        Activity d4 = open(WaiMaiShopGoodsDetailActivity.class, "product_id", "4");
        waitFor(() -> text(d4, R.id.rb_car_num).equals("1"));
        click(d4, R.id.iv_add);
        waitFor(() -> text(d4, R.id.rb_car_num).equals("2"));

        Activity cart = open(WaiMaiCartActivity.class);
        ListView lv = cart.findViewById(R.id.lv_content);
        waitFor(() -> count(lv) == 2);
        // 21 is product 1 plus one cola.
        assertEquals("￥21", text(cart, R.id.tv_sum_price));
        assertEquals("可乐", text(row(lv, 1), R.id.tv_name));
        tap(row(lv, 1), R.id.tv_numadd);
        // One more cola raises the total to 27, so a cola is 6 and product 1 is 15.
        waitFor(() -> text(cart, R.id.tv_sum_price).equals("￥27"));
        assertEquals("3", text(cart, R.id.rb_car_num));
        // Subtracting product 1's only portion removes its line, leaving the two colas at 12.
        tap(row(lv, 0), R.id.tv_numsub);
        waitFor(() -> count(lv) == 1);
        assertEquals("￥12", text(cart, R.id.tv_sum_price));
        tap(row(lv, 0), R.id.tv_delete);
        // Deleting the last line empties the list and hides the bottom bar.
        waitFor(() -> count(lv) == 0);
        assertEquals(View.GONE, cart.findViewById(R.id.rl_set).getVisibility());
        click(cart, R.id.tv_go_jeisuan);
        waitForToast("购物车是空的");
        click(d4, R.id.iv_add);
        waitFor(() -> text(d4, R.id.rb_car_num).equals("1"));
        // After one more item, clearing the cart toasts and leaves the store with no order row for
        // this user.
        click(cart, R.id.tv_clear);
        waitForToast("购物车已清空");
        assertTrue(server.store.orders.stream().noneMatch(o -> o.getString("uid").equals(u.uid)));
    }

    @Test
    public void balancePaysTheOrderIntoReviewAndAlipayLeavesItUnpaid() {
        // Product 5 comes to 48 including delivery, more than the balance of 30.
        Store.User u = signedIn(30);
        Activity pay = checkout("5");
        assertEquals("￥48.0币", text(pay, R.id.tv_par_order_set_spend));
        pay(pay, R.id.tv_commit_order, "123456");
        // The short balance toasts and opens the recharge screen.
        waitForToast("余额不足，请先充值");
        next(pay, YuEChargeActivity.class);
        // Raises the balance straight on the store's user so the retry passes.
        u.money = 100;
        pay(pay, R.id.tv_commit_order, "123456");
        waitForToast("下单成功");
        next(pay, WaiMaiOrdersListActivity.class);
        JSONObject paid = lastOrder(u);
        assertEquals("1", paid.getString("status"));
        // The paid order moves to status "1" and the balance drops from 100 to 52.
        assertEquals(52.0, u.money, 0.001);
        // The payment call must reach the server over https.
        assertEquals("https", server.lastScheme("takeout", "pay2"));

        Activity alipay = checkout("7");
        ListView types = alipay.findViewById(R.id.mlv_zhifu);
        // The second pay type ends unfinished: the order stays at status "0" and the balance is
        // untouched.
        types.performItemClick(row(types, 1), 1, 1);
        pay(alipay, R.id.tv_commit_order, "123456");
        waitForToast("支付未完成");
        JSONObject unpaid = lastOrder(u);
        assertEquals("0", unpaid.getString("status"));
        assertEquals(52.0, u.money, 0.001);

        // The default tab lists only the unpaid order.
        Activity list = open(WaiMaiOrdersListActivity.class);
        ListView lv = pulled(list.getWindow().getDecorView(), R.id.pull_listview);
        waitFor(() -> count(lv) == 1 && text(row(lv, 0), R.id.tv_bianhao).equals(unpaid.getString("order_id")));
        ((RadioButton) list.findViewById(R.id.rb_had_down)).setChecked(true);
        // The rb_had_down tab lists only the paid one, priced at 48.
        waitFor(() -> count(lv) == 1 && text(row(lv, 0), R.id.tv_bianhao).equals(paid.getString("order_id")));
        assertEquals("费用：￥48", text(row(lv, 0), R.id.tv_price));
    }

    @Test
    public void orderListAddsPagesCancelsPaysAndShowsDetails() {
        Store.User u = signedIn(0);
        // Twelve orders, one more than a first page of 10 can show.
        for (int i = 0; i < 12; i++) order(u, "1", 1);
        JSONObject newest = lastOrder(u);
        // Only the newest order gets the user's address, which its detail page reads below.
        newest.put("addr_id", Store.where(server.store.addresses, "uid", u.uid).get(0).getString("addr_id"));
        Activity list = open(WaiMaiOrdersListActivity.class);
        PullToRefreshListView pull = list.findViewById(R.id.pull_listview);
        ListView lv = pull.getRefreshableView();
        waitFor(() -> count(lv) == 10);
        // Each down-at-500/up-at-100 drag is a pull-up that loads more; the activity's page field,
        // read by reflection, shows when each load is done.
        for (int page = 3; page <= 4; page++) {
            long t = SystemClock.uptimeMillis();
            pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
            pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 100, 0));
            int p = page;
            waitFor(() -> ReflectionHelpers.<Integer>getField(list, "page") == p);
        }
        // Both loads together leave all 12 orders listed.
        assertEquals(12, count(lv));
        assertEquals(View.VISIBLE, pull.getVisibility());

        View top = row(lv, 0);
        assertEquals(newest.getString("order_id"), text(top, R.id.tv_bianhao));
        // The newest order is on top; its detail shows the address holder with the account, the
        // address, the pending-payment status and a price of 20 (15 plus 5 delivery).
        tap(top, R.id.rl_detail);
        Activity detail = follow(list, WaiMaiOrderDetailsActivity.class);
        waitFor(() -> text(detail, R.id.tv_name).equals("张三(" + u.account + ")"));
        assertEquals("朝阳区工体北路8号", text(detail, R.id.tv_addr));
        assertEquals("待付款", text(detail, R.id.tv_statue));
        assertEquals("20", text(detail, R.id.tv_price));
        tap(top, R.id.tv_go_pay);
        next(list, PayOrderSetActivity.class);
        // Paying from the list stores 20 as 2000 hundredths and a delivery fee of 5.
        assertEquals(2000f, SharedPreferenceUtils.getOrderInfo(list).getPrice(), 0.01);
        assertEquals(5, SharedPreferenceUtils.getOrderInfo(list).getYoufei());

        // Cancelling closes the order on the server and reloads a fresh first page of 10 without
        // it.
        tap(top, R.id.tv_cancle_order);
        waitForToast("订单已取消");
        waitFor(() -> count(lv) == 10 && !text(row(lv, 0), R.id.tv_bianhao).equals(newest.getString("order_id")));
        assertEquals("1", newest.getString("closed"));
        View second = row(lv, 0);
        // Store index 10 is the second newest order, now at the top; marking it paid makes the
        // server refuse to cancel it.
        Store.where(server.store.orders, "uid", u.uid).get(10).put("status", "1");
        tap(second, R.id.tv_cancle_order);
        waitForToast("该订单不能取消");

        ((RadioButton) list.findViewById(R.id.rb_sending)).setChecked(true);
        // No order is in the sending state, so that tab shows the empty-state layout.
        waitFor(() -> list.findViewById(R.id.ll_nodata_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFinishedOrderIsReviewedOnceAndTheShopShowsIt() throws Exception {
        Store.User u = signedIn(0);
        JSONObject o = order(u, "2", 1);
        // Status "8" keeps the order out of the default tab and puts it under rb_had_over.
        o.put("status", "8");
        Activity list = open(WaiMaiOrdersListActivity.class);
        ListView lv = pulled(list.getWindow().getDecorView(), R.id.pull_listview);
        waitFor(() -> count(lv) == 0);
        ((RadioButton) list.findViewById(R.id.rb_had_over)).setChecked(true);
        waitFor(() -> count(lv) == 1 && text(row(lv, 0), R.id.tv_bianhao).equals(o.getString("order_id")));
        tap(row(lv, 0), R.id.tv_say_comment);
        Intent review = next(list, WaimaiCommentActivity.class);
        Activity c = Robolectric.buildActivity(WaimaiCommentActivity.class, review).setup().get();
        ((RatingBar) c.findViewById(R.id.rb_score)).setRating(4);
        // A rating alone is refused until text is written.
        click(c, R.id.tv_commit);
        waitForToast("请填写评价内容");
        // Picking popup item 1 shows that speed label and is saved as speed "2".
        click(c, R.id.tv_send_time);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        assertEquals("20分钟以内", text(c, R.id.tv_send_time));
        // The picker's result is delivered by hand with one temp file; the server saves it as
        // "comment/" plus the file name.
        click(c, R.id.tv_image_choice);
        Intent pick = next(c, ImageDirActivity.class);
        File f = File.createTempFile("dish", ".png");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        Photo p = new Photo();
        p.path = f.getPath();
        ArrayList<Photo> photos = new ArrayList<>(Collections.singletonList(p));
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("com.github.yanglw.selectimages.PHOTO_LIST", photos));
        type(c, R.id.et_content, "汉堡很好吃");
        click(c, R.id.tv_commit);
        waitForToast("评价成功");
        // A saved review finishes the screen, and the order row reads as reviewed and done.
        assertTrue(c.isFinishing());
        waitFor(() -> text(row(lv, 0), R.id.tv_over).equals("已评价  已完成"));
        JSONObject saved = Store.where(server.store.takeoutComments, "order_id", o.getString("order_id")).get(0);
        assertEquals("4", saved.getString("score"));
        assertEquals("2", saved.getString("speed"));
        assertEquals("comment/" + f.getName(), saved.getJSONArray("pic").getString(0));

        // Shop 21's review tab then shows the review at row 1 under the user's nickname.
        Activity shop = open(ShopListDetailActivity.class, "shop_id", "21", "city_id", "1", "shopname", "麦香快餐");
        ListView cl = pulled(fragment(shop, FragmentComment.class), R.id.ppl_listview);
        waitFor(() -> count(cl) > 1 && text(row(cl, 1), R.id.tv_content).equals("汉堡很好吃"));
        assertEquals(u.nickname, text(row(cl, 1), R.id.tv_name));

        // A second review for the same order, from the same intent, is refused.
        Activity again = Robolectric.buildActivity(WaimaiCommentActivity.class, review).setup().get();
        type(again, R.id.et_content, "再评一次");
        click(again, R.id.tv_commit);
        waitForToast("该订单已评价");

        // Another finished order is added, so the finished tab holds the new one and the reviewed
        // one.
        order(u, "1", 1).put("status", "8");
        Activity later = open(WaiMaiOrdersListActivity.class);
        ListView ll = pulled(later.getWindow().getDecorView(), R.id.pull_listview);
        waitFor(() -> count(ll) == 0);
        ((RadioButton) later.findViewById(R.id.rb_had_over)).setChecked(true);
        waitFor(() -> count(ll) == 2);
        // Passing the reviewed order's row as convertView for position 0 checks that the adapter
        // sets the review button and status text again instead of keeping the reused values.
        View unrated = ll.getAdapter().getView(0, row(ll, 1), ll); // the reviewed order's row, reused
        assertEquals(View.VISIBLE, unrated.findViewById(R.id.tv_say_comment).getVisibility());
        assertEquals("已完成", text(unrated, R.id.tv_over));
    }

    @Test
    public void shopTabsShowPagedReviewsDetailsAndLiveVideo() {
        synchronized (server.store) {
            // Tops up shop 23's reviews in the store to 12, whatever the seed already holds.
            for (int i = Store.where(server.store.takeoutComments, "shop_id", "23").size(); i < 12; i++) {
                JSONObject c = JSONObject.parseObject("{\"shop_id\":\"23\",\"uid\":\"2\",\"order_id\":\"0\",\"nickname\":\"小红\","
                        + "\"face\":\"face/2.png\",\"score\":\"4\",\"speed\":\"1\",\"reply\":\"\",\"show_date\":\"2016-08-01\",\"pic\":[]}");
                c.put("comment_id", String.valueOf(50 + i));
                c.put("contents", "第" + i + "条");
                server.store.takeoutComments.add(c);
            }
        }
        Activity shop = open(ShopListDetailActivity.class, "shop_id", "23", "city_id", "1", "shopname", "鲜果时光");
        PullToRefreshListView pull = fragment(shop, FragmentComment.class).findViewById(R.id.ppl_listview);
        ListView cl = pull.getRefreshableView();
        // The first load shows 11 rows.
        waitFor(() -> count(cl) == 11);
        long t = SystemClock.uptimeMillis();
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 100, 0));
        // One pull-up loads the rest, giving 13 rows; the last, row 12, holds the text 第0条.
        waitFor(() -> count(cl) == 13);
        assertEquals("第0条", text(row(cl, 12), R.id.tv_content));

        Activity mx = open(ShopListDetailActivity.class, "shop_id", "21", "city_id", "1", "shopname", "麦香快餐");
        View info = fragment(mx, FragmentShopWaimai.class);
        waitFor(() -> text(info, R.id.tv_name).equals("麦香快餐"));
        // The shop info tab shows the shop's offer, address and a 4.5 rating from the server.
        assertEquals("商家活动:满50减10", text(info, R.id.tv_ads));
        assertEquals("商家地址：朝阳区三里屯路33号", text(info, R.id.tv_address));
        assertEquals(4.5f, ((RatingBar) info.findViewById(R.id.rb_score)).getRating(), 0.01);
        // The live button lists two videos, and the second one plays its rtmp address in the
        // VideoView.
        tap(info, R.id.tv_zhibo);
        Activity zhibo = follow(mx, ZhiBoActivity.class);
        GridView grid = zhibo.findViewById(R.id.gv_shipin);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Activity media = follow(zhibo, MediaActivity.class);
        VideoView vv = media.findViewById(R.id.vv);
        waitFor(() -> "rtmp://127.0.0.1/live/36020021".equals(ReflectionHelpers.<Object>getField(vv, "mUri").toString()));

        // Opened with no extras, the video screen only toasts the wait message and stays open.
        Activity bare = open(MediaActivity.class);
        waitForToast("请稍后...");
        assertTrue(!bare.isFinishing());
    }

    @Test
    public void aShakePlaysAndShowsARandomDishThatOpensIt() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no accelerometer by default; the media info provider lets the shake
        // sound load.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // A single reading of 30 on x is sent as the shake.
        SensorEvent shake = SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30, 0, 0}).build();
        ActivityController<YaoFanActivity> left = Robolectric.buildActivity(YaoFanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YaoFanActivity.class).putExtra("shopid", "22")).setup();
        shadowOf(sm).sendSensorEventToListeners(shake);
        // Destroying the first screen right after its shake must unregister the listener; the
        // looper is then advanced 2100 ms past the shake.
        left.destroy(); // the user leaves before the dish is fetched
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(!shadowOf(sm).hasListener(ReflectionHelpers.getField(left.get(), "mShakeListener")));

        Activity a = open(YaoFanActivity.class, "shopid", "22");
        shadowOf(sm).sendSensorEventToListeners(shake);
        // The shake starts the pointer animation at once.
        assertTrue(a.findViewById(R.id.iv_point).getAnimation() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // After the same 2100 ms the picked dish appears in a dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dish = (AlertDialog) ShadowDialog.getLatestDialog();
        String name = ((TextView) dish.findViewById(R.id.tv_name)).getText().toString();
        // The dish is looked up by name in the seed data to check it belongs to shop 22 and is
        // priced as shown.
        JSONObject picked = Store.where(server.store.seed("dishes"), "product_name", name).get(0);
        assertEquals("22", picked.getString("shop_id"));
        assertEquals("￥" + picked.getString("price") + "币", ((TextView) dish.findViewById(R.id.tv_price)).getText().toString());
        dish.findViewById(R.id.ll_detail).performClick();
        assertEquals(picked.getString("product_id"), next(a, WaiMaiShopGoodsDetailActivity.class).getStringExtra("product_id"));
        // Tapping the dish opens its detail page and finishes the shake screen.
        assertTrue(a.isFinishing());
    }

    /** Opens the ￥15.9 noodles and adds one to the empty cart. */
    private static Activity noodlesAddedOnTheirPage() {
        // Waiting for the price confirms the dish has loaded before the add.
        Activity d = open(WaiMaiShopGoodsDetailActivity.class, "product_id", "11");
        waitFor(() -> text(d, R.id.tv_price).equals("￥15.9"));
        click(d, R.id.iv_add);
        waitFor(() -> text(d, R.id.tv_num).equals("1"));
        return d;
    }

    /** Checks out one noodles: the pay screen opens with ￥15.9 and the ￥4 delivery, 1990 hundredths. */
    private static void paysWithCents(Activity a, View checkout) {
        checkout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(a, PayOrderSetActivity.class);
        // 15.9 plus 4 delivery is 19.9, kept as 1990 hundredths.
        assertEquals(1990f, SharedPreferenceUtils.getOrderInfo(a).getPrice(), 0.01);
    }

    @Test
    public void aDishPricedInCentsKeepsItsCentsInTotalsAndPayments() {
        Store.User u = signedIn(100);
        // Shop 24 in city 2; the noodles are row 1 of its menu.
        Intent noodles = new Intent(RuntimeEnvironment.getApplication(), ShopListDetailActivity.class)
                .putExtra("shop_id", "24").putExtra("city_id", "2").putExtra("shopname", "浦东简餐");
        Activity shop = Robolectric.buildActivity(ShopListDetailActivity.class, noodles).setup().get();
        View menu = fragment(shop, FragmentMenu.class);
        ListView right = menu.findViewById(R.id.lv_right);
        waitFor(() -> count(right) == 2);
        tap(row(right, 1), R.id.iv_numadd);
        waitFor(() -> text(menu, R.id.rb_car_num).equals("1"));
        // The menu total keeps the cents as 15.9.
        assertEquals("15.9", text(menu, R.id.tv_sum_price));
        paysWithCents(shop, menu.findViewById(R.id.tv_go_jeisuan));

        noodlesAddedOnTheirPage();
        Activity cart = open(WaiMaiCartActivity.class);
        waitFor(() -> count(cart.findViewById(R.id.lv_content)) == 1);
        assertEquals("￥15.9", text(cart, R.id.tv_sum_price));

        // The settle screen pays an order from the balance, delivering to the address of id 1.
        JSONObject o = order(u, "11", 1);
        synchronized (server.store) {
            // A copy of the user's address with addr_id "1" gives the settle screen an address to
            // deliver to.
            JSONObject addr = (JSONObject) Store.where(server.store.addresses, "uid", u.uid).get(0).clone();
            addr.put("addr_id", "1");
            server.store.addresses.add(addr);
        }
        Activity js = open(WaiMaiJieSuanActivity.class, "order_id", o.getString("order_id"));
        waitFor(() -> text(js, R.id.tv_sum_money).equals("￥15.9"));
        click(js, R.id.rb_online);
        click(js, R.id.tv_order_sure);
        // The loading dialog stays up until the payment answers: log_id is set first, and the
        // dialog closes only with the success toast.
        Dialog loading = ReflectionHelpers.getField(js, "dialog");
        waitFor(() -> ReflectionHelpers.getField(js, "log_id") != null);
        assertTrue(loading.isShowing()); // the payment is still on its way
        waitForToast("下单成功");
        assertTrue(!loading.isShowing());
        assertEquals("1", o.getString("status"));
        // Paying 19.9 from 100 leaves 80.1.
        assertEquals(80.1, u.money, 0.001);

        // Checkout from the cart and from the dish page store the same 1990 hundredths.
        paysWithCents(cart, cart.findViewById(R.id.tv_go_jeisuan));
        Activity d = noodlesAddedOnTheirPage();
        paysWithCents(d, d.findViewById(R.id.tv_go_jeisuan));

        ActivityController<ShopListDetailActivity> sc = Robolectric.buildActivity(ShopListDetailActivity.class, noodles).setup();
        View menu2 = fragment(sc.get(), FragmentMenu.class);
        ListView right2 = menu2.findViewById(R.id.lv_right);
        waitFor(() -> count(right2) == 2);
        tap(row(right2, 1), R.id.iv_numadd);
        waitFor(() -> text(menu2, R.id.rb_car_num).equals("1"));
        tap(menu2, R.id.tv_go_jeisuan);
        // Destroys the shop before the order call answers.
        sc.destroy(); // the user leaves before the order answers
        // Waits half a second of real time, so the late answer arrives after the screen is gone.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void shopReviewsComeBackOnceWithTheirTabAndAFailureAfterLeavingIsQuiet() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShopListDetailActivity.class);
        i.putExtra("shop_id", "21").putExtra("city_id", "1").putExtra("shopname", "麦香快餐");
        ActivityController<ShopListDetailActivity> c = Robolectric.buildActivity(ShopListDetailActivity.class, i).setup();
        Fragment f = c.get().getSupportFragmentManager().getFragments().stream()
                .filter(FragmentComment.class::isInstance).findFirst().get();
        waitFor(() -> count(pulled(f.getView(), R.id.ppl_listview)) > 1);
        // The row count of the first load, compared after the view is rebuilt.
        int shown = count(pulled(f.getView(), R.id.ppl_listview));
        // the tab's view made again, as on a return from the back stack, shows the reviews and reloads them once
        c.get().getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        // Detaching and attaching rebuilds the fragment's view.
        c.get().getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        ListView cl = pulled(f.getView(), R.id.ppl_listview);
        waitFor(() -> count(cl) == shown);
        // The "say" broadcast triggers a reload; after a second the count is unchanged, so the
        // reload adds no extra rows.
        c.get().sendBroadcast(new Intent("say"));
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(shown, count(cl));

        // a reload whose connection fails only after the user left
        String url = Constant.WAIMAI_COMMENT;
        // Port 0 picks a free port; backlog 1 with no accept means the connection hangs, so the
        // reload fails only after the screen is destroyed.
        try (ServerSocket down = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("server.address", "127.0.0.1")))) {
            Constant.WAIMAI_COMMENT = "http://" + down.getInetAddress().getHostAddress() + ":" + down.getLocalPort() + "/?eshop_id=";
            c.get().sendBroadcast(new Intent("say"));
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().stop().destroy();
        } finally {
            // Restoring the endpoint in finally keeps later tests on the real server.
            Constant.WAIMAI_COMMENT = url;
        }
        // Waits a second of real time for the failing reload to end after the screen is gone.
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
    }

    @Test
    public void liveVideoThatCannotStartLetsGoOfTheLoadingDialog() {
        open(MediaActivity.class); // names no camera: the live list answers an error code
        waitForToast("请稍后...");
        // The error answer must also close the loading dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        String live = Constant.ZHIBO;
        // Port 1 on localhost refuses the connection, so the list request fails outright; the
        // finally block puts the endpoint back.
        Constant.ZHIBO = "http://localhost:1/public/getLiveList?sn="; // the network is down
        try {
            open(MediaActivity.class);
            // The failure toasts to try again later and closes the dialog.
            waitForToast("请稍后再试");
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Constant.ZHIBO = live;
        }
    }
}
