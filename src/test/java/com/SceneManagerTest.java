/*
 * Checks that SceneManager hands its listener the right scene for each number, and that saved
 * progress never goes down. The listener is the test's GameApp, and sceneFor reads back the screen
 * that the last changeScreen call left in its pendingScreen field, so every test needs the setup
 * in listen to run first.
 */
package com;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SceneManagerTest
{

	private final GameApp game = new GameApp();

	@BeforeClass
	public static void startGdx() throws Exception
	{
		HeadlessGame.start();
	}

	@Before
	public void listen()
	{
		// Clearing the preferences between tests is why progressOnlyRises can expect level 1 at
		// its start.
		HeadlessGame.clearPreferences();
		SceneManager.getInstance().setListener(game);
	}

	private BaseScene sceneFor(int number)
	{
		SceneManager.getInstance().changeScreen(null, number);
		return game.pendingScreen;
	}

	@Test
	public void numbersMapToHomeLevelSelectAndLevels()
	{
		assertTrue(sceneFor(-1) instanceof MainMenuScreen);
		assertTrue(sceneFor(0) instanceof LevelSelectScreen);
		assertTrue(sceneFor(1) instanceof SceneOne);
		BaseScene eleven = sceneFor(11);
		BaseScene twelve = sceneFor(12);
		assertTrue(eleven instanceof Scene12Screen);
		assertTrue(twelve instanceof Scene12Screen);
		assertNotSame(eleven, twelve);
		// Asking for a number again gives back the same instance, while 11 and 12 give two
		// different Scene12Screen objects.
		assertSame(twelve, sceneFor(12));
		assertTrue(sceneFor(62) instanceof SkullScene);
		assertSame(sceneFor(62), sceneFor(70));
		assertTrue(sceneFor(-5) instanceof SceneOne);
	}

	@Test
	public void progressOnlyRises()
	{
		assertEquals(1, GameUtils.getLevel());
		SceneManager.getInstance().changeScreen(null, 12);
		SceneManager.getInstance().changeScreen(null, 5);
		assertEquals(12, GameUtils.getLevel());
		// 3 and 7 both lie below 12, so neither call lowers the stored level.
		SceneManager.getInstance().unlockUpTo(3);
		GameUtils.saveLevel(7);
		assertEquals(12, GameUtils.getLevel());
		GameUtils.saveLevel(13);
		assertEquals(13, GameUtils.getLevel());
	}
}
