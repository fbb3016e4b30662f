/*
 * Builds a two-tab message screen in the same way as the cloud screen: a ViewPager with a
 * child-fragment state adapter, bound to a tab strip, with pages created once per position and
 * cached in a map. It also keeps the starting tab in static fields that every instance shares.
 * newInstance stores the requested tab and, if a strip from an earlier view exists, moves that
 * strip at once. initView applies the stored tab to each newly built strip and then publishes that
 * strip for later newInstance calls.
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
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.fragment.msg.NewsFragment;
import com.welleno.community.fragment.msg.NoticeFragment;
import com.welleno.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.HashMap;

/**
 * 消息
 */
public class MsgFragment extends Fragment {
    /**
     * Static, so it holds the position from the most recent newInstance call across all instances;
     * it stays 0 until newInstance is first called.
     */
    private static int mpos =0;
    private View view;

    private MyCollectStateAdapter myCollectStateAdapter;
    private HashMap<Integer, Fragment> collectFragments;
    /**
     * Titles map by index to the switch in getItem: index 0 gets NewsFragment and index 1 gets
     * NoticeFragment, and the page count is 2.
     */
    private String[] titles = {"公告", "消息"};
    private PagerSlidingTabStrip indicatorTabStrip;
    private ViewPager viewPager;
    private TextView mLocationTv;
    /**
     * Holds the strip of the most recently built view, so that a later newInstance call can switch
     * the tab on a screen that already exists.
     */
    private static PagerSlidingTabStrip indicatorTabStripStatic;
    /**
     * The arguments bundle stays empty, and the position travels only through the static mpos
     * field, so it is not stored in the fragment's arguments.
     */
    public static MsgFragment newInstance( int pos) {
        Bundle args = new Bundle();
        MsgFragment fragment = new MsgFragment();
        fragment.setArguments(args);
        mpos=pos;
        // Before any view has been built this reference is null, so only mpos is recorded and
        // initView applies it later. For example, newInstance(1) before the first onCreateView
        // leads the new strip to be started at index 1.
        if(indicatorTabStripStatic!=null)
            indicatorTabStripStatic.startIndex(mpos);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_msg, container, false);
        initView();
        return view;
    }

    private void initView() {
        indicatorTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pagerSlidingTabStrip);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        myCollectStateAdapter = new MyCollectStateAdapter(getChildFragmentManager());
        viewPager.setAdapter(myCollectStateAdapter);
        indicatorTabStrip.setViewPager(viewPager);
        // Runs after setViewPager, so the strip is already bound to the pager when it gets the
        // stored position.
        indicatorTabStrip.startIndex(mpos);
        // Replaces any earlier strip reference, so newInstance always acts on the newest view's
        // strip.
        indicatorTabStripStatic= indicatorTabStrip;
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
            // Reuses the cached page when the state adapter asks for it again.
            if (collectFragments.get(position) == null) {
                switch (position) {
                    case 0:
                        collectFragments.put(position, new NewsFragment());
                        break;
                    case 1:
                        collectFragments.put(position, new NoticeFragment());
                        break;

                    default:
                        break;
                }

            }
            // Returns null for any position other than 0 or 1.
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
