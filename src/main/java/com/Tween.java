/*
 * Finds an accessor for the target's class, or for its nearest superclass, when the tween is
 * created. On the first render it reads the start values through that accessor. Each render then
 * eases the time, blends from start to target values, or passes them through the waypoints with
 * the path, and writes the result back. Every value array is sized by combinedAttributesLimit at
 * creation, and waypoints are stored flat, one row of that width per call.
 */
package com;

import java.util.HashMap;
import java.util.Map;

/**
 * Moves one to three values of a target, through a registered TweenAccessor, from the values it
 * has when the tween begins to the given ones, optionally through waypoints along a path.
 */
public final class Tween extends BaseTween<Tween>
{

	public static final int INFINITY = -1;

	/**
	 * Shared by all tweens and keyed by exact class; the constructor walks up the superclasses to
	 * find a match.
	 */
	private static final Map<Class<?>, TweenAccessor<?>> accessors = new HashMap<>();

	/**
	 * Read when each tween is built and on every waypoint call, so it must be set before tweens
	 * are created.
	 */
	private static int combinedAttributesLimit = 3;

	private final Object target;

	private final int type;

	private final TweenAccessor<Object> accessor;

	private final float[] startValues;

	private final float[] targetValues;

	private final float[] currentValues;

	private float[] waypoints = new float[0];

	private float[] pathPoints;

	private int waypointCount;

	private int valueCount;

	private boolean initialized;

	private Easing easing = Linear.INOUT;

	private Interpolator path;

	@SuppressWarnings("unchecked")
	private Tween(Object target, int type, float duration)
	{
		this.target = target;
		this.type = type;
		this.duration = duration;
		TweenAccessor<?> found = null;
		// A class registered lower in the hierarchy wins over its superclasses; interfaces are not
		// searched.
		for (Class<?> c = target.getClass(); c != null && found == null; c = c.getSuperclass()) {
			found = accessors.get(c);
		}
		if (found == null) {
			throw new IllegalArgumentException("No TweenAccessor registered for " + target.getClass().getName());
		}
		accessor = (TweenAccessor<Object>)found;
		startValues = new float[combinedAttributesLimit];
		targetValues = new float[combinedAttributesLimit];
		currentValues = new float[combinedAttributesLimit];
	}

	public static Tween to(Object target, int tweenType, float duration)
	{
		return new Tween(target, tweenType, duration);
	}

	/**
	 * Sets the target values at once, when the tween is reached.
	 */
	public static Tween set(Object target, int tweenType)
	{
		return new Tween(target, tweenType, 0);
	}

	public static void registerAccessor(Class<?> someClass, TweenAccessor<?> defaultAccessor)
	{
		accessors.put(someClass, defaultAccessor);
	}

	/**
	 * The most values one tween can move; accessors may write up to that many.
	 */
	public static void setCombinedAttributesLimit(int limit)
	{
		combinedAttributesLimit = limit;
	}

	public Tween target(float... values)
	{
		// Copies only as many values as are given, so any slots left over keep their earlier
		// values, 0 at first.
		System.arraycopy(values, 0, targetValues, 0, values.length);
		return this;
	}

	public Tween waypoint(float... values)
	{
		// Each call adds one row of combinedAttributesLimit slots; with a limit of 3, the second
		// waypoint's values sit at 3 to 5.
		float[] grown = new float[waypoints.length + combinedAttributesLimit];
		System.arraycopy(waypoints, 0, grown, 0, waypoints.length);
		System.arraycopy(values, 0, grown, waypoints.length, values.length);
		waypoints = grown;
		waypointCount++;
		return this;
	}

	public Tween ease(Easing easing)
	{
		this.easing = easing;
		return this;
	}

	/**
	 * Used only when the tween has waypoints; without them the values move in a straight line.
	 */
	public Tween path(Interpolator path)
	{
		this.path = path;
		return this;
	}

	@Override
	void build()
	{
	}

	@Override
	void render(float localTime)
	{
		if (!initialized) {
			// Read once, so the start is whatever the target holds when the tween is first
			// reached, not when it was built. The count the accessor returns bounds both loops
			// below.
			valueCount = accessor.getValues(target, type, startValues);
			pathPoints = new float[waypointCount + 2];
			initialized = true;
		}
		// A zero-length tween, as set() makes, jumps straight to t = 1 and never divides by zero.
		float t = duration <= 0 ? 1 : easing.apply(localTime / duration);
		if (waypointCount > 0 && path != null) {
			for (int i = 0; i < valueCount; i++) {
				pathPoints[0] = startValues[i];
				for (int w = 0; w < waypointCount; w++) {
					// Example with two waypoints and a limit of 3, for value 1: the points are
					// start[1], waypoints[1], waypoints[4] and target[1].
					pathPoints[w + 1] = waypoints[w * combinedAttributesLimit + i];
				}
				pathPoints[waypointCount + 1] = targetValues[i];
				currentValues[i] = path.interpolate(t, pathPoints, waypointCount + 2);
			}
		}
		else {
			for (int i = 0; i < valueCount; i++) {
				// Example: start 10, target 30 and t 0.25 give 15.
				currentValues[i] = startValues[i] + t * (targetValues[i] - startValues[i]);
			}
		}
		accessor.setValues(target, type, currentValues);
	}
}
