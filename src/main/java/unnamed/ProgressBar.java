package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A component showing the amount of the task executed
 */
public final class ProgressBar extends Component
{
    /**
     * The tag matched against progress requests
     */
    private short tag;

    /**
     * The current value, -1 when indefinite
     */
    private float progress = 0.0f;

    /**
     * The bar's color
     */
    private Integer barColor = null;

    /**
     * THe background color
     */
    private Integer backgroundColor = null;

    /**
     * The text to show above the progress bar
     */
    private String text = null;

    /**
     * The text color
     */
    private int textColor = 0x888888;

    /**
     * The default text font
     */
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * The current animation position
     */
    int animPosition;
    
    
    /**
     * Sets the parameter value
     */
    public final void setProperty(short token, Object value)
    {
        switch (token)
        {
            case 1: // tag
                this.tag = ((Short)value).shortValue();
                break;
            case 2: // progress
                this.progress = ((Float)value).floatValue();
                if (this.progress == -1f)
                {
                    this.animPosition = 0;
                    this.scheduleAnimation();
                }
                break;
            case 3: // bar color
                this.barColor = (Integer)value;
                break;
            case 4: // background color
                this.backgroundColor = (Integer)value;
                break;
            case 5: // text
                this.text = (String)value;
                break;
            case 6: // text color
                this.textColor = ((Integer)value).intValue();
                break;
            case 8: // text size
                switch ( ((Integer)value).intValue() )
                {
                    case -1:
                        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        break;
                    case 0:
                        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                        break;
                    case 1:
                        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                        break;
                }
                break;
            default:
                super.setProperty(token, value);
                break;
        }
    }
    
    
    /**
     * Handles progress update events
     */
    public final void dispatchEvent(Event event)
    {
        super.dispatchEvent(event);
        
        if (event.type == 104)
        {
            this.progress = 0;
        } 
        else if (event instanceof SetFloatRequest)
        {
            SetFloatRequest progressRequest = (SetFloatRequest)event;
            if (progressRequest.target == this || progressRequest.code == this.tag)
            {
                this.progress = progressRequest.value;
                if (this.progress == -1f)
                {
                    this.animPosition = 0;
                    this.scheduleAnimation();
                }
                event.handled = true;
            }
        }
    }
    
    
    /**
     * Draws the component
     */
    public final void paint(Graphics g)
    {
        if (this.effectiveAlpha <= 0)
        {
            // nothing to draw when fully transparent
            return;
        }
        
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        
        g.clipRect(posX, posY, width, height);

        // background
        if (backgroundColor != null)
        {
            g.setColor(backgroundColor.intValue());
            g.fillRect(posX, posY, width, height);
        }
        
        // progress
        if (this.progress == -1f)
        {
            // the bar is indefinite, we need to animate
            if (barColor != null)
            {
                int barPosition = animPosition % width;
                final int barWidth = (int)(width * 0.2f);
                g.setColor(barColor.intValue());
                // draw border and filled part
                g.drawRect(posX + barPosition, posY, barWidth - 1, height - 1);
                g.fillRect(posX + barPosition, posY, barWidth, height);
            }
        }
        else
        {
            // normal bar
            if (barColor != null)
            {
                g.setColor(barColor.intValue());
                // draw border and filled part
                g.drawRect(posX, posY, width - 1, height - 1);
                g.fillRect(posX, posY, (int)(width * progress), height);
            }
        }
        
        // text
        if (this.text != null)
        {
            g.setColor(this.textColor);
            g.setFont(this.font);
            int textY = (this.height - this.font.getHeight()) / 2;
            g.drawString(text, posX + 1, posY + textY, Graphics.TOP | Graphics.LEFT);
        }
        
        // restore the clip
        g.setClip(cx, cy, cw, ch);
    }
    
    
    /**
     * Schedules the animation task while the progress is indefinite
     */
    void scheduleAnimation()
    {
        if (this.progress == -1f)
        {
            Nemo.engine.enqueueAction(new ProgressTask(this));
        }
    }
}
