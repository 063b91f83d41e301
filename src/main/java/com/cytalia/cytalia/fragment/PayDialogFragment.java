/*
 * Collects a payment PIN in a dialog and posts an investment payment for the current user, using
 * the financing type, investment id and amount passed in as arguments. onCreateDialog reads the
 * stored user id and token and the arguments into fields. The confirm button then shows a loading
 * dialog and queues a Volley POST whose getParams builds the form from those fields plus the typed
 * PIN. A response with status 1 opens PaySuccessDialogFragment, whose confirm button moves on to
 * the main screen or the investment details screen depending on the financing type. Every parsed
 * response also shows its message as a toast.
 */
package com.cytalia.cytalia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.BaseActivity;
import com.cytalia.cytalia.activity.CompanyInvestDeatailsActivity;
import com.cytalia.cytalia.activity.MainActivity;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.RtxProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because the class declares a constructor that takes a
 * parameter, besides the empty one.
 */
@SuppressLint("ValidFragment")
public class PayDialogFragment extends DialogFragment {

    /**
     * Argument keys the caller fills before showing the dialog. The coupon id is read only for
     * financing types 1 to 3, and the choose way only for type 3.
     */
    public static final String  BUNDLE_FINANCING_TYPE = "financingType";
    public static final String  BUNDLE_COUPON_ID = "couponId";
    public static final String  BUNDLE_CHOOSE_WAY = "chooseWay";
    public static final String  BUNDLE_PAY_MONEY = "payMoney";
    public static final String  BUNDLE_INVESTMENT_ID = "investmentId";

    private Context mContext;
    private FragmentManager mFragmentManager;
    private RequestQueue mRequestQueue;
    private Response.ErrorListener mErrorListener;
    /**
     * Read from default shared preferences in onCreateDialog; these are 0 and null when the user
     * id or token were never stored.
     */
    private int mUserId;
    private String mAppToken;
    private int mFinancingType;
    private int mCouponId;
    private int mChooseWay;
    private double mPayMoney;
    private int mInvestmentId;
    private EditText mPayEditTv;
    /**
     * Activity captured when the dialog is built, and used by the response and success callbacks
     * instead of calling getActivity() again.
     */
    private Activity mActivity;

    public PayDialogFragment() {
    }

    public PayDialogFragment(Context context) {
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        mActivity = getActivity();
        mFragmentManager = getActivity().getSupportFragmentManager();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        mErrorListener = new CommonErrorListener(getActivity());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        mUserId = preferences.getInt("com.cytalia.oldranch.currentId", 0);
        mAppToken = preferences.getString("com.cytalia.oldranch.currentAppToken", null);

        // getArguments() must be non-null, because every field below is read from it without a
        // check.
        Bundle arguments = getArguments();
        mFinancingType = arguments.getInt(BUNDLE_FINANCING_TYPE);
        // Fields skipped here keep their default 0, and getParams repeats the same type checks.
        // For example, type 4 sends neither coupon nor chooseWay.
        if (mFinancingType == 1 || mFinancingType == 2 || mFinancingType == 3) {
            mCouponId = arguments.getInt(BUNDLE_COUPON_ID);
        }
        if (mFinancingType == 3) {
            mChooseWay = arguments.getInt(BUNDLE_CHOOSE_WAY);
        }
        mInvestmentId = arguments.getInt(BUNDLE_INVESTMENT_ID);
        mPayMoney = arguments.getDouble(BUNDLE_PAY_MONEY);

        // Created once per dialog and shown on each confirm press; the response handler dismisses
        // it in its finally block.
        final Dialog loadingDialog = RtxProgressDialog.createLoadingDialog(getActivity(), "请稍等...");
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_pay, null);
        mPayEditTv = (EditText) v.findViewById(R.id.edit_pay);
        builder.setView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.show();
                Response.Listener<String> payListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json;
                        try {
                            response = new String(response.getBytes("utf-8"), "utf-8");
                            json = new JSONObject(response);
                            Log.i("fragment", "支付：" + json.toString());
                            // Only status 1 counts as paid. Any other status falls through to the
                            // toast with the server message.
                            if (json.getInt("status") == 1) {
                                PaySuccessDialogFragment success = new PaySuccessDialogFragment();
                                success.setOnClickListener(new PaySuccessDialogFragment
                                        .onClickListener() {
                                    @Override
                                    public void onClick() {
                                        // Type 5 goes back to MainActivity on page 2 and closes
                                        // every activity tracked by BaseActivity. Any other type
                                        // reopens the details screen for this investment, passing
                                        // the id as a string, and closes only the current
                                        // activity.
                                        if (mFinancingType == 5) {
                                            Intent intentFlexible = new Intent(mActivity, MainActivity.class);
                                            intentFlexible.putExtra("currentPage", 2);
                                            mActivity.startActivity(intentFlexible);
                                            BaseActivity.finishAll();
                                        } else {
                                            Intent i = new Intent(mActivity, CompanyInvestDeatailsActivity.class);
                                            Bundle bd = new Bundle();
                                            bd.putInt("InvestTag", mFinancingType);
                                            bd.putString("InvestId", "" + mInvestmentId);
                                            i.putExtras(bd);
                                            mActivity.startActivity(i);
                                            mActivity.finish();
                                        }
                                    }
                                });
                                Bundle bd = new Bundle();
                                // The server's message becomes the body text of the success
                                // dialog.
                                bd.putString(PaySuccessDialogFragment.ARGUMENTS_RESULT_INFO, json.getString("message"));
                                success.setArguments(bd);
                                success.show(mFragmentManager, "success");
                            }

                            // Shown for every response that parses, so a successful payment shows
                            // the message both as a toast and in the success dialog.
                            Toast.makeText(mActivity, json.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after a success, a failure status, or a parse or encoding
                            // exception, so the loading dialog is dismissed for any response that
                            // reaches this listener.
                            loadingDialog.dismiss();
                        }

                    }
                };

                StringRequest payRequest = new StringRequest(Request.Method.POST, Default.PAY_FINANCING_INVESTMENT,
                        payListener, mErrorListener) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("uid", "" + mUserId);
                        map.put("app_token", mAppToken);
                        if (mFinancingType == 1 || mFinancingType == 2 || mFinancingType == 3) {
                            map.put("coupon", "" + mCouponId);
                        }
                        if (mFinancingType == 3) {
                            map.put("chooseWay", "" + mChooseWay);
                        }
                        map.put("id", "" + mInvestmentId);
                        map.put("money", "" + mPayMoney);
                        map.put("pin", mPayEditTv.getText().toString());
                        map.put("type", "" + mFinancingType);

                        // The PIN and the token are left out of this log line.
                        Log.d("fragment", "uid=" + mUserId
                                + ", coupon=" + mCouponId + ", id=" + mInvestmentId + ", money=" + mPayMoney
                                + ", type=" + mFinancingType
                                + ", chooseWay=" + mChooseWay);
                        return map;
                    }
                };
                mRequestQueue.add(payRequest);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().dismiss();
            }
        });

        Dialog dialog = builder.create();
        // Only the buttons or the back key close the dialog; a tap outside it is ignored.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
