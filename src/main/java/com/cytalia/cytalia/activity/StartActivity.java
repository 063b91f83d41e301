/*
 * Splash screen that reads the First_Tag flag from the private lead_config preferences, waits
 * three seconds on a Timer, then opens LogoActivity when the flag is true or MainActivity
 * otherwise and finishes itself. The flag is only read here; whatever sets it to false lies
 * outside this class.
 */
package com.cytalia.cytalia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cytalia.cytalia.R;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends AppCompatActivity {
    private Intent intent;
    private boolean is_First = false;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        SharedPreferences mPreferences = getSharedPreferences("lead_config", MODE_PRIVATE);
        // Defaults to true when the key has never been stored, so a fresh install takes the
        // LogoActivity path.
        is_First = mPreferences.getBoolean("First_Tag", true);
        TimerTask task = new TimerTask() {
            // Runs on the Timer's own background thread, not the UI thread.
            public void run() {
                if (is_First) {
                    intent = new Intent(StartActivity.this, LogoActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        };
        timer = new Timer();
        // After 3000 ms the timer thread opens the next screen, then finishes this one so Back
        // never returns here. Leaving this screen earlier cancels it in onDestroy.
        timer.schedule(task, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
