/*
 * Starts the window lazily on its own daemon thread and hands each task to its GL thread. The
 * caller blocks until the task ends, then gets its value back or its failure rethrown.
 */
package supercad;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/** One hidden libGDX window for the whole test JVM; {@link #onGl} runs code on its GL thread. */
public final class GdxTestSupport {
	/**
	 * Non-null once a start has begun; create() counts it down.
	 */
	private static CountDownLatch started;

	private GdxTestSupport() {
	}

	private static synchronized void start() throws InterruptedException {
		if (started == null) {
			started = new CountDownLatch(1);
			// Lwjgl3Application's constructor runs the window loop and does not return while the
			// window lives, so it gets a daemon thread that cannot keep the JVM alive.
			Thread t = new Thread(() -> {
				Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
				config.setInitialVisible(false);
				config.setWindowedMode(64, 64);
				config.disableAudio(true);
				new Lwjgl3Application(new ApplicationAdapter() {
					@Override
					public void create() {
						started.countDown();
					}
				}, config);
			}, "gdx-test");
			t.setDaemon(true);
			t.start();
		}
		// Later calls find the latch already at zero and go on at once.
		if (!started.await(30, TimeUnit.SECONDS))
			throw new IllegalStateException("libGDX window did not start");
	}

	public static void onGl(Runnable r) {
		onGl(() -> {
			r.run();
			return null;
		});
	}

	public static <T> T onGl(Callable<T> c) {
		// Slot 0 receives the task's value and slot 1 anything it throws.
		Object[] result = new Object[2];
		try {
			start();
			CountDownLatch done = new CountDownLatch(1);
			Gdx.app.postRunnable(() -> {
				try {
					result[0] = c.call();
				} catch (Throwable e) {
					result[1] = e;
				}
				// Counted down after the catch, so the caller is released even when the task
				// fails.
				done.countDown();
			});
			if (!done.await(60, TimeUnit.SECONDS))
				throw new IllegalStateException("GL task timed out");
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// Unchecked exceptions and errors are rethrown as they are; checked ones are wrapped in a
		// RuntimeException.
		if (result[1] instanceof RuntimeException re)
			throw re;
		if (result[1] instanceof Error er)
			throw er;
		if (result[1] != null)
			throw new RuntimeException((Throwable) result[1]);
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}
}
