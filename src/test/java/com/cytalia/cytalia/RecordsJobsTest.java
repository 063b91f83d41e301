/*
 * Covers the signed-in user's record screens: trade records with their filters and detail dialog,
 * asset totals, the rewards summary, coupons, points history and messages. Most tests log in as
 * zhangsan, open a screen, wait for rows and page on with loadMore, where a first page holds 10
 * rows. Private helpers change the setup: tenMoreCoupons adds coupons straight into the backend's
 * list, and backAndForth rebuilds a screen's fragment view. failuresStopAndLoseNoPage sends a pull
 * and a load-more into a failing server and then checks that the next load still brings the page.
 */
package com.cytalia.cytalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cytalia.cytalia.activity.AwardManagerActivity;
import com.cytalia.cytalia.activity.CouponsListActivity;
import com.cytalia.cytalia.activity.IntegralListActivity;
import com.cytalia.cytalia.activity.InvestRecordsActivity;
import com.cytalia.cytalia.activity.MessageManagerActivity;
import com.cytalia.cytalia.activity.PropertyTotalActivity;
import com.cytalia.cytalia.activity.TradeRecordsActivity;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;
import com.cytalia.stub.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: trade records, asset statistics, rewards, coupons, points and messages. */
public class RecordsJobsTest extends AppTest {

    /** The user lets the list rest at its last row; waits for the page it loads. */
    private static void loadMore(ListView lv) {
        // Scrolling to the end shows a footer, and its removal marks that the page has arrived or
        // that there was none.
        scrollToEnd(lv);
        waitFor(() -> lv.getFooterViewsCount() == 0);
    }

    @Test
    public void tradeRecordsPageOnAndARowShowsItsDetail() throws Exception {
        login("zhangsan");
        TradeRecordsActivity a = openShown(TradeRecordsActivity.class, null);
        ListView lv = a.findViewById(R.id.lv_tradeRecords);
        // The first page holds 10 rows and one load brings 12. A second load leaves 12, so there
        // was no further page and no row was added twice.
        waitFor(() -> rows(lv) == 10);
        assertEquals("投资", cell(lv, 0, R.id.tv_AdapterTradeStyle));
        assertEquals("1000.0元", cell(lv, 0, R.id.tv_AdapterTradeMoney));
        loadMore(lv);
        assertEquals(12, rows(lv));
        loadMore(lv);
        assertEquals(12, rows(lv));
        assertEquals("30000.0元", cell(lv, 11, R.id.tv_AdapterTradeMoney));

        // Clicking a row opens an AlertDialog whose custom view holds the trade detail.
        shadowOf(lv).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("交易详情", shadowOf(dialog).getTitle().toString());
        View detail = shadowOf(dialog).getView();
        assertEquals("投资短期融资券D01", text(detail, R.id.tv_trade_info));
        assertEquals("短期融资券D01", text(detail, R.id.tv_target_user_name));
    }

