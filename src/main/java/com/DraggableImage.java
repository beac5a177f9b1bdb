/*
 * An Image that follows the first touch pointer while unlocked, keeping its center under the
 * finger in stage coordinates.
 */
package com;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class DraggableImage extends Image
{

	/**
	 * When true, touchDown returns false and touchDragged ignores drags, so the image stays where
	 * it is.
	 */
	boolean locked = false;

	public DraggableImage(Drawable drawable)
	{
		super(drawable);
		addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				// Returning true claims the touch so that drag events reach this listener; other
				// pointers are refused.
				if (pointer == 0 && !locked) {
					return true;
				}
				return false;
			}

			@Override
			public void touchDragged(InputEvent event, float deltaX, float deltaY, int pointer)
			{

				if (pointer == 0 && !locked) {


					// Subtracting half the size centers the image on the touch: stage point
					// (100,50) with a 40x20 image places it at (80,40).
					float newX = event.getStageX() - DraggableImage.this.getWidth() / 2;
					float newY = event.getStageY() - DraggableImage.this.getHeight() / 2;

					DraggableImage.this.setPosition(event.getStageX() - DraggableImage.this.getWidth() / 2, event.getStageY()
							- DraggableImage.this.getHeight() / 2);

					System.out.println("X :" + newX + " Y:" + newY);

				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				if (pointer == 0 && !locked) {


				}
			}
		});
	}
}
