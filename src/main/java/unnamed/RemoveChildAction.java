/*
 * Removes a component from its parent by giving the parent a new child id list without it, set as
 * property -10. An id that finds no component changes nothing.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class RemoveChildAction extends Action
{

    public final void execute()
    {
        Component w = Nemo.canvas.findComponent(properties.getInteger((short)1));
        if(w == null)
            return;
        Component parent = w.parent;
        // The new list is one slot shorter. Ids before pos copy straight across and later ones
        // shift down by one, so children A, B, C with B removed become A, C.
        Integer childrenIds[] = new Integer[w.parent.children.length - 1];
        int pos = parent.indexOfChild(w);
        for(int i = 0; i < childrenIds.length; i++)
            if(i < pos)
                childrenIds[i] = parent.children[i].componentId;
            else
                childrenIds[i] = parent.children[i + 1].componentId;

        parent.setProperty((short)-10, childrenIds);
    }
}
