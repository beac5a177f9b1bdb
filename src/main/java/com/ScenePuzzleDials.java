/*
 * Runs a dial puzzle scene in which tapping any of five wheel images adds one to its counter and
 * tweens it by a tenth of a turn. The puzzle is solved when every counter modulo 10 equals that
 * dial's digit in dialTargets. Each tap fires the particle effect if that dial has just landed on
 * its digit, then calls checkCombination. On success, checkCombination disables the dials, tweens
 * them all in parallel and then calls showExit, whose arrow leads to scene sceneId + 1. show
 * builds everything render uses, so it must run first.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class ScenePuzzleDials extends BaseScene {

	// actors
	Image background;
	Image arrow;

	// textures
	Texture backgroundTexture;
	Texture arrowTexture;
	Texture wheelTexture;
	

	// scene settings
	int sceneId = 19;

	// puzzle
	Image[] dials = new Image[5];
	/**
	 * Taps per dial; the counters only grow, and the digit that counts is count % 10, so a dial
	 * passes its target again every ten taps.
	 */
	int[] dialCounts = new int[5];
	/**
	 * Target digit for each dial, indexed the same way as dials, dialX and dialY.
	 */
	int[] dialTargets = new int[] { 1, 5, 2, 3, 8 };
	float[] dialX = { 185, 5, 371, 126, 233 };
	float[] dialY = { 481, 583, 583, 357, 357 };

	// gdx
	SpriteBatch batch;
	OrthographicCamera camera;
	//animation
	public ParticleEffect particles;

	public ScenePuzzleDials() {
		setup();
	}

	// solved when every dial shows its target digit
	private void checkCombination() {
		// Stops at the first dial that is off its digit; e.g. counts {11, 5, 2, 3, 8} pass, since
		// 11 % 10 is 1.
		boolean correct = true;
		for (int i = 0; i < dialTargets.length; i++) {
			if (dialCounts[i] % 10 != dialTargets[i]) {
				correct = false;
				break;
			}
		}

		if (correct) {
			SoundManager.getInstance().playBells();
			// beginParallel makes the five dial tweens run together, and the callback fires once
			// the whole timeline completes.
			Timeline path = Timeline.createSequence().beginParallel();

			for (int i = 0; i < dials.length; i++) {
				// Disabling touch stops further taps from changing the counters after the solve.
				dials[i].setTouchable(Touchable.disabled);
				path.push(Tween.to(dials[i], 5, 2.5f).target(0).ease(Linear.INOUT));
			}

			path.end().setCallback(new TweenListener() {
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
				SceneManager.getInstance().changeScreen(ScenePuzzleDials.this, sceneId + 1);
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
	}

	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);

		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		// wheelTexture is shared by all five dials, so it is disposed once here.
		GameUtils.disposeSafely(wheelTexture);
		GameUtils.disposeSafely(particles);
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
		// particles
		batch.begin();
		// A second batch pass after the stage keeps the particles drawn above the actors.
		particles.draw(batch, delta);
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
		backgroundTexture = new Texture(Gdx.files.internal("data/scene19a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// wheels
		wheelTexture = new Texture(Gdx.files.internal("data/scene19a/ruota.png"));
		for (int i = 0; i < dials.length; i++) {
			dials[i] = new Image(wheelTexture);
			dials[i].setPosition(dialX[i], dialY[i]);
			GameUtils.setOriginCenter(dials[i]);
			stage.addActor(dials[i]);
			dialCounts[i] = 0;
			// Copied into a final local so each listener keeps its own dial's index.
			final int which = i;
			dials[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SoundManager.getInstance().playWheel2();
					// The tween target that follows is count * 360 / 10 in integer arithmetic;
					// e.g. three taps give 108, so each tap adds 36 and the value keeps growing
					// instead of wrapping.
					dialCounts[which]++;
					// rotate
					Tween.to(dials[which], 4, 0.5f).target(dialCounts[which] * 360 / 10).ease(Linear.INOUT).start(tweenManager);

					// Starts emitter 0 when this tap lands the dial on its digit, then moves the
					// effect to the dial's centre before the next render draws it.
					if (dialCounts[which] % 10 == dialTargets[which]) {
						particles.getEmitters().get(0).start();
						particles.setPosition(dials[which].getX() + dials[which].getWidth() / 2, dials[which].getY() + dials[which].getHeight()
								/ 2);
					}

					// Runs after every tap, including taps that move a dial off its digit.
					checkCombination();
				}
			});
		}

		// arrow
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrow = new Image(arrowTexture);
		arrow.setPosition(203, 449);
		GameUtils.setOriginCenter(arrow);
		
		// particle
		particles = new ParticleEffect();
		// Created after the dial listeners, which only touch particles when a dial is tapped.
		particles.load(Gdx.files.internal("data/particle/contatto.p"), Gdx.files.internal("data/particle"));
	}

}
