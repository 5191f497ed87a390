/*
 * Stores a growable byte file as fixed-size pages spread over numbered record stores, with the
 * logical length kept in record 1 of a separate store named by name alone. readPage and
 * readPageForWrite fetch pages and writePage stores them, and at most one input and one output can
 * be open at a time. Two page buffers act as a cache, and each fetch spares the buffer holding the
 * other side's last page, so copying does not evict the page being written. The length grows in
 * memory as pages are written and is persisted only by setLength.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PagedRecordFile {

    private String name;
    private int maxStores;
    int pageSize;
    /**
     * Pages per store: with pageSize 512 and maxStoreSize 8192 this is 16, and page 37 lives in
     * store name+2 as record 6.
     */
    private int recordsPerStore;
    int length;
    /**
     * Page most recently fetched for reading; readPageForWrite avoids replacing the buffer that
     * holds it.
     */
    int lastReadPage;
    volatile InputStream input;
    /**
     * Page most recently fetched for writing; readPage avoids replacing the buffer that holds it.
     */
    int lastWritePage;
    volatile OutputStream output;
    /**
     * Page number cached in bufferA, or -1 when the buffer holds no known page; pageIndexB does
     * the same for bufferB.
     */
    private int pageIndexA;
    private byte[] bufferA;
    private int pageIndexB;
    private byte[] bufferB;

    public PagedRecordFile(String name, int maxStores, int pageSize, int maxStoreSize) {
        this.name = name;
        this.maxStores = maxStores;
        this.pageSize = pageSize;
        this.recordsPerStore = maxStoreSize / pageSize;
        this.lastReadPage = -1;
        this.input = null;
        this.lastWritePage = -1;
        this.output = null;
        pageIndexA = -1;
        bufferA = new byte[pageSize];
        pageIndexB = -1;
        bufferB = new byte[pageSize];
        //open file, get size
        try {
            // A missing store or any read error leaves the length at 0, as for a new file.
            RecordStore rs = RecordStore.openRecordStore(name, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            this.length = in.readInt();
            rs.closeRecordStore();
        } catch (Exception ex) {
            length = 0;
        }
    }

    public final synchronized void close() throws IOException {
        if (input != null) {
            input.close();
        }
        if (output != null) {
            output.close();
        }
    }

    public final synchronized int getLength() {
        return length;
    }

    /**
     * Rewrites the length store from scratch, so its only record is again record 1, where the
     * constructor reads it. A not-found error on delete is ignored for the first call.
     */
    public final synchronized void setLength(int length) {
        this.length = length;
        try {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (RecordStoreNotFoundException ex) {
            } catch (RecordStoreException ex) {
                throw new IOException(ex.toString());
            }
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                out.writeInt(length);
                byte[] data = buffer.toByteArray();
                RecordStore rs = RecordStore.openRecordStore(name, true);
                rs.addRecord(data, 0, data.length);
                rs.closeRecordStore();
            } catch (RecordStoreException ex) {
                throw new IOException(ex.toString());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final synchronized InputStream openInput() throws IOException {
        // Only one input may be open; a second call throws while the field is set.
        if (input == null) {
            input = new BlockInputStream(this);
        } else {
            throw new IOException("Unable to open InputStream");
        }
        return input;
    }

    public final synchronized OutputStream openOutput(int pos) throws IOException {
        if (output == null) {
            output = new BlockOutputStream(this, pos);
        } else {
            throw new IOException("Unable to open OutputStream ");
        }
        return output;
    }

    final synchronized byte[] readPage(int page) {
        try {
            try {
                lastReadPage = page;
                if (page == pageIndexA) {
                    return bufferA;
                }
                if (page == pageIndexB) {
                    return bufferB;
                }
                // reuse the buffer that does not hold the last written page
                byte[] buffer;
                // On a miss, A is reused unless it holds the last written page, in which case B
                // takes the new page.
                if (lastWritePage != pageIndexA) {
                    pageIndexA = page;
                    buffer = bufferA;
                } else {
                    pageIndexB = page;
                    buffer = bufferB;
                }
                int recordStoreIndex = page / recordsPerStore;
                int recordIndex = 1 + page % recordsPerStore;
                // Opened without create, so a page in a store that does not exist fails with
                // IOException.
                RecordStore rs = RecordStore.openRecordStore(name + recordStoreIndex, false);
                try {
                    rs.getRecord(recordIndex, buffer, 0);
                } finally {
                    rs.closeRecordStore();
                }
                return buffer;
            } catch (RecordStoreException ex) {
                // the slot now named for this page still holds another page's bytes
                if (pageIndexA == page) pageIndexA = -1; else pageIndexB = -1;
                throw new IOException(ex.toString());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    final synchronized byte[] readPageForWrite(int page) {
        try {
            try {
                lastWritePage = page;
                if (page == pageIndexA) {
                    return bufferA;
                }
                if (page == pageIndexB) {
                    return bufferB;
                }
                // reuse the buffer that does not hold the last read page
                byte[] buffer;
                if (lastReadPage != pageIndexA) {
                    pageIndexA = page;
                    buffer = bufferA;
                } else {
                    pageIndexB = page;
                    buffer = bufferB;
                }
                int recordStoreIndex = page / recordsPerStore;
                int recordIndex = 1 + page % recordsPerStore;
                // The store is created if absent, and a record past the store's end is not read,
                // so a page being appended comes back without a store read.
                RecordStore rs = RecordStore.openRecordStore(name + recordStoreIndex, true);
                try {
                    if (recordIndex <= rs.getNumRecords()) {
                        rs.getRecord(recordIndex, buffer, 0);
                    }
                } finally {
                    rs.closeRecordStore();
                }
                return buffer;
            } catch (RecordStoreException ex) {
                // the slot now named for this page still holds another page's bytes
                if (pageIndexA == page) pageIndexA = -1; else pageIndexB = -1;
                throw new IOException(ex.toString());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    final synchronized void writePage(int page, byte[] buffer, int fill) {
        try {
            try {
                int recordStoreIndex = page / recordsPerStore;
                int recordIndex = 1 + page % recordsPerStore;
                // With 4 stores of 16 pages, page 64 maps to store index 4 and is refused.
                if (recordStoreIndex >= maxStores) {
                    throw new IOException("Out of Space!");
                }
                RecordStore rs = RecordStore.openRecordStore(name + recordStoreIndex, true);
                try {
                    if (recordIndex <= rs.getNumRecords()) {
                        rs.setRecord(recordIndex, buffer, 0, buffer.length);
                    } else {
                        // addRecord takes the store's next id, which equals recordIndex only when
                        // every earlier page in that store already exists, so new pages must be
                        // written in order.
                        rs.addRecord(buffer, 0, buffer.length);
                    }
                } finally {
                    rs.closeRecordStore();
                }
                // Length only grows: writing 100 bytes of page 3 with pageSize 512 raises it to
                // 1636 if it was smaller. The whole buffer is stored whatever fill is.
                if (page * pageSize + fill > length) {
                    length = page * pageSize + fill;
                }
            } catch (RecordStoreException ex) {
                throw new IOException(ex.toString());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any Throwable unchanged without declaring it, so IOException can leave methods that
     * have no throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
