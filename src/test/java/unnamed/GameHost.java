package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import syreRix.gameMIDlet;

/** Starts the real MIDlet in MicroEmulator's headless host and drives keys into its canvas. */
final class GameHost {
    static {
        // The host keeps record stores as files under the user's home: each test JVM gets its own.
        try {
            System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private GameHost() {
    }

    /** Launches the MIDlet on a phone with no record stores yet. */
    static gameMIDlet start() {
        // Deleting the host's record store files gives a phone with no saved game.
        File[] stores = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++) {
            stores[i].delete();
        }
        return restart();
    }

    /** Launches the MIDlet as a phone would, keeping the stores, and waits for the title menu. */
    static gameMIDlet restart() {
        Object before = MIDletBridge.getCurrentMIDlet();
        if (before instanceof gameMIDlet && ((gameMIDlet) before).canvas != null) {
            // A phone runs one game at a time: the one before is hidden, which stops its loop,
            // and the boss progress it shared through GameData starts afresh.
            ((gameMIDlet) before).canvas.hideNotify();
            GameData.resetProgress();
        }
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "syreRix.gameMIDlet"}));
        host.setDaemon(true);
        host.start();
        // The check against before keeps a restart from picking up the MIDlet that is still
        // registered from the last launch.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof gameMIDlet
                && MIDletBridge.getCurrentMIDlet() != before, 20000);
        gameMIDlet game = (gameMIDlet) MIDletBridge.getCurrentMIDlet();
        titleMenu(game);
        return game;
    }

    /** Waits until the title menu is up and ready for keys. */
    static void titleMenu(gameMIDlet game) {
        // Keys are sent only once the cursor and menu animation are idle.
        waitFor("the title menu", () -> game.canvas != null && game.canvas.screenState == 1
                && game.menuScreen.menuState == 1 && game.menuScreen.cursorState == -1
                && game.menuScreen.menuAnim.currentAnim == -1, 30000);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is polled on the test thread every 20 ms while the game runs on its own
        // thread. A timeout fails with the name of what was awaited.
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

    /**
     * Continues a saved game: the fresh hero is saved with the given floor as the one to return
     * to, and the map opens on floor 0.
     */
    static gameMIDlet toMap(int savedFloor) {
        gameMIDlet game = start();
        game.canvas.hero.reset();
        // The floor is set after reset and before the save, so Continue returns to it.
        game.canvas.hero.savedFloor = (byte) savedFloor;
        game.saveProgress();
        continueToMap(game);
        frames(2);
        return game;
    }

    /** Chooses Continue on the title menu, resumes from the host's pause and waits for the map. */
    static void continueToMap(gameMIDlet game) {
        select(game, 1);
        action(game, Canvas.FIRE);
        resume(game);
        waitFor("the map", () -> game.canvas.screenState == 4, 20000);
    }

    /** Holds an arrow key until the hero has taken the given number of 16 px steps. */
    static void walk(gameMIDlet game, int gameAction, int steps) {
        Hero hero = game.canvas.hero;
        // A walk changes only one axis, so the change in posX + posY measures the distance in any
        // direction.
        int start = hero.posX + hero.posY;
        int code = game.canvas.getKeyCode(gameAction);
        game.canvas.keyPressed(code);
        waitFor("the hero to walk", () -> Math.abs(hero.posX + hero.posY - start) >= 16 * steps, 5000);
        game.canvas.keyReleased(code);
        frames(2);
    }

    /** Pages a running event's dialogs on with FIRE until the event ends. */
    static void talkThrough(gameMIDlet game) {
        waitFor("the event", () -> game.canvas.events.active, 5000);
        pageUntil(game, "the event to end", () -> !game.canvas.events.active);
        frames(3);
    }

    /** Pages dialogs on with FIRE until the condition holds. */
    static void pageUntil(gameMIDlet game, String what, BooleanSupplier done) {
        waitFor(what, () -> {
            TalkDialog dialog = game.talkDialog;
            // FIRE while text is still revealing jumps ahead in the page, so it is pressed only
            // when a page waits.
            if (dialog != null && dialog.pageWaiting) {
                action(game, Canvas.FIRE);
            }
            return done.getAsBoolean();
        }, 60000);
    }

    /** Reads a private field of the game's code; the owner is null for a static field. */
    static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the game loop run a few frames of 120 ms. */
    static void frames(int count) {
        try {
            // This assumes each frame takes about 120 ms.
            Thread.sleep(120L * count);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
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

    /**
     * MicroEmulator sends hideNotify whenever the canvas is set current again, even when it
     * already is, so the game shows its pause screen: FIRE resumes it, as a player would.
     */
    static void resume(gameMIDlet game) {
        waitFor("the host's pause", () -> game.canvas.paused, 5000);
        action(game, Canvas.FIRE);
    }

    /** Moves the title menu selection to the given entry with LEFT / RIGHT, waiting out each move. */
    static void select(gameMIDlet game, int index) {
        while (game.menuScreen.selectedIndex != index) {
            // Six entries wrap around: go the shorter way.
            action(game, (index - game.menuScreen.selectedIndex + 6) % 6 <= 3 ? Canvas.RIGHT : Canvas.LEFT);
            waitFor("the menu move", () -> game.menuScreen.cursorState == -1
                    && game.menuScreen.menuAnim.currentAnim == -1, 30000);
        }
    }
}
