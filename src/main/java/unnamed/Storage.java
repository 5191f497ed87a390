/*
 * Abstract backend offering numbered records and named streams for input and output, lifecycle
 * operations, an id listing, a scoped sub-storage and an active id.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Storage {

	public abstract boolean isAvailable();

	public abstract void reset();

	public abstract void open() throws IOException;

	public abstract void commit() throws IOException;

	public abstract int[] listIds() throws IOException;

	/**
	 * StateStore treats a null result as meaning no record exists for the id.
	 */
	public abstract InputStream openRecordInput(Integer id) throws IOException;

	public abstract OutputStream openRecordOutput(Integer id) throws IOException;

	public abstract Storage scope(int capacity);

	public abstract void setActive(int id);

	public abstract void flushAll() throws IOException;

	public abstract void close() throws IOException;

	public abstract InputStream openNamedInput(String name) throws IOException;

	public abstract OutputStream openNamedOutput(String name) throws IOException;
}
