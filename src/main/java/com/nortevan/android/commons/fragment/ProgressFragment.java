package com.nortevan.android.commons.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.common.base.Preconditions;
import com.nortevan.android.commons.R;

/**
 * Shows a progress indicator until its content is shown.
 *
 * @deprecated
 */
@Deprecated
public class ProgressFragment extends RoboSherlockFragment {

    public static final String TAG = ProgressFragment.class.getSimpleName();
    private boolean mContentShown;
    private boolean mIsContentEmpty;
    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;
    private View mContentView;
    private View mContentContainer;
    private View mProgressContainer;
    private View mEmptyContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per fragment instance and reused when the view is re-created.
        mFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_fade_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the progress and empty containers are filled here; content comes later through
        // setContentView.
        View progressView = inflater.inflate(R.layout.siv__fragment_progress, container, false);
        onCreateProgressView(inflater, (ViewGroup) progressView.findViewById(R.id.progress_container), savedInstanceState);
        onCreateEmptyView(inflater, (ViewGroup) progressView.findViewById(R.id.empty_container), savedInstanceState);
        return progressView;
    }

    public View onCreateProgressView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.siv__multistate_fragment_progress_container, container, true);
    }

    public View onCreateEmptyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.siv__multistate_fragment_empty_container, container, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureContent();
    }

    @Override
    public void onDestroyView() {
        mContentContainer = null;
        // Reset so that on the next view ensureContent looks up the containers again and starts
        // with progress shown.
        mIsContentEmpty = false;
        mContentShown = false;
        mContentView = null;
        mEmptyContainer = null;
        mProgressContainer = null;
        super.onDestroyView();
    }

    /**
     * Control whether the content is being displayed. You can make it not displayed if you are waiting for the initial
     * data to show in it. During this time an indeterminant progress indicator will be shown instead.
     *
     * @param shown If true, the content is shown; if false, the progress indicator.
     * @see #setContentShownNoAnimation(boolean)
     */
    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    /**
     * Like setContentShown(boolean), but no animation is used when transitioning from the previous state.
     */
    public void setContentShownNoAnimation(boolean shown) {
        setContentShown(shown, false);
    }

    /**
     * Provide the layout resource id to your derived Fragment
     *
     * @param layoutResId
     */
    public void setContentView(int layoutResId) {
        // Inflated without a parent, so layout_* attributes on the resource's root are not
        // applied.
        setContentView(LayoutInflater.from(getActivity()).inflate(layoutResId, null));
    }

    /**
     * Provide the View directly to your derived Fragment
     *
     * @param contentView
     */
    public void setContentView(View contentView) {
        // Throws before the view exists. Replacing content keeps the old view's position: if it
        // was child 1, the new view is added at index 1.
        ensureContent();
        Preconditions.checkNotNull(contentView, "Content view can't be null!");
        if (mContentContainer instanceof ViewGroup) {
            ViewGroup contentContainer = (ViewGroup) mContentContainer;
            if (mContentView == null) {
                contentContainer.addView(contentView);
            } else {
                int index = contentContainer.indexOfChild(mContentView);
                contentContainer.removeView(mContentView);
                contentContainer.addView(contentView, index);
            }
            mContentView = contentView;
        } else {
            throw new IllegalStateException("Can't be used with a custom content view!");
        }
    }

    /**
     * Get the content view of this Fragment. May be null if no content view has been set yet.
     */
    public View getContentView() {
        // Throws if called before onViewCreated, because ensureContent needs getView().
        ensureContent();
        return mContentView;
    }

    public boolean isContentEmpty() {
        return mIsContentEmpty;
    }

    /**
     * Control whether the empty view is being displayed instead of the content.
     * <p>
     * Warning, needs a setContentView(int) or setContentView(android.view.View) call before.
     *
     * @param empty if true, the empty view is shown; else otherwise.
     * @see #setContentShown(boolean)
     */
    public void setContentEmpty(boolean empty) {
        // Only the empty and content views are toggled; the progress and content container
        // visibility are left as they are.
        ensureContent();
        if (mContentView == null) {
            throw new IllegalStateException("Content view must be initialized before");
        }
        mIsContentEmpty = empty;
        mEmptyContainer.setVisibility(mIsContentEmpty ? View.VISIBLE : View.GONE);
        mContentView.setVisibility(mIsContentEmpty ? View.GONE : View.VISIBLE);
    }

    public void setEmtpyText(int textId) {
        setEmptyText(getString(textId));
    }

    public void setEmptyText(CharSequence text) {
        ensureContent();
        // onCreateEmptyView fills the empty container, so the text view is its first child.
        View emptyView = ((ViewGroup) mEmptyContainer).getChildAt(0);
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(text);
        } else {
            throw new IllegalStateException("Can't be used with a custom content view!");
        }
    }

    // ---------- Internals ----------

    private void ensureContent() {
        // Runs once per view; both fields stay non-null until onDestroyView clears them.
        if (mContentContainer == null || mProgressContainer == null) {
            View root = getView();
            Preconditions.checkNotNull(root, "Content view has not been created yet!");
            mProgressContainer = root.findViewById(R.id.progress_container);
            Preconditions.checkNotNull(mProgressContainer, "Your content must have a ViewGroup whose id attribute is 'R.id.progress_container'");
            mContentContainer = root.findViewById(R.id.content_container);
            Preconditions.checkNotNull(mContentContainer, "Your content must have a ViewGroup whose id attribute is 'R.id.content_container'");
            mEmptyContainer = root.findViewById(R.id.empty_container);
            Preconditions.checkNotNull(mEmptyContainer, "Your content must have a ViewGroup whose id attribute is 'R.id.empty_container'");
            if (mEmptyContainer != null) {
                mEmptyContainer.setVisibility(View.GONE);
            }
            // Marking content as shown first keeps the following setContentShown(false, false)
            // from being skipped by its no-change check.
            mContentShown = true;
            int childCount = ((ViewGroup) mContentContainer).getChildCount();
            // On a fresh view mContentView is null, so progress is always shown without animation
            // at this point.
            if (childCount == 0 || mContentView == null) {
                setContentShown(false, false);
            }
        }
    }

    /**
     * ensureContent may call back into this method; by then both containers are set, so the nested
     * ensureContent does nothing and the recursion stops.
     */
    private void setContentShown(boolean shown, boolean animate) {
        ensureContent();
        // Does nothing when the state is unchanged, so repeated calls never restart the fades.
        if (mContentShown == shown) {
            return;
        }
        mContentShown = shown;
        if (mContentShown) {
            if (animate) {
                mProgressContainer.startAnimation(mFadeOutAnimation);
                mContentContainer.startAnimation(mFadeInAnimation);
            } else {
                // Clearing stops any running fade so the visibility change takes effect at once.
                mProgressContainer.clearAnimation();
                mContentContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(mFadeInAnimation);
                mContentContainer.startAnimation(mFadeOutAnimation);
            } else {
                mProgressContainer.clearAnimation();
                mContentContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        }
    }
}
