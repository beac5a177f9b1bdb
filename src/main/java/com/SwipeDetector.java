/*
 * Turns fling gestures into four-way swipe callbacks by wrapping a SwipeListener in a gesture
 * adapter handed to GestureDetector.
 */
package com;

import com.badlogic.gdx.input.GestureDetector;

public class SwipeDetector extends GestureDetector {
	
	public SwipeDetector(SwipeListener listener) {
		super(new SwipeDetector.SwipeAdapter(listener));
	}
	
	static class SwipeAdapter extends GestureAdapter {

		SwipeListener listener;
		
		public SwipeAdapter(SwipeListener listener) {
			this.listener = listener;
		}
		
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			// The faster axis wins and ties go vertical; positive y is a downward fling. Velocity
			// (-800, 300) calls onSwipeLeft.
			if (Math.abs(velocityX) > Math.abs(velocityY))
				if (velocityX > 0)
					listener.onSwipeRight();
				else

					listener.onSwipeLeft();
			else
				if (velocityY > 0)
					listener.onSwipeDown();
				else
					listener.onSwipeUp();

			return super.fling(velocityX, velocityY, button);
		}
		
	}
	
	public interface SwipeListener {
		public void onSwipeUp();
		public void onSwipeDown();
		public void onSwipeLeft();
		public void onSwipeRight();
	}

}
