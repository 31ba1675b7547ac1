/*
 * Horizontal scroll view that reports once when the user has scrolled near the right end of its
 * content. Every constructor runs init, which installs an internal scroll listener. The overridden
 * onScrollChanged passes each scroll change to whichever listener is set. The internal listener
 * calls the right-side listener and then sets mArrowShown, so the callback never fires again on
 * this instance.
 */
package com.nortevan.android.apps.nortevan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ArrowHorizontalScrollView extends HorizontalScrollView {
	
	/**
	 * Distance in pixels before the true end of the content at which the right-side callback
	 * fires.
	 */
	private static final int RIGHT_MARGIN = 120;
	private boolean mArrowShown;
	
	private ScrollViewListener mScrollViewListener;
	private GetRightSideListener mGetRightSideListener;
	
	public interface ScrollViewListener {
		void onScrollChanged(ArrowHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
	}
	
	public interface GetRightSideListener {
		void onGetRightSide();
	}

	public ArrowHorizontalScrollView(Context context) {
		super(context);
		init();
	}
	
	public ArrowHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ArrowHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setScrollViewListener(new ScrollViewListener() {

			@Override
			public void onScrollChanged(ArrowHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
				if (mArrowShown)
					return;
				// Notify once the scroll gets close to the right end of the content
		        int maxScrollX = scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getMeasuredWidth();
		        if (scrollView.getScrollX() >= maxScrollX - RIGHT_MARGIN) {
		        	if (mGetRightSideListener == null) {
		        		throw new RuntimeException("No right side listener was set");
		        	}
		        	mGetRightSideListener.onGetRightSide();
		        	mArrowShown = true;
		        }
				
			}
		});
	}
	
	// Called when the scroll position of this view changes
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
	 
	/**
	 * Setting a listener here replaces the one installed by init, which also removes the
	 * right-side detection.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.mScrollViewListener = scrollViewListener;
	}

	public void setGetRightSideListener(GetRightSideListener listener) {
		mGetRightSideListener = listener;
	}

}
