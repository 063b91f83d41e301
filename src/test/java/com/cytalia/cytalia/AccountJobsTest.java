/*
 * Drives the account screens end to end under Robolectric against AppTest's stub backend: logging
 * in, registering in the login panel and on RegisterActivity, retrieving a password, and the
 * logout an expired token forces. The helpers type into fields and click. They then run the main
 * looper until the toast a reply shows appears, and read started screens from the activity's
 * shadow and issued codes from the backend. Every test relies on AppTest restoring the seed data
 * first, so users such as zhangsan with password abc12345 start the same in each test.
 */
package com.cytalia.cytalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.cytalia.cytalia.activity.LoginActivity;
import com.cytalia.cytalia.activity.LogoActivity;
import com.cytalia.cytalia.activity.MainActivity;
import com.cytalia.cytalia.activity.RegisterActivity;
import com.cytalia.cytalia.activity.RetrievePasswordActivity;
import com.cytalia.cytalia.activity.UserInfoActivity;
import com.cytalia.cytalia.activity.UserManagementActivity;
import com.cytalia.cytalia.entity.User;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: log in, register (login panel and RegisterActivity), retrieve a password, forced logout. */
public class AccountJobsTest extends AppTest {

    /** Clicks and waits for the toast the reply shows. */
    private static void clickForToast(Activity a, int id, String toast) {
        // Resetting first keeps an equal toast from an earlier step from satisfying the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitForToast(toast);
    }

