package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This stream hides the differences of working with a set of records.
 *
 * <p>Data is written into records of a fixed size, spread over several
 * record stores.  On close, the list of (store, record) pairs is written
 * as a record of its own, unless there is only one, and stored under the key.</p>
 *
 * <p>Writing maintains two caches:
 * <ol>
 * <li>Buffering: A maximum amount is buffered and written as a single record.
 * <li>The locations of the written records are kept in a vector until the stream is closed.
 * </ol>
 */
final class RecordOutputStream extends OutputStream
{
	// fields	------------------------------------------------
	
	/**
	 * The parent store instance, contains the lock
	 */
	private final RecordStorage store;
	
	/** The key the data is stored under **/
	private int key;

	/**
	 * Bytes not yet written to a record.  The buffer is written when it's full
	 * or upon close.
	 *
	 * @see close
	 */
	private byte[] buffer;
	
	/** The number of bytes in the buffer - when it's full then it's flushed **/
	private int bufferCount;

	/** The locations of the written records **/
	private Vector chunks;

	/** The total number of written bytes **/
	private int totalLength;

	// constructor (pkg private)	----------------------------
	
	/**
	 * Constructs a new output stream into the provided key.
	 * @param key	the key to store the data under
	 */
	public RecordOutputStream(RecordStorage store, int key)
	{
		// init
		this.store = store;
		this.key = key;
		this.buffer = new byte[this.store.recordSize];
		this.chunks = new Vector();
	}

	// public api	----------------------------------------------
	
	/** 
	 * Writes a single byte
	 * @param b	the byte b
	 */
	public final void write(int b) throws IOException
	{
		this.buffer[this.bufferCount++] = (byte)b;
		if(this.bufferCount == this.buffer.length) { this.flush(); }
	}

	/**
	 * Writes an entire byte array
	 * @param b	the byte array to write
	 */
	public final void write(byte[] b) throws IOException
	{
		this.write(b, 0, b.length);
	}

	/** 
	 * Writes a sub-part of a byte array
	 * @param b	the byte array source to write
	 * @param off	the start point
	 * @param len	the number of bytes to write
	 */
	public final void write(byte[] b, int off, int len) throws IOException
	{
		// if it doesn't fit in the buffer
		if((this.bufferCount + len) > this.buffer.length)
		{
			// part first
			int chunkRemainder = this.buffer.length - this.bufferCount;
			System.arraycopy(b, off, this.buffer, this.bufferCount, chunkRemainder);
			this.bufferCount += chunkRemainder;
			this.flush();

			// and part second
			write(b, off+chunkRemainder, len-chunkRemainder);
		}
		else
		{
			// copy into this
			System.arraycopy(b, off, this.buffer, this.bufferCount, len);
			this.bufferCount += len;
		}
	}

	/** 
	 * Writes the buffered bytes as a new record.
	 */
	public final void flush() throws IOException
	{
		this.chunks.addElement(this.writeRecords(this.buffer, this.bufferCount));
		this.totalLength += this.bufferCount;
		this.bufferCount = 0;
	}

	/** 
	 * Closes the stream.
	 * @throws IOException stream error
	 */
	public final void close() throws IOException
	{
		try
		{
			// flush the buffer
			this.flush();

			// write the mapping
			int[] mapping = null;
			
			// only is one
			if(this.chunks.size() == 1)
			{
				mapping = (int[])this.chunks.elementAt(0);
			}
			else
			{
				// write *that* (length, mappings)
				ByteArrayOutputStream crossBos = new ByteArrayOutputStream();
				DataOutputStream crossOut = new DataOutputStream(crossBos);
				crossOut.writeInt(this.chunks.size());
				
				// write remainder
				for(int i = 0; i < this.chunks.size(); i++)
				{
					int[] chunk = (int[])this.chunks.elementAt(i);
					
					crossOut.writeInt(chunk[0]);
					crossOut.writeInt(chunk[1]);
				}
				
				// convert and write the mapping as a record
				byte[] b = crossBos.toByteArray();
				mapping = this.writeRecords(b, b.length);
			}
					
			// with the mapping update the map entry (length and store, record)
			this.store.putEntry(this.key, (this.totalLength<<8) | (mapping[0] & 0xff), mapping[1]);
		}
		finally
		{
			this.store.writeLock.unlock();
		}
	}

	// private makes it work	------------------------------
	
	/**
	 * Writes the data as a record into the first store with enough room,
	 * creating a new store if none has, and verifies it by reading it back.
	 *
	 * @return the store index and record id
	 */
	private int[] writeRecords(byte[] src, int len) throws IOException
	{
		// find which store has enough room
		try
		{
			int storeNum = 0;
			while(true)
			{
				// if out of stores
				if(storeNum == this.store.stores.size())
				{
					// create another store if possible
					if(this.store.stores.size() == this.store.maxStores)
					{
						throw new IOException("Out of Space!");
					}

					// expand
					this.store.stores.addElement(createRecordStore());
				}

				RecordStore recordStore = (RecordStore) this.store.stores.elementAt(storeNum);

				// if it fits in this store
				if((recordStore.getSize() + len) <= this.store.maxStoreSize)
				{
					// write into record
					byte[] crossRecord;

					// write all data to here
					int recordId = recordStore.addRecord(src, 0, len);

					// read it back
					crossRecord = recordStore.getRecord(recordId);
					if(crossRecord == null) { crossRecord = new byte[0]; }

					// verify
					if(crossRecord.length != len) throw new IOException("Data Corrupt");
					for(int i = 0; i < len; i++) if(src[i] != crossRecord[i]) throw new IOException("Data corrupt");

					// return the location
					return new int[]{ storeNum, recordId};
				}

				// next store
				storeNum++;
			}
		}
		catch(RecordStoreException ex)
		{
			throw new IOException(ex.toString());
		}
	}

	/**
	 * Creates a new record store, ensuring that there isn't a name clash.
	 */
	private static RecordStore createRecordStore() throws RecordStoreException
	{
		// create prng
		Random r = new Random();

		// get list
		String[] alreadyExist = RecordStore.listRecordStores();
		if(alreadyExist == null) { alreadyExist = new String[0]; }

		// flag
		boolean tryAgain;

		// keep trying until!
		String storeName = null;
		do
		{
			// hex based name
			storeName = Integer.toHexString(0x10000 + r.nextInt(0xffff));

			// test
			tryAgain = false;
			for(int i = 0; i < alreadyExist.length; i++)
			{
				if(alreadyExist[i].equals(storeName)) { tryAgain = true; break; }
			}
		}
		while(tryAgain);

		// create
		return RecordStore.openRecordStore(storeName, true);
	}
}
