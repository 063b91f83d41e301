/*
 * Robolectric tests of the user centre: the user tab of MainActivity, the account page
 * UserManagementActivity, and the screens its rows open for avatar, phone, email, real name and
 * pay password. Most tests log in a test user, drive the views by clicks and typed text, and wait
 * for a toast or a view state. They then open a fresh account page through account() to see that
 * the change came back in the server's reply. account(), openRow, assertStarted, pull and pick
 * wrap the shared steps. Two tests also attach a RequestEventListener to the app's Volley queue to
 * count replies or record URLs, and remove it afterwards.
 */
package com.cytalia.cytalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cytalia.cytalia.activity.AwardManagerActivity;
import com.cytalia.cytalia.activity.BindingEmailActivity;
import com.cytalia.cytalia.activity.BindingPhoneActivity;
import com.cytalia.cytalia.activity.CashAdvanceActivity;
import com.cytalia.cytalia.activity.ChangeHeadIconActivity;
import com.cytalia.cytalia.activity.ChangeUserInfoActivity;
import com.cytalia.cytalia.activity.LoginActivity;
import com.cytalia.cytalia.activity.LookMoreActivity;
import com.cytalia.cytalia.activity.MainActivity;
import com.cytalia.cytalia.activity.MessageManagerActivity;
import com.cytalia.cytalia.activity.PayPasswordSettingActivity;
import com.cytalia.cytalia.activity.PropertyTotalActivity;
import com.cytalia.cytalia.activity.RealNameProveActivity;
import com.cytalia.cytalia.activity.RechargeReadyActivity;
import com.cytalia.cytalia.activity.TradeRecordsActivity;
import com.cytalia.cytalia.activity.UserManagementActivity;
import com.cytalia.cytalia.activity.WithdrawActivity;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.fragment.PayDialogFragment;
import com.cytalia.cytalia.util.Default;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the user centre, account and security settings, avatar, phone, email, real name, pay password. */
public class UserCentreJobsTest extends AppTest {

    /** The account page as 账户管理 opens it, once its reply is shown. */
    private static UserManagementActivity account() {
        UserManagementActivity a = open(UserManagementActivity.class);
        // The content layout is waited for because it becomes visible once the page has shown its
        // reply, so callers can read its fields straight away.
        waitFor(() -> a.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Drags the page down by 300 px, as a user pulls to refresh. The spinner's view animation, which
     * would then call the refresh listener, is not drawn under Robolectric, so the listener the page
     * registered is called here.
     */
    private static void pull(SwipeRefreshLayout v) throws Exception {
        // All events share one down and event time t. The moves run y = 30, 50, … 310, fifteen
        // steps, so the finger travels 300 px from the down at y = 10, and the layout must report
        // refreshing once released.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 310; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 310, 0));
        assertTrue(v.isRefreshing());
        // mListener is a private field of the support library's SwipeRefreshLayout. Reading it by
        // reflection depends on that name; a library version that renamed it would make
        // getDeclaredField throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }

    /** Taps a row of the account page and builds the screen it opens. */
    private static <T extends Activity> T openRow(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        // The screen is built from the intent that next() returns for the click, so any extras the
        // row puts on that intent reach the new activity.
        return open(screen, next(from, screen));
    }

    /** next(), and the manifest declares the screen. */
    private static void assertStarted(Activity from, Class<?> screen) {
        // resolveActivity gives null for a component the manifest does not declare, so a screen
        // that is started but not declared fails here.
        assertNotNull(from.getPackageManager().resolveActivity(next(from, screen), 0));
    }

    @Test
    public void overviewShowsUserFiguresAndAvatarAndGridOpensEachScreen() throws Exception {
        login("zhangsan");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.imgbtn_user_pressed).performClick();
        ImageView head = main.findViewById(R.id.img_user_header);
        waitFor(() -> "zhangsan".equals(text(main, R.id.tv_user_name)));
        // The image waits are given 48 here and 5 after the 5×3 upload in the avatar test, where 5
        // matches that picture's width.
        waitForImage(head, 48);
        assertEquals("累计收益:1280.50元", text(main, R.id.tv_earnMoney));
        assertEquals("50000.00元", text(main, R.id.tv_user_available_amount));
        assertEquals("77114.72元", text(main, R.id.tv_user_general_assets));
        // When logged in, the go-to-login button is absent from the view tree entirely, not merely
        // hidden.
        assertNull(main.findViewById(R.id.bt_goToLogIn));

        // The order must match the grid's adapter positions, with position 0 opening the account
        // page. The count check below keeps the array and the grid the same length.
        Class<?>[] screens = {UserManagementActivity.class, TradeRecordsActivity.class, PropertyTotalActivity.class,
                AwardManagerActivity.class, MessageManagerActivity.class, LookMoreActivity.class,
                RechargeReadyActivity.class, CashAdvanceActivity.class};
        RecyclerView grid = main.findViewById(R.id.id_recyclerview);
        assertEquals(8, grid.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            // findViewHolderForAdapterPosition returns null for an item that is not laid out, so
            // each position is scrolled to and the looper idled before its holder is clicked.
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertStarted(main, screens[i]);
        }
        head.performClick();
        assertStarted(main, UserManagementActivity.class);
    }

    @Test
    public void overviewLoggedOutShowsDashesAndOverlayWhoseButtonOpensLogin() {
        // The listener only sees requests sent through this queue, so the count below depends on
        // the user centre sending its request through the queue this builder returns.
        RequestQueue queue = RequestQueueBuilder.getInstance(RuntimeEnvironment.getApplication()).build();
        AtomicInteger replies = new AtomicInteger();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            // Volley reports REQUEST_FINISHED whether a request succeeded or failed, so the
            // counter rises even when the logged-out user centre gets an error reply.
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().startsWith(Default.mUserCenterFirst)) {
                replies.incrementAndGet();
            }
        };
        queue.addRequestEventListener(listener);
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.imgbtn_user_pressed).performClick();
        // These dashes and the started login screen are checked right after the tab tap, before
        // any reply has arrived.
        assertEquals("---", text(main, R.id.tv_user_name));
        assertEquals("累计收益:---", text(main, R.id.tv_earnMoney));
        assertEquals("---", text(main, R.id.tv_user_available_amount));
        assertEquals("---", text(main, R.id.tv_user_general_assets));
        assertStarted(main, LoginActivity.class);

