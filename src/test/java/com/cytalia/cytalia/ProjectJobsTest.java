/*
 * Drives the app's home, project-list, project-detail, borrower, investor-record and reward
 * screens under Robolectric, checking what each screen shows and which Intent its clicks start.
 * Each test builds activities with the inherited AppTest helpers, then reads views by id.
 * Asynchronous replies are awaited with waitFor, and timers are moved forward with pass. Steps
 * that need the backend to fail or to answer late go inside whileServerFails or leaveBeforeAnswer,
 * or inside a block synchronized on backend().
 */
package com.cytalia.cytalia;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.cytalia.activity.CompanyInvestDeatailsActivity;
import com.cytalia.cytalia.activity.CompanyInvestDeatailsNewActivity;
import com.cytalia.cytalia.activity.FinancingPayActivity;
import com.cytalia.cytalia.activity.InvestAwardActivity;
import com.cytalia.cytalia.activity.InvestRecordsActivity;
import com.cytalia.cytalia.activity.MainActivity;
import com.cytalia.cytalia.activity.MoneyManagerActivity;
import com.cytalia.cytalia.activity.ProjectDeatailsActivity;
import com.cytalia.cytalia.activity.RepaymentListActivity;
import com.cytalia.cytalia.activity.ShowZoomImagesActivity;
import com.cytalia.cytalia.activity.WebActivity;
import com.cytalia.cytalia.fragment.Fragment_first;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.ui.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: home, security page, project lists, details, borrower, records, investors, rewards. */
public class ProjectJobsTest extends AppTest {

