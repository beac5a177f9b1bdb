/*
 * Runs a four-digit lock: each label shows a digit from 1 to 9, and tapping it steps the digit.
 * After every tap, checkSolution tests the digits with isSolved. When the rule holds, the labels
 * animate together and stop taking taps, and once the whole timeline ends, showNextArrow brings in
 * an arrow leading to scene sceneId + 1. values holds each digit minus one and is shared by the
 * label listeners and isSolved. show must run before render because render needs the camera, batch
 * and stage that show creates.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene51 extends BaseScene {
	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;
	BitmapFont font;
	Image arrow;
	Texture arrowTexture;
	int sceneId = 51;
	Label[] labels = new Label[4];
	int[] labelX = new int[] {224,224,224,224};
	int[] labelY = new int[] {727,575,438,276};

	/**
	 * Each entry is kept in the range 0 to 8, and its label shows the entry plus one.
	 */
	int values[] = new int[4];

	public Scene51() {
		reset();
	}

	/**
	 * Takes the displayed digits a, b, c, d (values plus one) and needs a*b == c+d, a+b == c*d, a
	 * > b > c and c < d. For example, 3, 2, 1, 5 passes: 6 == 6, 5 == 5, 3 > 2 > 1 and 1 < 5.
	 */
	private boolean isSolved() {
		boolean productEqualsSum = ((values[0] + 1) * (values[1] + 1)) == (values[2] + 1 + (values[3] + 1));
		boolean sumEqualsProduct = values[0] + 1 + (values[1] + 1) == (values[2] + 1) * (values[3] + 1);
		// Comparing stored values gives the same order as comparing displayed digits, because both
		// sides differ by the same 1.
		boolean ordered = values[0] > values[1] && values[1] > values[2] && values[2] < values[3];
		return productEqualsSum && sumEqualsProduct && ordered;
	}

	private void checkSolution() {

		// This runs after every tap, so the lock opens on the first tap that makes the rule true,
		// with no separate confirm step.
		if (isSolved()) {
			SoundManager.getInstance().playBells();
			// Parallel group: the callback fires only after all eight tweens, two per label, have
			// finished.
			Timeline timeline = Timeline.createSequence()
			.beginParallel();

			for (int i = 0; i < labels.length; i++) {
				timeline.push(Tween.to(labels[i], 3, 2f)
					.target(15f, 15f).ease(Linear.INOUT));

				timeline.push(Tween.to(labels[i], 5, 2f).target(0).ease(
					Linear.INOUT));
				// Disabling touch at once stops later taps from changing a digit or starting this
				// timeline a second time while it plays.
				labels[i].setTouchable(Touchable.disabled);
			}

			timeline.end().setCallback(new TweenListener() {
				@Override
				public void onTweenEvent(int type, BaseTween<?> source) {
					showNextArrow();
				}
			}).start(tweenManager);
		}
	}

	private void showNextArrow() {

		// The arrow is built in show but only joins the stage here, once the lock is open.
		stage.addActor(arrow);
		arrow.setColor(1, 1, 1, 0);

		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(arrow, 5, 2f).target(1).ease(
			Linear.INOUT))

		.end()
		.setCallback(new TweenListener() {
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {

			}
		}).start(tweenManager);

		arrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Removing the listener first stops a second tap from asking for the next scene
				// again.
				arrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(Scene51.this, sceneId + 1);
			}
		});
		// pulse the arrow forever
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(arrow, 3, 0.7f).target(.9f, .9f).ease(
			Linear.INOUT))
		.push(Tween.to(arrow, 3, 0.7f).target(1f, 1f).ease(
			Linear.INOUT))

		.end()
		.repeat(Tween.INFINITY, 0f).start(tweenManager);

	}

	@Override
	public void reset() {

		super.reset();
	}


	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);

		GameUtils.disposeSafely(backgroundTexture);

		GameUtils.disposeSafely(arrowTexture);

		GameUtils.disposeSafely(stage);

	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void render(float delta) {
		// clear screen
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


		if(tweenManager!=null)
			tweenManager.update(delta);

		// update camera
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Clamped so that a long frame advances actors by at most 1/30 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		// The back key passes -1 to the scene manager where other calls pass a scene id.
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

		SlotMachine.getInstance().setUp(stage, this, sceneId);

		// create background
		backgroundTexture = new Texture(Gdx.files.internal("data/scene51a/bg.jpg"));

		background = new Image(backgroundTexture);
		// Lines up the background's top edge with the top of the 800-high world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		font = new BitmapFont(Gdx.files.internal("data/font/f50.fnt"),
			Gdx.files.internal("data/font/f50.png"), false);


		for (int i = 0; i < labels.length; i++) {

			// Values are zeroed here rather than in reset, so each showing starts at 1 1 1 1.
			values[i] = 0;
			// Each label gets its own style, but all four share one font.
			Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
			String text = "" + (values[i] + 1);
			labels[i] = new Label(text, style);

			labels[i].setPosition(labelX[i], labelY[i]);
			// A final copy of i that the listener can capture, because the loop variable itself
			// keeps changing.
			final int index = i;
			labels[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SoundManager.getInstance().playMetalClick();
					// Wraps 8 back to 0, so a tap on a displayed 9 shows 1.
					values[index] = (values[index] + 1) % 9;
					String text = "" + (values[index] + 1);
					labels[index].setText(text);
					// The label text is updated before the check, so it already shows the new
					// digit when the solved animation starts.
					checkSolution();
				}
			});

			stage.addActor(labels[i]);

			GameUtils.setOriginCenter(labels[i]);
		}

		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrow = new Image(arrowTexture);
		arrow.setPosition(202, 452);

		GameUtils.setOriginCenter(arrow);
	}
}
