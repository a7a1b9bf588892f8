/*
 * Runs the game's lifecycle, shared drawing helpers and save data from one MIDlet. The constructor
 * puts a splash screen up, and initGame builds everything once: settings first, then the image
 * loader and canvas, then saved progress is read into canvas.hero, then the other screens.
 * Navigation methods mostly set canvas.screenState, often to 11 with a StageTransition source and
 * target, and the canvas acts on that state. Static fields title, menuItems, menuRow, boxX and
 * boxY hold one pop-up menu shared by drawMenuBox and handleMenuKey. Settings and progress each
 * live in record 1 of their own record store and are written by quit and destroyApp.
 */
package syreRix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.QuestPanel;
import unnamed.ScrollPanel;
import unnamed.ItemCombiner;
import unnamed.InventoryScreen;
import unnamed.HelpScreen;
import unnamed.GameCanvas;
import unnamed.StatAllocMenu;
import unnamed.ImageLoader;
import unnamed.GameData;
import unnamed.StageTransition;
import unnamed.MenuScreen;
import unnamed.SplashScreen;
import unnamed.BattleScreen;
import unnamed.Registration;
import unnamed.Dialog;
import unnamed.TalkDialog;
import unnamed.QuizDialog;

public class gameMIDlet extends MIDlet implements Runnable{
	public boolean exiting = false;
	public ImageLoader imageLoader; // Image Loader
	public MenuScreen menuScreen; // Menu Screen
	public HelpScreen helpScreen; // Help Screen
	public Dialog dialog;
	public GameCanvas canvas; // Main Game Canvas
	public BattleScreen battleScreen; // Battle Screen
	public InventoryScreen inventoryScreen; // Inventory Screen
	public StatAllocMenu statAllocMenu;
	public ItemCombiner itemCombiner;
	public TalkDialog talkDialog;
	public ScrollPanel scrollPanel;
	public StageTransition stageTransition;
	public QuestPanel questPanel;
	public QuizDialog quizDialog;
	/**
	 * Enemy chosen by the last startBattle call that did not pass -1.
	 */
	public int battleEnemy;
	/**
	 * Default panel colour for drawMenuBox; loadSettings replaces it with the stored value and
	 * saveSettings writes it back.
	 */
	public static int themeColor = 0x6884A7;
	/**
	 * Selected menu row, counted from 1; handleMenuKey sets it to 0 when a choice is confirmed.
	 */
	public static byte menuRow;
	public static int boxX;
	public static int boxY;
	/**
	 * title and menuItems are set together to show a menu; drawMenuBox draws nothing only when
	 * both are null.
	 */
	public static String title;
	public static String menuItems[];
	/**
	 * Set at the end of initGame; destroyApp checks it to know that canvas.hero exists before
	 * saving.
	 */
	public boolean initialized;
	public boolean soundOn = true;
	public Random random = new Random();

	/**
	 * The splash is set only when no displayable is current yet.
	 */
	public gameMIDlet()
	{
		Displayable disp;
		if((disp = Display.getDisplay(this).getCurrent()) == null)
		Display.getDisplay(this).setCurrent(new SplashScreen(this));
	}

	/**
	 * The constructor already put the splash on screen, so nothing is done here, either at launch
	 * or after a pause.
	 */
	public void startApp(){}

	/**
	 * Only the game canvas is paused, and only when it is the displayable now showing.
	 */
	public void pauseApp()
	{
		Displayable disp;
		if((disp = Display.getDisplay(this).getCurrent()) == canvas)
		canvas.pause();
	}

	/**
	 * Both saves run here as well as in quit(), so progress is written however the app ends. Before
	 * initGame there is no hero yet and the settings are not loaded, so nothing is written.
	 */
	public void destroyApp(boolean destroyScreen)
	{
		if(!initialized)
			return;
		saveProgress();
		saveSettings();
	}

	/**
	 * Under MIDP, notifyDestroyed does not lead to a destroyApp call, so these two saves are the
	 * only ones made when the game quits this way.
	 */
	public final void quit()
	{
		exiting = true;
		saveSettings();
		saveProgress();
		System.gc();
		notifyDestroyed();
	}

