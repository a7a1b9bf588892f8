/*
 * Covers walking, talking, stairs, the wind return and pausing on the map, each test on a newly
 * launched game. Most tests start from GameHost.toMap, which continues a save on floor 0. They
 * then move the hero either with held keys through GameHost.walk or by writing posX and posY
 * directly, and let a few frames pass. windReturn opens the inventory menu with a raw key code and
 * picks row 3. clearPath parks the floor's enemies so that long walks start no battle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import syreRix.gameMIDlet;

public class MapTest {
    /** Moves every enemy of the floor into the top-left corner, away from the hero's path. */
    private static void clearPath(gameMIDlet game) {
        for (int i = 0; i < 10; i++) {
            game.canvas.tileMap.enemySpawns[i][0] = 1;
            game.canvas.tileMap.enemySpawns[i][1] = (byte) (1 + i);
        }
    }

    /** Inventory menu row 3: the wind return. */
    static void windReturn(gameMIDlet game) {
        // A raw key code is sent directly here, not a game action mapped through getKeyCode.
        GameHost.key(game, -6);
        GameHost.waitFor("the inventory menu", () -> game.inventoryScreen.stateId == 1, 5000);
        // This loop has no timeout: it expects DOWN to step the row until it reaches 3.
        while (game.inventoryScreen.menuRow != 3) {
            GameHost.action(game, Canvas.DOWN);
        }
        GameHost.action(game, Canvas.FIRE);
    }

    @Test
    public void arrowsWalkSixteenPixelsAStepUntilATileRefusesAndReleaseFaces() {
        gameMIDlet game = GameHost.toMap(0);
        Hero hero = game.canvas.hero;
        assertEquals(96, hero.posX);
        int code = game.canvas.getKeyCode(Canvas.RIGHT);
        game.canvas.keyPressed(code);
        // Six frames of 120 ms let the hero try more than one step while the key is held.
        GameHost.frames(6);
        // One step, then the character standing at tile (8, 12) blocks the way.
        assertEquals(112, hero.posX);
        assertEquals(192, hero.posY);
        game.canvas.keyReleased(code);
        GameHost.frames(2);
        // Releasing the key sets the facing to 12 and does not move the hero.
        assertEquals(12, hero.direction);
        assertEquals(112, hero.posX);
    }

    @Test
    public void charactersOnFloorZeroTalkAndOpenTheCombiner() {
        gameMIDlet game = GameHost.toMap(0);
        GameHost.walk(game, Canvas.LEFT, 1);
        GameHost.walk(game, Canvas.UP, 1);
        assertEquals(1, game.canvas.npcNearby);
        GameHost.action(game, Canvas.FIRE);
        GameHost.talkThrough(game);
        assertEquals(-1, game.canvas.events.eventId);
        assertEquals(4, game.canvas.screenState);
        GameHost.walk(game, Canvas.DOWN, 1);
        GameHost.walk(game, Canvas.LEFT, 2);
        assertEquals(2, game.canvas.npcNearby);
        GameHost.action(game, Canvas.FIRE);
        GameHost.talkThrough(game);
        assertEquals(7, game.canvas.screenState);

        // FIRE in the middle of a page shows the rest of that page: a 40-pair text stops at 26.
        TalkDialog talk = new TalkDialog(game, "/res/npcTalk_WuWang.txt");
        talk.pairs = new byte[44][2];
        talk.pairs[0] = talk.pairs[43] = new byte[] {127, 127};
        talk.pairs[2] = new byte[] {127, 126};
        talk.start();
        // Updating until scrollIndex reaches 20 puts the FIRE press in the middle of the page. The
        // two updates that follow let the dialog jump to the page end and wait.
        while (talk.scrollIndex < 20) {
            talk.update();
        }
        talk.keyPressed(game.canvas.getKeyCode(Canvas.FIRE));
        talk.update();
        talk.update();
        assertTrue(talk.pageWaiting);
        assertEquals(26, talk.scrollIndex);
    }

    @Test
    public void theThirdCharacterOpensStatAllocation() {
        gameMIDlet game = GameHost.toMap(0);
        assertEquals(3, game.canvas.npcNearby);
        GameHost.action(game, Canvas.FIRE);
        GameHost.talkThrough(game);
        assertEquals(8, game.canvas.screenState);
    }

    @Test
    public void stairsGoUpOnceClearedAndDownAgain() {
        gameMIDlet game = GameHost.toMap(0);
        GameHost.walk(game, Canvas.LEFT, 1);
        // Three steps up from (80, 176) take the hero onto the stairs cell. Floor 1 opens at (256,
        // 360) and records 1 as the saved floor.
        GameHost.walk(game, Canvas.UP, 3);
        GameHost.waitFor("floor 1", () -> game.canvas.screenState == 4 && game.canvas.level == 1, 20000);
        Hero hero = game.canvas.hero;
        assertEquals(15 * 16 + 16, hero.posX);
        assertEquals(22 * 16 + 8, hero.posY);
        assertEquals(1, hero.savedFloor);
        clearPath(game);
        // The camera follows the hero up the floor.
        GameHost.walk(game, Canvas.UP, 6);
        assertEquals(hero.posY, game.canvas.cameraY);
        // The up cell of floor 1 is shut while enemies are left.
        hero.posY = 3 * 16 + 8;
        GameHost.frames(3);
        assertEquals(1, game.canvas.level);
        GameHost.walk(game, Canvas.DOWN, 1);
        // The down cell takes the hero back to floor 0.
        hero.posY = 23 * 16 - 8;
        GameHost.walk(game, Canvas.DOWN, 1);
        GameHost.waitFor("floor 0", () -> game.canvas.screenState == 4 && game.canvas.level == 0, 20000);
        assertEquals(4 * 16 + 16, hero.posX);
    }

    @Test
    public void aClearedFloorShowsTheBannerAndItsTilesInColour() {
        gameMIDlet game = GameHost.toMap(1);
        Hero hero = game.canvas.hero;
        // Wind return from floor 0 goes to the saved floor.
        windReturn(game);
        assertEquals(1, game.canvas.windPhase);
        GameHost.waitFor("the wind", () -> game.canvas.screenState == 11, 20000);
        // Going to the saved floor uses transition substate 5, and going back to floor 0 uses 4.
        assertEquals(5, game.stageTransition.subState);
        GameHost.waitFor("floor 1", () -> game.canvas.screenState == 4 && game.canvas.level == 1, 20000);
        assertEquals(0, game.canvas.windPhase);
        int alive = 0;
        for (int i = 0; i < 10; i++) {
            alive += game.canvas.tileMap.enemySpawns[i][2];
        }
        // The third column of each spawn is 1 while its enemy lives, so ten live enemies sum to
        // 10.
        assertEquals(10, alive);
        Object grey = game.canvas.tileMap.tileImage;
        for (int i = 0; i < 10; i++) {
            // Setting every spawn to 0 here clears the floor without any fight, and that brings up
            // the banner.
            game.canvas.tileMap.enemySpawns[i][2] = 0;
        }
        GameHost.waitFor("the cleared banner", () -> game.canvas.screenState == 14, 5000);
        assertEquals(1, hero.clearedFloor);
        // A different tileImage object shows that the tiles were reloaded for the cleared floor.
        assertFalse(grey == game.canvas.tileMap.tileImage);
        GameHost.action(game, Canvas.FIRE);
        // FIRE closes the banner at once, without waiting for a frame.
        assertEquals(4, game.canvas.screenState);
        // Wind return from a floor goes back to floor 0.
        windReturn(game);
        GameHost.waitFor("the wind", () -> game.canvas.screenState == 11, 20000);
        assertEquals(4, game.stageTransition.subState);
        GameHost.waitFor("floor 0", () -> game.canvas.screenState == 4 && game.canvas.level == 0, 20000);
        assertEquals(96, hero.posX);
        assertEquals(176, hero.posY);
    }

    @Test
    public void afterAWindReturnTheTitleMenuContinuesOnFloorZero() {
        gameMIDlet game = MapFloorsTest.toFloor(2);
        game.canvas.hero.exp = 42;
        // resetGame and playMenuTransition return to the title menu without launching the MIDlet
        // again.
        game.resetGame();
        game.playMenuTransition();
        GameHost.titleMenu(game);
        GameHost.continueToMap(game);
        assertEquals(0, game.canvas.level);
        assertEquals(96, game.canvas.hero.posX);
        assertEquals(192, game.canvas.hero.posY);
        // The experience set after the last save still reads 42 after Continue.
        assertEquals(42, game.canvas.hero.exp);
        assertTrue(game.canvas.mapMusic.playing);
    }

    @Test
    public void hidingTheCanvasPausesTheGameAndItsMusicUntilFire() {
        gameMIDlet game = GameHost.toMap(0);
        assertTrue(game.canvas.mapMusic.playing);
        game.canvas.hideNotify();
        assertTrue(game.canvas.paused);
        assertFalse(game.canvas.mapMusic.playing);
        int x = game.canvas.hero.posX;
        // The key is held for three frames while paused, and x does not change.
        game.canvas.keyPressed(game.canvas.getKeyCode(Canvas.LEFT));
        GameHost.frames(3);
        assertEquals(x, game.canvas.hero.posX);
        game.canvas.keyReleased(game.canvas.getKeyCode(Canvas.LEFT));
        GameHost.action(game, Canvas.FIRE);
        assertFalse(game.canvas.paused);
        assertTrue(game.canvas.mapMusic.playing);
    }
}
