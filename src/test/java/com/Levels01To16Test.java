/*
 * Each test clears saved progress, launches the game and opens one level directly. It plays the
 * level with world-coordinate taps, drags, tilts and shakes, stepping enough frames for each
 * animation to end. staysAt checks that an early tap on the exit keeps the same scene object and
 * the saved level. exitsTo checks that the tap reaches the right class and number and saves it.
 * Most tests make the wrong move first, then the right one in the same scene.
 */
package com;

import com.badlogic.gdx.Screen;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.HeadlessGame.device;
import static com.HeadlessGame.drag;
import static com.HeadlessGame.launch;
import static com.HeadlessGame.open;
import static com.HeadlessGame.step;
import static com.HeadlessGame.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Levels 1-16 solved through their own listeners, from the level's start to the next level; and
 * wrong moves that leave the door shut.
 */
public class Levels01To16Test
{

	private GameApp game;

	/**
	 * The scene open() returned, compared by identity in staysAt to show that no new screen was
	 * made.
	 */
	private BaseScene scene;

	@BeforeClass
	public static void startGdx() throws Exception
	{
		HeadlessGame.start();
	}

	@Before
	public void newUser()
	{
		HeadlessGame.clearPreferences();
		game = launch(new HeadlessGame.Ads());
	}

	private void start(int level)
	{
		scene = open(game, level);
	}

	private static void taps(float x, float y, int times)
	{
		for (int i = 0; i < times; i++) {
			tap(x, y);
		}
	}

	/**
	 * Taps the exit arrow and checks the next level shows and is saved.
	 */
	private void exitsTo(float x, float y, int next, Class<?> nextClass)
	{
		tap(x, y);
		// Two seconds of frames, about 60, pass before the screen is read.
		Screen screen = step(game, 2);
		// The screen's simple class name is used as the failure message.
		assertTrue(screen.getClass().getSimpleName(), nextClass.isInstance(screen));
		assertEquals(next, SceneManager.getInstance().screenNumber);
		assertEquals(next, GameUtils.getLevel());
	}

	/**
	 * Taps where the exit arrow would be and checks the level stays.
	 */
	private void staysAt(float x, float y, int level)
	{
		tap(x, y);
		assertSame(scene, step(game, 2));
		assertEquals(level, GameUtils.getLevel());
	}

	/**
	 * Holds the device still long enough for a baseline sample, then jumps X by 200: one shake,
	 * even when a busy machine stretches the 100 ms sampling interval.
	 */
	private void shake() throws InterruptedException
	{
		device.accelX = 0;
		device.accelY = 9.8f;
		for (int i = 0; i < 3; i++) {
			// Real sleeps longer than 100 ms put each render in a new sampling interval; render is
			// called directly here, not through step.
			Thread.sleep(110);
			game.render();
		}
		device.accelX = 200;
		for (int i = 0; i < 2; i++) {
			Thread.sleep(110);
			game.render();
		}
	}

	/**
	 * Taps an item into slot 0, waits for the flight and selects it.
	 */
	private void takeAndSelect(float x, float y)
	{
		tap(x, y);
		step(game, 1);
		tap(135, 125);
	}

	@Test
	public void level1DoorOpensOnATap()
	{
		start(1);
		tap(241, 250);
		step(game, 0.1f);
		exitsTo(247, 293, 2, DoorLockScene.class);
	}

	@Test
	public void level2KeyOpensThePadlockOnlyWhenSelected()
	{
		start(2);
		tap(412, 205);
		step(game, 1);
		// Tapping the padlock without selecting the key leaves the door shut; the same tap after
		// selecting slot 0 opens it.
		tap(240, 399);
		step(game, 3.2f);
		staysAt(245, 396, 2);
		tap(135, 125);
		tap(240, 399);
		step(game, 3.2f);
		exitsTo(245, 396, 3, StageScreenTwo.class);
	}

