package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.UserManagementFragment;

/**
 * 账户管理. UserManagementFragment has no Toolbar of its own, so the host brings one, as
 * WebActivity does.
 */
public class UserManagementActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_toolbar;
    }

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public Fragment createFragment() {
        return new UserManagementFragment();
    }

    @Override
    public Toolbar setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("账户管理");
        return toolbar;
    }
}
