/*
 * Hosts a PropertyTotalFragment, the same fragment PropertyTotalActivity hosts, in the shared
 * activity_fragment layout under the fragment_container id, creating a fresh one per call.
 */
package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.PropertyTotalFragment;

public class PropertyManagerActivity extends BaseActivity {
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
        return new PropertyTotalFragment();
    }
}
