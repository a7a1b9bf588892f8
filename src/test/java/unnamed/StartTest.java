package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import syreRix.gameMIDlet;

public class StartTest {
    @Test
    public void phoneStartReachesTitleMenuWithItsAnimationPlaying() {
        gameMIDlet game = GameHost.start();
        assertEquals(1, game.canvas.screenState);
        assertTrue("the menu animation played", game.menuScreen.menuAnim.totalTicks > 0);
        assertTrue("the game loop still runs", game.canvas.gameThread.isAlive());
        // The menu animation keeps playing while the menu idles: its bob moves it every frame.
        int y = game.menuScreen.menuAnim.posY;
        GameHost.waitFor("the menu animation to move", () -> game.menuScreen.menuAnim.posY != y, 5000);
    }
}
