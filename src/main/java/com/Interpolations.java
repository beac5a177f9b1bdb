/*
 * Shared interpolator instances, linear and Catmull-Rom, exposed as interface constants.
 */
package com;

public interface Interpolations
{

	LinearPath linearPath = new LinearPath();


	CatmullRom catmullRom = new CatmullRom();

}
