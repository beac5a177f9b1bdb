/*
 * Drives levels 17 to 32 in a headless game by feeding taps, drags, key presses, accelerometer
 * values and flings through the scenes' own input listeners, and advances game time with step.
 * Each test starts from cleared preferences and a fresh launch, opens its level directly, and
 * reads public scene fields to decide where and how often to tap. Each test ends in leave, which
 * taps the exit arrow and checks both the next screen's class and the saved level. The Ads
 * recorder lets tests count interstitial shows on the way out.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.InputMultiplexer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;

import static com.HeadlessGame.drag;
import static com.HeadlessGame.launch;
import static com.HeadlessGame.open;
import static com.HeadlessGame.step;
import static com.HeadlessGame.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Levels 17 to 32, each solved through its own listeners from the point level select opens it,
 * then left through its exit arrow; and, where a level has a door, a wrong move that keeps it shut.
 */
public class Levels17To32Test
{

	/**
	 * Each row is one piece as {start x, start y, slot x, slot y} of its lower-left corner; drop17
	 * shifts every point by 35 before dragging.
	 */
	private static final float[][] PIECES17 = { { 0, 200, 30, 631 }, { 75, 200, 340, 631 }, { 150, 200, 30, 537 },
			{ 225, 200, 340, 537 }, { 300, 200, 30, 428 }, { 375, 200, 340, 428 } };

	/**
	 * Rows are {from x, from y, to x, to y} drag points used as they stand, and their order is the
	 * placing order the level accepts.
	 */
	private static final float[][] PIECES20 = { { 183, 228, 227, 389 }, { 403, 224, 323, 328 }, { 293, 220, 91, 309 },
			{ 8, 218, 291, 211 }, { 106, 221, 141, 236 } };

	private static final float[][] BELLS = { { 47, 382 }, { 50, 509 }, { 241, 692 }, { 427, 509 }, { 429, 381 } };

	private static final float[][] STARS = { { 64, 706 }, { 216, 766 }, { 378, 681 }, { 95, 444 }, { 224, 474 },
			{ 368, 502 }, { 79, 251 }, { 404, 262 } };

	/**
	 * Tap points of the nine symbols, in the order level 31 wants them.
	 */
	private static final float[][] SYMBOLS = { { 198, 702 }, { 425, 581 }, { 339, 321 }, { 412, 393 }, { 373, 662 },
			{ 121, 659 }, { 62, 584 }, { 138, 323 }, { 239, 295 } };

	private static final int DOWN = 0, LEFT = 1, RIGHT = 2, UP = 3;

	/**
	 * Records the game's calls to its ad service; tests clear it just before leaving so a count
	 * covers the exit alone.
	 */
	private final HeadlessGame.Ads ads = new HeadlessGame.Ads();

	private GameApp game;

	@BeforeClass
	public static void startGdx() throws Exception
	{
		HeadlessGame.start();
	}

	@Before
	public void newUser()
	{
		// Wiping preferences before each launch makes every test start as a new user, with no
		// level progress left over from another test.
		HeadlessGame.clearPreferences();
		game = launch(ads);
	}

	/**
	 * Taps the exit arrow and checks that the next level shows and is saved.
	 */
	private void leave(int level, Class<?> next, float arrowX, float arrowY)
	{
		tap(arrowX, arrowY);
		// step returns the screen shown after two seconds of game time, and its class must match
		// exactly, not merely be a subtype.
		assertSame(next, step(game, 2).getClass());
		assertEquals(level + 1, GameUtils.getLevel());
	}

	/**
	 * A fling as the scene's SwipeDetector reports it (the headless input has no event times, so a
	 * drag gives no speed).
	 */
	private static void swipe(int... directions) throws Exception
	{
		// GestureDetector keeps its listener in a private field, so reflection reads it and fling
		// is called straight on the listener, bypassing the detector's own speed calculation.
		Field field = GestureDetector.class.getDeclaredField("listener");
		field.setAccessible(true);
		// The cast requires the current input processor to be an InputMultiplexer; only its
		// SwipeDetector entries receive the flings.
		for (InputProcessor p : ((InputMultiplexer)Gdx.input.getInputProcessor()).getProcessors()) {
			if (p instanceof SwipeDetector) {
				GestureDetector.GestureListener listener = (GestureDetector.GestureListener)field.get(p);
				for (int d : directions) {
					// Screen y grows downward in libGDX gesture input, so DOWN is velocity (0,
					// 900), UP (0, -900), LEFT (-900, 0) and RIGHT (900, 0).
					listener.fling(d == LEFT ? -900 : d == RIGHT ? 900 : 0, d == DOWN ? 900 : d == UP ? -900 : 0, 0);
				}
			}
		}
	}

