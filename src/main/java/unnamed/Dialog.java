/*
 * Shows a scrollable text page on a black screen inside a themed panel, with two arrow marks and a
 * back label at the bottom right. keyPressed records held directions and leaves on the right soft
 * key. update moves the shared scroll offset 8 pixels per call. paint draws the text from that
 * offset and stores where the text ends, and the next update reads that to stop scrolling down.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {
	public gameMIDlet midlet;

	private static int scrollOffset;

	/**
	 * Top scroll position. The offset starts here and moves in steps of 8, and update only steps
	 * up while below 12, so it never rises above this value.
	 */
	private static int restOffset = 12;

	/**
	 * Bottom edge of the text as measured by the last paint. update reads it, so scrolling down
	 * depends on paint having run.
	 */
	private static int aboutY;

	private static boolean upHeld;

	private static boolean downHeld;

	private Image arrowImage;

	public Dialog(gameMIDlet midlet) {
		this.midlet = midlet;
		arrowImage = ImageLoader.loadImage("/res/direction_Tri.png");
		scrollOffset = restOffset;
	}

	public final void keyPressed(int key) {
		switch (key) {
		case -7: // soft right
			midlet.resumeCanvas();
			break;
		}
		switch (midlet.canvas.getGameAction(key)) {
		case 1: // UP
			upHeld = true;
			break;
		case 6: // DOWN
			downHeld = true;
			break;
		}
	}

	public static void resetKeys() {
		downHeld = false;
		upHeld = false;
	}

	/**
	 * The arrow image is a strip of 7-pixel frames, and the 7x7 clip shows one of them. direction
	 * picks the frame by shifting the image 7 pixels left per step, so 1 shows the second frame.
	 */
	private void drawArrow(Graphics g, int direction, int x, int y) {
		g.setClip(x, y, 7, 7);
		g.drawImage(arrowImage, x - direction * 7, y, 0);
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		int aboutBoxX = 8;
		int aboutBoxY = 8;
		int aboutBoxWidth = GameData.screenWidth - 16;
		int aboutBoxHeight = GameData.screenHeight - 32;
		gameMIDlet.drawPanel(g, aboutBoxX, aboutBoxY, aboutBoxWidth,
				aboutBoxHeight, gameMIDlet.themeColor);
		drawArrow(g, 1, aboutBoxX + aboutBoxWidth - 2 - 7, aboutBoxY + 2);
		drawArrow(g, 0, aboutBoxX + aboutBoxWidth - 2 - 7, aboutBoxY + aboutBoxHeight - 2 - 7);

		aboutY = scrollOffset;
		String aboutText = TextLookup.lookup("about.1");
		int i = Registration.drawParagraph(g, aboutText, (GameData.screenWidth - 16) / Registration.cjkCharWidth - 1, 0, 12,
				aboutY, 0, 12, 12, aboutBoxWidth - 8, aboutBoxHeight - 8, 0xFFFFFF, false, 0);
		aboutY += Registration.cjkCharHeight * (1 + i);
		System.out.println(new StringBuffer("Line_Sum=").append(i).append("\tabout_Para_Y=").append(aboutY).toString());

		gameMIDlet.drawPanel(g, GameData.screenWidth - 32, GameData.screenHeight - 19, 32, 23, gameMIDlet.themeColor);
		gameMIDlet.drawOutlinedString(g, "后退", GameData.screenWidth - 15, GameData.screenHeight - 14, 17, 0xFFFFFF, 0x271E03);
	}

	public static void update() {
		if (downHeld) {
			if (aboutY > GameData.screenHeight - 24)
				scrollOffset -= 8;
		}
		else if (upHeld) {
			if (scrollOffset < 12)
				scrollOffset += 8;
		}
	}
}
