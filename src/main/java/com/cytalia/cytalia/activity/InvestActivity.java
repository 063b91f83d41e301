/*
 * Differs from its sibling hosts only in layout: it asks for activity_fragment_toolbar, keeps the
 * fragment_container id, and returns a new Fragment_second.
 */
package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.Fragment_second;

public class InvestActivity extends BaseActivity {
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
        return new Fragment_second();
    }
}
