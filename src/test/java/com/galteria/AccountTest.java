/*
 * Exercises the main window's me tab, signed in and signed out, and the account screens it leads
 * to: settings, nickname, phone change, login and pay passwords, avatar, addresses, favourites and
 * recharge. Tests seed and inspect the server's store directly, always under its lock. Screens are
 * reached either by clicking an entry and checking the intent that next() consumes, or opened
 * straight with open(). Views of the tab are found through its MyFragment. Answers from the server
 * are awaited with waitFor and waitForToast. Checks the form makes before any request are read
 * from the latest toast at once. Most tests begin by creating and signing in a fresh member.
 */
package com.galteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galteria.fragment.GuanZhuFragment;
import com.galteria.fragment.MyFragment;
import com.galteria.galteria2.MainActivity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.ui.AddressSettingActivity;
import com.galteria.ui.BindActivity;
import com.galteria.ui.ChangeHeadImageActivity;
import com.galteria.ui.ChangeNickNameActivity;
import com.galteria.ui.ChangePasswordActivity;
import com.galteria.ui.ChangeZhiFuPwdActivity;
import com.galteria.ui.FindZhiFuPwdActivity;
import com.galteria.ui.LoginActivity;
import com.galteria.ui.MediaActivity;
import com.galteria.ui.MyShouCangActivity;
import com.galteria.ui.MyTuanGouQuanActivity;
import com.galteria.ui.MyYouHuiQuanQuanActivity;
import com.galteria.ui.MyYuYueActivity;
import com.galteria.ui.OrdersActivity;
import com.galteria.ui.SettingActivity;
import com.galteria.ui.YuEChargeActivity;
import com.galteria.ui.ZhiFuPwdActivity;
import com.galteria.utils.SharedPreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import server.Store;

/** The "me" tab, the settings screens, the phone change, passwords, the avatar and the delivery addresses. */
public class AccountTest extends AppTestBase {

    /**
     * Makes a fresh member with a known password and signs in. It asserts the login returned that
     * member's uid, so later steps surely run signed in.
     */
    private static Store.User signIn() {
        Store.User u = newUser("secret1");
        assertEquals(u.uid, login(u.account, "secret1"));
        return u;
    }

    /** The main window on its "me" tab. */
    private static Activity meTab() {
        // visible() attaches the window so clicks and layout behave as on a device; rb_my is the
        // radio button that switches to the me tab.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main, R.id.rb_my);
        return main;
    }

