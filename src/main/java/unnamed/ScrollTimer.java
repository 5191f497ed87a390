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
	private final ScrollContainer state;

	/** Tracks sub-pixel fractions so we accumulate them over time. */
	private int remainder;

	ScrollTimer(ScrollContainer state) {
		this.state = state;
	}

	public final void execute() {
		if (state.scrollStep != 0 && state.defaultLength != 0) {
			long currentTime = System.currentTimeMillis();
			// Elapsed milliseconds times scrollStep build up, and defaultLength divides them into
			// whole pixels with the leftover kept. For scrollStep 3, 50 ms and defaultLength 40,
			// 150 gives a 3-pixel step and keeps 30.
			this.remainder += this.state.scrollStep * (currentTime - this.lastTime);
			this.lastTime = currentTime;

			// Scroll the area in pixels.
			int step = this.remainder / this.state.defaultLength;
			this.remainder %= this.state.defaultLength;

			// Each axis moves at most step toward zero remaining, so it never overshoots, and an
			// axis with nothing left moves 0.
			int deltaX = (this.state.remainingX > 0 ? Math.min(this.state.remainingX, step) : Math.max(this.state.remainingX, -step));
			int deltaY = (this.state.remainingY > 0 ? Math.min(this.state.remainingY, step) : Math.max(this.state.remainingY, -step));

			this.state.offsetX += deltaX;
			this.state.offsetY += deltaY;
			this.state.remainingX -= deltaX;
			this.state.remainingY -= deltaY;
		} else {
			// A zero speed or length cancels the scroll rather than dividing by zero.
			this.state.remainingX = 0;
			this.state.remainingY = 0;
		}

		this.active = (this.state.remainingX != 0 || this.state.remainingY != 0); // Signal end if we reached the target offset.

		if (!this.active) { // And also reset the pending scroll for the next request.
			this.state.pendingScroll = null;
		}
	}
}
