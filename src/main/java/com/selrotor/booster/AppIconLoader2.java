/*
 * Looks up the installed icon for a package through the app-wide context's PackageManager and, on
 * Android 8.0 and later, reshapes adaptive icons before returning them. An empty package name, a
 * missing package or any other exception yields null.
 */
package com.selrotor.booster;

import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AppIconLoader2 {
	public static Drawable loadAppIcon(String pkg) {
		Drawable icon = null;
		if (!TextUtils.isEmpty(pkg)) {
			try {
				icon = AppContext2.getContext().getPackageManager().getApplicationIcon(pkg);
				// An adaptive icon with both layers stays adaptive unless its mask is non-convex,
				// in which case it is flattened to a bitmap. With only a foreground layer, that
				// layer is returned alone; with no foreground, the result is null.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon != null && icon instanceof AdaptiveIconDrawable) {
					Drawable foreground = ((AdaptiveIconDrawable) icon).getForeground();
					Drawable background = ((AdaptiveIconDrawable) icon).getBackground();
					if (foreground != null && background != null) {
						if (!((AdaptiveIconDrawable) icon).getIconMask().isConvex()) {
							Bitmap bitmap = ResourceUtils.drawableToBitmap2(icon);
							icon = new BitmapDrawable(null, bitmap);
						}
					} else if (foreground != null) {
						icon = foreground;
					} else {
						icon = null;
					}
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				icon = null;
			}
		}
		return icon;
	}
}
