/*
 * Calls Actor and GameScreen methods directly on the arcade field. startAndHold starts the arcade
 * and leaves it paused, so the game thread does not interfere, and clear resets the layers, the
 * player and endTimer before each test. The tests check damage, pushing out of obstacles and
 * clamping in moveTo, pickups, and how the score table is ordered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under play, on the real arcade field, held still. */
public class PlayRulesTest
{
	private Actor player;

	@BeforeClass
	public static void startAndHold() throws Exception
	{
		ArcadeTest.start();
		ArcadeTest.scene(() -> true);
		Application.paused = true;
		Thread.sleep(200);
	}

	@Before
	public void clear()
	{
		for (int layer = 1; layer < 6; layer++)
			if (layer != 4)
				java.util.Arrays.fill(GameScreen2.layers[layer], null);
		player = GameScreen2.player;
		player.health = 10;
		player.shield = 10;
		player.mode = 2;
		// Emptying counts means each pickup's effect starts from 0.
		java.util.Arrays.fill(player.counts, 0);
		// -1 puts each test outside the ending, which the damage test then enters by setting 0.
		GameScreen2.endTimer = -1;
	}

	private static Actor object(int type, int x, int y, int layer)
	{
		Actor object = new Actor();
		object.spawnObject(x, y, type);
		GameScreen2.addSprite(object, layer);
		return object;
	}

	@Test
	public void theShieldTakesDamageFirstAndHealthStopsAtZeroOutsideTheEnding()
	{
		// Damage of 4 comes off the shield: 10 to 6. Then 14 takes the shield's 6 and leaves 8 for
		// health: 10 to 2. Then 5 stops health at 0, not -3.
		player.damage = 4;
		player.advance();
		assertEquals(6, player.shield);
		assertEquals(10, player.health);
		assertTrue(GameScreen2.hudDirtyShield);
		player.damage = 14;
		player.advance();
		assertEquals(0, player.shield);
		assertEquals(2, player.health);
		assertTrue(GameScreen2.hudDirtyHealth);
		player.damage = 5;
		player.advance();
		assertEquals(0, player.health);
		// With endTimer at 0, damage of 3 leaves health at 10.
		GameScreen2.endTimer = 0;
		player.health = 10;
		player.damage = 3;
		player.advance();
		assertEquals(10, player.health);
	}

	@Test
	public void movesArePushedOutOfObstaclesAlongTheSmallerOverlapAndClampedToTheField()
	{
		Actor rock = object(38, 60, 100, 3);
		// With the last argument true this move is refused. With false, the same target of x 55 is
		// pushed out to 50 while y stays 100, since the smaller overlap lies along x.
		assertFalse(player.moveTo(55, 100, 10, 6, true));
		assertTrue(player.moveTo(55, 100, 10, 6, false));
		assertEquals(50, player.posX);
		assertEquals(100, player.posY);
		assertTrue(player.moveTo(65, 105, 10, 6, false));
		assertEquals(106, player.posY);
		// A target at x -5 is clamped to 0, and y 10 is raised to 20.
		assertTrue(player.moveTo(-5, 10, 10, 6, false));
		assertEquals(0, player.posX);
		assertEquals(20, player.posY);
		// On the far side, x is clamped to levelWidth - 10 and y to one above scrollY + bottomY.
		assertTrue(player.moveTo(500, GameScreen2.scrollY + Game.bottomY + 50, 10, 6, false));
		assertEquals(GameScreen2.levelWidth - 10, player.posX);
		assertEquals(GameScreen2.scrollY + Game.bottomY - 1, player.posY);
		rock.posX = 0;
		rock.posY = 12;
		// With the rock moved onto the clamped spot, the move fails.
		assertFalse(player.moveTo(-5, 10, 10, 6, false));
	}

	@Test
	public void pickupsAreTakenOnlyWhenTheyHelpAndNotByTheDead()
	{
		player.moveTo(80, 120, 10, 6, false);
		Actor shield = object(28, 80, 120, 1);
		// At full shield the shield pickup stays put; at shield 4 it is taken and the shield goes
		// to 10.
		player.moveTo(80, 120, 10, 6, false);
		assertFalse(shield.removed);
		player.shield = 4;
		player.moveTo(80, 120, 10, 6, false);
		assertTrue(shield.removed);
		assertEquals(10, player.shield);

		Actor ammo = object(32, 80, 120, 1);
		player.health = 0;
		// At health 0 nothing is picked up.
		player.moveTo(80, 120, 10, 6, false);
		assertFalse(ammo.removed);
		player.health = 10;
		player.moveTo(80, 120, 10, 6, false);
		assertTrue(ammo.removed);
		// The ammo pickup adds 15 to counts[3] and switches mode to 3. Type 33 adds 5 to
		// counts[4], 20 to 25, and leaves mode at 3.
		assertEquals(15, player.counts[3]);
		assertEquals(3, player.mode);
		object(33, 80, 120, 1);
		player.counts[4] = 20;
		player.moveTo(80, 120, 10, 6, false);
		assertEquals(25, player.counts[4]);
		assertEquals(3, player.mode);

		int rewards = GameScreen2.rewardTotal, score = GameScreen2.score;
		object(36, 80, 120, 1);
		player.moveTo(80, 120, 10, 6, false);
		// Type 36 adds 100 to both rewardTotal and score.
		assertEquals(rewards + 100, GameScreen2.rewardTotal);
		assertEquals(score + 100, GameScreen2.score);
	}

	@Test
	public void scoresRankAfterEqualOnesAndTheSixthBestIsDropped() throws Exception
	{
		Method insert = GameScreen.class.getDeclaredMethod("insertScore", int.class, int.class);
		Method rank = GameScreen.class.getDeclaredMethod("rankOf", int.class, int.class);
		insert.setAccessible(true);
		rank.setAccessible(true);
		String[] names = {"A", "B", "C", "D", "E", "F"};
		int[] scores = {300, 500, 300, 100, 200, 50};
		for (int i = 0; i < names.length; i++) {
			GameScreen.playerName = names[i];
			insert.invoke(null, scores[i], 0);
		}
		String order = "";
		for (int i = 0; i < 5; i++)
			order += Game.readString(56 + 18 * i, 18) + Phone.stored(26 + 3 * i) + " ";
		// B500 leads; C's 300 goes after A's equal 300, and F's 50 falls off the five-entry table.
		// The first name of the next table stays empty.
		assertEquals("B500 A300 C300 E200 D100 ", order);
		assertEquals("", Game.readString(56 + 90, 18));
		// rankOf(300, 0) places the score after B, A and C, at index 3, and sets pendingState to
		// 15. rankOf(100, 0) gives 5, off the table, and leaves pendingState at -1.
		assertEquals(3, rank.invoke(null, 300, 0));
		assertEquals(15, Game.pendingState);
		Game.pendingState = -1;
		assertEquals(5, rank.invoke(null, 100, 0));
		assertEquals(-1, Game.pendingState);
	}
}
