/*
 * Writes a byte stream into a fresh record store as consecutive records of up to size bytes each.
 * One record is buffered in memory and added when it is full or at close.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final class RecordStoreOutputStream extends OutputStream {

    private RecordStore store;
    private int count;
    private byte[] buffer;

    public RecordStoreOutputStream(String name, int size) {
        try {
            try {
                // Any existing store of this name is deleted first, so the stream replaces old
                // content; a not-found error is ignored.
                RecordStore.deleteRecordStore(name);
            } catch (RecordStoreNotFoundException ex) {
            } catch (RecordStoreException ex) {
                throw new IOException(ex.toString());
            }
            try {
                store = RecordStore.openRecordStore(name, true);
                buffer = new byte[size];
            } catch (RecordStoreException ex) {
                throw new IOException(ex.toString());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Only this single-byte write is overridden, so OutputStream's array writes call it once per
     * byte.
     */
    public final void write(int value) {
        try {
            try {
                // A full buffer is flushed only when the next byte arrives. With size 4, ten bytes
                // give records of 4 and 4 while write runs, and 2 more at close.
                if (count == buffer.length) {
                    store.addRecord(buffer, 0, count);
                    count = 0;
                }
                buffer[count++] = (byte) value;
            } catch (RecordStoreException ex) {
                throw new IOException(ex.toString());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void close() {
        try {
            try {
                try {
                    if (count > 0) {
                        store.addRecord(buffer, 0, count);
                    }
                } finally {
                    // The store is closed even when adding the last record fails; with no bytes
                    // written it stays empty.
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
                throw new IOException(ex.toString());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
