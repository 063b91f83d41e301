/*
 * Answers BaseActivity's three hooks with the activity_fragment layout, the fragment_container id,
 * and a freshly built AwardManagerFragment on each createFragment call.
 */
package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.AwardManagerFragment;

/**
 * 奖励管理
 */

public class AwardManagerActivity extends BaseActivity {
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
        return new AwardManagerFragment();
    }


}
