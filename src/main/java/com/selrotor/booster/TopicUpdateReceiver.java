/*
 * Turns topic broadcasts into calls on registered topic stores. The constructor registers a
 * receiver on the application context for four actions. Only a fetch-finished broadcast, which
 * calls onReset, and a ready-to-preload broadcast, which calls onSave, reach dispatchTopicUpdate.
 * Each goes only to stores whose topic ID is in the intent's EXTRA_UPDATE_TOPICS array.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TopicUpdateReceiver {

    private Context context;
    /**
     * Changed only through main-thread posts. A receiver registered without a handler also runs on
     * the main thread, so iteration and changes never overlap.
     */
    private List<AutopilotTopicStore> listeners = new LinkedList<>();

    public TopicUpdateReceiver(Context context) {
        this.context = context.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
        intentFilter.addAction("net.vallara.autopilot.TOPICS_READY_TO_PRELOAD_RESOURCE");
        intentFilter.addAction("net.vallara.autopilot.SESSION_START");
        intentFilter.addAction("net.vallara.autopilot.SESSION_END");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null != intent) {
                    String action = intent.getAction();

                    if (TextUtils.isEmpty(action)) {
                        return;
                    }

                    switch (action) {
                        case "net.vallara.autopilot.CONFIG_FETCH_FINISHED":
                        case "net.vallara.autopilot.TOPICS_READY_TO_PRELOAD_RESOURCE":
                            dispatchTopicUpdate(action, intent);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        this.context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Extras that fail to unpack throw a RuntimeException, which is swallowed. A missing or empty
     * topic array also ends the dispatch with no calls.
     */
    private void dispatchTopicUpdate(String action, Intent intent) {
        String[] updateTopics;
        try {
            updateTopics = intent.getStringArrayExtra("EXTRA_UPDATE_TOPICS");
        } catch (RuntimeException e) {
            return;
        }

        if (updateTopics == null) {
            return;
        }

        List<String> updateTopicList = Arrays.asList(updateTopics);

        if (updateTopicList.size() == 0) {
            return;
        }

        // Stores with no listener are skipped. A store added twice is notified twice, and
        // removeListener drops only its first entry.
        for (AutopilotTopicStore listener : listeners) {
            if (null != listener.getListener()) {
                if (updateTopicList.contains(listener.getTopicId())) {
                    if (action.equals("net.vallara.autopilot.CONFIG_FETCH_FINISHED")) {
                        listener.getListener().onReset();
                    } else if (action.equals("net.vallara.autopilot.TOPICS_READY_TO_PRELOAD_RESOURCE")) {
                        listener.getListener().onSave();
                    }
                }
            }
        }
    }

    /**
     * The add is queued rather than immediate, so a broadcast handled before the post runs does
     * not reach the new store.
     */
    void addListener(final AutopilotTopicStore listener) {
        TaskExecutor.postMain(new Runnable() {
            @Override
            public void run() {
                TopicUpdateReceiver.this.listeners.add(listener);
            }
        });
    }

    void removeListener(final AutopilotTopicStore listener) {
        TaskExecutor.postMain(new Runnable() {
            @Override
            public void run() {
                TopicUpdateReceiver.this.listeners.remove(listener);
            }
        });
    }


}
