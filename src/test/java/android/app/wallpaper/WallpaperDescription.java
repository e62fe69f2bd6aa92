package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method
 * signatures, and SDK 35 lacks it: without it WallpaperManager fails to load under the tests.
 */
public final class WallpaperDescription {
}
