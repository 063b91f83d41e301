package com.cytalia.cytalia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of one fragment: sets getLayoutId() as content and adds createFragment() to
 * getContainerId() unless the container already holds one (after recreation).
 */
public abstract class BaseActivity extends AppCompatActivity {

    // 存活的Activity，finishAll用
    private static final List<Activity> sActivities = new ArrayList<>();

    public abstract int getLayoutId();

    public abstract int getContainerId();

    public abstract Fragment createFragment();

    /**
     * Hosts whose layout has a Toolbar return it here; it becomes the support action bar.
     */
    public Toolbar setToolBar() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivities.add(this);
        setContentView(getLayoutId());
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(getContainerId()) == null) {
            fm.beginTransaction().add(getContainerId(), createFragment()).commit();
        }
        Toolbar toolbar = setToolBar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Reached for android.R.id.home only when neither this activity nor its fragments handled it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        sActivities.remove(this);
        super.onDestroy();
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(sActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
