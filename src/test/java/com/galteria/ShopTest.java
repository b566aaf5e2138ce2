/*
 * Drives the app's shop screens under Robolectric against the test server's store. It covers shop
 * pages, comments, bookings, micro-shop goods and the cart, a shop's flash sales and favourites.
 * Each test opens real activities through open or shop, waits for replies, then reads views
 * through helpers that unwrap pull-to-refresh lists and count adapter rows. Taps go through tap,
 * which idles the main looper so click work has run before the next assertion. started drains the
 * queue of started intents so one tap's intent can't leak into a later check. Every read or seed
 * of the store here holds the store's monitor.
 */
package com.galteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galteria.entity.KtvShouYeEntity;
import com.galteria.entity.OnLineQiangSearchEntity;
import com.galteria.entity.Photo;
import com.galteria.fragment.FragmentComments;
import com.galteria.fragment.FragmentShanGou;
import com.galteria.fragment.FragmentShop;
import com.galteria.fragment.FragmentWeiDian;
import com.galteria.fragment.GuanZhuFragment;
import com.galteria.galteria2.MainActivity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.ui.*;
import com.galteria.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/** Shop pages, comments, bookings, the micro-shop, a shop's flash sales and favourites, through their screens. */
public class ShopTest extends AppTestBase {

    /**
     * Extras come as key, value pairs. The loop stops while a full pair remains, so a trailing key
     * without a value is dropped: ("a", "1", "b") puts only a=1. setup drives the activity through
     * create, start and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k + 1 < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Checks the intent's target first, so landing on the wrong screen fails with both class names
     * instead of a later cast or lookup error.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Opens the shop page as it is reached from the home list, with the extras that page reads.
     */
    private static ShopDetailFinallyActivity shop(String id) {
        return open(ShopDetailFinallyActivity.class, "fromwhere", "shouye", "shop_id", id);
    }

    /**
     * Returns the first fragment of that class in the manager's list. A missing tab throws
     * AssertionError so the test fails at once rather than on a null.
     */
    private static <T extends Fragment> T frag(FragmentActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError("no " + c.getSimpleName());
    }

    /**
     * Asks the pager's adapter for position 0. Callers only check the class of what comes back,
     * which tells which kind of first tab the shop got.
     */
    private static Fragment firstTab(FragmentActivity a) {
        return ((FragmentStatePagerAdapter) ((ViewPager) a.findViewById(R.id.vp_fragments)).getAdapter()).getItem(0);
    }

