/*
 * Hosts a WebFragment in the activity_fragment_toolbar layout under fragment_container, and hands
 * that layout's toolbar to BaseActivity through setToolBar.
 */
package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.WebFragment;

public class WebActivity extends BaseActivity {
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
        return new WebFragment();
    }

    @Override
    public Toolbar setToolBar() {
        // findViewById returns null until activity_fragment_toolbar has been set as content, so
        // this finds the toolbar only after that.
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
