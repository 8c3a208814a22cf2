/*
 * Holds the shared static state and helpers behind the screens: screen size, the state fields that
 * GameCanvas reads, a 599-byte save buffer kept in record store "a", labels loaded from resources,
 * a 20-slot image cache, MIDI playback and a circle-wipe transition. init must run first, because
 * it sets canvas, loads the save buffer and labels, and builds the commands. Screens request a new
 * state through pendingState. GameCanvas then runs the wipe and calls switchState.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Game
{
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int fontHeight = font.getHeight();
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * 17 pixels above the bottom edge.
	 */
	public static int bottomY;
	public static GameCanvas canvas;
	public static final byte STATE_EXIT = 10;
	public static final byte STATE_ARCADE = 20;
	public static final byte STATE_MISSION = 21;
	public static int state;
	/**
	 * -1 means no transition is pending; a value of 0 or more starts the wipe and then the switch
	 * in GameCanvas.tick.
	 */
	public static int pendingState;
	/**
	 * Byte 6 nonzero mutes music, byte 7 nonzero stops vibration, and from offset 8 the player
	 * name is kept in writeUTF form.
	 */
	public static byte[] saveData;
	/**
	 * Counts ticks since the last state switch.
	 */
	public static int stateTicks;
	public static int keyCode;
	public static Command leftCommand;
	public static Command rightCommand;
	public static Command okCommand;
	public static Command helpCommand;
	public static Command exitCommand;
	public static Command menuCommand;
	/**
	 * Index 0 holds the left command and index 1 the right; Application.commandAction compares
	 * against index 0.
	 */
	public static Command[] softKeys;
	private static Image[] imageCache;
	private static int[] imageKeys;
	/**
	 * Parallel to imageCache and imageKeys: calls to getImage since each slot was last used,
	 * capped at 65000.
	 */
	private static int[] imageAges;
	private static String[] labels;
	/**
	 * Above 0 while the wipe grows, -1 after it ends; a wipe started while it still holds its
	 * initial 0 grows 0, 20, 40 instead of from 3.
	 */
	public static int circleRadius;

	public static final void init(int width, int height, GameCanvas canvas)
	{
		screenWidth = width;
		screenHeight = height;
		bottomY = screenHeight - 17;
		Game.canvas = canvas;

		saveData = new byte[599];
		// A missing store leaves the buffer all zeros.
		loadRecord();

		loadLabels("command_labels.txt");
		leftCommand = new Command(getLabel(0), Command.BACK, 2);
		rightCommand = new Command(getLabel(1), Command.BACK, 2);
		okCommand = new Command(getLabel(2), Command.SCREEN, 1);
		helpCommand = new Command(getLabel(3), Command.SCREEN, 1);
		exitCommand = new Command(getLabel(4), Command.SCREEN, 1);
		menuCommand = new Command(getLabel(5), Command.SCREEN, 1);
		Game.canvas.setCommandListener(Application.instance);
		// The name is a 2-byte length plus bytes, read from an 18-byte window at offset 8; an
		// empty name or one over 8 characters is replaced by label 4 of the high-score labels,
		// which stay loaded afterward.
		GameScreen.playerName = readString(8, 18).trim();
		if((GameScreen.playerName.length() == 0) || (GameScreen.playerName.length() > 8)) {
			loadLabels("high_scores.txt");
			GameScreen.playerName = getLabel(4);
		}
	}
	
	public static final String readString(int offset, int buffermax) {
		String s = "";
		// The stream stops at offset+buffermax, so a stored length past that window fails, and the
		// result stays "".
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(saveData, offset, buffermax));
		try
		{
			s = dis.readUTF();
			dis.close();
		}
		catch (Exception e)
		{
		}

		return s;
	}
	
	/**
	 * Writes the 2-byte length then the bytes, e.g. "ABC" fills offset to offset+4; a string that
	 * does not fit throws from arraycopy.
	 */
	public static final void writeString(String s, int offset)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		
		try
		{
			dos.writeUTF(s);
			dos.close();
		}
		catch (Exception e)
		{
		}

		byte[] name = bos.toByteArray();
		System.arraycopy(name, 0, saveData, offset, name.length);
	}

	/**
	 * Unregisters the previous pair, registers the new non-null ones and remembers both, so
	 * commandAction can tell left from right.
	 */
	public static final void setSoftKeys(Command left, Command right)
	{
		if (softKeys != null)
		{
			for (int i = softKeys.length - 1; i >= 0; i--) {
				if (softKeys[i] != null) {
					canvas.removeCommand(softKeys[i]);
				}
			}
		}
		if (right != null)
			canvas.addCommand(right);
		if (left != null)
			canvas.addCommand(left);
		if (softKeys == null)
			softKeys = new Command[2];
		softKeys[0] = left;
		softKeys[1] = right;
	}

	/**
	 * Returns the cached image or loads "/<id>.png"; a failed load may return null. A null result
	 * is still stored, but the lookup below requires a non-null slot, so the next call tries to
	 * load again.
	 */
	public static final Image getImage(int imageId)
	{
		if (imageCache == null)
		{
			imageCache = new Image[20];
			imageKeys = new int[imageCache.length];
			imageAges = new int[imageCache.length];
		}
		int matchIndex = 0;
		int purgeIndex = 0;

		for (int i = 0; i < imageCache.length; i++)
		{
			if ((imageKeys[i] == imageId) && (imageCache[i] != null))
			{
				// The hit's age is reset before the increment below, so a hit ends with age 1
				// while every other slot ages by one.
				imageAges[i] = 0;
				matchIndex = i;
			}
			if (imageAges[i] < 65000)
				imageAges[i] += 1;
		}
		// matchIndex defaults to 0, so this check confirms that slot 0 really holds the id.
		if ((imageKeys[matchIndex] == imageId) && (imageCache[matchIndex] != null))
		{
			return imageCache[matchIndex];
		}
		Image loadedImage = null;
		try
		{
			loadedImage = Application.loadImage(imageId);
		}
		catch (Exception exc)
		{
			loadedImage = null;
		}
		
		// on low memory or a failed load, drop the oldest cached images one by one
		if((Runtime.getRuntime().freeMemory() < 20000) || (loadedImage == null)) {
			System.gc();
			Thread.yield();
			
			boolean purging = true;
			while((purging) && ((Runtime.getRuntime().freeMemory() < 20000) || (loadedImage == null))) {
				purging = false;
				for(int i = 0; i < imageCache.length; i++) {
					// The first non-null slot is taken, then any older one replaces it; with ages
					// 3, 9 and 5 the slot aged 9 is freed. The loop ends when memory and the load
					// both succeed or the cache is empty.
					if((imageCache[i] != null) && ((!purging) || (imageAges[matchIndex] < imageAges[i]))) {
						purging = true;
						matchIndex = i;
					}
				}
				if(purging) {
					imageCache[matchIndex] = null;
					System.gc();
					Thread.yield();
					if(loadedImage == null) {
						try {
							loadedImage = Application.loadImage(imageId);
						}
						catch(Exception exc) {
						}
					}
				}
			}
		}
		// Takes the first empty slot; if all 20 are full, the slot of the oldest entry is reused.
		for (purgeIndex = 0; (purgeIndex < imageCache.length) && (imageCache[purgeIndex] != null); purgeIndex++){
			if (imageAges[purgeIndex] > imageAges[matchIndex])
				matchIndex = purgeIndex;
		}
		if (purgeIndex == imageCache.length)
			purgeIndex = matchIndex;
		imageCache[purgeIndex] = loadedImage;
		imageKeys[purgeIndex] = imageId;
		imageAges[purgeIndex] = 0;
		
		return imageCache[purgeIndex];
	}

	/**
	 * Needs at least one earlier getImage call, which creates the arrays.
	 */
	static final void clearImageCache()
	{
		for (int i = 0; i < imageCache.length; i++)
			imageCache[i] = null;
		System.gc();
	}

	public static final byte[] readResource(String resourceName)
	{
		try{
			return Application.loadResource(resourceName);
		}catch (Exception exc){
			return null;
		}
	}

	public static final void loadLabels(String resourceName)
	{
		try {
			// File format is a short count followed by that many UTF strings; labels is replaced
			// only after all are read, so a failed read keeps the previous set.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(readResource(resourceName)));
			String[] newLabels = new String[dis.readShort()];
			System.out.println("Reading "+resourceName);
			System.out.println(newLabels.length);
			
			for (int i = 0; i < newLabels.length; i++)
				newLabels[i] = dis.readUTF();
			labels = newLabels;
		} catch (Exception exc) {
		}
	}

	public static final String getLabel(int labelIndex)
	{
		// Returns null for a bad index or when no labels are loaded.
		if ((labelIndex < 0) || (labels == null) || (labelIndex >= labels.length))
			return null;
		return labels[labelIndex];
	}

	/**
	 * Empty hooks that screens override: GameCanvas calls update once after a switch, tick each
	 * frame, paint on repaint, and the key hooks on input.
	 */
	public void update()
	{
	}

	public void paint(Graphics g)
	{
	}

	public void tick()
	{
	}

	public void onKeyPressed(int key)
	{
	}

	public void onKeyReleased()
	{
	}

	public static final void startCircleWipe()
	{
		circleRadius = 3;
	}

	public static final void drawCircleWipe(Graphics g)
	{
		if (circleRadius > 0) {
			// Fills a white disc centred on the screen.
			g.setColor(16777215);
			g.fillArc(screenWidth / 2 - circleRadius, screenHeight / 2 - circleRadius, 2 * circleRadius, 2 * circleRadius, 0, 360);
		}
	}

	public static final boolean stepCircleWipe()
	{
		// Ends once the diameter reaches the screen diagonal; at 240x320 that needs r of at least
		// 200, so from 3 it grows to 203 and finishes on the eleventh call.
		if (4 * circleRadius * circleRadius >= screenHeight * screenHeight + screenWidth * screenWidth) {
			circleRadius = -1;
			return true;
		}
		circleRadius += 20;
		return false;
	}

	/**
	 * Draws a width x height cell from a sprite sheet by clipping. Anchor bits RIGHT/HCENTER shift x
	 * and BOTTOM/VCENTER shift y. A nonzero flipped draws one-pixel columns mirrored.
	 */
	public static final void drawFrame(Graphics g, Image image, int x, int y, int anchor, int srcX, int srcY, int width, int height, int flipped)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		if ((anchor & Graphics.RIGHT) != 0)
			x -= width - 1;
		else if ((anchor & Graphics.HCENTER) != 0)
			x -= width / 2;
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= height - 1;
		else if ((anchor & Graphics.VCENTER) != 0)
			y -= height / 2;
		if (flipped == 0) {
			g.clipRect(x, y, width, height);
			g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		}
		else {
			for (int ix = width - 1; ix >= 0; ix--) {
				g.setClip(x + ix, y, 1, height);
				// Column ix shows source column srcX+width-1-ix, e.g. with width 4 the leftmost
				// column shows srcX+3.
				g.drawImage(image, x - srcX - width + 1 + 2 * ix, y - srcY, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Restores the caller's clip, which both branches changed.
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public static final void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int outlineColor, int innerColor)
	{
		g.setColor(outlineColor);

		// Draws four copies offset one pixel up, down, left and right, then the text in innerColor
		// on top.
		for (int ix = x - 1; ix <= x + 1; ix++) {
			for (int iy = y - 1; iy <= y + 1; iy++)
				if (((ix == x) && (iy != y)) || ((ix != x) && (iy == y)))
					g.drawString(text, ix, iy, anchor);
		}
		g.setColor(innerColor);
		g.drawString(text, x, y, anchor);
	}

	private static Random random = new Random();
	public static final void saveRecord(){
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore("a", true);
			// The newest record id, one below getNextRecordID, is overwritten, so the store keeps
			// one current save.
			if (rs.getNumRecords() > 0)
				rs.setRecord(rs.getNextRecordID() - 1, saveData, 0, saveData.length);
			else
				rs.addRecord(saveData, 0, saveData.length);
		}catch (Exception exc){
		}
		try{
			rs.closeRecordStore();
		}catch (Exception exc){
		}
	}

	private final static void loadRecord() {
		try {
			RecordStore rs = RecordStore.openRecordStore("a", false);
			byte[] rms = rs.getRecord(rs.getNextRecordID() - 1);
			rs.closeRecordStore();
			// A shorter stored record leaves the rest of the buffer unchanged.
			for (int i = Math.min(saveData.length, rms.length) - 1; i >= 0; i--)
				saveData[i] = rms[i];
		}
		catch(Exception exc) {
		}
	}

	private static javax.microedition.media.Player player;
	public static int currentTrack;
	/**
	 * Always reloads "<i>.mid" and restarts it, even when i is already playing.
	 */
	public static final void playMidi(int i) {
		if(saveData[6/*I_NO_SOUND*/] != 0) {
			return;
		}
		
		try {
			Game.stopMusic();
			Game.player = javax.microedition.media.Manager.createPlayer(new ByteArrayInputStream(Application.loadResource(i+".mid")),"audio/midi");
			Game.player.realize();
			Game.player.start();
			Game.currentTrack = i;
		}catch(Exception e){
		}
	}
	public static final void playTrack(int i) {
		if(saveData[6/*I_NO_SOUND*/] != 0) {
			return;
		}
		
		try {
			// States above REALIZED (PREFETCHED, STARTED) let the same track resume instead of
			// reloading.
			if((Game.currentTrack == i) && (Game.player != null) && (Game.player.getState() > javax.microedition.media.Player.REALIZED)) {
				if((Game.player.getState() != javax.microedition.media.Player.STARTED)){
					Game.player.start();
				}
				return;
			}
			Game.stopMusic();
			Game.player = javax.microedition.media.Manager.createPlayer(new ByteArrayInputStream(Application.loadResource(i+".mid")),"audio/midi");
			Game.player.realize();
			Game.player.start();
			Game.currentTrack = i;
		}catch(Exception e){
		}
	}
	public static final void playTrackUnlessSilent(int i) {
		if(saveData[6/*I_NO_SOUND*/] != 0) {
			return;
		}
		
		// Track 7 is never played through this path.
		if(i == 7) return;
		try {
			if((Game.currentTrack == i) && (Game.player != null) && (Game.player.getState() > javax.microedition.media.Player.REALIZED)) {
				if((Game.player.getState() != javax.microedition.media.Player.STARTED)){
					Game.player.start();
				}
				return;
			}
			Game.stopMusic();
			Game.player = javax.microedition.media.Manager.createPlayer(new ByteArrayInputStream(Application.loadResource(i+".mid")),"audio/midi");
			Game.player.realize();
			Game.player.start();
			Game.currentTrack = i;
		}catch(Exception e){
		}
	}
	public static final void stopMusic() {
		if(Game.player != null) {
			try {
				// The player reference stays set; its state is then CLOSED, below REALIZED, so a
				// later playTrack loads the file again.
				Game.player.deallocate();
				Game.player.close();
			}catch(Exception e) {
			}
		}
	}

	public static final void stopMusicOnEvent(int i) {
		Game.stopMusic();
	}

	public static final int randomInt(int i) {
		// Bounds of zero or less give 0; otherwise the result is the absolute random value modulo
		// i.
		if (i <= 0) return 0;
		
		return Math.abs(random.nextInt()) % i;
	}
	
	public static final void vibrate(){
		try{
			GameScreen2.refreshRequested = true;
			// Byte 7 nonzero turns vibration off, but refreshRequested is still set.
			if(saveData[7/*I_NO_VIBRATE*/] == 0) {
				Display.getDisplay(Application.instance).vibrate(500);
			}
		}catch(Exception e){
		}
	}
	
	public static final void stopVibrate(){
		try{
			// A duration of 0 stops any vibration that is running.
			Display.getDisplay(Application.instance).vibrate(0);
		}catch(Exception e){
		}
	}
}
