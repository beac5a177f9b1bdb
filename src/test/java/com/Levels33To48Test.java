/*
 * Plays levels 33 to 48 headless, locating targets by actor rather than by fixed points: centre
 * turns an actor's middle into stage coordinates, and tapOn and dragTo send input there through
 * the scenes' own listeners. Most tests first make a wrong move and check that the arrow stays
 * off, sometimes calling reload and going on with the fresh scene it returns. They then solve the
 * level and call leave. Some tests write public scene fields directly, such as cage states or the
 * current symbol, to skip random or slow parts. Tilt and shake go through HeadlessGame's device
 * values, and shaking also needs real time to pass.
 */
package com;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.HeadlessGame.launch;
import static com.HeadlessGame.open;
import static com.HeadlessGame.step;
import static com.HeadlessGame.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Levels 33 to 48, each solved through its own listeners from the level's start up to the next
 * level.
 */
public class Levels33To48Test
{

	private GameApp game;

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

	private static Vector2 centre(Actor actor)
	{
		// The local middle point is converted to stage coordinates, so taps land correctly on
		// actors nested inside groups.
		return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
	}

	private static void tapOn(Actor actor)
	{
		Vector2 c = centre(actor);
		tap(c.x, c.y);
	}

	/**
	 * Waits for the arrow, taps it and checks the next level shows and is saved.
	 */
	private void leave(Actor arrow, int level, Class<?> next, float wait)
	{
		step(game, wait);
		assertTrue("arrow shows", arrow.getStage() != null);
		// The topmost touchable actor at (420, 129) must be the one at y 89, so the shown arrow
		// does not cover reload. A null hit would throw here rather than fail the assert.
		assertEquals("reload stays reachable", 89, arrow.getStage().hit(420, 129, true).getY(), 0);
		tapOn(arrow);
		// A null next skips the class check; the level is still checked through the screen number
		// and the saved level.
		if (next != null) {
			assertTrue(next.isInstance(step(game, 2)));
		}
		assertEquals(level + 1, SceneManager.getInstance().screenNumber);
		assertEquals(level + 1, GameUtils.getLevel());
	}

	/**
	 * Taps reload and checks the level comes back.
	 */
	private BaseScene reload(int level)
	{
		Object before = ((BaseScene)game.getScreen()).stage;
		tap(420, 129);
		BaseScene scene = (BaseScene)step(game, 1);
		assertEquals(level, SceneManager.getInstance().screenNumber);
		// A new stage object shows the level was built again rather than reset in place.
		assertTrue("a fresh start", scene.stage != before);
		return scene;
	}

	@Test
	public void level33CagesAtTheirHeightsOpenTheWay()
	{
		CageScene s = (CageScene)open(game, 33);
		tapOn(s.cageImages[1]);
		step(game, 3);
		assertNull("a wrong cage keeps the way shut", s.arrowImage.getStage());
		s = (CageScene)reload(33);
		// Each tap gets 2.2 s so the cage's move finishes before the next tap.
		int[] taps = {3, 0, 1, 2};
		for (int i = 0; i < 4; i++) {
			for (int k = 0; k < taps[i]; k++) {
				tapOn(s.cageImages[i]);
				step(game, 2.2f);
			}
		}
		step(game, 3);
		// A reload after the solve must bring back the starting state: no arrow, and cage 0 at y
		// 715.
		s = (CageScene)reload(33);
		assertNull(s.arrowImage.getStage());
		assertEquals(715, s.cageImages[0].getY(), 0.1);
		// The states are set by hand to what the earlier taps reached, except cage 0 at 2 of its
		// 3, so one tap on cage 0 completes the puzzle.
		s.cageStates[0] = 2;
		s.cageStates[2] = 1;
		s.cageStates[3] = 2;
		tapOn(s.cageImages[0]);
		leave(s.arrowImage, 33, CodeLockScene.class, 4.5f);
	}

