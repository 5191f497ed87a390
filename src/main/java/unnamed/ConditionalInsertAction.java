/*
 * Inserts the item id at key 6 when the placeholder-expanded strings at keys 4 and 5 are equal.
 * Otherwise it inserts the id at key 7, including when either string is missing.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class ConditionalInsertAction extends InsertAction {

    public final void execute() {
        String a, b;
        boolean cond = false;
        a = properties.getString((short) 4);
        b = properties.getString((short) 5);
        if (a != null && b != null) {
            a = Nemo.settings.expandPlaceholders(a);
            b = Nemo.settings.expandPlaceholders(b);
            cond = a.equals(b);
        }
        insertItem(properties.getInteger((short) (cond ? 6 : 7)));
    }
}
