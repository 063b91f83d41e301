/*
 * Exercises the recharge, withdraw and add-card screens with Robolectric. A recharge goes from an
 * amount and a checkbox to an order screen, whose confirm writes the order into AppConfig, where
 * the test reads it back. A withdrawal takes an amount and a pay password against a card id, and
 * adding a card fills bank, province and city spinners, a phone code and the card details. Results
 * are checked on other screens: usableOnAssetPage reads the balance from the asset page, and
 * newestTrade reads the top trade record together with its detail dialog. Every test logs in
 * first.
 */
package com.cytalia.cytalia;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cytalia.cytalia.activity.AddBankCardActivity;
import com.cytalia.cytalia.activity.CashAdvanceActivity;
import com.cytalia.cytalia.activity.PropertyTotalActivity;
import com.cytalia.cytalia.activity.RechargeActivity;
import com.cytalia.cytalia.activity.RechargeReadyActivity;
import com.cytalia.cytalia.activity.TradeRecordsActivity;
import com.cytalia.cytalia.activity.UserManagementActivity;
import com.cytalia.cytalia.activity.WithdrawActivity;
import com.cytalia.cytalia.fragment.EditBankFragment;
import com.cytalia.cytalia.fragment.WithdrawFragment;
import com.fuiou.pay.util.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: recharge (through the pay SDK's stand-in), withdraw, add a bank card. */
public class MoneyJobsTest extends AppTest {

    private static String usableOnAssetPage() {
        PropertyTotalActivity p = open(PropertyTotalActivity.class);
        // The usable label contains dashes until the asset data arrives, so the wait ends on the
        // first real value.
        waitFor(() -> !text(p, R.id.tv_Usable).contains("---"));
        return text(p, R.id.tv_Usable);
    }

    /** Type, amount and detail of the newest row of the trade records screen. */
    private static String newestTrade() {
        TradeRecordsActivity t = open(TradeRecordsActivity.class);
        ListView lv = t.findViewById(R.id.lv_tradeRecords);
        waitFor(() -> rows(lv) > 0);
        // Tapping row 0 opens an alert whose tv_trade_info text is appended to the row's type and
        // amount cells, giving one space-separated string.
        shadowOf(lv).performItemClick(0);
        return cell(lv, 0, R.id.tv_AdapterTradeStyle) + " " + cell(lv, 0, R.id.tv_AdapterTradeMoney) + " "
                + text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), R.id.tv_trade_info);
    }

    /** A finger's tap: down and up on the view, which a disabled view ignores. */
    private static void tap(View v) {
        // performClick runs the listener even on a disabled view, so real down and up events are
        // sent instead; only these are ignored once the button disables itself. The arguments are
        // down time, event time, action, x 1, y 1 and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        pass(100);
    }

    @Test
    public void rechargeEndsUnpaidThroughThePaySdkStandIn() throws Exception {
        login("zhangsan");
        RechargeReadyActivity ready = open(RechargeReadyActivity.class);
        type(ready, R.id.et_RechargMoney, "1000");
        ready.findViewById(R.id.checkBox).performClick();
        ready.findViewById(R.id.btn_RechargeReadyOK).performClick();
        Intent order = waitForNext(ready, RechargeActivity.class);

        // The controller is kept so the activity can later be stopped and restarted, as when the
        // user comes back from the SDK.
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class, order).setup();
        RechargeActivity pay = controller.get();
        assertEquals("1000", text(pay, R.id.et_RechargMoney));
        Button confirm = pay.findViewById(R.id.btn_RechargeOK);
        type(pay, R.id.et_BankNumber, "6222020200112233445");
        type(pay, R.id.et_RechargName, "张三");
        type(pay, R.id.et_RechargNumber, "110101199001011234");
        // Confirm is enabled with all four fields filled, and clearing the amount alone disables
        // it again.
        assertTrue(confirm.isEnabled());
        type(pay, R.id.et_RechargMoney, "");
        assertFalse(confirm.isEnabled());
        type(pay, R.id.et_RechargMoney, "1000");
        confirm.performClick();
        // mchnt_amt is in hundredths of a yuan: 1000 × 100 = 100000.
        assertEquals("UNPAID", AppConfig.getData(pay, "rsp_desc"));
        assertEquals("100000", AppConfig.getData(pay, "mchnt_amt"));

        // Back from the SDK: onStart reads its answer, takes the failure branch and resets it.
        controller.pause().stop().restart().start().resume();
        // With the unpaid answer, nothing further is started, no success toast appears, the
        // balance stays at 50000 and the newest trade record shows the order as unpaid.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("", AppConfig.getData(pay, "rsp_code"));
        assertFalse("充值成功".equals(toast()));
        assertEquals("可用余额：50000.00元", usableOnAssetPage());
        assertEquals("充值 1000.0元 在线充值订单，未支付", newestTrade());
    }

    @Test
    public void rechargeOfOneYuanIsRefusedAndAnEditedAmountStillGoesOffline() throws Exception {
        login("zhangsan");
        RechargeReadyActivity ready = open(RechargeReadyActivity.class);
        Button ok = ready.findViewById(R.id.btn_RechargeReadyOK);
        EditText amount = ready.findViewById(R.id.et_RechargMoney);
        amount.setText("1");
        ready.findViewById(R.id.checkBox).performClick();
        ok.performClick();
        // An amount of one yuan is refused; the message asks for more than one yuan.
        assertEquals("请输入大于一元", toast());
        assertNull(shadowOf(ready).getNextStartedActivity());

        amount.setText("200");
        ready.findViewById(R.id.check_offline).performClick();
        // Deleting from index 2 to 3 turns "200" into "20" after the offline box is ticked, so the
        // OK button must follow the edited amount.
        amount.getText().delete(2, 3);
        assertTrue(ok.isEnabled());
        ok.performClick();
        // The offline path closes the screen and toasts that the request awaits review, instead of
        // opening the pay order.
        waitFor(ready::isFinishing);
        assertEquals("线下充值申请已提交，请等待审核", toast());
    }

    @Test
    public void rechargeOfALargeAmountGoesOnAfterAFailedTry() throws Exception {
        login("zhangsan");
        RechargeReadyActivity ready = open(RechargeReadyActivity.class);
        Button ok = ready.findViewById(R.id.btn_RechargeReadyOK);
        // 3000000000 is above Integer.MAX_VALUE (2147483647), and its hundredths value,
        // 300000000000, must still come out exactly in mchnt_amt.
        type(ready, R.id.et_RechargMoney, "3000000000");
        ready.findViewById(R.id.checkBox).performClick();
        whileServerFails(ok::performClick);
        // After the failed request, the OK button is visible again, so the retry below can tap it.
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        RechargeActivity pay = open(RechargeActivity.class, waitForNext(ready, RechargeActivity.class));
        pay.findViewById(R.id.btn_RechargeOK).performClick();
        assertEquals("300000000000", AppConfig.getData(pay, "mchnt_amt"));
    }

    @Test
    public void quickDoubleTapWithdrawsOnce() throws Exception {
        login("zhangsan");
        WithdrawActivity withdraw = open(WithdrawActivity.class,
                new Intent().putExtra(WithdrawFragment.BANK_ID, 1));
        type(withdraw, R.id.et_WithDrawMoney, "1000");
        type(withdraw, R.id.et_PayPassWord, "123456");
        View button = withdraw.findViewById(R.id.btn_withDraw);
        // Both taps happen while the backend object's lock is held, so the second comes before the
        // first is settled. The balance must fall only once, 50000 − 1000 = 49000, not to 48000.
        synchronized (backend()) {
            tap(button);
            tap(button);
        }
        settle();
        assertEquals("可用余额：49000.00元", usableOnAssetPage());
    }

    @Test
    public void moneyScreensLeftBeforeTheAnswerCloseQuietly() throws Exception {
        login("zhangsan");
        ActivityController<WithdrawActivity> withdraw = Robolectric.buildActivity(WithdrawActivity.class,
                new Intent().putExtra(WithdrawFragment.BANK_ID, 1)).setup();
        type(withdraw.get(), R.id.et_WithDrawMoney, "1000");
        type(withdraw.get(), R.id.et_PayPassWord, "123456");
        // leaveBeforeAnswer takes each screen through its lifecycle while its request is
        // outstanding. The test body asserts nothing itself, so it fails only if something throws.
        leaveBeforeAnswer(withdraw, () -> withdraw.get().findViewById(R.id.btn_withDraw).performClick());

        ActivityController<RechargeReadyActivity> ready = Robolectric.buildActivity(RechargeReadyActivity.class, null).setup();
        type(ready.get(), R.id.et_RechargMoney, "1000");
        ready.get().findViewById(R.id.checkBox).performClick();
        leaveBeforeAnswer(ready, () -> ready.get().findViewById(R.id.btn_RechargeReadyOK).performClick());

        ActivityController<AddBankCardActivity> add = Robolectric.buildActivity(AddBankCardActivity.class,
                new Intent().putExtra(EditBankFragment.CARDHOLDER, "张三"));
        // The add-card screen is left during its own create, start and resume, before it has
        // shown.
        leaveBeforeAnswer(add, () -> add.create().start().resume()); // left before it shows
        Thread.sleep(300); // the list of cities is read meanwhile
        pass(100);
    }

    @Test
    public void withdrawToAListedCardLowersTheUsableBalance() throws Exception {
        login("zhangsan");
        CashAdvanceActivity cash = open(CashAdvanceActivity.class);
        ListView cards = cash.findViewById(R.id.lv_BankCards);
        waitFor(() -> cards.getAdapter().getCount() == 1);
        // Card numbers are masked down to their last four digits.
        assertEquals("**** **** **** 3445", cell(cards, 0, R.id.tv_bank_number));
        shadowOf(cards).performItemClick(0);
        Intent intent = waitForNext(cash, WithdrawActivity.class);
        // The tapped card reaches WithdrawActivity as BANK_ID 1, the same id the other withdraw
        // tests pass by hand.
        assertEquals(1, intent.getIntExtra(WithdrawFragment.BANK_ID, 0));

        WithdrawActivity withdraw = open(WithdrawActivity.class, intent);
        type(withdraw, R.id.et_WithDrawMoney, "1000");
        type(withdraw, R.id.et_PayPassWord, "123456");
        withdraw.findViewById(R.id.btn_withDraw).performClick();
        waitFor(withdraw::isFinishing);
        assertEquals("提现申请已提交", toast());
        assertEquals("可用余额：49000.00元", usableOnAssetPage());
        // The trade record names the card's bank and its last four digits.
        assertEquals("提现 1000.0元 提现到工商银行尾号3445", newestTrade());
    }

    @Test
    public void withdrawRefusesWrongPayPasswordAndAmountAboveBalance() throws Exception {
        login("zhangsan");
        WithdrawActivity withdraw = open(WithdrawActivity.class,
                new Intent().putExtra(WithdrawFragment.BANK_ID, 1));
        type(withdraw, R.id.et_WithDrawMoney, "1000");
        // The pay password that succeeds in these tests is 123456, so 654321 is refused. The next
        // amount, 50001, is one yuan over the 50000 balance.
        type(withdraw, R.id.et_PayPassWord, "654321");
        withdraw.findViewById(R.id.btn_withDraw).performClick();
        waitForToast("支付密码错误");
        type(withdraw, R.id.et_WithDrawMoney, "50001");
        type(withdraw, R.id.et_PayPassWord, "123456");
        withdraw.findViewById(R.id.btn_withDraw).performClick();
        waitForToast("可用余额不足");
        assertFalse(withdraw.isFinishing());
        assertEquals("可用余额：50000.00元", usableOnAssetPage());

        // The set-password link opens the user management screen.
        withdraw.findViewById(R.id.tv_toSetPSW).performClick();
        waitForNext(withdraw, UserManagementActivity.class);
    }

    @Test
    public void addedBankCardShowsInTheCardList() throws Exception {
        login("zhangsan");
        CashAdvanceActivity cash = open(CashAdvanceActivity.class);
        waitFor(() -> ((ListView) cash.findViewById(R.id.lv_BankCards)).getAdapter().getCount() == 1);
        cash.findViewById(R.id.btn_AddBankCard).performClick();
        AddBankCardActivity add = open(AddBankCardActivity.class, waitForNext(cash, AddBankCardActivity.class));
        assertEquals("张三", text(add, R.id.tv_cardholder));
        Spinner bank = add.findViewById(R.id.spinner_bank);
        Spinner province = add.findViewById(R.id.spinner_province);
        Spinner city = add.findViewById(R.id.spinner_city);
        waitFor(() -> bank.getAdapter() != null && province.getAdapter() != null && city.getAdapter().getCount() > 0);
        // The property is set only around the spinner selections and cleared right after, because
        // a system property lasts for the whole JVM and would reach later tests.
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // listeners get the selected view
        // Index 4 is the fifth bank, whose card row is later drawn with bank_5. Province index 2
        // loads a three-city list, and its index 1 is checked by name.
        bank.setSelection(4);
        province.setSelection(2);
        waitFor(() -> city.getAdapter().getCount() == 3);
        city.setSelection(1);
        waitFor(() -> "深圳".equals(city.getSelectedItem().toString()));
        System.clearProperty("robolectric.useRealSpinnerSelection");

        type(add, R.id.edit_card_number, "6225880012345678");
        type(add, R.id.edit_subranch, "深圳南山支行");
        type(add, R.id.et_phoneNumber, "13800000001");
        add.findViewById(R.id.btn_getYZM).performClick();
        // The code sent to the phone number is read from the backend once it exists, then typed
        // into the form.
        waitFor(() -> backend().lastCode("13800000001") != null);
        type(add, R.id.et_YZMcode, backend().lastCode("13800000001"));
        add.findViewById(R.id.btn_add).performClick();
        waitForNext(add, CashAdvanceActivity.class);
        assertEquals("添加成功", toast());

        CashAdvanceActivity again = open(CashAdvanceActivity.class);
        ListView cards = again.findViewById(R.id.lv_BankCards);
        waitFor(() -> cards.getAdapter().getCount() == 2);
        // Row 1 is built straight from the adapter rather than taken from the ListView's children,
        // so it does not depend on the list having been laid out.
        View row = cards.getAdapter().getView(1, null, cards);
        assertEquals("**** **** **** 5678", text(row, R.id.tv_bank_number));
        assertEquals(R.drawable.bank_5, shadowOf(row.findViewById(R.id.rl_bankBackround).getBackground()).getCreatedFromResId());
    }

    @Test
    public void failedCardAddingClosesItsLoadingDialog() throws Exception {
        login("zhangsan");
        AddBankCardActivity add = open(AddBankCardActivity.class,
                new Intent().putExtra(EditBankFragment.CARDHOLDER, "张三"));
        Spinner city = add.findViewById(R.id.spinner_city);
        waitFor(() -> ((Spinner) add.findViewById(R.id.spinner_bank)).getAdapter() != null && city.getAdapter().getCount() > 0);
        type(add, R.id.edit_card_number, "6225880012345678");
        type(add, R.id.edit_subranch, "深圳南山支行");
        type(add, R.id.et_YZMcode, "123456");
        whileServerFails(() -> add.findViewById(R.id.btn_add).performClick());
        // The network error's own message is toasted unchanged, and the loading dialog opened for
        // the request must no longer be showing.
        assertEquals("java.net.SocketException: Unexpected end of file from server", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bankCardWithoutNumberIsRefused() throws Exception {
        login("zhangsan");
        AddBankCardActivity add = open(AddBankCardActivity.class,
                new Intent().putExtra(EditBankFragment.CARDHOLDER, "张三"));
        type(add, R.id.edit_subranch, "深圳南山支行");
        type(add, R.id.et_YZMcode, "123456");
        add.findViewById(R.id.btn_add).performClick();
        // An empty card number is refused with a toast, and no screen is started.
        assertEquals("卡号不能为空", toast());
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