	/**
	 * Runs initGame on a new thread so loading does not block the caller; no reference to the
	 * thread is kept.
	 */
	public final void startGameThread()
	{
		Thread lThread = new Thread(this);
		lThread.start();
	}

	public void run()
	{
		initGame();
	}

	/**
	 * This is synchronized and guarded by initialized, so the game thread and showMenu can both
	 * call it and the objects are built only once. Settings load first so the screens see the
	 * stored themeColor and soundOn.
	 */
	private synchronized void initGame()
	{
		if(!initialized)
		{
			loadSettings();
			imageLoader = new ImageLoader();
			// loadProgress writes into canvas.hero, so the canvas has to be built before it.
			canvas = new GameCanvas(this);
			loadProgress();
			menuScreen = new MenuScreen(this);
			menuScreen.menuState = 0;
			battleScreen = new BattleScreen(this);
			inventoryScreen = new InventoryScreen(this);
			statAllocMenu = new StatAllocMenu(this);
			scrollPanel = new ScrollPanel(this);
			stageTransition = new StageTransition(this);
			questPanel = new QuestPanel(this);
			quizDialog = new QuizDialog(this);
			new Registration(this);
			// Set only after every object exists, so an exception during construction leaves the
			// flag false and a later call tries again.
			initialized = true;
		}
	}

	public final void showMenu()
	{
		// If the game thread already finished, initGame does nothing. If it is still running, the
		// synchronized call waits, so canvas and menuScreen exist below.
		initGame();
		// State 1 is the same state resumeCanvas sets and returnFromHelp sets for help page 0.
		canvas.screenState = 1;
		menuScreen.loadResources();
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startThread();
	}

	/**
	 * Draws the text four times in the outline colour, shifted one pixel left, right, up and down,
	 * then once in the text colour on top. The clip is reset first because drawNumber leaves a
	 * narrow clip.
	 */
	public static void drawOutlinedString(Graphics g, String s, int x, int y, int alignment, int txtClr, int outClr)
	{
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(outClr);
		g.drawString(s, x - 1, y, alignment);
		g.drawString(s, x + 1, y, alignment);
		g.drawString(s, x, y - 1, alignment);
		g.drawString(s, x, y + 1, alignment);
		g.setColor(txtClr);
		g.drawString(s, x, y, alignment);
	}

	/**
	 * Approximates sqrt(x0² + y0²) with shifts only. The terms add up to (246·larger +
	 * 102·smaller) >> 8, about 0.96·larger + 0.40·smaller. The final >> 8 applies to the whole
	 * sum, because shift binds looser than + and -. Example (3, 4): (246·4 + 102·3) = 1290, and
	 * 1290 >> 8 = 5.
	 */
	public static int distance(int x0, int y0)
	{
		if(x0 < 0) x0 = -x0;
		if(y0 < 0) y0 = -y0;
		int larger = x0;
		int smaller = y0;
		if(x0 < y0)
		{
			larger = y0;
			smaller = x0;
		}
		return (larger << 8) + (larger << 3) - (larger << 4) - (larger << 1) + (smaller << 7) - (smaller << 5) + (smaller << 3) - (smaller << 1) >> 8;
	}

	/**
	 * Returns a value from x to y, both included, and expects x <= y. Example random(2, 5): the
	 * remainder mod 4 is 0 to 3, plus 2 gives 2 to 5. With x == y it returns x without using the
	 * generator.
	 */
	public final int random(int x, int y)
	{
        if(x != y)
            return (Math.abs(random.nextInt()) % ((y - x) + 1)) + x;
        else
            return x;
	}

