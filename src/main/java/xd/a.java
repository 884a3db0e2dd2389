package xd;

import android.os.Handler;

/**
 * A task run on a scheduler: U takes the task, L0 the scheduler, H0 starts it.
 */
public class a {
    private final Runnable task;
    private Handler scheduler;

    private a(Runnable task) {
        this.task = task;
    }

    public static a U(Runnable task) {
        return new a(task);
    }

    public a L0(Handler scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    public void H0() {
        scheduler.post(task);
    }
}
