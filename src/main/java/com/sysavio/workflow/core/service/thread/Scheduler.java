/*
 * Wraps a ScheduledThreadPoolExecutor whose core size is at least one and whose threads are
 * daemons. Both schedule methods first check how many tasks wait in the executor's queue and
 * refuse the new one when the limit is reached. A repeating task stays in that queue between runs,
 * so each one keeps counting toward the limit.
 */
package com.sysavio.workflow.core.service.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named pool of worker threads that holds at most maxTaskNumber waiting tasks.
 */
public class Scheduler<T> implements ISchedulerService<T> {

    private final String name;
    private final int maxTaskNumber;
    private final ScheduledThreadPoolExecutor executor;

    public Scheduler(final String name, int initialWorkerSize, int maxTaskNumber) {
        this.name = name;
        this.maxTaskNumber = maxTaskNumber;
        // One counter for the whole pool numbers its threads name-1, name-2 and so on.
        final AtomicInteger count = new AtomicInteger();
        // An initialWorkerSize of zero or less still gives one worker.
        this.executor = new ScheduledThreadPoolExecutor(Math.max(1, initialWorkerSize), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon workers do not keep the JVM alive once other threads end.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @Override
    public Future<T> schedule(Callable<T> task) {
        checkCapacity();
        return executor.submit(task);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable task, long initialDelay, long period) {
        checkCapacity();
        // Delay and period are in milliseconds, and runs are spaced from their start times.
        return executor.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    private void checkCapacity() {
        // A maxTaskNumber of zero or less means no limit. With a limit of 2 and two tasks already
        // queued, a third call throws RejectedExecutionException.
        if (maxTaskNumber > 0 && executor.getQueue().size() >= maxTaskNumber) {
            throw new RejectedExecutionException("Scheduler " + name + " already holds " + maxTaskNumber + " tasks");
        }
    }
}
