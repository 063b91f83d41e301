/*
 * Shows the activity_circleprogress layout and, once it is inflated, sets its CircleProgressBar to
 * 50; it extends AppCompatActivity directly rather than BaseActivity.
 */
package com.cytalia.cytalia.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.ui.CircleProgressBar;

public class CircleProgressActivity extends AppCompatActivity{

    CircleProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circleprogress);
        // The lookup only finds the bar after setContentView has inflated the layout.
        mProgressBar = (CircleProgressBar)findViewById(R.id.progressBar);
        mProgressBar.setProgress(50);

    }





}