	/**
	 * Draws up to three digits in 6×8 cells at x, x+6 and x+12 from the ImageLoader.number strip.
	 * Each cell clips to one 6-pixel window and shifts the strip left by digit·6. Leading hundreds
	 * and tens are skipped when zero. Example n = 42: tens cell at x+6 shows strip offset 24,
	 * units cell at x+12 shows offset 12. Math.abs lets negative n show the same digits.
	 */
	public static void drawNumber(Graphics g, int x, int y, int n, int drawPlusMinus)
	{
		if(n / 100 != 0)
		{
			g.setClip(x, y, 6, 8);
			g.drawImage(ImageLoader.number, (x - Math.abs(n / 100 * 6)) + 0, y, 0);
		}
		if(n / 10 != 0)
		{
			g.setClip(x + 6, y, 6, 8);
			g.drawImage(ImageLoader.number, (x + 6 - Math.abs((n % 100) / 10 * 6)) + 0, y, 0);
		}
		g.setClip(x + 12, y, 6, 8);
		g.drawImage(ImageLoader.number, (x + 12 - Math.abs((n % 100) % 10 / 1 * 6)) + 0, y, 0);
		// The sign goes in the 5-pixel cell just left of the first digit drawn. Mode 1 draws only
		// the minus, mode 2 draws minus or plus, and 0 (or less) draws no sign. Zero never gets a
		// sign.
		if(drawPlusMinus > 0)
		{
			int i;
			if(n / 100 != 0)
			i = x - 5;
			else
			if(n / 10 != 0)
			i = x + 6 - 5;
			else
			i = x + 12 - 5;
			if(n < 0)
			{
				g.setClip(i, y, 5, 8);
				// Shifting the strip 5 pixels left shows its second glyph for negatives; positives
				// use the first glyph unshifted.
				g.drawImage(ImageLoader.plusMinus, (i - 5) + 0, y, 0);
			}
			if(n > 0 && drawPlusMinus == 2)
			{
				g.setClip(i, y, 5, 8);
				g.drawImage(ImageLoader.plusMinus, i + 0, y, 0);
			}
		}
	}

	/**
	 * Fills the panel, then draws dark lines at rows 0, 2, h-3 and h-1 with light lines at rows 1
	 * and h-2, and side lines in the brighter colour. Adding 0x303030 brightens each channel by
	 * 0x30; for the default 0x6884A7 it gives 0x98B4D7.
	 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h, int color)
	{
		int colorShadow = color + 0x303030;
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.setColor(0x502800);
		g.drawLine(x, y, x + w, y);
		g.drawLine(x, y + 2, x + w, y + 2);
		g.drawLine(x, (y + h) - 3, x + w, (y + h) - 3);
		g.drawLine(x, (y + h) - 1, x + w, (y + h) - 1);
		g.setColor(0xf8f8f8);
		g.drawLine(x, y + 1, (x + w) - 1, y + 1);
		g.drawLine(x, (y + h) - 2, (x + w) - 1, (y + h) - 2);
		g.setColor(colorShadow);
		g.drawLine(x + 1, y + 3, x + 1, (y + h) - 4);
		g.drawLine((x + w) - 2, y + 3, (x + w) - 2, (y + h) - 4);
		// The flower is drawn only when the panel can hold it inside its border. Anchor 40 is
		// BOTTOM|RIGHT, so the image hugs the lower-right corner.
		if(w >= ImageLoader.flower.getWidth() + 4 && h >= ImageLoader.flower.getHeight() + 6)
			g.drawImage(ImageLoader.flower, (x + w) - 3, (y + h) - 4, 40);
	}

	public static void drawSeparator(Graphics g, int x, int y, int w, int color)
	{
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		// A lighter line above a darker one gives a grooved look.
		g.setColor(color + 0x303030);
		g.drawLine(x, y, (x + w) - 1, y);
		g.setColor(color - 0x303030);
		g.drawLine(x, y + 1, (x + w) - 1, y + 1);
	}
	/**
	 * Sizes the box from the longest string, at 12 pixels per character plus 1. The height is a
	 * 15-pixel title strip, 13 pixels per item and 1 more; three items give 55. The highlight bar
	 * sits at boxY+16+(menuRow-1)·13, so menuRow must be 1 or more. Anchor 17 is TOP|HCENTER.
	 */
	public static void drawMenuBox(Graphics g)
	{
		if(title == null && menuItems == null)
		return;
		int boxWidth;
		int boxHeight;
		int maxLen;
		maxLen = title.length();
		for(int i = 0; i < menuItems.length; i++)
		if(menuItems[i].length() > maxLen)
		maxLen = menuItems[i].length();

		boxWidth = maxLen * 12;
		boxWidth++;
		int nmi = menuItems.length;
		boxHeight = 15 + 13 * nmi + 1;
		drawPanel(g, boxX, boxY, boxWidth, boxHeight, themeColor);
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(0);
		g.drawString(title, (boxX + boxWidth / 2) + 1, (boxY + 1) + 0, 17);
		g.drawLine(boxX + 1, boxY + 14, (boxX + boxWidth) - 2, boxY + 14);
		g.setColor(0x3C4B78);
		g.fillRect(boxX + 2, (boxY + 16) + (menuRow - 1) * 13, boxWidth - 4, 12);
		g.setColor(0xffffff);
		for(int i = 0; i < nmi; i++)
		g.drawString(menuItems[i], (boxX + boxWidth / 2) + 1, ((boxY + 16) + i * 13) + 0, 17);
	}

