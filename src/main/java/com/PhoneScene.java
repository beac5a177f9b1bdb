package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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

/**
 * Scene for fire breathing
 */
public class PhoneScene extends BaseScene {

	/** Current scene ID */
	int sceneId = 6;

	Image background;
	Texture backgroundTexture;

	SpriteBatch batch;
	OrthographicCamera camera;

	/** Arrow image to access next scene */
	Image arrowImage;
	/** Arrow texture */
	Texture arrowTexture;

	/** Door image */
	Image doorImage;
	/** Door texture */
	Texture doorTexture;
	/** Phone texture */
	Texture phoneTexture;

	/** Fireball particle effect */
	public ParticleEffect fireballs;

	/** Phone image */
	Image phoneImage;

	/** Indicates whether the phone has been shaken */
	boolean shaken = false;

	/**
	 * Constructor of the scene
	 */
	public PhoneScene() {

		// Reset the scene
		reset();

	}

	/**
	 * Shows the arrow in looping animation movement
	 */
	private void showArrow() {

		// Show arrow
		stage.addActor(arrowImage);
		arrowImage.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(arrowImage, 5, 2f).target(1f).ease(Linear.INOUT)).end()
				.setCallback(new TweenListener() {

					@Override
					public void onTweenEvent(int type, BaseTween<?> source) {
					}
				}).start(tweenManager);

		arrowImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Removes itself so repeated taps cannot request the scene change more than once.
				arrowImage.removeListener(this);

				// Play audio for going to a new scene
				SoundManager.getInstance().playSteps();

