package com.selrotor.booster;

/**
 * Runs one AdTask and hears its outcome. A subclass passes the outcome on by overriding
 * notifySuccess and notifyFailure and calling super.
 */
public class AdTaskRunner {
    private final AdTask task;
    private boolean finished;

    public AdTaskRunner(AdTask task) {
        this.task = task;
        task.setRunner(this);
    }

    public AdTask getTask() {
        return task;
    }

    public void start() {
        task.start();
    }

    public boolean isFinished() {
        return finished;
    }

    protected void notifySuccess() {
        finished = true;
    }

    protected void notifyFailure(AdError2 error) {
        finished = true;
    }

    /** Cancels the task; its outcome is no longer reported. */
    public void stop() {
        finished = true;
        task.cancel();
    }
}