	/**
	 * Returns bit i of x as 0 or 1; for example getBit(6, 1) = 1.
	 */
	public static int getBit(int x, int i)
	{
		return x >> i & 1;
	}

	/**
	 * bit is expected to be 0 or 1; any other nonzero value is shifted and ORed in as is.
	 * Examples: setBit(5, 1, 1) = 7 and setBit(5, 2, 0) = 1.
	 */
	public static int setBit(int x, int i, int bit)
	{
		int ret;
		if(bit == 0)
		{
			// ret becomes 1 << i. Inverting it gives a mask that clears only bit i.
			ret = 1 << i;
			ret = ~ret;
			ret = ret & x;
		} else
		{
			ret = bit << i;
			ret = ret | x;
		}
		return ret;
	}

	/**
	 * Compares with Canvas game actions, so callers pass getGameAction results, not raw key codes.
	 * UP and DOWN wrap between row 1 and the last row. FIRE on a valid row clears the menu and
	 * resets menuRow to 0, so a caller must read menuRow before passing FIRE.
	 */
	public static void handleMenuKey(int keyCode)
	{
        switch(keyCode)
        {
		default:
		    break;

		case Canvas.UP:
		    menuRow--;
		    if(menuRow < 1)
			menuRow = (byte) menuItems.length;
		    break;

		case Canvas.DOWN:
		    menuRow++;
		    if(menuRow > menuItems.length)
                menuRow = 1;
	        break;

		case Canvas.FIRE:
		    if(menuRow < 1 || menuRow > menuItems.length)
			break;
            title = null;
            menuItems = null;
            menuRow = 0;
            break;
		}
	}

	/**
	 * Both startNewGame and continueGame go through transition state 11. They differ only in the
	 * transition target (10 or 4) and in the pendingAction flag they leave for the canvas.
	 */
	public final void startNewGame()
	{
		canvas.screenState = 11;
		stageTransition.setTransition((byte) 1, (byte) 10);
		canvas.pendingAction = true;
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startThread();
	}
	
	public final void continueGame()
	{
		canvas.screenState = 11;
		stageTransition.setTransition((byte) 1, (byte) 4);
		canvas.pendingAction = false;
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startThread();
	}
	
	/**
	 * Each call builds a fresh HelpScreen with argument 0; returnFromHelp later reads the static
	 * HelpScreen.page.
	 */
	public final void openHelp()
	{
		helpScreen = null;
		helpScreen = new HelpScreen(this, 0);
		canvas.screenState = 2;
	}

	public final void openDialog()
	{
		dialog = null;
		dialog = new Dialog(this);
		canvas.screenState = 3;
	}
	
	public final void playQuitTransition()
	{
		canvas.screenState = 11;
		stageTransition.setTransition((byte) 1, (byte) 12);
	}

	public final void playStageTransition()
	{
		canvas.screenState = 11;
		stageTransition.setTransition((byte) 10, (byte) 4);
		canvas.pendingAction = true;
	}
	
	public final void playOutroTransition()
	{
		canvas.screenState = 11;
		stageTransition.setTransition((byte) 10, (byte) 1);
	}
	
