/*
 * Drives the main menu with keys and soft keys and follows GameScreen's static currentMenu and
 * selectedItem through reflection. The second test checks that both the exit question and the back
 * key on the splash end the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest
{
	private static int menuAt() throws Exception
	{
		return (Integer) Phone.get(GameScreen.class, null, "currentMenu");
	}

	private static int itemAt() throws Exception
	{
		return (Integer) Phone.get(GameScreen.class, null, "selectedItem");
	}

	@Test
	public void keysMoveOpenSubmenusRunActionsAndGoBack() throws Exception
	{
		Phone.menu();
		Phone.press(Phone.DOWN);
		assertEquals(1, itemAt());
		int typingFrom = (Integer) Phone.field("savedTime");
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		// From item 1, two UPs give 4, so moving up past item 0 wraps to the last item; savedTime
		// also changes along the way.
		assertEquals(4, itemAt());
		assertNotEquals(typingFrom, Phone.field("savedTime"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// Three DOWNs from item 4 wrap to item 2, and FIRE opens menu 4; the left soft key returns
		// to menu 0 with item 2 still selected.
		Phone.press(Phone.FIRE);
		assertEquals(4, menuAt());
		Phone.soft(0);
		assertEquals(0, menuAt());
		assertEquals(2, itemAt());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitState(6);
	}

	@Test
	public void theExitQuestionAndBackOnTheSplashEndTheGame() throws Exception
	{
		Phone.menu();
		// The left soft key on the main menu opens menu 8; DOWN and FIRE answer it and return to
		// menu 0.
		Phone.soft(0);
		assertEquals(8, menuAt());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(0, menuAt());
		Phone.soft(0);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Game.state == Game.STATE_EXIT && MIDletBridge.getCurrentMIDlet() != Application.instance);

		Phone.launch(false);
		Phone.soft(0);
		Phone.waitFor(() -> Game.state == Game.STATE_EXIT && MIDletBridge.getCurrentMIDlet() != Application.instance);
		// Ending from the splash leaves circleRadius negative.
		assertTrue(Game.circleRadius < 0);
	}
}