	@Test
	public void level3BothLatchesOpenTheDoor()
	{
		start(3);
		// Only the first latch is tapped before the first door tap, and the second latch before
		// the next one.
		tap(128, 647);
		tap(240, 450);
		staysAt(226, 425, 3);
		tap(128, 332);
		tap(240, 450);
		step(game, 0.1f);
		exitsTo(226, 425, 4, PaintingKeyScene.class);
	}

	@Test
	public void level4KeyBehindThePainting()
	{
		start(4);
		tap(200, 450);
		staysAt(245, 396, 4);
		tap(412, 559);
		step(game, 1.6f);
		takeAndSelect(412, 570);
		tap(200, 450);
		step(game, 0.1f);
		exitsTo(245, 396, 5, Scene5.class);
	}

	@Test
	public void level5StoneUncoversTheButton()
	{
		start(5);
		tap(239, 486);
		staysAt(239, 486, 5);
		// The spot at 30,250 is tapped thirty times before the tap at 10,205, then 5.7 s pass
		// before the exit is tried.
		taps(30, 250, 30);
		tap(10, 205);
		step(game, 5.7f);
		exitsTo(239, 486, 6, PhoneScene.class);
	}

	@Test
	public void level6ShakeBlowsTheFireOut() throws Exception
	{
		start(6);
		tap(238, 483);
		step(game, 3.2f);
		staysAt(230, 460, 6);
		shake();
		tap(238, 483);
		step(game, 3.2f);
		exitsTo(230, 460, 7, HammerScene.class);
	}

	@Test
	public void level7TenHammerBlows()
	{
		start(7);
		taps(233, 436, 10);
		step(game, 2.1f);
		staysAt(230, 405, 7);
		takeAndSelect(368, 227);
		taps(233, 436, 10);
		step(game, 2.1f);
		exitsTo(230, 405, 8, PortalBallScene.class);
	}

	@Test
	public void level8TiltRaisesTheBallAndOpensThePortal()
	{
		start(8);
		// Holding accelY at 9.8 for 5 s opens nothing. Then -8 for 4.5 s, followed by 0 for 3.2 s,
		// opens the portal.
		device.accelY = 9.8f;
		step(game, 5);
		staysAt(349, 384, 8);
		device.accelY = -8;
		step(game, 4.5f);
		device.accelY = 0;
		step(game, 3.2f);
		exitsTo(349, 384, 9, DoorButtonsScene.class);
	}

	@Test
	public void level9AllSixButtons()
	{
		start(9);
		// Five of the six buttons; the sixth, at y 663, is pressed only after the failed exit
		// check.
		for (int y : new int[] {365, 424, 483, 542, 602}) {
			tap(168, y);
		}
		step(game, 3.5f);
		staysAt(240, 459, 9);
		tap(168, 663);
		step(game, 3.5f);
		exitsTo(240, 459, 10, Scene10Screen.class);
	}

	@Test
	public void level10BookRestsOnThePlate()
	{
		start(10);
		// Left tilt for 140 frames, then none for 410, stops the book on the plate; the next test
		// tilts for 15 s and opens nothing.
		device.accelX = -8;
		step(game, 140 * HeadlessGame.FRAME);
		device.accelX = 0;
		step(game, 410 * HeadlessGame.FRAME);
		exitsTo(243, 398, 11, Scene12Screen.class);
	}

	@Test
	public void level10BookPushedPastThePlateOpensNothing()
	{
		start(10);
		device.accelX = -8;
		step(game, 15);
		staysAt(243, 398, 10);
	}

	private void solveShards() throws InterruptedException
	{
		shake();
		step(game, 3.1f);
		// After the shake, three drags move pieces from their start points to fixed spots.
		drag(391, 262, 360, 403);
		drag(268, 322, 335, 658);
		drag(117, 266, 255, 519);
		step(game, 3.2f);
	}

