/*
 * Runs a screen change as a per-frame state machine. setTransition records the screen to leave and
 * the one to enter, and starts phase 1. From then on, update is called each frame: it widens a
 * black band from the screen's middle until the band is taller than the screen. In one further
 * call it releases the old screen's resources and loads the new one, while stepProgress forces
 * repaints of a loading bar and tip. It then narrows the band over the new screen. When the band
 * is gone, the canvas's screenState takes enterAction and reset returns to idle. subState picks
 * one of six map-entry variants, several of which read and write GameData.progressTable.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// screen transition controller: fade-in/out with loading screen for major state changes
public final class StageTransition {

    // dependencies
    public gameMIDlet midlet; // game MIDlet

    /**
     * Fetched again by every reset, so each finished transition reloads it; ImageLoader.loadImage
     * returns null when the load fails.
     */
    public Image loadingImage; // loading bar image
    
    // transition phase: 0=idle, 1=fade-out, 2=load, 3=fade-in
    public byte phase;

    // fade state
    public int fadeLevel;      // current fade overlay height
    /**
     * Set by reset to an eighth of the screen height. For a 208-pixel screen that is 26, so the
     * band first exceeds the height on the ninth update (234), and fade-out lasts nine frames.
     */
    public byte fadeSpeed;     // pixels per frame

    // loading progress (0–10)
    public int progress = 0;

    // loading tips shown during transition
    public int tipIndex;       // random tip index
    /**
     * Filled from the text lookup on the frame that fade-out ends, so it is set before phase 2
     * first paints.
     */
    public char[] tipChars;    // tip text
    /**
     * drawTips uses this to lift the first row, so the block of tip lines sits above y 150.
     */
    public int tipLines;       // number of tip lines

    // transition targets
    public byte exitAction;    // screen to leave
    /**
     * Can be switched to 10 during the map-entry load when the ending scroll starts, so the screen
     * shown after fade-in is not always the one passed to setTransition.
     */
    public byte enterAction;   // screen to enter
    /**
     * Read only when enterAction is 4. Each variant other than 0 sets it back to 0 when it
     * finishes, so a value left alone means full map initialization.
     */
    public byte subState;      // sub-phase within transitions

    /**
     * reset reads GameData.screenHeight, so the screen size must be stored before construction;
     * otherwise fadeSpeed is 0 and fade-out never ends.
     */
    public StageTransition(gameMIDlet midlet) {
        this.midlet = midlet;
        reset();
    }

    /** 
     * Reset transition state to initial idle values.
     */
    private void reset() {
        loadingImage = ImageLoader.loadImage("/res/loading.png");

        // Phase 0 makes paint and update do nothing and makes handleKey ignore keys.
        phase = 0;
        fadeLevel = 0;
        fadeSpeed = (byte) (GameData.screenHeight / 8);
        progress = 0;
    }

    /** 
     * Begin transition between two screens.
     */
    public final void setTransition(byte from, byte to) {
        exitAction = from;
        enterAction = to;
        // Only the targets and the phase are set. fadeLevel and progress rely on reset having
        // zeroed them, and subState is read only at the load step a few frames later.
        phase = 1;
    }

    /** 
     * Render transition screen (fade overlays + loading bar).
     */
    public final void paint(Graphics g) {
        // Phase 0, or any value not listed, draws nothing. Phase 2 draws no stage at all, only the
        // black loading screen.
        switch (phase) {
            case 1: // fade-out: paint exit screen + fade overlay
                paintStage(exitAction, g);
                paintFade(g);
                return;
            case 2: // loading bar
                paintLoadingBar(g);
                return;
            case 3: // fade-in: paint enter screen + fade overlay
                paintStage(enterAction, g);
                paintFade(g);
                break;
        }
    }

    private void paintLoadingBar(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        // For target 12, only the black fill is drawn, with no bar and no tip.
        if (enterAction != 12) { // skip progress bar for startGame transition
            // progress bar border
            g.setColor(0xffffff);
            g.drawRect(21, 165, 130, 21);
            // progress bar fill
            g.setClip(24, 168, (125 * progress) / 10, 16);
            // The clip above shows 12.5 pixels of the bar image per step, truncated. Progress 4
            // shows 125*4/10 = 50 pixels, progress 0 shows none and progress 10 shows the full
            // 125.
            g.drawImage(loadingImage, 24, 168, 0);
            // drawTips resets the clip to the whole screen first; without that, the text would be
            // cut to the bar's clip.
            drawTips(g);
        }
    }

    /** 
     * Render loading tip text word-wrapped across screen.
     */
    private void drawTips(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0xffffff);

        // lastCharPos = width units so far, charPos = x position, charWidth = advance of current char
        int lastCharPos = 0, charPos = 21, charWidth = 0;
        for (int i = 0; i < tipChars.length; i++) {
            // The row is the width units so far divided by 22, and each row sits 13 pixels apart,
            // counted up from 150. With tipLines 3, rows 0, 1 and 2 fall at y 111, 124 and 137.
            g.drawChar(tipChars[i], charPos, 150 - (tipLines - lastCharPos / 22) * 13, 0);
            // advance char position
            if (tipChars[i] >= 0 && tipChars[i] < 256) {
                // Characters below 256 count one unit and all others two. This is the same
                // weighting update uses for tipLines, so the row numbers fit the count.
                lastCharPos++;
            } else {
                lastCharPos += 2;
            }
            if (tipChars[i] >= 0 && tipChars[i] < 256) {
                switch (tipChars[i]) {
                    case 'h':
                        charWidth = 8;
                        break;
                    case 'm':
                    case 'w':
                        charWidth = 12;
                        break;
                    default:
                        charWidth = 6;
                        break;
                }
            } else {
                charWidth = 12;
            }
            // variable-width character spacing
            charPos += charWidth;
            // x returns to 21 once it reaches 152, giving a 131-pixel line. The row changes
            // separately, every 22 units.
            if (charPos >= 152) {
                charPos = 21;
            }
        }
    }

    /** 
     * Paint the underlying screen during fade.
     */
    private void paintStage(byte state, Graphics g) {
        // Only states 1, 4, 5 and 10 have a painter here. For any other exit or enter value, just
        // the fade band is drawn.
        switch (state) {
            case 1: // intro screen
                midlet.menuScreen.paint(g);
                return;
            case 4: // map stage
                midlet.canvas.renderGame(g);
                return;
            case 5: // battle
                midlet.battleScreen.render(g);
                break;
            case 10: // scroll panel
                midlet.scrollPanel.paint(g);
                return;
        }
    }

    /** 
     * Render black fade overlay at current fade level.
     */
    private void paintFade(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // The band is centred vertically and grows both ways. With a 208-pixel screen and
        // fadeLevel 52 it covers y 78 to 130. A zero or negative level draws nothing.
        if (fadeLevel > 0) {
            g.setColor(0x000000);
            g.fillRect(0, GameData.screenHeight / 2 - fadeLevel / 2, GameData.screenWidth, fadeLevel);
        }
    }

    /** 
     * Forward key press to player during fade-out.
     */
    public final void handleKey(int code) {
        // Keys reach the map canvas only while fading out. During loading and fade-in they are
        // dropped.
        if (phase == 1) {
            midlet.canvas.handleKey(code);
        }
    }

    /** 
     * Advance transition state machine.
     */
    public final void update() {
        switch (phase) {
            case 1: // fade-out in progress
                // The band keeps growing until it exceeds the height, so fade-in later starts from
                // a fully black screen.
                fadeLevel += fadeSpeed;
                if (fadeLevel > GameData.screenHeight) {
                    // Only the frame that passes the height picks a tip. The return skips the
                    // break, and the next update runs the load step.
                    phase++; // move to state 2
                    // generate loading tips
                    tipIndex = midlet.random(1, 8);
                    tipChars = null; // free previous
                    tipChars = TextLookup.lookup(new StringBuffer().append("changeStage.LoadingTips_").append(tipIndex).toString()).toCharArray();
                    // count total display width (single-byte=1, other=2)
                    int totalChars = 0;
                    for (int i = 0; i < tipChars.length; i++) {
                        if (tipChars[i] >= 0 && tipChars[i] < 256) {
                            totalChars++;
                        } else {
                            totalChars += 2;
                        }
                    }
                    // One line more than the number of full 22-unit lines. For example, 30 units
                    // give 2 lines, and exactly 44 give 3.
                    tipLines = totalChars / 22 + 1;
                    return;
                }
                break;
            case 2: // loading: unload old resources, then load new ones
                // Unloading runs before loading, and runExitAction requests garbage collection, so
                // the old screen's memory can be reclaimed before new images are read. Both steps
                // run inside this single update; the bar moves during them only because
                // stepProgress forces repaints.
                runExitAction(); // unload old resources
                runEnterAction(); // load new resources
                // fadeLevel is still above the screen height here, so the first fade-in frames
                // stay fully black until it falls below the height.
                phase++;
                return;
            case 3: // fade-in in progress
                fadeLevel -= fadeSpeed;
                if (fadeLevel <= 0) {
                    // The canvas switches to the entered screen only once the band is gone. reset
                    // then puts phase and progress back to 0 for the next transition.
                    midlet.canvas.screenState = enterAction;
                    reset();
                }
                break;
        }
    }

    /** 
     * Increment progress bar (also repaints canvas).
     */
    public final void stepProgress() {
        // Stops at 10. Each step asks for a repaint and then calls serviceRepaints, which services
        // it before returning, so the bar is drawn even though loading runs inside one update
        // call.
        if (progress < 10) {
            progress++;
            midlet.canvas.repaint(); // force immediate paint
            midlet.canvas.serviceRepaints(); // flush UI
        }
    }

    /** 
     * Force progress bar to full and repaint.
     */
    public final void repaintNow() {
        // Each load path that calls this ends with a full bar, however many steps it ran before.
        progress = 10;
        midlet.canvas.repaint();
        midlet.canvas.serviceRepaints();
    }

    /** 
     * Unload resources from the exit screen.
     */
    private void runExitAction() {
        // Exit states without a case release nothing, but garbage collection is still requested.
        switch (exitAction) {
            case 1: // intro screen
                midlet.menuScreen.unloadResources();
                break;
            case 4: // map stage
                midlet.canvas.tileMap.releaseImages();
                break;
            case 5: // battle
                midlet.battleScreen.exit();
                break;
            case 10: // scroll panel
                midlet.scrollPanel.release();
                break;
        }
        System.gc(); // request garbage collection
    }

    /** 
     * Load resources for the enter screen.
     */
    private void runEnterAction() {
        // Only cases 1, 4, 5, 10 and 12 do anything. For other targets nothing loads, and the bar
        // stays at 0.
        switch (enterAction) {
            case 1: // intro screen
                // Progress is saved before resetGame runs, so the stored data reflects the game as
                // it was left, not the reset state.
                midlet.saveProgress();
                midlet.resetGame();
                // Map music is closed only when sound is on; with sound off it is left as it is.
                if (midlet.soundOn) {
                    midlet.canvas.mapMusic.close(); // release map music
                }
                midlet.menuScreen.loadResources();
                return;
            case 4: // map stage: load map + player sprite
                switch (subState) {
                    case 0: // full initialization
                        midlet.canvas.loadImages();
                        // When pendingAction is set, this branch builds a fresh hero at tile (9,
                        // 11), clears its cleared-floor count and every progress flag, and saves.
                        // It returns without creating map music.
                        if (midlet.canvas.pendingAction) {
                            midlet.canvas.level = 0;
                            stepProgress();
                            midlet.canvas.loadLevel();
                            stepProgress();
                            midlet.canvas.updateCamera();
                            stepProgress();
                            midlet.canvas.hero = new Hero(midlet, midlet.canvas, 9, 11, 16, 24);
                            stepProgress();
                            midlet.canvas.hero.reset();
                            stepProgress();
                            midlet.canvas.hero.clearedFloor = 0;
                            GameData.resetProgress();
                            midlet.saveProgress();
                            repaintNow();
                            return;
                        }
                        // A new player is built on each full initialization. A new player has
                        // playing false, so it starts whenever sound is on.
                        midlet.canvas.mapMusic = new MusicPlayer("/res/map_bgm.mid", "audio/midi", true, true); // map music
                        stepProgress();
                        if (midlet.soundOn) {
                            if (!midlet.canvas.mapMusic.playing) {
                                midlet.canvas.mapMusic.play();
                            }
                        }
                        stepProgress();

                        midlet.canvas.level = 0;
                        stepProgress();
                        midlet.canvas.loadLevel();
                        stepProgress();
                        stepProgress();
                        midlet.canvas.updateCamera();
                        // Without pendingAction, the hero is made at tile (6, 12). respawn may
                        // then move it off level 0.
                        midlet.canvas.hero = new Hero(midlet, midlet.canvas, 6, 12, 16, 24);
                        stepProgress();

                        midlet.canvas.hero.respawn();
                        stepProgress();

                        // reset() runs only if respawn leaves level 0.
                        if (midlet.canvas.hero.level == 0) {
                            midlet.canvas.hero.reset();
                            midlet.canvas.hero.clearedFloor = 0;
                        }
                        repaintNow();
                        return;
                    case 1: // move up one level
                        midlet.canvas.level++;
                        stepProgress();
                        midlet.canvas.loadLevel();
                        stepProgress();
                        // The entry row is the level's base offset from levelTable[level][1] plus
                        // upTriggerIndex. Pixel position = tile*16 + (16, 8). For example, tile (3, 5)
                        // gives (64, 88).
                        midlet.canvas.hero.tileX = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1] + midlet.canvas.upTriggerIndex][0];
                        midlet.canvas.hero.tileY = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1] + midlet.canvas.upTriggerIndex][1];
                        midlet.canvas.hero.posX = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1] + midlet.canvas.upTriggerIndex][0] * 16 + 16;
                        midlet.canvas.hero.posY = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1] + midlet.canvas.upTriggerIndex][1] * 16 + 8;
                        stepProgress();
                        midlet.canvas.hero.savedFloor = midlet.canvas.level;
                        stepProgress();
                        midlet.canvas.updateCamera();
                        subState = 0;
                        repaintNow();
                        return;
                    case 2: // move down one level
                        midlet.canvas.level--;
                        midlet.canvas.loadLevel();
                        stepProgress();
                        // Going down uses exitPoints offset by downTriggerIndex, mirroring entryPoints
                        // and upTriggerIndex for going up.
                        midlet.canvas.hero.tileX = midlet.canvas.tileMap.exitPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1] + midlet.canvas.downTriggerIndex][0];
                        midlet.canvas.hero.tileY = midlet.canvas.tileMap.exitPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1] + midlet.canvas.downTriggerIndex][1];
                        midlet.canvas.hero.posX = midlet.canvas.tileMap.exitPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1] + midlet.canvas.downTriggerIndex][0] * 16 + 16;
                        midlet.canvas.hero.posY = midlet.canvas.tileMap.exitPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1] + midlet.canvas.downTriggerIndex][1] * 16 + 8;
                        stepProgress();
                        stepProgress();
                        midlet.canvas.hero.syncAnim(); // sync hero animation
                        stepProgress();
                        // On level 0, savedFloor is left unchanged.
                        if (midlet.canvas.level != 0) {
                            midlet.canvas.hero.savedFloor = midlet.canvas.level;
                        }
                        midlet.canvas.updateCamera();
                        stepProgress();
                        subState = 0;
                        repaintNow();
                        return;
                    case 3: // reload the map and update progress flags
                        boolean havePackage = false; // an active entry exists
                        int pkgIndex = 0;
                        // Scans every row for flag 1. When several are active the last one wins;
                        // for example, rows 1 and 3 active give pkgIndex 3.
                        for (int i = 0; i < GameData.progressTable.length; i++) {
                            if (GameData.progressTable[i][1] == 1) {
                                havePackage = true;
                                pkgIndex = i;
                            }
                        }

                        // The last progress row is handled on its own: with hp > 0 it ends in
                        // the ending scroll.
                        if (havePackage && pkgIndex == GameData.progressTable.length - 1) { // last entry is active
                            // Reached only when the last row, index 4, is the active one.
                            midlet.canvas.tileMap.loaded = false;
                            if (midlet.soundOn) {
                                // Battle entry closes the map music, which leaves playing false.
                                // The player is therefore rebuilt with createPlayer before play.
                                if (!midlet.canvas.mapMusic.playing) {
                                    midlet.canvas.mapMusic.createPlayer();
                                    midlet.canvas.mapMusic.play();
                                }
                            }

                            if (midlet.canvas.hero.hp > 0) {
                                GameData.progressTable[pkgIndex][1] = 2; // mark as completed
                                midlet.scrollPanel.start("/res/the_end.txt", "/res/roll_start.png", 1); // ending text
                                // With enterAction changed here, fade-in paints the scroll panel,
                                // and screenState becomes 10 when the fade ends.
                                enterAction = 10; // switch to scroll panel
                                stepProgress();
                                GameData.progressTable[pkgIndex][1] = 2;
                                stepProgress();
                                midlet.scrollPanel.paint(midlet.canvas.cachedGraphics);
                            } else {
                                midlet.canvas.loadLevel();
                                // After a fight with hp at 0, the row returns to flag 0, and the
                                // hero goes to the level's first entry point.
                                GameData.progressTable[pkgIndex][1] = 0;
                                midlet.canvas.hero.tileX = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][0];
                                midlet.canvas.hero.tileY = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][1];
                                midlet.canvas.hero.posX = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][0] * 16 + 16;
                                midlet.canvas.hero.posY = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][1] * 16 + 8;
                                midlet.canvas.updateCamera();
                                stepProgress();
                            }
                            subState = 0;
                            repaintNow();
                            return;
                        } else {
                            if (midlet.soundOn) {
                                if (!midlet.canvas.mapMusic.playing) {
                                    midlet.canvas.mapMusic.createPlayer();
                                    midlet.canvas.mapMusic.play();
                                }
                            }
                            stepProgress();
                            midlet.canvas.loadLevel();
                            stepProgress();
                            midlet.canvas.tileMap.loaded = false;
                            if (midlet.canvas.hero.hp > 0) {
                                if (havePackage) {
                                    // A won fight marks the active row 2. Row 2 also sets bit 8
                                    // and row 3 sets bit 0x10 in hero.flags; other rows set no
                                    // bit.
                                    GameData.progressTable[pkgIndex][1] = 2; // mark as completed
                                    // set hero flags for completed entries
                                    switch (pkgIndex) {
                                        case 2:
                                            midlet.canvas.hero.flags |= 8;
                                            break;
                                        case 3:
                                            midlet.canvas.hero.flags |= 0x10;
                                            break;
                                    }
                                } else {
                                    // With no active row, column 2 of the spawn entry for
                                    // midlet.battleEnemy becomes 0 after a win and 1 after a loss.
                                    midlet.canvas.tileMap.enemySpawns[midlet.battleEnemy][2] = 0;
                                }
                                stepProgress();
                            } else {
                                if (havePackage) {
                                    GameData.progressTable[pkgIndex][1] = 0; // reset active flag
                                } else {
                                    midlet.canvas.tileMap.enemySpawns[midlet.battleEnemy][2] = 1;
                                }
                                // On failure the hero is placed at the level's first entry point,
                                // with no upTriggerIndex offset.
                                midlet.canvas.hero.tileX = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][0];
                                midlet.canvas.hero.tileY = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][1];
                                midlet.canvas.hero.posX = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][0] * 16 + 16;
                                midlet.canvas.hero.posY = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][1] * 16 + 8;
                                midlet.canvas.updateCamera();
                                stepProgress();
                            }
                            subState = 0;
                            repaintNow();
                            return;
                        }
                    case 4: // back to the first level at a fixed position
                        midlet.canvas.level = 0;
                        midlet.canvas.loadLevel();
                        stepProgress();
                        // These pixel values are the tile times 16, without the +16 and +8 offsets
                        // used for entry points elsewhere: 6*16 = 96 and 11*16 = 176.
                        midlet.canvas.hero.tileX = 6;
                        midlet.canvas.hero.tileY = 11;
                        midlet.canvas.hero.posX = 96;
                        midlet.canvas.hero.posY = 176;
                        stepProgress();
                        // mp is refilled to the sum of base and bonus maximum.
                        midlet.canvas.hero.mp = midlet.canvas.hero.baseMaxMp + midlet.canvas.hero.bonusMaxMp;
                        // The camera is put at the screen centre before updateCamera recomputes it
                        // from there.
                        midlet.canvas.cameraX = GameData.screenWidth / 2;
                        midlet.canvas.cameraY = (GameData.screenHeight) / 2;
                        stepProgress();
                        stepProgress();
                        midlet.canvas.updateCamera();
                        stepProgress();
                        midlet.canvas.windPhase = 0; // animation phase
                        subState = 0;
                        repaintNow();
                        return;
                    case 5: // back to the hero's saved level
                        // savedFloor holds the level saved during earlier level changes.
                        midlet.canvas.level = midlet.canvas.hero.savedFloor;
                        midlet.canvas.loadLevel();
                        stepProgress();
                        // The hero goes to that level's first entry point, as it does after a lost
                        // fight in variant 3.
                        midlet.canvas.hero.tileX = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][0];
                        midlet.canvas.hero.tileY = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][1];
                        midlet.canvas.hero.posX = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][0] * 16 + 16;
                        midlet.canvas.hero.posY = midlet.canvas.tileMap.entryPoints[midlet.canvas.tileMap.levelTable[midlet.canvas.level][1]][1] * 16 + 8;
                        midlet.canvas.hero.mp = midlet.canvas.hero.baseMaxMp + midlet.canvas.hero.bonusMaxMp;
                        midlet.canvas.cameraX = GameData.screenWidth / 2;
                        midlet.canvas.cameraY = (GameData.screenHeight) / 2;
                        stepProgress();
                        stepProgress();
                        midlet.canvas.updateCamera();
                        stepProgress();
                        midlet.canvas.windPhase = 0; // animation phase
                        subState = 0;
                        repaintNow();
                        break;
                }
                return;
            case 5: // battle
                // collided is cleared before the battle starts. The map music is closed here when
                // sound is on, which is why variant 3 rebuilds the player.
                midlet.canvas.collided = false;
                if (midlet.soundOn) {
                    midlet.canvas.mapMusic.close(); // release map music
                }
                midlet.battleScreen.enter();
                return;
            case 10: // scroll panel
                // Entering the scroll panel builds a new map music player, as full map
                // initialization does.
                midlet.canvas.mapMusic = new MusicPlayer("/res/map_bgm.mid", "audio/midi", true, true); // map music
                stepProgress();
                if (midlet.soundOn) {
                    if (!midlet.canvas.mapMusic.playing) {
                        midlet.canvas.mapMusic.play();
                    }
                }
                stepProgress();
                repaintNow();
                return;
            case 12: // game start
                // Target 12 ends the MIDlet from inside the load step. paintLoadingBar draws no
                // bar or tip for this target.
                midlet.quit();
                break;
        }
    }
}
