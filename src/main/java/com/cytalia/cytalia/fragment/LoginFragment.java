/*
 * Drives a login screen with a slide-up, two-step registration panel, backed by Volley requests
 * and a LitePal user table. onCreateView measures the window height to derive the panel's two
 * offsets, then finds views, wires listeners and fills in the last saved user, in that order.
 * Button and clear-icon clicks all land in onClick, which validates input, tags each request with
 * the fragment so onDestroy can cancel it, and puts the login, next-step or sign-up button into a
 * loading state until the response or error arrives. A successful login replaces the user's stored
 * row, records id, token and a logged-in flag in default preferences, and opens MainActivity.
 */
package com.cytalia.cytalia.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.MainActivity;
import com.cytalia.cytalia.activity.RetrievePasswordActivity;
import com.cytalia.cytalia.cache.HeadPortraitImgCache;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.User;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.EditTextWatcher;
import com.cytalia.cytalia.util.LogUtil;
import com.cytalia.cytalia.util.NetworkUtils;
import com.cytalia.cytalia.util.StringUtils;
import com.cytalia.cytalia.util.VerificationCodeCountDownTimer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 显示登录和注册的fragment
 */

public class LoginFragment extends Fragment implements View.OnClickListener {
    private Toolbar toolbar;
    private ProgressBar mLoadingProgressBar;

    /**
     * 注册动画需要使用的变量
     */
    private int mTranslateDuration = 300;
    /**
     * Window height in pixels, read once in onCreateView; both panel offsets below are derived
     * from it.
     */
    private int mHeightWindow;
    /**
     * Upward distance of the register panel for the phone and code step; opening animates
     * translationY from 0 to the negative of this value.
     */
    private float mFirstTranslateY;
    /**
     * Total upward distance for the name and password step: the first offset plus a further window
     * height divided by 3.5.
     */
    private float mFinalTranslateY;

    private ImageView mheadPortraitImg;
    private RelativeLayout mLoginLayout;
    private Button mRegisterBtn;
    private ProgressBar mLoginProgressBar;

    private EditText mUsernameEditTv;
    private EditText mPasswordEditTv;
    /**
     * The same array instance is handed to both login-field watchers; mVerificationEdits and
     * mRegisterEdits play that role for the two register steps, each paired with its own action
     * button.
     */
    private EditText[] mLoginEdits;

    private Button mLoginBtn;
    private Button mRetrievePasswordBtn;
    private RelativeLayout mRegisterLayout;
    private Button mObtainCodeBtn;
    private Button mNextBtn;
    private EditText mPhoneEditTv;
    private EditText mCodeEditTv;
    private RelativeLayout mRegisterNextLayout;
    private EditText mRegUsernameEditTv;
    private EditText mRegPasswordEditTv;
    private EditText mPasswordConfirmEditTv;
    private EditText[] mVerificationEdits;
    private EditText[] mRegisterEdits;
    private Button mConfirmBtn;
    private ImageButton mCleanUsernameImgBtn;
    private ImageButton mCleanPasswordImgBtn;
    private ImageButton mCleanPhoneImgBtn;
    private ImageButton mCleanCodeImgBtn;
    private ImageButton mCleanRegUsernameImgBtn;
    private ImageButton mCleanRegPasswordImgBtn;
    private ImageButton mCleanPasswordConfirmImgBtn;

    private Resources mResources;
    /**
     * Queue for all requests here; requests added in onClick are tagged with this fragment so they
     * can be cancelled together.
     */
    private RequestQueue mRequestQueue;

    /**
     * Countdown on the obtain-code button, replaced by a new instance on each obtain-code
     * response; 30000 ms in total with 1000 ms ticks, so 30 ticks.
     */
    private VerificationCodeCountDownTimer mCodeCountDownTimer;
    /**
     * Shared error handler for the obtain-code request; login, next step and sign-up each build
     * their own subclass that also resets the button's loading state.
     */
    private Response.ErrorListener mErrorListener;


    public LoginFragment() {
    }

