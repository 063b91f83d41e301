/*
 * Shows the About screen: a toolbar installed as the host activity's action bar, and six tappable
 * rows. Five rows open AboutUsWebActivity with an int extra under TAG_INTRODUCTION that selects
 * the page. The cooperation row opens ConsociationCompanyActivity instead. The host must be an
 * AppCompatActivity, because initView casts it to install the toolbar.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.AboutUsWebActivity;
import com.cytalia.cytalia.activity.ConsociationCompanyActivity;

public class AboutCompanyFragment extends Fragment implements View.OnClickListener {

    //传递webView显示的内容
    public static final String TAG_INTRODUCTION = "tag_CompanyIntroduction";

    // 关于公司
    private View rootView;
    // 公司介绍
    private RelativeLayout rl_CompanyIntroduction;
    // 公司证件
    private RelativeLayout rl_CompanyCredentials;
    // 资费说明
    private RelativeLayout rl_MoneyIntroduction;
    // 政策法规
    private RelativeLayout rl_CompanyLaw;
    // 合作机构
    private RelativeLayout rl_CompanyCooperation;
    //联系我们
    private RelativeLayout rl_ContactUs;

    //工具栏
    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused if onCreateView runs again on this
        // instance, so the layout is inflated only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_about_company, container, false);
        }
        // initView runs on every call, even with a reused view, so the toolbar setup, the lookups
        // and the listeners are all redone.
        initView(rootView);
        return rootView;
    }

    private void initView(View v) {
        // setHasOptionsMenu enrolls this fragment in the options menu. The toolbar also gets
        // R.menu.main inflated directly before it becomes the action bar.
        setHasOptionsMenu(true);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.main);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("关于");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rl_CompanyIntroduction = (RelativeLayout) v.findViewById(R.id.rl_CompanyIntroduction);
        rl_CompanyCredentials = (RelativeLayout) v.findViewById(R.id.rl_CompanyCredentials);
        rl_MoneyIntroduction = (RelativeLayout) v.findViewById(R.id.rl_MoneyIntroduction);
        rl_CompanyLaw = (RelativeLayout) v.findViewById(R.id.rl_CompanyLaw);
        rl_CompanyCooperation = (RelativeLayout) v.findViewById(R.id.rl_CompanyCooperation);
        rl_ContactUs = (RelativeLayout) v.findViewById(R.id.rl_ContactUs);

        setEvent();
    }

    /**
     * Each row uses this fragment as its listener, and onClick tells the rows apart by view id.
     */
    private void setEvent() {
        rl_CompanyIntroduction.setOnClickListener(this);
        rl_CompanyCredentials.setOnClickListener(this);
        rl_MoneyIntroduction.setOnClickListener(this);
        rl_CompanyLaw.setOnClickListener(this);
        rl_CompanyCooperation.setOnClickListener(this);
        rl_ContactUs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent is built up front, and only the web-page branches use it. The extra maps to a
        // page in AboutUsWebFragment; for example, tapping the fee row sends 2.
        Intent intent = new Intent(getActivity(), AboutUsWebActivity.class);
        switch (v.getId()) {
            case R.id.rl_CompanyIntroduction:
                intent.putExtra(TAG_INTRODUCTION, 0);
                startActivity(intent);
                break;
            case R.id.rl_CompanyCredentials:
                intent.putExtra(TAG_INTRODUCTION, 1);
                startActivity(intent);
                break;
            case R.id.rl_MoneyIntroduction:
                intent.putExtra(TAG_INTRODUCTION, 2);
                startActivity(intent);
                break;
            case R.id.rl_CompanyLaw:
                intent.putExtra(TAG_INTRODUCTION, 3);
                startActivity(intent);
                break;
            case R.id.rl_CompanyCooperation:
                // Cooperation goes to its own activity through a separate intent, so the value 4
                // is never sent from this screen.
                Intent i = new Intent(getActivity(), ConsociationCompanyActivity.class);
                startActivity(i);
                break;
            case R.id.rl_ContactUs:
                intent.putExtra(TAG_INTRODUCTION, 5);
                startActivity(intent);
                break;
        }
    }
}
