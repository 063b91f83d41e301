/*
 * Shows the payment confirmation for a checked investment and passes the payment on to a
 * PayDialogFragment. The intent carries the InvestmentPayDetail, the financing type and, for type
 * 3, the repayment option. Type 5 gets a layout with a term line and no coupon views. Every other
 * type gets a coupon row, which type 4 hides. Choosing a coupon goes through CouponsListActivity
 * and comes back in onActivityResult. Tapping the row again while a coupon is set drops it. The
 * pay button bundles the investment id, amount, type, optional coupon id and optional repayment
 * option into the dialog's arguments.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.CouponsListActivity;
import com.cytalia.cytalia.entity.Coupon;
import com.cytalia.cytalia.entity.InvestmentPayDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * onCreateView picks one of two three-step chains (view, events, data). Each chain calls the
 * shared initView, initEvent and initData first, then binds its own extras.
 */
public class FinancingPaySubmitFragment extends Fragment implements View.OnClickListener {
    public static final String EXTRA_PAY_DETAIL = "payDetail";
    public static final String EXTRA_FINANCING_TYPE = "financingTYpe";
    public static final String EXTRA_CHOOSE_WAY = "chooseWay";
    public static final String EXTRA_COUPON_INFO = "couponInfo";
    /**
     * Compared against the result code, not the request code, in onActivityResult.
     */
    public static final int RESULT_COUPON_INFO = 1;

    private Toolbar mToolbar;
    private TextView mInvestAmountTv;
    private TextView mUserTotalMoneyTv;
    private TextView mPayMoneyTv;
    private TextView mPayAfterBalanceTv;
    private TextView mReturnTotalMoneyTv;
    private TextView mNetProfitTv;
    private TextView mChooseCouponTv;
    private TextView mCouponTv;
    private TextView mTermTv;

    private RelativeLayout mChooseCouponLayout;

    private Button mPayBtn;

    private InvestmentPayDetail mPayDetail;
    private int mFinancingType;
    private int mChooseWay;
    /**
     * Set and cleared together with mIsChooseCoupon. The selected coupon's id is sent to the pay
     * dialog only while it is non-null.
     */
    private Coupon mSelectedCoupon;

    private boolean mIsChooseCoupon = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        // Must be read before inflation, because it decides the layout and which views exist.
        mFinancingType = getActivity().getIntent().getIntExtra(EXTRA_FINANCING_TYPE, 0);

        if (mFinancingType == 3) {
            mChooseWay = getActivity().getIntent().getIntExtra(EXTRA_CHOOSE_WAY, 4);
        }

