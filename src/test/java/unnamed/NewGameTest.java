/*
 * Starts New Game on a phone whose record stores GameHost.start has just deleted. With no save,
 * FIRE on the title menu goes straight on: after the host's pause comes the prologue scroll in
 * mode 4, then floor 0 with a level 1 hero. The opening scene then moves the hero to floor 1. With
 * a save, the first FIRE only raises a confirm prompt, and the second accepts it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import syreRix.gameMIDlet;

public class NewGameTest {
    @Test
    public void newGameRunsThePrologueThenTheOpeningSceneOnAFreshHero() throws Exception {
        gameMIDlet game = GameHost.start();
        // Boss entry 1 is marked beaten first, so reading 0 later shows that New Game resets the
        // boss progress.
        GameData.progressTable[1][1] = 2;
        GameHost.action(game, Canvas.FIRE);
        GameHost.resume(game);
        GameHost.waitFor("the prologue scroll", () -> game.canvas.screenState == 10, 20000);
        assertEquals(4, game.scrollPanel.mode);
        GameHost.action(game, Canvas.FIRE);
        GameHost.waitFor("the map", () -> game.canvas.screenState == 4, 20000);
        assertEquals(0, game.canvas.level);
        assertEquals(1, game.canvas.hero.level);
        assertEquals(0, GameData.progressTable[1][1]);
        // The stores were deleted at start, so this single record was written by the New Game that
        // just began.
        assertEquals(1, RecordStore.openRecordStore("ZhongKui", false).getNumRecords());
        // The opening scene: its dialogs page on with FIRE until it ends on floor 1.
        GameHost.talkThrough(game);
        assertEquals(1, game.canvas.level);
        // Tile (15, 22) is pixel (15 * 16 + 16, 22 * 16) in the scene's own placement.
        assertEquals(256, game.canvas.hero.posX);
        assertEquals(352, game.canvas.hero.posY);
        assertEquals(game.canvas.hero.posX, game.canvas.cameraX);
        assertTrue(game.canvas.flags[0]);
    }

    @Test
    public void withASaveNewGameAsksFirst() {
        gameMIDlet game = GameHost.start();
        // Saving a hero with level 2 leaves a save behind, and the menu then asks before
        // overwriting it.
        game.canvas.hero.level = 2;
        game.saveProgress();
        GameHost.action(game, Canvas.FIRE);
        assertTrue(game.menuScreen.showConfirm);
        assertEquals(1, game.canvas.screenState);
        GameHost.action(game, Canvas.FIRE);
        assertFalse(game.menuScreen.showConfirm);
        GameHost.resume(game);
        GameHost.waitFor("the prologue scroll", () -> game.canvas.screenState == 10, 20000);
    }
}
