/*
 * Rolls, packs and draws one equipment item. setup builds an item from a given kind and level,
 * while randomize picks the kind and a level near the hero's. Both pack kind and level into
 * packed, derive a tier step from the level, roll primary and secondary values, and fill slots
 * with bonus records. unpack restores kind, level and step from packed. drawEquip renders the item
 * card from those fields and compares its values with the hero's part at (kind-1)*4.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Equipment
{
	public gameMIDlet midlet;
	/**
	 * Low nibble is kind, high nibble is level; a level of 8 or more makes the byte negative.
	 */
	public byte packed = 0;
	public byte kind;
	public byte level;
	/**
	 * Not rolled for kind 4; secondaryValue is only rolled for kinds 2 and 3.
	 */
	public byte primaryValue = 0;
	public byte secondaryValue = 0;
	/**
	 * Each nonzero byte is a bonus: low nibble subkind, high nibble value; 0 marks an empty slot.
	 */
	public byte[] slots = new byte[4];
	/**
	 * Static, so every instance shares it, and each construction loads it again.
	 */
	private static Image compareImage;
	public byte step;
	private static int[] color = {0xFFFFFF, 0x77C2E5, 0x31D607, 0xFFF25C};

	public Equipment(gameMIDlet midlet)
	{
		this.midlet = midlet;
		compareImage = ImageLoader.loadImage("/res/equip_compare.png");

	}
	
	public final void unpack()
	{
		kind = (byte) (this.packed & 0x0F);
		// Masking after the shift drops the sign bits a negative packed byte would bring in.
		level = (byte) ((this.packed >> 4) & 0x0F);
		// Levels 1 to 5 give step 1, 6 to 10 give 2 and 11 to 15 give 3; level 7 gives (6 / 5) + 1
		// = 2.
		step = (byte) (((level - 1) / 5) + 1);
	}

	public final void setup(byte equipInstanceKind, int equipInstanceLevel, int rand)
	{

		kind = equipInstanceKind;
		level = (byte) equipInstanceLevel;
		this.packed = (byte) (((level & 0xFF) << 4) | (kind & 0xFF));

		this.step = (byte) (((equipInstanceLevel - 1) / 5) + 1);

		if (kind != 4)
		{
			// With level 7 and step 2 this asks midlet.random for a value between 7 and 11.
			primaryValue = (byte) midlet.random(level,
					level + this.step * 2);
		}
		if (kind == 2 || kind == 3)
		{
			secondaryValue = (byte) midlet.random(level,
					level + this.step * 2);
		}

		// rand is the number of bonus slots to fill, so it must not exceed the four slots.
		int[] subkindsSelections = new int[rand];
		for (int i = 0; i < rand; i++)
		{
			boolean subkindDuplicate = false;
			byte subkindIndex = (byte) midlet.random(1, 8);
			// A subkind already chosen makes i step back, so the same slot is rolled again until
			// it gets an unused subkind.
			for (int j = 0; j < rand; j++)
			{
				if (subkindIndex == subkindsSelections[j])
				{
					subkindDuplicate = true;
					i--;
					break;
				}
			}
			if (!subkindDuplicate)
			{
				subkindsSelections[i] = subkindIndex;

				byte subkindValue = 0;
				switch (subkindIndex)
				{
					case 1:
					case 2:
					case 3:
					case 4:
						// Subkinds 1 to 4 roll values up to step, subkinds 5 to 8 up to twice
						// step.
						subkindValue = (byte) midlet.random(0, this.step);
						break;
					case 5:
					case 6:
					case 7:
					case 8:
						subkindValue = (byte) midlet.random(0, this.step * 2);
						break;
					default:
						break;
				}
				// The value must fit in four bits for the packing to hold.
				slots[i] = (byte) (((subkindValue & 0xFF) << 4) | (subkindIndex & 0xFF));
			}
		}
	}

	public final void randomize()
	{
		kind = (byte) midlet.random(1, 4);
		if (kind == 4)
		{
			level = (byte) midlet.random(1, 8);
		}
		else
		{
			// A hero at level 3 or above gets an item between two levels below and the hero's
			// level; lower heroes get one between 1 and their level.
			if (midlet.canvas.hero.level > 2)
			{
				level = (byte) midlet.random(midlet.canvas.hero.level - 2, midlet.canvas.hero.level);

			}
			else
			{
				if (midlet.canvas.hero.level <= 2)
				{
					level = (byte) midlet.random(1, midlet.canvas.hero.level);

				}
			}
		}
		this.packed = (byte) (((level & 0xFF) << 4) | (kind & 0xFF));

		this.step = (byte) (((level - 1) / 5) + 1);

		if (kind != 4)
		{
			primaryValue = (byte) midlet.random(level, level + this.step * 2);
		}
		if (kind == 2 || kind == 3)
		{
			secondaryValue = (byte) midlet.random(level, level + this.step * 2);
		}

		int rand = midlet.random(0, 0);

		int[] subkindsSelections = new int[rand];
		// Same duplicate-free bonus rolling as setup.
		for (int i = 0; i < rand; i++)
		{
			boolean subkindDuplicate = false;
			byte subkindIndex = (byte) midlet.random(1, 8);
			for (int j = 0; j < rand; j++)
			{
				if (subkindIndex == subkindsSelections[j])
				{
					subkindDuplicate = true;
					i--;
					break;
				}
			}

			if (!subkindDuplicate)
			{
				subkindsSelections[i] = subkindIndex;

				byte subkindValue = 0;
				switch (subkindIndex)
				{
					case 1:
					case 2:
					case 3:
					case 4:
						subkindValue = (byte) midlet.random(0, this.step);
						break;
					case 5:
					case 6:
					case 7:
					case 8:
						subkindValue = (byte) midlet.random(0, this.step * 2);
						break;
					default:
						break;
				}
				slots[i] = (byte) (((subkindValue & 0xFF) << 4) | (subkindIndex & 0xFF));
			}
		}

	}

	public final void drawEquip(Graphics g, int w, int h, int x, int y)
	{
		// Kind 0 is an empty item and draws nothing.
		if (kind != 0)
		{
			g.setClip(0, 0, w, h);
			if (kind != 4)
			{

				// Names for kinds 1 to 3 are three glyphs at (kind-1)*9 plus the tier times 3;
				// kind 2 at level 7 uses entries 12 to 14.
				midlet.inventoryScreen.itemData.drawRange(
						g,
						(kind - 1) * 9 + ((level - 1) / 5) * 3,
						(kind - 1) * 9 + ((level - 1) / 5) * 3 + 2,
						w, h, x + 29, y - 8);

			}
			else
			{
				midlet.inventoryScreen.itemNameData.drawRange(g, (level - 1) * 3, (level - 1) * 3 + 2, w, h,
						x + 29, y - 8);
			}

			for (int i = 0; i < 4; i++)
			{
				// Kind 4 shows no bonus icons.
				if (kind == 4 || slots[i] == 0)
				{
					continue;
				}
				else
				{
					byte subkind = (byte) (slots[i] & 0x0F);
					switch (i)
					{
						case 0:
							g.setClip(0, 0, w, h);
							// Heraldry is a strip of 14-pixel icons; clipping to 14 by 14 and
							// shifting by (subkind-1)*14 shows the icon for that subkind.
							g.setClip(x + 14, y - 8, 14, 14);
							g.drawImage(ImageLoader.heraldry, x + 14
									- (subkind - 1) * 14, y - 8, 0);
							break;
						case 1:
							g.setClip(0, 0, w, h);
							g.setClip(x + 70, y - 8, 14, 14);
							g.drawImage(ImageLoader.heraldry, x + 70
									- (subkind - 1) * 14, y - 8, 0);
							break;
						case 2:
							g.setClip(0, 0, w, h);
							g.setClip(x, y - 8, 14, 14);
							g.drawImage(ImageLoader.heraldry,
									x - (subkind - 1) * 14, y - 8,
									0);
							break;
						case 3:
							g.setClip(0, 0, w, h);
							g.setClip(x + 84, y - 8, 14, 14);
							g.drawImage(ImageLoader.heraldry, x + 84
									- (subkind - 1) * 14, y - 8, 0);
							break;
						default:
							break;
					}
				}
			}

			g.setClip(0, 0, w, h);
			g.setColor(0xFFFFFF);
			switch (kind)
			{
				case 1:
					midlet.inventoryScreen.itemData.drawRange(g, 62, 65, w, h, x + 5, y + 13);
					gameMIDlet.drawNumber(g, x + 70, y + 17, primaryValue, 2);
					break;
				case 2:
					midlet.inventoryScreen.itemData.drawRange(g, 71, 74, w, h, x + 5, y + 13);
					gameMIDlet.drawNumber(g, x + 70, y + 17, primaryValue, 2);
					midlet.inventoryScreen.itemData.drawRange(g, 89, 92, w, h, x + 5, y + 25);
					gameMIDlet.drawNumber(g, x + 70, y + 29, secondaryValue, 2);
					break;
				case 3:
					midlet.inventoryScreen.itemData.drawRange(g, 71, 74, w, h, x + 5, y + 13);
					gameMIDlet.drawNumber(g, x + 70, y + 17, primaryValue, 2);
					midlet.inventoryScreen.itemData.drawRange(g, 89, 92, w, h, x + 5, y + 25);
					gameMIDlet.drawNumber(g, x + 70, y + 29, secondaryValue, 2);
					break;
				case 4:
					g.setClip(x + 14, y - 8, 14, 14);
					g.drawImage(ImageLoader.heraldry, x + 14 - (level - 1) * 14,
							y - 8, 0);
					midlet.inventoryScreen.itemData.drawRange(g, 57 + (level - 1) * 9,
							57 + (level - 1) * 9 + 6, w, h, x + 5, y + 20);
					midlet.inventoryScreen.itemData.drawRange(g, 57 + (level - 1) * 9 + 7,
							57 + (level - 1) * 9 + 8, w, h, x + 5, y + 34);
					midlet.inventoryScreen.itemData.drawRange(g, 147, 153, w, h, x + 5, y + 60);
					midlet.inventoryScreen.itemData.drawRange(g, 154, 154, w, h, x + 5, y + 74);
					g.setColor(0);
					g.setClip(0, 0, w, h);
					g.drawLine(x + 0, y + 50, x + 81, y + 50);
					break;
				default:
					break;
			}

			if (kind != 4)
			{
				// The compare image is three 6-pixel cells; drawing at x+90, x+84 or x+78 inside
				// this clip shows the first, second or third cell for greater, equal or less.
				g.setClip(x + 90, y + 17, 6, 8);
				if (primaryValue > midlet.canvas.hero.parts[(kind - 1) * 4].primaryValue)
				{
					g.drawImage(compareImage, x + 90, y + 17, 0);
				}
				else
				{
					if (primaryValue == midlet.canvas.hero.parts[(kind - 1) * 4].primaryValue)
					{
						g.drawImage(compareImage, x + 84, y + 17, 0);
					}
					else
					{
						g.drawImage(compareImage, x + 78, y + 17, 0);
					}
				}

				// A zero secondaryValue means no second stat, so no marker is drawn for it.
				if (secondaryValue != 0)
				{
					g.setClip(x + 90, y + 29, 6, 8);
					if (secondaryValue > midlet.canvas.hero.parts[(kind - 1) * 4].secondaryValue)
					{
						g.drawImage(compareImage, x + 90, y + 29, 0);
					}
					else
					{
						if (secondaryValue == midlet.canvas.hero.parts[(kind - 1) * 4].secondaryValue)
						{
							g.drawImage(compareImage, x + 84, y + 29, 0);
						}
						else
						{
							g.drawImage(compareImage, x + 78, y + 29, 0);
						}
					}
				}
			}

			if (kind != 4)
			{
				g.setColor(0);
				g.setClip(0, 0, w, h);
				g.drawLine(x + 0, y + 38, x + 81, y + 38);
				for (int i = 0; i < 4; i++)
				{
					if (slots[i] != 0)
					{
						// Shown value is the stored value plus a multiple of step: 2 for subkinds
						// 1 to 4, 6 for 5 and 6, 8 for 7 to 10; subkind 5 with value 3 at step 2
						// shows 15.
						byte tempPrimaryValue = 0;
						byte subkind = (byte) (slots[i] & 0x0F);
						byte subkindValue = (byte) ((slots[i] >> 4) & 0x0F);

						switch (subkind)
						{
							case 1:
							case 2:
							case 3:
							case 4:
								tempPrimaryValue = (byte) (subkindValue + 2 * this.step);
								break;
							case 5:
							case 6:
								tempPrimaryValue = (byte) (subkindValue + 6 * this.step);
								break;
							case 7:
							case 8:
							case 9:
							case 10:
								tempPrimaryValue = (byte) (subkindValue + 8 * this.step);
								break;
							default:
								break;
						}

						g.setClip(0, 0, w, h);
						// Each bonus gets its own row 12 pixels below the previous one.
						midlet.inventoryScreen.itemData.drawRange(g, 57 + (subkind - 1) * 9 + 5,
								57 + (subkind - 1) * 9 + 8, w, h, x + 5, y + 43 + i
										* 12);
						gameMIDlet.drawNumber(g, x + 70, y + 47 + i * 12, tempPrimaryValue, 2);

					}
				}
			}
		}
	}
}
