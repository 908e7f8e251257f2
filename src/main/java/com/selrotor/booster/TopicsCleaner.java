/*
 * Deletes downloaded resources no longer in use, at most once per calendar day. init subscribes to
 * session end, and each session end queues runCleanup on the serial thread, so cleanups never
 * overlap and stay off the main thread. A resource is kept if remote config or local config still
 * lists it for a topic folder; anything else is left to ResourceManager to clear. The clean time
 * is saved only when clearing succeeds, so a failed run is tried again at the next session end.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.vallara.autopilot.core.resource.Resource;

public class TopicsCleaner implements SessionManager.SessionEndListener {

    /**
     * The holder class creates the instance on the first getInstance, and class initialization
     * makes that creation thread-safe.
     */
    static class Holder {
        @SuppressLint("StaticFieldLeak")
        private static final TopicsCleaner INSTANCE = new TopicsCleaner();
    }

    private Context context;

    private TopicsCleaner() {
    }

    public static TopicsCleaner getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        SessionManager.getInstance().addSessionEndListener(this);
    }

    @Override
    public void onSessionEnd() {
        // Cleanup all old resources in Serial thread!
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                runCleanup();
            }
        });
    }

    private void runCleanup() {
        // Long.MIN_VALUE marks a store that has never been cleaned, so the first run always
        // cleans.
        long lastDate = AutoPilotPrefs.getResourceLastCleanDate(context, Long.MIN_VALUE);
        Calendar curr = Calendar.getInstance();
        if (lastDate != Long.MIN_VALUE) {
            curr.setTimeInMillis(lastDate);
        }
        boolean shouldClean = lastDate == Long.MIN_VALUE || isDifferentDay(curr);
        boolean success = shouldClean && cleanResources();
        if (success) {
            AutoPilotPrefs.setResourceLastCleanDate(context, System.currentTimeMillis());
        }
    }

    /**
     * Despite the local name, this returns true only when today is later than the given date. For
     * example, a last clean on day 40 and today day 41 gives true, the same day gives false, and a
     * clock set back to an earlier day also gives false.
     */
    private boolean isDifferentDay(Calendar currentDate) {
        boolean isSameDay;
        Calendar nowDate = Calendar.getInstance();
        isSameDay =
                nowDate.get(Calendar.YEAR) > currentDate.get(Calendar.YEAR) ||
                        nowDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) &&
                                nowDate.get(Calendar.DAY_OF_YEAR) > currentDate.get(Calendar.DAY_OF_YEAR);
        return isSameDay;
    }

    /**
     * The topic list is built from folders on disk, so only installed topics are checked against
     * both config sources.
     */
    private boolean cleanResources() {
        ArrayList<String> resourcedInstalledTopicIds = ResourceManager.getInstance().listResourceFolders();
        ArrayList<String> resourceInstalledTopics = filterTopicIds(resourcedInstalledTopicIds);

        List<Resource> usefulResources = new ArrayList<>();
        // Add useful for currently loaded configs
        usefulResources.addAll(RemoteConfigManager.getInstance().getResourcesForTopics(resourceInstalledTopics));

        // Add useful resources for local configs
        usefulResources.addAll(AutopilotConfig.getInstance().loadResources(resourceInstalledTopics));

        Logger2.logDebug("TopicsCleaner", "cleanResourceInternal usefulResources = " + usefulResources.toString());

        // Remove useless resources
        return ResourceManager.getInstance().clearUnusedResources(usefulResources);
    }

    /**
     * Only folders whose name starts with "topic-" count as topics; others are neither checked nor
     * listed.
     */
    private ArrayList<String> filterTopicIds(ArrayList<String> folders) {
        ArrayList<String> topicIds = new ArrayList<>();
        for (String folder : folders) {
            if (folder.startsWith("topic-")) {
                topicIds.add(folder);
            }
        }
        return topicIds;
    }
}