	private static void drop17(float[][] pieces)
	{
		for (float[] p : pieces) {
			// The row {0, 200, 30, 631} becomes a drag from (35, 235) to (65, 666), the same first
			// drag the level-17 test makes by hand.
			drag(p[0] + 35, p[1] + 35, p[2] + 35, p[3] + 35);
		}
	}

	@Test
	public void level17PiecesToTheirSlotsOpenTheDoorAndAPieceDroppedAgainOnItsSlotStays()
	{
		ScenePiecePuzzle s = (ScenePiecePuzzle)open(game, 17);
		drag(35, 235, 65, 666);
		// Piece 0 is dropped again one pixel off its slot; it must stay at x 30 and its placed
		// entry must still read 0.
		drag(65, 666, 66, 667);
		assertEquals(30, s.pieces[0].getX(), 0);
		assertEquals(0, s.placed[0]);
		drop17(PIECES17);
		step(game, 3.5f);
		leave(17, ScenePuzzleWheels.class, 217, 506);

		ScenePiecePuzzle again = (ScenePiecePuzzle)open(game, 17);
		// Piece 0 goes onto piece 1's slot first; after that, the full set of drops must leave the
		// arrow off the stage even after six seconds.
		drop17(new float[][] { { 0, 200, 340, 631 } });
		drop17(PIECES17);
		step(game, 6);
		assertNull(again.arrow.getStage());
	}

	@Test
	public void level18WheelsUprightOpenTheExitAndTheButtonsThenStayLocked()
	{
		ScenePuzzleWheels s = (ScenePuzzleWheels)open(game, 18);
		// Moving the first wheel off upright ensures at least one wheel needs taps.
		s.wheelPos[0] = 11;
		for (int i = 0; i < 3; i++) {
			// This is the number of taps to the next multiple of the wheel's step count. With 6
			// steps and position 11, (6 - 11 % 6) % 6 = 1 tap, and a position already on a
			// multiple gives 0, not a full turn.
			int taps = (s.wheelSteps[i] - s.wheelPos[i] % s.wheelSteps[i]) % s.wheelSteps[i];
			for (int t = 0; t < taps; t++) {
				tap(80 + 160 * i, 235);
			}
		}
		assertTrue(s.locked);
		// A tap on the middle wheel after the solve must not move it, because the wheels are
		// locked by then.
		tap(240, 235);
		assertEquals(0, s.wheelPos[1] % 24);
		step(game, 6.5f);
		leave(18, ScenePuzzleDials.class, 243, 474);
	}

	@Test
	public void level19DialsOnTheirDigitsOpenTheExit()
	{
		ScenePuzzleDials s = (ScenePuzzleDials)open(game, 19);
		for (int i = 0; i < 5; i++) {
			for (int t = 0; t < s.dialTargets[i]; t++) {
				tap(s.dialX[i] + 38, s.dialY[i] + 38);
			}
		}
		step(game, 3);
		leave(19, SceneTwenty.class, 235, 481);
	}

	@Test
	public void level20PiecesInOrderOpenTheDoorsAlsoAfterAReloadOfTheSolvedLevel()
	{
		SceneTwenty s = (SceneTwenty)open(game, 20);
		// Piece 1 dragged before piece 0 must not count, so the placed count stays 0.
		drag(403, 224, 323, 328);
		step(game, 1.2f);
		assertEquals(0, s.placedCount);
		for (float[] p : PIECES20) {
			drag(p[0], p[1], p[2], p[3]);
		}
		step(game, 6);
		assertTrue(s.arrowImage.getStage() != null);
		// Reload is tapped on the solved level, and the same scene object must then read 0 placed
		// pieces. The puzzle is solved a second time before leaving.
		tap(420, 129);
		step(game, 2);
		assertEquals(0, s.placedCount);
		for (float[] p : PIECES20) {
			drag(p[0], p[1], p[2], p[3]);
		}
		step(game, 6);
		leave(20, SceneTwentyOne.class, 253, 455);
	}

	@Test
	public void level21TilesUprightOpenTheExitOnce()
	{
		SceneTwentyOne s = (SceneTwentyOne)open(game, 21);
		for (int i = 0; i < 16; i++) {
			// A tile at rotation r gets 4 - r taps to come upright, so a tile at 0 gets four taps,
			// a full turn.
			for (int t = s.rotations[i]; t < 4; t++) {
				// Tiles sit on a 4 by 4 grid 100 apart; index 6 is column 2, row 1, tapped at
				// (292, 581).
				tap(i % 4 * 100 + 92, 681 - i / 4 * 100);
			}
		}
		step(game, 5);
		ads.calls.clear();
		leave(21, Scene22Screen.class, 243, 486);
		assertEquals(1, ads.calls.stream().filter("show"::equals).count());
	}

