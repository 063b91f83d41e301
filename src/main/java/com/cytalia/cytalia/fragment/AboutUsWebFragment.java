/*
 * Loads one HTML page bundled in the app's assets into a WebView, and titles the toolbar to match.
 * The page is chosen by the int extra that AboutCompanyFragment puts under TAG_INTRODUCTION in the
 * host activity's intent. That extra is read on every onCreateView, before initView runs the
 * switch on it.
 */
package com.cytalia.cytalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cytalia.cytalia.R;

public class AboutUsWebFragment extends Fragment {

    /**
     * Cached so the layout is inflated only once per fragment instance, even if onCreateView runs
     * again.
     */
    private View rootView;
    // 公司简介
    private WebView web_MyWebView;
    // 获取传过来的tag
    private int mTag;
    //工具栏
    private Toolbar mToolbar;

    protected final String INTRODUCTION = "file:///android_asset/company_profile.html";
    protected final String CREDENTIALS = "file:///android_asset/certificates.html";
    protected final String MONEYINTRODUCE = "file:///android_asset/fee_description.html";
    protected final String COMPANYLAW = "file:///android_asset/policies.html";
    protected final String COOPERATION = "file:///android_asset/cooperation.html";
    protected final String CONTACTUS = "file:///android_asset/about_us.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_about_us_web, container, false);
        }
        //获取传递过来的Tag值，并用其来区分加载不同的数据
        mTag = getActivity().getIntent().getIntExtra(AboutCompanyFragment.TAG_INTRODUCTION, 0);
        // mTag must be set before this call, because the switch inside initView reads it.
        initView(rootView);
        return rootView;
    }

    private void initView(View v) {
        setHasOptionsMenu(true);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("公司简介");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        web_MyWebView = (WebView) v.findViewById(R.id.web_MyWebView);
        // Case 0 keeps the default title 公司简介 set above, while cases 1 to 5 load their page and
        // replace the title. A missing extra reads as 0. Any other value loads no page and keeps
        // the default title.
        switch (mTag) {
            case 0:
                loadPage(web_MyWebView, INTRODUCTION);
                break;
            case 1:
                loadPage(web_MyWebView, CREDENTIALS);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("公司证件");
                break;
            case 2:
                loadPage(web_MyWebView, MONEYINTRODUCE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("资费说明");
                break;
            case 3:
                loadPage(web_MyWebView, COMPANYLAW);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("政策法规");
                break;
            case 4:
                loadPage(web_MyWebView, COOPERATION);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("合作机构");
                break;
            case 5:
                loadPage(web_MyWebView, CONTACTUS);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("联系我们");
                break;
        }
    }

    // 加载数据
    private void loadPage(WebView web, String url) {
        WebSettings settings = web.getSettings();
        // SINGLE_COLUMN fits content into one column the width of the view. The settings are
        // applied before loadUrl so they are in effect for this page.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置WebView属性,可以执行JavaScript脚本
        settings.setJavaScriptEnabled(true);
        //加载需要显示的网页
        web.loadUrl(url);
    }
}
