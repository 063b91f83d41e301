/*
 * Gives BaseActivity the activity_fragment layout and fragment_container id, and builds a new
 * FlexibleInvestFragment every time createFragment is called by it.
 */
package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.FlexibleInvestFragment;

/**
 * 随心投
 */
public class FlexibleInvestActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public Fragment createFragment() {
        return new FlexibleInvestFragment();
    }
}
