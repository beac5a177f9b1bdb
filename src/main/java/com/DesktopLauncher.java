/*
 * Builds a 480x800 window at 60 frames a second and takes an optional promo config URL from the
 * first argument. It then runs GameApp with AdServiceStandIn as its ad service. An anonymous
 * application subclass replaces the backend's input with DeviceStandIn, bound to the window.
 */
package com;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

/**
 * Starts the game in a 480x800 window. The optional first argument is the promo config URL.
 */
public class DesktopLauncher
{

	public static void main(String[] args)
	{
		if (args.length > 0) {
			AdConfig.promoConfigUrl = args[0];
		}
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Escape the room");
		config.setWindowedMode(480, 800);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new GameApp(new AdServiceStandIn()), config)
		{
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window)
			{
				return new DeviceStandIn(window);
			}
		};
	}
}