    @Test
    public void homeShowsFiguresAndTurningSliderAndRefreshKeepsOneSlider() {
        // The controller is kept rather than using open, because the slider part of the test must
        // pause and resume this same activity.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // The figures arrive in an asynchronous reply, so the test waits for the rate label first;
        // the other labels are read only after it has been filled.
        waitFor(() -> text(main, R.id.tv_MainNumber).equals("5.2%"));
        assertEquals("500000元", text(main, R.id.tv_planMoney));
        assertEquals("30天", text(main, R.id.tv_limitdays));
        assertEquals("10期", text(main, R.id.tv_flexibleDate));

        // The slot must hold exactly one child that wraps the pager; a second child would mean a
        // slider was added without the old one being removed.
        LinearLayout slot = main.findViewById(R.id.ll_lunboFirst);
        assertEquals(1, slot.getChildCount());
        ViewPager slider = firstPager(slot);
        assertEquals(0, slider.getCurrentItem());
        // Timeline: the slider is on page 0 at start and on page 1 after 3000 ms; 6000 ms while
        // paused must not turn it; 3000 ms after resume it moves from 1 back to 0.
        pass(3000);
        assertEquals(1, slider.getCurrentItem());
        c.pause();
        pass(6000);
        assertEquals(1, slider.getCurrentItem());
        c.resume();
        pass(3000);
        assertEquals(0, slider.getCurrentItem());

        // onRefresh is called directly on the home fragment, in place of a real swipe gesture, to
        // trigger the reload.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_first) ((Fragment_first) f).onRefresh();    // the pull-down's callback
        }
        // A different pager instance in the slot is the sign that the refresh rebuilt the slider.
        waitFor(() -> firstPager(slot) != slider);
        assertEquals(1, slot.getChildCount());
        // After another 3000 ms the new slider must have turned to 1, while the detached one must
        // still be on 0.
        pass(3000);
        assertEquals("the removed slider's timer still runs", 0, slider.getCurrentItem());
        assertEquals(1, firstPager(slot).getCurrentItem());
    }

    /**
     * The pager is two levels down: the slot's first child is a ViewGroup, and that group's first
     * child is the ViewPager. A change at either level makes these casts throw ClassCastException.
     */
    private static ViewPager firstPager(LinearLayout slot) {
        return (ViewPager) ((android.view.ViewGroup) slot.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void backTwiceWindowOpensAgainAfterItCloses() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Each press shows the same toast, and the toast count rises 1, 2, 3. The 2300 ms of real
        // sleep puts each press after the previous press's window, so the activity is still not
        // finishing after three presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (int i = 1; i <= 3; i++) {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals(i, ShadowToast.shownToastCount());
            assertEquals("再按一次退出程序", toast());
            Thread.sleep(2300);
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void securityPageOpensFromHome() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.layout_safe).performClick();
        // next returns the Intent the click started, and open launches the activity from that
        // Intent.
        WebActivity web = open(WebActivity.class, next(main, WebActivity.class));
        assertEquals("安全保障", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        WebView view = web.findViewById(R.id.web_MyWebView);
        // The security page is a bundled asset loaded by URL into the WebView.
        assertEquals("file:///android_asset/security.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void projectsTabListsProjectsButtonsOpenCategoriesAndRowOpensDetails() {
        MainActivity main = open(MainActivity.class);
        ListView lv = main.findViewById(R.id.myLv_tuijian);
        waitFor(() -> lv.getAdapter().getCount() == 8);    // types 1-3 only: the tab opens no debenture
        assertEquals("企业经营贷A01", cell(lv, 1, R.id.tv_adapter_QYZT_name));
        assertEquals("分散投资C02", cell(lv, 7, R.id.tv_adapter_QYZT_name));

        // Button k must start MoneyManagerActivity with currentPage k for k = 0..3. The default of
        // -1 makes a missing extra fail the assertion.
        int[] buttons = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
        for (int page = 0; page < 4; page++) {
            main.findViewById(buttons[page]).performClick();
            assertEquals(page, next(main, MoneyManagerActivity.class).getIntExtra("currentPage", -1));
        }

        lv.performItemClick(null, 4, 0);    // 房产抵押B01, borrow_type 7
        Intent i = next(main, CompanyInvestDeatailsActivity.class);
        // Project 4 has tag 2 on this list, and its id travels as a String extra.
        assertEquals(2, i.getIntExtra("InvestTag", 0));
        assertEquals("4", i.getStringExtra("InvestId"));
    }

    @Test
    public void mallOpensAtTheCategoryAndEachTabListsItsProjects() {
        Intent i = new Intent().putExtra("currentPage", 1);
        // The class name makes the Intent explicit, so it names the mall activity rather than
        // relying on resolution.
        i.setClassName("com.cytalia.cytalia", MoneyManagerActivity.class.getName());
        MoneyManagerActivity mall = open(MoneyManagerActivity.class, i);
        ViewPager pager = mall.findViewById(R.id.pager_mall);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("分散贷", pager.getAdapter().getPageTitle(1));
        int[] lists = {R.id.lv_CompanyInvest, R.id.lv_disperseInvest, R.id.lv_propertyInvest, R.id.lv_debentureInvest};
        // These are parallel arrays for page k: the list id, the expected row count, and the
        // InvestTag its first row sends. The tags do not follow page order: page 1 sends 3 and
        // page 2 sends 2.
        int[] counts = {3, 2, 2, 2};
        int[] tags = {1, 3, 2, 4};
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            ListView lv = mall.findViewById(lists[page]);
            int n = counts[page];
            // The list is looked up only after switching pages. Its view or adapter can be null
            // until the pager has built that page, so the condition checks for null before
            // counting.
            waitFor(() -> lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == n);
            lv.performItemClick(null, 0, 0);
            Intent d = next(mall, CompanyInvestDeatailsActivity.class);
            assertEquals(tags[page], d.getIntExtra("InvestTag", 0));
        }
    }

    @Test
    public void loadingPastTheLastPageAndComingBackKeepOneCopyOfEachRow() {
        Intent i = new Intent().putExtra("currentPage", 1);
        i.setClassName("com.cytalia.cytalia", MoneyManagerActivity.class.getName());
        ActivityController<MoneyManagerActivity> c;
        synchronized (backend()) {    // as openShown: the lists' first replies come once they show
            c = Robolectric.buildActivity(MoneyManagerActivity.class, i).setup();
        }
        MoneyManagerActivity mall = c.get();
        // Each entry holds the pager page, the refresh layout id and the list id.
        int[][] lists = {{1, R.id.rflayout_disperseInvest, R.id.lv_disperseInvest},
                {2, R.id.rflayout_propertyInvest, R.id.lv_propertyInvest}};
        for (int[] l : lists) {
            ((ViewPager) mall.findViewById(R.id.pager_mall)).setCurrentItem(l[0], false);
            ListView lv = mall.findViewById(l[2]);
            RefreshLayout rl = mall.findViewById(l[1]);
            // Both lists hold 2 rows. The spinner must also be off, or scrolling could collide
            // with the first load.
            waitFor(() -> lv.getAdapter().getCount() == 2 && !rl.isRefreshing());
            scrollToEnd(lv);
            // Scrolling to the end adds a footer at adapter position 2 that shows the loading
            // text. Once the empty next page has returned, the footer is gone and the count is
            // still 2, so no row was added twice.
            assertEquals("加载中...", ((TextView) lv.getAdapter().getView(2, null, lv)).getText().toString());
            waitFor(() -> lv.getFooterViewsCount() == 0);
            assertEquals(2, lv.getAdapter().getCount());
        }
        // Pausing and resuming may reload the lists. The 1500 ms of wall-clock waiting gives any
        // such reload time to land before the counts are checked again.
        c.pause().resume();
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        for (int[] l : lists) {
            assertEquals(2, ((ListView) mall.findViewById(l[2])).getAdapter().getCount());
        }
    }

    @Test
    public void homeAndProjectsTabStopLoadingWhenTheServerFails() {
        // A one-element array lets the lambda hand the activity out, because a local variable
        // captured by a lambda cannot be assigned.
        MainActivity[] main = {null};
        whileServerFails(() -> main[0] = open(MainActivity.class));
        // Time is advanced after the failure so its handlers run before the spinner, progress bar
        // and list are inspected.
        pass(200);
        assertFalse(((SwipeRefreshLayout) main[0].findViewById(R.id.refresh_main)).isRefreshing());
        assertEquals(View.GONE, main[0].findViewById(R.id.progressBar6).getVisibility());
        assertEquals(View.VISIBLE, main[0].findViewById(R.id.myLv_tuijian).getVisibility());
    }

    @Test
    public void failedLoadsStopEachListsSpinnerAndLoadingMore() {
        // Each row holds the mall page, the refresh layout id and the list id, for all four
        // categories.
        int[][] lists = {{0, R.id.rflayout_CompanyInvest, R.id.lv_CompanyInvest},
                {1, R.id.rflayout_disperseInvest, R.id.lv_disperseInvest},
                {2, R.id.rflayout_propertyInvest, R.id.lv_propertyInvest},
                {3, R.id.rflayout_debentureInvest, R.id.lv_debentureInvest}};
        for (int[] l : lists) {
            Intent i = new Intent().putExtra("currentPage", l[0]);
            i.setClassName("com.cytalia.cytalia", MoneyManagerActivity.class.getName());
            Activity[] failed = {null};
            whileServerFails(() -> {
                failed[0] = open(MoneyManagerActivity.class, i);
                // Time is advanced inside the failing block, so the failed replies are handled
                // before the server recovers.
                pass(50);
            });
            pass(50);
            assertFalse(((RefreshLayout) failed[0].findViewById(l[1])).isRefreshing());

            // A second, working screen checks load-more: after the first page arrives, a scroll
            // that meets a failure must remove the footer again.
            Activity mall = openShown(MoneyManagerActivity.class, i);
            ListView lv = mall.findViewById(l[2]);
            RefreshLayout rl = mall.findViewById(l[1]);
            waitFor(() -> lv.getAdapter().getCount() > 0 && !rl.isRefreshing());
            whileServerFails(() -> scrollToEnd(lv));
            assertEquals(0, lv.getFooterViewsCount());
        }
    }

    @Test
    public void detailsShowEachKindAndAFullProjectRefusesToInvest() {
        // detail(tag, id) opens the details screen for a project kind and id. Tag 1 shows the
        // company section; below, tag 2 expects ll_isDisperseInvest and tag 3 expects
        // ll_isPropertyInvest.
        Activity company = detail(1, "1");
        assertEquals(View.VISIBLE, company.findViewById(R.id.ll_isCompanyInvest).getVisibility());
        assertEquals("9.5%", text(company, R.id.tv_rateYearDetail));
        assertEquals("40000元", text(company, R.id.tv_CanInvestMoney));
        assertEquals("示例担保有限公司", text(company, R.id.tv_ConpanyName));
        assertEquals("到期还本付息", text(company, R.id.tv_PayStyleDetail));

        Activity property = detail(2, "4");
        assertEquals(View.VISIBLE, property.findViewById(R.id.ll_isDisperseInvest).getVisibility());
        assertEquals("1.0%", text(property, R.id.tv_Jiang));
        assertEquals("2024-06-03 09:00", text(property, R.id.tv_DisLastTime));
        // On a tag-2 project the details row opens ProjectDeatailsActivity, whose WebView receives
        // HTML through loadDataWithBaseURL rather than a URL.
        property.findViewById(R.id.rl_ProjectDetails).performClick();
        ProjectDeatailsActivity page =
                open(ProjectDeatailsActivity.class, next(property, ProjectDeatailsActivity.class));
        WebView web = page.findViewById(R.id.web_MyWebView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("住宅抵押"));

        Activity disperse = detail(3, "6");
        assertEquals(View.VISIBLE, disperse.findViewById(R.id.ll_isPropertyInvest).getVisibility());
        assertEquals("2024-04-20 14:00", text(disperse, R.id.tv_propertyInvestAddTime));

        Activity debenture = detail(4, "8");
        assertEquals(View.VISIBLE, debenture.findViewById(R.id.ll_isDebentureInvest).getVisibility());
        assertEquals("7.2%", text(debenture, R.id.tv_DebOldRate));
        assertEquals("2024-06-25", text(debenture, R.id.tv_DebenEndTime));
        // A tag-4 project hides the reward row, and its pay button passes investType 4 on to the
        // payment screen.
        assertEquals(View.GONE, debenture.findViewById(R.id.rl_InvestAwar).getVisibility());
        debenture.findViewById(R.id.btn_pay).performClick();
        assertEquals(4, next(debenture, FinancingPayActivity.class).getIntExtra("investType", 0));

        // Project 3 is fully invested: pay must start no activity and must show a dialog instead.
        Activity full = detail(1, "3");
        full.findViewById(R.id.btn_pay).performClick();
        assertNull(shadowOf(full).getNextStartedActivity());
        assertEquals("项目已投资完成，请选择其他项目", dialogMessage());
    }

    @Test
    public void unknownProjectSaysNoDataAndItsInvestButtonDoesNothing() {
        // Id 999 does not exist on the backend, so the screen shows a toast, and the pay button
        // must do nothing afterwards.
        Activity none = detail(1, "999");
        assertEquals("未找到数据", toast());
        none.findViewById(R.id.btn_pay).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void leavingHomeDetailsOrBorrowerBeforeTheirAnswersCrashesNothing() {
        // Each controller is handed to leaveBeforeAnswer together with its setup. The three
        // screens are home, details with id 999, and the borrower screen with id 999.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class);
        leaveBeforeAnswer(home, home::setup);
        Intent d = new Intent().putExtra("InvestTag", 1).putExtra("InvestId", "999");
        d.setClassName("com.cytalia.cytalia", CompanyInvestDeatailsActivity.class.getName());
        ActivityController<CompanyInvestDeatailsActivity> details =
                Robolectric.buildActivity(CompanyInvestDeatailsActivity.class, d);
        leaveBeforeAnswer(details, details::setup);
        Intent i = new Intent().putExtra("investmentId", "999");
        i.setClassName("com.cytalia.cytalia", CompanyInvestDeatailsNewActivity.class.getName());
        ActivityController<CompanyInvestDeatailsNewActivity> borrower =
                Robolectric.buildActivity(CompanyInvestDeatailsNewActivity.class, i);
        leaveBeforeAnswer(borrower, borrower::setup);
    }

    @Test
    public void borrowerDetailsZoomTheCertificatesAndOpenRepayments() {
        Activity company = detail(1, "1");
        // On a tag-1 project the same details row opens the borrower screen, passing the project
        // id as investmentId.
        company.findViewById(R.id.rl_ProjectDetails).performClick();
        Intent i = next(company, CompanyInvestDeatailsNewActivity.class);
        assertEquals("1", i.getStringExtra("investmentId"));
        CompanyInvestDeatailsNewActivity borrower = open(CompanyInvestDeatailsNewActivity.class, i);
        // The borrower data counts as loaded once progressBar5 is hidden.
        waitFor(() -> borrower.findViewById(R.id.progressBar5).getVisibility() == View.GONE);
        assertEquals("企业经营周转借款", text(borrower, R.id.tv_MonthInvestDeatails));
        assertEquals("注册资本1000万元", text(borrower, R.id.tv_borrower_info));
        assertEquals("采购原材料", text(borrower, R.id.tv_use_of_funds));
        RecyclerView thumbs = borrower.findViewById(R.id.recycler_ApproveMessage);
        assertEquals(2, thumbs.getAdapter().getItemCount());
        // A short pass lets the RecyclerView lay out its children, so getChildAt returns views
        // that can be clicked.
        pass(50);
        thumbs.getChildAt(0).performClick();
        ShowZoomImagesActivity first = open(ShowZoomImagesActivity.class, next(borrower, ShowZoomImagesActivity.class));
        // The position label is 1-based: thumb 0 shows "1", and thumb 1 sends imagePosition 1 and
        // shows "2" next to the total "/2".
        assertEquals("1", text(first, R.id.tv_position));
        thumbs.getChildAt(1).performClick();

        Intent zoom = next(borrower, ShowZoomImagesActivity.class);
        assertEquals(1, zoom.getIntExtra("imagePosition", -1));
        ShowZoomImagesActivity images = open(ShowZoomImagesActivity.class, zoom);
        assertEquals("/2", text(images, R.id.tv_total));
        assertEquals("2", text(images, R.id.tv_position));
        ViewPager pager = images.findViewById(R.id.viewpager_images);
        assertEquals(1, pager.getCurrentItem());
        // Switching pages updates the position label with no wait.
        pager.setCurrentItem(0, false);
        assertEquals("1", text(images, R.id.tv_position));
        // Every page the pager has built must finish loading and must not fall back to the
        // ic_error drawable.
        for (int k = 0; k < pager.getChildCount(); k++) {
            View p = pager.getChildAt(k);
            waitFor(() -> p.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
            ImageView img = p.findViewById(R.id.img_zoom);
            assertNotEquals(R.drawable.ic_error, shadowOf(img.getDrawable()).getCreatedFromResId());
        }

        // The borrower screen's action_settings menu item opens its repayment list.
        shadowOf(borrower).clickMenuItem(R.id.action_settings);
        RepaymentListActivity repayments =
                open(RepaymentListActivity.class, next(borrower, RepaymentListActivity.class));
        ListView lv = repayments.findViewById(R.id.list);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("手动", cell(lv, 0, R.id.tv_buy_type));
        assertEquals("lisi888", cell(lv, 1, R.id.tv_investor_name));
        assertEquals("自动", cell(lv, 1, R.id.tv_buy_type));
    }

    @Test
    public void investorsListPagesTenAtATimeAndTellsAutoFromManualBids() throws Exception {
        // Eleven investments of 100 by zhangsan in project 1 go through the API, and each must
        // return status 1. Together with the existing records this gives the 13 rows paged below.
        String token = token("zhangsan");
        for (int k = 0; k < 11; k++) {
            assertEquals(1, post(Default.PAY_FINANCING_INVESTMENT,
                    "uid=1&app_token=" + token + "&id=1&type=1&money=100&pin=123456").getInt("status"));
        }
        Activity company = detail(1, "1");
        company.findViewById(R.id.rl_InvestRecords).performClick();
        InvestRecordsActivity records =
                openShown(InvestRecordsActivity.class, next(company, InvestRecordsActivity.class));
        ListView lv = records.findViewById(R.id.lv_InvestRecords);
        RefreshLayout rl = records.findViewById(R.id.rflayout_InvestRecords);
        waitFor(() -> lv.getAdapter().getCount() == 11 && !rl.isRefreshing());    // header + 10
        // One load-more brings the remaining 3 rows. A second load finds nothing, removes the
        // footer, and leaves the count at 14.
        scrollToEnd(lv);
        waitFor(() -> lv.getAdapter().getCount() == 14 && lv.getFooterViewsCount() == 0);  // header + 13
        assertEquals("lisi888", cell(lv, 12, R.id.tv_InvestRecordName));
        assertEquals("自动", cell(lv, 12, R.id.tv_InvestRecordStyle));
        assertEquals("手动", cell(lv, 13, R.id.tv_InvestRecordStyle));
        scrollToEnd(lv);
        waitFor(() -> lv.getFooterViewsCount() == 0);
        assertEquals(14, lv.getAdapter().getCount());
    }

    @Test
    public void rewardRowShowsTheRewardRules() {
        Activity company = detail(1, "1");
        company.findViewById(R.id.rl_InvestAwar).performClick();
        InvestAwardActivity award = open(InvestAwardActivity.class, next(company, InvestAwardActivity.class));
        // The wait is on the heading; the exact full text, line breaks included, is compared only
        // once the rules have arrived.
        waitFor(() -> text(award, R.id.tv_InvestAward).startsWith("首投奖励"));
        assertEquals("首投奖励\n首次投资即送20元优惠券。\n\n积分奖励\n每投资100元获得1积分。", text(award, R.id.tv_InvestAward));
    }
}
