/*
 * Single-pane activity that hosts LocationFragment under an action bar titled and colored from the
 * launching intent's extras. The home button closes the activity instead of navigating up to a
 * parent.
 */
package com.nortevan.android.apps.nortevan.activity.location;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.base.Strings;
import com.nortevan.android.apps.nortevan.activity.SinglePaneActivity;
import com.nortevan.android.commons.model.Category;

public class LocationActivity extends SinglePaneActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initActionBarOptions();
  }

  @Override
  protected Fragment onCreatePane()
  {
    return new LocationFragment();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean res = false;

    switch (item.getItemId())
    {
      case android.R.id.home:
        finish();
        res = true;
        break;
      default:
        res = super.onOptionsItemSelected(item);
        break;
    }

    return res;
  }

  /**
   * The launching intent must carry extras, since getExtras is dereferenced without a check.
   */
  private void initActionBarOptions()
  {
    String offerTitle = getIntent().getExtras().getString(
        "com.nortevan.android.apps.nortevan.EXTRA_OFFER_TITLE");
    // When no color extra is present, the color of Category.OTHER is used.
    int color = getIntent().getExtras().getInt(
        "com.nortevan.android.apps.nortevan.EXTRA_AB_COLOR",
        Category.OTHER.getColor(this));

    ActionBar ab = getSupportActionBar();
    ab.setDisplayShowTitleEnabled(true);
    // A null or empty title leaves the action bar's default title in place.
    if (!Strings.isNullOrEmpty(offerTitle))
    {
      ab.setTitle(offerTitle);
    }
    ab.setDisplayShowHomeEnabled(true);
    ab.setDisplayUseLogoEnabled(true);
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setHomeButtonEnabled(true);
    ab.setBackgroundDrawable(new ColorDrawable(color));
  }
}
