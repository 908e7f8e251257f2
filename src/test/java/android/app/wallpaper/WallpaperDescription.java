package android.app.wallpaper;

/**
 * Not an app class: Robolectric 4.18's ShadowWallpaperManager names this API 36 type in its
 * members, and looking any of them up fails on the SDK 35 that the app runs on without it.
 */
public final class WallpaperDescription {
}
