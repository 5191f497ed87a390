/*
 * Reads a paged store as one sequential byte stream, fetching one page at a time through
 * store.readPage and serving bytes from that cached page until its end. position counts bytes
 * consumed against store.length, while chunkIndex and chunkOffset mark the place inside the
 * current page. close clears the store's lastReadPage and input under the store's lock.
 */
package unnamed;

import java.io.InputStream;

final class BlockInputStream extends InputStream {
	private int position;
	private int chunkOffset;
	private int chunkIndex;
	private final PagedRecordFile store;
	private byte[] chunkBuffer;

	public BlockInputStream(PagedRecordFile store) {
		this.store = store;
		// Starting chunkOffset at pageSize and chunkIndex at -1 makes the first read load page 0.
		chunkOffset = store.pageSize;
		chunkIndex = -1;
	}

	private void loadChunkIfNeeded() {
		if (chunkOffset == store.pageSize) {
			chunkOffset = 0;
			chunkIndex++;
			chunkBuffer = store.readPage(chunkIndex);
		}
	}

	public final int read() {
		loadChunkIfNeeded();
		if (position < store.length) {
			position++;
			return chunkBuffer[chunkOffset++] & 255;
		}
		return -1;
	}

	public final int read(byte[] buf) {
		return read(buf, 0, buf.length);
	}

	public final int read(byte[] buf, int off, int len) {
		if (position >= store.length) {
			return -1;
		} else {
			int copied;
			int n;
			for (copied = 0; copied < len; copied += n) {
				loadChunkIfNeeded();
				int remaining = len - copied;
				n = remaining;
				// n is clamped to both the rest of the page and the rest of the store, e.g.
				// pageSize 512, chunkOffset 500, len 100 copies 12 bytes this pass.
				if (remaining > store.pageSize - chunkOffset) {
					n = store.pageSize - chunkOffset;
				}
				if (n > store.length - position) {
					n = store.length - position;
				}
				// Zero means the store's end was reached, so the bytes copied so far are returned.
				if (n == 0) {
					break;
				}
				System.arraycopy(chunkBuffer, chunkOffset, buf, off, n);
				position += n;
				chunkOffset += n;
				off += n;
			}
			return copied;
		}
	}

	public final long skip(long n) {
		if (n < 0L) {
			return 0L;
		} else {
			if (position + n > store.length) {
				n = store.length - position;
			}
			position = (int) (position + n);
			// The page is recomputed from the absolute position, e.g. position 1030 with pageSize
			// 512 gives page 2, offset 6; it is reloaded only when the index changes.
			chunkOffset = position % store.pageSize;
			int index = position / store.pageSize;
			if (chunkIndex != index) {
				chunkIndex = index;
				chunkBuffer = store.readPage(index);
			}
			return n;
		}
	}

	public final int available() {
		return store.length - position;
	}

	public final void close() {
		synchronized (store) {
			store.lastReadPage = -1;
			store.input = null;
		}
	}
}
