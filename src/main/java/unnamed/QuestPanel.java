/*
 * Runs the level 2 floor puzzle: twelve tile slots that the hero lights by stepping on them, kept
 * as one bit each in state. updateQuest lights slots from the hero's tile and resets the puzzle
 * when the hero stands above a lit slot while the lit bits are out of order. On completion it
 * moves the hero, sets hero flag bit 1 and shows a glyph hint through stage. init loads the slot
 * image strip and, if the flag is already set, shows all slots lit. The loading, drawing and
 * updating methods act only when canvas.level is 2.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuestPanel {
    public gameMIDlet game;
    public Image image;
    /**
     * Hint shown by paintHint: 0 hides it, and 2 shows the level 2 glyphs.
     */
    public byte stage;
    /**
     * (tileX, tileY) of each slot; index i is also bit i of state and selects the i-th 10-pixel
     * column of image.
     */
    public static final byte[][] slots = {
        {26, 19}, {4, 19}, {23, 7}, {7, 7},
        {4, 7}, {26, 7}, {7, 19}, {23, 13},
        {23, 19}, {26, 13}, {7, 13}, {4, 13}
    };
    // One bit per slot; 0x0fff means all twelve slots are lit
    public char state;

    public QuestPanel(gameMIDlet game) {
        this.game = game;
    }

    private void loadQuest() {
        switch (game.canvas.level) {
            case 2:
                image = ImageLoader.loadImage(new StringBuffer().append("/res/quest_lv").append(game.canvas.level).append(".png").toString());
                if (gameMIDlet.getBit(game.canvas.hero.flags, 1) == 0) {
                    state = 0x0000;
                } else {
                    // The puzzle is already solved, so all twelve slots start lit.
                    state = 0x0fff;
                }
                break;
        }
    }

    public final void init() {
        loadQuest();
    }

    public final void paint(Graphics g) {
        switch (game.canvas.level) {
            case 2:
                paintSlots(g);
                break;
        }
    }

    public final void paintAt(Graphics g, int x, int y) {
        switch (game.canvas.level) {
            case 2:
                paintCell(g, x, y);
                break;
        }
    }

    public final void paintHint(Graphics g) {
        if (stage > 0) {
            gameMIDlet.drawPanel(g, GameData.screenWidth / 2 - 40, GameData.screenHeight / 2 + 20, 80, 40, gameMIDlet.themeColor);
            // With this empty default, a stage that lists no glyphs draws only the panel.
            byte[][] slots_ = new byte[0][];
            switch (stage) {
                case 2:
                    slots_ = new byte[][]{{8, 9}, {4, 0}, {22, 6}, {8, 12}, {15, 7}};
                    break;
            }
            for (int i = 0; i < slots_.length; i++) {
                // Glyphs are 13 pixels apart and centred: with five glyphs, the first sits at
                // screenWidth/2 - 32, since 5*13/2 is 32 in integer division.
                TileRenderer.drawTile(g, slots_[i][0], slots_[i][1], GameData.screenWidth / 2 + i * 13 - slots_.length * 13 / 2, GameData.screenHeight / 2 + 24);
            }
        }
    }

    private void paintSlots(Graphics g) {
        for (int i = 0; i < 12; i++) {
            // Each slot is a 10x12 window at pixel (x*16+11, y*16+4); slot 0 at (26, 19) sits at
            // (427, 308).
            g.setClip(slots[i][0] * 16 + 11, slots[i][1] * 16 + 4, 10, 12);
            if (gameMIDlet.getBit(state, i) == 1) {
                // Shifting the strip left by i*10 brings column i into the window. The lit case
                // shows the strip's top 12 rows, and the unlit case, shifted up 12, shows the next
                // 12 rows.
                g.drawImage(image, slots[i][0] * 16 + 11 - i * 10, slots[i][1] * 16 + 4, 0);
            } else {
                g.drawImage(image, slots[i][0] * 16 + 11 - i * 10, slots[i][1] * 16 + 4 - 12, 0);
            }
        }

        switch(game.canvas.level) {
            case 2:
                if (gameMIDlet.getBit(game.canvas.hero.flags, 1) == 1) {
                    // Once the puzzle is solved, a 32x32 patch of the tile image, starting at its
                    // point (0, 128), is drawn at (240, 176).
                    g.setClip(240, 176, 32, 32);
                    g.drawImage(game.canvas.tileMap.tileImage, 240, 48, 0);
                }
                break;
        }
    }

    private void paintCell(Graphics g, int x, int y) {
        for (int i = 0; i < slots.length; i++) {
            if (x == slots[i][0] && y == slots[i][1]) {
                // Same window as paintSlots, converted to screen space by subtracting the camera
                // and adding half the screen.
                g.setClip(slots[i][0] * 16 + 11 - game.canvas.cameraX + GameData.screenWidth / 2, slots[i][1] * 16 + 4 - game.canvas.cameraY + GameData.screenHeight / 2, 10, 12);
                if (gameMIDlet.getBit(state, i) == 1) {
                    g.drawImage(image, slots[i][0] * 16 + 11 - i * 10 - game.canvas.cameraX + GameData.screenWidth / 2, slots[i][1] * 16 + 4 - game.canvas.cameraY + GameData.screenHeight / 2, 0);
                } else {
                    g.drawImage(image, slots[i][0] * 16 + 11 - i * 10 - game.canvas.cameraX + GameData.screenWidth / 2, slots[i][1] * 16 + 4 - 12 - game.canvas.cameraY + GameData.screenHeight / 2, 0);
                }
            }
        }
    }

    public final void updateQuest() {
        switch (game.canvas.level) {
            case 2:
                for (int i = 0; i < 12; i++) {
                    // The hero counts as being on a slot when on its tile or on the tile to its
                    // right.
                    if ((game.canvas.hero.tileX == slots[i][0] && game.canvas.hero.tileY == slots[i][1])
                            || (game.canvas.hero.tileX - 1 == slots[i][0] && game.canvas.hero.tileY == slots[i][1])) {
                        state = (char) gameMIDlet.setBit(state, i, 1);
                    }
                    // Same pair of columns, one row above the slot.
                    if ((game.canvas.hero.tileX == slots[i][0] && game.canvas.hero.tileY + 1 == slots[i][1])
                            || (game.canvas.hero.tileX - 1 == slots[i][0] && game.canvas.hero.tileY + 1 == slots[i][1])) {
                        // Lighting slots 0 and 1 gives 3, which is kept; lighting slot 2 first
                        // gives 4, which clears every slot.
                        if (gameMIDlet.getBit(state, i) == 1) {
                            // Slots must be lit in order; anything but a run of low bits resets
                            switch (state) {
                                case 1:
                                case 3:
                                case 7:
                                case 15:
                                case 31:
                                case 63:
                                case 127:
                                case 255:
                                case 511:
                                case 1023:
                                case 2047:
                                case 4095:
                                    break;
                                default:
                                    state = 0x0000;
                                    break;
                            }
                        }
                    }
                }
                // Completion runs once, because the flag bit stops it from repeating; the hero is
                // moved to tile (15, 14), pixel (256, 224).
                if (gameMIDlet.getBit(game.canvas.hero.flags, 1) == 0 && state == 0x0fff) {
                    game.canvas.hero.tileX = 15;
                    game.canvas.hero.tileY = 14;
                    game.canvas.hero.posX = 256;
                    game.canvas.hero.posY = 224;
                    state = 0x000000;
                    stage = 2;
                    game.canvas.hero.flags = (byte) gameMIDlet.setBit(game.canvas.hero.flags, 1, 1);
                }
                break;
        }
    }

    public final void hideHint() {
        if (stage > 0) stage = 0;
    }
}
