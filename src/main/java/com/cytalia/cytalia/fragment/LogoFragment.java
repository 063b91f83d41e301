/*
 * Shows the startup guide: a three-page image ViewPager with one dot per page, plus login and
 * register buttons. onCreateView opens the LitePal database through Connector.getDatabase, then
 * runs initView, initData and initEvent. initData creates one GuideFragment per image resource id
 * and passes the id as an argument, marking only the last page with bundleHasEnterBtn. It also
 * adds a matching RadioButton dot to the RadioGroup, and GuidePageChangeListener keeps the checked
 * dot on the selected page. onClick opens RegisterActivity or LoginActivity.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.LoginActivity;
import com.cytalia.cytalia.activity.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

import org.litepal.tablemanager.Connector;

public class LogoFragment extends Fragment implements View.OnClickListener {

    private Button mLoginBtn;
    private Button mRegisterBtn;
    private ImageButton mEnterBtn;
    private ViewPager mGuideViewPager;
    private RadioGroup mRadioGroup;
    /**
     * Its size sets the number of pages and of dots, and index i in this list, the pager and the
     * RadioGroup all refer to the same image.
     */
    private List<Integer> mImgResouceIds;

    public LogoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_logo, container, false);
        // 创建数据库
        Connector.getDatabase();
        // Order matters: initData uses the pager and radio group from initView, and the page
        // listener from initEvent reads the list and dots that initData creates.
        initView(v);
        initData();
        initEvent();
        return v;
    }

    private void initView(View v) {
        mLoginBtn = (Button) v.findViewById(R.id.btn_login);
        mRegisterBtn = (Button) v.findViewById(R.id.btn_register);
        mGuideViewPager = (ViewPager) v.findViewById(R.id.pager_guide);
        mRadioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
    }

    private void initEvent() {
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mGuideViewPager.addOnPageChangeListener(new GuidePageChangeListener());
    }

    private void initData() {


        //读取要显示的图片资源
        mImgResouceIds = new ArrayList<Integer>();
        mImgResouceIds.add(R.mipmap.lead1);
        mImgResouceIds.add(R.mipmap.lead2);
        mImgResouceIds.add(R.mipmap.lead3);

        //将资源根据个数放到GuideFragment上去
        final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // With three images only index 2 gets bundleHasEnterBtn set to true; the other pages'
        // bundles leave the key out.
        for (int i = 0; i < mImgResouceIds.size(); i++) {
            GuideFragment frag = new GuideFragment();
            Bundle b = new Bundle();
            b.putInt("bundleImgResId", mImgResouceIds.get(i));
            if(i==mImgResouceIds.size()-1) b.putBoolean("bundleHasEnterBtn", true);
            frag.setArguments(b);
            fragments.add(frag);
        }

        //放置小圆点
        for (int i = 0; i < mImgResouceIds.size(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams((int) getResources()
                    .getDimension(R.dimen.spot_size), (int) getResources().getDimension
                    (R.dimen.spot_size));
            // getDimension returns pixels as a float and the casts truncate, e.g. 10.5 px becomes
            // 10; the same margin goes on all four sides.
            int margin=(int) getResources().getDimension(R.dimen.guide_spot_margin);
            params.setMargins(margin,margin,margin,margin);

            // A transparent button drawable hides the default radio circle, so each dot is drawn
            // by its bg_indicator background alone.
            radioButton.setButtonDrawable(R.color.transparent);
            radioButton.setLayoutParams(params);
            radioButton.setBackgroundResource(R.drawable.bg_indicator);
            mRadioGroup.addView(radioButton);
        }

        //把第一个设为默认选择
        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);

        // The pages nest inside this fragment, so the pager uses the child fragment manager;
        // getItem hands back the fragments built above instead of creating new ones.
        mGuideViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });


    }


    @Override
    public void onClick(View v) {
        // One Intent serves both buttons; only its target class depends on the clicked id, and
        // other ids start nothing.
        Intent i = new Intent();
        switch (v.getId()) {

            case R.id.btn_register:
                i.setClass(getActivity(), RegisterActivity.class);
                getActivity().startActivity(i);
                break;
            case R.id.btn_login:
                i.setClass(getActivity(), LoginActivity.class);
                getActivity().startActivity(i);
                break;
            default:
                break;
        }

    }

    /**
     * ViewPager的监听器
     *
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is unchecked before the selected one is checked; position is a valid child
            // index only because each page has exactly one dot.
            for (int i = 0; i < mImgResouceIds.size(); i++) {
                ((RadioButton) mRadioGroup.getChildAt(i)).setChecked(false);
            }
            ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
