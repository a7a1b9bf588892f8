/*
 * Runs the game on a full-screen canvas, sending each paint, key press and per-frame update to the
 * screen that screenState selects; most screens belong to the midlet, and the map screen (states 4
 * and 14) is handled here. A thread started by startThread calls updateScreen, repaint and
 * serviceRepaints about every 120 ms until gameThread stops naming it. On the map, updateGame
 * regenerates the hero, moves him, then checks events, floor clears, stairs, NPCs, the camera and
 * enemy contact, in that order. loadLevel must have built mapImage and mapGraphics before the map
 * is drawn or updated. pause clears gameThread to stop the loop, and FIRE while paused starts a
 * new one.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Shared by every instance; the constructor sets it to the platform's plain small system font.
     */
    public static Font font;
    public Animation windEffect;
    public MapRenderer tileMap;
    public EventController events;
    /**
     * Chooses the active screen for paint, keyPressed and updateScreen: 4 is the map, 14 is the
     * map with the floor-cleared panel, 11 is a stage transition, 5 is battle. It starts at 0,
     * which no dispatch handles, so the loop idles until another screen sets it.
     */
    public byte screenState;
    /**
     * 0 is normal map play. 1 means the Registration overlay is up: it takes the keys, is drawn on
     * top and blocks pause.
     */
    public byte subState;
    public boolean paused;
    /**
     * Consumed by applyPending on the next map frame, which starts event 1 and sets flags[0].
     */
    public boolean pendingAction;
    public boolean collided;
    public boolean[] flags = new boolean[2];
    /**
     * Position of the matched tile within this floor's slice of upTriggers, stored when a stair
     * transition starts.
     */
    public byte upTriggerIndex;
    public byte downTriggerIndex;
    /**
     * Two counters that climb 0 to 23 and wrap on level 0. They start 0 and 12 apart so the two
     * circles drawn by drawRing stay half a cycle apart, and ringRadius[0] also drives the NPC
     * bubble bob.
     */
    public byte[] ringRadius;
    public byte level = 0;
    /**
     * 0 is normal play. 1 makes updateGame create or start the wind animation, and 2 plays it
     * until it ends and a transition starts. Any non-zero value blocks movement keys, stairs and
     * enemy contact, and draws the hero above the HUD.
     */
    public byte windPhase;
    public boolean inputLocked;
    public boolean keyHeld;
    /**
     * Negative event id queued by FIRE near an NPC; applyPending starts it and resets it to 0.
     */
    public int pendingCommand;
    public Hero hero;
    public Graphics cachedGraphics;
    public Image mapImage;
    public Graphics mapGraphics;
    public gameMIDlet midlet;
    public Image lightImage;
    public Image cloudImage;
    /**
     * Six clouds, each holding x, y and speed in map pixels. An x of 0 marks a free slot that
     * updateClouds may respawn.
     */
    public int[][] cloudPositions;
    /**
     * cameraX and cameraY are the map point shown at the screen centre. Drawing code converts map
     * to screen as mapX - cameraX + screenWidth/2.
     */
    public int cameraX;
    public int cameraY;
    /**
     * run keeps looping only while this field names its own thread, so setting it to null or
     * replacing it ends the old loop after its current frame.
     */
    public Thread gameThread;
    public long frameTime;
    /**
     * 0 when no NPC is in range; otherwise a 1-based row of MapRenderer.gatePositions.
     */
    public int npcNearby;
    public Image bubbleImage;
    public MusicPlayer mapMusic;

    public GameCanvas(gameMIDlet midlet) {
        // Screen size is stored in GameData before the hero and map objects are built.
        GameData.screenWidth = this.getWidth();
        GameData.screenHeight = this.getHeight();
        this.midlet = midlet;
        font = Font.getFont(0, 0, 8);
        events = new EventController(this.midlet);
        hero = new Hero(this.midlet, this, 4, 11, 32, 48);
        tileMap = new MapRenderer(this.midlet, this);
        this.cloudPositions = new int[6][3];

        // Starting the second ring at 12, half of the 24-step cycle, spaces the two pulses evenly.
        this.ringRadius = new byte[2];
        this.ringRadius[1] = 12;
        pendingCommand = 0;
        // The loop starts at once, but with screenState 0 it neither updates nor paints anything.
        this.startThread();
    }

    /**
     * Loads the cloud, light and speech-bubble images that drawClouds, drawLight and drawNpcPrompt
     * draw; these must be loaded before the map is shown.
     */
    public final void loadImages() {
        this.cloudImage = ImageLoader.loadImage("/res/fly_cloud.png");
        this.lightImage = ImageLoader.loadImage("/res/light.png");
        new Animation(this.midlet, "/res/wind.ani");
        this.bubbleImage = ImageLoader.loadImage("/res/npc_bubble.png");
    }

    /**
     * Ignored while the Registration overlay is up. Clearing gameThread makes run exit after its
     * frame. Only the music tied to the current screen is stopped, and keyPressed restarts it when
     * FIRE resumes play.
     */
    public final void pause() {
        if (this.subState != 1) {
            this.gameThread = null;
            this.paused = true;
            if (this.midlet.soundOn) {
                switch (this.screenState) {
                    case 1:
                        if (this.midlet.menuScreen.music.playing) {
                            this.midlet.menuScreen.music.stop();
                        }
                        break;
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                        if (this.midlet.canvas.mapMusic.playing) {
                            this.midlet.canvas.mapMusic.stop();
                        }
                        break;
                    case 5:
                        if (this.midlet.battleScreen.battleMusic.playing) {
                            this.midlet.battleScreen.battleMusic.stop();
                        }
                    default:
                }
            }

            // The repaint shows the pause screen, since paint checks paused first.
            this.repaint();
        }
    }

    public final void showNotify() {
    }

    /**
     * Called when the platform hides the canvas. showNotify does nothing, so play resumes only
     * when the player presses FIRE.
     */
    public final void hideNotify() {
        this.pause();
    }

    /**
     * Draws the whole floor once into an off-screen image that renderGame copies each frame. The
     * image fits the tile grid: 11×16 by 14×16 gives 176×224 for level 0, and 32×16 by 24×16 gives
     * 512×384 for higher floors.
     */
    public final void loadLevel() {
        this.tileMap.loadImages("/res/tiles.png");
        if (this.level == 0) {
            this.tileMap.loadMap("/res/level0.map", 16, 16, 14, 11);
            this.mapImage = Image.createImage(176, 224);
        } else {
            // Higher floors load their map from a file named by the level number, for example
            // level 3 loads /res/level3.map.
            this.tileMap.loadMap("/res/level" + this.level + ".map", 16, 16, 24, 32);
            this.mapImage = Image.createImage(512, 384);
        }

        this.mapGraphics = this.mapImage.getGraphics();
        this.tileMap.drawTiles(this.mapGraphics);
        // The quest panel is set up after the map image exists, because renderGame has it paint
        // into mapGraphics.
        if (this.midlet.questPanel != null) {
            this.midlet.questPanel.init();
        }
    }

    public final void releaseMap() {
        this.mapImage = null;
    }

    /**
     * The first Graphics passed in is kept in cachedGraphics. Any exception thrown while drawing
     * is caught here, so a failing screen just leaves that frame partly drawn.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(Font.getFont(64, 0, 8));
        if (this.cachedGraphics == null) {
            this.cachedGraphics = graphics;
        }

        try {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // The pause screen is black with white text reading "Game paused" and "press 5 to
            // resume", centred with anchor 17 (TOP|HCENTER).
            if (this.paused) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("游戏暂停", GameData.screenWidth / 2, GameData.screenHeight / 2 - 12, 17);
                graphics.drawString("'5键'恢复", GameData.screenWidth / 2, GameData.screenHeight / 2 + 1, 17);
            } else {
                switch (this.screenState) {
                    case 1:
                        this.midlet.menuScreen.paint(graphics);
                        break;
                    case 2:
                        this.midlet.helpScreen.paint(graphics);
                        break;
                    case 3:
                        this.midlet.dialog.paint(graphics);
                        break;
                    // States 4 and 14 both draw the map; 14 adds the floor-cleared panel on top
                    // while updateScreen holds the map still.
                    case 4:
                        this.renderGame(graphics);
                        this.events.paint(graphics);
                        this.midlet.questPanel.paintHint(graphics);
                        break;
                    case 5:
                        this.midlet.battleScreen.render(graphics);
                        break;
                    case 6:
                        this.midlet.inventoryScreen.paint(graphics);
                        break;
                    case 7:
                        this.midlet.itemCombiner.paint(graphics);
                        break;
                    case 8:
                        this.midlet.statAllocMenu.paint(graphics);
                        break;
                    case 10:
                        this.midlet.scrollPanel.paint(graphics);
                        break;
                    case 11:
                        this.midlet.stageTransition.paint(graphics);
                        break;
                    case 13:
                        this.midlet.quizDialog.draw(graphics);
                        break;
                    case 14:
                        this.renderGame(graphics);
                        drawVictoryPanel(graphics);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A 96-pixel panel centred on the screen, with the lines "All enemies cleared!" and "Upstairs
     * teleport circle open".
     */
    private static void drawVictoryPanel(Graphics graphics) {
        gameMIDlet.drawPanel(graphics, GameData.screenWidth / 2 - 48, 80, 96, 44, gameMIDlet.themeColor);
        gameMIDlet.drawOutlinedString(graphics, "敌人全清！", GameData.screenWidth / 2, 86, 17, 16777215, 0);
        gameMIDlet.drawOutlinedString(graphics, "上楼传送阵开启", GameData.screenWidth / 2, 100, 17, 16777215, 0);
    }

    /**
     * Order matters here. The quest panel paints into the off-screen map before it is copied; the
     * ring, light, scene, clouds and NPC prompt follow, and the HUD comes last on top. The clip is
     * reset at 210 because drawRing narrows it.
     */
    public final void renderGame(Graphics graphics) {
        if (this.midlet.questPanel != null) {
            this.midlet.questPanel.paint(this.mapGraphics);
        }

        this.tileMap.drawCentered(this.mapImage, graphics);
        this.drawRing(graphics);
        this.drawLight(graphics);
        this.tileMap.drawScene(graphics, this.hero.posX, this.hero.posY);
        this.drawClouds(graphics);
        this.drawNpcPrompt(graphics);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setColor(16777215);
        // The floor title reads "Below the Star-Plucking Tower" on level 0 and "Star-Plucking
        // Tower floor N" on other floors.
        if (this.level == 0) {
            gameMIDlet.drawOutlinedString(graphics, "摘星楼下", 14, 2, 0, 16777215, 0);
        } else {
            gameMIDlet.drawOutlinedString(graphics, new StringBuffer("摘星楼第").append(this.level).append("层").toString(), 4, 2, 0, 16777215, 0);
        }

        // Three 70-pixel lines, black, white, black, form an outlined rule under the title.
        graphics.setColor(0);
        graphics.drawLine(0, 15, 70, 15);
        graphics.drawLine(0, 17, 70, 17);
        graphics.setColor(16777215);
        graphics.drawLine(0, 16, 70, 16);
        byte remaining;
        // Counts the ten spawn entries whose status is non-zero and shows the count out of a fixed
        // 10 at the bottom centre (anchor 33, BOTTOM|HCENTER).
        if (this.level != 0) {
            remaining = 0;

            for (int index = 0; index < 10; ++index) {
                if (tileMap.enemySpawns[index][2] != 0) {
                    ++remaining;
                }
            }

            gameMIDlet.drawOutlinedString(graphics, new StringBuffer("残敌 ").append(remaining).append("/").append(10).toString(), GameData.screenWidth / 2, GameData.screenHeight - 1 - 0, 33, 16777215, 0);
        }

        gameMIDlet.drawPanel(graphics, 0, GameData.screenHeight - 19, 32, 23, gameMIDlet.themeColor);
        TileRenderer.drawTile(graphics, 29, 19, 4, GameData.screenHeight - 15);
        TileRenderer.drawTile(graphics, 30, 0, 17, GameData.screenHeight - 15);
        gameMIDlet.drawMenuBox(graphics);

        // During the wind effect the hero is drawn again above the HUD, with the wind animation
        // over him.
        if (this.windPhase != 0) {
            this.hero.paint(graphics);
            if (this.windEffect != null) {
                this.windEffect.paint(graphics);
            }
        }

        // The Registration overlay is drawn last so it covers everything else.
        if (this.subState == 1) {
            Registration.paint(graphics);
        }
    }

    private void drawNpcPrompt(Graphics graphics) {
        // ringRadius[0] runs 0 to 23, so dividing by 3 gives 0 to 7. The switch maps these to 0,
        // 1, 2, 1, 0, -1, -2, -1, a triangle wave with a period of 24 frames.
        if (this.npcNearby != 0) {
            // Vertical bob of the speech bubble, driven by the ring counter
            int bob = 0;
            switch (this.ringRadius[0] / 3) {
                case 0:
                    bob = 0;
                    break;
                case 1:
                    bob = 1;
                    break;
                case 2:
                    bob = 2;
                    break;
                case 3:
                    bob = 1;
                    break;
                case 4:
                    bob = 0;
                    break;
                case 5:
                    bob = -1;
                    break;
                case 6:
                    bob = -2;
                    break;
                case 7:
                    bob = -1;
            }

            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // gatePositions rows hold a tile row in [0] and a tile column in [1]. The bubble is
            // centred (anchor 3) 16 px right of and 32 px above the tile's top-left corner, for
            // example column 5 and row 4 give map point (96, 32+bob).
            graphics.drawImage(this.bubbleImage, MapRenderer.gatePositions[this.npcNearby - 1][1] * 16 + 16 - this.cameraX + GameData.screenWidth / 2, MapRenderer.gatePositions[this.npcNearby - 1][0] * 16 + bob - 32 - this.cameraY + GameData.screenHeight / 2, 3);
            // The panel reads "Press 5 to talk".
            gameMIDlet.drawPanel(graphics, GameData.screenWidth / 2 - 32, 50, 64, 22, gameMIDlet.themeColor);
            gameMIDlet.drawOutlinedString(graphics, "按5键交谈", GameData.screenWidth / 2, 55, 17, 16777215, 0);
        }

    }

    /**
     * Two circles share the centre at map point (88,128): 60+24-r plus half of 2r+8 gives 88, and
     * 100+24-r plus the same half gives 128. The radius is r+4, so it grows from 4 to 27. The
     * 48×32 clip at map (64,112) shows only the part of each circle inside that box around the
     * centre.
     */
    private void drawRing(Graphics graphics) {
        if (this.level == 0) {
            graphics.setColor(6539483);
            graphics.setClip(64 - this.cameraX + GameData.screenWidth / 2, 112 - this.cameraY + GameData.screenHeight / 2, 48, 32);

            for (int index = 0; index < 2; ++index) {
                graphics.drawArc(60 + (24 - this.ringRadius[index]) - this.cameraX + GameData.screenWidth / 2, 100 + (24 - this.ringRadius[index]) - this.cameraY + GameData.screenHeight / 2, this.ringRadius[index] * 2 + 8, this.ringRadius[index] * 2 + 8, 0, 360);
            }
        }

    }

    private void drawLight(Graphics graphics) {
        if (this.level == 0) {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // Anchor 24 (TOP|RIGHT) pins the light image to the screen's top-right corner,
            // whatever the camera position.
            graphics.drawImage(this.lightImage, GameData.screenWidth, 0, 24);
        }

    }

    /**
     * Each frame adds 1 to both counters and wraps them to 0 at 24; this happens on level 0 only.
     */
    private void updateRing() {
        if (this.level == 0) {
            for (int index = 0; index < 2; ++index) {
                ++this.ringRadius[index];
                if (this.ringRadius[index] >= 24) {
                    this.ringRadius[index] = 0;
                }
            }
        }

    }

    private void drawClouds(Graphics graphics) {
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

        // Free slots are drawn too: their x and y are 0, and the TOP|RIGHT anchor places them just
        // left of the map origin.
        for (int index = 0; index < this.cloudPositions.length; ++index) {
            graphics.drawImage(this.cloudImage, this.cloudPositions[index][0] - this.cameraX + GameData.screenWidth / 2, this.cloudPositions[index][1] - this.cameraY + GameData.screenHeight / 2, 24);
        }

    }

    /**
     * While paused, only game action 8 (FIRE) resumes play, and with it the music that pause
     * stopped. On the scroll panel (state 10) the map music is left off: the prologue has none.
     */
    public final void keyPressed(int keyCode) {
        // Game action 8 is FIRE. A new thread is started because pause cleared gameThread and the
        // old loop has exited.
        if (this.paused) {
            switch (this.getGameAction(keyCode)) {
                case 8:
                    if (this.midlet.soundOn) {
                        switch (this.screenState) {
                            case 1:
                                if (!this.midlet.menuScreen.music.playing) {
                                    this.midlet.menuScreen.music.play();
                                }
                                break;
                            case 4:
                            case 6:
                            case 7:
                            case 8:
                                if (!this.midlet.canvas.mapMusic.playing) {
                                    this.midlet.canvas.mapMusic.play();
                                }
                                break;
                            case 5:
                                if (!this.midlet.battleScreen.battleMusic.playing) {
                                    this.midlet.battleScreen.battleMusic.play();
                                }
                            default:
                        }
                    }

                    this.startThread();
                    this.paused = false;
                default:
            }
        } else {
            // When not paused, the key goes to the active screen; on the map it passes through
            // this canvas, then the event controller, and then hides the quest hint.
            switch (this.screenState) {
                case 1:
                    this.midlet.menuScreen.handleKey(keyCode);
                    break;
                case 2:
                    this.midlet.helpScreen.handleKey(keyCode);
                    break;
                case 3:
                    this.midlet.dialog.keyPressed(keyCode);
                    break;
                case 4:
                    this.handleKey(keyCode);
                    this.events.handleKey(keyCode);
                    this.midlet.questPanel.hideHint();
                    break;
                case 5:
                    this.midlet.battleScreen.onKeyPressed(keyCode);
                    break;
                case 6:
                    this.midlet.inventoryScreen.onKeyPressed(keyCode);
                    break;
                case 7:
                    this.midlet.itemCombiner.handleKey(keyCode);
                    break;
                case 8:
                    this.midlet.statAllocMenu.handleKey(keyCode);
                    break;
                case 10:
                    this.midlet.scrollPanel.keyPressed(keyCode);
                    break;
                case 11:
                    this.midlet.stageTransition.handleKey(keyCode);
                    break;
                case 13:
                    this.midlet.quizDialog.handleKey(keyCode);
                    break;
                case 14:
                    // On the floor-cleared panel, FIRE returns to plain map play.
                    this.handleSoftKey(keyCode);
            }
        }

        this.repaint();
    }

    private void handleSoftKey(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case 8:
                this.screenState = 4;
            default:
        }
    }

    /**
     * While the Registration overlay is up, it receives every key instead of the game.
     */
    public final void handleKey(int keyCode) {
        switch (this.subState) {
            case 0:
                this.handleGameKey(keyCode);
                break;
            case 1:
                Registration.onKey(keyCode);
        }

    }

    /**
     * Keys are ignored while an event is running. -6 is the left soft key on Nokia FullCanvas
     * devices and opens the inventory unless inputLocked is set.
     */
    private void handleGameKey(int keyCode) {
        if (!this.events.active) {
            if (this.keyHeld) {
                this.keyHeld = false;
            }

            if (!this.inputLocked) {
                switch (keyCode) {
                    case -6:
                        this.midlet.openInventory();
                }
            }

            // Movement and talking need no wind effect, no input lock and no pending battle
            // contact (collided).
            if (this.windPhase == 0 && !this.inputLocked && !this.collided) {
                this.hero.command = IdMap.mapFirst(this.getGameAction(keyCode));
                switch (this.getGameAction(keyCode)) {
                    // FIRE near an NPC queues an event: on level 0 gates 1 to 3 give -1 to -3,
                    // level 2 gives -4 and level 4 gives -8. applyPending starts it on the next
                    // map frame.
                    case 8:
                        if (this.npcNearby != 0) {
                            switch (this.level) {
                                case 0:
                                    switch (this.npcNearby) {
                                        case 1:
                                            pendingCommand = -1;
                                            break;
                                        case 2:
                                            pendingCommand = -2;
                                            break;
                                        case 3:
                                            pendingCommand = -3;
                                        default:
                                    }
                                    break;
                                case 2:
                                    pendingCommand = -4;
                                    break;
                                case 4:
                                    pendingCommand = -8;
                                    break;
                            }
                        }
                        break;
                }
            }

            // Game actions go to the midlet's menu whenever it has a title or menu items showing.
            if (gameMIDlet.title != null || gameMIDlet.menuItems != null) {
                gameMIDlet.handleMenuKey(this.getGameAction(keyCode));
            }
        }

    }

    /**
     * Releasing a key swaps the hero's command for the release mapping and clears his current
     * animation, but only when no wind effect, event or menu is active.
     */
    public final void keyReleased(int keyCode) {
        if (this.windPhase == 0 && !this.events.active && gameMIDlet.menuItems == null) {
            this.hero.command = IdMap.mapSecond(this.getGameAction(keyCode));
            this.hero.anim.currentAnim = -1;
        }

        // Registration and the help, dialog and scroll screens each reset their own key state on
        // release.
        if (this.subState == 1) {
            Registration.resetKeys();
        }

        switch (this.screenState) {
            case 2:
                HelpScreen.resetScroll();
                break;
            case 3:
                Dialog.resetKeys();
                break;
            case 10:
                this.midlet.scrollPanel.keyReleased(keyCode);
            default:
        }
    }

    /**
     * Each frame takes at least 120 ms: if update and paint take 45 ms, the thread waits 75 ms on
     * this object's monitor. An interrupt ends the loop.
     */
    public final void run() {
        Thread current = Thread.currentThread();

        try {
            while (current == this.gameThread) {
                long start = System.currentTimeMillis();
                if (this.isShown()) {
                    this.updateScreen();
                    this.repaint();
                    // serviceRepaints is skipped once the midlet is exiting.
                    if (!this.midlet.exiting) {
                        this.serviceRepaints();
                    }
                }

                this.frameTime = System.currentTimeMillis() - start;
                if (this.frameTime < 120L) {
                    synchronized (this) {
                        this.wait(120L - this.frameTime);
                    }
                }
            }
        } catch (InterruptedException e) {
        }

    }

    /**
     * Replacing gameThread also stops any older loop, because that loop's identity check now
     * fails.
     */
    public final synchronized void startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * States 7, 8, 13 and 14 get no per-frame update, so the map stays still behind the
     * floor-cleared panel until FIRE.
     */
    private void updateScreen() {
        switch (this.screenState) {
            case 1:
                this.midlet.menuScreen.updateMenu();
                break;
            case 2:
                HelpScreen.updateScroll();
                break;
            case 3:
                Dialog.update();
                break;
            case 4:
                this.updateGame();
                this.events.update();
                this.midlet.questPanel.updateQuest();
                break;
            case 5:
                this.midlet.battleScreen.update();
                break;
            case 6:
                this.midlet.inventoryScreen.update();
                break;
            case 10:
                this.midlet.scrollPanel.update();
                break;
            case 11:
                this.midlet.stageTransition.update();
                this.hero.syncAnim();
                break;
        }

    }

    /**
     * hp and mp rise by only 1 per frame toward base plus offset, so the limits catch up
     * slowly instead of jumping.
     */
    private void updateGame() {
        if (this.hero.hp < this.hero.baseMaxHp + this.hero.bonusMaxHp) {
            ++this.hero.hp;
        }

        if (this.hero.mp < this.hero.baseMaxMp + this.hero.bonusMaxMp) {
            ++this.hero.mp;
        }

        this.hero.syncAnim();
        this.hero.move();
        this.applyPending();
        this.checkClear();
        this.checkTrigger();
        this.checkNpcNearby();
        this.clampCamera();
        this.checkCollision();
        this.updateClouds();
        this.updateRing();
        // Wind phase 1 takes two frames: the first builds the animation, the second starts
        // animation 3 at the hero's screen position and moves on to phase 2.
        if (this.windPhase == 1) {
            if (this.windEffect == null) {
                this.windEffect = new Animation(this.midlet, "/res/wind.ani");
            } else {
                this.windEffect.play(3, this.hero.posX - this.midlet.canvas.cameraX + GameData.screenWidth / 2, this.hero.posY + 2 - this.midlet.canvas.cameraY + GameData.screenHeight / 2);
                this.windEffect.advance();
                this.windPhase = 2;
            }
        } else if (this.windPhase == 2) {
            if (this.windEffect != null) {
                this.windEffect.advance();
            }

            if (this.windEffect.currentAnim == -1) {
                if (this.midlet.canvas.level == 0) {
                    this.screenState = 11;
                    this.midlet.stageTransition.subState = 5;
                    this.midlet.stageTransition.setTransition((byte) 4, (byte) 4);
                } else {
                    this.screenState = 11;
                    this.midlet.stageTransition.subState = 4;
                    this.midlet.stageTransition.setTransition((byte) 4, (byte) 4);
                }
            }
        }

        if (this.subState == 1) {
            Registration.update();
        }

    }

    /**
     * pendingAction and pendingCommand are both reset once their event is started, so each fires
     * only once.
     */
    private void applyPending() {
        if (this.pendingAction) {
            this.events.startEvent(1);
            this.pendingAction = false;
            this.flags[0] = true;
        }

        if (this.pendingCommand != 0) {
            this.events.startEvent(this.pendingCommand);
            this.pendingCommand = 0;
        }

    }

    /**
     * Active clouds drift right by their speed and free their slot once x passes 34 px beyond the
     * map's right edge. A free slot respawns only when random(0,200) returns 0, at x = 1 with a
     * random y above the bottom 17 px; level 0 uses only the first three slots.
     */
    private void updateClouds() {
        for (int index = 0; index < this.cloudPositions.length; ++index) {
            if (this.cloudPositions[index][0] != 0) {
                this.cloudPositions[index][0] += this.cloudPositions[index][2];
                if (this.cloudPositions[index][0] > this.mapImage.getWidth() + 34) {
                    this.cloudPositions[index][0] = 0;
                    this.cloudPositions[index][1] = 0;
                }
            } else if (this.midlet.random(0, 200) == 0 && (this.level != 0 || index < 3)) {
                this.cloudPositions[index][1] = this.midlet.random(0, this.mapImage.getHeight() - 17);
                this.cloudPositions[index][2] = 1;
                this.cloudPositions[index][0] += this.cloudPositions[index][2];
            }
        }

    }

    private void checkClear() {
        // This runs only while the floor has not been marked cleared, which is when clearedFloor is
        // below level. Setting clearedFloor to level makes the check fire once and unlocks this
        // floor's upward trigger in checkTrigger.
        if (this.level > 0 && this.hero.clearedFloor < this.level) {
            // A floor is cleared when no spawn entry still has status 1.
            boolean cleared = true;

            int index;
            for (index = 0; index < 10; ++index) {
                if (tileMap.enemySpawns[index][2] == 1) {
                    cleared = false;
                    break;
                }
            }

            if (cleared) {
                this.hero.clearedFloor = this.level;
                // The tiles are reloaded and redrawn into the map image before the cleared panel
                // (state 14) is shown.
                this.tileMap.loadImages("/res/tiles.png");
                this.tileMap.drawTiles(this.mapGraphics);
                this.screenState = 14;
            }
        }

    }

    /**
     * Stair tiles count only during normal play with no wind effect. Going up needs the floor
     * cleared (or the ground floor), a level other than 10, and level + 1 still below the last row
     * of levelTable. An up match returns at once, so it takes priority over the down check.
     */
    private void checkTrigger() {
        byte offset;
        switch (this.subState) {
            case 0:
                if (this.windPhase == 0) {
                    int start;
                    // Standing on one of the floor's trigger tiles starts a transition
                    if ((this.midlet.canvas.hero.clearedFloor >= this.midlet.canvas.level || this.midlet.canvas.level == 0) && this.level != 10 && this.level < this.tileMap.levelTable.length - 2) {
                        offset = 0;

                        while (true) {
                            // levelTable[level][0] and levelTable[level+1][0] mark this
                            // floor's slice of upTriggers. A tile counts as a hit when the
                            // hero's tileX equals its x or that x plus 1.
                            if (this.tileMap.levelTable[this.level][0] + offset >= this.tileMap.levelTable[this.level + 1][0]) {
                                break;
                            }

                            start = this.tileMap.levelTable[this.level][0];
                            if ((this.hero.tileX == this.tileMap.upTriggers[start + offset][0] || this.hero.tileX - 1 == this.tileMap.upTriggers[start + offset][0]) && this.hero.tileY == this.tileMap.upTriggers[start + offset][1]) {
                                this.upTriggerIndex = offset;
                                this.midlet.stageTransition.subState = 1;
                                this.screenState = 11;
                                this.midlet.stageTransition.setTransition((byte) 4, (byte) 4);
                                return;
                            }

                            ++offset;
                        }
                    }

                    // The ground floor has no down stairs; on other floors a down match sets the
                    // transition's sub-state to 2, where up sets 1.
                    if (this.level > 0) {
                        offset = 0;

                        while (this.tileMap.levelTable[this.level][1] + offset < this.tileMap.levelTable[this.level + 1][1]) {
                            // Column 1 of levelTable marks this floor's slice of
                            // downTriggers, as it marks exitPoints for the way down.
                            start = this.tileMap.levelTable[this.level][1];
                            if ((this.hero.tileX == this.tileMap.downTriggers[start + offset][0] || this.hero.tileX - 1 == this.tileMap.downTriggers[start + offset][0]) && this.hero.tileY == this.tileMap.downTriggers[start + offset][1]) {
                                this.downTriggerIndex = offset;
                                this.midlet.stageTransition.subState = 2;
                                this.screenState = 11;
                                this.midlet.stageTransition.setTransition((byte) 4, (byte) 4);
                                break;
                            }

                            ++offset;
                        }
                    }
                }
            case 1:
            default:
        }
    }

    /**
     * On level 0 all three gates are checked and the last one in range wins. Range is a distance
     * of at most 32 px from the gate tile's top-left corner.
     */
    private void checkNpcNearby() {
        this.npcNearby = 0;
        switch (this.level) {
            case 0:
                for (int index = 0; index < 3; ++index) {
                    if (gameMIDlet.distance(this.hero.posX - MapRenderer.gatePositions[index][1] * 16, this.hero.posY - MapRenderer.gatePositions[index][0] * 16) <= 32) {
                        this.npcNearby = index + 1;
                    }
                }
                break;
            case 2:
                // The level 2 and level 4 NPCs stop prompting once their progress bit in flags
                // is set.
                if (gameMIDlet.getBit(this.hero.flags, 1) != 0) {
                    break;
                }

                if (gameMIDlet.distance(this.hero.posX - MapRenderer.gatePositions[3][1] * 16, this.hero.posY - MapRenderer.gatePositions[3][0] * 16) <= 32) {
                    this.npcNearby = 4;
                }
                return;
            case 4:
                if (gameMIDlet.getBit(this.hero.flags, 2) != 0) {
                    break;
                }

                if (gameMIDlet.distance(this.hero.posX - MapRenderer.gatePositions[4][1] * 16, this.hero.posY - MapRenderer.gatePositions[4][0] * 16) <= 32) {
                    this.npcNearby = 5;
                }

                return;
            default:
        }

    }

    private void checkCollision() {
        // Battles start only away from the ground floor, with no wind effect, and while
        // tileMap.loaded is false.
        if (this.midlet.canvas.windPhase == 0 && this.level != 0 && !this.tileMap.loaded) {
            int other;
            for (int index = 0; index < 10; ++index) {
                if (tileMap.enemySpawns[index][2] == 1) {
                    // Contact box: the hero's point must lie within 16 px right of and below the
                    // spawn tile's corner, edges included. With tile width 16 and spawn column 3,
                    // posX 48 to 64 matches.
                    if (tileMap.enemySpawns[index][0] * tileMap.tileWidth <= this.hero.posX && tileMap.enemySpawns[index][0] * tileMap.tileWidth + 16 >= this.hero.posX && tileMap.enemySpawns[index][1] * tileMap.tileHeight <= this.hero.posY && tileMap.enemySpawns[index][1] * tileMap.tileHeight + 16 >= this.hero.posY) {
                        // Every progress entry not already at 2 is reset to 0 first, so
                        // MonsterStats does not read a leftover elite mark for a plain enemy.
                        for (other = 0; other < GameData.progressTable.length; ++other) {
                            if (GameData.progressTable[other][1] != 2) {
                                GameData.progressTable[other][1] = 0;
                            }
                        }
                        // Status 2 keeps this spawn from starting another battle; collided blocks
                        // movement keys meanwhile.
                        tileMap.enemySpawns[index][2] = 2;
                        this.collided = true;
                        this.midlet.startBattle(index);
                        return;
                    }
                }
            }

            // An enemy hit returns above, so a nearby progress entry does not start a second
            // battle in the same frame.
            for (int index = 0; index < GameData.progressTable.length; ++index) {
                // A progress entry on this floor with status below 2, within 32 px of the hero,
                // starts a battle with status 1, which MonsterStats reads to build an elite.
                if (this.level == GameData.progressTable[index][0] && GameData.progressTable[index][1] < 2) {
                    if (gameMIDlet.distance(this.hero.posX - GameData.progressTable[index][2] * 16, this.hero.posY - GameData.progressTable[index][3] * 16) <= 32) {
                        for (other = 0; other < GameData.progressTable.length; ++other) {
                            if (GameData.progressTable[other][1] != 2) {
                                GameData.progressTable[other][1] = 0;
                            }
                        }

                        GameData.progressTable[index][1] = 1;
                        this.collided = true;
                        this.midlet.startBattle(index);
                    }
                }
            }
        }

    }

    /**
     * Clamps the camera to the range from half the screen to the map size minus half the screen.
     * For example, with a 176-pixel-wide screen on a 512-pixel map, cameraX stays between 88 and
     * 424, and a hero at x 30 gives 88.
     */
    public final void updateCamera() {
        if (this.hero.posX > GameData.screenWidth / 2 && this.hero.posX < this.mapImage.getWidth() - GameData.screenWidth / 2) {
            this.cameraX = this.hero.posX;
        } else if (this.hero.posX < GameData.screenWidth / 2) {
            this.cameraX = GameData.screenWidth / 2;
        } else if (this.hero.posX > this.mapImage.getWidth() - GameData.screenWidth / 2) {
            this.cameraX = this.mapImage.getWidth() - GameData.screenWidth / 2;
        }

        if (this.hero.posY > GameData.screenHeight / 2 && this.hero.posY < this.mapImage.getHeight() - GameData.screenHeight / 2) {
            this.cameraY = this.hero.posY;
        } else if (this.hero.posY < GameData.screenHeight / 2) {
            this.cameraY = GameData.screenHeight / 2;
        } else if (this.hero.posY > this.mapImage.getHeight() - GameData.screenHeight / 2) {
            this.cameraY = this.mapImage.getHeight() - GameData.screenHeight / 2;
        }

    }

    /**
     * Follows the hero only while he is strictly inside the clamp range and no wind effect is
     * playing. Outside that range the last value is kept; unlike updateCamera, it never snaps to
     * the edge values.
     */
    private void clampCamera() {
        if (this.windPhase == 0) {
            if (this.hero.posX > GameData.screenWidth / 2 && this.hero.posX < this.mapImage.getWidth() - GameData.screenWidth / 2) {
                this.cameraX = this.hero.posX;
            }

            if (this.hero.posY > GameData.screenHeight / 2 && this.hero.posY < this.mapImage.getHeight() - GameData.screenHeight / 2) {
                this.cameraY = this.hero.posY;
            }
        }

    }
}
