/*
 * Starts the game with GameHost and drives the title menu with it. Help and About must scroll
 * while DOWN is held and go back with the right soft key. Continue must either show its no-save
 * notice or load the saved hero, including after a quick restart. Options must change sound and
 * the red theme channel and keep them for the next start. Quit must fade, save and destroy the
 * MIDlet. Saved values are cleared before each reload, so the assertions can only pass on data
 * read back from storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import syreRix.gameMIDlet;

public class TitleMenuTest {
    /** Opens a text screen from the menu, scrolls it down and goes back with the right soft key. */
    private static void scrollsAndGoesBack(int entry, int screen, Class<?> type) {
        gameMIDlet game = GameHost.start();
        GameHost.select(game, entry);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(screen, game.canvas.screenState);
        int top = (int) GameHost.field(type, null, "scrollOffset");
        game.canvas.keyPressed(game.canvas.getKeyCode(Canvas.DOWN));
        GameHost.waitFor("the text to scroll",
                () -> (int) GameHost.field(type, null, "scrollOffset") < top, 5000);
        game.canvas.keyReleased(game.canvas.getKeyCode(Canvas.DOWN));
        GameHost.key(game, -7);
        assertEquals(1, game.canvas.screenState);
        GameHost.resume(game);
        assertFalse(game.canvas.paused);
    }

    @Test
    public void helpScrollsAndTheRightSoftKeyGoesBack() {
        scrollsAndGoesBack(2, 2, HelpScreen.class);
    }

    @Test
    public void aboutScrollsAndTheRightSoftKeyGoesBack() {
        // About is menu entry 4 and opens screen state 3, with its scroll offset kept in Dialog.
        scrollsAndGoesBack(4, 3, Dialog.class);
    }

    @Test
    public void continueWithoutSaveShowsTheNoticeUntilAnyKey() {
        gameMIDlet game = GameHost.start();
        GameHost.select(game, 1);
        GameHost.action(game, Canvas.FIRE);
        // With no save, Continue shows a notice panel over the menu and stays on screen state 1;
        // any action, here UP, hides it.
        assertTrue(game.menuScreen.showPanel);
        assertEquals(1, game.canvas.screenState);
        GameHost.action(game, Canvas.UP);
        assertFalse(game.menuScreen.showPanel);
    }

    @Test
    public void continueOpensTheMapWithTheSavedHero() {
        gameMIDlet game = GameHost.start();
        game.canvas.hero.level = 3;
        game.canvas.hero.baseMaxHp = 77;
        game.saveProgress();
        // baseMaxHp is cleared after saving, so 77 can only come back from the save.
        game.canvas.hero.baseMaxHp = 0;
        GameHost.continueToMap(game);
        assertEquals(0, game.canvas.level);
        assertEquals(3, game.canvas.hero.level);
        assertEquals(77, game.canvas.hero.baseMaxHp);
    }

    @Test
    public void quitRightAfterAStartKeepsTheSavedHero() {
        gameMIDlet game = GameHost.start();
        game.canvas.hero.level = 4;
        game.canvas.hero.baseMaxHp = 77;
        game.saveProgress();
        // One restart is quit at once and a second one must still load the hero saved before, so a
        // quit right after start keeps that save.
        GameHost.restart().quit();
        gameMIDlet last = GameHost.restart();
        GameHost.continueToMap(last);
        assertEquals(4, last.canvas.hero.level);
        assertEquals(77, last.canvas.hero.baseMaxHp);
    }

    @Test
    public void optionsSwitchSoundRecolourAndAreKeptForTheNextStart() throws Exception {
        gameMIDlet game = GameHost.start();
        GameHost.select(game, 3);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(2, game.menuScreen.menuState);
        GameHost.action(game, Canvas.RIGHT);
        assertFalse(game.soundOn);
        GameHost.action(game, Canvas.LEFT);
        assertTrue(game.soundOn);
        // Sound is switched off again before leaving, so the next start must read it as off.
        GameHost.action(game, Canvas.RIGHT);
        int red = game.menuScreen.colorChannels[0];
        Image flower = ImageLoader.flower;
        GameHost.action(game, Canvas.DOWN);
        GameHost.action(game, Canvas.LEFT);
        assertEquals(red - 7, game.menuScreen.colorChannels[0]);
        // The red channel is kept both in colorChannels[0] and in bits 16 to 23 of themeColor.
        assertEquals(red - 7, gameMIDlet.themeColor >> 16 & 0xFF);
        assertNotSame(flower, ImageLoader.flower);
        // The floor of the red channel is 48 whatever is pressed.
        for (int i = 0; i < 20; i++) {
            GameHost.action(game, Canvas.LEFT);
        }
        assertTrue(game.menuScreen.colorChannels[0] >= 48);
        int color = gameMIDlet.themeColor;
        GameHost.action(game, Canvas.DOWN);
        GameHost.action(game, Canvas.DOWN);
        GameHost.action(game, Canvas.DOWN);
        // Three DOWN presses reach the last options row, and FIRE there returns to menu state 1.
        GameHost.action(game, Canvas.FIRE);
        assertEquals(1, game.menuScreen.menuState);
        game.quit();

        // themeColor is static, so it is cleared before the restart to make the restart read the
        // saved colour back.
        gameMIDlet.themeColor = 0;
        gameMIDlet next = GameHost.restart();
        assertEquals(color, gameMIDlet.themeColor);
        assertFalse(next.soundOn);
    }

    @Test
    public void quitFadesToBlackSavesAndDestroysTheMidlet() throws Exception {
        gameMIDlet game = GameHost.start();
        GameHost.select(game, 5);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(11, game.canvas.screenState);
        // Quit opens the transition screen, state 11, with enter action 12, and the wait for
        // exiting covers its fade to black.
        assertEquals(12, game.stageTransition.enterAction);
        GameHost.waitFor("the end fade", () -> game.exiting, 20000);
        GameHost.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != game, 5000);
        // Each of the two record stores must hold exactly one record once the MIDlet is gone.
        assertEquals(1, RecordStore.openRecordStore("Sound", false).getNumRecords());
        assertEquals(1, RecordStore.openRecordStore("ZhongKui", false).getNumRecords());
    }
}
