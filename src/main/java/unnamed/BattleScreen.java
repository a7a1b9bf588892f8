/*
 * Runs one battle between the hero and a single monster. It keeps a static backdrop in an
 * off-screen image and draws the sprites, HUD and menus over it each frame. enter loads music,
 * images and animations, paints the backdrop once and spawns the enemy; update then advances the
 * sprites and dispatches on the byte field state, render draws by the same state, onKeyPressed
 * routes keys to that state's handler, and exit releases the resources. Each side fills a time
 * gauge every tick and acts when it is full, while key combos entered in state 9 cast spells that
 * play out in state 3. A win leads through the reward, level-up and item panels, and any path that
 * ends the battle sets the static battleOver flag, which update reads last before calling
 * midlet.leaveBattle.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {

    /**
     * Owning MIDlet; the hero, map, camera, flags and event scenes come through midlet.canvas,
     * text ranges through inventoryScreen, the loading display through stageTransition, and every
     * random roll through midlet.random.
     */
    public gameMIDlet midlet;


    //玩家属性
    public Hero playerStats;
    //玩家与敌人动画
    public Animation playerSprite;
    /**
     * Enemy animation, positioned at enemy.baseAttack and enemy.baseDefense; update restarts its
     * animation 0 whenever it has no animation running (currentAnim -1) while enemy.active holds.
     */
    public Animation enemySprite;
    //连击动画
    private Animation comboSprite;

    //时间槽
    public byte playerPhaseLength, enemyPhaseLength, playerPhaseTick, enemyPhaseTick;


    /**
     * Code of the last combo key: 1 UP, 2 DOWN, 3 LEFT, 4 RIGHT, 5 FIRE, the same codes stored in
     * comboSequences, whose rows are spells 1 to 5 and are indexed by spellIndex - 1.
     */
    public byte comboKey;
    //魔法编号
    public byte spellIndex;

    // 魔法按键组合
    public static final byte[][] comboSequences = {
            {4, 2, 3, 5},
            {2, 4, 2, 4, 5},
            {3, 2, 4, 3, 5},
            {1, 2, 4, 3, 5},
            {5, 4, 2, 3, 4, 5}
    };
    //当前联击进行状况
    public byte comboPos;
    //魔法菜单背景图
    public Image comboBackImage;
    //联击进度计数器
    public byte comboProgress;
    //联击光效
    public byte comboPulse;

    //连击完成标志
    public boolean comboComplete;
    //后台画布
    public Image backBuffer;
    //玩家技能动画
    public Animation[] skillSprites;
    //后台画布的绘制
    public Graphics offscreenGraphics;
    //战斗音乐、胜利音乐
    public MusicPlayer battleMusic, winMusic;
    //帧计数
    private int stateFrame;

    /**
     * Index 0 holds the amount the player's strike, spell damage or heal works with; index 1 holds
     * the enemy's hit. Each is cleared after use, and enter creates a fresh array for every
     * battle.
     */
    private int[] damageBuffer;

    /**
     * Experience for this win, computed by openReward, shown on the reward panel and added to
     * playerStats.exp when FIRE is pressed there.
     */
    private int gaugeGain;
    //战利品
    private Equipment pendingItem;

    /**
     * Top-left corner of the battle layout, centring a 176 by 164 area on the screen; the shake
     * steps move originY by +2, -4 and +2, and enter puts it back at the centred value.
     */
    public static int originX, originY;

    /**
     * Count of live enemies: spawnEnemy sets it to 1, each defeat check lowers it, and 0 means the
     * battle is won.
     */
    public int enemyCount;
    /**
     * Stats of the current monster; its type picks the animation file, the HUD text range, the
     * damage formula, the shake frames and whether the event scenes run.
     */
    public MonsterStats enemy;

    //================贴图============================
    public Image bgImage;


    //升级属性点分配
    public byte powerPoints, speedPoints, defensePoints, agilityPoints;

    //升级所需数据
    private byte magicCursor;
    public boolean actionActive = false;
    /**
     * The spell just cast, 0-based (spellIndex - 1); it outlives spellIndex, which is cleared on
     * casting, so updateSkillHit and damageMultiplier index by it.
     */
    public byte skillIndex = 0;
    /**
     * Health and mana regained from the current strike; they are zeroed when the strike's outcome
     * is resolved, so the next strike starts from nothing.
     */
    private int lifeGain, manaGain;

    /**
     * Static, so it is shared across instances and survives between battles; input handlers set
     * it, and finishBattle consumes it at the end of update.
     */
    private static boolean battleOver = false;
    /**
     * Indexed by enemy.type from 0 to 8; each entry is a stateFrame at which updateEnemyCounter
     * starts a three-frame shake, so type 1 shakes four times, at 4, 8, 20 and 24.
     */
    public static final byte[][] attackFrames = {

            //0
            {10},
            //1
            {4, 8, 20, 24},
            //2
            {13, 17},
            //3
            {8},
            //4
            {8},
            //5
            {10},
            //6
            {8},
            //7
            {8},
            //8
            {8}
    };
    //===================升级所需的指数=============================
    public static final int[] gainTable = {16, 14, 12, 10, 8, 6, 5, 4, 3, 2, 2, 1, 1, 1};


    /**
     * Per-spell factor indexed by skillIndex; index 1 also doubles the heal, and index 3 is 0
     * while updateSkillHit resets the enemy gauge for that spell instead of dealing damage.
     */
    public static final int[] damageMultiplier = {2, 2, 3, 0, 5};

    /**
     * Player sprite position and the point where the combo light and spell animations play, set in
     * initSkillSprites; effectY moves with every shake.
     */
    public int effectX, effectY;
    /**
     * Phase that update, render and onKeyPressed switch on: 0 intro, 1 gauges filling, 2 player
     * strike, 3 spell, 4 enemy strike, 6 reward, 7 defeat, 9 combo input, 10 stat points, 11 item
     * with no free slot, 13 waiting on death animations, and 14 to 16 scenes run by
     * midlet.canvas.events.
     */
    public byte state;

    /**
     * Only fixes the layout origin and starts in state 0; the buffers, sprites and music are
     * created later by enter, so update and render need enter to have run first.
     */
    public BattleScreen(gameMIDlet midlet) {
        this.midlet = midlet;
        new ImageLoader();
        // Half of the 176-pixel layout width is 88, so a 240-wide screen gives originX 32.
        originX = GameData.screenWidth / 2 - 88;
        originY = GameData.screenHeight / 2 - 82;
        state = 0;
    }

    /**
     * Loads the strip image used by drawBackground and the panel image used behind the combo keys;
     * enter calls this before drawBackground, which needs bgImage.
     */
    private void loadImages() {
        bgImage = ImageLoader.loadImage("/res/bg_bg1.png");
        ImageLoader.loadImage("/res/poison.png");
        ImageLoader.loadImage("/res/faint.png");
        comboBackImage = ImageLoader.loadImage("/res/combo_Back.png");
    }

    /**
     * Paints the static backdrop into backBuffer once per battle: the map at the camera position,
     * a tiled overlay over the whole screen, then a nine-cell strip from bgImage.
     */
    private void drawBackground() {
        offscreenGraphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Places the map so that the camera point falls at the screen centre; the map is needed
        // only for this draw, and releaseMap follows right after it.
        offscreenGraphics.drawImage(midlet.canvas.mapImage, 0 - midlet.canvas.cameraX + GameData.screenWidth / 2, 0 - midlet.canvas.cameraY + GameData.screenHeight / 2, 0);
        midlet.canvas.releaseMap();
        // The bounds are inclusive, so a partial tile covers the right and bottom edges; a width
        // of 240 gives tiles 0 to 7, the last one ending at 256.
        for (int x = 0; x <= GameData.screenWidth / 32; x++) {
            for (int y = 0; y <= GameData.screenHeight / 32; y++) {
                offscreenGraphics.drawImage(ImageLoader.alpha, x * 32, y * 32, 0);
            }
        }
        // Left cap of a strip 44 pixels high: this 20-pixel cell shows bgImage columns 0 to 19.
        offscreenGraphics.setClip(originX - 1, originY + 67, 20, 44);
        offscreenGraphics.drawImage(bgImage, originX - 1, originY + 67, 0);
        // Each of the seven middle cells clips 20 pixels but draws the image 20 pixels to the left
        // of its clip, so every one repeats columns 20 to 39.
        for (int i = 0; i < 7; ++i) {
            offscreenGraphics.setClip(originX + 20 + i * 20 - 1, originY + 67, 20, 44);
            offscreenGraphics.drawImage(bgImage, originX + i * 20 - 1, originY + 67, 0);
        }
        // Right cap: drawing the image at originX + 119 shows columns 40 to 59 in the last cell,
        // which makes 9 cells, or 180 pixels, in all.
        offscreenGraphics.setClip(originX + 160 - 1, originY + 67, 20, 44);
        offscreenGraphics.drawImage(bgImage, originX + 160 - 40 - 1, originY + 67, 0);
    }

    /**
     * Draws the enemy panel on the left and the player panel on the right, each a label box plus a
     * gauge box, then the two time bars under the labels.
     */
    private void drawHud(Graphics g) {
        //怪物状态
        gameMIDlet.drawPanel(g, originX, originY, 57, 22, 0xC05820);
        // Types 0 to 2 share one battleData range; types 3 to 8 each take four bossData entries,
        // so type 5 draws entries 8 to 11.
        switch (enemy.type) {
            case 0:
            case 1:
            case 2:
                midlet.inventoryScreen.battleData.drawRange(g, 21, 22, GameData.screenWidth, GameData.screenHeight, originX + 14, originY + 4);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                midlet.inventoryScreen.bossData.drawRange(g, (enemy.type - 3) * 4, (enemy.type - 3) * 4 + 3, GameData.screenWidth, GameData.screenHeight, originX + 3, originY + 4);
                break;
        }
        gameMIDlet.drawPanel(g, originX, originY + 118, 65, 47, 0xC05820);
        drawGauges(g, originX, originY + 118, 1);

        //玩家状态
        gameMIDlet.drawPanel(g, originX + 120, originY, 57, 22, gameMIDlet.themeColor);
        midlet.inventoryScreen.battleData.drawRange(g, 0, 1, GameData.screenWidth, GameData.screenHeight, originX + 120 + 14, originY + 4);

        gameMIDlet.drawPanel(g, originX + 112, originY + 118, 65, 47, gameMIDlet.themeColor);
        drawGauges(g, originX + 112, originY + 118, 0);
        //双方速度槽
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0xffffff);
        // The player's time bar sits on the right edge and fills leftward as playerPhaseTick
        // rises; tick 12 of length 24 gives 55 * 12 / 24 = 27 pixels.
        g.fillRect(GameData.screenWidth - 56, originY + 24, 56, 5);
        g.setColor(0);
        g.fillRect(GameData.screenWidth - 55, originY + 25, 55, 3);
        g.setColor(gameMIDlet.themeColor);
        g.fillRect(GameData.screenWidth - 55 * playerPhaseTick / playerPhaseLength, originY + 25, 55 * playerPhaseTick / playerPhaseLength, 3);
        g.setColor(gameMIDlet.themeColor + 0x303030);
        // The lighter line marks the leading, left-hand edge of the filled part.
        g.drawLine(GameData.screenWidth - 55 * playerPhaseTick / playerPhaseLength, originY + 25, GameData.screenWidth - 55 * playerPhaseTick / playerPhaseLength, originY + 27);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0xffffff);
        // The enemy's bar mirrors the player's on the left edge, filling rightward on the same
        // 55-pixel scale, with its lighter line at the right-hand end.
        g.fillRect(0, originY + 24, 56, 5);
        g.setColor(0);
        g.fillRect(0, originY + 25, 55, 3);
        g.setColor(0xC05820);
        g.fillRect(0, originY + 25, 55 * enemyPhaseTick / enemyPhaseLength, 3);
        g.setColor(0xF08850);
        g.drawLine(55 * enemyPhaseTick / enemyPhaseLength, originY + 25, 55 * enemyPhaseTick / enemyPhaseLength, originY + 27);
    }

    //绘制各属性显示
    private void drawGauges(Graphics g, int x, int y, int mode) {
        // Mode 0 draws the hero's HP and MP bars with four stat numbers, mode 1 the enemy's HP bar
        // and its stats; both bars are 40 pixels wide, and in mode 1 the MP track stays empty.
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0x590A0A);
        g.fillRect(x + 21, y + 6, 40, 6);
        g.setColor(0x0A2459);
        g.fillRect(x + 21, y + 15, 40, 6);
        if (mode == 0) {
            g.setColor(0xB82D2D);
            // hp is the current health and baseMaxHp + bonusMaxHp is its cap. For example, 30 out of 60
            // gives a 20-pixel bar. A cap of 0 throws.
            g.fillRect(x + 21, y + 6, midlet.canvas.hero.hp * 40 / (midlet.canvas.hero.baseMaxHp + midlet.canvas.hero.bonusMaxHp), 6);
            g.setColor(0x3577FB);
            g.fillRect(x + 21, y + 15, midlet.canvas.hero.mp * 40 / (midlet.canvas.hero.baseMaxMp + midlet.canvas.hero.bonusMaxMp), 6);
            gameMIDlet.drawNumber(g, x + 3, y + 5, midlet.canvas.hero.hp, 0);
            gameMIDlet.drawNumber(g, x + 3, y + 14, midlet.canvas.hero.mp, 0);
        }
        if (mode == 1) {
            g.setColor(0xB82D2D);
            // The enemy's bar scales the same way as the hero's, so 45 of 90 HP gives 20 pixels;
            // enemy.maxHp must not be 0.
            g.fillRect(x + 21, y + 6, enemy.hp * 40 / enemy.maxHp, 6);
            gameMIDlet.drawNumber(g, x + 3, y + 5, enemy.hp, 0);
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0x271E03);
        g.drawRect(x + 21, y + 6, 40, 6);
        g.drawRect(x + 21, y + 15, 40, 6);

        // minishow is a strip of 10-pixel icons; each clip shows one of them by drawing the strip
        // 0, 10, 20 or 30 pixels to the left.
        g.setClip(x + 2, y + 23, 10, 10);
        g.drawImage(ImageLoader.minishow, x + 2, y + 23, 0);
        g.setClip(x + 33, y + 23, 10, 10);
        g.drawImage(ImageLoader.minishow, x + 33 - 10, y + 23, 0);
        g.setClip(x + 2, y + 34, 10, 10);
        g.drawImage(ImageLoader.minishow, x + 2 - 20, y + 34, 0);
        g.setClip(x + 33, y + 34, 10, 10);
        g.drawImage(ImageLoader.minishow, x + 33 - 30, y + 34, 0);

        // Hero values add base and bonus; the enemy's four numbers are shown as stored, in the
        // order attack, defense, speed, magic.
        if (mode == 0) {
            gameMIDlet.drawNumber(g, x + 13, y + 24, midlet.canvas.hero.powerBonus + midlet.canvas.hero.power, 0);
            gameMIDlet.drawNumber(g, x + 43, y + 24, midlet.canvas.hero.speed + midlet.canvas.hero.speedBonus, 0);
            gameMIDlet.drawNumber(g, x + 13, y + 35, midlet.canvas.hero.defense + midlet.canvas.hero.defenseBonus, 0);
            gameMIDlet.drawNumber(g, x + 43, y + 35, midlet.canvas.hero.agility + midlet.canvas.hero.agilityBonus, 0);
        }
        if (mode == 1) {
            gameMIDlet.drawNumber(g, x + 13, y + 24, enemy.attack, 0);
            gameMIDlet.drawNumber(g, x + 43, y + 24, enemy.defense, 0);
            gameMIDlet.drawNumber(g, x + 13, y + 35, enemy.speed, 0);
            gameMIDlet.drawNumber(g, x + 43, y + 35, enemy.magic, 0);

        }
    }
    //=====================战斗加载======================

    public final void enter() {

        // battleOver is static and not tied to this battle, so it is cleared before anything else.
        battleOver = false;
        // Re-centres originY, which the shake steps move during a battle; originX never changes
        // after the constructor.
        originY = GameData.screenHeight / 2 - 82;
        backBuffer = Image.createImage(GameData.screenWidth, GameData.screenHeight);
        offscreenGraphics = backBuffer.getGraphics();
        damageBuffer = new int[2];
        // Each stepProgress call advances the loading display by one step, and repaintNow at the
        // end shows the finished state.
        midlet.stageTransition.stepProgress();
        battleMusic = new MusicPlayer("/res/battleMusic.mid", "audio/midi", true, true);
        midlet.stageTransition.stepProgress();
        winMusic = new MusicPlayer("/res/winMusic.mid", "audio/midi", true, false);
        midlet.stageTransition.stepProgress();
        loadImages();
        midlet.stageTransition.stepProgress();
        playerSprite = new Animation(midlet, "/res/player_Battle.ani");
        midlet.stageTransition.stepProgress();
        // Battle music starts only with sound on; openReward later swaps in the win music under
        // the same check.
        if (midlet.soundOn) {
            battleMusic.play();
        }
        gaugeGain = 0;
        pendingItem = null;
        enemyCount = 0;
        // Clears the stat points, status cursor, regain amounts and reward left from an earlier
        // battle's level-up, since the handlers that use them never reset them.
        agilityPoints = defensePoints = speedPoints = powerPoints = 0;
        magicCursor = 0;
        lifeGain = manaGain = 0;
        effectY = effectX = 0;
        damageBuffer = null;
        damageBuffer = new int[2];
        state = 0;
        midlet.stageTransition.stepProgress();
        // The order matters: drawBackground needs offscreenGraphics and bgImage from above, and
        // initSkillSprites must set playerPhaseLength before spawnEnemy compares against it.
        drawBackground();
        midlet.stageTransition.stepProgress();
        initSkillSprites();
        midlet.stageTransition.stepProgress();
        spawnEnemy();
        midlet.stageTransition.repaintNow();
    }

    /**
     * Creates a new MonsterStats, loads the animation that matches its type, places the sprite,
     * and gives the enemy its gauge length.
     */
    private void spawnEnemy() {
        enemyCount = 1;
        enemy = new MonsterStats(midlet);
        switch (enemy.type) {
            case 0:
                enemySprite = new Animation(midlet, "/res/enemy_LS.ani");
                break;
            case 1:
                enemySprite = new Animation(midlet, "/res/enemy_SS.ani");
                break;
            case 2:
                enemySprite = new Animation(midlet, "/res/enemy_MS.ani");
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // Boss files are numbered from 1, so type 3 loads boss_1.ani and type 7 loads
                // boss_5.ani.
                enemySprite = new Animation(midlet, new StringBuffer().append("/res/boss_").append(enemy.type - 2).append(".ani").toString());
                break;
        }
        // baseAttack and baseDefense act as the enemy sprite's x and y from here on; every later
        // play call and shake step uses them as that position.
        enemy.baseAttack = originX + 46;
        enemy.baseDefense = originY + 90;
        enemySprite.setPosition(enemy.baseAttack, enemy.baseDefense);
        // Higher attack means a shorter gauge and more turns: attack 0 gives 24 ticks, 64 gives 24
        // - 1152 / 127 = 15, and 127 gives 6.
        enemyPhaseLength = (byte) (24 - 18 * enemy.attack / 127);
        // Shortening the player's gauge by one when the lengths are equal keeps the first turns
        // from landing on the same tick, and the player's gauge fills first.
        if (enemyPhaseLength == playerPhaseLength) {
            playerPhaseLength--;
        }
        enemyPhaseTick = 0;
    }

    /**
     * Binds playerStats to the canvas hero, places the player, loads skill_1 to skill_5 so that
     * skillSprites index equals spellIndex - 1, and loads the combo light.
     */
    private void initSkillSprites() {
        playerStats = midlet.canvas.hero;
        effectX = originX + 136;
        effectY = originY + 90;
        skillSprites = new Animation[5];
        for (int i = 1; i < 6; i++) {
            skillSprites[i - 1] = new Animation(midlet, new StringBuffer().append("/res/skill_").append(i).append(".ani").toString());
        }
        comboSprite = new Animation(midlet, "/res/combo_Light.ani");
        // Same formula as the enemy's gauge but driven by the hero's power, so power 127 gives 6
        // ticks.
        playerPhaseLength = (byte) (24 - 18 * playerStats.power / 127);
        playerPhaseTick = 0;
        playerSprite.setPosition(effectX, effectY);
    }

    //=====================退出战斗=====================
    public final void exit() {
        // Closes both players before dropping them; after this, update and render would reach the
        // cleared fields until enter runs again.
        battleMusic.close();
        winMusic.close();
        backBuffer = null;
        offscreenGraphics = null;
        damageBuffer = null;
        battleMusic = null;
        winMusic = null;
        bgImage = null;
        comboBackImage = null;
        enemy = null;
        enemySprite = null;
        playerStats = null;
        skillSprites = null;
        comboSprite = null;
        pendingItem = null;

    }

    //==============画==================================================
    public final void render(Graphics g) {
        // backBuffer is drawn offset by originX and originY - 22, so when a shake step moves
        // originY the whole backdrop shakes with the sprites.
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.drawImage(backBuffer, originX, originY - 22, 0);
        // In state 3 the backdrop is covered with black while the spell plays.
        if (state == 3) {
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        }
        // During the player's strike the player is drawn after the enemy so it appears on top; in
        // all other states the enemy is on top.
        if (state == 2) {
            enemySprite.paint(g);
            playerSprite.paint(g);
        } else {
            playerSprite.paint(g);
            enemySprite.paint(g);
        }

        comboSprite.paint(g);

        // When a sprite has no animation running (currentAnim -1), a still frame chosen by state
        // is drawn in its place.
        if (enemySprite.currentAnim == -1) {
            switch (state) {
                case 0:
                    enemySprite.drawFrame(g, 0);
                    break;
                case 16:
                    if (enemy.type != 7) {
                        enemySprite.drawFrame(g, 0);
                    }
                    break;
            }
        }
        for (int i = 0; i < 5; i++) {
            skillSprites[i].paint(g);
        }
        if (playerSprite.currentAnim == -1) {
            switch (state) {
                case 0:
                    if (playerSprite.currentAnim == -1) {
                        playerSprite.drawFrame(g, 0);
                    }
                    break;
                case 7:
                    playerSprite.drawFrame(g, 52);
                    break;
                case 3:
                    playerSprite.drawFrame(g, 36);
                    break;
                case 6:
                    if (enemy.type != 7) {
                        playerSprite.drawFrame(g, 22);
                    }
                    break;
                case 13:
                    // In state 13 the still frame depends on whether the hero has died or the
                    // enemy has.
                    if (playerStats.hp <= 0) {
                        playerSprite.drawFrame(g, 52);
                    } else if (enemy.type != 7) {
                        playerSprite.drawFrame(g, 22);
                    }
                    break;
                case 16:
                    if (playerSprite.currentAnim == -1) {
                        playerSprite.drawFrame(g, 22);
                    }
                    break;
                case 15:
                    if (playerSprite.currentAnim == -1) {
                        playerSprite.drawFrame(g, 0);
                    }
                    break;
                default:
                    playerSprite.drawFrame(g, 22);
                    break;
            }
        }
        // The HUD is drawn after the sprites, and the per-state panels after it cover both.
        drawHud(g);
        switch (state) {
            case 0:
                break;
            case 1:
                drawHud(g);
                break;
            case 3:
                break;
            case 6:
                drawItemPanel(g);
                break;
            case 7:
                drawHitEffect(g);
                break;
            case 9:
                drawMagicMenu(g);
                drawHud(g);
                break;
            case 10:
                drawStatusMenu(g, magicCursor, powerPoints, speedPoints, defensePoints, agilityPoints);
                break;
            case 11:
                drawItemPanel(g);
                break;
            case 14:
                // In state 14 the event scene draws first, and during event -7 the combo menu is
                // drawn over it.
                midlet.canvas.events.paint(g);
                if (midlet.canvas.events.eventId == -7) {
                    drawMagicMenu(g);
                }
                break;
            case 15:
            case 16:
                midlet.canvas.events.paint(g);
                break;
        }
    }

    private void drawMagicMenu(Graphics g) {
        // spellIndex 0 shows the message string, -1 draws nothing, and 1 to 5 draw the key row for
        // that spell.
        switch (spellIndex) {
            case 0:
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(0);
                g.drawString("魔法值不足", GameData.screenWidth / 2, GameData.screenHeight / 2, 17);
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                int startX = 0;
                int count = 0;
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.drawImage(comboBackImage, GameData.screenWidth / 2, originY + 102, 17);

                // startX centres count icons spaced 14 pixels apart: 4 icons span 55 pixels, so
                // the row starts 27 pixels left of centre.
                switch (spellIndex) {
                    case 1:
                        count = 4;
                        startX = GameData.screenWidth / 2 - 27;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        count = 5;
                        startX = GameData.screenWidth / 2 - 33;
                        break;
                    case 5:
                        count = 6;
                        startX = GameData.screenWidth / 2 - 41;
                        break;
                }

                for (int i = 0; i < count; ++i) {
                    g.setClip(startX + 14 * i, originY + 98, 13, 13);
                    // The combo image holds 13-pixel icons ordered by key code; shifting it by
                    // (code - 1) * 13 selects one, so code 4 shifts 39 pixels.
                    g.drawImage(ImageLoader.combo, startX + 14 * i - (comboSequences[spellIndex - 1][i] - 1) * 13, originY + 98, 0);

                }

                // Keys already matched are redrawn with the image placed 13 pixels higher, so the
                // same clip shows the row below it.
                for (int j = 0; j < comboPos; ++j) {
                    g.setClip(startX + 14 * j, originY + 98, 13, 13);
                    g.drawImage(ImageLoader.combo, startX + 14 * j - (comboSequences[spellIndex - 1][j] - 1) * 13, originY + 85, 0);
                }

                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(0xFFFFFF);
                // Timer bar: comboProgress counts from 0 to 40 and is also the filled width in
                // pixels.
                g.fillRect(GameData.screenWidth / 2 - 21, originY + 115, 42, 4);
                g.setColor(0);
                g.fillRect(GameData.screenWidth / 2 - 20, originY + 116, 40, 2);
                g.setColor(0x8A3272);
                g.fillRect(GameData.screenWidth / 2 - 20, originY + 116, comboProgress, 2);
                g.setColor(0xCE46A9);
                g.drawLine(GameData.screenWidth / 2 - 20 + comboProgress, originY + 116, GameData.screenWidth / 2 - 20 + comboProgress, originY + 117);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                // The ring circles the most recently matched icon (comboPos - 1); updateCombo
                // steps comboPulse through 2, 12 and 22 and then to 0, and each step widens the
                // ring by 2 * comboPulse on every side and shifts its color.
                g.setColor(0xffffff - comboPulse * 262148);
                if (comboPulse != 0) {
                    g.drawArc(startX + (comboPos - 1) * 14 - (comboPulse << 1), originY + 98 - (comboPulse << 1), 13 + (comboPulse << 2), 13 + (comboPulse << 2), 0, 360);
                }
            }
            break;
        }
    }

    private void drawHitEffect(Graphics g) {
        // Overlay for state 7: battleData entries 23 to 26, drawn near the middle of the layout.
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        midlet.inventoryScreen.battleData.drawRange(g, 23, 26, GameData.screenWidth, GameData.screenHeight, originX + 63, originY + 71);
    }

    /**
     * Reward panel for states 6 and 11; it shows gaugeGain, and when pendingItem.kind is not 0 the
     * item's icon plus a text range that differs between the two states. pendingItem must be set,
     * which openReward does before state 6.
     */
    private void drawItemPanel(Graphics g) {
        gameMIDlet.drawPanel(g, originX + 35, originY + 38, 112, 70, gameMIDlet.themeColor);
        gameMIDlet.drawNumber(g, originX + 114, originY + 51, gaugeGain, 0);
        midlet.inventoryScreen.battleData.drawRange(g, 16, 20, GameData.screenWidth, GameData.screenHeight, originX + 43, originY + 48);
        if (pendingItem.kind != 0) {
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            g.setColor(0x271E03);
            g.drawRect(originX + 116, originY + 76, 15, 15);
            g.setColor(gameMIDlet.themeColor - 0x303030);
            g.fillRect(originX + 116 + 1, originY + 76 + 1, 14, 14);
            g.setClip(originX + 116 + 1, originY + 76 + 1, 14, 14);
            // Equipment icons come three per kind, ordered by step: kind 2 step 3 gives index 1 *
            // 3 + 2 = 5, a shift of 70 pixels. Kind 4 takes its icon from heraldry, indexed by
            // level.
            if (pendingItem.kind != 4) {
                g.drawImage(ImageLoader.equip, originX + 116 + 1 - ((pendingItem.kind - 1) * 3 + pendingItem.step - 1) * 14, originY + 76 + 1, 0);
            } else {
                g.drawImage(ImageLoader.heraldry, originX + 116 + 1 - (pendingItem.level - 1) * 14, originY + 76 + 1, 0);
            }
            switch (state) {
                case 6:
                    midlet.inventoryScreen.battleData.drawRange(g, 6, 10, GameData.screenWidth, GameData.screenHeight, originX + 43, originY + 76 + 1);
                    break;
                case 11:
                    midlet.inventoryScreen.battleData.drawRange(g, 11, 15, GameData.screenWidth, GameData.screenHeight, originX + 43, originY + 76 + 1);
                    break;
            }
        }
    }

    /**
     * Level-up panel: rows 0 to 3 show each stat's current value and the points added to it, and
     * the bottom shows the points left, 5 minus their sum.
     */
    private void drawStatusMenu(Graphics g, byte cursor, byte addPower, byte addSpeed, byte addDefense, byte addAgility) {

        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        gameMIDlet.drawPanel(g, originX + 28, originY + 29, 121, 107, gameMIDlet.themeColor);
        g.setColor(gameMIDlet.themeColor + 0x303030);
        g.drawLine(originX + 4 + 28, originY + 21 + 29, originX + 118 + 28, originY + 21 + 29);
        g.drawLine(originX + 4 + 28, originY + 86 + 29, originX + 118 + 28, originY + 86 + 29);
        g.setColor(gameMIDlet.themeColor - 0x303030);
        g.drawLine(originX + 4 + 28, originY + 20 + 29, originX + 118 + 28, originY + 20 + 29);
        g.drawLine(originX + 4 + 28, originY + 85 + 29, originX + 118 + 28, originY + 85 + 29);


        g.setColor(9926487);
        // Cursor 0 to 3 highlights a 15-pixel row; cursor 4 highlights the small box at the bottom
        // that handleStatusKey uses to apply the points.
        switch (cursor) {
            case 0:
            case 1:
            case 2:
            case 3:
                g.fillRect(originX + 4 + 28, originY + 23 + 15 * cursor + 29, 114, 16);
                break;
            case 4:
                g.fillRect(originX + 4 + 28, originY + 88 + 29, 28, 15);
                break;
        }

        for (int j = 0; j < 4; j++) {
            g.setClip(originX + 5 + 28, originY + 26 + j * 15 + 29, 10, 10);
            g.drawImage(ImageLoader.minishow, originX + 5 - j * 10 + 28, originY + 26 + j * 15 + 29, 0);
            g.setClip(originX + 5 + 69, originY + 26 + j * 15 + 29, 10, 10);
            g.drawImage(ImageLoader.minishow, originX + 5 - j * 10 + 69, originY + 26 + j * 15 + 29, 0);

            // paraData holds four entries per stat, so row 2 uses entries 8 to 11.
            midlet.inventoryScreen.paraData.drawRange(g, j * 4, j * 4 + 3, GameData.screenWidth, GameData.screenHeight, originX + 5 + 28, originY + 24 + 29 + j * 15);
        }
        midlet.inventoryScreen.systemData.drawRange(g, 11, 12, GameData.screenWidth, GameData.screenHeight, originX + 5 + 29, originY + 118);
        midlet.inventoryScreen.itemData.drawRange(g, 155, 156, GameData.screenWidth, GameData.screenHeight, originX + 70 + 29, originY + 118);
        midlet.inventoryScreen.systemData.drawRange(g, 29, 32, GameData.screenWidth, GameData.screenHeight, originX + 30 + 29, originY + 32);
        gameMIDlet.drawNumber(g, originX + 69 + 28, originY + 28 + 29, midlet.canvas.hero.power, 0);
        gameMIDlet.drawNumber(g, originX + 69 + 28, originY + 28 + 15 + 29, midlet.canvas.hero.speed, 0);
        gameMIDlet.drawNumber(g, originX + 69 + 28, originY + 28 + 30 + 29, midlet.canvas.hero.defense, 0);
        gameMIDlet.drawNumber(g, originX + 69 + 28, originY + 28 + 45 + 29, midlet.canvas.hero.agility, 0);
        gameMIDlet.drawNumber(g, originX + 96 + 28, originY + 28 + 29, addPower, 0);
        gameMIDlet.drawNumber(g, originX + 96 + 28, originY + 28 + 15 + 29, addSpeed, 0);
        gameMIDlet.drawNumber(g, originX + 96 + 28, originY + 28 + 30 + 29, addDefense, 0);
        gameMIDlet.drawNumber(g, originX + 96 + 28, originY + 28 + 45 + 29, addAgility, 0);
        gameMIDlet.drawNumber(g, originX + 96 + 28, originY + 92 + 29, 5 - (addPower + addSpeed + addDefense + addAgility), 0);
    }

    //玩家攻击动画
    private void startAttack() {
        // The player plays animation 1 while the enemy plays animation 2, with 12 written into
        // that animation's first frame data; updateCombo writes per-spell values into the same
        // slot before reusing the animation.
        playerSprite.play(1, effectX, effectY);
        enemySprite.frameData[2][0][0] = 12;
        enemySprite.play(2, enemy.baseAttack, enemy.baseDefense);

    }

    //生成战利品并按怪物等级计算经验
    private void openReward() {
        // Called as state turns 6; the null check means a repeat call keeps the first item and the
        // first experience value.
        byte level;
        byte equipLevel;
        int power;
        if (midlet.soundOn) {
            battleMusic.stop();
            winMusic.play();
        }
        if (pendingItem == null) {
            pendingItem = new Equipment(midlet);
            // When random(0, 1) returns 0 the item is randomized; otherwise it stays as its
            // constructor made it.
            switch (midlet.random(0, 1)) {
                case 0:
                    pendingItem.randomize();
                    break;
            }
            level = 0;
            equipLevel = (byte) (level + enemy.tier);
            equipLevel /= 1;
            // power is how far enemy.tier sits above the hero's level, and it can be negative.
            power = equipLevel - this.playerStats.level;
            // gainTable is indexed by level - 1 and held at its last entry for levels above 14;
            // level must be at least 1, since level 0 would index -1.
            gaugeGain = gainTable[Math.min(this.playerStats.level, gainTable.length) - 1];
            // Adds or removes a fifth of the base per level of difference: level 3 against tier 5
            // gives 12 + 24 / 5 = 16, while level 6 against tier 1 gives 6 - 30 / 5 = 0.
            gaugeGain += gaugeGain * power / 5;
            gaugeGain *= 1;
        }
    }

    //敌人攻击动画
    private void resetAnimations() {
        // Starts the enemy's animation 1 and the player's animation 2 for state 4;
        // updateEnemyCounter ends that state once the enemy is back in animation 0.
        enemySprite.play(1, enemy.baseAttack, enemy.baseDefense);
        playerSprite.play(2, effectX, effectY);
    }


    /**
     * Routes a key by state; states without a handler ignore it, and in state 7 any key ends the
     * battle.
     */
    public final void onKeyPressed(int keyCode) {
        switch (state) {
            case 0:
                break;
            case 1:
                // While flags[0] is set and flags[1] is not, only types 3 to 7 accept combo keys;
                // for other types updateAiming later swaps the two flags.
                if (midlet.canvas.flags[0] && !midlet.canvas.flags[1]) {
                    if (enemy.type >= 3 && enemy.type <= 7) {
                        handleMagicKey(keyCode);
                    }
                    break;
                }

                handleMagicKey(keyCode);
                break;
            case 2:
            case 3:
                break;
            case 4:
                break;
            case 6:
                handleAttackKey(keyCode);
                break;
            case 7:
                battleOver = true;
                break;
            case 9:
                handleMagicKey(keyCode);
                break;
            case 10:
                handleStatusKey(keyCode);
                break;
            case 11:
                handleItemKey(keyCode);
                break;
            case 14:
            case 15:
            case 16:
                midlet.canvas.events.handleKey(keyCode);
                break;
        }
    }

    /**
     * Each key both starts and continues a combo. The first key pressed chooses the spell: RIGHT
     * is 1, DOWN 2, LEFT 3, UP 4, FIRE 5. The spell must be learned (a bit in flags) and mana
     * mp must be at least STEPS[bit]; otherwise spellIndex is set to -1 or 0.
     */
    private void handleMagicKey(int keyCode) {
        // Each branch enters state 9 and records comboKey, but spellIndex is chosen only when it
        // is 0, so the later keys of a running combo only set comboKey.
        switch (midlet.canvas.getGameAction(keyCode)) {
            default:
                break;
            case Canvas.UP:
                state = 9;
                comboKey = 1;
                if (spellIndex == 0) {
                    if (gameMIDlet.getBit(midlet.canvas.hero.flags, 3) == 1) {
                        if (playerStats.mp >= Hero.STEPS[3]) {
                            spellIndex = 4;
                        } else {
                            spellIndex = 0;
                        }

                    } else {
                        spellIndex = -1;
                    }
                }
                break;

            case Canvas.LEFT:
                state = 9;
                comboKey = 3;
                if (spellIndex == 0) {
                    if (gameMIDlet.getBit(midlet.canvas.hero.flags, 2) == 1) {
                        if (playerStats.mp >= Hero.STEPS[2]) {
                            spellIndex = 3;
                        } else {
                            spellIndex = 0;
                        }
                    } else {
                        spellIndex = -1;
                    }
                }
                break;
            case Canvas.RIGHT:
                state = 9;
                comboKey = 4;
                if (spellIndex == 0) {
                    if (gameMIDlet.getBit(midlet.canvas.hero.flags, 0) == 1) {
                        if (playerStats.mp >= Hero.STEPS[0]) {
                            spellIndex = 1;
                        } else {
                            spellIndex = 0;
                        }
                    } else {
                        spellIndex = -1;
                    }
                }
                break;
            case Canvas.DOWN:
                state = 9;
                comboKey = 2;
                if (spellIndex == 0) {
                    if (gameMIDlet.getBit(midlet.canvas.hero.flags, 1) == 1) {
                        if (playerStats.mp >= Hero.STEPS[1]) {
                            spellIndex = 2;
                        } else {
                            spellIndex = 0;
                        }

                    } else {
                        spellIndex = -1;
                    }
                }
                break;
            case Canvas.FIRE:
                state = 9;
                comboKey = 5;
                if (spellIndex == 0) {
                    if (gameMIDlet.getBit(midlet.canvas.hero.flags, 4) != 1) {
                        spellIndex = -1;
                    } else if (playerStats.mp >= Hero.STEPS[4]) {
                        spellIndex = 5;
                    } else {
                        spellIndex = 0;
                    }
                }
                break;
        }
        // Match step, skipped for spellIndex 0 or -1, which updateCombo sends back to state 1 on
        // its next tick. Each spell's first entry is its own choosing key, so with comboPos at 0
        // the first press advances it; spell 1 (4, 2, 3, 5) then needs DOWN, LEFT and FIRE, and on
        // the last of these comboComplete is set without advancing.
        if (spellIndex > 0) {
            if (comboKey == comboSequences[spellIndex - 1][comboPos]) {
                if (comboPos == comboSequences[spellIndex - 1].length - 1) {
                    comboComplete = true;
                } else {
                    comboPos++;
                    comboPulse = 2;
                    comboProgress = 0;
                }
            } else {
                // A wrong key drops the combo and returns to state 1; that key does not start a
                // new spell.
                System.out.println(comboSequences[spellIndex - 1][comboPos]);
                spellIndex = 0;
                comboPos = 0;
                comboProgress = 0;
                state = 1;
            }
        }
    }

    /**
     * FIRE on the reward panel adds gaugeGain to exp. Crossing 100 below level 15 raises the
     * level, opens the stat panel and keeps the excess, so 95 + 16 gives one level and exp 11; the
     * item is then placed when the points are applied.
     */
    private void handleAttackKey(int keyCode) {
        switch (midlet.canvas.getGameAction(keyCode)) {
            case Canvas.FIRE:
                playerStats.exp += gaugeGain;
                if (playerStats.exp >= 100) {
                    if (playerStats.level < 15) {
                        playerStats.level++;
                        state = 10;
                        playerStats.exp -= 100;
                    } else {
                        // At level 15, exp is held at 100 and the item is placed straight away.
                        playerStats.exp = 100;
                        if (pendingItem.kind != 0) {
                            boolean flag = true;
                            // Searches slots 1 to 11, skipping 4 and 8, and gives the item to the
                            // first slot whose kind is 0; with no free slot the item panel opens
                            // in state 11, otherwise the battle ends.
                            for (int i = 1; i < 12; i++) {
                                if (playerStats.parts[i].kind != 0 || i == 4 || i == 8) {
                                    continue;
                                }
                                playerStats.parts[i] = pendingItem;
                                flag = false;
                                break;
                            }

                            if (flag) {
                                state = 11;
                            } else {
                                battleOver = true;
                            }
                        } else {
                            battleOver = true;
                        }
                    }
                } else if (pendingItem.kind != 0) {
                    // Same placement when no level is gained; a pendingItem of kind 0 means
                    // nothing to place, and the battle ends.
                    boolean flag1 = true;
                    for (int j = 1; j < 12; j++) {
                        if (playerStats.parts[j].kind != 0 || j == 4 || j == 8) {
                            continue;
                        }
                        playerStats.parts[j] = pendingItem;
                        flag1 = false;
                        break;
                    }

                    if (flag1) {
                        state = 11;
                    } else {
                        battleOver = true;
                    }
                } else {
                    battleOver = true;
                }
                break;
        }
    }

    /**
     * All five points must be spent before the cursor can reach 4, which applies them; UP and DOWN
     * wrap within 0 to 3 while points remain and within 0 to 4 once all are spent.
     */
    private void handleStatusKey(int keyCode) {
        switch (midlet.canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                if (powerPoints + speedPoints + defensePoints + agilityPoints < 5) {
                    magicCursor--;
                    if (magicCursor < 0) {
                        magicCursor = 3;
                    }
                } else {
                    magicCursor--;
                    if (magicCursor < 0) {
                        magicCursor = 4;
                    }
                }
                break;

            // LEFT takes a point back from the row under the cursor, never below 0; at cursor 4 it
            // does nothing.
            case Canvas.LEFT:
                switch (magicCursor) {
                    case 0:
                        if (powerPoints > 0) {
                            powerPoints--;
                        }
                        break;

                    case 1:
                        if (speedPoints > 0) {
                            speedPoints--;
                        }
                        break;

                    case 2:
                        if (defensePoints > 0) {
                            defensePoints--;
                        }
                        break;

                    case 3:
                        if (agilityPoints > 0) {
                            agilityPoints--;
                        }
                        break;
                }
                break;

            case Canvas.RIGHT:
            case Canvas.FIRE:
                // RIGHT or FIRE adds a point to the row under the cursor while fewer than 5 are
                // spent; once all 5 are spent they act only at cursor 4.
                if (powerPoints + speedPoints + defensePoints + agilityPoints < 5) {
                    switch (magicCursor) {
                        case 0:
                            powerPoints++;
                            break;

                        case 1:
                            speedPoints++;
                            break;

                        case 2:
                            defensePoints++;
                            break;

                        case 3:
                            agilityPoints++;
                            break;
                    }
                } else if (magicCursor == 4) {
                    playerStats.power += powerPoints;
                    playerStats.speed += speedPoints;
                    playerStats.defense += defensePoints;
                    playerStats.agility += agilityPoints;
                    // Recomputes the maximums from the new stats: level 5, speed 8 and agility 6
                    // give 20 + 20 + 28 = 68. Current hp and mp are not raised here.
                    playerStats.baseMaxHp = 20 + 4 * playerStats.level + 2 * (playerStats.speed + playerStats.agility);
                    // Level 5, defense 7 and agility 6 give 20 + 20 + 14 + 6 = 60.
                    playerStats.baseMaxMp = 20 + 4 * playerStats.level + 2 * playerStats.defense + 1 * playerStats.agility;
                    if (pendingItem.kind != 0) {
                        boolean flag = true;
                        // Searches for a free slot as the reward path does, skipping 0, 4 and 8.
                        for (int i = 0; i < 12; i++) {
                            if (i == 0 || i == 4 || i == 8) {
                                continue;
                            }
                            if (playerStats.parts[i].kind == 0) {
                                playerStats.parts[i] = pendingItem;
                                flag = false;
                                break;
                            }
                        }

                        if (flag) {
                            state = 11;
                        } else {
                            battleOver = true;
                        }
                    } else {
                        battleOver = true;
                    }
                    break;
                }
                break;

            case Canvas.DOWN:
                if (powerPoints + speedPoints + defensePoints + agilityPoints < 5) {
                    magicCursor++;
                    if (magicCursor > 3) {
                        magicCursor = 0;
                    }
                } else {
                    magicCursor++;
                    if (magicCursor > 4) {
                        magicCursor = 0;
                    }
                }
                break;
        }
    }

    /**
     * State 11 waits only for FIRE, then ends the battle without placing the item.
     */
    private void handleItemKey(int keyCode) {
        switch (midlet.canvas.getGameAction(keyCode)) {
            case Canvas.FIRE:
                battleOver = true;
                break;
        }
    }

    /**
     * Per-frame driver: the spell and combo sprites advance before the state step, which reads
     * their currentAnim, and the player and enemy sprites advance after it; finishBattle runs
     * last, so leaving happens only after a full frame.
     */
    public final void update() {
        for (int i = 0; i < 5; i++) {
            skillSprites[i].advance();
        }

        comboSprite.advance();
        switch (state) {
            case 0:
                updatePlayerTurn();
                break;
            case 1:
                updateAiming();
                break;
            case 2:
                updateDamage();
                break;
            case 3:
                updateSkillHit();
                break;
            case 4:
                updateEnemyCounter();
                break;
            case 9:
                updateCombo();
                break;
            case 13:
                updateBattleEnd();
                break;
            case 14:
                midlet.canvas.events.update();
                break;
            case 15:
                updateSkillResult();
                break;
            case 16:
                updateEnemyDefeat();
                break;
        }
        playerSprite.advance();
        // While the gauges fill, a hero with no animation running starts animation 5 when
        // random(0, 9) returns 0, or animation 6 when it returns 1.
        if (playerSprite.currentAnim == -1 && state == 1) {
            int j;
            if ((j = midlet.random(0, 9)) == 0) {
                playerSprite.play(5, effectX, effectY);
                playerSprite.advance();
            } else if (j == 1) {
                playerSprite.play(6, effectX, effectY);
                playerSprite.advance();
            }
        }
        enemySprite.advance();
        // The enemy loops animation 0 while it is active; once a defeat clears enemy.active, its
        // last animation is left to finish.
        if (enemySprite.currentAnim == -1 && enemy.active) {
            enemySprite.play(0, enemy.baseAttack, enemy.baseDefense);
            enemySprite.advance();
        }
        finishBattle();
    }

    /**
     * battleOver is cleared only after leaveBattle returns.
     */
    private void finishBattle() {
        if (battleOver) {
            midlet.leaveBattle();
            battleOver = false;
        }
    }

    /**
     * State 0: types 3 to 7 switch to state 15 with event (type - 2) * 2, so type 3 starts event
     * 2; the other types play the player's animation 0 and leave state 0 when its elapsedTicks
     * reaches 28.
     */
    private void updatePlayerTurn() {
        if (playerSprite.currentAnim == -1) {
            if(enemy.type>=3 && enemy.type<=7){
                state = 15;
                midlet.canvas.events.startEvent((enemy.type - 2)*2);
            }else {
                playerSprite.play(0, effectX, effectY);
            }
        }
        if(enemy.type<3 || enemy.type>7){
            if (playerSprite.elapsedTicks == 28) {
                // With flags[0] set, event -5 runs in state 14 and the enemy's attack and speed
                // are zeroed. enemyPhaseLength was already fixed in spawnEnemy, so only the damage
                // changes, and with non-negative hero stats it comes out as 1 per hit.
                if (midlet.canvas.flags[0]) {
                    state = 14;
                    midlet.canvas.events.startEvent(-5);
                    enemy.attack = 0;
                    enemy.speed = 0;
                }else {
                    state = 1;
                    actionActive = false;
                }
            }
        }
    }

    /**
     * State 15: runs the event started in state 0 every tick and opens the gauges once the
     * player's elapsedTicks reaches 28.
     */
    private void updateSkillResult(){
        midlet.canvas.events.update();
        if (playerSprite.elapsedTicks == 28) {
            state = 1;
            actionActive = false;
        }
    }

    /**
     * State 16 runs the event started by a defeat check; nothing here changes the state.
     */
    private void updateEnemyDefeat() {
        midlet.canvas.events.update();
    }

    /**
     * State 1: each tick adds one to each gauge, taking length + 1 ticks to act, and a full gauge
     * starts that side's strike and resets it.
     */
    private void updateAiming() {
        if (playerPhaseTick < playerPhaseLength) {
            playerPhaseTick++;
        } else {
            comboKey = 1;
            spellIndex = 0;
            stateFrame = 0;
            state = 2;
            startAttack();
            playerPhaseTick = 0;
        }
        // The enemy check comes second, so if both gauges fill on the same tick both animations
        // start and the state ends as 4.
        if (enemyPhaseTick < enemyPhaseLength) {
            enemyPhaseTick++;
        } else {
            comboKey = 1;
            spellIndex = 0;
            stateFrame = 0;
            state = 4;
            resetAnimations();
            enemyPhaseTick = 0;
        }
        // For types outside 3 to 7 with flags[0] set, once the hero and the enemy are both below
        // full health, event -6 runs and the flags swap; this unblocks combo keys for those types
        // and arms event -7 in updateCombo.
        if (!(enemy.type < 3 || enemy.type > 7) || !midlet.canvas.flags[0] || playerStats.hp >= playerStats.baseMaxHp + playerStats.bonusMaxHp || enemy.hp >= enemy.maxHp) {
            return;
        }
        state = 14;
        midlet.canvas.flags[0] = false;
        midlet.canvas.flags[1] = true;
        midlet.canvas.events.startEvent(-6);
    }

    /**
     * State 9: steps the pulse ring, runs the per-key timer, and casts the spell once its last key
     * is in.
     */
    private void updateCombo() {
        if (comboPulse != 0) {
            comboPulse += 10;
            if (comboPulse >= 30) {
                comboPulse = 0;
            }
        }
        // spellIndex 0, for too little mana, or -1, for a spell not learned, returns to state 1
        // after one frame of state 9.
        if (spellIndex < 1) {
            comboProgress = 0;
            comboPos = 0;
            spellIndex = 0;
            state = 1;
        } else {
            // The time limit for each key is 40 / 5 = 8 frames; a new correct key resets it to 0.
            // Running out cancels the combo, unless its last key is already in.
            comboProgress += 5;
            if (comboProgress >= 40 && !comboComplete) {
                comboProgress = 0;
                comboPos = 0;
                spellIndex = 0;
                state = 1;
            }
        }
        // With flags[1] set, picking spell 1 against a type outside 3 to 7 switches to event -7 in
        // state 14 and clears the flag, so this happens only once.
        if ((enemy.type < 3 || enemy.type > 7)) {
            if (spellIndex == 1 && midlet.canvas.flags[1]) {
                state = 14;
                midlet.canvas.flags[1] = false;
                midlet.canvas.events.startEvent(-7);
            }
        }
        // Casting charges the same STEPS entry that was checked when the spell was chosen, so
        // spell 1 pays STEPS[0]; the combo fields are cleared and state 3 plays the spell.
        if (comboComplete) {
            state = 3;
            skillIndex = (byte) (spellIndex - 1);
            comboSprite.play(0, effectX, effectY);
            comboSprite.advance();
            playerSprite.play(3, effectX, effectY);
            playerStats.mp -= Hero.STEPS[spellIndex - 1];
            spellIndex = 0;
            comboPos = 0;
            comboProgress = 0;
            stateFrame = 0;
            int k = 0;
            // A per-spell value is written into the first frame data of enemy animation 2, and
            // that animation then plays for every spell except index 1.
            switch (skillIndex) {
                case 0:
                    k = 16;
                    break;

                case 1:
                    k = 16;
                    break;

                case 2:
                    k = 12;
                    break;

                case 3:
                    k = 14;
                    break;

                case 4:
                    k = 20;
                    break;
            }
            enemySprite.frameData[2][0][0] = k;
            if (skillIndex != 1) {
                enemySprite.play(2, enemy.baseAttack, enemy.baseDefense);
                enemySprite.advance();
            }
            comboComplete = false;
        }
    }

    /**
     * State 2: the hit lands at frame 12, frames 12 to 14 shake the scene by +2, -4 and +2 pixels
     * for a net 0, and the state ends when the player's animation finishes.
     */
    private void updateDamage() {
        stateFrame++;
        if (stateFrame == 12) {
            originY += 2;
            effectY += 2;
            enemy.baseDefense += 2;
            // Damage is power plus bonus minus enemy defense, spread by a fifth either way and at
            // least 1: 30 - 10 = 20 gives a value from random(16, 24). enemy.hp is held at 0 or
            // above.
            damageBuffer[0] = playerStats.power + playerStats.powerBonus - enemy.defense;
            if (damageBuffer[0] > 0) {
                damageBuffer[0] = midlet.random(damageBuffer[0] - damageBuffer[0] / 5, damageBuffer[0] + damageBuffer[0] / 5);
            } else {
                damageBuffer[0] = 1;
            }
            enemy.hp -= damageBuffer[0];
            if (enemy.hp < 0) {
                enemy.hp = 0;
            }

            // hpRegainChance and mpRegainChance are percent chances to regain health or mana equal to a third of
            // the damage, at least 1. Each is capped by its maximum.
            if (midlet.random(0, 99) < playerStats.hpRegainChance) {
                lifeGain = damageBuffer[0] / 3;
                if (lifeGain < 1) {
                    lifeGain = 1;
                }
            }
            if (midlet.random(0, 99) < playerStats.mpRegainChance) {
                manaGain = damageBuffer[0] / 3;
                if (manaGain < 1) {
                    manaGain = 1;
                }
            }
            // lifeGain and manaGain stay 0 unless a roll above set them, and each result is capped
            // at its maximum.
            playerStats.hp += lifeGain;
            if (playerStats.hp > playerStats.baseMaxHp + playerStats.bonusMaxHp) {
                playerStats.hp = playerStats.baseMaxHp + playerStats.bonusMaxHp;
            }
            playerStats.mp += manaGain;
            if (playerStats.mp > playerStats.baseMaxMp + playerStats.bonusMaxMp) {
                playerStats.mp = playerStats.baseMaxMp + playerStats.bonusMaxMp;
            }
        }
        if (stateFrame == 13) {
            originY -= 4;
            effectY -= 4;
            enemy.baseDefense -= 4;
        }
        if (stateFrame == 14) {
            originY += 2;
            effectY += 2;
            enemy.baseDefense += 2;
        }

        if (actionActive && skillIndex != 1 && skillIndex != 3 && stateFrame == 14) {
            damageBuffer[0] = (playerStats.defense + playerStats.defenseBonus - enemy.magic) * damageMultiplier[skillIndex];
            if (damageBuffer[0] > 0) {
                damageBuffer[0] = midlet.random(damageBuffer[0] - damageBuffer[0] / 5, damageBuffer[0] + damageBuffer[0] / 5);
            } else {
                damageBuffer[0] = 1;
            }
            enemy.hp -= damageBuffer[0];
            if (enemy.hp < 0) {
                enemy.hp = 0;
            }
        }
        if (actionActive && skillIndex == 3 && stateFrame == 14) {
            midlet.random(0, 100);
        }
        // Outcome: a dead enemy is deactivated and counted down. With none left, types 3 to 7
        // start event (type - 2) * 2 + 1 in state 16, so type 3 starts event 3, while other types
        // play death animation 3 and wait in state 13; otherwise the gauges resume in state 1.
        if (playerSprite.currentAnim == -1) {
            if (enemy.hp <= 0) {
                enemy.active = false;
                enemyCount--;
            }
            if (enemyCount == 0) {
                if (!(enemy.type < 3 || enemy.type > 7)) {
                    state = 16;
                    midlet.canvas.events.startEvent((enemy.type - 2) * 2 + 1);
                } else {
                    state = 13;
                    enemySprite.play(3, enemy.baseAttack, enemy.baseDefense);
                }
            } else {
                stateFrame = 0;
                actionActive = false;
                state = 1;
            }
            lifeGain = 0;
            manaGain = 0;
            damageBuffer[0] = 0;
        }

    }

    /**
     * State 3: the player moves from animation 3 to animation 4, the spell's effects land at
     * frames 16 and 20, frames 20 to 22 shake the scene, and the state ends once the spell
     * animation is idle after frame 8.
     */
    private void updateSkillHit() {
        if (playerSprite.currentAnim == -1) {
            playerSprite.play(4, effectX, effectY);
        }
        stateFrame++;

        // The spell animation starts in the first frame from 8 to 12 in which it is idle, which is
        // normally frame 8.
        if (stateFrame >= 8 && stateFrame <= 12 && skillSprites[skillIndex].currentAnim == -1) {
            skillSprites[skillIndex].play(0, effectX, effectY);
            skillSprites[skillIndex].advance();
        }

        if (stateFrame == 20) {
            originY += 2;
            effectY += 2;
            enemy.baseDefense += 2;
        }
        if (stateFrame == 21) {
            originY -= 4;
            effectY -= 4;
            enemy.baseDefense -= 4;
        }
        if (stateFrame == 22) {
            originY += 2;
            effectY += 2;
            enemy.baseDefense += 2;
        }
        // Spell index 1 heals defense plus bonus times 2, so (10 + 5) * 2 = 30, capped at maximum
        // health; this spell still deals damage at frame 20.
        if (skillIndex == 1 && stateFrame == 16) {
            damageBuffer[0] = (playerStats.defense + playerStats.defenseBonus) * damageMultiplier[skillIndex];
            playerStats.hp += damageBuffer[0];
            System.out.println(new StringBuffer().append("damage: ").append(damageBuffer[0]).append(" life: ").append(playerStats.hp).toString());
            if (playerStats.hp > playerStats.baseMaxHp + playerStats.bonusMaxHp) {
                playerStats.hp = playerStats.baseMaxHp + playerStats.bonusMaxHp;
            }
        }
        // Every spell except index 3 deals (defense + bonus - enemy.magic) times damageMultiplier:
        // spell index 4 with 12 + 3 - 5 = 10 gives 50, then random(40, 60), with at least 1.
        if (skillIndex != 3 && stateFrame == 20) {
            damageBuffer[0] = (playerStats.defense + playerStats.defenseBonus - enemy.magic) * damageMultiplier[skillIndex];
            if (damageBuffer[0] > 0) {
                damageBuffer[0] = midlet.random(damageBuffer[0] - damageBuffer[0] / 5, damageBuffer[0] + damageBuffer[0] / 5);
            } else {
                damageBuffer[0] = 1;
            }
            enemy.hp -= damageBuffer[0];
            if (enemy.hp < 0) {
                enemy.hp = 0;
            }
        }
        // Spell index 3 empties the enemy's gauge instead, pushing its next strike back by a full
        // gauge.
        if (skillIndex == 3 && stateFrame == 20) {
            enemyPhaseTick = 0;
        }
        // Resolves the outcome by the same rules as the end of updateDamage.
        if (skillSprites[skillIndex].currentAnim == -1 && stateFrame > 8) {
            if (enemy.hp <= 0) {
                enemy.active = false;
                enemyCount--;
            }
            if (enemyCount == 0) {
                if (!(enemy.type < 3 || enemy.type > 7)) {
                    state = 16;
                    midlet.canvas.events.startEvent((enemy.type - 2) * 2 + 1);
                } else {
                    state = 13;
                    enemySprite.play(3, enemy.baseAttack, enemy.baseDefense);
                }
            } else {
                stateFrame = 0;
                actionActive = false;
                state = 1;
            }
            lifeGain = 0;
            manaGain = 0;
            damageBuffer[0] = 0;
        }
    }

    /**
     * State 4: the hit lands at frame 12, the scene shakes at the frames listed in attackFrames
     * for the enemy type, and the state ends when the enemy is back in animation 0, which update
     * starts once the strike animation is over.
     */
    private void updateEnemyCounter() {

        stateFrame++;
        if (stateFrame == 12) {
            // Types 2, 3, 5 and 6 hit with speed against the hero's agility, the rest with attack
            // against the hero's speed: attack 25 against speed 10 + 5 gives 10, then random(8,
            // 12). hp is held at 0 or above.
            if (enemy.type == 2 || enemy.type == 3 || enemy.type == 5 || enemy.type == 6) {
                damageBuffer[1] = enemy.speed - (playerStats.agility + playerStats.agilityBonus);
                if (damageBuffer[1] > 0) {
                    damageBuffer[1] = midlet.random(damageBuffer[1] - damageBuffer[1] / 5, damageBuffer[1] + damageBuffer[1] / 5);
                } else {
                    damageBuffer[1] = 1;
                }
                playerStats.hp -= damageBuffer[1];
                if (playerStats.hp < 0) {
                    playerStats.hp = 0;
                }
                damageBuffer[1] = 0;
                if (actionActive && skillIndex == 1) {
                    damageBuffer[1] = damageBuffer[1] * enemy.speed / (enemy.speed + (playerStats.defense + playerStats.defenseBonus));
                    if (damageBuffer[1] < 1) {
                        damageBuffer[1] = 1;
                    }
                    playerStats.hp -= damageBuffer[1];
                    if (playerStats.hp < 0) {
                        playerStats.hp = 0;
                    }
                    damageBuffer[1] = 0;
                }
            } else {
                damageBuffer[1] = enemy.attack - (playerStats.speed + playerStats.speedBonus);
                if (damageBuffer[1] > 0) {
                    damageBuffer[1] = midlet.random(damageBuffer[1] - damageBuffer[1] / 5, damageBuffer[1] + damageBuffer[1] / 5);
                } else {
                    damageBuffer[1] = 1;
                }
                playerStats.hp -= damageBuffer[1];
                if (playerStats.hp < 0) {
                    playerStats.hp = 0;
                }
                damageBuffer[1] = 0;
                if (actionActive && skillIndex == 1) {
                    damageBuffer[1] = damageBuffer[1] * enemy.attack / (enemy.attack + (playerStats.defense + playerStats.defenseBonus));
                    if (damageBuffer[1] < 1) {
                        damageBuffer[1] = 1;
                    }
                    playerStats.hp -= damageBuffer[1];
                    if (playerStats.hp < 0) {
                        playerStats.hp = 0;
                    }
                    damageBuffer[1] = 0;
                }
            }
        }
        try {
            // Each listed frame f shakes on f, f + 1 and f + 2, so type 2 shakes on frames 13 to
            // 15 and 17 to 19.
            for (int i = 0; i < attackFrames[enemy.type].length; i++) {
                if (stateFrame == attackFrames[enemy.type][i]) {
                    originY += 2;
                    effectY += 2;
                    enemy.baseDefense += 2;
                }
                if (stateFrame == attackFrames[enemy.type][i] + 1) {
                    originY -= 4;
                    effectY -= 4;
                    enemy.baseDefense -= 4;
                }
                if (stateFrame == attackFrames[enemy.type][i] + 2) {
                    originY += 2;
                    effectY += 2;
                    enemy.baseDefense += 2;
                }
            }
            // A dead hero plays animation 7 and goes to state 13; otherwise the gauges resume
            // while one enemy remains.
            if (enemySprite.currentAnim == 0) {
                if (playerStats.hp <= 0) {
                    state = 13;
                    playerSprite.play(7, effectX, effectY);
                    playerSprite.advance();
                    return;
                }
                if (enemyCount == 1) {
                    actionActive = false;
                    state = 1;
                } else {
                    return;
                }
            }
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("err:").append(ex).toString());
        }
    }

    /**
     * State 13: after a win it waits for the deciding animation to finish, the player's for type 7
     * and the enemy's death for other types, then opens the reward panel. After a loss it waits
     * for the hero's death animation and moves to state 7.
     */
    private void updateBattleEnd() {
        if (enemyCount == 0) {
            switch (enemy.type) {
                case 7:
                    if (playerSprite.currentAnim == -1) {
                        state = 6;
                        openReward();
                    }
                    break;
                default:
                    if (enemySprite.currentAnim == -1) {
                        state = 6;
                        openReward();
                    }
                    break;
            }
        }
        if (playerStats.hp <= 0 && playerSprite.currentAnim == -1) {
            state = 7;
        }
    }
}
