package com.mivorio.dev724619.app833493;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

/**
 * Base of the app's screens: sets up the content through the setContentView() hook, the action
 * bar (title, Up) and, for detail screens, the detail theme overrides. Once the screen is first
 * shown it calls onDelayedAdLoad().
 */
public abstract class MivorioActivity extends AppCompatActivity {

	private boolean delayedAdLoadDone = false;

	/**
	 * Checks whether a screen can go Up to the screen that opened it.
	 */
	public static class ActivityHelper {
		/**
		 * True when the app's theme setting is the given theme and the activity is one of the
		 * classes that its parent opens.
		 */
		public boolean isParentReachable(MivorioActivity activity, String theme) {
			return theme.equals(activity.getString(R.string.app_theme))
					&& Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			if (!isToolbarEnabled()) {
				actionBar.hide();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!delayedAdLoadDone) {
			delayedAdLoadDone = true;
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					onDelayedAdLoad();
				}
			});
		}
	}

	/** Up opens the parent that the manifest names, the one already open if there is one. */
	@Override
	public boolean onSupportNavigateUp() {
		startActivity(getSupportParentActivityIntent()
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
		return true;
	}

	/** Sets the screen's content view. */
	protected abstract void setContentView();

	protected void setToolbarTitle(int titleResId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleResId);
		}
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	/** The theme overlay applied to detail screens. */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	protected boolean isParentReachable() {
		return false;
	}

	/** The class names of the screens that this screen's parent opens. */
	public String[] getParentClassNamesArray() {
		return new String[0];
	}

	/** Called once, after the screen is first shown. */
	public void onDelayedAdLoad() {
	}

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();
}