    @Test
    public void tradeFilterRequeriesTheListAndShowsTheEmptyImage() throws Exception {
        login("zhangsan");
        TradeRecordsActivity a = open(TradeRecordsActivity.class);
        ListView lv = a.findViewById(R.id.lv_tradeRecords);
        View empty = a.findViewById(R.id.empty);
        waitFor(() -> rows(lv) == 10);
        // The settings menu item puts the filter header on the list, with a date grid and a type
        // grid.
        shadowOf(a).clickMenuItem(R.id.settings);
        View head = shadowOf(lv).getHeaderViews().get(0);
        GridView date = head.findViewById(R.id.gv_Trade_First), type = head.findViewById(R.id.gv_Trade_Second);

        // The filters combine. Type item 3 gives 5 rows, and adding date item 3 narrows this to 3.
        // Type 2 under that date gives 0 rows and shows the empty image. Type 0 gives 6 rows and
        // hides the image again.
        shadowOf(type).performItemClick(3);
        waitFor(() -> rows(lv) == 5);
        shadowOf(date).performItemClick(3);
        waitFor(() -> rows(lv) == 3);
        assertEquals("投资", cell(lv, 1, R.id.tv_AdapterTradeStyle));
        shadowOf(type).performItemClick(2);
        waitFor(() -> rows(lv) == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        shadowOf(type).performItemClick(0);
        waitFor(() -> rows(lv) == 6);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void assetStatisticsShowTheUsersAssets() throws Exception {
        login("zhangsan");
        PropertyTotalActivity a = open(PropertyTotalActivity.class);
        // The total reads "---" until the reply arrives.
        waitFor(() -> !text(a, R.id.tv_Total).contains("---"));
        // 77114.72 = 50000.00 usable + 26000.00 capital + 614.72 income + 500.00 frozen; the 80.00
        // in coupons is not part of it.
        assertEquals("资产总额：77114.72元", text(a, R.id.tv_Total));
        assertEquals("可用余额：50000.00元", text(a, R.id.tv_Usable));
        assertEquals("待收收益：614.72元", text(a, R.id.tv_Income));
        assertEquals("待收本金：26000.00元", text(a, R.id.tv_Capital));
        assertEquals("可用优惠券：80.00元", text(a, R.id.tv_Coupon));
        assertEquals("冻结金额：500.00元", text(a, R.id.tv_Freeze));
    }

    @Test
    public void rewardsSummaryLeadsToCouponsAndPoints() throws Exception {
        login("zhangsan");
        AwardManagerActivity a = open(AwardManagerActivity.class);
        // ll_content becomes visible once the summary has loaded.
        waitFor(() -> a.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("3张", text(a, R.id.tv_NoUsedCaoupons));
        assertEquals("80元", text(a, R.id.tv_NoUsedCaouponsMoney));
        assertEquals("30元", text(a, R.id.tv_UsedCouponsMoney));
        assertEquals("15元", text(a, R.id.tv_PassTimeCouponsMonney));
        assertEquals("150", text(a, R.id.tv_AllIntegral));
        assertEquals("120", text(a, R.id.tv_CanUseIntegtal));
        assertEquals("30", text(a, R.id.tv_UsedIntegtal));
        a.findViewById(R.id.rl_myCoupons).performClick();
        // The start is awaited rather than read at once, because it may happen after the click
        // returns.
        waitForNext(a, CouponsListActivity.class);
        a.findViewById(R.id.rl_myIntegral).performClick();
        waitForNext(a, IntegralListActivity.class);
    }

    @Test
    public void myCouponsTabsShowUnusedUsedAndExpired() throws Exception {
        login("zhangsan");
        CouponsListActivity a = openShown(CouponsListActivity.class, null);
        ListView lv = a.findViewById(R.id.lv_myCoupons);
        // Three unused coupons fit on one page, so a load-more leaves the count at 3.
        waitFor(() -> rows(lv) == 3);
        loadMore(lv);
        assertEquals(3, rows(lv));
        GridView tabs = shadowOf(lv).getHeaderViews().get(0).findViewById(R.id.gv_Coupons_First);
        shadowOf(tabs).performItemClick(1);
        waitFor(() -> rows(lv) == 1);
        assertEquals("30", cell(lv, 1, R.id.tv_coupon_money));
        shadowOf(tabs).performItemClick(2);
        // This waits on the amount rather than the count, because the count may stay the same when
        // switching between tabs.
        waitFor(() -> "15".equals(cell(lv, 1, R.id.tv_coupon_money)));
        assertEquals("每满1000元抵15元", cell(lv, 1, R.id.tv_brief));
    }

    @Test
    public void pointsHistoryShowsDatedRowsAndARowsDetail() throws Exception {
        login("zhangsan");
        IntegralListActivity a = open(IntegralListActivity.class);
        // The hint toast shows as soon as the screen opens, before any rows arrive.
        assertEquals("点击查看记录详情", toast());
        ListView lv = a.findViewById(R.id.lv_myIntegral);
        waitFor(() -> rows(lv) == 3);
        assertTrue(cell(lv, 1, R.id.tv_InvestIntegralRecordsTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("使用", cell(lv, 1, R.id.tv_InvestIntegralRecordsStyle));
        shadowOf(lv).performItemClick(1);
        assertEquals("详情：积分兑换优惠券", toast());
    }

    /**
     * A new screen is opened on each call, so its rows are read again from the server, after rows
     * are present.
     */
    private static ListView messages() {
        MessageManagerActivity a = open(MessageManagerActivity.class);
        ListView lv = a.findViewById(R.id.lv_Message);
        waitFor(() -> rows(lv) > 0);
        return lv;
    }

    @Test
    public void messageDialogMarksReadOnTheServerOrDeletes() throws Exception {
        login("zhangsan");
        ListView lv = messages();
        assertEquals(3, rows(lv));
        assertEquals("优惠券即将过期", cell(lv, 0, R.id.tv_MessageTitle));
        assertTrue(cell(lv, 0, R.id.tv_MessageTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        View unread = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_isRead);
        assertEquals(View.VISIBLE, unread.getVisibility());

        shadowOf(lv).performItemClick(0);
        // The negative button marks the message read on the server. The test waits for the
        // "response" log, then reopens the list to see the unread mark gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("response").stream().anyMatch(l -> l.msg.contains("已读")));
        lv = messages();
        unread = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_isRead);
        assertEquals(View.GONE, unread.getVisibility());

        shadowOf(lv).performItemClick(1);
        // The positive button deletes the message. Afterwards 2 rows remain, and the welcome
        // message sits at position 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        lv = messages();
        assertEquals(2, rows(lv));
        assertEquals("欢迎注册", cell(lv, 1, R.id.tv_MessageTitle));
    }

    /** The screen's fragment goes to the back stack and comes back: its view is built anew. */
    private static void backAndForth(Activity a) {
        // The fragment is replaced by an empty Fragment and then popped back.
        // executePendingTransactions makes each step run at once, so the view has been rebuilt
        // when the helper returns.
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        synchronized (backend()) {    // as openShown: the rebuilt list's reply comes once it shows
            fm.beginTransaction().replace(R.id.fragment_container, new Fragment()).addToBackStack(null).commit();
            fm.executePendingTransactions();
            fm.popBackStack();
            fm.executePendingTransactions();
        }
    }

    /** Gives zhangsan ten more unused coupons; the backend has no call that makes them. */
    @SuppressWarnings("unchecked")
    private static void tenMoreCoupons() throws Exception {
        // The backend's private coupons list is reached by reflection. Each copy is a new
        // JSONObject parsed from the first entry's text, with ids 100 to 109, and the list is
        // changed under the backend's lock.
        Field f = BackendServer.class.getDeclaredField("coupons");
        f.setAccessible(true);
        synchronized (backend()) {
            List<JSONObject> l = (List<JSONObject>) f.get(backend());
            for (int i = 0; i < 10; i++) l.add(new JSONObject(l.get(0).toString()).put("id", 100 + i));
        }
    }

    /** A pull and a load-more meet a network failure: both spinners stop, and the next load brings the page. */
    private static void failuresStopAndLoseNoPage(Activity a, int list, int rows) {
        ListView lv = a.findViewById(list);
        // The list's parent is cast as the RefreshLayout that owns its spinner.
        RefreshLayout rl = (RefreshLayout) lv.getParent();
        waitFor(() -> rows(lv) == 10 && !rl.isRefreshing());
        whileServerFails(() -> {
            // The spinner is switched on and the container fragment's onRefresh is called, as a
            // pull would do. After the failure the spinner must be off.
            rl.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) ((FragmentActivity) a).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container)).onRefresh();
        });
        assertFalse(rl.isRefreshing());
        // A failed load-more must take its footer away. loadMore against the working server must
        // then reach the expected total.
        whileServerFails(() -> scrollToEnd(lv));
        assertEquals(0, lv.getFooterViewsCount());
        loadMore(lv);
        assertEquals(rows, rows(lv));
    }

    @Test
    public void failedPagesStopTheirSpinnersAndComeOnTheNextLoad() throws Exception {
        // Ten more coupons on top of the 3 unused ones give 13. The 9 investments bring points to
        // 3 + 9 = 12 and project 1's investors to 2 + 9 = 11.
        tenMoreCoupons();
        String token = token("zhangsan");
        for (int k = 0; k < 9; k++) {   // 9 more trades, points rows, messages and investors of project 1
            assertEquals(1, post(Default.PAY_FINANCING_INVESTMENT,
                    "uid=1&app_token=" + token + "&id=1&type=1&money=100&pin=123456").getInt("status"));
        }
        login("zhangsan");
        failuresStopAndLoseNoPage(openShown(TradeRecordsActivity.class, null), R.id.lv_tradeRecords, 20);
        failuresStopAndLoseNoPage(openShown(CouponsListActivity.class, null), R.id.lv_myCoupons, 13);
        failuresStopAndLoseNoPage(openShown(IntegralListActivity.class, null), R.id.lv_myIntegral, 12);
        failuresStopAndLoseNoPage(openShown(MessageManagerActivity.class, null), R.id.lv_Message, 12);
        failuresStopAndLoseNoPage(openShown(InvestRecordsActivity.class, new Intent().putExtra("mId", "1")),
                R.id.lv_InvestRecords, 11);
    }

    @Test
    public void aCouponTabStartsAtItsFirstPage() throws Exception {
        tenMoreCoupons();
        login("zhangsan");
        CouponsListActivity a = openShown(CouponsListActivity.class, null);
        ListView lv = a.findViewById(R.id.lv_myCoupons);
        waitFor(() -> rows(lv) == 10);
        // After paging tab 0, tab 1 and then tab 0 are opened again. The count goes back to 10 and
        // one load reaches 13, so the tab restarted at its first page.
        loadMore(lv);
        GridView tabs = shadowOf(lv).getHeaderViews().get(0).findViewById(R.id.gv_Coupons_First);
        shadowOf(tabs).performItemClick(1);
        waitFor(() -> rows(lv) == 1);
        shadowOf(tabs).performItemClick(0);
        waitFor(() -> rows(lv) == 10);
        loadMore(lv);
        assertEquals(13, rows(lv));
    }

    @Test
    public void listsRebuiltFromTheBackStackKeepOneHeader() throws Exception {
        login("zhangsan");
        Activity[] screens = {openShown(IntegralListActivity.class, null), openShown(CouponsListActivity.class, null),
                openShown(InvestRecordsActivity.class, new Intent().putExtra("mId", "1"))};
        int[] lists = {R.id.lv_myIntegral, R.id.lv_myCoupons, R.id.lv_InvestRecords};
        for (int i = 0; i < screens.length; i++) {
            ListView lv = screens[i].findViewById(lists[i]);
            waitFor(() -> rows(lv) > 0);
            backAndForth(screens[i]);
            settle();
            // Exactly one header must remain after the view is rebuilt; two would mean the header
            // was added again.
            assertEquals(1, lv.getHeaderViewsCount());
        }
    }

    @Test
    public void tradeRecordsRebuiltFromTheBackStackPageOnUnderTheirFilter() throws Exception {
        login("zhangsan");
        TradeRecordsActivity a = openShown(TradeRecordsActivity.class, null);
        ListView lv = a.findViewById(R.id.lv_tradeRecords);
        waitFor(() -> rows(lv) == 10);
        // With the filter header showing, the screen is rebuilt. Paging must still reach 12, and
        // row 1 must still open the right detail.
        shadowOf(a).clickMenuItem(R.id.settings);
        backAndForth(a);
        settle();
        loadMore(lv);
        assertEquals(12, rows(lv));
        shadowOf(lv).performItemClick(1);
        View detail = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("投资短期融资券D01", text(detail, R.id.tv_trade_info));
    }

    @Test
    public void leavingBeforeAFailedListAnswerIsSafe() {
        // The stored token is set to "expired" and no user id is stored, so the backend refuses
        // every list. Leaving each screen before that refusal arrives must crash nothing.
        prefs().edit().putString(TOKEN, "expired").commit();   // no user id: each list is refused
        for (Class<? extends Activity> screen : new Class[]{TradeRecordsActivity.class, MessageManagerActivity.class,
                InvestRecordsActivity.class, IntegralListActivity.class}) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen);
            leaveBeforeAnswer(c, c::setup);
        }
    }
}
