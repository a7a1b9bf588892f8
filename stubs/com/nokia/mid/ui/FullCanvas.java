// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas in full-screen
// mode with the soft key codes the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, commands are not refused here.
 */
public abstract class FullCanvas extends Canvas {
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
