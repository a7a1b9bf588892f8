/*
 * Loads a level's tile grid from a byte resource and renders it in two passes. drawTiles paints
 * the whole grid in map coordinates, with a base layer under some tiles and shadows cast from
 * right-hand neighbours. drawScene then paints gates, enemies, bosses and the hero on top, offset
 * by the camera. loadImages and loadMap must run before drawing, since the draw methods read
 * tileImage, tiles and, on nonzero levels, enemySpawns and bossAnimation. Objects in rows above
 * the hero's row are painted before the hero and the rest after it, and drawNearbyTiles repaints
 * tiles around the hero over its sprite. isWalkable answers collision queries from the same grid
 * and the hero's gate flags.
 */
package unnamed;

import syreRix.gameMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {

    // ===== Fields =====

    public GameCanvas stage;
    /**
     * Instance used only for loadGrayImage; the plain loads go through the static
     * ImageLoader.loadImage.
     */
    public ImageLoader loader;
    public gameMIDlet game;

    /**
     * Tile values indexed [row][col]; each value v is a 1-based cell of the tile sheet, ten cells
     * per sheet row, so v = 23 sits at sheet column 2, row 2.
     */
    public byte[][] tiles;
    /**
     * tileImage is the sheet for every tile, base layer and foreground redraw; npcImage holds the
     * gate sprites, two tiles wide per gate.
     */
    public Image tileImage;
    public Image npcImage;
    public Image enemyMapImage;
    public Image shadowImage;
    public Image playerShadowImage;

    /**
     * Cell size in pixels used for drawing; isWalkable, drawNearbyTiles and drawBoss convert
     * between pixels and tiles with a fixed 16 instead.
     */
    public int tileWidth;
    public int tileHeight;
    /**
     * Grid size set by loadMap; every loop over tiles runs to these bounds.
     */
    public int mapCols;
    public int mapRows;

    /**
     * Ten entries of {col, row, active}; spawnEnemies fills them with active 1, and drawEnemies
     * paints only entries whose third byte is 1.
     */
    public byte[][] enemySpawns;
    public boolean loaded;
    /**
     * Loaded by loadBoss for the current level and shared by every boss entry drawn on it.
     */
    public Animation bossAnimation;

    // Where the hero lands going down, as {col, row}; like entryPoints, no enemy spawns there
    public final byte[][] exitPoints =
            {{4,10},{15,4},{15,19},{1,4},{1,19},{15,11},{15,16},{29,4},{15,10},{29,4},{127,127}};
    /**
     * spawnEnemies checks each entry as {col, row}. Only exitPoints and entryPoints are read there.
     */
    public final byte[][] entryPoints =
            {{4,12},{15,22},{15,4},{15,19},{1,4},{1,19},{15,7},{15,16},{29,4},{15,9},{29,4}};
    public final byte[][] upTriggers =
            {{4,9},{15,3},{15,20},{1,3},{1,20},{15,10},{15,15},{29,3},{15,9},{29,3},{127,127}};
    public final byte[][] downTriggers =
            {{0,0},{15,23},{15,3},{15,20},{1,3},{1,20},{15,8},{15,15},{29,3},{15,8},{29,3}};

    public final byte[][] levelTable =
            {{0,0},{1,1},{2,2},{3,3},{4,4},{5,5},{6,6},{7,7},{8,8},{9,9},{10,10},{127,11}};

    // Gate tile positions as {row, col}
    public static final byte[][] gatePositions =
            {{10,6},{11,2},{12,8},{16,15},{17,3}};

    // ===== Constructor =====

    public MapRenderer(gameMIDlet game, GameCanvas stage) {
        this.game = game;
        this.stage = stage;
        // No images are loaded here; loadImages has to run before any draw method touches
        // tileImage or npcImage.
        this.loader = new ImageLoader();
    }

    // ===== Map loading =====

    /**
     * Loads the map file into a tile array.
     * Places enemies when the level needs them, then loads the level's boss animation.
     */
    public final void loadMap(String filename, int loadWidth, int loadHeight, int loadRows, int loadCols) {
        // Sizes are stored before reading so drawTiles, drawNearbyTiles and the scans in drawScene
        // loop over the same bounds; the argument order puts rows before columns.
        tileWidth = loadWidth;
        tileHeight = loadHeight;
        mapCols = loadCols;
        mapRows = loadRows;
        tiles = null;

        InputStream is = getClass().getResourceAsStream(filename);
        DataInputStream dis = new DataInputStream(is);
        // The grid is rebuilt on every load, and bytes are read row by row, loadCols bytes per
        // row.
        tiles = new byte[loadRows][loadCols];

        for (int row = 0; row < loadRows; ++row) {
            for (int col = 0; col < loadCols; ++col) {
                try {
                    // A failed read is caught per cell: the message is printed, that cell keeps 0
                    // and reading goes on, so a short or missing resource yields a grid padded
                    // with zeros instead of an exception.
                    tiles[row][col] = dis.readByte();
                } catch (Exception e) {
                    System.out.println("mapArray load error");
                }
            }
        }
        // Close failures are ignored because the grid is already filled.
        try {
            dis.close();
        } catch (Exception e) {
        }

        // Enemies are skipped on level 0 and when a battle hands back (subState 3). drawEnemies, which runs on
        // every nonzero level, reads enemySpawns, so that path relies on spawnEnemies having run.
        if (stage.level != 0 && game.stageTransition.subState != 3) {
            spawnEnemies();
        }

        // Runs after the grid is in place on every load, level 0 included.
        loadBoss();
    }

    // ===== Tile image loading =====

    /**
     * Loads the tile set and the sprite sheets used on the map.
     * While the hero's clearedFloor is below the level, the tile set and npc sheet go through the gray loader.
     */
    public final void loadImages(String tileSetPath) {
        // Without a canvas there is no hero to compare, so only the tile set is loaded and
        // npcImage keeps whatever it held.
        if (game.canvas != null) {
            if (game.canvas.hero.clearedFloor < game.canvas.level && game.canvas.level != 0) {
                this.tileImage = loader.loadGrayImage(tileSetPath, 13239);
                this.npcImage = loader.loadGrayImage("/res/npc.png", 2969);
            } else {
                this.tileImage = ImageLoader.loadImage(tileSetPath);
                this.npcImage = ImageLoader.loadImage("/res/npc.png");
            }
        } else {
            this.tileImage = ImageLoader.loadImage(tileSetPath);
        }

        // These three sheets are loaded the same way on every path.
        this.enemyMapImage = ImageLoader.loadImage("/res/enemy_map.png");
        this.shadowImage = ImageLoader.loadImage("/res/shadow.png");
        this.playerShadowImage = ImageLoader.loadImage("/res/player_shadow.png");
    }

    // ===== Tile rendering =====

    /**
     * Iterates over all map tiles and draws each one with the correct clipping region and sprite offset.
     * Handles level-dependent tiles and the shadows cast by neighbouring tiles.
     */
    public final void drawTiles(Graphics g) {
        // Cells are drawn at col * tileWidth, row * tileHeight with no camera offset, so this pass
        // is laid out in map space, unlike the camera-relative draws in drawScene.
        for (int row = 0; row < mapRows; ++row) {
            for (int col = 0; col < mapCols; ++col) {
                // This switch paints a base cell under tiles that need one; the general draw below
                // then paints the tile itself over it inside the same clip.
                switch (tiles[row][col]) {

                    // No offset, level parity determines row position
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 21:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 31:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 66:
                    case 67:
                    case 68:
                    case 69:
                    case 70:
                    case 75:
                    case 76:
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 85:
                    case 86:
                    case 90:
                    case 91:
                    case 92:
                    case 93:
                    case 94:
                    case 95:
                    case 96:
                    case 97:
                    case 98:
                    case 99:
                    case 103:
                    case 105:
                    case 108:
                    case 109:
                    case 110:
                        // The sheet is shifted so cell (0, 7), the one tile value 71 uses, lands
                        // in the clip on odd levels, and cell (0, 0), tile value 1, on even
                        // levels.
                        if (stage.level % 2 == 1) {
                            g.setClip(col * tileWidth, row * tileHeight, tileWidth, tileHeight);
                            g.drawImage(tileImage,
                                col * tileWidth - 0 * tileWidth,
                                row * tileHeight - 7 * tileHeight, 0);
                        } else {
                            g.setClip(col * tileWidth, row * tileHeight, tileWidth, tileHeight);
                            g.drawImage(tileImage,
                                col * tileWidth - 0 * tileWidth,
                                row * tileHeight - 0 * tileHeight, 0);
                        }
                        break;

                    case 101:
                    case 102:
                    case 113:
                    case 114:
                    case 115:
                        g.setClip(col * tileWidth, row * tileHeight, tileWidth, tileHeight);
                        // Level 0 uses sheet cell (2, 6), tile value 63. Otherwise the index is 5
                        // + parity * 58 - 1: 4 on even levels, giving cell (4, 0), tile 5; 62 on
                        // odd levels, giving cell (2, 6), tile 63.
                        switch (stage.level) {
                            case 0:
                                g.drawImage(tileImage,
                                    col * tileWidth - 2 * tileWidth,
                                    row * tileHeight - 6 * tileHeight, 0);
                                break;
                            default:
                                g.drawImage(tileImage,
                                    col * tileWidth - (5 + (stage.level % 2) * 58 - 1) % 10 * tileWidth,
                                    row * tileHeight - (5 + (stage.level % 2) * 58 - 1) / 10 * tileHeight, 0);
                                break;
                        }
                        break;

                    case 111:
                    case 112:
                    case 125:
                        g.setClip(col * tileWidth, row * tileHeight, tileWidth, tileHeight);
                        // Same scheme with base 15: level 0 and odd levels land on index 72, cell
                        // (2, 7), tile 73; even levels on index 14, cell (4, 1), tile 15.
                        switch (stage.level) {
                            case 0:
                                g.drawImage(tileImage,
                                    col * tileWidth - 2 * tileWidth,
                                    row * tileHeight - 7 * tileHeight, 0);
                                break;
                            default:
                                g.drawImage(tileImage,
                                    col * tileWidth - (15 + (stage.level % 2) * 58 - 1) % 10 * tileWidth,
                                    row * tileHeight - (15 + (stage.level % 2) * 58 - 1) / 10 * tileHeight, 0);
                                break;
                        }
                        break;
                }

                // Tiles 41 and 42 are not drawn here while progress is below the session level
                if (!(game.canvas.hero.clearedFloor < game.canvas.level
                        && tiles[row][col] >= 41 && tiles[row][col] <= 42)) {
                    // Each value v is drawn from sheet column (v - 1) % 10 and row (v - 1) / 10 by
                    // shifting the whole sheet left and up; v = 37 gives column 6, row 3. A 0
                    // cell, as left by a failed read, gives column -1 and row 0, so the sheet
                    // starts one tile right of the clip and nothing of it shows.
                    g.setClip(col * tileWidth, row * tileHeight, tileWidth, tileHeight);
                    g.drawImage(tileImage,
                        col * tileWidth - (tiles[row][col] - 1) % 10 * tileWidth,
                        row * tileHeight - (tiles[row][col] - 1) / 10 * tileHeight, 0);
                }

                // Draw the shadow cast by the tile on the right
                if (col < mapCols - 1) {
                    // Tiles in this list never receive a shadow, whatever lies to their right.
                    switch (tiles[row][col]) {
                        case 5:
                        case 10:
                        case 15:
                        case 20:
                        case 39:
                        case 40:
                        case 45:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 61:
                        case 62:
                        case 63:
                        case 73:
                        case 111:
                        case 112:
                        case 124:
                        case 125:
                            // No shadow for these tiles
                            break;
                        default: {
                            // shadowOffset picks a one-tile column of shadowImage by the
                            // right-hand neighbour's value, and -1 means that neighbour casts
                            // none. Example: a neighbour of 24 selects column 13, drawn by
                            // shifting the sheet 13 tiles left.
                            int shadowOffset = -1;
                            switch (tiles[row][col + 1]) {
                                case 20: case 28: case 39: case 49: case 51: shadowOffset = 8; break;
                                case 24: shadowOffset = 13; break;
                                case 26: shadowOffset = 10; break;
                                case 27: shadowOffset = 11; break;
                                case 31: shadowOffset = 9; break;
                                case 34: case 46: shadowOffset = 12; break;
                                case 52: case 55: case 65: case 74: shadowOffset = 0; break;
                                case 66: shadowOffset = 4; break;
                                case 70: shadowOffset = 6; break;
                                case 77: shadowOffset = 3; break;
                                case 78: shadowOffset = 7; break;
                                case 87: shadowOffset = 3; break;
                                case 91: case 93:
                                    // Shadow depends on level parity
                                    switch (stage.level % 2) {
                                        case 0: shadowOffset = 9; break;
                                        case 1: shadowOffset = 1; break;
                                        default: break;
                                    }
                                    break;
                                case 95: shadowOffset = 4; break;
                                case 97: shadowOffset = 1; break;
                                case 100: shadowOffset = 5; break;
                            }
                            if (shadowOffset != -1) {
                                g.setClip(col * tileWidth, row * tileHeight, tileWidth, tileHeight);
                                // Only the horizontal position is shifted, so shadows always come
                                // from the top row of shadowImage cells.
                                g.drawImage(shadowImage, col * tileWidth - shadowOffset * tileWidth, row * tileHeight, 0);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    // ===== Enemy spawning =====

    /**
     * Places 10 enemies at random distinct positions on allowed tiles,
     * avoiding the excluded points.
     */
    private void spawnEnemies() {
        // posValid reads inverted: 0 means the current candidate has passed every check and is
        // taken on the next pass, 1 means it was rejected, or none exists yet, and a new one is
        // drawn. Starting at 1 forces the first draw.
        int posValid = 1;
        enemySpawns = new byte[10][3];
        // Accepted positions as {col, row}, compared against each new candidate.
        byte[][] prevPos = new byte[10][2];
        int i = 0;

        while (i < 10) {
            // The map must hold at least ten distinct eligible cells, since this loop is left only
            // when a candidate passes.
            while (true) {
                if (posValid == 0) {
                    prevPos[i][0] = enemySpawns[i][0];
                    prevPos[i][1] = enemySpawns[i][1];
                    posValid = 1;
                    ++i;
                    break;
                }
                posValid = 0;
                // Column and row both come from game.random(1, 19); the third byte marks the enemy
                // active for drawEnemies.
                enemySpawns[i][0] = (byte) game.random(1, 19);
                enemySpawns[i][1] = (byte) game.random(1, 19);
                enemySpawns[i][2] = 1;

                // Reject if the position equals a previously placed enemy
                for (int j = 0; j <= i; ++j) {
                    if (enemySpawns[i][0] == prevPos[j][0] && enemySpawns[i][1] == prevPos[j][1]) {
                        posValid = 1;
                        break;
                    }
                }

                // Only tiles 1, 2, 11, 12, 71 and 72 are allowed
                switch (tiles[enemySpawns[i][1]][enemySpawns[i][0]]) {
                    case 1:
                    case 2:
                    case 11:
                    case 12:
                    case 71:
                    case 72:
                        // Reject if on an excluded point or just right of it
                        for (int j = 0; j < exitPoints.length; ++j) {
                            if ((enemySpawns[i][0] == exitPoints[j][0]
                                    || enemySpawns[i][0] == exitPoints[j][0] + 1)
                                    && enemySpawns[i][1] == exitPoints[j][1]) {
                                posValid = 1;
                            }
                        }
                        for (int j = 0; j < entryPoints.length; ++j) {
                            if ((enemySpawns[i][0] == entryPoints[j][0]
                                    || enemySpawns[i][0] == entryPoints[j][0] + 1)
                                    && enemySpawns[i][1] == entryPoints[j][1]) {
                                posValid = 1;
                            }
                        }
                        break;

                    default:
                        // Any other tile value rejects the candidate.
                        posValid = 1;
                        break;
                }
            }
        }
    }

    // ===== Cleanup =====

    public final void releaseImages() {
        // enemyMapImage is not cleared here and stays referenced until loadImages replaces it.
        this.tileImage = null;
        this.npcImage = null;
        this.shadowImage = null;
        this.playerShadowImage = null;
    }

    // ===== Scene rendering =====

    public final void drawCentered(Image img, Graphics g) {
        // Puts an image's map-space origin on screen by subtracting the camera and adding half the
        // screen; with cameraX 100 and a 240-pixel-wide screen the left edge lands at x = 20.
        g.drawImage(img,
            0 - stage.cameraX + GameData.screenWidth / 2,
            0 - stage.cameraY + GameData.screenHeight / 2, 0);
    }

    /**
     * Draws the scene: gates, enemies, bosses, the player and the tiles drawn in front of the player.
     */
    public final void drawScene(Graphics g, int playerCol, int playerRow) {
        // --- Level 0: gates always drawn (no condition) ---
        if (stage.level == 0) {
            // Draw gates in rows above the player
            for (int row = 0; row < playerRow / 16; ++row) {
                // playerRow is in pixels and / 16 turns it into the hero's tile row; rows before
                // it are painted ahead of the hero, so their gates appear behind it. Example:
                // playerRow 170 gives row 10, so gate 0 in row 10 is drawn after the hero, in
                // front of it.
                for (int col = 0; col < mapCols; ++col) {
                    // Only gates 0 to 2 are checked on level 0; each is matched against every
                    // cell, so it is drawn once, in whichever pass covers its row.
                    for (int gate = 0; gate < 3; ++gate) {
                        if (row == gatePositions[gate][0] && col == gatePositions[gate][1]) {
                            // A gate sprite is two tiles wide and three tall, its top 32 pixels
                            // above the gate's row; the npc sheet is shifted left by gate * 2
                            // tiles, so gate g shows sheet columns 2g and 2g + 1.
                            g.setClip(
                                col * tileWidth + 0 - stage.cameraX + GameData.screenWidth / 2,
                                row * tileHeight - 32 + 0 - stage.cameraY + GameData.screenHeight / 2,
                                tileWidth * 2, tileHeight * 3);
                            g.drawImage(npcImage,
                                col * tileWidth - gate * tileWidth * 2 + 0 - stage.cameraX + GameData.screenWidth / 2,
                                row * tileHeight - 32 + 0 - stage.cameraY + GameData.screenHeight / 2, 0);
                        }
                    }
                }
            }
            // Shadow first, then the hero, so the shadow sits under the sprite.
            drawPlayerShadow(g);
            stage.hero.paint(g);
            // Draw gates in the player's row and below
            for (int row = playerRow / 16; row < mapRows; ++row) {
                for (int col = 0; col < mapCols; ++col) {
                    for (int gate = 0; gate < 3; ++gate) {
                        if (row == gatePositions[gate][0] && col == gatePositions[gate][1]) {
                            g.setClip(
                                col * tileWidth + 0 - stage.cameraX + GameData.screenWidth / 2,
                                row * tileHeight - 32 + 0 - stage.cameraY + GameData.screenHeight / 2,
                                tileWidth * 2, tileHeight * 3);
                            g.drawImage(npcImage,
                                col * tileWidth - gate * tileWidth * 2 + 0 - stage.cameraX + GameData.screenWidth / 2,
                                row * tileHeight - 32 + 0 - stage.cameraY + GameData.screenHeight / 2, 0);
                        }
                    }
                }
            }
            return; // level 0 has its own complete rendering path
        }

        // --- All other levels ---
        drawEnemies(g);

        // Gate 3 is drawn on level 2 while flag 1 is clear
        if (stage.level == 2 && gameMIDlet.getBit(game.canvas.hero.flags, 1) == 0) {
            // Gate 3 shows npc sheet columns 6 and 7 with the same two-by-three clip as the level
            // 0 gates; isWalkable blocks its cells under the same flag test.
            g.setClip(
                gatePositions[3][1] * tileWidth + 0 - stage.cameraX + GameData.screenWidth / 2,
                gatePositions[3][0] * tileHeight - 32 + 0 - stage.cameraY + GameData.screenHeight / 2,
                tileWidth * 2, tileHeight * 3);
            g.drawImage(npcImage,
                gatePositions[3][1] * tileWidth - 3 * tileWidth * 2 + 0 - stage.cameraX + GameData.screenWidth / 2,
                gatePositions[3][0] * tileHeight - 32 + 0 - stage.cameraY + GameData.screenHeight / 2, 0);
        }

        // Gate 4 is drawn on level 4 while flag 2 is clear
        if (stage.level == 4 && gameMIDlet.getBit(game.canvas.hero.flags, 2) == 0) {
            // Gate 4 follows the same scheme with npc sheet columns 8 and 9, tied to flag 2.
            g.setClip(
                gatePositions[4][1] * tileWidth + 0 - stage.cameraX + GameData.screenWidth / 2,
                gatePositions[4][0] * tileHeight - 32 + 0 - stage.cameraY + GameData.screenHeight / 2,
                tileWidth * 2, tileHeight * 3);
            g.drawImage(npcImage,
                gatePositions[4][1] * tileWidth - 4 * tileWidth * 2 + 0 - stage.cameraX + GameData.screenWidth / 2,
                gatePositions[4][0] * tileHeight - 32 + 0 - stage.cameraY + GameData.screenHeight / 2, 0);
        }

        // Draw bosses in rows above the player
        for (int row = 0; row < playerRow / 16; ++row) {
            for (int col = 0; col < mapCols; ++col) {
                for (int j = 0; j < GameData.progressTable.length; ++j) {
                    // Entry j is drawn here when its [0] equals the level, its [3] and [2] match
                    // this cell's row and column, and its [1] is below 2.
                    if (game.canvas.level == GameData.progressTable[j][0]
                            && row == GameData.progressTable[j][3]
                            && col == GameData.progressTable[j][2]
                            && GameData.progressTable[j][1] < 2) {
                        drawBoss(g, j);
                    }
                }
            }
        }

        // The hero's shadow, the hero and the foreground tiles come between the two boss passes,
        // so bosses at or below the hero's row cover even those redrawn tiles.
        drawPlayerShadow(g);
        stage.hero.paint(g);
        drawNearbyTiles(g);

        // Draw bosses in the player's row and below
        for (int row = playerRow / 16; row < mapRows; ++row) {
            for (int col = 0; col < mapCols; ++col) {
                for (int j = 0; j < GameData.progressTable.length; ++j) {
                    if (game.canvas.level == GameData.progressTable[j][0]
                            && row == GameData.progressTable[j][3]
                            && col == GameData.progressTable[j][2]
                            && GameData.progressTable[j][1] < 2) {
                        drawBoss(g, j);
                    }
                }
            }
        }
    }

    private void drawPlayerShadow(Graphics g) {
        // The clip is widened to the whole screen first because earlier draws leave it set to a
        // single cell. The shadow is placed 12 pixels left of and 2 above the hero animation's
        // position, which is already in screen pixels.
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.drawImage(playerShadowImage,
            game.canvas.hero.anim.posX - 12,
            game.canvas.hero.anim.posY - 2, 0);
    }

    /**
     * Redraws tiles near the hero so that they appear in front of the hero sprite.
     */
    private void drawNearbyTiles(Graphics g) {
        // Scans the whole grid on each call; isWalkable gets each cell's top-left pixel in fixed
        // 16-pixel steps.
        for (int row = 0; row < mapRows; ++row) {
            for (int col = 0; col < mapCols; ++col) {

                // --- Walkable tiles within range of the hero ---
                if (isWalkable(col * 16, row * 16)) {
                    // Tiles 1, 2, 11, 12, 71, 72 and 41 to 44 are skipped
                    if (tiles[row][col] != 1  && tiles[row][col] != 2
                            && tiles[row][col] != 11 && tiles[row][col] != 12
                            && tiles[row][col] != 71 && tiles[row][col] != 72
                            && tiles[row][col] != 41 && tiles[row][col] != 42
                            && tiles[row][col] != 43 && tiles[row][col] != 44
                            && stage.hero.posX + 48 >= col * 16
                            && stage.hero.posX - 48 <= (col + 1) * 16
                            && stage.hero.posY + 16 >= row * 16
                            && stage.hero.posY - 8  <= (row + 1) * 16) {

                        // A walkable tile is redrawn when it lies within 48 pixels either side of
                        // hero.posX, its top at most 16 pixels below hero.posY and its bottom at
                        // most 8 above it; plain floor tiles and 41 to 44 are excluded. Unlike
                        // drawTiles, the destination is camera-relative.
                        g.setClip(
                            col * tileWidth - stage.cameraX + GameData.screenWidth / 2,
                            row * tileHeight - stage.cameraY + GameData.screenHeight / 2,
                            tileWidth, tileHeight);
                        g.drawImage(tileImage,
                            col * tileWidth - (tiles[row][col] - 1) % 10 * tileWidth - stage.cameraX + GameData.screenWidth / 2,
                            row * tileHeight - (tiles[row][col] - 1) / 10 * tileHeight - stage.cameraY + GameData.screenHeight / 2, 0);

                        // Overlay for this tile and the one to its left
                        game.questPanel.paintAt(g, col, row);
                        game.questPanel.paintAt(g, col - 1, row);

                        // Draw the shadow cast by the tile on the right
                        if (col < mapCols - 1) {
                            // The same shadow table as drawTiles is applied again because the
                            // redrawn tile has just covered the shadow painted there.
                            switch (tiles[row][col]) {
                                case 5:
                                case 10:
                                case 15:
                                case 20:
                                case 39:
                                case 40:
                                case 45:
                                case 51:
                                case 52:
                                case 53:
                                case 54:
                                case 55:
                                case 61:
                                case 62:
                                case 63:
                                case 73:
                                case 111:
                                case 112:
                                case 124:
                                case 125:
                                    // No shadow for these tiles
                                    break;
                                default: {
                                    int shadowOffset = -1;
                                    switch (tiles[row][col + 1]) {
                                        case 20: case 28: case 39: case 49: case 51: shadowOffset = 8; break;
                                        case 24: shadowOffset = 13; break;
                                        case 26: shadowOffset = 10; break;
                                        case 27: shadowOffset = 11; break;
                                        case 31: shadowOffset = 9; break;
                                        case 34: case 46: shadowOffset = 12; break;
                                        case 52: case 55: case 65: case 74: shadowOffset = 0; break;
                                        case 66: shadowOffset = 4; break;
                                        case 70: shadowOffset = 6; break;
                                        case 77: shadowOffset = 3; break;
                                        case 78: shadowOffset = 7; break;
                                        case 87: shadowOffset = 3; break;
                                        case 91: case 93:
                                            switch (stage.level % 2) {
                                                case 0: shadowOffset = 9; break;
                                                case 1: shadowOffset = 1; break;
                                                default: break;
                                            }
                                            break;
                                        case 95: shadowOffset = 4; break;
                                        case 97: shadowOffset = 1; break;
                                        case 100: shadowOffset = 5; break;
                                    }
                                    if (shadowOffset != -1) {
                                        g.setClip(
                                            col * tileWidth - stage.cameraX + GameData.screenWidth / 2,
                                            row * tileHeight - stage.cameraY + GameData.screenHeight / 2,
                                            tileWidth, tileHeight);
                                        g.drawImage(shadowImage,
                                            col * tileWidth - shadowOffset * tileWidth - stage.cameraX + GameData.screenWidth / 2,
                                            row * tileHeight - stage.cameraY + GameData.screenHeight / 2, 0);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                // --- Blocked tiles beside the hero while its command is 1 or 3 ---
                } else if ((stage.hero.command == 3 || stage.hero.command == 1)
                        && ((col * 16 >= stage.hero.posX + 16 && col * 16 <= stage.hero.posX + 32)
                            || (col * 16 >= stage.hero.posX - 32 && col * 16 < stage.hero.posX - 16))
                        && row * 16 >= stage.hero.posY - 64
                        && row * 16 <= stage.hero.posY + 32) {

                    // For commands 1 and 3, a blocked tile whose left edge is 16 to 32 pixels
                    // right of hero.posX, or more than 16 and up to 32 pixels left of it, between
                    // 64 above and 32 below posY, is repainted over the hero only if its value is
                    // listed here.
                    switch (tiles[row][col]) {
                        case 5:
                        case 10:
                        case 15:
                        case 20:
                        case 45:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 61:
                        case 62:
                        case 63:
                        case 73:
                            g.setClip(
                                col * tileWidth - stage.cameraX + GameData.screenWidth / 2,
                                row * tileHeight - stage.cameraY + GameData.screenHeight / 2,
                                tileWidth, tileHeight);
                            g.drawImage(tileImage,
                                col * tileWidth - (tiles[row][col] - 1) % 10 * tileWidth - stage.cameraX + GameData.screenWidth / 2,
                                row * tileHeight - (tiles[row][col] - 1) / 10 * tileHeight - stage.cameraY + GameData.screenHeight / 2, 0);
                            break;
                    }
                }
            }
        }
    }

    private void loadBoss() {
        // Every entry whose level matches creates a new Animation, so with several matches the
        // last one wins and drawBoss uses it for all of them; with none, bossAnimation keeps what
        // an earlier load left. Entry i reads /res/boss_<i + 1>.ani, so entry 2 loads boss_3.ani.
        for (int i = 0; i < GameData.progressTable.length; ++i) {
            if (stage.level == GameData.progressTable[i][0]) {
                System.out.println(i);
                bossAnimation = new Animation(this.game, new StringBuffer("/res/boss_").append(i + 1).append(".ani").toString());
            }
        }
    }

    private void drawBoss(Graphics g, int i) {
        // The boss is placed at its entry's tile cell, converted to screen pixels with the camera
        // offset; entry 3 shows frame 3, every other entry frame 0.
        bossAnimation.setPosition(
            GameData.progressTable[i][2] * 16 - stage.cameraX + GameData.screenWidth / 2,
            GameData.progressTable[i][3] * 16 - stage.cameraY + GameData.screenHeight / 2);

        switch (i) {
            case 3:  bossAnimation.drawFrame(g, 3);  break;
            default: bossAnimation.drawFrame(g, 0);  break;
        }
    }

    private void drawEnemies(Graphics g) {
        // For the only active value drawn, 1, the sheet offset (active - 1) * 16 is 0, so every
        // enemy uses the first cell of enemyMapImage.
        for (int i = 0; i < 10; ++i) {
            if (enemySpawns[i][2] == 1) {
                g.setClip(
                    enemySpawns[i][0] * tileWidth - stage.cameraX + GameData.screenWidth / 2,
                    enemySpawns[i][1] * tileHeight - stage.cameraY + GameData.screenHeight / 2,
                    tileWidth, tileHeight);
                g.drawImage(enemyMapImage,
                    enemySpawns[i][0] * tileWidth - (enemySpawns[i][2] - 1) * 16 + 0 - stage.cameraX + GameData.screenWidth / 2,
                    enemySpawns[i][1] * tileHeight + 0 - stage.cameraY + GameData.screenHeight / 2, 0);
            }
        }
    }

    /**
     * Returns true if the tile at pixel position (x, y) is inside the map and walkable.
     * Gate tiles block on level 0, and on levels 2 and 4 while the matching flag is clear.
     */
    public final boolean isWalkable(int x, int y) {
        // Bounds come from the pixel size of stage.mapImage, so any x or y outside it is blocked
        // before tiles is indexed.
        if (x < 0 || x >= stage.mapImage.getWidth() || y < 0 || y >= stage.mapImage.getHeight()) {
            return false;
        }

        // Example: x 35, y 20 gives col 2, row 1.
        int col = x / 16;
        int row = y / 16;

        // Listed values are solid on every level; any other value is open except where a gate
        // stands.
        switch (tiles[row][col]) {
            case 3:
            case 4:
            case 13:
            case 14:
            case 15:
            case 20:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 39:
            case 46:
            case 47:
            case 48:
            case 49:
            case 51:
            case 52:
            case 55:
            case 65:
            case 66:
            case 67:
            case 70:
            case 73:
            case 74:
            case 77:
            case 78:
            case 79:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 124:
            case 125:
            case 126:
            case 127:
                return false;

            default:
                switch (stage.level) {
                    case 0: {
                        // Level 0: the first three gates always block
                        boolean walkable = true;
                        // Each gate covers its own cell and the cell to its right, matching its
                        // two-tile-wide sprite; gate 0 at {10, 6} blocks row 10, columns 6 and 7.
                        for (int i = 0; i < 3; ++i) {
                            if ((row == gatePositions[i][0] && col == gatePositions[i][1])
                                    || (row == gatePositions[i][0] && col == gatePositions[i][1] + 1)) {
                                walkable = false;
                            }
                        }
                        return walkable;
                    }
                    case 2: {
                        // Level 2: gate 3 blocks while flag 1 is clear
                        if (gameMIDlet.getBit(game.canvas.hero.flags, 1) == 0) {
                            boolean walkable = true;
                            if ((row == gatePositions[3][0] && col == gatePositions[3][1])
                                    || (row == gatePositions[3][0] && col == gatePositions[3][1] + 1)) {
                                walkable = false;
                            }
                            return walkable;
                        }
                        return true;
                    }
                    case 4: {
                        // Level 4: gate 4 blocks while flag 2 is clear
                        if (gameMIDlet.getBit(game.canvas.hero.flags, 2) == 0) {
                            boolean walkable = true;
                            if ((row == gatePositions[4][0] && col == gatePositions[4][1])
                                    || (row == gatePositions[4][0] && col == gatePositions[4][1] + 1)) {
                                walkable = false;
                            }
                            return walkable;
                        }
                        return true;
                    }
                    default:
                        return true;
                }
        }
    }
}
