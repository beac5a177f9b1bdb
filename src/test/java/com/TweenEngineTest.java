/*
 * Drives the tween engine by hand: each test starts a tween or timeline on an Image in the shared
 * manager, advances the manager in fixed steps, then reads the actor's position, scale, rotation
 * or colour and the completion count. Going by the asserts, type 1 moves X and Y, 3 scale, 4
 * rotation, 5 alpha, and 6 red, green and blue.
 */
package com;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TweenEngineTest
{

	private final TweenManager manager = new TweenManager();

	/**
	 * The count is held in an array because the lambda below can only capture effectively final
	 * variables.
	 */
	private final int[] completions = new int[1];

	private final TweenListener count = (type, source) -> completions[0]++;

	@BeforeClass
	public static void registerAccessor()
	{
		Tween.registerAccessor(Actor.class, new ActorAccessor());
	}

	private static Image image()
	{
		Image image = new Image();
		image.setSize(40, 40);
		return image;
	}

	private void step(float seconds)
	{
		// The manager advances in steps of 1/32 s, and the 1e-4 margin stops rounding from adding
		// an extra step, so step(0.5f) makes exactly 16 updates.
		for (float t = 0; t < seconds - 1e-4f; t += 0.03125f) {
			manager.update(0.03125f);
		}
	}

	@Test
	public void sequenceRunsOneAfterAnotherAndCallsBackOnceAtTheEnd()
	{
		Image image = image();
		Timeline.createSequence().beginSequence()
				.push(Tween.to(image, 1, 1).target(100, 0).ease(Linear.INOUT))
				.push(Tween.to(image, 1, 1).target(100, 200).ease(Linear.INOUT))
				.end().setCallback(count).start(manager);
		step(0.5f);
		assertEquals(50, image.getX(), 0.5f);
		assertEquals(0, image.getY(), 0.5f);
		// At 1.5 s the second tween is halfway from Y 0 to 200, so Y is 100; the callback fires
		// once, when the sequence ends at 2 s.
		step(1f);
		assertEquals(100, image.getX(), 0.5f);
		assertEquals(100, image.getY(), 0.5f);
		assertEquals(0, completions[0]);
		step(1f);
		assertEquals(200, image.getY(), 0.01f);
		assertEquals(1, completions[0]);
		step(1f);
		assertEquals(1, completions[0]);
	}

	@Test
	public void parallelBlocksRunTogetherInsideALeftOpenSequence()
	{
		Image image = image();
		// The sequence and parallel blocks are never closed; start closes them.
		Timeline.createSequence().beginSequence().beginParallel()
				.push(Tween.to(image, 3, 1).target(2, 2).ease(Linear.INOUT))
				.push(Tween.to(image, 4, 2).target(90).ease(Linear.INOUT))
				.end().setCallback(count).start(manager);
		// At 1 s the scale tween is done and the 2 s rotation is halfway, at 45.
		step(1f);
		assertEquals(2, image.getScaleX(), 0.01f);
		assertEquals(45, image.getRotation(), 0.5f);
		step(1f);
		assertEquals(90, image.getRotation(), 0.01f);
		assertEquals(1, completions[0]);
	}

	@Test
	public void nestedParallelAndSequenceAddUp()
	{
		Image image = image();
		// parallel { move 1 s, sequence { grow 0.5 s, shrink 0.5 s } }
		Timeline.createSequence().beginParallel()
				.push(Tween.to(image, 1, 1).target(100, 0).ease(Linear.INOUT))
				.beginSequence()
				.push(Tween.to(image, 3, 0.5f).target(2, 2).ease(Linear.INOUT))
				.push(Tween.to(image, 3, 0.5f).target(1, 1).ease(Linear.INOUT))
				.end().end().setCallback(count).start(manager);
		// At 0.5 s the grow is done and the move is halfway; at 1 s both branches end, giving one
		// callback.
		step(0.5f);
		assertEquals(2, image.getScaleX(), 0.01f);
		assertEquals(50, image.getX(), 0.5f);
		step(0.5f);
		assertEquals(1, image.getScaleX(), 0.01f);
		assertEquals(100, image.getX(), 0.01f);
		assertEquals(1, completions[0]);
	}

	@Test
	public void setIsInstantAndThreeValuesAreMoved()
	{
		Image image = image();
		Timeline.createSequence().beginSequence()
				.push(Tween.set(image, 1).target(300, 400))
				.push(Tween.to(image, 6, 1).target(0, 0.5f, 1).ease(Linear.INOUT))
				.end().start(manager);
		// The set applies on the first update, however short.
		manager.update(0.001f);
		assertEquals(300, image.getX(), 0.01f);
		assertEquals(400, image.getY(), 0.01f);
		step(1f);
		assertEquals(0, image.getColor().r, 0.01f);
		assertEquals(0.5f, image.getColor().g, 0.01f);
		assertEquals(1, image.getColor().b, 0.01f);
	}

	@Test
	public void repeatForeverStartsEachPlayAgainAndNeverCompletes()
	{
		Image image = image();
		Timeline.createSequence().beginSequence()
				.push(Tween.to(image, 5, 1).target(0).ease(Linear.INOUT))
				.end().setCallback(count).repeat(Tween.INFINITY, 0).start(manager);
		// Alpha fades from 1 to 0 in each play; at 1.75 s the second play is 0.75 s in, so it
		// reads 0.25 again.
		step(0.75f);
		assertEquals(0.25f, image.getColor().a, 0.02f);
		step(1f);
		assertEquals(0.25f, image.getColor().a, 0.02f);
		step(10f);
		assertEquals(0, completions[0]);
	}

	@Test
	public void repeatOncePlaysTwiceAndYoyoPlaysBack()
	{
		Image counted = image();
		Timeline.createSequence().beginSequence()
				.push(Tween.to(counted, 4, 1).target(90).ease(Linear.INOUT))
				.end().setCallback(count).repeat(1, 0).start(manager);
		Image swung = image();
		Timeline.createSequence().beginSequence()
				.push(Tween.to(swung, 4, 1).target(90).ease(Linear.INOUT))
				.end().repeatYoyo(-1, 0).start(manager);
		// At 1.5 s counted is halfway through its second play and swung is halfway back from 90;
		// by 2.25 s counted has ended on 90 with one callback.
		step(1.5f);
		assertEquals(45, counted.getRotation(), 1f);
		assertEquals(45, swung.getRotation(), 1f);
		assertEquals(0, completions[0]);
		step(0.25f);
		assertEquals(22.5f, swung.getRotation(), 1f);
		step(0.5f);
		assertEquals(1, completions[0]);
		assertEquals(90, counted.getRotation(), 0.01f);
	}

	@Test
	public void waypointsGoThroughThePathAndAPathWithoutWaypointsIsAStraightLine()
	{
		Image curved = image();
		Tween.to(curved, 1, 2).waypoint(100, 100).target(200, 0).ease(Linear.INOUT)
				.path(Interpolations.catmullRom).start(manager);
		Image straight = image();
		Tween.to(straight, 1, 2).target(200, 0).ease(Linear.INOUT).path(Interpolations.catmullRom)
				.start(manager);
		// Halfway through its 2 s, the curved tween is at its waypoint; without waypoints, Y stays
		// 0.
		step(1f);
		assertEquals(100, curved.getX(), 0.5f);
		assertEquals(100, curved.getY(), 0.5f);
		assertEquals(100, straight.getX(), 0.5f);
		assertEquals(0, straight.getY(), 0.01f);
	}

	@Test
	public void killStopsATweenAndFreeingTwiceIsHarmless()
	{
		Image image = image();
		Timeline timeline = Timeline.createSequence().beginSequence()
				.push(Tween.to(image, 1, 1).target(100, 0).ease(Linear.INOUT))
				.end().setCallback(count).start(manager);
		// Killed at 0.5 s, the move stays at X 50 and no callback fires.
		step(0.5f);
		timeline.kill();
		timeline.free();
		step(1f);
		assertEquals(50, image.getX(), 0.5f);
		assertEquals(0, completions[0]);
	}
}
