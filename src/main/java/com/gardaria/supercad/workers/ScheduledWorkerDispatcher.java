package com.gardaria.supercad.workers;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the scheduled tasks on one daemon thread. A task that fails is reported and keeps its
 * schedule.
 */
public class ScheduledWorkerDispatcher implements IWorkerDispatcher {
	/**
	 * One thread, so tasks run one at a time and a long task delays the others. As a daemon
	 * thread, it does not keep the JVM alive.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "worker-dispatcher");
		thread.setDaemon(true);
		return thread;
	});

	@Override
	public void scheduleTask(Runnable task, long delay, long period) {
		executor.scheduleAtFixedRate(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, delay, period, TimeUnit.MILLISECONDS);
	}
}
