/*
 * Plays the real game on the headless backend and checks the start-up and menu paths. These cover
 * the home screen, continue and level select, settings kept across a restart, the back key, the
 * bar's reload and skip, and when the ad service is asked to show. Each test starts from cleared
 * preferences with a new GameApp. Taps use world coordinates, and step() advances frames so fades
 * and screen changes can finish.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.HeadlessGame.launch;
import static com.HeadlessGame.open;
import static com.HeadlessGame.step;
import static com.HeadlessGame.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameStartTest
{

	private final HeadlessGame.Ads ads = new HeadlessGame.Ads();

	@BeforeClass
	public static void startGdx() throws Exception
	{
		HeadlessGame.start();
	}

	@Before
	public void newUser()
	{
		HeadlessGame.clearPreferences();
	}

	/**
	 * Holds BACK for two seconds of frames, then lets go, so later steps no longer see it pressed.
	 */
	private static Object holdBack(GameApp game)
	{
		HeadlessGame.device.keys.add(Keys.BACK);
		Object screen = step(game, 2);
		HeadlessGame.device.keys.clear();
		return screen;
	}

	@Test
	public void startLoadsAndShowsTheHomeScreen()
	{
		GameApp game = launch(ads);
		assertTrue(game.getScreen() instanceof MainMenuScreen);
	}

	@Test
	public void continueOpensTheSavedLevelAndLevelsOpensLevelSelect()
	{
		GameApp game = launch(ads);
		MainMenuScreen home = (MainMenuScreen)game.getScreen();
		// Textures are taken from the home screen now, so the test can later check that leaving
		// the screen released them (handle 0).
		Texture fireball = home.fireballEffect.getEmitters().first().getSprites().first().getTexture();
		Texture sky = ((TextureRegionDrawable)home.skyImage.getDrawable()).getRegion().getTexture();
		tap(239, 424);
		assertTrue(step(game, 2) instanceof SceneOne);
		// Saved while level 1 is open, so the restart below continues at level 5.
		GameUtils.saveLevel(5);
		open(game, -1);
		assertEquals(0, fireball.getTextureObjectHandle());
		assertEquals(0, sky.getTextureObjectHandle());
		tap(239, 284);
		assertTrue(step(game, 2) instanceof LevelSelectScreen);
		GameApp restarted = launch(ads);
		tap(239, 424);
		step(restarted, 0.5f);
		assertEquals(5, SceneManager.getInstance().screenNumber);
	}

	@Test
	public void soundAndVibrationTogglesAreKeptAfterARestart()
	{
		GameApp game = launch(ads);
		// Sound and vibration are turned off. After the restart only the sound toggle is tapped
		// again, so sound comes back on while vibration stays off.
		tap(124, 124);
		tap(357, 124);
		step(game, 0.5f);
		assertFalse(GameUtils.isSoundEnabled());
		assertFalse(GameUtils.isVibrationEnabled());
		GameApp restarted = launch(ads);
		tap(124, 124);
		step(restarted, 0.5f);
		assertTrue(GameUtils.isSoundEnabled());
		assertFalse(GameUtils.isVibrationEnabled());
	}

	@Test
	public void backOnceShowsTheToast()
	{
		GameApp game = launch(ads);
		step(game, 0.1f);
		// A single key-up goes straight to the processor, and the game answers with the toast and
		// does not quit.
		Gdx.input.getInputProcessor().keyUp(Keys.BACK);
		assertTrue(ads.calls.contains("toast Press again to quit"));
	}

	@Test
	public void levelSelectOpensUnlockedLevelsPagesAndGoesBack()
	{
		GameUtils.saveLevel(25);
		GameApp game = launch(ads);
		Texture stand = ((LevelSelectScreen)open(game, 0)).stendTexture;
		// The page of the highest unlocked level shows first: levels 21-40, level 25 in slot 4.
		tap(185, 600);
		assertTrue(step(game, 1.5f) instanceof LevelSelectScreen);
		tap(75, 600);
		step(game, 0.5f);
		assertEquals(25, SceneManager.getInstance().screenNumber);
		open(game, 0);
		assertEquals(0, stand.getTextureObjectHandle());
		tap(125, 130);
		step(game, 1);
		tap(75, 730);
		assertTrue(step(game, 2) instanceof SceneOne);
		open(game, 0);
		assertTrue(holdBack(game) instanceof MainMenuScreen);
	}

	@Test
	public void barReloadsAndTheCoinSkipsToTheNextLevelAndSavesIt()
	{
		GameApp game = launch(ads);
		BaseScene level = open(game, 1);
		// The frame texture is taken before the reload, to check afterwards that it was released.
		Texture shield = SlotMachine.getInstance().frames[0].getTexture();
		// The first bar button keeps the same scene object; the second moves to level 2 and saves
		// it.
		tap(420, 129);
		step(game, 1);
		assertTrue(game.getScreen() == level);
		assertEquals(0, shield.getTextureObjectHandle());
		tap(335, 125);
		step(game, 1);
		assertTrue(game.getScreen() instanceof DoorLockScene);
		assertEquals(2, GameUtils.getLevel());
		assertTrue(holdBack(game) instanceof MainMenuScreen);
	}

	@Test
	public void launchShowsNoAdInTheFirstThreeRunsNorWhenNoShowIsSet()
	{
		for (int i = 0; i < 3; i++) {
			launch(ads);
		}
		assertFalse(ads.calls.contains("show"));
		// With noShow set, none of the ten later launches shows an ad, though they come after the
		// third run.
		Gdx.app.getPreferences("dati").putBoolean("noShow", true).flush();
		for (int i = 0; i < 10; i++) {
			launch(ads);
		}
		assertFalse(ads.calls.contains("show"));
		Gdx.app.getPreferences("dati").putBoolean("noShow", false).flush();
		// About half of the later launches show one.
		for (int i = 0; i < 20; i++) {
			launch(ads);
		}
		assertTrue(ads.calls.contains("show"));
	}

	@Test
	public void adsFollowTheLevelRule()
	{
		GameApp game = launch(ads);
		ads.calls.clear();
		// Moving to 2, and to 4 with false, asks for no ad, while moving to 3 asks for one.
		// AdConfig.adShown still reads false afterwards.
		SceneManager.getInstance().changeScreen(null, 2);
		SceneManager.getInstance().changeScreen(null, 4, false);
		assertFalse(ads.calls.contains("show"));
		SceneManager.getInstance().changeScreen(null, 3);
		assertTrue(ads.calls.contains("show"));
		assertFalse(AdConfig.adShown);
	}
}
