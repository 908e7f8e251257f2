// Stand-in for the Pangle (TikTok) SDK's TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Makes the loaders ads are requested through.
 */
public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
