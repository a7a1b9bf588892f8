/*
 * Loads a table of glyph-sheet cells and draws them, each cell a 13x14 piece of ImageLoader.text,
 * either singly or as a left-to-right range.
 */
package unnamed;

import syreRix.gameMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileRenderer {
    // Each entry is a (row, col) cell in the glyph sheet
    public byte[][] entries;

    public TileRenderer(gameMIDlet game, String path) {
        loadTable(path);
    }

    /**
     * Same format as ScrollPanel's text resource: an int count, then (row, col) byte pairs.
     */
    private void loadTable(String path) {
        InputStream stream = getClass().getResourceAsStream(path);
        DataInputStream reader = new DataInputStream(stream);

        try {
            int count = reader.readInt();
            entries = new byte[count][2];
            for (int i = 0; i < entries.length; i++) {
                for (int j = 0; j < 2; j++) {
                    entries[i][j] = reader.readByte();
                }
            }
            reader.close();
        } catch (Exception e) {
            System.out.println("loadTXT error");
            System.out.println(e);
        }
    }

    public final void drawRange(Graphics g, int start, int end, int clipW, int clipH, int x, int y) {
        g.setClip(0, 0, clipW, clipH);
        // start and end are both inclusive; glyph i lands (i - start) * 13 pixels right of x.
        for (int i = start; i <= end; i++) {
            int row = entries[i][0];
            int col = entries[i][1];
            int targetX = x + (i - start) * 13;
            drawTile(g, row, col, targetX, y);
        }
    }

    public static void drawTile(Graphics g, int row, int col, int x, int y) {
        g.setClip(x, y, 13, 14);
        // Offsetting the sheet puts cell (row, col) under the clip: row 2, col 3 draws the sheet
        // at (x - 39, y - 28).
        g.drawImage(ImageLoader.text, x - col * 13, y - row * 14, 0);
    }
}
