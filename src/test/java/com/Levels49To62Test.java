/*
 * Solves levels 49 to 62 headless. Helpers play each puzzle from public scene fields for
 * positions, targets and timings, and exit taps the arrow's centre and checks the next screen and
 * the saved level. Levels 49 to 53 and 54 to 60 each run as one chain: every exit leaves the game
 * on the next scene, which is then cast from game.getScreen(). Separate tests check that wrong
 * moves keep doors shut and that reload restarts a level, also after a solve. Tilt goes through
 * HeadlessGame's device, and loops of game.render run until a scene reaches a given state.
 */
package com;

import com.badlogic.gdx.scenes.scene2d.Actor;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class Levels49To62Test
{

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
		HeadlessGame.clearPreferences();
		game = launch(ads);
	}

	/**
	 * Taps the exit arrow (64x64) and checks the next level shows and is saved.
	 */
	private void exit(Actor arrow, Class<?> next, int level)
	{
		assertNotNull("arrow shown", arrow.getStage());
		tap(arrow.getX() + 32, arrow.getY() + 32);
		assertTrue(next.isInstance(step(game, 2)));
		// level is the value expected to be saved after the exit, so callers already pass the next
		// level.
		assertEquals(level, GameUtils.getLevel());
	}

	private void reload()
	{
		tap(420, 129);
		step(game, 1);
	}

	private static void taps(float x, float y, int n)
	{
		for (int i = 0; i < n; i++) {
			tap(x, y);
		}
	}

	/**
	 * Tilts the jar off the pile, drags pieces 5..1 aside, then drags the pieces onto their
	 * targets in the given order.
	 */
	private void play49(PuzzleScene s, int... order)
	{
		// Negative x tilt moves the jar right; frames render until it passes x 330, then the tilt
		// is cleared.
		device.accelX = -100;
		while (s.giara.getX() < 330) {
			game.render();
		}
		device.accelX = 0;
		float[][] aside = { { 80, 240 }, { 400, 560 }, { 400, 450 }, { 60, 670 }, { 60, 560 }, { 60, 450 } };
		// Row 0 of grab and aside is the same point, so piece 0 stays where it lies and only
		// pieces 5 down to 1 are moved.
		float[][] grab = { { 80, 240 }, { 10, 210 }, { 80, 330 }, { 20, 290 }, { 100, 250 }, { 100, 250 } };
		for (int i = 5; i > 0; i--) {
			drag(grab[i][0], grab[i][1], aside[i][0], aside[i][1]);
		}
		for (int i : order) {
			// Each piece is dropped 40 in from its target corner, in the given order; swapping 4
			// and 5 keeps the door shut.
			drag(aside[i][0], aside[i][1], s.targetX[i] + 40, s.targetY[i] + 40);
		}
		step(game, 6);
	}

	private void play50(Scene50 s)
	{
		for (int i = 0; i < 4; i++) {
			// Frames render until strip i's timer is within 0.05 of its target, then one tap is
			// made; the strips are handled in turn.
			while (Math.abs(s.frameTimers[i] - s.targetTimes[i]) > 0.05f) {
				game.render();
			}
			tap(76, 280);
		}
		step(game, 6);
	}

	/**
	 * Rolls the ball with the tilt to each x in turn.
	 */
	private void roll(Scene53 s, float... xs)
	{
		for (float x : xs) {
			// A ball at 100 heading for 340 gets tilt -8 and frames run until x reaches 340;
			// heading back to 300 flips the tilt to 8.
			boolean right = s.ball.getX() < x;
			device.accelX = right ? -8 : 8;
			while (right ? s.ball.getX() < x : s.ball.getX() > x) {
				game.render();
			}
		}
		device.accelX = 0;
	}

	private void pressButtons56(ShakeSequenceScene s, int... order)
	{
		for (int b : order) {
			tap(s.buttonX[b] + 45, s.buttonY[b] + 40);
		}
		step(game, 6);
	}

	/**
	 * Turns the dial to each skull's phase and drags the skull onto its socket.
	 */
	private void play62(SkullScene s, int... skulls)
	{
		for (int i : skulls) {
			// Dial taps run from ticks to the skull's phase modulo 24. Phase 3 with ticks 20 needs
			// (3 - 20 + 24) % 24 = 7 taps; the +24 keeps the result non-negative.
			taps(240, 480, (s.phases[i] - s.ticks + 24) % 24);
			drag(s.startX[i] + 40, s.startY[i] + 40, s.targetX[i] + 40, s.targetY[i] + 40);
		}
		step(game, 4);
	}

	@Test
	public void levels49To53SolvedThroughTheirOwnListeners()
	{
		PuzzleScene s49 = (PuzzleScene)open(game, 49);
		play49(s49, 0, 1, 2, 3, 4, 5);
		exit(s49.arrow, Scene50.class, 50);

		Scene50 s50 = (Scene50)game.getScreen();
		play50(s50);
		exit(s50.arrow, Scene51.class, 51);

		Scene51 s51 = (Scene51)game.getScreen();
		int[] taps51 = { 2, 1, 0, 4 };
		for (int i = 0; i < 4; i++) {
			taps(s51.labelX[i] + 4, s51.labelY[i] + 9, taps51[i]);
		}
		step(game, 5);
		exit(s51.arrow, Scene52.class, 52);

		Scene52 s52 = (Scene52)game.getScreen();
		for (int i = 0; i < 10; i++) {
			taps(s52.roseX[i] + 22, s52.roseY[i] + 22, s52.targetTurns[i]);
		}
		step(game, 6);
		exit(s52.arrow, Scene53.class, 53);

		Scene53 s53 = (Scene53)game.getScreen();
		roll(s53, 340, 300, 340, 300, 80, 110, 80, 110, 340, 300, 340, 300, 80, 110, 340, 300);
		step(game, 6);
		exit(s53.arrow, ColorPuzzleScene.class, 54);
	}

	/**
	 * Level 54 is the level-55 puzzle (SceneId), so its arrow, like 55's, leads to 56.
	 */
	@Test
	public void levels54To60SolvedThroughTheirOwnListeners()
	{
		for (int level = 54; level <= 55; level++) {
			ColorPuzzleScene s = (ColorPuzzleScene)open(game, level);
			for (int i = 0; i < 12; i++) {
				// Twelve cells lie on a 3-column grid 88 apart, tapped 4 times at even indices and
				// 5 at odd ones. Index 5 is tapped at (327, 538) five times.
				taps(151 + 88 * (i % 3), 626 - 88 * (i / 3), 4 + i % 2);
			}
			step(game, 5);
			exit(s.arrow, ShakeSequenceScene.class, 56);
		}

		ShakeSequenceScene s56 = (ShakeSequenceScene)game.getScreen();
		pressButtons56(s56, 3, 2, 1, 4, 0, 5);
		exit(s56.arrow, CodeLockScene2.class, 57);

		CodeLockScene2 s57 = (CodeLockScene2)game.getScreen();
		for (int i = 0; i < 4; i++) {
			taps(s57.labelX[i] + 4, s57.labelY[i] + 9, s57.targetDigits[i]);
		}
		step(game, 5);
		exit(s57.arrow, Scene58.class, 58);

		Scene58 s58 = (Scene58)game.getScreen();
		for (int i = 0; i < 8; i++) {
			taps(s58.wheelX[i] + 50, s58.wheelY[i] + 50, s58.solution[i]);
		}
		step(game, 5);
		exit(s58.arrowImage, Scene59.class, 59);

		Scene59 s59 = (Scene59)game.getScreen();
		for (int d : s59.sequence) {
			tap(s59.dotX[d] + 24, s59.dotY[d] + 24);
		}
		step(game, 6);
		exit(s59.arrowImage, Scene60.class, 60);

		Scene60 s60 = (Scene60)game.getScreen();
		for (int i = 0; i < 4; i++) {
			// Each skull is tapped one time fewer than its count.
			taps(s60.skullX[i] + 32, 215, s60.skullCounts[i] - 1);
		}
		step(game, 5);
		exit(s60.arrowImage, SkullScene.class, 61);
	}

	/**
	 * Levels 61 and 62 are both the last puzzle: solving it shows "more coming" and saves 63.
	 */
	@Test
	public void levels61And62EndTheGame()
	{
		for (int level = 61; level <= 62; level++) {
			// Clearing preferences inside the loop makes level 62 start without the 63 that level
			// 61 saved.
			HeadlessGame.clearPreferences();
			SkullScene s = (SkullScene)open(game, level);
			play62(s, 0, 3, 2, 1);
			// Solving keeps the game on this screen and shows the more-coming image instead of
			// moving on.
			assertNotNull(s.moreComingImage.getStage());
			assertSame(s, game.getScreen());
			assertEquals(63, GameUtils.getLevel());
		}
	}

	@Test
	public void wrongMovesLeaveTheDoorShut()
	{
		PuzzleScene s49 = (PuzzleScene)open(game, 49);
		play49(s49, 0, 1, 2, 3, 5, 4);
		assertNull(s49.arrow.getStage());

		Scene50 s50 = (Scene50)open(game, 50);
		// Four taps straight away, ignoring the strip timers, leave the step index at 0.
		taps(76, 280, 4);
		step(game, 6);
		assertNull(s50.arrow.getStage());
		assertEquals(0, s50.stepIndex);

		Scene52 s52 = (Scene52)open(game, 52);
		tap(s52.roseX[0] + 22, s52.roseY[0] + 22);
		// Rose 2 tapped right after rose 0 resets the index to 0.
		tap(s52.roseX[2] + 22, s52.roseY[2] + 22);
		assertEquals(0, s52.currentIndex);

		Scene53 s53 = (Scene53)open(game, 53);
		roll(s53, 340, 300, 340, 300, 340, 300, 340, 300, 340, 300, 340, 300, 340, 300, 340, 300);
		step(game, 6);
		assertNull(s53.arrow.getStage());

		ShakeSequenceScene s56 = (ShakeSequenceScene)open(game, 56);
		pressButtons56(s56, 3, 2, 1, 4, 5, 0);
		assertNull(s56.arrow.getStage());

		Scene59 s59 = (Scene59)open(game, 59);
		for (int d : new int[] { 1, 0, 2, 3, 2, 1, 0 }) {
			tap(s59.dotX[d] + 24, s59.dotY[d] + 24);
		}
		step(game, 6);
		assertNull(s59.arrowImage.getStage());

		SkullScene s62 = (SkullScene)open(game, 62);
		// Dragged onto its socket without turning the dial, skull 0 is not placed and returns to x
		// 23.
		drag(63, 218, s62.targetX[0] + 40, s62.targetY[0] + 40);
		step(game, 2);
		assertFalse(s62.placed[0]);
		assertEquals(23, s62.skulls[0].getX(), 0.01f);
		assertSame(s62, game.getScreen());
	}

	@Test
	public void reloadRestartsTheFirstStateAlsoAfterASolve()
	{
		Scene50 s50 = (Scene50)open(game, 50);
		play50(s50);
		reload();
		// These checks read the scene objects held from before the reload.
		assertEquals(0, s50.stepIndex);
		assertTrue("strips start again from 0", s50.frameTimers[0] < 1.2f);

		Scene53 s53 = (Scene53)open(game, 53);
		roll(s53, 340, 300);
		reload();
		assertEquals(0, s53.ball.getRotation(), 0.01f);
		assertEquals(0, s53.step);

		SkullScene s62 = (SkullScene)open(game, 62);
		taps(240, 480, 5);
		reload();
		assertEquals(0, s62.ticks);
		play62(s62, 0);
		assertTrue(s62.placed[0]);
		// Dragging a placed skull away must leave it on its socket.
		drag(s62.targetX[0] + 40, s62.targetY[0] + 40, 240, 240);
		assertEquals("a placed skull stays", s62.targetX[0], s62.skulls[0].getX(), 0.01f);
	}
}
