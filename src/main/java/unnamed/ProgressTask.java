/*
 * Advances its ProgressBar's animPosition by 3 and calls scheduleAnimation each time it runs.
 */
package unnamed;

final class ProgressTask extends Action {
	private final ProgressBar owner;

	ProgressTask(ProgressBar owner) {
		this.owner = owner;
	}

	public final void reset() {
		super.active = false;
		// Due 250 ms after queuing. Clearing active makes the queue drop it after one run.
		lastTime = System.currentTimeMillis() + 250L;
	}

	public final void execute() {
		owner.animPosition += 3;
		owner.scheduleAnimation();
	}

	ProgressTask(ProgressBar owner, EmptyHolder ignored) {
		this(owner);
	}
}
