/*
 * Lets tweens read and write numbered float attributes of a target type.
 */
package com;

public interface TweenAccessor<T>
{
	int getValues(T target, int tweenType, float[] returnValues);


	void setValues(T target, int tweenType, float[] newValues);
}
