/*
 * Gives BaseActivity the activity_fragment layout and fragment_container id, and returns a new
 * InvestAwarFragment each time createFragment is called.
 */
package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.InvestAwarFragment;

public class InvestAwardActivity extends BaseActivity {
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
        return new InvestAwarFragment();
    }
}
