/*
 * Base for the game's screens, each holding a Stage and a TweenManager; reset() runs setup(),
 * which swaps in a new manager. close() and dispose() do nothing here.
 */
package com;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * A screen that SceneManager keeps and reuses: reset() runs on every visit, before show().
 */
public abstract class BaseScene implements Screen
{

	Stage stage;

	TweenManager tweenManager;

	public BaseScene()
	{
	}

	/**
	 * Starts a fresh manager, so tweens of an earlier visit stop.
	 */
	public void setup()
	{
		tweenManager = new TweenManager();
	}

	public void reset()
	{
		setup();
	}

	/**
	 * Called from a tween callback while this scene still draws its frame, so nothing is disposed
	 * here.
	 */
	public void close()
	{
	}

	@Override
	public void dispose()
	{
	}
}
