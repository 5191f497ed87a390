package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * A scrolling area that scrolls its selected child into view,
 * moving on a <code>ScrollTimer</code> at the configured speed.
 */
public final class ScrollContainer extends ScrollableWidget {

	/** Scroll speed: pixels moved per scrollInterval milliseconds. */
	int scrollSpeed = 1;

	/** Milliseconds in which scrollSpeed pixels are moved. */
	int scrollInterval = 5;

	/** Horizontal distance left to scroll. */
	int remainingX;

	/** Vertical distance left to scroll. */
	int remainingY;

	/** The timer moving the offsets, or null when none runs. */
	ScrollTimer pendingScroll;

	public void setProperty(short code, Object data) {
		switch (code) {
		case 2:
			this.scrollSpeed = ((Integer) data).intValue();
			break;

		case 3:
			this.scrollInterval = ((Integer) data).intValue();
			break;

		default:
			super.setProperty(code, data);
			if (code == -11) {
				scrollToSelected();
			}
			break;
		}
	}

	/** Sets the remaining distances so that the selected child ends up inside the visible area. */
	private void scrollToSelected() {
		Component child = getSelectedChild();
		if (child == null) {
			return;
		}

		int targetX = this.offsetX + this.remainingX;
		int targetY = this.offsetY + this.remainingY;
		targetX = Math.max(Math.min(targetX, child.posX), child.posX + child.width - this.width);
		targetY = Math.max(Math.min(targetY, child.posY), child.posY + child.height - this.height);
		this.remainingX = targetX - this.offsetX;
		this.remainingY = targetY - this.offsetY;

		if ((this.remainingX != 0 || this.remainingY != 0) && this.pendingScroll == null) {
			this.pendingScroll = new ScrollTimer(this);
			Nemo.engine.enqueueAction(this.pendingScroll);
		}
	}
}
