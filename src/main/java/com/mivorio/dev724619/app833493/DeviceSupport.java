package com.mivorio.dev724619.app833493;

import android.content.res.Resources;

/**
 * What the device itself reports about its features.
 */
public class DeviceSupport {

	/** True when the device's own configuration turns the wallpaper service off. */
	public static boolean isWallpaperDisabled() {
		Resources system = Resources.getSystem();
		int id = system.getIdentifier("config_enableWallpaperService", "bool", "android");
		return id != 0 && !system.getBoolean(id);
	}
}
