/*
 * Holds usage counters in a Hashtable keyed by lowercased keywords, stored under the name
 * "statistics" as a count followed by name and value pairs, in the layout Settings uses.
 * KeywordCountAction counts into it, UpdateTask reports it to the server.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tracks usage statistics for the application.
 */
public final class StatisticsStore {

	/** Current counter values. */
	public Hashtable statistics;

	/** Whether or not the counters were changed and need to be written. */
	public boolean modified;

	public StatisticsStore() {
		this.statistics = new Hashtable();
	}

	/**
	 * Reads saved counters.
	 * 
	 * @param storage system to read statistics from.
	 */
	public final void load(Storage storage) throws IOException {
		InputStream stream = null;

		try {
			stream = storage.openNamedInput("statistics");

			DataInputStream reader = new DataInputStream(stream);
			int entries = reader.readInt();

			for (int i = 0; i < entries; i++) {
				String name = reader.readUTF();
				this.statistics.put(name, new Integer(reader.readInt()));
			}
		} catch (Exception ex) {
			this.statistics.clear();
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	/**
	 * Writes the counters if they were changed.
	 * 
	 * @param storage system to write statistics to.
	 */
	public final synchronized void save(Storage storage) throws IOException {
		if (this.modified) {
			DataOutputStream writer = new DataOutputStream(storage.openNamedOutput("statistics"));
			writer.writeInt(this.statistics.size());

			Enumeration iterator = this.statistics.keys();

			while (iterator.hasMoreElements()) {
				String name = (String) iterator.nextElement();

				writer.writeUTF(name);
				writer.writeInt(((Integer) this.statistics.get(name)).intValue());
			}

			writer.close();
			this.modified = false;
		}
	}

	/** Writes the counters to the application's storage. */
	public final void flush() throws IOException {
		save(Nemo.storage.getStorage());
	}

	/** Removes all counters. */
	public final void reset() {
		this.modified = true;
		this.statistics.clear();
	}
}
