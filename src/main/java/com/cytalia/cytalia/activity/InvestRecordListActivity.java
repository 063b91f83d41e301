/*
 * Returns the fragment_container id, the activity_fragment layout and a new
 * InvestRecordListFragment per call; InvestmentManagerActivity returns exactly the same three
 * values.
 */
package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.InvestRecordListFragment;

/**
 * 投资记录列表
 */

public class InvestRecordListActivity extends BaseActivity {

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    public Fragment createFragment() {
        return new InvestRecordListFragment();
    }
}
