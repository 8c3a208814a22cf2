/*
 * Drives the state machine on screen. start sets up Game and builds the first screen. Each tick
 * advances the current screen and, while a new state is pending, steps the circle wipe and
 * switches screens when it finishes. Painting draws the screen and then the wipe over it. Keys are
 * turned into game actions and passed to the screen, and visibility changes set
 * Application.paused.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
	private static Game screen;

	public final void start()
	{
		Game.init(getWidth(), getHeight(), this);
		// Pending state 0 makes the first switch build a GameScreen.
		Game.pendingState = 0;
		switchState();
	}

	public final void switchState()
	{
		Game.state = Game.pendingState;
		Game.pendingState = -1;
		switch (Game.state)
		{
		case Game.STATE_EXIT:
			Application.instance.notifyDestroyed();
		default:
			screen = new GameScreen();
			break;
		// States 20 and 21 get GameScreen2; every other value gets GameScreen.
		case Game.STATE_ARCADE:
		case Game.STATE_MISSION:
			screen = new GameScreen2();
		}
		// keyCode and stateTicks are reset after the new screen's update, so each state starts
		// counting from zero with no key held.
		screen.update();
		Game.keyCode = 0;
		Game.stateTicks = 0;
	}

	public final void tick()
	{
		Game.stateTicks += 1;
		screen.tick();
		if (Game.pendingState >= 0) {
			// stepCircleWipe leaves -1 when it finishes, so the next request starts again at
			// radius 3.
			if (Game.circleRadius < 0)
				Game.startCircleWipe();
			else if (Game.stepCircleWipe()) {
				switchState();
			}
		}
		repaint();
	}

	public final void paint(Graphics g)
	{
		g.setFont(Game.font);
		g.setColor(0);
		screen.paint(g);

		if (Game.circleRadius > 0) {
			Game.drawCircleWipe(g);
		}
		g.setColor(65535);
	}

	public final int getGameAction(int keyCode)
	{
		int action = 0;
		try {
			action = super.getGameAction(keyCode);
		}
		catch (Exception exc) {
			action = 0;
		}
		// Keys 1, 3, 7 and 9 are cleared; 2, 4, 6 and 8 become directions; 5 and the right soft
		// key's -21 become FIRE. Star and pound return their own codes, and any action still 0
		// falls back to the raw code, as -20 does unless the platform maps it.
		switch (keyCode)
		{
		default:
			break;
		case KEY_NUM1:
		case KEY_NUM3:
		case KEY_NUM7:
		case KEY_NUM9:
			action = 0;
			break;
		case KEY_NUM4:
			action = LEFT;
			break;
		case KEY_NUM6:
			action = RIGHT;
			break;
		case KEY_NUM2:
			action = UP;
			break;
		case KEY_NUM8:
			action = DOWN;
			break;
		case KEY_STAR:
			action = KEY_STAR;
			break;
		case KEY_POUND:
			action = KEY_POUND;
			break;
		case KEY_NUM5:
		case -21:
			action = FIRE;
		}
		if (action == 0)
			action = keyCode;
		return action;
	}

	public final void keyPressed(int keyCode)
	{
		// Input is dropped while the wipe covers the screen.
		if (Game.circleRadius > 0) {
			return;
		}
		int action = getGameAction(keyCode);
		Game.keyCode = action;
		screen.onKeyPressed(action);
	}

	public final void keyReleased(int keyCode)
	{
		Game.keyCode = 0;
		screen.onKeyReleased();
	}

	public final void hideNotify()
	{
		Application.paused = true;
	}

	public final void showNotify()
	{
		// Clears a key that may have been held when the canvas was hidden.
		Game.keyCode = 0;
		Application.paused = false;
	}
}