	@Test
	public void levels11And12ShakeAndShards() throws Exception
	{
		// Level 11 is a second Scene12Screen, so its exit leads on from 12, as SceneId says.
		start(11);
		solveShards();
		exitsTo(92, 446, 13, Scene13Screen.class);
		// Cleared so level 12 starts with nothing saved; after level 11 the saved level was 13.
		HeadlessGame.clearPreferences();
		start(12);
		staysAt(92, 446, 12);
		solveShards();
		exitsTo(92, 446, 13, Scene13Screen.class);
	}

	@Test
	public void level13BellsInOrder()
	{
		start(13);
		// A wrong order first: the second and third taps are swapped compared with the order that
		// succeeds below.
		tap(213, 648);
		tap(280, 645);
		tap(278, 505);
		tap(212, 510);
		step(game, 2.1f);
		staysAt(237, 437, 13);
		tap(213, 648);
		tap(278, 505);
		tap(280, 645);
		tap(212, 510);
		step(game, 2.1f);
		exitsTo(237, 437, 14, LockDoorScene.class);
	}

	@Test
	public void level14LeverLowersTheCrateAndTheLampBlowsIt()
	{
		start(14);
		takeAndSelect(337, 541);
		tap(240, 270);
		staysAt(226, 411, 14);
		tap(374, 384);
		// Seventeen seconds after the lever tap pass before the next tap at 240,270.
		step(game, 17);
		tap(240, 270);
		step(game, 0.1f);
		// Reload after solving: the crate is up again and the lamp can't blow it.
		tap(420, 129);
		step(game, 0.5f);
		takeAndSelect(337, 541);
		tap(240, 720);
		staysAt(226, 411, 14);
		tap(374, 384);
		step(game, 17);
		tap(240, 270);
		step(game, 0.1f);
		exitsTo(226, 411, 15, PaintingPuzzleScene.class);
	}

	@Test
	public void level15PicturesSetToTheSolution()
	{
		start(15);
		// After these rotations, the first press at 239,460 leaves the door shut and a second
		// press opens it.
		taps(198, 558, 4);
		taps(281, 558, 3);
		tap(198, 365);
		tap(239, 460);
		step(game, 2.1f);
		staysAt(241, 418, 15);
		tap(239, 460);
		step(game, 2.1f);
		exitsTo(241, 418, 16, BasketSnakeScene.class);
	}

	private static void dropSnakes(float[][] grabs, float x)
	{
		for (float[] grab : grabs) {
			drag(grab[0], grab[1], x, 236);
		}
	}

	private static final float[][] SNAKES1 = {{206, 242}, {202, 617}};

	private static final float[][] SNAKES2 = {{102, 371}, {39, 583}, {438, 567}, {376, 394}};

	@Test
	public void level16SnakesInTheirBaskets()
	{
		start(16);
		// A wrong assignment first, SNAKES2 at x 31 and SNAKES1 at x 375; the swapped assignment
		// below succeeds.
		dropSnakes(SNAKES2, 31);
		dropSnakes(SNAKES1, 375);
		step(game, 2.1f);
		staysAt(240, 347, 16);
		dropSnakes(SNAKES1, 31);
		dropSnakes(SNAKES2, 375);
		step(game, 2.1f);
		// A second visit starts with no snake in a basket: one drop opens nothing.
		start(16);
		dropSnakes(new float[][] {SNAKES1[0]}, 31);
		step(game, 2.1f);
		staysAt(240, 347, 16);
		dropSnakes(new float[][] {SNAKES1[1]}, 31);
		dropSnakes(SNAKES2, 375);
		step(game, 2.1f);
		// Level 17's art is another issue's: check the arrow's request and the save, before the
		// fade ends.
		tap(240, 347);
		step(game, 0.5f);
		assertEquals(17, SceneManager.getInstance().screenNumber);
		assertEquals(17, GameUtils.getLevel());
	}
}
