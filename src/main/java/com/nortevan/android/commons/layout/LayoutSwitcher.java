package com.nortevan.android.commons.layout;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.nortevan.android.commons.animation.AnimationStyle;
import com.nortevan.android.commons.animation.NoAnimationStyle;
import com.sun.istack.NotNull;

/**
 * Shows one of four child containers of a content layout by toggling their visibility, looked up
 * by id on every switch; blank mode hides all four.
 */
public class LayoutSwitcher {
    public static final String TAG = LayoutSwitcher.class.getSimpleName();

    /**
     * Constants to define containers idenfifiers, this constants MUST BE used for define
     * containerId right build to switch container in an MultiContainerView.
     */
    public static final int LOADING_MODE = 1, DATA_MODE = 0, ERROR_MODE = 2, EMPTY_MODE = 3, BLANK_MODE = 4;

    private final View mContentLayout;
    private AnimationStyle mAnimationStyle;
    /**
     * Last applied mode; performContainerSwitch compares against it to skip repeated switches.
     */
    private int mMode;

    /**
     * Resolved under mContentLayout at each switch; an id not found there only logs an error and
     * the other containers still switch.
     */
    private final int mDataLayoutId, mErrorLayoutId, mLoadingLayoutId, mEmtpyLayoutId;

    public static class Builder {

        private class Params {
            public View contentLayout;
            public int mode = BLANK_MODE;

            public int dataLayoutId,
                    errorLayoutId,
                    loadingLayoutId,
                    emptyLayoutId;

            public AnimationStyle animationStyle = new NoAnimationStyle();
        }

        private final Params params = new Params();

        public Builder() {

        }

        /**
         * Set the mode of the multistate view, based on the constants of static class
         * {@code LayoutSwitchers}
         * @param mode The mode based on the constants. The default mode is BLANK_MODE.
         * @return The Builder for this LayoutSwitcher.
         */
        public Builder setMode(int mode) {
            // Validated here so a bad mode fails while configuring rather than when the switcher
            // is built.
            if(!isValidDataMode(mode)) {
                throw new IllegalStateException("Invalid mode for " + mode +
                        " should be BLANK_MODE, EMPTY_MODE, DATA_MODE, " +
                        "LOADING_MODE or ERROR_MODE!");
            }
            params.mode = mode;
            return this;
        }

        /**
         * Set the content layout of the multistate view, actually it should be a
         * FrameLayout witch contains all the multistate containers.
         * @param contentLayout The main contennt container.
         * @return The Builder for this LayoutSwitcher.
         */
        public Builder setContentLayout(@NotNull View contentLayout) {
            Preconditions.checkNotNull(contentLayout, "Content layout must not be null!");
            params.contentLayout = contentLayout;
            return this;
        }

        /**
         * Set the id of the layout for the data mode.
         * @param dataLayoutId The id of the layout for the data mode.
         * @return The Builder for this LayoutSwitcher
         */
        public Builder setDataLayoutId(int dataLayoutId) {
            params.dataLayoutId = dataLayoutId;
            return this;
        }

        /**
         * Set the id of the layout for the error mode.
         * @param errorLayoutId The id of the layout for the error mode.
         * @return The Builder for this LayoutSwitcher
         */
        public Builder setErrorLayoutId(int errorLayoutId) {
            params.errorLayoutId = errorLayoutId;
            return this;
        }

        /**
         * Set the id of the layout for the loading mode.
         * @param loadingLayoutId The id of the layout for the loading mode.
         * @return The Builder for this LayoutSwitcher
         */
        public Builder setLoadingLayoutId(int loadingLayoutId) {
            params.loadingLayoutId = loadingLayoutId;
            return this;
        }

        /**
         * Set the id of the layot for the empty mode.
         * @param emptyLayoutId The id of the layout for the empty mode.
         * @return The Builder for this LayoutSwitcher
         */
        public Builder setEmptyLayoutId(int emptyLayoutId) {
            params.emptyLayoutId = emptyLayoutId;
            return this;
        }

        /**
         * Set the animation style for the multistate view.
         * @param animation The animation.
         * @return The Builder for this LayoutSwitcher.
         */
        public Builder setAnimation(@NotNull AnimationStyle animation) {
            Preconditions.checkNotNull(animation, "Animation cannot be null!");
            params.animationStyle = animation;
            return this;
        }

        /**
         * Build a new LayoutSwitcher
         * @return A new LayoutSwitcher based on the data from builder.
         */
        public LayoutSwitcher build() {
            // setContentLayout must have been called first: the constructor looks up the
            // containers at once, which needs a non-null content layout.
            return new LayoutSwitcher(
                    params.contentLayout,
                    params.mode,
                    params.animationStyle,
                    params.dataLayoutId,
                    params.errorLayoutId,
                    params.loadingLayoutId,
                    params.emptyLayoutId
                    );
        }
    }

    private LayoutSwitcher(
            View contentLayoutView,
            int mode,
            AnimationStyle animation,
            int dataLayoutId,
            int errorLayoutId,
            int loadingLayoutId,
            int emptyLayoutId
    ) {
        mContentLayout = contentLayoutView;
        mAnimationStyle = animation;

        mDataLayoutId = dataLayoutId;
        mErrorLayoutId = errorLayoutId;
        mLoadingLayoutId = loadingLayoutId;
        mEmtpyLayoutId = emptyLayoutId;

        // Start from blank so the initial mode is always applied.
        mMode = BLANK_MODE;
        // Needed because performContainerSwitch does nothing when the requested mode equals mMode,
        // so a default BLANK_MODE start would otherwise leave every container as inflated.
        hideAll();
        performContainerSwitch(mode);
    }

