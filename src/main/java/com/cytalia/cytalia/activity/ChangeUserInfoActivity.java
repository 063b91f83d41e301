package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.PayPasswordSettingFragment;

/**
 *  更改用户信息Activity
 */

public class ChangeUserInfoActivity extends BaseActivity {

    /**
     * Hosts PayPasswordSettingFragment in the shared single-container layout; only the fragment varies
     * here.
     */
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
        return new PayPasswordSettingFragment();
    }
}
