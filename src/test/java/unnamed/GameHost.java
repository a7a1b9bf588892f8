package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import syreRix.gameMIDlet;

/** Starts the real MIDlet in MicroEmulator's headless host and drives keys into its canvas. */
final class GameHost {
    private GameHost() {
    }

    /** Launches the MIDlet as a phone would and waits for the title menu to settle. */
    static gameMIDlet start() {
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "syreRix.gameMIDlet"}));
        host.setDaemon(true);
        host.start();
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof gameMIDlet, 20000);
        gameMIDlet game = (gameMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor("the title menu", () -> game.canvas != null && game.canvas.screenState == 1
                && game.menuScreen.menuState == 1 && game.menuScreen.cursorState == -1
                && game.menuScreen.menuAnim.currentAnim == -1, 30000);
        return game;
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses and releases the key that the canvas maps to a game action. */
    static void action(gameMIDlet game, int gameAction) {
        key(game, game.canvas.getKeyCode(gameAction));
    }

    static void key(gameMIDlet game, int keyCode) {
        game.canvas.keyPressed(keyCode);
        game.canvas.keyReleased(keyCode);
    }

    /** Moves the title menu selection to the given entry with LEFT / RIGHT, waiting out each move. */
    static void select(gameMIDlet game, int index) {
        while (game.menuScreen.selectedIndex != index) {
            action(game, index > game.menuScreen.selectedIndex ? Canvas.RIGHT : Canvas.LEFT);
            waitFor("the menu move", () -> game.menuScreen.cursorState == -1
                    && game.menuScreen.menuAnim.currentAnim == -1, 30000);
        }
    }
}
