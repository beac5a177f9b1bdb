/*
 * Contract for computing a value along a row of points at a given fraction.
 */
package com;

public interface Interpolator
{

	float interpolate(float fraction, float[] points, int pointCount);

}
