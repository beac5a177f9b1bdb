package com;

import java.util.ArrayList;

public class TweenManager
{

	private final ArrayList<BaseTween<?>> tweens;

	private boolean paused;

	public TweenManager()
	{
		tweens = new ArrayList<>(20);
		paused = false;
	}


	/**
	 * Adds a tween to be managed, unless it is already managed, and starts it
	 * if auto start is enabled.
	 *
	 * @return this, for instruction chaining.
	 */
	public TweenManager add(BaseTween<?> object)
	{
		if (!tweens.contains(object)) {
			tweens.add(object);
		}
		// Auto start runs even when the tween was already managed, so adding it twice starts it
		// again.
		if (object.isAutoStartEnabled) {
			object.start();
		}
		return this;
	}

	/**
	 * Removes and frees finished tweens that allow auto removal, then updates
	 * the remaining ones unless paused. A negative delta updates them in
	 * reverse order.
	 */
	public void update(float delta)
	{
		// Walks backwards so that removing index i does not shift entries still to be visited.
		for (int i = tweens.size() - 1; i >= 0; --i) {
			BaseTween<?> tween = tweens.get(i);
			if (tween.isFinished() && tween.isAutoRemoveEnabled) {
				tweens.remove(i);
				tween.free();
			}
		}

		if (!paused) {

			if (delta >= 0) {
				// Size is read once, so tweens added during this pass are first updated on the
				// next call.
				int size = tweens.size();
				for (int i = 0; i < size; i++) {
					tweens.get(i).update(delta);
				}
			}
			else {
				for (int i = tweens.size() - 1; i >= 0; --i) {
					tweens.get(i).update(delta);
				}
			}
		}
	}

}
