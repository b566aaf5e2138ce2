/*
 * Tests the mall purchase path through its screens under Robolectric: goods detail, cart, checkout
 * on PayOrderSetActivity, the order lists and balance recharge. Each runs against a server object
 * whose Store the tests read and change directly. A test creates a signed-in shopper with seeded
 * balance, points and addresses. It moves on by taking each started Intent and building the next
 * activity from it, then checks both the widgets and the server's orders, carts, addresses, pay
 * logs and pushes. Store changes are made inside synchronized(server.store). Tests that swap a
 * route for a failing handler restore it in finally, so later tests get the real route.
 */
package com.galteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galteria.entity.GoWuOrdersEntity;
import com.galteria.galteria2.MainActivity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.ui.GouWuCheActivity;
import com.galteria.ui.MyShanGouActivity;
import com.galteria.ui.MyTuanAcHuoDongActivity;
import com.galteria.ui.MyTuanAcMaillActivity;
import com.galteria.ui.MyTuanGouOrdersActivity;
import com.galteria.ui.OrdersActivity;
import com.galteria.ui.OrdersDetailTuanGouActivity;
import com.galteria.ui.PayOrderSetActivity;
import com.galteria.ui.ShangJiaMap;
import com.galteria.ui.ShoppingDetails;
import com.galteria.ui.TuanGuOrdersDetailActivity;
import com.galteria.ui.WaiMaiOrdersListActivity;
import com.galteria.ui.YuEChargeActivity;
import com.galteria.ui.ZhiFuPwdActivity;
import com.galteria.ui.ZhiFuRightNowActivity;
import com.galteria.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import server.LocalServer;
import server.Store;

/** Mall goods, cart, checkout and payment, mall order lists and balance recharge, through their screens. */
public class MallTest extends AppTestBase {

    /** A signed-in new user with this balance and points, and addresses with these names (the first is the default). */
    private static Store.User shopper(double money, int points, String... addresses) {
        // The same password is used by login at the end.
        Store.User u = newUser("secret1");
        // Holds the Store lock while the user and the addresses are changed together.
        synchronized (server.store) {
            u.money = money;
            u.integral = points;
            // The pay password is stored as its MD5; the helpers that commit with the right
            // password type 123456.
            u.paypwd = Store.md5("123456");
            for (String name : addresses) {
                JSONObject a = new JSONObject(true);
                // Each address gets a fresh id from the Store's addr counter.
                a.put("addr_id", server.store.nextId("addr"));
                a.put("uid", u.uid);
                a.put("name", name);
                a.put("mobile", "13911112222");
                a.put("city_id", "1");
                a.put("area_id", "1");
                a.put("business_id", "1");
                a.put("addr", name + "的家");
                // Every entry whose name equals the first one is the default, so repeating the
                // first name gives two defaults. With no names, no address exists and the array is
                // never read.
                a.put("is_default", name.equals(addresses[0]) ? "1" : "0");
                server.store.addresses.add(a);
            }
        }
        // Signs in only after money, points and addresses are set, so whatever the app loads at
        // sign-in already shows them.
        login(u.account, "secret1");
        return u;
    }

    private static <T extends Activity> T open(Intent next, Class<T> cls) {
        // Fails early if the screen asked for is not the expected one, before building it.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static Intent next(Activity a) {
        // peek leaves the Intent queued; the wait covers screens that start the next one only
        // after a reply.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Takes the Intent off the queue, so the next call sees the next launch.
        return shadowOf(a).getNextStartedActivity();
    }

    private static ShoppingDetails details(String goodsId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShoppingDetails.class).putExtra("goods_id", goodsId);
        ShoppingDetails d = Robolectric.buildActivity(ShoppingDetails.class, i).setup().get();
        // Waits for either a title or any toast, so an unknown good ends the wait too. A toast
        // left from earlier in the test would also end it.
        waitFor(() -> text(d, R.id.tv_title).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return d;
    }

    /** The good's detail, "buy", and the cart it opens, loaded. */
    private static GouWuCheActivity cart(String goodsId) {
        ShoppingDetails d = details(goodsId);
        // buy opens the cart screen; the cart must already hold a line or row() below times out.
        click(d, R.id.tv_buy);
        GouWuCheActivity c = open(next(d), GouWuCheActivity.class);
        // Waits for the first cart row so callers get a loaded cart.
        row(c, R.id.lv_list, 0);
        return c;
    }

    /** Checkout of the cart: the pay screen of the new order, with its addresses and pay types loaded. */
    private static PayOrderSetActivity checkout(GouWuCheActivity c) {
        // The checkout button creates the order on the server and saves its id in preferences,
        // read back by storedOrderId().
        click(c, R.id.id_goupay);
        PayOrderSetActivity p = open(next(c), PayOrderSetActivity.class);
        // The pay types and the address list load apart; both adapters must be set before a test
        // picks from them.
        waitFor(() -> ((ListView) p.findViewById(R.id.mlv_zhifu)).getAdapter() != null
                && ((ListView) p.findViewById(R.id.listview_address_list)).getAdapter() != null);
        return p;
    }

