/*
 * Serves security-check, engine-scan, monitoring and app-scan requests as a process-wide singleton
 * that implements the SecurityStub binder interface, handing each request to a worker object it
 * owns. The fields networkMonitor, engineTask and appScanTask hold the latest worker of each kind,
 * so the stop methods and the connectivity receiver act only on that latest one. Starting an
 * engine, security or app scan first calls stopMonitoring, so a monitoring update that is in
 * progress is cancelled before the other work begins. The single instance is built on the first
 * call to getInstance, and its constructor registers the connectivity receiver at that moment.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.common.HSAppFilter;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class BoosterManager2 extends SecurityBinders.SecurityStub {
    /**
     * The pool size is the processor count halved with integer division, plus one: 8 processors
     * give 5 and 1 processor gives 1. The pool is created with the singleton and is handed out by
     * getExecutor.
     */
    private final ThreadPoolExecutor executor = ExecutorFactory.createExecutor(ExecutorFactory.getAvailableProcessors() / 2 + 1);

    private EngineManager2 engineTask;
    public UpdateManager networkMonitor;
    private SecurityScanner appScanTask;

    /**
     * Returns the one instance held by InstanceHolder; Java's class-initialisation rules build it
     * once, on the first call, without extra locking.
     */
    public static BoosterManager2 getInstance() {
        return InstanceHolder.instance;
    }

    private BoosterManager2() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // A running update that the user did not start is cancelled when connectivity changes.
        AppContextHolder.getInstance().getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cancels only when all of these hold: the Wi-Fi check fails, an update manager
                // exists and is mid-update, and that update was not user-triggered. Because
                // networkMonitor is read here on the broadcast thread, a manager set later by
                // startMonitoring is seen on the next broadcast.
                if (!HandlerUtils.isWifiAvailable() && networkMonitor != null && networkMonitor.isUpdating() &&
                        !networkMonitor.isUserTriggered()) {
                    networkMonitor.cancelUpdate();
                }
            }
        }, filter);
    }

    @Override
    public void startSecurityCheck(EngineResultCallback engineResultCallback) throws RemoteException {
        // Each call uses a fresh UpdateManager that is not stored in networkMonitor, so neither
        // stopMonitoring nor the connectivity receiver reaches this check.
        new UpdateManager().checkUpdate(engineResultCallback);
    }

    @Override
    public void startEngineScan(int scanFlag, EngineCallback callback) throws RemoteException {
        this.stopMonitoring();
        // The field now refers to the new task, so a later stopEngineScan targets only this one.
        this.engineTask = new EngineManager2();
        this.engineTask.addListener(callback);
        this.engineTask.switchAbility(scanFlag);
    }

    @Override
    public void stopEngineScan() throws RemoteException {
        if (this.engineTask != null && this.engineTask.isRunning()) {
            this.engineTask.cancelSwitch();
        }
    }

    @Override
    public void startMonitoring(boolean force, MonitorCallback callback) throws RemoteException {
        // When an update is already in progress, the new callback joins it and checkToUpdate runs
        // again with the new force value. Otherwise a fresh manager replaces the idle one.
        if (this.networkMonitor != null && this.networkMonitor.isUpdating()) {
            this.networkMonitor.addListener(callback);
            this.networkMonitor.checkToUpdate(force);
        } else {
            this.networkMonitor = new UpdateManager();
            this.networkMonitor.addListener(callback);
            this.networkMonitor.checkToUpdate(force);
        }
    }

    @Override
    public void stopMonitoring() throws RemoteException {
        if (this.networkMonitor != null && this.networkMonitor.isUpdating()) {
            this.networkMonitor.cancelUpdate();
        }
    }

    @Override
    public void startSecurityScan(List<HSSecurityInfo> infos, ScanCallback callback) throws RemoteException {
        this.stopMonitoring();
        // The scanner is reused across security scans and is created only when none exists yet. 4
        // is the scan type passed for list scans, and there is no filter.
        if (this.appScanTask == null) {
            this.appScanTask = new SecurityScanner();
        }

        this.appScanTask.startScan(4, infos, (HSAppFilter)null, callback);
    }

    @Override
    public void startAppScan(int scanType, HSAppFilter filter, ScanCallback callback) throws RemoteException {
        this.stopMonitoring();
        // Unlike startSecurityScan, this cancels any running scan and always replaces the scanner
        // with a new one. The list argument is null because the filter selects what is scanned.
        this.stopAppScan();
        this.appScanTask = new SecurityScanner();
        this.appScanTask.startScan(scanType, (List)null, filter, callback);
    }

    @Override
    public void stopAppScan() {
        if (this.appScanTask != null && this.appScanTask.isRunning()) {
            this.appScanTask.cancel();
        }

    }

    @Override
    public void linkDeathWatcher(IBinder binder) throws RemoteException {
        try {
            // When the linked binder dies, the recipient only writes a log line and leaves running
            // tasks as they are. linkToDeath throws RemoteException if the binder is already dead;
            // the catch prints that exception and does not pass it to the caller.
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Logger3.log("libDevice", "---------binderDied----------");
                }
            }, 0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    public ThreadPoolExecutor getExecutor() {
        return this.executor;
    }

    static class InstanceHolder {
        private static final BoosterManager2 instance = new BoosterManager2();
    }
}