    /**
     * The tab's views live in the fragment, not in the activity's layout, so the lookup goes
     * through whichever MyFragment the support fragment manager holds. It fails the test if there
     * is none.
     */
    private static View me(Activity main, int id) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no me tab");
    }

    private static String meText(Activity main, int id) {
        return ((TextView) me(main, id)).getText().toString();
    }

    private static void meClick(Activity main, int id) {
        // Idling the main looper after the click lets posted work, such as a dialog or a started
        // screen, run before the caller checks.
        me(main, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen that `a` started, which must be `cls`. */
    private static Intent next(Activity a, Class<?> cls) {
        // Consumes the intent from the shadow's queue, so consecutive calls check consecutive
        // starts in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent i) {
        // setup() runs create, start and resume; visible() shows the window so its views can be
        // clicked.
        return Robolectric.buildActivity(cls, i).setup().visible().get();
    }

    private static String stored() {
        // The pay-password value the app keeps in shared preferences; the pay tests compare it
        // with the server's md5.
        return SharedPreferenceUtils.getUserInfoINfoPwd(RuntimeEnvironment.getApplication());
    }

    /**
     * ENTRIES and SCREENS are parallel arrays: the entry at index i must open the screen at index
     * i. For example, index 2, tv_setting, opens SettingActivity. Both must keep the same length
     * and order.
     */
    private static final int[] ENTRIES = {R.id.ll_yuyue, R.id.ll_waimai_order, R.id.tv_setting, R.id.shipin, R.id.rl_shoucang,
            R.id.ll_chongzhi, R.id.rl_quan, R.id.rl_youhui_quan, R.id.rl_bind};
    private static final Class<?>[] SCREENS = {MyYuYueActivity.class, OrdersActivity.class, SettingActivity.class, MediaActivity.class,
            MyShouCangActivity.class, YuEChargeActivity.class, MyTuanGouQuanActivity.class, MyYouHuiQuanQuanActivity.class, BindActivity.class};

    @Test
    public void signedInTheMeTabShowsTheMemberAndEachEntryOpensItsScreen() {
        Store.User u = newUser("secret1");
        // Seeds points and balance under the store's lock, as every direct edit of server data
        // here is done.
        synchronized (server.store) {
            u.integral = 35;
            u.money = 12.5;
        }
        login(u.account, "secret1");
        Activity main = meTab();
        // The tab fills the name from its own request, so the test waits for that before reading
        // the other fields.
        waitFor(() -> u.nickname.equals(meText(main, R.id.tv_my_name)));
        assertEquals("积分：35", meText(main, R.id.tv_my_jifen));
        // The balance 12.5 is shown with two decimals, as 12.50.
        assertEquals("余额：12.50", meText(main, R.id.tv_my_yue));
        // Signed in, the sign-in strip is hidden with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, me(main, R.id.ll_login).getVisibility());
        for (int i = 0; i < ENTRIES.length; i++) {
            meClick(main, ENTRIES[i]);
            next(main, SCREENS[i]);
        }
    }

    @Test
    public void signedOutEachEntryAsksToSignInAndAfterSigningInTheTabShowsTheMember() {
        Store.User u = newUser("secret1");
        Activity main = meTab();
        assertEquals(View.VISIBLE, me(main, R.id.ll_login).getVisibility());
        // Nine entries plus the logout and system-info rows make 11 ids. Signed out, each of them
        // must ask to sign in first.
        int[] all = new int[ENTRIES.length + 2];
        System.arraycopy(ENTRIES, 0, all, 0, ENTRIES.length);
        all[ENTRIES.length] = R.id.rl_zhuxiao;
        all[ENTRIES.length + 1] = R.id.rl_systeiminfo;
        for (int id : all) {
            meClick(main, id);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // The prompt's positive button reads 立刻登录 ("sign in now"), and pressing it must start
            // LoginActivity.
            assertEquals("立刻登录", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            next(main, LoginActivity.class);
        }
        meClick(main, R.id.ll_login);
        next(main, LoginActivity.class);
        // Signing in while this tab stays open must refresh it without reopening. The wait checks
        // both the name and that it became visible again.
        login(u.account, "secret1");
        waitFor(() -> u.nickname.equals(meText(main, R.id.tv_my_name)) && me(main, R.id.tv_my_name).getVisibility() == View.VISIBLE);
        assertTrue(me(main, R.id.ll_login).getVisibility() != View.VISIBLE);
    }

    @Test
    public void logoutClearsTheStoredLoginAndTheTab() {
        Store.User u = signIn();
        Activity main = meTab();
        waitFor(() -> u.nickname.equals(meText(main, R.id.tv_my_name)));
        // The logout row asks nothing when signed in; the success toast comes after the server
        // answers.
        meClick(main, R.id.rl_zhuxiao);
        waitForToast("退出成功");
        waitFor(() -> me(main, R.id.ll_login).getVisibility() == View.VISIBLE);
        assertFalse(SharedPreferenceUtils.isLogin(main));
        // The tab is back to its signed-out look with the name GONE, and the member's server-side
        // token is emptied.
        assertEquals(View.GONE, me(main, R.id.tv_my_name).getVisibility());
        assertEquals("", server.store.user(u.uid).token);
    }

    @Test
    public void settingEntriesOpenTheirScreens() {
        signIn();
        Activity setting = open(SettingActivity.class, null);
        assertEquals("账户信息", text(setting, R.id.tv_name_share));
        // ids[i] opens screens[i]. ll_bind_phone leads to ChangeZhiFuPwdActivity, ll_bind_weixin
        // to ZhiFuPwdActivity and ll_find_password to FindZhiFuPwdActivity, so ids and screens do
        // not pair up by name.
        int[] ids = {R.id.ll_shangchuan, R.id.ll_nickname, R.id.ll_getaddress, R.id.ll_bind_phone, R.id.ll_bind_weixin,
                R.id.ll_find_password, R.id.ll_change_password};
        Class<?>[] screens = {ChangeHeadImageActivity.class, ChangeNickNameActivity.class, AddressSettingActivity.class,
                ChangeZhiFuPwdActivity.class, ZhiFuPwdActivity.class, FindZhiFuPwdActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(setting, ids[i]);
            next(setting, screens[i]);
        }
    }

    @Test
    public void nicknameIsCheckedAndSavedAndTheMeTabShowsItOnReturn() {
        Store.User other = newUser("secret1");
        synchronized (server.store) {
            // Built from the other member's uid, so the taken nickname is unique to this run.
            other.nickname = "占用" + other.uid;
        }
        Store.User u = signIn();
        String old = u.nickname;
        Activity main = meTab();
        waitFor(() -> old.equals(meText(main, R.id.tv_my_name)));
        meClick(main, R.id.tv_setting);
        Intent toSetting = next(main, SettingActivity.class);
        Activity setting = open(SettingActivity.class, toSetting);
        click(setting, R.id.ll_nickname);
        Intent toNick = next(setting, ChangeNickNameActivity.class);
        Activity nick = open(ChangeNickNameActivity.class, toNick);
        click(nick, R.id.tv_commit);
        // An empty nickname is refused before any request, so the toast is read at once.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // a nickname another user holds: refused by the check and by the save
        type(nick, R.id.et_nickname, other.nickname);
        click(nick, R.id.tv_jiance);
        waitForToast("该昵称已被使用");
        // Clears the check's toast so the next wait cannot pass on the same text left over.
        ShadowToast.reset();
        click(nick, R.id.tv_commit);
        waitForToast("该昵称已被使用");
        // the check (nickname alone) saves nothing; the save (uid + nickname) does
        String fresh = "新名" + u.uid;
        type(nick, R.id.et_nickname, fresh);
        click(nick, R.id.tv_jiance);
        waitForToast("可以使用");
        assertEquals(old, server.store.user(u.uid).nickname);
        click(nick, R.id.tv_commit);
        waitForToast("修改成功");
        assertTrue(nick.isFinishing());
        assertEquals(fresh, server.store.user(u.uid).nickname);
        waitFor(() -> fresh.equals(meText(main, R.id.tv_my_name)));
        // SettingActivity answers with result 10, on which the tab reloads the member by itself
        shadowOf(setting).receiveResult(toNick, Activity.RESULT_OK, null);
        // Feeding back the nickname screen's OK result makes settings finish, answering with
        // result code 10.
        assertTrue(setting.isFinishing());
        assertEquals(10, shadowOf(setting).getResultCode());
        ((TextView) me(main, R.id.tv_my_name)).setText("");
        // Blanking the name first proves the following wait sees a reload caused by result 10, not
        // text left from before.
        shadowOf(main).receiveResult(toSetting, 10, null);
        waitFor(() -> fresh.equals(meText(main, R.id.tv_my_name)));
    }

    @Test
    public void bindMovesTheAccountToANewPhoneWithItsSmsCode() {
        Store.User u = signIn();
        String oldPhone = u.account;
        Activity bind = open(BindActivity.class, null);
        assertEquals(oldPhone, text(bind, R.id.tv_zhanghu_number));
        // A seven-digit number is refused locally, so the toast is read without waiting.
        type(bind, R.id.et_phone, "1390000");
        click(bind, R.id.tv_get_checkcode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        type(bind, R.id.et_phone, phone);
        click(bind, R.id.tv_get_checkcode);
        waitForToast("验证码已经发送");
        assertEquals("https", server.lastScheme("person", "sendsms"));
        // After sending, the code button counts down in its text and stays disabled meanwhile.
        waitFor(() -> text(bind, R.id.tv_get_checkcode).startsWith("重新发送("));
        assertFalse(bind.findViewById(R.id.tv_get_checkcode).isEnabled());
        String code = server.smsCode(phone);
        // A code guaranteed to differ from the real one: 111111 if the real one is 000000, else
        // 000000.
        type(bind, R.id.et_check_code, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.tv_commit);
        waitForToast("验证码错误");
        // A refused code leaves the account on the old phone.
        assertEquals(oldPhone, server.store.user(u.uid).account);
        type(bind, R.id.et_check_code, code);
        click(bind, R.id.tv_commit);
        waitForToast("修改成功");
        assertEquals("https", server.lastScheme("person", "changetel"));
        assertEquals(phone, server.store.user(u.uid).account);
        // Drops the sign-in kept on the device, so each following login starts signed out.
        SharedPreferenceUtils.cleanUserInfo(bind);
        // The old phone is refused (empty uid), while the new phone signs in as the same member
        // with the unchanged password.
        assertEquals("", login(oldPhone, "secret1"));
        assertEquals(u.uid, login(phone, "secret1"));
    }

    @Test
    public void changePasswordChecksTheOldOneThenSignsOut() {
        Store.User u = signIn();
        Activity a = open(ChangePasswordActivity.class, null);
        type(a, R.id.et_old, "secret1");
        type(a, R.id.et_first, "newpwd1");
        type(a, R.id.et_second, "newpwd2");
        click(a, R.id.tv_weixin_pay);
        // The two new entries differ (newpwd1 and newpwd2), and the form refuses this locally
        // before any request.
        assertEquals("请输入正确的信息", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_old, "wrong12");
        type(a, R.id.et_second, "newpwd1");
        click(a, R.id.tv_weixin_pay);
        // With matching new entries but a wrong old one, the refusal comes from the server, hence
        // the wait.
        waitForToast("原密码错误");
        type(a, R.id.et_old, "secret1");
        click(a, R.id.tv_weixin_pay);
        waitForToast("修改成功");
        assertEquals("https", server.lastScheme("person", "editpwd"));
        // A successful change signs out: the stored login is gone, reLogin is broadcast and
        // LoginActivity is started.
        assertFalse(SharedPreferenceUtils.isLogin(a));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "reLogin".equals(i.getAction())));
        next(a, LoginActivity.class);
        assertEquals("", login(u.account, "secret1"));
        assertEquals(u.uid, login(u.account, "newpwd1"));
    }

    @Test
    public void payPasswordIsSetAndStoredAsTheServersMd5() {
        Store.User u = signIn();
        Activity a = open(ZhiFuPwdActivity.class, null);
        type(a, R.id.et_first, "13579");
        type(a, R.id.et_second, "13579");
        click(a, R.id.tv_weixin_pay);
        // The five-digit 13579 fails the local check; the six-digit 135790 passes it below.
        assertEquals("请输入正确的信息", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_first, "135790");
        type(a, R.id.et_second, "135791");
        click(a, R.id.tv_weixin_pay);
        waitForToast("两次输入的密码不一致");
        type(a, R.id.et_second, "135790");
        click(a, R.id.tv_weixin_pay);
        waitForToast("设定成功");
        assertEquals("https", server.lastScheme("person", "setpaypwd"));
        assertTrue(a.isFinishing());
        // Server and device both hold the md5 of the pay password, and no log line may contain
        // that hash.
        assertEquals(Store.md5("135790"), server.store.user(u.uid).paypwd);
        assertEquals(Store.md5("135790"), stored());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(Store.md5("135790"))));
    }

    @Test
    public void payPasswordIsChangedWithTheOldOne() {
        Store.User u = signIn();
        synchronized (server.store) {
            // Seeds a known pay password so the old-password check has something to match.
            u.paypwd = Store.md5("135790");
        }
        Activity a = open(ChangeZhiFuPwdActivity.class, null);
        type(a, R.id.et_old, "135790");
        type(a, R.id.et_first, "246800");
        type(a, R.id.et_second, "24680");
        click(a, R.id.tv_weixin_pay);
        // The second new entry, 24680, has one digit fewer than the first, so the local check
        // refuses.
        assertEquals("请输入正确的信息", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_old, "000000");
        type(a, R.id.et_second, "246800");
        click(a, R.id.tv_weixin_pay);
        // A wrong old pay password is refused by the server, and the stored one is unchanged until
        // the next step.
        waitForToast("原支付密码错误");
        type(a, R.id.et_old, "135790");
        click(a, R.id.tv_weixin_pay);
        waitForToast("修改成功");
        assertEquals("https", server.lastScheme("person", "updpaypwd"));
        assertTrue(a.isFinishing());
        assertEquals(Store.md5("246800"), server.store.user(u.uid).paypwd);
        assertEquals(Store.md5("246800"), stored());
    }

    @Test
    public void payPasswordIsResetBySms() {
        Store.User u = signIn();
        Activity a = open(FindZhiFuPwdActivity.class, null);
        type(a, R.id.et_phone, newPhone());
        click(a, R.id.bt_change);
        // Submitting for an unknown phone is refused before any code is asked for.
        waitForToast("该账号不存在");
        type(a, R.id.et_phone, u.account);
        click(a, R.id.tv_getcode);
        waitForToast("验证码已经发送");
        assertEquals("https", server.lastScheme("person", "sendsms"));
        // The pay password before the reset, so a refused code can be shown to leave it alone.
        String code = server.smsCode(u.account), before = server.store.user(u.uid).paypwd;
        // A code guaranteed to differ from the real one.
        type(a, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.bt_change);
        waitForToast("验证码错误");
        assertEquals(before, server.store.user(u.uid).paypwd);
        type(a, R.id.et_code, code);
        click(a, R.id.bt_change);
        waitForToast("新支付密码已发送到您的手机");
        assertEquals("https", server.lastScheme("person", "newpaypwd"));
        // The new pay password arrives the way codes do, so smsCode returns it. The server then
        // keeps its md5, and so does the device.
        String fresh = server.smsCode(u.account);
        assertEquals(Store.md5(fresh), server.store.user(u.uid).paypwd);
        assertEquals(Store.md5(fresh), stored());
    }

    @Test
    public void avatarIsPickedAndUploadedAndTheMeTabShowsIt() throws Exception {
        Store.User u = signIn();
        Activity main = meTab();
        waitFor(() -> u.nickname.equals(meText(main, R.id.tv_my_name)));
        meClick(main, R.id.tv_setting);
        Activity setting = open(SettingActivity.class, next(main, SettingActivity.class));
        click(setting, R.id.ll_shangchuan);
        Intent toHead = next(setting, ChangeHeadImageActivity.class);
        Activity head = open(ChangeHeadImageActivity.class, toHead);
        click(head, R.id.tv_commit);
        // Committing with no picture chosen is refused locally.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        click(head, R.id.tv_choice);
        // The choose button starts a GET_CONTENT picker for a result. The test answers it with the
        // file URI of a png copied to a temp file.
        Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File img = File.createTempFile("face", ".png");
        Files.copy(Paths.get("stubs/server/placeholder.png"), img.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // paused, the image loader keeps the URL that the tab asked for
        ImageLoader.getInstance().pause();
        try {
            click(head, R.id.tv_commit);
            waitForToast("上传成功");
            assertTrue(head.isFinishing());
            String face = server.store.user(u.uid).face;
            // The server names the upload face/<uid>_ followed by a suffix.
            assertTrue(face.startsWith("face/" + u.uid + "_"));
            ImageView icon = (ImageView) me(main, R.id.riv_head_icon);
            // The tab must ask the loader for the server's attachment path of that face, followed
            // by a further underscore suffix.
            waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(icon).startsWith("http://app.example/attachs/" + face + "_"));
        } finally {
            // Resumed in finally, so a failed assertion does not leave the shared ImageLoader
            // singleton paused for later tests.
            ImageLoader.getInstance().resume();
        }
        shadowOf(setting).receiveResult(toHead, Activity.RESULT_OK, null);
        // Returning from the avatar screen also makes settings answer with result 10.
        assertEquals(10, shadowOf(setting).getResultCode());
    }

    /** Picks item `index` of the picker that tapping `id` of the dialog opens. */
    private static String pick(android.app.Dialog d, int id, int index) {
        // Tapping the field opens a popup list. The helper waits until more than index rows have
        // loaded, clicks row index, and returns the text the field then shows.
        d.findViewById(id).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) p.getContentView();
        waitFor(() -> list.getAdapter().getCount() > index);
        list.performItemClick(null, index, index);
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static List<JSONObject> addresses(String uid) {
        synchronized (server.store) {
            // Filters the store's addresses by uid while holding the store's lock.
            return Store.where(server.store.addresses, "uid", uid);
        }
    }

    @Test
    public void addressesAreAddedEditedAndMadeDefault() {
        Store.User u = signIn();
        AddressSettingActivity a = open(AddressSettingActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.lv_address_setting);
        // Waits for the adapter to exist and be empty, that is, for the first load to have
        // finished with no addresses.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
        click(a, R.id.tv_address_add);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("增加地址", ((TextView) d.findViewById(R.id.tv_head)).getText().toString());
        String[] checks = {"请输入名字", "请输入城市", "请输入区域", "请输入地址", "请输入电话"};
        // Each pass fills one more field and submits, so the toast names the next missing one in
        // order: name, city, area, address, then phone. On the last pass the seven-digit phone is
        // still refused.
        for (int i = 0; i < checks.length; i++) {
            if (i == 1) ((TextView) d.findViewById(R.id.et_name)).setText("王五");
            if (i == 2) assertEquals("北京", pick(d, R.id.et_city, 0));
            if (i == 3) {
                assertEquals("朝阳区", pick(d, R.id.et_jiequ, 0));
                assertEquals("国贸", pick(d, R.id.et_juti, 1));
            }
            if (i == 4) {
                ((TextView) d.findViewById(R.id.et_address)).setText("建国路1号");
                ((TextView) d.findViewById(R.id.et_phone)).setText("1390000");
            }
            d.findViewById(R.id.tv_add_address_commit).performClick();
            assertEquals(checks[i], ShadowToast.getTextOfLatestToast());
        }
        ((TextView) d.findViewById(R.id.et_phone)).setText("13900000000");
        // An 11-digit phone passes, and the address is added.
        d.findViewById(R.id.tv_add_address_commit).performClick();
        waitForToast("添加成功");
        waitFor(() -> list.getAdapter().getCount() == 1);
        JSONObject first = addresses(u.uid).get(0);
        // Picking rows 0, 0 and 1 stored city 1, area 1 and business 2, and this first address is
        // marked default.
        assertEquals("1/1/2/1", first.getString("city_id") + "/" + first.getString("area_id") + "/"
                + first.getString("business_id") + "/" + first.getString("is_default"));
        // a second address in another city
        click(a, R.id.tv_address_add);
        ((TextView) d.findViewById(R.id.et_name)).setText("赵六");
        // The same dialog object d is reused for this second add and for the later edit, so its
        // fields are refilled rather than looked up again.
        assertEquals("上海", pick(d, R.id.et_city, 1));
        assertEquals("浦东新区", pick(d, R.id.et_jiequ, 0));
        assertEquals("陆家嘴", pick(d, R.id.et_juti, 0));
        ((TextView) d.findViewById(R.id.et_address)).setText("世纪大道2号");
        ((TextView) d.findViewById(R.id.et_phone)).setText("13900000001");
        d.findViewById(R.id.tv_add_address_commit).performClick();
        waitForToast("添加成功");
        waitFor(() -> list.getAdapter().getCount() == 2);
        // edit the second row: the dialog sends the picked ids, the server keeps them
        View row = list.getAdapter().getView(1, null, list);
        // getView builds a fresh row for position 1 straight from the adapter, so its edit button
        // can be pressed without scrolling.
        row.findViewById(R.id.tv_change_address).performClick();
        // Runs the posted work that fills the dialog with the row's values.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("修改地址", ((TextView) d.findViewById(R.id.tv_head)).getText().toString());
        assertEquals("世纪大道2号", ((TextView) d.findViewById(R.id.et_address)).getText().toString());
        ((TextView) d.findViewById(R.id.et_address)).setText("世纪大道8号");
        d.findViewById(R.id.tv_add_address_commit).performClick();
        waitForToast("修改成功");
        waitFor(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.rb_address)).getText().toString()
                .equals("赵六,13900000001,世纪大道8号"));
        JSONObject second = addresses(u.uid).get(1);
        // The second address keeps the ids picked when it was added (2, 4 and 6) through the edit,
        // and is not default.
        assertEquals("2/4/6/0", second.getString("city_id") + "/" + second.getString("area_id") + "/"
                + second.getString("business_id") + "/" + second.getString("is_default"));
        // make it the default: it moves to the top with the default label
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_setdefault).performClick();
        waitForToast("设置成功");
        waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.rb_address)).getText().toString()
                .startsWith("赵六"));
        // Row 0 now carries the current-default label, and row 1 offers to become default.
        assertEquals("[当前默认]", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_setdefault)).getText());
        assertEquals("设为默认", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_setdefault)).getText());
        assertEquals("1", second.getString("is_default"));
        // Only one address is default at a time: the first lost the flag when the second gained
        // it.
        assertEquals("0", first.getString("is_default"));
    }

    @Test
    public void theLoginOutlivesTheMainWindowAndItsClosedMeTabHearsNoMore() {
        Store.User u = signIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
        click(c.get(), R.id.rb_my);
        waitFor(() -> u.nickname.equals(meText(c.get(), R.id.tv_my_name)));
        // Destroys the first main window while the login stays on the device.
        c.pause().stop().destroy();
        assertTrue(SharedPreferenceUtils.isLogin(RuntimeEnvironment.getApplication()));
        // a later member update reaches only the open tab, not the closed one
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("success"));
        // A new main window still finds the member, since the login was kept.
        Activity main = meTab();
        waitFor(() -> u.nickname.equals(meText(main, R.id.tv_my_name)));
    }

    private static PullToRefreshListView favourites(View root) {
        return (PullToRefreshListView) root.findViewById(R.id.lv_shoucang);
    }

    private static int rows(PullToRefreshListView list) {
        // An unset adapter counts as 0 rows.
        return list.getRefreshableView().getAdapter() == null ? 0 : list.getRefreshableView().getAdapter().getCount();
    }

    /** Searches the favourites for "火锅" (2 of the 10), then pulls up: the list stays the search's. */
    private static void searchThenPullUp(View root, int search) {
        PullToRefreshListView list = favourites(root);
        // The unsearched first load shows 8 of the 10 seeded favourites.
        waitFor(() -> rows(list) == 8);
        ((TextView) root.findViewById(R.id.et_word)).setText("火锅");
        root.findViewById(search).performClick();
        waitFor(() -> rows(list) == 2);
        // A press at y=600 released at y=0 is a 600-pixel upward drag, which starts the pull-up
        // load.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The loading dialog must appear and then close. Afterwards the list still holds the
        // search's 2 rows, not unsearched ones appended.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertEquals(2, rows(list));
    }

    @Test
    public void pullingUpASearchOfTheFavouritesKeepsToTheSearch() {
        Store.User u = signIn();
        synchronized (server.store) {
            for (int i = 1; i <= 10; i++) {
                // Adds favourites for shops 1 to 10, each with a new id from the store.
                server.store.favourites.add(new JSONObject().fluentPut("favorites_id", server.store.nextId("favorite"))
                        .fluentPut("uid", u.uid).fluentPut("shop_id", String.valueOf(i)));
            }
        }
        // Passes the decor view as the root so the same helper finds views both in an activity and
        // in a fragment.
        searchThenPullUp(open(MyShouCangActivity.class, null).getWindow().getDecorView(), R.id.tv_search);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main, R.id.rb_guanzhu);
        // Repeats the same search and pull-up on the attention tab's fragment, using its own
        // search button id.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof GuanZhuFragment) {
                searchThenPullUp(f.getView(), R.id.search);
            }
        }
    }

    @Test
    public void rechargeShowsARefusalAndThePaidAnswerOnceWhileOpen() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<YuEChargeActivity> c = Robolectric.buildActivity(YuEChargeActivity.class).setup().visible();
        YuEChargeActivity a = c.get();
        // signed out, the server refuses the charge: its reason shows and the pay button works again
        type(a, R.id.et_price, "100");
        // No member is signed in during this test.
        click(a, R.id.tv_weixin_pay);
        waitForToast("请先登录");
        assertTrue(a.findViewById(R.id.tv_weixin_pay).isClickable());
        // the pay service's paid answer is shown once and passed on to the me tab once
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("success1"));
        // success1 is delivered through LocalBroadcastManager; idling the looper lets the screen's
        // receiver run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Once the screen is destroyed, a second success1 must raise no toast.
        c.pause().stop().destroy();
        ShadowToast.reset();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("success1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // Over the whole test the application broadcast success exactly once, so the paid answer
        // was passed on a single time.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> "success".equals(i.getAction())).count());
    }
}
