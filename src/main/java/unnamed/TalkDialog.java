/*
 * Plays back records of byte pairs loaded from a resource. Each record has a top block and a
 * bottom block, both drawn with TileRenderer. update parses a record when needsParse is set and
 * reveals one more bottom entry per call. It pauses with a bobbing prompt at the end of each
 * 26-entry page or of the block. keyPressed flags the fire action, and handleFire, run at the end
 * of update, either turns the page or skips ahead. After the last record the dialog deactivates
 * itself.
 */
package unnamed;

import syreRix.gameMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TalkDialog
{
	public gameMIDlet midlet;

	public boolean active = false;

	public Image pressImage;

	public int pressY;
	public boolean pageWaiting = false;

	public boolean needsParse = true;

	public byte[][] pairs;
	public int pairIndex;
	public byte[][] topBlock;
	public byte[][] bottomBlock;
	public int scrollIndex;
	public boolean fireHeld;
	public TalkDialog(gameMIDlet midlet, String locale_fileName)
	{
		this.midlet = midlet;
		loadData(locale_fileName);
		pressImage = ImageLoader.loadImage("/res/press.png");
		pressY = GameData.screenHeight - 4;
	}
	private void loadData(String fileName)
	{
		try
		{
			InputStream inputStream = getClass().getResourceAsStream(fileName);
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			// The resource holds an int count followed by that many byte pairs. If reading fails
			// before the count is read, pairs stays null and update skips its parsing and
			// scrolling.
			pairs = new byte[dataInputStream.readInt()][2];
			for (int i = 0; i < pairs.length; i++)
				for (int j = 0; j < 2; j++)
					pairs[i][j] = dataInputStream.readByte();
			dataInputStream.close();
		}
		catch (Exception e)
		{
			System.out.println("loadTXT error");
			System.out.println(e);
		}
	}
	public final void start()
	{
		active = true;
	}
	public final void paint(Graphics graphics)
	{
		if (!active || topBlock == null || bottomBlock == null)
			return;
		gameMIDlet.drawPanel(graphics, 0, GameData.screenHeight - 58, 58, 22, gameMIDlet.themeColor);
		for (int k = 0; k < topBlock.length; k++)
		{
			int startX = 3;
			// Centres two or three entries in the 58-pixel panel; any other length starts at x =
			// 3.
			if (topBlock.length == 2)
				startX = 16;
			else if(topBlock.length == 3)
				startX = 10;
			TileRenderer.drawTile(graphics, topBlock[k][0], topBlock[k][1], startX + k * 13,
					GameData.screenHeight - 54);
		}
		gameMIDlet.drawPanel(graphics, 0, GameData.screenHeight - 36, GameData.screenWidth, 36, gameMIDlet.themeColor);
		// Draws from the start of the current 26-entry page up to scrollIndex, in two rows of 13.
		// Example: scrollIndex 30 draws entries 26 to 29 in the first row. At 0, (0 - 1) / 26 is 0
		// in Java, so nothing is drawn.
		for (int j = (scrollIndex - 1) / 26 * 26; j < scrollIndex; j++)
			TileRenderer.drawTile(graphics,bottomBlock[j][0], bottomBlock[j][1], 3 + j % 13 * 13, GameData.screenHeight - 36 + 4 + j / 13 % 2 * 14);
		if (pageWaiting)
		{
			graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
			graphics.drawImage(pressImage, GameData.screenWidth / 2, pressY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	public final void update()
	{
		if (active && pairs != null)
		{
			// a 127,127 pair opens a record: the top block ends at a 127,126 pair,
			// the bottom block at the next 127,127 pair
			if (pairs[pairIndex][0] == 127 && pairs[pairIndex][1] == 127 && needsParse)
			{
				// Example: a 127,127 pair at 0, entries A and B, a 127,126 pair at 3, entries C, D
				// and E, then a 127,127 pair at 7. This gives topBlock A, B and bottomBlock C, D,
				// E, and pairIndex ends on 7, which opens the next record.
				int i = 1;
				while (!(pairs[pairIndex + i + 1][0] == 127 && pairs[pairIndex + 1 + i][1] == 126))
					i++;
				topBlock = null;
				topBlock = new byte[i][2];
				for (int j = 0; j < topBlock.length; j++)
					for (int k = 0; k < 2; k++)
						topBlock[j][k] = pairs[pairIndex + 1 + j][k];
				pairIndex += topBlock.length + 1;
				i = 1;
				while (!(pairs[pairIndex + i + 1][0] == 127 && pairs[pairIndex + 1 + i][1] == 127))
					i++;
				bottomBlock = null;
				bottomBlock = new byte[i][2];
				for (int j = 0; j < bottomBlock.length; j++)
					for (int k = 0; k < 2; k++)
						bottomBlock[j][k] = pairs[pairIndex + 1 + j][k];
				pairIndex += bottomBlock.length + 1;
				needsParse = false;
			}
			if (!pageWaiting)
				scrollIndex++;
			if (scrollIndex % 26 == 0)
				pageWaiting = true;
			if (scrollIndex >= bottomBlock.length)
				pageWaiting = true;
			if (pageWaiting)
			{
				// The prompt moves down one pixel per update and jumps back up 4 pixels at the
				// screen edge, so it bobs.
				pressY += 1;
				if (pressY >= GameData.screenHeight)
					pressY = GameData.screenHeight - 4;
			}
		}
		handleFire();
	}
	public final void keyPressed(int key)
	{
		switch (midlet.canvas.getGameAction(key))
		{
			case 8:
				fireHeld = true;
				break;
		}
	}
	private void handleFire()
	{
		if (fireHeld)
		{
			if (pageWaiting && bottomBlock != null)
			{
				pageWaiting = false;
				if (scrollIndex >= bottomBlock.length)
				{
					scrollIndex = 0;
					needsParse = true;
					// pairIndex rests on the marker that opens the next record, so reaching the
					// last pair means no record is left.
					if (pairIndex >= pairs.length - 1)
						active = false;
				}
			}
			else if (bottomBlock != null)
			{
				// Jumps so that the next update pauses: 30 becomes 51, and the next step to 52
				// ends the page. When the block ends on this page, it jumps to its last pair.
				if ((bottomBlock.length - scrollIndex) <= 26 - scrollIndex % 26)
					scrollIndex = bottomBlock.length - 1;
				else
					scrollIndex += 25 - scrollIndex % 26;
			}
			fireHeld = false;
		}
	}
}
