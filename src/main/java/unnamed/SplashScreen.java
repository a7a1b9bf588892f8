/*
 * Shows three splash images in turn on a full-screen canvas driven by its own thread, then hands
 * over to the menu. The thread ticks at most about every 120 ms while the canvas is shown;
 * advanceSplash counts ticks and swaps the image every 12, and finish runs once. splashImage is
 * shared between that thread and paint.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends FullCanvas implements Runnable {

    // ── Fields ────────────────────────────────────────────────────────────────

    public gameMIDlet game;

    private Image splashImage;
    private int splashFrame;
    public boolean finished;
    private long frameTime;

    // ── Constructor ───────────────────────────────────────────────────────────

    public SplashScreen(gameMIDlet game) {
        new ImageLoader();
        this.game = game;
        initSplash();
        // The thread starts only after initSplash, so the first tick already has an image to draw.
        new Thread(this).start();
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    /** Loads the first splash image. */
    private void initSplash() {
        splashImage = ImageLoader.loadImage("/res/splash1.png");
        splashFrame = 0;
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    public final void paint(Graphics g) {
        int screenW = getWidth();
        int screenH = getHeight();

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenW, screenH);

        // One read of the field: finish may null it on the splash thread during this paint.
        Image image = splashImage;
        if (image != null) {
            g.drawImage(image, screenW / 2, screenH / 2, Graphics.VCENTER | Graphics.HCENTER);
            this.game.startGameThread();
        }
    }

    // ── Main thread ───────────────────────────────────────────────────────────

    public final void run() {
        try {
            while (true) {
                long frameStart = System.currentTimeMillis();

                // Ticks are not counted while the canvas is hidden, so the splash timing pauses
                // with it.
                if (isShown()) {
                    advanceSplash();
                    repaint();
                    serviceRepaints();
                }

                // The wait tops each tick up to 120 ms; a tick that ran longer goes straight on to
                // the next one.
                frameTime = System.currentTimeMillis() - frameStart;
                if (frameTime < 120L) {
                    synchronized (this) {
                        wait(120L - frameTime);
                    }
                }
            }
        } catch (InterruptedException e) {
            // Thread interrupted, exit cleanly
        }
    }

    // ── Splash logic ──────────────────────────────────────────────────────────

    /**
     * Advances the splash every 12 frames.
     * Loads splash2.png, then splash3.png.
     * Calls finish() once splash3 has been shown for 12 frames.
     */
    private void advanceSplash() {
        ++splashFrame;

        // Trace: tick 12 loads splash2, tick 24 loads splash3, tick 36 reaches 3 and finishes, so
        // each image stays for 12 ticks.
        if (splashFrame / 12 >= 3) {
            finish();
            return;
        }

        if (splashFrame % 12 == 0) {
            splashImage = ImageLoader.loadImage(
                new StringBuffer("/res/splash").append(splashFrame / 12 + 1).append(".png").toString());
            repaint();
            serviceRepaints();
        }
    }

    // ── Finish ────────────────────────────────────────────────────────────────

    private void finish() {
        // The flag limits showMenu to one call, since the thread keeps ticking after the splash
        // ends.
        if (!finished) {
            finished = true;
            this.splashImage = null;
            this.game.showMenu();
        }
    }
}
