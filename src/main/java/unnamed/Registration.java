/*
 * Runs a registration flow in which a worker thread sends up to four text messages through the
 * wireless messaging API, and each successful send is logged in a record store tied to the IMEI
 * system property. The static state field drives both paint and onKey: key handlers only change
 * state or start the worker, and the next paint draws the panel for that state. The worker is
 * started from the SENDING screen, sets CONFIRM while it runs, and ends in SENDING, SUCC, FAIL or
 * COMMIT. Scroll positions are kept per screen in arrays indexed by state and advanced by
 * update(). The constructor must run before any other call, because it allocates those arrays and
 * sets instance and midlet.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import syreRix.gameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Implements Runnable so that handleSendKey can run one send on a new Thread; every other member
 * is static and shared with that thread.
 */
public final class Registration implements Runnable{
	 /**
	  * Current screen, one of the constants below; written by key handlers and by run on the
	  * worker thread.
	  */
	 public static int state;
	 
	 private static gameMIDlet midlet;
	 
	 /**
	  * One flag per message, set to true once that message is sent; run skips a send whose flag is
	  * already set.
	  */
	 private static boolean[] reg_Status;
	 /**
	  * Prefix for the record store name; the constructor appends the IMEI, and saveRegistration
	  * hashes this prefix plus a registrant name into the store name.
	  */
	 private static String register_RMS = "Reg_Yangjian";
	 
	 private static String serviceNumber = "55501";	 
	 /**
	  * Set by the constructor; handleSendKey passes it to new Thread, so a Registration must exist
	  * before SENDING accepts a key.
	  */
	 public static Registration instance;
	 
	 /**
	  * Count of messages sent successfully, 0 to 4; it indexes reg_Status and registrantNames and
	  * is shown on the progress and lack screens.
	  */
	 private static int reg_Num;
	 
	 /**
	  * Screen states: paint and onKey switch on these, and the per-screen scroll arrays have seven
	  * slots, one for each value 0 to 6.
	  */
	 public static final int INIT = 0;
	 public static final int SENDING = 1;
	 public static final int CONFIRM = 2;
	 public static final int SUCC = 3;
	 public static final int FAIL = 4;
	 public static final int COMMIT = 5;
	 public static final int ILLEGAL = 6;

	 /**
	  * Top padding in pixels, added to baseY before text is drawn.
	  */
	 final static int TOP = 4;

	 /**
	  * Width of one CJK ideograph, used as the width of every character when sizing panels and
	  * choosing characters per line.
	  */
	 public static int cjkCharWidth = GameCanvas.font.charWidth('\u4e2d');
	 public static int cjkCharHeight = GameCanvas.font.getHeight() - 2;

	 /**
	  * Read once at class load, so later changes to GameData do not reach these copies.
	  */
	 private static int screenWidth = GameData.screenWidth;
	 private static int screenHeight = GameData.screenHeight;
	 private static int scroll_Value = 0;
	 
	 /**
	  * One entry per message, indexed by reg_Num, so at most four sends are possible.
	  */
	 private static final String registrantNames[] = { "Zephyr", "Dick", "Nina", "Greenwood" };
	 /**
	  * Per state, the y just below the last text line, as computed by the last paint of that
	  * screen; scrollList compares it with maxScroll.
	  */
	 private static int currentY[];
	 
	 /**
	  * Per-state scroll offset, moved in steps of 8; it starts at 0 and scrollList never raises it
	  * above 8.
	  */
	 private static int baseY[];	 
	 /**
	  * Per-state held flags, set by updateKeyState and all cleared together by resetKeys.
	  */
	 private static boolean[] upHeld, downHeld;
	 private static int maxScroll;




 /**
  * Allocates the seven-slot per-state arrays and the four send flags.
  */
 public Registration(gameMIDlet midlet){
 	instance = this;
 	 
 	reg_Status = new boolean[4];
 	 upHeld = new boolean[7];
 	 downHeld = new boolean[7];

 	 baseY = new int[7];
 	 currentY = new int[7];
	 // The panels are drawn from y 4, screenHeight - 32 high: text scrolls up only while it runs
	 // past their bottom.
	 maxScroll = 4 + screenHeight - 32;

 	 Registration.midlet = midlet;

 	 NameEncoder.reset();
 	 
 	
 	// Ties the record store name to this device. If the IMEI property is absent, getProperty
 	// returns null and concatenation appends the text "null". Because the field is static, each
 	// further construction appends again.
 	register_RMS += getImei();
 	}

