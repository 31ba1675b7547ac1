/*
 * Hosts the filtered search screen: one pane holds FilteredSearchFragment, and the filter options
 * sit in a right-side drawer that the action bar toggles. The fragment calls fillFilter after
 * clearing or applying filters; this closes the drawer and rebuilds the menu, so the filter icon
 * shows whether a filter is active. getSearchFilter reads the filter widgets, found by id in the
 * activity's views, and the application's current location into a new SearchFilter. The drawer
 * views are looked up in onResume, so fillFilter and the filter menu item rely on that having run.
 */
package com.nortevan.android.apps.nortevan.activity.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.apps.nortevan.activity.search.filters.SearchFilter;
import com.nortevan.android.apps.nortevan.activity.search.ui.CategoriesFilter;
import com.nortevan.android.apps.nortevan.activity.search.ui.OrderByButtonBar;
import com.nortevan.android.apps.nortevan.activity.search.ui.PriceButtonBar;
import com.nortevan.android.apps.nortevan.activity.search.ui.WhenButtonBar;
import com.nortevan.android.commons.model.GeoPoint;

public class FilteredSearchActivity extends SinglePaneActivity {

    private LinearLayout mDrawerContent;
    private EditText mSearch;
    private DrawerLayout mDrawerLayout;
    /**
     * Records whether a filter was last applied, and picks the filter icon each time the menu is
     * built.
     */
    private boolean mHasFilter=false;

    private CheckBox mOnlineCheckBox;
    private CategoriesFilter mCategoriesFilter;
    private WhenButtonBar mWhenButtonBar;
    private OrderByButtonBar mOrderByButtonBar;
    private PriceButtonBar mPriceButtonBar;

    @Override protected Fragment onCreatePane() {
        return new FilteredSearchFragment();
    }

    @Override protected void onResume() {
        super.onResume();
        initActionBar();
        // Finds the drawer and its content, which onOptionsItemSelected and fillFilter use.
        initMenuDrawerOptions();
        initSearch();
    }

    private void initSearch() {
        NortevanApplication applicationContext = (NortevanApplication) getApplicationContext();
    }

    private void initMenuDrawerOptions() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerContent = (LinearLayout) findViewById(R.id.right_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(R.string.search);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_filtered_search, menu);
        MenuItem item = menu.findItem(R.id.menu_filter);
        // The active icon is chosen when mHasFilter is true, for example after fillFilter(true)
        // has invalidated the menu.
        item.setIcon(mHasFilter?R.drawable.ic_action_filter_active:R.drawable.ic_action_filter);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up navigation just closes this screen.
                finish();
                break;
            case R.id.menu_filter:
                // The filter item works as a toggle: it closes an open drawer and opens a closed
                // one.
                if (mDrawerLayout.isDrawerOpen(mDrawerContent)){
                    mDrawerLayout.closeDrawers();
                }
                else {
                    mDrawerLayout.openDrawer(mDrawerContent);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(findViewById(R.id.search).getWindowToken(), 0);
    }

    public void fillFilter(boolean filter) {
        mHasFilter = filter;
        mDrawerLayout.closeDrawers();
        // Makes onCreateOptionsMenu run again, so the icon matches the new mHasFilter.
        invalidateOptionsMenu();
    }


    public SearchFilter getSearchFilter(){
        // The widgets are looked up on every call, so the returned filter reflects the current
        // selection.
        mCategoriesFilter = (CategoriesFilter) findViewById(R.id.categories_filter);
        mPriceButtonBar = (PriceButtonBar) findViewById(R.id.price_bar);
        mOrderByButtonBar = (OrderByButtonBar) findViewById(R.id.orderby_bar);
        mWhenButtonBar = (WhenButtonBar) findViewById(R.id.when_bar);
        mOnlineCheckBox = (CheckBox) findViewById(R.id.online_box);
        NortevanApplication sivApp = (NortevanApplication) getApplicationContext();
        SearchFilter searchFilter = new SearchFilter();
        // The location is taken from the application object at the time of the call.
        searchFilter.setGeoPoint(new GeoPoint(sivApp.getGoogleLocation()));
        searchFilter.setCategories(mCategoriesFilter.getValues());
        searchFilter.setOrder(mOrderByButtonBar.getValue());
        searchFilter.setPriceRange(mPriceButtonBar.getValue());
        searchFilter.setWhen(mWhenButtonBar.getValue());
        searchFilter.setOnline(mOnlineCheckBox.isChecked());
        return searchFilter;
    }


}
