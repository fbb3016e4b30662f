/*
 * Switches tab fragments by hiding and showing them inside one transaction instead of letting the
 * super class swap them. addTab records each tab's tag, class and arguments in three parallel
 * lists, and onTabChanged walks those lists to add, attach, show or hide fragments by tag. setup
 * must run first, because it stores the manager and container id that onTabChanged uses. Fragment
 * work happens only while the host is attached to a window, and the listener is called afterwards
 * in every case.
 */
package com.welleno.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentTabHost that keeps its tab fragments: switching tabs hides the current fragment and
 * shows the chosen one (created on its first selection) instead of replacing it, so each tab
 * keeps its state and gets onHiddenChanged when it is shown again.
 */
public class TabFragmentHost extends FragmentTabHost {

    /**
     * Index i in tags, classes and args describes the same tab, in the order addTab was called.
     */
    private final List<String> tags = new ArrayList<String>();
    private final List<Class<?>> classes = new ArrayList<Class<?>>();
    private final List<Bundle> args = new ArrayList<Bundle>();
    private Context context;
    private FragmentManager manager;
    private int containerId;
    private boolean attached;
    private OnTabChangeListener listener;

    public TabFragmentHost(Context context) {
        super(context);
    }

    public TabFragmentHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The manager and container id are kept here because onTabChanged does its own transactions
     * with them.
     */
    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tags.add(tabSpec.getTag());
        classes.add(clss);
        this.args.add(args);
        super.addTab(tabSpec, clss, args);
    }

    /**
     * The listener is held here and called at the end of onTabChanged, which does not call the
     * super class's version.
     */
    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        listener = l;
    }

    @Override
    protected void onAttachedToWindow() {
        // The super class adds the current tab's fragment when the host is attached.
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (attached) {
            // Runs earlier transactions first, so fragments they added can already be found by
            // tag.
            manager.executePendingTransactions();
            FragmentTransaction ft = manager.beginTransaction();
            for (int i = 0; i < tags.size(); i++) {
                Fragment fragment = manager.findFragmentByTag(tags.get(i));
                if (tags.get(i).equals(tabId)) {
                    if (fragment == null) {
                        // On a tab's first selection its fragment is created from the stored class
                        // name and arguments and tagged with the tab id, so later selections find
                        // it by tag.
                        ft.add(containerId, Fragment.instantiate(context, classes.get(i).getName(), args.get(i)),
                                tabId);
                    } else {
                        // A detached fragment is attached again before it is shown; otherwise it
                        // would have no view to show.
                        if (fragment.isDetached()) {
                            ft.attach(fragment);
                        }
                        ft.show(fragment);
                    }
                } else if (fragment != null && !fragment.isHidden()) {
                    // Hiding rather than removing keeps the fragment's views and state for the
                    // next time its tab is chosen.
                    ft.hide(fragment);
                }
            }
            ft.commit();
            // Runs the transaction at once, so the chosen fragment is already in place when the
            // listener is called.
            manager.executePendingTransactions();
        }
        // Called even while detached, when no fragment work was done.
        if (listener != null) {
            listener.onTabChanged(tabId);
        }
    }
}
