/*
 * Shows the signed-in user's account summary (name, avatar, cumulative earnings, available amount
 * and total assets) and a three-column grid of entries that open other screens. onCreateView
 * builds the view tree and request queue once. Each onResume reads the stored uid and token from
 * the default SharedPreferences and sends a GET tagged with this fragment, and onPause cancels it
 * by that tag. The "is_Logined" flag is re-read wherever it matters; when it is false, taps lead
 * to LoginActivity and a no-login overlay covers the summary. A reply with resultCode 12 shows an
 * error dialog whose button wipes every stored preference and opens login.
 */
package com.cytalia.cytalia.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.AwardManagerActivity;
import com.cytalia.cytalia.activity.CashAdvanceActivity;
import com.cytalia.cytalia.activity.LoginActivity;
import com.cytalia.cytalia.activity.LookMoreActivity;
import com.cytalia.cytalia.activity.MessageManagerActivity;
import com.cytalia.cytalia.activity.PropertyTotalActivity;
import com.cytalia.cytalia.activity.RechargeReadyActivity;
import com.cytalia.cytalia.activity.TradeRecordsActivity;
import com.cytalia.cytalia.activity.UserManagementActivity;
import com.cytalia.cytalia.adapter.OnItemClickListener;
import com.cytalia.cytalia.adapter.UserInfoAdapter;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.ui.UserInfoItem;
import com.cytalia.cytalia.ui.CircleImageView;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.ImageLoaderUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that handles clicks on the avatar and on the overlay's login button through one
 * onClick.
 */
public class UserInfoFragment extends Fragment implements  View.OnClickListener{

    /**
     * Built once in onCreateView and shared by every refresh; onPause cancels this fragment's
     * requests on it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Assigned in initData, so it is set only once the first onResume has run.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by a fresh request on every resume.
     */
    private JsonObjectRequest mRequest;

    /**
     * Falls back to 0 when no id is stored.
     */
    private int userID;
    private String appToken;

    /**
     * Cached copy of "is_Logined", read again before each decision instead of trusted from an
     * earlier read.
     */
    private boolean isLogIn;

    /**
     * Kept across onCreateView calls so views, adapter and listeners are built only on the first
     * call.
     */
    private View rootView;
    private CircleImageView img_user_header;
    private TextView tv_user_name;
    private TextView tv_earnMoney;
    private TextView tv_user_available_amount;
    private TextView tv_user_general_assets;

    private RelativeLayout mUserInfoLayout;

    private ViewStub mNoLoginViewStub;
    /**
     * Non-null once the overlay has been inflated and its add scheduled; callers use this to avoid
     * adding it twice.
     */
    private View mNoLoginView;
    private Button bt_goToLogIn;

    private RecyclerView mRecylerView;
    private UserInfoAdapter mAdapter;
    /**
     * Labels here drive navigation, because the click handler matches on each item's text.
     */
    private ArrayList<UserInfoItem> mItemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A second onCreateView returns the same root, so initView and initEvent do not attach
        // listeners twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_info, container,false);
            mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
            initView(rootView);
            initEvent();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            // Reads mSharedPreferences, which initData assigns on resume.
            isLogIn=mSharedPreferences.getBoolean("is_Logined",false);
            if (!isLogIn){
                // Replaces the last fetched figures with placeholders so a logged-out user sees
                // none of them.
                tv_user_name.setText("---");
                DecimalFormat df = new DecimalFormat("##0.00");
                tv_earnMoney.setText("累计收益:---");
                tv_user_available_amount.setText("---");
                tv_user_general_assets.setText("---");
                ImageLoaderUtil.getImage(getActivity(),img_user_header, "", R.drawable.ic_user_header, R.drawable.ic_user_header);

                // Opens login every time the page becomes visible while logged out.
                Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up new figures after the user returns from login or
        // another screen.
        initData();
        isLogIn=mSharedPreferences.getBoolean("is_Logined",false);
        // The mNoLoginView check keeps the overlay from being added on each resume.
        if (!isLogIn && mNoLoginView == null) {
            changeLoginView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume asks again, so a reply still due cannot reach a stopped or gone screen.
        mRequestQueue.cancelAll(this);
    }

    private void initData() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no stored values the URL carries uid=0 and, because StringBuilder appends a null
        // String as "null", app_token=null.
        userID = mSharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);
        appToken = mSharedPreferences.getString("com.cytalia.oldranch.currentAppToken", null);
        // For uid 42 and token abc this yields the base URL followed by ?app_token=abc&uid=42.
        StringBuilder stringBuilder = new StringBuilder(Default.mUserCenterFirst).append("?app_token=").append(appToken).append("&uid=").append(userID);