 /**
  * Draws text in fixed chunks of MaxWidth characters with the clip set to the whole screen, and
  * returns the line count from drawLinesInClip.
  */
 private static int drawLines(Graphics g, String theString, int MaxWidth, int anchor, int x, int y, int lineSpace, int color, boolean stresssong, int songcolor)
 {
 	return drawLinesInClip(g, theString, MaxWidth, anchor, x, y, lineSpace, 0, 0, screenWidth, screenHeight, color, stresssong, songcolor);
 }

 /**
  * Splits by character count, not pixel width: each chunk of maxWidth characters goes on its own
  * line, and the result is length / maxWidth + 1, so maxWidth must be positive. Example: 25
  * characters with maxWidth 10 give lines of 10, 10 and 5; 20 characters also give three lines,
  * the last one empty.
  */
 private static int drawLinesInClip(Graphics g, String theString, int maxWidth, int anchor, int x, int y, int lineSpace, int clipx, int clipy, int clipw, int cliph, int color, boolean stresssong, int songcolor)
 {
 	g.setClip(clipx, clipy, clipw, cliph);

 	for (int i = 0; i < ((theString.length() / maxWidth) + 1); i++)
 	{
 		// A line is drawn only if x lies inside the clip and the line's y lies within the clip
 		// widened by one line height above and below.
 		if(x >= clipx && x <= (clipx + clipw) && (y + i * (cjkCharHeight + lineSpace) + scroll_Value) >= (clipy - cjkCharHeight)&& (y + i * (cjkCharHeight + lineSpace) + scroll_Value) <= (clipy + cliph + cjkCharHeight))
 	 {
 		// Last chunk: its length is whatever remains after i * maxWidth characters.
 		if (i >= ((theString.length() / maxWidth)))
 		{
 			// With stresssong, four copies offset one pixel left, right, up and down in songcolor
 			// form an outline, then the main text is drawn over them in color.
 			if (stresssong)
 			{
 				g.setColor(songcolor);
 				g.drawSubstring(theString,(i * maxWidth),
 	(theString.length() - (i * maxWidth)),(x-1),(y + (i * (cjkCharHeight + lineSpace))) + scroll_Value, anchor);
 				g.drawSubstring(theString,(i * maxWidth),
 	(theString.length() - (i * maxWidth)),(x+1),(y + (i * (cjkCharHeight + lineSpace))) + scroll_Value, anchor);
 				g.drawSubstring(theString,(i * maxWidth),
 	(theString.length() - (i * maxWidth)),x,(y -1+ (i * (cjkCharHeight + lineSpace))) + scroll_Value, anchor);
 				g.drawSubstring(theString,(i * maxWidth),
 	(theString.length() - (i * maxWidth)),x,(y+1 + (i * (cjkCharHeight + lineSpace))) + scroll_Value, anchor);
 			}

 			g.setColor(color);
 			g.drawSubstring(theString,(i * maxWidth),
 	(theString.length() - (i * maxWidth)),x,(y + (i * (cjkCharHeight + lineSpace))) + scroll_Value, anchor);
 		}
 	else
 	{
 		if (stresssong)
 		{
 			g.setColor(songcolor);
 			g.drawSubstring(theString,(i * maxWidth),maxWidth,x-1,(y + (i * (cjkCharHeight + lineSpace))) + scroll_Value, anchor);
 			g.drawSubstring(theString,(i * maxWidth),maxWidth,x+1,(y + (i * (cjkCharHeight + lineSpace))) + scroll_Value, anchor);
 			g.drawSubstring(theString,(i * maxWidth),maxWidth,x,(y-1 + (i * (cjkCharHeight + lineSpace))) + scroll_Value, anchor);
 			g.drawSubstring(theString,(i * maxWidth),maxWidth,x,(y+1 + (i * (cjkCharHeight + lineSpace))) + scroll_Value, anchor);
 		}

 	g.setColor(color);
 	g.drawSubstring(theString,(i * maxWidth),maxWidth,x,(y + (i * (cjkCharHeight + lineSpace))) + scroll_Value, anchor);
 		}
 	}
 }
 // Callers multiply this count by the line pitch to find where the text ends.
 return (theString.length() / maxWidth) + 1;
}
	
/**
 * Wraps by pixel width: characters are added until their summed font widths reach maxWidth *
 * cjkCharWidth, and '$' forces a break. Returns the number of lines, which is 0 for an empty
 * string.
 */
public static int drawParagraph(Graphics g, String theString, int maxWidth,
int anchor, int x, int y, int lineSpace, int clipx, int clipy, int clipw, int cliph, int color, boolean stresssong, int songcolor)
{
	// Example: maxWidth 10 and cjkCharWidth 12 give a 120-pixel line budget.
	int pixelsTest = maxWidth*cjkCharWidth;
	int k = 0;
	int lineWidth = 0;
	int y_test = 0;
	GameCanvas.font.stringWidth(theString);
	int textLines = 0;
	StringBuffer drawSubSt = new StringBuffer();
	g.setClip(clipx, clipy, clipw, cliph);
	while(k<theString.length())
{
	char letter = theString.charAt(k++);
	// '$' forces a line break
	if(letter == '$'){
			 if(y + y_test + cjkCharHeight> clipy && y +y_test < (clipy+cliph)){
			 	if(stresssong){
			 		g.setColor(songcolor);
			 		g.drawString(drawSubSt.toString(),x-1,y + y_test,anchor);
			 		g.drawString(drawSubSt.toString(),x+1,y + y_test,anchor);
			 		g.drawString(drawSubSt.toString(),x,y-1+y_test,anchor);
			 		g.drawString(drawSubSt.toString(),x,y+1+y_test,anchor);
			 	}
			 	g.setColor(color);
			 	g.drawString(drawSubSt.toString(),x,y + y_test,anchor);
			 }
			 drawSubSt.delete(0, drawSubSt.length());
			 lineWidth=0;
			 y_test+=cjkCharHeight+lineSpace;
			 textLines ++;
			 continue;
			 }
			 // The character that makes lineWidth reach the budget stays on the current line, so a
			 // line can run past the budget by up to one character.
			 lineWidth+=GameCanvas.font.charWidth(letter);
			 drawSubSt.append(letter);
			 if(lineWidth < pixelsTest){
			 // The string ended while the line was still short, so the rest is flushed as the
			 // final line.
			 if(k==theString.length()){
			 if(y + y_test + cjkCharHeight> clipy && y +y_test < (clipy+cliph)){
			 	if(stresssong){
			 		g.setColor(songcolor);
			 		g.drawString(drawSubSt.toString(),x-1,y + y_test,anchor);
			 		g.drawString(drawSubSt.toString(),x+1,y + y_test,anchor);
			 		g.drawString(drawSubSt.toString(),x,y-1+y_test,anchor);
			 		g.drawString(drawSubSt.toString(),x,y+1+y_test,anchor);
			 	}
			 	g.setColor(color);
			 	g.drawString(drawSubSt.toString(),x,y + y_test,anchor);
			 }
			 drawSubSt.delete(0, drawSubSt.length());
			 textLines ++;
			 }
			 continue;
			 }
			 // Budget reached: the line is drawn if it overlaps the clip vertically, then y moves
			 // down one pitch.
			 if(y + y_test + cjkCharHeight> clipy && y +y_test < (clipy+cliph)){
			 	if(stresssong){
			 		g.setColor(songcolor);
			 		g.drawString(drawSubSt.toString(),x-1,y + y_test,anchor);
			 		g.drawString(drawSubSt.toString(),x+1,y + y_test,anchor);
			 		g.drawString(drawSubSt.toString(),x,y-1+y_test,anchor);
			 		g.drawString(drawSubSt.toString(),x,y+1+y_test,anchor);
			 	}
			 	g.setColor(color);
			 	g.drawString(drawSubSt.toString(),x,y + y_test,anchor);
			 }
			 drawSubSt.delete(0, drawSubSt.length());
			 lineWidth=0;
			 y_test+=cjkCharHeight+lineSpace;
			 textLines ++;
			 }
return textLines;
}


/**
 * Draws a panel in the bottom-left corner, sized by character count. maxWidth 99 keeps any label
 * shorter than 99 characters on one line, drawn in white with a black outline.
 */
private static void drawLeftSoftKey(Graphics g, String text)
{
int recWidth = cjkCharWidth * text.length() + 4;
 int recHeight = cjkCharHeight + 4;
 int recStartY = screenHeight - recHeight;
 gameMIDlet.drawPanel(g, 0, recStartY, recWidth, recHeight, gameMIDlet.themeColor);
drawLines(g, text, 99, 0, 2, recStartY + 2, 0,
	 0xffffff, true, 0);
 }

/**
 * Same as drawLeftSoftKey, but the panel is aligned to the right screen edge.
 */
private static void drawRightSoftKey(Graphics g, String text)
 {
 int recWidth = cjkCharWidth * text.length() + 4;
 int recHeight = cjkCharHeight + 4;
 int recStartX = screenWidth - recWidth;
 int recStartY = screenHeight - recHeight;
 gameMIDlet.drawPanel(g, recStartX, recStartY, recWidth, recHeight, gameMIDlet.themeColor);
drawLines(g, text, 99, 0, recStartX + 2,
	 recStartY + 2, 0, 0xffffff, true, 0x0);
 }

/**
 * Outlines an upward triangle centered on x,y that is height wide and height / 2 tall. For height
 * 9, width is 4, so the base runs from x-4 to x+4 at y+2 and the apex sits at y-2.
 */
private static void drawUpArrow(Graphics g, int x, int y, int height,
	 int color)
 {
	 int width = height / 2;

	 // The arrows sit below the panel, outside the clip that the text drawing leaves set, so the
	 // whole screen is restored first.
	 g.setClip(0, 0, screenWidth, screenHeight);

 g.setColor(color);
 g.drawLine(x - (height / 2), y + (width / 2), x + (height / 2), y
	 + (width / 2));
 g.drawLine(x - (height / 2), y + (width / 2), x, y - (width / 2));
 g.drawLine(x + (height / 2), y + (width / 2), x, y - (width / 2));
 }

/**
 * Mirror of drawUpArrow: the base is on top at y - width / 2 and the apex points down.
 */
private static void drawDownArrow(Graphics g, int x, int y, int height,
	 int color)
 {
	 int width = height / 2;

 g.setClip(0, 0, screenWidth, screenHeight);

 g.setColor(color);
 g.drawLine(x - (height / 2), y - (width / 2), x + (height / 2), y
	 - (width / 2));
 g.drawLine(x - (height / 2), y - (width / 2), x, y + (width / 2));
 g.drawLine(x + (height / 2), y - (width / 2), x, y + (width / 2));
 }


/**
 * Returns null when the platform does not define the IMEI property.
 */
private static String getImei(){
return System.getProperty("IMEI");
}

/**
 * Logs one successful send. It opens, creating if needed, a store named by NameEncoder.md5Hex of
 * register_RMS plus the name, and keeps one record holding NameEncoder.md5Hex of the IMEI plus the
 * name. Errors are ignored and the result is always false.
 */
private static boolean saveRegistration(String registrantname){
String log_RMS = NameEncoder.md5Hex(register_RMS +registrantname);
System.out.println("register_RMS = " + log_RMS);

String Code = NameEncoder.md5Hex(getImei() + registrantname);

 RecordStore rs = null;
 ByteArrayOutputStream bas = null;
 DataOutputStream dos = null;

 try
 {
	 rs = RecordStore.openRecordStore(log_RMS, true);
	 bas = new ByteArrayOutputStream();
	 dos = new DataOutputStream(bas);
	 // writeChars stores each char as two bytes.
	 dos.writeChars(Code);

	 // A new store gets record 1 added, while an existing one has record 1 replaced, so the store
	 // holds one record.
	 if (rs.getNumRecords() == 0)
	 {
	 byte[] b = bas.toByteArray();
	 rs.addRecord(b, 0, b.length);
	 }
	 else
	 {
	 byte[] b = bas.toByteArray();
	 rs.setRecord(1, b, 0, b.length);
	 }
 }
 catch (RecordStoreNotOpenException rsnoe)
 {
 }
 catch (RecordStoreException rse)
 {
 }
 catch (IOException ioe)
 {
 }
finally
 {
	 // The streams are closed before the store, and each close ignores its own error so the later
	 // closes still run.
	 if (dos != null)
	 {
	 try
	 {
	 dos.close();
	 }
 catch (IOException e)
	 {
	 }}

	 if (bas != null)
	 {
	 try
	 {
	 bas.close();
	 }
	 catch (IOException e)
	 {
 	 }
	 }
	 if (rs != null)
	 {
	 try
	 {
	 rs.closeRecordStore();
	 }
	 catch (RecordStoreException rse)
	 {
	 }
 	 }
	 }
return false;
 	}
/**
 * Writes the char 'y' as record 1 of Syrerix_Confirm, the form isConfirmed reads back with
 * readChar. Errors are ignored and it always returns false.
 */
private static boolean saveConfirm(){
RecordStore rs = null;
 ByteArrayOutputStream bas = null;
 DataOutputStream dos = null;

 try
 {
	 rs = RecordStore.openRecordStore("Syrerix_Confirm", true);
	 bas = new ByteArrayOutputStream();
	 dos = new DataOutputStream(bas);
	 dos.writeChar('y');

	 if (rs.getNumRecords() == 0)
	 {
	 byte[] b = bas.toByteArray();
	 rs.addRecord(b, 0, b.length);
	 }
	 else
	 {
	 byte[] b = bas.toByteArray();
	 rs.setRecord(1, b, 0, b.length);
	 }
 }
 catch (RecordStoreNotOpenException rsnoe)
 {
 }
 catch (RecordStoreException rse)
 {
 }
 catch (IOException ioe)
 {
 }
finally
 {
	 if (dos != null)
	 {
	 try
	 {
	 dos.close();
	 }
 catch (IOException e)
	 {
	 }}

	 if (bas != null)
	 {
	 try
	 {
	 bas.close();
	 }
	 catch (IOException e)
	 {
 	 }
	 }
	 if (rs != null)
	 {
	 try
	 {
	 rs.closeRecordStore();
	 }
	 catch (RecordStoreException rse)
	 {
	 }
 	 }
	 }
return false;
 	}

/**
 * Returns true only if record 1 of Syrerix_Confirm starts with the char 'y'. A missing store
 * makes openRecordStore(..., false) throw, which ends in false.
 */
private static boolean isConfirmed(){
RecordStore rs = null;
 ByteArrayInputStream bais = null;
 DataInputStream dis = null;
 try
 {
	 rs = RecordStore.openRecordStore("Syrerix_Confirm", false);

	 // Record 1 is what saveConfirm writes; in an empty store getRecord throws, which also ends in
	 // false.
	 byte[] b = rs.getRecord(1);
	 bais = new ByteArrayInputStream(b);
	 dis = new DataInputStream(bais);
	 if(dis.readChar() == 'y') return true;
	 return false;
 }
 catch (RecordStoreNotOpenException rsnoe)
 {
 }
 catch (RecordStoreException rse)
 {
 }
catch (IOException e)
 {
 }
finally
 {
	 if (dis != null)
	 {
	 try
	 {
	 dis.close();
	 }
 catch (IOException e)
	 {
	 }}

	 if (bais != null)
	 {
	 try
	 {
	 bais.close();
	 }
	 catch (IOException e)
	 {
 	 }
	 }
	 if (rs != null)
	 {
	 try
	 {
	 rs.closeRecordStore();
	 }
	 catch (RecordStoreException rse)
	 {
	 }
 	}
	 }
return false;
}
/**
 * Draws the panel for the current state; CONFIRM shows the send notice while the worker thread
 * runs.
 */
public static void paint(Graphics g){
switch(state){
case ILLEGAL: drawIllegal(g);break;
case FAIL: drawFailed(g);break;
case COMMIT: drawLackInfo(g);break;
case SUCC: drawSuccess(g);break;
case CONFIRM:drawSendConfirm(g);break;
case SENDING: drawProgress(g);break;
case INIT: drawIntro(g);break;
default:
	}
}

/**
 * The panel is inset 8 pixels from each side, starts at y 4 and is screenHeight - 32 high. Each
 * text screen recomputes currentY from baseY so that scrollList can see how far the text reaches.
 */
private static void drawIllegal(Graphics g){
	 int width = screenWidth - 16;
	 int height = screenHeight - 32;
	 int x = (screenWidth / 2) - (width / 2);
	 // Example: width 160 and cjkCharWidth 12 give 160 / 12 - 1 = 12 characters per line; ch must
	 // stay above zero for drawLinesInClip.
	 int ch = (width / cjkCharWidth) - 1;
	 gameMIDlet.drawPanel(g, x, 4, width,
	 height, gameMIDlet.themeColor);

	 currentY[state] = baseY[state]
	 + TOP;
	 // Text end is start plus (lines + 1) times (cjkCharHeight - 1), which leaves one spare line
	 // below.
	 currentY[state] += (1 + drawLinesInClip(g,TextLookup.lookup("reg.illegal"),ch,0, 
	 x + 8, currentY[state],1,x, 4, width,
	 height,0xffffff, true,0)) * (cjkCharHeight - 1);

	 drawUpArrow(g,x + (width / 2),
	 screenHeight - 20, 9,0);
	 drawDownArrow(g, x + (width / 2), screenHeight - 14, 9,0);
	 // Left retries from the send screen and right gives up; see handleIllegalKey.
	 drawLeftSoftKey(g, TextLookup.lookup("reg.retry"));
	 drawRightSoftKey(g, TextLookup.lookup("reg.giveup"));

}

/**
 * Same layout as drawIllegal, with the failure text.
 */
private static void drawFailed(Graphics g){
	 int width = screenWidth - 16;
	 int height = screenHeight - 32;
	 int x = (screenWidth / 2) - (width / 2);
	 int ch = (width / cjkCharWidth) - 1;
	 gameMIDlet.drawPanel(g, x, 4, width,
	 height, gameMIDlet.themeColor);

	 currentY[state] = baseY[state]
	 + TOP;
	 currentY[state] += (1 + drawLinesInClip(g,TextLookup.lookup("reg.fail"),ch,0, 
	 x + 8, currentY[state],1,x, 4, width,
	 height,0xffffff, true,0)) * (cjkCharHeight - 1);

	 drawUpArrow(g,x + (width / 2),
	 screenHeight - 20, 9,0);
	 drawDownArrow(g, x + (width / 2), screenHeight - 14, 9,0);
	 drawLeftSoftKey(g, TextLookup.lookup("reg.retry"));
	 drawRightSoftKey(g, TextLookup.lookup("reg.giveup"));

}

/**
 * Shown after a failed send once at least one message has gone out.
 */
private static void drawLackInfo(Graphics g){
	 int width = screenWidth - 16;
	 int height = screenHeight - 32;
	 int x = (screenWidth / 2) - (width / 2);
	 int ch = (width / cjkCharWidth) - 1;
	 gameMIDlet.drawPanel(g, x, 4, width,
	 height, gameMIDlet.themeColor);
	 
	 currentY[state] = baseY[state]
	 + TOP;
	 // Shows the sent and remaining counts; with reg_Num 1 the numbers shown are 1 and 3.
	 String showString = ""+TextLookup.lookup("reg.lack1")+reg_Num + TextLookup.lookup("reg.lack2")+(4-reg_Num) + TextLookup.lookup("reg.lack3");
	 currentY[state] += (1+drawLinesInClip(g,showString,ch,0, 
	 x + 8, currentY[state],1,x, 4, width,
	 height,0xffffff, true,0)) * (cjkCharHeight - 1);

	 drawUpArrow(g,x + (width / 2),
	 screenHeight - 20, 9,0);
	 drawDownArrow(g, x + (width / 2), screenHeight - 14, 9,0);
	 drawLeftSoftKey(g, TextLookup.lookup("reg.fill"));
	 drawRightSoftKey(g, TextLookup.lookup("reg.giveup"));
}

/**
 * Final screen after the fourth send, with only a left soft key.
 */
private static void drawSuccess(Graphics g){
	 int width = screenWidth - 16;
	 int height = screenHeight - 32;
	 int x = (screenWidth / 2) - (width / 2);
	 int ch = (width / cjkCharWidth) - 1;
	 gameMIDlet.drawPanel(g, x, 4, width,
	 height, gameMIDlet.themeColor);

	 currentY[state] = baseY[state]
	 + TOP;
	 currentY[state] += (1 + drawLinesInClip(g,TextLookup.lookup("reg.success"),ch,0, 
	 x + 8, currentY[state],1,x, 4, width,
	 height,0xffffff, true,0)) * (cjkCharHeight - 1);

	 drawUpArrow(g,x + (width / 2),
	 screenHeight - 20, 9,0);
	 drawDownArrow(g, x + (width / 2), screenHeight - 14, 9,0);
	 drawLeftSoftKey(g, TextLookup.lookup("reg.ok"));
	
}
/**
 * Shown while the worker thread sends. It has no soft keys, and onKey has no CONFIRM case, so keys
 * here only set scroll flags.
 */
private static void drawSendConfirm(Graphics g){
	 int width = screenWidth - 16;
	 int height = screenHeight - 32;
	 int x = (screenWidth / 2) - (width / 2);
	 int ch = (width / cjkCharWidth) - 1;
	 gameMIDlet.drawPanel(g, x, 4, width,
	 height, gameMIDlet.themeColor);

	 currentY[state] = baseY[state]
	 + TOP;
	 currentY[state] += (1 + drawLinesInClip(g,TextLookup.lookup("reg.send")+TextLookup.lookup("reg.keep"),ch,0, 
	 x + 8, currentY[state],1,x, 4, width,
	 height,0xffffff, true,0)) * (cjkCharHeight - 1);

	 drawUpArrow(g,x + (width / 2),
	 screenHeight - 20, 9,0);
	 drawDownArrow(g, x + (width / 2), screenHeight - 14, 9,0);
	
}

/**
 * Draws fixed text at y 8 with no scrolling: red before any send, otherwise the count sent so far.
 * The left soft key starts the next send.
 */
private static void drawProgress(Graphics g){
	 int width = screenWidth - 16;
	 int height = screenHeight - 32;
	 int x = (screenWidth / 2) - (width / 2);
	 int ch = (width / cjkCharWidth) - 1;
	 gameMIDlet.drawPanel(g, x, 4, width,
	 height, gameMIDlet.themeColor);

	 switch(reg_Num){
	 	case 0:drawLines(g,TextLookup.lookup("reg.keep"),ch,0, x + 8, 8,0,0xff0000,true,0);break;
	 	default: drawLines(g,TextLookup.lookup("reg.now1")+reg_Num+TextLookup.lookup("reg.now2"),ch,0, x + 8, 8,0,0xffffff,true,0);
	 	}
	 drawLeftSoftKey(g, TextLookup.lookup("reg.goon"));
}

/**
 * Initial screen: left confirms and moves to SENDING, right leaves for the menu.
 */
private static void drawIntro(Graphics g){
	 int width = screenWidth - 16;
	 int height = screenHeight - 32;
	 int x = (screenWidth / 2) - (width / 2);
	 int ch = (width / cjkCharWidth) - 1;
	 gameMIDlet.drawPanel(g, x, 4, width,
	 height, gameMIDlet.themeColor);

	 currentY[state] = baseY[state]
	 + TOP;
	 currentY[state] += (1 + drawLinesInClip(g,TextLookup.lookup("reg.intro"),ch,0, 
	 x + 8, currentY[state],1,x, 4, width,
	 height,0xffffff, true,0)) * (cjkCharHeight - 1);

	 drawUpArrow(g,x + (width / 2),
	 screenHeight - 20, 9,0);
	 drawDownArrow(g, x + (width / 2), screenHeight - 14, 9,0);
	 drawLeftSoftKey(g, TextLookup.lookup("reg.confirm"));
	 drawRightSoftKey(g, TextLookup.lookup("reg.cancel"));
}

/**
 * Runs the current state's handler before updateKeyState, so if the handler changes state, the
 * held flag lands in the new state's slot.
 */
public static void onKey(int key)
 {	 
 	((FullCanvas) midlet.canvas).getGameAction(key);
 	switch(state){
 	case INIT: handleProgressKey(key); break;
 	case SENDING: handleSendKey(key); break;
 	case ILLEGAL: handleIllegalKey(key); break;
 	case FAIL: handleFailedKey(key); break;
 	case COMMIT: handleLackKey(key); break;
 	case SUCC: handleSuccessKey(key); break;
 	 }

 	updateKeyState(key);
 }
/**
 * Right gives up: subState is set to 0, progress is saved, the game is reset and the menu
 * transition plays, in that order. Left returns to SENDING to try again.
 */
private static void handleIllegalKey(int key){
 	 switch (key)
 	 {
 	 case FullCanvas.KEY_SOFT_RIGHT:
		 midlet.canvas.subState = 0;
	 	midlet.saveProgress();
	 	midlet.resetGame();
	 	midlet.playMenuTransition();
	 	 break;

 	 case FullCanvas.KEY_SOFT_LEFT:
 	 state = SENDING;
 	 break;
 	 }
}
 /**
  * Same choices as handleIllegalKey.
  */
 private static void handleFailedKey(int key){
 	 switch (key)
 	 {
 	 case FullCanvas.KEY_SOFT_RIGHT:
 	 	midlet.canvas.subState = 0;
	 	midlet.saveProgress();
	 	midlet.resetGame();
	 	midlet.playMenuTransition();
 	 break;

 	 case FullCanvas.KEY_SOFT_LEFT:
 	 state = SENDING;
 	 break;
 	 }
}
/**
 * Same as handleFailedKey; a retry resumes with the remaining messages, since reg_Num and
 * reg_Status are kept.
 */
private static void handleLackKey(int key){
 	 switch (key)
 	 {
 	 case FullCanvas.KEY_SOFT_RIGHT:
	 	midlet.canvas.subState = 0;
	 	midlet.saveProgress();
	 	midlet.resetGame();
	 	midlet.playMenuTransition();
 	 break;
 	 case FullCanvas.KEY_SOFT_LEFT:
 	 state = SENDING;
 	 break;
 	 }
}
/**
 * Left only sets subState to 0; state stays SUCC.
 */
private static void handleSuccessKey(int key){
 	 switch (key)
 	 {
 	 case FullCanvas.KEY_SOFT_LEFT:
	 midlet.canvas.subState = 0;
 	 break;
 	 }
}

/**
 * Left switches to CONFIRM before starting the worker, so the send notice is painted and further
 * presses are not handled while the worker runs.
 */
private static void handleSendKey(int key){
 	 switch (key)
 	 {
 	 case FullCanvas.KEY_SOFT_LEFT:
 	state = CONFIRM;
 	new Thread(instance).start();
 	 break;
 	 }
}
/**
 * Handles the INIT screen.
 */
private static void handleProgressKey(int key){
 	 switch (key)
 	 {
 	 case FullCanvas.KEY_SOFT_RIGHT:
	 	midlet.canvas.subState = 0;
	 	midlet.saveProgress();
	 	midlet.resetGame();
	 	midlet.playMenuTransition();
 	 break;

 	 case FullCanvas.KEY_SOFT_LEFT:
 	 state = SENDING;
 	 break;
 	 }
}

