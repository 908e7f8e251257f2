/*
 * Keeps one tracker per cpid that turns named events into reports through EventReporter, then
 * passes them to registered listeners. trackEvent drops every event while cpid is 0 or no
 * FeastBean is found for it, and otherwise refreshes cid from the bean. List and detail duration
 * events add up elapsed milliseconds across pause and resume pairs, and report whole seconds only
 * on Stop. Force-kill events toggle a flag. Start, pause, resume and force-kill-end events return
 * early, so listeners never hear of them.
 */
package com.selrotor.booster;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.feast.model.request.FeastListResponse;

public class EventTracker2 {
    private int cpid;
    private int cid;
    /**
     * 该应用是否被强制杀掉
     */
    private boolean forceKilled = false;

    private long listStartTime;
    private long detailStartTime;
    private long detailEndTime;
    private long listStopTime;

    private long listDuration = 0;
    private long detailDuration = 0;
    /**
     * Cache of trackers keyed by cpid; it is a raw SparseArray, so get() has to cast on the way
     * out.
     */
    private static SparseArray instances = new SparseArray();
    private List<EventListener> listeners;

    public interface EventListener {
        void onEvent(String event, String category);
    }

    /**
     * Synchronized so two threads asking for a new cpid at once cannot each create a tracker; only
     * this lookup is locked, not trackEvent.
     */
    public static synchronized EventTracker2 get(int cpid) {
        if(instances.get(cpid) == null) {
            instances.append(cpid, new EventTracker2(cpid));
        }
        return (EventTracker2) instances.get(cpid);
    }

    /**
     * Public, so a tracker built directly is not registered in the per-cpid cache and get() will
     * not return it.
     */
    public EventTracker2(int cpid) {
        this.cpid = cpid;
    }

    public void trackEvent(String event) {
        trackEvent(event, null, null);
    }

    public void trackEvent(String event, String category, Map<String,Object> limitedParams) {

        DebugLogger.log("remoteLoggerUtils", "eventName=" + event ,"cpid=" + cpid);

        FeastListResponse.DataBean.FeastBean bean = FeastBeanLoader.findFeastBean(BoosterSdk.getInstance().getContext(), cpid);

        // A cpid of 0 or one with no bean ends the call silently: nothing is reported and no
        // listener is told.
        if (cpid == 0 || bean == null) {
            return;
        }

        cid = bean.getCid();

        // 计时类事件只更新时长后直接返回，不通知监听者
        switch (event) {
            // Start resets the total, so a second Start throws away the time of an unfinished run.
            case "Feast_List_Duration_Start":
                listDuration = 0;
                listStartTime = System.currentTimeMillis();
                DebugLogger.log("craft", "duration_list_start" + listDuration / 1000);
                return;

            case "Feast_List_Duration_Pause":
                // Adds the span since the last Start or Resume to the running total.
                listDuration = System.currentTimeMillis() - listStartTime + listDuration;

                DebugLogger.log("craft", "duration_list_pause" + listDuration / 1000);
                return;

            // Resume only moves the start mark, so time between Pause and Resume is not counted.
            case "Feast_List_Duration_Resume":
                listStartTime = System.currentTimeMillis();
                DebugLogger.log("craft", "duration_list_resume" + listDuration / 1000);
                return;


            case "Feast_Detail_Duration_Start":
                detailDuration = 0;
                detailStartTime = System.currentTimeMillis();
                DebugLogger.log("craft", "duration_detail_start" + detailDuration / 1000);
                return;

            case "Feast_Detail_Duration_Pause":
                detailDuration = detailDuration + System.currentTimeMillis() - detailStartTime;
                DebugLogger.log("craft", "duration_detail_pause" + detailDuration / 1000);
                return;

            case "Feast_Detail_Duration_Resume":
                detailStartTime = System.currentTimeMillis();
                DebugLogger.log("craft", "duration_detail_resume" + detailDuration / 1000);
                return;

            case "Feast_List_Duration_Stop":
                // 停止时刻 列表停留的时间
                listStopTime = System.currentTimeMillis();

                DebugLogger.log("craft", "list_stop:注意" + listStopTime);

                // Example: start at 1000, pause at 4000 gives 3000; resume at 10000 and stop at
                // 12500 gives 3000 + 2500 = 5500 ms.
                listDuration = listStopTime - listStartTime + listDuration;
                DebugLogger.log("craft", "list_duration:注意" + listDuration);
                // Integer division truncates to whole seconds, e.g. 5500 ms becomes "5"; the
                // caller's category is overwritten for Stop events.
                category = String.valueOf(listDuration / 1000);
                EventReporter.getInstance().report(cpid, cid, "Feast_List_Duration", "" + category, limitedParams);
                // Listeners get the reported name without the _Stop suffix, with the seconds as
                // category.
                event = "Feast_List_Duration";
                DebugLogger.log("craft", "duration_list_stop" + listDuration / 1000);
                break;

            case "Feast_Detail_Duration_Stop":
                detailEndTime = System.currentTimeMillis();

                detailDuration = System.currentTimeMillis() - detailStartTime + detailDuration;

                category = String.valueOf(detailDuration / 1000);
                EventReporter.getInstance().report(cpid, cid, "Feast_Detail_Duration", "" + category, limitedParams);
                event = "Feast_Detail_Duration";
                DebugLogger.log("craft", "duration_detail_stop" + detailDuration / 1000);
                break;

            // Sets the flag but reports nothing; the break still lets listeners see the Start
            // event.
            case "Feast_Placement_Forcekill_Start":
                if (!forceKilled) {
                    forceKilled = true;
                }
                break;

            // Clears the flag and returns, so End reaches neither the reporter nor the listeners.
            case "Feast_Placement_Forcekill_End":
                if (forceKilled) {
                    forceKilled = false;
                }
                return;

            // Any other event is reported as given, with the caller's category and params.
            default:
                EventReporter.getInstance().report(cpid, cid, event, category, limitedParams);
                break;
        }

        // Listeners run synchronously on the thread that called trackEvent, in the order they were
        // added.
        if (listeners != null) {
            for (EventListener listener : listeners) {
                DebugLogger.log("remoteLoggerUtils", "remoteLoggerUtils eventBack");
                listener.onEvent(event, category);
            }
        }
    }

    /**
     * Same as addListener.
     */
    public void addEventListener(EventListener listener) {
        addListener(listener);
    }

    /**
     * Null listeners are ignored and the list is created on first use; duplicates are kept, so
     * adding one listener twice delivers each event to it twice.
     */
    public void addListener(EventListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(listener);
        }
    }

}
