/*
 * Paints its children shifted by a scroll offset and clipped to its own bounds, optionally over a
 * background color. Setting the background through property 1 calls onAlphaChanged, which decides
 * whether children carry the area's opacity themselves or are painted opaque. paint either draws
 * the children through a translated Graphics, or renders them into an offscreen image whose alpha
 * is replaced as a whole before it is drawn at the area's position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Encapsulates the painting offsets of a scrolling area.
 */
public class ScrollableWidget extends Component {

	/** Background color to paint behind child controls. */
	private Integer background;

	/** Current horizontal offset. */
	protected int offsetX;

	/** Current vertical offset. */
	protected int offsetY;

	public ScrollableWidget() {
	}

	public void setProperty(short code, Object data) {
		switch (code) {
		case 1:
			this.background = (Integer) data;
			onAlphaChanged();
			break;

		default:
			super.setProperty(code, data);
			break;
		}
	}

	/** Updates the display properties of all children to reflect effects applied to this area. */
	protected final void onAlphaChanged() {
		for (int i = 0; i < this.children.length; i++) {
			Component cell = this.children[i];

			// With a background the children are painted opaque into a buffer that is faded as a whole.
			if (this.background == null) {
				cell.alpha = super.effectiveAlpha;
			} else {
				cell.alpha = 1.0f;
			}

			// Each child gets property -5 with no data once its alpha is set, in the same pass.
			cell.setProperty((short) -5, null);
		}
	}

	public void paint(Graphics graphics) {
		if (super.effectiveAlpha == 0.0f) {
			return;
		}

		if (super.effectiveAlpha == 1.0f || this.background == null) {
			// Opaque, or no background: translate the children to our painting offset and paint them directly.
			int oldClipX = graphics.getClipX();
			int oldClipY = graphics.getClipY();
			int oldClipWidth = graphics.getClipWidth();
			int oldClipHeight = graphics.getClipHeight();

			graphics.clipRect(this.posX, this.posY, this.width, this.height);
			// Translating by position minus offset puts content coordinate (offsetX, offsetY) at
			// the area's top-left corner. The reverse translate below must match exactly, because
			// Graphics keeps no saved state.
			graphics.translate(this.posX - this.offsetX, this.posY - this.offsetY);

			paintChildren(graphics);

			graphics.translate(this.offsetX - this.posX, this.offsetY - this.posY);
			graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		} else {
			Image buffer = Image.createImage(width, height);
			
			Graphics bufferGraphics=buffer.getGraphics();

			// Shift the buffer so that the scrolled area starts at its origin.
			bufferGraphics.translate(-this.offsetX, -this.offsetY);

			paintChildren(bufferGraphics);

			// Paint the entire buffer at once, but at reduced opacity.
			// For an effectiveAlpha of 0.5, the alpha byte is (int) 127.5 = 127, giving
			// 0x7F000000, which replaces the alpha of every pixel in the buffer.
			int shiftedAlpha = (int) (0xFF * super.effectiveAlpha) << 24;
			int[] rgb = new int[buffer.getWidth() * buffer.getHeight()];

			buffer.getRGB(rgb, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());

			for (int i = rgb.length - 1; i >= 0; i--) {
				rgb[i] = shiftedAlpha | (0xFFFFFF & rgb[i]);
			}

			graphics.drawImage(Image.createRGBImage(rgb, buffer.getWidth(), buffer.getHeight(), true), this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Paints all child controls with current offsets taken into account.
	 * 
	 * @param graphics the object to paint with.
	 */
	private void paintChildren(Graphics graphics) {
		// Fill in a background if we have one.
		if (this.background != null) {
			graphics.setColor(this.background);
			// In the translated coordinates, filling at the offsets covers exactly the visible
			// width and height of the area.
			graphics.fillRect(this.offsetX, this.offsetY, this.width, this.height);
		}

		// The clip is read after translation, so it is in the same content coordinates as each
		// child's position.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();

		// Children whose bounds miss the clip rectangle are not painted. A child whose right or
		// bottom edge lies exactly on the clip's left or top edge is still painted.
		for (int i = 0; i < this.children.length; i++) {
			Component child = this.children[i];

			// Skip children that are completely off-screen.
			if (child.posX < clipX + clipWidth && child.posX + child.width >= clipX && child.posY < clipY + clipHeight && child.posY + child.height >= clipY) {
				child.paint(graphics);
			}
		}
	}

}
