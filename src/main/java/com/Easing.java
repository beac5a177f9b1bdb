/*
 * Base for easing curves that map a progress value t to an eased value.
 */
package com;

public abstract class Easing
{

	public abstract float apply(float t);
}
