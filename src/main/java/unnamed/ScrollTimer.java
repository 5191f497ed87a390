/*
 * Advances a ScrollContainer's offsets toward its target a few pixels per run. Once nothing
 * remains, it marks itself inactive and clears the pending scroll.
 */
package unnamed;

/**
 * Calculates the effective scrolling offset of the container on a timer.
 */
final class ScrollTimer extends Action {

	/** The viewports that we calculate the offsets for. */
	private final ScrollContainer container;

	/** Tracks sub-pixel fractions so we accumulate them over time. */
	private int remainder;

	ScrollTimer(ScrollContainer container) {
		this.container = container;
	}

	public final void execute() {
		if (container.scrollSpeed != 0 && container.scrollInterval != 0) {
			long currentTime = System.currentTimeMillis();
			// Elapsed milliseconds times scrollSpeed build up, and scrollInterval divides them into
			// whole pixels with the leftover kept. For scrollSpeed 3, 50 ms and scrollInterval 40,
			// 150 gives a 3-pixel step and keeps 30.
			this.remainder += this.container.scrollSpeed * (currentTime - this.lastTime);
			this.lastTime = currentTime;

			// Scroll the area in pixels.
			int step = this.remainder / this.container.scrollInterval;
			this.remainder %= this.container.scrollInterval;

			// Each axis moves at most step toward zero remaining, so it never overshoots, and an
			// axis with nothing left moves 0.
			int deltaX = (this.container.remainingX > 0 ? Math.min(this.container.remainingX, step) : Math.max(this.container.remainingX, -step));
			int deltaY = (this.container.remainingY > 0 ? Math.min(this.container.remainingY, step) : Math.max(this.container.remainingY, -step));

			this.container.offsetX += deltaX;
			this.container.offsetY += deltaY;
			this.container.remainingX -= deltaX;
			this.container.remainingY -= deltaY;
		} else {
			// A zero speed or length cancels the scroll rather than dividing by zero.
			this.container.remainingX = 0;
			this.container.remainingY = 0;
		}

		this.active = (this.container.remainingX != 0 || this.container.remainingY != 0); // Signal end if we reached the target offset.

		if (!this.active) { // And also reset the pending scroll for the next request.
			this.container.pendingScroll = null;
		}
	}
}
