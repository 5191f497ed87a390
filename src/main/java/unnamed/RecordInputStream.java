package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** 
 * This stream hides the complexities of reading data that is spread over more
 * than a single record.
 *
 * <p>The first record holds the list of (store, record) pairs that make up the data;
 * each of those records holds a fixed amount of bytes.
 *
 * <p>A single record is buffered at a time.
 */
final class RecordInputStream extends InputStream
{
	// fields	------------------------------------------------
	
	/**
	 * The parent store instance, contains the lock
	 */
	private final RecordStorage store;

	/**
	 * The number of bytes held by each record.
	 */
	private int recordSize;
	
	/** The mapping of record to stores **/
	private int[] recordIndexes;

	/** An array of record ids, one per block **/
	private int[] recordIds;

	/** The location within the stream **/
	private int position;

	/** The point within the stream where content ends **/
	private int end;

	/** The location of the mark (if any) **/
	private int mark;

	/** The current block in the stream **/
	private int currentBlock;

	/** The contents of the buffer **/
	private byte[] buffer;

	// constructor (package private)	------------------------

	/**
	 * Constructs a new input stream from the provided mapping record.
	 * @throws IOException if unable to read the mapping record
	 */
	public RecordInputStream(RecordStorage store, int storeLen, int storeNum, int recordNum) throws IOException
	{
		// init
		this.store = store;
		this.recordSize = store.recordSize;
		this.end = storeLen;
		
		// read the mapping
		DataInputStream crossIn = new DataInputStream(new ByteArrayInputStream(this.readRecord(storeNum, recordNum)));
		int numChunks = crossIn.readInt();
		this.recordIndexes = new int[numChunks];
		this.recordIds = new int[numChunks];
		for(int i = 0; i < numChunks; i++) { this.recordIndexes[i] = crossIn.readInt(); this.recordIds[i] = crossIn.readInt(); }
		
		// fill buffer
		this.currentBlock = -1;
		this.fillBuffer();
	}

	// public api	----------------------------------------------
	
	/**
	 * Reads the next byte of data from the input stream. The value
	 * byte is returned as an <code>int</code> in the range
	 * <code>0</code> to <code>255</code>.
	 * If no byte is available because the end of the stream
	 * has been reached, the value <code>-1</code> is returned.
	 *
	 * @return     the next byte of data, or <code>-1</code> if the end of the
	 *             stream is reached.
	 */
	public synchronized int read() throws IOException
	{
		int ret = -1;

		if(this.position < this.end)
		{
			ret = ((int) buffer[this.position % this.recordSize]) & 0xff;
			this.position++;
			this.fillBuffer();
		}

		return ret;
	}

	/**
	 * Reads up to <code>len</code> bytes of data from the input stream into
	 * an array of bytes.
	 *
	 * @param      bytes the array to populate
	 * @param      off the offset within the array where data should be placed
	 * @param      len the maximum amount of data to read
	 * @return     the actual number of bytes read, or -1 if no more data is available
	 * @throws  NullPointerException if <code>bytes</code> is <code>null</code>.
	 * @throws  IndexOutOfBoundsException If <code>off</code> is negative,
	 *          <code>len</code> is negative, or <code>len</code> is greater than
	 *          <code>bytes.length - off</code>
	 */
	public synchronized int read(byte[] bytes, int off, int len) throws IOException
	{
		// handle params
		if(bytes == null) throw new NullPointerException();
		if((off < 0) || (len < 0) || ((off + len) > bytes.length)) throw new IndexOutOfBoundsException();

		// if at end then return -1
		if(this.position == this.end)
		{
			return -1;
		}
		else
		{
			// reduce down if beyond the end
			if((this.position + len) > this.end)
			{
				len = this.end - this.position;
			}

			// if remainder of chunk
			if(((this.position + len) / this.recordSize) == this.currentBlock)
			{
				System.arraycopy(buffer, this.position % this.recordSize, bytes, off, len);
				this.position += len;
			}
			else
			{
				// get remainder
				int chunkRemainder = this.recordSize - (this.position % this.recordSize);

				// part first
				System.arraycopy(buffer, this.position % this.recordSize, bytes, off, chunkRemainder);
				this.position += chunkRemainder;
				this.fillBuffer();

				// and part second
				read(bytes, off+chunkRemainder, len-chunkRemainder);
			}

			// return
			return len;
		}
	}

	/**
	 * <p>Skips over and discards <code>n</code> bytes of data from this input
	 * stream, at most up to the end of the stream.
	 * @param      n	 the number of bytes to be skipped.
	 * @return     n  the actual number of bytes skipped.
	 */
	public synchronized long skip(long n) throws IOException
	{
		if(n < 0) { return 0; }

		// reduce down if exceeds the end
		if((this.position + n) > this.end)
		{
			n = this.end - this.position;
		}

		// advance
		this.position += n;
		this.fillBuffer();
		return n;
	}

	/**
	 * <p>Returns the number of bytes left in the stream.</p>
	 *
	 * @return     the number of bytes immediately available for reading.
	 */
	public synchronized int available()
	{
		return this.end - this.position;
	}

	/**
	 * Mark and reset are supported.
	 * @return     <code>true</code> always.
	 */
	public boolean markSupported()
	{
		return true;
	}

	/**
	 * Marks a position in the input to which the stream will return on a call to
	 * <code>reset</code>.  The parameter <code>readlimit</code> is ignored.
	 *
	 * @param      readlimit   the maximum limit of bytes that can be read
	 *                         before the mark position becomes invalid.
	 * @see        java.io.InputStream#reset()
	 */
	public synchronized void mark(int readlimit)
	{
		this.mark = this.position;
	}

	/**
	 * Returns to the marked position.
	 */
	public synchronized void reset() throws IOException
	{
		this.position = this.mark;
		this.fillBuffer();
	}

	/**
	 * Releases the store's read lock.
	 */
	public void close()
	{
		this.store.readLock.unlock();
	}

	// private making it work	----------------------------------

	/**
	 * Loads the record holding the current position, if not already loaded
	 */
	private void fillBuffer() throws IOException
	{
		if((this.position < this.end) && (this.currentBlock != (this.position / this.recordSize)))
		{
			this.currentBlock = this.position / this.recordSize;
			this.buffer = this.readRecord(this.recordIndexes[this.currentBlock], this.recordIds[this.currentBlock]);
		}
	}

	/**
	 * Reads a record
	 * @return the record's data
	 */
	private byte[] readRecord(int store, int num) throws IOException
	{
		byte[] ret = null;

		try
		{
			ret = ((RecordStore)this.store.stores.elementAt(store)).getRecord(num);
		}
		catch(RecordStoreException ex)
		{
			throw new IOException(ex.toString());
		}

		return ret;
	}

}
