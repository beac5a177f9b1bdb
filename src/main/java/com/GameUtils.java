/*
 * Static helpers for actor geometry, null-tolerant disposal, and settings kept in the preferences
 * store named dati: last played time, highest level, vibration and sound flags. Each setter
 * flushes at once so the value is written to storage immediately.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import java.util.Date;

public class GameUtils
{

	public static boolean isNear(float a, float b, float threshold)
	{
		// True when a and b differ by strictly less than threshold: isNear(5, 7, 2) is false,
		// isNear(5, 6.5, 2) is true.
		return !(a - threshold >= b) && !(a + threshold <= b);
	}

	public static boolean collides(Actor a, Actor b)
	{
		// Builds axis-aligned bounds from position and size only, so scale and rotation do not
		// affect the test.
		Rectangle rect1 = new Rectangle(a.getX(), a.getY(), a.getWidth(), a.getHeight());
		Rectangle rect2 = new Rectangle(b.getX(), b.getY(), b.getWidth(), b.getHeight());
		return rect1.overlaps(rect2);
	}

	public static void disposeSafely(Disposable d)
	{
		if (d != null) {
			d.dispose();
		}
	}

	public static Date getLastPlayed()
	{
		Preferences prefs = Gdx.app.getPreferences("dati");
		long data = prefs.getLong("data", 0);

		// A stored 0, which is also the default when nothing was saved, comes back as null.
		return data == 0 ? null : new Date(data);
	}

	public static void saveLastPlayed()
	{
		Preferences prefs = Gdx.app.getPreferences("dati");
		prefs.putLong("data", new Date().getTime());
		prefs.flush();

	}

	public static int getLevel()
	{
		Preferences prefs = Gdx.app.getPreferences("dati");
		return prefs.getInteger("livello", 1);
	}

	public static void saveLevel(int level)
	{
		Preferences prefs = Gdx.app.getPreferences("dati");
		// Only raises the stored level: saveLevel(3) after 5 changes nothing. With no key stored,
		// saveLevel(1) is written because the default here is 0.
		int oldLevel = prefs.getInteger("livello", 0);
		if (level > oldLevel) {
			prefs.putInteger("livello", level);
			prefs.flush();
		}
	}

	public static boolean isVibrationEnabled()
	{
		Preferences prefs = Gdx.app.getPreferences("dati");
		return prefs.getBoolean("vibrazione", true);
	}

	public static void setVibrationEnabled(boolean enabled)
	{
		Preferences prefs = Gdx.app.getPreferences("dati");
		prefs.putBoolean("vibrazione", enabled);
		prefs.flush();
	}

	public static boolean isSoundEnabled()
	{
		Preferences prefs = Gdx.app.getPreferences("dati");
		return prefs.getBoolean("sound", true);
	}

	public static void setSoundEnabled(boolean enabled)
	{
		Preferences prefs = Gdx.app.getPreferences("dati");
		prefs.putBoolean("sound", enabled);
		prefs.flush();
	}

	public static float getAccelX()
	{
		return Gdx.input.getAccelerometerX();
	}

	public static float getAccelY()
	{
		return Gdx.input.getAccelerometerY();
	}

	public static void resetOrigin(Actor actor)
	{
		actor.setOrigin(0, 0);
	}

	public static void setOriginCenter(Actor actor)
	{
		actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
	}

}
