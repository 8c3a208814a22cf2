/*
 * Runs a MIDlet whose constructor builds the GameCanvas, and that canvas sets up Game and the
 * first screen before startApp. startApp shows the canvas and starts a thread on run, which ticks
 * the canvas at most once per frameDelay. The static stopped and paused flags are shared with
 * destroyApp and with the canvas's hide and show notifications. Static helpers load jar resources
 * and images by numeric id.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Application extends MIDlet implements Runnable, CommandListener
{
	/**
	 * Set in the constructor; the static loaders and Game reach the jar and the Display through
	 * it.
	 */
	public static Application instance;

	private GameCanvas canvas;
	private static boolean stopped;
	/**
	 * Set and cleared by GameCanvas.hideNotify and showNotify; while true, run skips ticks but
	 * keeps sleeping.
	 */
	public static boolean paused;
	private boolean started = false;

	private static int frameDelay = 100;

	public Application()
	{
		instance = this;
		stopped = false;
		canvas = new GameCanvas();
		// Game.init runs here, so Game.canvas is already set when startApp calls showNotify.
		canvas.start();
	}

	public final void run()
	{
		long t = System.currentTimeMillis();
		while (!stopped)
		{
			if (!paused)
			{
				canvas.tick();
				// t is taken before the 20 ms sleep, so the sleep counts inside the window; with
				// t=1000 and a tick ending at 1030, the wait lasts until 1100.
				while (t + frameDelay > System.currentTimeMillis())
					Thread.yield();
				t = System.currentTimeMillis();
			}
			try
			{
				Thread.sleep(20);
			}
			catch (Exception ignored)
			{
			}
			Thread.yield();
		}
	}

	public final void startApp()
		throws MIDletStateChangeException
	{
		// startApp can be called again after a pause, so only the first call creates the loop
		// thread.
		if (!started)
		{
			paused = false;
			started = true;
			Display.getDisplay(this).setCurrent(this.canvas);
			new Thread(this).start();
			Game.canvas.showNotify();
		}
	}

	public final void pauseApp()
	{
		Game.canvas.hideNotify();
	}

	public final void destroyApp(boolean unconditional)
		throws MIDletStateChangeException
	{
		stopped = true;
	}

	/**
	 * Soft keys map to synthetic key codes: the left command sends -20, any other command sends
	 * -21, which getGameAction turns into FIRE.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if (Game.softKeys != null)
		{
			if (command == Game.softKeys[0])
			{
				this.canvas.keyPressed(-20);
			}
			else
			{
				this.canvas.keyPressed(-21);
			}
		}
	}

	public static final byte[] loadResource(String resourceName)
		throws Exception
	{
		// Names resolve from the jar root, e.g. "1.mid" becomes "/1.mid".
		if (resourceName.charAt(0) != '/')
			resourceName = new StringBuffer().append('/').append(resourceName).toString();
		InputStream in = instance.getClass().getResourceAsStream(resourceName);
		int bytesRead = 0;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads until read returns -1; a missing resource gives a null stream and the exception
		// reaches the caller.
		while (bytesRead >= 0)
			if ((bytesRead = in.read(buffer, 0, buffer.length)) > 0)
				out.write(buffer, 0, bytesRead);
		in.close();
		return out.toByteArray();
	}

	public static final Image loadImage(int imageId)
		throws Exception
	{
		// Id 12 loads "/12.png".
		return Image.createImage(new StringBuffer().append("/").append(imageId).append(".png").toString());
	}
}
