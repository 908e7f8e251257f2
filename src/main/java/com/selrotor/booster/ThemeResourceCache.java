/*
 * Lazily loads and caches the look of the current App Lock theme, read from the theme package's
 * own resources through a package context. Each getter returns its cached value when one is
 * present; otherwise it asks AppLockThemeManager2 (or BitmapFactory, for the backgrounds) and
 * stores the result. Null, an empty list and 0 all mean not loaded yet. Setters let callers inject
 * values, and the clear methods drop cached images so the next getter call reloads them from the
 * same package.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class ThemeResourceCache {

    /**
     * Theme package that every lookup reads from; the constructor fills it from AppLockThemeUtil,
     * and getPackageName fetches it again whenever it is empty.
     */
    private String packageName;
    /**
     * Package context for the theme; clearAll and reset leave it and packageName unchanged.
     */
    private Context context;
    private Drawable portraitBackground;
    private Drawable landscapeBackground;
    private Drawable iconDrawable;
    private Bitmap defaultBitmap;
    /**
     * Empty lists count as not loaded, so the list getters replace them with the loader's result
     * on first use.
     */
    private List<Bitmap> portraitBitmaps = new ArrayList<>();
    private List<Bitmap> landscapeBitmaps = new ArrayList<>();
    private List<Bitmap> safeBitmaps = new ArrayList<>();
    /**
     * setIconDrawables and setCardDrawables keep the caller's list itself rather than copying it,
     * unlike the three bitmap list setters.
     */
    private List<Drawable> iconDrawables = new ArrayList<>();
    private List<Drawable> cardDrawables = new ArrayList<>();
    private Drawable headerIcon;
    private Drawable headerBackground;
    private Drawable cardIcon;
    private Drawable warningIcon;
    private Drawable safeIcon;
    private Drawable dangerIcon;
    private Drawable lockIcon;
    /**
     * For these ints 0 means not loaded, so a loaded value of 0 is not kept and the loader runs
     * again on the next call.
     */
    private int bannerHeight;
    private int shieldColor;
    private int textColor;
    private int statusColor;
    private int itemCount;
    private int iconPadding;

    public ThemeResourceCache() {
        this.packageName = AppLockThemeUtil.getThemePackageName();
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * An empty name is looked up again on each call, so setPackageName with an empty string falls
     * back to the theme util's value.
     */
    public String getPackageName() {
        if (TextUtils.isEmpty(this.packageName)) {
            this.packageName = AppLockThemeUtil.getThemePackageName();
        }
        return this.packageName;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Reading the theme's resources needs a context for the theme package. CONTEXT_IGNORE_SECURITY
     * allows creating one for another app's package. If that package is not installed, the
     * exception is logged and the app's own context is returned instead: it has none of the
     * theme's resources, so each getter gets the loader's fallback, and the next call tries again.
     */
    public Context getContext() {
        if (this.context == null) {
            try {
                this.context = AppContext2.getAppContext()
                        .createPackageContext(getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
                return AppContext2.getAppContext();
            }
        }
        return this.context;
    }

    public void setPortraitBackground(Drawable portraitBackground) {
        this.portraitBackground = portraitBackground;
    }

    public Drawable getPortraitBackground() {
        if (portraitBackground != null) {
            return portraitBackground;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decodes in two passes. The first only reads the image size into opt without allocating
        // pixels; calculateInSampleSize then compares that size with the screen's, and the second
        // pass decodes with that sample size, so a large background is loaded scaled down.
        opt.inJustDecodeBounds = true;
        int mDecodeRealWidth = ResourceUtils.getScreenWidth();
        int mDecodeRealHeight = ResourceUtils.getScreenHeight();

        // Loads the context and package name if needed, so the second decode below can read the
        // fields directly.
        BitmapFactory.decodeResource(getContext().getResources(), getContext().getResources()
                .getIdentifier("theme_background_port", "drawable", getPackageName()), opt);
        opt.inSampleSize = AppLockThemeUtil
                .calculateInSampleSize(opt, mDecodeRealWidth, mDecodeRealHeight);
        opt.inJustDecodeBounds = false;

        // Whatever the decode returns is wrapped and cached, including a null bitmap from a
        // missing resource, so later calls return this drawable without decoding again.
        this.portraitBackground = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), context.getResources()
                .getIdentifier("theme_background_port", "drawable", packageName), opt));
        return this.portraitBackground;
    }

    public void setLandscapeBackground(Drawable landscapeBackground) {
        this.landscapeBackground = landscapeBackground;
    }

    public Drawable getLandscapeBackground() {
        if (this.landscapeBackground != null) {
            return this.landscapeBackground;
        }
        // Same two-pass decode as the portrait background, using the landscape resource name.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        int mDecodeRealWidth = ResourceUtils.getScreenWidth();
        int mDecodeRealHeight = ResourceUtils.getScreenHeight();

        BitmapFactory.decodeResource(getContext().getResources(), getContext().getResources()
                .getIdentifier("theme_background_land", "drawable", getPackageName()), opt);

        opt.inSampleSize = AppLockThemeUtil
                .calculateInSampleSize(opt, mDecodeRealWidth, mDecodeRealHeight);
        opt.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources()
                .getIdentifier("theme_background_land", "drawable", packageName), opt);

        // Without a landscape image the portrait background is returned and nothing is cached
        // here, so each call repeats both landscape passes before falling back.
        if (bitmap == null) {
            return getPortraitBackground();
        } else {
            this.landscapeBackground = new BitmapDrawable(bitmap);
        }

        return this.landscapeBackground;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public Drawable getIconDrawable() {
        if (this.iconDrawable != null) {
            return this.iconDrawable;
        }

        this.iconDrawable = AppLockThemeManager2.getInstance()
                .loadNumberInputAreaPasswordConfirm(getContext().getResources(), getPackageName());
        // When the theme has no such drawable, getHeaderBackground is returned instead;
        // iconDrawable stays null, so the load is tried again next time.
        if (this.iconDrawable == null) {
            return getHeaderBackground();
        }
        return this.iconDrawable;
    }

    public void setDefaultBitmap(Bitmap defaultBitmap) {
        this.defaultBitmap = defaultBitmap;
    }

    /**
     * Private lazy loader used by getBitmap; a null result is not cached, so the load is retried
     * on each call.
     */
    private Bitmap getDefaultBitmap() {
        if (this.defaultBitmap != null) {
            return this.defaultBitmap;
        }

        this.defaultBitmap = AppLockThemeManager2.getInstance()
                .loadGestureDotPasswordConfirm(getContext().getResources(), getPackageName());
        return this.defaultBitmap;
    }

    /**
     * A cached default bitmap wins. Otherwise one load is tried, and if the theme has none the
     * bitmap comes from the landscape list, using the same index fallback as getLandscapeBitmap.
     */
    public Bitmap getBitmap(int selectedIndex) {
        if (this.defaultBitmap != null) {
            // A single themed bitmap takes precedence over the indexed list
            return this.defaultBitmap;
        }

        if (getDefaultBitmap() == null) {
            // getLandscapeBitmaps runs first and assigns the field, so the direct landscapeBitmaps
            // reads below see the loaded list.
            return selectedIndex > getLandscapeBitmaps().size() - 1 ?
                landscapeBitmaps.get(0) :
                landscapeBitmaps.get(selectedIndex);
        }
        return this.defaultBitmap;
    }

    public void setPortraitBitmaps(List<Bitmap> portraitBitmaps) {
        // Copies into the existing list, so later changes to the caller's list do not affect the
        // cache.
        this.portraitBitmaps.clear();
        this.portraitBitmaps.addAll(portraitBitmaps);
    }

    private List<Bitmap> getPortraitBitmaps() {
        // Null is handled here as well as empty; either triggers a load.
        if (this.portraitBitmaps != null && !this.portraitBitmaps.isEmpty()) {
            return this.portraitBitmaps;
        }

        this.portraitBitmaps = AppLockThemeManager2.getInstance()
                .loadGestureDotsNormal(getContext().getResources(), getPackageName());
        return this.portraitBitmaps;
    }

    public Bitmap getPortraitBitmap(int selectedIndex) {
        // An index past the end falls back to the first bitmap: with three bitmaps, index 2
        // returns the third and index 3 the first. The list must hold at least one bitmap, and a
        // negative index is passed straight to get.
        return selectedIndex > getPortraitBitmaps().size() - 1 ?
            getPortraitBitmaps().get(0) :
            getPortraitBitmaps().get(selectedIndex);
    }

    public void setLandscapeBitmaps(List<Bitmap> landscapeBitmaps) {
        this.landscapeBitmaps.clear();
        this.landscapeBitmaps.addAll(landscapeBitmaps);
    }

    private List<Bitmap> getLandscapeBitmaps() {
        if (!this.landscapeBitmaps.isEmpty()) {
            return this.landscapeBitmaps;
        }

        this.landscapeBitmaps = AppLockThemeManager2.getInstance()
                .loadGestureDotsConnecting(getContext().getResources(), getPackageName());
        return this.landscapeBitmaps;
    }

    public Bitmap getLandscapeBitmap(int selectedIndex) {
        // Same index rule as getPortraitBitmap, applied to the landscape list.
        return selectedIndex > getLandscapeBitmaps().size() - 1 ?
                getLandscapeBitmaps().get(0) :
                getLandscapeBitmaps().get(selectedIndex);
    }

    public void setSafeBitmaps(List<Bitmap> safeBitmaps) {
        this.safeBitmaps.clear();
        this.safeBitmaps.addAll(safeBitmaps);
    }

    private List<Bitmap> getSafeBitmaps() {
        if (!this.safeBitmaps.isEmpty()) {
            return this.safeBitmaps;
        }

        this.safeBitmaps = AppLockThemeManager2.getInstance()
                .loadGestureDotsWrong(getContext().getResources(), getPackageName());
        return this.safeBitmaps;
    }

    public Bitmap getSafeBitmap(int selectedIndex) {
        // getSafeBitmaps runs first and assigns safeBitmaps, so the field reads below see the
        // loaded list; out-of-range indices give the first bitmap.
        return selectedIndex > getSafeBitmaps().size() - 1 ?
                safeBitmaps.get(0) :
                safeBitmaps.get(selectedIndex);
    }

    /**
     * Not cached: each call asks the theme manager again and, when the theme has none, builds the
     * app's own vector icon from the app context's resources rather than the theme's.
     */
    public Drawable getDefaultIcon() {
        Drawable appIcon = AppLockThemeManager2.getInstance()
                .loadWatermarkIcon(getContext().getResources(), getPackageName());
        if (appIcon == null) {
            appIcon =
                    VectorDrawableCompat.create(AppContext2.getAppContext().getResources(), R.mipmap.r, null);
        }
        return appIcon;
    }

    /**
     * Like getDefaultIcon, this is loaded on every call, with the app's own vector drawable as the
     * fallback.
     */
    public Drawable getBannerDrawable() {
        Drawable bannerDrawable = AppLockThemeManager2.getInstance()
                .loadLockSettingIcon(getContext().getResources(), getPackageName());
        if (bannerDrawable == null) {
            bannerDrawable =
                    VectorDrawableCompat.create(AppContext2.getAppContext().getResources(), R.drawable.a3f, null);
        }
        return bannerDrawable;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    /**
     * Same pattern for each int getter below: a non-zero field is returned; otherwise the theme
     * manager's value is stored and returned.
     */
    public int getBannerHeight() {
        if (this.bannerHeight != 0) {
            return this.bannerHeight;
        }

        this.bannerHeight = AppLockThemeManager2.getInstance()
                .loadGestureLineColorPasswordWrong(getContext().getResources(), getPackageName());
        return this.bannerHeight;
    }

    public void setShieldColor(int shieldColor) {
        this.shieldColor = shieldColor;
    }

    public int getShieldColor() {
        if (this.shieldColor != 0) {
            return this.shieldColor;
        }

        this.shieldColor = AppLockThemeManager2.getInstance()
                .loadGestureLineColorConnecting(getContext().getResources(), getPackageName());
        return this.shieldColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        if (this.textColor != 0) {
            return this.textColor;
        }

        this.textColor = AppLockThemeManager2.getInstance()
                .loadGestureLineColorPasswordConfirm(getContext().getResources(), getPackageName());
        return this.textColor;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    public int getStatusColor() {
        if (this.statusColor != 0) {
            return this.statusColor;
        }

        this.statusColor = AppLockThemeManager2.getInstance()
                .loadGestureLineWidth(getContext().getResources(), getPackageName());
        return this.statusColor;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        if (this.itemCount != 0) {
            return this.itemCount;
        }

        this.itemCount = AppLockThemeManager2.getInstance()
                .loadLockedAppNameTopColor(getContext().getResources(), getPackageName());
        return this.itemCount;
    }

    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
    }

    public int getIconPadding() {
        if (this.iconPadding != 0) {
            return this.iconPadding;
        }

        this.iconPadding = AppLockThemeManager2.getInstance()
                .loadLockedAppNameMiddleColor(getContext().getResources(), getPackageName());
        return this.iconPadding;
    }

    /**
     * Stores the given list directly; passing null makes getIconDrawables throw on its isEmpty
     * check.
     */
    public void setIconDrawables(List<Drawable> iconDrawables) {
        this.iconDrawables = iconDrawables;
    }

    public List<Drawable> getIconDrawables() {
        if (!this.iconDrawables.isEmpty()) {
            return this.iconDrawables;
        }

        this.iconDrawables = AppLockThemeManager2.getInstance()
                .loadNumberNormalDrawables(getContext().getResources(), getPackageName());
        return this.iconDrawables;
    }

    public void setCardDrawables(List<Drawable> cardDrawables) {
        this.cardDrawables = cardDrawables;
    }

    public List<Drawable> getCardDrawables() {
        if (!this.cardDrawables.isEmpty()) {
            return this.cardDrawables;
        }

        this.cardDrawables = AppLockThemeManager2.getInstance()
                .loadNumberClickingDrawables(getContext().getResources(), getPackageName());
        return this.cardDrawables;
    }

    public void setHeaderIcon(Drawable headerIcon) {
        this.headerIcon = headerIcon;
    }

    /**
     * Drawable getters from here down share one pattern: a non-null field is returned, otherwise
     * the loaded drawable is stored, and a null load is retried on the next call.
     */
    public Drawable getHeaderIcon() {
        if (this.headerIcon != null) {
            return this.headerIcon;
        }
        this.headerIcon = AppLockThemeManager2.getInstance()
                .loadNumberInputAreaNormal(getContext().getResources(), getPackageName());
        return this.headerIcon;
    }

    public void setHeaderBackground(Drawable headerBackground) {
        this.headerBackground = headerBackground;
    }

    public Drawable getHeaderBackground() {
        if (this.headerBackground != null) {
            return this.headerBackground;
        }

        this.headerBackground = AppLockThemeManager2.getInstance()
                .loadNumberInputAreaInputting(getContext().getResources(), getPackageName());
        return this.headerBackground;
    }

    public void setWarningIcon(Drawable warningIcon) {
        this.warningIcon = warningIcon;
    }

    public Drawable getWarningIcon() {
        if (this.warningIcon != null) {
            return this.warningIcon;
        }

        this.warningIcon = AppLockThemeManager2.getInstance()
                .loadNumberInputAreaPasswordWrong(getContext().getResources(), getPackageName());
        return this.warningIcon;
    }

    public void setCardIcon(Drawable cardIcon) {
        this.cardIcon = cardIcon;
    }

    public Drawable getCardIcon() {
        if (this.cardIcon != null) {
            return this.cardIcon;
        }

        this.cardIcon = AppLockThemeManager2.getInstance()
                .loadNumberDeleteNormal(getContext().getResources(), getPackageName());
        return this.cardIcon;
    }

    public void setSafeIcon(Drawable safeIcon) {
        this.safeIcon = safeIcon;
    }

    public Drawable getSafeIcon() {
        if (this.safeIcon != null) {
            return this.safeIcon;
        }

        this.safeIcon = AppLockThemeManager2.getInstance()
                .loadNumberDeleteClicking(getContext().getResources(), getPackageName());
        return this.safeIcon;
    }

    public void setDangerIcon(Drawable dangerIcon) {
        this.dangerIcon = dangerIcon;
    }

    public Drawable getDangerIcon() {
        if (this.dangerIcon != null) {
            return this.dangerIcon;
        }

        this.dangerIcon = AppLockThemeManager2.getInstance()
                .loadNumberZeroNormal(getContext().getResources(), getPackageName());
        return this.dangerIcon;
    }

    public void setLockIcon(Drawable lockIcon) {
        this.lockIcon = lockIcon;
    }

    public Drawable getLockIcon() {
        if (this.lockIcon != null) {
            return this.lockIcon;
        }
        this.lockIcon = AppLockThemeManager2.getInstance()
                .loadNumberZeroClicking(getContext().getResources(), getPackageName());
        return this.lockIcon;
    }

    /**
     * Drops the three bitmap lists and the default bitmap; the backgrounds are left for clearAll.
     */
    public void clearBitmaps() {
        this.portraitBitmaps.clear();
        this.landscapeBitmaps.clear();
        this.safeBitmaps.clear();
        this.defaultBitmap = null;
    }

    /**
     * Empties both drawable lists and nulls every single drawable except the two backgrounds, so
     * each of those getters reloads on its next call.
     */
    public void clearDrawables() {
        this.iconDrawables.clear();
        this.cardDrawables.clear();
        this.headerIcon = null;
        this.headerBackground = null;
        this.iconDrawable = null;
        this.warningIcon = null;
        this.cardIcon = null;
        this.safeIcon = null;
        this.dangerIcon = null;
        this.lockIcon = null;
    }

    /**
     * Clears the backgrounds as well as all bitmaps and drawables, but not the cached int values,
     * packageName or context, which keep their current values.
     */
    public void clearAll() {
        if (this.portraitBackground != null) {
            this.portraitBackground = null;
        }

        if (this.landscapeBackground != null) {
            this.landscapeBackground = null;
        }

        clearBitmaps();
        clearDrawables();
    }

    public void reset() {
        clearAll();
    }
}
