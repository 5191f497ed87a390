/*
 * Placeholder component that starts invisible and draws nothing when painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a completely empty control.
 */
public final class EmptyWidget extends Component {

	public EmptyWidget() {
		this.visible = false;
	}

	public final void paint(Graphics graphics) {
		// Nothing to paint.
	}

}
