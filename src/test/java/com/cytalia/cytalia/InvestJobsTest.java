/*
 * Drives the investment screens end to end under Robolectric. A project's details open the buy
 * screen, an amount typed there opens the submit screen, and tapping pay asks for the pay password
 * in a dialog before a success dialog appears. The private helpers chain in that order: payScreen
 * feeds submitFrom, and submit feeds pay and tapSuccessOk, so each test can start at the step it
 * checks. Every test logs in first, and later assertions read back the effect of earlier steps,
 * such as 50000 available before and 49000 after a 1000 investment.
 */
package com.cytalia.cytalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.cytalia.activity.CompanyInvestDeatailsActivity;
import com.cytalia.cytalia.activity.CouponsListActivity;
import com.cytalia.cytalia.activity.FinancingPayActivity;
import com.cytalia.cytalia.activity.FinancingPaySubmitActivity;
import com.cytalia.cytalia.activity.FlexibleInvestActivity;
import com.cytalia.cytalia.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: investing in a project, with a coupon, and in the flexible product. */
public class InvestJobsTest extends AppTest {

    /** Project 1's buy screen, opened from its details. */
    private static Activity payScreen() {
        Activity d = detail(1, "1");
        d.findViewById(R.id.btn_pay).performClick();
        // next reads the intent the details screen started, and open turns that intent into the
        // running FinancingPayActivity that is returned.
        return open(FinancingPayActivity.class, next(d, FinancingPayActivity.class));
    }

    /** From project 1's details to the submit screen with the given amount. */
    private static FinancingPaySubmitActivity submit(String amount) {
        return submitFrom(payScreen(), amount);
    }

    private static FinancingPaySubmitActivity submitFrom(Activity pay, String amount) {
        // The amount is typed before the tap because the tap is what checks it. waitForNext is
        // used rather than next because the submit screen starts only once that check has
        // answered, not during the click.
        type(pay, R.id.edit_money, amount);
        pay.findViewById(R.id.btn_pay).performClick();
        return open(FinancingPaySubmitActivity.class, waitForNext(pay, FinancingPaySubmitActivity.class));
    }

    /** Taps 付款, types the pay password and confirms; returns what was toasted. */
    private static String pay(Activity submit, String pin) {
        submit.findViewById(R.id.btn_pay).performClick();
        // Idling the main looper lets the password dialog show before getLatestDialog reads it, so
        // the lookup does not return an older dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_pay)).setText(pin);
        // The toast count is taken before confirming, so the wait below ends on a toast raised by
        // this payment rather than one shown earlier.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return toast();
    }

