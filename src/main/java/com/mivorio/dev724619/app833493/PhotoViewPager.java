package com.mivorio.dev724619.app833493;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager of the photo screens.
 */
public class PhotoViewPager extends ViewPager {

	/** The view of the page being shown; stale, and so cleared, once another page is selected. */
	View activePage;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
