package unnamed;

/**
 * The <code>UrlEncoder</code> class can be used to
 * escape strings for query strings.
 * 
 */
public final class UrlEncoder {
    /**
     * Percent-encodes, as UTF-8, every character that is not an ASCII digit or letter.
     * 
     * @param value the string to encode.
     * 
     * @return The encoded string.
     */
    public static String encode(String value) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < value.length(); ++i) {
            char current = value.charAt(i);
            if (current < '\u0080' && (Character.isDigit(current)
                || Character.isLowerCase(current)
                    || Character.isUpperCase(current))) buffer.append(current);
            else if ('\u0000' < current && current < '\u007f') {
                buffer.append('%');
                if (current < '\u0010') buffer.append('0');
                buffer.append(Integer.toHexString(current));
            }
            else if (current < '\u07ff') {
                buffer.append('%').append(Integer.toHexString('\u00c0' | ('\u001f' & (current >> 6))));
                buffer.append('%').append(Integer.toHexString('\u0080' | ('\u003f' & current)));                
            }
            else {
                buffer.append('%').append(Integer.toHexString('\u00e0' | ('\u000f' & (current >> 12))));
                buffer.append('%').append(Integer.toHexString('\u0080' | ('\u003f' & (current >> 6))));                
                buffer.append('%').append(Integer.toHexString('\u0080' | ('\u003f' & current)));
            }
        }
        return buffer.toString();
    }
}
