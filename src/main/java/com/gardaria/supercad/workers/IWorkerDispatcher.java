package com.gardaria.supercad.workers;

/**
 * Runs tasks in the background.
 */
public interface IWorkerDispatcher {
	/** Runs the task after delay ms, then every period ms. */
	void scheduleTask(Runnable task, long delay, long period);
}
