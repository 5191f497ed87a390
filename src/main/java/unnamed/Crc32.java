/*
 * Computes a running CRC-32 with the standard reflected 256-entry table, keeping the unfinalized
 * register in crc, which starts at all ones.
 */
package unnamed;

public final class Crc32 {

    private int[] table;
    public int crc;

    public Crc32() {
        table = new int[256];
        for (int i = 0; i < 256; i++) {
            int r = i;
            for (int j = 0; j < 8; j++) {
                if ((r & 1) == 1) {
                    r = (r >>> 1) ^ 0xEDB88320;
                } else {
                    r >>>= 1;
                }
            }
            table[i] = r;
        }
        crc = 0xFFFFFFFF;
    }

    /**
     * Feeds the int's four bytes low byte first: update(0x11223344) processes 0x44, 0x33, 0x22,
     * then 0x11.
     */
    public final void update(int i) {
        crc = table[(crc ^ (i) & 0xFF) & 0xFF] ^ (crc >>> 8);
        crc = table[(crc ^ ((i >> 8) & 0xFF)) & 0xFF] ^ (crc >>> 8);
        crc = table[(crc ^ ((i >> 16) & 0xFF)) & 0xFF] ^ (crc >>> 8);
        crc = table[(crc ^ (i >>> 24)) & 0xFF] ^ (crc >>> 8);
    }
}
