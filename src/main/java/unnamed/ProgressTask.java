package unnamed;

final class ProgressTask extends Action {
	private final ProgressBar owner;

	private ProgressTask(ProgressBar owner) {
		this.owner = owner;
	}

	public final void reset() {
		super.keep = false;
		dueTime = System.currentTimeMillis() + 250L;
	}

	public final void execute() {
		owner.animPosition += 3;
		owner.notifyFinished();
	}

	ProgressTask(ProgressBar owner, EmptyHolder ignored) {
		this(owner);
	}
}