    /**
     * Needs the fragment's view to exist; before its view is created getView gives null and this
     * throws.
     */
    private static View v(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static String t(Fragment f, int id) {
        return ((TextView) v(f, id)).getText().toString();
    }

    /**
     * performClick runs the listener synchronously. The idle then runs anything it posted to the
     * main looper, such as dialogs or started activities, before the caller asserts.
     */
    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A PullToRefreshListView wraps the real ListView that holds the adapter. Any other view
     * passed here must itself be a ListView or the cast fails.
     */
    private static ListView lv(View v) {
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /**
     * A list with no adapter yet, or whose outer view is hidden, counts as zero rows. Filters that
     * hide an empty result therefore read the same as an empty list. The visibility check is on
     * the view passed in, not on the unwrapped list.
     */
    private static int rows(View list) {
        ListView l = lv(list);
        return l.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : l.getAdapter().getCount();
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, independent of what is laid out
     * on screen. Clicking a child of it still runs the listeners the adapter attaches in getView.
     */
    private static View row(View list, int i) {
        return lv(list).getAdapter().getView(i, null, lv(list));
    }

    /**
     * The row must contain a TextView with that id, or the cast or lookup throws.
     */
    private static String rowText(View list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    /** The activity the last tap started (earlier ones are dropped). */
    private static Intent started() {
        // Takes one pending intent and then empties the queue, so intents from earlier taps can't
        // be read by a later call. Gives null when nothing started; opens then fails on
        // getComponent.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return i;
    }

    /**
     * Only for explicit intents: implicit ones such as dial or the share chooser have no
     * component, so tests read those through started.
     */
    private static Intent opens(Class<?> c) {
        Intent i = started();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Picks the option of that name in a filter's drop-down list. */
    private static void choose(ListView show, String name) {
        // Searches the adapter items by equality with no upper bound, so a name not on offer runs
        // past the end and the adapter throws. Position and id are both passed as the index.
        int i = 0;
        while (!name.equals(show.getAdapter().getItem(i))) i++;
        show.performItemClick(row(show, i), i, i);
    }

    /**
     * Delivers a 600-pixel upward drag, down at y=600 and up at y=0, straight to the view's own
     * onTouchEvent. The paging tests then wait for the row count to reach the next page's total.
     */
    private static void pullUp(View list) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * The password given to newUser and to login must match; both use the same literal.
     */
    private static Store.User signedIn() {
        Store.User u = newUser("secret1");
        login(u.account, "secret1");
        return u;
    }

    /**
     * Reads the message view of the newest dialog only while it shows. A dismissed or absent
     * dialog reads as the empty string, so a stale prompt never matches.
     */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : "";
    }

    /**
     * Seeds a favourite straight into the store, skipping the screens, with an id from the store's
     * favourite counter. The store's monitor is held for the whole insert.
     */
    private static void follow(Store.User u, String shopId) {
        synchronized (server.store) {
            JSONObject f = new JSONObject();
            f.put("favorites_id", server.store.nextId("favorite"));
            f.put("uid", u.uid);
            f.put("shop_id", shopId);
            server.store.favourites.add(f);
        }
    }

    /**
     * Filters by uid while holding the store's monitor, as every store access in this class does.
     */
    private static List<JSONObject> mine(List<JSONObject> list, Store.User u) {
        synchronized (server.store) {
            return Store.where(list, "uid", u.uid);
        }
    }

    /**
     * The live count, read each time. Assertions built on it follow whatever comments the store
     * holds when the check runs, including ones added by earlier steps.
     */
    private static int commentCount(String shopId) {
        synchronized (server.store) {
            return Store.where(server.store.comments, "shop_id", shopId).size();
        }
    }

    @Test
    public void tabsFollowTheShopsKind() {
        // Shop 8 gets the micro-shop as its first tab; the menu button's label changes once the
        // shop's details arrive.
        ShopDetailFinallyActivity a = shop("8");
        waitFor(() -> "微店".equals(text(a, R.id.rb_menu)));
        assertTrue(firstTab(a) instanceof FragmentWeiDian);
        FragmentWeiDian wd = frag(a, FragmentWeiDian.class);
        // Five goods across two categories; the first category's name is checked next.
        waitFor(() -> rows(v(wd, R.id.lv_content)) == 5 && rows(v(wd, R.id.lv_liebiao)) == 2);
        assertEquals("红酒", rowText(v(wd, R.id.lv_liebiao), 0, R.id.tv_name));
        // the micro-shop tab's view made again, as on a return from the back stack, still listens once
        Intent weidian = new Intent("weidian");
        // Counts receivers for the micro-shop broadcast before the tab's view is torn down and
        // rebuilt. An equal count after attach shows the rebuilt view did not register a second
        // receiver.
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(weidian).size();
        a.getSupportFragmentManager().beginTransaction().detach(wd).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(wd).commitNow();
        assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(weidian).size());
        waitFor(() -> rows(v(wd, R.id.lv_content)) == 5);
        // The shop tab shows the shopping action when the shop has a micro-shop.
        assertEquals("红酒生活馆", t(frag(a, FragmentShop.class), R.id.shop_name));
        assertEquals("去购物", t(frag(a, FragmentShop.class), R.id.tv_function));

        // Shop 3 has no micro-shop. Its action is booking, the micro-shop row is hidden and the
        // first tab is flash sales instead.
        ShopDetailFinallyActivity b = shop("3");
        FragmentShop fs = frag(b, FragmentShop.class);
        waitFor(() -> "去预约".equals(t(fs, R.id.tv_function)));
        assertEquals("闪购", text(b, R.id.rb_menu));
        assertEquals(View.GONE, v(fs, R.id.rl_weidian).getVisibility());
        assertTrue(firstTab(b) instanceof FragmentShanGou);
        FragmentComments fc = frag(b, FragmentComments.class);
        // Waits for every stored comment of shop 3. The last row index is count minus one: with
        // three comments the checked row is 2.
        waitFor(() -> rows(v(fc, R.id.lv_comments_liebiao)) == commentCount("3"));
        assertEquals("音响不错，自助餐种类多。", rowText(v(fc, R.id.lv_comments_liebiao), commentCount("3") - 1, R.id.tv_content));
    }

    @Test
    public void shopPageShowsTheShopAndLeadsOn() {
        ShopDetailFinallyActivity a = shop("1");
        FragmentShop fs = frag(a, FragmentShop.class);
        // The page fills in asynchronously; a non-empty name means the details reply was applied.
        waitFor(() -> t(fs, R.id.shop_name).length() > 0);
        assertEquals("老北京火锅(三里屯店)", t(fs, R.id.shop_name));
        assertEquals("朝阳区三里屯路19号", t(fs, R.id.tv_fujinshangjia_location));
        assertEquals("010-64150001", t(fs, R.id.tv_fujinshangjia_phone));
        // The daily view counter changes, so only its shape is checked.
        assertTrue(t(fs, R.id.tv_views).matches("每天浏览量：\\d+次"));
        // The score text shows the shop's number of comments.
        assertEquals(String.valueOf(commentCount("1")), t(fs, R.id.tv_view_score));
        assertEquals(4, ((RatingBar) v(fs, R.id.rb_score)).getProgress());
        assertEquals("10:00-22:00", t(fs, R.id.tv_frequency));
        // The other-branches row counts one more branch of the same shop.
        assertEquals("查看另外1店铺", t(fs, R.id.anothershop));
        // The shop tab lists at most three comments: with five stored it shows 3, with two it
        // shows 2.
        int comments = Math.min(3, commentCount("1"));
        assertEquals(comments, rows(v(fs, R.id.mlistview_shangjia)));
        // The embedded page loads the shop's part_info address for shop 1; only the query end is
        // checked.
        assertTrue(shadowOf((WebView) v(fs, R.id.webview)).getLastLoadedUrl().endsWith("a=part_info&shop_id=1"));

        // Calling fires an implicit dial intent with a tel: URI built from the shown number, so it
        // is read through started, not opens.
        tap(v(fs, R.id.ll_call));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-64150001", dial.getDataString());
        tap(v(fs, R.id.ll_daohang));
        Intent map = opens(ShangJiaMap.class);
        assertEquals("39.9335", map.getStringExtra("lat"));
        assertEquals("116.4551", map.getStringExtra("lng"));
        // Sharing starts a chooser whose EXTRA_INTENT carries the real send intent with the shop's
        // name at the start of its text.
        tap(v(fs, R.id.ll_share));
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("老北京火锅(三里屯店)"));

        tap(v(fs, R.id.rl_chakan_dianpu));
        // The captured intent is opened as a real activity so the branch list's own request runs.
        Activity other = open(OtherShopActivity.class, started());
        waitFor(() -> text(other, R.id.tv_shop_count).equals("老北京火锅(三里屯店)(共家1分店)"));
        assertEquals("老北京火锅(中关村店)", rowText(other.findViewById(R.id.lv_dianpu), 0, R.id.tv_name));

        // More comments carries both the serialized shop entity and its id.
        tap(v(fs, R.id.tv_more_comments));
        Intent more = started();
        assertEquals("1", ((KtvShouYeEntity) more.getSerializableExtra("shop")).getShop_id());
        assertEquals("1", more.getStringExtra("shop_id"));

        // signed out: following asks to sign in; signed in on that prompt, the follow counts once
        tap(v(fs, R.id.tv_guanzhu_fujianShangjia));
        assertEquals("您还没有登录，请您登录", dialogMessage());
        // Signs in after the prompt, without reopening the page; the next follow must go through.
        Store.User u = signedIn();
        tap(v(fs, R.id.tv_guanzhu_fujianShangjia));
        waitForToast("关注成功");
        // The shown fan count must match the store's value after the follow.
        String fans = server.store.find("shops", "shop_id", "1").getString("fans_num");
        waitFor(() -> fans.equals(t(fs, R.id.tv_guanzhu)));
        assertEquals(1, mine(server.store.favourites, u).size());
        // A second follow is refused and leaves exactly one favourite row for the user.
        tap(v(fs, R.id.tv_guanzhu_fujianShangjia));
        waitForToast("您已经关注过该商家");
        assertEquals(1, mine(server.store.favourites, u).size());
        // The comment preview keeps its row count after the follow's refresh.
        assertEquals(comments, rows(v(fs, R.id.mlistview_shangjia)));

        tap(v(fs, R.id.rl_qianggou));
        Intent qiang = opens(OnLineQiangGouSearchActivity.class);
        assertEquals("1", qiang.getStringExtra("shop_id"));
        // The micro-shop row sends the micro-shop's own id, 51, not the shop id 1.
        tap(v(fs, R.id.rl_weidian));
        assertEquals("51", started().getStringExtra("shop_id"));
        // For a shop with a micro-shop the main action opens the micro-shop for buying; the spend
        // row still leads to booking.
        tap(v(fs, R.id.ll_yuyue));
        Intent buy = opens(ShangJiaWeiDianActivity.class);
        assertEquals("51", buy.getStringExtra("shop_id"));
        tap(v(fs, R.id.rl_spend));
        opens(YuYueActivity.class);
    }

    @Test
    public void shopDetailsActivityBooksWhereThereIsNoMicroShop() {
        // Signed in first, so both booking and following go straight through with no prompt.
        Store.User u = signedIn();
        ShopDetailsActivity a = open(ShopDetailsActivity.class, "fromwhere", "shouye", "shop_id", "3");
        waitFor(() -> "去预约".equals(text(a, R.id.tv_function)));
        assertEquals("欢唱KTV(国贸店)", text(a, R.id.shop_name));
        // Shop 3 has no other branches, so that row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.rl_chakan_dianpu).getVisibility());
        click(a, R.id.ll_yuyue);
        Intent book = opens(YuYueActivity.class);
        assertEquals("3", book.getStringExtra("shop_id"));
        click(a, R.id.tv_guanzhu_fujianShangjia);
        waitForToast("关注成功");
        assertEquals("3", mine(server.store.favourites, u).get(0).getString("shop_id"));
    }

    @Test
    public void commentListsAndTheWriteLink() {
        MoreCommentsActivity more = open(MoreCommentsActivity.class, "shop_id", "1", "shop_name", "老北京火锅(三里屯店)");
        View list = more.findViewById(R.id.lv_comments_liebiao);
        // Every comment of shop 1 is listed here, not just the three on the shop page.
        waitFor(() -> rows(list) == commentCount("1"));
        int last = commentCount("1") - 1;
        assertEquals("小红", rowText(list, last, R.id.tv_name));
        assertEquals("羊肉很新鲜，服务也好。", rowText(list, last, R.id.tv_content));
        // The checked comment carries one picture, shown as one child of the pictures row.
        assertEquals(1, ((android.view.ViewGroup) row(list, last).findViewById(R.id.ll_pics)).getChildCount());
        // The title is the shop_name extra followed by the comments suffix.
        assertEquals("老北京火锅(三里屯店)点评", text(more, R.id.shouye_tv_location));

        // Shop 2's comments tab: writing asks to sign in first, then opens the writing screen with
        // the shop entity.
        ShopDetailFinallyActivity a = shop("2");
        FragmentComments fc = frag(a, FragmentComments.class);
        waitFor(() -> rows(v(fc, R.id.lv_comments_liebiao)) == commentCount("2"));
        tap(v(fc, R.id.tv_say_comment));
        assertEquals("您还没有登录，请您登录", dialogMessage());
        signedIn();
        tap(v(fc, R.id.tv_say_comment));
        Intent say = opens(SayCommentActiviy.class);
        assertEquals("2", ((KtvShouYeEntity) say.getSerializableExtra("shop")).getShop_id());

        // An unknown shop id yields a not-found toast and an empty list, not a crash.
        MoreCommentsActivity none = open(MoreCommentsActivity.class, "shop_id", "999", "shop_name", "");
        waitForToast("商家不存在");
        assertEquals(0, rows(none.findViewById(R.id.lv_comments_liebiao)));
    }

    @Test
    public void commentIsStoredForTheShopTheUserCameFrom() throws Exception {
        Store.User u = signedIn();
        ShopDetailFinallyActivity ten = shop("10");
        FragmentComments fc = frag(ten, FragmentComments.class);
        waitFor(() -> rows(v(fc, R.id.lv_comments_liebiao)) == commentCount("10"));
        waitFor(() -> t(frag(ten, FragmentShop.class), R.id.shop_name).length() > 0);
        // another shop page since leaves its shop in the preference SayCommentActiviy used to read
        KtvShouYeEntity stale = new KtvShouYeEntity();
        stale.setShop_id("1");
        SharedPreferenceUtils.setEntity(stale, ten);

        // Shop 10 reaches the writing screen through details, then more comments, then write; each
        // hop opens the intent the previous tap started.
        ShopDetailsActivity d = open(ShopDetailsActivity.class, "fromwhere", "shouye", "shop_id", "10");
        waitFor(() -> text(d, R.id.shop_name).length() > 0);
        click(d, R.id.tv_more_comments);
        MoreCommentsActivity more = open(MoreCommentsActivity.class, started());
        click(more, R.id.tv_say_comment);
        SayCommentActiviy say = open(SayCommentActiviy.class, started());
        assertEquals("春熙路小吃", text(say, R.id.tv_name));

        // Each sub-score opens a dialog; picking the fourth option shows four points on that
        // field.
        click(say, R.id.tv_one);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rb_four));
        assertEquals("4分", text(say, R.id.tv_one));
        click(say, R.id.tv_two);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rb_four));
        assertEquals("4分", text(say, R.id.tv_two));
        ((RatingBar) say.findViewById(R.id.rb_score)).setRating(4);
        // Three characters is under the ten-character minimum, so submit only shows the toast.
        type(say, R.id.et_content, "太短了");
        click(say, R.id.bt_commit_comment);
        assertEquals("评论内容最少十个字哦", ShadowToast.getTextOfLatestToast());

        // Returning with no photo list leaves nothing attached, so the size shown is 0.0MB.
        click(say, R.id.ll_get_image);
        shadowOf(say).receiveResult(opens(ImageDirActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals("当前上传文件的大小为0.0MB", text(say, R.id.tv_size));
        click(say, R.id.ll_get_image);
        Intent pick = opens(ImageDirActivity.class);
        // A three-byte temp file stands in the picked photo; only its path goes into the Photo.
        File png = File.createTempFile("dish", ".png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        Photo p = new Photo();
        p.path = png.getPath();
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(p);
        shadowOf(say).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(ImageDirActivity.PHOTO_LIST, photos));
        // Appending the uid makes the text unique, so the lookup by contents below finds exactly
        // this comment.
        String words = "龙抄手皮薄馅大，汤头鲜美，下次还来。" + u.uid;
        type(say, R.id.et_content, words);
        click(say, R.id.bt_commit_comment);
        waitFor(say::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        JSONObject c = Store.where(server.store.comments, "contents", words).get(0);
        assertEquals("10", c.getString("shop_id"));
        assertEquals(4, c.getIntValue("score"));
        // d1 holds the first sub-score chosen above.
        assertEquals("4", c.getString("d1"));
        assertEquals(1, c.getJSONArray("pics").size());
        // The shop page's comments tab refreshes after the post and shows the new comment in row
        // 0.
        waitFor(() -> rows(v(fc, R.id.lv_comments_liebiao)) == commentCount("10"));
        assertEquals(words, rowText(v(fc, R.id.lv_comments_liebiao), 0, R.id.tv_content));
    }

    @Test
    public void bookingIsListedPagedAndCancelled() {
        // Submit checks run in a fixed order: sign-in, contact name, phone, time, party size, then
        // whether the date has passed. Each step below fixes one and meets the next message.
        YuYueActivity y = open(YuYueActivity.class, "shop_id", "3");
        click(y, R.id.tv_commit);
        assertEquals("您还没有登录，请您登录", dialogMessage());
        Store.User u = signedIn();
        click(y, R.id.tv_commit);
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        type(y, R.id.et_name, "张三");
        // Four digits fail the phone check; the user's account is accepted in the next step.
        type(y, R.id.et_phone, "1380");
        click(y, R.id.tv_commit);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(y, R.id.et_phone, u.account);
        click(y, R.id.tv_commit);
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        click(y, R.id.tv_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 0 is January and the field shows 2016-01-01.
        date.updateDate(2016, 0, 1);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(y, R.id.tv_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(19, 30);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2016-01-01", text(y, R.id.tv_date));
        click(y, R.id.tv_commit);
        assertEquals("请输入人数", ShadowToast.getTextOfLatestToast());
        type(y, R.id.et_number, "4");
        click(y, R.id.tv_commit);
        // The past-date check gives its toast only after a reply, hence the wait.
        waitForToast("预约日期已过");
        // Overwrites the date field's text directly with a future date; the time stays 19:30.
        type(y, R.id.tv_date, "2030-05-01");
        click(y, R.id.tv_commit);
        waitFor(y::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", mine(server.store.bookings, u).get(0).getString("shop_id"));

        // Copies the user's booking eleven times under new ids: i from 10 to 19 gives 2030-06-10
        // to 2030-06-19, and i=20 gives 2016-02-01. That leaves 11 future and 1 past booking, 12
        // rows in all.
        synchronized (server.store) {
            for (int i = 10; i <= 20; i++) {
                JSONObject b = new JSONObject();
                b.putAll(mine(server.store.bookings, u).get(0));
                b.put("yuyue_id", server.store.nextId("yuyue"));
                b.put("yuyue_date", i < 20 ? "2030-06-" + i : "2016-02-01");
                server.store.bookings.add(b);
            }
        }
        MyYuYueActivity my = open(MyYuYueActivity.class);
        View list = my.findViewById(R.id.lv_list_orders);
        // The first page holds 10 of the 11 future bookings; the pull-up loads the eleventh.
        waitFor(() -> rows(list) == 10);
        assertEquals("欢唱KTV(国贸店)", rowText(list, 0, R.id.tv_name));
        assertEquals("预约时间：2030-05-01 19:30", rowText(list, 0, R.id.tv_time));
        pullUp(list);
        waitFor(() -> rows(list) == 11);
        // Cancelling removes the row from the list and from the store, 12 down to 11 rows.
        tap(row(list, 0).findViewById(R.id.tv_cancle));
        waitForToast("取消成功");
        waitFor(() -> rows(list) == 10);
        assertEquals(11, mine(server.store.bookings, u).size());
        // The other tab lists only the past booking.
        click(my, R.id.rb_had_pay);
        waitFor(() -> rows(list) == 1 && rowText(list, 0, R.id.tv_time).contains("2016-02-01"));
    }

    @Test
    public void microShopListsGoodsAndFillsTheCart() {
        Store.User u = signedIn();
        // Shop 51 sells one item; adding it puts a first cart row in the store.
        ShangJiaWeiDianActivity hotpot = open(ShangJiaWeiDianActivity.class, "shop_id", "51", "shop_name", "老北京火锅(三里屯店)");
        View food = hotpot.findViewById(R.id.lv_content);
        waitFor(() -> rows(food) == 1);
        tap(row(food, 0).findViewById(R.id.iv_add));
        waitForToast("添加成功");
        ShangJiaWeiDianActivity w = open(ShangJiaWeiDianActivity.class, "shop_id", "58", "shop_name", "红酒生活馆");
        View goods = w.findViewById(R.id.lv_content);
        waitFor(() -> rows(goods) == 5);
        ListView categories = lv(w.findViewById(R.id.lv_liebiao));
        // Shop 58's five goods fall into two categories: 4 in the first and 1 in the second.
        assertEquals(2, rows(categories));
        categories.performItemClick(row(categories, 1), 1, 1);
        assertEquals(1, rows(goods));
        assertEquals("五粮型浓香白酒 500ml", rowText(goods, 0, R.id.tv_name));
        categories.performItemClick(row(categories, 0), 0, 0);
        assertEquals(4, rows(goods));
        assertEquals("法国波尔多干红葡萄酒 750ml", rowText(goods, 0, R.id.tv_name));
        // Tapping a goods row, not its add button, opens the goods details with that goods id.
        lv(goods).performItemClick(row(goods, 1), 1, 1);
        assertEquals("2", opens(ShoppingDetails.class).getStringExtra("goods_id"));
        tap(row(goods, 0).findViewById(R.id.iv_add));
        // Two cart rows in the store, one per shop, while the badge counts only this shop's one.
        waitFor(() -> mine(server.store.carts, u).size() == 2);
        waitFor(() -> text(w, R.id.tv_buy_count).equals("1"));
        click(w, R.id.tv_buy);
        // the cart opens on the shop added to last
        Activity cart = open(GouWuCheActivity.class, opens(GouWuCheActivity.class));
        waitFor(() -> text(cart, R.id.tv_name).equals("红酒生活馆"));

        // The same micro-shop inside shop 8's page: category filter, goods details, then the buy
        // button's checks.
        ShopDetailFinallyActivity a = shop("8");
        waitFor(() -> "微店".equals(text(a, R.id.rb_menu)));
        FragmentWeiDian wd = frag(a, FragmentWeiDian.class);
        waitFor(() -> rows(v(wd, R.id.lv_liebiao)) == 2);
        ListView cates = lv(v(wd, R.id.lv_liebiao));
        cates.performItemClick(row(cates, 1), 1, 1);
        waitFor(() -> rows(v(wd, R.id.lv_content)) == 1);
        assertEquals("五粮型浓香白酒 500ml", rowText(v(wd, R.id.lv_content), 0, R.id.tv_name));
        ListView list = lv(v(wd, R.id.lv_content));
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("5", started().getStringExtra("goods_id"));
        // With nothing added yet the buy button only toasts.
        tap(v(wd, R.id.tv_buy));
        assertEquals("您还没有选购商品", ShadowToast.getTextOfLatestToast());
        tap(row(list, 0).findViewById(R.id.iv_add));
        waitFor(() -> "1".equals(t(wd, R.id.tv_buy_count)));
        // The cart icon opens the cart even without the buy button.
        tap(v(wd, R.id.iv_nouse));
        opens(GouWuCheActivity.class);
        // Clearing the stored user makes buy refuse with the sign-in toast.
        SharedPreferenceUtils.cleanUserInfo(a);
        tap(v(wd, R.id.tv_buy));
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashSalesTabFiltersAndCountsDown() {
        ShopDetailFinallyActivity a = shop("3");
        FragmentShanGou sg = frag(a, FragmentShanGou.class);
        View list = v(sg, R.id.listView_content);
        waitFor(() -> rows(list) == 1);
        // Each adapter item groups one shop's flash sales; shop 3 has one sale.
        OnLineQiangSearchEntity e = (OnLineQiangSearchEntity) lv(list).getAdapter().getItem(0);
        assertEquals("3", e.getShop_id());
        assertEquals("KTV中包4小时欢唱", e.getList().get(0).getTitle());
        // The countdown field must drop while the test waits, so the tab updates it in place.
        int left = e.getList().get(0).getDjs_time();
        waitFor(() -> e.getList().get(0).getDjs_time() < left);

        ListView show = (ListView) v(sg, R.id.lv_show);
        // Each filter button shows the shared drop-down; picking a value reloads the list.
        tap(v(sg, R.id.rb_guanzhu));
        assertEquals(View.VISIBLE, show.getVisibility());
        choose(show, "海淀区");
        // A district without sales hides the list, which rows counts as zero.
        waitFor(() -> list.getVisibility() == View.GONE);
        tap(v(sg, R.id.rb_guanzhu));
        choose(show, "朝阳区");
        waitFor(() -> rows(list) == 1);
        // Keeps the current adapter: the sort choice must install a new one, since the row count
        // alone stays at 1.
        Object shown = lv(list).getAdapter();
        tap(v(sg, R.id.rb_order_paixu));
        choose(show, "按照销量");
        waitFor(() -> lv(list).getAdapter() != shown && rows(list) == 1);
        tap(v(sg, R.id.rb_my));
        choose(show, "三里屯");
        waitFor(() -> list.getVisibility() == View.GONE);
        tap(v(sg, R.id.rb_my));
        choose(show, "国贸");
        waitFor(() -> rows(list) == 1);
        tap(v(sg, R.id.rb_shouye));
        choose(show, "美发");
        waitFor(() -> list.getVisibility() == View.GONE);
        tap(v(sg, R.id.rb_shouye));
        choose(show, "KTV");
        waitFor(() -> rows(list) == 1);
        // After a choice the drop-down is made invisible, not gone.
        assertEquals(View.INVISIBLE, show.getVisibility());
        // A sale row opens the shop details for its shop.
        lv(list).performItemClick(row(list, 0), 0, 0);
        Intent detail = opens(ShopDetailsActivity.class);
        assertEquals("3", detail.getStringExtra("shop_id"));
    }

    @Test
    public void favouritesTabShowsTheSignedInUsersShops() {
        // The user exists with two favourites but is not signed in, so the tab first shows the
        // sign-in panel.
        Store.User u = newUser("secret1");
        follow(u, "3");
        follow(u, "5");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(m.findViewById(R.id.rg_tab).findViewById(R.id.rb_guanzhu));
        GuanZhuFragment g = frag(m, GuanZhuFragment.class);
        assertEquals(View.VISIBLE, v(g, R.id.ll_not_login).getVisibility());
        tap(v(g, R.id.tv_login));
        opens(LoginActivity.class);

        // Signs in while the tab is already open; the list then fills and the panel hides without
        // reopening.
        login(u.account, "secret1");
        View list = v(g, R.id.lv_shoucang);
        waitFor(() -> rows(list) == 2);
        assertEquals(View.GONE, v(g, R.id.ll_not_login).getVisibility());
        assertEquals("阳光影城", rowText(list, 0, R.id.tv_name));
        ((TextView) v(g, R.id.et_word)).setText("KTV");
        tap(v(g, R.id.search));
        waitFor(() -> rows(list) == 1);
        assertEquals("欢唱KTV(国贸店)", rowText(list, 0, R.id.tv_name));
        // Cancelling from the search result leaves the other favourite and one row in the store.
        tap(row(list, 0).findViewById(R.id.tv_cancle));
        waitFor(() -> rows(list) == 1 && "阳光影城".equals(rowText(list, 0, R.id.tv_name)));
        assertEquals(1, mine(server.store.favourites, u).size());
    }

    @Test
    public void myFavouritesPageSearchAndRemove() {
        Store.User u = signedIn();
        // Ten favourites, one per shop from 1 to 10.
        for (int i = 1; i <= 10; i++) follow(u, String.valueOf(i));
        MyShouCangActivity my = open(MyShouCangActivity.class);
        View list = my.findViewById(R.id.lv_shoucang);
        // The first page shows 8; the pull-up brings all 10.
        waitFor(() -> rows(list) == 8);
        // Row 0 is shop 10 and row 9 is shop 1, the reverse of the order they were added.
        assertEquals("春熙路小吃", rowText(list, 0, R.id.tv_name));
        pullUp(list);
        waitFor(() -> rows(list) == 10);
        assertEquals("老北京火锅(三里屯店)", rowText(list, 9, R.id.tv_name));
        // The search narrows to the two hotpot shops.
        type(my, R.id.et_word, "火锅");
        click(my, R.id.tv_search);
        waitFor(() -> rows(list) == 2);
        tap(row(list, 0).findViewById(R.id.tv_cancle));
        waitForToast("取消收藏成功");
        // After a cancel the list shows 8 rows again, and the store keeps 9 favourites.
        waitFor(() -> rows(list) == 8);
        assertEquals(9, mine(server.store.favourites, u).size());
    }

    @Test
    public void shopPageListensOnceAndSurvivesRepliesAfterTheUserLeft() {
        Store.User u = signedIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShopDetailFinallyActivity.class);
        i.putExtra("fromwhere", "shouye").putExtra("shop_id", "3");
        // Keeps the controller so the test can drive pause, stop and destroy itself.
        ActivityController<ShopDetailFinallyActivity> c = Robolectric.buildActivity(ShopDetailFinallyActivity.class, i).setup();
        FragmentComments fc = frag(c.get(), FragmentComments.class);
        FragmentShop fs = frag(c.get(), FragmentShop.class);
        waitFor(() -> rows(v(fc, R.id.lv_comments_liebiao)) == commentCount("3") && t(fs, R.id.shop_name).length() > 0);
        // the comments tab's view made again, as on a return from the back stack, still listens once
        Intent say = new Intent("say");
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(say).size();
        c.get().getSupportFragmentManager().beginTransaction().detach(fc).commitNow();
        c.get().getSupportFragmentManager().beginTransaction().attach(fc).commitNow();
        assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(say).size());
        waitFor(() -> rows(v(fc, R.id.lv_comments_liebiao)) == commentCount("3"));
        // Lets outstanding replies from the rebuilt tab finish before the next step.
        settle();

        // replies that come after the user left: the follow's, and the details' that the shop tab's view, made again, asks for
        v(fs, R.id.tv_guanzhu_fujianShangjia).performClick();
        c.get().getSupportFragmentManager().beginTransaction().detach(fs).commitNow();
        c.get().getSupportFragmentManager().beginTransaction().attach(fs).commitNow();
        c.pause().stop().destroy();
        // The store gets the follow even though the page is gone. The settle lets the late replies
        // reach their handlers, which must not fail on the destroyed screens.
        waitFor(() -> mine(server.store.favourites, u).size() == 1);
        settle();
    }

    /** Runs the main looper for a second, for replies that change nothing the test can wait on. */
    private static void settle() {
        // The deadline is fixed before waiting, so the condition turns true once a second of
        // wall-clock time has passed, however often it is checked.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
