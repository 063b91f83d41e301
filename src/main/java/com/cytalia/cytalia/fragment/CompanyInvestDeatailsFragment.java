/*
 * Shows the detail page for one investment listing. An integer tag from the hosting activity's
 * intent picks the layout section, the backend endpoint and the parser. onCreateView reads the tag
 * and id, initView binds the views and shows the matching section, and getData sends a Volley GET.
 * That request's listener fills the shared text views, keeps the parsed object in mFinancing and
 * keeps the HTML detail in mHtmlDetails. Tag 4 uses its own endpoint, query string and response
 * shape; other tags read a status-checked "data" object. The click handlers later read mTag, mId,
 * mHtmlDetails and mFinancing, so they act on whatever the last response stored.
 */
package com.cytalia.cytalia.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.CompanyInvestDeatailsNewActivity;
import com.cytalia.cytalia.activity.FinancingPayActivity;
import com.cytalia.cytalia.activity.InvestAwardActivity;
import com.cytalia.cytalia.activity.InvestRecordsActivity;
import com.cytalia.cytalia.activity.ProjectDeatailsActivity;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.CompanyInvest;
import com.cytalia.cytalia.entity.DebentureInvest;
import com.cytalia.cytalia.entity.DisperseInvest;
import com.cytalia.cytalia.entity.Financing;
import com.cytalia.cytalia.entity.PropertyInvest;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInvestDeatailsFragment extends Fragment implements View.OnClickListener{


    /**
     * Extra key under which mId is forwarded to CompanyInvestDeatailsNewActivity, used only when
     * the tag is 1.
     */
    public static final String EXTRA_INVESTMENT_ID = "investmentId";
    /**
     * Inflated with a null parent and reused on later onCreateView calls, so the same view objects
     * are rebound by initView each time.
     */
    private  View rootView ;//缓存Fragment view
    private TextView tv_LimitTimeDetail,tv_rateYearDetail,tv_PercentDetail,tv_CanInvestMoney,tv_PayStyleDetail,tv_ConpanyName,tv_TimeDeatail,mProfitOfDayTv,mInterestTv;
    private TextView tv_DisUseTo, tv_Jiang,tv_DisBaginTime,tv_DisLastTime,tv_DebTurnMoney,tv_DebOldRate,tv_DebenEndTime,tv_propertyInvestAddTime,tv_propertyInvestEndTime,tv_propertyInvestCondition;
    private TextView tv_CheckOldInveset;//查看老投资记录
    private ProgressBar prg_PercentDetail;
    private TextView tv_TagXiangqing;
    private ProgressBar progressBar5;
    private LinearLayout ll_isCompanyInvest,ll_isDisperseInvest,ll_isPropertyInvest,ll_isDebentureInvest,ll_content;
    private RelativeLayout rl_ProjectDetails,rl_InvestAwar,rl_InvestRecords;
    private  Button mPayBtn;
    //前一个界面传过来的值，用来区分不同的标，从而请求不同的接口
    private int mTag;
    //项目投入html详情
    private String mHtmlDetails;
    /**
     * Listing id read from the "InvestId" extra; sent as the bid query parameter and forwarded to
     * the details and records screens.
     */
    private  String   mId;

    /**
     * Extra key for mHtmlDetails, added whichever details activity the project-details row opens.
     */
    public static final String MHTML_TAG = "mHtmlDetal";

    private   Toolbar    mToolbar;
    /**
     * Shared Volley queue; every request added here is tagged with this fragment so onDestroy can
     * cancel it.
     */
    private RequestQueue mRequestQueue;
    private boolean isFirst = true;//用来标识第一次显示
    /**
     * Stays null until a response has been parsed, and the pay button does nothing while it is
     * null.
     */
    private Financing mFinancing;//共用Financing对象，方便数据设置

    //定义一个stringBuilder对象用来拼接不同的接口地址
    private StringBuilder stringBuilder;

    public CompanyInvestDeatailsFragment() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already contributed by the activity, so only the items from
        // menu_noselect remain.
        menu.clear();
      inflater.inflate(R.menu.menu_noselect,menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The queue is fetched again on each view creation, before any request is made.
        mRequestQueue = RequestQueueBuilder.getInstance(this.getActivity()).build();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_company_invest_deatails, null);
        }
        //获取Activity界面传过来的值
        Intent intent = getActivity().getIntent();
        // Tag and id are only overwritten when the intent carries "InvestTag". Otherwise mTag
        // stays 0, which shows no tag section and uses the company detail endpoint.
        if(intent.hasExtra("InvestTag")){
            Bundle bundle = intent.getExtras();
            mTag = bundle.getInt("InvestTag");
            mId = bundle.getString("InvestId");
        }
        //初始化界面
        initView(rootView);

        //调用接口获取数据
        if (mTag==4){
            // Tag 4 needs the debenture endpoint, because getData builds a different query and
            // queues a different request for it.
            getData(Default.mDebentureDebDetail,mId);
        }else {
            getData(Default.mCompanyInvestDetail,mId);
        }

        return rootView;
    }
    //初始查View
    private void initView(View v){
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        //设置自定义的Toolbar
        mToolbar= (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar); //关联toolbar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("理财");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ll_content  = (LinearLayout) v.findViewById(R.id.ll_content);
        progressBar5 = (ProgressBar) v.findViewById(R.id.progressBar5);

        rl_ProjectDetails = (RelativeLayout) v.findViewById(R.id.rl_ProjectDetails);
        rl_InvestAwar = (RelativeLayout)  v.findViewById(R.id.rl_InvestAwar);
        rl_InvestRecords = (RelativeLayout) v.findViewById(R.id.rl_InvestRecords);
        //最上面的区分每个标父类布局
        ll_isCompanyInvest = (LinearLayout)v.findViewById(R.id.ll_isCompanyInvest);
        // All four tag sections start hidden, and the switch below reveals at most one of them.
        ll_isCompanyInvest.setVisibility(View.GONE);
        ll_isDisperseInvest = (LinearLayout)v.findViewById(R.id.ll_isDisperseInvest);
        ll_isDisperseInvest.setVisibility(View.GONE);
        ll_isPropertyInvest = (LinearLayout)v.findViewById(R.id.ll_isPropertyInvest);
        ll_isPropertyInvest.setVisibility(View.GONE);
        ll_isDebentureInvest = (LinearLayout)v.findViewById(R.id.ll_isDebentureInvest);
        ll_isDebentureInvest.setVisibility(View.GONE);

        //初始化公共的部分
        tv_LimitTimeDetail = (TextView) v.findViewById(R.id.tv_LimitTimeDeatail);
        tv_rateYearDetail = (TextView) v.findViewById(R.id.tv_rateYearDetail);
        tv_PercentDetail = (TextView) v.findViewById(R.id.tv_PercentDetail);
        tv_CanInvestMoney = (TextView) v.findViewById(R.id.tv_CanInvestMoney);
        tv_PayStyleDetail = (TextView) v.findViewById(R.id.tv_PayStyleDetail);
        prg_PercentDetail = (ProgressBar)  v.findViewById(R.id.prg_PercentDetail);

        //公司直投
        tv_ConpanyName = (TextView)  v.findViewById(R.id.tv_ConpanyName);
        tv_TimeDeatail = (TextView)  v.findViewById(R.id.tv_TimeDeatail);
        mProfitOfDayTv = (TextView)  v.findViewById(R.id.tv_profit_of_day);
        mInterestTv = (TextView)  v.findViewById(R.id.tv_interest);
        //分散投资
        tv_DisUseTo = (TextView)  v.findViewById(R.id.tv_DisUseTo);
        tv_Jiang = (TextView)  v.findViewById(R.id.tv_Jiang);
        tv_DisBaginTime = (TextView)  v.findViewById(R.id.tv_DisBaginTime);
        tv_DisLastTime = (TextView)  v.findViewById(R.id.tv_DisLastTime);
        LinearLayout lluse = (LinearLayout)v.findViewById(R.id.lluse);
        // This row is hidden for every tag.
        lluse.setVisibility(View.GONE);

        //产权投资
        tv_propertyInvestAddTime = (TextView) v.findViewById(R.id.tv_propertyInvestAddTime);
        tv_propertyInvestEndTime = (TextView) v.findViewById(R.id.tv_propertyInvestEndTime);
        tv_propertyInvestCondition = (TextView) v.findViewById(R.id.tv_propertyInvestCondition);
        //债券转让
        tv_DebOldRate = (TextView)v.findViewById(R.id.tv_DebOldRate);
        tv_DebTurnMoney = (TextView)v.findViewById(R.id.tv_DebTurnMoney);
        tv_DebenEndTime = (TextView)v.findViewById(R.id.tv_DebenEndTime);

        //标题详情(项目详情部分)
        tv_TagXiangqing = (TextView)v.findViewById(R.id.tv_TagXiangqing);

        //根据不同的标显示不同的布局
        switch (mTag){
            case 1:
                //公司直投
               ll_isCompanyInvest.setVisibility(View.VISIBLE);
                break;
            case 2:
                //分散投资标
                tv_TagXiangqing.setText("借款详情");
                ll_isCompanyInvest.setVisibility(View.GONE);
               ll_isDisperseInvest.setVisibility(View.VISIBLE);
                break;
            case 3:
                //产权投资标
                ll_isCompanyInvest.setVisibility(View.GONE);
                ll_isPropertyInvest.setVisibility(View.VISIBLE);
                break;
            case 4:
                //债权转让标
                tv_TagXiangqing.setText("转让描述");
                ll_isCompanyInvest.setVisibility(View.GONE);
                ll_isDebentureInvest.setVisibility(View.VISIBLE);
                // The investment award row is hidden only for tag 4, so that row's click can only
                // happen for the other tags.
                rl_InvestAwar.setVisibility(View.GONE);
                break;
        }

        mPayBtn = (Button) v.findViewById(R.id.btn_pay);
        // Listeners are attached last, because initEvent needs the three rows and the pay button
        // already found.
        initEvent();
    }

    private void initEvent() {
        rl_ProjectDetails.setOnClickListener(this);
        rl_InvestAwar.setOnClickListener(this);
        rl_InvestRecords.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
    }

    /**
     * 设置基本数据
     * @param financing
     */
    private void setBaseData(Financing financing) {
        // Used for tags 1 to 3. The tag 4 listener fills the same views itself, with a "剩余期限…天"
        // wording for the term.
        tv_LimitTimeDetail.setText("期限" + financing.getmLimitDays());
        tv_rateYearDetail.setText(financing.getRatYear() + "%");
        tv_PercentDetail.setText(financing.getmProgress() + "%");
        tv_CanInvestMoney.setText(financing.getNeedMoney() + "元");
        // Progress is cast to int for the bar, so 99.9 shows as 99 while the text beside it still
        // reads 99.9%.
        prg_PercentDetail.setProgress((int) financing.getmProgress());
        tv_PayStyleDetail.setText(financing.getRepaymentType());
    }

   //接口回调得到数据
    private void getData(String url, String id){
        // With url U and id 12, tag 4 produces "U?bid=12&p=1" and other tags produce "U?bid=12". A
        // null id is appended as the text "null".
        if (mTag == 4){
            stringBuilder = new StringBuilder(url).append("?").append("bid=").append(id).append("&p=1");
        }else {
            stringBuilder = new StringBuilder(url).append("?").append("bid=").append(id);
        }

        // Both request objects are built on every call from the same URL; only one of them is
        // queued at the end, chosen by mTag.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                stringBuilder.toString(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {
                            Log.d("response", jsonObject.toString());
                            // A status of 1 means the "data" object is present; any other value
                            // shows a toast. A missing key throws JSONException, which the catch
                            // below only prints.
                            int status = jsonObject.getInt("status");
                            if (status == 1){

               JSONObject mJb = jsonObject.getJSONObject("data");
            switch (mTag){

                // Tag 1 is parsed as DisperseInvest and written into the section initView reveals
                // for tag 1. The parsed object also becomes mFinancing for the pay button.
                case 1:{
                    DisperseInvest disperseInvest = new DisperseInvest();
                    disperseInvest.fromJson(mJb);
                    mFinancing = disperseInvest;
                    setBaseData(disperseInvest);
                    tv_ConpanyName.setText(disperseInvest.getGuaranteeAgency());
                    tv_TimeDeatail.setText(disperseInvest.getStartTime());
                    // For a getProfitOfDay of 3 this reads "立即投资可获得3天收益"; the StringBuilder is
                    // passed straight to setText.
                    StringBuilder profitStr = new StringBuilder("立即投资可获得")
                            .append(disperseInvest.getProfitOfDay())
                            .append("天收益");
                    mProfitOfDayTv.setText(profitStr);
                    StringBuilder interestStr = new StringBuilder("每投资10万可获得利息")
                            .append(disperseInvest.getInterest())
                            .append("元");
                    mInterestTv.setText(interestStr);
            }
                break;

                // Tag 2 is parsed as CompanyInvest; its reward is shown with a percent sign and
                // its detail HTML is kept for the details screen.
                case 2:{
                    CompanyInvest companyInvest = new CompanyInvest();
                    companyInvest.fromJson(mJb);
                    mFinancing = companyInvest;
                    setBaseData(companyInvest);
                    tv_Jiang.setText(companyInvest.getReward() + "%");
                    tv_DisBaginTime.setText(companyInvest.getStartTime());
                    tv_DisLastTime.setText(companyInvest.getEndTime());
                    mHtmlDetails = companyInvest.getDetail();
                    // An empty detail string is replaced by a placeholder paragraph, so the
                    // details screen always gets some HTML for tag 2.
                    if (mHtmlDetails.length() <= 0) {
                        mHtmlDetails = "<p>未设置详情</p>";
                    }
                    LogUtil.i("response", mHtmlDetails);
                }
                    break;
                case 3:{
                    PropertyInvest propertyInvest = new PropertyInvest();
                    // Tag 3 uses the detail-specific parser, and its details text is stored as-is
                    // without the empty-string placeholder.
                    propertyInvest.fromJsonOfDetail(mJb);
                    mFinancing = propertyInvest;
                    setBaseData(propertyInvest);

                    mHtmlDetails = propertyInvest.getmDetails();
                    tv_propertyInvestAddTime.setText(propertyInvest.getStartTime());
                    tv_propertyInvestEndTime.setText(propertyInvest.getEndTime());
                    tv_propertyInvestCondition.setText(propertyInvest.getmJoinConditon());
                }
                    break;

                        // Tag 4 never reaches this switch. Any other tag leaves the views unfilled
                        // while still revealing the content below.
                        default:break;

            }

            }
                            else {
                                Toast.makeText(getActivity(),"未找到数据",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block runs after success, a non-1 status or a JSON
                            // error. The spinner is therefore always swapped for the content, even
                            // when fields stay empty.
                            isFirst = false;

                            ll_content.setVisibility(View.VISIBLE);
                            progressBar5.setVisibility(View.GONE);
                        }
                    }
                },
                new CommonErrorListener(getActivity())
        );

        // The tag 4 response has no status check. The "detail" object is read directly, and its
        // absence ends up in the catch.
        JsonObjectRequest debentureRequest = new JsonObjectRequest(Request.Method.GET,
                stringBuilder.toString(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {
                                JSONObject mJbDeb = jsonObject.getJSONObject("detail");

                            DebentureInvest debentureInvest = new DebentureInvest();
                            debentureInvest.fromJsonOfDetail(mJbDeb);
                            mFinancing = debentureInvest;
                            // A getmLimitDays of 30 shows as "剩余期限30天", unlike setBaseData, which
                            // prefixes only "期限".
                            tv_LimitTimeDetail.setText("剩余期限" +debentureInvest.getmLimitDays()+"天");
                            tv_rateYearDetail.setText(debentureInvest.getRatYear() + "%");
                            tv_PercentDetail.setText(debentureInvest.getmProgress() + "%");
                            tv_CanInvestMoney.setText(debentureInvest.getNeedMoney() + "元");
                            prg_PercentDetail.setProgress((int) debentureInvest.getmProgress());
                            tv_PayStyleDetail.setText(debentureInvest.getRepaymentType());

                            // The transfer's old rate is shown next to the new one and struck
                            // through by the next statement.
                            tv_DebOldRate.setText(debentureInvest.getOldRate() + "%");
                            // Strike-through is added to the flags already set on this paint.
                            tv_DebOldRate.getPaint().setFlags(tv_DebOldRate.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_DebTurnMoney.setText(debentureInvest.getmTotalMoney() +"元");
                            tv_DebenEndTime.setText(debentureInvest.getEndTime());

                            // The borrow info becomes the HTML passed to ProjectDeatailsActivity
                            // when the details row is tapped.
                            mHtmlDetails = debentureInvest.getBorrowInfo();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {

                            ll_content.setVisibility(View.VISIBLE);
                            progressBar5.setVisibility(View.GONE);
                        }
                    }
                },
                new CommonErrorListener(getActivity())
        );

        // Tagging both requests with this fragment lets cancelAll(this) drop whichever one was
        // queued.
        request.setTag(this);
        debentureRequest.setTag(this);
        if (mTag == 4) {
            mRequestQueue.add(debentureRequest);
        }else {
            mRequestQueue.add(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.rl_ProjectDetails:
                //投资类别不同，显示不同的界面
                 Intent intent = new Intent();
              // Tag 1 opens CompanyInvestDeatailsNewActivity with the id. Every other tag opens
              // ProjectDeatailsActivity, and both receive the HTML extra.
              if (mTag == 1){
                  //点击查看项目详情
                    intent.setClass(getActivity(), CompanyInvestDeatailsNewActivity.class);
                  intent.putExtra(EXTRA_INVESTMENT_ID, mId);

              }else  intent.setClass(getActivity(), ProjectDeatailsActivity.class);
                // If no response has arrived yet, mHtmlDetails is still null and is passed as
                // null.
                intent.putExtra(MHTML_TAG, mHtmlDetails);
                startActivity(intent);
              //项目详情
                break;
            case R.id.rl_InvestAwar:
                //跳到投资奖励界面
                Intent awardIntent = new Intent(getActivity(),InvestAwardActivity.class);
                startActivity(awardIntent);
                break;
            case R.id.rl_InvestRecords:
                //跳到投资记录
                Intent recordsIntent = new Intent(getActivity(), InvestRecordsActivity.class);
                // The records screen gets the tag and id under the keys "mTag" and "mId", not the
                // keys this fragment reads.
                recordsIntent.putExtra("mTag",mTag);
                recordsIntent.putExtra("mId",mId);
                startActivity(recordsIntent);
                break;
            case R.id.btn_pay:
                //点击投资
                //跳转到相应界面
                if (mFinancing != null) {
                    // Progress below 100 opens the pay screen, for example 99.5. At 100 or above a
                    // dialog says the project is fully invested.
                    if (mFinancing.getmProgress() < 100) {
                        Intent i = new Intent(getActivity(), FinancingPayActivity.class);
                        // The parsed Financing subclass travels as an intent extra, so it must be
                        // Parcelable or Serializable for this call to compile.
                        i.putExtra("investObject", mFinancing);
                        // The pay screen gets the same integer tag, so it can tell which listing
                        // type the object holds.
                        i.putExtra("investType", mTag);
                        startActivity(i);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("项目已投资完成，请选择其他项目");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
                break;
            default:break;

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, including right after onCreateView, so amounts
        // and progress are refreshed when returning from another screen.
        if (mTag == 4){
            getData(Default.mDebentureDebDetail, mId);
        }else {
            getData(Default.mCompanyInvestDetail, mId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled Volley requests deliver no response, so no listener touches these views after
        // the fragment is destroyed.
        mRequestQueue.cancelAll(this);
    }
}
