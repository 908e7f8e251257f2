/*
 * Holds load and preload requests made before AdsManager2 finishes startup and replays them when
 * executePendingTasks is called, which AdsManager2 does after its init callback. Every method
 * synchronizes on the task list, so adds and removals from other threads wait while a flush is
 * running. Tasks run in insertion order and their priority is only passed on to the load or
 * preload call. LoadTask calls load on its AdLoader with the stored priority and listener, while
 * PreloadTask dispatches on its AdType to the matching manager's preloadAds.
 */
package com.selrotor.booster;

import java.util.ArrayList;
import java.util.List;

public class PendingLoadQueue {

    private List<PendingTask> tasks;

    public PendingLoadQueue() {
        tasks = new ArrayList<>();
    }

    public void executePendingTasks() {
        synchronized (tasks) {
            AdLog.logDebug("PendingLoadTasks", "PendingLoadTasks in executePendingTasks");
            // Tasks run while the lock is held and the list is being iterated, so a task must not
            // add to or remove from this queue on the same thread.
            for (PendingTask pendingTask : tasks) {
                AdLog.logDebug("PendingLoadTasks", "PendingLoadTasks in executePendingTasks execute");
                pendingTask.execute();
            }
            // Cleared only after every task has run; if one throws, the loop stops and nothing is
            // cleared, so tasks that already ran stay queued with the rest.
            tasks.clear();
        }
    }

    public void removePendingTask(AdLoader adPlacement) {
        synchronized (tasks) {
            AdLog.logDebug("PendingLoadTasks", "PendingPreloadTask removePendingTask in");
            List<PendingTask> toBeRemoved = new ArrayList<>();
            for (PendingTask pendingTask : tasks) {
                // Matches by identity on the AdLoader, and only load tasks; preload tasks for the
                // same placement are left in place. Matches are gathered first because removing
                // inside the for-each would break the iteration.
                if (pendingTask instanceof LoadTask && ((LoadTask) pendingTask).getAdPlacement() == adPlacement) {
                    AdLog.logDebug("PendingLoadTasks", "PendingPreloadTask removePendingTask " + pendingTask.toString());
                    toBeRemoved.add(pendingTask);
                }
            }
            tasks.removeAll(toBeRemoved);
            AdLog.logDebug("PendingLoadTasks", "PendingPreloadTask removePendingTask out");
        }
    }

    public void addLoadTask(AdLoader adPlacement, int priority, AdLoader.LoadListener loadListener) {
        synchronized (tasks) {
            tasks.add(new LoadTask(priority, adPlacement, loadListener));
        }
    }

    public void addPreloadTask(AdType adType, int priority, String placement) {
        synchronized (tasks) {
            tasks.add(new PreloadTask(adType, priority, placement));
        }
    }


    static abstract class PendingTask {
        private TaskType type;

        protected int priority;

        /**
         * Private, but still callable by LoadTask and PreloadTask because they are nested in the
         * same top-level class.
         */
        private PendingTask(TaskType type, int priority) {
            this.type = type;
            this.priority = priority;
        }

        /**
         * The base version does nothing, so the super call in PreloadTask has no effect.
         */
        public void execute() {
        }

    }

    static class LoadTask extends PendingTask {
        private AdLoader adLoader;

        private AdLoader.LoadListener listener;

        public LoadTask(int priority, AdLoader adPlacement, AdLoader.LoadListener loadListener) {
            super(TaskType.LOAD, priority);
            this.adLoader = adPlacement;
            this.listener = loadListener;
        }

        @Override
        public void execute() {
            adLoader.load(priority, listener);
        }

        public AdLoader getAdPlacement() {
            return adLoader;
        }
    }

    static class PreloadTask extends PendingTask {
        private AdType adType;

        private String placement;

        public PreloadTask(AdType adType, int priority, String placement) {
            super(TaskType.PRELOAD, priority);
            this.adType = adType;
            this.placement = placement;
        }

        @Override
        public void execute() {
            super.execute();
            AdLog.logDebug("PendingLoadTasks", "PendingPreloadTask in");
            // No default branch, so an AdType outside these four cases does nothing, and a null
            // adType throws NullPointerException when the switch runs.
            switch (adType) {
                case INTERSTITIAL:
                    AdLog.logDebug("PendingLoadTasks", "PendingPreloadTask in interstitial");
                    InterstitialAdManager.getInstance().preloadAds(priority, placement);
                    break;
                case EXPRESS:
                    AdLog.logDebug("PendingLoadTasks", "PendingPreloadTask in express");
                    AdManager2.getInstance().preloadAds(priority, placement);
                    break;
                case NATIVE:
                    AdLog.logDebug("PendingLoadTasks", "PendingPreloadTask in native");
                    NativeAdManager2.getInstance().preloadAds(priority, placement);
                    break;
                case REWARDED_VIDEO:
                    AdLog.logDebug("PendingLoadTasks", "PendingPreloadTask in video");
                    RewardedVideoManager.getInstance().preloadAds(priority, placement);
                    break;
            }
            AdLog.logDebug("PendingLoadTasks", "PendingPreloadTask out");
        }
    }

    public enum TaskType {
        LOAD,
        PRELOAD
    }
}
