/*
 * Expands placeholders in the string at key 2 and stores the result in settings under the name at
 * key 1, skipping when either key is missing.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class ValueSyncTask extends Action {

    public final void execute() {
        String valueKey = properties.getString((short) 1);
        String clipKey = properties.getString((short) 2);
        if (valueKey == null || clipKey == null) {
            return;
        }
        String rawValue = Nemo.settings.expandPlaceholders(clipKey);
        Nemo.settings.put(valueKey, rawValue);
    }
}
