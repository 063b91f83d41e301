/*
 * Shows the details of one investment, whose id comes from the host activity's intent extra
 * "investmentId". One JSON request fills four text sections and a horizontal strip of thumbnails.
 * Tapping a thumbnail opens a zoom screen with the matching list of large image URLs. The risk
 * section is HTML whose images are loaded one by one with Volley into NetDrawable placeholders. A
 * menu item opens the repayment list for the same id, and the progress bar gives way to the
 * content once the response has been handled.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.RepaymentListActivity;
import com.cytalia.cytalia.activity.ShowZoomImagesActivity;
import com.cytalia.cytalia.adapter.AuthenticationAdapter;
import com.cytalia.cytalia.adapter.OnItemClickListener;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月月计划的项目详情
 *
 */
public class MonthInvestDeatailFragment extends Fragment {

    // request网络请求框架Volley
    private RequestQueue mRequestQueue;

    /**
     * Shared error handler for the detail request.
     */
    private Response.ErrorListener mErrorListener;

    private Toolbar toolbar;

    /**
     * Content layout, switched to visible in the response listener's finally block.
     */
    private LinearLayout ll_content;

    private ProgressBar progressBar5;
    // 显示借款详细内容
    private TextView mDetailTv;
    // 显示借款认证信息
    private RecyclerView recycler_ApproveMessage;
    /**
     * Shown in place of the thumbnail strip when the response has no thumbnails.
     */
    private TextView mNoAuthenticationTv;
    // 显示借款人信息
    private TextView mBorrowerInfoTv;
    // 显示资金用途
    private TextView mUseOfFundsTv;
    // 显示风险控制情况
    private TextView mRiskTv;

    // 借款的id
    private String mInvestmentId;

