package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scrolling area that places the centres of its children evenly on a
 * circle, the first at the top and the others clockwise.
 */
public final class RadialLayout extends ScrollableWidget {

	public void paint(Graphics graphics) {
		int radius = Math.min(this.width, this.height) / 2;
		for (int i = 0; i < this.children.length; i++) {
			Component child = this.children[i];
			double angle = 2 * Math.PI * i / this.children.length;
			int ring = radius - Math.max(child.width, child.height) / 2;
			child.posX = this.width / 2 + (int) (ring * Math.sin(angle)) - child.width / 2;
			child.posY = this.height / 2 - (int) (ring * Math.cos(angle)) - child.height / 2;
		}
		super.paint(graphics);
	}
}
