/*
 * Storage that opens PagedRecordFile instances, passing each the three integers read from
 * configuration codes 5, 6 and 7. scope makes a copy bound to another namespace that keeps the
 * same three values.
 */
package unnamed;

/**
 * Storage that opens paged record files.
 */
public final class FileStore extends IndexedStore {

	/** First layout setting passed to each opened file. */
	private int maxStores;

	/** Second layout setting passed to each opened file. */
	private int pageSize;

	/** Third layout setting passed to each opened file. */
	private int maxStoreSize;

	public FileStore(PropertyMap config) {
		this.maxStores = config.getInt((short) 5);
		this.pageSize = config.getInt((short) 6);
		this.maxStoreSize = config.getInt((short) 7);
	}

	/**
	 * Copies the three values so a scoped store opens files the same way as its template.
	 */
	private FileStore(FileStore template, int namespace) {
		super(template, namespace);
		this.maxStores = template.maxStores;
		this.pageSize = template.pageSize;
		this.maxStoreSize = template.maxStoreSize;
	}

	public final Storage scope(int namespace) {
		return new FileStore(this, namespace);
	}

	protected final PagedRecordFile openFile(String filename) {
		return new PagedRecordFile(filename, this.maxStores, this.pageSize, this.maxStoreSize);
	}

}
