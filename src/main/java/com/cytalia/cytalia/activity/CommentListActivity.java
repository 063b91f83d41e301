/*
 * Returns the fragment_container id, the activity_fragment layout and a new CommentListFragment
 * per createFragment call; the hook order here does not matter.
 */
package com.cytalia.cytalia.activity;

import android.support.v4.app.Fragment;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.CommentListFragment;

/**
 * 评论列表
 */

public class CommentListActivity extends BaseActivity{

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
        return new CommentListFragment();
    }
}