	/**
	 * Page 0 returns to state 1 and page 1 to state 4; any other page keeps the current state.
	 * setCurrent runs for every page, since it sits outside both ifs.
	 */
	public final void returnFromHelp()
	{
		if(HelpScreen.page == 0)
			canvas.screenState = 1;
		else
			if(HelpScreen.page == 1)
				canvas.screenState = 4;
			Display.getDisplay(this).setCurrent(canvas);
	}
	
	public final void playMenuTransition()
	{
		canvas.screenState = 11;
		stageTransition.setTransition((byte) 4, (byte) 1);
	}
	
	/**
	 * Clears what belongs to the running game before the title menu opens again: the tutorial
	 * flags. The boss progress stays, as the title transition saves it.
	 */
	public final void resetGame()
	{
		// A new array starts with both flags false.
		canvas.flags = new boolean[2];
	}

	public final void resumeCanvas()
	{
		canvas.screenState = 1;
		Display.getDisplay(this).setCurrent(canvas);
	}
	
	public final void enterWorldScreen()
	{
		canvas.screenState = 4;
	}
	
	public final void openInventory()
	{
		// The buffer is created before the state changes, so it already exists once the canvas
		// switches to state 6.
		inventoryScreen.createBuffer();
		inventoryScreen.stateId = InventoryScreen.STATE_OPEN_MENU;
		canvas.screenState = 6;
	}

	public final void startBattle(int c)
	{
		canvas.screenState = 11;
		stageTransition.setTransition((byte) 4, (byte) 5);
		// Passing -1 keeps the previous enemy while still starting the transition.
		if(c != -1)
		battleEnemy = c;
	}
	
	public final void leaveBattle()
	{
		canvas.screenState = 11;
		// subState is assigned before setTransition is called, unlike the other transitions here.
		stageTransition.subState = 3;
		stageTransition.setTransition((byte) 5, (byte) 4);
	}
	
	public final void openQuiz()
	{
		// The quiz built in initGame is replaced, so each quiz starts from a new object; the key
		// prefix is set before question 1 loads.
		quizDialog = null;
		quizDialog = new QuizDialog(this);
		quizDialog.setKeyPrefix("dragonQuest");
		quizDialog.loadQuestion(1);
		canvas.screenState = 13;
	}
	
	public final void finishQuiz(boolean passed)
	{
		// Passing sets the bit worth 4 in hero.flags; failing leaves that bit as it was.
		// saveProgress stores flags as one byte.
		if(passed)
		canvas.hero.flags |= 4;
		canvas.screenState = 4;
	}
	
	public final void openStatAlloc()
	{
		statAllocMenu.initStats();
		canvas.screenState = 8;
	}
	
	public final void showWorld()
	{
		canvas.screenState = 4;
	}
	
	public final void openItemCombiner()
	{
		// A new combiner is made on each opening and released by closeItemCombiner.
		itemCombiner = new ItemCombiner(this);
		canvas.screenState = 7;
	}

	public final void closeItemCombiner()
	{
		itemCombiner = null;
		canvas.screenState = 4;
	}
	
	/**
	 * Stores 5 bytes: the sound flag, then themeColor as an int, in the order loadSettings reads
	 * them. The first save adds the record, which gets ID 1 in a new store; later saves overwrite
	 * record 1.
	 */
	public final void saveSettings()
	{
		RecordStore recordStore = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try
		{
			recordStore = RecordStore.openRecordStore("Sound", true);
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeBoolean(soundOn);
			dataOutputStream.writeInt(themeColor);
			byte recordData[] = byteArrayOutputStream.toByteArray();
			if(recordStore.getNumRecords() == 0)
			{
				recordStore.addRecord(recordData, 0, recordData.length);
			}else
			{
				recordStore.setRecord(1, recordData, 0, recordData.length);
			}
			System.out.println("writeSettings:");
			System.out.println((new StringBuffer("isVolOn:")).append(soundOn).append(",/t").append("window_color:").append(themeColor).toString());
		}
		catch(RecordStoreNotOpenException recordstorenotopenexception)
		{
			System.out.println(recordstorenotopenexception);
		}
		catch(RecordStoreException recordstoreexception)
		{
			System.out.println(recordstoreexception);
		}
		catch(IOException ioexception)
		{
			System.out.println(ioexception);
		}
		finally
		{
			if(dataOutputStream != null)
			{
				try
				{
					dataOutputStream.close();
				}
				catch(IOException ioexception1) { }
			}
			if(byteArrayOutputStream != null)
			{
				try
				{
					byteArrayOutputStream.close();
				}
				catch(IOException ioexception2) { }
			}
			if(recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch(RecordStoreException recordstoreexception1) { }
			}
		}
	}
	
