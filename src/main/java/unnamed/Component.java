package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

/**
 * A base class for some components
 */
public abstract class Component
{
    /**
     * This component's ID
     */
    public Integer componentId;

    /**
     * The horizontal position: below 1 in magnitude a fraction of the parent's width, otherwise pixels
     */
    private float xRatio;

    /**
     * The vertical position: below 1 in magnitude a fraction of the parent's height, otherwise pixels
     */
    private float yRatio;

    /**
     * The width: below 1 in magnitude a fraction of the parent's width, otherwise pixels
     */
    private float widthRatio;

    /**
     * The height: below 1 in magnitude a fraction of the parent's height, otherwise pixels
     */
    private float heightRatio;

    /**
     * The horizontal position of this component in parent's bounds
     */
    protected int posX = 0;

    /**
     * The vertical position of this component in parent's bounds
     */
    protected int posY = 0;

    /**
     * The width of this component
     */
    public int width = 0;

    /**
     * The height of this component
     */
    public int height = 0;

    /**
     * The base opacity, combined with the own opacity
     */
    protected float alpha = 1.0f;
    
    /**
     * The opacity (alpha transparency) of this component
     */
    private float ownAlpha = 1.0f;

    /**
     * The effective opacity (alpha transparency) of this component
     */
    protected float effectiveAlpha = 1.0f;

    /**
     * Visibility
     */
    public boolean visible = true;

    /**
     * The index of selected child
     */
    public int selectedIndex;

    /**
     * The parent component
     */
    public Component parent;

    /**
     * This component's children
     */
    public Component[] children;

    /**
     * Event types handled by this component
     */
    private Integer[] eventTypes = new Integer[]{};

    /**
     * IDs of handlers
     */
    private Integer[] handlerIds = new Integer[]{};

    /**
     * Handler actions, created on demand
     */
    private Action[] handlers = new Action[]{};

    /**
     * Constructs an empty component
     */
    public Component()
    {
        children = new Component[0];
        selectedIndex = -1;
    }

