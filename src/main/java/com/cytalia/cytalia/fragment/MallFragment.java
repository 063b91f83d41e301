/*
 * Hosts the four project list screens in a ViewPager, one page per tab title, and opens on the
 * page named by the host activity's currentPage extra.
 */
package com.cytalia.cytalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytalia.cytalia.R;

/**
 * 理财: the four project lists in tabs, in the order of Fragment_second's buttons; opens at the
 * "currentPage" extra (0 when absent).
 */
public class MallFragment extends Fragment {
    /**
     * Its length sets the page count, and its order must match the switch in getItem position for
     * position.
     */
    private static final String[] TITLES = {"公司贷", "分散贷", "活期通宝", "短期融资券"};

    private ViewPager pager_mall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mall, container, false);
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("理财");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager_mall = (ViewPager) v.findViewById(R.id.pager_mall);
        // getChildFragmentManager makes the pages children of this fragment, so they go away with
        // it; FragmentPagerAdapter keeps the pages it creates and calls getItem only the first
        // time a position is needed.
        pager_mall.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new CompanyInvestFragment();   // type 1
                    case 1:
                        return new DisperseInvestFragment();  // type 3
                    case 2:
                        return new PropertyInvestFragment();  // type 2
                    // Position 3 lands here, as would any position above it.
                    default:
                        return new DebentureInvestFragment(); // type 4
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        pager_mall.setCurrentItem(getActivity().getIntent().getIntExtra("currentPage", 0));
        return v;
    }
}
