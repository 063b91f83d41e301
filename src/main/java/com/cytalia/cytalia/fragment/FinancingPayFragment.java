/*
 * Checks a chosen financing product's purchase amount with the server and, if the server accepts
 * it, opens the payment-confirmation screen. The product and its type number come from the hosting
 * activity's intent, and the user id and app token come from default shared preferences. A tap on
 * the buy button validates the typed amount locally, then sends one prepared POST request. A
 * status of 1 in the reply is parsed into an InvestmentPayDetail by type and handed to
 * FinancingPaySubmitActivity with the type and, for type 3, the repayment option. Both the
 * response and error paths restore the button through loading.
 */
package com.cytalia.cytalia.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.FinancingPaySubmitActivity;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.Financing;
import com.cytalia.cytalia.entity.InvestmentPayDetail;
import com.cytalia.cytalia.util.Default;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, and only the buy button is routed here.
 */
public class FinancingPayFragment extends Fragment  implements View.OnClickListener {
    /**
     * Intent extra keys the launching activity must fill: a serializable Financing under
     * EXTRA_INVEST_OBJ and an int type under EXTRA_INVEST_TYPE.
     */
    public final static String EXTRA_INVEST_OBJ = "investObject";
    public final static String EXTRA_INVEST_TYPE = "investType";

    private int mType;
    private int mChooseWay = 4;    // 还款方式选项（radio_month：4；radio_rate：6）

    private TextView mNameTv;
    private TextView mRateOfReturnTv;
    private TextView mPeriodTv;
    private EditText mMoneyEditTv;
    private Button mBuyBtn;

    private ProgressBar mProgressBar;
    private RadioGroup mChooseWayRadioGroup;
    private Toolbar mToolbar;

    /**
     * Filled only on a status-1 reply and passed on to the next screen as a serializable extra.
     */
    private InvestmentPayDetail mPayDetail;
    private Financing mFinancing;
    private int mUserId;
    private String mAppToken;

