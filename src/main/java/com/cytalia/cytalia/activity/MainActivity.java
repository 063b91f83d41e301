/*
 * Runs a three-page ViewPager holding Fragment_first, Fragment_second and UserInfoFragment, with a
 * toolbar whose title and elevation follow the selected page and a row of bottom buttons. onCreate
 * reads a login flag, lets initView build the views, fragments and adapter before initEvent
 * attaches listeners, then posts a jump to the page the intent names. Swiping cross-fades the
 * bottom overlays by scroll offset, while tapping a button makes only its own overlay opaque and
 * jumps without animation. A static flag and a Timer make a second back press within 2000 ms end
 * the process.
 */
package com.cytalia.cytalia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.fragment.Fragment_first;
import com.cytalia.cytalia.fragment.Fragment_second;
import com.cytalia.cytalia.fragment.LoginFragment;
import com.cytalia.cytalia.fragment.UserInfoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    // ui about main
    private Toolbar mToolbar;
    private ViewPager mViewPager;
    /**
     * onPageScrolled treats child i as the ViewGroup for page i and fades that group's child at
     * index 1.
     */
    private ViewGroup mIndicatorBottom;

    // bottom ui about main
    private ImageButton mHomePressedImgBtn;
    private ImageButton mMallPressedImgBtn;
    private ImageButton mUserPressedImgBtn;


    // ui about toolbar
    private ShareActionProvider mShareActionProvider;

    // fragment
    private Fragment mHomeFragment;
    private Fragment mMallFragment;
    private Fragment mDiscoverFragment;
    private UserInfoFragment mUserInfoFragment;
    private LoginFragment logInFragment;
    private boolean isLogIn;

    /**
     * Fixed page list the adapter reads; a list index is the page position.
     */
    private List<Fragment> mFragments;


    // 双击返回键退出
    private static Boolean isExit = false;

    /**
     * Built with the activity, so its background thread exists from construction until onDestroy
     * cancels it.
     */
    Timer tExit = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Read from the default SharedPreferences key is_Logined; false when the key is absent.
        isLogIn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_Logined",false);
        // initView must run first, because initEvent registers listeners on the buttons and pager
        // it assigns.
        initView();
        initEvent();
        // PayDialogFragment opens this screen on the user centre after a flexible purchase. The
        // switch waits until the pager has built its pages, which the user centre needs.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // Without a currentPage extra, the default 0 keeps the first page.
                mViewPager.setCurrentItem(getIntent().getIntExtra("currentPage", 0), false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops a pending reset of the double-press window, so it is ended here.
        tExit.cancel();
        // isExit is static, so it is cleared here to make a later instance start outside the
        // double-press window.
        isExit = false;
    }

    @SuppressLint("NewApi")
    private void initView() {
        // find view
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // onPageSelected does not run for the first page shown, so page 0's title is set here.
        mToolbar.setTitle("示例金服");
        setSupportActionBar(mToolbar);

        mViewPager = (ViewPager) findViewById(R.id.pager_main);
        // With three pages, a limit of 3 keeps every page alive once created, so switching pages
        // does not tear one down.
        mViewPager.setOffscreenPageLimit(3);

        // new Fragments
        mHomeFragment = new Fragment_first();
        mMallFragment = new Fragment_second();
        logInFragment = new LoginFragment();
        mUserInfoFragment = new UserInfoFragment();

        // init Fragments list
        mFragments = new ArrayList<>();

        // List order is page order: 0 Fragment_first, 1 Fragment_second, 2 UserInfoFragment,
        // matching the title cases in onPageSelected.
        mFragments.add(mHomeFragment);
        mFragments.add(mMallFragment);
        mFragments.add(mUserInfoFragment);

        // The adapter takes its count from mFragments and returns the prebuilt instance for a
        // position instead of creating one.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

        });

        // find bottom view
        mIndicatorBottom = (ViewGroup) findViewById(R.id.layout_indicator_bottom);
        mHomePressedImgBtn = (ImageButton) findViewById(R.id.imgbtn_ranch_pressed);
        // Page 0 is shown first, so its pressed overlay starts fully opaque.
        mHomePressedImgBtn.setAlpha(1f);
        mMallPressedImgBtn = (ImageButton) findViewById(R.id.imgbtn_mall_pressed);
        mUserPressedImgBtn = (ImageButton) findViewById(R.id.imgbtn_user_pressed);
    }

    private void initEvent(){
        // add listener on bottom
        mHomePressedImgBtn.setOnClickListener(this);
        mMallPressedImgBtn.setOnClickListener(this);
        mUserPressedImgBtn.setOnClickListener(this);

        // main pager change listener
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Sets each page's title; the toolbar gets elevation 8 on pages 0 and 1 and 0 on page
            // 2, and any other position changes nothing.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mToolbar.setTitle("示例金服");
                        // setElevation exists only from API 21, so older devices get the title
                        // change alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            mToolbar.setElevation(8f);
                        }
                        break;
                    case 1:
                        mToolbar.setTitle("项目");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            mToolbar.setElevation(8f);
                        }
                        break;
                    case 2:
                        mToolbar.setTitle("用户中心");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            mToolbar.setElevation(0f);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Cross-fades the overlay of the page being left against the next one by
            // positionOffset; e.g. position 0 at offset 0.3 gives page 0's overlay alpha 0.7 and
            // page 1's 0.3.
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                View firstView = ((ViewGroup) mIndicatorBottom.getChildAt(position)).getChildAt(1);
                firstView.setAlpha(1-positionOffset);
                // prevent the last page form making IndexOutOfBoundsException
                if ( position < mIndicatorBottom.getChildCount()-1){
                    ((ViewGroup) mIndicatorBottom.getChildAt(position+1)).getChildAt(1)
                            .setAlpha(positionOffset);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Get the ActionProvider.
        mShareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
        // Attach an intent.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");
        mShareActionProvider.setShareIntent(intent);

        return true;
    }

    /**
     * Each known item shows a short toast, then every item still goes on to the superclass, whose
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                Toast.makeText(this, "action_share", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_settings:
                Toast.makeText(this, "action_settings", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each button clears all three overlays, raises its own, then jumps to its page with smooth
     * scrolling off.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.imgbtn_ranch_pressed:
                recoverBtnAll();
                mHomePressedImgBtn.setAlpha(1f);
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.imgbtn_mall_pressed:
                recoverBtnAll();
                mMallPressedImgBtn.setAlpha(1f);
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.imgbtn_user_pressed:
                recoverBtnAll();
                mUserPressedImgBtn.setAlpha(1f);
                mViewPager.setCurrentItem(3, false);
                break;
            default:
                break;
        }
    }

    // 清除底部按键选中状态
    private void recoverBtnAll() {
        mHomePressedImgBtn.setAlpha(0f);
        mMallPressedImgBtn.setAlpha(0f);
        mUserPressedImgBtn.setAlpha(0f);
    }


    /**
     * Runs a two-step exit on back presses; every key, back included, returns false without
     * calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode==KeyEvent.KEYCODE_BACK) {

            // The flag is static, so the window is shared by all instances and lasts until the
            // timer task or onDestroy clears it.
            if(isExit==false ) {

                // E.g. presses at 0 ms and 1500 ms reach finish below, while a second press at
                // 2500 ms finds the flag reset and starts over.
                isExit = true; // 准备退出

                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

                // A fresh one-shot task each time, since a TimerTask may be scheduled only once.
                // It runs on the Timer's thread 2000 ms later and ends the double-press window.
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false; // 取消退出
                    }
                }, 2000);

            } else {

                finish();

                // Ends the whole process, not only this screen.
                System.exit(0);

            }



        }

        return false;

    }
}