        mRequest = new JsonObjectRequest(Request.Method.GET, stringBuilder.toString(),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Status 1 means success; any other status falls through to the resultCode
                    // check. A missing key throws JSONException, which is only printed, so the
                    // views keep their previous text.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject mJb = jsonObject.getJSONObject("user_data");

                        tv_user_name.setText(mJb.getString("user_name"));

                        // "##0.00" always shows two decimals and at least one integer digit:
                        // 1234.5 becomes 1234.50, 0.456 becomes 0.46 and 0 becomes 0.00.
                        DecimalFormat df = new DecimalFormat("##0.00");
                        tv_earnMoney.setText("累计收益:" + df.format(mJb.getDouble("leijishouyi")) + "元");
                        tv_user_available_amount.setText(df.format(mJb.getDouble("keyongjine")) + "元");
                        tv_user_general_assets.setText(df.format(mJb.getDouble("zichanzonge")) + "元");
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        // Stores the same formatted string, e.g. 1234.50, under canUseMoney;
                        // commit writes it synchronously before the avatar is loaded.
                        editor.putString("canUseMoney",df.format(mJb.getDouble("keyongjine"))).commit();
                        ImageLoaderUtil.getImage(getActivity(),img_user_header, mJb.getString("touxiang"), R.drawable.ic_user_header, R.drawable.ic_user_header);
                    }else if(jsonObject.getInt("resultCode") == 12){
                        //弹出错误提示，点击后退出登录
                        ErrorDialogFragment errorDialog = new ErrorDialogFragment();
                        // The dialog reads the server's message from the errorMessage argument.
                        Bundle bd = new Bundle();
                        bd.putString("errorMessage", jsonObject.getString("message"));
                        errorDialog.setArguments(bd);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                        errorDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitLogin();
                            }
                        });
                        // The dialog's button runs exitLogin, which clears the session and opens
                        // login.
                        errorDialog.show(fragmentManager, "userExit");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new CommonErrorListener(getActivity()));
        // The tag lets onPause cancel this request with cancelAll(this).
        mRequest.setTag(this);
        mRequestQueue.add(mRequest);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items other pages added, so only menu_noselect's items remain on
        // this page.
        menu.clear();
        inflater.inflate(R.menu.menu_noselect, menu);
    }

    private void initView(View v) {
        // Without this call the framework would not invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        mUserInfoLayout = (RelativeLayout) v.findViewById(R.id.layout_user_info);

        mNoLoginViewStub = (ViewStub) v.findViewById(R.id.stub_no_login);

        mRecylerView = (RecyclerView) v.findViewById(R.id.id_recyclerview);
        mItemList = new ArrayList<UserInfoItem>();
        // The loop length comes from the image array, so the text array must be at least as long
        // or indexing throws.
        for (int i = 0; i < Default.userInfoImgResources.length; i++) {
            UserInfoItem item = new UserInfoItem();
            item.setImgResource(Default.userInfoImgResources[i]);
            item.setText(getResources().getString(Default.userInfoTextResources[i]));
            mItemList.add(item);
        }
        mAdapter = new UserInfoAdapter(getActivity(), mItemList);
        // Three vertical columns: eight entries of equal height fill rows of three, three and two.
        mRecylerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mRecylerView.setItemAnimator(new DefaultItemAnimator());
        mRecylerView.setAdapter(mAdapter);

        img_user_header = (CircleImageView) v.findViewById(R.id.img_user_header);
        tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
        tv_earnMoney = (TextView) v.findViewById(R.id.tv_earnMoney);
        tv_user_available_amount = (TextView) v.findViewById(R.id.tv_user_available_amount);
        tv_user_general_assets = (TextView) v.findViewById(R.id.tv_user_general_assets);
    }

    private void initEvent() {
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Navigation compares the displayed label with the literals below, so the string
                // resources must match them exactly; a label with no match does nothing.
                String str = mItemList.get(position).getText();
                Intent i = new Intent();
                // Checked per tap, so while logged out every entry leads to login instead of its
                // screen.
                isLogIn = mSharedPreferences.getBoolean("is_Logined", false);
                if (!isLogIn) {
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                } else {
                    if (str.equals("账户管理")) {
                        i.setClass(getActivity(), UserManagementActivity.class);
                        startActivity(i);
                    } else if (str.equals("交易记录")) {
                        i.setClass(getActivity(), TradeRecordsActivity.class);
                        startActivity(i);
                    } else if (str.equals("资产统计")) {
                        i.setClass(getActivity(), PropertyTotalActivity.class);
                        startActivity(i);
                    } else if (str.equals("奖励管理")) {
                        i.setClass(getActivity(), AwardManagerActivity.class);
                        startActivity(i);
                    } else if (str.equals("消息管理")) {
                        i.setClass(getActivity(), MessageManagerActivity.class);
                        startActivity(i);
                    } else if (str.equals("查看更多")) {
                        i.setClass(getActivity(), LookMoreActivity.class);
                        startActivity(i);
                    } else if (str.equals("我要充值")) {
                        i.setClass(getActivity(), RechargeReadyActivity.class);
                        startActivity(i);
                    } else if (str.equals("我要提现")) {
                        i.setClass(getActivity(), CashAdvanceActivity.class);
                        startActivity(i);
                    }
                }
            }
        });

        // Only the avatar is wired here; the overlay's button gets this listener in
        // changeLoginView.
        img_user_header.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_goToLogIn:
                Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent1);
                break;
            case R.id.img_user_header:
                Intent intent;
                // A logged-in user's avatar tap opens account management and a logged-out one's
                // opens login.
                isLogIn = mSharedPreferences.getBoolean("is_Logined", false);
                if (!isLogIn) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserManagementActivity.class);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates layout_no_login and lays it full-size over the summary layout, 150 ms after the
     * call.
     */
    public void changeLoginView() {
        if (mNoLoginView == null) {
            // Assigning mNoLoginView before the delayed add means a second call in that window is
            // ignored.
            mNoLoginView = getActivity().getLayoutInflater().inflate(R.layout.layout_no_login, null);
            bt_goToLogIn = (Button) mNoLoginView.findViewById(R.id.bt_goToLogIn);
            bt_goToLogIn.setOnClickListener(this);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The add runs on the summary layout's message queue, so it happens on the UI thread.
            mUserInfoLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mUserInfoLayout.addView(mNoLoginView, layoutParams);
                }
            },150);

        }
    }

    private void exitLogin() {
        // Clears every key in the default preferences, including is_Logined, the uid, the token
        // and canUseMoney.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes synchronously, so the login screen starts with the cleared values already
        // saved.
        editor.commit();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }
}