    /**
     * Switch the view to blank mode.
     */
    public void switchToBlankMode() {
        performContainerSwitch(BLANK_MODE);
    }

    /**
     * Switch the view to the data mode.
     */
    public void switchToDataMode() {
        performContainerSwitch(DATA_MODE);
    }

    /**
     * Switch the view to the error mode.
     */
    public void switchToErrorMode() {
        performContainerSwitch(ERROR_MODE);
    }

    /**
     * Switch the view to the loading mode.
     */
    public void switchToLoadingMode() {
        performContainerSwitch(LOADING_MODE);
    }

    /**
     * Switch the view to the empty mode.
     */
    public void switchToEmptyMode() {
        performContainerSwitch(EMPTY_MODE);
    }

    /**
     * Check if current mode is Blank Mode.
     * @return True if current mode is blank mode, false otherwise.
     */
    public boolean isBlankMode() {
        return mMode == BLANK_MODE;
    }

    /**
     * Check if current mode is Data Mode.
     * @return True if current mode is data mode, false otherwise.
     */
    public boolean isDataMode() {
        return mMode == DATA_MODE;
    }

    /**
     * Check if current mode is Loading Mode.
     * @return True if current mode is loading mode, false otherwise.
     */
    public boolean isLoadingMode() {
        return mMode == LOADING_MODE;
    }

    /**
     * Check if current mode is Error Mode.
     * @return True if current mode is error mode, false otherwise.
     */
    public boolean isErrorMode() {
        return mMode == ERROR_MODE;
    }

    /**
     * Check if current mode is Empty Mode.
     * @return True if current mode is empty mode, false otherwise.
     */
    public boolean isEmptyMode() {
        return mMode == EMPTY_MODE;
    }

    /**
     * Switch to blank mode and hide all containers of this multi state view.
     */
    public void resetModeAndHideAll() {
        // Resetting mMode to BLANK_MODE means any later switch to another mode is applied rather
        // than skipped.
        mMode = BLANK_MODE;
        hideAll();
    }

    /**
     * Hide all containers in the MultiContainer view, this is usually used when resetting
     * the view and start with a clean view after.
     */
    private void hideAll() {
        showData(false);
        showLoading(false);
        showError(false);
        showEmpty(false);
    }

    /**
     * Perform the container switch based on the mode, mainly used to be able to use constants
     * defined on static class.
     * @param mode The mode to switch to.
     */
    private void performContainerSwitch(int mode) {
        boolean shouldShowData = false;
        boolean shouldshowLoading = false;
        boolean shouldShowError = false;
        boolean shouldShowEmpty = false;

        // Asking for the current mode is a no-op: views are not re-applied, so visibility changed
        // from outside is not restored by switching to the same mode again.
        if(mMode != mode) {
            mMode = mode;

            switch (mode) {
                case DATA_MODE:
                    shouldShowData = true;
                    break;
                case LOADING_MODE:
                    shouldshowLoading = true;
                    break;
                case ERROR_MODE:
                    shouldShowError = true;
                    break;
                case EMPTY_MODE:
                    shouldShowEmpty = true;
                    break;
                case BLANK_MODE:
                    // Blank mode hides everything through resetModeAndHideAll and returns before
                    // the per-container updates below.
                    resetModeAndHideAll();
                    return;
                // Public switch methods pass only the constants and the builder validates its
                // mode, so this is reached only through a new internal caller.
                default:
                    throw new IllegalStateException("Invalid mode for " + mode +
                            " should be BLANK_MODE, DATA_MODE, LOADING_MODE or ERROR_MODE!");
            }

            // All four containers are set on every real switch, so afterwards exactly the one for
            // the new mode is visible and the rest are gone.
            showData(shouldShowData);
            showError(shouldShowError);
            showLoading(shouldshowLoading);
            showEmpty(shouldShowEmpty);
        }
    }

    /**
     * Show or hide the data container.
     */
    private void showData(boolean visible) {
        // The view with this id must be a ViewGroup, otherwise the cast throws ClassCastException.
        ViewGroup dataContainer = (ViewGroup) mContentLayout.findViewById(mDataLayoutId);
        changeContainerVisibility(dataContainer, visible);
    }

    /**
     * Show or hide the error container.
     */
    private void showError(boolean visible) {
        ViewGroup errorContainer = (ViewGroup) mContentLayout.findViewById(mErrorLayoutId);
        changeContainerVisibility(errorContainer, visible);
    }

    /**
     * Show or hide the loading container.
     */
    private void showLoading(boolean visible) {
        ViewGroup loadingContainer = (ViewGroup) mContentLayout.findViewById(mLoadingLayoutId);
        changeContainerVisibility(loadingContainer, visible);
    }

    /**
     * Show or hide the empty container.
     */
    private void showEmpty(boolean visible) {
        ViewGroup emptyContainer = (ViewGroup) mContentLayout.findViewById(mEmtpyLayoutId);
        changeContainerVisibility(emptyContainer, visible);
    }

    /**
     * Change te visibility of the containers.
     */
    private void changeContainerVisibility(ViewGroup container, boolean visibilty) {
        if(container != null) {
            // GONE rather than INVISIBLE, so hidden containers take no layout space.
            container.setVisibility(visibilty ? View.VISIBLE : View.GONE);
        } else {
            Log.e(TAG, "Container id not found for perform container switch!");
        }
    }

    /**
     * Accepts exactly the five mode constants.
     */
    private static boolean isValidDataMode(int mode) {
        return mode == DATA_MODE || mode == ERROR_MODE ||
                mode == LOADING_MODE || mode == BLANK_MODE ||
                mode == EMPTY_MODE;
    }

}
