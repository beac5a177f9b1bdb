package com;

public abstract class Sine extends Easing
{

	public static final Sine IN = new Sine()
	{
		@Override
		public final float apply(float t)
		{
			// 1.5707964f is pi/2, so t=0 gives 0 and t=1 gives 1.
			return (float)-Math.cos(t * 1.5707964f) + 1;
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
			return (float)Math.sin(t * 1.5707964f);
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
			// Half a cosine wave: 0 at t=0, 0.5 at t=0.5 and 1 at t=1.
			return (float)-0.5f * ((float)Math.cos(3.1415927f * t) - 1);
		}

		@Override
		public String toString()
		{
			return "Sine.INOUT";
		}
	};


}