	@Test
	public void level34CodeOpensTheDoor()
	{
		CodeLockScene s = (CodeLockScene)open(game, 34);
		// A single tap on digit 2 is already a wrong code; six seconds later the door must still
		// be shut.
		tapOn(s.digitLabels[2]);
		step(game, 6);
		assertNull("a wrong code keeps the door shut", s.arrowImage.getStage());
		s = (CodeLockScene)reload(34);
		for (int i : new int[] {0, 1, 3, 4}) {
			tapOn(s.digitLabels[i]);
		}
		leave(s.arrowImage, 34, DoorPuzzleScene.class, 7.5f);
	}

	@Test
	public void level35SosOpensTheDoor()
	{
		DoorPuzzleScene s = (DoorPuzzleScene)open(game, 35);
		for (int i : new int[] {7, 7, 5}) {
			tapOn(s.tileImages[i]);
		}
		step(game, 6);
		assertNull("s, s, o keeps the door shut", s.arrowImage.getStage());
		// Right after the wrong s, s, o, the correct s, o, s is accepted without a reload.
		for (int i : new int[] {7, 5, 7}) {
			tapOn(s.tileImages[i]);
		}
		leave(s.arrowImage, 35, Scene36Screen.class, 5.5f);
	}

	@Test
	public void level36FastPumpingOpensTheDoor()
	{
		Scene36Screen s = (Scene36Screen)open(game, 36);
		for (int i = 0; i < 10; i++) {
			tapOn(s.button);
			step(game, 0.5f);
		}
		step(game, 4);
		assertNull("two presses a second never fill the gauge", s.arrow.getStage());
		for (int i = 0; i < 12; i++) {
			tapOn(s.button);
			// Taps 0.15 s apart, about six and a half a second, fill the gauge within twelve
			// presses.
			step(game, 0.15f);
		}
		leave(s.arrow, 36, CandlePuzzleScreen.class, 5.5f);
	}

	/**
	 * Drags an actor by its centre so that its lower-left corner lands on (x, y).
	 */
	private void dragTo(Actor actor, float x, float y)
	{
		Vector2 c = centre(actor);
		// The drag ends at (x, y) plus half the actor's size. A 60 by 100 actor sent to (10, 600)
		// is released at (40, 650), which puts its corner at (10, 600) when grabbed by the middle.
		HeadlessGame.drag(c.x, c.y, x + actor.getWidth() / 2, y + actor.getHeight() / 2);
		step(game, 0.2f);
	}

	@Test
	public void level37FourCandlesOnTheirHoldersOpenTheDoor()
	{
		CandlePuzzleScreen s = (CandlePuzzleScreen)open(game, 37);
		int[] candles = {1, 2, 3, 6};
		for (int k = 0; k < 4; k++) {
			// The first drag puts candle 1 on slot 0 instead of candle 0, while candles 2, 3 and 6
			// go to their solution slots.
			int slot = k == 0 ? 0 : s.solution[candles[k]];
			dragTo(s.candles[candles[k]], s.slotX[slot], s.slotY[slot]);
		}
		step(game, 6);
		assertNull("a decoy on a holder keeps the door shut", s.arrow.getStage());
		dragTo(s.candles[1], 10, 600);
		step(game, 1.5f);
		// Once candle 1 is dragged off to a free spot, its placedSlots entry of -1 marks it as on
		// no holder, and slot 0 is free for candle 0.
		assertEquals(-1, s.placedSlots[1]);
		dragTo(s.candles[0], s.slotX[0], s.slotY[0]);
		leave(s.arrow, 37, LightPuzzleScreen.class, 6.5f);
	}

	private void pressTilted(Actor button, float x, float y)
	{
		// Tilt values stay set after the press until the next call changes them.
		HeadlessGame.device.accelX = x;
		HeadlessGame.device.accelY = y;
		tapOn(button);
		step(game, 0.5f);
	}

