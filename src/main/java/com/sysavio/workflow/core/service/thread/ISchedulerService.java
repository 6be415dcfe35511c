package com.sysavio.workflow.core.service.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

/**
 * Runs tasks on a pool of worker threads.
 */
public interface ISchedulerService<T> {

    /** Runs the task once, as soon as a worker is free. */
    Future<T> schedule(Callable<T> task);

    /** Runs the task after initialDelay ms, then every period ms. */
    ScheduledFuture<?> schedule(Runnable task, long initialDelay, long period);

}
