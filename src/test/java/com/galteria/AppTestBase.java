package com.galteria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galteria.galteria2.MainActivity;
import com.galteria.galteria2.R;
import com.galteria.ui.LoginActivity;
import com.galteria.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.LocalServer;
import server.Store;

/** Shared by the tests: the local server, waiting on the main looper, typing and clicking, signing in. */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));
    protected static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    /** Robolectric starts each test with a new application but keeps the support library's statics: drop the in-app receivers of earlier tests' screens. */
    @Before
    public void forgetInAppReceivers() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                // not yet
            }
        }
        fail("timed out waiting");
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone number no earlier test used. */
    protected static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** A new account on the server, made the way registration leaves it. */
    protected static Store.User newUser(String password) {
        synchronized (server.store) {
            return server.store.addUser(newPhone(), password);
        }
    }

    /** Clicks the commit button and types the pay password into the dialog that it opens. */
    protected static void pay(Activity a, int commit, String pwd) {
        ShadowToast.reset();
        click(a, commit);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.gpv_transformation) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.gpv_transformation)).setText(pwd);
        d.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != d);
    }

    /** Puts the device at this place and opens the main window, which stores the device's location. */
    protected static void deviceAt(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Signs in through LoginActivity and returns the stored uid ("" when refused). */
    protected static String login(String account, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        ShadowToast.reset();
        click(login, R.id.bt_login);
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return SharedPreferenceUtils.getUid(RuntimeEnvironment.getApplication());
    }
}
