/*
 * Process-wide singleton that holds the Application context and drives SDK startup. init must run
 * first: it stores the context, then sets up the helpers, the config and ProductManager. start
 * launches ProductManager in every process. Only in the main process does it also start the
 * startup, core and context modules and register activity callbacks. Those callbacks count live
 * activities and fire ActivityModule.onFirstActivityCreated when the count rises from zero. The
 * session methods broadcast start and end events.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public class BoosterManager {

    /**
     * volatile makes the instance written under the lock fully visible to threads that read it
     * outside the lock.
     */
    private volatile static BoosterManager instance;

    private Context context;

    private BoosterManager() {

    }

    public static BoosterManager getInstance() {
        if (instance == null) {
            synchronized (BoosterManager.class) {
                // The second check stops two threads that both saw null from each creating an
                // instance.
                if (instance == null) {
                    instance = new BoosterManager();
                }
            }
        }
        return instance;
    }

    public void init(Application host, String productId, InitConfig initConfig) {
        // The context is stored first because AppInfo, PackageChecker and the other helpers read
        // it through getContext.
        this.context = host;
        ContextInitializer.init(host);
        ContentProviderHelper.init();
        ConfigManager.getInstance().setInitConfig(initConfig);
        ProductManager.getInstance().init(context, productId);
    }

    public void start() {
        // context is set only by init, so calling start before init throws.
        if (context == null) {
            throw new RuntimeException("please call attachBaseContextInit() first!");
        } else {
            // ProductManager starts in every process, before the main-process check.
            ProductManager.getInstance().start();

            // The remaining setup only runs in the main process
            if (!MainProcessChecker.isMainProcess(context)) {
                return;
            }

            StartupModule.start();
            CoreModule.start();
            // context always comes from init's Application parameter, which is what lets the
            // callback registration cast it to Application.
            ContextModule.init(context);
            ((Application)context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public Context getContext() {
        return context;
    }

    public void initModules() {
        BaseModule.init();
        ActivityModule.init();
    }

    public void startSession() {
        // The event is broadcast before SessionModule is told that the session started.
        EventBroadcaster.send("hs.app.session.SESSION_START");
        SessionModule.onSessionStart();
    }

    public void endSession() {
        EventBroadcaster.send("hs.app.session.SESSION_END");
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        // Counts activities created and not yet destroyed. getAndIncrement returns the old value,
        // so creating A fires (0→1) and creating B does not (1→2). After both are destroyed the
        // count is 0 again, and the next creation fires once more.
        private AtomicInteger activityCount = new AtomicInteger(0);
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activityCount.getAndIncrement() == 0) {
                ActivityModule.onFirstActivityCreated();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityCount.decrementAndGet();
        }
    };
}
