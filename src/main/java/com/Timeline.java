/*
 * Keeps a tree of child tweens. begin adds a nested block and makes it current, push adds to the
 * current block, and end steps back up to the parent. build() sizes each block from the full
 * lengths of its children and records each child's start offset. render() hands each reached child
 * its own elapsed time.
 */
package com;

import java.util.ArrayList;

/**
 * Plays tweens one after another (sequence) or together (parallel); blocks nest, and a block
 * left open is closed at start.
 */
public final class Timeline extends BaseTween<Timeline>
{

	private final ArrayList<BaseTween<?>> children = new ArrayList<>();

	private final ArrayList<Float> offsets = new ArrayList<>();

	private final boolean parallel;

	private Timeline parent;

	/**
	 * The block that push and begin add to: always this timeline or a block nested in it.
	 */
	private Timeline current = this;

	private Timeline(boolean parallel)
	{
		this.parallel = parallel;
	}

	public static Timeline createSequence()
	{
		return new Timeline(false);
	}

	public Timeline beginSequence()
	{
		return begin(false);
	}

	public Timeline beginParallel()
	{
		return begin(true);
	}

	private Timeline begin(boolean parallel)
	{
		Timeline block = new Timeline(parallel);
		block.parent = current;
		current.children.add(block);
		current = block;
		// Returns the root and not the new block, so chained calls keep going through current.
		return this;
	}

	public Timeline end()
	{
		// An extra end() at the root is ignored.
		if (current != this) {
			current = current.parent;
		}
		return this;
	}

	public Timeline push(Tween tween)
	{
		current.children.add(tween);
		return this;
	}

	@Override
	void build()
	{
		offsets.clear();
		duration = 0;
		for (BaseTween<?> child : children) {
			child.build();
			float length = child.fullDuration();
			// Example: children lasting 1 and 2 get offsets 0 and 1 and a duration of 3 in a
			// sequence, or offsets 0 and 0 and a duration of 2 in parallel.
			offsets.add(parallel ? 0 : duration);
			duration = parallel ? Math.max(duration, length) : duration + length;
		}
	}

	@Override
	void render(float localTime)
	{
		// Children not reached yet go back to their start, last first, then the reached ones play
		// in order, so a later child wins over an earlier one on the same value.
		for (int i = children.size() - 1; i >= 0; i--) {
			if (localTime < offsets.get(i)) {
				children.get(i).rewind();
			}
		}
		for (int i = 0; i < children.size(); i++) {
			float offset = offsets.get(i);
			if (localTime >= offset) {
				BaseTween<?> child = children.get(i);
				// Capped at the child's full length, so a child that has finished holds its end
				// state.
				child.renderAt(Math.min(localTime - offset, child.fullDuration()));
			}
		}
	}
}