    private static View row(Activity a, int list, int i) {
        View v = a.findViewById(list);
        // Same unwrapping as the order lists need: a PullToRefreshListView is read through its
        // inner ListView.
        ListView lv = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        // Counts laid-out child views, not adapter items, so i must be a row on screen; getChildAt
        // counts from the first visible row.
        waitFor(() -> lv.getChildCount() > i);
        return lv.getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void tap(View v, int id) {
        v.findViewById(id).performClick();
        // waitFor with a condition that is already true still lets the main looper run, as
        // settle() relies on, so work the click posted has run when tap returns.
        waitFor(() -> true);
    }

    /** Opens the picker popup of `anchor` and picks option `pos` once the options have loaded. */
    private static void pick(View anchor, int pos) {
        // The anchor's click shows a popup whose content is taken to be a ListView of options.
        anchor.performClick();
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Options may arrive later, so pos must be inside the loaded count before it is clicked.
        waitFor(() -> lv.getAdapter().getCount() > pos);
        // Passes pos as both the position and the row id.
        lv.performItemClick(null, pos, pos);
    }

    private static JSONObject order(String id) {
        // Linear search over all orders; null once an order is gone, as after a cancel.
        return server.store.orders.stream().filter(o -> o.getString("order_id").equals(id)).findFirst().orElse(null);
    }

    private static String storedOrderId() {
        // The order id the app last saved, either at checkout or by a go-pay tap.
        return SharedPreferenceUtils.getOrderInfo(RuntimeEnvironment.getApplication()).getOrder_id();
    }

    /** The "balance too low" dialog that a commit shows. */
    private static AlertDialog lowBalance(PayOrderSetActivity p) {
        // The right password, so the dialog can only come from the balance check.
        pay(p, R.id.tv_commit_order, "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message view of an AlertDialog has the platform id android.R.id.message.
        assertEquals("余额不足，是否充值", text(d.getWindow().getDecorView(), android.R.id.message));
        return d;
    }

    /** Commits with the right pay password. */
    private static void commitAndWait(PayOrderSetActivity p, String toast) {
        pay(p, R.id.tv_commit_order, "123456");
        // The toast is the only signal the commit has finished.
        waitForToast(toast);
    }

    /** A tap on the order row opens the order detail screen. */
    private static void opensItsDetail(Activity list, View row) {
        // Order lists wrap their ListView in a PullToRefreshListView.
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_list_orders)).getRefreshableView();
        // Passes the row view and its adapter position so the listener gets a real row.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        // The started Intent is consumed here, so later checks see the next launch.
        assertEquals(TuanGuOrdersDetailActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void goodsDetailShowsTheGoodAndAddsItToTheCart() {
        // No balance, points or addresses: the cart and map checks need none.
        Store.User u = shopper(0, 0);
        ShoppingDetails d = details("2");
        assertEquals("智利赤霞珠干红 750ml", text(d, R.id.tv_title));
        assertEquals("￥99", text(d, R.id.tv_price));
        assertEquals("￥168", text(d, R.id.tv_no_price));
        assertEquals("已经在原价基础上打5.9折", text(d, R.id.tv_detail));
        assertEquals("010-65120008", text(d, R.id.tv_phone));
        // A fresh user's cart starts with none of this good.
        assertEquals("0", text(d, R.id.tv_buy_count));
        click(d, R.id.tv_add_count);
        // The add is confirmed by a toast and then by the count, and the server cart line holds
        // num 1.
        waitForToast("添加成功");
        waitFor(() -> text(d, R.id.tv_buy_count).equals("1"));
        assertEquals(1, Store.where(server.store.carts, "uid", u.uid).get(0).getIntValue("num"));
        click(d, R.id.tv_map_go);
        Intent map = shadowOf(d).getNextStartedActivity();
        assertEquals(ShangJiaMap.class.getName(), map.getComponent().getClassName());
        // The map is told the name of the good's shop.
        assertEquals("红酒生活馆", map.getStringExtra("shop_names"));
        click(d, R.id.tv_shopdetail_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
        // iv_nouse opens the cart screen.
        click(d, R.id.iv_nouse);
        assertEquals(GouWuCheActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodsDetailAsksToSignInAndNamesAnUnknownGood() {
        ShoppingDetails d = details("2");
        click(d, R.id.tv_add_count);
        // Without a signed-in user the add shows a sign-in dialog, and nothing is started.
        assertEquals("您还没有登录，请您登录", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(d).getNextStartedActivity());
        // An unknown goods id ends in a toast, not a title.
        details("999");
        waitForToast("商品不存在");
    }

    @Test
    public void cartCountsAndPointsChangeTheLineAndTheTotalOnce() {
        // Ten points to spend; the good costs 99.
        Store.User u = shopper(0, 10);
        ShoppingDetails d = details("2");
        // Waits for each count before the next tap, so the two adds never overlap.
        for (String n : new String[]{"1", "2"}) { // one request at a time, as the screen's HTTP client allows
            click(d, R.id.tv_add_count);
            waitFor(() -> text(d, R.id.tv_buy_count).equals(n));
        }
        click(d, R.id.tv_buy);
        GouWuCheActivity c = open(next(d), GouWuCheActivity.class);
        View r = row(c, R.id.lv_list, 0);
        assertEquals("红酒生活馆", text(c, R.id.tv_name));
        assertEquals("2", text(r, R.id.tv_nu));
        // Two at 99 gives a line of 198.0, and the cart total matches it.
        assertEquals("198.0", text(r, R.id.tv_money));
        assertEquals("198.0", text(c, R.id.tv_spend_money));
        // A third unit: 3 × 99 = 297.0 for both the line and the total.
        tap(r, R.id.tv_jia_nu);
        assertEquals("297.0", text(r, R.id.tv_money));
        assertEquals("297.0", text(c, R.id.tv_spend_money));
        // Each point tap takes 1 off the total: 297 − 2 = 295.0.
        tap(r, R.id.tv_jf_jia);
        tap(r, R.id.tv_jf_jia);
        assertEquals("295.0", text(c, R.id.tv_spend_money));
        // Back to two units: 2 × 99 − 2 points = 196.0. The points are subtracted once, from the
        // line, and the total only sums lines.
        tap(r, R.id.tv_jian_nu);
        assertEquals("196.0", text(r, R.id.tv_money));
        assertEquals("196.0", text(c, R.id.tv_spend_money));
        // A leftover ptype of 6 in preferences must still give an order with an empty ptype.
        SharedPreferenceUtils.setptypet("6", c); // as a coupon page leaves it: still a plain mall order
        PayOrderSetActivity p = checkout(c);
        JSONObject o = order(storedOrderId());
        assertEquals("", o.getString("ptype"));
        // The order total is 196 with two points used, and the user keeps 10 − 2 = 8 points.
        assertEquals(196, o.getIntValue("total_price"));
        assertEquals("2", o.getString("use_integral"));
        assertEquals(2, o.getJSONArray("glist").getJSONObject(0).getIntValue("num"));
        assertEquals(8, u.integral);
        // Checkout empties the user's server cart.
        assertTrue(Store.where(server.store.carts, "uid", u.uid).isEmpty());
        assertEquals("￥196.0币", text(p, R.id.tv_par_order_set_spend));
        // The second amount shows the 10 shipping fee apart from the goods.
        assertEquals("￥10币", text(p, R.id.tv_par_order_set_sendspend));
    }

    @Test
    public void deletingTheLastCartLineEmptiesTheCartOnTheServer() {
        Store.User u = shopper(0, 0);
        GouWuCheActivity c = cart("1");
        // Deleting the only line shows the empty-cart toast, empties the server cart and shows a
        // 0.0 total.
        tap(row(c, R.id.lv_list, 0), R.id.tv_cancle);
        waitForToast("购物车是空的");
        assertTrue(Store.where(server.store.carts, "uid", u.uid).isEmpty());
        assertEquals(0, ((ListView) c.findViewById(R.id.lv_list)).getAdapter().getCount());
        assertEquals("0.0", text(c, R.id.tv_spend_money));
    }

    @Test
    public void payingFromTheBalanceMarksTheOrderPaidAndTellsTheShop() {
        // Enough balance, no addresses: checkout must first ask for one.
        Store.User u = shopper(500, 0);
        PayOrderSetActivity p = checkout(cart("2"));
        String id = storedOrderId();
        assertEquals(View.VISIBLE, p.findViewById(R.id.rl_no_address).getVisibility());
        // Clears toasts so only the missing-address toast can end the wait.
        ShadowToast.reset();
        click(p, R.id.tv_commit_order);
        waitForToast("请选择收货地址");
        // Adds an address through the dialog: name, phone, street and the three picks for city,
        // area and business area.
        click(p, R.id.tv_par_order_set_get_address);
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((TextView) dlg.findViewById(R.id.et_name)).setText("王五");
        ((TextView) dlg.findViewById(R.id.et_phone)).setText("13912345678");
        ((TextView) dlg.findViewById(R.id.et_address)).setText("工体北路1号");
        pick(dlg.findViewById(R.id.et_city), 0);
        pick(dlg.findViewById(R.id.et_jiequ), 0);
        pick(dlg.findViewById(R.id.et_juti), 0);
        // Clears earlier toasts so only the add result can end the wait.
        ShadowToast.reset();
        dlg.findViewById(R.id.tv_add_address_commit).performClick();
        waitForToast("添加成功");
        row(p, R.id.listview_address_list, 0);
        // Once an address row is shown, the no-address notice is hidden.
        assertEquals(View.GONE, p.findViewById(R.id.rl_no_address).getVisibility());
        pick(p.findViewById(R.id.tv_over_time), 1);
        String slot = text(p, R.id.tv_over_time);
        // The time slot reads as hours and two-digit minutes, and is sent with the order below.
        assertTrue(slot.matches("\\d+:\\d\\d"));
        type(p, R.id.et_remark, "请放门口");
        // Counts pushes first, so the wait at the end sees a new one.
        int pushes = server.store.pushes.size();
        // A wrong password only toasts; the order stays unpaid with status 0.
        pay(p, R.id.tv_commit_order, "654321");
        assertEquals("支付密码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("0", order(id).getString("status"));
        commitAndWait(p, "支付成功");
        assertTrue(p.isFinishing());
        // A paid order finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        JSONObject o = order(id);
        assertEquals("1", o.getString("status"));
        // 500 − (99 goods + 10 shipping) = 391.
        assertEquals(391.0, u.money, 0.001);
        assertEquals("王五", o.getString("name"));
        assertEquals(slot, o.getString("over_time"));
        assertEquals("请放门口", o.getString("remark"));
        // The shop's push is sent after payment and may arrive later.
        waitFor(() -> server.store.pushes.size() > pushes);
    }

    @Test
    public void payingWithoutAPayPasswordOpensItsSetting() {
        Store.User u = shopper(500, 0, "周八");
        synchronized (server.store) {
            // Cleared after shopper() has already signed in, so the next line signs in again.
            u.paypwd = "";
        }
        login(u.account, "secret1");
        PayOrderSetActivity p = checkout(cart("2"));
        click(p, R.id.tv_commit_order);
        // With no pay password, commit opens the password screen and charges nothing.
        assertEquals(ZhiFuPwdActivity.class.getName(), next(p).getComponent().getClassName());
        assertEquals("0", order(storedOrderId()).getString("status"));
        assertEquals(500.0, u.money, 0.001);
    }

    @Test
    public void addressesAreEditedAndChosenALowBalanceOffersARechargeAndAlipayStaysUnpaid() {
        // Balance 50, below this order's amount; the first address is the default.
        Store.User u = shopper(50, 0, "张三", "李四");
        PayOrderSetActivity p = checkout(cart("1"));
        String id = storedOrderId();
        // Making the second address default moves it to the top of the list.
        tap(row(p, R.id.listview_address_list, 1), R.id.tv_setdefault);
        waitForToast("设置成功");
        waitFor(() -> text(row(p, R.id.listview_address_list, 0), R.id.rb_address).startsWith("李四"));
        // Row 1 is now the old default, and the edit dialog opens filled with its data.
        tap(row(p, R.id.listview_address_list, 1), R.id.tv_change_address);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals("张三", text(dlg.getWindow().getDecorView(), R.id.et_name));
        ((TextView) dlg.findViewById(R.id.et_address)).setText("新地址8号");
        pick(dlg.findViewById(R.id.et_city), 0);
        // Area option 1 is stored as area_id 2.
        pick(dlg.findViewById(R.id.et_jiequ), 1);
        // Clears earlier toasts so only the edit result can end the wait.
        ShadowToast.reset();
        dlg.findViewById(R.id.tv_add_address_commit).performClick();
        waitForToast("修改成功");
        waitFor(() -> text(row(p, R.id.listview_address_list, 1), R.id.rb_address).endsWith("新地址8号"));
        // Found by name and this user's uid, since other tests add addresses with the same names.
        JSONObject zhang = Store.where(server.store.addresses, "name", "张三").stream().filter(a -> u.uid.equals(a.getString("uid"))).findFirst().get();
        assertEquals("2", zhang.getString("area_id"));
        // The edited address keeps is_default 0 after another one was made default.
        assertEquals("0", zhang.getString("is_default"));
        ListView addrs = p.findViewById(R.id.listview_address_list);
        // Chooses the edited address for this order.
        addrs.performItemClick(addrs.getChildAt(1), 1, 1);
        // The positive button of the low-balance dialog opens recharge.
        lowBalance(p).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // Recharge is started from the application, not from the pay screen, so it is read from
        // the application's shadow.
        Intent charge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YuEChargeActivity.class.getName(), charge.getComponent().getClassName());
        JSONObject o = order(id);
        // The commit already wrote the chosen address to the order even though nothing was paid.
        assertEquals("张三", o.getString("name"));
        assertEquals("新地址8号", o.getString("addr"));
        // Pay type 1 is not the balance: the commit ends unpaid and the screen stays open.
        ListView types = p.findViewById(R.id.mlv_zhifu);
        types.performItemClick(null, 1, 1);
        commitAndWait(p, "支付未完成");
        // o is the Store's own order object, so it shows the server's current status.
        assertEquals("0", o.getString("status"));
        assertEquals(50.0, u.money, 0.001);
        assertFalse(p.isFinishing());
    }

    @Test
    public void theOrdersScreenOpensItsFiveLists() {
        Activity a = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        int[] ids = {R.id.ll_waimai_order, R.id.ll_tuangou_orders, R.id.rl_gouwuorders, R.id.rl_gouwuorders_activity_tuangou,
                R.id.rl_gouwuorders_activity_shop};
        Class<?>[] lists = {WaiMaiOrdersListActivity.class, MyShanGouActivity.class, MyTuanGouOrdersActivity.class,
                MyTuanAcHuoDongActivity.class, MyTuanAcMaillActivity.class};
        // ids and lists are paired by index; each click's Intent is taken off the queue before the
        // next one.
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            assertEquals(lists[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mallOrdersShowInTheirTabsAndAreCancelledPaidOrOpened() {
        // One paid order and one left open, so both tabs have a row.
        shopper(500, 0, "赵六");
        PayOrderSetActivity p = checkout(cart("1"));
        String paid = storedOrderId();
        commitAndWait(p, "支付成功");
        checkout(cart("2"));
        String open = storedOrderId();
        Activity a = Robolectric.buildActivity(MyTuanGouOrdersActivity.class).setup().get();
        // The first tab lists unpaid orders, so row 0 is the open order.
        View r = row(a, R.id.lv_list_orders, 0);
        assertEquals("订单编号：" + open, text(r, R.id.tv_orders_number));
        opensItsDetail(a, r);
        // The row shows the 10 shipping fee apart from the 99 goods.
        assertEquals("运费：￥10 商品：￥99", text(r, R.id.tv_orders_spend));
        // Stale preferences naming the paid order; the go-pay tap must replace them with the row's
        // order.
        SharedPreferenceUtils.setOrderInfo(paid, 1, 0, 0, a);
        tap(r, R.id.tv_guwu_order_gopay);
        assertEquals(PayOrderSetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(open, storedOrderId());
        // The price is stored in hundredths: 99 goods become 9900, without the 10 shipping fee.
        assertEquals(9900f, SharedPreferenceUtils.getOrderInfo(a).getPrice(), 0.01);
        tap(r, R.id.rl_order_detail);
        Activity detail = open(shadowOf(a).getNextStartedActivity(), OrdersDetailTuanGouActivity.class);
        // The detail screen shows the order's id, amounts, address and goods.
        assertEquals(open, text(detail, R.id.tv_orders));
        assertEquals("￥99币", text(detail, R.id.tv_money_count));
        assertEquals("￥10币", text(detail, R.id.tv_peisong_spend));
        assertEquals("赵六", text(detail, R.id.tv_get_name));
        assertEquals("赵六的家", text(detail, R.id.tv_address));
        assertEquals("智利赤霞珠干红 750ml", text(row(detail, R.id.lv_data, 0), R.id.tv_name));
        // Stale preferences again, so the detail screen's pay button must also write the open
        // order.
        SharedPreferenceUtils.setOrderInfo(paid, 1, 0, 0, a);
        click(detail, R.id.tv_go_pay_now);
        assertEquals(PayOrderSetActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(open, storedOrderId());
        a.findViewById(R.id.rb_had_pay).performClick();
        waitFor(() -> text(row(a, R.id.lv_list_orders, 0), R.id.tv_orders_number).endsWith(paid));
        // Paid rows show their paid label.
        assertEquals(View.VISIBLE, row(a, R.id.lv_list_orders, 0).findViewById(R.id.tv_guwu_order_hadpay).getVisibility());
        a.findViewById(R.id.rb_wait_pay).performClick();
        waitFor(() -> text(row(a, R.id.lv_list_orders, 0), R.id.tv_orders_number).endsWith(open));
        // Clears earlier toasts so only the cancel result can end the wait.
        ShadowToast.reset();
        tap(row(a, R.id.lv_list_orders, 0), R.id.tv_guwu_order_cancle);
        waitForToast("取消成功");
        // A cancel deletes the open order on the server; the paid one stays.
        assertNull(order(open));
        assertTrue(order(paid) != null);
    }

    @Test
    public void mallOrdersPageByTenWithoutRepeats() {
        Store.User u = shopper(0, 0);
        // Twelve unpaid mall orders: one full page of ten plus two.
        for (int i = 0; i < 12; i++) storedOrder(u.uid, "mall", "", "0");
        Activity a = Robolectric.buildActivity(MyTuanGouOrdersActivity.class).setup().get();
        PullToRefreshListView lv = a.findViewById(R.id.lv_list_orders);
        waitFor(() -> lv.getRefreshableView().getAdapter() != null && lv.getRefreshableView().getAdapter().getCount() == 10);
        for (int pull = 0; pull < 2; pull++) {
            // A DOWN at y=800 and an UP at y=100 drag upward by 700, asking for the next page.
            lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 800, 0));
            lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 100, 0));
            // After both pulls there are still twelve rows, so the second pull must not append the
            // last page again.
            waitFor(() -> lv.getRefreshableView().getAdapter().getCount() == 12);
        }
        Adapter rows = lv.getRefreshableView().getAdapter();
        // Twelve distinct ids show that no order is listed twice.
        assertEquals(12, IntStream.range(0, 12).mapToObj(i -> ((GoWuOrdersEntity) rows.getItem(i)).getOrder_id()).distinct().count());
    }

    @Test
    public void activityMallOrdersArePaidByBalanceOrOfferARecharge() {
        Store.User u = shopper(20, 0, "钱七");
        // A preferences ptype of 1 makes checkout create an activity mall order, stored with ptype
        // 2.
        SharedPreferenceUtils.setptypet("1", RuntimeEnvironment.getApplication());
        checkout(cart("3"));
        String id = storedOrderId();
        assertEquals("2", order(id).getString("ptype"));
        // Cleared so the go-pay tap below has to set it again.
        SharedPreferenceUtils.setptypet("", RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(MyTuanAcMaillActivity.class).setup().get();
        View r = row(a, R.id.lv_list_orders, 0);
        assertEquals("订单编号：" + id, text(r, R.id.tv_orders_number));
        opensItsDetail(a, r);
        tap(r, R.id.tv_guwu_order_gopay);
        // Going to pay sets ptype back to 1 and the price to 15800, shown as 158.0.
        assertEquals("1", SharedPreferenceUtils.getPtype(a));
        assertEquals(15800f, SharedPreferenceUtils.getOrderInfo(a).getPrice(), 0.01);
        PayOrderSetActivity p = open(shadowOf(a).getNextStartedActivity(), PayOrderSetActivity.class);
        waitFor(() -> ((ListView) p.findViewById(R.id.mlv_zhifu)).getAdapter() != null
                && ((ListView) p.findViewById(R.id.listview_address_list)).getAdapter() != null);
        assertEquals("￥158.0币", text(p, R.id.tv_par_order_set_spend));
        // With 20 in the balance the commit only offers a recharge; the order stays unpaid.
        lowBalance(p);
        assertEquals("0", order(id).getString("status"));
        // Raised under the Store lock before the next commit reads it.
        synchronized (server.store) {
            u.money = 200;
        }
        commitAndWait(p, "支付成功");
        assertEquals("1", order(id).getString("status"));
        // 200 − (158 + 10 shipping) = 32.
        assertEquals(32.0, u.money, 0.001);
        a.findViewById(R.id.rb_had_pay).performClick();
        waitFor(() -> text(row(a, R.id.lv_list_orders, 0), R.id.tv_orders_number).endsWith(id));
    }

    @Test
    public void rechargeChecksTheAmountAndLeavesTheBalanceWithoutPayment() {
        Store.User u = shopper(80, 0);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        // The My tab shows the balance with two decimals.
        waitFor(() -> text(main, R.id.tv_my_yue).equals("余额：80.00"));
        click(main, R.id.ll_chongzhi);
        Activity y = open(next(main), YuEChargeActivity.class);
        waitFor(() -> ((ListView) y.findViewById(R.id.mlv_zhifu)).getAdapter() != null);
        // Empty, below 100 and not a multiple of 100 are all refused with the same toast, before
        // any request is made.
        for (String bad : new String[]{"", "50", "150"}) {
            ShadowToast.reset();
            type(y, R.id.et_price, bad);
            click(y, R.id.tv_weixin_pay);
            assertEquals("充值金额为100元,或者100的倍数", ShadowToast.getTextOfLatestToast());
        }
        // Counts pay logs first, so only logs made by this recharge are searched.
        int logs = server.store.payLogs.size();
        type(y, R.id.et_price, "200");
        click(y, R.id.tv_weixin_pay);
        waitForToast("支付未完成");
        // The log is written with its amount and status 0, but the balance and the button stay as
        // they were, since the payment did not finish.
        JSONObject log = server.store.payLogs.stream().skip(logs).filter(l -> u.uid.equals(l.getString("uid"))).findFirst().get();
        assertEquals(200, log.getIntValue("money"));
        assertEquals("0", log.getString("status"));
        assertTrue(y.findViewById(R.id.tv_weixin_pay).isClickable());
        assertEquals(80.0, u.money, 0.001);
        // A fresh home screen reloads the balance from the server, which is still 80.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.rb_my).performClick();
        waitFor(() -> text(again, R.id.tv_my_yue).equals("余额：80.00"));
    }

    /** An order of the user on the server of this kind, ptype and status, as the order lists read it. */
    private static void storedOrder(String uid, String kind, String ptype, String status) {
        // Insertion-ordered JSON, with fixed amounts: 10 goods + 10 shipping = 20.
        JSONObject o = new JSONObject(true);
        o.put("kind", kind);
        o.put("uid", uid);
        o.put("ptype", ptype);
        o.put("actype", "1");
        o.put("status", status);
        o.put("title", "订单");
        o.put("num", "1");
        o.put("total_price", 10);
        o.put("total_express", 10);
        o.put("amount", 20);
        o.put("use_integral", "0");
        o.put("create_time", "2016-08-01 10:00:00");
        // Address fields are blank, and glist is empty.
        for (String k : new String[]{"addr_id", "name", "mobile", "addr", "photo"}) o.put(k, "");
        o.put("glist", new JSONArray());
        // The id counter and the order list change together under the lock.
        synchronized (server.store) {
            o.put("order_id", server.store.nextId("order"));
            server.store.orders.add(o);
        }
    }

    /** Checks tab `tab` of an order list, and returns its first row once the list has filled again. */
    private static View firstRow(Activity a, int tab) {
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_list_orders)).getRefreshableView();
        // Kept to tell the old adapter from the one the tab installs.
        Adapter before = lv.getAdapter();
        a.findViewById(tab).performClick();
        // Right after the click, the ListView's count must still agree with the adapter it holds.
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
        // The tab must install a new adapter; the first row is read only after that.
        waitFor(() -> lv.getAdapter() != before);
        return row(a, R.id.lv_list_orders, 0);
    }

    @Test
    public void orderRowsReusedForAnUnpaidOrderShowItsPayAndCancel() {
        Store.User u = shopper(0, 0);
        // Sixteen orders: each of four statuses for a plain mall order, an activity mall order
        // (ptype 2), and the two other kinds.
        for (String status : new String[]{"0", "1", "3", "8"}) {
            storedOrder(u.uid, "mall", "", status);
            storedOrder(u.uid, "mall", "2", status);
            storedOrder(u.uid, "shan", "", status);
            storedOrder(u.uid, "acshan", "", status);
        }
        for (Class<? extends Activity> mall : Arrays.asList(MyTuanGouOrdersActivity.class, MyTuanAcMaillActivity.class)) {
            Activity a = Robolectric.buildActivity(mall).setup().get();
            ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_list_orders)).getRefreshableView();
            row(a, R.id.lv_list_orders, 0);
            View over = firstRow(a, R.id.rb_had_over);
            // A second finished-tab row, built afresh for reuse below.
            View over2 = lv.getAdapter().getView(0, null, lv);
            assertEquals(View.GONE, over.findViewById(R.id.rl_di).getVisibility());
            View paid = firstRow(a, R.id.rb_had_pay);
            // That finished row, reused by the paid tab's adapter, must show its bottom bar again.
            assertEquals(View.VISIBLE, lv.getAdapter().getView(0, over2, lv).findViewById(R.id.rl_di).getVisibility());
            firstRow(a, R.id.rb_wait_pay);
            // Rows built by the paid and finished tabs, reused by the unpaid tab, must show pay
            // and cancel and hide the paid label.
            for (View old : new View[]{paid, over}) {
                View r = lv.getAdapter().getView(0, old, lv);
                assertEquals(View.VISIBLE, r.findViewById(R.id.rl_di).getVisibility());
                assertEquals(View.VISIBLE, r.findViewById(R.id.tv_guwu_order_gopay).getVisibility());
                assertEquals(View.VISIBLE, r.findViewById(R.id.tv_guwu_order_cancle).getVisibility());
                assertEquals(View.GONE, r.findViewById(R.id.tv_guwu_order_hadpay).getVisibility());
            }
        }
        for (Class<? extends Activity> flash : Arrays.asList(MyShanGouActivity.class, MyTuanAcHuoDongActivity.class)) {
            Activity a = Robolectric.buildActivity(flash).setup().get();
            row(a, R.id.lv_list_orders, 0);
            View paid = firstRow(a, R.id.rb_had_pay);
            assertEquals("已完成", text(paid, R.id.tv_pay_state));
            firstRow(a, R.id.rb_wait_pay);
            ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_list_orders)).getRefreshableView();
            // A paid row reused for an unpaid order must change its state text and buttons.
            View r = lv.getAdapter().getView(0, paid, lv);
            assertEquals("待付款", text(r, R.id.tv_pay_state));
            assertEquals(View.VISIBLE, r.findViewById(R.id.tv_pay).getVisibility());
            assertEquals(View.VISIBLE, r.findViewById(R.id.tv_cancle).getVisibility());
            assertEquals(View.GONE, r.findViewById(R.id.tv_spend).getVisibility());
        }
    }

    @Test
    public void cartNetworkErrorsCloseTheLoadingDialog() {
        Store.User u = shopper(0, 0);
        ShoppingDetails d = details("2");
        click(d, R.id.tv_buy);
        // Taken before the cart route is swapped, so the cart screen can be built from it twice.
        Intent i = next(d);
        LocalServer.Api cart = server.route("person", "cart"), cartdel = server.route("person", "cartdel");
        try {
            // Every cart load now gets an HTTP 500 with an empty body.
            server.on("person", "cart", MallTest::serverDown);
            ShadowToast.reset();
            open(i, GouWuCheActivity.class);
            // A failed load must show the wait toast and close its loading dialog.
            waitForToast("请稍后...");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            server.on("person", "cart", cart);
            // With the real route back, the cart loads one line.
            View r = row(open(i, GouWuCheActivity.class), R.id.lv_list, 0);
            server.on("person", "cart", MallTest::serverDown);
            server.on("person", "cartdel", MallTest::serverDown);
            ShadowToast.reset();
            // Both the delete and the reload fail, so the line must stay on the server.
            tap(r, R.id.tv_cancle);
            waitForToast("请稍后...");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(1, Store.where(server.store.carts, "uid", u.uid).size());
        } finally {
            // Both routes are put back even when a check fails, so other tests reach the real
            // server.
            server.on("person", "cart", cart);
            server.on("person", "cartdel", cartdel);
        }
    }

    @Test
    public void cartPointsStopAtTheLineTotalAndStayWithTheirLine() {
        // 500 points, far more than one line can take.
        Store.User u = shopper(0, 500);
        // A second cart line, for goods 1, put straight into the server cart.
        JSONObject line = new JSONObject(true);
        line.put("uid", u.uid);
        line.put("goods_id", "1");
        line.put("shop_id", "8");
        line.put("num", 1);
        synchronized (server.store) {
            server.store.carts.add(line);
        }
        GouWuCheActivity c = cart("2");
        View r = row(c, R.id.lv_list, 0);
        tap(r, R.id.tv_jia_nu);
        // 150 point taps with two units at 99: 198 − 150 = 48.0, checked after the unit count goes
        // up and down again.
        for (int i = 0; i < 150; i++) tap(r, R.id.tv_jf_jia);
        tap(r, R.id.tv_jian_nu);
        assertEquals("2", text(r, R.id.tv_nu));
        assertEquals("48.0", text(r, R.id.tv_money));
        // 60 more taps would reach 210, but the points stop at the line total of 198, leaving the
        // line at 0.0.
        for (int i = 0; i < 60; i++) tap(r, R.id.tv_jf_jia);
        assertEquals("198", text(r, R.id.tv_jf_num));
        assertEquals("0.0", text(r, R.id.tv_money));
        assertEquals("198.0", text(c, R.id.tv_spend_money));
        ListView lv = c.findViewById(R.id.lv_list);
        // Row 0's view reused for row 1 shows that line's own points, 0, not row 0's.
        View other = lv.getAdapter().getView(1, r, lv);
        assertEquals("法国波尔多干红葡萄酒 750ml", text(other, R.id.tv_name));
        assertEquals("0", text(other, R.id.tv_jf_num));
    }

    @Test
    public void goodsDetailShowsADecimalScore() {
        JSONObject g = server.store.find("goods", "goods_id", "7");
        Object score = g.get("score");
        // A decimal score string; the screen must still show the good and a rating of 4.
        g.put("score", "4.5");
        try {
            ShoppingDetails d = details("7");
            assertEquals("洗衣储值卡 200元", text(d, R.id.tv_title));
            assertEquals(4, ((RatingBar) d.findViewById(R.id.rb_score)).getProgress());
        } finally {
            // Puts the stored score back so other tests see goods 7 unchanged.
            g.put("score", score);
        }
    }

    /** Runs the main looper for a second, for what should not happen. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // Keeps waiting for a second of wall-clock time, so a late effect would have shown by
        // then.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static LocalServer.Reply serverDown(LocalServer.Req r) {
        // HTTP 500 with an empty body.
        return new LocalServer.Reply(500, "text/plain", new byte[0]);
    }

    @Test
    public void editedAddressesSendTheirIdsAndAFailedEditClosesTheLoading() {
        Store.User u = shopper(500, 0, "孙九");
        PayOrderSetActivity p = checkout(cart("1"));
        tap(row(p, R.id.listview_address_list, 0), R.id.tv_change_address);
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        pick(form.findViewById(R.id.et_city), 0);
        pick(form.findViewById(R.id.et_jiequ), 0);
        pick(form.findViewById(R.id.et_juti), 0);
        // Submits the prefilled edit with fresh picks for all three levels.
        tap(form, R.id.tv_add_address_commit);
        waitForToast("修改成功");
        JSONObject a = Store.where(server.store.addresses, "uid", u.uid).get(0);
        Map<String, String> sent = server.lastParams("person", "editaddr");
        // The edit request must send the same city, area and business-area ids the server stored.
        for (String id : new String[]{"city_id", "area_id", "business_id"}) assertEquals(a.getString(id), sent.get(id));

        LocalServer.Api edit = server.route("person", "editaddr");
        server.on("person", "editaddr", MallTest::serverDown);
        try {
            tap(row(p, R.id.listview_address_list, 0), R.id.tv_change_address);
            // A second submit against the failing route.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_address_commit).performClick();
            // The loading dialog shown by the submit, taken before it closes.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitForToast(p.getString(R.string.wait_moment));
            // The failed edit shows the wait toast and must close the loading dialog.
            assertFalse(loading.isShowing());
        } finally {
            server.on("person", "editaddr", edit);
        }
    }

    @Test
    public void onlyTheAppsOwnPaymentNoticePaysAndAFailedShopNoticeIsSentOnce() {
        Store.User u = shopper(500, 0, "钱七");
        PayOrderSetActivity p = checkout(cart("2"));
        String id = storedOrderId();
        click(p, R.id.tv_commit_order);
        // Without a password, commit shows the password dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gpv_transformation) != null);
        // A bare broadcast with action success1, sent while the dialog is up, must not pay the
        // order.
        p.sendBroadcast(new Intent("success1"));
        settle();
        assertEquals("0", order(id).getString("status"));
        assertEquals(500.0, u.money, 0.001);

        AtomicInteger notices = new AtomicInteger();
        LocalServer.Api notice = server.route("shopcenter", "jpush_shop");
        // Counts shop notices and fails every one.
        server.on("shopcenter", "jpush_shop", r -> {
            notices.incrementAndGet();
            return serverDown(r);
        });
        try {
            pay(p, R.id.tv_commit_order, "123456");
            waitForToast(p.getString(R.string.wait_moment));
            settle();
            // After the failure and a second of waiting, exactly one notice was sent.
            assertEquals(1, notices.get());
        } finally {
            server.on("shopcenter", "jpush_shop", notice);
        }
        // The order is paid even though the shop notice failed, and both payment requests went
        // over https.
        assertEquals("1", order(id).getString("status"));
        assertEquals("https", server.lastScheme("person", "pay2"));
        assertEquals("https", server.lastScheme("person", "finalpay"));
    }

    @Test
    public void payNowSendsItsPayLogOverHttps() {
        // The logs_id extra must reach the payment request unchanged.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ZhiFuRightNowActivity.class).putExtra("logs_id", "42");
        Activity z = Robolectric.buildActivity(ZhiFuRightNowActivity.class, i).setup().get();
        click(z, R.id.tv_commit);
        waitFor(() -> server.lastParams("person", "payment") != null);
        assertEquals("42", server.lastParams("person", "payment").get("logs_id"));
        // The payment request goes over https.
        assertEquals("https", server.lastScheme("person", "payment"));
    }
}
