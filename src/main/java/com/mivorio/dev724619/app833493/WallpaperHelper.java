package com.mivorio.dev724619.app833493;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The ways to a wallpaper besides the photo screens' own: the "Set as" chooser, and the system's
 * own wallpaper setting as a fallback.
 */
public class WallpaperHelper {

	/** True when some app takes an image through the "Set as" (ATTACH_DATA) intent. */
	public static boolean supportsSetAsIntent() {
		return canStart(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
	}

	/** True when the system's wallpaper setting can be started. */
	public static boolean hasFallbackSetter() {
		return canStart(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	/** Opens the system's wallpaper setting. */
	public static void openFallbackSetter(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	private static boolean canStart(Intent intent) {
		// The callers give no Context, so the running application's package manager is asked.
		try {
			Context application = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return application != null && intent.resolveActivity(application.getPackageManager()) != null;
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}
}
