/*
 * Deprecated fragment with no members of its own beyond its superclass.
 */
package com.nortevan.android.apps.nortevan.activity.profile.edit;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

@Deprecated
public class PhotoUploaderFragment extends RoboSherlockFragment {
}
