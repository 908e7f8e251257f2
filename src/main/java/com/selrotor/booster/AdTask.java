package com.selrotor.booster;

/**
 * One piece of ad work run by an AdTaskRunner: it starts once, then ends once, as a success, a
 * failure or a cancel. Outcomes after the end are dropped.
 */
public abstract class AdTask {
    private TaskState state = TaskState.INIT;
    private AdTaskRunner runner;

    void setRunner(AdTaskRunner runner) {
        this.runner = runner;
    }

    public TaskState getState() {
        return state;
    }

    void start() {
        if (state == TaskState.INIT) {
            state = TaskState.RUNNING;
            onStart();
        }
    }

    protected abstract void onStart();

    protected void onSuccess() {
        if (state == TaskState.RUNNING) {
            state = TaskState.SUCCESS;
            if (runner != null) {
                runner.notifySuccess();
            }
        }
    }

    protected void onFailure(AdError2 error) {
        if (state == TaskState.RUNNING) {
            state = TaskState.FAILED;
            if (runner != null) {
                runner.notifyFailure(error);
            }
        }
    }

    public void cancel() {
        if (state == TaskState.INIT || state == TaskState.RUNNING) {
            state = TaskState.CANCELED;
        }
    }
}
