/*
 * Drives the app from its launcher entry, through the intro pager, into the main window with
 * Robolectric. It then checks that the home tab's shop list fills from the test server, that the
 * first shop is in city 1, and that the bottom tabs swap their views. throughIntro is static so
 * other tests can start from the same main window; click, waitFor and server come from
 * AppTestBase.
 */
package com.galteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.galteria.adapter.KtvShouYeAdapter;
import com.galteria.entity.KtvShouYeEntity;
import com.galteria.galteria2.MainActivity;
import com.galteria.galteria2.R;
import com.galteria.ui.DaiGanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the intro, whose last page opens the main window; its home tab fills from the server. */
public class StartTest extends AppTestBase {

    /** Walks the intro to its last page and taps it; returns the main window that it opens. */
    static Activity throughIntro() {
        // The launcher intent is resolved through the package manager, so the test follows
        // whichever activity the manifest marks as the launcher rather than naming it; the next
        // line then pins that to the intro class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(DaiGanActivity.class.getName(), launch.getComponent().getClassName());
        Activity intro = Robolectric.buildActivity(DaiGanActivity.class, launch).setup().get();
        ((ViewPager) intro.findViewById(R.id.viewpager)).setCurrentItem(4, false);
        // The pager was moved to item 4 without animation just above, and the tap on tv there is
        // expected to start MainActivity. Robolectric records that start instead of running it,
        // and getNextStartedActivity consumes the recorded intent.
        click(intro, R.id.tv);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // visible() attaches the window, which the isShown checks on the tabs below need.
        return Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
    }

    @Test
    public void launcherLeadsThroughTheIntroToAFilledHomeTab() {
        Activity main = throughIntro();
        ListView ktv = (ListView) main.findViewById(R.id.mlv_ktv);
        // The list fills asynchronously from the server, so polling is needed until the adapter
        // exists and holds a row.
        waitFor(() -> ktv.getAdapter() != null && ktv.getAdapter().getCount() > 0);
        KtvShouYeEntity first = (KtvShouYeEntity) ((KtvShouYeAdapter) ktv.getAdapter()).getItem(0);
        // Cross-checks the first row against the server's own store: the shop found by that row's
        // shop_id must be in city "1".
        assertEquals("1", server.store.find("shops", "shop_id", first.getShop_id()).getString("city_id"));
        waitFor(() -> AppStart.shownText(main.getWindow().getDecorView(), false).contains(first.getShop_name()));

        // Signed out, the follow tab shows the not-logged-in layout; the my tab shows settings;
        // going back home shows the list again.
        click(main, R.id.rb_guanzhu);
        assertTrue(main.findViewById(R.id.ll_not_login).isShown());
        click(main, R.id.rb_my);
        assertTrue(main.findViewById(R.id.tv_setting).isShown());
        click(main, R.id.rb_shouye);
        assertTrue(main.findViewById(R.id.mlv_ktv).isShown());
    }
}
