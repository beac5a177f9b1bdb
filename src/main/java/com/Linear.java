/*
 * Identity easing: Linear.INOUT returns t unchanged, so progress maps straight through.
 */
package com;

public abstract class Linear extends Easing
{

	public static final Linear INOUT = new Linear()
	{
		@Override
		public float apply(float t)
		{
			return t;
		}

		@Override
		public String toString()
		{
			return "Linear.INOUT";
		}
	};
}
