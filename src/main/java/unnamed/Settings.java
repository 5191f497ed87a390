/*
 * Holds string preferences in a Hashtable keyed by lowercased names, stored under the name
 * "preferences" as a count followed by name and value pairs. put and clear mark the map dirty, and
 * save writes only when it is dirty. load merges saved entries without overwriting keys already
 * present. expandPlaceholders substitutes values into text through get.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tracks dynamic preferences for the application.
 */
public final class Settings {

	/** Current preferences values. */
	public Hashtable values;

	/** Whether or not the preferences were changed and need to be written. */
	private boolean dirty;

	public Settings() {
		this.values = new Hashtable();
	}

	/**
	 * Reads saved preferences.
	 * 
	 * @param storage system to read settings from.
	 */
	public final void load(Storage storage) throws IOException {
		InputStream stream = null;

		try {
			stream = storage.openNamedInput("preferences");

			DataInputStream optionReader = new DataInputStream(stream);
			// The layout is an int count followed by that many UTF name and value pairs, the same
			// layout save writes.
			int entries = optionReader.readInt();

			for (int i = 0; i < entries; i++) {
				String name = optionReader.readUTF();
				String value = optionReader.readUTF();

				if (!this.values.containsKey(name)) {
					this.values.put(name, value); // Values already present are kept.
				}
			}
		} catch (Exception ex) {
			// Any exception while reading empties the map entirely, dropping values set before
			// load as well.
			this.values.clear();
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	/**
	 * Writes the preferences if they were changed.
	 * 
	 * @param storage system to write settings to.
	 */
	public final void save(Storage storage) throws IOException {
		if (this.dirty) {
			OutputStream stream = storage.openNamedOutput("preferences");
			DataOutputStream optionWriter = new DataOutputStream(stream);

			// The count goes first so load knows how many pairs follow; closing the data stream
			// also closes the storage stream.
			try {
				optionWriter.writeInt(this.values.size());

				Enumeration iterator = this.values.keys();

				while (iterator.hasMoreElements()) {
					String name = (String) iterator.nextElement();
					String value = (String) this.values.get(name);

					optionWriter.writeUTF(name);
					optionWriter.writeUTF(value);
				}
			} finally {
				optionWriter.close();
			}
		}
	}

	/** Removes all settings. */
	public final void clear() {
		this.dirty = true;
		this.values.clear();
	}

	/**
	 * Looks up a particular setting's value.
	 * 
	 * @param key associated name of the value to return.
	 * @return setting to lookup.
	 */
	public final String get(String key) {
		if (key != null) {
			// Keys are lowercased, so lookups ignore case for entries stored through put.
			return (String) this.values.get(key.toLowerCase());
		}

		return null;
	}

	/**
	 * Creates or overwrites the setting of the specified name with the corresponding value.
	 * 
	 * @param key name associated with this setting.
	 * @param value new value of the setting.  Use null to remove it.
	 */
	public final void put(String key, String value) {
		if (key != null) {
			// Removing with a null value still marks the map dirty, even if the key was absent.
			this.dirty = true;

			if (value != null) {
				this.values.put(key.toLowerCase(), value);
			} else {
				this.values.remove(key.toLowerCase());
			}
		}
	}

	/**
	 * Injects all ${PROPERTY} and #{PROPERTY} references in a string with real values.
	 * If a reference is unknown, then it is removed from the string completely.
	 * 
	 * @param expression text with zero or more property references inside.
	 * @return fully-expanded string.
	 */
	public final String expandPlaceholders(String expression) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < expression.length(); i++) {
			int startIndex = expression.indexOf("${", i); // Plain value
			int urlStartIndex = expression.indexOf("#{", i); // URL-encoded value
			boolean urlEncoded;

			// When both kinds of reference appear, the earlier wins. When neither does, startIndex
			// moves to the end so the rest of the text is copied unchanged.
			if (startIndex == -1 || urlStartIndex == -1) {
				if (startIndex != -1) {
					urlEncoded = false;
				} else if (urlStartIndex != -1) {
					startIndex = urlStartIndex;
					urlEncoded = true;
				} else {
					startIndex = expression.length();
					urlEncoded = false;
				}
			} else if (startIndex < urlStartIndex) {
				urlEncoded = false;
			} else {
				startIndex = urlStartIndex;
				urlEncoded = true;
			}

			int endIndex = expression.indexOf("}", startIndex);

			// An unclosed reference takes the rest of the string as its key.
			if (endIndex == -1) {
				endIndex = expression.length();
			}

			buffer.append(expression.substring(i, startIndex));

			// An empty reference such as ${} adds nothing to the output.
			if (startIndex + 2 < endIndex) {
				String key = expression.substring(startIndex + 2, endIndex);
				String value = get(key);

				if (value != null) {
					if (urlEncoded) {
						buffer.append(UrlEncoder.encode(value));
					} else {
						buffer.append(value);
					}
				}
			}

			// Jumping to the brace lets the loop increment skip it. For "Hi ${name}!" with name
			// set to Bo, the first pass copies "Hi " and Bo and the next copies "!", giving "Hi
			// Bo!".
			i = endIndex;
		}

		return buffer.toString();
	}

}
