/*
 * Draws the component tree and turns raw key and pointer input into engine events. It keeps the
 * root container and an id-to-component table that other classes read, and reset rebuilds both
 * while clearing the engine's queue and listeners. The pointer methods share the press point, the
 * drag flag and the long-press task, so they are synchronized with each other.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {

    /**
     * Maps platform key codes to event types, built from the parallel arrays at platform keys 3
     * and 4.
     */
    private Hashtable keyMap;
    public Hashtable nodes;
    private Container root;

    int pointerX;
    int pointerY;
    volatile boolean dragging;
    private Component pressedNode;
    volatile TimeoutTask longPress;

    public MainCanvas(PropertyMap platform) {
        setFullScreenMode(true);
        Nemo.log.info("This phone does not support Blackberry application.");
        Integer[] codes = (Integer[]) platform.getValue((short) 3);
        Integer[] targets = (Integer[]) platform.getValue((short) 4);
        keyMap = new Hashtable();
        for (int i = 0; i < codes.length; i++) {
            keyMap.put(codes[i], targets[i]);
        }
        reset();
    }

    public final void reset() {
        // The queue and listeners are cleared before sizeChanged so that the orientation event it
        // posts survives the reset.
        Nemo.engine.pending.removeAllElements();
        Nemo.engine.listeners.removeAllElements();
        root = new Container();
        root.componentId = StateStore.ROOT_COMPONENT;
        sizeChanged(getWidth(), getHeight());
        nodes = new Hashtable();
        nodes.put(StateStore.ROOT_COMPONENT, root);
        Nemo.engine.addListener(root);
    }

    public final void process() {
        reset();
        PropertyMap props = Nemo.storage.readRecord(StateStore.ROOT_COMPONENT);
        // Key -10 holds a child id list, the same property that ItemRemover and PendingLoader
        // rewrite.
        if (props != null && props.getValue((short) -10) != null) {
            root.setProperty((short) -10, props.getValue((short) -10));
        }
    }

    public static int indexOf(Integer[] ids, Integer id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Recurses through the children, so removing a subtree unregisters each node and posts event
     * 104 for it. An id that is already gone returns at once.
     */
    public final void removeNode(Integer id) {
        Component comp = (Component) nodes.remove(id);
        if (comp == null) {
            return;
        }
        Nemo.engine.removeListener(comp);
        Nemo.engine.enqueueEvent(new Event(104, comp));
        for (int i = 0; i < comp.children.length; i++) {
            removeNode(comp.children[i].componentId);
        }
    }

    /**
     * True for the root, or when every step from c upward is its parent's selected child; a
     * detached non-root node gives false. If A selects C, then B under A gives false.
     */
    public final boolean isAncestor(Component c) {
        if (c == root) {
            return true;
        }
        if (c.parent == null) {
            return false;
        }
        while (c.parent != null) {
            if (c.parent.getSelectedChild() != c) {
                return false;
            }
            c = c.parent;
        }
        return true;
    }

    public final void sizeChanged(int w, int h) {
        root.width = w;
        root.height = h;
        // Only a strictly wider screen counts as landscape: 320x240 posts 401, while 240x320 and a
        // square screen post 402.
        if (w > h) {
            Nemo.engine.enqueueEvent(new Event(401, null));
            Nemo.settings.put("system-screen-orientation", "landscape");
        } else {
            Nemo.engine.enqueueEvent(new Event(402, null));
            Nemo.settings.put("system-screen-orientation", "portrait");
        }
    }

    public final void paint(Graphics g) {
        try {
            root.paint(g);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void keyPressed(int code) {
        // KeyHandler sees every code, including codes with no mapping.
        KeyHandler.onKey(code);
        Integer type = (Integer) keyMap.get(new Integer(code));
        if (type == null) {
            return;
        }
        Nemo.engine.enqueueEvent(new Event(type.intValue(), null));
    }

    public final void keyRepeated(int code) {
        keyPressed(code);
    }

    public final synchronized void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        dragging = false;
        Integer id = root.getIdAt(x, y);
        pressedNode = findComponent(id);
        longPress = new TimeoutTask(this, System.currentTimeMillis());
        Nemo.engine.enqueueAction(longPress);
        Nemo.engine.enqueueAction(new FocusTask(pressedNode.componentId));
        Nemo.engine.enqueueEvent(new PointerEvent(301, x, y));
    }

    public final synchronized void pointerDragged(int x, int y) {
        // A move of more than 3 pixels on either axis starts a drag. After that every move sends
        // the delta from the last point, so pressing at (100,100) and moving to (105,101) sends
        // (5,1).
        if (Math.abs(x - pointerX) > 3 || Math.abs(y - pointerY) > 3) {
            dragging = true;
        }
        if (dragging) {
            Nemo.engine.enqueueEvent(new PointerEvent(303, x - pointerX, y - pointerY));
            pointerX = x;
            pointerY = y;
        }
    }

    public final synchronized void pointerReleased(int x, int y) {
        // The tap event 304 is sent before release 302 only when no drag happened and the
        // long-press task is not cancelled.
        if (!dragging && !longPress.cancelled) {
            Nemo.engine.enqueueEvent(new PointerEvent(304, x, y));
        }
        longPress = null;
        Nemo.engine.enqueueEvent(new PointerEvent(302, x, y));
    }

    public final void hideNotify() {
        try {
            Nemo.settings.save(Nemo.storage.getStorage());
        } catch (Exception ex) {
        }
        try {
            Nemo.statistics.save(Nemo.storage.getStorage());
        } catch (Exception ex) {
        }
    }

    public final Component findComponent(Integer componentId) {
        // A null id returns null before the lookup, because Hashtable rejects null keys.
        if (componentId != null) {
            return (Component) nodes.get(componentId);
        } else {
            return null;
        }
    }
}