    /**
     * The window height must be known before initView runs, because the animations later rely on
     * the offsets computed here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        WindowManager winManager = getActivity().getWindowManager();
        Point p = new Point();
        winManager.getDefaultDisplay().getSize(p);
        // getSize fills the point with the display size in pixels, so the offsets scale with the
        // device.
        mHeightWindow = p.y;
        mFirstTranslateY = mHeightWindow * 0.6f;
        // Example: with a 1920 px window the first offset is 1920 * 0.6 = 1152 and the final one
        // is 1152 + 1920 / 3.5 ≈ 1700.6; dividing by 3.5f makes this float division, so nothing is
        // rounded.
        mFinalTranslateY = mFirstTranslateY + mHeightWindow / 3.5f;
        mResources = getResources();
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();

        // initView must run first, since initEvent and initData use the views it finds; initEvent
        // also builds mErrorListener before any click can send a request.
        initView(v);
        initEvent();
        initData();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged with this fragment, so no response listener touches
        // views after the fragment is gone; Volley does not deliver results for cancelled
        // requests.
        mRequestQueue.cancelAll(this);
    }

    /**
     * Looks up each view once and groups the fields of each form into the arrays that initEvent
     * passes to the watchers.
     */
    private void initView(View v) {
        mLoginLayout = (RelativeLayout) v.findViewById(R.id.layout_login);
        mUsernameEditTv = (EditText) v.findViewById(R.id.edit_username);
        mPasswordEditTv = (EditText) v.findViewById(R.id.edit_password);
        mLoginEdits = new EditText[]{mUsernameEditTv, mPasswordEditTv};
        mLoginProgressBar = (ProgressBar) v.findViewById(R.id.progress_login);
        mheadPortraitImg = (ImageView) v.findViewById(R.id.img_user_header);
        mRegisterBtn = (Button) v.findViewById(R.id.btn_register);
        mRetrievePasswordBtn = (Button) v.findViewById(R.id.btn_retrieve);
        mLoginBtn = (Button) v.findViewById(R.id.btn_login);

        mRegisterLayout = (RelativeLayout) v.findViewById(R.id.layout_register);
        mObtainCodeBtn = (Button) v.findViewById(R.id.btn_obtain_code);
        mNextBtn = (Button) v.findViewById(R.id.btn_next);
        mPhoneEditTv = (EditText) v.findViewById(R.id.et_newPassWords);
        mCodeEditTv = (EditText) v.findViewById(R.id.edit_verification_code);
        mRegisterNextLayout = (RelativeLayout) v.findViewById(R.id.layout_register_next);

        mRegUsernameEditTv = (EditText) v.findViewById(R.id.edit_register_username);
        mRegPasswordEditTv = (EditText) v.findViewById(R.id.edit_register_password);
        mPasswordConfirmEditTv = (EditText) v.findViewById(R.id.edit_password_confirm);

        mVerificationEdits = new EditText[]{mPhoneEditTv, mCodeEditTv};
        mRegisterEdits = new EditText[]{mRegUsernameEditTv, mRegPasswordEditTv, mPasswordConfirmEditTv};

        mLoadingProgressBar = (ProgressBar) v.findViewById(R.id.progress_loading);
        mConfirmBtn = (Button) v.findViewById(R.id.btn_confirm);
        mCleanUsernameImgBtn = (ImageButton) v.findViewById(R.id.imgbtn_clean_username);
        mCleanPasswordImgBtn = (ImageButton) v.findViewById(R.id.imgbtn_clean_password);
        mCleanPhoneImgBtn = (ImageButton) v.findViewById(R.id.imgbtn_clean_phone);
        mCleanCodeImgBtn = (ImageButton) v.findViewById(R.id.imgbtn_clean_code);
        mCleanRegUsernameImgBtn = (ImageButton) v.findViewById(R.id.imgbtn_clean_register_username);
        mCleanRegPasswordImgBtn = (ImageButton) v.findViewById(R.id.imgbtn_clean_register_password);
        mCleanPasswordConfirmImgBtn = (ImageButton) v.findViewById(R.id.imgbtn_clean_password_confirm);

        // The host activity must be an AppCompatActivity, because the casts below make this
        // toolbar its action bar, set the title and enable the up arrow.
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("登录");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Handles the up arrow enabled in initView; any other item falls through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home: // 返回按钮
                // Returns to the parent activity declared for the host activity and reports the
                // item as handled.
                NavUtils.navigateUpFromSameTask(getActivity());
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * 初始化一些事件和监听事件
     */
    private void initEvent() {
        // 监听edittext的输入状况更新button状态和设置清除按钮的触发
        mUsernameEditTv.addTextChangedListener(new EditTextWatcher(mCleanUsernameImgBtn
                , mLoginEdits, mLoginBtn));
        mPasswordEditTv.addTextChangedListener(new EditTextWatcher(mCleanPasswordImgBtn
                , mLoginEdits, mLoginBtn));

        // The phone and code fields feed the next-step button; the three register fields below
        // feed the sign-up button in the same way.
        mPhoneEditTv.addTextChangedListener(new EditTextWatcher(mCleanPhoneImgBtn
                , mVerificationEdits, mNextBtn));
        mCodeEditTv.addTextChangedListener(new EditTextWatcher(mCleanCodeImgBtn
                , mVerificationEdits, mNextBtn));

        mRegUsernameEditTv.addTextChangedListener(new EditTextWatcher(mCleanRegUsernameImgBtn
                , mRegisterEdits, mConfirmBtn));
        mRegPasswordEditTv.addTextChangedListener(new EditTextWatcher(mCleanRegPasswordImgBtn
                , mRegisterEdits, mConfirmBtn));
        mPasswordConfirmEditTv.addTextChangedListener(new EditTextWatcher(mCleanPasswordConfirmImgBtn
                , mRegisterEdits, mConfirmBtn));

        mRegisterBtn.setOnClickListener(this);
        mRetrievePasswordBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mObtainCodeBtn.setOnClickListener(this);

        // onClick dispatches each clear icon by id and empties its matching field.
        mCleanUsernameImgBtn.setOnClickListener(this);
        mCleanPasswordImgBtn.setOnClickListener(this);
        mCleanUsernameImgBtn.setOnClickListener(this);
        mCleanPasswordImgBtn.setOnClickListener(this);
        mCleanPhoneImgBtn.setOnClickListener(this);
        mCleanCodeImgBtn.setOnClickListener(this);
        mCleanRegUsernameImgBtn.setOnClickListener(this);
        mCleanRegPasswordImgBtn.setOnClickListener(this);
        mCleanPasswordConfirmImgBtn.setOnClickListener(this);

        // 登录区域的点击用于关闭注册布局，注册布局未打开时不可点击
        mLoginLayout.setOnClickListener(this);
        mLoginLayout.setClickable(false);

        mErrorListener = new CommonErrorListener(getActivity());
    }

    private void initData() {
        // Loads all saved users only to log each one's id, name and user id; the loop has no other
        // effect.
        List<User> userList = DataSupport.findAll(User.class);
        LogUtil.d(getActivity(), "存在的用户");
        for (User u : userList) {
            LogUtil.d(getActivity(), "表id: " + u.getId() + u.getName() + u.getUserId());
        }

        // 读取最近一个登陆用户的头像图片
        User user = DataSupport.findLast(User.class);
        // findLast returns the row with the highest id. A login deletes and re-saves its user, so
        // this row is the most recent login. On an empty table the result is null and nothing is
        // filled in.
        if (user != null) {
            loadHeadPortrait(user.getHeadPortaitUrl());
            mUsernameEditTv.setText(user.getName());
        }
    }

    /**
     * 注册布局的动画
     */
    private void openRegisterLayout(Status status) {
        ObjectAnimator animator = null;
        // 打开后点击登录区域可关闭注册布局，同时禁止再次点击注册按钮
        mLoginLayout.setClickable(true);
        mRegisterBtn.setClickable(false);

        // ADJUST_RESIZE makes the keyboard shrink the window while the panel is up;
        // closeRegisterLayout switches back to ADJUST_PAN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        switch (status) {
            case Verification:
                mNextBtn.setVisibility(View.VISIBLE);
                // The Confirm step hides these icons, and text kept from an earlier visit fires no
                // change on reopen, so each icon is shown again when its field is non-empty.
                if (mPhoneEditTv.length() > 0) {
                    mCleanPhoneImgBtn.setVisibility(View.VISIBLE);
                }
                if (mCodeEditTv.length() > 0) {
                    mCleanCodeImgBtn.setVisibility(View.VISIBLE);
                }
                // Slides up from the resting position, for example from 0 to -1152 px on a 1920 px
                // window.
                animator = ObjectAnimator.ofFloat(mRegisterLayout, "translationY",
                        0, -mFirstTranslateY);
                break;
            case Confirm:
                // The second step keeps the first one in view but locks it: phone and code are
                // disabled through setObtainCodeEnabled(false) and their clear icons are hidden,
                // so the checked pair cannot be edited.
                mRegisterNextLayout.setVisibility(View.VISIBLE);
                mNextBtn.setVisibility(View.GONE);
                mCleanPhoneImgBtn.setVisibility(View.INVISIBLE);
                mCleanCodeImgBtn.setVisibility(View.INVISIBLE);
                setObtainCodeEnabled(false);
                // Starts where the first step left off and moves further up, for example from
                // -1152 to about -1700.6 px; calling this without the first step having run would
                // make the panel jump.
                animator = ObjectAnimator.ofFloat(mRegisterLayout, "translationY"
                        ,-mFirstTranslateY, -mFinalTranslateY);
                break;
        }
        animator.setDuration(mTranslateDuration);
        // A tension of 0.8 makes the panel pull back slightly before it moves, then overshoot and
        // settle on the end value.
        animator.setInterpolator(new AnticipateOvershootInterpolator(0.8f));
        animator.start();
    }

