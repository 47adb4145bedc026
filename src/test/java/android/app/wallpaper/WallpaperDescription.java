package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its methods; the SDK 35
 * jar lacks it, so without this empty stand-in WallpaperManager cannot load in tests.
 */
public final class WallpaperDescription {
}
