/*
 * Tween accessor for a particle effect's position; type 1 is the only handled type.
 */
package com;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

public class ParticleEffectAccessor implements TweenAccessor<ParticleEffect>
{

	@Override
	public int getValues(ParticleEffect target, int tweenType, float[] returnValues)
	{
		int returnSize = 1;
		switch (tweenType) {
			case 1:
				// Position is read from the first emitter, so the effect needs at least one
				// emitter. setValues moves the whole effect through setPosition.
				returnValues[0] = target.getEmitters().get(0).getX();
				returnValues[1] = target.getEmitters().get(0).getY();
				returnSize = 2;
				break;
			default:
				assert false;
				returnSize = -1;
		}
		return returnSize;
	}

	@Override
	public void setValues(ParticleEffect target, int tweenType, float[] newValues)
	{
		switch (tweenType) {
			case 1:
				target.setPosition(newValues[0], newValues[1]);
				break;
			default:
				assert false;
		}
	}
}
