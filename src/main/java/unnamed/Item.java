/*
 * Displays one line of text inside the item's bounds, with alignment, optional sideways scrolling
 * and partial opacity. setProperty stores the text, color, alignment, font size and scroll
 * settings, and queues a TimeTracker the first time scrolling is turned on. paint either draws
 * straight to the screen or renders into an offscreen image and recolors it pixel by pixel to fade
 * the text. Both routes go through paintText, which works out the aligned position and draws the
 * characters clipped to the item.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * General purpose control that displays a single string of text with optional
 * scrolling and alignment. Text color and size can also be optionally
 * configured at runtime.
 */
public class Item extends Component {

	/** Current text content of this item. */
	protected char[] text;

	/** Current text color. */
	protected int color;

	/** Strategy to use for vertical text alignment. */
	protected int verticalAlign;

	/** Strategy to use for horizontal text alignment. */
	protected int horizontalAlign;

	/** How much the text is scrolled by. */
	private int scrollOffset;

	/** Whether or not to scroll the text. */
	private int scrolling;

	/** Scrolling speed. */
	private int scrollSpeed;

	/** Scrolling interval. */
	private int scrollInterval;

	/** Default font to use. */
	private static Font defaultFont = fontForSize(-1);

	/** Current font to use. */
	protected Font font;

	/** Size of font to create. */
	private int fontSize;

	/**
	 * Starts with empty black text and alignment -1, which paintText treats as left and top.
	 * Scrolling is off, and the shared small font is used, since fontSize -1 also maps to the
	 * small size.
	 */
	public Item() {
		this.text = new char[0];
		this.color = 0;
		this.verticalAlign = -1;
		this.horizontalAlign = -1;
		this.scrollOffset = 0;
		this.scrolling = 0;
		this.scrollSpeed = 20;
		this.scrollInterval = 2500;
		this.font = Item.defaultFont;
		this.fontSize = -1;
	}

	public void setProperty(short code, Object data) {
		switch (code) {
		case 7:
			// A TimeTracker is queued only when scrolling goes from zero to non-zero, so setting a
			// non-zero value again while already scrolling adds no second tracker.
			boolean wasScrolling = (this.scrolling != 0);
			this.scrolling = ((Integer) data).intValue();
			if (!wasScrolling && this.scrolling != 0) {
				Nemo.engine.enqueueAction(new TimeTracker(this));
			}
			break;

		case 1:
			// A String has its placeholders expanded through the settings, and an Integer is read
			// as a resource identifier. Any other type is logged and the current text stays
			// unchanged.
			if (data instanceof String) {
				this.text = Nemo.settings.expandPlaceholders(data.toString()).toCharArray();
			} else if (data instanceof Integer) {
				this.text = readTextResource(((Integer) data));
			} else {
				Nemo.log.log("Text data is unrecognised type: " + data, Logger.ERROR);
			}
			break;

		case 2:
			this.color = ((Integer) data).intValue();
			break;

		case 3:
			this.font = fontForSize(this.fontSize);
			break;

		case 4:
			// The font is rebuilt at once, so later width and height measurements in paintText use
			// the new size.
			this.fontSize = ((Integer) data).intValue();
			this.font = fontForSize(this.fontSize);
			break;

		case 5:
			this.verticalAlign = ((Integer) data).intValue();
			break;

		case 6:
			this.horizontalAlign = ((Integer) data).intValue();
			break;

		case 8:
			this.scrollSpeed = ((Integer) data).intValue();
			break;

		case 9:
			this.scrollInterval = ((Integer) data).intValue();
			break;

		default:
			super.setProperty(code, data);
		}
	}

