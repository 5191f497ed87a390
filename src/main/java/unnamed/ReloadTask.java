/*
 * Runs the canvas's process step and lets other threads block in awaitCompletion until it has
 * finished.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class ReloadTask extends Action {
	private volatile boolean completed;

	public final void execute() {
		try {
			active = true;
			Nemo.canvas.process();
		} finally {
			// Waiters are released in finally, so they wake even if process throws.
			markCompleted();
		}
	}

	public final synchronized void awaitCompletion() throws InterruptedException {
		while (!completed) {
			wait();
		}
	}

	private synchronized void markCompleted() {
		completed = true;
		notifyAll();
	}
}
