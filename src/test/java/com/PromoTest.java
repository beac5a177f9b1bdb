/*
 * Tests the promo flow. A PromoServer on a free local port serves an image and four config files
 * from a temporary folder, and fetch points UpdateChecker at one of them and waits for the saved
 * result. home starts the promo on the home screen with a callback that counts skips. Tests then
 * look for the promo image or dialog on the home stage, tap it, and read the Ads recorder for
 * opened links. forgetPromo runs before and after each test, so no test sees another's saved
 * promo.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import static com.HeadlessGame.launch;
import static com.HeadlessGame.open;
import static com.HeadlessGame.step;
import static com.HeadlessGame.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PromoTest
{

	private static final String LINK = "http://127.0.0.1/app";

	/**
	 * Port 1 on loopback gives a fetch address that reaches no server; the trailing ? matches the
	 * form that config builds.
	 */
	private static final String NOWHERE = "http://127.0.0.1:1/none?";

	private static PromoServer server;

	private final HeadlessGame.Ads ads = new HeadlessGame.Ads();

	/**
	 * Counts onSkip calls within one test; the one-element array lets the anonymous callback
	 * update it.
	 */
	private final int[] skips = new int[1];

	@BeforeClass
	public static void startServer() throws Exception
	{
		HeadlessGame.start();
		File folder = Files.createTempDirectory("promo").toFile();
		// Port 0 lets the server take any free port, read back with getPort.
		server = new PromoServer(folder, 0);
		String image = "http://127.0.0.1:" + server.getPort() + "/promo.jpg";
		Files.copy(new File("src/main/resources/data/sky.jpg").toPath(), new File(folder, "promo.jpg").toPath());
		Files.writeString(new File(folder, "mode0.txt").toPath(), "0\n");
		Files.writeString(new File(folder, "mode1.txt").toPath(), "1\n2\n1\n" + image + "\n" + LINK + "\n");
		Files.writeString(new File(folder, "mode2.txt").toPath(), "2\n1\n1\nNew game#out now\n" + LINK + "\n");
		Files.writeString(new File(folder, "mode3.txt").toPath(), "3\n1\n1\n" + LINK + "\n");
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	@Before
	@After
	public void forgetPromo()
	{
		AdConfig.promoConfigUrl = NOWHERE;
		HeadlessGame.clearPreferences();
		// These are the local files the promo flow saves: the config and the downloaded image that
		// promo looks for.
		Gdx.files.local("1.txt").delete();
		Gdx.files.local("libgdx1.jpg").delete();
	}

	/**
	 * Fetches as MenuScreen does, and waits for the saved config (the time is saved after it).
	 * The game fetches again at every launch: those fetches then go nowhere, so they can't
	 * rewrite the config while a test reads it.
	 */
	private static void fetch(String url) throws InterruptedException
	{
		AdConfig.promoConfigUrl = url;
		new UpdateChecker().fetchConfig();
		// Polls every 50 ms for at most 100 tries, about five seconds, until a last-played time is
		// saved.
		for (int i = 0; i < 100 && GameUtils.getLastPlayed() == null; i++) {
			Thread.sleep(50);
		}
		// Every launch fetches too; pointing the address nowhere keeps those fetches from
		// rewriting the saved config.
		AdConfig.promoConfigUrl = NOWHERE;
	}

	private static String config(String name)
	{
		// The address ends in ? because the fetch appends its own parameters: /config? goes out as
		// /config?&p=com.
		return "http://127.0.0.1:" + server.getPort() + "/" + name + "?";
	}

	/**
	 * Starts the promo on the home screen as MainMenuScreen does.
	 */
	private BaseScene home(GameApp game)
	{
		BaseScene home = open(game, -1);
		UpdateChecker checker = new UpdateChecker();
		checker.setStage(home.stage);
		checker.start(new PromoCallback()
		{
			@Override
			public void onSkip()
			{
				skips[0]++;
			}

			@Override
			public void onPrepare()
			{
			}
		});
		return home;
	}

	private static Actor promo(BaseScene home)
	{
		for (Actor actor : home.stage.getActors()) {
			// Matching by texture file name counts only the image loaded from libgdx1.jpg; null
			// means no promo is on the stage.
			if (actor instanceof Image && ((Image)actor).getDrawable() instanceof TextureRegionDrawable) {
				TextureData data = ((TextureRegionDrawable)((Image)actor).getDrawable()).getRegion().getTexture().getTextureData();
				if (data instanceof FileTextureData && ((FileTextureData)data).getFileHandle().name().equals("libgdx1.jpg")) {
					return actor;
				}
			}
		}
		return null;
	}

	@Test
	public void imageShowsEveryNthRunAndClosesByButtonTimerAndTap() throws Exception
	{
		fetch(config("mode1.txt"));
		assertTrue(Gdx.files.local("libgdx1.jpg").exists());
		GameApp game = launch(ads);
		// The first run after the fetch shows no promo; the second does, and the tap at (443, 771)
		// removes it.
		assertNull(promo(home(game)));
		game = launch(ads);
		BaseScene home = home(game);
		assertNotNull(promo(home));
		tap(443, 771);
		assertNull(promo(home));
		launch(ads);
		game = launch(ads);
		home = home(game);
		// The promo's timer runs on real time: one second here.
		Thread.sleep(1200);
		step(game, 0.1f);
		assertNull(promo(home));
		launch(ads);
		home = home(launch(ads));
		// A tap in the middle removes the promo and opens LINK through the ad service.
		tap(240, 400);
		assertNull(promo(home));
		assertTrue(ads.calls.contains("open " + LINK));
		// One skip per home call in this test, four in all.
		assertEquals(4, skips[0]);
	}

	@Test
	public void aBrokenConfigOrNoAdServiceStillLetsTheHomeScreenGoOn()
	{
		GameApp game = launch(ads);
		// A config too short for its mode must still end in a skip, and so must a full config when
		// GameApp.adHandler is null.
		Gdx.files.local("1.txt").writeString("1\n0\n", false);
		home(game);
		assertEquals(1, skips[0]);
		Gdx.files.local("1.txt").writeString("3\n1\n1\n" + LINK + "\n", false);
		GameApp.adHandler = null;
		home(game);
		assertEquals(2, skips[0]);
	}

	@Test
	public void theFetchNamesThePackage() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The 5 s timeout makes accept throw instead of hanging if no request arrives.
			socket.setSoTimeout(5000);
			AdConfig.promoConfigUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/config?";
			new UpdateChecker().fetchConfig();
			try (Socket client = socket.accept()) {
				// The package name is appended as p, after the ? the address already ends with.
				assertEquals("GET /config?&p=com HTTP/1.1",
						new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
			}
		}
	}

	@Test
	public void dialogButtonsOpenTheLinkOrClose() throws Exception
	{
		fetch(config("mode2.txt"));
		GameApp game = launch(ads);
		BaseScene home = home(game);
		step(game, 1);
		// No Thanks must close with a skip and open nothing; OK Great on a second home screen
		// opens LINK.
		press(home, "no Thanks");
		step(game, 1);
		assertEquals(1, skips[0]);
		assertFalse(ads.calls.contains("open " + LINK));
		home = home(game);
		step(game, 1);
		press(home, "OK Great");
		assertTrue(ads.calls.contains("open " + LINK));
	}

	private static void press(BaseScene home, String text)
	{
		for (Actor actor : home.stage.getActors()) {
			if (actor instanceof Dialog && actor.isVisible()) {
				for (Actor button : ((Dialog)actor).getButtonTable().getChildren()) {
					// Every child of the button table is cast to TextButton; the first visible
					// dialog with a matching label is tapped at that button's centre.
					if (((TextButton)button).getText().toString().equals(text)) {
						Vector2 centre = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
						tap(centre.x, centre.y);
						return;
					}
				}
			}
		}
		throw new AssertionError("no dialog button " + text);
	}

	@Test
	public void modeThreeOpensTheLink() throws Exception
	{
		fetch(config("mode3.txt"));
		home(launch(ads));
		assertTrue(ads.calls.contains("open " + LINK));
	}

	@Test
	public void modeZeroAndAnUnreachableServerChangeNothing() throws Exception
	{
		fetch(config("mode0.txt"));
		GameApp game = launch(ads);
		// The actor count of a plain home screen is the baseline for both checks below.
		int actors = open(game, -1).stage.getActors().size;
		assertEquals(actors, home(game).stage.getActors().size);
		forgetPromo();
		fetch(NOWHERE);
		// An unreachable server leaves no saved config file, and both home screens still end in a
		// skip.
		assertFalse(Gdx.files.local("1.txt").exists());
		assertEquals(actors, home(game).stage.getActors().size);
		assertEquals(2, skips[0]);
	}
}
