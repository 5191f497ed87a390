/*
 * Adds a component id to the end of the root's child list when no component with that id exists
 * yet, then focuses it at once. Other threads can wait in awaitLoaded for the attempt to finish.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class PendingLoader extends Action {

    private Integer id;
    private boolean loaded;

    public PendingLoader(Integer id) {
        this.id = id;
    }

    public final synchronized void execute() {
        try {
            if (id == null) {
                return;
            }
            if (Nemo.canvas.findComponent(id) == null) {
                Component parent = Nemo.canvas.findComponent(StateStore.ROOT_COMPONENT);
                // Root children [3, 5] with id 8 become [3, 5, 8].
                Integer[] neu = new Integer[parent.children.length + 1];
                for (int i = 0; i < parent.children.length; i++) {
                    neu[i] = (parent.children[i].componentId);
                }
                neu[parent.children.length] = id;
                parent.setProperty((short) -10, neu);
                new FocusTask(id).execute();
            }
        } finally {
            // Signalled in finally so that awaitLoaded returns even for a null id or an existing
            // component.
            markLoaded();
        }
    }

    public final synchronized boolean awaitLoaded() throws InterruptedException {
        while (!loaded) {
            wait();
        }
        return true;
    }

    private synchronized void markLoaded() {
        loaded = true;
        notifyAll();
    }
}
