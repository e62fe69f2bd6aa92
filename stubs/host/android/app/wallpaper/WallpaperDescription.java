package android.app.wallpaper;

/**
 * Stands in for Android 16's WallpaperDescription, which SDK 35 lacks: Robolectric 4.18.1's
 * ShadowWallpaperManager names it in its method signatures, and without it WallpaperManager fails
 * to load under the tests.
 */
public final class WallpaperDescription {
}