	private void shake() throws Exception
	{
		// Thread.sleep lets real time pass between the resting reading and the x spike, which game
		// steps alone do not. The final 6.5 s step lets the scene finish reacting.
		HeadlessGame.device.accelZ = 9.81f;
		step(game, 0.1f);
		Thread.sleep(150);
		HeadlessGame.device.accelX = 300;
		step(game, 0.1f);
		HeadlessGame.device.accelX = 0;
		step(game, 6.5f);
	}

	@Test
	public void level22SpaceOrShakesBreakTheGlassOnceThenTheSelectedKeyOpensTheDoorButNotWithoutIt() throws Exception
	{
		Scene22Screen s = (Scene22Screen)open(game, 22);
		HeadlessGame.device.keys.add(Keys.SPACE);
		step(game, 0.2f);
		HeadlessGame.device.keys.clear();
		shake();
		shake();
		// A door tap with no key selected leaves the arrow off. The key image still carries its
		// one listener, so the key can still be picked up.
		tap(241, 442);
		step(game, 1);
		assertNull(s.arrowImage.getStage());
		assertEquals(1, s.keyImage.getListeners().size);
		tap(358, 273);
		step(game, 1);
		tap(135, 125);
		// The tap at (135, 125) must leave slot 0 of SlotMachine in state 2, and with that, the
		// next door tap opens the door.
		assertEquals(2, SlotMachine.getInstance().getState(0));
		tap(241, 442);
		step(game, 1);
		leave(22, Scene23Screen.class, 249, 394);
	}

	@Test
	public void level23LiftedBoardsBlownAwayOnceOpenTheDoorButASwipeAloneDoesNot() throws Exception
	{
		Scene23Screen s = (Scene23Screen)open(game, 23);
		// A downward fling on its own, before a board is lifted, must not open the door even after
		// nine seconds.
		swipe(DOWN);
		step(game, 9);
		assertNull(s.arrowImage.getStage());
		float restY = s.leftTile.getY();
		tap(130, 476);
		step(game, 0.5f);
		// Tapping the left board must raise it more than 10 above its rest height within half a
		// second; two downward flings then finish the level.
		assertTrue(s.leftTile.getY() > restY + 10);
		swipe(DOWN, DOWN);
		step(game, 9);
		ads.calls.clear();
		leave(23, Scene24Screen.class, 242, 430);
		assertEquals(1, ads.calls.stream().filter("show"::equals).count());
	}

	/**
	 * Taps a wrong one and the right ones: the door stays shut (its arrow leaves nothing); undoing
	 * the wrong one opens it.
	 */
	private void onlyTheRightOnesOpen(int level, Class<?> next, float[] wrong, float[][] right, float arrowX, float arrowY)
	{
		BaseScene s = open(game, level);
		tap(wrong[0], wrong[1]);
		for (float[] p : right) {
			tap(p[0], p[1]);
		}
		step(game, 3.5f);
		tap(arrowX, arrowY);
		// open returned this level's scene and step returns the shown screen, so assertSame proves
		// the arrow tap did not leave the level.
		assertSame(s, step(game, 2));
		// Tapping the wrong one a second time undoes it, leaving only the right ones active.
		tap(wrong[0], wrong[1]);
		step(game, 3.5f);
		leave(level, next, arrowX, arrowY);
	}

	@Test
	public void levels24To28RightSwitchesCandlesBellsAndStarsOpenTheDoorsButWrongOnesDoNot()
	{
		onlyTheRightOnesOpen(24, CandleDoorScene.class, new float[] { 179, 629 },
				new float[][] { { 61, 629 }, { 179, 579 }, { 61, 496 }, { 422, 446 } }, 236, 485);
		onlyTheRightOnesOpen(25, SwordDoorScene.class, new float[] { 80, 721 },
				new float[][] { { 173, 666 }, { 359, 666 }, { 80, 283 }, { 266, 283 }, { 453, 283 } }, 260, 390);
		// Levels 26 and 27 have their own tests; level 28 takes the eight STARS as its right ones.
		onlyTheRightOnesOpen(28, KeyPuzzleScene.class, new float[] { 34, 396 }, STARS, 238, 417);
	}

	@Test
	public void level26SwipesAlongTheBladesOpenTheDoorsButAWrongOneStartsOver() throws Exception
	{
		SwordDoorScene s = (SwordDoorScene)open(game, 26);
		// The fifth fling UP breaks the required order; the eight-fling run that follows then
		// opens the door from a fresh start.
		swipe(DOWN, LEFT, LEFT, RIGHT, UP, RIGHT, LEFT, RIGHT, UP);
		step(game, 4);
		assertNull(s.arrowImage.getStage());
		swipe(DOWN, LEFT, LEFT, RIGHT, RIGHT, LEFT, RIGHT, UP);
		step(game, 4);
		leave(26, BellDoorScene.class, 237, 407);
	}

