/*
 * Checks two rules under missions with the arcade field started and held paused by startAndHold,
 * so the game thread does not touch the statics being read: how Actor.readState turns records into
 * actors, and how GameScreen's recordScore, getScore and loadLevelState save a mission's score and
 * the player's supplies and read them back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that missions rest on, beside the real arcade field held still. */
public class MissionRulesTest
{
	@BeforeClass
	public static void startAndHold() throws Exception
	{
		ArcadeTest.start();
		Application.paused = true;
		Thread.sleep(200);
	}

	/**
	 * The ints are narrowed to bytes, so negative values such as -5 and -3 pass through as signed
	 * bytes.
	 */
	private static Actor read(int... bytes) throws Exception
	{
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			data[i] = (byte) bytes[i];
		Actor actor = new Actor();
		actor.readState(new DataInputStream(new ByteArrayInputStream(data)));
		return actor;
	}

	@Test
	public void recordsReadCharactersWithTheirPathsHostagesAndObjects() throws Exception
	{
		Actor soldier = read(0, 2, 20, 1, 44, 4, 3, 1, 4, 0, -5, 60, 10);
		assertEquals(2, soldier.typeId);
		assertEquals(4, soldier.charIndex);
		assertEquals(300, soldier.posY);
		assertEquals(1, soldier.mode);
		assertEquals(Actor.maxHealth[2], soldier.health);
		assertEquals(Actor.frameBoxes[4][3], soldier.width);
		// path holds two x values, 20 and 80, with y values 5 either side of posY 300.
		assertArrayEquals(new int[] {20, 295, 80, 305}, (int[]) Phone.get(Actor.class, soldier, "path"));

		int hostages = GameScreen2.stats[1];
		Actor hostage = read(0, 0, 50, 0, 100, 15, 0, 0);
		assertEquals(1, hostage.typeId);
		assertEquals(1, hostage.charIndex);
		// Reading a hostage record also counts it in stats[1].
		assertEquals(hostages + 1, GameScreen2.stats[1]);

		Actor rock = read(1, 38, -3, 0, 90);
		assertEquals(1, rock.kind);
		assertEquals(-3, rock.posX);
		assertEquals(Actor.objectInfo[38][5], rock.height);
	}

	@Test
	public void eachProfileKeepsItsOwnScoresUnlockedMissionsAndSupplies() throws Exception
	{
		GameScreen2.mode = 0;
		Game.saveData[2] = 1;
		Actor player = GameScreen2.player;
		player.health = 7;
		player.shield = 3;
		player.mode = 4;
		player.counts[1] = 2;
		player.counts[4] = 11;
		GameScreen.recordScore(70000, 2);
		assertEquals(70000, Phone.stored(281));
		assertEquals(3, Game.saveData[237]);
		assertEquals(0, Game.saveData[236]);
		assertEquals(70000, GameScreen.getScore(2));
		// The seven bytes hold health first, counts[1] second, shield third, counts[4] fifth and
		// mode last, as the values 7, 2, 3, 11 and 4 show.
		assertArrayEquals(new byte[] {7, 2, 3, 0, 11, 0, 4}, java.util.Arrays.copyOfRange(Game.saveData, 445, 452));
		GameScreen.recordScore(100, 0);
		// Recording a score for a lower mission leaves saveData[237] at 3, so it is never lowered.
		assertEquals(3, Game.saveData[237]);

		Game.saveData[2] = 0;
		// With saveData[2] set to 0, getScore(2) gives 0, so the score is kept only under the
		// setting it was recorded with.
		assertEquals(0, GameScreen.getScore(2));
		Game.saveData[2] = 1;
		player.health = 1;
		GameScreen.loadLevelState(2);
		assertEquals(7, player.health);
		assertEquals(3, player.shield);
		assertEquals(4, player.mode);
		assertEquals(11, player.counts[4]);
	}
}
