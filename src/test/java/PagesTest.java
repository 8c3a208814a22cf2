/*
 * Opens two read-only pages from the main menu. It checks that the text page wraps to screenWidth
 * - 2 and scrolls one line per key, and that the score table draws stored names and right-aligned
 * scores in colour 0x94AEB5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PagesTest
{
	@Test
	public void aTextPageWrapsScrollsAndGoesBack() throws Exception
	{
		Phone.menu();
		Phone.choose(2, 0);
		Phone.waitState(6);
		String[] lines = (String[]) Phone.field("lines");
		// The text has more lines than fit in screenHeight - 10, so scrolling has room: DOWN,
		// DOWN, UP leaves the offset at 1.
		assertTrue(lines.length > (Game.screenHeight - 10) / (Game.fontHeight + 1));
		for (String line : lines)
			assertTrue(line, Game.font.stringWidth(line) <= Game.screenWidth - 2);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.UP);
		assertEquals(1, Phone.field("scrollOffset"));
		Phone.press(Phone.FIRE);
		Phone.waitState(100);
	}

	@Test
	public void aHighScoreTableShowsTheStoredNamesAndScores() throws Exception
	{
		Phone.menu();
		// These three bytes, lowest first, make 0x01E240 = 123456, the first score of the second
		// table; "Zed" goes into its first name.
		Game.saveData[26 + 15] = 0x40;
		Game.saveData[26 + 15 + 1] = (byte) 0xE2;
		Game.saveData[26 + 15 + 2] = 0x01;
		Game.writeString("Zed", 56 + 90);
		Phone.choose(1, 1);
		Phone.waitState(8);
		assertEquals("Arcade high scores", Phone.field("title"));
		Image image = Phone.screen();
		// The rows are laid out with spacing (screenHeight - 6 × fontHeight) / 7, and the first
		// entry's row starts at 2 × spacing + fontHeight.
		int spacing = (Game.screenHeight - 6 * Game.fontHeight) / 7, row = 2 * spacing + Game.fontHeight;
		int wide = Game.font.stringWidth("123456"), narrow = Game.font.stringWidth("0");
		assertTrue(Phone.shows(image, 0x94AEB5, 0, row, Game.screenWidth / 2, Game.fontHeight));
		assertTrue(Phone.shows(image, 0x94AEB5, Game.screenWidth - wide, row, wide - narrow - 2, Game.fontHeight));
		row += spacing + Game.fontHeight;
		// The second row has no name, but a single narrow digit shows at the right edge, one pixel
		// in.
		assertFalse(Phone.shows(image, 0x94AEB5, 0, row, Game.screenWidth / 2, Game.fontHeight));
		assertTrue(Phone.shows(image, 0x94AEB5, Game.screenWidth - narrow - 1, row, narrow, Game.fontHeight));
		Phone.press(Phone.FIRE);
		Phone.waitState(100);
	}
}