        // Waiting for a finished user-centre request means its reply, whatever it is, has been
        // handled before the test checks two things: that no dialog was raised, and, after
        // pass(150), that the overlay button is shown.
        waitFor(() -> replies.get() > 0);
        queue.removeRequestEventListener(listener);
        assertNull(ShadowDialog.getLatestDialog());
        pass(150);
        TextView goToLogin = main.findViewById(R.id.bt_goToLogIn);
        assertEquals("去登录", goToLogin.getText().toString());
        assertTrue(goToLogin.isShown());
        goToLogin.performClick();
        assertStarted(main, LoginActivity.class);
    }

    @Test
    public void accountPageShowsMaskedDetailsAndLogOutLeavesTheUserCentreLoggedOut() throws Exception {
        login("zhangsan");
        UserManagementActivity a = account();
        assertEquals("账户管理", a.getSupportActionBar().getTitle().toString());
        assertEquals("zhangsan", text(a, R.id.tv_UserName));
        assertEquals("张三", text(a, R.id.tv_UserTrueName));
        // The ID number keeps its first 8 and last 6 characters with four stars between (11010119
        // + **** + 011234). The phone number keeps its first 3 and last 4 digits (138****0001).
        assertEquals("11010119****011234", text(a, R.id.tv_IdentityCardNumber));
        assertEquals("已认证", text(a, R.id.tv_isRealName));
        assertEquals("138****0001", text(a, R.id.tv_phoneNumber));
        assertEquals("已绑定", text(a, R.id.tv_isBingdingPhone));
        assertEquals("zhangsan@example.com", text(a, R.id.tv_Email));
        assertEquals("已绑定", text(a, R.id.tv_isBingdingEmail));
        assertEquals("已设置", text(a, R.id.tv_isSetPayPSW));
        // The account reply also writes the email-bound flag to the preferences, which log-out
        // must then clear.
        assertTrue(prefs().getBoolean("is_BindingEmail", false));

        a.findViewById(R.id.bt_exitLogIn).performClick();
        // Log-out must empty the whole preferences file, finish the page and start the login
        // screen. The fresh MainActivity then shows the logged-out dashes.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(a.isFinishing());
        assertStarted(a, LoginActivity.class);
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.imgbtn_user_pressed).performClick();
        assertEquals("---", text(main, R.id.tv_user_name));
        assertStarted(main, LoginActivity.class);
    }

    @Test
    public void accountPageWhoseReplyIsLostStopsSpinningAndShowsTheForm() throws Exception {
        login("zhangsan");
        UserManagementActivity[] a = new UserManagementActivity[1];
        // The activity is captured through a one-element array because the lambda cannot assign a
        // local variable. After the lost reply, the spinner must be gone and the form shown with
        // pull-to-refresh stopped.
        whileServerFails(() -> a[0] = open(UserManagementActivity.class));
        assertEquals(View.GONE, a[0].findViewById(R.id.progressBar5).getVisibility());
        assertEquals(View.VISIBLE, a[0].findViewById(R.id.ll_content).getVisibility());
        assertFalse(((SwipeRefreshLayout) a[0].findViewById(R.id.swipe_RefreshManagement)).isRefreshing());
    }

    @Test
    public void newAvatarFromThePickerIsUploadedAndShownOnTheAccountPage() throws Exception {
        login("zhangsan");
        ChangeHeadIconActivity change = openRow(account(), R.id.ll_ChangeHeadIcon, ChangeHeadIconActivity.class);
        ImageView shown = change.findViewById(R.id.img_head);
        waitForImage(shown, 48);

        Uri empty = Uri.parse("content://media/external/images/media/1");
        // Registering an empty stream makes this first pick a zero-byte picture. It must give the
        // empty-picture toast and leave the screen open.
        shadowOf(change.getContentResolver()).registerInputStream(empty, new ByteArrayInputStream(new byte[0]));
        pick(change, empty);
        waitForToast("图片不能为空");
        assertFalse(change.isFinishing());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // ImageIO writes a real 5×3 PNG so the screen can decode it. After the upload, the account
        // page's avatar is waited for with 5, the picture's width.
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picture = Uri.parse("content://media/external/images/media/2");
        shadowOf(change.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        pick(change, picture);
        waitForToast("头像上传成功");
        assertTrue(change.isFinishing());

        ImageView head = account().findViewById(R.id.CircleHeadImage);
        waitForImage(head, 5);
    }

    /** Taps 从相册选择图片 and answers the system picker it starts with the given picture. */
    private static void pick(Activity change, Uri picture) {
        change.findViewById(R.id.btn_choose_head).performClick();
        Intent picker = shadowOf(change).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(change).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void bindPhoneWithTheTextedCodeAndTheAccountPageShowsItBound() throws Exception {
        login("wangwu66");
        UserManagementActivity a = account();
        assertEquals("未绑定", text(a, R.id.tv_isBingdingPhone));
        BindingPhoneActivity bind = openRow(a, R.id.rl_bangdingTel, BindingPhoneActivity.class);
        type(bind, R.id.et_BindingTel, "13900000003");
        bind.findViewById(R.id.btn_obtain_code).performClick();
        waitForToast("验证码已发送");

        // The wrong code is chosen against the server's last texted code so that it always
        // differs: if that code is 000000, 111111 is typed, otherwise 000000.
        type(bind, R.id.edit_verification_code, "000000".equals(backend().lastCode("13900000003")) ? "111111" : "000000");
        bind.findViewById(R.id.bt_BindingPhone).performClick();
        waitForToast("验证码错误或已过期");
        assertFalse(bind.isFinishing());

        type(bind, R.id.edit_verification_code, backend().lastCode("13900000003"));
        bind.findViewById(R.id.bt_BindingPhone).performClick();
        waitForToast("手机绑定成功");
        assertTrue(bind.isFinishing());

        a = account();
        assertEquals("已绑定", text(a, R.id.tv_isBingdingPhone));
        // 13900000003 is shown masked as 139****0003, keeping the first 3 and last 4 digits.
        assertEquals("139****0003", text(a, R.id.tv_phoneNumber));
    }

    @Test
    public void bindEmailThenChangeItWithTheOldOne() throws Exception {
        login("lisi888");
        UserManagementActivity a = account();
        assertEquals("未绑定", text(a, R.id.tv_isBingdingEmail));
        BindingEmailActivity bind = openRow(a, R.id.rl_yangzhengEmail, BindingEmailActivity.class);
        // The old-email field is hidden while no email is bound and shown once one is. That is how
        // the same screen binds an email first and changes it later.
        assertEquals(View.GONE, bind.findViewById(R.id.et_OldEmail).getVisibility());
        type(bind, R.id.et_NewEmail, "lisi@example.com");
        bind.findViewById(R.id.btn_BindingEmail).performClick();
        waitForToast("邮箱绑定成功");

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_RefreshManagement);
        // Pulling refreshes the page a that is already open, so the bound email must arrive
        // through the refresh, not through a new page.
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("lisi@example.com", text(a, R.id.tv_Email));
        assertEquals("已绑定", text(a, R.id.tv_isBingdingEmail));
        BindingEmailActivity change = openRow(a, R.id.rl_yangzhengEmail, BindingEmailActivity.class);
        assertEquals(View.VISIBLE, change.findViewById(R.id.et_OldEmail).getVisibility());
        type(change, R.id.et_OldEmail, "lisi@example.com");
        type(change, R.id.et_NewEmail, "lisi888@example.org");
        change.findViewById(R.id.btn_BindingEmail).performClick();
        waitForToast("邮箱修改成功");
        assertEquals("lisi888@example.org", text(account(), R.id.tv_Email));
    }

    @Test
    public void leavingBindingOrPayPasswordScreensBeforeTheReplyCrashesNothing() throws Exception {
        login("wangwu66");
        // Each controller is set up directly, and leaveBeforeAnswer is given it along with the
        // click that sends the request. The test passes if leaving before the reply throws
        // nothing. The phone binding first gets a real code so that its bind request is actually
        // sent.
        ActivityController<BindingPhoneActivity> phone = Robolectric.buildActivity(BindingPhoneActivity.class).setup();
        type(phone.get(), R.id.et_BindingTel, "13900000003");
        phone.get().findViewById(R.id.btn_obtain_code).performClick();
        waitForToast("验证码已发送");
        type(phone.get(), R.id.edit_verification_code, backend().lastCode("13900000003"));
        leaveBeforeAnswer(phone, () -> phone.get().findViewById(R.id.bt_BindingPhone).performClick());

        ActivityController<BindingEmailActivity> email = Robolectric.buildActivity(BindingEmailActivity.class).setup();
        type(email.get(), R.id.et_NewEmail, "wangwu@example.com");
        leaveBeforeAnswer(email, () -> email.get().findViewById(R.id.btn_BindingEmail).performClick());

        ActivityController<PayPasswordSettingActivity> pay = Robolectric.buildActivity(PayPasswordSettingActivity.class).setup();
        type(pay.get(), R.id.et_NewPayPassWord, "246810");
        leaveBeforeAnswer(pay, () -> pay.get().findViewById(R.id.btn_setPayPSW).performClick());
    }

    @Test
    public void verifyRealNameOpensWhileUnverifiedAndTheAccountPageShowsTheMaskedNumber() throws Exception {
        login("lisi888");
        UserManagementActivity a = account();
        assertEquals("未认证", text(a, R.id.tv_isRealName));
        RealNameProveActivity prove = openRow(a, R.id.rl_renzhengTrueName, RealNameProveActivity.class);
        type(prove, R.id.et_RealName, "李四");
        // A 10-character ID number must fail the format check and keep the screen open. The
        // 18-character number ending in X is then accepted.
        type(prove, R.id.et_IdCard, "1101011990");
        prove.findViewById(R.id.btn_RealNameProve).performClick();
        waitForToast("身份证号码格式不正确");
        assertFalse(prove.isFinishing());

        type(prove, R.id.et_IdCard, "11010119900202567X");
        prove.findViewById(R.id.btn_RealNameProve).performClick();
        waitForToast("实名认证成功");
        assertTrue(prove.isFinishing());

        a = account();
        assertEquals("已认证", text(a, R.id.tv_isRealName));
        assertEquals("李四", text(a, R.id.tv_UserTrueName));
        assertEquals("11010119****02567X", text(a, R.id.tv_IdentityCardNumber));
        a.findViewById(R.id.rl_renzhengTrueName).performClick();
        // Once the user is verified, tapping the real-name row starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void setPayPasswordFromTheAccountPageClosesOnlyOnSuccess() throws Exception {
        login("wangwu66");
        UserManagementActivity a = account();
        assertEquals("未设置", text(a, R.id.tv_isSetPayPSW));
        RequestQueue queue = RequestQueueBuilder.getInstance(RuntimeEnvironment.getApplication()).build();
        // Volley calls request event listeners from its dispatcher threads as well as the
        // caller's, so a synchronized StringBuffer collects the URLs. Every event appends, so URLs
        // repeat, which the contains check tolerates.
        StringBuffer urls = new StringBuffer();
        RequestQueue.RequestEventListener sent = (request, event) -> urls.append(request.getUrl());
        queue.addRequestEventListener(sent);
        PayPasswordSettingActivity set = openRow(a, R.id.layout_pay_password_setting, PayPasswordSettingActivity.class);
        assertEquals("确认设置", text(set, R.id.btn_setPayPSW));
        type(set, R.id.et_NewPayPassWord, "12ab");
        set.findViewById(R.id.btn_setPayPSW).performClick();
        waitForToast("支付密码须为6位数字");
        assertFalse(set.isFinishing());

        type(set, R.id.et_NewPayPassWord, "246810");
        set.findViewById(R.id.btn_setPayPSW).performClick();
        waitForToast("设置成功");
        assertTrue(set.isFinishing());
        queue.removeRequestEventListener(sent);
        // Only URLs are checked: the password must not appear in any URL, such as in a query
        // string, while request bodies are not examined here.
        assertFalse(urls.toString().contains("246810"));
        assertEquals("已设置", text(account(), R.id.tv_isSetPayPSW));
    }

    @Test
    public void changedPayPasswordOnChangeUserInfoIsWhatInvestingAndWithdrawingAccept() throws Exception {
        login("zhangsan");
        // The account page is loaded first and its result dropped; only the handling of its reply
        // matters before the change screen opens.
        account();
        ChangeUserInfoActivity change = open(ChangeUserInfoActivity.class);
        assertEquals("支付密码设置", change.getSupportActionBar().getTitle().toString());
        assertEquals("确认修改", text(change, R.id.btn_setPayPSW));
        // 654321 is a wrong old password and 123456 the user's current one. After the change, the
        // withdrawal below must reject 123456 and accept 135790.
        type(change, R.id.et_OldPayPassWord, "654321");
        type(change, R.id.et_NewPayPassWord, "135790");
        change.findViewById(R.id.btn_setPayPSW).performClick();
        waitForToast("原支付密码错误");
        assertFalse(change.isFinishing());
        type(change, R.id.et_OldPayPassWord, "123456");
        change.findViewById(R.id.btn_setPayPSW).performClick();
        waitForToast("设置成功");
        assertTrue(change.isFinishing());

        Intent withdrawIntent = new Intent().putExtra("bank_id", 1);
        WithdrawActivity withdraw = open(WithdrawActivity.class, withdrawIntent);
        type(withdraw, R.id.et_WithDrawMoney, "100");
        type(withdraw, R.id.et_PayPassWord, "123456");
        withdraw.findViewById(R.id.btn_withDraw).performClick();
        waitForToast("支付密码错误");
        type(withdraw, R.id.et_PayPassWord, "135790");
        withdraw.findViewById(R.id.btn_withDraw).performClick();
        waitForToast("提现申请已提交");
        assertTrue(withdraw.isFinishing());

        MainActivity host = open(MainActivity.class);
        PayDialogFragment pay = new PayDialogFragment(host);
        Bundle args = new Bundle();
        // The dialog's arguments set financing type 1, investment 1 and 100 as the amount. Idling
        // the looper after show lets the dialog be created, so getDialog is not null.
        args.putInt(PayDialogFragment.BUNDLE_FINANCING_TYPE, 1);
        args.putInt(PayDialogFragment.BUNDLE_INVESTMENT_ID, 1);
        args.putDouble(PayDialogFragment.BUNDLE_PAY_MONEY, 100);
        pay.setArguments(args);
        pay.show(host.getSupportFragmentManager(), "pay");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) pay.getDialog();
        ((TextView) dialog.findViewById(R.id.edit_pay)).setText("135790");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("投资成功");
    }
}
