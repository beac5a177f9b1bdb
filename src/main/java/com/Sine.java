/*
 * Sine-based easings mapping t in 0..1 onto 0..1: IN starts slow, OUT ends slow, IN_OUT is slow at
 * both ends.
 */
package com;

import com.badlogic.gdx.math.MathUtils;

public abstract class Sine extends Easing
{

	public static final Sine IN = new Sine()
	{
		@Override
		public final float apply(float t)
		{
			// t=0 gives 0 and t=1 gives 1.
			return (float)-Math.cos(t * MathUtils.HALF_PI) + 1;
		}

		@Override
		public String toString()
		{
			return "Sine.IN";
		}
	};

	public static final Sine OUT = new Sine()
	{
		@Override
		public final float apply(float t)
		{
			// Quarter sine wave: t=0.5 gives sin(pi/4), about 0.707, already past halfway.
			return (float)Math.sin(t * MathUtils.HALF_PI);
		}

		@Override
		public String toString()
		{
			return "Sine.OUT";
		}
	};

	public static final Sine IN_OUT = new Sine()
	{
		@Override
		public final float apply(float t)
		{
			// Half a cosine wave shifted up and scaled: t=0.5 gives -0.5*(0-1)=0.5, the midpoint.
			return -0.5f * ((float)Math.cos(MathUtils.PI * t) - 1);
		}

		@Override
		public String toString()
		{
			return "Sine.IN_OUT";
		}
	};


}
