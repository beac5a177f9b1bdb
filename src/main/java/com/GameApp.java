/*
 * Game entry point that registers the tween accessors, opens the menu and, at startup, may request
 * an ad based on run counters stored in preferences. The constructor sets the static instance and
 * adHandler, which other code reaches statically. setNextScreen only queues a screen, and render
 * switches to it after the current frame has been drawn.
 */
package com;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.GregorianCalendar;
import java.util.Random;

public class GameApp extends Game
{

	public static GameApp instance;

	public static AdHandler adHandler;

	public AssetManager assets;

	BaseScene pendingScreen;

	public static void showMessage(String text)
	{
		if (adHandler != null) {
			adHandler.showToast(text);
		}
	}

	public GameApp(AdHandler adHandler)
	{
		GameApp.adHandler = adHandler;
		GameApp.instance = this;
	}

	public GameApp()
	{
		GameApp.instance = this;
	}

	public void setNextScreen(BaseScene screen)
	{
		pendingScreen = screen;
	}

	@Override
	public void create()
	{
		GameApp.instance = this;
		Tween.setCombinedAttributesLimit(5);
		Tween.registerAccessor(Actor.class, new ActorAccessor());
		Tween.registerAccessor(ParticleEffect.class, new ParticleEffectAccessor());

		Gdx.input.setCatchBackKey(true);
		SceneManager.getInstance().setListener(this);

		setScreen(new MenuScreen(this));

		if (adHandler != null) {
			// Before the fixed calendar cutoff, an ad loads on the first run and afterwards with
			// one chance in three. After the cutoff, from the fourth run on, one chance in two
			// unless noShow is stored.
			if (new GregorianCalendar().before(new GregorianCalendar(2013, 11, 30))) {
				Preferences prefs = Gdx.app.getPreferences("dati");
				int runCount = prefs.getInteger("numRun6", 0);

				if (runCount == 0) {
					adHandler.loadAd(new AdCallback()
					{
					});
				}
				else if (new Random().nextInt(3) == 0) {
					adHandler.loadAd(new AdCallback()
					{
					});
				}
				prefs.putInteger("numRun6", runCount + 1);
				prefs.flush();
			}
			else {
				Preferences prefs = Gdx.app.getPreferences("dati");
				int runCount = prefs.getInteger("numRun", 0);
				boolean noShow = prefs.getBoolean("noShow", false);
				// nothing is shown during the first three runs
				if (runCount < 3) {
					noShow = true;
				}

				if (new Random().nextInt(2) == 0 && !noShow) {
					adHandler.showAd(new AdCallback()
					{
					});
				}

				prefs.putInteger("numRun", runCount + 1);
				prefs.flush();
			}
		}

	}

	@Override
	public void render()
	{
		super.render();

		// The queued screen takes effect after the frame, so a screen can ask for a change during
		// its own render. Clearing the field means the switch happens once.
		if (pendingScreen != null) {
			setScreen(pendingScreen);
			pendingScreen = null;
		}
	}

}
