/*
 * Runs GameScreen's private menu reader and text wrapper through reflection on a fresh GameScreen.
 * The single launch in start sets Game.font and the screen size, which the wrapper measures
 * against.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuRulesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.launch(false);
	}

	/**
	 * wrapText returns nothing; it leaves its result in the field lines, which is read back here.
	 */
	private static String[] wrap(String text) throws Exception
	{
		GameScreen screen = new GameScreen();
		Method method = GameScreen.class.getDeclaredMethod("wrapText", String.class);
		method.setAccessible(true);
		method.invoke(screen, text);
		return (String[]) Phone.get(GameScreen.class, screen, "lines");
	}

	@Test
	public void submenusTakeTheNextNumbersInReadingOrderAndOptionMenusAreMarkedBelowMinus20() throws Exception
	{
		GameScreen screen = new GameScreen();
		byte[] bytes = {0, -1, 1, -22, 2, 0, 3, 0, 4, -1, 5, 7};
		Method method = GameScreen.class.getDeclaredMethod("readMenu", DataInputStream.class, int.class);
		method.setAccessible(true);
		// The stream holds byte pairs and 2 is the first menu's item count; the expected array
		// gives each pair, in reading order, to the menu the reader assigns.
		method.invoke(screen, new DataInputStream(new ByteArrayInputStream(bytes)), 2);
		int[][][] menus = (int[][][]) Phone.get(GameScreen.class, screen, "menuData");
		assertArrayEquals(new int[][][] {{{0, -1}, {4, -3}}, {{1, -22}}, {{2, 0}, {3, 0}}, {{5, 7}}}, menus);
	}

	@Test
	public void textBreaksAtTheLastSpaceThatFitsAtNewlinesAndInsideAWordTooLong() throws Exception
	{
		String words = "";
		for (int i = 0; i < 30; i++)
			words += " word" + i;
		// The leading spaces and the newline test trimming and the forced break; the thirty words
		// after them test filling lines up to screenWidth - 2.
		String[] lines = wrap("  First line\n" + words.trim());
		assertEquals("First line", lines[0]);
		String joined = "";
		for (int i = 1; i < lines.length; i++) {
			assertTrue(Game.font.stringWidth(lines[i]) <= Game.screenWidth - 2);
			if (i + 1 < lines.length)
				assertTrue(Game.font.stringWidth(lines[i] + " " + lines[i + 1].split(" ")[0]) > Game.screenWidth - 2);
			joined += " " + lines[i];
		}
		assertEquals(words, joined);

		// A hundred m's hold no space, so the wrapper has to cut inside the word, filling the
		// first line until one more m would not fit.
		String word = "";
		for (int i = 0; i < 100; i++)
			word += "m";
		lines = wrap(word);
		assertTrue(lines.length > 1);
		assertEquals(word, String.join("", lines));
		assertTrue(Game.font.stringWidth(lines[0]) <= Game.screenWidth - 2);
		assertTrue(Game.font.stringWidth(lines[0] + "m") > Game.screenWidth - 2);
	}
}