	@Test
	public void level38PressesTiltedRightUpLeftRightOpenTheDoor()
	{
		LightPuzzleScreen s = (LightPuzzleScreen)open(game, 38);
		pressTilted(s.button, 10, 0);
		pressTilted(s.button, 0, 10);
		// A second up where left is due sends step back to 0; the full right, up, left, right run
		// follows.
		pressTilted(s.button, 0, 10);
		assertEquals("a wrong tilt starts over", 0, s.step);
		pressTilted(s.button, 10, 0);
		pressTilted(s.button, 0, 10);
		pressTilted(s.button, -10, 0);
		pressTilted(s.button, 10, 0);
		leave(s.arrow, 38, StageScreenOne.class, 3.5f);
	}

	@Test
	public void level39StatuesOnTheirSlotsOpenTheDoor()
	{
		StageScreenOne s = (StageScreenOne)open(game, 39);
		for (int i = 0; i < 8; i++) {
			// Statues 0 and 1 trade slots, index 0 taking solution[1] and index 1 taking
			// solution[0]; the other six go where the solution says.
			int slot = s.solution[i == 0 ? 1 : i == 1 ? 0 : i];
			dragTo(s.statues[i], s.slotX[slot], s.slotY[slot]);
		}
		step(game, 7);
		assertNull("two statues swapped keep the door shut", s.arrow.getStage());
		// Statue 0 is parked away first so statue 1's slot is free, then each statue goes to its
		// own slot.
		dragTo(s.statues[0], 10, 200);
		dragTo(s.statues[1], s.slotX[s.solution[1]], s.slotY[s.solution[1]]);
		dragTo(s.statues[0], s.slotX[s.solution[0]], s.slotY[s.solution[0]]);
		leave(s.arrow, 39, StageScreenThree.class, 7.5f);
	}

	@Test
	public void level40SymbolsTappedInTheDemoOrderOpenTheWay()
	{
		StageScreenThree s = (StageScreenThree)open(game, 40);
		// The symbol changes at random each second; the test sets it instead of waiting.
		s.timer.stop();
		for (int k = 0; k < 4; k++) {
			// The fourth press offers sequence[0] instead of the symbol step expects, which must
			// reset step to 0.
			s.current = k == 3 ? s.sequence[0] : s.sequence[s.step];
			tapOn(s.red);
			step(game, 0.3f);
		}
		assertEquals("a wrong symbol starts over", 0, s.step);
		for (int k = 0; k < 7; k++) {
			// Each press offers exactly the symbol the current step expects, so seven presses run
			// the sequence through.
			s.current = s.sequence[s.step];
			tapOn(s.red);
		}
		leave(s.arrow, 40, Scene41Screen.class, 3);
	}

	/**
	 * Waits for a fresh drop of the ball, measures its speed and shoots the fire so that it
	 * reaches x 400 the given seconds after the ball reaches y 320.
	 */
	private void shoot(Scene41Screen s, float late)
	{
		// Stepping frame by frame until the ball is back at or above y 690 makes the measurement
		// start on a fresh drop.
		while (s.ballImage.getY() < 690) {
			step(game, HeadlessGame.FRAME);
		}
		float y = s.ballImage.getY();
		step(game, 0.5f);
		// Speed is the distance fallen over 0.5 s of game time, in units per second.
		float speed = (y - s.ballImage.getY()) / 0.5f;
		// The shot fires when the ball is (5.73 - late) seconds above y 320 at the measured speed.
		// With speed 50 and late 2, the tap comes once y drops to 320 + 50 × 3.73 = 506.5.
		while (s.ballImage.getY() > 320 + speed * (5.73f - late)) {
			step(game, HeadlessGame.FRAME);
		}
		tapOn(s.fireImage);
		step(game, 6.5f);
	}

