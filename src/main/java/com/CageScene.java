/*
 * Runs a puzzle scene of four cages that each click lowers by one step, wrapping back to the top
 * after three steps. show builds the camera, stage, background, a rotating fan, a grid and the
 * cage actors. Each cage click updates cageStates, animates that cage and calls checkSolution.
 * When every cage matches solution, checkSolution disables input on the fan, grid and cages, runs
 * the fan and grid tweens together and then calls revealExit, whose arrow leads to scene sceneId +
 * 1. show must run before render, since render uses the camera, batch and stage that show creates
 * and advances every tween through tweenManager.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class CageScene extends BaseScene
{
	Image background;

	Texture backgroundTexture; // the single background

	SpriteBatch batch;

	OrthographicCamera camera;

	Image arrowImage;

	Texture arrowTexture;

	Texture cageTexture;

	Image gridImage;

	Texture gridTexture;

	Image fanImage;

	Texture fanTexture;

	/**
	 * Id of this scene, passed to SlotMachine.setUp; plus one, it gives the scene the exit arrow
	 * opens (34).
	 */
	int sceneId = 33;

	/**
	 * Parallel arrays indexed by cage: the image, the current step from 0 to 3, and the resting
	 * position. A cage at step s sits at cageYs minus s times 66.
	 */
	Image[] cageImages = new Image[4];
	int[] cageStates = new int[4];
	float[] cageXs = new float[]
	{ 34, 151, 268, 385 };
	float[] cageYs = new float[]
	{ 715, 715, 715, 715 };

	/**
	 * Step each cage must reach, by index. The first cage is fully lowered (three clicks, y 715 -
	 * 198 = 517), the second stays at the top, the third is one step down and the fourth two.
	 */
	int[] solution = new int[]
	{ 3, 0, 1, 2 };

	public CageScene()
	{
		reset();
	}

	private void checkSolution()
	{
		// every cage must be lowered to exactly its target step
		boolean solved = true;
		// All four cages are compared without stopping early, and any mismatch leaves solved
		// false. The solved branch therefore runs only on the click that brings the last cage to
		// its step.
		for (int i = 0; i < cageStates.length; i++)
		{
			if (cageStates[i] != this.solution[i])
			{
				solved = false;
			}
		}
		if (solved)
		{
			SoundManager.getInstance().playBells();
			// The grown fan and grid would cover the bar.
			fanImage.setTouchable(Touchable.disabled);
			gridImage.setTouchable(Touchable.disabled);
			// Solved once: the cages take no more clicks.
			for (Image cage : cageImages)
				cage.setTouchable(Touchable.disabled);

			// The four tweens below share one parallel block, so the fan and grid grow and fade
			// together over 2 s. The callback set on the timeline then calls revealExit.
			Timeline timeline = Timeline.createSequence().beginSequence().beginParallel();

			// grow and fade out the fan and the grid, then reveal the next arrow
			timeline.push(Tween.to(fanImage, 3, 2f).target(15f, 15f).ease(Linear.INOUT));

			timeline.push(Tween.to(fanImage, 5, 2f).target(0f).ease(Linear.INOUT));

			timeline.push(Tween.to(gridImage, 3, 2f).target(15f, 15f).ease(Linear.INOUT));

			timeline.push(Tween.to(gridImage, 5, 2f).target(0f).ease(Linear.INOUT));

			timeline.end().setCallback(new TweenListener()
			{

				@Override
				public void onTweenEvent(int type, BaseTween<?> source)
				{
					revealExit();
				}
			});

			timeline.start(this.tweenManager);
		}
	}

	/**
	 * Adds the arrow at zero alpha, fades it in over 2 s, and makes it clickable and pulsing. It
	 * is reached only through the checkSolution callback, so the arrow is not on the stage until
	 * the puzzle is solved.
	 */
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
				// The listener is removed first, so a repeated click cannot request the scene
				// change twice.
				arrowImage.removeListener(this);

				SoundManager.getInstance().playSteps();

				SceneManager.getInstance().changeScreen(CageScene.this, sceneId + 1);
			}
		});

		// Pulses the arrow between the 0.9 and 1 targets, 0.7 s each way, and repeats without end
		// (a 1.4 s cycle).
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
		// Releases the batch, textures and stage created in show. After this the scene needs show
		// to run again before it can render.
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(gridTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(fanTexture);
		GameUtils.disposeSafely(cageTexture);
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

		// Guarded against a null tweenManager. Every animation in the scene advances here with the
		// raw frame delta.
		if (this.tweenManager != null)
			this.tweenManager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// The stage step is capped at 1/30 s, so a 0.1 s hitch moves the actors by only about
		// 0.033 s, while the tweens above still get the full delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK))
		{
			// Passes -1 instead of a scene id. The key is polled every frame while it is held.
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

		// The camera and the viewport share the fixed 480 by 800 world, so every position below is
		// in those units and is stretched to the screen.
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));

		// The stage receives all input, which is how the click listeners below get their events.
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SlotMachine.getInstance().setUp(stage, this, sceneId);

		// background
		backgroundTexture = new Texture(Gdx.files.internal("data/scene33a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Puts the background's top edge at the top of the 800-unit world, whatever the image's
		// height.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		fanTexture = new Texture(Gdx.files.internal("data/scene33a/ventola.png"));

		fanImage = new Image(fanTexture);

		fanImage.setPosition(135, 363);

		// The origin is centred before the endless rotation below, so the fan turns about its
		// middle. Each loop targets 360 over 10 s and repeats with no pause.
		GameUtils.setOriginCenter(fanImage);

		stage.addActor(fanImage);

		// start fan rotation

		Timeline
				.createSequence()
				.beginSequence()
				.push(Tween.to(fanImage, 4, 10f).target(360f).ease(Linear.INOUT))
				.end()
				.repeat(Tween.INFINITY, 0f)
				.start(tweenManager);

		gridTexture = new Texture(Gdx.files.internal("data/scene33a/griglia.png"));

		gridImage = new Image(gridTexture);

		gridImage.setPosition(122, 347);

		stage.addActor(gridImage);

		// Centring the origin makes the grid's growth on solve expand around its middle.
		GameUtils.setOriginCenter(gridImage);

		cageTexture = new Texture(Gdx.files.internal("data/scene33a/gabbia.png"));

		for (int i = 0; i < cageImages.length; i++)
		{
			cageImages[i] = new Image(cageTexture);
			cageImages[i].setPosition(cageXs[i], cageYs[i]);
			GameUtils.setOriginCenter(cageImages[i]);
			stage.addActor(cageImages[i]);
			// Each show sets the steps back to 0, matching the cages being placed at their top
			// positions.
			cageStates[i] = 0;

			// A final copy of i for the listener, because the loop variable itself cannot be
			// captured by the anonymous class.
			final int cageIndex = i;

			cageImages[i].addListener(new ClickListener()
			{

				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					SoundManager.getInstance().playWheel();
					// Advances the step modulo 4 (0, 1, 2, 3, then 0 again), so the fourth click
					// sends a cage back to the top.
					cageStates[cageIndex] = (cageStates[cageIndex] + 1) % 4;

					// lower the cage by one step per state
					Timeline.createSequence()
							.beginSequence()
							.push(Tween.to(cageImages[cageIndex], 1, 2f)
									.target(cageXs[cageIndex], cageYs[cageIndex] - cageStates[cageIndex] * 66).ease(Linear.INOUT))
							.end().start(tweenManager);

					// Checked after the move tween starts, so on the solving click the last cage's
					// move runs alongside the fan and grid animations.
					checkSolution();
				}

			});
		}

		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));

		arrowImage = new Image(arrowTexture);

		// The arrow is only positioned here; revealExit adds it to the stage.
		arrowImage.setPosition(194, 381);

		GameUtils.setOriginCenter(arrowImage);
	}

}
