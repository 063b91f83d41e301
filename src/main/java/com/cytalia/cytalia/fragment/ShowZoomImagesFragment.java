/*
 * Full-screen image browser: it reads a list of image URLs and a starting index from the host
 * activity's intent and shows them in a ViewPager. Each page inflates a ZoomImageView with a
 * loading spinner and fetches its bitmap with its own Volley ImageRequest. A position label and a
 * "/total" label together form a counter like "3/5". The page-change listener keeps the position
 * label current, and initData sets its first value.
 */
package com.cytalia.cytalia.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.cache.HeadPortraitImgCache;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.ui.ZoomImageView;

import java.util.List;

public class ShowZoomImagesFragment extends Fragment {
    //填充控件
    private Toolbar mToolbar;
    /**
     * Shows "/" followed by the total, for example "/5".
     */
    private TextView mTotalTv;
    /**
     * Shows the 1-based index of the current page, next to the total label.
     */
    private TextView mPositionTv;
    private ViewPager mViewPager;

    //数据
    public static final String EXTRA_ZOOM_IMAGES = "zoomImages";
    public static final String EXTRA_IMAGE_POSITION = "imagePosition";
    /**
     * Read from the intent extra; its size gives both the total label and the adapter's page
     * count.
     */
    private List<String> mUrlList;
    private int mImagesTotal;
    /**
     * 0-based index taken from the intent; it defaults to 0 when the extra is absent.
     */
    private int mImagePosition;

    //网络请求
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    /**
     * Overwritten on every page creation, so it only refers to the most recently requested image.
     */
    private ImageRequest mImageRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_zoom_images,container,false);

        // initData fills the views bound by initView, so this order is needed.
        initView(v);
        initEvent();
        initData();
        return v;
    }

    private void initView(View v){
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // The toolbar's background is made transparent so it sits over the images.
        mToolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTotalTv = (TextView) v.findViewById(R.id.tv_total);
        mPositionTv = (TextView) v.findViewById(R.id.tv_position);
        mViewPager = (ViewPager) v.findViewById(R.id.viewpager_images);
    }

    private void initEvent(){
        //ViewPager滑动或者选择时起作用
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //设置此时图片的位置
                mPositionTv.setText(position+1+"");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData(){
        //获取图片集和该图片的位置
        mUrlList = (List<String>) getActivity().getIntent().getSerializableExtra(EXTRA_ZOOM_IMAGES);
        mImagesTotal = mUrlList.size();
        mImagePosition = getActivity().getIntent().getIntExtra(EXTRA_IMAGE_POSITION,0);
        //设置总数
        StringBuilder totalStr = new StringBuilder("/").append(mImagesTotal);
        mTotalTv.setText(totalStr);

        //初始化ImageLoader和RequestQueque
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        mImageLoader = new ImageLoader(mRequestQueue, HeadPortraitImgCache.getInstance());
        //初始化适配器
        mViewPager.setAdapter(new PagerAdapter(){
            @Override
            public int getCount() {
                return mUrlList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page key is the view itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without a parent; it is attached by hand to the container below and
                // removed in destroyItem.
                View v = getActivity().getLayoutInflater().inflate(R.layout.item_zoom_image,null);
                final ProgressBar loadingProgress = (ProgressBar) v.findViewById(R.id.progress_loading);
                loadingProgress.setVisibility(View.VISIBLE);
                final ZoomImageView imageView = (ZoomImageView) v.findViewById(R.id.img_zoom);
                Log.d("fragment",mUrlList.get(position));
                        // Volley scales the decoded bitmap to fit within 1080 by 720 pixels, and
                        // RGB_565 uses two bytes per pixel, which keeps large images small in
                        // memory.
                        mImageRequest = new ImageRequest(mUrlList.get(position), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        loadingProgress.setVisibility(View.GONE);
                        imageView.setImageBitmap(bitmap);
                    }
                }, 1080, 720, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The spinner is hidden on failure as well as on success, and an error
                        // drawable takes the image's place.
                        loadingProgress.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.ic_error);
                        //图片加载失败

                    }
                });
                mRequestQueue.add(mImageRequest);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

        });
        //设置起始位置
        mViewPager.setCurrentItem(mImagePosition, false);
        // When the start index is 0 the current item doesn't change, so onPageSelected may not
        // fire, and the label is set directly here.
        mPositionTv.setText(mImagePosition+1+"");

    }
}
