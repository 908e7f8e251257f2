/*
 * The shared work of its member tasks. execute runs once, when the first task starts the group.
 * The outcome is then delivered to every member through a Handler post on the thread that called
 * succeed or fail. Members join through addTask and leave through removeTask; when the last one
 * leaves, the group cancels itself and stops any pending post.
 */
package com.selrotor.booster;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared work of merged tasks; its result is delivered to every task of the group.
 */

public abstract class TaskGroup {
    /**
     * Members in join order. Delivery loops over copies because task.succeed and task.fail remove
     * the task from this list during the loop.
     */
    private final List<Task> tasks = new ArrayList<>();

    //用于标记group任务是否执行完毕
    protected boolean finished = false;

    protected TaskState state = TaskState.INIT;

    /**
     * Holds the post that delivers the result. While it is set, a second succeed or fail schedules
     * no new delivery.
     */
    protected HandlerTimer timer;

    /**
     * 执行任务的具体方法
     */
    protected abstract void execute();

    protected TaskState getState() {
        return state;
    }

    protected final void start() {
        // Later calls, including those from other member tasks, do nothing.
        if (state == TaskState.INIT) {
            state = TaskState.RUNNING;
            execute();
        }
    }

    /**
     * 取消任务（只取消task组中所有任务共有的部分）
     */
    protected void cancel() {
        state = TaskState.CANCELED;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /* package */
    void removeTask(Task task) {
        tasks.remove(task);
        // Cancelling also stops a result post that is still waiting, so a group whose tasks have
        // all been removed delivers nothing.
        if (tasks != null && tasks.isEmpty()) {
            cancel();
        }
    }

    /* package */
    void addTask(Task task) {
        // Null and duplicate tasks are ignored.
        if (task != null && !tasks.contains(task)) {
            tasks.add(task);
        }
    }

    protected void succeed() {
        finished = true;
        state = TaskState.SUCCESS;
        // 通过 Handler 异步回调组内各 task
        if (timer == null) {
            timer = new HandlerTimer();
            // Needs a Looper on the calling thread. Members receive the result on a later loop
            // turn, after succeed has returned.
            timer.schedule(new Runnable() {
                @Override
                public void run() {
                    for (Task task : new ArrayList<>(tasks)) {
                        if (task != null) {
                            task.succeed();
                        }
                    }
                }
            });
        }
    }

    protected void fail(final TaskError error) {
        state = TaskState.FAILED;
        if (timer == null) {
            timer = new HandlerTimer();
            timer.schedule(new Runnable() {
                @Override
                public void run() {
                    for (Task task : new ArrayList<>(tasks)) {
                        if (task != null) {
                            task.fail(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * 将进度分发给组内所有 task。
     *
     * @param percent 进度百分比
     */
    protected void onProgress(float percent) {
        // Progress goes straight to each task on the calling thread, unlike results, which are
        // posted.
        for (Task task : new ArrayList<>(tasks)) {
            if (task != null) {
                task.onProgress(percent);
            }
        }
    }

}
