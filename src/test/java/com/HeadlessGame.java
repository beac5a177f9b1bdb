/*
 * start() sets up the backend once per JVM and replaces Gdx.gl, Gdx.graphics and Gdx.input.
 * launch() builds a GameApp and renders until the home screen appears, and open() jumps to a
 * screen number. step() runs posted runnables and renders frames for a span of time, and tap() and
 * drag() feed touch events. Everything is static, so all the tests in a run share one device, one
 * preference folder and the input processor the game last set.
 */
package com;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.IntSet;
import org.mockito.Mockito;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the game on libGDX's headless backend for tests: a GL20 mock whose shader queries report
 * success, a 480x800 screen at 30 frames a second, an accelerometer and keys the test sets, and
 * the preferences in a fresh folder. Taps and drags go to the game's input processor at world
 * points (y up).
 */
final class HeadlessGame
{

	/**
	 * A fixed delta each frame ties timing to the frame count, not the wall clock: two seconds is
	 * about 60 frames.
	 */
	static final float FRAME = 1 / 30f;

	/**
	 * The accelerometer and the held keys, set by the tests.
	 */
	static final class Device extends MockInput
	{
		float accelX, accelY, accelZ;

		final IntSet keys = new IntSet();

		/**
		 * Kept here so getInputProcessor returns what the game set, which tap and drag rely on.
		 */
		private InputProcessor processor;

		@Override
		public void setInputProcessor(InputProcessor processor)
		{
			this.processor = processor;
		}

		@Override
		public InputProcessor getInputProcessor()
		{
			return processor;
		}

		@Override
		public float getAccelerometerX()
		{
			return accelX;
		}

		@Override
		public float getAccelerometerY()
		{
			return accelY;
		}

		@Override
		public float getAccelerometerZ()
		{
			return accelZ;
		}

		@Override
		public boolean isKeyPressed(int key)
		{
			return keys.contains(key);
		}
	}

	/**
	 * An ad service that remembers every call.
	 */
	static final class Ads implements AdHandler
	{
		final List<String> calls = new ArrayList<>();

		@Override
		public void loadAd(AdCallback callback)
		{
			calls.add("load");
		}

		@Override
		public void showAd(AdCallback leaveCallback)
		{
			calls.add("show");
		}

		@Override
		public void openUrl(String url)
		{
			calls.add("open " + url);
		}

		@Override
		public void hideBanner()
		{
			calls.add("hide");
		}

		@Override
		public void showToast(String message)
		{
			calls.add("toast " + message);
		}

		@Override
		public void trackEvent(String event)
		{
			calls.add("event " + event);
		}
	}

	static Device device;

	private static HeadlessApplication application;

	private HeadlessGame()
	{
	}

	static synchronized void start() throws Exception
	{
		// Only the first call builds anything; later test classes reuse the same application and
		// preference folder.
		if (application != null) {
			return;
		}
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1;
		// A new temporary folder, so saved progress never carries over from earlier runs.
		File prefs = Files.createTempDirectory("prefs").toFile();
		config.preferencesDirectory = prefs.getAbsolutePath() + File.separator;
		// The application's own listener is empty; the game is created and rendered by hand in
		// launch and step.
		application = new HeadlessApplication(new ApplicationAdapter() {}, config);
		// Every GL call goes through this answer. Shader and program queries report success only
		// for compile and link status, create and gen calls return 1, and all else gets Mockito's
		// defaults.
		GL20 gl = Mockito.mock(GL20.class, Mockito.withSettings().defaultAnswer(invocation -> {
			String name = invocation.getMethod().getName();
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int query = invocation.getArgument(1);
				boolean status = query == GL20.GL_COMPILE_STATUS || query == GL20.GL_LINK_STATUS;
				((java.nio.IntBuffer)invocation.getArgument(2)).put(0, status ? 1 : 0);
				return null;
			}
			if (name.startsWith("glCreate") || name.startsWith("glGen")) {
				// A handle of 1 makes GL objects look created, so tests can tell a disposed
				// texture by its handle of 0.
				return 1;
			}
			return Mockito.RETURNS_DEFAULTS.answer(invocation);
		}));
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		Gdx.graphics = new MockGraphics()
		{
			@Override
			public float getDeltaTime()
			{
				return FRAME;
			}

			@Override
			public int getWidth()
			{
				return 480;
			}

			@Override
			public int getHeight()
			{
				return 800;
			}

			@Override
			public int getBackBufferWidth()
			{
				return 480;
			}

			@Override
			public int getBackBufferHeight()
			{
				return 800;
			}
		};
		device = new Device();
		Gdx.input = device;
	}

	/**
	 * Forgets saved progress and settings.
	 */
	static void clearPreferences()
	{
		Gdx.app.getPreferences("dati").clear();
		Gdx.app.getPreferences("dati").flush();
	}

	/**
	 * Starts the game as the launcher does and plays until the home screen shows.
	 */
	static GameApp launch(AdHandler ads)
	{
		device.keys.clear();
		device.accelX = device.accelY = device.accelZ = 0;
		GameApp game = new GameApp(ads);
		game.create();
		// Capped at 300 frames, so a start that stalls fails at the next assertion and does not
		// loop for ever.
		for (int i = 0; i < 300 && !(game.getScreen() instanceof MainMenuScreen); i++) {
			game.render();
		}
		return game;
	}

	/**
	 * Goes straight to a screen number, as level select and the bar do, and shows it.
	 */
	static BaseScene open(GameApp game, int number)
	{
		// Calls changeScreen with null and false, then renders once so getScreen returns the new
		// screen.
		SceneManager.getInstance().changeScreen(null, number, false);
		game.render();
		return (BaseScene)game.getScreen();
	}

	static Screen step(GameApp game, float seconds)
	{
		for (float t = 0; t < seconds; t += FRAME) {
			((HeadlessApplication)Gdx.app).executeRunnables();
			game.render();
		}
		return game.getScreen();
	}

	static void tap(float x, float y)
	{
		// Turns world y (up) into screen y (down) for the 800-pixel screen: world 124 becomes
		// screen 676.
		Gdx.input.getInputProcessor().touchDown((int)x, (int)(800 - y), 0, 0);
		Gdx.input.getInputProcessor().touchUp((int)x, (int)(800 - y), 0, 0);
	}

	static void drag(float fromX, float fromY, float toX, float toY)
	{
		Gdx.input.getInputProcessor().touchDown((int)fromX, (int)(800 - fromY), 0, 0);
		// Ten equal moves between down and up; for example, a drag from x 0 to x 100 moves 10 per
		// event.
		for (int i = 1; i <= 10; i++) {
			Gdx.input.getInputProcessor().touchDragged((int)(fromX + (toX - fromX) * i / 10),
					(int)(800 - fromY - (toY - fromY) * i / 10), 0);
		}
		Gdx.input.getInputProcessor().touchUp((int)toX, (int)(800 - toY), 0, 0);
	}
}
