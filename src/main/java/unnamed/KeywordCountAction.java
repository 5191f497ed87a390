/*
 * Increments a per-keyword counter in the shared statistics store, keyed by the lower-cased
 * keyword from property 1, and marks the store modified. A missing keyword changes nothing.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class KeywordCountAction extends Action
{

    public final void execute()
    {
        StatisticsStore store = Nemo.statistics;
        String keyword = properties.getString((short)1);
        if(keyword != null)
        {
            String lowerKeyword = keyword.toLowerCase();
            Integer count = (Integer)store.statistics.get(lowerKeyword);
            // The first occurrence of a keyword starts its count at 1.
            int newCount = count == null ? 1 : 1 + count.intValue();
            store.modified = true;
            store.statistics.put(lowerKeyword, new Integer(newCount));
        }
    }
}
