/*
 * Drives an overlay menu drawn over a frozen snapshot of the map, with sliding panels that show
 * the hero's stats, equip and clear hero.parts entries, show owned skills, and change sound and
 * theme colour. The host must call createBuffer() first, because paint() starts every frame by
 * copying that snapshot. After that, update() runs once per tick to move the slide offsets and
 * step stateId through its open, steady and close states. paint() draws the panels that the
 * current stateId selects, and onKeyPressed() moves cursors, changes hero equipment or settings,
 * or hands control back to the midlet. The methods share stateId, the cursor and offset fields,
 * the static selectedSlot and the global gameMIDlet.themeColor, which the colour sliders rewrite.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryScreen {

    // screen states
    public static final int STATE_OPEN_MENU       = 0;
    /**
     * Each panel has an opening, a steady and a closing state. update() moves that panel's slide
     * offset in the opening and closing states and switches state once the offset passes its
     * limit. onKeyPressed() only moves cursors in the steady states and in STATE_EQUIP_ACTION. A
     * new screen starts in STATE_OPEN_MENU because stateId is an int field that starts at zero.
     */
    public static final int STATE_MENU            = 1;
    public static final int STATE_CLOSE_MENU      = 2;
    public static final int STATE_OPEN_STATUS     = 3;
    public static final int STATE_STATUS          = 4;
    public static final int STATE_CLOSE_STATUS    = 5;
    public static final int STATE_OPEN_EQUIP      = 6;
    public static final int STATE_EQUIP           = 7;
    public static final int STATE_CLOSE_EQUIP     = 8;
    public static final int STATE_OPEN_SKILL      = 9;
    public static final int STATE_SKILL           = 10;
    public static final int STATE_CLOSE_SKILL     = 11;
    /**
     * Entered from STATE_EQUIP by select on a non-empty slot and left back to STATE_EQUIP.
     * update() has no case for it, so every offset keeps the value it had in STATE_EQUIP while the
     * submenu is shown.
     */
    public static final int STATE_EQUIP_ACTION    = 14;
    public static final int STATE_OPEN_SYSTEM     = 15;
    public static final int STATE_SYSTEM          = 16;
    public static final int STATE_CLOSE_SYSTEM    = 17;

    // dimensions
    private static final int PANEL_WIDTH = 102;
    /**
     * Used only for the menu panel's top edge, screenHeight - 20 - menuSlideX - 2. With menuSlideX
     * pinned at 61 this is screenHeight - 83, and since the panel is 83 high its bottom lands on
     * the screen's bottom edge.
     */
    private static final int MENU_HEIGHT = 20;

    // back buffer
    public Image buffer;
    /**
     * fabaoIcons is the skill icon strip clipped per row in drawSkillPanel. gemIcons is tinted
     * from the theme colour and is rebuilt whenever a colour slider changes.
     */
    public Image fabaoIcons;
    public Image gemIcons;
    public Graphics bufferGraphics;

    public gameMIDlet midlet;

    // string data files
    public TileRenderer systemData;
    /**
     * Each renderer is built from one resource file. The panels draw fixed index ranges from them
     * with drawRange, so the indices in the draw methods depend on the line layout of these files.
     */
    public TileRenderer itemData;
    public TileRenderer itemNameData;
    public TileRenderer gemData;
    public TileRenderer battleData;
    public TileRenderer bossData;
    public TileRenderer paraData;
    public TileRenderer fabaoData;
    public TileRenderer fabao2Data;

    // whether equipping into a normal slot
    public boolean isNormalSlot = true;
    // whether an empty slot is available
    public boolean hasEmptySlot;
    // current screen state
    public int stateId;
    // main menu selection index
    public int menuRow;
    // submenu selection (1=unequip,2=drop,3=cancel)
    public int actionIndex = 1;
    // index of an empty slot
    public byte emptySlotIndex;

    // panel animation offsets
    public int menuSlideX;
    /**
     * Slide offsets grow from 0 while a panel opens and shrink while it closes. equipSlideY moves
     * the equipment panel along x: its left edge is screenWidth - equipSlideY.
     */
    public int statusSlideX;
    public int equipSlideY;
    /**
     * equipCursorX takes 0, 28, 47 or 66 and equipCursorY takes 0, 19 or 38. Together they pick
     * one cell of the 4-by-3 equipment grid, and every key handler that changes them also changes
     * selectedSlot so that both keep naming the same cell.
     */
    public int equipCursorX;
    public int equipCursorY;
    /**
     * Steps of 17 from 0 to 68. fabaoCursorY / 17 gives the skill row 0 to 4, which the detail
     * panel uses as a bit index and text offset.
     */
    public int fabaoCursorY;
    /**
     * Shared by the equipment detail and skill detail panels, which both sit at x =
     * bottomPanelOffset - 105. It runs from 0 (hidden) to 105 (fully shown).
     */
    public int bottomPanelOffset;
    public int skillSlideX;
    public int systemSlideX;

    // flags
    public boolean needRedraw;

    // selected equipment slot (1-based)
    public static byte selectedSlot = 1;

    // cached panel screen positions
    public int statusPanelX;
    /**
     * Fixed origins set in the constructor. statusPanelY also places the system panel, whose rows
     * are measured from statusPanelY + 53.
     */
    public int statusPanelY;
    public int equipPanelX;
    /**
     * equipPanelY is 81, the same y at which both bottom detail panels are drawn.
     */
    public int equipPanelY;

    // tile coordinates of the system panel labels
    public byte[][] iconCoords;
    // system color picker RGB values
    public int[] rgbValues;

    /**
     * Drawn over one of the two sound option tiles in the system panel, chosen by midlet.soundOn.
     */
    public Image soundIcon; // marker of the selected sound option

    // selected system menu row
    public byte systemMenuRow;
    // vertical offsets of the system menu rows
    public static final byte[] SYSTEM_MENU_ROWS = {4, 37, 51, 65, 83};

    /**
     * Needs midlet.imageLoader to exist already, since the doll image is tinted through it. The
     * tint argument is themeColor - 3158064, which is 0x303030: 48 is taken from each RGB byte
     * when no byte borrows. The same expression is reused wherever gemIcons or the flower image is
     * rebuilt.
     */
    public InventoryScreen(gameMIDlet midlet) {
        this.midlet = midlet;
        this.rgbValues = new int[3];
        this.statusPanelX = 0;
        this.statusPanelY = 17;
        this.equipPanelX = 0;
        this.equipPanelY = 81;
        ImageLoader.loadImage("/res/yes.png");
        this.fabaoIcons = ImageLoader.loadImage("/res/skill_icon.png");
        this.soundIcon = ImageLoader.loadImage("/res/sound_selected.png");
        this.gemIcons = midlet.imageLoader.loadTintedImage("/res/doll.png", 545, gameMIDlet.themeColor - 3158064);

        loadDataFiles();
    }

    /** Loads all string data files once. */
    private void loadDataFiles() {
        // All nine renderers are built once per screen instance and are never replaced afterwards.
        this.systemData = new TileRenderer(midlet, "/res/system.txt");
        this.itemData = new TileRenderer(midlet, "/res/wupin.txt");
        this.itemNameData = new TileRenderer(midlet, "/res/wupinname.txt");
        this.gemData = new TileRenderer(midlet, "/res/xiangqian.txt");
        this.battleData = new TileRenderer(midlet, "/res/battle.txt");
        this.bossData = new TileRenderer(midlet, "/res/boss.txt");
        this.paraData = new TileRenderer(midlet, "/res/para.txt");
        this.fabaoData = new TileRenderer(midlet, "/res/fabao.txt");
        this.fabao2Data = new TileRenderer(midlet, "/res/Fabao2.txt");
    }

    /** Captures the current map into the buffer. */
    public final void createBuffer() {
        // A new screen-sized image is made on every call, so each call takes a fresh snapshot of
        // the current map and hero position. paint() only copies this image and never redraws the
        // world.
        this.buffer = Image.createImage(GameData.screenWidth, GameData.screenHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        this.bufferGraphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        this.bufferGraphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Places the map image so that the camera point lands at the screen centre. For example,
        // cameraX 300 on a 176-wide screen gives x = 88 - 300 = -212.
        this.bufferGraphics.drawImage(this.midlet.canvas.mapImage,
                (0 - this.midlet.canvas.cameraX) + GameData.screenWidth / 2,
                (0 - this.midlet.canvas.cameraY) + GameData.screenHeight / 2, 0);
        // Scene objects are layered on top of the map image, using the hero's position as
        // reference.
        this.midlet.canvas.tileMap.drawScene(this.bufferGraphics,
                this.midlet.canvas.hero.posX, this.midlet.canvas.hero.posY);
        this.bufferGraphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Covers the snapshot with the alpha tile in 32-pixel steps. The <= bound adds one extra
        // column and row so a partial tile fills the edge. For example, width 176 gives 176 / 32 =
        // 5, so i runs 0 to 5 and covers x up to 192.
        for (int i = 0; i <= GameData.screenWidth / 32; i++) {
            for (int j = 0; j <= GameData.screenHeight / 32; j++) {
                this.bufferGraphics.drawImage(ImageLoader.alpha, i * 32, j * 32, 0);
            }
        }
    }

    /**
     * Every key goes through two separate switches: first the raw key code, where -7 starts the
     * close animation of the current steady panel, then the game action mapped by the canvas for
     * cursor moves and select. In STATE_EQUIP_ACTION the -7 code changes nothing.
     */
    public final void onKeyPressed(int keyCode) {
        if (this.needRedraw) {
            this.needRedraw = false;
        }
        switch (keyCode) {
        case -7:
            switch (this.stateId) {
            case STATE_MENU:
                this.stateId = STATE_CLOSE_MENU;
                break;
            case STATE_STATUS:
                this.stateId = STATE_CLOSE_STATUS;
                break;
            case STATE_EQUIP:
                this.stateId = STATE_CLOSE_EQUIP;
                break;
            case STATE_SKILL:
                this.stateId = STATE_CLOSE_SKILL;
                break;
            case STATE_SYSTEM:
                this.stateId = STATE_CLOSE_SYSTEM;
                break;
            }
            break;
        }
        // These values are the MIDP Canvas game action constants: 6 DOWN, 1 UP, 5 RIGHT, 2 LEFT
        // and 8 FIRE.
        switch (this.midlet.canvas.getGameAction(keyCode)) {
        case 6: // down
            switch (this.stateId) {
            case STATE_MENU:
                // The main menu has five rows, 0 to 4, and wraps at both ends.
                if (this.menuRow == 4) {
                    this.menuRow = 0;
                } else {
                    this.menuRow++;
                }
                break;
            case STATE_EQUIP:
                // Each grid row holds four slots, so moving one row down adds 4 to selectedSlot.
                // Wrapping from the bottom row (y 38) to the top row subtracts 8 instead. For
                // example, slot 10 (column 1, row 2) wraps to slot 2.
                if (this.equipCursorY == 38) {
                    this.equipCursorY = 0;
                    if (this.isNormalSlot) {
                        selectedSlot -= 8;
                    } else {
                        selectedSlot -= 8;
                    }
                } else {
                    this.equipCursorY += 19;
                    if (this.isNormalSlot) {
                        selectedSlot += 4;
                    } else {
                        selectedSlot += 4;
                    }
                }
                break;
            case STATE_SKILL:
                // Five skill rows 17 pixels apart. Moving down from row 4 (y 68) wraps to row 0.
                if (this.fabaoCursorY == 68) {
                    this.fabaoCursorY = 0;
                } else {
                    this.fabaoCursorY += 17;
                }
                break;
            case STATE_EQUIP_ACTION:
                // actionIndex stays within 1 to 3 and wraps in both directions.
                if (this.actionIndex == 3) {
                    this.actionIndex = 1;
                } else {
                    this.actionIndex++;
                }
                break;
            case STATE_SYSTEM:
                // systemMenuRow indexes SYSTEM_MENU_ROWS, so it must stay within 0 to 4, which
                // both wrap checks ensure.
                this.systemMenuRow++;
                if (this.systemMenuRow > 4) {
                    this.systemMenuRow = 0;
                }
                break;
            }
            break;
        case 1: // up
            switch (this.stateId) {
            case STATE_MENU:
                if (this.menuRow == 0) {
                    this.menuRow = 4;
                } else {
                    this.menuRow--;
                }
                break;
            case STATE_EQUIP:
                if (this.equipCursorY == 0) {
                    this.equipCursorY = 38;
                    if (this.isNormalSlot) {
                        selectedSlot += 8;
                    } else {
                        selectedSlot += 8;
                    }
                } else {
                    this.equipCursorY -= 19;
                    if (this.isNormalSlot) {
                        selectedSlot -= 4;
                    } else {
                        selectedSlot -= 4;
                    }
                }
                break;
            case STATE_SKILL:
                if (this.fabaoCursorY == 0) {
                    this.fabaoCursorY = 68;
                } else {
                    this.fabaoCursorY -= 17;
                }
                break;
            case STATE_EQUIP_ACTION:
                if (this.actionIndex == 1) {
                    this.actionIndex = 3;
                } else {
                    this.actionIndex--;
                }
                break;
            case STATE_SYSTEM:
                this.systemMenuRow--;
                if (this.systemMenuRow < 0) {
                    this.systemMenuRow = 4;
                }
                break;
            }
            break;
        case 5: // right
            switch (this.stateId) {
            case STATE_EQUIP:
                // Column 0 sits at cursor x 0 and columns 1 to 3 at 28, 47 and 66; the first gap
                // is wider because column 0 is drawn at 16 rather than 25. isNormalSlot is true
                // only in column 0. Moving right from 66 wraps three slots back, so slot 4 returns
                // to slot 1.
                if (this.equipCursorX == 0) {
                    this.equipCursorX = 28;
                    this.isNormalSlot = false;
                    selectedSlot++;
                } else if (this.equipCursorX == 66) {
                    this.equipCursorX = 0;
                    this.isNormalSlot = true;
                    selectedSlot -= 3;
                } else {
                    this.equipCursorX += 19;
                    selectedSlot++;
                    this.isNormalSlot = false;
                }
                break;
            case STATE_SYSTEM:
                switch (this.systemMenuRow) {
                // Right on row 0 clears soundOn and stops the map music right away.
                case 0: // sound off
                    this.midlet.soundOn = false;
                    this.midlet.canvas.mapMusic.stop();
                    break;
                case 1:
                case 2:
                case 3:
                    // A channel is raised by 7 only while it is at most 176, which caps it at 183.
                    // The left key lowers it only while it is at least 55, which floors it at 48.
                    // A value that starts outside this band still moves one step toward it.
                    if (this.rgbValues[this.systemMenuRow - 1] <= 176) {
                        this.rgbValues[this.systemMenuRow - 1] += 7;
                    }
                    // Rebuilds the colour as r << 16 + g << 8 + b. For example, values 100, 150
                    // and 200 give 6553600 + 38400 + 200 = 6592200.
                    gameMIDlet.themeColor = 0;
                    for (int i = 0; i < 3; i++) {
                        gameMIDlet.themeColor += this.rgbValues[i] << (2 - i) * 8;
                    }
                    // The flower image and gemIcons are re-tinted on every step so that drawn
                    // images follow the new theme at once.
                    ImageLoader.flower =
                            this.midlet.imageLoader.loadTintedImage("/res/flower.png",
                                    376, gameMIDlet.themeColor - 3158064);
                    this.gemIcons = this.midlet.imageLoader.loadTintedImage("/res/doll.png", 545,
                            gameMIDlet.themeColor - 3158064);
                    break;
                case 4:
                    break;
                }
                break;
            }
            break;
        case 2: // left
            switch (this.stateId) {
            case STATE_EQUIP:
                // Mirror of the right key: left from column 0 wraps to column 3 (slot + 3), and
                // left from column 1 returns to column 0 and sets isNormalSlot again.
                if (this.equipCursorX == 0) {
                    this.equipCursorX = 66;
                    this.isNormalSlot = false;
                    selectedSlot += 3;
                } else if (this.equipCursorX == 28) {
                    this.equipCursorX = 0;
                    this.isNormalSlot = true;
                    selectedSlot--;
                } else {
                    this.equipCursorX -= 19;
                    selectedSlot--;
                    this.isNormalSlot = false;
                }
                break;
            case STATE_SYSTEM:
                switch (this.systemMenuRow) {
                case 0: // sound on
                    // The player is only rebuilt and started when sound was off and the music is
                    // not already playing, so repeated presses do not start a second player.
                    if (!this.midlet.soundOn) {
                        this.midlet.soundOn = true;
                        if (!this.midlet.canvas.mapMusic.playing) {
                            this.midlet.canvas.mapMusic.createPlayer();
                            this.midlet.canvas.mapMusic.play();
                        }
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    // The floor at 48 also keeps the slider knob at or right of the track start,
                    // because the knob is drawn at (value - 48) / 2.
                    if (this.rgbValues[this.systemMenuRow - 1] >= 55) {
                        this.rgbValues[this.systemMenuRow - 1] -= 7;
                    }
                    gameMIDlet.themeColor = 0;
                    for (int i = 0; i < 3; i++) {
                        gameMIDlet.themeColor += this.rgbValues[i] << (2 - i) * 8;
                    }
                    ImageLoader.flower =
                            this.midlet.imageLoader.loadTintedImage("/res/flower.png",
                                    376, gameMIDlet.themeColor - 3158064);
                    this.gemIcons = this.midlet.imageLoader.loadTintedImage("/res/doll.png", 545,
                            gameMIDlet.themeColor - 3158064);
                    break;
                case 4:
                    break;
                }
                break;
            }
            break;
        // Select on system row 4 saves progress, resets the game and plays the menu transition, in
        // that order.
        case 8: // select
            switch (this.stateId) {
            case STATE_SYSTEM:
                switch (this.systemMenuRow) {
                case 4:
                    this.midlet.saveProgress();
                    this.midlet.resetGame();
                    this.midlet.playMenuTransition();
                    break;
                }
                break;
            case STATE_MENU:
                switch (this.menuRow) {
                case 0:
                    // Rows 0, 1, 2 and 4 start the matching open animation. Row 3 leaves the
                    // screen directly.
                    this.stateId = STATE_OPEN_STATUS;
                    break;
                case 1:
                    this.stateId = STATE_OPEN_EQUIP;
                    break;
                case 2:
                    this.stateId = STATE_OPEN_SKILL;
                    break;
                case 3:
                    if (this.midlet.canvas.level == 0) {
                    }
                    // windPhase is set before enterWorldScreen(), so the world screen starts with
                    // it already at 1.
                    this.midlet.canvas.windPhase = 1;
                    this.midlet.enterWorldScreen();
                    break;
                case 4:
                    this.stateId = STATE_OPEN_SYSTEM;
                    // iconCoords is built only here, and drawSystemPanel reads it without a null
                    // check. The system states must therefore be reached through this branch.
                    this.iconCoords = new byte[][]{
                            {17, 18}, {23, 6}, {11, 12}, {7, 7}, {10, 2},
                            {13, 9}, {23, 11}, {16, 17}, {27, 16}, {27, 17},
                            {27, 18}, {30, 3}, {27, 11}, {19, 9}, {2, 15}};
                    // Splits themeColor back into bytes so that the sliders start at the current
                    // colour. For example, 6592200 gives 100, 150 and 200.
                    for (int i = 0; i < 3; i++) {
                        this.rgbValues[i] =
                                (gameMIDlet.themeColor >> (2 - i) * 8) & 255;
                    }
                    break;
                }
                break;
            case STATE_EQUIP:
                // selectedSlot is 1-based, so the slot is parts[selectedSlot - 1]. An empty slot
                // (kind 0) does not open the submenu.
                if (this.midlet.canvas.hero.parts[selectedSlot - 1].kind != 0) {
                    this.stateId = STATE_EQUIP_ACTION;
                    break;
                }
                break;
            case STATE_EQUIP_ACTION:
                switch (this.actionIndex) {
                case 1:
                    // In columns 1 to 3, the item's kind picks its column-0 target: kind 1 goes to
                    // parts[0], kind 2 to parts[4] and kind 3 to parts[8]. Any item already there
                    // loses its bonus before the swap, moves into the selected slot, and the
                    // incoming item's bonus is applied after. A kind-4 item matches neither
                    // branch, so the screen stays in the submenu.
                    if (!this.isNormalSlot &&
                            this.midlet.canvas.hero.parts[selectedSlot - 1].kind != 4) {
                        switch (this.midlet.canvas.hero.parts[selectedSlot - 1].kind) {
                        case 1:
                            if (this.midlet.canvas.hero.parts[0].kind != 0) {
                                this.midlet.canvas.hero.removeFrameBonus(this.midlet.canvas.hero.parts[0]);
                                swapSlots(0, selectedSlot - 1);
                                this.midlet.canvas.hero.applyFrameBonus(this.midlet.canvas.hero.parts[0]);
                            } else {
                                swapSlots(0, selectedSlot - 1);
                                this.midlet.canvas.hero.applyFrameBonus(this.midlet.canvas.hero.parts[0]);
                            }
                            break;
                        case 2:
                            if (this.midlet.canvas.hero.parts[4].kind != 0) {
                                this.midlet.canvas.hero.removeFrameBonus(this.midlet.canvas.hero.parts[4]);
                                swapSlots(4, selectedSlot - 1);
                                this.midlet.canvas.hero.applyFrameBonus(this.midlet.canvas.hero.parts[4]);
                            } else {
                                swapSlots(4, selectedSlot - 1);
                                this.midlet.canvas.hero.applyFrameBonus(this.midlet.canvas.hero.parts[4]);
                            }
                            break;
                        case 3:
                            if (this.midlet.canvas.hero.parts[8].kind != 0) {
                                this.midlet.canvas.hero.removeFrameBonus(this.midlet.canvas.hero.parts[8]);
                            }
                            swapSlots(8, selectedSlot - 1);
                            this.midlet.canvas.hero.applyFrameBonus(this.midlet.canvas.hero.parts[8]);
                            break;
                        }
                        this.stateId = STATE_EQUIP;
                    }
                    // In column 0 the item loses its bonus and swaps with the first empty slot
                    // found by update(). If there is no empty slot, nothing changes and the
                    // submenu stays open.
                    if (this.isNormalSlot && this.hasEmptySlot) {
                        this.midlet.canvas.hero.removeFrameBonus(this.midlet.canvas.hero.parts[selectedSlot - 1]);
                        swapSlots(selectedSlot - 1, this.emptySlotIndex);
                        this.stateId = STATE_EQUIP;
                    }
                    break;
                case 2:
                    // Only column-0 items have their bonus removed, matching the slots where the
                    // equip branch applies it. The Equipment object itself is kept and all its
                    // fields are zeroed in place.
                    if (this.isNormalSlot) {
                        this.midlet.canvas.hero.removeFrameBonus(this.midlet.canvas.hero.parts[selectedSlot - 1]);
                    }
                    this.midlet.canvas.hero.parts[selectedSlot - 1].kind = 0;
                    this.midlet.canvas.hero.parts[selectedSlot - 1].level = 0;
                    this.midlet.canvas.hero.parts[selectedSlot - 1].primaryValue = 0;
                    this.midlet.canvas.hero.parts[selectedSlot - 1].secondaryValue = 0;
                    this.midlet.canvas.hero.parts[selectedSlot - 1].packed = 0;
                    for (int i = 0; i < 4; i++) {
                        this.midlet.canvas.hero.parts[selectedSlot - 1].slots[i] = 0;
                    }
                    this.stateId = STATE_EQUIP;
                    break;
                case 3:
                    this.stateId = STATE_EQUIP;
                    break;
                }
                break;
            }
            break;
        }
    }

    /**
     * Draws the five-row menu at the right edge. menuSlideX raises it from below the screen, and
     * every row and the highlight move with it.
     */
    private void drawMenuPanel(Graphics g) {
        gameMIDlet.drawPanel(g,
                GameData.screenWidth - 34,
                GameData.screenHeight - MENU_HEIGHT - this.menuSlideX - 2,
                34, 83, gameMIDlet.themeColor);
        // The highlight sits 15 pixels per row below the first row, so menuRow 2 is drawn 30
        // pixels lower than row 0.
        g.setColor(gameMIDlet.themeColor - 3158064);
        g.fillRect(GameData.screenWidth - 31,
                GameData.screenHeight - 15 - this.menuSlideX + this.menuRow * 15 - 3,
                28, 16);
        g.setColor(0);
        // Label i uses systemData entries 13 + 2i and 14 + 2i, so the five labels read entries 13
        // to 22.
        for (int i = 0; i < 5; i++) {
            this.systemData.drawRange(g, 13 + i * 2, 14 + i * 2,
                    GameData.screenWidth, GameData.screenHeight,
                    GameData.screenWidth - 30,
                    GameData.screenHeight + 3 + i * 15 - this.menuSlideX - 17
                            - 3);
        }
    }

    /** Swaps two equipment slots. */
    private void swapSlots(int a, int b) {
        // Swaps references inside hero.parts. The Equipment objects themselves are not copied.
        Equipment temp = this.midlet.canvas.hero.parts[a];
        this.midlet.canvas.hero.parts[a] = this.midlet.canvas.hero.parts[b];
        this.midlet.canvas.hero.parts[b] = temp;
    }

    /**
     * Slides in from the left: the panel's x is statusSlideX - 102, which reaches 0 when
     * statusSlideX is 102.
     */
    private void drawStatusPanel(Graphics g) {
        gameMIDlet.drawPanel(g, -PANEL_WIDTH + this.statusSlideX, 17, PANEL_WIDTH, 79,
                gameMIDlet.themeColor);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

        // HP bar
        g.setColor(5835274);
        g.fillRect(this.statusPanelX + 43 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 37, 40, 6);
        // MP bar
        g.setColor(664665);
        g.fillRect(this.statusPanelX + 43 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 46, 40, 6);
        // HP fill
        g.setColor(12070189);
        // The fill width is hp * 40 / (baseMaxHp + bonusMaxHp) in integer division, so the divisor
        // sum must be non-zero. For example, hp 30 with a total maximum of 120 fills 10 of the 40
        // pixels. MP below is scaled the same way.
        g.fillRect(this.statusPanelX + 43 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 37,
                midlet.canvas.hero.hp * 40
                        / (midlet.canvas.hero.baseMaxHp + midlet.canvas.hero.bonusMaxHp), 6);
        // MP fill
        g.setColor(3504123);
        g.fillRect(this.statusPanelX + 43 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 46,
                midlet.canvas.hero.mp * 40
                        / (midlet.canvas.hero.baseMaxMp + midlet.canvas.hero.bonusMaxMp), 6);
        // borders
        g.setColor(3747097);
        g.drawRect(this.statusPanelX + 43 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 37, 40, 6);
        g.drawRect(this.statusPanelX + 43 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 46, 40, 6);

        // level and exp numbers
        gameMIDlet.drawNumber(g,
                this.statusPanelX + 65 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 9,
                this.midlet.canvas.hero.level, 0);
        gameMIDlet.drawNumber(g,
                this.statusPanelX + 65 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 24,
                this.midlet.canvas.hero.exp, 0);

        // labels
        this.itemData.drawRange(g, 157, 158, GameData.screenWidth,
                GameData.screenHeight,
                this.statusPanelX + 15 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 6);
        this.itemData.drawRange(g, 159, 160, GameData.screenWidth,
                GameData.screenHeight,
                this.statusPanelX + 15 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 20);

        gameMIDlet.drawNumber(g,
                this.statusPanelX + 15 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 37,
                midlet.canvas.hero.hp, 0);
        gameMIDlet.drawNumber(g,
                this.statusPanelX + 15 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 45,
                midlet.canvas.hero.mp, 0);

        // stat icons + values
        g.setClip(this.statusPanelX + 15 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 54, 10, 10);
        // minishow is a strip of 10-pixel icons. Each stat clips a 10x10 box and shifts the strip
        // left by 0, 10, 20 or 30 pixels to show the matching icon.
        g.drawImage(ImageLoader.minishow,
                this.statusPanelX + 15 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 54, 0);
        gameMIDlet.drawNumber(g,
                this.statusPanelX + 30 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 55,
                this.midlet.canvas.hero.power + this.midlet.canvas.hero.powerBonus, 0);

        g.setClip(this.statusPanelX + 55 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 54, 10, 10);
        g.drawImage(ImageLoader.minishow,
                this.statusPanelX + 55 - PANEL_WIDTH - 10 + this.statusSlideX,
                this.statusPanelY + 54, 0);
        gameMIDlet.drawNumber(g,
                this.statusPanelX + 70 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 55,
                this.midlet.canvas.hero.speedBonus + this.midlet.canvas.hero.speed, 0);

        g.setClip(this.statusPanelX + 15 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 65, 10, 10);
        g.drawImage(ImageLoader.minishow,
                this.statusPanelX + 15 - PANEL_WIDTH - 20 + this.statusSlideX,
                this.statusPanelY + 65, 0);
        gameMIDlet.drawNumber(g,
                this.statusPanelX + 30 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 66,
                this.midlet.canvas.hero.defenseBonus + this.midlet.canvas.hero.defense, 0);

        g.setClip(this.statusPanelX + 55 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 65, 10, 10);
        g.drawImage(ImageLoader.minishow,
                this.statusPanelX + 55 - PANEL_WIDTH - 30 + this.statusSlideX,
                this.statusPanelY + 65, 0);
        gameMIDlet.drawNumber(g,
                this.statusPanelX + 70 - PANEL_WIDTH + this.statusSlideX,
                this.statusPanelY + 66,
                this.midlet.canvas.hero.agilityBonus + this.midlet.canvas.hero.agility, 0);
    }

    /**
     * Draws the 4-by-3 equipment grid, which slides in from the right edge by equipSlideY.
     */
    private void drawEquipPanel(Graphics g) {
        gameMIDlet.drawPanel(g, GameData.screenWidth - this.equipSlideY, 1, 105, 69,
                gameMIDlet.themeColor);
        g.drawImage(this.gemIcons,
                GameData.screenWidth - this.equipSlideY + 8, 4, 0);

        // Subtracting from 16777215 (0xFFFFFF) inverts each RGB byte, so the cursor box contrasts
        // with the panel colour. It is drawn 2 pixels up and left of the slot so that the 20x20
        // box frames the 16x16 slot.
        g.setColor(16777215 - gameMIDlet.themeColor);
        g.fillRect(GameData.screenWidth + 14 - this.equipSlideY
                + this.equipCursorX,
                9 + this.equipCursorY, 20, 20);

        // Column 0 sits at x 16 and columns 1 to 3 at 25 + 19 * col, giving 44, 63 and 82.
        // slotIndex = col + row * 4 is the 0-based hero.parts index, one less than selectedSlot.
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 3; row++) {
                int slotX = 25 + col * 19;
                int slotY = 11 + row * 19;
                if (col == 0) {
                    slotX = 16;
                }
                int slotIndex = col + row * 4;

                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(2563587);
                g.drawRect(GameData.screenWidth + slotX - this.equipSlideY,
                        slotY, 15, 15);
                g.setColor(gameMIDlet.themeColor - 3158064);
                g.fillRect(
                        GameData.screenWidth + slotX + 1 - this.equipSlideY,
                        slotY + 1, 14, 14);

                if (this.midlet.canvas.hero.parts[slotIndex].kind != 0) {
                    g.setClip(
                            GameData.screenWidth + slotX + 1 - this.equipSlideY,
                            slotY + 1, 14, 14);
                    if (this.midlet.canvas.hero.parts[slotIndex].kind != 4) {
                        // The equip strip holds three icons per kind, chosen by step. For example,
                        // kind 2 at step 3 shifts the strip ((2 - 1) * 3 + 3 - 1) * 14 = 70 pixels
                        // left inside the 14x14 clip.
                        g.drawImage(
                                ImageLoader.equip,
                                GameData.screenWidth
                                        + slotX
                                        + 1
                                        - ((this.midlet.canvas.hero.parts[slotIndex].kind - 1)
                                                * 3 + this.midlet.canvas.hero.parts[slotIndex]
                                                .step - 1) * 14
                                        - this.equipSlideY, slotY + 1, 0);
                    } else {
                        // Kind 4 is drawn from the heraldry strip, with level choosing the
                        // 14-pixel frame.
                        g.drawImage(
                                ImageLoader.heraldry,
                                GameData.screenWidth
                                        + slotX
                                        + 1
                                        - (this.midlet.canvas.hero.parts[slotIndex].level - 1)
                                        * 14 - this.equipSlideY, slotY + 1, 0);
                    }
                }
            }
        }
    }

    /**
     * The bottom-left panel delegates its contents to the Equipment object under the cursor. It
     * slides in with bottomPanelOffset.
     */
    private void drawEquipDetail(Graphics g) {
        gameMIDlet.drawPanel(g, -105 + this.bottomPanelOffset, 81, 105, 117,
                gameMIDlet.themeColor);
        this.midlet.canvas.hero.parts[selectedSlot - 1].drawEquip(g,
                GameData.screenWidth, GameData.screenHeight,
                this.equipPanelX + 2 - 105 + this.bottomPanelOffset,
                this.equipPanelY + 20);
    }

    /**
     * Draws the skill column at the right edge. skillSlideX runs 0 to 39, which is the panel's
     * width.
     */
    private void drawSkillPanel(Graphics g) {
        gameMIDlet.drawPanel(g, GameData.screenWidth - this.skillSlideX, 1, 39, 107,
                gameMIDlet.themeColor);

        g.setColor(9926487);
        g.fillRect(GameData.screenWidth + 4 - this.skillSlideX,
                20 + this.fabaoCursorY, 32, 16);

        this.battleData.drawRange(g, 4, 5, GameData.screenWidth,
                GameData.screenHeight,
                GameData.screenWidth + 8 - this.skillSlideX, 5);

        for (int i = 0; i < 5; i++) {
            // Bit i of hero.flags decides whether skill row i shows an icon. Rows whose bit is
            // clear stay blank.
            if (gameMIDlet.getBit(this.midlet.canvas.hero.flags, i) == 1) {
                g.setClip(GameData.screenWidth + 4 - this.skillSlideX,
                        20 + i * 17, 32, 16);
                // the icon strip is offset so that icon i shows inside its clip
                g.drawImage(this.fabaoIcons,
                        GameData.screenWidth + 4 - this.skillSlideX,
                        20 + i, 0);
            }
        }
    }

    /**
     * Shows text for the skill under the cursor, and only when its flag bit is set.
     */
    private void drawSkillDetail(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        gameMIDlet.drawPanel(g, -105 + this.bottomPanelOffset, 81, 105, 117,
                gameMIDlet.themeColor);

        // For row r, the name comes from fabaoData entries 16r to 16r + 2 and the two text blocks
        // from 16r + 4 to 16r + 10 and 16r + 11 to 16r + 15. Row 1 takes its text from fabao2Data
        // entries 0 to 6 instead.
        if (gameMIDlet.getBit(this.midlet.canvas.hero.flags, this.fabaoCursorY / 17) == 1) {
            this.fabaoData.drawRange(g, 0 + 16 * (this.fabaoCursorY / 17),
                    2 + 16 * (this.fabaoCursorY / 17), GameData.screenWidth,
                    GameData.screenHeight, -70 + this.bottomPanelOffset,
                    this.equipPanelY + 10);

            if (this.fabaoCursorY / 17 == 1) {
                this.fabao2Data.drawRange(g, 0, 6, GameData.screenWidth,
                        GameData.screenHeight, -98 + this.bottomPanelOffset,
                        this.equipPanelY + 35);
            } else {
                this.fabaoData.drawRange(g, 4 + 16 * (this.fabaoCursorY / 17),
                        10 + 16 * (this.fabaoCursorY / 17),
                        GameData.screenWidth, GameData.screenHeight,
                        -98 + this.bottomPanelOffset, this.equipPanelY + 35);
                this.fabaoData.drawRange(g, 11 + 16 * (this.fabaoCursorY / 17),
                        15 + 16 * (this.fabaoCursorY / 17),
                        GameData.screenWidth, GameData.screenHeight,
                        -98 + this.bottomPanelOffset, this.equipPanelY + 50);
            }
            drawRowIcons(g, this.fabaoCursorY / 17 + 1,
                    -98 + this.bottomPanelOffset, this.equipPanelY + 78);
        }
    }

    /**
     * Draws the combo icon row for skill rows 1 to 5 (1-based). The counts are 4, 5, 5, 5 and 6,
     * and any other row value draws nothing.
     */
    private static void drawRowIcons(Graphics g, int row, int x, int y) {
        int count = 0;
        switch (row) {
        case 1:
            count = 4;
            break;
        case 2:
        case 3:
        case 4:
            count = 5;
            break;
        case 5:
            count = 6;
            break;
        }
        for (int i = 0; i < count; i++) {
            // Icons are laid out 14 pixels apart in 13x13 clips. A sequence value v shifts the
            // combo strip (v - 1) * 13 pixels left, so v = 3 shows the third icon.
            g.setClip(x + 14 * i, y, 13, 13);
            g.drawImage(
                    ImageLoader.combo,
                    x + 14 * i
                            - (BattleScreen.comboSequences[row - 1][i] - 1) * 13,
                    y, 0);
        }
    }

    /**
     * Draws the equip action submenu.
     */
    private void drawEquipActionSubMenu(Graphics g) {
        // The 34x46 submenu is centred on the screen, with rows 13 pixels apart starting at y =
        // screenHeight / 2 - 19.
        gameMIDlet.drawPanel(g, GameData.screenWidth / 2 - 17,
                GameData.screenHeight / 2 - 23, 34, 46, gameMIDlet.themeColor);
        g.setColor(gameMIDlet.themeColor - 3158064);
        g.fillRect(GameData.screenWidth / 2 - 15,
                GameData.screenHeight / 2 - 19 + (this.actionIndex - 1) * 13,
                30, 13);

        // The first label depends on the column: entries 33 to 34 outside column 0 and 35 to 36 in
        // column 0.
        if (!this.isNormalSlot) {
            this.systemData.drawRange(g, 33, 34, GameData.screenWidth,
                    GameData.screenHeight,
                    GameData.screenWidth / 2 - 13,
                    GameData.screenHeight / 2 - 20);
        } else {
            this.systemData.drawRange(g, 35, 36, GameData.screenWidth,
                    GameData.screenHeight,
                    GameData.screenWidth / 2 - 13,
                    GameData.screenHeight / 2 - 20);
        }

        this.systemData.drawRange(g, 37, 38, GameData.screenWidth,
                GameData.screenHeight,
                GameData.screenWidth / 2 - 13,
                GameData.screenHeight / 2 - 7);
        // A kind-4 item is drawn over with entries 33 to 34 whatever its column.
        if (this.midlet.canvas.hero.parts[selectedSlot - 1].kind == 4) {
            this.systemData.drawRange(g, 33, 34, GameData.screenWidth,
                    GameData.screenHeight,
                    GameData.screenWidth / 2 - 13,
                    GameData.screenHeight / 2 - 20);
        }

        this.systemData.drawRange(g, 39, 40, GameData.screenWidth,
        GameData.screenHeight,
        GameData.screenWidth / 2 - 13,
        GameData.screenHeight / 2 + 6);
    }

    /**
     * Slides in from the left like the status panel, with its top at statusPanelY + 53. Adding
     * SYSTEM_MENU_ROWS gives row tops at +4, +37, +51, +65 and +83 from there.
     */
    private void drawSystemPanel(Graphics g) {
        gameMIDlet.drawPanel(g, -PANEL_WIDTH + this.systemSlideX, this.statusPanelY + 53,
                PANEL_WIDTH, 101, gameMIDlet.themeColor);

        gameMIDlet.drawSeparator(g, -93 + this.systemSlideX, this.statusPanelY + 72, 84,
                gameMIDlet.themeColor);
        gameMIDlet.drawSeparator(g, -93 + this.systemSlideX, this.statusPanelY + 133, 84,
                gameMIDlet.themeColor);

        // The highlight adds 3158064 to the theme colour, the reverse of the offset used for
        // tinting.
        g.setColor(gameMIDlet.themeColor + 3158064);
        g.fillRect(-93 + this.systemSlideX,
                this.statusPanelY + 53 + SYSTEM_MENU_ROWS[this.systemMenuRow],
                84, 14);

        for (int i = 0; i < 3; i++) {
            g.setColor(2563587);
            g.fillRect(-79 + this.systemSlideX, this.statusPanelY + 95 + i * 14,
                    70, 3);
            g.setColor(16777215);
            g.drawLine(-78 + this.systemSlideX, this.statusPanelY + 96 + i * 14,
                    -11 + this.systemSlideX, this.statusPanelY + 96 + i * 14);
        }

        // The knob x is (value - 48) / 2 from the track start. This maps the 48 to 183 range onto
        // 0 to 67 within the 70-pixel track; for example, 120 gives 36.
        for (int i = 0; i < 3; i++) {
            g.setColor(2563587);
            g.fillRect(
                    -79 + this.systemSlideX + (this.rgbValues[i] - 48) / 2,
                    this.statusPanelY + 91 + i * 14, 5, 11);
            g.setColor(16777215);
            g.fillRect(
                    -78 + this.systemSlideX + (this.rgbValues[i] - 48) / 2,
                    this.statusPanelY + 92 + i * 14, 3, 9);
        }

        // The iconCoords groups sit in fixed places: entries 0 to 1 and 2 to 3 on the top row, 4
        // to 7 on the second line, 8 to 10 to the left of the three sliders, and 11 to 14 on the
        // bottom row.
        for (int i = 0; i < 2; i++) {
            TileRenderer.drawTile(g, this.iconCoords[i][0], this.iconCoords[i][1],
                    -93 + this.systemSlideX + i * 13,
                    this.statusPanelY + 57);
        }

        for (int i = 2; i < 4; i++) {
            TileRenderer.drawTile(g, this.iconCoords[i][0], this.iconCoords[i][1],
                    -48 + this.systemSlideX + (i - 2) * 22,
                    this.statusPanelY + 57);
        }

        for (int i = 4; i < 8; i++) {
            TileRenderer.drawTile(g, this.iconCoords[i][0], this.iconCoords[i][1],
                    -77 + this.systemSlideX + (i - 4) * 13,
                    this.statusPanelY + 75);
        }

        for (int i = 8; i < 11; i++) {
            TileRenderer.drawTile(g, this.iconCoords[i][0], this.iconCoords[i][1],
                    -93 + this.systemSlideX,
                    this.statusPanelY + 90 + (i - 8) * 14);
        }

        for (int i = 11; i < 15; i++) {
            TileRenderer.drawTile(g, this.iconCoords[i][0], this.iconCoords[i][1],
                    -77 + this.systemSlideX + (i - 11) * 13,
                    this.statusPanelY + 136);
        }

        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // The marker lands over tile 2 (x -48) when sound is on and over tile 3 (x -26) when it is
        // off, 3 pixels right of each tile's x.
        if (this.midlet.soundOn) {
            g.drawImage(this.soundIcon, -45 + this.systemSlideX,
                    this.statusPanelY + 59, 0);
        } else {
            g.drawImage(this.soundIcon, -23 + this.systemSlideX,
                    this.statusPanelY + 59, 0);
        }
    }

    /**
     * Every frame first copies the snapshot and then draws panels in a fixed order, so later calls
     * cover earlier ones.
     */
    public final void paint(Graphics g) {
        g.drawImage(this.buffer, 0, 0, 0);
        switch (this.stateId) {
        case STATE_OPEN_MENU:
            drawMenuPanel(g);
            break;
        case STATE_MENU:
            drawMenuPanel(g);
            break;
        case STATE_CLOSE_MENU:
            drawMenuPanel(g);
            break;
        case STATE_OPEN_STATUS:
            drawMenuPanel(g);
            drawStatusPanel(g);
            break;
        case STATE_STATUS:
            drawMenuPanel(g);
            drawStatusPanel(g);
            break;
        case STATE_CLOSE_STATUS:
            drawMenuPanel(g);
            drawStatusPanel(g);
            break;
        case STATE_OPEN_EQUIP:
            // The equipment and skill panels are drawn before the menu panel so that the menu
            // covers any overlap, and the detail panel is drawn last.
            drawEquipPanel(g);
            drawMenuPanel(g);
            drawEquipDetail(g);
            break;
        case STATE_EQUIP:
            drawEquipPanel(g);
            drawMenuPanel(g);
            drawEquipDetail(g);
            break;
        case STATE_CLOSE_EQUIP:
            drawEquipPanel(g);
            drawMenuPanel(g);
            drawEquipDetail(g);
            break;
        case STATE_OPEN_SKILL:
            drawSkillPanel(g);
            drawMenuPanel(g);
            drawSkillDetail(g);
            break;
        case STATE_SKILL:
            drawSkillPanel(g);
            drawMenuPanel(g);
            drawSkillDetail(g);
            break;
        case STATE_CLOSE_SKILL:
            drawSkillPanel(g);
            drawMenuPanel(g);
            drawSkillDetail(g);
            break;
        case STATE_OPEN_SYSTEM:
            drawMenuPanel(g);
            drawSystemPanel(g);
            break;
        case STATE_SYSTEM:
            drawMenuPanel(g);
            drawSystemPanel(g);
            break;
        case STATE_CLOSE_SYSTEM:
            drawMenuPanel(g);
            drawSystemPanel(g);
            break;
        case STATE_EQUIP_ACTION:
            drawEquipPanel(g);
            drawMenuPanel(g);
            drawEquipDetail(g);
            drawEquipActionSubMenu(g);
            break;
        }
    }
    

    /**
     * Runs once per tick. Opening and closing states move offsets by a fixed step, and steady
     * states pin them to their full values.
     */
    public final void update() {
        switch (this.stateId) {
        case STATE_OPEN_MENU:
            // The menu opens 0, 10, ..., 60 and then switches at 60, where STATE_MENU pins it to
            // 61. Closing goes 61, 51, ..., 1, and at 1 the screen hands off to the world screen.
            if (this.menuSlideX <= 50) {
                this.menuSlideX += 10;
            } else {
                this.stateId = STATE_MENU;
            }
            break;
        case STATE_CLOSE_MENU:
            if (this.menuSlideX >= 11) {
                this.menuSlideX -= 10;
            } else {
                this.midlet.enterWorldScreen();
            }
            break;
        case STATE_MENU:
            this.menuSlideX = 61;
            break;
        case STATE_OPEN_STATUS:
            // Status opens 0, 34, 68, 102 and switches once it is above 68. Closing runs back to
            // 0, then returns to the menu.
            if (this.statusSlideX <= 68) {
                this.statusSlideX += 34;
            } else {
                this.stateId = STATE_STATUS;
            }
            break;
        case STATE_STATUS:
            this.statusSlideX = 102;
            break;
        case STATE_CLOSE_STATUS:
            if (this.statusSlideX >= 34) {
                this.statusSlideX -= 34;
            } else {
                this.stateId = STATE_MENU;
            }
            break;
        case STATE_OPEN_EQUIP:
            // Both equipment offsets move 35 per tick, 0, 35, 70, 105, so they reach their limit
            // together. The next tick switches state.
            if (!((this.equipSlideY > 70) | (this.bottomPanelOffset > 70))) {
                this.equipSlideY += 35;
                this.bottomPanelOffset += 35;
            } else {
                this.stateId = STATE_EQUIP;
            }
            break;
        case STATE_CLOSE_EQUIP:
            if (!((this.equipSlideY < 35) | (this.bottomPanelOffset < 35))) {
                this.equipSlideY -= 35;
                this.bottomPanelOffset -= 35;
            } else {
                this.stateId = STATE_MENU;
            }
            break;
        case STATE_OPEN_SKILL:
            // skillSlideX steps by 13 and bottomPanelOffset by 35, so both take three ticks: 39
            // and 105.
            if (!((this.skillSlideX > 26) | (this.bottomPanelOffset > 70))) {
                this.skillSlideX += 13;
                this.bottomPanelOffset += 35;
            } else {
                this.stateId = STATE_SKILL;
            }
            break;
        case STATE_SKILL:
            this.skillSlideX = 39;
            this.bottomPanelOffset = 105;
            break;
        case STATE_EQUIP:
            this.equipSlideY = 105;
            this.bottomPanelOffset = 105;
            // Rescanned every tick in STATE_EQUIP. It finds the first empty slot from index 1 to
            // 11, skipping 4 and 8 because 0, 4 and 8 form column 0.
            this.hasEmptySlot = false;
            for (int k = 1; k < 12; k++) {
                if (k != 4 && k != 8 && this.midlet.canvas.hero.parts[k].kind == 0) {
                    this.hasEmptySlot = true;
                    this.emptySlotIndex = (byte) k;
                    break;
                }
            }
            break;
        case STATE_CLOSE_SKILL:
            if (!((this.skillSlideX < 13) | (this.bottomPanelOffset < 35))) {
                this.skillSlideX -= 13;
                this.bottomPanelOffset -= 35;
            } else {
                this.stateId = STATE_MENU;
            }
            break;
        case STATE_OPEN_SYSTEM:
            // Opens 0, 26, 52, 78, 104, and STATE_SYSTEM then pins 102. Closing goes 102, 76, 50,
            // 24 and stops at 24, so the next opening starts from 24 and reaches exactly 102.
            if (this.systemSlideX < PANEL_WIDTH) {
                this.systemSlideX += 26;
            } else {
                this.stateId = STATE_SYSTEM;
            }
            break;
        case STATE_SYSTEM:
            this.systemSlideX = PANEL_WIDTH;
            break;
        case STATE_CLOSE_SYSTEM:
            if (this.systemSlideX >= 26) {
                this.systemSlideX -= 26;
            } else {
                this.stateId = STATE_MENU;
            }
            break;
        }
    }

}
