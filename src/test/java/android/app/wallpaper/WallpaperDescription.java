/*
 * Stand-in for a platform class of Android 16 that the SDK 35 runtime lacks: Robolectric 4.18.1's
 * ShadowWallpaperManager names it in its method signatures, and without it WallpaperManager fails
 * to load at all on SDK 35. Nothing calls it there.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
