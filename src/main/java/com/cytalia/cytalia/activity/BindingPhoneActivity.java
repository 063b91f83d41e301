/*
 * Supplies the activity_fragment layout and fragment_container id to BaseActivity, and returns a
 * new BindingPhoneFragment from every createFragment call.
 */
package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.BindingPhoneFragment;

public class BindingPhoneActivity extends BaseActivity {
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
        return new BindingPhoneFragment();
    }
}
