package com;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import org.mockito.Mockito;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts libGDX's headless backend once for all tests, with a GL20 mock whose shader queries
 * report success, and keeps the preferences in a fresh folder.
 */
final class HeadlessGame
{

	private static HeadlessApplication application;

	private HeadlessGame()
	{
	}

	static synchronized void start() throws Exception
	{
		if (application != null) {
			return;
		}
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1;
		File prefs = Files.createTempDirectory("prefs").toFile();
		config.preferencesDirectory = prefs.getAbsolutePath() + File.separator;
		application = new HeadlessApplication(new ApplicationAdapter() {}, config);
		GL20 gl = Mockito.mock(GL20.class, Mockito.withSettings().defaultAnswer(invocation -> {
			String name = invocation.getMethod().getName();
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				((java.nio.IntBuffer)invocation.getArgument(2)).put(0, 1);
				return null;
			}
			if (name.startsWith("glCreate") || name.startsWith("glGen")) {
				return 1;
			}
			return Mockito.RETURNS_DEFAULTS.answer(invocation);
		}));
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		Tween.registerAccessor(Actor.class, new ActorAccessor());
	}

	/**
	 * Forgets saved progress and settings.
	 */
	static void clearPreferences()
	{
		Gdx.app.getPreferences("dati").clear();
		Gdx.app.getPreferences("dati").flush();
	}
}
