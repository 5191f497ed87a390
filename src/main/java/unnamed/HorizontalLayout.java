package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scrolling area that places its children side by side, from left
 * to right in the order of their identifiers.
 */
public final class HorizontalLayout extends ScrollableWidget {

	public void paint(Graphics graphics) {
		int x = 0;
		for (int i = 0; i < this.children.length; i++) {
			this.children[i].posX = x;
			x += this.children[i].width;
		}
		super.paint(graphics);
	}
}
