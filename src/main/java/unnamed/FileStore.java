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
	private int spacingX;

	/** Second layout setting passed to each opened file. */
	private int spacingY;

	/** Third layout setting passed to each opened file. */
	private int spacingZ;

	public FileStore(PropertyMap config) {
		this.spacingX = config.getInt((short) 5);
		this.spacingY = config.getInt((short) 6);
		this.spacingZ = config.getInt((short) 7);
	}

	/**
	 * Copies the three values so a scoped store opens files the same way as its template.
	 */
	private FileStore(FileStore template, int namespace) {
		super(template, namespace);
		this.spacingX = template.spacingX;
		this.spacingY = template.spacingY;
		this.spacingZ = template.spacingZ;
	}

	public final Storage scope(int namespace) {
		return new FileStore(this, namespace);
	}

	protected final PagedRecordFile openFile(String filename) {
		return new PagedRecordFile(filename, this.spacingX, this.spacingY, this.spacingZ);
	}

}
