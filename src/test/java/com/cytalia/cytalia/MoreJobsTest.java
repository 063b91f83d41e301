/*
 * Covers the 查看更多 screen, the about-company pages, the partner images and several screens opened
 * straight by their intent, most without logging in. Each test opens its screen, then checks
 * views, toasts, started intents or drawn output. Screens filled from the server are polled with
 * waitFor. The image tests also call pass inside that wait, so queued main-looper work can deliver
 * the bitmaps.
 */
package com.cytalia.cytalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.cytalia.cytalia.activity.AboutCompanyActivity;
import com.cytalia.cytalia.activity.AboutUsWebActivity;
import com.cytalia.cytalia.activity.CircleProgressActivity;
import com.cytalia.cytalia.activity.CommentListActivity;
import com.cytalia.cytalia.activity.ConsociationCompanyActivity;
import com.cytalia.cytalia.activity.InvestActivity;
import com.cytalia.cytalia.activity.InvestRecordListActivity;
import com.cytalia.cytalia.activity.InvestmentManagerActivity;
import com.cytalia.cytalia.activity.LookMoreActivity;
import com.cytalia.cytalia.activity.PropertyManagerActivity;
import com.cytalia.cytalia.activity.UserInfoActivity;
import com.cytalia.cytalia.adapter.CertificateAdapter;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 查看更多, the about-company pages, partners, and the activities no screen starts (started by their intent). */
public class MoreJobsTest extends AppTest {

