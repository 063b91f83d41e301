/*
 * Fragment that inflates fragment_web, titles the host's support action bar from the intent's
 * title extra, enables JavaScript and single-column layout in the WebView, and loads the intent's
 * url extra. The host must be an AppCompatActivity with a support action bar, since the cast and
 * the action bar are used directly.
 */
package com.cytalia.cytalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cytalia.cytalia.R;

/**
 * Loads the url extra in a WebView and shows the title extra in the toolbar that WebActivity hands
 * to BaseActivity.
 */
public class WebFragment extends Fragment {
    private WebView web_MyWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(getActivity().getIntent().getStringExtra("com.cytalia.oldranch.title"));

        web_MyWebView = (WebView) v.findViewById(R.id.web_MyWebView);
        WebSettings settings = web_MyWebView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptEnabled(true);
        // Both extras are read from the activity's intent on every onCreateView, so a recreated
        // view loads the URL again from the start.
        web_MyWebView.loadUrl(getActivity().getIntent().getStringExtra("com.cytalia.oldranch.url"));
        return v;
    }
}
