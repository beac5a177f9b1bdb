/*
 * Runs a tile-sequence puzzle. show places nine tile images, three hidden marker circles, the door
 * and the exit arrow. Each tile click spins that tile and updates progress. A correct click shows
 * the next circle through setCircleVisible, and a wrong one sets progress to 0 and hides every
 * circle. Completing the sequence disables the tiles, animates the door and then calls
 * revealDoorExit, which stops the door's knock, fades in the arrow and leads to scene sceneId + 1.
 * show must run before render, which uses its objects and advances every tween.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class DoorPuzzleScene extends BaseScene
{

	Image background;

	Texture backgroundTexture; // the single background

	SpriteBatch batch;

	OrthographicCamera camera;

	Texture circleTexture;

	Image arrowImage;

	Texture arrowTexture;

	Image doorImage;

	Texture doorTexture;

	int sceneId = 35;

	/**
	 * Three circles, one shown per correct click, placed from circleXs and circleYs.
	 */
	Image[] circleImages = new Image[3];

	/**
	 * Parallel arrays by tile index. The index, not the file name, decides what a click does.
	 */
	Image[] tileImages = new Image[9];

	Texture[] tileTextures = new Texture[9];

	String[] tileFileNames = new String[]
	{ "a.png", "c.png", "d.png", "e.png", "k.png", "o.png", "r.png", "s.png", "t.png" };

	/**
	 * Used to track the player's progress (unlocking the circles in sequence). 0
	 * is no circle, 1 is the first and 2 is the first two.
	 * */
	int progress = 0;

	float[] circleXs = new float[]
	{ 139, 229, 318 };

	float[] tileXs = new float[]
	{ 211, 120, 386, 310, 117, 50, 316, 136, 321 };

	float[] circleYs = new float[]
	{ 761, 726, 761 };

	float[] tileYs = new float[]
	{ 291, 602, 739, 641, 442, 739, 442, 213, 216 };

	public DoorPuzzleScene()
	{
		// reset sets progress to 0 before any show.
		reset();
	}

	/**
	 * Shows the given circle, starting from 0, or hides all of them for -1.
	 * */
	private void setCircleVisible(int circle)
	{
		// it's either -1, 0, 1 or 2

		if (circle == -1)
		{
			// hide everything
			for (Image image : circleImages)
			{
				image.setVisible(false);
			}
		} else if (circle == 0)
		{
			// the first
			circleImages[0].setVisible(true);
		} else if (circle == 1)
		{
			// the second
			circleImages[1].setVisible(true);
		} else if (circle == 2)
		{
			// Any value other than -1, 0, 1 or 2 matches no branch and changes nothing.
			circleImages[2].setVisible(true);
		}
	}

	private void revealDoorExit()
	{
		// Door clicks stop playing the knock once the exit is being shown.
		doorImage.setTouchable(Touchable.disabled);

		// Added now, after the door, so the arrow draws above it and is hit first where they
		// overlap.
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
				// Removed first, so a second click cannot request the change twice.
				arrowImage.removeListener(this);

				SoundManager.getInstance().playSteps();

				SceneManager.getInstance().changeScreen(DoorPuzzleScene.this, sceneId + 1);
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

		// Progress goes back to 0, so the sequence starts again from the first step.
		progress = 0;
	}

	@Override
	public void dispose()
	{
		// Releases the batch, textures, stage, the nine tile textures and the circle texture
		// created in show.
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);

		for (Texture texture : tileTextures)
		{
			GameUtils.disposeSafely(texture);
		}

		GameUtils.disposeSafely(circleTexture);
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

		// The stage step is capped at 1/30 s; the tweens get the full delta.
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

		SlotMachine.getInstance().setUp(stage, this, sceneId);

		// background
		backgroundTexture = new Texture(Gdx.files.internal("data/scene35a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// create door

		doorTexture = new Texture(Gdx.files.internal("data/scene35a/porta.png"));

		// The door is positioned here but added to the stage only after the tiles, so it draws on
		// top of them.
		doorImage = new Image(new TextureRegionDrawable(new TextureRegion(doorTexture)));
		doorImage.setPosition(180, 360);

		circleTexture = new Texture(Gdx.files.internal("data/scene35a/cerchio.png"));

		// circles start hidden and keep pulsating, each one on its spot

		for (int i = 0; i < circleImages.length; i++)
		{
			circleImages[i] = new Image(
					new TextureRegionDrawable(
							new TextureRegion(circleTexture)));
			circleImages[i].setPosition(circleXs[i], circleYs[i]);
			// Every circle has half alpha, so only its visible flag decides whether it shows.
			circleImages[i].setColor(1, 1, 1, 0.5f);

			// The origin is centred so the endless pulse between the 0.75 and 1 targets, 0.7 s
			// each way, stays about the circle's middle. The pulse runs even while the circle is
			// hidden.
			GameUtils.setOriginCenter(circleImages[i]);

			// start pulsating
			Timeline.createSequence()
					.beginSequence()
					.push(Tween.to(circleImages[i], 3, 0.7f).target(0.75f, 0.75f).ease(Linear.INOUT))
					.push(Tween.to(circleImages[i], 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
					.end()
					.repeat(Tween.INFINITY, 0f)
					.start(this.tweenManager);

			// Hidden until setCircleVisible shows it.
			circleImages[i].setVisible(false);

			stage.addActor(circleImages[i]);
		}

		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));

		arrowImage = new Image(arrowTexture);

		arrowImage.setPosition(210, 400);

		GameUtils.setOriginCenter(arrowImage);

		// create puzzle tiles and action listeners etc
		for (int i = 0; i < tileTextures.length; i++)
		{
			// File names are joined to the scene folder in the same index order as the position
			// arrays.
			tileTextures[i] = new Texture(Gdx.files.internal("data/scene35a/" + tileFileNames[i]));

			tileImages[i] = new Image(tileTextures[i]);
			tileImages[i].setPosition(tileXs[i], tileYs[i]);

			// rotate around the centre

			GameUtils.setOriginCenter(tileImages[i]);

			// Captured index for the listener; it selects the branch in the switch below.
			final int index = i;
			// tiles 7, 5 and 7 again in a row open the door, any other tile resets the progress

			tileImages[i].addListener(new ClickListener()
			{

				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					// Runs before the switch, so every click plays the sound, right or wrong. The
					// rotation is then zeroed, so each click spins the tile a full 360 over 3 s
					// from a known start.
					SoundManager.getInstance().playWheel();

					// reset rotation
					tileImages[index].setRotation(0);

					// Trace: a 7 at progress 0 gives 1 and circle 0; a 5 at progress 1 gives 2 and
					// circle 1; a 7 at progress 2 shows circle 2 and opens the door. A 7 at
					// progress 1 resets to 0, so the sequence must start again from a 7.
					switch (index)
					{
					// second step
					case 5:
						if (progress == 1)
						{
							progress++;
							setCircleVisible(1);
						} else
						{
							progress = 0;
							setCircleVisible(-1);
						}
						break;
					case 7:
						// first or last step
						if (progress == 0)
						{
							progress++;
							setCircleVisible(0);
						} else if (progress == 2)
						{
							// last tile, show the third circle
							setCircleVisible(2);
							// disable all tiles
							for (Image tileImage : tileImages)
							{
								// All tiles stop taking clicks, so progress stays 2 and the door
								// sequence runs only once.
								tileImage.setTouchable(Touchable.disabled);
							}
							// open the door
							SoundManager.getInstance().playDoorOpen();

							// The door tween takes 3 s, and its callback reveals the exit only
							// after it ends.
							Timeline.createSequence()
									.beginSequence()
									.push(Tween.to(doorImage, 3, 3f).target(0.05f, 1f).ease(Linear.INOUT)).end()
									.setCallback(new TweenListener()
									{

										@Override
										public void onTweenEvent(int type, BaseTween<?> source)
										{
											revealDoorExit();
										}
									}).start(tweenManager);
						} else
						{
							// Reached by a 7 at progress 1. The run is broken rather than
							// restarted at 1.
							progress = 0;
							setCircleVisible(-1);
						}
						break;
					default:

						// Any of the seven other tiles breaks the run.
						progress = 0;
						setCircleVisible(-1);
						break;

					}
					// spin the tile
					Timeline.createSequence().beginSequence()
							.push(Tween.to(tileImages[index], 4, 3f).target(360f).ease(Sine.IN_OUT))
							.end().setCallback(new TweenListener()
							{

								@Override
								public void onTweenEvent(int type, BaseTween<?> source)
								{

								}
							}).start(tweenManager);
				}
			});

			stage.addActor(tileImages[i]);
		}

		// Added after the tiles, so the door lies above them. Its only listener plays a knock
		// until revealDoorExit disables it.
		stage.addActor(doorImage);
		doorImage.addListener(new ClickListener()
		{

			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				SoundManager.getInstance().playKnock();
			}
		});
	}

}
