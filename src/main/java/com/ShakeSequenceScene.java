/*
 * A memory-sequence scene: shaking the device or holding space plays a six-step sequence on a
 * display image, one frame per second, and the player must then click six buttons in that order.
 * render calls detectShake each frame; it samples the accelerometer at most every 100 ms and calls
 * playSequence on a large enough change. Clicks advance step on a match and reset it to 0 on a
 * miss. At the sequence's end the buttons are tweened away, then the door is tweened, then
 * showArrow runs, and clicking the arrow moves to scene sceneNumber + 1. The fields step,
 * playIndex and solved are shared by the click listeners, the timer task and playSequence.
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
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class ShakeSequenceScene extends BaseScene
{
	SpriteBatch batch;

	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;

	Image arrow;
	Texture arrowTexture;
	
	Image door;
	Texture doorTexture;

	Image simon;
	Texture simonTexture;
	TextureRegion[] simonRegions;
	
	Texture buttonTexture;
	TextureRegion[] buttonRegions;
	int sceneNumber = 56;

	Image[] buttons = new Image[6];

	/**
	 * Two columns of three buttons; index i pairs buttonX[i], buttonY[i] and region i of the
	 * button strip.
	 */
	float[] buttonX = { 162, 264, 162, 264, 162, 264 };
	float[] buttonY = { 503, 503, 415, 415, 312, 312 };

	/**
	 * Button indices to press in order; the same values pick display frames in playSequence, so
	 * frame k goes with button k.
	 */
	int[] sequence = new int[] { 3, 2, 1, 4, 0, 5 };
	/**
	 * Count of correct presses so far, from 0 to 6.
	 */
	int step = 0;

	/**
	 * -1 when no playback runs; otherwise the index into sequence of the frame on display, which
	 * playSequence checks before starting.
	 */
	int playIndex = -1;
	boolean playing = false;
	
	boolean solved = false;

	private float prevAccelX, prevAccelY, prevAccelZ;
	private float accelX, accelY, accelZ;
	/**
	 * Starting at -1 makes the first detectShake call always take a sample, and the 1500 ms gap
	 * never holds back the first shake.
	 */
	private long lastSampleTime = -1;
	private long lastShakeTime = -1;

	public ShakeSequenceScene()
	{
		setup();
	}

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
				arrow.removeListener(this);
				
				SoundManager.getInstance().playSteps();
				
				SceneManager.getInstance().changeScreen(ShakeSequenceScene.this, sceneNumber + 1);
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
	 * Samples only after more than 100 ms. Speed is the change in the sum of the three axes,
	 * divided by the elapsed milliseconds and scaled by 10000. Example: over 101 ms the sum must
	 * change by more than 20.2 to exceed 2000.
	 */
	private void detectShake()
	{
		long curTime = System.currentTimeMillis();

		if ((curTime - lastSampleTime) > 100)
		{
			long diffTime = (curTime - lastSampleTime);
			lastSampleTime = curTime;

			accelX = Gdx.input.getAccelerometerX();
			accelY = Gdx.input.getAccelerometerY();
			accelZ = Gdx.input.getAccelerometerZ();

			float speed = Math.abs(accelX + accelY + accelZ - prevAccelX - prevAccelY - prevAccelZ) / diffTime * 10000;

			if (speed > 2000)
			{
				// A shake within 1500 ms of the last accepted one is ignored, so one shake does
				// not fire several playbacks.
				if ((curTime - lastShakeTime) > 1500)
				{
					lastShakeTime = curTime;
					playSequence();
				}
			}

			// The sample is stored whether or not a shake was found, so each comparison spans one
			// sampling interval.
			prevAccelX = accelX;
			prevAccelY = accelY;
			prevAccelZ = accelZ;
		}
	}

	@Override
	public void setup()
	{
		// Progress fields are reset before super.setup().
		step = 0;
		playIndex = -1;
		playing = false;
		solved = false;
		super.setup();
	}

	/**
	 * Returns at once while a playback is running or after the puzzle is solved.
	 */
	public void playSequence()
	{
		if (playIndex != -1 || solved)
			return;

		// mostra la sequenza un passo al secondo, poi nasconde il display
		SoundManager.getInstance().playBell1();
		playing = true;

		final Timer playbackTimer = new Timer();
		
		// The task runs at 0 s and then every second, seven times in all (one run plus six
		// repeats). Runs one to six show frames sequence[0] to sequence[5]. The seventh, seeing
		// playIndex 5, hides the display and resets playIndex so a new playback can start.
		playbackTimer.scheduleTask(new Task() {
			@Override
			public void run()
			{
				if (playIndex == 5)
				{
					playIndex = -1;
					simon.setVisible(false);
					// The playback's own timer leaves the shared timer thread.
					playbackTimer.stop();
				}
				else
				{
					simon.setVisible(true);
					playIndex++;
					simon.setDrawable(new TextureRegionDrawable(simonRegions[sequence[playIndex]]));
				}
			}
		}, 0, 1, 6);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		GameUtils.disposeSafely(batch);

		// Releases every texture loaded in show, plus the batch and the stage. The button and
		// display regions draw from buttonTexture and simonTexture, so they need no disposal of
		// their own.
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(buttonTexture);
		GameUtils.disposeSafely(simonTexture);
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
		// Shake detection runs on every frame, before drawing.
		detectShake();

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (tweenManager != null)
			tweenManager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK))
		{
			SceneManager.getInstance().changeScreen(this, -1);
		}

		// Holding space works like a shake; the guard at the top of playSequence filters the
		// repeated calls.
		if (Gdx.input.isKeyPressed(Keys.SPACE))
		{
			playSequence();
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

		backgroundTexture = new Texture(Gdx.files.internal("data/scene56a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0f, 800f - background.getHeight());
		stage.addActor(background);

		doorTexture = new Texture(Gdx.files.internal("data/scene56a/porta.png"));
		door = new Image(doorTexture);
		door.setPosition(143,248);
		stage.addActor(door);
		
		buttonTexture = new Texture(Gdx.files.internal("data/scene56a/button.png"));
		// Six equal-width regions; button i draws region i.
		buttonRegions = TextureRegion.split(buttonTexture, buttonTexture.getWidth() / 6, buttonTexture.getHeight())[0];

		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i] = new Image(new TextureRegionDrawable(buttonRegions[i]));
			buttons[i].setPosition(buttonX[i], buttonY[i]);
			stage.addActor(buttons[i]);

			GameUtils.setOriginCenter(buttons[i]);

			final int buttonIndex = i;
			buttons[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					SoundManager.getInstance().playMetalClick();
					
					// After solving, a click still plays the sound but changes nothing.
					if (!solved)
					{
						Timeline
							.createSequence()
							.beginSequence()
							.push(Tween.to(buttons[buttonIndex], 3, 0.1f).target(0.9f,0.9f).ease(Linear.INOUT))
							.push(Tween.to(buttons[buttonIndex], 3, 0.1f).target(1.1f,1.1f).ease(Linear.INOUT))
							.end()
							.start(tweenManager);
						
						// A wrong button resets step to 0 without counting as a new start. After
						// pressing 3, pressing 3 again leaves step at 0, and 3 must be pressed
						// once more.
						if (sequence[step] == buttonIndex)
						{
							// ok, vado avanti
							step++;
							if (step == sequence.length)
							{
								for (Image b : buttons)
									b.setTouchable(Touchable.disabled);
								
								solved = true;
								
								SoundManager.getInstance().playBells();
								
								Timeline timeline = Timeline.createSequence().beginParallel();
								for (int i = 0 ; i < buttons.length ; i++)
								{
									timeline.push(Tween.to(buttons[i], 3, 2).target(15f, 15f).ease(Linear.INOUT));
									timeline.push(Tween.to(buttons[i], 5, 2).target(0f).ease(Linear.INOUT));
									buttons[i].setTouchable(Touchable.disabled);
								}
								
								// The chain runs in order: the 2-second button tweens end, then
								// the door's 3-second type-3 tween toward (0.05, 1) runs, and only
								// its end callback shows the arrow.
								timeline.end().setCallback(new TweenListener() {
									@Override
									public void onTweenEvent(int type, BaseTween<?> source)
									{									
										SoundManager.getInstance().playDoorOpen();
									
										Timeline
											.createSequence()
											.beginSequence()
											.push(Tween.to(door, 3, 3).target(0.05f, 1f).ease(Linear.INOUT))
											.end()
											.setCallback(new TweenListener() {
												@Override
												public void onTweenEvent(int type, BaseTween<?> source)
												{
													showArrow();
												}
											})
											.start(tweenManager);
									}
								}).start(tweenManager);
							}
						}
						else
						{
							// sbagliato, riparto da capo
							step = 0;
						}
					}
				}
			});
		}

		simonTexture = new Texture(Gdx.files.internal("data/scene56a/simon.png"));
		// Six display frames; playback step k shows simonRegions[sequence[k]].
		simonRegions = TextureRegion.split(simonTexture, simonTexture.getWidth() / 6, simonTexture.getHeight())[0];
		simon = new Image(new TextureRegionDrawable(simonRegions[0]));
		simon.setPosition(-3, 653);
		GameUtils.setOriginCenter(simon);
		// Stays hidden until playSequence shows its first frame.
		simon.setVisible(false);
		stage.addActor(simon);
		
	    arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
	    arrow = new Image(arrowTexture);
	    arrow.setPosition(213,357);
	    // Only showArrow adds it to the stage.
	    GameUtils.setOriginCenter(arrow);
	}
}
