package com.selrotor.booster;

import com.tormerio.device.clean.security.HSSecurityEngineInfo;
import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.common.HSAppFilter;

import java.util.List;

/**
 * The app's entry to the security engine in SecurityService: scans of the installed apps or of a
 * given list, the engine ability switch and the update check. Each goes through its own client
 * (ScanDispatcher, EngineScanner, CallbackScanner), which binds the service for the run.
 */
public class EngineManager {

    /** Scan type of SecurityScanner that goes through the installed apps. */
    private static final int SCAN_TYPE_APPS = 1;

    private final ScanDispatcher appScanner = new ScanDispatcher();
    private final EngineScanner engineScanner = new EngineScanner();
    private final CallbackScanner updateChecker = new CallbackScanner();
    private HSAppFilter scanConfig;

    private EngineManager() {
    }

    public static EngineManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** Which apps the next startScan goes through. */
    public void setScanConfig(HSAppFilter scanConfig) {
        this.scanConfig = scanConfig;
    }

    /**
     * Scans the installed apps. A caller that comes while a scan runs joins it and gets its
     * events.
     */
    public void startScan(ScanCallback callback) {
        appScanner.addListener(callback, null);
        appScanner.startScan(SCAN_TYPE_APPS, scanConfig);
    }

    /** Once the last listener is gone the scan is canceled. */
    public void removeScanCallback(ScanCallback callback) {
        appScanner.removeListener(callback);
    }

    /**
     * Scans the given apps and files. Each list gets its own run, so its caller hears about its
     * own items only.
     */
    public void scan(List<HSSecurityInfo> list, ScanCallback callback) {
        ScanDispatcher listScanner = new ScanDispatcher();
        listScanner.addListener(callback, null);
        listScanner.startListScan(list);
    }

    /** Asks whether the engine or the virus database has a new version. */
    public void checkEngineUpdateInfo(CallbackListener listener) {
        updateChecker.startCallbackScan(listener);
    }

    /** Switches the engine to the ability mode (1 standard, 2 the large AVT database). */
    public void startEngineTask(int abilityMode, EngineListener listener) {
        engineScanner.addListener(listener);
        engineScanner.startEngineScan(abilityMode);
    }

    /** Cancels the running ability switch. */
    public void cancelScan() {
        engineScanner.cancel();
    }

    /** Told about an app or list scan, on the main thread. */
    public interface ScanCallback {
        /** @param total how many items the scan goes through */
        void onProgress(int total);

        /** An item was scanned; count is how many are done. */
        void onResult(int count, HSSecurityInfo info);

        /** 1 canceled, 2 already running, 4 an error, 5 the service went away. */
        void onError(int code, String message);

        void onFinished(List<HSSecurityInfo> results);
    }

    /** Told how an ability switch goes. */
    public interface EngineListener {
        void onStart();

        void onProgressUpdated(int progress);

        void onScanCompleted(HSSecurityEngineInfo engineInfo);

        /** 1 canceled; anything else failed. */
        void onFailed(int errCode, String errMsg);
    }

    /** The answer to an update check. */
    public interface CallbackListener {
        void onResult(HSSecurityEngineInfo engineInfo);

        void onError(int errorCode, String message);
    }

    /** Told how a virus database update goes (CallbackScanner). */
    public interface ProgressListener {
        /** The update has started. */
        void onStart();

        void onProgress(int progress);

        void onResult(long result);

        void onError(int code, String message);
    }

    private static class InstanceHolder {
        private static final EngineManager INSTANCE = new EngineManager();
    }
}
