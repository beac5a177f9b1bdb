/*
 * Runs a code-lock puzzle of five clickable digits, each rolling from 0 through 9 and back. show
 * builds the camera, stage, background, door, scales and digit labels. Each click updates digits,
 * refreshes that label and calls checkCode. When the digits satisfy checkCode's equations, the
 * labels and the scales animate out and lose input, then a second timeline animates the door and
 * its callback calls revealExit, whose arrow leads to scene sceneId + 1. show must run before
 * render, which uses the objects show creates and advances every tween.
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

public class CodeLockScene extends BaseScene
{
	Image background;

	Texture backgroundTexture; // the single background

	SpriteBatch batch;

	Image scalesImage;

	Texture scalesTexture;

	OrthographicCamera camera;

	BitmapFont digitFont;

	Image arrowImage;

	Texture arrowTexture;

	Image doorImage;

	Texture doorTexture;

	int sceneId = 34;

	/**
	 * Parallel arrays by digit position: the label, its fixed position in the 480 by 800 world,
	 * and its current value from 0 to 9.
	 */
	Label[] digitLabels = new Label[5];

	int[] labelXs = new int[]
	{ 6, 144, 266, 328, 441 };

	int[] labelYs = new int[]
	{ 670, 670, 591, 591, 591 };

	int[] digits = new int[5];

	public CodeLockScene()
	{
		reset();
	}

	private void checkCode()
	{
		boolean solution = true;

		// First rule: three times d0 plus d1 equals twice (2×d2 + d3 + d4). For the digits
		// 2,2,1,0,2 this gives 6 + 2 = 8 and 2 × (2 + 0 + 2) = 8.
		if (!(digits[0] * 3 + 1 * digits[1] == (digits[2] * 2 + 1 * digits[3] + 1 * digits[4]) * 2))
		{
			solution = false;
		}

		// Second rule: d4 = 2×d2 + d3. For 2,2,1,0,2 that is 2 + 0 = 2, so that code passes both
		// rules.
		if (!(digits[2] * 2 + 1 * digits[3] == digits[4]))
		{
			solution = false;
		}

		// All zeros satisfy both equations, and the digits start at zero, so this check rejects
		// the starting state.
		if (digits[0] == 0 && digits[1] == 0 && digits[2] == 0 && digits[3] == 0 && digits[4] == 0)
		{
			solution = false;
		}

		if (solution)
		{
			SoundManager.getInstance().playBells();

			// Every tween pushed below runs in parallel over 2 s, and the callback follows once
			// the timeline completes.
			Timeline timeline = Timeline.createSequence().beginParallel();

			// grow and fade out the numbers

			for (int i = 0; i < digitLabels.length; i++)
			{
				timeline.push(Tween.to(digitLabels[i], 3, 2f).target(15f, 15f).ease(Linear.INOUT));
				timeline.push(Tween.to(digitLabels[i], 5, 2f).target(0f).ease(Linear.INOUT));
				// Disabling each label stops later clicks from changing digits or running
				// checkCode again after the solve.
				digitLabels[i].setTouchable(Touchable.disabled);
			}

			// fade out the scales

			timeline.push(Tween.to(scalesImage, 5, 2f).target(0f).ease(Linear.INOUT));

			timeline.end().setCallback(new TweenListener()
			{

				@Override
				public void onTweenEvent(int type, BaseTween<?> source)
				{
					// open the door
					SoundManager.getInstance().playDoorOpen();

					// The door tween starts only after the fade, and the arrow appears only after
					// the door tween ends, which chains the three steps.
					Timeline.createSequence().beginSequence()
							.push(Tween.to(doorImage, 3, 3f).target(0.05f, 1f).ease(Linear.INOUT)).end()
							.setCallback(new TweenListener()
							{

								@Override
								public void onTweenEvent(int type, BaseTween<?> source)
								{
									revealExit();
								}
							}).start(tweenManager);
				}
			});

			timeline.start(this.tweenManager);
		}
	}

	private void revealExit()
	{
		stage.addActor(arrowImage);
		arrowImage.setColor(1, 1, 1, 0);

		Timeline.createSequence().beginSequence()
				.push(Tween.to(arrowImage, 5, 2f).target(1f).ease(Linear.INOUT)).end()
				.setCallback(new TweenListener()
				{

					@Override
					public void onTweenEvent(int type, BaseTween<?> source)
					{

					}
				}).start(tweenManager);

		arrowImage.addListener(new ClickListener()
		{

			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// The listener is removed first, so a second click cannot request the change
				// twice.
				arrowImage.removeListener(this);

				SoundManager.getInstance().playSteps();

				SceneManager.getInstance().changeScreen(CodeLockScene.this, sceneId + 1);
			}
		});

		// Endless pulse between the 0.9 and 1 targets, 0.7 s each way.
		Timeline.createSequence()
				.beginSequence().push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(arrowImage, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT)).end().repeat(Tween.INFINITY, 0f)
				.start(tweenManager);
	}

	@Override
	public void reset()
	{
		super.reset();
	}

	@Override
	public void dispose()
	{
		// Releases the batch, textures, stage and the font shared by the labels, all of which were
		// created in show.
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(scalesTexture);
		GameUtils.disposeSafely(digitFont);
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

		if (this.tweenManager != null)
			this.tweenManager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// The stage step is capped at 1/30 s, while the tweens above get the full delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK))
		{
			// Polled every frame; passes -1 rather than a scene id.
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

		SlotMachine.getInstance().setUp(stage, this, sceneId);

		// background
		backgroundTexture = new Texture(Gdx.files.internal("data/scene34a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		doorTexture = new Texture(Gdx.files.internal("data/scene34a/porta.png"));
		doorImage = new Image(doorTexture);

		doorImage.setPosition(164, 352);

		stage.addActor(doorImage);

		scalesTexture = new Texture(Gdx.files.internal("data/scene34a/bilancia.png"));

		scalesImage = new Image(scalesTexture);

		scalesImage.setPosition(-2, 585);

		stage.addActor(scalesImage);

		// One font is shared by all five labels, and each label gets its own style that holds it.
		digitFont = new BitmapFont(Gdx.files.internal("data/font/f50.fnt"), Gdx.files.internal("data/font/f50.png"), false);

		for (int i = 0; i < digitLabels.length; i++)
		{
			// Zeroing on each show restarts the lock at 00000, a state checkCode never accepts.
			digits[i] = 0;
			String text = String.valueOf(digits[i]);

			digitLabels[i] = new Label(text, new Label.LabelStyle(digitFont, Color.WHITE));
			digitLabels[i].setPosition(labelXs[i], labelYs[i]);

			// Captured index, so each listener changes only its own digit and label.
			final int labelIndex = i;

			digitLabels[i].addListener(new ClickListener()
			{

				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					// roll the digit over

					SoundManager.getInstance().playMetalClick();
					// Rolls over modulo 10, so clicking a 9 shows 0.
					digits[labelIndex] = (digits[labelIndex] + 1) % 10;

					String newText = String.valueOf(digits[labelIndex]);

					digitLabels[labelIndex].setText(newText);

					// Checked on every click, so the lock opens as soon as the last needed digit
					// is set, with no confirm step.
					checkCode();
				}

			});

			stage.addActor(digitLabels[i]);

			// The origin is centred after the label has its text, so the growth on solve spreads
			// around each digit's middle.
			GameUtils.setOriginCenter(digitLabels[i]);
		}

		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));

		arrowImage = new Image(arrowTexture);

		// The arrow is positioned here but joins the stage only in revealExit.
		arrowImage.setPosition(206, 410);

		GameUtils.setOriginCenter(arrowImage);
	}

}
