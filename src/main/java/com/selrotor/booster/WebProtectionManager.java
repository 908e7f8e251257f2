/*
 * Watches which website the user opens in a browser and shows a scan result over it, either a safe
 * notice or a danger warning. Each address is reduced to its domain and checked against the local
 * WebProtectionDatabase. Domains not found there are checked against the Safe Browsing diagnostic
 * page, the verdict is stored, and the view is posted to the main thread. Addresses come from an
 * accessibility listener that reads browser address bars, or from content observers on browser
 * bookmark and history providers. These sources are attached or detached whenever the stored
 * switch changes. The singleton keeps the last domain and check time so that repeats are skipped.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bridazo.test.view.webcheck.RiskWebsiteAlertView;
import com.bridazo.test.view.webcheck.ScanningView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebProtectionManager {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile WebProtectionManager instance = null;
    private ContentObserver bookmarkObserver;
    private AccessibilityServiceClient.AccessibilityListener browserListener;
    private ContentObserver historyObserver;
    /**
     * The last domain passed on for checking, and when. handleUrl and queryHistory both read and
     * write these to skip repeats.
     */
    private String lastDomain;
    private long lastCheckTime = 0;
    private WebProtectionDatabase urlDatabase;

    /**
     * Callback for the danger alert: onConfirm for OK and onIgnore for Ignore. Only the ignore
     * path does any work here, marking the domain safe.
     */
    interface ActionCallback {
        void onConfirm();

        void onIgnore();
    }

    /**
     * Creates the one instance lazily. The second null check inside the lock stops two threads
     * that both saw null from building two instances.
     */
    public static WebProtectionManager getInstance() {
        if (instance == null) {
            synchronized (WebProtectionManager.class) {
                if (instance == null) {
                    instance = new WebProtectionManager();
                }
            }
        }
        return instance;
    }

    @SuppressLint({"NewApi"})
    private WebProtectionManager() {
        // All observers, the settings observer and the database are created only when
        // isBelowMarshmallow holds.
        if (WebProtectionUtils.isBelowMarshmallow()) {
            if (Build.VERSION.SDK_INT >= 23) {
                // On API 23 and later, addresses come from accessibility events; below that, from
                // the two content observers built in the else branch.
                this.browserListener = new AccessibilityServiceClient.AccessibilityListener() {
                    @Override
                    public void onReady() {
                    }

                    // Reads the address bar of the supported browsers.
                    @Override
                    public void onEvent(AccessibilityEvent event) {
                        // Each supported browser keeps its address in a view with a known id.
                        // Every matching node's text is passed on, so one event may check several
                        // addresses.
                        if (event != null && event.getSource() != null) {
                            String packageName = String.valueOf(event.getPackageName());
                            if (TextUtils.equals("com.android.chrome", packageName)) {
                                for (AccessibilityNodeInfo info : event.getSource().findAccessibilityNodeInfosByViewId("com.android.chrome:id/url_bar")) {
                                    WebProtectionManager.this.handleUrl(String.valueOf(info.getText()));
                                }
                            } else if (TextUtils.equals("com.android.browser", packageName)) {
                                for (AccessibilityNodeInfo info : event.getSource().findAccessibilityNodeInfosByViewId("com.android.browser:id/url")) {
                                    WebProtectionManager.this.handleUrl(String.valueOf(info.getText()));
                                }
                            } else if (TextUtils.equals("org.mozilla.firefox", packageName)) {
                                for (AccessibilityNodeInfo info : event.getSource().findAccessibilityNodeInfosByViewId("org.mozilla.firefox:id/url_bar_title")) {
                                    WebProtectionManager.this.handleUrl(String.valueOf(info.getText()));
                                }
                            } else if (TextUtils.equals("com.opera.browser", packageName)) {
                                for (AccessibilityNodeInfo info : event.getSource().findAccessibilityNodeInfosByViewId("com.opera.browser:id/url_field")) {
                                    WebProtectionManager.this.handleUrl(String.valueOf(info.getText()));
                                }
                            } else if (TextUtils.equals("mobi.mgeek.TunnyBrowser", packageName)) {
                                for (AccessibilityNodeInfo info : event.getSource().findAccessibilityNodeInfosByViewId("mobi.mgeek.TunnyBrowser:id/title")) {
                                    WebProtectionManager.this.handleUrl(String.valueOf(info.getText()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String serviceClass) {
                    }
                };
            } else {
                this.bookmarkObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        // A bookmark change re-reads the newest entry of the bookmarks provider;
                        // the history observer below does the same for the Chrome history
                        // provider.
                        WebProtectionManager.this.queryHistory("content://browser/bookmarks");
                    }
                };
                this.historyObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        WebProtectionManager.this.queryHistory("content://com.android.chrome.browser/history");
                    }
                };
            }
            // The sources are attached at once only if protection is already on. After that, the
            // settings observer below keeps them in step with the switch.
            if (WebProtectionUtils.isEnabled()) {
                registerObservers();
            }
            // Watches the switch's setting URI and its descendants, so every change to the stored
            // switch attaches or detaches the sources.
            AppContextHolder.getContext().getContentResolver().registerContentObserver(AppSettingsPrefs.getSettingUriForPath(AppContextHolder.getContext(), "PATH_WEB_PROTECTION_SWITCH"), true, new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (AppSettingsPrefs.getWebProtectionSwitch(AppContextHolder.getContext())) {
                        WebProtectionManager.this.registerObservers();
                    } else {
                        WebProtectionManager.this.unregisterObservers();
                    }
                }
            });
            this.urlDatabase = new WebProtectionDatabase(AppContextHolder.getContext());
        }
    }

    /**
     * Attaches the source that matches the API level. It uses browserListener or the two content
     * observers, so it expects the constructor to have created them.
     */
    private void registerObservers() {
        if (Build.VERSION.SDK_INT >= 23) {
            AccessibilityServiceClient.getInstance().addListener(this.browserListener);
            return;
        }
        AppContextHolder.getContext().getContentResolver().registerContentObserver(Uri.parse("content://browser/bookmarks"), false, this.bookmarkObserver);
        AppContextHolder.getContext().getContentResolver().registerContentObserver(Uri.parse("content://com.android.chrome.browser/history"), false, this.historyObserver);
    }

    private void unregisterObservers() {
        if (Build.VERSION.SDK_INT >= 23) {
            AccessibilityServiceClient.getInstance().removeListener(this.browserListener);
            return;
        }
        AppContextHolder.getContext().getContentResolver().unregisterContentObserver(this.bookmarkObserver);
        AppContextHolder.getContext().getContentResolver().unregisterContentObserver(this.historyObserver);
    }

    // The same domain is checked again only after an hour.
    private void handleUrl(String url) {
        // Empty domains are dropped. For example, the same domain again ten minutes later is
        // skipped, while a different domain is always checked.
        final String domain = extractDomain(url);
        if (!TextUtils.isEmpty(domain) && (!TextUtils.equals(domain, this.lastDomain) || isCheckExpired(this.lastCheckTime))) {
            // The last domain and time are set before the thread starts, so events that arrive
            // while a check runs see them and do not start a second check.
            this.lastDomain = domain;
            this.lastCheckTime = System.currentTimeMillis();
            // The database lookup and the network request run on a new thread, off the caller's
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WebProtectionManager.this.processUrl(domain);
                }
            }).start();
        }
    }

    private void queryHistory(final String uriString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sorted by date descending, so only the first row, the one with the latest date,
                // is used.
                Cursor c = AppContextHolder.getContext().getContentResolver().query(Uri.parse(uriString), new String[]{"url"}, null, null, "date desc");
                if (c != null) {
                    try {
                        if (c.moveToFirst() && !c.isNull(c.getColumnIndex("url"))) {
                            String domain = WebProtectionManager.this.extractDomain(c.getString(c.getColumnIndex("url")));
                            // Same repeat rule as handleUrl, but here the state is updated and
                            // processUrl runs on this worker thread.
                            if (!TextUtils.equals(domain, WebProtectionManager.this.lastDomain) || WebProtectionManager.this.isCheckExpired(WebProtectionManager.this.lastCheckTime)) {
                                WebProtectionManager.this.lastDomain = domain;
                                WebProtectionManager.this.lastCheckTime = System.currentTimeMillis();
                                WebProtectionManager.this.processUrl(domain);
                            }
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if reading a column
                        // throws.
                        c.close();
                    }
                }
            }
        }).start();
    }

    private void processUrl(final String url) {
        // safeLevel picks the path: -1 queries Safe Browsing, 0 shows the safe notice, 2 shows the
        // danger warning, and 1 or any other value does nothing.
        WebProtectionDatabase.UrlInfo urlInfo = this.urlDatabase.queryUrlInfo(url);
        switch (urlInfo.safeLevel) {
            case -1:
                // A failed check (0) returns without storing anything, so the domain is queried
                // again on a later visit once the repeat rule allows it.
                switch (querySafeBrowsing(url)) {
                    case 0:
                    default:
                        return;
                    case 1:
                        break;
                    case 2:
                        // A malware verdict is stored before the warning, so later visits take the
                        // case 2 path. Choosing Ignore in the alert marks the domain safe on a
                        // background thread.
                        this.urlDatabase.insertDangerous(url);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                WebProtectionManager.this.showWarning(url, false, new ActionCallback() {
                                    @Override
                                    public void onIgnore() {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                WebProtectionManager.this.urlDatabase.markSafe(url);
                                            }
                                        }).start();
                                    }

                                    @Override
                                    public void onConfirm() {
                                    }
                                });
                            }
                        });
                        return;
                }
                // A clean verdict is recorded through insertUnknown. The safe notice is then shown
                // only if the last one was over an hour ago; that time is kept in
                // WebProtectionPrefs for all domains together.
                this.urlDatabase.insertUnknown(url);
                if (isCheckExpired(WebProtectionPrefs.getLastShownTime())) {
                    WebProtectionPrefs.saveLastShownTime();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            WebProtectionManager.this.showWarning(url, true, null);
                        }
                    });
                    return;
                }
                return;
            case 0:
                // Same hourly limit on the safe notice as after a fresh clean verdict.
                if (isCheckExpired(WebProtectionPrefs.getLastShownTime())) {
                    WebProtectionPrefs.saveLastShownTime();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            WebProtectionManager.this.showWarning(url, true, null);
                        }
                    });
                    return;
                }
                return;
            case 1:
            default:
                return;
            case 2:
                // A known dangerous domain warns again at most once an hour, by its own
                // warnedTime, which is updated before the warning is posted.
                if (isCheckExpired(urlInfo.warnedTime)) {
                    this.urlDatabase.updateWarnedTime(url);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            WebProtectionManager.this.showWarning(url, false, new ActionCallback() {
                                @Override
                                public void onIgnore() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WebProtectionManager.this.urlDatabase.markSafe(url);
                                        }
                                    }).start();
                                }

                                @Override
                                public void onConfirm() {
                                }
                            });
                        }
                    });
                    return;
                }
                return;
        }
    }

    private void showWarning(String url, boolean safeUrl, final ActionCallback callback) {
        // Nothing is shown unless one of the five supported browsers is in front, so a check that
        // ends after the user has left the browser shows no view.
        String topApp = TopAppMonitor.getInstance().getTopAppPackage();
        if (!TextUtils.equals(topApp, "com.android.chrome") && !TextUtils.equals(topApp, "com.android.browser") && !TextUtils.equals(topApp, "org.mozilla.firefox") && !TextUtils.equals(topApp, "mobi.mgeek.TunnyBrowser") && !TextUtils.equals(topApp, "com.opera.browser")) {
            return;
        }
        // The scan view is shown in both cases; for a dangerous domain the risk alert appears only
        // once the scan view hides.
        ScanningView scanningView = new ScanningView(AppContextHolder.getContext(), safeUrl);
        scanningView.setUrlInfo(url);
        if (!safeUrl) {
            scanningView.setHideListener(new ScanningView.HideListener() {
                @Override
                public void onHide() {
                    RiskWebsiteAlertView alertView = (RiskWebsiteAlertView) LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.r0, null);
                    alertView.setListener(new RiskWebsiteAlertView.Listener() {
                        @Override
                        public void onOk() {
                            // With no callback, as for safe notices, taps are neither passed on
                            // nor logged.
                            if (callback != null) {
                                callback.onConfirm();
                                EventLogger.logEvent("WebProtection_DangerCard_Clicked", "Button", "OK");
                            }
                        }

                        @Override
                        public void onIgnore() {
                            if (callback != null) {
                                callback.onIgnore();
                                EventLogger.logEvent("WebProtection_DangerCard_Clicked", "Button", "Ignore");
                            }
                        }
                    });
                    alertView.show();
                }
            });
        }
        scanningView.show();
        if (safeUrl) {
            EventLogger.logEvent("WebProtection_Viewd", "Status", "Safe");
        } else {
            EventLogger.logEvent("WebProtection_Viewd", "Status", "Danger");
        }
    }

    // True when more than an hour has passed since the given time.
    private boolean isCheckExpired(long time) {
        // A time of 0, the default when nothing was stored, always counts as expired, so the first
        // check or notice is never held back.
        return System.currentTimeMillis() - time > 3600000L;
    }

    private String extractDomain(String url) {
        Matcher matcher = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+").matcher(url);
        return matcher.find() ? matcher.group() : "";
    }

    // Returns 1 for a clean site, 2 for a site flagged as malware, 0 when the check failed.
    private int querySafeBrowsing(String domain) {
        HttpRequest request2 = new HttpRequest(System.getProperty("booster.safebrowsing.url", "https://www.google.com") + "/safebrowsing/diagnostic?output=pb&site=http://" + domain, HttpConnection.HttpMethod.GET);
        request2.execute();
        if (request2.isSuccessful()) {
            String content = request2.getResponseString();
            if (!TextUtils.isEmpty(content) && content.indexOf("{\"list_status\"") >= 0) {
                try {
                    // The JSON is cut from the first {"list_status" up to two characters before
                    // the end of the response.
                    JSONObject jsonObject = new JSONObject(content.substring(content.indexOf("{\"list_status\""), content.length() - 2));
                    // Either malware flag gives 2. A missing flag makes getBoolean throw
                    // JSONException, which gives 0.
                    if (jsonObject.getBoolean("is_malware") || jsonObject.getBoolean("is_malware_download")) {
                        return 2;
                    }
                    return 1;
                } catch (JSONException e) {
                    return 0;
                }
            }
            return 0;
        }
        return 0;
    }
}