    /**
     * The request is built once in initNetworkRequest and re-added to the queue on each accepted
     * click, so its parameters are read at send time, not at build time.
     */
    private RequestQueue mRequestQueue;
    private Response.ErrorListener mErrorListener;
    private StringRequest mCheckRequest;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_financing_pay, container, false);
        // Views must be bound first, because initEvent and initData both use them. initData builds
        // the request last, after mType and mFinancing are read.
        initView(v);
        initEvent();
        initData();
        return v;
    }

    private void initView(View v) {
        setHasOptionsMenu(true);

        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("购买");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mNameTv = (TextView) v.findViewById(R.id.tv_name);
        mRateOfReturnTv = (TextView) v.findViewById(R.id.tv_rate_of_return);
        mPeriodTv = (TextView) v.findViewById(R.id.tv_period);
        mMoneyEditTv = (EditText) v.findViewById(R.id.edit_money);

        mChooseWayRadioGroup = (RadioGroup) v.findViewById(R.id.group_choose_way);
        mBuyBtn = (Button) v.findViewById(R.id.btn_pay);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_pay);
    }

    private void initEvent() {
        mBuyBtn.setOnClickListener(this);
        mChooseWayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_month:
                        mChooseWay = 4;
                        break;
                    case R.id.radio_rate:
                        mChooseWay = 6;
                        break;
                }
            }
        });
    }

    /**
     * Reads the session and intent state that getParams later sends. A missing user id becomes 0
     * and a missing type becomes 0, which falls to the plain fromJson branch in the reply handler.
     */
    private void initData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mUserId = preferences.getInt("com.cytalia.oldranch.currentId", 0);
        mAppToken = preferences.getString("com.cytalia.oldranch.currentAppToken", "");

        mType = getActivity().getIntent().getIntExtra(EXTRA_INVEST_TYPE, 0);

        mFinancing = (Financing) getActivity().getIntent().getSerializableExtra(EXTRA_INVEST_OBJ);

        // Without a product the labels keep their layout text, but getParams and onClick still
        // call mFinancing.
        if (mFinancing != null) {
            mNameTv.setText(mFinancing.getmName());
            mRateOfReturnTv.setText(mFinancing.getRatYear() + "%");
            mPeriodTv.setText(mFinancing.getmLimitDays());
        }

        // Type 5 is the flexible product: its reply is parsed with fromJsonOfFlexible, and the
        // next screen uses a different layout for it.
        if (mType == 5) {
            mMoneyEditTv.setHint("起投1元，或1元的整数倍");
        }

        if (mType != 3) {    // 只有类型 3 的项目可以选择还款方式
            mChooseWayRadioGroup.setVisibility(View.GONE);
        }

        initNetworkRequest();
    }

    /**
     * The error listener wraps CommonErrorListener, so its shared error handling runs first and
     * then the button is restored from the loading state.
     */
    private void initNetworkRequest() {
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        mErrorListener = new CommonErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                loading(mBuyBtn, mProgressBar, "购买", false);
            }
        };
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String res = new String(response.getBytes("utf-8"), "utf-8");
                    JSONObject json = new JSONObject(res);
                    Log.d("fragment", json.toString());
                    // Status 1 means the amount was accepted. Any other status shows the server's
                    // message field as a toast and stays on this screen.
                    if (json.getInt("status") == 1) {
                        mPayDetail = new InvestmentPayDetail();
                        // Each type has its own reply shape: type 5 uses the flexible parser, type
                        // 4 the debenture parser, and every other type, including 3 and the
                        // default 0, uses fromJson.
                        if (mType == 5) {         // 灵活理财
                            mPayDetail.fromJsonOfFlexible(json);
                        } else if (mType == 4) {
                            mPayDetail.fromJsonOfDebentureInvest(json);
                        } else {
                            mPayDetail.fromJson(json);
                        }
                        Intent intent = new Intent(getActivity(), FinancingPaySubmitActivity.class);
                        intent.putExtra(FinancingPaySubmitFragment.EXTRA_PAY_DETAIL, mPayDetail);
                        intent.putExtra(FinancingPaySubmitFragment.EXTRA_FINANCING_TYPE, mType);
                        // The repayment option is attached only for type 3, matching the receiving
                        // fragment, which reads it only for type 3 and otherwise defaults to 4.
                        if (mType == 3) {
                            intent.putExtra(FinancingPaySubmitFragment.EXTRA_CHOOSE_WAY, mChooseWay);
                        }
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This runs for both status outcomes and for the caught exceptions, so the
                    // button always gets its text and background back after a response; the
                    // error listener does the same after a failed request.
                    loading(mBuyBtn, mProgressBar, "购买", false);
                }
            }
        };

        // getParams overrides the POST form fields. Every value comes from the fragment's fields,
        // so the amount sent is whatever the edit field holds when Volley builds the body.
        mCheckRequest = new StringRequest(Request.Method.POST, Default.CHECK_FINANCING_INVESTMENT, listener, mErrorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", mUserId + "");
                map.put("app_token", mAppToken);
                map.put("id", mFinancing.getId());
                Log.d("fragment", "投资项目类型：" + mType);
                map.put("type", mType + "");
                map.put("money", mMoneyEditTv.getText().toString());

                return map;
            }
        };
        // The fragment itself is the tag, so cancelAll(this) in onDestroy drops this request if it
        // is still queued or in flight.
        mCheckRequest.setTag(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the listeners from running after the fragment is gone, so they never
        // touch its views or start an activity.
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // Three outcomes. An empty field, or one that is no number such as a lone ".",
                // shows a prompt. An amount above getNeedMoney shows a blocking dialog. Otherwise
                // the request is sent. Example: with needMoney 5000, input 5000.01 is rejected and
                // 5000 is sent.
                double needMoney = Double.valueOf(mFinancing.getNeedMoney());

                // No braces here: the final else pairs with this number check, because the
                // inner if already has its own else.
                if (mMoneyEditTv.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+"))
                    if (Double.valueOf(mMoneyEditTv.getText().toString()) > needMoney) {
                        // Not cancelable, so the user must press the button to dismiss it. The
                        // amount is left in the field for editing.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage("输入金额大于可投金额");
                        builder.show();
                    } else {
                        // The spinner is shown before enqueueing and is hidden again in the
                        // response's finally block or in the error listener.
                        loading(mBuyBtn, mProgressBar, "购买", true);
                        mRequestQueue.add(mCheckRequest);
                    }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("请输入金额！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
        }
    }

    /**
     * Loading state shows the progress bar over the button with a transparent background and empty
     * text. Clearing it restores the selector background and the given label.
     */
    private void loading(Button btn, ProgressBar progressBar, String text, boolean loading) {
        if (loading) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            btn.setBackgroundColor(getResources().getColor(R.color.transparent));
            btn.setText("");
        } else {
            progressBar.setVisibility(ProgressBar.GONE);
            btn.setBackgroundResource(R.drawable.bg_btn_register_selector);
            btn.setText(text);
        }
    }
}