    /**
     * Sets a property by its token
     */
    public void setProperty(short token, Object value)
    {
        switch (token)
        {
            case -1: // x position
                if (value != null)
                {
                    this.xRatio = (Float) value;
                }
                if (Math.abs(xRatio) < 1)
                {
                    this.posX = (int) (this.parent.width * xRatio);
                } else
                {
                    this.posX = (int) xRatio;
                }
                this.notifyChildren((short) -1);
                break;
            case -2: // y position
                if (value != null)
                {
                    this.yRatio = (Float) value;
                }
                if (Math.abs(yRatio) < 1)
                {
                    this.posY = (int) (this.parent.height * yRatio);
                } else
                {
                    this.posY = (int) yRatio;
                }
                this.notifyChildren((short) -2);
                break;
            case -3: // width
                if (value != null)
                {
                    this.widthRatio = (Float) value;
                }
                if (Math.abs(widthRatio) < 1)
                {
                    this.width = (int) (this.parent.width * widthRatio);
                } else
                {
                    this.width = (int) widthRatio;
                }
                this.notifyChildren((short) -3);
                this.notifyChildren((short) -1);
                break;
            case -4: // height
                if (value != null)
                {
                    this.heightRatio = (Float) value;
                }
                if (Math.abs(heightRatio) < 1)
                {
                    this.height = (int) (this.parent.height * heightRatio);
                } else
                {
                    this.height = (int) heightRatio;
                }
                this.notifyChildren((short) -4);
                this.notifyChildren((short) -2);
                break;
            case -5: // opacity
                if (value != null)
                {
                    this.ownAlpha = (Float) value;
                }
                this.effectiveAlpha = this.alpha * this.ownAlpha;
                this.onAlphaChanged();
                break;
            case -6: // visibility
                this.visible = (Boolean) value;
                break;
            case -7: // register with the engine
                if (((Boolean) value))
                {
                    Nemo.engine.addListener(this);
                } else
                {
                    Nemo.engine.removeListener(this);
                }
                break;
            case -8: // handled event types
                this.eventTypes = (Integer[]) value;
                break;
            case -9: // handler IDs
                this.handlerIds = (Integer[]) value;
                this.handlers = new Action[handlerIds.length];
                break;
            case -11: // selected index
                this.selectedIndex = (Integer) value;
                break;
            case -10: // child IDs
                MainCanvas tree = Nemo.canvas;
                Integer[] newIds = (Integer[]) value;
                Integer[] oldIds;
                Component oldSelected = this.getSelectedChild();
                // remove nodes no longer needed
                oldIds = new Integer[this.children.length];
                Component[] oldChildren = this.children;
                for (int i = 0; i < oldChildren.length; i++)
                {
                    oldIds[i] = oldChildren[i].componentId;
                    if (MainCanvas.indexOf(newIds, oldIds[i]) == -1)
                    {// node removed
                        tree.removeNode(oldIds[i]);
                    }
                }

                // set selected index to the appropriate value
                if (this.selectedIndex < 0)
                {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex >= newIds.length)
                {
                    this.selectedIndex = newIds.length - 1;
                }
                // add and update children
                Component[] newChildren = this.children = new Component[newIds.length];
                for (int i = 0; i < this.children.length; i++)
                {
                    int oldIndex = MainCanvas.indexOf(oldIds, newIds[i]);
                	if (oldIndex != -1)
                    {
                        newChildren[i] = oldChildren[oldIndex];
                    } else
                    {
                        try
                        {
                            Integer childId = newIds[i];
                            PropertyMap props = Nemo.storage.readRecord(childId);
                            if (props == null)
                            {
                                props = new PropertyMap();
                            }
                            // create new component depending on the type
                            Component child = null;
                            switch (props.kind)
                            {
                                case 101:
                                {
                                    child = new WrappedText();
                                    break;
                                }
                                case 102:
                                {
                                    child = new Item();
                                    break;
                                }
                                case 103:
                                {
                                    child = new TextFieldItem();
                                    break;
                                }
                                case 104:
                                {
                                    child = new RadialLayout();
                                    break;
                                }
                                case 105:
                                {
                                    child = new ImageWidget();
                                    break;
                                }
                                case 109:
                                {
                                    child = new ScrollableWidget();
                                    break;
                                }
                                case 110:
                                {
                                    child = new ProgressBar();
                                    break;
                                }
                                case 112:
                                {
                                    child = new ScrollContainer();
                                    break;
                                }
                                case 114:
                                {
                                    child = new HorizontalLayout();
                                    break;
                                }
                                case 115:
                                {
                                    child = new Container();
                                    break;
                                }
                                default:
                                {
                                    child = new EmptyWidget();
                                    break;
                                }
                            }
                            // set ID
                            child.componentId = childId;
                            if (props.getValue((short) -10) != null)
                            {
                                // child IDs are applied before the other properties
                                child.setProperty((short) -10, props.getValue((short) -10));
                            }
                            // register node
                            tree.nodes.put(childId, child);

                            // notify creation
                            Nemo.engine.enqueueEvent(new Event(103, child));

                            // link node
                            child.parent = this;
                            // set properties
                            for (Enumeration r = props.keys(); r.hasMoreElements();)
                            {
                                Short property = (Short) r.nextElement();
                                Object propertyValue = props.get(property);
                                short propertyToken;
                                if ((propertyToken = property.shortValue()) != -10)
                                {
                                    child.setProperty(propertyToken, propertyValue);
                                }
                            }
                            // update children array
                            newChildren[i] = child;
                        }
                        catch (Exception e)
                        {
                            Nemo.log.log("Failed to load component " + " " + i + " due to: "
                                + e.toString(), Logger.ERROR);
                            // fallback to an empty widget
                            newChildren[i] = new EmptyWidget();
                        }
                    }
                }

                Component newSelected = this.getSelectedChild();
                if (tree.isAncestor(this) && oldSelected != newSelected)
                {
                    // notify component loss - along the hierarchy
                    Component focusLost = oldSelected;
                    while (focusLost != null)
                    {
                        // notify component loss - along the hierarchy
                        Nemo.engine.enqueueEvent(new Event(102, focusLost));
                        // move deeper
                        focusLost = focusLost.getSelectedChild();
                    }

                    Component focusGained = newSelected;
                    while (focusGained != null)
                    {
                        // notify focus gain - along the hierarchy
                        Nemo.engine.enqueueEvent(new Event(101, focusGained));
                        // move deeper
                        focusGained = focusGained.getSelectedChild();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when the effective opacity has been updated
     */
    protected void onAlphaChanged()
    {
    }

    /**
     * Notify the children about its parent parameter changes, so that relative sizes can be updated
     *
     * @param token parameter
     */
    protected void notifyChildren(short token)
    {
        for (int i = 0; i < this.children.length; i++)
        {
            Component child = children[i];
            child.setProperty(token, null);
        }
    }

    /**
     * Returns the currently selected child
     */
    public final Component getSelectedChild()
    {
        if (0 <= this.selectedIndex && this.selectedIndex < children.length)
        {
            Component selectedChild = children[this.selectedIndex];
            if (selectedChild.visible)
            {
                return selectedChild;
            }
        }
        return null;
    }

    /**
     * Returns the index of a child component
     */
    public final int indexOfChild(Component child)
    {
        for (int i = 0; i < this.children.length; i++)
        {
            if (this.children[i] == child)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends an event through the stack.
     *
     * @param event the event
     */
    public void dispatchEvent(Event event)
    {
        // if the current node is the target
        if (event.target == this)
        {
            handleEvent(event);
            return;
        }

        Component selectedChild = getSelectedChild();
        if (selectedChild != null)
        {
            // dispatch event to the selected child
            selectedChild.dispatchEvent(event);
        }
        if (!event.handled)
        {
            // event not handled by children
            // running a handler, if available
            handleEvent(event);
        }
    }

    /**
     * Delegates the event to the handler action, if available
     */
    public void handleEvent(Event event)
    {
        for (int i = 0; i < this.eventTypes.length; i++)
        {
            int eventId = eventTypes[i].intValue();

            if (eventId == event.type)
            {
                event.handled = true;
                if (handlers[i] == null)
                {
                    PropertyMap properties;
                    if ((properties = Nemo.storage.readRecord(handlerIds[i])) == null)
                    {
                        handlers[i] = new NoOpTask();
                    } else
                    {
                        handlers[i] = createHandler(properties);
                        handlers[i].properties = properties;
                    }
                }
                Nemo.engine.enqueueAction(handlers[i]);
            }
        }
    }

    /**
     * Creates the handler action matching the kind of the given properties
     */
    private static Action createHandler(PropertyMap properties)
    {
        switch (properties.kind)
        {
            case 201:
                return new InsertAction();
            case 202:
                return new ConditionalInsertAction();
            case 203:
                return new FocusAction();
            case 204:
                return new ForwardAction();
            case 205:
                return new AppLaunchAction();
            case 206:
                return new BrowserLaunchTask();
            case 207:
                return new PingAction();
            case 208:
                return new CheckUpdateAction();
            case 209:
                return new ValueSyncTask();
            case 213:
                return new KeywordCountAction();
            case 214:
                return new RemoveChildAction();
            case 215:
                return new PropagateTask();
            case 223:
                return new AnimationTask();
            case 224:
                return new AppRestarter();
            case 228:
                return new ExitAction();
            case 229:
                return new ReloadTask();
            case 236:
                return new SmsSendAction();
            default:
                return new NoOpTask();
        }
    }

    /**
     * Returns the ID of the deepest component that contains the specified point
     */
    public Integer getIdAt(int x, int y)
    {
        for (int i = children.length - 1; i >= 0; i--)
        {
            Component child = children[i];

            if (child.visible &&
                child.posX <= x &&
                x < child.posX + child.width &&
                child.posY <= y &&
                y < child.posY + child.height)
            {
                return child.getIdAt(x - child.posX, y - child.posY);
            }
        }
        return this.componentId;
    }

    /**
     * Draws the component
     */
    public abstract void paint(Graphics g);
}
