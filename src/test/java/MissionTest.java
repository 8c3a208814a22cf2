/*
 * Plays the mission mode, starting from its map. map seeds saveData with the finished count and
 * each finished mission's record, then opens the map; play moves to a mission, waits for the zoom,
 * opens the briefing and starts play; reachTheTop ends a level by walking up. The tests check map
 * movement and briefing scroll, the tally and unlock after a win, supplies and score carried to
 * the next mission, the sixth mission's gunship, and name entry after the last mission.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionTest
{
	/**
	 * Opens the mission map at its first mission, with the music off and the given number of
	 * missions finished, each having left the player at full health and shield.
	 */
	static void map(int finished) throws Exception
	{
		Phone.menu();
		Game.saveData[6] = 1;
		Game.saveData[236] = (byte) finished;
		for (int i = 0; i < finished; i++) {
			// Each record is seven bytes from 347; 10 goes into its first and third bytes and 2
			// into its seventh, the places MissionRulesTest finds health, shield and mode.
			Game.saveData[347 + 7 * i] = 10;
			Game.saveData[347 + 7 * i + 2] = 10;
			Game.saveData[347 + 7 * i + 6] = 2;
		}
		Phone.choose(0, 0);
		Phone.waitState(11);
		// The map may open on another mission, so RIGHT is pressed until index 0 is reached.
		while (GameScreen.missionIndex != 0)
			Phone.press(Phone.RIGHT);
	}

	/** From the map: moves right to the mission, zooms in, opens the briefing and plays it past its title. */
	static Actor play(int mission) throws Exception
	{
		while (GameScreen.missionIndex != mission)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		// FIRE is not pressed again until the zoom has reached menuWidth.
		Phone.waitFor(() -> Phone.field("zoom").equals(Phone.field("menuWidth")));
		Phone.press(Phone.FIRE);
		Phone.waitState(14);
		Phone.press(Phone.FIRE);
		// Missions play in state 21, where the arcade plays in 20.
		Phone.waitFor(() -> Game.state == 21 && Phone.current() instanceof GameScreen2 && (Boolean) Phone.field("running"));
		if ((Boolean) Phone.field("showingTitle"))
			Phone.press(Phone.FIRE);
		Phone.waitFor(() -> !(Boolean) Phone.field("showingTitle"));
		return GameScreen2.player;
	}

	/** Puts the player near the top of the level and walks up until the level ends. */
	static void reachTheTop(Actor player) throws Exception
	{
		ArcadeTest.freeze(() -> {
			// This puts the player half the level width less 5 across and 80 down. The three ticks
			// let that take effect before UP is held; endTimer stays -1 until the level ends.
			player.posX = GameScreen2.levelWidth / 2 - 5;
			player.posY = 80;
			return true;
		});
		Phone.ticks(3);
		Game.canvas.keyPressed(Phone.UP);
		Phone.waitFor(() -> GameScreen2.endTimer >= 0);
		Game.canvas.keyReleased(Phone.UP);
	}

	@Test
	public void theMapMovesAmongUnlockedMissionsAndTheBriefingPagesPlaysAndGoesBack() throws Exception
	{
		map(3);
		// With three missions finished, LEFT from index 0 wraps to 3, the last one open, and RIGHT
		// wraps back to 0.
		Phone.press(Phone.LEFT);
		assertEquals(3, GameScreen.missionIndex);
		Phone.press(Phone.RIGHT);
		assertEquals(0, GameScreen.missionIndex);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.field("zoom").equals(Phone.field("menuWidth")));
		Phone.press(Phone.FIRE);
		Phone.waitState(14);
		String[] lines = (String[]) Phone.field("lines");
		assertEquals("Mission 02", lines[0]);
		// page is the number of lines that fit the screen, less 2; DOWN scrolls the briefing by a
		// whole page, and UP goes back to 0.
		int page = Game.screenHeight / (Game.fontHeight + 1) - 2;
		assertTrue(lines.length > page);
		Phone.press(Phone.DOWN);
		assertEquals(page, Phone.field("scrollOffset"));
		Phone.press(Phone.UP);
		assertEquals(0, Phone.field("scrollOffset"));
		// The soft key goes back from the briefing to the map, and from the map to the menu;
		// choose(0) reopens the map.
		Phone.soft(0);
		Phone.waitState(11);
		Phone.soft(0);
		Phone.waitState(100);
		Phone.choose(0);
		Phone.waitState(11);
		play(1);
		assertEquals(1, GameScreen2.stats[1]);
		assertTrue(GameScreen2.levelWidth < Game.screenWidth - 30);
	}

	@Test
	public void aWonMissionIsTalliedUnlocksTheNextAndHandsOnTheSupplies() throws Exception
	{
		map(0);
		Actor player = play(0), next;
		int bottom = GameScreen2.scrollY;
		ArcadeTest.freeze(() -> {
			player.health = 7;
			player.shield = 4;
			player.counts[3] = 9;
			player.posY = 46;
			return true;
		});
		Phone.ticks(3);
		// Moving the player up to y 46 scrolls the view, so scrollY drops below its starting
		// value; the level has not ended yet.
		assertTrue(GameScreen2.scrollY < bottom);
		assertEquals(-1, GameScreen2.endTimer);
		reachTheTop(player);
		Phone.waitFor(() -> "Mission completed!".equals(Phone.field("message")));
		Phone.waitState(12);
		Phone.waitFor(() -> (Integer) Phone.field("textIndex") > 0);
		Phone.press(Phone.FIRE);
		assertEquals(GameScreen2.score, Phone.field("score"));
		Phone.press(Phone.FIRE);
		Phone.waitState(11);
		// The win moves the map on to mission 1, raises the finished count to 1 and stores the
		// mission's score.
		assertEquals(1, GameScreen.missionIndex);
		assertEquals(1, Game.saveData[236]);
		assertEquals(GameScreen2.score, GameScreen.getScore(0));
		int score = GameScreen2.score;
		next = play(1);
		// The health, shield, counts[3] and score set before the win come through into mission 1.
		assertEquals(7, next.health);
		assertEquals(4, next.shield);
		assertEquals(9, next.counts[3]);
		assertEquals(score, GameScreen2.score);

		ArcadeTest.fall();
		// A death during a mission gives no bonus, and FIRE returns to the map.
		assertFalse(GameScreen2.bonusPending);
		Phone.press(Phone.FIRE);
		Phone.waitState(11);
	}

	@Test
	public void theSixthMissionEndsWithItsGunshipAndTheLastOneWithItsEndingAndANameForTableSeven() throws Exception
	{
		map(12);
		play(5);
		ArcadeTest.freeze(() -> {
			// The player is placed 60 below the level's midline and the test waits for an actor of
			// typeId 6 on layer 5.
			GameScreen2.player.posY = GameScreen2.levelHeight / 2 + 60;
			return true;
		});
		Actor[] gunship = new Actor[1];
		Phone.waitFor(() -> {
			for (Actor actor : GameScreen2.layers[5])
				if (actor != null && actor.typeId == 6)
					gunship[0] = actor;
			return gunship[0] != null;
		});
		// Damage of 100 ends the level with a bonus pending and stats[6] at 1.
		ArcadeTest.freeze(() -> (gunship[0].damage = 100) > 0);
		Phone.waitFor(() -> GameScreen2.endTimer >= 0);
		assertTrue(GameScreen2.bonusPending);
		assertEquals(1, GameScreen2.stats[6]);
		Phone.waitState(12);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitState(11);
		assertEquals(6, GameScreen.missionIndex);

		// LEFT wraps backwards from 6 through the open missions until 11 is reached.
		Phone.press(Phone.LEFT);
		while (GameScreen.missionIndex != 11)
			Phone.press(Phone.LEFT);
		Actor player = play(11);
		reachTheTop(player);
		// The test waits for an actor of kind 2 with typeId 7 to 9 on layer 2 before the tally.
		Phone.waitFor(() -> {
			for (Actor actor : GameScreen2.layers[2])
				if (actor != null && actor.kind == 2 && actor.typeId >= 7 && actor.typeId <= 9)
					return true;
			return false;
		});
		Phone.waitState(12);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		// After the last mission the tally ends at index stats.length + 5, one past the arcade's.
		assertEquals(GameScreen2.stats.length + 5, Phone.field("textIndex"));
		Phone.press(Phone.FIRE);
		Phone.name("Zed");
		assertEquals(7, Game.state);
		// The test looks for "Zed" among the five 18-byte names from 56, then checks the 3-byte
		// score at the same rank from 26.
		int rank = 0;
		while (rank < 5 && !"Zed".equals(Game.readString(56 + 18 * rank, 18)))
			rank++;
		assertEquals(GameScreen2.score, Phone.stored(26 + 3 * rank));
	}
}
