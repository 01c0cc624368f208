package uk.co.senab.photoview.sample;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * The image viewer's pager. PhotoView pages can hand the pager a pinch whose pointer index the
 * pager no longer knows, and ViewPager then throws IllegalArgumentException from its touch
 * handling; such an event is dropped here instead. A tap (down and up without moving more than
 * SCROLL_THRESHOLD pixels) brings the viewer's bars back through ViewPagerActivity.show().
 */
public class HackyViewPager extends ViewPager {

	private static final float SCROLL_THRESHOLD = 10;

	private boolean isOnClick;
	private float mDownX;
	private float mDownY;

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pages take the touch stream for themselves (the parent may not intercept), so taps are
		// seen here. The bars are shown after the pager has had the event: ending a page's
		// settling may select a page, which hides them.
		final boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				isOnClick = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(mDownX - ev.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - ev.getY()) > SCROLL_THRESHOLD) {
					isOnClick = false;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_CANCEL:
				isOnClick = false;
				break;
			case MotionEvent.ACTION_UP:
				if (isOnClick) {
					ViewPagerActivity.show();
				}
				break;
			default:
				break;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
