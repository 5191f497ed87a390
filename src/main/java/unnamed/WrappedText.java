package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * WrappedText is responsible for "wrap around" text.  Lines are wrapped
 * at spaces so that they fit in the component width.  A newline
 * character ends a line.
 * <p>
 * Unless the item is scrollable, its height is set to fit all lines.
 * The text can be vertically and horizontally aligned, or justified.
 */
public final class WrappedText extends Item
{
	// fields	------------------------------------------------
	
	/** Whether this item is scrollable **/
	private boolean scrollable;
	
	/** An array of the widths of the characters, shifted by one; the first of each line holds its offset **/
	private int[] charWidths;

	/** The start and end character index of each line **/
	private Vector lines;
	
	// public api	----------------------------------------------

	/**
	 * Sets a property, and resets the layout if needed
	 * @param key
	 * @param value
	 */
	public void setProperty(short key, Object value)
	{
		// inherit
		super.setProperty(key, value);

		// catch specific keys 
		switch(key)
		{
			case -4:
				if(value != null) { this.scrollable = true; }
				break;
			
			case -3:
			case 1:
			case 4:
			case 6:
				this.lines = null; 
				break;						
		}
	}
	
	/** 
	 * Lays out (if needed) and draws the lines
	 */
	protected final void paintText(Graphics g) 
	{
		// layout
		if(this.lines == null)
		{
			// init
			int lastLineStart = 0;
			int lastSpace = -1;
			int currentWidth = 0;
			this.charWidths = new int[this.text.length + 1];
			this.lines = new Vector();
			
			// for all characters
			for(int i = 0; i < this.text.length; i++)
			{
				// get current
				char ci = this.text[i];
				int ciWidth = this.font.charWidth(ci);
				
				// store, and advance width
				this.charWidths[i+1] = ciWidth;
				currentWidth += ciWidth;
				
				// set pos to last space
				if(ci == ' ')
				{
					lastSpace = i;
				}
				
				// newline -> fill line
				if(ci == '\n')
				{
					lastSpace = i;
					currentWidth = this.width;
				}
				
				// wrapped line
				if((currentWidth >= this.width) && (lastSpace >= lastLineStart))
				{
					// add 
					this.lines.addElement(new IntPair(lastLineStart, lastSpace));
					this.layoutLine(lastLineStart, lastSpace, false);
					
					// reset
					currentWidth = 0;
					lastLineStart = lastSpace + 1; // unallocated, starts here
					i = lastSpace; // continue processing at this point
				}			
			}
			
			// last line
			if(lastLineStart < this.text.length)
			{
				this.lines.addElement(new IntPair(lastLineStart, this.text.length));
				this.layoutLine(lastLineStart, this.text.length, true);
			}
			
			// set depth
			if(!this.scrollable)
			{
				this.height = this.font.getHeight() * this.lines.size();
			}
		}
		
		//	draw the lines
		int lineHeight = this.font.getHeight();
		int heightMod = 0;
		
		// adjust because we are not filling height of container
		switch(this.verticalAlign)
		{
			case 0: 	heightMod =  (this.height - (lineHeight * this.lines.size())) / 2; break;
			case 1: 	heightMod = this.height - (lineHeight * this.lines.size()); break;
		}
		
		// set color and so forth
		g.setFont(this.font);
		g.setColor(this.color);
		g.clipRect(this.posX, this.posY, this.width, this.height);
		
		// get clip boundaries
		int startLine = (g.getClipY() - (this.posY + heightMod)) / lineHeight;
		if(startLine < 0) { startLine = 0; }
		if(startLine >= this.lines.size()) { return; } // not here
		
		int endLine = (g.getClipY() + g.getClipHeight() - (this.posY + heightMod)) / lineHeight;
		if(endLine < startLine) { endLine = startLine; }
		if(endLine >= this.lines.size()) { endLine = this.lines.size() - 1; }
		
		// set position
		int y = this.posY + heightMod + (startLine * lineHeight);
		
		// iterate the visible lines
		for(int i = startLine; i <= endLine; i++)
		{
			// get range
			IntPair range = (IntPair)this.lines.elementAt(i);
			
			// move along x-axis, based on charWidths
			int x = this.posX;
			
			for(int j = range.x; j < range.y; j++)
			{
				// increment by previous
				x += this.charWidths[j];
				
				// output
				g.drawChar(this.text[j], x , y, Graphics.LEFT | Graphics.TOP);
			}
			
			// next line
			y += lineHeight;
		}
	}
	
	/**
	 * Adjusts based on horizontal alignment
	 * @param start	the start char
	 * @param end		the end char
	 * @param last	is the end of text
	 */
	private void layoutLine(int start, int end, boolean last)
	{
		// init 
		int spaces = 0;
		int characterWidth = 0;
		
		// spaces!
		for(int i = start; i < end; i++)
		{
			if(this.text[i] == ' ')
			{
				spaces++;
			}
			
			// sum widths
			characterWidth += this.charWidths[i + 1];
		}
		
		// alignment
		switch(this.horizontalAlign)
		{
			case 0: 
				this.charWidths[start] = (this.width - characterWidth) / 2; 
				break;
			
			case 1: 
				this.charWidths[start] = this.width - characterWidth; 
				break;
				
			default:
				this.charWidths[start] = 0; 
				break;
		}
		
		// justification
		if((this.horizontalAlign == 2) && (spaces > 0) && !last)
		{
			// fill width
			int extraSpace = (this.width - characterWidth) / spaces;
			
			// start padding the output 
			for(int i = start; i < end; i++)
			{
				if(this.text[i] == ' ')
				{
					this.charWidths[i + 1] += extraSpace;
				}
			}
		} 
	}
	
}
