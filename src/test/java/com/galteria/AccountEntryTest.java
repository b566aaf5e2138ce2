/*
 * Drives the sign-in, registration and password-reset screens under Robolectric against the server
 * object. Each test checks the toasts shown, the screens started, the scheme each endpoint was
 * called with, and what ends up in shared preferences and in the server's store. SMS codes are
 * read back from the server so each flow can finish. Every registration or reset is then confirmed
 * by signing in again through the login helper.
 */
package com.galteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.galteria.galteria2.R;
import com.galteria.ui.FindPassWord;
import com.galteria.ui.LoginActivity;
import com.galteria.ui.RegisterActivity;
import com.galteria.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Signing in, registering and resetting the password, through LoginActivity, RegisterActivity and FindPassWord. */
public class AccountEntryTest extends AppTestBase {

    @Test
    public void loginStoresTheUserAndTellsTheTabs() {
        Store.User user = newUser("secret1");
        String uid = login(user.account, "secret1");
        assertEquals(user.uid, uid);
        assertEquals("https", server.lastScheme("person", "login"));
        assertEquals(user.account, SharedPreferenceUtils.getUserInfoINfo(RuntimeEnvironment.getApplication()).getAccount());
        assertTrue(SharedPreferenceUtils.isLogin(RuntimeEnvironment.getApplication()));
        // Scans every broadcast the application has sent so far for one whose action is login.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "login".equals(i.getAction())));
    }

    @Test
    public void wrongPasswordOrEmptyFieldsStoreNothing() {
        Store.User user = newUser("secret1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.bt_login);
        // With both fields empty the check happens before any request, so the toast is read at
        // once instead of waited for.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, user.account);
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.bt_login);
        // A wrong password is known only once the server answers, hence the wait. Afterwards the
        // screen must still be open and the stored uid empty.
        waitForToast("账号或密码错误");
        assertTrue(!login.isFinishing());
        assertEquals("", SharedPreferenceUtils.getUid(login));
    }

    @Test
    public void loginLeadsToRegisterAndFindPassword() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        click(login, R.id.tv_find_pwd);
        assertEquals(FindPassWord.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a fresh RegisterActivity for every attempt, with all four fields typed and the
     * agreement box ticked. The callers rely on a code sent from one instance still being accepted
     * by the next form for the same phone.
     */
    private Activity registerForm(String phone, String code, String pwd, String pwd2) {
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_phone_number, phone);
        type(reg, R.id.et_check_code, code);
        type(reg, R.id.et_password, pwd);
        type(reg, R.id.et_password_two, pwd2);
        ((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
        return reg;
    }

    @Test
    public void registerWithTheSmsCodeThenSignIn() {
        String phone = newPhone();
        Activity reg = registerForm(phone, "", "", "");
        click(reg, R.id.tv_getcode);
        waitForToast("验证码已经发送");
        assertEquals("https", server.lastScheme("person", "sendsms"));
        String code = server.smsCode(phone);
        // The password contains &, + and #, which have meaning in URL form encoding. Signing in
        // later with the same string shows they reached the server intact.
        reg = registerForm(phone, code, "a&b+c#12", "a&b+c#12");
        click(reg, R.id.bt_login);
        waitForToast("注册成功");
        assertEquals("https", server.lastScheme("person", "register"));
        assertTrue(reg.isFinishing());
        assertEquals(server.store.byAccount(phone).uid, login(phone, "a&b+c#12"));
    }

    @Test
    public void registerRefusesAWrongCodeAndTwoPasswordsThatDiffer() {
        String phone = newPhone();
        Activity reg = registerForm(phone, "", "", "");
        click(reg, R.id.tv_getcode);
        waitForToast("验证码已经发送");
        String code = server.smsCode(phone);
        // Picks a code that cannot match: if the server's code is 000000 the form gets 111111,
        // otherwise it gets 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        reg = registerForm(phone, wrong, "abc123", "abc123");
        click(reg, R.id.bt_login);
        // The wording of the wrong-code refusal is not fixed here. The test waits for any toast
        // other than the send notice and keeps its text, so the next wait can spot the
        // password-mismatch message by its differing.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals("验证码已经发送"));
        String wrongCodeMsg = ShadowToast.getTextOfLatestToast();
        reg = registerForm(phone, code, "abc123", "abc124");
        click(reg, R.id.bt_login);
        waitFor(() -> !wrongCodeMsg.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!reg.isFinishing());
        // Neither refused attempt creates the account.
        assertNull(server.store.byAccount(phone));
    }

    @Test
    public void findPasswordWithTheSmsCodeSendsANewPasswordThatSignsIn() {
        Store.User user = newUser("oldpwd1");
        Activity find = Robolectric.buildActivity(FindPassWord.class).setup().get();
        type(find, R.id.et_phone, user.account);
        click(find, R.id.tv_getcode);
        waitForToast("验证码已经发送");
        assertEquals("https", server.lastScheme("person", "sendsms"));
        String code = server.smsCode(user.account);
        // Same trick as in registration: a code guaranteed to differ from the real one.
        type(find, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(find, R.id.bt_change);
        waitForToast("验证码错误");
        // A refused code leaves the old password in place.
        assertEquals("oldpwd1", server.store.byAccount(user.account).password);
        type(find, R.id.et_code, code);
        click(find, R.id.bt_change);
        waitForToast("新密码已发送到您的手机");
        assertEquals("https", server.lastScheme("person", "newpwd"));
        // The server sends the new password the same way it sends codes, so smsCode returns it.
        String fresh = server.smsCode(user.account);
        // The login helper returns an empty uid when refused, so the old password no longer works
        // while the new one signs in as the same member.
        assertEquals("", login(user.account, "oldpwd1"));
        assertEquals(user.uid, login(user.account, fresh));
    }

    @Test
    public void findPasswordForAnUnknownAccountSaysSo() {
        Activity find = Robolectric.buildActivity(FindPassWord.class).setup().get();
        type(find, R.id.et_phone, newPhone());
        // Submits with no code at all; the unknown phone alone is reported.
        click(find, R.id.bt_change);
        waitForToast("该账号不存在");
    }
}
