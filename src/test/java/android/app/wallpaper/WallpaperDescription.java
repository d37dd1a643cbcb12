package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 type in its method signatures;
 * android-all 15 lacks it, so the shadow can't load without this empty placeholder (tests only).
 */
public final class WallpaperDescription {
}