    private void closeRegisterLayout() {
        float regainY;
        // Reverses the flags set by openRegisterLayout: taps on the login area stop closing the
        // panel, and the register button can open it again.
        mLoginLayout.setClickable(false);
        mRegisterBtn.setClickable(true);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Whether the second step is visible tells how far up the panel is, so the slide back to 0
        // starts from the matching offset.
        if (mRegisterNextLayout.getVisibility() == View.VISIBLE) {
            regainY = -mFinalTranslateY;
        } else {
            regainY = -mFirstTranslateY;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat
                (mRegisterLayout, "translationY", regainY, 0);
        animator.setDuration(mTranslateDuration);
        // The reset runs only after the slide ends. Afterwards the next open starts at the first
        // step with phone and code editable again; the phone number and register name are kept.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCodeEditTv.setText("");
                mRegPasswordEditTv.setText("");
                mPasswordConfirmEditTv.setText("");
                mRegisterNextLayout.setVisibility(View.GONE);
                setObtainCodeEnabled(true);
            }
        });
        animator.start();
    }

    /**
     * 设置获取验证码界面的控件是否可用
     *
     * @param isEnabled true 使其可用  false 使其不可用
     */
    private void setObtainCodeEnabled(boolean isEnabled) {
        // Disabling the fields blocks edits, and the obtain-code button is only made unclickable,
        // so the colours below are what show its state.
        mPhoneEditTv.setEnabled(isEnabled);
        mCodeEditTv.setEnabled(isEnabled);
        mObtainCodeBtn.setClickable(isEnabled);
        if (isEnabled) {
            mObtainCodeBtn.setTextColor(getResources().getColor(R.color.orange_btn_normal));
            mPhoneEditTv.setTextColor(getResources().getColor(R.color.black_800));
            mCodeEditTv.setTextColor(getResources().getColor(R.color.black_800));
        } else {
            mObtainCodeBtn.setTextColor(getResources().getColor(R.color.gray_500));
            mPhoneEditTv.setTextColor(getResources().getColor(R.color.gray_400));
            mCodeEditTv.setTextColor(getResources().getColor(R.color.gray_400));
        }
    }

    /**
     * 设置按钮请求中的加载效果
     */
    private void loading(Button btn, ProgressBar progressBar, String text, boolean loading) {
        // text is used only when loading ends. While loading, the button is blanked with a
        // transparent background and its progress bar is shown; callers pass the button's own
        // label so it is restored.
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            btn.setBackgroundColor(getResources().getColor(R.color.transparent));
            btn.setText("");
        } else {
            progressBar.setVisibility(View.GONE);
            // Restores the selector background, replacing the transparent colour set while
            // loading.
            btn.setBackgroundResource(R.drawable.bg_btn_register_selector);
            btn.setText(text);
        }
    }

    /**
     * 加载头像图片
     *
     * @param url 头像
     */
    private void loadHeadPortrait(String url) {
        //获取头像
        ImageLoader imgLoader = new ImageLoader(mRequestQueue, HeadPortraitImgCache.getInstance());
        // Each call builds a new ImageLoader that shares the HeadPortraitImgCache instance;
        // ic_user_header is used both as the placeholder and as the image shown on failure.
        ImageLoader.ImageListener headImgListener = ImageLoader.getImageListener(mheadPortraitImg
                , R.drawable.ic_user_header, R.drawable.ic_user_header);
        // This goes through mRequestQueue without the fragment tag, so the cancelAll in onDestroy
        // does not cover it.
        imgLoader.get(url, headImgListener);
    }

    /**
     * Dispatches by view id for every click listener registered in initEvent: clear icons empty
     * one field, layout_login and btn_register close and open the panel, and the request buttons
     * validate their input and then send.
     */
    @Override
    public void onClick(View v) {
        StringBuilder url;
        switch (v.getId()) {
            case R.id.imgbtn_clean_phone:
                mPhoneEditTv.setText("");
                break;
            case R.id.imgbtn_clean_code:
                mCodeEditTv.setText("");
                break;
            case R.id.btn_obtain_code: {
                // The phone text is read at click time and captured by the request URL built
                // below.
                final String phone = mPhoneEditTv.getText().toString();
                url = new StringBuilder(Default.sendCodeUrl).append("?cellphone=").append(phone);

                // volley的监听事件
                Listener<JSONObject> checkListener = new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            int resultCode = jsonObject.getInt("resultCode");
                            String message = jsonObject.getString("message");
                            // A fresh 30 s countdown with 1 s ticks is created and started for
                            // every response, before the status is checked.
                            mCodeCountDownTimer = new VerificationCodeCountDownTimer(getActivity()
                                    , mObtainCodeBtn, 30000, 1000);
                            mCodeCountDownTimer.start();
                            // Status 1 means the server accepted the request, and the button is
                            // made unclickable while the countdown runs.
                            if (jsonObject.getInt("status") == 1) {
                                mObtainCodeBtn.setClickable(false);
                            } else {
                                // For any other status the countdown's finish step runs at once
                                // and the timer is cancelled, so no ticks follow; then the server
                                // message is shown.
                                mCodeCountDownTimer.onFinish();
                                mCodeCountDownTimer.cancel();
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Checks run in order, network first and then phone format; only when both pass is
                // the GET sent, with the phone as the cellphone query parameter.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (StringUtils.isPhone(phone)) {
                        url = new StringBuilder(Default.sendCodeUrl).append("?cellphone=").append(phone);

                        JsonObjectRequest checkPhoneRequest = new JsonObjectRequest(Method.GET, url.toString()
                                , null, checkListener, mErrorListener);
                        // Tagged so that onDestroy can cancel it.
                        checkPhoneRequest.setTag(this);
                        mRequestQueue.add(checkPhoneRequest);
                    } else {
                        Toast.makeText(getActivity(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络无连接,请检查网络", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.imgbtn_clean_password:
                mPasswordEditTv.setText("");
                break;
            // This is reached only while the panel is open, since the login area is clickable only
            // then.
            case R.id.layout_login:
                closeRegisterLayout();
                break;
            case R.id.imgbtn_clean_username:
                mUsernameEditTv.setText("");
                break;
            case R.id.btn_register:
                openRegisterLayout(Status.Verification);
                break;
            case R.id.btn_retrieve:
                // Opens password recovery as a separate activity on top of this one.
                Intent i = new Intent(getActivity(), RetrievePasswordActivity.class);
                getActivity().startActivity(i);
                break;
            case R.id.btn_login:
                // 监听登陆Request服务器返回值
                Listener<String> loginListener = new Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String str = new String(s.getBytes("utf-8"), "utf-8");
                            JSONObject json = new JSONObject(str);
                            // The body must contain both status and message; a missing key throws
                            // JSONException, which skips the rest, but the finally block still
                            // restores the button.
                            int status = json.getInt("status");
                            String message = json.getString("message");
                            // 响应中含有登录令牌，只记录提示信息
                            LogUtil.d("response", message);
                            if (status == 1) {
                                LogUtil.d("response", "登录成功");
                                // The user is parsed from the same JSON, but its name is taken
                                // from the login field, so the stored name is what was typed.
                                User user = new User().fromJson(json);
                                user.setName(mUsernameEditTv.getText().toString());

                                // Finds rows that share the returned user id, to choose below
                                // between replacing a row and inserting one.
                                List<User> userList = DataSupport.where("userid == ?"
                                        , String.valueOf(user.getUserId())).find(User.class);
                                SharedPreferences preferences =
                                        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                                // Three separate edits, each applied asynchronously: the current
                                // user id, its app token and the logged-in flag.
                                preferences.edit().putInt("com.cytalia.oldranch.currentId", user.getUserId()).apply();
                                preferences.edit().putString("com.cytalia.oldranch.currentAppToken", user.getAppToken()).apply();
                                preferences.edit().putBoolean("is_Logined", true).apply();
                                // An existing row is deleted and the user is saved anew rather
                                // than updated, which gives it the highest id, so initData's
                                // findLast picks it next time.
                                if (!userList.isEmpty()) {
                                    LogUtil.d(getActivity(), "用户信息更新—用户: " + user.getUserId() + "存在");
                                    DataSupport.deleteAll(User.class, "userId= ?", String.valueOf(user.getUserId()));
                                    user.save();
                                } else {
                                    LogUtil.d(getActivity(), "用户信息添加—用户: " + user.getUserId() + "不存在");
                                    user.save();
                                }
                                LogUtil.d("response", user.getHeadPortaitUrl());
                                // Refreshes the portrait on this screen from the returned URL
                                // before MainActivity starts.
                                loadHeadPortrait(user.getHeadPortaitUrl());
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after success, server rejection and parse errors alike, so once
                            // a response arrives the button never stays in the loading state.
                            loading(mLoginBtn, mLoginProgressBar
                                    , mResources.getString(R.string.login_text), false);
                        }
                    }
                };

                // Checks run in order: network, username format, password format. The first
                // failure shows its toast and nothing is sent.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    final String username = mUsernameEditTv.getText().toString();
                    final String password = mPasswordEditTv.getText().toString();
                    if (StringUtils.isUserName(username)) {
                        if (StringUtils.isPassword(password)) {
                            // The loading state is set only after validation passes, so each path
                            // that sets it also sends a request whose listener or error handler
                            // resets it.
                            loading(mLoginBtn, mLoginProgressBar, "", true);
                            StringRequest loginRequest = new StringRequest(Method.POST, Default.loginUserUrl
                                    , loginListener, new CommonErrorListener(getActivity()) {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    super.onErrorResponse(volleyError);
                                    loading(mLoginBtn, mLoginProgressBar
                                            , mResources.getString(R.string.login_text), false);
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("username", username);
                                    map.put("password", password);
                                    return map;
                                }
                            };
                            loginRequest.setTag(this);
                            mRequestQueue.add(loginRequest);
                        } else {
                            Toast.makeText(getActivity(), "密码格式不正确", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "用户名格式不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络无连接,请检查网络", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_next: {
                Listener<String> checkListener = new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Unlike the login listener, this one catches any exception, not only
                            // JSON errors.
                            JSONObject json = new JSONObject(response);
                            LogUtil.d(getActivity(), response);
                            int status = json.getInt("status");
                            String message = json.getString("message");
                            // Only status 1 moves on to the name and password step; the server
                            // message is shown in either case.
                            if (status == 1) {
                                openRegisterLayout(Status.Confirm);
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            loading(mNextBtn, mLoadingProgressBar
                                    , getResources().getString(R.string.register_button_next), false);
                        }
                    }
                };
                // Only the network is checked before sending; code and phone are passed to the
                // server unchecked. The button stays in the loading state from here until a
                // response or error arrives.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loading(mNextBtn, mLoadingProgressBar, "", true);
                    StringRequest checkCodeRequest = new StringRequest(Method.POST, Default.checkCodeUrl
                            , checkListener, new CommonErrorListener(getActivity()) {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            super.onErrorResponse(volleyError);
                            loading(mNextBtn, mLoadingProgressBar
                                    , getResources().getString(R.string.register_button_next), false);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            map.put("code", mCodeEditTv.getText().toString());
                            map.put("cellphone", mPhoneEditTv.getText().toString());
                            return map;
                        }
                    };
                    checkCodeRequest.setTag(this);
                    mRequestQueue.add(checkCodeRequest);
                } else {
                    Toast.makeText(getActivity(), "网络无连接,请检查网络", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.imgbtn_clean_password_confirm:
                mPasswordConfirmEditTv.setText("");
                break;
            case R.id.imgbtn_clean_register_username:
                mRegUsernameEditTv.setText("");
                break;
            case R.id.imgbtn_clean_register_password:
                mRegPasswordEditTv.setText("");
                break;
            case R.id.btn_confirm:
                // 用户注册接口监听事件
                Listener<String> confirmListener = new Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            int status = json.getInt("status");
                            String message = json.getString("message");
                            LogUtil.d(getActivity(), json.toString());
                            if (status == 1) {
                                // On success the new name is copied into the login field, and the
                                // register fields and phone are cleared; closeRegisterLayout then
                                // clears code and passwords again and unlocks the first step.
                                mUsernameEditTv.setText(mRegUsernameEditTv.getText().toString());
                                mRegUsernameEditTv.setText("");
                                mRegPasswordEditTv.setText("");
                                mPasswordConfirmEditTv.setText("");
                                mPhoneEditTv.setText("");
                                closeRegisterLayout();
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // mLoadingProgressBar is shared with the next-step button; each caller
                            // restores its own button label.
                            loading(mConfirmBtn, mLoadingProgressBar
                                    , getResources().getString(R.string.register_button), false);
                        }
                    }
                };
                // Checks run in order: network, name format, password format, then equality with
                // the confirmation; each failure shows its own message.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    final String regUsername = mRegUsernameEditTv.getText().toString();
                    final String regPassword = mRegPasswordEditTv.getText().toString();
                    final String passwordConfirm = mPasswordConfirmEditTv.getText().toString();
                    if (StringUtils.isUserName(regUsername)) {
                        if (StringUtils.isPassword(regPassword)) {
                            if (regPassword.equals(passwordConfirm)) {
                                loading(mConfirmBtn, mLoadingProgressBar, "", true);
                                StringRequest confirmRequest = new StringRequest(Method.POST
                                        , Default.addUserUrl, confirmListener, new CommonErrorListener(getActivity()) {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        super.onErrorResponse(volleyError);
                                        loading(mConfirmBtn, mLoadingProgressBar
                                                , getResources().getString(R.string.register_button), false);
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("nickname", mRegUsernameEditTv.getText().toString());
                                        map.put("password", mRegPasswordEditTv.getText().toString());
                                        map.put("repassword", mPasswordConfirmEditTv.getText().toString());
                                        map.put("cellphone", mPhoneEditTv.getText().toString());
                                        return map;
                                    }
                                };
                                // Tagged so that onDestroy can cancel it.
                                confirmRequest.setTag(this);
                                mRequestQueue.add(confirmRequest);
                            } else {
                                Toast.makeText(getActivity()
                                        , mResources.getString(R.string.register_confirm_password_error)
                                        , Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity()
                                    , mResources.getString(R.string.register_password_error)
                                    , Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity()
                                , mResources.getString(R.string.register_name_error)
                                , Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络无连接,请检查网络", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 定义枚举 以便进行判断
     */
    private enum Status {
        /**
         * First step: phone and verification code, with the panel at the first offset.
         */
        Verification,   // 验证界面
        /**
         * Second step: name and passwords, opened only after the server accepts the code.
         */
        Confirm         // 确认密码界面
    }
}
