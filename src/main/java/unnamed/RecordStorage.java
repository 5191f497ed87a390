/*
 * Storage built on MIDP record stores. An in-memory sorted index maps each numeric id to a length,
 * a store number and a record id. That index is saved, together with the numbers of the data
 * stores, in a record store named "index". reset loads and verifies the index with a CRC and
 * clears all state on any failure. open writes the index back when it has changed, and commit
 * deletes it. Entries shorter than recordSize are one record. Longer ones go through
 * RecordInputStream and RecordOutputStream, with a head record that lists chunk locations. scope
 * makes a child that shares stores, locks and checksum but starts with an empty index.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage extends Storage
{

    public RecordStorage(PropertyMap platform)
    {
        parent = null;
        // The limits come from platform properties 5, 7 and 6. The index stays empty until reset
        // loads it.
        maxStores = platform.getInt((short)5);
        maxStoreSize = platform.getInt((short)7);
        recordSize = platform.getInt((short)6);
        modified = false;
        indexLength = 0;
        index = new int[0];
        stores = new Vector();
        readLock = new ReentrantMonitor();
        writeLock = new ReentrantMonitor();
        checksum = new Crc32();
    }

    private RecordStorage(RecordStorage source, int capacity)
    {
        parent = source;
        maxStores = source.maxStores;
        maxStoreSize = source.maxStoreSize;
        recordSize = source.recordSize;
        // Starting as modified makes open save this child's index even if nothing is added.
        modified = true;
        indexLength = 0;
        // Room for capacity entries of three ints each. putEntry shifts within this array without
        // growing it, so at most capacity distinct ids fit.
        index = new int[capacity * 3];
        stores = source.stores;
        readLock = source.readLock;
        writeLock = source.writeLock;
        checksum = source.checksum;
    }

    public final void reset()
    {
        RecordStoreInputStream indexStream = null;
        try
        {
            indexStream = new RecordStoreInputStream("index");
            // An empty index record means fresh storage, and the state stays empty.
            if(indexStream.available() > 0)
            {
                DataInputStream in = new DataInputStream(indexStream);
                int storeTotal = in.readInt();
                indexLength = in.readInt();
                // The remaining bytes must be one int per store number, one per index int and 4
                // for the CRC. For 2 stores and 6 index ints, that is 4 + 4 * 8 = 36 bytes.
                if(indexStream.available() != 4 + 4 * (storeTotal + indexLength))
                    throw new Exception("Index Corrupt");
                for(int i = 0; i < storeTotal; i++)
                    stores.addElement(RecordStore.openRecordStore(Integer.toHexString(in.readInt()), false));

                index = new int[indexLength];
                // The CRC is seeded with -1 and fed every index int in order, the same way open
                // computes it.
                checksum.crc = -1;
                for(int i = 0; i < indexLength; i++)
                {
                    index[i] = in.readInt();
                    checksum.update(index[i]);
                }

                if(checksum.crc != in.readInt())
                    throw new Exception("Index Checksum mismatch");
            }
            indexStream.close();
            indexStream = null;
        }
        catch(Exception ex)
        {
            try
            {
                if(indexStream != null)
                    indexStream.close();
                close();
            }
            catch(Exception closeEx) { }
            indexLength = 0;
            index = new int[0];
            stores.removeAllElements();
        }
    }

    public final boolean isAvailable()
    {
        // True exactly when the index holds no entries.
        if(indexLength == 0)
            return true;
        else
            return false;
    }

    public final void open()
    {
        try
        {
            try
            {
                // writeLock covers the whole save. The early return below still unlocks through
                // finally.
                writeLock.lock();
                // Once saved, this storage no longer refers to a parent, so setActive cannot be
                // used on it afterwards.
                parent = null;
                if(!modified)
                    return;
                modified = false;
                DataOutputStream out = new DataOutputStream(new RecordStoreOutputStream("index", recordSize));
                int storeTotal = stores.size();
                out.writeInt(storeTotal);
                out.writeInt(indexLength);
                for(int i = 0; i < storeTotal; i++)
                {
                    RecordStore store = (RecordStore)stores.elementAt(i);
                    String name = store.getName();
                    // Each store is closed and reopened by name. Its name is parsed from hex and
                    // written as an int, in the form reset reads back.
                    store.closeRecordStore();
                    stores.setElementAt(RecordStore.openRecordStore(name, false), i);
                    out.writeInt(Integer.parseInt(name, 16));
                }

                checksum.crc = -1;
                for(int i = 0; i < indexLength; i++)
                {
                    out.writeInt(index[i]);
                    checksum.update(index[i]);
                }

                // The layout is: store count, index length, store numbers, index ints, then the
                // CRC. reset checks exactly this.
                out.writeInt(checksum.crc);
                out.close();
            }
            catch(RecordStoreException ex)
            {
                throw new IOException(ex.toString());
            }
            finally
            {
                writeLock.unlock();
            }
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    public final void commit()
    {
        try
        {
            try
            {
                writeLock.lock();
                // Only the saved index is removed. The data record stores are left as they are.
                RecordStore.deleteRecordStore("index");
            }
            catch(RecordStoreException ex)
            {
                throw new IOException(ex.toString());
            }
            finally
            {
                writeLock.unlock();
            }
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    public final int[] listIds()
    {
        // Two fixed ids, -6 and -5, come first, followed by the first int of every triple in the
        // array. An index array of 6 ints gives -6, -5, index[0], index[3].
        int ids[] = new int[2 + index.length / 3];
        ids[0] = -6;
        ids[1] = -5;
        for(int i = 2; i < ids.length; i++)
            ids[i] = index[(i - 2) * 3];

        return ids;
    }

    // Index entries are three ints each: id, (length << 8 | store index), record id; sorted by id.
    private int findEntry(int id)
    {
        // Binary search over entries, not ints. It returns the int offset of the matching triple
        // or -1. With ids 4, 9, 15, searching for 9 stops at middle 1 and returns 3.
        int low = 0;
        int high = indexLength / 3 - 1;
        while(low <= high)
        {
            int middle = (high + low) / 2;
            int pos = middle * 3;
            if(index[pos] > id)
                high = middle - 1;
            else
            if(index[pos] < id)
                low = middle + 1;
            else
                return pos;
        }

        return -1;
    }

    public final InputStream openRecordInput(Integer id)
    {
        try
        {
            int pos = findEntry(id.intValue());
            if(pos == -1)
                return null;
            // The length sits in the upper 24 bits and the store number in the low 8. For 0x1203,
            // the length is 18 and the store is 3.
            int length = index[pos + 1] >>> 8;
            int storeIndex = index[pos + 1] & 0xff;
            int recordId = index[pos + 2];
            // Zero-length entries are answered without touching any record store.
            if(length == 0)
                return new ByteArrayInputStream(new byte[0]);
            // Entries shorter than recordSize live whole in a single record, which is read under
            // readLock.
            if(length < recordSize)
            {
                try
                {
                    readLock.lock();
                    RecordStore store = (RecordStore)stores.elementAt(storeIndex);
                    byte data[] = store.getRecord(recordId);
                    return new ByteArrayInputStream(data);
                }
                catch(RecordStoreException ex)
                {
                    throw new IOException(ex.toString());
                }
                finally
                {
                    readLock.unlock();
                }
            }
            // Longer entries are streamed from their chunks by RecordInputStream.
            try
            {
                return new RecordInputStream(this, length, storeIndex, recordId);
            }
            catch(IOException ex)
            {
                readLock.unlock();
                throw ex;
            }
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    public final InputStream openNamedInput(String name)
    {
        return new RecordStoreInputStream(name);
    }

    public final OutputStream openRecordOutput(Integer id)
    {
        // writeLock is locked here with no unlock in this method, so it is still held when the
        // stream is returned. Setting modified makes the next open save the index.
        writeLock.lock();
        modified = true;
        return new RecordOutputStream(this, id);
    }

    public final OutputStream openNamedOutput(String name)
    {
        return new RecordStoreOutputStream(name, recordSize);
    }

    public final void flushAll()
    {
        try
        {
            try
            {
                // Both locks are held for the whole cleanup. open locks writeLock again while it
                // is already held here.
                readLock.lock();
                writeLock.lock();
                // The index is saved first, so the stores it names are the ones kept below.
                open();
                // The index, preferences and statistics stores are kept, along with every data
                // store. Any other record store on the device is deleted.
                Vector keep = new Vector();
                keep.addElement("index");
                keep.addElement("preferences");
                keep.addElement("statistics");
                for(int i = 0; i < stores.size(); i++)
                    keep.addElement(((RecordStore)stores.elementAt(i)).getName());

                String names[] = RecordStore.listRecordStores();
                if(names == null)
                    names = new String[0];
                for(int i = 0; i < names.length; i++)
                    if(!keep.contains(names[i]))
                        RecordStore.deleteRecordStore(names[i]);

                // One list per store of the record ids the index still refers to.
                Vector usedIds[] = new Vector[stores.size()];
                for(int i = 0; i < stores.size(); i++)
                    usedIds[i] = new Vector(((RecordStore)stores.elementAt(i)).getNumRecords());

                for(int pos = 0; pos < indexLength; pos += 3)
                {
                    int length = index[pos + 1] >>> 8;
                    int storeIndex = index[pos + 1] & 0xff;
                    int recordId = index[pos + 2];
                    usedIds[storeIndex].addElement(new Integer(recordId));
                    // For a long entry, the head record holds a chunk count and then a store and
                    // record pair for each chunk. Every chunk is marked used along with the head.
                    if(length >= recordSize)
                        try
                        {
                            RecordStore store = (RecordStore)stores.elementAt(storeIndex);
                            byte data[] = store.getRecord(recordId);
                            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                            int chunkCount = in.readInt();
                            for(int i = 0; i < chunkCount; i++)
                            {
                                int chunkStore = in.readInt();
                                int chunkRecord = in.readInt();
                                usedIds[chunkStore].addElement(new Integer(chunkRecord));
                            }

                        }
                        catch(RecordStoreException ex)
                        {
                            throw new IOException(ex.toString());
                        }
                }

                // Any record not marked used is deleted, and each enumeration is destroyed once
                // its store has been swept.
                for(int i = 0; i < stores.size(); i++)
                {
                    RecordStore store = (RecordStore)stores.elementAt(i);
                    RecordEnumeration records = store.enumerateRecords(null, null, false);
                    while(records.hasNextElement())
                    {
                        int recordId = records.nextRecordId();
                        if(!usedIds[i].contains(new Integer(recordId)))
                            store.deleteRecord(recordId);
                    }

                    records.destroy();
                }

            }
            catch(RecordStoreException ex)
            {
                throw new IOException(ex.toString());
            }
            finally
            {
                readLock.unlock();
                writeLock.unlock();
            }
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    public final void setActive(int id)
    {
        // parent must be set, which holds for storages made by scope until open clears it. The
        // parent's triple for id is copied in, and unknown ids are ignored.
        int pos = parent.findEntry(id);
        if(pos == -1)
            return;
        else
            putEntry(parent.index[pos], parent.index[pos + 1], parent.index[pos + 2]);
    }

    public final void close()
    {
        try
        {
            try
            {
                // The first close that fails stops the loop and is rethrown as an IOException.
                for(int i = 0; i < stores.size(); i++)
                    ((RecordStore)stores.elementAt(i)).closeRecordStore();

            }
            catch(RecordStoreException ex)
            {
                throw new IOException(ex.toString());
            }
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    public final Storage scope(int capacity)
    {
        // The child shares this storage's stores and locks, so entries copied in with setActive
        // still point at the same records.
        return new RecordStorage(this, capacity);
    }

    final void putEntry(int id, int location, int recordId)
    {
        // Insert-or-replace that keeps the triples sorted by id. The search ends either on the
        // matching triple or at the insertion point low. Inserting 9 into ids 4, 15 gives pos 3,
        // and the triple for 15 moves to offsets 6 to 8.
        int low = 0;
        int high = indexLength / 3 - 1;
        int pos;
        do
        {
            if(low > high)
            {
                pos = low * 3;
                break;
            }
            int middle = (low + high) / 2;
            int entry = middle * 3;
            if(index[entry] > id)
            {
                high = middle - 1;
            } else
            {
                if(index[entry] < id)
                {
                    low = middle + 1;
                    continue;
                }
                pos = entry;
                break;
            }
        } while(true);
        if(index[pos] != id)
        {
            // Shifting runs from the end backwards, so no int is overwritten before it has been
            // copied.
            for(int i = indexLength - 1; i >= pos; i--)
                index[i + 3] = index[i];

            indexLength += 3;
        }
        index[pos] = id;
        index[pos + 1] = location;
        index[pos + 2] = recordId;
    }

    // Lets checked exceptions pass through methods that do not declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T)throwable;
    }

    int maxStores;
    int maxStoreSize;
    int recordSize;
    private RecordStorage parent;
    private boolean modified;
    /**
     * Number of index ints in use, always a multiple of 3. In a child the array can be longer than
     * this.
     */
    private int indexLength;
    private int index[];
    /**
     * A store's position in this vector is the store number kept in the low byte of index entries.
     */
    Vector stores;
    ReentrantMonitor readLock;
    ReentrantMonitor writeLock;
    private Crc32 checksum;
}
