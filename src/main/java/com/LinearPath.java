package com;

public class LinearPath implements Interpolator
{

	@Override
	public float interpolate(float t, float[] points, int pointCount)
	{
		// Uses the same clamping as CatmullRom, so t outside 0..1 extrapolates along the first or last segment.
		final int preSegment = Math.min(Math.max((int)Math.floor(t * (pointCount - 1)), 0), pointCount - 2);
		float w = t * (pointCount - 1) - preSegment;

		return points[preSegment] + w * (points[preSegment + 1] - points[preSegment]);
	}
}
