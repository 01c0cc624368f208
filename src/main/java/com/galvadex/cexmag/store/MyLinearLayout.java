package com.galvadex.cexmag.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of a slider page (screen_slide). MyPagerAdapter grows the page being left and shrinks the
 * one coming in through setScaleBoth.
 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Scales the page by the same factor horizontally and vertically, about its centre. */
	public void setScaleBoth(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}
}
