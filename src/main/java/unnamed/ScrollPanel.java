/*
 * Shows a block of glyphs that scrolls up the screen, read from a resource of (row, col) pairs.
 * start loads the glyphs and images and pre-renders the text into an off-screen buffer. Each
 * frame, paint slides that buffer up from the bottom of the screen. update advances the scroll
 * until the end, then fires the transition chosen by mode. Holding DOWN scrolls faster, FIRE jumps
 * straight to the transition, and release drops the images.
 */
package unnamed;

import syreRix.gameMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPanel {
    public gameMIDlet game;

    public byte[][] lines;
    public Image textBuffer;
    public Graphics bufferGraphics;
    public Image upArrow;
    public Image downArrow;
    public Image background;

    public int scrollY;
    public int scrollSpeed;
    /**
     * 1 leads to playOutroTransition and 4 to playStageTransition; any other value only restarts
     * the scroll.
     */
    public int mode;

    public ScrollPanel(gameMIDlet game) {
        this.game = game;
    }

    public final void start(String linePath, String bgPath, int returnMode) {
        mode = returnMode;
        loadLines(linePath);
        // One 16-pixel row per 11 glyphs plus one spare row: 25 glyphs give 3 rows, a buffer 176
        // wide and 48 high.
        textBuffer = Image.createImage(176, (lines.length / 11 + 1) * 16);
        bufferGraphics = textBuffer.getGraphics();
        upArrow = ImageLoader.loadImage("/res/roll_up.png");
        downArrow = ImageLoader.loadImage("/res/roll_down.png");
        background = ImageLoader.loadImage(bgPath);
        scrollY = 0;
        scrollSpeed = 1;
        renderLines();
    }

    public final void release() {
        background = null;
        downArrow = null;
        upArrow = null;
        textBuffer = null;
        bufferGraphics = null;
    }

    /**
     * Resource format: a big-endian int count followed by count (row, col) byte pairs. On failure
     * the error is printed and no exception reaches the caller.
     */
    private void loadLines(String path) {
        InputStream stream = getClass().getResourceAsStream(path);
        DataInputStream reader = new DataInputStream(stream);

        try {
            int count = reader.readInt();
            lines = new byte[count][2];
            for (int i = 0; i < lines.length; i++) {
                for (int j = 0; j < 2; j++) {
                    lines[i][j] = reader.readByte();
                }
            }
            reader.close();
        } catch (Exception e) {
            System.out.println("loadTXT error");
            System.out.println(e);
        }
    }

    // Draws the glyphs into the off-screen buffer, 11 per row
    private void renderLines() {
        bufferGraphics.setColor(0x00000000);
        bufferGraphics.fillRect(0, 0, textBuffer.getWidth(), textBuffer.getHeight());
        for (int i = 0; i < lines.length; i++) {
            TileRenderer.drawTile(bufferGraphics, lines[i][0], lines[i][1], 16 + i % 11 * 13, i / 11 * 16);
        }
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0x00000000);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        // The buffer's top starts at the screen bottom and rises by scrollY pixels.
        g.drawImage(textBuffer, 0, GameData.screenHeight - scrollY, 0);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Black bands, in the colour set above, hide the text above y 120 and in the bottom 8
        // pixels; the arrow rows run along those edges.
        g.fillRect(0, 0, GameData.screenWidth, 120);
        g.fillRect(0, GameData.screenHeight - 8, GameData.screenWidth, 8);

        for (int i = 0; i <= GameData.screenWidth / 16; i++) {
            g.drawImage(upArrow, i * 16, 120, 0);
        }

        for (int i = 0; i <= GameData.screenWidth / 16; i++) {
            // Anchor 36 is BOTTOM|LEFT, so the down arrows end at the top of the bottom band.
            g.drawImage(downArrow, i * 16, GameData.screenHeight - 8, 36);
        }

        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // The background is drawn last, over the text.
        g.drawImage(background, 16, 16, 0);
    }

    public final void update() {
        scrollY += scrollSpeed;
        // End point counts the 11 glyphs per row used when drawing; after the callback scrolling
        // restarts at 0.
        if (scrollY > GameData.screenHeight + lines.length / 11 * 16 - 64) {
            // With 25 glyphs and a 208-pixel screen, the callback fires once scrollY passes 208 +
            // 32 - 64 = 176.
            switch (mode) {
                case 1:
                    game.playOutroTransition();
                    break;
                case 4:
                    game.playStageTransition();
                    break;
            }
            scrollY = 0;
        }
    }

    public final void keyPressed(int key) {
        switch (game.canvas.getGameAction(key)) {
            case Canvas.DOWN:
                // Speed stays at 8 until keyReleased sees DOWN.
                scrollSpeed = 8;
                break;
            case Canvas.FIRE:
                switch (mode) {
                    case 1:
                        game.playOutroTransition();
                        break;
                    case 4:
                        game.playStageTransition();
                        break;
                }
                // FIRE skips the rest of the scroll and runs the same transition that update
                // would.
                scrollY = 0;
                break;
        }
    }

    public final void keyReleased(int key) {
        switch (game.canvas.getGameAction(key)) {
            case Canvas.DOWN:
                scrollSpeed = 1;
                break;
        }
    }

}
