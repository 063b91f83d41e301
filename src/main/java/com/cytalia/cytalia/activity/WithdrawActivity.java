/*
 * Hosts a WithdrawFragment in the shared activity_fragment layout, returning that layout, the
 * fragment_container id and a fresh fragment on each createFragment call.
 */
package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.WithdrawFragment;

public class WithdrawActivity extends BaseActivity {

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
        return new WithdrawFragment();
    }


}