 /**
  * Maps the key's game action to the held flag of the current state.
  */
 private static void updateKeyState(int key)
 {
 switch (((FullCanvas)midlet.canvas).getGameAction(key))
 {
	 case FullCanvas.UP:
	 case FullCanvas.KEY_NUM2:
	 upHeld[state] = true;
	 break;
 case FullCanvas.DOWN:
	 case FullCanvas.KEY_NUM8:
	 downHeld[state] = true;
	 break;
	}
 	}

/**
 * Advances scrolling by one step of at most 8 pixels.
 */
public static void update(){
scrollList();
}

 /**
  * A released key stops the scroll on every screen.
  */
 public static void resetKeys()
 {
 	 upHeld = new boolean[7];
 	 downHeld = new boolean[7];
 }


 /**
  * Down wins over up. Down moves the text up 8 pixels while its end lies below maxScroll, and up
  * moves it back until baseY reaches 8. Example: maxScroll 180 and currentY 200 allow one step,
  * and the next paint recomputes currentY as 192.
  */
 private static void scrollList()
{
	 if (downHeld[state])
	 {
	 if (currentY[state] > maxScroll)
	 {
	 baseY[state] -= 8;
	 }
	 }
	 else if (upHeld[state])
	 {
	 if (baseY[state] < 8)
	 {
	 baseY[state] += 8;
	 }
 	 }
 	 }

