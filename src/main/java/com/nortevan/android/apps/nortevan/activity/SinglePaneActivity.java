/*
 * Base activity for screens that show one fragment. onCreate sets the progress feature, the
 * single-container layout and the pane the subclass makes. onClick routes layout click handlers to
 * that pane when it implements ClickableFragment.
 */
package com.nortevan.android.apps.nortevan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.view.Window;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.nortevan.android.apps.nortevan.R;
import com.nortevan.android.apps.nortevan.fragment.ClickableFragment;

/**
 * An activity that shows one fragment, its pane, in R.id.root_container. The action bar can show
 * the indeterminate progress.
 */
public abstract class SinglePaneActivity extends RoboSherlockFragmentActivity {

    /**
     * The pane made by onCreatePane on the last create.
     */
    protected Fragment mFragment;

    /**
     * onCreatePane runs on every create, after the extras are injected, but the pane is added only
     * on the first one: afterwards the fragment manager restores it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_pane);
        // After a recreation this is a new instance that is never added; the pane on screen is the
        // restored one.
        mFragment = onCreatePane();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, mFragment).commit();
        }
    }

    /**
     * @return the fragment to show
     */
    protected abstract Fragment onCreatePane();

    /**
     * Target of android:onClick="onClick" in the layouts of the panes: the click goes to the
     * fragment shown in root_container when it is a ClickableFragment.
     */
    public void onClick(View view) {
        // Looked up by container rather than through mFragment, so that the restored pane gets the
        // click.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root_container);
        if (fragment instanceof ClickableFragment) {
            ((ClickableFragment) fragment).onClick(view);
        }
    }
}
