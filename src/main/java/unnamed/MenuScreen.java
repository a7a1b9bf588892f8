/*
 * Runs the main menu. loadResources allocates a screen-sized map buffer and loads the menu
 * animation, background, music and sound icon, advancing the loading transition after each step.
 * It then sets menuState to 0. updateMenu moves menuState from 0 to 3, then to 1 (the six-entry
 * carousel) once the opening animation finishes; option 3 of the carousel opens state 2 (the
 * options panel). handleKey checks the two popup flags first, then menuState, and swaps in a new
 * spriteCells table each time it opens a panel. paint reads the same state and flags, and each
 * panel drawer indexes that table, so the table must be set before its flag or state is.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    /**
     * Owner of the canvas, loading transition, scroll panel, inventory screen and the sound and
     * theme settings this menu reads and changes.
     */
    public gameMIDlet midlet;
    public MusicPlayer music;
    public Animation menuAnim;
    /**
     * Set by handleKey and read once by updateMenu when cursorState is 1: 1 steps the selection
     * down with wrap from 0 to 5, 2 steps it up with wrap from 5 to 0.
     */
    public byte direction;
    /**
     * Table of tile coordinate pairs passed to TileRenderer.drawTile, replaced whenever a panel
     * opens. drawMenuPanel reads entries 0 to 9, drawOptionsPanel reads 0 to 12, and
     * drawConfirmBox draws every entry, so each table must be at least as long as its drawer
     * expects.
     */
    public byte[][] spriteCells;
    /**
     * Index into bobOffsets, advanced on each update while menuState is 1 and wrapped to 0 after
     * the last of the 16 entries.
     */
    public byte bobIndex;
    // vertical bobbing of the menu animation, one entry per update
    public static final byte[] bobOffsets = new byte[] { (byte)0, (byte)1, (byte)1, (byte)2, (byte)2, (byte)2, (byte)1, (byte)1, (byte)0, (byte)-1, (byte)-1, (byte)-2, (byte)-2, (byte)-2, (byte)-1, (byte)-1 };
    /**
     * Sequencer for selection animations in updateMenu. 0 waits to play the leaving clip, 1 waits
     * to change the selection and play the turn clip, 3 waits to play the arriving clip, -1 means
     * nothing is pending. Each step waits until the current clip has ended.
     */
    public byte cursorState;
    /**
     * Carousel entry 0 to 5. handleKey maps it to new game, continue, help, options, dialog and
     * quit.
     */
    public int selectedIndex;
    /**
     * Places the background so that a 176-by-208 area is centred. A 240-by-320 screen gives an
     * origin of (32, 56), and every panel position is an offset from this origin.
     */
    public int originX;
    public int originY;
    /**
     * While true, paint draws drawMenuPanel and handleKey uses up, down and fire only to pick and
     * confirm choice.
     */
    public boolean showConfirm;
    /**
     * While true, paint draws drawConfirmBox, and the next key of any kind only clears it.
     */
    public boolean showPanel;
    /**
     * Highlighted row, 0 or 1, of the panel shown by showConfirm. Up and down wrap it, and fire on
     * row 0 starts a new game.
     */
    public byte choice;
    public Image background;
    public Image soundIcon;
    /**
     * 0 right after loading, 3 while the opening animation plays, 1 for the carousel, 2 for the
     * options panel.
     */
    public int menuState;
    /**
     * Red, green and blue bytes of themeColor, copied in when options open and written back on
     * every slider change. Edits step by 7 and keep a channel that starts within 48 to 183 inside
     * that range.
     */
    public int[] colorChannels;
    /**
     * Options row: 0 is sound, 1 to 3 are the colour channels, 4 is the exit row. Up and down wrap
     * it through 0 to 4.
     */
    public byte optionIndex;
    /**
     * Y offset of the options highlight bar below originY + 53, one entry for each optionIndex.
     */
    public static final byte[] tabOffsets = new byte[] { 4, 37, 51, 65, 83 };
    
    public MenuScreen(final gameMIDlet midlet) {
        this.midlet = midlet;
        this.originX = GameData.screenWidth / 2 - 88;
        this.originY = GameData.screenHeight / 2 - 104;
        this.colorChannels = new int[3];
    }
    
    /**
     * Each load step is followed by stepProgress, nine in all, so the loading indicator advances
     * while work proceeds. The menu then starts in state 0 for updateMenu to pick up.
     */
    public final void loadResources() {
        // Both references are dropped before the new screen-sized image is created, so the old
        // buffer can be reclaimed first.
        this.midlet.canvas.mapImage = null;
        this.midlet.stageTransition.stepProgress();
        this.midlet.canvas.mapGraphics = null;
        this.midlet.stageTransition.stepProgress();
        this.midlet.canvas.mapImage = Image.createImage(GameData.screenWidth, GameData.screenHeight);
        this.midlet.stageTransition.stepProgress();
        this.midlet.canvas.mapGraphics = this.midlet.canvas.mapImage.getGraphics();
        this.midlet.stageTransition.stepProgress();
        this.menuAnim = new Animation(this.midlet, "/res/menu_action.ani");
        this.midlet.stageTransition.stepProgress();
        this.background = ImageLoader.loadImage("/res/menu_back.png");
        this.midlet.stageTransition.stepProgress();
        this.music = new MusicPlayer("/res/menuMusic.mid", "audio/midi", true, true);
        this.midlet.stageTransition.stepProgress();
        ImageLoader.loadImage("/res/true_confirm.png");
        this.midlet.stageTransition.stepProgress();
        this.soundIcon = ImageLoader.loadImage("/res/sound_selected.png");
        this.midlet.stageTransition.stepProgress();
        // Music is only started when sound is enabled. The options panel later starts or closes it
        // when the setting changes.
        if (this.midlet.soundOn) {
            this.music.play();
        }
        this.menuState = 0;
        this.midlet.stageTransition.repaintNow();
    }
    
    /**
     * Releases the references loadResources created. loadResources must run again before paint or
     * updateMenu touch them.
     */
    public final void unloadResources() {
        this.midlet.canvas.mapImage = null;
        this.midlet.canvas.mapGraphics = null;
        this.menuAnim = null;
        this.background = null;
        this.music = null;
        this.soundIcon = null;
    }
    
    /**
     * Clears the whole screen to black, draws the background, then adds layers for the current
     * menuState.
     */
    public final void paint(final Graphics graphics) {
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.drawImage(this.background, this.originX, this.originY, 0);
        switch (this.menuState) {
            case 0: {
                break;
            }
            case 1: {
                this.menuAnim.paint(graphics);
                // When no clip is running, the still frame for the selection is drawn, 8 + 2 ×
                // selectedIndex. Index 2 gives frame 12.
                if (this.menuAnim.currentAnim == -1) {
                    this.menuAnim.drawFrame(graphics, 8 + this.selectedIndex * 2);
                }
                if (this.showConfirm) {
                    this.drawMenuPanel(graphics);
                }
                if (this.showPanel) {
                    this.drawConfirmBox(graphics);
                    break;
                }
                break;
            }
            case 2: {
                if (this.menuAnim.currentAnim == -1) {
                    this.menuAnim.drawFrame(graphics, 8 + this.selectedIndex * 2);
                }
                this.drawOptionsPanel(graphics);
                break;
            }
            case 3: {
                this.menuAnim.paint(graphics);
                break;
            }
        }
    }
    
    /**
     * Centres a 60-by-32 panel and lays the spriteCells tiles left to right, 13 pixels apart,
     * starting 26 pixels left of centre.
     */
    private void drawConfirmBox(final Graphics graphics) {
        gameMIDlet.drawPanel(graphics, GameData.screenWidth / 2 - 30, GameData.screenHeight / 2 - 16, 60, 32, gameMIDlet.themeColor);
        for (int i = 0; i < this.spriteCells.length; ++i) {
            TileRenderer.drawTile(graphics, this.spriteCells[i][0], this.spriteCells[i][1], GameData.screenWidth / 2 - 26 + i * 13, GameData.screenHeight / 2 - 7);
        }
    }
    
    /**
     * Draws eight title tiles above a separator and two row labels below it. The row with index
     * choice gets a bar in themeColor + 3158064, which adds 0x30 to each channel byte.
     */
    private void drawMenuPanel(final Graphics graphics) {
        gameMIDlet.drawPanel(graphics, this.originX + 33, this.originY + 77, 110, 55, gameMIDlet.themeColor);
        gameMIDlet.drawSeparator(graphics, this.originX + 36, this.originY + 96, 104, gameMIDlet.themeColor);
        graphics.setColor(gameMIDlet.themeColor + 3158064);
        // Rows are 14 pixels tall, so choice 1 puts the bar at originY + 113.
        graphics.fillRect(this.originX + 36, this.originY + 99 + this.choice * 14, 104, 14);
        for (int i = 0; i < 8; ++i) {
            TileRenderer.drawTile(graphics, this.spriteCells[i][0], this.spriteCells[i][1], this.originX + 36 + i * 13, this.originY + 81);
        }
        for (int i = 8; i < 10; ++i) {
            TileRenderer.drawTile(graphics, this.spriteCells[i][0], this.spriteCells[i][1], this.originX + 82, this.originY + 99 + (i - 8) * 14);
        }
    }
    
    /**
     * Draws the options panel: the sound row, three colour sliders, the exit row, and a highlight
     * bar placed by tabOffsets[optionIndex].
     */
    private void drawOptionsPanel(final Graphics graphics) {
        gameMIDlet.drawPanel(graphics, this.originX + 37, this.originY + 53, 102, 101, gameMIDlet.themeColor);
        gameMIDlet.drawSeparator(graphics, this.originX + 46, this.originY + 72, 84, gameMIDlet.themeColor);
        gameMIDlet.drawSeparator(graphics, this.originX + 46, this.originY + 133, 84, gameMIDlet.themeColor);
        graphics.setColor(gameMIDlet.themeColor + 3158064);
        graphics.fillRect(this.originX + 46, this.originY + 53 + MenuScreen.tabOffsets[this.optionIndex], 84, 14);
        for (int i = 0; i < 3; ++i) {
            graphics.setColor(2563587);
            graphics.fillRect(this.originX + 60, this.originY + 95 + i * 14, 70, 3);
            graphics.setColor(16777215);
            graphics.drawLine(this.originX + 61, this.originY + 96 + i * 14, this.originX + 128, this.originY + 96 + i * 14);
        }
        // slider knobs for the red, green and blue channels
        for (int i = 0; i < 3; ++i) {
            graphics.setColor(2563587);
            // The knob x is (channel − 48) / 2 pixels into the track. A channel of 118 puts it 35
            // pixels in, and 48 puts it at the track start.
            graphics.fillRect(this.originX + 60 + (this.colorChannels[i] - 48) / 2, this.originY + 91 + i * 14, 5, 11);
            graphics.setColor(16777215);
            graphics.fillRect(this.originX + 61 + (this.colorChannels[i] - 48) / 2, this.originY + 92 + i * 14, 3, 9);
        }
        for (int i = 0; i < 2; ++i) {
            TileRenderer.drawTile(graphics, this.spriteCells[i][0], this.spriteCells[i][1], this.originX + 46 + i * 13, this.originY + 57);
        }
        for (int i = 2; i < 4; ++i) {
            // Tiles 2 and 3 are the two sound labels, 22 pixels apart at x 91 and 113. The sound
            // icon below is drawn 3 pixels inside one of them.
            TileRenderer.drawTile(graphics, this.spriteCells[i][0], this.spriteCells[i][1], this.originX + 91 + (i - 2) * 22, this.originY + 57);
        }
        for (int i = 4; i < 8; ++i) {
            TileRenderer.drawTile(graphics, this.spriteCells[i][0], this.spriteCells[i][1], this.originX + 62 + (i - 4) * 13, this.originY + 75);
        }
        for (int i = 8; i < 11; ++i) {
            TileRenderer.drawTile(graphics, this.spriteCells[i][0], this.spriteCells[i][1], this.originX + 46, this.originY + 90 + (i - 8) * 14);
        }
        for (int i = 11; i < 13; ++i) {
            TileRenderer.drawTile(graphics, this.spriteCells[i][0], this.spriteCells[i][1], this.originX + 75 + (i - 11) * 13, this.originY + 136);
        }
        // Resets the clip to the full screen before drawing the icon, so it is drawn over the
        // whole screen area.
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        if (this.midlet.soundOn) {
            graphics.drawImage(this.soundIcon, this.originX + 94, this.originY + 59, 0);
        }
        else {
            graphics.drawImage(this.soundIcon, this.originX + 116, this.originY + 59, 0);
        }
    }
    
    /**
     * Gives key input to the first active layer: the showConfirm panel, then the showPanel popup,
     * then the handler for menuState. Game actions 1, 6, 2, 5 and 8 are the MIDP UP, DOWN, LEFT,
     * RIGHT and FIRE.
     */
    public final void handleKey(final int keyCode) {
        if (this.showConfirm) {
            switch (this.midlet.canvas.getGameAction(keyCode)) {
                case 1: {
                    --this.choice;
                    if (this.choice < 0) {
                        this.choice = 1;
                        break;
                    }
                    break;
                }
                case 6: {
                    ++this.choice;
                    if (this.choice > 1) {
                        this.choice = 0;
                        break;
                    }
                    break;
                }
                // Fire closes the panel either way; only choice 0 first stops the menu music and
                // starts the prologue and a new game.
                case 8: {
                    if (this.choice == 0) {
                        this.music.close();
                        this.midlet.scrollPanel.start("/res/prologue.txt", "/res/roll_start.png", 4);
                        this.midlet.startNewGame();
                    }
                    this.showConfirm = false;
                    break;
                }
            }
        }
        else if (this.showPanel) {
            this.showPanel = false;
        }
        else {
            switch (this.menuState) {
                case 1: {
                    switch (keyCode) {
                        // left soft key selects the current entry
                        case -6: {
                            switch (this.selectedIndex) {
                                case 0: {
                                    this.midlet.loadProgress();
                                    // loadProgress has just filled hero. A nonzero level leads to
                                    // the confirmation panel before a new game, and a zero level
                                    // starts at once.
                                    if (this.midlet.canvas.hero.level != 0) {
                                        this.showConfirm = true;
                                        this.spriteCells = new byte[][] { { 18, 9 }, { 5, 18 }, { 5, 17 }, { 6, 1 }, { 23, 0 }, { 24, 5 }, { 10, 8 }, { 4, 6 }, { 18, 9 }, { 5, 18 } };
                                        break;
                                    }
                                    this.music.close();
                                    this.midlet.scrollPanel.start("/res/prologue.txt", "/res/roll_start.png", 4);
                                    this.midlet.startNewGame();
                                    break;
                                }
                                case 1: {
                                    this.midlet.loadProgress();
                                    // Continuing needs a loaded nonzero level; otherwise the
                                    // four-tile popup is shown instead.
                                    if (this.midlet.canvas.hero.level != 0) {
                                        this.music.close();
                                        this.midlet.continueGame();
                                        break;
                                    }
                                    this.showPanel = true;
                                    this.spriteCells = new byte[][] { { 14, 0 }, { 24, 5 }, { 27, 11 }, { 30, 2 } };
                                    break;
                                }
                                case 2: {
                                    this.midlet.openHelp();
                                    break;
                                }
                                case 3: {
                                    this.menuState = 2;
                                    this.spriteCells = new byte[][] { { 17, 18 }, { 23, 6 }, { 11, 12 }, { 7, 7 }, { 10, 2 }, { 13, 9 }, { 23, 11 }, { 16, 17 }, { 27, 16 }, { 27, 17 }, { 27, 18 }, { 16, 6 }, { 5, 0 } };
                                    // Splits themeColor into bytes by shifting 16, 8, then 0 bits.
                                    // 0x406080 gives 64, 96 and 128.
                                    for (int i = 0; i < 3; ++i) {
                                        this.colorChannels[i] = (gameMIDlet.themeColor >> (2 - i) * 8 & 0xFF);
                                    }
                                    break;
                                }
                                case 4: {
                                    this.midlet.openDialog();
                                    break;
                                }
                                case 5: {
                                    this.midlet.playQuitTransition();
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // Apart from key −6, keys reach the carousel as game actions. Left and right
                    // restart the cursor sequence with a direction, and fire acts on the selection
                    // as the soft key does.
                    switch (this.midlet.canvas.getGameAction(keyCode)) {
                        case 2: {
                            // cursorState 0 makes updateMenu play the leaving clip, then apply
                            // this direction.
                            this.cursorState = 0;
                            this.direction = 1;
                            break;
                        }
                        case 5: {
                            this.cursorState = 0;
                            this.direction = 2;
                            break;
                        }
                        case 8: {
                            switch (this.selectedIndex) {
                                case 0: {
                                    this.midlet.loadProgress();
                                    if (this.midlet.canvas.hero.level != 0) {
                                        this.showConfirm = true;
                                        this.spriteCells = new byte[][] { { 18, 9 }, { 5, 18 }, { 5, 17 }, { 6, 1 }, { 23, 0 }, { 24, 5 }, { 10, 8 }, { 4, 6 }, { 18, 9 }, { 5, 18 } };
                                        break;
                                    }
                                    this.music.close();
                                    this.midlet.scrollPanel.start("/res/prologue.txt", "/res/roll_start.png", 4);
                                    this.midlet.startNewGame();
                                    break;
                                }
                                case 1: {
                                    this.midlet.loadProgress();
                                    if (this.midlet.canvas.hero.level != 0) {
                                        this.music.close();
                                        this.midlet.continueGame();
                                        break;
                                    }
                                    this.showPanel = true;
                                    this.spriteCells = new byte[][] { { 14, 0 }, { 24, 5 }, { 27, 11 }, { 30, 2 } };
                                    break;
                                }
                                case 2: {
                                    this.midlet.openHelp();
                                    break;
                                }
                                case 3: {
                                    this.menuState = 2;
                                    this.spriteCells = new byte[][] { { 17, 18 }, { 23, 6 }, { 11, 12 }, { 7, 7 }, { 10, 2 }, { 13, 9 }, { 23, 11 }, { 16, 17 }, { 27, 16 }, { 27, 17 }, { 27, 18 }, { 16, 6 }, { 5, 0 } };
                                    for (int j = 0; j < 3; ++j) {
                                        this.colorChannels[j] = (gameMIDlet.themeColor >> (2 - j) * 8 & 0xFF);
                                    }
                                    break;
                                }
                                case 4: {
                                    this.midlet.openDialog();
                                    break;
                                }
                                case 5: {
                                    this.midlet.playQuitTransition();
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (this.midlet.canvas.getGameAction(keyCode)) {
                        case 1: {
                            --this.optionIndex;
                            if (this.optionIndex < 0) {
                                this.optionIndex = 4;
                                break;
                            }
                            break;
                        }
                        case 6: {
                            ++this.optionIndex;
                            if (this.optionIndex > 4) {
                                this.optionIndex = 0;
                                break;
                            }
                            break;
                        }
                        case 5: {
                            switch (this.optionIndex) {
                                case 0: {
                                    // Right on the sound row turns sound off and closes the
                                    // player. Left on it creates a new player before playing.
                                    this.midlet.soundOn = false;
                                    this.music.close();
                                    break;
                                }
                                case 1:
                                case 2:
                                case 3: {
                                    // Adds 7 only while the channel is at most 176, so it stops at
                                    // 183. theme + 0x303030 then stays within one byte per
                                    // channel.
                                    if (this.colorChannels[this.optionIndex - 1] <= 176) {
                                        this.colorChannels[this.optionIndex - 1] += 7;
                                    }
                                    // Rebuilds themeColor from the three channels. 64, 96, 135
                                    // gives 0x406087.
                                    gameMIDlet.themeColor = 0;
                                    for (int k = 0; k < 3; ++k) {
                                        gameMIDlet.themeColor += this.colorChannels[k] << (2 - k) * 8;
                                    }
                                    // Re-tints the flower and doll images with the theme darkened
                                    // by 0x30 per channel, so they follow the new colour at once.
                                    ImageLoader.flower = this.midlet.imageLoader.loadTintedImage("/res/flower.png", 376, gameMIDlet.themeColor - 3158064);
                                    this.midlet.inventoryScreen.gemIcons = this.midlet.imageLoader.loadTintedImage("/res/doll.png", 545, gameMIDlet.themeColor - 3158064);
                                    break;
                                }
                            }
                            break;
                        }
                        case 2: {
                            switch (this.optionIndex) {
                                case 0: {
                                    if (!this.midlet.soundOn) {
                                        this.midlet.soundOn = true;
                                        this.music.createPlayer();
                                        this.music.play();
                                        break;
                                    }
                                    break;
                                }
                                case 1:
                                case 2:
                                case 3: {
                                    // Subtracts 7 only while the channel is at least 55, so it
                                    // stops at 48. The darkened tint of theme − 0x303030 stays
                                    // non-negative per channel.
                                    if (this.colorChannels[this.optionIndex - 1] >= 55) {
                                        this.colorChannels[this.optionIndex - 1] -= 7;
                                    }
                                    gameMIDlet.themeColor = 0;
                                    for (int l = 0; l < 3; ++l) {
                                        gameMIDlet.themeColor += this.colorChannels[l] << (2 - l) * 8;
                                    }
                                    ImageLoader.flower = this.midlet.imageLoader.loadTintedImage("/res/flower.png", 376, gameMIDlet.themeColor - 3158064);
                                    this.midlet.inventoryScreen.gemIcons = this.midlet.imageLoader.loadTintedImage("/res/doll.png", 545, gameMIDlet.themeColor - 3158064);
                                    break;
                                }
                            }
                            break;
                        }
                        case 8: {
                            switch (this.optionIndex) {
                                // Fire only acts on the exit row: it returns to the carousel and
                                // saves the settings.
                                case 4: {
                                    this.menuState = 1;
                                    this.midlet.saveSettings();
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Called once per frame. It advances the animation, handles the opening sequence, steps the
     * cursorState sequencer, and bobs the figure while the carousel is active.
     */
    public final void updateMenu() {
        this.menuAnim.advance();
        if (this.menuState == 0) {
            this.menuState = 3;
        }
        // The state change from 0 to 3 above happens in the same call, so an idle animation at the
        // first update starts clip 0 at once. Ending in cursorState 3 then plays the clip for the
        // current selection.
        if (this.menuState == 3 && this.menuAnim.currentAnim == -1) {
            this.menuAnim.play(0, GameData.screenWidth / 2, this.originY + 144);
            this.menuState = 1;
            this.cursorState = 3;
        }
        switch (this.cursorState) {
            case 0: {
                if (this.menuAnim.currentAnim == -1) {
                    // Selection s uses clip 4 + 2s when leaving. New clips start at the current
                    // bob offset so they match the position set below.
                    this.menuAnim.play(4 + this.selectedIndex * 2, GameData.screenWidth / 2, this.originY + 144 + MenuScreen.bobOffsets[this.bobIndex]);
                    this.cursorState = 1;
                    break;
                }
                break;
            }
            case 1: {
                if (this.menuAnim.currentAnim == -1) {
                    // Moving right from selection 1 plays clip 6, sets the selection to 2 and
                    // plays clip 1, then plays clip 7 in state 3. paint then shows frame 12.
                    switch (this.direction) {
                        case 1: {
                            if (this.selectedIndex == 0) {
                                this.selectedIndex = 5;
                            }
                            else {
                                --this.selectedIndex;
                            }
                            this.menuAnim.play(2, GameData.screenWidth / 2, this.originY + 144 + MenuScreen.bobOffsets[this.bobIndex]);
                            break;
                        }
                        case 2: {
                            if (this.selectedIndex == 5) {
                                this.selectedIndex = 0;
                            }
                            else {
                                ++this.selectedIndex;
                            }
                            this.menuAnim.play(1, GameData.screenWidth / 2, this.originY + 144 + MenuScreen.bobOffsets[this.bobIndex]);
                            break;
                        }
                    }
                    this.cursorState = 3;
                    break;
                }
                break;
            }
            case 3: {
                if (this.menuAnim.currentAnim == -1) {
                    // Selection s uses clip 3 + 2s when arriving. Setting cursorState to −1 ends
                    // the sequence until the next left or right key.
                    this.menuAnim.play(3 + this.selectedIndex * 2, GameData.screenWidth / 2, this.originY + 144 + MenuScreen.bobOffsets[this.bobIndex]);
                    this.cursorState = -1;
                    break;
                }
                break;
            }
        }
        if (this.menuState == 1) {
            // Steps through the 16 bob offsets, which run from −2 to 2 and back. The full cycle
            // repeats every 16 updates.
            if (++this.bobIndex >= MenuScreen.bobOffsets.length) {
                this.bobIndex = 0;
            }
            this.menuAnim.setPosition(GameData.screenWidth / 2, this.originY + 144 + MenuScreen.bobOffsets[this.bobIndex]);
        }
    }
}