	@Test
	public void level41FireMeetingTheBallOpensTheWayAndMissesCanBeRetried()
	{
		Scene41Screen s = (Scene41Screen)open(game, 41);
		shoot(s, 2);
		assertFalse("a late shot misses", s.finished);
		// After a miss, the fire is back at x 18, ready for another shot.
		assertEquals(18, s.fireImage.getX(), 0.1);
		shoot(s, 0);
		assertTrue(s.finished);
		leave(s.arrowImage, 41, Scene42Screen.class, 14.5f);
	}

	/**
	 * Shakes the device once, as the scenes' detector samples it: at most every 100 ms of real
	 * time, and one shake in 1.5 s.
	 */
	private void shake() throws InterruptedException
	{
		HeadlessGame.Device d = HeadlessGame.device;
		d.accelX = 0;
		d.accelZ = 9.8f;
		// The 1.5 s pause lets the one-shake window of any earlier shake run out before the
		// resting reading is rendered.
		Thread.sleep(1500);
		game.render();
		for (float x : new float[] {40, 0}) {
			// Readings come 110 ms apart, over the 100 ms sampling gap, so both the spike to 40
			// and the return to 0 are sampled.
			Thread.sleep(110);
			d.accelX = x;
			game.render();
		}
	}

	@Test
	public void level42SwordSpidersAndBigSpiderOpenTheDoor() throws InterruptedException
	{
		Scene42Screen s = (Scene42Screen)open(game, 42);
		tapOn(s.swordImage);
		step(game, 1);
		// The first sword tap, before any shake, leaves slot 0 at state 0.
		assertEquals("the web holds the sword", 0, SlotMachine.getInstance().getState(0));
		shake();
		assertFalse(s.ready);
		tapOn(s.swordImage);
		step(game, 0.5f);
		tapOn(s.swordImage);
		assertEquals(2, SlotMachine.getInstance().getState(0));
		for (Actor spider : s.spiders) {
			tapOn(spider);
		}
		step(game, 4.5f);
		assertTrue(s.ready);
		assertEquals("the web comes back", 1, s.webImage.getColor().a, 0.01);
		for (int hit = 0; hit < 5; hit++) {
			// Before each of the five hits, frames run until the big spider's centre is between x
			// 40 and 440.
			while (centre(s.bigSpiderImage).x < 40 || centre(s.bigSpiderImage).x > 440) {
				step(game, HeadlessGame.FRAME);
			}
			tapOn(s.bigSpiderImage);
			step(game, 2.2f);
		}
		leave(s.arrowImage, 42, BallPuzzleScreen.class, 5.5f);
	}

	@Test
	public void level43BallsInTheirSlotsOpenTheWay()
	{
		BallPuzzleScreen s = (BallPuzzleScreen)open(game, 43);
		// Slot indices, in tap order; slots maps a slot to the ball now in it, so the tapped ball
		// is whichever sits there at that moment.
		for (int slot : new int[] {0, 1, 6, 3, 4, 5, 0, 1, 6, 2, 3, 4, 6}) {
			// Checking before every tap proves the door opens only on the last move.
			assertNull(s.arrowImage.getStage());
			tapOn(s.balls[s.slots[slot]]);
			step(game, 0.6f);
		}
		leave(s.arrowImage, 43, ShakeDoorScreen.class, 4.5f);
	}

	@Test
	public void level44SignsTappedAtTheirDoorTurnsOpenTheWay() throws InterruptedException
	{
		ShakeDoorScreen s = (ShakeDoorScreen)open(game, 44);
		// Sign 0, one door turn, then sign 1 at the wrong turn resets progress to 0.
		tapOn(s.segniImages[0]);
		tapOn(s.doorImage);
		tapOn(s.segniImages[1]);
		assertEquals("a sign at the wrong turn starts over", 0, s.progress);
		// Five door taps after the reset reach the turn at which sign 0 counts again.
		tapOn(s.doorImage);
		tapOn(s.doorImage);
		tapOn(s.doorImage);
		tapOn(s.doorImage);
		tapOn(s.doorImage);
		tapOn(s.segniImages[0]);
		for (int sign = 1; sign < 5; sign++) {
			// Each later sign needs a shake and five door taps before its tap raises progress by
			// one.
			shake();
			for (int k = 0; k < 5; k++) {
				tapOn(s.doorImage);
			}
			tapOn(s.segniImages[sign]);
			assertEquals(sign + 1, s.progress);
		}
		leave(s.arrowImage, 44, ParticleDoorScreen.class, 4.5f);
	}

