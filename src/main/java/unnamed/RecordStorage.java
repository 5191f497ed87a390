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

    public RecordStorage(PropertyMap propertymap)
    {
        parent = null;
        blockCount = propertymap.getInt((short)5);
        blockSize = propertymap.getInt((short)7);
        storeCount = propertymap.getInt((short)6);
        modified = false;
        indexLength = 0;
        index = new int[0];
        stores = new Vector();
        readLock = new ReentrantMonitor();
        writeLock = new ReentrantMonitor();
        checksum = new Crc32();
    }

    private RecordStorage(RecordStorage recordstorage, int i)
    {
        parent = recordstorage;
        blockCount = recordstorage.blockCount;
        blockSize = recordstorage.blockSize;
        storeCount = recordstorage.storeCount;
        modified = true;
        indexLength = 0;
        index = new int[i * 3];
        stores = recordstorage.stores;
        readLock = recordstorage.readLock;
        writeLock = recordstorage.writeLock;
        checksum = recordstorage.checksum;
    }

    public final void reset()
    {
        RecordStoreInputStream recordstoreinputstream = null;
        try
        {
            recordstoreinputstream = new RecordStoreInputStream("index");
            if(recordstoreinputstream.available() > 0)
            {
                DataInputStream datainputstream = new DataInputStream(recordstoreinputstream);
                int i = datainputstream.readInt();
                indexLength = datainputstream.readInt();
                if(recordstoreinputstream.available() != 4 + 4 * (i + indexLength))
                    throw new Exception("Index Corrupt");
                for(int j = 0; j < i; j++)
                    stores.addElement(RecordStore.openRecordStore(Integer.toHexString(datainputstream.readInt()), false));

                index = new int[indexLength];
                checksum.crc = -1;
                for(int k = 0; k < indexLength; k++)
                {
                    index[k] = datainputstream.readInt();
                    checksum.update(index[k]);
                }

                if(checksum.crc != datainputstream.readInt())
                    throw new Exception("Index Checksum mismatch");
            }
            recordstoreinputstream.close();
            recordstoreinputstream = null;
        }
        catch(Exception _ex)
        {
            try
            {
                if(recordstoreinputstream != null)
                    recordstoreinputstream.close();
                close();
            }
            catch(Exception _ex2) { }
            indexLength = 0;
            index = new int[0];
            stores.removeAllElements();
        }
    }

    public final boolean isAvailable()
    {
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
                writeLock.lock();
                parent = null;
                if(!modified)
                    return;
                modified = false;
                DataOutputStream dataoutputstream = new DataOutputStream(new RecordStoreOutputStream("index", storeCount));
                int i = stores.size();
                dataoutputstream.writeInt(i);
                dataoutputstream.writeInt(indexLength);
                for(int j = 0; j < i; j++)
                {
                    RecordStore recordstore = (RecordStore)stores.elementAt(j);
                    String s = recordstore.getName();
                    recordstore.closeRecordStore();
                    stores.setElementAt(RecordStore.openRecordStore(s, false), j);
                    dataoutputstream.writeInt(Integer.parseInt(s, 16));
                }

                checksum.crc = -1;
                for(int k = 0; k < indexLength; k++)
                {
                    dataoutputstream.writeInt(index[k]);
                    checksum.update(index[k]);
                }

                dataoutputstream.writeInt(checksum.crc);
                dataoutputstream.close();
            }
            catch(RecordStoreException recordstoreexception)
            {
                throw new IOException(recordstoreexception.toString());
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
                RecordStore.deleteRecordStore("index");
            }
            catch(RecordStoreException recordstoreexception)
            {
                throw new IOException(recordstoreexception.toString());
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
        int ai[] = new int[2 + index.length / 3];
        ai[0] = -6;
        ai[1] = -5;
        for(int i = 2; i < ai.length; i++)
            ai[i] = index[(i - 2) * 3];

        return ai;
    }

    // Index entries are three ints each: id, (length << 8 | store index), record id; sorted by id.
    private int findEntry(int i)
    {
        int j = 0;
        int k = indexLength / 3 - 1;
        while(j <= k)
        {
            int l = (k + j) / 2;
            int pos = l * 3;
            if(index[pos] > i)
                k = l - 1;
            else
            if(index[pos] < i)
                j = l + 1;
            else
                return pos;
        }

        return -1;
    }

    public final InputStream openRecordInput(Integer integer)
    {
        try
        {
            int i = findEntry(integer.intValue());
            if(i == -1)
                return null;
            int j = index[i + 1] >>> 8;
            int k = index[i + 1] & 0xff;
            int l = index[i + 2];
            if(j == 0)
                return new ByteArrayInputStream(new byte[0]);
            if(j < storeCount)
            {
                try
                {
                    readLock.lock();
                    RecordStore recordstore = (RecordStore)stores.elementAt(k);
                    byte abyte0[] = recordstore.getRecord(l);
                    return new ByteArrayInputStream(abyte0);
                }
                catch(RecordStoreException recordstoreexception)
                {
                    throw new IOException(recordstoreexception.toString());
                }
                finally
                {
                    readLock.unlock();
                }
            }
            try
            {
                return new RecordInputStream(this, j, k, l);
            }
            catch(IOException ioexception)
            {
                readLock.unlock();
                throw ioexception;
            }
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    public final InputStream openNamedInput(String s)
    {
        return new RecordStoreInputStream(s);
    }

    public final OutputStream openRecordOutput(Integer integer)
    {
        writeLock.lock();
        modified = true;
        return new RecordOutputStream(this, integer);
    }

    public final OutputStream openNamedOutput(String s)
    {
        return new RecordStoreOutputStream(s, storeCount);
    }

    public final void flushAll()
    {
        try
        {
            try
            {
                readLock.lock();
                writeLock.lock();
                open();
                Vector vector = new Vector();
                vector.addElement("index");
                vector.addElement("preferences");
                vector.addElement("statistics");
                for(int i = 0; i < stores.size(); i++)
                    vector.addElement(((RecordStore)stores.elementAt(i)).getName());

                String as[] = RecordStore.listRecordStores();
                if(as == null)
                    as = new String[0];
                for(int j = 0; j < as.length; j++)
                    if(!vector.contains(as[j]))
                        RecordStore.deleteRecordStore(as[j]);

                Vector avector[] = new Vector[stores.size()];
                for(int k = 0; k < stores.size(); k++)
                    avector[k] = new Vector(((RecordStore)stores.elementAt(k)).getNumRecords());

                for(int l = 0; l < indexLength; l += 3)
                {
                    int k1 = index[l + 1] >>> 8;
                    int j2 = index[l + 1] & 0xff;
                    int k2 = index[l + 2];
                    avector[j2].addElement(new Integer(k2));
                    if(k1 >= storeCount)
                        try
                        {
                            RecordStore recordstore = (RecordStore)stores.elementAt(j2);
                            byte abyte0[] = recordstore.getRecord(k2);
                            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
                            int l2 = datainputstream.readInt();
                            for(int i3 = 0; i3 < l2; i3++)
                            {
                                int j3 = datainputstream.readInt();
                                int k3 = datainputstream.readInt();
                                avector[j3].addElement(new Integer(k3));
                            }

                        }
                        catch(RecordStoreException recordstoreexception)
                        {
                            throw new IOException(recordstoreexception.toString());
                        }
                }

                for(int i1 = 0; i1 < stores.size(); i1++)
                {
                    RecordStore recordstore1 = (RecordStore)stores.elementAt(i1);
                    RecordEnumeration recordenumeration = recordstore1.enumerateRecords(null, null, false);
                    while(recordenumeration.hasNextElement())
                    {
                        int l1 = recordenumeration.nextRecordId();
                        if(!avector[i1].contains(new Integer(l1)))
                            recordstore1.deleteRecord(l1);
                    }

                    recordenumeration.destroy();
                }

            }
            catch(RecordStoreException recordstoreexception1)
            {
                throw new IOException(recordstoreexception1.toString());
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

    public final void setActive(int i)
    {
        int j = parent.findEntry(i);
        if(j == -1)
            return;
        else
            putEntry(parent.index[j], parent.index[j + 1], parent.index[j + 2]);
    }

    public final void close()
    {
        try
        {
            try
            {
                for(int i = 0; i < stores.size(); i++)
                    ((RecordStore)stores.elementAt(i)).closeRecordStore();

            }
            catch(RecordStoreException recordstoreexception)
            {
                throw new IOException(recordstoreexception.toString());
            }
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    public final Storage scope(int i)
    {
        return new RecordStorage(this, i);
    }

    final void putEntry(int i, int j, int k)
    {
        int l = i;
        RecordStorage recordstorage = this;
        int i1 = 0;
        int j1 = recordstorage.indexLength / 3 - 1;
        int k1;
        do
        {
            if(i1 > j1)
            {
                k1 = i1 * 3;
                break;
            }
            int l1 = (i1 + j1) / 2;
            int j2 = l1 * 3;
            if(recordstorage.index[j2] > l)
            {
                j1 = l1 - 1;
            } else
            {
                if(recordstorage.index[j2] < l)
                {
                    i1 = l1 + 1;
                    continue;
                }
                k1 = j2;
                break;
            }
        } while(true);
        int i2 = k1;
        if(index[i2] != i)
        {
            for(int j3 = indexLength - 1; j3 >= i2; j3--)
                index[j3 + 3] = index[j3];

            indexLength += 3;
        }
        index[i2] = i;
        index[i2 + 1] = j;
        index[i2 + 2] = k;
    }

    // Lets checked exceptions pass through methods that do not declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T)throwable;
    }

    int blockCount;
    int blockSize;
    int storeCount;
    private RecordStorage parent;
    private boolean modified;
    private int indexLength;
    private int index[];
    Vector stores;
    ReentrantMonitor readLock;
    ReentrantMonitor writeLock;
    private Crc32 checksum;
}
