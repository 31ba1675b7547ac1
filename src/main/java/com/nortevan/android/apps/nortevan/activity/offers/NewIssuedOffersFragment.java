/*
 * Shows the user's tickets as three tabbed, swipeable lists: all tickets, only issued ones and
 * validated ones. Each list is a resource-loading fragment made by the factory. The view is
 * inflated in onCreateView, then onActivityCreated wires the pager and tab strip through a child
 * fragment manager. setBaseUrl passes a base url to the list pages already held by that manager.
 * As a drawer fragment it gives the host activity its title and menu.
 */
package com.nortevan.android.apps.nortevan.activity.offers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.common.collect.Maps;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.activity.NavigationDrawerFragment;
import com.nortevan.android.apps.nortevan.fragment.ResourceListLoaderFactory;
import com.nortevan.android.apps.nortevan.fragment.ResourceLoaderListFragment;
import com.nortevan.android.commons.ui.PagerSlidingTabStrip;

import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class NewIssuedOffersFragment extends RoboSherlockFragment
        implements NavigationDrawerFragment {

    @InjectView(R.id.issued_view_pager)
    private ViewPager         mViewPager;
    @InjectView(R.id.tabs_strip)
    private PagerSlidingTabStrip mTabStrip;

    /**
     * The map keys are the tab titles. The LinkedHashMap keeps insertion order, so positions are
     * all 0, issued 1 and validated 2. The titles must be distinct: a repeated title would replace
     * the earlier page and lower the count.
     */
    private static class IssuedPagerAdapter extends FragmentPagerAdapter {

        public static final String TAG = IssuedPagerAdapter.class.getSimpleName();

        private final Map<String, Fragment> mFragments = Maps.newLinkedHashMap();
        private final FragmentActivity mActivity;

        public IssuedPagerAdapter(FragmentActivity fragmentActivity, FragmentManager mgr) {
            super(mgr);
            mActivity = fragmentActivity;
            mFragments.put(mActivity.getString(R.string.all_tickets),
                    ResourceListLoaderFactory.newAllIssuedFragment(mActivity));
            mFragments.put(mActivity.getString(R.string.issued_tickets),
                    ResourceListLoaderFactory.newOnlyIssuedFragment(mActivity));
            mFragments.put(mActivity.getString(R.string.validated_issued),
                    ResourceListLoaderFactory.newValidatedOffersFragment(mActivity));
        }

        @Override
        public Fragment getItem(int position) {
            // Uses the map's order, so for example position 2 returns the validated list.
            return mFragments.values().toArray(new Fragment[] {})[position];
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads keys in the same order as getItem, so each tab title matches its page.
            return mFragments.keySet().toArray(new String[] {})[position];
        }
    }

    public NewIssuedOffersFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.issued_offers_page_viewer, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A child fragment manager keeps the pages nested in this fragment. It also lets
        // setBaseUrl find them.
        mViewPager.setAdapter(new IssuedPagerAdapter(getActivity(), getChildFragmentManager()));
        // The strip reads page titles from the pager's adapter, so it must be set after
        // setAdapter.
        mTabStrip.setViewPager(mViewPager);
    }


    /**
     * Sets the base url of the ticket lists made so far (none before this fragment is first shown).
     */
    public void setBaseUrl(String url) {
        // Before the fragment is attached, getActivity is null and the call does nothing.
        // getFragments can also return null, and the loop condition covers that. Null entries fail
        // the instanceof check and are skipped.
        List<Fragment> pages = getActivity() == null ? null : getChildFragmentManager().getFragments();
        for (int i = 0; pages != null && i < pages.size(); i++) {
            if (pages.get(i) instanceof ResourceLoaderListFragment) {
                ((ResourceLoaderListFragment) pages.get(i)).setBaseUrl(url);
            }
        }
    }


    /**
     * The hosting activity shows this as the action bar title.
     */
    @Override
    public int getTitle() {
        return R.string.my_tickets;
    }


    /**
     * The hosting activity inflates this menu when this fragment is current.
     */
    @Override
    public int getMenu() {
        return R.menu.menu_navigation_drawer;
    }

}
