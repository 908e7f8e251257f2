package com.selrotor.booster;

public class DownloadSettings {

    private static final String TAG = DownloadSettings.class.getSimpleName();
    /**
     * volatile is needed for the double-checked lock so other threads never see a partly
     * constructed instance.
     */
    private static volatile DownloadSettings instance = null;
    private static boolean debug = false;
    private static boolean debugLog = false;
    
    /**
     * ApkInstaller treats a null eventListener as no interception and an empty cacheDir as no
     * FileProvider authority.
     */
    private DialogProvider dialogProvider;
    private DownloadEventListener eventListener;
    private String cacheDir;
    /**
     * 43200000 ms = 12 * 60 * 60 * 1000.
     */
    private long delTime = 43200000L;  // 12 hours
    private long retryIntervalMs = 43200000L;  // 12 hours
    private int retryLimit = 2;
    private int times = 2;

    // Private constructor to prevent instantiation
    private DownloadSettings() {}
    
    // Getter methods
    public DialogProvider getDialogProvider() { return dialogProvider; }
    public DownloadEventListener getEventListener() { return eventListener; }
    public String getCacheDir() { return cacheDir; }

    /**
     * Get singleton instance with thread-safe double-checked locking
     * Creates instance only when first requested
     * 
     * @return DownloadSettings singleton instance
     */
    public static DownloadSettings getInstance() {
        // Checking outside the lock avoids synchronizing on every call once the instance exists.
        if (instance == null) {
            synchronized (DownloadSettings.class) {
                if (instance == null) {
                    instance = new DownloadSettings();
                }
            }
        }
        return instance;
    }
}
