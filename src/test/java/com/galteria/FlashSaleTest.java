/*
 * Checks flash sales end to end: each test opens real screens with Robolectric against the local
 * server and checks what they show, what they start and what they change in the server's Store.
 * Results are read from views, from private fields by reflection, from the shadows' queues of
 * started intents, toasts and dialogs, and from Store records and user balances. Chained helpers
 * make the setup: user creates an account with a balance and pay password and signs it in;
 * commitOrder and order place an order through CommitOrderActivity and return the intent for
 * OrderSureActicity; sure opens that screen; pay, from the base class, enters the password. Server
 * threads share the Store, so the test reads and writes it under its lock.
 */
package com.galteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galteria.entity.OnLineQiangEntity;
import com.galteria.entity.OnLineQiangSearchEntity;
import com.galteria.entity.SearchSonEntity;
import com.galteria.entity.ShanGouQuanEntity;
import com.galteria.entity.TuanGouOrdersEntity;
import com.galteria.fragment.FragmentShanGou;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.ui.CommitOrderActivity;
import com.galteria.ui.MoreShanGouActivity;
import com.galteria.ui.MyShanGouActivity;
import com.galteria.ui.MyTuanAcHuoDongActivity;
import com.galteria.ui.MyTuanGouQuanActivity;
import com.galteria.ui.MyYouHuiQuanQuanActivity;
import com.galteria.ui.OnLineQiangGouSearchActivity;
import com.galteria.ui.OrderSureActicity;
import com.galteria.ui.OrdersDetailActivity;
import com.galteria.ui.ShanGouDetailsActivity;
import com.galteria.ui.ShangJiaMap;
import com.galteria.ui.ShopDetailFinallyActivity;
import com.galteria.ui.ShopDetailsActivity;
import com.galteria.ui.WebViewActivity;
import com.galteria.ui.ZhiFuPwdActivity;
import com.galteria.utils.SharedPreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/** Flash sales, their orders and payment, codes and coupons, through the screens. */
public class FlashSaleTest extends AppTestBase {

