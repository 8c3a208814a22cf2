import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs the game in MicroEmulator's headless mode and plays it the way a player does,
 * through key presses and soft keys, waiting on the game's own ticks.
 */
public final class Phone
{
	/** Key codes of the phone's keypad: 2, 8, 4, 6 and 5. */
	public static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6,
			FIRE = Canvas.KEY_NUM5;

	private static boolean started;

	/** Starts the MIDlet, or starts it again after ending the running one; keepStore keeps the record store. */
	public static void launch(boolean keepStore) throws Exception
	{
		Application old = Application.instance;
		if (!started) {
			started = true;
			// Headless, with the system class loader, so the tests see the same statics as the
			// game.
			Headless.main(new String[] {"--usesystemclassloader", "Application"});
		} else {
			// A game whose thread died can stop in a wipe: the next one then finishes it.
			within(3000, () -> Game.circleRadius <= 0 && Game.pendingState < 0);
			// The MIDlet is ended only when the game has not exited by itself.
			if (Game.state != Game.STATE_EXIT)
				MIDletBridge.notifyDestroyed();
			Thread.sleep(300);
			if (!keepStore) {
				try {
					// Fails when there is no store yet; that is ignored.
					RecordStore.deleteRecordStore("a");
				} catch (Exception e) {
				}
			}
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		// A new instance, not the old one still set, back at state 0.
		waitFor(() -> Application.instance != null && Application.instance != old && Game.state == 0);
	}

	/**
	 * Launches afresh and goes through the splashes and the title panel to the main menu's first
	 * entry; the menu keeps its place in statics, as on a phone that runs the game again in one VM.
	 */
	public static void menu() throws Exception
	{
		launch(false);
		press(FIRE);
		press(FIRE);
		waitState(2);
		press(FIRE);
		waitState(100);
		// The menu keeps its place in statics across launches, so it is steered back to menu 0,
		// entry 0.
		while ((Integer) get(GameScreen.class, null, "currentMenu") != 0)
			soft(0);
		while ((Integer) get(GameScreen.class, null, "selectedItem") != 0)
			press(UP);
	}

	/** Moves down to each entry in turn and presses fire on it. */
	public static void choose(int... entries) throws Exception
	{
		for (int entry : entries) {
			while ((Integer) get(GameScreen.class, null, "selectedItem") != entry)
				press(DOWN);
			press(FIRE);
		}
	}

	/** Holds a key until the game has ticked twice, then lets it go. */
	public static void press(int key) throws Exception
	{
		hold(key, 2);
	}

	public static void hold(int key, int ticks) throws Exception
	{
		// A key sent during a wipe or before the state ticks would be missed.
		settle();
		Game.canvas.keyPressed(key);
		ticks(ticks);
		Game.canvas.keyReleased(key);
	}

	/** Presses the left (0) or right (1) soft key. */
	public static void soft(int side) throws Exception
	{
		settle();
		// Soft keys reach the game as commands, not key codes.
		Application.instance.commandAction(Game.softKeys[side], Game.canvas);
		ticks(2);
	}

	public static void ticks(int n) throws Exception
	{
		// Counts changes of stateTicks, not their size: several ticks between polls count once, so
		// at least n ticks pass.
		int[] seen = {Game.stateTicks, 0};
		waitFor(() -> {
			if (Game.stateTicks != seen[0]) {
				seen[0] = Game.stateTicks;
				seen[1]++;
			}
			return seen[1] >= n;
		});
	}

	/** Waits until no state switch is under way and the current state has ticked. */
	public static void settle() throws Exception
	{
		// circleRadius above 0 means a wipe is drawing; pendingState 0 or more means a switch is
		// queued.
		waitFor(() -> Game.circleRadius <= 0 && Game.pendingState < 0);
		ticks(2);
	}

	public static void waitState(int state) throws Exception
	{
		waitFor(() -> Game.state == state);
		settle();
	}

	/** Waits for the name form, puts the name in its field and presses its command. */
	public static Form name(String name) throws Exception
	{
		waitFor(() -> Display.getDisplay(Application.instance).getCurrent() instanceof Form);
		Form form = (Form) Display.getDisplay(Application.instance).getCurrent();
		((TextField) form.get(1)).setString(name);
		((GameScreen) current()).commandAction(Game.helpCommand, form);
		return form;
	}

	/** Paints the current screen into an image the size of the canvas. */
	public static Image screen()
	{
		Image image = Image.createImage(Game.screenWidth, Game.screenHeight);
		Game.canvas.paint(image.getGraphics());
		return image;
	}

	/** Whether any pixel in the rectangle is near the colour (text is drawn smoothed). */
	public static boolean shows(Image image, int colour, int x, int y, int width, int height)
	{
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, x, y, width, height);
		for (int i = 0; i < rgb.length; i++) {
			int near = 0;
			for (int shift = 0; shift < 24; shift += 8)
				if (Math.abs(((rgb[i] >> shift) & 0xFF) - ((colour >> shift) & 0xFF)) < 0x20)
					near++;
			if (near == 3)
				return true;
		}
		return false;
	}

	/** The screen object that GameCanvas runs now. */
	public static Game current() throws Exception
	{
		return (Game) get(GameCanvas.class, null, "screen");
	}

	/** A score as saveData keeps it: three bytes from the offset, lowest first. */
	public static int stored(int offset)
	{
		int value = 0;
		for (int i = 0; i < 3; i++)
			value += (Game.saveData[offset + i] & 0xFF) << (8 * i);
		return value;
	}

	/** Reads a field of the screen object that GameCanvas runs now. */
	public static Object field(String name) throws Exception
	{
		return get(current().getClass(), current(), name);
	}

	/** Reads a field the game keeps to itself: a static one when object is null. */
	public static Object get(Class<?> type, Object object, String name) throws Exception
	{
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	public static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha dropped so the result compares with plain 0xRRGGBB colours.
		return rgb[0] & 0xFFFFFF;
	}

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	public static void waitFor(Condition condition) throws Exception
	{
		// Twenty seconds; the state in the message shows where the game stopped.
		if (!within(20000, condition))
			throw new AssertionError("timed out in state " + Game.state);
	}

	public static boolean within(long millis, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				return false;
			// Polls every 5 ms.
			Thread.sleep(5);
		}
		return true;
	}
}
