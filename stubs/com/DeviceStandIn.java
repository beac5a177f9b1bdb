package com;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the phone's accelerometer and Back key in the desktop window. Held arrow keys tilt
 * the phone (left and right set X to +10 and -10, up and down set Y to -10 and +10); a held S
 * shakes it (X jumps by 60 on every read); Escape is the Back key.
 */
public class DeviceStandIn extends DefaultLwjgl3Input
{

	private static final float TILT = 10;

	private static final float SHAKE = 30;

	private boolean shakeHigh;

	public DeviceStandIn(Lwjgl3Window window)
	{
		super(window);
	}

	@Override
	public int getGdxKeyCode(int lwjglKeyCode)
	{
		// libGDX itself maps Escape to Keys.ESCAPE.
		return lwjglKeyCode == GLFW.GLFW_KEY_ESCAPE ? Keys.BACK : super.getGdxKeyCode(lwjglKeyCode);
	}

	@Override
	public float getAccelerometerX()
	{
		// DefaultLwjgl3Input returns 0 on both axes; these overrides replace that with values
		// driven by the keys.
		float x = tilt(Keys.LEFT, Keys.RIGHT);
		if (isKeyPressed(Keys.S)) {
			shakeHigh = !shakeHigh;
			x += shakeHigh ? SHAKE : -SHAKE;
		}
		return x;
	}

	@Override
	public float getAccelerometerY()
	{
		return tilt(Keys.DOWN, Keys.UP);
	}

	private float tilt(int plusKey, int minusKey)
	{
		return (isKeyPressed(plusKey) ? TILT : 0) - (isKeyPressed(minusKey) ? TILT : 0);
	}
}