	/**
	 * Opens without creating, so a missing store throws RecordStoreNotFoundException. That is a
	 * RecordStoreException and is caught, so the defaults stay. A short record ends in
	 * EOFException; values read before the failure are kept.
	 */
	public final void loadSettings()
	{
		RecordStore recordStore = null;
		ByteArrayInputStream byteArrayInputStream = null;
		DataInputStream dataInputStream = null;
		try
		{
			recordStore = RecordStore.openRecordStore("Sound", false);
			byte recordData[] = recordStore.getRecord(1);
			byteArrayInputStream = new ByteArrayInputStream(recordData);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			soundOn = dataInputStream.readBoolean();
			themeColor = dataInputStream.readInt();
			System.out.println("readSettings:");
			System.out.println((new StringBuffer("isVolOn:")).append(soundOn).append(",/t").append("window_color:").append(themeColor).toString());
		}
		catch(IOException ioexception)
		{
			System.out.println(ioexception);
		}
		catch(RecordStoreException recordstoreexception)
		{
			System.out.println(recordstoreexception);
		}
		finally
		{
			if(dataInputStream != null)
			{
				try
				{
					dataInputStream.close();
				}
				catch(IOException ioexception1) { }
			}
			if(byteArrayInputStream != null)
			{
				try
				{
					byteArrayInputStream.close();
				}
				catch(IOException ioexception2) { }
			}
			if(recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch(RecordStoreException recordstoreexception1) { }
			}
		}
	}
	
	/**
	 * The layout must match loadProgress field for field. It has 9 ints and 10 bytes of hero stats
	 * (46 bytes), one byte per progressTable row, then 12 parts of 7 bytes (84 bytes). An
	 * exception before addRecord or setRecord leaves the stored record as it was, and nothing is
	 * reported.
	 */
	public final void saveProgress()
	{
		RecordStore recordStore = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try
		{
			recordStore = RecordStore.openRecordStore("ZhongKui", true);
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeInt(canvas.hero.baseMaxHp);
			dataOutputStream.writeInt(canvas.hero.baseMaxMp);
            // writeByte keeps only the low 8 bits of each value.
            dataOutputStream.writeByte(canvas.hero.power);
            dataOutputStream.writeByte(canvas.hero.speed);
            dataOutputStream.writeByte(canvas.hero.defense);
            dataOutputStream.writeByte(canvas.hero.agility);
            dataOutputStream.writeInt(canvas.hero.powerBonus);
            dataOutputStream.writeInt(canvas.hero.speedBonus);
            dataOutputStream.writeInt(canvas.hero.defenseBonus);
            dataOutputStream.writeInt(canvas.hero.agilityBonus);
            dataOutputStream.writeByte(canvas.hero.savedFloor);
            dataOutputStream.writeByte(canvas.hero.level);
            dataOutputStream.writeInt(canvas.hero.exp);
            dataOutputStream.writeByte(canvas.hero.clearedFloor);
            dataOutputStream.writeByte(canvas.hero.flags);
            dataOutputStream.writeInt(canvas.hero.bonusMaxHp);
            dataOutputStream.writeInt(canvas.hero.bonusMaxMp);
            dataOutputStream.writeByte(canvas.hero.hpRegainChance);
            dataOutputStream.writeByte(canvas.hero.mpRegainChance);
            // Only column 1 of each progressTable row is saved.
            for(int i = 0; i < GameData.progressTable.length; i++)
				dataOutputStream.writeByte(GameData.progressTable[i][1]);
				
			// Each of the 12 parts takes 3 value bytes and 4 slot bytes; the part is stored in
			// packed form, not unpacked.
			for(int j = 0; j < 12; j++)
			{
				dataOutputStream.writeByte(canvas.hero.parts[j].packed);
				dataOutputStream.writeByte(canvas.hero.parts[j].primaryValue);
				dataOutputStream.writeByte(canvas.hero.parts[j].secondaryValue);
				for(int l = 0; l < 4; l++)
					dataOutputStream.writeByte(canvas.hero.parts[j].slots[l]);
			}
			byte recordData[] = byteArrayOutputStream.toByteArray();
			if(recordStore.getNumRecords() == 0)
			{
				recordStore.addRecord(recordData, 0, recordData.length);
			}else
			{
				recordStore.setRecord(1, recordData, 0, recordData.length);
			}
		}
		catch(RecordStoreNotOpenException recordstorenotopenexception1) { }
		catch(RecordStoreException recordstoreexception1) { }
		catch(IOException ioexception1) { }
		finally
		{
			if(dataOutputStream != null)
			{
				try
				{
					dataOutputStream.close();
				}
				catch(IOException ioexception2) { }
			}
			if(byteArrayOutputStream != null)
			{
				try
				{
					byteArrayOutputStream.close();
				}
				catch(IOException ioexception3) { }
			}
			if(recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch(RecordStoreException recordstoreexception2) { }
			}
		}
	}

