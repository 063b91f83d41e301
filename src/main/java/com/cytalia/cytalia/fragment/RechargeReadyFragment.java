/*
 * Lets the user enter an amount and choose one of two payment modes, then registers an order with
 * the server before handing off to RechargeActivity. The two checkboxes form an exclusive pair
 * tracked by isBoxCheck, isCheckOffline and type, and the amount watcher and the click handler
 * both read those flags. On confirm, an amount above 1 gets a time-based order number and a GET to
 * Default.RECHARGE_GETMCHNTCD. A status of 1 starts RechargeActivity with the order number and
 * amount text as extras under RechargeFragment's keys. Requests tagged with this fragment are
 * cancelled in onDestroy.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.RechargeActivity;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeReadyFragment extends Fragment implements View.OnClickListener{
    private Button btn_RechargeReadyOK;
    private Toolbar mToolbar;
    private CheckBox checkBox;
    private CheckBox check_offline; //用户选了线下支付，所对应的

    /**
     * Tracks checkBox's state by hand. The click handlers set the checked state from these flags,
     * so the flags and the view stay in step.
     */
    private boolean isBoxCheck;
    private boolean isCheckOffline; // 线下支付的按钮是否已经点击了。

    private ProgressBar progressBar4;
    private EditText et_RechargMoney;

    private boolean isEtNull = true;
    /**
     * Parsed again from the field in postShoppingNumber and appended to the URL as a double, so
     * "50" is sent as "50.0".
     */
    private double money;
    private String mMDsign;
    private String mDate;
    /**
     * Set by getShoppingNumber, which must run before postShoppingNumber reads this value.
     */
    private String shoppingNumber;
    /**
     * Falls back to 0 when no current user id has been stored.
     */
    private int mUserID;
    private View rootView;
    // 支付方式： 1 ,代表线上ps;   2,代表线下支付;
    private String type = "";


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces the host's menu items with menu_noselect for this screen.
        menu.clear();
        inflater.inflate(R.menu.menu_noselect,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mUserID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("com.cytalia.oldranch.currentId",0);
        // Inflated once and reused if the view is recreated.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_recharge_ready, container, false);
        }
        initView(rootView);
        return rootView;
    }


    private void initView(View v) {
        setHasOptionsMenu(true);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The toolbar title colour and back icon are set before it becomes the support action bar.
        // The host must be an AppCompatActivity.
        mToolbar.setNavigationIcon(R.mipmap.abc_ic_ab_back_mtrl_am_alpha);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("充值");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar4 = (ProgressBar) v.findViewById(R.id.progressBar4);
        checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        check_offline= (CheckBox) v.findViewById(R.id.check_offline);
        et_RechargMoney = (EditText) v.findViewById(R.id.et_RechargMoney);
        btn_RechargeReadyOK = (Button) v.findViewById(R.id.btn_RechargeReadyOK);
        // Runs after every view is found, because the listeners refer to all of them.
        setEvent();
    }


    private void setEvent(){
        // 给线下支付checkbox，做点击事件的监听。
        check_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click on the offline box clears the online box and its flag, so at most one
                // mode is selected.
                checkBox.setChecked(false);
                isBoxCheck = false;
                // A second click on an already-selected box deselects it and resets type to "",
                // meaning no mode. The explicit setChecked overrides the checkbox's own toggle so
                // it matches the flag.
                if(isCheckOffline){
                    isCheckOffline = false;
                    type = "";
                    check_offline.setChecked(false);
                }else {
                    type = "2"; // 给type赋值为2,代表这是线下支付的模式。
                    isCheckOffline = true;
                    check_offline.setChecked(true);
                }

            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the offline handler: any click on the online box clears the offline one.
                check_offline.setChecked(false);
                isCheckOffline = false;
                if (isBoxCheck) {
                    type = "";
                    isBoxCheck = false;
                    checkBox.setChecked(false);
                } else {
                    type = "1"; // 给type赋值为1,代表这是线上支付的模式。
                    isBoxCheck = true;
                    checkBox.setChecked(true);
                }
            }
        });

        et_RechargMoney.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The button is enabled only if a mode is already selected at the moment
                        // the text changes. Clearing the text disables it whatever the mode.
                        if (s.length() > 0) {
                            isEtNull = false;
                            if (isBoxCheck || isCheckOffline) {
                                btn_RechargeReadyOK.setEnabled(true);
                            }
                        } else {
                            isEtNull = true;
                            btn_RechargeReadyOK.setEnabled(false);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
        btn_RechargeReadyOK.setOnClickListener(this);

    }

    public void onClick(View view) {
        switch ((view.getId())){
            case R.id.btn_RechargeReadyOK:
                // 如果 checkbox   和 离线支付  都没有被选中的话，就弹出提示。
                if(!isBoxCheck && !isCheckOffline){
                    Toast.makeText(getActivity(),"请选择支付方式",Toast.LENGTH_SHORT).show();
                }else {
                    // An empty amount only shows a toast and leaves the button visible.
                    if (!TextUtils.isEmpty(et_RechargMoney.getText().toString())) {
                        // The button is hidden and the spinner shown while the order request runs.
                        // Every outcome below restores them.
                        btn_RechargeReadyOK.setVisibility(View.GONE);
                        progressBar4.setVisibility(View.VISIBLE);
                        // The amount must be strictly above 1: "1" is rejected and "1.01"
                        // accepted. Text that is not a number makes parseDouble throw.
                        if(Double.parseDouble(et_RechargMoney.getText().toString())>1) {
                            // The order number is generated first because postShoppingNumber puts
                            // shoppingNumber into the URL.
                            getShoppingNumber();
                            postShoppingNumber();
                        }else {
                            progressBar4.setVisibility(View.GONE);
                            btn_RechargeReadyOK.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), "请输入大于一元", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "请输入金额", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    private void postShoppingNumber(){
        money = Double.parseDouble((et_RechargMoney.getText().toString()));
        // For user 7, amount "50" and the online mode, this yields the query
        // ?login_id=7&money=50.0&OrderId=<shoppingNumber>&type=1.
        StringBuilder stringBuilder = new StringBuilder(Default.RECHARGE_GETMCHNTCD).append("?login_id=").append(mUserID)
                .append("&money=").append(money).append("&OrderId=").append(shoppingNumber).append("&type=").append(type);
        RequestQueue requestQueue;
        // Requests go through the queue from the shared RequestQueueBuilder instance. onDestroy
        // uses the same queue to cancel them.
        RequestQueueBuilder builder = RequestQueueBuilder.getInstance(getActivity());
        requestQueue = builder.build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, stringBuilder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("response",response.toString());
                try {
                    // A missing status or message key throws JSONException, which lands in the
                    // catch below. Status 1 proceeds, status 7 shows the server message and closes
                    // the host activity, and any other status shows a generic failure toast.
                    int resultCode = response.getInt("status");
                    final String resultMessage = response.getString("message");
                    if (resultCode == 1){
                        Intent intent = new Intent(getActivity(),RechargeActivity.class);
                        // These extras use RechargeFragment's keys, which its onCreateView reads
                        // back.
                        intent.putExtra(RechargeFragment.MCHNTORDERID_TAG,shoppingNumber);
                        // The raw text is passed rather than money, so RechargeFragment parses the
                        // amount itself.
                        intent.putExtra(RechargeFragment.MONEY,et_RechargMoney.getText().toString());
                        startActivity(intent);
                    }
                    else if(resultCode == 7){
                        Toast.makeText(getActivity(),resultMessage,Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                    else {
                        Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progressBar4.setVisibility(View.GONE);
                    btn_RechargeReadyOK.setVisibility(View.VISIBLE);
                } finally {
                    // The finally block restores the button and hides the spinner after every
                    // response outcome, including status 1.
                    progressBar4.setVisibility(View.GONE);
                    btn_RechargeReadyOK.setVisibility(View.VISIBLE);
                }

            }
        }, new CommonErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // After the common error handling, the same restoring is done so the user can
                // retry.
                progressBar4.setVisibility(View.GONE);
                btn_RechargeReadyOK.setVisibility(View.VISIBLE);
            }
        });
        // The tag lets onDestroy cancel this request by fragment identity.
        jsonObjectRequest.setTag(this);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelAll(this) drops every pending request tagged with this fragment, so no callbacks
        // run after it is destroyed.
        RequestQueueBuilder.getInstance(getActivity()).build().cancelAll(this);
    }
    private String getShoppingNumber(){
        // Milliseconds are multiplied by 1000, so the last three digits are always 000: 1234 ms
        // gives "1234000". Two taps within the same millisecond would produce the same order
        // number.
        long time=System.currentTimeMillis()*1000;
        shoppingNumber=String.valueOf(time);
        Log.d("response",shoppingNumber);
        return shoppingNumber;
    }

}
