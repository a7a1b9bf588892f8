/*
 * Draws a scrolling help page and moves it by held keys. handleKey sets the up or down flag,
 * updateScroll moves the text by 8 pixels while a flag is set, and paint draws the text from
 * scrollOffset and records where it ended in helpEndY. All scroll state is static, so it is shared
 * with every instance. updateScroll uses helpEndY from the last paint.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen

{
	public gameMIDlet midlet;
	private static int scrollOffset;
	/**
	 * Largest offset, the top position; starting at 12 and moving by 8 gives offsets 12, 4, -4 and
	 * so on.
	 */
	private static int maxScroll = 12;
	private static int helpEndY;
	private static boolean scrollUpHeld;
	private static boolean scrollDownHeld;
	private Image arrowImage;
	public static int page;

	/**
	 * Each new screen starts scrolled to the top.
	 */
	public HelpScreen(gameMIDlet midlet, int page)
	{
		this.midlet = midlet;
		arrowImage = ImageLoader.loadImage("/res/direction_Tri.png");
		HelpScreen.scrollOffset = HelpScreen.maxScroll;
		HelpScreen.page = page;
	}

	public final void handleKey(int key)
	{

		switch (key)
		{
			case -7:
				midlet.returnFromHelp();
				break;
			default:
				break;
		}
		switch (this.midlet.canvas.getGameAction(key))
		{
			case Canvas.UP:
				// The flags stay set until resetScroll clears them.
				HelpScreen.scrollUpHeld = true;
				break;
			
			case Canvas.DOWN:
				HelpScreen.scrollDownHeld = true;
				break;
			default:	
				break;
		}

	}

	public static void resetScroll()
	{
		HelpScreen.scrollDownHeld = false;
		HelpScreen.scrollUpHeld = false;

	}

	private void drawArrow(Graphics g, int arrowFrame, int x, int y)
	{
		g.setClip(x, y, 7, 7);
		g.drawImage(arrowImage, x - arrowFrame * 7, y, 0);
	}

	public final void paint(Graphics g)
	{
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

		int frame_W = GameData.screenWidth - 16;
		int frame_H = GameData.screenHeight - 16 * 2;

		gameMIDlet.drawPanel(g, 8, 8, frame_W, frame_H, gameMIDlet.themeColor);

		drawArrow(g, 1, 8 + frame_W - 2 - 7, 10);
		drawArrow(g, 0, 8 + frame_W - 2 - 7, 8 + frame_H - 2 - 7);

		helpEndY = HelpScreen.scrollOffset;

		String text = TextLookup.lookup("help.1");
		
		// One character is kept spare per line; a 176-pixel screen with 12-pixel characters gives
		// 160 / 12 - 1 = 11.
		int paragraph_chars = (GameData.screenWidth - 16) / Registration.cjkCharWidth - 1;
		int paragraph_Line = Registration.drawParagraph(g, text, paragraph_chars, 0, 12, helpEndY, 0, 12, 12,
				frame_W - 8, frame_H - 8, 0xFFFFFF, false, 0);
		
		// helpEndY becomes the y just past the last text line, which bounds downward scrolling.
		helpEndY += Registration.cjkCharHeight * (1 + paragraph_Line);

		System.out.println("Line_Sum=" + 
				paragraph_Line + "\thelp_Para_Y=" + helpEndY);

		gameMIDlet.drawPanel(g, GameData.screenWidth - 16 * 2, GameData.screenHeight - 9 - 10, 16 * 2, 23, gameMIDlet.themeColor);
		gameMIDlet.drawOutlinedString(g, "后退", GameData.screenWidth - 15, GameData.screenHeight - 14, 17, 0xFFFFFF, 0x271E03);
	}

	public static void updateScroll()
	{
		if (HelpScreen.scrollDownHeld)
		{
			// Downward scrolling stops once the text ends within 24 pixels of the screen bottom.
			if (helpEndY > GameData.screenHeight - 12 * 2)
			{
				HelpScreen.scrollOffset -= 8;
			}
		}
		else
		{
			if (HelpScreen.scrollUpHeld)
			{
				if (HelpScreen.scrollOffset < HelpScreen.maxScroll)
				{
					HelpScreen.scrollOffset += 8;
				}
			}
		}
	}
}