	/**
	 * Reads the text of a custom resource.
	 * 
	 * @param resourceId identifier of resource to read.
	 * @return text of resource, or empty array if something went wrong.
	 */
	private static char[] readTextResource(Integer resourceId) {
		// Reads as many bytes as the entry's code field gives, until all have arrived, and decodes
		// them as UTF-8. A read failure yields empty text, while a failure to close the stream is
		// rethrown unchecked.
		StreamEntry entry;
		InputStream stream = null;

		try {
			entry = Nemo.storage.readHeader(resourceId);
			stream = entry.stream;
			byte[] data = new byte[entry.code];

			new DataInputStream(stream).readFully(data);

			return (new String(data, "UTF-8")).toCharArray();
		} catch (IOException ex) {
			return new char[0];
		} finally {
			try {
				stream.close();
			} catch (IOException ex) {
				throw new RuntimeException(ex.toString());
			}
		}
	}

	public void paint(Graphics graphics) {
		// A fully transparent item is skipped without touching the graphics state.
		if (super.effectiveAlpha == 0.0F) {
			return;
		}

		if (super.effectiveAlpha == 1.0F) { // Fully opaque: paint directly and restore the clipping rectangle afterwards.
			int oldClipX = graphics.getClipX();
			int oldClipY = graphics.getClipY();
			int oldClipWidth = graphics.getClipWidth();
			int oldClipHeight = graphics.getClipHeight();

			paintText(graphics);

			graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
			return;
		}

		int min, max, step, maxColor, backColor;

		// Which effect do we use to fade the text: lighten or darken?
		if ((this.color & 255) < 127) {
			// Dark text (low byte under 127) is faded over a white background. The table runs from
			// the text's level up to 255, and the alpha byte starts from the scaled effectiveAlpha
			// and steps down as the level nears the white background.
			min = this.color & 255;
			max = 255;

			step = (int) (4294967295.0 * super.effectiveAlpha / (min - max));
			maxColor = (int) (long) (4294967295.0 * super.effectiveAlpha);
			backColor = 16777215;
		} else {
			// Light text is faded over a black background instead. Entry 0 gets alpha zero, and
			// the alpha byte rises with each level up to the text's own level.
			min = 0;
			max = this.color & 255;

			step = (int) (4294967295.0 * super.effectiveAlpha / max);
			maxColor = 0;
			backColor = 0;
		}

		int[] alphaColor = new int[256];

		// Map each gray level of the buffer to the text color with a scaled alpha.
		for (int i = min; i <= max; i++) {
			// Only the top byte of maxColor survives as alpha, joined to the text's RGB, so every
			// covered level paints the text color and differs only in opacity. Entries outside
			// min..max stay zero, which is fully transparent.
			alphaColor[i] = (~0xFFFFFF & maxColor) | (0xFFFFFF & this.color);
			maxColor += step;
		}

		Image buffer = Image.createImage(this.width, this.height);
		Graphics g = buffer.getGraphics();

		// Flood fill the buffer with the contrasting color.
		g.setColor(backColor);
		g.fillRect(0, 0, this.width, this.height);

		// Then draw the text on top of the same background, moved so the item's corner is the buffer's.
		g.translate(-this.posX, -this.posY);
		paintText(g);

		// Extract the raw pixels from the buffer.
		int[] rgb = new int[this.width * this.height];

		buffer.getRGB(rgb, 0, this.width, 0, 0, this.width, this.height);

		for (int i = rgb.length - 1; i >= 0; i--) {
			// Each pixel is looked up by its lowest byte alone, so the gray level rendered over
			// the contrasting background picks that pixel's opacity.
			rgb[i] = alphaColor[rgb[i] & 255];
		}

		// Paint the color-swapped text back to the screen.
		graphics.drawImage( Image.createRGBImage(rgb, this.width, this.height, true), this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Paints the text with appropriate alignment settings.
	 * 
	 * @param graphics
	 *            object to paint with.
	 */
	protected void paintText(Graphics graphics) {
		int drawX = 0;
		int drawY = 0;

		// Determine horizontal offset based on alignment type.
		switch (this.horizontalAlign) {
		case 0:
			// Code 0 centers: for a width of 100 and text 60 wide, drawX is (100 - 60) / 2 = 20.
			// Code 1 right-aligns, and any other value leaves the text at the left edge.
			drawX = (this.width - this.font.charsWidth(this.text, 0, this.text.length)) / 2;
			break;

		case 1:
			drawX = this.width - this.font.charsWidth(this.text, 0, this.text.length);
			break;

		default:
			break;
		}

		// Determine vertical offset based on alignment type.
		switch (this.verticalAlign) {
		case 0:
			// Code 0 centers on the font height, code 1 puts the text at the bottom, and anything
			// else keeps it at the top.
			drawY = (this.height - this.font.getHeight()) / 2;
			break;

		case 1:
			drawY = this.height - this.font.getHeight();
			break;

		default:
			break;
		}

		// Draw the text from offsets read above, clipped to this control.
		graphics.setFont(this.font);
		graphics.setColor(this.color);
		// clipRect intersects with the caller's clip, which is why paint saves and restores the
		// clip around this call.
		graphics.clipRect(this.posX, this.posY, this.width, this.height);

		if (this.scrolling != 0) { // Draw the text twice, to create a continuous stream effect.
			int stringWidth = this.font.charsWidth(this.text, 0, this.text.length);

			// Text that fits is drawn once at its aligned position even while scrolling is on.
			if (stringWidth <= this.width) {
				graphics.drawChars(this.text, 0, this.text.length, this.posX + drawX, this.posY + drawY, Graphics.TOP | Graphics.LEFT);
			} else {
				// The offset is brought into 0..stringWidth-1. For a width of 150 and an offset of
				// -20, the remainder -20 becomes 130, so the copies start at posX + 130 and posX -
				// 20. Horizontal alignment is ignored in this branch.
				this.scrollOffset %= stringWidth;

				if (this.scrollOffset < 0) {
					this.scrollOffset += stringWidth;
				}

				int offset = this.scrollOffset;
				graphics.drawChars(this.text, 0, this.text.length, this.posX + offset, this.posY + drawY, Graphics.TOP | Graphics.LEFT);
				graphics.drawChars(this.text, 0, this.text.length, this.posX + offset - stringWidth, this.posY + drawY, Graphics.TOP | Graphics.LEFT);
			}
		} else { // Draw the text once.
			graphics.drawChars(this.text, 0, this.text.length, this.posX + drawX, this.posY + drawY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Returns the scrolling speed of the specified item. */
	static int getRate(Item item) {
		return item.scrollSpeed;
	}

	/** Returns the scrolling interval of the specified item. */
	static int getInterval(Item item) {
		return item.scrollInterval;
	}

	/** Returns the scrolling state of the specified item. */
	static int getState(Item item) {
		return item.scrolling;
	}

	/** Moves the text of the specified item the specified number of pixels to the left. */
	static void advance(Item item, long pixels) {
		item.scrollOffset -= pixels;
	}

	/**
	 * Converts an integer size into the closest reasonable platform font.
	 * 
	 * @param fontSize
	 *            proposed font size.
	 * @return closest equivalent platform font.
	 */
	private static Font fontForSize(int fontSize) {
		// Codes -1, 0 and 1 pick small, medium and large directly. Any other value is bucketed by
		// magnitude: 9 or less is small, 10 to 12 medium and 13 or more large, so 12 gives medium.
		int config=Font.SIZE_SMALL;
		switch(fontSize) {
		case(0):
			config=Font.SIZE_MEDIUM;
			break;
		case(1): 
			config=Font.SIZE_LARGE;
			break;
		case(-1):
			config=Font.SIZE_SMALL;
			break;
		default: {
			if(fontSize<=9) 
				config=Font.SIZE_SMALL;
			else if(fontSize<13)
				config=Font.SIZE_MEDIUM;
			else {
				config=Font.SIZE_LARGE;
			}
		}
		}
		
		
		return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, config);
	}

}