	/**
	 * A missing store or record is caught and the hero keeps the values set when the canvas was
	 * built. If the data runs out partway, the fields read so far keep their new values.
	 */
	public final void loadProgress()
	{
		RecordStore recordStore = null;
		ByteArrayInputStream byteArrayInputStream = null;
		DataInputStream dataInputStream = null;
		try {
            recordStore = RecordStore.openRecordStore("ZhongKui", false);
            byte[] recordData = recordStore.getRecord(1);
            byteArrayInputStream = new ByteArrayInputStream(recordData);
            dataInputStream = new DataInputStream(byteArrayInputStream);

            canvas.hero.baseMaxHp = dataInputStream.readInt();
            canvas.hero.baseMaxMp = dataInputStream.readInt();
            canvas.hero.power = dataInputStream.readByte();
            canvas.hero.speed = dataInputStream.readByte();
            canvas.hero.defense = dataInputStream.readByte();
            canvas.hero.agility = dataInputStream.readByte();
            canvas.hero.powerBonus = dataInputStream.readInt();
            canvas.hero.speedBonus = dataInputStream.readInt();
            canvas.hero.defenseBonus = dataInputStream.readInt();
            canvas.hero.agilityBonus = dataInputStream.readInt();
            canvas.hero.savedFloor = dataInputStream.readByte();
            canvas.hero.level = dataInputStream.readByte();
            canvas.hero.exp = dataInputStream.readInt();
            canvas.hero.clearedFloor = dataInputStream.readByte();
            canvas.hero.flags = dataInputStream.readByte();
            canvas.hero.bonusMaxHp = dataInputStream.readInt();
            canvas.hero.bonusMaxMp = dataInputStream.readInt();
            canvas.hero.hpRegainChance = dataInputStream.readByte();
            canvas.hero.mpRegainChance = dataInputStream.readByte();
            // Restores the one column of progressTable that saveProgress wrote; the other columns
            // keep their built-in values.
            for (int i = 0; i < GameData.progressTable.length; i++) {
                GameData.progressTable[i][1] = dataInputStream.readByte();
            }

            for (int j = 0; j < 12; j++) {
                canvas.hero.parts[j].packed = dataInputStream.readByte();
                canvas.hero.parts[j].primaryValue = dataInputStream.readByte();
                canvas.hero.parts[j].secondaryValue = dataInputStream.readByte();
                for (int l = 0; l < 4; l++) {
                    canvas.hero.parts[j].slots[l] = dataInputStream.readByte();
                }
                // Only a nonzero packed byte is unpacked; a part with packed 0 keeps just the raw
                // bytes read above.
                if (canvas.hero.parts[j].packed != 0) {
                    canvas.hero.parts[j].unpack();
                }
            }
        } catch (IOException ioexception1) {
        } catch (RecordStoreException recordstoreexception1) {
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException ioexception2) {
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException ioexception3) {
                }
            }
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException recordstoreexception2) {
                }
            }
        }
    }
}
