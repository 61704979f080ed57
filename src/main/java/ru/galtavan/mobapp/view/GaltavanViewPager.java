/*
 * A ViewPager that keeps an enclosing ScrollView from taking over horizontal swipes. Each touch
 * goes through normal paging first and is then fed to a GestureDetector. When a scroll step moves
 * more sideways than up or down, the detector asks the ScrollView given to setScrollView to stop
 * intercepting touches. Page-change listeners are wrapped so that interception is allowed again
 * once paging goes idle or settles. The wrapper keeps the ScrollView it had when created, so
 * setScrollView must be called before setOnPageChangeListener.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class GaltavanViewPager extends ViewPager {
	private GestureDetector mGestureDetector;
	private ScrollView mScrollView;

	public GaltavanViewPager(Context context) {
		super(context);	
		// Field initializers run after super() returns, so mGestureListener is already set when it
		// is passed in here.
		mGestureDetector = new GestureDetector(context, mGestureListener);
		
	}
	
	public GaltavanViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, mGestureListener);
		setDefaultPageScrollListener();
	}
	
	public void setScrollView(ScrollView scrollView) {
		mScrollView = scrollView;
	}
	
	private void setDefaultPageScrollListener() {
		new GaltavanOnPageChangeListener(mScrollView, null);
	}
	
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX and distanceY are the moves since the previous onScroll; a step of 12
			// across and 3 down counts as horizontal.
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				Log.d("onScroll", distanceX + " " + distanceY + " " + (Math.abs(distanceX) > Math.abs(distanceY)));
				if (mScrollView != null) {
					// Per ViewGroup, this flag is also passed up to the ScrollView's own parents
					// for the rest of the gesture.
					mScrollView.requestDisallowInterceptTouchEvent(true);
				}
			}
			// Returning false leaves the event unconsumed, and onTouchEvent ignores the detector's
			// result anyway.
			return false;
		}
		
	};
	
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
        // The pager handles the event first, so paging works whatever the detector does; the
        // detector only observes.
        final boolean intercepted = super.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return intercepted;
    }

    @Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// The wrapper holds the current mScrollView, so a ScrollView set after this call never has
		// interception released by it.
		super.setOnPageChangeListener(new GaltavanOnPageChangeListener(mScrollView, listener));
	}
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
    
    private static class GaltavanOnPageChangeListener implements OnPageChangeListener {
    	private OnPageChangeListener mListener;
    	private ScrollView mScrollView;
    	
    	
		public GaltavanOnPageChangeListener(ScrollView scrollView, OnPageChangeListener listener) {
			mScrollView = scrollView;
			mListener = listener;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (mListener != null) {
				mListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (mListener != null) {
				mListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Interception is released once the finger lifts (settling) or paging stops; during
			// dragging the disallow request stays in force.
			if (state == SCROLL_STATE_IDLE || state == SCROLL_STATE_SETTLING) {
				if (mScrollView != null) {
					mScrollView.requestDisallowInterceptTouchEvent(false);
				}
			}
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
    }
}
