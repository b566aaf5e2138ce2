/*
 * Drives the home feed of MainActivity and the list, category, special and activity screens it
 * leads to under Robolectric. Each test checks which rows a list shows and which screen, with
 * which String extras, a tap starts. The helpers unwrap lists (a PullToRefreshListView's inner
 * list, a header adapter's wrapped adapter) and read every row's tv_name. They also send pull
 * gestures, pick filter rows, and build the next activity from a captured Intent, so a test can
 * walk from screen to screen. Row checks poll through the inherited waitFor, so lists that fill
 * later are still compared once loaded. home() waits for the KTV rows before a test touches the
 * feed.
 */
package com.galteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.galteria.galteria2.MainActivity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.ui.ActivitysActivity;
import com.galteria.ui.CityListAcity;
import com.galteria.ui.MoreKtvActivity;
import com.galteria.ui.MoreShanGouActivity;
import com.galteria.ui.PictureOneActivity;
import com.galteria.ui.RedWindMoreAcitvity;
import com.galteria.ui.ShanGouDetailsActivity;
import com.galteria.ui.ShangJiaCategory;
import com.galteria.ui.ShopDetailFinallyActivity;
import com.galteria.ui.ShopDetailsActivity;
import com.galteria.ui.ShopListDetailActivity;
import com.galteria.ui.ShoppingDetails;
import com.galteria.ui.WaiMaiMainActivity;
import com.galteria.ui.WaiMaiShopGoodsDetailActivity;
import com.galteria.ui.XianChengActivity;
import com.galteria.ui.XianChengDetailsActivity;
import com.galteria.ui.ZhiHuiShengHuoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** The home feed (ShouYeFragment in MainActivity) and the discovery screens it leads to. */
public class HomeTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    /** The tv_name text of every row the list or grid shows (header rows left out). */
    private static List<String> names(AdapterView<?> v) {
        // Reads the adapter the list or grid holds now, so a list still loading gives fewer rows
        // or none.
        Adapter ad = v.getAdapter();
        // Header and footer views sit outside the wrapped adapter, so unwrapping keeps them out of
        // the result and makes the count match the data rows.
        if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        // With no adapter set yet the loop does not run and an empty list comes back, the same
        // result as a loaded empty list.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            // Builds each row afresh from the adapter with no view to reuse, so rows scrolled off
            // screen are read too. Every row layout must hold a TextView with id tv_name;
            // otherwise this throws.
            out.add(((TextView) ad.getView(i, null, v).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    /**
     * Called with no expected names, it waits for an empty list, which a list with no adapter yet
     * also gives.
     */
    private static void expectRows(AdapterView<?> v, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // Polls until the rows match in order. If waitFor gives up with an AssertionError, the
            // check is made again with assertEquals so the failure shows the wanted rows beside
            // the shown ones.
            waitFor(() -> want.equals(names(v)));
        } catch (AssertionError e) {
            assertEquals(want, names(v));
        }
    }

    /**
     * A PullToRefreshListView wraps the real ListView; returning that inner view sends adapter
     * reads and item clicks to it. Any other id must be an AdapterView or the cast throws.
     */
    private static AdapterView<?> list(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (AdapterView<?>) v;
    }

    private static void tap(Activity a, int id, int position) {
        // Fires the item-click listener directly for that adapter position, with no row view and
        // id 0, without any layout or touch.
        list(a, id).performItemClick(null, position, 0);
    }

    /** The next screen started must be cls, with these String extras (name, value, ...). */
    private static Intent opens(Activity a, Class<?> cls, String... extras) {
        // Takes the next started Intent off the shadow's queue, so each call checks a different
        // launch. If nothing was started, i is null and the next line throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Extras come in name/value pairs: opens(a, X, "cat", "8") checks getStringExtra("cat") is
        // "8". Only String extras match; an int extra reads as null here. An odd-length list
        // throws on the missing value.
        for (int k = 0; k < extras.length; k += 2) assertEquals(extras[k], extras[k + 1], i.getStringExtra(extras[k]));
        return i;
    }

    private static Activity start(Class<? extends Activity> cls, String... extras) {
        Intent i = new Intent();
        // Same name/value pairing as in opens; every extra is put as a String.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        // setup() runs create, start and resume, so the screen has already sent its first load
        // when this returns.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static Activity start(Intent i) {
        try {
            // Rebuilds the target class from the Intent's component name, which lets a test open
            // the screen another screen just asked for, with the same extras.
            return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion instead of a checked exception every
            // caller would need to declare.
            throw new AssertionError(e);
        }
    }

    private static void pull(Activity a, float dy) {
        // Only works on screens whose main list is listView_content and is a
        // PullToRefreshListView.
        PullToRefreshListView v = (PullToRefreshListView) a.findViewById(R.id.listView_content);
        // A DOWN at y=300 and an UP at 300+dy, with no MOVE between. In these tests a negative dy
        // such as -200 (lifting at y=100) asks for the next page, and a positive dy reloads the
        // first page.
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 300, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300 + dy, 0));
    }

    /** Opens one filter box of a list screen and picks the row at position from its dropdown. */
    private static void filter(Activity a, int box, int dropdown, int position) {
        // The box click opens the dropdown list, and the tap then picks by adapter position, so
        // the dropdown must already hold that row.
        click(a, box);
        tap(a, dropdown, position);
    }

    private static Activity home() {
        // No extras, so the feed loads for the default city, which other checks show as city_id 1.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both KTV rows being shown is the sign that the feed has loaded; every test that starts
        // from home() relies on it before tapping.
        expectRows(list(main, R.id.mlv_ktv), "欢唱KTV(国贸店)", "星光KTV");
        return main;
    }

    private static String page(String url) throws Exception {
        // try-with-resources closes the HTTP stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the very start of the input, so next() returns the
            // whole body as one token; an empty body throws NoSuchElementException.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    // ------------------------------------------------------------------ home feed

    @Test
    public void homeFeedShowsEachSectionOfTheCity() {
        Activity main = home();
        // The tile grid, the goods grid and the group-buy list are checked in their server order.
        expectRows(list(main, R.id.mgv_images), "火锅", "快餐", "小吃", "KTV", "电影", "洗衣", "美发", "外卖");
        expectRows(list(main, R.id.gridView_fujin), "智利赤霞珠干红 750ml", "法国波尔多干红葡萄酒 750ml", "澳洲西拉干红 750ml", "德国雷司令干白 750ml");
        expectRows(list(main, R.id.list_view_pull), "2D/3D电影票2张", "4人火锅套餐", "KTV中包4小时欢唱", "洗剪吹单人套餐");
        // the city's shops, most viewed first (views change as other screens open shops)
        List<String> shops = names(list(main, R.id.gridView_fujin_ac));
        // Sorting in natural String order (UTF-16 code units) drops the view-count order. The
        // expected list below is written in that sorted order.
        shops.sort(null);
        assertEquals(Arrays.asList("星光KTV", "欢唱KTV(国贸店)", "洁净洗衣", "红酒生活馆", "美丽发型屋", "老北京火锅(三里屯店)",
                "老北京火锅(中关村店)", "阳光影城"), shops);
        // The activity tab reuses the same grid, so its rows switch from shops to activities.
        click(main, R.id.ll_activity);
        expectRows(list(main, R.id.gridView_fujin_ac), "夏日火锅节", "红酒品鉴月", "通宵欢唱夜");
        // the banner holds the city's ads and the ones for every city, and moves on by itself
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The banner holds five pages in all, though only the ones laid out are children of the
        // pager.
        assertEquals(5, pager.getAdapter().getCount());
        // getChildCount covers only the pages attached now, not all five. Each attached page must
        // start a screen, or i is null below.
        for (int k = 0; k < pager.getChildCount(); k++) {
            pager.getChildAt(k).performClick();
            Intent i = shadowOf(main).getNextStartedActivity();
            String to = i.getComponent().getShortClassName();
            // A banner may open one of three list screens, or a detail screen for id 1: goods_id
            // when the target is ShoppingDetails, shop_id otherwise.
            assertTrue(to, to.endsWith("MoreShanGouActivity") || to.endsWith("WaiMaiMainActivity") || to.endsWith("XianChengActivity")
                    || "1".equals(i.getStringExtra(to.endsWith("ShoppingDetails") ? "goods_id" : "shop_id")));
        }
        // The pager has not been touched since it loaded, so reaching page 1 shows the banner
        // turns on its own.
        waitFor(() -> pager.getCurrentItem() == 1);
        // the promo pictures (apppic) route by their type
        click(main, R.id.iv_detail);
        opens(main, RedWindMoreAcitvity.class, "cat", "8", "where", "");
        click(main, R.id.iv_two);
        opens(main, MoreKtvActivity.class, "fromwhere", "fragment");
        click(main, R.id.iv_there);
        opens(main, MoreShanGouActivity.class);
        click(main, R.id.iv_four);
        opens(main, WaiMaiMainActivity.class, "city_id", "1", "cat_id", "");
    }

    @Test
    public void eachFeedTapOpensItsScreen() {
        Activity main = home();
        // Goods grid row 0 carries goods_id 2, so the feed order differs from the id order.
        tap(main, R.id.gridView_fujin, 0);
        opens(main, ShoppingDetails.class, "goods_id", "2");
        tap(main, R.id.mlv_ktv, 1);
        opens(main, ShopDetailFinallyActivity.class, "shop_id", "4", "fromwhere", "shouye");
        tap(main, R.id.list_view_pull, 2);
        opens(main, ShanGouDetailsActivity.class, "tuan_id", "1");
        // With the shop tab chosen, a grid tap opens a shop; after ll_activity the same grid and
        // position open an activity instead.
        tap(main, R.id.gridView_fujin_ac, 0);
        opens(main, ShopDetailsActivity.class, "fromwhere", "shouye");
        click(main, R.id.ll_activity);
        tap(main, R.id.gridView_fujin_ac, 1);
        opens(main, ActivitysActivity.class, "activity_id", "2");
        // Tile 3 opens the KTV shop list with the home city; tile 7 opens the takeaway screen with
        // an empty cat_id.
        tap(main, R.id.mgv_images, 3);
        opens(main, MoreKtvActivity.class, "cat", "70", "fromwhere", "shouyefrag", "city_id", "1");
        tap(main, R.id.mgv_images, 7);
        opens(main, WaiMaiMainActivity.class, "city_id", "1", "cat_id", "");
        // The more links send fromwhere as "", unlike the tile path at 187.
        click(main, R.id.tv_ktv_more);
        opens(main, MoreKtvActivity.class, "cat", "70", "fromwhere", "");
        click(main, R.id.tv_jinkouhongjiu_more);
        opens(main, RedWindMoreAcitvity.class, "cat", "8", "where", "");
        click(main, R.id.tv_tuangou_more);
        opens(main, RedWindMoreAcitvity.class, "cat", "141", "where", "");
        click(main, R.id.tv_zhihuishenghuo_more);
        opens(main, ZhiHuiShengHuoActivity.class);
    }

    /** Picks the first city under the head at this index of CityListAcity. */
    private static void city(Activity main, int head) {
        // The city picker is started from the Intent the home screen asked for, so it gets the
        // same extras.
        click(main, R.id.tv_city);
        Activity cities = start(opens(main, CityListAcity.class));
        AdapterView<?> heads = list(cities, R.id.lv_list);
        // The picker shows three heads; a head index out of range would fail inside getView.
        assertEquals(3, heads.getAdapter().getCount());
        // The head row is built afresh; its gv_city grid holds that head's cities, and position 0
        // is picked.
        View s = heads.getAdapter().getView(head, null, heads);
        ((AdapterView<?>) s.findViewById(R.id.gv_city)).performItemClick(null, 0, 0);
        // Choosing a city finishes the picker; waiting for that keeps the following checks from
        // reading the old city.
        waitFor(cities::isFinishing);
    }

    @Test
    public void anotherCityReloadsTheFeedAndItsCategoryLists() {
        Activity main = home();
        click(main, R.id.ll_activity);
        // Head 2's first city is the one checked below by name, and its city_id is 2 (see 233).
        city(main, 2);
        expectRows(list(main, R.id.mlv_ktv), "浦东KTV");
        // the activity tab stays chosen and shows the new city's activities, which a tap opens
        expectRows(list(main, R.id.gridView_fujin_ac), "浦江欢唱季");
        tap(main, R.id.gridView_fujin_ac, 0);
        opens(main, ActivitysActivity.class, "activity_id", "4");
        assertEquals("上海", text(main, R.id.tv_city));
        expectRows(list(main, R.id.list_view_pull), "江景包房3小时");
        tap(main, R.id.mlv_ktv, 0);
        opens(main, ShopDetailFinallyActivity.class, "shop_id", "9");
        // a city with no KTV and no group-buys shows none, not the previous city's
        city(main, 1);
        // The name changing marks the switch as done, so the empty checks below test this city and
        // not a half-finished reload.
        waitFor(() -> text(main, R.id.tv_city).equals("成都"));
        // Empty expectations: rows of the previous city must not stay behind.
        expectRows(list(main, R.id.mlv_ktv));
        expectRows(list(main, R.id.list_view_pull));
        // Back to head 2, so the KTV tile below lists that city's shops.
        city(main, 2);
        // a category tile now lists that city's shops, also after a filter is chosen
        tap(main, R.id.mgv_images, 3);
        Activity ktv = start(opens(main, MoreKtvActivity.class, "city_id", "2"));
        expectRows(list(ktv, R.id.listView_content), "浦东KTV");
        // The sort pick must keep the city the screen was opened for.
        filter(ktv, R.id.rb_order_paixu, R.id.listView_tiaojian, 1);
        expectRows(list(ktv, R.id.listView_content), "浦东KTV");
    }

    @Test
    public void searchBoxShowsKeywordResults() {
        Activity main = home();
        // The keyword is typed into shouye_tv_location, the field the search reads.
        type(main, R.id.shouye_tv_location, "干红");
        click(main, R.id.iv_search);
        Intent i = opens(main, RedWindMoreAcitvity.class, "key_word", "干红");
        // city_id travels as an int extra; 0 here would mean it was not sent.
        assertEquals(1, i.getIntExtra("city_id", 0));
        Activity found = Robolectric.buildActivity(RedWindMoreAcitvity.class, i).setup().get();
        expectRows(list(found, R.id.listView_content), "法国波尔多干红葡萄酒 750ml", "智利赤霞珠干红 750ml", "澳洲西拉干红 750ml");
        // Row 1 of the keyword results carries goods_id 2, as in the feed.
        tap(found, R.id.listView_content, 1);
        opens(found, ShoppingDetails.class, "goods_id", "2");
        // sorting, an area and pull-up refine the same keyword
        filter(found, R.id.rb_order_paixu, R.id.lv_show, 1);
        expectRows(list(found, R.id.listView_content), "智利赤霞珠干红 750ml", "法国波尔多干红葡萄酒 750ml", "澳洲西拉干红 750ml");
        filter(found, R.id.rb_guanzhu, R.id.lv_show, 2);
        // After an area pick, a pull-up must keep the keyword and the order and add nothing, since
        // all matches fit the first page.
        pull(found, -200);
        expectRows(list(found, R.id.listView_content), "智利赤霞珠干红 750ml", "法国波尔多干红葡萄酒 750ml", "澳洲西拉干红 750ml");
        // nothing found: an empty list
        i.putExtra("key_word", "没有这种商品");
        Activity none = Robolectric.buildActivity(RedWindMoreAcitvity.class, i).setup().get();
        // expectRows with no rows would pass before anything loads, because names() gives an empty
        // list without an adapter; waiting for the adapter first makes the empty check mean
        // nothing matched.
        waitFor(() -> list(none, R.id.listView_content).getAdapter() != null);
        assertEquals(0, names(list(none, R.id.listView_content)).size());
    }

    @Test
    public void shareAndVersionCheck() {
        // Clears older log lines so a version entry from an earlier run cannot end the wait below.
        ShadowLog.clear();
        Activity main = home();
        click(main, R.id.ib_shouye);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send Intent, whose text must hold the download link.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://shop.example/mobile/index/download"));
        // The version check runs in the background; success is a line logged under the tag version
        // with the new-version text.
        waitFor(() -> ShadowLog.getLogsForTag("version").stream().anyMatch(l -> l.msg.contains("发现新版本")));
    }

    // ------------------------------------------------------------------ lists

    @Test
    public void shopListFiltersPagesAndOpensAShop() {
        Activity a = start(MoreKtvActivity.class, "fromwhere", "fragment");
        AdapterView<?> shops = list(a, R.id.listView_content);
        expectRows(shops, "老北京火锅(三里屯店)", "欢唱KTV(国贸店)", "红酒生活馆");
        // A pull-up adds the next page of three after the first three rows.
        pull(a, -200);
        expectRows(shops, "老北京火锅(三里屯店)", "欢唱KTV(国贸店)", "红酒生活馆", "浦东KTV", "春熙路小吃", "老北京火锅(中关村店)");
        // A pull-down drops the later pages and shows the first page again.
        pull(a, 200);
        expectRows(shops, "老北京火锅(三里屯店)", "欢唱KTV(国贸店)", "红酒生活馆");
        // Category option 2 narrows the list to KTV shops, including shops of another city.
        filter(a, R.id.rb_shouye, R.id.listView_tiaojian, 2);
        expectRows(shops, "欢唱KTV(国贸店)", "浦东KTV", "星光KTV");
        filter(a, R.id.rb_order_paixu, R.id.listView_tiaojian, 2);
        expectRows(shops, "欢唱KTV(国贸店)", "阳光影城", "星光KTV");
        filter(a, R.id.rb_guanzhu, R.id.listView_tiaojian, 1);
        expectRows(shops, "星光KTV");
        // The area box lists the area names in its dropdown, read with names() like any other
        // list.
        click(a, R.id.rb_my);
        assertEquals(Arrays.asList("中关村", "五道口"), names(list(a, R.id.listView_tiaojian)));
        tap(a, R.id.listView_tiaojian, 0);
        // The first area has no shops, so the list must empty; the second area has one.
        expectRows(shops);
        filter(a, R.id.rb_my, R.id.listView_tiaojian, 1);
        expectRows(shops, "星光KTV");
        tap(a, R.id.listView_content, 0);
        // fromwhere names the list screen here, unlike the feed's shouye.
        opens(a, ShopDetailFinallyActivity.class, "shop_id", "4", "fromwhere", "MoreKtvActivity");
    }

    @Test
    public void goodsOfACategoryFilterPageAndOpen() {
        Activity a = start(RedWindMoreAcitvity.class, "where", "", "cat", "8");
        AdapterView<?> goods = list(a, R.id.listView_content);
        expectRows(goods, "法国波尔多干红葡萄酒 750ml", "智利赤霞珠干红 750ml", "德国雷司令干白 750ml");
        pull(a, -200);
        expectRows(goods, "法国波尔多干红葡萄酒 750ml", "智利赤霞珠干红 750ml", "德国雷司令干白 750ml", "澳洲西拉干红 750ml");
        // Sort option 1 reorders the goods and drops the dry white, so the same list loses a row.
        filter(a, R.id.rb_order_paixu, R.id.lv_show, 1);
        expectRows(goods, "智利赤霞珠干红 750ml", "法国波尔多干红葡萄酒 750ml", "澳洲西拉干红 750ml");
        click(a, R.id.rb_shouye);
        // The category box lists the parent category, then its two children.
        assertEquals(Arrays.asList("进口红酒", "干红", "干白"), names(list(a, R.id.lv_show)));
        tap(a, R.id.lv_show, 2);
        expectRows(goods, "德国雷司令干白 750ml");
        tap(a, R.id.listView_content, 0);
        opens(a, ShoppingDetails.class, "goods_id", "3");
        // guanzhu option 0 leaves no goods.
        filter(a, R.id.rb_guanzhu, R.id.lv_show, 0);
        expectRows(goods);
    }

    @Test
    public void listsLoadAtOnceAndTheirBoxesOpenBeforeTheFirstPage() {
        // a goods list opened for a place loads at once
        Activity a = start(RedWindMoreAcitvity.class, "where", "shop", "cat", "8", "city_id", "1");
        expectRows(list(a, R.id.listView_content), "法国波尔多干红葡萄酒 750ml", "智利赤霞珠干红 750ml", "德国雷司令干白 750ml");
        // a pull-up and the business box while the first page is on its way
        Activity b = Robolectric.buildActivity(RedWindMoreAcitvity.class, new Intent().putExtra("where", "").putExtra("cat", "8")).create().get();
        pull(b, -200);
        click(b, R.id.rb_my);
        // At least three rows, with the first page's first good on top: the early pull and click
        // must not replace or shift the first page.
        waitFor(() -> names(list(b, R.id.listView_content)).size() >= 3);
        assertEquals("法国波尔多干红葡萄酒 750ml", names(list(b, R.id.listView_content)).get(0));
        // the shop list's category box, too
        Activity k = Robolectric.buildActivity(MoreKtvActivity.class, new Intent().putExtra("fromwhere", "fragment")).create().get();
        click(k, R.id.rb_shouye);
        expectRows(list(k, R.id.listView_content), "老北京火锅(三里屯店)", "欢唱KTV(国贸店)", "红酒生活馆");
    }

    // ------------------------------------------------------------------ categories, specials, activities

    @Test
    public void pictureAndCategoryListsOpenShopLists() {
        // The a extra selects which picture list is shown; its rows are category names.
        Activity beauty = start(PictureOneActivity.class, "a", "youya", "from_where", "one");
        expectRows(list(beauty, R.id.lv_listview), "美发");
        Activity drinks = start(PictureOneActivity.class, "a", "bet", "from_where", "two");
        expectRows(list(drinks, R.id.lv_listview), "洗衣", "超市");
        tap(drinks, R.id.lv_listview, 1);
        opens(drinks, MoreKtvActivity.class, "cat", "33", "fromwhere", "");

        Activity cates = start(ShangJiaCategory.class);
        ExpandableListView groups = (ExpandableListView) cates.findViewById(R.id.expand_activities_listview);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        assertEquals(4, groups.getExpandableListAdapter().getGroupCount());
        // Child 0 of group 1 holds a grid whose id is tv_child_name; it is cast to AdapterView
        // because it holds one.
        View grid = groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups).findViewById(R.id.tv_child_name);
        // The third cell of that grid is an empty string.
        assertEquals(Arrays.asList("KTV", "电影", ""), Arrays.asList(((AdapterView<?>) grid).getAdapter().getItem(0),
                ((AdapterView<?>) grid).getAdapter().getItem(1), ((AdapterView<?>) grid).getAdapter().getItem(2)));
        ((AdapterView<?>) grid).performItemClick(null, 1, 0);
        Activity shops = start(opens(cates, MoreKtvActivity.class, "cat", "21", "fromwhere", ""));
        expectRows(list(shops, R.id.listView_content), "阳光影城");
    }

    @Test
    public void specialsOpenTheirDishesAndShops() throws Exception {
        Activity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Jumping to the last page without animation lays out the last pages, so the special's
        // page is among the children clicked below.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Intent special = null;
        // Stops at the first page that opens XianChengActivity; if none does, special stays null
        // and start(special) throws.
        for (int k = 0; k < pager.getChildCount() && special == null; k++) {
            pager.getChildAt(k).performClick();
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i.getComponent().getClassName().equals(XianChengActivity.class.getName())) special = i;
        }
        Activity a = start(special);
        AdapterView<?> cates = list(a, R.id.mlv_list);
        expectRows(cates, "人气汉堡", "川味必点", "夏日鲜果");
        // A click on the row view itself, not an item click, opens that category's dishes.
        cates.getAdapter().getView(1, null, cates).performClick();
        Activity d = start(opens(a, XianChengDetailsActivity.class, "cat_id", "2"));
        // wv_content is a list; each row's tv_name holds the dish name, a line break and its
        // description.
        expectRows(list(d, R.id.wv_content), "水煮鱼\n鲜活草鱼，麻辣鲜香。", "宫保鸡丁\n花生米香脆。");
        assertEquals("川味必点", text(d, R.id.tv_title));
        // The WebView's last loaded URL is fetched over HTTP to show the page names the first
        // dish.
        String url = shadowOf((WebView) d.findViewById(R.id.wv_contents)).getLastLoadedUrl();
        assertTrue(page(url).contains("水煮鱼"));
        tap(d, R.id.wv_content, 1);
        opens(d, WaiMaiShopGoodsDetailActivity.class, "product_id", "6");
        AdapterView<?> dishes = list(d, R.id.wv_content);
        // The picture in dish row 0 opens that dish's shop, passing shop_id and shopname.
        dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.riv_waimai).performClick();
        opens(d, ShopListDetailActivity.class, "shop_id", "22", "shopname", "川味小馆");
    }

    @Test
    public void zhiHuiRowOpensShopDetails() {
        Activity a = start(ZhiHuiShengHuoActivity.class);
        tap(a, R.id.listView_content, 0);
        Activity shop = start(opens(a, ShopDetailsActivity.class, "fromwhere", ""));
        // The shop screen, given fromwhere "", must still be open after setup.
        assertFalse(shop.isFinishing());
    }

    @Test
    public void activityShowsItsStateAndGoods() throws Exception {
        Activity main = home();
        click(main, R.id.ll_activity);
        tap(main, R.id.gridView_fujin_ac, 0);
        // Activity 1 is a group-buy activity: its rows are group-buy deals and a tap opens one by
        // tuan_id.
        Activity tuan = start(opens(main, ActivitysActivity.class, "activity_id", "1"));
        expectRows(list(tuan, R.id.ll_taocan), "4人火锅套餐", "KTV中包4小时欢唱");
        assertEquals("活动进行中...", text(tuan, R.id.tv_isloading));
        assertEquals("团购活动", text(tuan, R.id.tv_title_title));
        // The activity's detail page is fetched from the WebView's last URL and must name the
        // activity.
        assertTrue(page(shadowOf((WebView) tuan.findViewById(R.id.tv_detail)).getLastLoadedUrl()).contains("夏日火锅节"));
        tap(tuan, R.id.ll_taocan, 1);
        opens(tuan, ShanGouDetailsActivity.class, "tuan_id", "2");

        // Activity 2 is a mall activity: its rows are goods, opened by goods_id.
        Activity mall = start(ActivitysActivity.class, "activity_id", "2");
        expectRows(list(mall, R.id.ll_taocan), "法国波尔多干红葡萄酒 750ml", "智利赤霞珠干红 750ml", "德国雷司令干白 750ml");
        assertEquals("商城活动", text(mall, R.id.tv_title_title));
        tap(mall, R.id.ll_taocan, 2);
        opens(mall, ShoppingDetails.class, "goods_id", "3");

        Activity ended = start(ActivitysActivity.class, "activity_id", "3");
        // The state line alone tells an ended activity (3) from one not yet started (5).
        waitFor(() -> text(ended, R.id.tv_isloading).equals("活动已经结束"));
        Activity coming = start(ActivitysActivity.class, "activity_id", "5");
        waitFor(() -> text(coming, R.id.tv_isloading).equals("活动还没有开始"));
        // Clears earlier toasts so only the unknown-activity toast can end the wait.
        ShadowToast.reset();
        start(ActivitysActivity.class, "activity_id", "99");
        waitForToast("活动不存在");
    }
}
