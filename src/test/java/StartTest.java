/*
 * Launches the application twice, checking that two splash screens with distinct centre colours
 * lead to state 2, where soft key 1 requests state 100 and soft key 0 requests exit; the second
 * run presses FIRE instead of waiting.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashesLeadToTheTitlePanelWhoseSoftKeysOpenTheMenuOrAskForExit() throws Exception
	{
		Phone.launch(false);
		Phone.waitFor(() -> Display.getDisplay(Application.instance).getCurrent() == Game.canvas);
		assertEquals(0x283C8C, Phone.pixel(Phone.screen(), Game.screenWidth / 2, Game.screenHeight / 2));
		Phone.waitState(1);
		assertEquals(0x8C283C, Phone.pixel(Phone.screen(), Game.screenWidth / 2, Game.screenHeight / 2));
		Phone.waitState(2);
		Phone.soft(1);
		// Either field is accepted, so the check passes whether the switch is still pending or
		// already applied.
		Phone.waitFor(() -> Game.pendingState == 100 || Game.state == 100);

		Phone.launch(false);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitState(2);
		Phone.soft(0);
		Phone.waitFor(() -> Game.pendingState == Game.STATE_EXIT || Game.state == Game.STATE_EXIT);
	}
}
