package com.selrotor.booster;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs lists of merged tasks, each list sharing one group. At most maxConcurrent lists run at
 * once, and the rest wait in order.
 */
public class TaskDispatcher {

    /**
     * The first task of each list decides what later tasks merge into it.
     */
    private List<List<Task>> workList;
    private List<List<Task>> waitList;

    private HandlerTimer scheduleTimer;

    private int maxConcurrent;
    private boolean autoDispatch;

    private boolean paused;

    /**
     * 默认自动调度，最大并发数是10
     */
    public TaskDispatcher() {
        this(10);
    }

    /**
     * 默认自动调度
     *
     * @param maxConcurrent 最大 并发数
     */
    public TaskDispatcher(final int maxConcurrent) {
        this(maxConcurrent, true);
    }

    /**
     * @param maxConcurrent 最大 并发数
     * @param autoDispatch  自动调度
     */
    public TaskDispatcher(final int maxConcurrent, boolean autoDispatch) {
        this.maxConcurrent = maxConcurrent;
        // Only the initial capacity. The limit itself is enforced in dispatch.
        workList = new ArrayList<List<Task>>(maxConcurrent);
        waitList = new ArrayList<List<Task>>();
        this.autoDispatch = autoDispatch;
    }

    public void enqueue(Task task) {
        enqueue(task, false);
    }

    /**
     * The task is merged into a matching list of the work list or else of the wait list;
     * without a match it becomes a new list at the tail of the wait list.
     * <p>
     * If jumpy, the wait list entry holding the task is moved to the head of the wait list.
     * Nothing is enqueued if the task was merged into the work list.
     *
     * @param task  : a single task
     * @param jumpy : as head if true
     */
    public void enqueue(Task task, boolean jumpy) {
        if (task == null) return;
        // Set before merging, so a task merged into a running list can still remove itself through
        // finish.
        task.dispatcher = this;
        int position = findMatchingList(task, workList);
        if (position < 0) {
            position = findMatchingList(task, waitList);
            if (position < 0) {
                // Index of the newly appended list, so the jumpy move below also applies to it.
                position = waitList.size();
                List<Task> list = new ArrayList<Task>();
                list.add(task);
                waitList.add(list);
            }
            if (jumpy) {
                if (position != 0) {
                    List<Task> targetList = waitList.remove(position);
                    waitList.add(0, targetList);
                }
            }
            Logger2.logDebug("Wait List:" + waitList.size() + "  Work List:" + workList.size());
            dispatchIfAuto();
        }
    }

    private void dispatchIfAuto() {
        if (autoDispatch) {
            dispatch();
        }
    }

    protected void dispatch() {
        if (!paused) {
            // Moves whole lists from the head of the wait list. With maxConcurrent 10 and 3
            // running, up to 7 lists start.
            while (workList.size() < maxConcurrent && waitList.size() > 0) {
                List<Task> list = waitList.get(0);
                waitList.remove(0);
                workList.add(list);
                // Iterates a copy, since a task may leave the list while starting. Every task
                // calls start, but the shared group executes only once.
                for (Task task : new ArrayList<Task>(list)) {
                    task.start();
                    Logger2.logDebug("Start task:" + task);
                }
            }
            Logger2.logDebug("Wait List:" + waitList.size() + "  Work List:" + workList.size());
        }
    }

    /**
     * @param from 从哪取出的 task
     * @return 是否找到并移除了 task
     */
    private boolean removeTask(Task task, List<List<Task>> from) {
        List<Task> list = null;
        boolean found = false;
        for (List<Task> tasks : from) {
            if (tasks.contains(task)) {
                list = tasks;
                list.remove(task);
                found = true;
                break;
            }
        }

        // 如果队列为空，则丢弃这个Group。
        if (found && list.isEmpty()) {
            from.remove(list);
        }
        return found;
    }

    /**
     * 找到任务对应的组中的下标，找到时把任务合并进该组
     *
     * @return 下标，未找到时为 -1
     */
    private int findMatchingList(Task task, List<List<Task>> lists) {
        // Compares only against each list's first task. On a match, the task also moves into that
        // list's group.
        for (int i = 0; i < lists.size(); i++) {
            List<Task> list = lists.get(i);
            if (!list.isEmpty()) {
                Task head = list.get(0);
                if (task.canMerge(head)) {
                    task.setGroup(head.getDispatcherGroup());
                    list.add(task);
                    return i;
                }
            }
        }
        return -1;
    }

    public void finish(Task task) {
        // The work list is searched first, since a task sits in at most one list.
        if (!removeTask(task, workList)) {
            removeTask(task, waitList);
        }

        if (workList.isEmpty() && waitList.isEmpty()) {
            Logger2.logDebug("Task dispatcher becomes empty.");
        }

        /**
         * 定时检查
         */
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
        }
        scheduleTimer = new HandlerTimer();
        scheduleTimer.schedule(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }

    public List<Task> findTasksByTag(Object tag) {
        List<Task> result = new ArrayList<Task>();
        for (List<Task> tasks : workList) {
            for (Task task : tasks) {
                // Null tags never match, so cancelByTag(null) cancels nothing.
                if (task.getTag() != null && task.getTag().equals(tag)) {
                    result.add(task);
                }
            }
        }
        for (List<Task> tasks : waitList) {
            for (Task task : tasks) {
                if (task.getTag() != null && task.getTag().equals(tag)) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    public void cancelByTag(Object tag) {
        // Collected first because each cancel removes its task from these lists.
        List<Task> tasks = findTasksByTag(tag);
        for (Task task : tasks) {
            task.cancel();
        }
    }
}
