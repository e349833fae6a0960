/*
 * Stand-in for the ad service's banner: no ad service is part of this build, so no ad is
 * fetched and the ad slot stays empty.
 */
package com.mivorio.dev724619.app833493;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdBanner {

	/** Would put an ad for the placement into layout; the stand-in shows none. */
	public static void show(Activity activity, LinearLayout layout, AdSettings.Placement placement) {
	}
}
