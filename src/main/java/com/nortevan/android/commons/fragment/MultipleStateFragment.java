/*
 * Builds a fragment view from four stacked containers (content, progress, error and empty) and
 * uses a LayoutSwitcher to choose which one is visible. onCreateView inflates the shared layout,
 * lets each onCreate*View hook fill its own container, and then builds the switcher in loading
 * mode. onViewCreated caches the four container views and fails fast if a lookup by id returns
 * null. The show* methods delegate to the switcher, so they only work between onCreateView and
 * onDestroyView. onDestroyView drops every view reference.
 */
package com.nortevan.android.commons.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.common.base.Preconditions;
import com.nortevan.android.commons.R;
import com.nortevan.android.commons.layout.LayoutSwitcher;

public class MultipleStateFragment extends RoboSherlockFragment implements StateFragment {

    public static final String TAG = MultipleStateFragment.class.getSimpleName();
    private View mContentContainer;
    private View mEmptyContainer;
    private View mProgressContainer;
    private View mErrorContainer;
    /**
     * Created in onCreateView and nulled in onDestroyView; protected so subclasses can switch
     * modes directly.
     */
    protected LayoutSwitcher mLayoutSwitcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View multistateView = inflater.inflate(R.layout.siv__fragment_multiple_state, container, false);
        // The hooks run before the switcher is built, so each container already holds its
        // children; their return values are ignored because each hook attaches into the container
        // it is given.
        onCreateContentView(inflater, (ViewGroup) multistateView.findViewById(R.id.content_container), savedInstanceState);
        onCreateProgressView(inflater, (ViewGroup) multistateView.findViewById(R.id.progress_container), savedInstanceState);
        onCreateErrorView(inflater, (ViewGroup) multistateView.findViewById(R.id.error_container), savedInstanceState);
        onCreateEmptyView(inflater, (ViewGroup) multistateView.findViewById(R.id.empty_container), savedInstanceState);
        // Starting in LOADING_MODE means the progress container shows until a show* call changes
        // the mode.
        mLayoutSwitcher = new LayoutSwitcher.Builder().setContentLayout(multistateView)
                .setDataLayoutId(R.id.content_container)
                .setLoadingLayoutId(R.id.progress_container)
                .setErrorLayoutId(R.id.error_container)
                .setEmptyLayoutId(R.id.empty_container)
                .setMode(LayoutSwitcher.LOADING_MODE).build();
        return multistateView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // By default the content container stays empty; subclasses override this to inflate into
        // container.
        return null;
    }

    @Override
    public View onCreateProgressView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, the inflated layout is added to container and the method returns
        // the container, not the inflated layout.
        return inflater.inflate(R.layout.siv__multistate_fragment_progress_container, container, true);
    }

    @Override
    public View onCreateErrorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.siv__multistate_fragment_error_container, container, true);
    }

    @Override
    public View onCreateEmptyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.siv__multistate_fragment_empty_container, container, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is only non-null once onCreateView has returned, which is why the container
        // lookup waits until here.
        ensureContent();
    }

    @Override
    public void onDestroyView() {
        mContentContainer = null;
        mEmptyContainer = null;
        mProgressContainer = null;
        mErrorContainer = null;
        mLayoutSwitcher = null;
        super.onDestroyView();
    }

    /**
     * Throws NullPointerException if called before onCreateView or after onDestroyView, because
     * mLayoutSwitcher is null then.
     */
    public void showContent() {
        mLayoutSwitcher.switchToDataMode();
    }

    public void showLoading() {
        mLayoutSwitcher.switchToLoadingMode();
    }

    public void showEmpty() {
        mLayoutSwitcher.switchToEmptyMode();
    }

    public void showError() {
        mLayoutSwitcher.switchToErrorMode();
    }

    public void showBlank() {
        mLayoutSwitcher.switchToBlankMode();
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException carrying the given message when its
     * argument is null.
     */
    private void ensureContent() {
        View root = getView();
        Preconditions.checkNotNull(root, "Content view has not been created yet!");
        mContentContainer = root.findViewById(R.id.content_container);
        Preconditions.checkNotNull(mContentContainer, "Your content must have a ViewGroup whose id attribute is 'R.id.content_container'");
        mProgressContainer = root.findViewById(R.id.progress_container);
        Preconditions.checkNotNull(mProgressContainer, "Your content must have a ViewGroup whose id attribute is 'R.id.progress_container'");
        mEmptyContainer = root.findViewById(R.id.empty_container);
        Preconditions.checkNotNull(mEmptyContainer, "Your content must have a ViewGroup whose id attribute is 'R.id.empty_container'");
        mErrorContainer = root.findViewById(R.id.error_container);
        Preconditions.checkNotNull(mEmptyContainer, "Your content must have a ViewGroup whose id attribute is 'R.id.error_container'");
    }

    /**
     * Null before onViewCreated and again after onDestroyView.
     */
    public View getContentContainer() {
        return mContentContainer;
    }

    public View getEmptyContainer() {
        return mEmptyContainer;
    }

    public View getProgressContainer() {
        return mProgressContainer;
    }

    public View getErrorContainer() {
        return mErrorContainer;
    }

}