  /**
   * Sends the payload "y" to a fixed SMS address and writes the confirmation record only after
   * send returns, so isConfirmed then suppresses further sends.
   */
  private static void sendConfirmSms(){
  	    String commNo = "sms://" + "5550";
		MessageConnection comm_conn = null;
		try
		{
			comm_conn = (MessageConnection) Connector.open(commNo);
			TextMessage txt_msg = (TextMessage) comm_conn.newMessage(MessageConnection.TEXT_MESSAGE);
			txt_msg.setAddress(commNo);
			txt_msg.setPayloadText("y");
			comm_conn.send(txt_msg);
			saveConfirm();
			System.out.println("confirm Register");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Send Confirm Failed");
			try
			{
				if (comm_conn != null)
					comm_conn.close();

			}
			catch (IOException e1)
			{
				System.out.println("Confirm Comm Close Failed");
			}
			// FAIL when no message has been sent yet, COMMIT otherwise.
			switch(reg_Num){
			case 0: state = FAIL;break;
			default: state = COMMIT;
			}
		}
  }

/**
 * Worker body started by handleSendKey. It sends the message for index reg_Num when reg_Num is at
 * most 3 and its flag is clear, and it goes straight to SUCC once reg_Num is 4. If the flag is
 * already set, state is left unchanged.
 */
public final void run()
{
	

   String commNo = "sms://" + serviceNumber;
	MessageConnection comm_conn = null;
	// Keeps reg_Num inside the four-entry arrays.
	if(reg_Num<=3)
	{
	System.out.println("registering reg_Status[reg_Num]="+reg_Status[reg_Num]);

	if(reg_Status[reg_Num]==false)
	{
	try
	{
		comm_conn = (MessageConnection) Connector
				.open(commNo);
		TextMessage txt_msg = (TextMessage) comm_conn
				.newMessage(MessageConnection.TEXT_MESSAGE);
		txt_msg.setAddress(commNo);

		String theCode="SERVICE_CODE";
		txt_msg.setPayloadText(theCode);
		comm_conn.send(txt_msg);
		// Flag, record and counter are updated in this order, so the record uses the name of the
		// message just sent before reg_Num moves on.
		reg_Status[reg_Num]=true;
		saveRegistration(registrantNames[reg_Num]);
		reg_Num++;
		comm_conn.close();
		System.out.println("Send Success");
		// The confirmation message goes out at most once per device. The "y" record in
		// Syrerix_Confirm suppresses it on later sends and later runs.
		if(isConfirmed()) ;
		else sendConfirmSms();
		// Returns to SENDING for the next message until four have gone out.
		if(reg_Num<4) state = SENDING;
		else state = SUCC;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		System.out.println("Send Failed");
		try
		{
			if (comm_conn != null)
				comm_conn.close();
		}
		catch (IOException e1)
		{
			System.out.println("Comm Close Failed");
		}
		// FAIL if nothing has been sent yet, COMMIT if some messages went out.
		switch(reg_Num){
		case 0: state = FAIL;break;
		default: state = COMMIT;
		}
	}
	}
	}else{
	state = SUCC;
	}


}
}
