package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * <code>RecordStoreInputStream</code> implements a convenient way to
 * read through all <code>RecordStore</code> records as a single
 * IO stream.
 * 
 */
final class RecordStoreInputStream extends InputStream {
    /** Currently opened <code>RecordStore</code>. */
    private RecordStore store;
    
    /** Size of the current stream. */
    private int remaining;
    
    /** Identifier of the next record. */
    private int nextRecord;
    
    /** Contents of the current record. */
    private byte[] current;
    
    /** Next byte to read in the current record. */
    private int position;
    
    /** Opens the specified <code>RecordStore</code> for reading. */
    public RecordStoreInputStream(String name) {
        try {
            // Open the specified record store
            this.store = RecordStore.openRecordStore(name, true);
            this.nextRecord = 1;
            
            // Compute total size of the record store, over the ids that deletions have left
            for (int i = this.store.getNextRecordID() - 1; i >= 1; --i) {
                try { remaining += this.store.getRecordSize(i); } catch (InvalidRecordIDException e) { }
            }
            
            // Reset the position to 0 and allocate an new empty array
            position = 0;
            current = new byte[0];
        }
        catch (RecordStoreException e) {
            if (this.store != null) { try { this.store.closeRecordStore(); } catch (RecordStoreException ignored) { } }
            throw sneakyThrow(new IOException(e.toString()));
        }
    }
    
    /** Available bytes in the stream (not the record store!). */
    public final int available() {
        return remaining;
    }
    
    /** Gets a single byte from the record store. */
    public final int read() {
        try {
            // Return end-of-stream indicator
            if (remaining == 0) return -1;
            
            // Load next record, passing over deleted ids and empty records
            while (current == null || position == current.length) {
                position = 0; 
                try { current = this.store.getRecord(nextRecord++); } catch (InvalidRecordIDException e) { current = null; }
            }
            
            // Decrement remaining and return current byte
            --remaining;
            return current[position++] & 255;
        }
        catch (RecordStoreException e) { throw sneakyThrow(new IOException(e.toString())); }
    }
    
    /** Closes the opened record store. */
    public final void close() {
        try { this.store.closeRecordStore(); }
        catch (RecordStoreException e) { throw sneakyThrow(new IOException(e.toString())); }
    }
    
    /** Rethrows the specified exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
