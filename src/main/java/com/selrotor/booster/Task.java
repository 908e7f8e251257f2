/*
 * A caller-facing request whose work is shared with the other tasks of its TaskGroup. The
 * constructor joins the group, and start runs the group's work once. The group later calls succeed
 * or fail on each task, which notify the callback and then release the task from its group and
 * dispatcher. A dispatcher may merge tasks through canMerge and setGroup, moving a task into
 * another task's group.
 */
package com.selrotor.booster;

public abstract class Task {
    /**
     * The state of this task only; setGroup copies in the group's state.
     */
    protected TaskState state = TaskState.INIT;
    /**
     * @see com.selrotor.booster.TaskDispatcher
     */
    private Object tag;
    protected TaskGroup group;
    private TaskCallback callback;
    /**
     * 执行定时操作
     */
    private HandlerTimer delayTimer;

    /* package */ TaskDispatcher dispatcher;

    /**
     * group must not be null; the task joins it here.
     */
    protected Task(TaskGroup group) {
        this.group = group;
        this.group.addTask(this);
    }

    protected TaskGroup getDispatcherGroup() {
        return group;
    }


    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * @see com.selrotor.booster.TaskGroup#start()
     */
    public void start() {
        // Only a task in INIT triggers the group, and TaskGroup.start executes only once, so
        // starting several tasks of one group runs the work a single time.
        if (state == TaskState.INIT) {
            state = TaskState.RUNNING;
            group.start();
        }
    }

    /**
     * 解除绑定关系，使用 dispatcher 和 group.
     */
    private void release() {
        // Clearing the callback means a task released by cancel reports nothing if its group
        // finishes later.
        callback = null;
        // Removing the last task cancels the group.
        group.removeTask(this);
        if (dispatcher != null) {
            dispatcher.finish(this);
        }
        if (delayTimer != null) {
            delayTimer.cancel();
        }
    }

    /**
     * @see com.selrotor.booster.TaskGroup#cancel()
     */
    public void cancel() {
        // Unlike succeed and fail, cancel calls no callback.
        state = TaskState.CANCELED;
        release();
    }

    /**
     * 获取标签
     * @see com.selrotor.booster.TaskDispatcher
     */
    public Object getTag() {
        return tag;
    }

    /**
     * 设置标签
     * @see com.selrotor.booster.TaskDispatcher
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 判断是否可以合并这两个任务
     */
    public boolean canMerge(Task other) {
        // The base class never merges, so each task keeps its own list unless a subclass overrides
        // this.
        return false;
    }

    /**
     * 合并后，会自动设置分发组为新加入的组中
     */
    /* package */ void setGroup(TaskGroup group) {
        // Leaving the old group cancels it if this was its last task. The task then takes the new
        // group's state, e.g. RUNNING when it joins a group that has started, so a later start
        // does not run the work again.
        this.group.removeTask(this);
        this.group = group;
        state = this.group.getState();
        this.group.addTask(this);
    }

    protected void succeed() {
        state = TaskState.SUCCESS;
        if (callback != null) {
            callback.onSuccess();
        }
        release();
    }

    protected void fail(TaskError error) {
        state = TaskState.FAILED;
        if (callback != null) {
            callback.onFailure(error);
        }
        release();
    }

    /**
     * 由 TaskGroup 分发给组内每个 task 的进度。
     * @see com.selrotor.booster.TaskGroup#onProgress(float)
     */
    protected void onProgress(float progress){

    }
}