        if (mFinancingType == 5) {
            v = inflater.inflate(R.layout.fragment_flexible_pay_submit, container, false);
            initViewOfWandebao(v);
            initEvent();
            initDataOfWandebao();
        } else {
            v = inflater.inflate(R.layout.fragment_financing_pay_submit, container, false);
            initViewOfFinancing(v);
            initEvenOfFinancing();
            initDataOfFinancing();
        }
        return v;

    }

    /**
     * The up arrow enabled in initView lands here and returns to the parent activity in the same
     * task.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(getActivity());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView(View v) {
        setHasOptionsMenu(true);

        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("确认付款");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mInvestAmountTv = (TextView) v.findViewById(R.id.tv_invest_amount);
        mUserTotalMoneyTv = (TextView) v.findViewById(R.id.tv_user_total_money);
        mPayMoneyTv = (TextView) v.findViewById(R.id.tv_pay_money);
        mPayAfterBalanceTv = (TextView) v.findViewById(R.id.tv_pay_after_balance);
        mReturnTotalMoneyTv = (TextView) v.findViewById(R.id.tv_total_return_money);
        mNetProfitTv = (TextView) v.findViewById(R.id.tv_net_profit);
        mPayBtn = (Button) v.findViewById(R.id.btn_pay);
    }

    private void initViewOfFinancing(View v) {
        initView(v);
        mChooseCouponTv = (TextView) v.findViewById(R.id.tv_choose_coupon);
        mCouponTv = (TextView) v.findViewById(R.id.tv_coupon);
        mChooseCouponLayout = (RelativeLayout) v.findViewById(R.id.layout_choose_coupon);

        // Type 4 never offers coupons, and onClick never attaches a coupon id for it.
        if (mFinancingType == 4) {
            mChooseCouponLayout.setVisibility(View.GONE);
        }
    }

    private void initViewOfWandebao(View v) {
        initView(v);
        mTermTv = (TextView) v.findViewById(R.id.tv_term);
    }

    private void initEvent() {
        mPayBtn.setOnClickListener(this);
    }

    private void initEvenOfFinancing() {
        initEvent();
        mChooseCouponLayout.setOnClickListener(this);
    }

    /**
     * DecimalFormat "¥ ###0.00" has no grouping and always shows two decimals: 1234.5 is shown as
     * "¥ 1234.50". The starting after-pay figure is computed here as balance minus pay money.
     */
    private void initData() {
        mPayDetail = (InvestmentPayDetail) getActivity().getIntent().getSerializableExtra(EXTRA_PAY_DETAIL);
        DecimalFormat format = new DecimalFormat("¥ ###0.00");
        mInvestAmountTv.setText(format.format(mPayDetail.getPayMoney()));
        mReturnTotalMoneyTv.setText(format.format(mPayDetail.getTotalReturnMoney()));
        mNetProfitTv.setText(format.format(mPayDetail.getNetProfit()));

        // 付款之前金额
        mUserTotalMoneyTv.setText(format.format(mPayDetail.getBalance()));
        mPayMoneyTv.setText("-" + format.format(mPayDetail.getPayMoney()));
        mPayAfterBalanceTv.setText(format.format(mPayDetail.getBalance() - mPayDetail.getPayMoney()));
    }

    /**
     * With a null coupon list the label keeps its layout text. An empty list and a non-empty list
     * each get their own prompt.
     */
    private void initDataOfFinancing() {
        initData();

        if (mPayDetail.getCoupons() != null) {
            if (mPayDetail.getCoupons().isEmpty()) {
                mChooseCouponTv.setText("您暂时没有可使用的优惠券");
            } else {
                mChooseCouponTv.setText("请选择优惠券");
            }
        }
    }

    private void initDataOfWandebao() {
        initData();
        mTermTv.setText(mPayDetail.getTerm()+ "天");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as the user backing out of the list, changes nothing.
        switch (resultCode) {
            case RESULT_COUPON_INFO:
                mSelectedCoupon = (Coupon) data.getSerializableExtra(EXTRA_COUPON_INFO);
                mIsChooseCoupon = true;
                mChooseCouponTv.setText("点击取消优惠券");
                DecimalFormat format = new DecimalFormat("¥ ###0.00");
                mCouponTv.setText("-" + format.format(mSelectedCoupon.getMoney()));

                // The after-pay display becomes the detail's after-pay balance plus the coupon
                // value. For example, 200 and a 10 coupon gives "¥ 210.00".
                mPayAfterBalanceTv.setText(format.format(mPayDetail.getAfterPayBalance() + mSelectedCoupon.getMoney()));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // The dialog receives everything through its arguments Bundle. couponId and
                // chooseWay are present only in the cases below, so the dialog must treat them as
                // optional.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                PayDialogFragment payDialog = new PayDialogFragment(getActivity());
                Bundle args = new Bundle();
                args.putInt("investmentId", mPayDetail.getInvestmentId());
                args.putDouble("payMoney", mPayDetail.getPayMoney());
                args.putInt("financingType", mFinancingType);

                if ((mFinancingType == 1 ||
                   mFinancingType == 2 ||
                   mFinancingType == 3) && mSelectedCoupon != null) {
                    args.putInt("couponId", mSelectedCoupon.getId());
                }

                if (mFinancingType == 3) {
                    args.putInt("chooseWay", mChooseWay);
                }

                payDialog.setArguments(args);
                payDialog.show(fm, "pay");
                break;
            case R.id.layout_choose_coupon:
                // A tap while a coupon is shown drops it and resets the display to a zero coupon
                // and the detail's after-pay balance. Otherwise the tap opens the coupon list.
                if (mIsChooseCoupon) {
                    mIsChooseCoupon = false;
                    mSelectedCoupon = null;
                    mChooseCouponTv.setText("请选择优惠券");
                    DecimalFormat decimalFormat = new DecimalFormat("¥ ###0.00");
                    mCouponTv.setText("-" + decimalFormat.format(0));
                    mPayAfterBalanceTv.setText(decimalFormat.format(mPayDetail.getAfterPayBalance()));
                } else {
                    Intent intent = new Intent(getActivity(), CouponsListActivity.class);
                    intent.putExtra("couponList", (ArrayList) mPayDetail.getCoupons());
                    intent.putExtra("isSendCoupons", true);
                    // Request code 0 is not checked on return. Only the result code selects the
                    // handling in onActivityResult.
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }


}
