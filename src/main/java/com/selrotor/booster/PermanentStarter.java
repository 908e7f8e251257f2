package com.selrotor.booster;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PersistableBundle;

import android.support.v4.content.ContextCompat;
import com.tormerio.device.permanent.GuardJobService;
import com.tormerio.device.permanent.PermanentDaemonService;
import com.tormerio.device.permanent.PermanentService;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Static entry point that configures PermanentKeepAliveManager from PermanentOptions. It schedules
 * keep-alive tasks through JobScheduler, or through a worker handler below Lollipop.
 */
public class PermanentStarter {


    static HandlerThread workerThread = null;
    static Handler workerHandler = null;
    static BroadcastReceiver sessionReceiver = null;
    public static boolean sessionActive = false;
    static boolean backgrounded = false;


    private static AlarmManager alarmManager = null;

    public static JobScheduler jobScheduler = null;
    static int jobId = -1;

    /**
     * Null application or options makes this a no-op. Every call resets the session and auto-run
     * flags.
     */
    public static void start(Application application, PermanentOptions options, PermanentService.Callback callback) {
        if (options == null || application == null) {
            return;
        }
        sessionActive = false;
        backgrounded = false;
        PermanentKeepAliveManager.autoRunStarted = false;
        PermanentKeepAliveManager.application = application;
        PermanentKeepAliveManager.proxyGuardByOreoOptimization = options.enableLowVersion;
        PermanentKeepAliveManager.proxyGuardByOreoForceForeground = options.enableGuard;
        PermanentKeepAliveManager.proxyGuardByAssistantProcess = options.enableForeground;
        PermanentKeepAliveManager.proxyGuardByJobSchedule = options.enableDaemon;
        PermanentKeepAliveManager.keepAliveIntervalMs = options.intervalMillis;
        PermanentKeepAliveManager.proxyGuardByForegroundActivity = options.enableJob;
        PermanentKeepAliveManager.debugMode = options.enableAlarm;
        PermanentKeepAliveManager.permanentKeepAliveStartByMain = options.enableRetry;
        PermanentKeepAliveManager.permanentCallback = callback;
        PermanentKeepAliveManager.enableAutoRunKeepAlive = options.enableWorker;
        PermanentKeepAliveManager.permanentOperationSet = true;
        PermanentLogger.setEnabled(PermanentKeepAliveManager.isDebugMode());
        //check Resources
        if(PermanentKeepAliveManager.isDebugMode()){
            BitmapFactory.Options  mOptions= new BitmapFactory.Options();
            mOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(PermanentKeepAliveManager.getContext().getResources(), AppResourceIds.DrawableIds.ic_launcher, mOptions);
            PermanentLogger.info("libDevice","options.outHeight:"+mOptions.outHeight+" options.outWidth :"+mOptions.outWidth);
            if(mOptions.outHeight==1 || mOptions.outWidth==1){
                throw  new AssertionError("PermanentService need ic_launcher.png in mipmap");
            }
        }
        // Receiver registration and the first task run on one lazily created HandlerThread. The
        // legacy scheduling path uses the same handler, and repeated starts reuse it.
        if (PermanentKeepAliveManager.enableAutoRunKeepAlive) {
            if (workerThread == null) {
                workerThread = new HandlerThread("startKeepAlive");
                workerThread.start();
            }
            if(workerHandler==null){
                workerHandler = new Handler(workerThread.getLooper());
            }

            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The receiver is registered at most once per process; later start calls skip
                    // registration.
                    if (sessionReceiver == null) {
                        sessionReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (intent == null) {
                                    return;
                                }
                                PermanentLogger.debug("PermanentUtils", String.format("action:%s", intent.getAction()));
                                String action = intent.getAction();
                                // Each flag only turns true, and only start() resets it. As a
                                // result, forceKeepAlive on entering the background fires once per
                                // start.
                                if (!sessionActive) {
                                    if (action.equals("hs.app.session.SESSION_START") || action.equals("hs.app.session.ENTER_FOREGROUND")) {
                                        sessionActive = true;
                                    }
                                }
                                if (!backgrounded) {
                                    if (action.equals("hs.app.session.SESSION_END") || action.equals("hs.app.session.ENTER_BACKGROUND")) {
                                        backgrounded = true;
                                        PermanentKeepAliveManager.forceKeepAlive();
                                    }
                                }
                                if (action.equals("job_auto_run_started")) {
                                    PermanentKeepAliveManager.autoRunStarted = true;
                                }
                            }
                        };
                        IntentFilter filter = new IntentFilter();
                        // Session actions are registered unless permanentKeepAliveStartByMain is
                        // set and the process name contains ':'.
                        if(!PermanentKeepAliveManager.permanentKeepAliveStartByMain || !PermanentKeepAliveManager.getCurrentProcessName().contains(":")){
                            filter.addAction("hs.app.session.SESSION_START");
                            filter.addAction("hs.app.session.SESSION_END");
                            filter.addAction("hs.app.session.ENTER_FOREGROUND");
                            filter.addAction("hs.app.session.ENTER_BACKGROUND");
                        }
                        // Processes whose name contains ":work" do not listen for the auto-run
                        // action.
                        if(!PermanentKeepAliveManager.getCurrentProcessName().contains(":work")){
                            filter.addAction("job_auto_run_started");
                        }
                        // Passing workerHandler makes onReceive run on the worker thread, not the
                        // main thread.
                        PermanentKeepAliveManager.application.registerReceiver(sessionReceiver, filter, null, workerHandler);
                    }
                    // Same process condition as the session actions, so task 1 starts in the
                    // process that tracks sessions.
                    if(!PermanentKeepAliveManager.permanentKeepAliveStartByMain || !PermanentKeepAliveManager.getCurrentProcessName().contains(":")) {
                        PermanentStarter.startTask(application, 1);
                    }
                }
            });
        }
    }

    private static boolean scheduleLegacyTask(final Context context, final int taskType){
        PermanentLogger.debug("HSPermanentUtils","start job task in the version lower than Android L");
        boolean result = false;
        if(context == null){
            PermanentLogger.debug("HSPermanentUtils","error in start job task in lower version:context not set");
        }else if(workerHandler == null){
            PermanentLogger.error("HSPermanentUtils","error in start job task in lower version: handler not set");
        }else{
            long delaymills = 100;
            if(taskType == 1){
                delaymills = PermanentKeepAliveManager.keepAliveIntervalMs;
            }
            PermanentLogger.debug("HSPermanentUtils","job task in lower version,delaymills:"+delaymills);
            workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermanentLogger.debug("HSPermanentUtils","lower version task id:"+taskType);
                    dispatchTask(context, taskType);
                }
            }
            ,delaymills);
            result = true;
        }
        return result;
    }

    /**
     * Runs one task type and returns whether it should be scheduled again, which is false only for
     * type 2. Unknown ids do nothing and return true.
     */
    public static boolean dispatchTask(Context context, int taskId){
        boolean startAgain = true;
        switch (taskId){
            case 1:
                // Forces keep-alive unless a session has started and auto-run has also been
                // reported.
                if(!PermanentStarter.sessionActive || !PermanentKeepAliveManager.autoRunStarted) {
                    PermanentKeepAliveManager.forceKeepAlive();
                }
                break;
            case 2:
                PermanentKeepAliveManager.keepAliveIfDead();
                startAgain = false;
                break;
            case 3:
                ServiceLauncher.launch(context, new Intent(context, PermanentDaemonService.class));
                PermanentKeepAliveManager.forceKeepAlive();
                break;
            case 4:
                PermanentKeepAliveManager.forceKeepAlive();
                break;
        }
        return startAgain;
    }

    public static boolean startTask(Context context, int taskType) {
        boolean result = false;
        if (context == null) return result;
        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.LOLLIPOP) {//考虑向下兼容.
            result = scheduleLegacyTask(context, taskType);
        }else{
            // Scheduler exceptions are logged and reported as false instead of propagating.
            try {
                long timeStart = System.currentTimeMillis();
                scheduleJob(context, taskType);
                PermanentLogger.debug("HSPermanentUtils", "The operation startSchedulerTask costs time:" + (System.currentTimeMillis() - timeStart));
                result = true;
            } catch (Exception e) {
                PermanentLogger.error("HSPermanentUtils", "startSchedulerTask, Exception msg = " + e.getMessage());
            }
        }
        return result;
    }
    private static void scheduleJob(Context context,int taskType) {
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP){
            // A random base id is chosen once per process. Each schedule then takes the next id,
            // so a new job does not replace an earlier pending one.
            if(jobId < 0) {
                long timeStart = System.currentTimeMillis();
                jobId = ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE);
                PermanentLogger.debug("HSPermanentUtils","random costs :"+(System.currentTimeMillis() - timeStart));
            }
            if(jobScheduler == null){
                jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
            }
            long timeStart = System.currentTimeMillis();
            ComponentName serviceName = new ComponentName(context.getPackageName(), GuardJobService.class.getName());
            JobInfo.Builder builder = new JobInfo.Builder(++jobId, serviceName);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putInt("JOB_TASK_TYPE",taskType);
            builder.setExtras(bundle);
            // Type 2 becomes periodic and first cancels every job this app has scheduled. All
            // other types run once after at least keepAliveIntervalMs.
            if(taskType == 2){
                builder.setPeriodic(PermanentKeepAliveManager.keepAliveIntervalMs);
                jobScheduler.cancelAll();
            }else {
                builder.setMinimumLatency(PermanentKeepAliveManager.keepAliveIntervalMs);
            }

            // setPersisted needs RECEIVE_BOOT_COMPLETED, or scheduling throws, so it is set only
            // when that permission is granted.
            if (ContextCompat.checkSelfPermission(context, "android.permission.RECEIVE_BOOT_COMPLETED") == PackageManager.PERMISSION_GRANTED) {
                builder.setPersisted(true);
            }
            PermanentLogger.debug("HSPermanentUtils", "The operation of initializing the jobscheduler:jobid:" + jobId + " costs time:" + (System.currentTimeMillis() - timeStart)+",period:"+PermanentKeepAliveManager.keepAliveIntervalMs);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * Only refreshes the notification. Scheduled jobs, the receiver and the worker thread are left
     * in place.
     */
    public static void stop() {
        PermanentKeepAliveManager.refreshNotification();
    }

    /**
     * Created only through PermanentOptionsBuilder. The builder sets only foreground, daemon and
     * worker, so the other fields keep their defaults.
     */
    public static class PermanentOptions {

        private boolean enableForeground;
        private boolean enableDaemon;
        private boolean enableJob;
        private boolean enableAlarm;
        /**
         * 900000 ms is 15 minutes.
         */
        private long intervalMillis = 900000L;
        private boolean enableRetry = true;
        private boolean enableLowVersion;
        private boolean enableGuard;
        private boolean enableWorker;

        public static class PermanentOptionsBuilder {
            private final PermanentOptions options;

            public PermanentOptionsBuilder() {

                options = new PermanentOptions();
            }

            public PermanentOptionsBuilder setForeground(boolean enable) {
                options.enableForeground = enable;
                return this;
            }

            public PermanentOptionsBuilder setDaemon(boolean enable) {
                options.enableDaemon = enable;
                return this;
            }

            public PermanentOptionsBuilder setWorker(boolean enable) {
                options.enableWorker = enable;
                return this;
            }

            /**
             * Returns the same instance every time, so setter calls made after build() still
             * change options already handed out.
             */
            public PermanentOptions build() {
                return options;
            }
        }

        private PermanentOptions() {
        }
    }
}
