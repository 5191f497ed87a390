package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A container
 */
public final class Container extends Component
{
    /**
     * Passes the event to the selected child only
     */
    public final void dispatchEvent(Event event)
    {
        Component selectedChild = getSelectedChild();
        if (selectedChild != null)
        {
            // dispatch event to the selected child
            selectedChild.dispatchEvent(event);
        }
    }

    /**
     * Draws the widget
     */
    public final void paint(Graphics g)
    {
        // draw children
        for (int i = 0; i < children.length; i++)
        {
            children[i].paint(g);
        }
    }
}
