package com.sysavio.watchpoint.pmm.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Tasks to run once the PMM platform has started (all its services registered).
 */
public final class PostStart {

	private static final Logger logger = Logger.getLogger(PostStart.class);

	private static final PostStart instance = new PostStart();

	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private boolean started;

	private PostStart() {
	}

	public static PostStart getInstance() {
		return instance;
	}

	/**
	 * Queues the task for the end of the platform start; when the platform has already started,
	 * the task runs at once if runIfStarted is set, else it is dropped.
	 */
	public void register(Runnable task, boolean runIfStarted) {
		synchronized (this) {
			if (!started) {
				tasks.add(task);
				return;
			}
		}
		if (runIfStarted) {
			run(task);
		} else {
			logger.debug("Platform already started, task not run: " + task);
		}
	}

	/**
	 * Runs the queued tasks; called by the platform when it has started.
	 */
	public void started() {
		List<Runnable> queued;
		synchronized (this) {
			started = true;
			queued = new ArrayList<Runnable>(tasks);
			tasks.clear();
		}
		for (Runnable task : queued) {
			run(task);
		}
	}

	/**
	 * Called by the platform when it stops; later tasks wait for the next start.
	 */
	public synchronized void stopped() {
		started = false;
	}

	private void run(Runnable task) {
		try {
			task.run();
		} catch (RuntimeException e) {
			logger.error("Post-start task failed", e);
		}
	}
}