    /**
     * Cached so that finding views and sending the detail request happen only on the first
     * onCreateView for this fragment instance.
     */
    private View rootView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_money_manager, menu);
    }

    /**
     * Opens the repayment list with the same investment id; the result of super is returned, so
     * the item is not marked consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(getActivity(),
                    RepaymentListActivity.class);
            intent.putExtra("investmentId", mInvestmentId);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On later calls the kept view is returned as it is, with no new request.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_month_invest_deatail,
                    container, false);
            findView(rootView);
            initData();
        }
        return rootView;
    }

    /**
     * 初始化界面控件
     *
     * @param view
     */
    private void findView(View view) {
        // 加载Menu布局
        setHasOptionsMenu(true);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // 找到Toolbar
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // 将Toolbar显示到界面
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // 设置标题
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                "项目详情");
        // 设置默认的返回箭头显示
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);

        progressBar5 = (ProgressBar) view.findViewById(R.id.progressBar5);
        // 根据Id获取该文件下借款的内容详情
        mDetailTv = (TextView) view.findViewById(R.id.tv_MonthInvestDeatails);
        // 根据Id获取该文件下借款的人的认证信息
        mNoAuthenticationTv = (TextView) view
                .findViewById(R.id.tv_no_authentication);
        mBorrowerInfoTv = (TextView) view.findViewById(R.id.tv_borrower_info);
        mUseOfFundsTv = (TextView) view.findViewById(R.id.tv_use_of_funds);
        mRiskTv = (TextView) view.findViewById(R.id.tv_risk);
        recycler_ApproveMessage = (RecyclerView) view
                .findViewById(R.id.recycler_ApproveMessage);
		// Horizontal layout manager, so the thumbnails scroll in one row.
		recycler_ApproveMessage.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false));
		recycler_ApproveMessage.setItemAnimator(new DefaultItemAnimator());
    }

    private void initData() {
        // An absent extra gives null, which is appended as "bid=null".
        mInvestmentId = getActivity().getIntent().getStringExtra("investmentId");
        // 新建一个RequestQueue,以便加载网络请求
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();

        // For example, id "12" gives "...?bid=12".
        StringBuilder url = new StringBuilder(
                Default.MONTH_PROFIT_INVEST_DETAIL);
        url.append("?bid=").append(mInvestmentId);
        // 网络请求错误返回值
        mErrorListener = new CommonErrorListener(getActivity());

        // Request 生成的对象
        Response.Listener<JSONObject> mListener;
        mListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    if (status == 1) {
                        Log.d("fragment",response.toString());
                        // 借款详情
                        String detail = response.getString("borrow_info");
                        // 图片

                        JSONArray jsonArray = response
                                .getJSONArray("borrow_img_thumb");
                        // The large-image array is read only when thumbnails exist; with none, the
                        // loop below never runs, so the null is never read.
                        JSONArray jsonArrayHD = null;
                        if (jsonArray.length() > 0) {
                            jsonArrayHD = response
                                    .getJSONArray("borrow_img_hd");
                        }
                        ArrayList<String> listThumb = new ArrayList<String>();
                        final ArrayList<String> listHD = new ArrayList<String>();
                        // Thumbnail and large-image lists are filled at the same index, so a
                        // tapped thumbnail's position matches its large image in listHD.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            listThumb.add(jsonArray.getString(i));
                            if (!listThumb.isEmpty()) {
                                listHD.add(jsonArrayHD.getString(i));
                            }
                        }
                        // 借款人信息
                        String borrowerInfo = response
                                .getString("borrow_capital");
                        // 资金用途
                        String borrowUse = response.getString("borrow_use");
                        // 风控
                        String risk = response.getString("borrow_risk");
                        // An empty string falls back to the placeholder text; the same rule is
                        // used for the borrower, use-of-funds and risk sections.
                        if (detail.equals("")) {
                            mDetailTv.setText("暂无信息");
                        } else {
                            mDetailTv.setText(detail);

                        }

                        if (listThumb.isEmpty()) {
                            mNoAuthenticationTv.setVisibility(View.VISIBLE);
                            recycler_ApproveMessage.setVisibility(View.GONE);
                        } else {
                            mNoAuthenticationTv.setVisibility(View.GONE);
                            recycler_ApproveMessage.setVisibility(View.VISIBLE);
                            // The adapter gets the thumbnail URLs; the click listener passes the
                            // large-image list and the tapped position to the zoom screen.
                            AuthenticationAdapter adapter = new AuthenticationAdapter(MonthInvestDeatailFragment.this.getActivity(), listThumb);
                            adapter.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent intent = new Intent(getActivity(), ShowZoomImagesActivity.class);
                                    intent.putExtra("zoomImages", listHD);
                                    intent.putExtra("imagePosition", position);
                                    startActivity(intent);
                                }
                            });
                            recycler_ApproveMessage.setAdapter(adapter);
                        }
                        if (borrowerInfo.equals("")) {
                            mBorrowerInfoTv.setText("暂无信息");
                        } else {
                            mBorrowerInfoTv.setText(borrowerInfo);
                        }
                        if (borrowUse.equals("")) {
                            mUseOfFundsTv.setText("暂无信息");
                        } else {
                            mUseOfFundsTv.setText(borrowUse);
                        }

                        if (risk.equals("")) {
                            mRiskTv.setText("暂无信息");
                        } else {
                            // Html.fromHtml calls getDrawable for each image tag and needs a
                            // Drawable back at once, so an empty NetDrawable is returned and the
                            // image is fetched in the background.
                            Html.ImageGetter imageGetter = new Html.ImageGetter() {

                                @Override
                                public Drawable getDrawable(String source) {
                                    final NetDrawable d = new NetDrawable();
                                    Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
                                        @Override
                                        public void onResponse(Bitmap response) {
                                            // Once the bitmap arrives, the placeholder takes the
                                            // bitmap's size; setting the same text again makes the
                                            // TextView lay out again and make room for it.
                                            d.bitmap = response;
                                            d.setBounds(0, 0, response.getWidth(),
                                                    response.getHeight());
                                            mRiskTv.invalidate();
                                            mRiskTv.setText(mRiskTv.getText());
                                        }
                                    };

                                    // Volley scales the image down to fit within 360 by 360 and
                                    // decodes it as RGB_565, two bytes per pixel.
                                    ImageRequest request = new ImageRequest(source,
                                            listener,
                                            360, 360, Bitmap.Config.RGB_565,
                                            new CommonErrorListener(
                                                    getActivity()));

                                    mRequestQueue.add(request);
                                    return d;
                                }
                            };
                            mRiskTv.setText(Html.fromHtml(risk, imageGetter, null));
                        }
                    } else {
                        // For any status other than 1, only the server's message is shown; the
                        // sections keep their layout text.
                        String message = response.getString("message");
                        Toast.makeText(getActivity(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // 关闭加载中进度条，显示内容布局
                    ll_content.setVisibility(View.VISIBLE);
                    progressBar5.setVisibility(View.GONE);
                }
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url.toString(), null, mListener,
                mErrorListener);
        // The tag lets onDestroy cancel this request.
        jsonObjectRequest.setTag(this);
        mRequestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRequestQueue.cancelAll(this);
    }

    /**
     * Placeholder whose bitmap is filled in later by the image listener; until then it draws
     * nothing and, with no bounds set, takes no space.
     */
    public class NetDrawable extends BitmapDrawable {
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                // Draws at the canvas origin without scaling; the size comes from the bounds set
                // when the bitmap loaded.
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

}
