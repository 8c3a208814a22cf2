/*
 * Plays the arcade mode through the emulated phone and checks what each step leaves in the game's
 * static state. start brings it from the menu to play, and freeze sets Application.paused so the
 * test can edit GameScreen2's layers and player without the game thread moving them. scene, enemy,
 * kill and fall build on start's player: scene clears the field and centres the player at 80,120,
 * enemy places a foe on the player's row, and kill and fall produce a kill and a death. The tests
 * combine these to check walking, firing, pickups, score, HUD colours, the pause menu, the sound
 * key, game over and name entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ArcadeTest
{
	/** Starts the arcade game from the menu, with the music off as the options allow, and leaves its title. */
	static Actor start() throws Exception
	{
		Phone.menu();
		// The same byte that the pound key later sets to 1 along with the message "Sound off".
		Game.saveData[6] = 1;
		Phone.choose(0, 1);
		// All three must hold before the test acts, so no key lands while the switch to the play
		// screen is still under way.
		Phone.waitFor(() -> Game.state == 20 && Phone.current() instanceof GameScreen2 && (Boolean) Phone.field("running"));
		// Fire is pressed only while the title shows; a fire sent after it went would reach the
		// play itself.
		if ((Boolean) Phone.field("showingTitle"))
			Phone.press(Phone.FIRE);
		Phone.waitFor(() -> !(Boolean) Phone.field("showingTitle"));
		return GameScreen2.player;
	}

	/** Holds the game still while the test changes it. */
	static void freeze(Phone.Condition change) throws Exception
	{
		Application.paused = true;
		// Gives a tick that is already running time to end before the change touches the shared
		// statics.
		Thread.sleep(200);
		try {
			change.holds();
		} finally {
			// Done in finally, so a change that throws still leaves the game running for later
			// steps.
			Application.paused = false;
		}
	}

	/** The field cleared of obstacles and enemies, the player in the middle, then the change. */
	static void scene(Phone.Condition change) throws Exception
	{
		freeze(() -> {
			// Layers 1, 2, 3 and 5 are emptied; layers 0 and 4 keep what they hold.
			for (int layer = 1; layer < 6; layer++)
				if (layer != 4)
					java.util.Arrays.fill(GameScreen2.layers[layer], null);
			GameScreen2.player.posX = 80;
			GameScreen2.player.posY = 120;
			return change.holds();
		});
	}

	/**
	 * Spawns an actor, then overrides its position to x on the player's row. frameIndex is 14 when
	 * it stands left of the player and 12 otherwise: kill's x of 40 against scene's 80 gives 14.
	 */
	static Actor enemy(int x, int mode)
	{
		Actor enemy = new Actor();
		enemy.spawn(0, 0, 2, 2);
		enemy.posX = x;
		enemy.posY = GameScreen2.player.posY;
		enemy.mode = mode;
		enemy.frameIndex = x < GameScreen2.player.posX ? 14 : 12;
		GameScreen2.addSprite(enemy, 5);
		return enemy;
	}

	/** Faces left and fires until the enemy there is dead. */
	static void kill() throws Exception
	{
		// Depends on scene having put the player at x 80, so this enemy at 40 is on its left.
		Actor target = enemy(40, 0);
		Phone.press(Phone.LEFT);
		Phone.settle();
		// Fire stays held from here until the target is removed, because a two-tick press may not
		// be enough to kill it.
		Game.canvas.keyPressed(Phone.FIRE);
		Phone.waitFor(() -> target.removed);
		Game.canvas.keyReleased(Phone.FIRE);
	}

	/** The player takes more than health and shield can bear; waits for the lost message and the tally state. */
	static void fall() throws Exception
	{
		// The comparison only turns the assignment into the boolean that Condition needs; it is
		// always true.
		freeze(() -> (GameScreen2.player.damage = 30) > 0);
		Phone.waitFor(() -> "You have fallen".equals(Phone.field("message")));
		Phone.waitState(12);
	}

	@Test
	public void thePlayerWalksFightsTakesPickupsAndScores() throws Exception
	{
		Actor player = start();
		scene(() -> true);
		Phone.hold(Phone.RIGHT, 5);
		assertTrue(player.posX > 80);
		assertEquals(2, player.frameIndex % 4);
		kill();
		// A single kill adds 1 to stats[2] and 250 to the score.
		assertEquals(1, GameScreen2.stats[2]);
		assertEquals(250, GameScreen2.score);
		// The walk left crosses x 40, where the enemy stood, and the test expects 100 more in both
		// rewardTotal and score: 250 + 100 = 350.
		Phone.hold(Phone.LEFT, 30);
		assertEquals(100, GameScreen2.rewardTotal);
		assertEquals(350, GameScreen2.score);

		// The stocks give keys 7 and 3 something to act on.
		scene(() -> {
			player.counts[1] = 2;
			player.counts[3] = 5;
			return true;
		});
		Phone.press(Canvas.KEY_NUM7);
		assertEquals(3, player.mode);
		Phone.press(Canvas.KEY_NUM7);
		assertEquals(2, player.mode);
		// Key 3 spends one of counts[1], so 2 drops to 1.
		Phone.press(Canvas.KEY_NUM3);
		assertEquals(1, player.counts[1]);
		Phone.press(Canvas.KEY_NUM9);
		Phone.waitFor(() -> player.frameIndex / 4 == 6);

		Image hud = Phone.screen();
		// Green must show across the bottom-left half from bottomY down, and blue across the
		// bottom-right half.
		assertTrue(Phone.shows(hud, 0x00FF00, 0, Game.bottomY, Game.screenWidth / 2, Game.screenHeight - Game.bottomY));
		assertTrue(Phone.shows(hud, 0x0000FF, Game.screenWidth / 2, Game.bottomY, Game.screenWidth / 2, Game.screenHeight - Game.bottomY));
		// The != null test is always true; it only turns the placement into a Condition. An enemy
		// in mode 3 at x 20 must then wear the shield below 10.
		scene(() -> enemy(20, 3) != null);
		Phone.waitFor(() -> player.shield < 10);
	}

	@Test
	public void thePauseMenuScoreBoxAndSoundKey() throws Exception
	{
		start();
		// The left soft key opens the pause menu on entry 0; DOWN then FIRE opens entry 1, whose
		// first FIRE flips saveData[6] from 1 to 0.
		Phone.soft(0);
		assertEquals(0, Phone.field("menuIndex"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(1, Phone.field("menuIndex"));
		Phone.press(Phone.FIRE);
		assertEquals(0, Game.saveData[6]);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(1, Game.saveData[7]);
		assertEquals(2, Phone.field("menuCursor"));
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// Two UPs from cursor 2 and FIRE leave the menu, which shows as menuIndex -1.
		assertEquals(-1, Phone.field("menuIndex"));

		Phone.press(Canvas.KEY_NUM1);
		assertTrue((Boolean) Phone.field("paused"));
		int time = GameScreen2.elapsedTime;
		// Phone.ticks counts Game.stateTicks, which keep coming while key 1 has the game paused;
		// elapsedTime must not move meanwhile.
		Phone.ticks(3);
		assertEquals(time, GameScreen2.elapsedTime);
		Phone.press(Canvas.KEY_NUM1);
		assertFalse((Boolean) Phone.field("paused"));
		Phone.press(Canvas.KEY_POUND);
		assertEquals(1, Game.saveData[6]);
		assertEquals("Sound off", Phone.field("message"));

		Phone.soft(0);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitState(100);
		// After a relaunch that keeps the record store, both bytes still hold, so the pause-menu
		// changes were saved when they were made.
		Phone.launch(true);
		assertEquals(1, Game.saveData[6]);
		assertEquals(1, Game.saveData[7]);
	}

	@Test
	public void deathWithNoKillEndsOnTheGameOverScreen() throws Exception
	{
		start();
		fall();
		// With no kill there is no bonus, and a single FIRE returns to state 100.
		assertFalse(GameScreen2.bonusPending);
		Phone.press(Phone.FIRE);
		Phone.waitState(100);
	}

	@Test
	public void aRankingScoreAsksForTheNameThatGoesIntoTableEightAndALowOneGoesBackToTheMenu() throws Exception
	{
		start();
		scene(() -> true);
		kill();
		fall();
		assertTrue(GameScreen2.bonusPending);
		Phone.waitFor(() -> (Integer) Phone.field("textIndex") > 0);
		Phone.press(Phone.FIRE);
		// One FIRE jumps the tally to its last line, index stats.length + 4.
		assertEquals(GameScreen2.stats.length + 4, Phone.field("textIndex"));
		assertEquals(250, Phone.field("score"));
		Phone.press(Phone.FIRE);
		Phone.name("Zed");
		assertEquals(8, Game.state);
		// Entries are five per table, with 18-byte names and 3-byte scores, so the second table
		// starts at names 56 + 90 = 146 and scores 26 + 15 = 41.
		assertEquals("Zed", Game.readString(56 + 90, 18));
		assertEquals(250, Phone.stored(41));

		start();
		scene(() -> true);
		// Each of the second table's five scores becomes 0x7F7F7F (8355711), far above 250, so the
		// new score does not rank and two FIREs lead back to the menu with no name form.
		for (int i = 0; i < 15; i++)
			Game.saveData[41 + i] = 0x7F;
		kill();
		fall();
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitState(100);
	}
}
