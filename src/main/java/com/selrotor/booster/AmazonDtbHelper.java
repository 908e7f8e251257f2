/*
 * Static helpers for the Amazon DTB SDK: building the HTML page that loads a bid, initializing the
 * SDK once, and reading a price from a bid id. initializeSdk runs setup on initHandler's thread
 * and then posts onInit to the thread that called it, whether setup succeeded or not. The
 * initialized flag is shared by these methods and is set only after a successful setup.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdResponse;

public class AmazonDtbHelper {
    /**
     * Written from the initHandler thread and read under the class lock; volatile makes that write
     * visible to other threads.
     */
    private static volatile boolean initialized = false;

    public static String buildHtml(DTBAdResponse bid) {
        if (bid == null) {
            return "";
        }
        String adSlotUuid = bid.getSlotUuid();
        String adSlotSize = bid.getSlotSize();
        String amazonBidId = bid.getBidId();
        // Bid id, slot UUID and slot size are concatenated into a JavaScript call in that order,
        // each inside double quotes.
        String interstitialAdHtml = "amzn.dtb.loadAd(\"" + amazonBidId + "\"," + "\"" + adSlotUuid + "\"," + "\"" + adSlotSize + "\")";

        StringBuilder html = new StringBuilder();
        // The page loads the MRAID script and Amazon's loader script, then runs the loadAd call to
        // fill the __dtbAd__ div.
        html.append("<html>" + "\n")
                .append("<body>" + "\n")
                .append("<div style=\"display:inline-block\">" + "\n")
                .append("<div id=\"__dtbAd__\" style=\"width:auto; height:auto; overflow:hidden;\">" + "\n")
                .append("</div>" + "\n")
                .append("<script type=\"text/javascript\" src=\"https://mraid.js\"></script>" + "\n")
                .append("<script type=\"text/javascript\" src=\"https://c.amazon-adsystem.com/dtb-m.js\"></script>" + "\n")
                .append("<script type=\"text/javascript\">" + "\n")
                .append(interstitialAdHtml)
                .append("</script>" + "\n")
                .append("</div>" + "\n")
                .append("</body>" + "\n")
                .append("</html>");
        return html.toString();
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void initializeSdk(final Application application, final Runnable onInit, final Handler initHandler) {
        // When already initialized, onInit runs right away on the caller's thread, inside the
        // class lock.
        if (initialized) {
            if (onInit != null) {
                onInit.run();
            }
        } else {
            // mainHandler posts onInit back to the calling thread
            final Handler mainHandler = new Handler();
            // mainHandler uses the no-argument constructor, so the calling thread must have a
            // Looper; the setup itself runs on initHandler's thread.
            initHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Re-checked because several calls may post setup before the first one
                        // finishes.
                        if (!initialized) {
                            // The interstitial app key is tried first and the banner key only when
                            // that is empty.
                            String appKey = ConfigReader.getString("", new String[]{"adAdapter", "amazondtbinterstitial", "appkey"});
                            if (TextUtils.isEmpty(appKey)) {
                                appKey = ConfigReader.getString("", new String[]{"adAdapter", "amazondtbbanner", "appkey"});
                            }

                            if (TextUtils.isEmpty(appKey)) {
                                AdLog.i("AppKey is empty, initSDK failed.");
                                // Returning here leaves initialized false, so a later call tries
                                // again; the finally block still posts onInit.
                                return;
                            }

                            String traceId = AdTraceSession.begin("adapter_init", "vendor", "AMAZONDTB");
                            try {
                                // Registration is wrapped in a trace session that is ended even if
                                // it throws.
                                AdRegistration.getInstance(appKey, application);
                            } finally {
                                AdTraceSession.end(traceId);
                            }

                            AdRegistration.useGeoLocation(true);

                            // Testing and logging modes follow the app's own debug logging
                            // setting.
                            if (AdLog.isDebugEnabled()) {
                                AdRegistration.enableTesting(true);
                                AdRegistration.enableLogging(true);
                            }

                            initialized = true;
                        }
                    } catch (Exception e) {
                        // Exceptions leave initialized false and are reported; onInit is still
                        // posted.
                        AdLog.e("Failed to Create Ad, Amazon DTB SDK init failed: " + e.getMessage());
                        try {
                            CrashReporter.getInstance().logException(e);
                        } catch (Throwable e2) {}
                    } finally {
                        if (onInit != null) {
                            mainHandler.post(onInit);
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes the second "_"-separated part of the bid id as a number and divides it by 100; for a
     * bid id "abc_250_x" this returns 2.5. A null bid, a missing part or a non-numeric part yields
     * 0.
     */
    public static float getBidPrice(DTBAdResponse bid) {
        float ret = 0;
        try {
            String id = bid.getBidId();
            String[] array = id.split("_");
            String priceStr = array[1];
            float price = Float.valueOf(priceStr);
            ret = price / 100;
        } catch (Throwable throwable) {
            // Do nothing
        }
        return ret;
    }
}