    private static void tapSuccessOk() {
        AlertDialog ok = (AlertDialog) ShadowDialog.getLatestDialog();
        // The success dialog's view is a bare TextView, so its text is compared directly. Idling
        // after OK lets the screen act on the button before the caller reads the next intent.
        assertEquals("投资成功", ((TextView) shadowOf(ok).getView()).getText().toString());
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The unused coupons the user's own coupon screen lists. */
    private static int unusedCoupons() {
        CouponsListActivity mine = open(CouponsListActivity.class);
        ListView lv = mine.findViewById(R.id.lv_myCoupons);
        // A count above one means at least one coupon besides the header has arrived; a user with
        // no unused coupons never meets this wait.
        waitFor(() -> lv.getAdapter().getCount() > 1);
        return lv.getAdapter().getCount() - 1;    // the filter header
    }

    @Test
    public void investingPaysAndTheProjectShowsLessLeftToInvest() throws Exception {
        login("zhangsan");
        // Investing 1000 from an available 50000 leaves 50000 − 1000 = 49000, and with no coupon
        // chosen the coupon row still prompts for one.
        FinancingPaySubmitActivity submit = submit("1000");
        assertEquals("¥ 1000.00", text(submit, R.id.tv_invest_amount));
        assertEquals("¥ 50000.00", text(submit, R.id.tv_user_total_money));
        assertEquals("¥ 49000.00", text(submit, R.id.tv_pay_after_balance));
        assertEquals("请选择优惠券", text(submit, R.id.tv_choose_coupon));

        assertEquals("投资成功", pay(submit, "123456"));
        tapSuccessOk();
        // After OK, the submit screen starts the project's details again and finishes itself.
        Intent back = next(submit, CompanyInvestDeatailsActivity.class);
        assertTrue(submit.isFinishing());
        Activity again = open(CompanyInvestDeatailsActivity.class, back);
        // The project had 40000 left to invest, and the 1000 just paid brings it to 39000. The
        // value is polled because the new details screen fills it in later.
        waitFor(() -> text(again, R.id.tv_CanInvestMoney).equals("39000元"));
    }

    @Test
    public void emptyOrTooLargeAmountIsStoppedByADialog() throws Exception {
        login("zhangsan");
        Activity pay = payScreen();
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请输入金额！", dialogMessage());
        // 40000.01 is one cent over the 40000 still open on project 1, the smallest amount that
        // must be refused as too large.
        type(pay, R.id.edit_money, "40000.01");
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("输入金额大于可投金额", dialogMessage());
        // A lone decimal point is treated like an empty amount.
        type(pay, R.id.edit_money, ".");
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请输入金额！", dialogMessage());
        // Half a second of real time gives any late answer a chance to start an activity before
        // the test asserts that none was started.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void aFailedCheckGivesTheBuyButtonBack() throws Exception {
        login("zhangsan");
        Activity pay = payScreen();
        type(pay, R.id.edit_money, "1000");
        // After the failed check, the restored button text and the hidden progress view show the
        // screen can be tapped again.
        whileServerFails(() -> pay.findViewById(R.id.btn_pay).performClick());
        assertEquals("购买", text(pay, R.id.btn_pay));
        assertEquals(View.GONE, pay.findViewById(R.id.progress_pay).getVisibility());
    }

    @Test
    public void leavingThePayScreenBeforeTheCheckAnswersCrashesNothing() throws Exception {
        login("zhangsan");
        Activity d = detail(1, "1");
        d.findViewById(R.id.btn_pay).performClick();
        // A controller is built directly so leaveBeforeAnswer can drive the activity's lifecycle
        // while the check is outstanding.
        ActivityController<FinancingPayActivity> c =
                Robolectric.buildActivity(FinancingPayActivity.class, next(d, FinancingPayActivity.class)).setup();
        type(c.get(), R.id.edit_money, "1000");
        leaveBeforeAnswer(c, () -> c.get().findViewById(R.id.btn_pay).performClick());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void wrongPayPasswordOrTooSmallBalanceIsRefusedAndChangesNothing() throws Exception {
        login("lisi888");
        // This user's balance is 2000, so 1500 passes the balance check and reaches the password
        // step, where the wrong password is refused and no success fragment is added.
        FinancingPaySubmitActivity submit = submit("1500");
        assertEquals("支付密码错误", pay(submit, "123456"));
        assertNull(submit.getSupportFragmentManager().findFragmentByTag("success"));

        Activity d = detail(1, "1");
        assertEquals("40000元", text(d, R.id.tv_CanInvestMoney));
        d.findViewById(R.id.btn_pay).performClick();
        Activity pay = open(FinancingPayActivity.class, next(d, FinancingPayActivity.class));
        // 3000 is over the 2000 balance, so the buy screen refuses it with a toast and starts no
        // submit screen.
        type(pay, R.id.edit_money, "3000");
        pay.findViewById(R.id.btn_pay).performClick();
        waitForToast("可用余额不足");
        assertNull(shadowOf(pay).getNextStartedActivity());
        // The project is still at 40000 and a new submit screen shows the balance still at 2000,
        // so neither refusal moved money.
        assertEquals("¥ 2000.00", text(submit("1500"), R.id.tv_user_total_money));
    }

    @Test
    public void aPickedCouponIsReturnedAndSpentByThePayment() throws Exception {
        login("zhangsan");
        assertEquals(3, unusedCoupons());
        FinancingPaySubmitActivity submit = submit("1000");
        Intent list = pickCoupon(submit);
        assertEquals("点击取消优惠券", text(submit, R.id.tv_choose_coupon));
        assertEquals("-¥ 20.00", text(submit, R.id.tv_coupon));
        // The chosen coupon is worth 20, so the balance after paying is 50000 − 1000 + 20 = 49020.
        assertEquals("¥ 49020.00", text(submit, R.id.tv_pay_after_balance));
        // The coupon list was opened with isSendCoupons set, so it returns a choice to the caller.
        assertTrue(list.getBooleanExtra("isSendCoupons", false));

        assertEquals("投资成功", pay(submit, "123456"));
        // Paying spends the coupon: unused coupons go from 3 to 2, and a new submit screen reads
        // the balance as 49020.
        assertEquals(2, unusedCoupons());
        assertEquals("¥ 49020.00", text(submit("100"), R.id.tv_user_total_money));
    }

    @Test
    public void aSecondTapDropsTheCouponSoThePaymentKeepsIt() throws Exception {
        login("zhangsan");
        FinancingPaySubmitActivity submit = submit("1000");
        pickCoupon(submit);
        // With a coupon chosen, tapping the row again clears it in place instead of opening the
        // list.
        submit.findViewById(R.id.layout_choose_coupon).performClick();
        assertNull(shadowOf(submit).getNextStartedActivity());
        assertEquals("请选择优惠券", text(submit, R.id.tv_choose_coupon));
        assertEquals("¥ 49000.00", text(submit, R.id.tv_pay_after_balance));

        assertEquals("投资成功", pay(submit, "123456"));
        // Because the coupon was dropped before paying, all three stay unused and the full 1000 is
        // taken, leaving 49000.
        assertEquals(3, unusedCoupons());
        assertEquals("¥ 49000.00", text(submit("100"), R.id.tv_user_total_money));
    }

    /** Opens the coupon list from the submit screen, taps the first coupon, hands the result back. */
    private static Intent pickCoupon(FinancingPaySubmitActivity submit) {
        submit.findViewById(R.id.layout_choose_coupon).performClick();
        Intent list = next(submit, CouponsListActivity.class);
        CouponsListActivity coupons = open(CouponsListActivity.class, list);
        ListView lv = coupons.findViewById(R.id.lv_myCoupons);
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        assertTrue(coupons.isFinishing());
        // The list closes with result code 1, and receiveResult delivers that result to the submit
        // screen against the intent that opened the list, as happens on a real return.
        assertEquals(1, shadowOf(coupons).getResultCode());
        shadowOf(submit).receiveResult(list, 1, shadowOf(coupons).getResultIntent());
        return list;
    }

    @Test
    public void flexibleProductIsBoughtAndLeadsToTheUserCentre() throws Exception {
        login("zhangsan");
        MainActivity home = open(MainActivity.class);
        home.findViewById(R.id.tv_GotoFlexible).performClick();
        FlexibleInvestActivity flexible = open(FlexibleInvestActivity.class, next(home, FlexibleInvestActivity.class));
        // The flexible product's figures arrive later, so the rate is polled before the other two
        // labels are read.
        waitFor(() -> text(flexible, R.id.tv_FlexibleRate).equals("5.2%"));
        assertEquals("可投金额：320000元", text(flexible, R.id.tv_FlexibleNeed));
        assertEquals("投资期限：30天", text(flexible, R.id.tv_FlexibleDuration));
        flexible.findViewById(R.id.btn_FlexiblePay).performClick();
        Intent i = next(flexible, FinancingPayActivity.class);
        // The flexible product opens the same buy screen, with investType 5 in its intent.
        assertEquals(5, i.getIntExtra("investType", 0));
        Activity pay = open(FinancingPayActivity.class, i);
        FinancingPaySubmitActivity submit = submitFrom(pay, "100");
        assertEquals("30天", text(submit, R.id.tv_term));

        assertEquals("投资成功", pay(submit, "123456"));
        tapSuccessOk();
        // Success here leads to MainActivity rather than a details screen, and all three purchase
        // screens finish on the way.
        Intent main = next(submit, MainActivity.class);
        assertTrue(flexible.isFinishing() && pay.isFinishing() && submit.isFinishing());
        MainActivity user = open(MainActivity.class, main);
        // The main pager lands on page 2, and the toolbar shows that page's user-centre title.
        assertEquals(2, ((ViewPager) user.findViewById(R.id.pager_main)).getCurrentItem());
        assertEquals("用户中心", ((Toolbar) user.findViewById(R.id.toolbar)).getTitle().toString());

        FlexibleInvestActivity after = open(FlexibleInvestActivity.class);
        // 320000 open before a 100 purchase leaves 320000 − 100 = 319900.
        waitFor(() -> text(after, R.id.tv_FlexibleNeed).equals("可投金额：319900元"));
    }
}
