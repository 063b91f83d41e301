/*
 * Gives BaseActivity the activity_fragment layout and fragment_container id, and narrows
 * createFragment's return type to LoginFragment, building a new one per call.
 */
package com.cytalia.cytalia.activity;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.LoginFragment;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity {

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    public LoginFragment createFragment() {
        return new LoginFragment();
    }
}
