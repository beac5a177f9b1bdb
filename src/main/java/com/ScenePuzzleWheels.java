/*
 * Runs a wheel puzzle scene in which three stacked wheel images start at random step positions.
 * Each of three buttons turns its own wheel one step through spinWheel. A wheel is home when its
 * step count is a multiple of its wheelSteps entry. checkWheels runs after every turn; once all
 * three wheels are home, it sets locked, plays a timeline on the wheels and then calls showExit,
 * whose arrow leads to scene sceneId + 1. show builds everything render uses and must run first.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

public class ScenePuzzleWheels extends BaseScene {

	// actors
	Image background;
	Image arrow;

	// textures
	Texture backgroundTexture;
	Texture arrowTexture;

	// scene settings
	int sceneId = 18;
	boolean solved = false;

	// puzzle
	Image[] buttons = new Image[3];
	Texture[] buttonTextures = new Texture[3];

	/**
	 * Set once the combination is found; spinWheel ignores presses while it is true, and setup
	 * clears it.
	 */
	boolean locked = false;
	Image[] wheels = new Image[3];
	Texture[] wheelTextures = new Texture[3];
	/**
	 * Steps turned per wheel; each starts at a random value and only grows, so a wheel is home
	 * whenever it reaches a multiple of its step count.
	 */
	int[] wheelPos = new int[3];
	/**
	 * Steps per full turn for each wheel; 360 / steps in integer arithmetic gives 30, 15 and 60
	 * degrees per step.
	 */
	int[] wheelSteps = new int[] { 12, 24, 6 };

	// gdx
	SpriteBatch batch;
	OrthographicCamera camera;

	public ScenePuzzleWheels() {
		setup();
	}

	// turn a wheel one step and check the combination
	private void spinWheel(int whichWheel) {
		if (!locked) {
			// The tween target is pos * (360 / steps); e.g. wheel 2, with 6 steps, at position 4
			// targets 240 and needs two more presses to reach 360, where 6 % 6 is 0.
			wheelPos[whichWheel]++;
			// rotate
			Tween.to(wheels[whichWheel], 4, 0.5f)
					.target(wheelPos[whichWheel] * (360 / wheelSteps[whichWheel])).ease(Linear.INOUT).start(tweenManager);

			checkWheels();
		}
	}

	private void randomizeWheels() {
		for (int i = 0; i < wheelPos.length; i++) {
			// Each position is drawn from 0 to steps - 1; a draw of 0 already sits at home, but
			// the check runs only after a press.
			wheelPos[i] = new Random().nextInt(wheelSteps[i]);
		}
	}

	private void checkWheels() {
		boolean correct = true;

		for (int i = 0; i < wheelPos.length; i++) {
			// A wheel counts as home only after a whole number of turns; the loop stops at the
			// first wheel that is not home.
			if (wheelPos[i] % wheelSteps[i] != 0) {
				correct = false;
				break;
			}
		}

		if (correct) {
			// Locking before the animation starts means presses made during it no longer turn any
			// wheel.
			locked = true;
			SoundManager.getInstance().playBells();
			// The outer sequence runs three stages in turn: wheel 0 tweens to 0.9, 0.9 and back
			// over one second each, then every wheel tweens in parallel to 1800, then every wheel
			// tweens in parallel to 0.
			Timeline path = Timeline.createSequence().beginSequence().beginSequence();
			path.push(Tween.to(wheels[0], 3, 1).target(0.9f, 0.9f).ease(Linear.INOUT));
			path.push(Tween.to(wheels[0], 3, 1).target(1, 1).ease(Linear.INOUT));
			path.end().beginParallel();
			for (Image i : wheels) {
				path.push(Tween.to(i, 4, 2).target(360 * 5).ease(Linear.INOUT));
			}
			path.end().beginParallel();

			for (Image i : wheels) {
				path.push(Tween.to(i, 5, 2).target(0).ease(Linear.INOUT));
			}
			// The double end() closes the last parallel block and then the outer sequence; the
			// callback runs showExit after the whole timeline completes.
			path.end().end().setCallback(new TweenListener() {
				@Override
				public void onTweenEvent(int type, BaseTween<?> source) {
					showExit();
				}
			}).start(tweenManager);
		}
	}

	private void showExit() {
		stage.addActor(arrow);
		arrow.setColor(1, 1, 1, 0);

		SoundManager.getInstance().playDoorOpen();
		Timeline.createSequence().beginSequence().push(Tween.to(arrow, 5, 2).target(1).ease(Linear.INOUT)).end().setCallback(new TweenListener() {

			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {
			}
		}).start(tweenManager);
		// Removes itself on the first click, so the scene change is requested only once.
		arrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				arrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(ScenePuzzleWheels.this, sceneId + 1);
			}
		});
		// Loops forever, tweening the arrow between 0.9, 0.9 and 1, 1 in steps of 0.7 seconds.
		Timeline.createSequence().beginSequence().push(Tween.to(arrow, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(arrow, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
				.end().repeat(Tween.INFINITY, 0).start(tweenManager);
	}

	// methods

	@Override
	public void setup() {
		super.setup();
		locked = false;
		solved = false;
	}

	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);

		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		// This scene has no particle effect, so only the batch, stage and textures are released.
		for (Texture t : wheelTextures) {
			GameUtils.disposeSafely(t);
		}
		for (Texture t : buttonTextures) {
			GameUtils.disposeSafely(t);
		}
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (tweenManager != null)
			tweenManager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps stage time at 1/30 s per frame; tweens still get the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
		// stop on back
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			SceneManager.getInstance().changeScreen(this, -1);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {

	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		// slot machine
		SlotMachine.getInstance().setUp(stage, this, sceneId);
		// bg
		backgroundTexture = new Texture(Gdx.files.internal("data/scene18a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// arrow
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrow = new Image(arrowTexture);
		arrow.setPosition(211, 442);
		GameUtils.setOriginCenter(arrow);

		// wheels
		randomizeWheels();
		for (int i = 0; i < wheels.length; i++) {
			wheelTextures[i] = new Texture(Gdx.files.internal("data/scene18a/" + i + ".png"));
			wheels[i] = new Image(wheelTextures[i]);
			// All three wheels share one position, so they are drawn stacked, with higher indices
			// on top.
			wheels[i].setPosition(8, 298);
			GameUtils.setOriginCenter(wheels[i]);
			// The starting rotation uses the same step formula as spinWheel, so the first press
			// turns the wheel exactly one step from its random start.
			wheels[i].setRotation(wheelPos[i] * (360 / wheelSteps[i]));
			stage.addActor(wheels[i]);
		}

		// buttons
		for (int i = 0; i < buttons.length; i++) {
			buttonTextures[i] = new Texture(Gdx.files.internal("data/scene18a/button" + i + ".png"));
			buttons[i] = new Image(buttonTextures[i]);
			// Buttons sit in a row 160 units apart, starting at x 10.
			buttons[i].setPosition(i * 160 + 10, 185);
			GameUtils.setOriginCenter(buttons[i]);
			stage.addActor(buttons[i]);
			final int which = i;
			buttons[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Each press plays a short tween on the button and then turns the matching
					// wheel; the button tween still runs while locked, but spinWheel ignores the
					// turn.
					Timeline.createSequence().beginSequence().push(Tween.to(buttons[which], 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT))
							.push(Tween.to(buttons[which], 3, 0.2f).target(1f, 1f).ease(Linear.INOUT)).end().start(tweenManager);
					SoundManager.getInstance().playWheel2();
					spinWheel(which);
				}
			});
		}
	}

}
