/*
 * Removes one component from its parent by rewriting the parent's child id list without it. Other
 * threads can block in awaitRemoved until execute has finished.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class ItemRemover extends Action {

    private Integer id;
    private boolean done;

    public ItemRemover(Integer id) {
        this.id = id;
    }

    public final synchronized void execute() {
        try {
            Component child = Nemo.canvas.findComponent(id);
            if (child == null) {
                return;
            }
            Component parent = child.parent;
            int idx = parent.indexOfChild(child);
            // Copies every id except the one at idx: removing 9 from children [7, 9, 12] gives [7,
            // 12].
            Integer[] neu = new Integer[child.parent.children.length - 1];
            for (int i = 0; i < neu.length; i++) {
                if (i < idx) {
                    neu[i] = (child.parent.children[i].componentId);
                } else {
                    neu[i] = (child.parent.children[i + 1].componentId);
                }
            }
            parent.setProperty((short) -10, neu);
        } finally {
            // Signalled in finally so that waiters wake even when the component is absent or the
            // removal throws.
            markRemoved();
        }
    }

    public final synchronized void awaitRemoved() throws InterruptedException {
        while (!done) {
            wait();
        }
    }

    private synchronized void markRemoved() {
        done = true;
        notifyAll();
    }

}
