/*
 * A four-digit combination puzzle scene. show() builds a 480x800 stage with a background, four
 * wheel images that tween back and forth forever, and four clickable digit labels. Each click on a
 * label advances its digit by one modulo 10 and calls checkCombination, which compares all four
 * digits to targetDigits. On a full match it disables the labels and starts a parallel timeline on
 * wheels and labels, whose end callback runs showArrow; clicking the arrow moves on to scene
 * sceneNumber + 1. render drives tweenManager and the stage each frame, and it needs show to have
 * created the camera, batch and stage first.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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

public class CodeLockScene2 extends BaseScene
{
	SpriteBatch batch;

	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;

	Image arrow;
	Texture arrowTexture;
	Texture fontTexture;

	BitmapFont font;
	int sceneNumber = 57;

	Label[] digitLabels = new Label[4];
	/**
	 * Digits the labels must show, in label order: digits[i] is matched against index i, and
	 * spinWheels also uses each value to size wheel i's tween.
	 */
	int[] targetDigits = new int[] { 6, 9, 4, 8 };
	/**
	 * Label positions pair by index with labelY, so label 0 sits at (344, 221) and label 1 at (36,
	 * 436).
	 */
	int[] labelX = new int[] { 344, 36, 415, 122 };
	int[] labelY = new int[] { 221, 436, 435, 219 };

	Image[] wheels = new Image[4];
	Texture[] wheelTextures = new Texture[4];
	/**
	 * Current digit of each label, kept in 0..9 by the modulo in the click listener; show resets
	 * all four to 0.
	 */
	int[] digits = new int[4];
	/**
	 * Duration in seconds of wheel i's rotation tween in spinWheels.
	 */
	int[] wheelSpeeds = new int[] { 5, 7, 3, 9 };
	
	float[] wheelX = new float[] { 60, 141, 266, 391 };
	float[] wheelY = new float[] { 576, 604, 648, 607 };

	public CodeLockScene2()
	{
		setup();
	}

	/**
	 * Stops at the first mismatch; the bells and the closing timeline happen only when all four
	 * digits match. Example: digits {6, 9, 4, 7} fails at index 3 and nothing happens.
	 */
	private void checkCombination()
	{
		boolean solved = true;

		for (int i = 0; i < digits.length; i++)
		{
			if (digits[i] != targetDigits[i])
			{
				solved = false;
				break;
			}
		}

		if (solved)
		{
			SoundManager.getInstance().playBells();

			Timeline timeline = Timeline.createSequence().beginParallel();

			for (int i = 0; i < wheels.length; i++)
			{
				// With labels no longer clickable, the solved digits cannot change and
				// checkCombination cannot start a second closing timeline.
				digitLabels[i].setTouchable(Touchable.disabled);
				timeline.push(Tween.to(wheels[i], 5, 2.5f).target(0).ease(Linear.INOUT));
				timeline.push(Tween.to(digitLabels[i], 5, 2.5f).target(0).ease(Linear.INOUT));
			}

			// The callback fires when the whole parallel group ends, so the arrow appears only
			// after all eight 2.5-second tweens finish.
			timeline.end().setCallback(new TweenListener() {
				@Override
				public void onTweenEvent(int type, BaseTween<?> source)
				{
					showArrow();
				}
			}).start(tweenManager);
		}
	}

	/**
	 * Adds the arrow fully transparent and tweens it (type 5) toward 1 over 2 seconds. It then
	 * starts an endless 1.4-second loop of two 0.7-second type-3 tweens, toward 0.9 and back to
	 * 1.0.
	 */
	private void showArrow()
	{
		stage.addActor(arrow);
		arrow.setColor(1, 1, 1, 0);

		Timeline
			.createSequence()
			.beginSequence()
			.push(Tween.to(arrow, 5, 2).target(1).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenListener() {
				@Override
				public void onTweenEvent(int type, BaseTween<?> source)
				{
				}
			})
			.start(tweenManager);

		arrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// The listener removes itself first, so a second click before the switch cannot
				// request scene 58 again.
				arrow.removeListener(this);

				SoundManager.getInstance().playSteps();

				SceneManager.getInstance().changeScreen(CodeLockScene2.this, sceneNumber + 1);
			}
		});

		Timeline
			.createSequence()
			.beginSequence()
			.push(Tween.to(arrow, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
			.push(Tween.to(arrow, 3, 0.7f).target(1.0f, 1.0f).ease(Linear.INOUT))
			.end()
			.repeat(Tween.INFINITY, 0)
			.start(tweenManager);
	}

	/**
	 * Starts one endless yoyo timeline per wheel: wheel i is tweened (type 4) to 360 times its
	 * target digit over wheelSpeeds[i] seconds and back. Example: wheel 1 goes to 3240 in 7
	 * seconds.
	 */
	private void spinWheels()
	{
		for (int i = 0; i < wheels.length; i++)
		{
			Timeline
				.createSequence()
				.beginSequence()
				.push(Tween.to(wheels[i], 4, wheelSpeeds[i]).target(360 * targetDigits[i]).ease(Linear.INOUT))
				.end()
				.repeatYoyo(Tween.INFINITY, 0)
				.start(tweenManager);
		}
	}

	@Override
	public void setup()
	{
		super.setup();
	}

	@Override
	public void dispose()
	{
		// Releases the batch, font, stage and every texture that show loads, including one texture
		// per wheel.
		super.dispose();
		GameUtils.disposeSafely(batch);

		GameUtils.disposeSafely(font);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);

		for (Texture t : wheelTextures)
		{
			GameUtils.disposeSafely(t);
		}
	}

	@Override
	public void hide()
	{
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void render(float delta)
	{
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Tweens advance before the stage acts, so this frame draws their updated values.
		if (tweenManager != null)
			tweenManager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Stage time is capped at 1/30 second, so a 0.2-second stall advances actions by only
		// about 0.033 seconds.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK))
		{
			SceneManager.getInstance().changeScreen(this, -1);
		}
	}

	@Override
	public void resize(int width, int height)
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void show()
	{
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SlotMachine.getInstance().setUp(stage, this, sceneNumber);

		backgroundTexture = new Texture(Gdx.files.internal("data/scene57a/bg.jpg"));
		background = new Image(backgroundTexture);
		// The world is 800 units tall with y pointing up, so this puts the background's top edge
		// at the top of the view.
		background.setPosition(0f, 800f - background.getHeight());
		stage.addActor(background);

		for (int i = 0; i < wheels.length; i++)
		{
			// Textures load by index, 0.png to 3.png, so wheelTextures[i], wheels[i], wheelX[i]
			// and wheelY[i] describe the same wheel.
			wheelTextures[i] = new Texture(Gdx.files.internal("data/scene57a/" + i + ".png"));
			wheels[i] = new Image(wheelTextures[i]);
			wheels[i].setPosition(wheelX[i], wheelY[i]);
			GameUtils.setOriginCenter(wheels[i]);
			
			stage.addActor(wheels[i]);
		}

		font = new BitmapFont(Gdx.files.internal("data/font/f50.fnt"), Gdx.files.internal("data/font/f50.png"), false);

		for (int i = 0; i < digitLabels.length; i++)
		{
			digits[i] = 0;
			String text = String.valueOf(digits[i]);
			digitLabels[i] = new Label(text, new Label.LabelStyle(font, Color.WHITE));
			digitLabels[i].setPosition(labelX[i], labelY[i]);

			// A final copy of the loop index gives each listener its own label.
			final int labelIndex = i;
			digitLabels[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					SoundManager.getInstance().playMetalClick();

					// Cycles 0 to 9 and back to 0; label 0 needs six clicks from its starting 0 to
					// reach 6.
					digits[labelIndex] = (digits[labelIndex] + 1) % 10;

					String text = String.valueOf(digits[labelIndex]);
					digitLabels[labelIndex].setText(text);

					checkCombination();
				}
			});

			stage.addActor(digitLabels[i]);
		}

		spinWheels();

		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		// Built now, but showArrow adds it to the stage only after the combination is solved.
		arrow = new Image(arrowTexture);
		arrow.setPosition(205, 364);
		GameUtils.setOriginCenter(arrow);
	}
}
