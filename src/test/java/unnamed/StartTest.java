package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.log.Logger;

import syreRix.gameMIDlet;

public class StartTest {
    @Test
    public void phoneStartReachesTitleMenuWithItsAnimationPlaying() {
        // The host logs whatever escapes a MIDlet thread (the splash, the loader, the game loop).
        List<Throwable> escaped = new ArrayList<>();
        // Collects every throwable the host logs under "MIDletThread throws". The "[]" check below
        // prints any that escaped.
        Logger.addAppender(event -> {
            if ("MIDletThread throws".equals(event.getMessage())) {
                escaped.add(event.getThrowable());
            }
        });
        gameMIDlet game = GameHost.start();
        assertEquals(1, game.canvas.screenState);
        assertTrue("the menu animation played", game.menuScreen.menuAnim.totalTicks > 0);
        assertTrue("the game loop still runs", game.canvas.gameThread.isAlive());
        // The menu animation keeps playing while the menu idles: its bob moves it every frame.
        int y = game.menuScreen.menuAnim.posY;
        GameHost.waitFor("the menu animation to move", () -> game.menuScreen.menuAnim.posY != y, 5000);
        assertEquals("[]", escaped.toString());
    }
}