    /** Logs in on the login screen; returns the screen it opens (null if none). */
    private static Intent logIn(LoginActivity login, String name, String password, String toast) {
        type(login, R.id.edit_username, name);
        type(login, R.id.edit_password, password);
        clickForToast(login, R.id.btn_login, toast);
        // getNextStartedActivity removes the start it returns, so each call sees only its own
        // login's screen. Null means the login opened nothing.
        return shadowOf(login).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares the intent's component class name with the expected screen's name.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Obtains a code for the phone on a screen with et_newPassWords / btn_obtain_code; returns the code sent. */
    private static String obtainCode(Activity a, String phone) {
        // On these screens et_newPassWords is the phone field of the code step.
        type(a, R.id.et_newPassWords, phone);
        Button obtain = a.findViewById(R.id.btn_obtain_code);
        obtain.performClick();
        // Waits until the backend has issued a code and the button shows the countdown's first
        // tick. The tick text is (millisUntilFinished + 999) / 1000 seconds, so it reads 30 while
        // 29001 to 30000 ms remain.
        waitFor(() -> backend().lastCode(phone) != null && "30秒后重新获取".equals(obtain.getText().toString()));
        // The countdown holds the button unclickable until its onFinish.
        assertFalse(obtain.isClickable());
        return backend().lastCode(phone);
    }

    /**
     * Covers the whole session: saved preferences, a token the server accepts, and a remembered
     * user on the next login screen.
     */
    @Test
    public void loginFromGuideSavesSessionOpensMainAndIsRememberedNextTime() {
        LogoActivity logo = open(LogoActivity.class);
        // The guide screen's login button must start LoginActivity; next() checks that and passes
        // its intent on.
        logo.findViewById(R.id.btn_login).performClick();
        LoginActivity login = open(LoginActivity.class, next(logo, LoginActivity.class));
        Intent main = logIn(login, "zhangsan", "abc12345", "登录成功");
        assertOpens(MainActivity.class, main);
        // The stored session holds the user id under ID and sets the logged-in flag.
        assertEquals(1, prefs().getInt(ID, 0));
        assertTrue(prefs().getBoolean("is_Logined", false));
        // the stored token is the server's: the user centre loads with it
        MainActivity home = open(MainActivity.class, main);
        waitFor(() -> "zhangsan".equals(text(home, R.id.tv_user_name)));

        // A fresh login screen prefills the last user's name and loads that user's avatar.
        LoginActivity again = open(LoginActivity.class);
        assertEquals("zhangsan", text(again, R.id.edit_username));
        ImageView head = again.findViewById(R.id.img_user_header);
        waitForImage(head, 48); // img/head.png
        String firstToken = prefs().getString(TOKEN, null);
        assertOpens(MainActivity.class, logIn(again, "zhangsan", "abc12345", "登录成功"));
        // Each login fetches a new token from the server, so the stored one changes.
        assertNotEquals(firstToken, prefs().getString(TOKEN, null));
        // Logging in twice as the same user still keeps a single User row.
        assertEquals(1, DataSupport.findAll(User.class).size());
    }

    @Test
    public void loginRefusesBadFormatsAndWrongPasswordStoringNothing() {
        LoginActivity login = open(LoginActivity.class);
        // Each refusal opens no screen and shows its own toast.
        assertNull(logIn(login, "z", "abc12345", "用户名格式不正确"));
        assertNull(logIn(login, "zhangsan", "abc", "密码格式不正确"));
        // abc123456 is well formed but is not zhangsan's password abc12345, so only the server can
        // refuse it.
        assertNull(logIn(login, "zhangsan", "abc123456", "用户名或密码错误"));
        // No refused login may leave a preference or a user row behind.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(DataSupport.findAll(User.class).isEmpty());
    }

    @Test
    public void loginAndRegisterRequestsLostOnTheNetworkGiveTheirButtonsBack() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edit_username, "zhangsan");
        type(login, R.id.edit_password, "abc12345");
        // The click happens while the server is locked, and the failures arrive afterwards. The
        // button must then show its label again.
        whileServerFails(() -> login.findViewById(R.id.btn_login).performClick());
        assertEquals("登录", text(login, R.id.btn_login));
        // Switches the login screen to its register panel.
        login.findViewById(R.id.btn_register).performClick();
        type(login, R.id.edit_verification_code, obtainCode(login, "13900000009"));
        whileServerFails(() -> login.findViewById(R.id.btn_next).performClick());
        assertEquals("下一步", text(login, R.id.btn_next));
        // The code obtained before the failure still verifies, so the panel moves on.
        clickForToast(login, R.id.btn_next, "验证成功");
        type(login, R.id.edit_register_username, "zhaoliu9");
        type(login, R.id.edit_register_password, "pass1234");
        type(login, R.id.edit_password_confirm, "pass1234");
        whileServerFails(() -> login.findViewById(R.id.btn_confirm).performClick());
        assertEquals("注册", text(login, R.id.btn_confirm));
    }

    @Test
    public void registerInLoginPanelThenLogInAsNewUser() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.btn_register).performClick();
        String code = obtainCode(login, "13900000009");
        // Runs the 30 s countdown to its end, where onFinish makes the button clickable again.
        pass(30000);
        assertTrue(login.findViewById(R.id.btn_obtain_code).isClickable());
        type(login, R.id.edit_verification_code, code);
        clickForToast(login, R.id.btn_next, "验证成功");
        type(login, R.id.edit_register_username, "zhaoliu9");
        type(login, R.id.edit_register_password, "pass1234");
        type(login, R.id.edit_password_confirm, "pass1234");
        clickForToast(login, R.id.btn_confirm, "注册成功");
        // After registering, the login field already holds the new name.
        assertEquals("zhaoliu9", text(login, R.id.edit_username));
        assertOpens(MainActivity.class, logIn(login, "zhaoliu9", "pass1234", "登录成功"));
    }

    @Test
    public void registerPanelRefusesBadPhoneWrongCodeAndMismatchedPasswords() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.btn_register).performClick();
        // Seven digits fail the phone format, so the toast comes at once and no code is issued.
        type(login, R.id.et_newPassWords, "1390000");
        login.findViewById(R.id.btn_obtain_code).performClick();
        assertEquals("手机号码格式不正确", toast());
        assertNull(backend().lastCode("1390000"));

        String code = obtainCode(login, "13900000009");
        // Types a code sure to differ from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(login, R.id.edit_verification_code, code.equals("000000") ? "111111" : "000000");
        clickForToast(login, R.id.btn_next, "验证码错误或已过期");
        // The panel's second step stays hidden after a wrong code.
        assertFalse(login.findViewById(R.id.layout_register_next).isShown());

        type(login, R.id.edit_verification_code, code);
        clickForToast(login, R.id.btn_next, "验证成功");
        type(login, R.id.edit_register_username, "zhaoliu9");
        type(login, R.id.edit_register_password, "pass1234");
        type(login, R.id.edit_password_confirm, "pass4321");
        login.findViewById(R.id.btn_confirm).performClick();
        // The toast is read straight after the click, so this check needs no server reply.
        assertEquals("两次输入的密码不一致", toast());
        // The mismatch registered nothing, so a login with the first password is refused.
        assertNull(logIn(login, "zhaoliu9", "pass1234", "用户名或密码错误"));
    }

    @Test
    public void registerScreenFromGuideCreatesUserAndReturnsToLogin() {
        LogoActivity logo = open(LogoActivity.class);
        logo.findViewById(R.id.btn_register).performClick();
        RegisterActivity reg = open(RegisterActivity.class, next(logo, RegisterActivity.class));
        type(reg, R.id.edit_verification_code, obtainCode(reg, "13900000008"));
        // A name with Chinese characters and an underscore registers, and it can log in.
        type(reg, R.id.edit_register_username, "小明_01");
        type(reg, R.id.edit_register_password, "pass1234");
        type(reg, R.id.edit_password_confirm, "pass1234");
        clickForToast(reg, R.id.btn_register, "注册成功");
        // Success finishes the register screen and starts LoginActivity.
        assertTrue(reg.isFinishing());
        LoginActivity login = open(LoginActivity.class, next(reg, LoginActivity.class));
        assertOpens(MainActivity.class, logIn(login, "小明_01", "pass1234", "登录成功"));
    }

    @Test
    public void registerScreenRefusesWrongCodeAndKnownPhone() {
        RegisterActivity reg = open(RegisterActivity.class);
        String code = obtainCode(reg, "13900000008");
        type(reg, R.id.edit_verification_code, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.edit_register_username, "zhaoliu9");
        type(reg, R.id.edit_register_password, "pass1234");
        type(reg, R.id.edit_password_confirm, "pass1234");
        clickForToast(reg, R.id.btn_register, "验证码错误或已过期");
        // A wrong code opens no screen.
        assertNull(shadowOf(reg).getNextStartedActivity());

        // 13800000001 belongs to a seeded user, so the code request is refused and no countdown
        // holds the button.
        type(reg, R.id.et_newPassWords, "13800000001");
        clickForToast(reg, R.id.btn_obtain_code, "该手机号已注册");
        assertTrue(reg.findViewById(R.id.btn_obtain_code).isClickable());
        type(reg, R.id.edit_verification_code, code);
        ShadowToast.reset();
        // Even with the right code typed, registering the known phone is refused.
        reg.findViewById(R.id.btn_register).performClick();
        assertEquals("该手机号已注册", toast());
    }

    @Test
    public void retrievePasswordWithResentCodeReplacesTheLoginPassword() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.btn_retrieve).performClick();
        RetrievePasswordActivity r = open(RetrievePasswordActivity.class, next(login, RetrievePasswordActivity.class));
        type(r, R.id.et_newPassWords, "13800000001");
        // On the phone step, btn_next asks for a code. It then swaps in the code step, which shows
        // tv_phone.
        r.findViewById(R.id.btn_next).performClick();
        waitFor(() -> r.findViewById(R.id.tv_phone) != null);
        assertEquals("13800000001", text(r, R.id.tv_phone));
        String first = backend().lastCode("13800000001");
        Button resend = r.findViewById(R.id.btn_obtain_code);
        // The first code's countdown has to end before resend becomes clickable.
        pass(30000);
        resend.performClick();
        // Waits until the backend holds a newer code for the phone than the first one.
        waitFor(() -> !first.equals(backend().lastCode("13800000001")));
        type(r, R.id.edit_verification_code, backend().lastCode("13800000001"));
        r.findViewById(R.id.btn_next).performClick();
        waitFor(() -> r.findViewById(R.id.btn_confirm) != null);
        // On the last step the same field id takes the new password.
        type(r, R.id.et_newPassWords, "newpass99");
        type(r, R.id.edit_password_confirm, "newpass99");
        clickForToast(r, R.id.btn_confirm, "密码修改成功");
        // Success returns to LoginActivity.
        next(r, LoginActivity.class);

        // Reuses the first login screen: the old password is now refused and the new one works.
        assertNull(logIn(login, "zhangsan", "abc12345", "用户名或密码错误"));
        assertOpens(MainActivity.class, logIn(login, "zhangsan", "newpass99", "登录成功"));
    }

    @Test
    public void retrievePasswordRefusesUnknownPhoneWrongCodeAndMismatchedPasswords() {
        RetrievePasswordActivity r = open(RetrievePasswordActivity.class);
        type(r, R.id.et_newPassWords, "13900000000");
        // An unregistered phone is refused, and the code step never appears.
        clickForToast(r, R.id.btn_next, "该手机号未注册");
        assertNull(r.findViewById(R.id.tv_phone));

        type(r, R.id.et_newPassWords, "13800000002");
        r.findViewById(R.id.btn_next).performClick();
        waitFor(() -> r.findViewById(R.id.tv_phone) != null);
        String code = backend().lastCode("13800000002");
        type(r, R.id.edit_verification_code, code.equals("000000") ? "111111" : "000000");
        clickForToast(r, R.id.btn_next, "验证码错误或已过期");
        // After a wrong code, the new-password step is not reached.
        assertNull(r.findViewById(R.id.btn_confirm));

        type(r, R.id.edit_verification_code, code);
        r.findViewById(R.id.btn_next).performClick();
        waitFor(() -> r.findViewById(R.id.btn_confirm) != null);
        type(r, R.id.et_newPassWords, "newpass99");
        type(r, R.id.edit_password_confirm, "newpass98");
        r.findViewById(R.id.btn_confirm).performClick();
        assertEquals("两次输入的密码不一致", toast());
        // Mismatched passwords open no screen.
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void leavingLoginOrRetrievePasswordBeforeTheReplyCrashesNothing() {
        // Built through a controller so the test can pause, stop and destroy the screen.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.edit_username, "zhangsan");
        type(login.get(), R.id.edit_password, "abc12345");
        // The reply reaches a destroyed screen; the test passes if settle() ends with no
        // exception.
        leaveBeforeAnswer(login, () -> login.get().findViewById(R.id.btn_login).performClick());

        ActivityController<RetrievePasswordActivity> c = Robolectric.buildActivity(RetrievePasswordActivity.class).setup();
        RetrievePasswordActivity r = c.get();
        type(r, R.id.et_newPassWords, "13800000001");
        r.findViewById(R.id.btn_next).performClick();
        waitFor(() -> r.findViewById(R.id.tv_phone) != null);
        type(r, R.id.edit_verification_code, backend().lastCode("13800000001"));
        leaveBeforeAnswer(c, () -> r.findViewById(R.id.btn_next).performClick());
    }

    @Test
    public void expiredTokenAnsweredAfterLeavingShowsNoDialogAndOnReturnLogsOut() throws Exception {
        // Fetching a second token leaves the first one stale, as a later login would.
        String stale = token("zhangsan");
        token("zhangsan");
        for (Class<? extends Activity> screen : Arrays.asList(UserInfoActivity.class, UserManagementActivity.class)) {
            // Each screen starts from a stored session that holds the stale token.
            prefs().edit().putInt(ID, 1).putString(TOKEN, stale).putBoolean("is_Logined", true).commit();
            ActivityController<? extends Activity> left = Robolectric.buildActivity(screen);
            // An instance destroyed before its reply must take the expired-token answer without
            // crashing.
            leaveBeforeAnswer(left, left::setup);
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            ActivityController<? extends Activity> away = Robolectric.buildActivity(screen);
            // Holding the lock keeps the server from answering until the screen is stopped.
            synchronized (backend()) {
                away.setup().pause().stop();
            }
            settle();
            // A stopped screen shows no dialog for the expired token.
            assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
            away.restart().resume();
            // Coming back to the screen must raise a new dialog.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        }
    }

    @Test
    public void expiredTokenOnUserCentreAndAccountPageLogsOutOnConfirm() throws Exception {
        String stale = token("zhangsan");
        token("zhangsan"); // a later login replaces the token
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, UserManagementActivity.class)) {
            prefs().edit().putInt(ID, 1).putString(TOKEN, stale).putBoolean("is_Logined", true).commit();
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Activity a = open(screen);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("登录已失效，请重新登录", shadowOf(dialog).getTitle().toString());
            // Drains every recorded start, so next() below sees only the one the confirm button
            // makes.
            while (shadowOf(a).getNextStartedActivity() != null) {
                // drop what the screen opened before the dialog
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs what the click posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming clears every stored preference and then opens LoginActivity.
            assertTrue(prefs().getAll().isEmpty());
            next(a, LoginActivity.class);
        }
    }
}