	@Test
	public void level27BellsRungWithinTheirTwoSecondSwingOpenTheDoorButSpreadOutDoNot()
	{
		BellDoorScene s = (BellDoorScene)open(game, 27);
		for (float[] b : BELLS) {
			tap(b[0], b[1]);
			// Waiting 2.1 s after each bell lets its swing end before the next is rung, so the
			// door stays shut and bell 0 rests at rotation 0.
			step(game, 2.1f);
		}
		assertNull(s.arrowImage.getStage());
		assertEquals(0, s.bells[0].getRotation(), 0.01);
		for (float[] b : BELLS) {
			tap(b[0], b[1]);
			// At 0.4 s apart, all five bells are rung within 1.6 s, inside the first bell's swing.
			step(game, 0.4f);
		}
		step(game, 2);
		leave(27, StarPuzzleScene.class, 243, 371);
	}

	@Test
	public void level29SwordBroomSweepAndKeyOpenTheDoorButNotWithoutTheKey() throws Exception
	{
		KeyPuzzleScene s = (KeyPuzzleScene)open(game, 29);
		drag(431, 549, 300, 549);
		step(game, 5.5f);
		tap(445, 241);
		step(game, 1);
		tap(135, 125);
		// Ten alternating flings make the sweep. The door tap right after them, before the taps at
		// (130, 226) and (232, 125), must leave the arrow off.
		swipe(LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT);
		tap(238, 450);
		step(game, 1);
		assertNull(s.arrowImage.getStage());
		tap(130, 226);
		step(game, 1);
		tap(232, 125);
		tap(238, 450);
		step(game, 1);
		leave(29, Scene30Screen.class, 235, 347);
	}

	@Test
	public void level30AxePlantLeverAndKeyOpenTheDoorButTheLeverStaysStuckBeforeTheChop() throws Exception
	{
		Scene30Screen s = (Scene30Screen)open(game, 30);
		tap(455, 400);
		step(game, 4);
		tap(94, 650);
		step(game, 1);
		tap(135, 125);
		// Nine alternating flings are not enough: after them, the tap at (99, 261) leaves slot 1
		// of SlotMachine at state 0.
		swipe(LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT, LEFT);
		tap(455, 400);
		step(game, 4);
		tap(99, 261);
		step(game, 1);
		assertEquals(0, SlotMachine.getInstance().getState(1));
		// A tenth fling completes the chop, after which the same lever and pickup taps succeed.
		swipe(RIGHT);
		tap(455, 400);
		step(game, 4);
		tap(99, 261);
		step(game, 1);
		tap(232, 125);
		tap(239, 450);
		step(game, 3.5f);
		leave(30, Scene31Screen.class, 238, 346);
	}

	@Test
	public void level31SymbolsInOrderOpenTheDoorButAWrongTapStartsOver()
	{
		Scene31Screen s = (Scene31Screen)open(game, 31);
		for (int i = 0; i < SYMBOLS.length; i++) {
			tap(SYMBOLS[i][0], SYMBOLS[i][1]);
			// After the fifth symbol, two extra taps break the order, so the four remaining
			// symbols no longer complete it and the arrow stays off.
			if (i == 4) {
				tap(240, 720);
				tap(78, 398);
			}
		}
		step(game, 3);
		assertNull(s.arrowImage.getStage());
		for (float[] p : SYMBOLS) {
			tap(p[0], p[1]);
		}
		step(game, 3);
		leave(31, Scene32Screen.class, 243, 449);
	}

	@Test
	public void level32AllBallsInTheHoleInOneRoundOpenTheDoorButSevenDoNot()
	{
		Scene32Screen s = (Scene32Screen)open(game, 32);
		step(game, 0.3f);
		for (int i = 0; i < 7; i++) {
			// Seven balls, each dragged from 35 in from its start corner to the hole, are one
			// short and keep the door shut.
			drag(s.startX[i] + 35, s.startY[i] + 35, 235, 435);
		}
		step(game, 5.5f);
		assertNull(s.arrowImage.getStage());
		for (int i = 0; i < 8; i++) {
			drag(s.startX[i] + 35, s.startY[i] + 35, 235, 435);
		}
		step(game, 3.5f);
		// The arrow's target is checked by screen number and saved level rather than by class.
		tap(237, 379);
		step(game, 0.5f);
		assertEquals(33, SceneManager.getInstance().screenNumber);
		assertEquals(33, GameUtils.getLevel());
	}
}
