/*
 * Storage that opens PagedRecordFile instances, passing each the three integers read from
 * configuration codes 5, 6 and 7. scope makes a copy with room for a given number of records that
 * keeps the same three values.
 */
package unnamed;

/**
 * Storage that opens paged record files.
 */
public final class FileStore extends IndexedStore {

	/** Most record stores a file may use (setting 5). */
	private int maxStores;

	/** Bytes in each page (setting 6). */
	private int pageSize;

	/** Most bytes in one record store (setting 7). */
	private int maxStoreSize;

	public FileStore(PropertyMap config) {
		this.maxStores = config.getInt((short) 5);
		this.pageSize = config.getInt((short) 6);
		this.maxStoreSize = config.getInt((short) 7);
	}

	/**
	 * Copies the three values so a scoped store opens files the same way as its template.
	 */
	private FileStore(FileStore template, int capacity) {
		super(template, capacity);
		this.maxStores = template.maxStores;
		this.pageSize = template.pageSize;
		this.maxStoreSize = template.maxStoreSize;
	}

	public final Storage scope(int capacity) {
		return new FileStore(this, capacity);
	}

	protected final PagedRecordFile openFile(String filename) {
		return new PagedRecordFile(filename, this.maxStores, this.pageSize, this.maxStoreSize);
	}

}
