/*
 * Checks that the options screen and the play-menu selector write saveData as soon as a key
 * changes them, and that the values survive a relaunch that keeps the store. The name form is
 * seeded with "Player", rejects a blank name and saves a new one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class OptionsTest
{
	@Test
	public void optionsCycleAreSavedAtOnceAndOutliveARestart() throws Exception
	{
		Phone.menu();
		Phone.choose(3, 0);
		assertEquals(1, Game.saveData[6]);
		// RIGHT turns saveData[6] from 1 to 0, and LEFT on the next line sets saveData[7] to 1.
		Phone.press(Phone.RIGHT);
		assertEquals(0, Game.saveData[6]);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT);
		assertEquals(1, Game.saveData[7]);
		Phone.soft(0);
		Phone.choose(0, 2);
		assertEquals(1, Game.saveData[2]);
		// Two LEFTs from 1 give 2, so the values wrap round. Once FIRE has been pressed, LEFT no
		// longer changes it.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		assertEquals(2, Game.saveData[2]);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT);
		assertEquals(2, Game.saveData[2]);

		Phone.launch(true);
		assertEquals(2, Game.saveData[2]);
		assertEquals(0, Game.saveData[6]);
		assertEquals(1, Game.saveData[7]);
	}

	@Test
	public void theNameFormKeepsAnEmptyNameAndSavesANewOne() throws Exception
	{
		Phone.menu();
		Phone.choose(3, 2);
		Phone.waitFor(() -> Display.getDisplay(Application.instance).getCurrent() instanceof Form);
		assertEquals("Player", ((TextField) ((Form) Display.getDisplay(Application.instance).getCurrent()).get(1)).getString());
		// A name of one space leaves the same form showing, so a blank name is not taken.
		Form form = Phone.name(" ");
		assertSame(form, Display.getDisplay(Application.instance).getCurrent());
		Phone.name("Ann");
		assertEquals(100, Game.state);

		Phone.launch(true);
		assertEquals("Ann", GameScreen.playerName);
	}
}
