/*
 * Hashtable keyed by Short codes, with typed getters that cast whatever is stored, plus a public
 * kind value set at construction. setValue ignores null values. The primitive getters unbox, so
 * they throw when a key is missing or holds another type. getString and getInteger return null for
 * a missing key. toString prints each entry and expands object arrays.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PropertyMap extends Hashtable
{

    public PropertyMap()
    {
        // The default kind is 0.
        this((short)0);
    }

    public PropertyMap(short kind)
    {
        this.kind = kind;
    }

    public final void setValue(short key, Object value)
    {
        // Hashtable cannot hold null, so a null value leaves any earlier value for the key in
        // place.
        if(value != null)
            put(new Short(key), value);
    }

    public final Object getValue(short key)
    {
        return get(new Short(key));
    }

    public final boolean getBoolean(short key)
    {
        // Throws NullPointerException when the key is absent and ClassCastException when the value
        // is not a Boolean.
        return ((Boolean)getValue(key)).booleanValue();
    }

    public final short getType()
    {
        // The type is stored under key 2 as a Short.
        return ((Short)getValue((short)2)).shortValue();
    }

    public final int getInt(short key)
    {
        return ((Integer)getValue(key)).intValue();
    }

    public final float getFloat(short key)
    {
        return ((Float)getValue(key)).floatValue();
    }

    public final String getString(short key)
    {
        return (String)getValue(key);
    }

    public final Integer getInteger(short key)
    {
        return (Integer)getValue(key);
    }

    public final String toString()
    {
        StringBuffer sb = new StringBuffer("{ ");
        Enumeration e = keys();
        int i = 0;
        Object key;
        Object value;
        for(; e.hasMoreElements();)
        {
            key = e.nextElement();
            value = get(key);
            // Array values print element by element: key 3 holding {"a","b"} prints as 3=[ a, b ].
            if(value.getClass().isArray())
            {
                sb.append(key).append("=[ ");
                int l = 0;
                Object items[] = (Object[])value;
                for(int k = 0; k < items.length; k++)
                {
                    sb.append(items[k]);
                    l++;
                    if(l < items.length)
                        sb.append(", ");
                }

                sb.append(" ]");
            } else
            {
                sb.append(key).append("=").append(value);
            }
            i++;
            // i counts entries written, so the separator is left off after the last one.
            if(i < size())
                sb.append(", ");
        }

        return sb.append(" }").toString();
    }

    public short kind;
}
