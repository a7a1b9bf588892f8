/*
 * Lets the player move stat points among four hero stats and apply them. initStats copies power,
 * speed, defense and agility into baseStats and clears allocated and pointsLeft, so it must run
 * before paint or handleKey touches those arrays. paint dims the screen and draws a panel with
 * current values, pending changes and points left. handleKey moves a cursor over the four stat
 * rows and a confirm row 4, and shifts points with LEFT and RIGHT. On FIRE at row 4 it adds
 * allocated to the hero and returns to the world; the right soft key returns without applying.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// stat point allocation menu
public final class StatAllocMenu {

    // dependencies
    public gameMIDlet midlet; // game MIDlet

    /**
     * A snapshot taken by initStats. The LEFT limit checks against this snapshot, not the live
     * hero value.
     */
    public byte[] baseStats; // base stat values
    /**
     * Signed bytes. LEFT can take an entry below 0 while base plus allocated stays above 5, and
     * each such step gives a point back.
     */
    public byte[] allocated; // points allocated per stat

    // selection state
    private byte cursor;      // currently selected row
    /**
     * Only LEFT raises it and only RIGHT lowers it. While it is above 0, UP and DOWN never move
     * the cursor onto the confirm row.
     */
    private int pointsLeft;   // remaining stat points to allocate

    // panel position
    public int originX; // top-left x
    public int originY; // top-left y

    public StatAllocMenu(gameMIDlet midlet) {
        this.midlet = midlet;

        // Centres the 121 by 107 panel: 60 and 53 are about half its width and height.
        originX = GameData.screenWidth / 2 - 60;
        originY = GameData.screenHeight / 2 - 53;
    }

    /** 
     * Initialize stat values for allocation.
     */
    public final void initStats() {
        // Fresh arrays discard earlier allocations, and no points are left to give.
        allocated = new byte[4];
        pointsLeft = 0;
        baseStats = new byte[4];
        baseStats[0] = midlet.canvas.hero.power;
        baseStats[1] = midlet.canvas.hero.speed;
        baseStats[2] = midlet.canvas.hero.defense;
        baseStats[3] = midlet.canvas.hero.agility;
    }

    /** 
     * Render stat allocation menu.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

        // darken background
        for (int i = 0; i <= GameData.screenWidth / 32; i++) {
            for (int j = 0; j <= GameData.screenHeight / 32; j++) {
                // Both loops run up to size/32 inclusive, so a partly filled 32-pixel tile still
                // covers the right and bottom edges. A 176-wide screen gets 6 columns, reaching x
                // 192.
                g.drawImage(ImageLoader.alpha, i * 32, j * 32, 0);
            }
        }

        drawPanel(g);
    }

    /** 
     * Draw stat panel.
     */
    private void drawPanel(Graphics g) {
        // panel background
        gameMIDlet.drawPanel(g, originX, originY, 121, 107, gameMIDlet.themeColor);
        // A lighter line one pixel below a darker one gives two engraved dividers, at y +20/+21
        // and +85/+86.
        g.setColor(gameMIDlet.themeColor + 0x303030);
        g.drawLine(originX + 4, originY + 21, originX + 4 + 114, originY + 21);
        g.drawLine(originX + 4, originY + 21 + 65, originX + 4 + 114, originY + 21 + 65);
        g.setColor(gameMIDlet.themeColor - 0x303030);
        g.drawLine(originX + 4, originY + 20, originX + 4 + 114, originY + 20);
        g.drawLine(originX + 4, originY + 20 + 65, originX + 4 + 114, originY + 20 + 65);

        // highlight selected row
        g.setColor(0x977757);
        switch (cursor) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Stat rows sit 15 pixels apart, starting at y +23. Row 4 is a 28-wide box over
                // the OK label at y +88.
                g.fillRect(originX + 4, originY + 23 + 15 * cursor, 114, 16);
                break;
            case 4:
                g.fillRect(originX + 4, originY + 23 + 65, 28, 15);
                break;
        }

        // draw stat icons and slots
        for (int i = 0; i < 4; i++) {
            // icon background
            g.setClip(originX + 10, originY + 26 + i * 15, 10, 10);
            // A 10 by 10 clip with the sheet shifted left by i*10 shows only the i-th 10-pixel
            // cell of minishow.
            g.drawImage(ImageLoader.minishow, originX + 10 - i * 10, originY + 26 + i * 15, 0);
            // icon image
            g.setClip(originX + 51, originY + 26 + i * 15, 10, 10);
            g.drawImage(ImageLoader.minishow, originX + 51 - i * 10, originY + 26 + i * 15, 0);
            // stat label
            midlet.inventoryScreen.paraData.drawRange(g, 0 + 4 * i, 3 + 4 * i, GameData.screenWidth, GameData.screenHeight, originX + 10, originY + 24 + i * 15);
        }

        // OK button
        midlet.inventoryScreen.systemData.drawRange(g, 11, 12, GameData.screenWidth, GameData.screenHeight, originX + 5, originY + 65 + 23);
        // Cancel button
        midlet.inventoryScreen.itemData.drawRange(g, 155, 156, GameData.screenWidth, GameData.screenHeight, originX + 70, originY + 65 + 23);
        // title
        midlet.inventoryScreen.systemData.drawRange(g, 23, 26, GameData.screenWidth, GameData.screenHeight, originX + 30, originY + 0 + 4);

        // stat labels and values
        gameMIDlet.drawNumber(g, originX + 69, originY + 28, midlet.canvas.hero.power, 0);
        gameMIDlet.drawNumber(g, originX + 69, originY + 28 + 15, midlet.canvas.hero.speed, 0);
        gameMIDlet.drawNumber(g, originX + 69, originY + 28 + 30, midlet.canvas.hero.defense, 0);
        gameMIDlet.drawNumber(g, originX + 69, originY + 28 + 45, midlet.canvas.hero.agility, 0);

        // allocated increments
        gameMIDlet.drawNumber(g, originX + 96, originY + 28, allocated[0], 2);
        gameMIDlet.drawNumber(g, originX + 96, originY + 28 + 15, allocated[1], 2);
        gameMIDlet.drawNumber(g, originX + 96, originY + 28 + 30, allocated[2], 2);
        gameMIDlet.drawNumber(g, originX + 96, originY + 28 + 45, allocated[3], 2);

        // remaining points
        gameMIDlet.drawNumber(g, originX + 96, originY + 92, pointsLeft, 0);
    }

    /** 
     * Handle key input.
     */
    public final void handleKey(int key) {
        // The right soft key (-7) leaves without adding allocated to the hero. The key still goes
        // on through getGameAction below.
        switch (key) {
            case (-7): // right soft key
                midlet.showWorld();
                break;
        }

        switch (midlet.canvas.getGameAction(key)) {
            case Canvas.UP:
                // With points left, UP and DOWN wrap over rows 0 to 3 only. With none left they
                // include row 4: from row 3, DOWN goes to 4 and then to 0.
                if (pointsLeft > 0) {
                    cursor--;
                    if (cursor < 0) {
                        cursor = 3;
                    }
                } else {
                    cursor--;
                    if (cursor < 0) {
                        cursor = 4;
                    }
                }
                break;

            case Canvas.LEFT:
                // undo allocation while the stat total stays above 5
                if (cursor < 4 && (baseStats[cursor] + allocated[cursor]) > 5) {
                    // The limit is base plus allocated staying above 5, so a stat of 6 can drop
                    // once, to 5. Each step returns one point.
                    allocated[cursor]--;
                    pointsLeft++;
                }
                break;

            case Canvas.RIGHT:
                // allocate point
                if (pointsLeft > 0 && cursor < 4) {
                    allocated[cursor]++;
                    pointsLeft--;
                }
                break;

            case Canvas.DOWN:
                if (pointsLeft > 0) {
                    cursor++;
                    if (cursor > 3) {
                        cursor = 0;
                    }
                } else {
                    cursor++;
                    if (cursor > 4) {
                        cursor = 0;
                    }
                }
                break;

            case Canvas.FIRE:
                // confirm allocation
                if (cursor == 4) {
                    // Only the confirm row applies changes. The allocated values, negative ones
                    // included, are added to the live hero stats, and the menu closes.
                    midlet.canvas.hero.power += allocated[0];
                    midlet.canvas.hero.speed += allocated[1];
                    midlet.canvas.hero.defense += allocated[2];
                    midlet.canvas.hero.agility += allocated[3];
                    midlet.showWorld();
                }
                break;
        }
    }
}