				// Change to the next scene
				SceneManager.getInstance().changeScreen(PhoneScene.this, sceneId + 1);
			}

		});

		// Pulses the arrow
		Timeline.createSequence().beginSequence()
				.push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(arrowImage, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
				.end().repeat(Tween.INFINITY, 0f).start(tweenManager);

	}

	/** Accelerometer readings */
	private float prevAccelX, prevAccelY, prevAccelZ, accelX, accelY, accelZ;

	/** Last time detected a shake of the device */
	private long lastShakeTime = -1, lastSampleTime = -1;

	/**
	 * Checks if phone has been shaken
	 */
	private void checkShake() {

		// Get current milliseconds
		long currentTime = System.currentTimeMillis();

		// Make sure sample time is enough
		if ((currentTime - lastSampleTime) > 100) {

			// Check the sampling time difference
			long diffTime = (currentTime - lastSampleTime);
			// Readings are taken at most once every 100 ms. On the first call lastSampleTime is
			// -1, so diffTime is roughly the whole clock value and speed is near zero. The first
			// reading then serves only as a baseline.
			lastSampleTime = currentTime;

			// Get acceleration readings
			accelX = Gdx.input.getAccelerometerX();
			accelY = Gdx.input.getAccelerometerY();
			accelZ = Gdx.input.getAccelerometerZ();

			// Compute sum of differences in acceleration readings
			float speed = Math.abs(accelX + accelY + accelZ - prevAccelX
					- prevAccelY - prevAccelZ)
					/ diffTime * 10000;

			// If there has been a big enough movement and enough time has
			// passed
			// detect that there was a shake
			if (speed > 2000) {

				// A summed change of 25 over 110 ms gives 25 / 110 * 10000, about 2273, which
				// passes 2000. The same change over 150 ms gives about 1667. Changes of opposite
				// sign on different axes cancel in the sum. Shakes must be more than 1500 ms
				// apart, and lastShakeTime starts at -1 so the first one passes.
				if ((currentTime - lastShakeTime) > 1500) {

					// Keep track of the last significant shake
					lastShakeTime = currentTime;

					// Play the breath sound effect
					SoundManager.getInstance().playBreath();

					shaken = true;

					// render draws fireballs only while shaken is false, so setting shaken first
					// keeps the disposed effect from being drawn.
					fireballs.dispose();

				}

			}

			// Save the readings
			prevAccelX = accelX;
			// Saved only on sampled frames, so the next difference spans the same interval as
			// diffTime.
			prevAccelY = accelY;
			prevAccelZ = accelZ;

		}

	}

	@Override
	public void reset() {
		// Puzzle state returns to unshaken before the base reset.
		shaken = false;
		super.reset();
	}

	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);

		// Dispose assets
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(phoneTexture);
		GameUtils.disposeSafely(fireballs);

	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void render(float delta) {

		// Check shaking
		checkShake();

		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (tweenManager != null) {
			tweenManager.update(delta);
		}

		// Background camera update
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Advance the stage, capping the step at 1/30 s
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		batch.begin();

		// Drawn after the stage so the fireballs appear over the scene. checkShake runs earlier in
		// the frame, so a shake detected this frame already hides them.
		if (!shaken)
			fireballs.draw(batch, delta);

		batch.end();

		// Back button leaves the scene
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			SceneManager.getInstance().changeScreen(this, -1);
		}

		// Space key has the same effect as a shake
		if (Gdx.input.isKeyPressed(Keys.SPACE)) {

			SoundManager.getInstance().playBreath();

			// Same outcome as a detected shake, but without the accelerometer check or the 1500 ms
			// spacing.
			shaken = true;
			fireballs.dispose();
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

		// Background camera initialization
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		// Initialize stage
		stage = new Stage(new StretchViewport(480, 800));

		Gdx.input.setInputProcessor(stage);

		// Create a sprite batch
		batch = new SpriteBatch();

		SlotMachine.getInstance().setUp(stage, this, sceneId);

		backgroundTexture = new Texture(
		        Gdx.files.internal("data/scene6a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// Initialize door
		doorTexture = new Texture(Gdx.files.internal("data/scene6a/porta.png"));
		doorImage = new Image(doorTexture);
		doorImage.setPosition(148, 343);
		doorImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Door opens only after the phone has been shaken
				if (shaken) {
					// Disabled first so taps during the opening tween cannot start it again or
					// play the ouch sound.
					doorImage.setTouchable(Touchable.disabled);
					SoundManager.getInstance().playDoorOpen();
					Timeline.createSequence().beginSequence().push(Tween.to(doorImage, 3, 3f).target(0.05f, 1f).ease(Linear.INOUT)).end().setCallback(new TweenListener() {
						@Override
						public void onTweenEvent(int type, BaseTween<?> source) {

							// Show the arrow
							showArrow();

						}
					}).start(tweenManager);

				} else {
					SoundManager.getInstance().playOuch();
				}
			}
		});
		phoneTexture = new Texture(
		        Gdx.files.internal("data/scene6a/telefono.png"));
		phoneImage = new Image(phoneTexture);
		phoneImage.setPosition(370, 710);
		phoneImage.setOrigin(phoneTexture.getHeight() / 2, 0);
		phoneImage.setRotation(30);

		// Swing the phone back and forth
		Timeline.createSequence().beginSequence()
				.push(Tween.to(phoneImage, 4, 1f).target(-30)
						.ease(Sine.IN_OUT))
				.push(Tween.to(phoneImage, 4, 1f).target(30)
						.ease(Sine.IN_OUT)).end()
				.repeatYoyo(Tween.INFINITY, 0f).start(tweenManager);

		stage.addActor(phoneImage);

		// Initialize arrow
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrowImage = new Image(arrowTexture);
		arrowImage.setPosition(198, 428);

		GameUtils.setOriginCenter(arrowImage);

		// Added after the background and the phone, so the door draws over them. The arrow, added
		// later in showArrow, draws over the door.
		stage.addActor(doorImage);
		
		
		// Fire
		fireballs = new ParticleEffect();
		fireballs.load(Gdx.files.internal("data/particle/fireballs.p"),
		        Gdx.files.internal("data/particle"));
		fireballs.setPosition(135, 290);
	}

}
