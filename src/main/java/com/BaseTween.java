/*
 * Runs a tween's clock. start() builds the tween, zeroes the time and clears the finished and
 * killed flags. Each update() adds the delta and renders the matching point in time. Once the full
 * length, repeats included, is reached, update() renders the exact end, marks the tween finished
 * and sends COMPLETE to the callback. renderAt turns elapsed time into one play and a local time,
 * and flips odd plays for yoyo. Subclasses supply build() and render().
 */
package com;

/**
 * What Tween and Timeline share: timing, repeats, the completion callback and the life cycle that
 * TweenManager drives.
 */
public abstract class BaseTween<T>
{

	private static final int COMPLETE = 8;

	boolean isAutoStartEnabled = true;

	boolean isAutoRemoveEnabled = true;

	/**
	 * Length of one play, known once the tween is built.
	 */
	float duration;

	private int repeatCnt;

	private boolean isYoyo;

	private float repeatDelay;

	private TweenListener callback;

	private float time;

	/**
	 * Every time update or a Timeline passes is 0 or more, so the first renderAt call always
	 * renders.
	 */
	private float lastTime = -1;

	private boolean isStarted;

	private boolean isFinished;

	private boolean isKilled;

	@SuppressWarnings("unchecked")
	public T start(TweenManager manager)
	{
		manager.add(this);
		return (T)this;
	}

	@SuppressWarnings("unchecked")
	public T setCallback(TweenListener callback)
	{
		this.callback = callback;
		return (T)this;
	}

	/**
	 * Plays count more times after the first; -1 repeats for ever.
	 */
	@SuppressWarnings("unchecked")
	public T repeat(int count, float delay)
	{
		repeatCnt = count;
		repeatDelay = delay;
		isYoyo = false;
		return (T)this;
	}

	/**
	 * Like repeat, but every other play runs backwards.
	 */
	@SuppressWarnings("unchecked")
	public T repeatYoyo(int count, float delay)
	{
		repeat(count, delay);
		isYoyo = true;
		return (T)this;
	}

	public void kill()
	{
		isKilled = true;
	}

	/**
	 * Nothing is pooled, so freeing twice is harmless.
	 */
	public void free()
	{
		callback = null;
	}

	void start()
	{
		build();
		time = 0;
		isStarted = true;
		isFinished = false;
		isKilled = false;
	}

	boolean isFinished()
	{
		return isFinished || isKilled;
	}

	void update(float delta)
	{
		if (!isStarted || isFinished || isKilled) {
			return;
		}
		// Clamped at 0, so a negative delta cannot move the clock before the start.
		time = Math.max(0, time + delta);
		boolean done = repeatCnt >= 0 && time >= fullDuration();
		// On the finishing frame the state at the exact end is rendered, not the overshoot: with a
		// full length of 1 and a clock at 1.02, it renders at 1.
		renderAt(done ? fullDuration() : time);
		if (done) {
			isFinished = true;
			if (callback != null) {
				callback.onTweenEvent(COMPLETE, this);
			}
		}
	}

	/**
	 * Works out the length of one play, and of any children.
	 */
	abstract void build();

	/**
	 * Shows the state at the given time within one play, 0 to duration.
	 */
	abstract void render(float localTime);

	float fullDuration()
	{
		// Example: duration 2 with repeat(3, 0.5) gives 2*4 + 0.5*3 = 9.5 seconds.
		return repeatCnt < 0 ? Float.POSITIVE_INFINITY : duration * (repeatCnt + 1) + repeatDelay * repeatCnt;
	}

	/**
	 * Shows the state at the given time since the start, repeats included.
	 */
	void renderAt(float elapsed)
	{
		if (elapsed == lastTime) {
			return;
		}
		lastTime = elapsed;
		float period = duration + repeatDelay;
		int play = 0;
		float local = elapsed;
		// Example: duration 2, delay 0.5 and elapsed 5.6 give period 2.5, play 2 and local 0.6. A
		// period of 0 skips the division. At the end, play becomes repeatCnt, so a yoyo with one
		// repeat finishes back at local 0.
		if (period > 0 && elapsed < fullDuration()) {
			play = (int)(elapsed / period);
			local = elapsed - play * period;
		}
		else if (repeatCnt > 0) {
			play = repeatCnt;
		}
		local = Math.min(local, duration);
		render(isYoyo && play % 2 == 1 ? duration - local : local);
	}

	/**
	 * Takes back to its start a tween that was shown past it, for a timeline that plays again.
	 */
	void rewind()
	{
		// A tween that was never rendered (lastTime -1) or that already shows time 0 is left
		// untouched.
		if (lastTime > 0) {
			renderAt(0);
		}
	}
}