    @Test
    public void hotlineAsksThenCallsAndEmailGoesThroughChooser() {
        LookMoreActivity more = open(LookMoreActivity.class);
        more.findViewById(R.id.rl_CompanyTel).performClick();
        // The hotline row first shows a dialog, and the call is placed from its negative button.
        // The looper is idled so that click's work runs before the started intent is read.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("电话客服", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:55500000", call.getDataString());

        more.findViewById(R.id.rl_CompanyEmail).performClick();
        // Email goes through a chooser, so the actual send intent is the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"service@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body is the site address built from Default.ip.
        assertEquals(Default.ip + "index.php", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showsVersionNameAndToastsCacheAndVersionChecks() {
        LookMoreActivity more = open(LookMoreActivity.class);
        assertEquals("V1.0", text(more, R.id.tv_VersonCode));
        more.findViewById(R.id.rl_CleanCach).performClick();
        assertEquals("清除缓存成功", toast());
        more.findViewById(R.id.rl_VersonCode).performClick();
        assertEquals("当前版本是最新版本", toast());
    }

    @Test
    public void eachAboutRowOpensItsOwnPageUnderItsTitle() throws Exception {
        LookMoreActivity more = open(LookMoreActivity.class);
        more.findViewById(R.id.rl_AboutCompany).performClick();
        AboutCompanyActivity about = open(AboutCompanyActivity.class, next(more, AboutCompanyActivity.class));
        // rows and titles are parallel arrays: the row at index i must open a web page titled
        // titles[i].
        int[] rows = {R.id.rl_CompanyIntroduction, R.id.rl_CompanyCredentials, R.id.rl_MoneyIntroduction,
                R.id.rl_CompanyLaw, R.id.rl_ContactUs};
        String[] titles = {"公司简介", "公司证件", "资费说明", "政策法规", "联系我们"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            AboutUsWebActivity web = open(AboutUsWebActivity.class, next(about, AboutUsWebActivity.class));
            assertEquals(titles[i], web.getSupportActionBar().getTitle().toString());
            String url = shadowOf((WebView) web.findViewById(R.id.web_MyWebView)).getLastLoadedUrl();
            try (InputStream page = web.getAssets().open(url.replace("file:///android_asset/", ""))) {
                assertTrue(url, new String(page.readAllBytes(), UTF_8).contains("<h3>" + titles[i] + "</h3>"));
            }
        }
    }

    @Test
    public void partnersRowShowsTheServersPartnerImages() {
        AboutCompanyActivity about = open(AboutCompanyActivity.class);
        about.findViewById(R.id.rl_CompanyCooperation).performClick();
        ConsociationCompanyActivity partners = open(ConsociationCompanyActivity.class,
                next(about, ConsociationCompanyActivity.class));
        assertEquals("合作机构", partners.getSupportActionBar().getTitle().toString());
        RecyclerView list = partners.findViewById(R.id.recycler_Partner);
        // Both partner rows must exist before their images are checked.
        waitFor(() -> list.getChildCount() == 2);
        waitFor(() -> {
            // Volley's ImageLoader hands the fetched bitmaps over 100 ms later on the main looper.
            pass(100);
            return loaded(list.getChildAt(0)) && loaded(list.getChildAt(1));
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedCertificateRowKeepsTheImageOfItsNewItem() {
        ViewGroup list = open(ConsociationCompanyActivity.class).findViewById(R.id.recycler_Partner);
        // The first picture comes late (the server holds it), the second fails at once.
        String late = "http://127.0.0.1:" + backend().port() + "/img/cert1.png?" + System.nanoTime();
        RecyclerView.Adapter adapter = new CertificateAdapter(list.getContext(),
                new ArrayList<>(Arrays.asList(late, "http://127.0.0.1:1/x.png")));
        // One view holder is bound twice, first to position 0 and then to position 1, the way
        // RecyclerView reuses a row.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        ImageView image = row.itemView.findViewById(R.id.img_certificate);
        // While the backend lock is held, the first picture stays unanswered until the row has
        // been rebound and shows the second picture's error drawable.
        synchronized (backend()) {
            adapter.onBindViewHolder(row, 0);
            adapter.onBindViewHolder(row, 1);
            waitFor(() -> {
                pass(100);
                return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_error;
            });
        }
        RequestQueue queue = RequestQueueBuilder.getInstance(list.getContext()).build();
        waitFor(() -> {   // until the late picture's request has ended (answered or cancelled)
            boolean[] on = {false};
            // A filter that always returns false cancels nothing. It only walks the queue to see
            // whether the late URL's request is still in it.
            queue.cancelAll(r -> {
                on[0] |= r.getUrl().equals(late);
                return false;
            });
            return !on[0];
        });
        // Once that request has gone, 200 ms more let any delivery reach the main looper. The row
        // must still show its current item's error drawable, not the late bitmap for position 0.
        pass(200);
        assertEquals(R.drawable.ic_error, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** The row's image is a fetched bitmap, not the loading or error drawable. */
    private static boolean loaded(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.img_certificate)).getDrawable();
        // A drawable not created from a resource reports id -1, so loading and error drawables
        // fail this check and a fetched bitmap passes.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1;
    }

    @Test
    public void circleProgressDrawsHalfRing() {
        View bar = open(CircleProgressActivity.class).findViewById(R.id.progressBar);
        // A 160 by 160 bitmap gives the view a canvas to draw on, and ShadowCanvas records the
        // text and arcs drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals("50%", drawn.getDrawnTextEvent(0).text);
        // 50% of a full circle is a 360 × 0.5 = 180 degree sweep.
        assertEquals(180f, drawn.getDrawnArc(0).sweepAngle, 0.01f);
    }

    @Test
    public void userCentreShowsTheLoggedInUser() throws Exception {
        login("zhangsan");
        UserInfoActivity centre = open(UserInfoActivity.class);
        // The name is polled because the user data arrives later, and the balance is then read
        // from the same screen.
        waitFor(() -> text(centre, R.id.tv_user_name).equals("zhangsan"));
        assertEquals("50000.00元", text(centre, R.id.tv_user_available_amount));
    }

    @Test
    public void claimListsShowDatedDemoRows() {
        // The demo rows are dated with the current day, so today's date in yyyy-MM-dd is the
        // expected prefix.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Both screens use the same list id and row views, so one loop checks them with the same
        // expectations.
        for (Class<? extends Activity> screen : new Class[]{InvestRecordListActivity.class, InvestmentManagerActivity.class}) {
            Activity list = open(screen);
            View row = ((ListView) list.findViewById(R.id.list)).getChildAt(0);
            assertEquals("demo_user", text(row, R.id.tv_investor_name));
            assertTrue(text(row, R.id.tv_invest_date).startsWith(today));
        }
    }

    @Test
    public void commentListShowsServerCommentsNewestFirst() {
        ListView list = open(CommentListActivity.class).findViewById(R.id.list);
        // The newest comment is expected at position 0, and the third is checked at position 2.
        waitFor(() -> list.getChildCount() >= 3);
        assertEquals("zhangsan", text(list.getChildAt(0), R.id.tv_user_name));
        assertEquals("收益稳定，操作方便。", text(list.getChildAt(0), R.id.tv_content));
        assertEquals("wangwu66", text(list.getChildAt(2), R.id.tv_user_name));
    }

    @Test
    public void investActivityListsTheProjects() {
        ListView list = open(InvestActivity.class).findViewById(R.id.myLv_tuijian);
        // The list is polled until visible with more than one child, and the first project's name
        // is read from child 1.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 1);
        assertEquals("企业经营贷A01", text(list.getChildAt(1), R.id.tv_adapter_QYZT_name));
    }

    @Test
    public void propertyManagerShowsTheUsersAssets() throws Exception {
        login("zhangsan");
        PropertyManagerActivity assets = open(PropertyManagerActivity.class);
        waitFor(() -> text(assets, R.id.tv_Usable).equals("可用余额：50000.00元"));
        // The frozen amount is shown on the same screen as the usable balance.
        assertEquals("冻结金额：500.00元", text(assets, R.id.tv_Freeze));
    }
}
