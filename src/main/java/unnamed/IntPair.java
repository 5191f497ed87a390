/*
 * Mutable holder for two int values.
 */
package unnamed;

final class IntPair {
	int x;
	int y;

	public IntPair(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
