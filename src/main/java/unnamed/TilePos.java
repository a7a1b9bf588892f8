/*
 * Holds a tile column and row narrowed to bytes; the last two constructor arguments are ignored.
 */
package unnamed;

public class TilePos {

    // ── Fields ────────────────────────────────────────────────────────────────

    public byte tileX;
    public byte tileY;

    // ── Constructor ───────────────────────────────────────────────────────────

    public TilePos(int col, int row, int unused1, int unused2) {
        tileX = (byte) col;
        tileY = (byte) row;
    }
}
