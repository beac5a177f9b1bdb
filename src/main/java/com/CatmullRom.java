/*
 * Evaluates a Catmull-Rom spline through a row of scalar points at fraction t, picking the segment
 * from t and blending it with hermite.
 */
package com;

public class CatmullRom implements Interpolator
{

	// Catmull-Rom segment between b and c, with a and d as the neighbouring points
	private float hermite(float a, float b, float c, float d, float w)
	{
		return (c - a) * 0.5f * (w * w * w - 2 * w * w + w)
				+ ((2 * w * w * w - 3 * w * w + 1) * b + (-2 * w * w * w + 3 * w * w) * c)
				+ (d - b) * 0.5f * (w * w * w - w * w);
	}

	@Override
	public float interpolate(float t, float[] points, int pointCount)
	{
		final int currentPoint = Math.min(Math.max((int)Math.floor(t * (pointCount - 1)), 0), pointCount - 2);

		float w = t * (pointCount - 1) - currentPoint;

		// At either end the missing neighbour is the end point repeated. With 5 points and t=0.5,
		// t*4=2 selects segment 2 with w=0.
		if (currentPoint == 0)
			return hermite(points[0], points[0], points[1], points[2], w);
		else if (currentPoint == pointCount - 2)
			return hermite(points[pointCount - 3], points[pointCount - 2], points[pointCount - 1],
					points[pointCount - 1], w);
		else
			return hermite(points[currentPoint - 1], points[currentPoint], points[currentPoint + 1],
					points[currentPoint + 2], w);
	}
}
