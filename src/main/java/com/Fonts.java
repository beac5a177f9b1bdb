/*
 * Lazily created singleton returning the default bitmap font from the shared asset manager, which
 * must already have loaded it.
 */
package com;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class Fonts
{

	private static Fonts instance = null;


	public static Fonts getInstance()
	{
		if (instance == null) {
			instance = new Fonts();
			instance.init();
		}

		return instance;
	}

	public void init()
	{


	}

	public BitmapFont getDefaultFont()
	{
		return GameApp.instance.assets.get("data/default.fnt", BitmapFont.class);
	}
}
