package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * <code>ResourceTable</code> is a read-only access point to
 * pre-cached resources in a resource file.
 * 
 */
public final class ResourceTable extends Storage {
    /** In-memory cache over all defined storage entries. */
    private Hashtable entries;
    
    
    /**
     * Initializes a new <code>ResourceTable</code> instance
     * that delivers resources from a pre-cached resource file.
     * 
     */
    public ResourceTable(String name) throws java.io.IOException {
        this.entries = new Hashtable();
        
        // Open the requested resource
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream(name));

        // Skip preamble data
        input.readShort();
        input.readShort();
        
        // Skip the position table
        int positionCount = input.readInt();
        for (int i = 0; i < positionCount; ++i) { input.readInt(); }
        
        // Read in all records and put them in this Storage instance
        int recordCount = input.readInt();
        for (int i = 0; i < recordCount; ++i) {
            Integer entry = new Integer(input.readInt());
            byte[] data = new byte[input.readInt()]; 
            input.readFully(data);

            // Put the entry into the hashtable
            entries.put(entry, data);
        }
        
        // Close the input stream before it goes out of scope
        input.close();
    }
    
    
    // Storage.isAvailable
    public final boolean isAvailable() { return false; }
    
    // Storage.scope
    public final Storage scope(int capacity) { return null; }
    
    // Storage.setActive
    public final void setActive(int id) { }
    
    // Storage.close
    public final void close() throws java.io.IOException { throw new java.io.IOException("Not implemented"); }
    
    // Storage.reset
    public final void reset() { }
    
    // Storage.open
    public final void open() throws java.io.IOException { throw new java.io.IOException("Not implemented"); }
    
    // Storage.openRecordInput
    public final InputStream openRecordInput(Integer id) {
        InputStream stream = null;
        
        // Look up an in-memory stream based on the position
        byte[] data = (byte[])entries.get(id);
        if (data != null) {
            stream = new ByteArrayInputStream(data);
        }
        
        return stream;
    }
    
    // Storage.commit
    public final void commit() throws java.io.IOException { throw new java.io.IOException("Not implemented"); }
    
    // Storage.listIds
    public final int[] listIds() throws java.io.IOException { throw new java.io.IOException("Not implemented"); }
    
    // Storage.openRecordOutput
    public final OutputStream openRecordOutput(Integer id) throws java.io.IOException { throw new java.io.IOException("Not implemented"); }
    
    // Storage.flushAll
    public final void flushAll() throws java.io.IOException { throw new java.io.IOException("Not implemented"); }
    
    // Storage.openNamedInput
    public final InputStream openNamedInput(String fileName) throws java.io.IOException { throw new java.io.IOException("Not implemented"); }
    
    // Storage.openNamedOutput
    public final OutputStream openNamedOutput(String fileName) throws java.io.IOException { throw new java.io.IOException("Not implemented"); }
}
