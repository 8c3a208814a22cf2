import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
	private static Game screen;

	/**
	 * State 0 is the first state, so startup builds a GameScreen.
	 */
	public final void start()
	{
		Game.init(getWidth(), getHeight(), this);
		Game.pendingState = 0;
		switchState();
	}

	public final void switchState()
	{
		Game.state = Game.pendingState;
		Game.pendingState = -1;
		switch (Game.state)
		{
		// The exit state falls through into building a GameScreen, so screen is never null while
		// the MIDlet is being destroyed.
		case Game.STATE_EXIT:
			Application.instance.notifyDestroyed();
		default:
			screen = new GameScreen();
			break;
		case Game.STATE_2_STAGE1:
		case Game.STATE_2_STAGE2:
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
		// A requested state switch only takes effect after the circle wipe has grown to cover the
		// screen.
		if (Game.pendingState >= 0) {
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
		// Number keys override the platform mapping: 2/4/6/8 give UP/LEFT/RIGHT/DOWN, 5 and the
		// right soft key give FIRE, and diagonals give 0, which falls back to the raw key code.
		switch (keyCode)
		{
		default:
			break;
		case 49:
		case 51:
		case 55:
		case 57:
			action = 0;
			break;
		case 52:
			action = 2;
			break;
		case 54:
			action = 5;
			break;
		case 50:
			action = 1;
			break;
		case 56:
			action = 6;
			break;
		case 42:
			action = 42;
			break;
		case 35:
			action = 35;
			break;
		case 53:
		case -21:
			action = 8;
		}
		if (action == 0)
			action = keyCode;
		return action;
	}

	public final void keyPressed(int keyCode)
	{
		int action;
		// Key presses are ignored while a wipe is drawn.
		if (Game.circleRadius > 0) {
			return;
		}
		Game.keyCode = (action = getGameAction(keyCode));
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

	/**
	 * Held keys are cleared on resume so a key released while hidden does not stay pressed.
	 */
	public final void showNotify()
	{
		Game.keyCode = 0;
		Actor.keyCode = 0;
		Application.paused = false;
	}
}
