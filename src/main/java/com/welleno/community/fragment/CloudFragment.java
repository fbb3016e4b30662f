/*
 * Builds a three-tab screen. onCreateView inflates the layout, then initView connects a ViewPager
 * to a tab strip through a state-saving pager adapter that runs on the child fragment manager. The
 * adapter creates each page fragment the first time its position is asked for and caches it in a
 * map keyed by position. The titles array sets both the page count and the tab labels, so it must
 * stay in step with the cases in getItem.
 */
package com.welleno.community.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welleno.community.R;
import com.welleno.community.fragment.cloud.HelpFragment;
import com.welleno.community.fragment.cloud.MarketFragment;
import com.welleno.community.fragment.cloud.ShareFragment;
import com.welleno.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.HashMap;

/**
 * 云端
 */
public class CloudFragment extends Fragment {
    private View view;

    private MyCollectStateAdapter myCollectStateAdapter;
    /**
     * Created on the first getItem call and filled one position at a time; positions other than 0,
     * 1 and 2 never get an entry.
     */
    private HashMap<Integer, Fragment> collectFragments;
    /**
     * Its length is the page count and each entry labels the tab at the same index, so a fourth
     * title without a matching case in getItem would make getItem return null for position 3.
     */
    private String[] titles = {"帮帮忙", "分享", "市场"};
    private PagerSlidingTabStrip indicatorTabStrip;
    private ViewPager viewPager;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (attachToRoot is false) because the fragment manager adds
        // the returned view to the container itself.
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_cloud, container, false);
        initView();
        return view;
    }

    private void initView() {
        indicatorTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pagerSlidingTabStrip);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the tab pages belong to this fragment rather than to
        // the hosting activity.
        myCollectStateAdapter = new MyCollectStateAdapter(getChildFragmentManager());
        viewPager.setAdapter(myCollectStateAdapter);
        // The strip is bound only after setAdapter, so the pager already carries its adapter when
        // the strip is attached.
        indicatorTabStrip.setViewPager(viewPager);
    }

    class MyCollectStateAdapter extends FragmentStatePagerAdapter {

        MyCollectStateAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (collectFragments == null) {
                collectFragments = new HashMap<>();
            }
            // When the state adapter asks again for a page it has destroyed, the cached instance
            // is returned instead of a new one.
            if (collectFragments.get(position) == null) {
                switch (position) {
                    case 0:
                        collectFragments.put(position, new HelpFragment());
                        break;
                    case 1:
                        collectFragments.put(position, new ShareFragment());
                        break;
                    case 2:
                        collectFragments.put(position, new MarketFragment());
                        break;

                    default:
                        break;
                }

            }
            // Returns null for any position without a case above.
            return collectFragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
