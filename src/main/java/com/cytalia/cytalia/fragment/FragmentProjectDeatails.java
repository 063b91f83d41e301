/*
 * Shows project details as HTML in a WebView, reading the HTML from the host activity's intent
 * rather than from fragment arguments.
 */
package com.cytalia.cytalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.util.Default;

/**
 * 项目详情: renders the HTML that CompanyInvestDeatailsFragment passes as MHTML_TAG.
 */
public class FragmentProjectDeatails extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_us_web, container, false);
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("项目详情");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Taken from the activity's intent, so the activity must have been started with this
        // extra; an absent or empty value falls back to a placeholder paragraph.
        String html = getActivity().getIntent().getStringExtra(CompanyInvestDeatailsFragment.MHTML_TAG);
        if (TextUtils.isEmpty(html)) html = "<p>未设置详情</p>";
        WebView web = (WebView) v.findViewById(R.id.web_MyWebView);
        // Using Default.ip as the base URL lets relative links and image paths in the HTML resolve
        // against it; the null last argument sets no history URL.
        web.loadDataWithBaseURL(Default.ip, html, "text/html", "utf-8", null);
        return v;
    }
}