    @Before
    public void nearShopOne() {
        // Stores a device position before every test, near the latitude 39.9335 that deal 1's
        // detail later hands to the map, so distance-sorted lists have a fixed origin.
        SharedPreferenceUtils.setLngLat(116.455, 39.933, RuntimeEnvironment.getApplication());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses, so a field
        // declared higher up fails with NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        // The one-element array lets the lambda keep the intent it got; each
        // getNextStartedActivity call takes the intent off the queue, so consecutive calls return
        // consecutive starts.
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    private static Intent nextFromApp() {
        // Reads the application's queue rather than one activity's and does not wait, so it
        // returns null when nothing was started yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ListView list(Activity a, int id) {
        // The pull-to-refresh wrapper holds the real ListView, whose adapter and header count the
        // tests use.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static View row(ListView lv, int i) {
        // Binds a fresh row (null convertView) for position i, so the test sees exactly what the
        // adapter puts in that row without any layout pass.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static Store.User user(double money, String paypwd) {
        Store.User u = newUser("abc123");
        synchronized (server.store) {
            u.money = money;
            // A null password is stored as an empty string; any other password is stored as its
            // Store.md5 hash.
            u.paypwd = paypwd == null ? "" : Store.md5(paypwd);
        }
        // Signing in through LoginActivity leaves this user's uid in the app's preferences, which
        // the ordering screens then use.
        login(u.account, "abc123");
        return u;
    }

    private static Activity commitOrder(String tuanId) {
        JSONObject d = server.store.find("deals", "tuan_id", tuanId);
        // Fills the extras CommitOrderActivity reads from the deal's Store record; the deal title
        // goes in as shop_names and the phone is a fixed "0".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommitOrderActivity.class).putExtra("price", d.getString("price"))
                .putExtra("tuan_price", d.getString("tuan_price")).putExtra("tell_phone", "0")
                .putExtra("shop_names", d.getString("title")).putExtra("tuan_id", tuanId);
        return Robolectric.buildActivity(CommitOrderActivity.class, i).setup().get();
    }

    /** Orders `count` of the deal through CommitOrderActivity; returns the intent that opens OrderSureActicity. */
    private static Intent order(String tuanId, int count) {
        Activity c = commitOrder(tuanId);
        // The count starts at 1, so count − 1 clicks are needed; for example count 11 takes 10
        // clicks.
        for (int k = 1; k < count; k++) click(c, R.id.tv_add);
        click(c, R.id.bt_commit_order);
        // The returned intent's tuan_id extra carries the new order's id, which serverOrder looks
        // up.
        return next(c);
    }

    private static JSONObject serverOrder(String id) {
        synchronized (server.store) {
            // A linear search by order_id; it returns null once an order is gone, which the cancel
            // tests assert.
            for (JSONObject o : server.store.orders) if (o.getString("order_id").equals(id)) return o;
        }
        return null;
    }

    private static Activity sure(Intent i) {
        Activity s = Robolectric.buildActivity(OrderSureActicity.class, i).setup().get();
        // Paying needs the list of payment methods, so this waits until it has an adapter.
        waitFor(() -> ((ListView) s.findViewById(R.id.mlv_list)).getAdapter() != null);
        return s;
    }

    @Test
    public void moreShanGouShowsCategoriesAndDealsNearestFirst() throws Exception {
        Activity a = Robolectric.buildActivity(MoreShanGouActivity.class).setup().get();
        ListView lv = list(a, R.id.mlv_tuangou);
        waitFor(() -> lv.getAdapter() != null);
        List<String> ids = new ArrayList<>();
        // Items are read from the header count on, because positions include the header rows.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            ids.add(((OnLineQiangEntity) lv.getAdapter().getItem(i)).getTuan_id());
        }
        // Nearest first puts deal 1 at the top; deal 7 is listed and deal 6 is not, and the detail
        // test shows 7 as not started and 6 as expired.
        assertEquals("1", ids.get(0));
        assertTrue(ids.contains("7") && !ids.contains("6"));
        // Position header+1 is the second deal, so the started intent must carry ids.get(1).
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        assertEquals(ids.get(1), next(a).getStringExtra("tuan_id"));

        // The category grid is a private field, read by reflection.
        GridView grid = (GridView) field(a, "gv_jingpin_tuangou");
        assertEquals("火锅", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        grid.performItemClick(null, 0, 0);
        // This start is read from the application's queue, not the activity's.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnLineQiangGouSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("11", search.getStringExtra("cat_id"));
    }

    @SuppressWarnings("unchecked")
    private static List<OnLineQiangSearchEntity> rows(Activity a) throws Exception {
        return (List<OnLineQiangSearchEntity>) field(a, "listDatas");
    }

    private static List<String> shops(Activity a) throws Exception {
        List<String> out = new ArrayList<>();
        for (OnLineQiangSearchEntity e : rows(a)) out.add(e.getShop_id());
        return out;
    }

    /** Ticks the check box and picks row `pos` of its drop-down list; waits for the new reply. */
    private static void filter(Activity a, int box, int pos) {
        ListView content = (ListView) a.findViewById(R.id.listView_content);
        // The old adapter is kept because a new reply installs a new adapter; waiting for a
        // different instance is how filter knows the reply arrived.
        Adapter old = content.getAdapter();
        click(a, box);
        ((ListView) a.findViewById(R.id.lv_show)).performItemClick(null, pos, 0);
        waitFor(() -> content.getAdapter() != old);
    }

    private static Activity search(String cat) {
        Intent in = new Intent().putExtra("cat_id", cat).putExtra("shop_id", "");
        Activity a = Robolectric.buildActivity(OnLineQiangGouSearchActivity.class, in).setup().get();
        waitFor(() -> ((ListView) a.findViewById(R.id.listView_content)).getAdapter() != null);
        return a;
    }

    @Test
    public void searchGroupsDealsByShopWithCountdownsAndFilters() throws Exception {
        // deviceAt replaces the @Before position with one at the first shop, so its distance reads
        // 0m.
        deviceAt(39.9087, 116.4605); // at 欢唱KTV(国贸店)
        // Created but never started or resumed, this instance only checks the early click.
        Activity early = Robolectric.buildActivity(OnLineQiangGouSearchActivity.class,
                new Intent().putExtra("cat_id", "2").putExtra("shop_id", "")).create().get();
        early.findViewById(R.id.rb_my).performClick(); // the district box opens before the first answer
        Activity a = search("2");
        ListView content = (ListView) a.findViewById(R.id.listView_content);
        // Deals come grouped by shop, one row per shop, in the order asserted.
        assertEquals("[3, 5, 4, 9]", shops(a).toString());
        View shop = content.getAdapter().getView(0, null, content);
        assertEquals("欢唱KTV(国贸店)", ((TextView) shop.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("0m", ((TextView) shop.findViewById(R.id.tv_distance)).getText().toString());
        // The end countdown reads as days followed by hh:mm:ss.
        assertTrue(((TextView) shop.findViewById(R.id.tv_djs)).getText().toString().matches("距结束\\d+天 \\d\\d:\\d\\d:\\d\\d"));
        View soon = content.getAdapter().getView(2, null, content);
        // Row 2 is shop 4, whose deal has not started, so its row counts down to the start.
        assertTrue(((TextView) soon.findViewById(R.id.tv_djs)).getText().toString().startsWith("距开始"));
        content.performItemClick(null, 0, 0);
        Intent detail = next(a);
        assertEquals(ShopDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("shop_id"));

        // Filters accumulate: each call changes one box and keeps the picks of the others, so
        // after the district goes back to 0 and area 1 is picked only shop 3 remains.
        filter(a, R.id.rb_guanzhu, 1);  // 海淀区
        assertEquals("[4]", shops(a).toString());
        filter(a, R.id.rb_guanzhu, 0);  // 朝阳区
        filter(a, R.id.rb_my, 1);       // 国贸
        assertEquals("[3]", shops(a).toString());
        // Adding category 0 to the area pick leaves no shop, and changing the area to 0 then
        // leaves shop 1.
        filter(a, R.id.rb_shouye, 0);   // 火锅
        assertEquals("[]", shops(a).toString());
        filter(a, R.id.rb_my, 0);       // 三里屯
        assertEquals("[1]", shops(a).toString());
        assertEquals(1, rows(a).get(0).getList().size());
        SearchSonEntity son = rows(a).get(0).getList().get(0);
        int t0 = son.getDjs_time();
        // The drop over 2.2 s must lie between 1000 and 3000, so djs_time counts milliseconds and
        // the screen lowers it in the entity while the test sleeps.
        Thread.sleep(2200);
        assertTrue(t0 - son.getDjs_time() >= 1000 && t0 - son.getDjs_time() <= 3000);

        Activity ktv = search("70");
        assertEquals("[3, 4, 9]", shops(ktv).toString());
        // Sort option 1 reorders [3, 4, 9] to [3, 9, 4].
        filter(ktv, R.id.rb_order_paixu, 1);  // 按照销量
        assertEquals("[3, 9, 4]", shops(ktv).toString());
    }

    @Test
    public void dealDetailShowsTheDealAndBuyingNeedsLogin() throws Exception {
        Activity a = Robolectric.buildActivity(ShanGouDetailsActivity.class, new Intent().putExtra("tuan_id", "1")).setup().get();
        // Waiting for the title is the sign that the detail reply has been bound; the fields after
        // it are then final.
        waitFor(() -> text(a, R.id.tv_title).equals("4人火锅套餐"));
        assertEquals("锅底+羊肉4盘+蔬菜拼盘+饮料。", text(a, R.id.tv_title_title));
        assertEquals("238", text(a, R.id.tv_price));
        assertEquals("398￥", text(a, R.id.tv_yuan_price));
        assertEquals("老北京火锅(三里屯店)", text(a, R.id.tv_name_shopdetail));
        assertEquals("已售120份", text(a, R.id.tv_nouse3));
        // The review count is derived from the Store's comments for shop 1, so added seed comments
        // do not break it.
        assertEquals(Store.where(server.store.comments, "shop_id", "1").size() + "人评价了该团购", text(a, R.id.tv_people_count));
        assertEquals(5, ((RatingBar) a.findViewById(R.id.rb_score)).getProgress());
        assertTrue(text(a, R.id.tv_nouse4).endsWith("m"));

        // The call, navigation and share buttons each start one intent, taken in turn from the
        // activity's queue.
        click(a, R.id.ll_call);
        assertEquals("tel:010-64150001", next(a).getData().toString());
        click(a, R.id.ll_daohang);
        Intent map = next(a);
        assertEquals(ShangJiaMap.class.getName(), map.getComponent().getClassName());
        assertEquals("39.9335", map.getStringExtra("lat"));
        click(a, R.id.tv_share);
        assertEquals(Intent.ACTION_CHOOSER, next(a).getAction());

        // Before login the buy button starts nothing and shows a dialog instead.
        click(a, R.id.tv_gou);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Store.User u = newUser("abc123");
        // After signing in on the side, the same open screen now starts CommitOrderActivity, so
        // the click reads the stored login at click time.
        login(u.account, "abc123");
        click(a, R.id.tv_buy_now);
        Intent buy = next(a);
        assertEquals(CommitOrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1", buy.getStringExtra("tuan_id"));
        assertEquals("238", buy.getStringExtra("tuan_price"));
    }

    @Test
    public void dealDetailTellsNotStartedEndedAndUnknown() {
        // Each pair holds a tuan_id and the label both buy buttons must show.
        String[][] cases = {{"7", "即将开枪"}, {"6", "已过期"}};
        for (String[] c : cases) {
            Activity a = Robolectric.buildActivity(ShanGouDetailsActivity.class, new Intent().putExtra("tuan_id", c[0])).setup().get();
            waitFor(() -> text(a, R.id.tv_gou).equals(c[1]) && text(a, R.id.tv_buy_now).equals(c[1]));
        }
        // Id 999 is not in the Store; the screen answers with a toast.
        Robolectric.buildActivity(ShanGouDetailsActivity.class, new Intent().putExtra("tuan_id", "999")).setup();
        waitForToast("该闪购不存在");
    }

    @Test
    public void commitOrderCountsOneToNinetyNineAndCreatesTheOrder() {
        // Ordering needs neither money nor a pay password.
        Store.User u = user(0, null);
        Activity c = commitOrder("1");
        assertEquals("￥238.0币", text(c, R.id.tv_order_count_money));
        // Minus at a count of 1 keeps it at 1.
        click(c, R.id.tv_jian);
        assertEquals("1", text(c, R.id.tv_count));
        // 100 clicks from 1 stop at 99, and 97 minus clicks then leave 2, so the total is 2 × 238
        // = 476.
        for (int k = 0; k < 100; k++) click(c, R.id.tv_add);
        assertEquals("99", text(c, R.id.tv_count));
        for (int k = 0; k < 97; k++) click(c, R.id.tv_jian);
        assertEquals("￥476.0币", text(c, R.id.tv_order_count_money));
        click(c, R.id.bt_commit_order);
        Intent sure = next(c);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderSureActicity.class.getName(), sure.getComponent().getClassName());
        assertEquals(2, sure.getIntExtra("count", 0));
        assertEquals(476f, sure.getFloatExtra("sumprice", 0), 0.001);
        // The server's order keeps the count, the total as an integer string and status "0" for
        // unpaid.
        JSONObject o = serverOrder(sure.getStringExtra("tuan_id"));
        assertEquals(u.uid, o.getString("uid"));
        assertEquals("shan", o.getString("kind"));
        assertEquals("2", o.getString("num"));
        assertEquals("476", o.getString("total_price"));
        assertEquals("0", o.getString("status"));

        // Deal 7 has not started, so the server refuses the order.
        Activity late = commitOrder("7");
        click(late, R.id.bt_commit_order);
        waitForToast("闪购尚未开始");
    }

    private static void pullUp(Activity a, int id) {
        PullToRefreshListView p = (PullToRefreshListView) a.findViewById(id);
        // A down at y=500 and an up at y=100 10 ms later make an upward drag, which the list takes
        // as a request to load more.
        p.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
        p.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 100, 0));
    }

    @Test
    public void orderSurePaysByBalanceWithTheRightPayPasswordAndGivesCodes() {
        Store.User u = user(800, "123456");
        // 11 tickets of deal 3 at 69 each cost 759.
        Intent i = order("3", 11);
        Activity s = sure(i);
        assertEquals("2D/3D电影票2张", text(s, R.id.tv_order_name));
        assertEquals("￥69", text(s, R.id.tv_order_price));
        assertEquals("11", text(s, R.id.tv_count));
        assertEquals("￥759.0", text(s, R.id.tv_order_count_money));
        // A wrong password shows its toast and leaves the screen open for a second try.
        pay(s, R.id.bt_pay_commit, "654321");
        assertEquals("支付密码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        pay(s, R.id.bt_pay_commit, "123456");
        waitForToast("支付成功");
        assertTrue(s.isFinishing());
        assertEquals("1", serverOrder(i.getStringExtra("tuan_id")).getString("status"));
        // The balance drops from 800 to 800 − 759 = 41.
        assertEquals(41.0, u.money, 0.001);
        // lastScheme shows that both payment calls reached the server over HTTPS.
        assertEquals("https", server.lastScheme("city", "tuanpay"));
        assertEquals("https", server.lastScheme("city", "pays"));

        Activity codes = Robolectric.buildActivity(MyTuanGouQuanActivity.class).setup().get();
        ListView lv = list(codes, R.id.rl_listview);
        // There are 11 codes, one per ticket, but the first page holds 10; the pull-up loads the
        // 11th.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
        assertEquals("69", ((TextView) row(lv, 0).findViewById(R.id.tv_price)).getText().toString());
        pullUp(codes, R.id.rl_listview);
        waitFor(() -> lv.getAdapter().getCount() == 11);
    }

    @Test
    public void orderSureWithoutPayPasswordOnlineOrLowBalanceLeavesTheOrderUnpaid() {
        user(500, null);
        Intent i = order("3", 1);
        Activity s = sure(i);
        // With no pay password set, paying shows a prompt and opens ZhiFuPwdActivity.
        pay(s, R.id.bt_pay_commit, "123456");
        assertEquals("请设置支付密码", ShadowToast.getTextOfLatestToast());
        assertEquals(ZhiFuPwdActivity.class.getName(), next(s).getComponent().getClassName());

        user(100, "123456");
        i = order("1", 1);
        s = sure(i);
        ((ListView) s.findViewById(R.id.mlv_list)).performItemClick(null, 1, 1);  // 支付宝
        pay(s, R.id.bt_pay_commit, "123456");
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        ((ListView) s.findViewById(R.id.mlv_list)).performItemClick(null, 0, 0);  // 余额
        pay(s, R.id.bt_pay_commit, "123456");
        // Back on the balance row, the shortfall opens a dialog, and status "0" shows nothing was
        // paid.
        waitFor(() -> "余额不足，是否充值".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertEquals("0", serverOrder(i.getStringExtra("tuan_id")).getString("status"));
    }

    @Test
    public void myShanGouCancelsShowsDetailAndPaysWithCountAndTotal() {
        Store.User u = user(1000, "123456");
        String first = order("1", 1).getStringExtra("tuan_id");
        String second = order("3", 2).getStringExtra("tuan_id");
        Activity a = Robolectric.buildActivity(MyShanGouActivity.class).setup().get();
        ListView lv = list(a, R.id.lv_list_orders);
        // Both orders are listed, the later one at row 0, so cancelling row 1 removes the first
        // order from the Store.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        row(lv, 1).findViewById(R.id.tv_cancle).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertNull(serverOrder(first));

        row(lv, 0).findViewById(R.id.tv_see_detail).performClick();
        Activity d = Robolectric.buildActivity(OrdersDetailActivity.class, nextFromApp()).setup().get();
        assertEquals("2D/3D电影票2张", text(d, R.id.tv_name));
        assertEquals("2", text(d, R.id.tv_num));
        // The detail total is 2 × 69 = 138.
        assertEquals("138", text(d, R.id.tv_sum_price2));

        row(lv, 0).findViewById(R.id.tv_pay).performClick();
        Intent p = nextFromApp();
        assertEquals(2, p.getIntExtra("count", 0));
        assertEquals(138f, p.getFloatExtra("sumprice", 0), 0.001);
        // Paying from the list row carries count 2 and 138; afterwards the unpaid tab is empty and
        // the balance is 1000 − 138 = 862.
        pay(sure(p), R.id.bt_pay_commit, "123456");
        waitFor(() -> lv.getAdapter().getCount() == 0);
        assertEquals(862.0, u.money, 0.001);
        ((RadioButton) a.findViewById(R.id.rb_had_pay)).setChecked(true);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("已完成", ((TextView) row(lv, 0).findViewById(R.id.tv_pay_state)).getText().toString());
        assertEquals(second, ((TuanGouOrdersEntity) lv.getAdapter().getItem(0)).getOrder_id());
    }

    @Test
    public void activityOrdersGoThroughAcorderAndPayWithTheirCount() {
        Store.User u = user(1000, "123456");
        // With ptype "0" stored, new orders are stored as kind acshan with actype 1; ptype is
        // cleared again before the list opens.
        SharedPreferenceUtils.setptypet("0", RuntimeEnvironment.getApplication());  // as ActivitysActivity leaves it
        String first = order("2", 1).getStringExtra("tuan_id");
        String second = order("1", 2).getStringExtra("tuan_id");
        assertEquals("acshan", serverOrder(second).getString("kind"));
        assertEquals("1", serverOrder(second).getString("actype"));
        SharedPreferenceUtils.setptypet("", RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(MyTuanAcHuoDongActivity.class).setup().get();
        ListView lv = list(a, R.id.lv_list_orders);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        row(lv, 1).findViewById(R.id.tv_cancle).performClick();
        waitForToast("取消成功");
        assertNull(serverOrder(first));
        waitFor(() -> lv.getAdapter().getCount() == 1);

        row(lv, 0).findViewById(R.id.tv_pay).performClick();
        Intent p = nextFromApp();
        // Tapping pay in this list sets ptype back to "0".
        assertEquals("0", SharedPreferenceUtils.getPtype(a));
        Activity s = sure(p);
        assertEquals("2", text(s, R.id.tv_count));
        assertEquals("￥476.0", text(s, R.id.tv_order_count_money));
        pay(s, R.id.bt_pay_commit, "123456");
        waitForToast("支付成功");
        assertEquals("1", serverOrder(second).getString("status"));
        // The balance goes from 1000 to 1000 − 2 × 238 = 524, and once the list is empty the
        // screen hides it.
        assertEquals(524.0, u.money, 0.001);
        waitFor(() -> a.findViewById(R.id.lv_list_orders).getVisibility() == View.GONE);
    }

    private static TextView isuseOf(ListView lv, String codeId) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows are found by code_id, not by position, so reordering does not matter; a missing
            // code returns null.
            if (((ShanGouQuanEntity) lv.getAdapter().getItem(i)).getCode_id().equals(codeId)) {
                return (TextView) row(lv, i).findViewById(R.id.tv_isuse);
            }
        }
        return null;
    }

    private static String isuse(ListView lv, String codeId) {
        View v = isuseOf(lv, codeId);
        // The toast queue is reset first, so the wait only ends on the toast from this click.
        ShadowToast.reset();
        v.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void codesListByTabAndRefundThenCancelTheRefund() {
        login("13800000001", "123456");
        Activity a = Robolectric.buildActivity(MyTuanGouQuanActivity.class).setup().get();
        ListView lv = list(a, R.id.rl_listview);
        // At least three codes, ids 1 to 3, are needed below.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 3);
        View r = row(lv, 0);
        assertEquals("238", ((TextView) r.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("380012345671", ((TextView) r.findViewById(R.id.tv_passwrod)).getText().toString());
        assertEquals("申请退款", ((TextView) r.findViewById(R.id.tv_isuse)).getText().toString());

        // Requesting a refund sets the code's Store status to "1", and the row then offers to
        // cancel it; cancelling sets "0" again.
        assertEquals("退款申请已提交", isuse(lv, "1"));
        waitFor(() -> "1".equals(Store.where(server.store.codes, "code_id", "1").get(0).getString("status")));
        waitFor(() -> "取消退款".equals(((TextView) row(lv, 0).findViewById(R.id.tv_isuse)).getText().toString()));
        assertEquals("已取消退款", isuse(lv, "1"));
        assertEquals("0", Store.where(server.store.codes, "code_id", "1").get(0).getString("status"));
        TextView done = isuseOf(lv, "3");
        assertEquals("退款完成", done.getText().toString());
        ShadowToast.reset();
        done.performClick();  // a finished refund asks nothing of the server
        long end = System.currentTimeMillis() + 1000;
        // A one-second waitFor keeps the looper running, so a late toast would still show up.
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("券码已使用，不能退款", isuse(lv, "2"));

        // each row's icon shows its own code, and so does the popup that the icon opens
        ImageLoader.getInstance().pause();
        try {
            String photo = "http://" + ((ShanGouQuanEntity) lv.getAdapter().getItem(0)).getPhoto() + "_";
            View first = row(lv, 0);
            // Row 1 is bound after row 0, and row 0's icon must still carry row 0's photo.
            row(lv, 1);
            assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) first.findViewById(R.id.iv_icon)).startsWith(photo));
            first.findViewById(R.id.iv_icon).performClick();
            ImageView popup = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_weixin);
            assertTrue(ImageLoader.getInstance().getLoadingUriForView(popup).startsWith(photo));
        } finally {
            ImageLoader.getInstance().resume();
        }

        ((RadioButton) a.findViewById(R.id.rb_had_use)).setChecked(true);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("380012345672", ((TextView) row(lv, 0).findViewById(R.id.tv_passwrod)).getText().toString());
    }

    @Test
    public void couponsByTabOpenTheirPageOrSayExpired() throws Exception {
        login("13800000001", "123456");
        Activity a = Robolectric.buildActivity(MyYouHuiQuanQuanActivity.class).setup().get();
        ListView lv = list(a, R.id.rl_listview);
        waitFor(() -> lv.getAdapter() != null);
        // Row 0 is a live coupon and row 1 an expired one.
        View live = row(lv, 0), over = row(lv, 1);
        assertEquals("满100减20", ((TextView) live.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("未使用", ((TextView) live.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("已过期", ((TextView) over.findViewById(R.id.tv_detail)).getText().toString());
        over.findViewById(R.id.tv_detail).performClick();
        assertEquals("优惠券已经过期", ShadowToast.getTextOfLatestToast());
        live.findViewById(R.id.tv_detail).performClick();
        Intent web = next(a);
        assertEquals("http://service.example/mobile/activity/quancontent/code_id/1.html", web.getStringExtra("url"));
        Activity w = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("详情", text(w, R.id.tv_name_share));
        // The page is fetched straight from the local server to check that it names the coupon and
        // its shop.
        try (InputStream in = new URL(web.getStringExtra("url")).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("满100减20") && page.contains("老北京火锅(三里屯店)"));
        }
        // Rebinding the expired row's view to a live coupon must reset the label and show ll_nouse
        // again.
        View reused = lv.getAdapter().getView(0, over, lv);  // the expired row's view, scrolled to a live coupon
        assertEquals("查看详情", ((TextView) reused.findViewById(R.id.tv_detail)).getText().toString());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.ll_nouse).getVisibility());

        ((RadioButton) a.findViewById(R.id.rb_had_use)).setChecked(true);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("已使用", ((TextView) row(lv, 0).findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void flashSaleCountdownsStopWithTheirScreen() throws Exception {
        ActivityController<OnLineQiangGouSearchActivity> search = Robolectric.buildActivity(OnLineQiangGouSearchActivity.class,
                new Intent().putExtra("cat_id", "70").putExtra("shop_id", "")).setup();
        waitFor(() -> !rows(search.get()).isEmpty());
        ActivityController<ShopDetailFinallyActivity> shop = Robolectric.buildActivity(ShopDetailFinallyActivity.class,
                new Intent().putExtra("fromwhere", "shouye").putExtra("shop_id", "3")).setup();
        Object tab = null;
        // The flash-sale tab is found by type among the shop screen's fragments.
        for (Object f : shop.get().getSupportFragmentManager().getFragments()) if (f instanceof FragmentShanGou) tab = f;
        List<?> tabRows = (List<?>) field(tab, "listDatas");
        waitFor(() -> !tabRows.isEmpty());
        SearchSonEntity a = rows(search.get()).get(0).getList().get(0);
        SearchSonEntity b = ((OnLineQiangSearchEntity) tabRows.get(0)).getList().get(0);
        int a0 = a.getDjs_time(), b0 = b.getDjs_time();
        // Both countdowns must be seen ticking before the screens are destroyed.
        waitFor(() -> a.getDjs_time() < a0 && b.getDjs_time() < b0);
        search.destroy();
        shop.destroy();
        Thread.sleep(1100);  // a count already under way may end
        int a1 = a.getDjs_time(), b1 = b.getDjs_time();
        Thread.sleep(2100);
        // After destroy and the grace second, neither value may change over 2.1 s.
        assertEquals(a1, a.getDjs_time());
        assertEquals(b1, b.getDjs_time());
    }

    @Test
    public void orderSureTakesNoPaymentNoticeFromOutsideTheApp() {
        Store.User u = user(800, "123456");
        Intent i = order("3", 1);
        Activity s = sure(i);
        click(s, R.id.bt_pay_commit);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gpv_transformation) != null);
        // The broadcast goes out through the system, not the in-app manager; the order stays "0"
        // and the balance stays 800.
        s.sendBroadcast(new Intent("success1"));
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("0", serverOrder(i.getStringExtra("tuan_id")).getString("status"));
        assertEquals(800.0, u.money, 0.001);
    }
}
