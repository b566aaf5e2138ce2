/*
 * Opens the app through its launch intent, pages through the five intro pages, follows the intro's
 * click into the main window, waits for its list to fill and then switches two tabs. Each stop
 * goes through screen, which settles the main looper, prints the text that shownText gathers from
 * the on-screen part of the window and draws the whole decor view into a PNG named after the stop.
 * shownText and collect walk the view tree depth-first, so text comes out in layout order.
 */
package com.galteria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galteria.galteria2.MainActivity;
import com.galteria.galteria2.R;
import com.galteria.ui.DaiGanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start run (build/start.sh), not a test: with the local server already running as its own process, it launches the
 * launcher activity, walks the intro into the main window and its tabs, and prints the visible text of each screen and
 * saves a PNG of each under target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The text of every shown TextView under the view, one per line; with onScreen, only those within the screen. */
    static String shownText(View view, boolean onScreen) {
        StringBuilder out = new StringBuilder();
        collect(view, out, onScreen);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out, boolean onScreen) {
        // A view that is not shown, or with onScreen has no visible rectangle, ends the walk for
        // its whole subtree, so the pages a pager keeps off screen add nothing.
        if (!view.isShown() || (onScreen && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        // Empty text views are skipped so the printout has no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, onScreen);
            }
        }
    }

    private static void screen(Activity activity, String name) throws Exception {
        // Idling first lets posted work such as a page switch, a tab click or an adapter update
        // land before the text is read and the view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + shownText(root, true));
        // Android's createBitmap rejects a zero width or height, so an unlaid-out root still gets
        // a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without the white fill, areas the views leave undrawn would be transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity intro = Robolectric.buildActivity(DaiGanActivity.class, launch).setup().visible().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
        // Pages 0 to 4 become files 1-intro-1 to 1-intro-5; passing false skips the scroll
        // animation, so the page is current when screen idles.
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page, false);
            screen(intro, "1-intro-" + (page + 1));
        }
        intro.findViewById(R.id.tv).performClick();
        // Robolectric only records the start that the click asks for, so the recorded intent is
        // taken from the intro's shadow and MainActivity is built from it by hand.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity())
                .setup().visible().get();
        ListView ktv = (ListView) main.findViewById(R.id.mlv_ktv);
        // Rows come from the local server, so the home shot waits up to 20 s for the list adapter
        // to have at least one row.
        AppTestBase.waitFor(() -> ktv.getAdapter() != null && ktv.getAdapter().getCount() > 0);
        screen(main, "2-home");
        main.findViewById(R.id.rb_guanzhu).performClick();
        screen(main, "3-favourites");
        main.findViewById(R.id.rb_my).performClick();
        screen(main, "4-me");
    }
}
