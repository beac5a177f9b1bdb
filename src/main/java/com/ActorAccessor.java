/*
 * Reads and writes an Actor's animatable values for the tween system. getValues fills the caller's
 * array for a tween type and returns how many slots it used. setValues takes the same slots back
 * in the same order. The types cover position, center point, scale, rotation, alpha and RGB color.
 */
package com;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorAccessor implements TweenAccessor<Actor>
{

	@Override
	public int getValues(Actor target, int tweenType, float[] returnValues)
	{
		int returnSize = 1;
		switch (tweenType) {
			case 1:
				returnValues[0] = target.getX();
				returnValues[1] = target.getY();
				returnSize = 2;
				break;
			case 5:
				returnValues[0] = target.getColor().a;
				break;
			case 2:
				// Type 2 works on the center point. An actor at x=10 with width 20 reports 20, and
				// setValues subtracts the half width again to place it.
				returnValues[0] = target.getX() + target.getWidth() / 2;
				returnValues[1] = target.getY() + target.getHeight() / 2;
				returnSize = 2;
				break;
			case 4:
				returnValues[0] = target.getRotation();
				break;
			case 3:
				returnValues[0] = target.getScaleX();
				returnValues[1] = target.getScaleY();
				returnSize = 2;
				break;
			case 6:
				returnValues[0] = target.getColor().r;
				returnValues[1] = target.getColor().g;
				returnValues[2] = target.getColor().b;
				returnSize = 3;
				break;
			default:
				assert false;
				returnSize = -1;
		}
		return returnSize;
	}

	@Override
	public void setValues(Actor target, int tweenType, float[] newValues)
	{
		switch (tweenType) {
			case 1:
				target.setPosition(newValues[0], newValues[1]);
				break;
			case 5:
				// Only alpha changes here: r, g and b are written back unchanged into the same
				// Color, which then goes through setColor.
				Color c = target.getColor();
				c.set(c.r, c.g, c.b, newValues[0]);
				target.setColor(c);
				break;
			case 2:
				target.setPosition(newValues[0] - target.getWidth() / 2, newValues[1] - target.getHeight() / 2);
				break;
			case 4:
				target.setRotation(newValues[0]);
				break;
			case 3:
				target.setScale(newValues[0], newValues[1]);
				break;
			case 6:
				Color c2 = target.getColor();
				c2.set(newValues[0], newValues[1], newValues[2], c2.a);
				target.setColor(c2);
				break;
			default:
				assert false;
		}
	}
}
