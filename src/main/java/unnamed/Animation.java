/*
 * Loads an animation resource and plays it. loadAnimation reads an atlas image, source rectangles,
 * per-frame piece lists and per-animation frame sequences. play picks a sequence and resets the
 * timers, advance steps it one tick, and paint draws the current frame through drawFrame.
 * currentAnim is -1 before play and after the sequence ends, which makes paint and advance do
 * nothing.
 */
package unnamed;

import syreRix.gameMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation
{
	/**
	 * currentAnim is -1 when idle; totalTicks is the sum of the durations in the sequence chosen
	 * by play.
	 */
	public int currentAnim = -1, totalTicks;
	public int animId;
	public int frameIndex;
	public int elapsedTicks;
	public int frameTicksLeft;
	public int posX, posY;

	/**
	 * Each row is the x, y, width and height of one region of image.
	 */
	public int[][] srcRects;
	public int[] frameCounts;
	/**
	 * Indexed [frame][piece]: x offset, y offset and srcRects index; rows past frameCounts[frame]
	 * stay zero.
	 */
	public int[][][] frameOffsets;
	public int[] frameTotals;
	/**
	 * Indexed [animation][step]: slot 0 is the duration in ticks and slot 1 the frame number
	 * passed to drawFrame.
	 */
	public int[][][] frameData;
	public Image image;

	public Animation(gameMIDlet midlet, String filename)
	{
		loadAnimation(filename);
	}

	private void loadAnimation(String filename)
	{
		InputStream aniStream = getClass().getResourceAsStream(filename);
		DataInputStream aniDataInput = new DataInputStream(aniStream);
		try
		{
			// Every count in the file is a signed byte, so each must be at most 127; the name is
			// that many two-byte chars.
			byte imageFileNameSize = aniDataInput.readByte();
			String imageFileName = "";
			for (int i = 0; i < imageFileNameSize; i++)
			{
				imageFileName += aniDataInput.readChar();
			}
			image = ImageLoader.loadImage(imageFileName);
			
			byte srcRectUnitCount = aniDataInput.readByte();
			srcRects = new int[srcRectUnitCount][4];
			for (int i = 0; i < srcRectUnitCount; i++)
			{
				for (int j = 0; j < 4; j++)
				{
					srcRects[i][j] = aniDataInput.readInt();
				}
			}
			

			byte totalframeCountCount = aniDataInput.readByte();
			frameCounts = new int[totalframeCountCount];
			for (int i = 0; i < totalframeCountCount; i++)
			{
				frameCounts[i] = aniDataInput.readByte();
			}
			

			byte maxFrameCountSize = aniDataInput.readByte();
			frameOffsets = new int[totalframeCountCount][maxFrameCountSize][3];
			for (int i = 0; i < totalframeCountCount; i++)
			{
				for (int j = 0; j < maxFrameCountSize; j++)
				{
					for (int k = 0; k < 3; k++)
					{
						// Padding rows past this frame's piece count are not stored in the file,
						// so only real pieces consume input.
						if (j < this.frameCounts[i])
						{
							this.frameOffsets[i][j][k] = aniDataInput.readInt();
						}
					}
				}
			}
			

			byte totalframeTotalCount = aniDataInput.readByte();
			frameTotals = new int[totalframeTotalCount];
			for (int i = 0; i < totalframeTotalCount; i++)
			{
				frameTotals[i] = aniDataInput.readByte();
			}
			
			byte maxFrameTotalCount = aniDataInput.readByte();

			frameData = new int[totalframeTotalCount][maxFrameTotalCount][3];
			for (int i = 0; i < totalframeTotalCount; i++)
			{
				for (int j = 0; j < maxFrameTotalCount; j++)
				{
					for (int k = 0; k < 2; k++)
					{
						if (j < this.frameTotals[i])
						{
							frameData[i][j][k] = aniDataInput.readInt();
						}
					}
				}
			}
			aniDataInput.close();
		}
		catch (Exception e)
		{
			// On a read error the arrays read so far keep their values and later ones stay null.
			System.out.println("loadANI error");
			System.out.println(e);
		}
	}

	public final void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}

	public final void play(int animId, int x, int y)
	{
		this.animId = animId;
		posX = x;
		posY = y;

		currentAnim = this.animId;
		frameIndex = 0;
		frameTicksLeft = this.frameData[this.animId][frameIndex][0];
		elapsedTicks = 0;
		totalTicks = 0;
		// Padding rows past frameTotals are zero, so summing the whole row gives the same total.
		for (int i = 0; i < this.frameData[this.animId].length; i++)
		{
			totalTicks += this.frameData[this.animId][i][0];
		}
	}
	

	public final void paint(Graphics g)
	{
		
		if (currentAnim != -1)
		{
			drawFrame(g, this.frameData[this.animId][this.frameIndex][1]);
		}
		
	}

	public final void drawFrame(Graphics g, int frame)
	{
		//frameCounts[frame] 是该帧的图块数

		for (int i = 0; i < frameCounts[frame]; i++)
		{
			//绘制该帧的一个图块
			int imageIndex = frameOffsets[frame][i][2];
			int dx = posX + frameOffsets[frame][i][0];
			int dy = posY + frameOffsets[frame][i][1];
			int srcX = srcRects[imageIndex][0];
			int srcY = srcRects[imageIndex][1];
			int srcW = srcRects[imageIndex][2];
			int srcH = srcRects[imageIndex][3];
			// The clip is the destination rectangle and the whole atlas is shifted by the source
			// corner, so only that region shows; the clip stays set afterwards.
			g.setClip(dx, dy, srcW, srcH);
			g.drawImage(image, dx - srcX, dy - srcY, 0);
		}
	}

	public final void advance()
	{
		if (currentAnim != -1)
		{
			// With durations {2, 1}, frame 0 shows after play and after two advances, frame 1
			// after the third advance, and the fourth advance ends the sequence.
			if (frameTicksLeft == 0)
			{
				frameIndex++;
				if (frameIndex < frameTotals[animId])
				{
					frameTicksLeft = frameData[animId][frameIndex][0];
				}
				else
				{
					currentAnim = -1;
				}
			}
			frameTicksLeft--;
			elapsedTicks++;
		}
	}
}