	@Test
	public void level45ThreeBallsMeetingOpenTheDoor() throws InterruptedException
	{
		ParticleDoorScreen s = (ParticleDoorScreen)open(game, 45);
		tapOn(s.balls[1]);
		step(game, 12);
		assertFalse("without a shake the balls never meet", s.solved);
		s = (ParticleDoorScreen)reload(45);
		// Ball 0 is followed past x 329 and shaken there. At 407 the x < 400 check skips the
		// shake, so the loop only waits before ball 1 is tapped.
		for (float x : new float[] {329, 407}) {
			while (s.balls[0].getX() < x) {
				step(game, HeadlessGame.FRAME);
			}
			if (x < 400) {
				shake();
			}
		}
		tapOn(s.balls[1]);
		step(game, 4);
		assertTrue(s.solved);
		leave(s.arrowImage, 45, BallSwapScene.class, 5.5f);
	}

	@Test
	public void level46BallsInTheTargetOrderOpenTheDoor()
	{
		BallSwapScene s = (BallSwapScene)open(game, 46);
		// currentOrder maps a position to the ball there; the ball at position 3 must stay put
		// when tapped.
		tapOn(s.ballImages[s.currentOrder[3]]);
		step(game, 1.7f);
		assertEquals("a middle ball stays put", 3, s.currentOrder[3]);
		// T taps the ball at position 0 and B the ball at position 6, each given 1.7 s to finish
		// moving.
		for (char c : "TBTBBTTTB".toCharArray()) {
			tapOn(s.ballImages[s.currentOrder[c == 'T' ? 0 : 6]]);
			step(game, 1.7f);
		}
		leave(s.arrowImage, 46, SlidingPuzzleScene.class, 2.5f);
	}

	@Test
	public void level47SlidingTilesInOrderOpenTheWay()
	{
		SlidingPuzzleScene s = (SlidingPuzzleScene)open(game, 47);
		// Cells of the 4 by 4 board in tap order; each tap hits whichever tile currentLayout
		// places in that cell at that moment.
		for (int cell : new int[] {11, 10, 9, 5, 4, 8, 9, 13, 14, 10, 6, 5, 9, 13, 14, 10, 11, 15, 14, 13, 9, 10,
				11, 7, 3, 2, 1, 5, 9, 8, 4, 5, 9, 10, 6, 2, 3, 7, 11, 15}) {
			assertNull(s.arrowImage.getStage());
			tapOn(s.tileImages[s.currentLayout[cell]]);
			step(game, 0.55f);
		}
		leave(s.arrowImage, 47, SpiderColumnsScene.class, 3);
	}

	@Test
	public void level48ColumnsAsHighAsTheSpiderTripsOpenTheDoor()
	{
		SpiderColumnsScene s = (SpiderColumnsScene)open(game, 48);
		int[] taps = {4, 4, 5, 3};
		for (int i = 0; i < 4; i++) {
			for (int k = 0; k < taps[i]; k++) {
				tapOn(s.columns[i][0]);
			}
		}
		step(game, 6);
		assertNull("a column too high keeps the door shut", s.arrow.getStage());
		// Five more taps on column 0 bring the heights to a state that opens the door.
		for (int k = 0; k < 5; k++) {
			tapOn(s.columns[0][0]);
		}
		// Level 49's art belongs to another issue, so the switch itself is not shown here.
		leave(s.arrow, 48, null, 6);
	}
}
