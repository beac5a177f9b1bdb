/*
 * Runs one puzzle scene on a 480 by 800 stage where the hammer goes through the shared
 * SlotMachine, and while slot 0 reports state 2, clicking the door breaks it open over ten hits.
 * show builds every actor and listener, and render steps the tweens, the stage and the smoke
 * effect each frame. The click listeners share hitCount to move from door to hole to arrow. The
 * first door hit adds the hole on top of the door, hole hits crack it and emit smoke, and the
 * tenth hit hides the door and fades in the arrow to scene sceneId + 1.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Scene for hammering door
 */
public class HammerScene extends BaseScene {

	/** Current scene ID */
	int sceneId = 7;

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
	/** Hole regions */
	TextureRegion[] holeRegions;
	/** Hammer texture */
	Texture hammerTexture;
	/** Hole texture */
	Texture holeTexture;
	/** Number of hits on the door and hole */
	int hitCount = 0;

	/** Smoke particle effect */
	public ParticleEffect smokeEffect;

	/** Hole image */
	Image holeImage;
	/** Hammer image */
	Image hammerImage;

	/**
	 * Constructor of the scene
	 */
	public HammerScene() {

		// Reset the scene
		reset();

	}

	/**
	 * Shows the arrow in looping animation movement
	 */
	private void showArrow() {

		// Door no longer reacts to clicks
		doorImage.setTouchable(Touchable.disabled);

		// Show arrow
		stage.addActor(arrowImage);
		arrowImage.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(arrowImage, 5, 2f).target(1f).ease(Linear.INOUT)).end()
				.setCallback(new TweenListener() {

					@Override
					public void onTweenEvent(int type, BaseTween<?> source) {

						// The click listener is attached only when the fade-in finishes, so taps
						// on the arrow while it is still fading do nothing.
						arrowImage.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x,
									float y) {

								// Removing itself first means a quick double tap cannot request
								// the scene change twice.
								arrowImage.removeListener(this);

								// Play audio for going to a new scene
								SoundManager.getInstance().playSteps();

								// Change to the next scene
								SceneManager.getInstance().changeScreen(
										HammerScene.this, sceneId + 1);
							}

						});
					}
				}).start(tweenManager);

		// Pulses the arrow
		Timeline.createSequence().beginSequence()
				.push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(arrowImage, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
				.end().repeat(Tween.INFINITY, 0f).start(tweenManager);

	}

	@Override
	public void reset() {
		super.reset();
		// The constructor calls this, so every new scene starts counting hits from zero.
		hitCount = 0;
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
		GameUtils.disposeSafely(holeTexture);
		GameUtils.disposeSafely(hammerTexture);
		// The stage and the smoke effect are created in show, so they exist only after show has
		// run.
		GameUtils.disposeSafely(smokeEffect);

	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void render(float delta) {

		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Tweens step before the stage acts, so tweened values are in place before this frame's
		// draw.
		if (tweenManager != null) {
			tweenManager.update(delta);
		}

		// Background camera update
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Advance the stage, capping the step at 1/30 s
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		// Smoke is drawn in its own pass after the stage, so it always appears above every actor.
		batch.begin();
		smokeEffect.draw(batch, delta);
		batch.end();

		// Back button leaves the scene
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// The value -1 is passed to SceneManager instead of a scene number.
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

		// Background camera initialization
		camera = new OrthographicCamera();
		// These world units match the StretchViewport below, so the camera and the stage share the
		// same 480 by 800 coordinates.
		camera.setToOrtho(false, 480, 800);

		// Initialize stage
		stage = new Stage(new StretchViewport(480, 800));

		Gdx.input.setInputProcessor(stage);

		// Create a sprite batch
		batch = new SpriteBatch();

		SlotMachine.getInstance().setUp(stage, this, sceneId);

		backgroundTexture = new Texture(
				Gdx.files.internal("data/scene7a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Positioning at 800 minus the height puts the image's top edge at the top of the view.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// Initialize door
		doorTexture = new Texture(Gdx.files.internal("data/scene7a/porta.png"));
		doorImage = new Image(new TextureRegionDrawable(new TextureRegion(doorTexture)));
		doorImage.setPosition(133, 286);
		doorImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Play the smashing sound effect
				if (SlotMachine.getInstance().getState(0) == 2) {
					SoundManager.getInstance().playBricks();
					hitCount++;
					stage.addActor(holeImage);
					doorImage.removeListener(this);
				} else {
					// In any other slot state the click only knocks and the count does not change.
					SoundManager.getInstance().playKnock();
				}
			}

		});

		// Initialize arrow
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrowImage = new Image(arrowTexture);
		arrowImage.setPosition(198, 373);

		GameUtils.setOriginCenter(arrowImage);

		hammerTexture = new Texture(Gdx.files.internal("data/scene7a/martello.png"));
		hammerImage = new Image(hammerTexture);
		hammerImage.setPosition(328, 197);

		GameUtils.setOriginCenter(hammerImage);
		hammerImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				SoundManager.getInstance().playMetalClick2();
				// Each click plays a sound and then acts on slot 0 by its state: 0 calls
				// placeReel, 1 calls highlightReel, 2 calls resetReel.
				if (SlotMachine.getInstance().getState(0) == 0) {
					SlotMachine.getInstance().placeReel(0, hammerImage);
				} else if (SlotMachine.getInstance().getState(0) == 1) {
					SlotMachine.getInstance().highlightReel(0);
				} else if (SlotMachine.getInstance().getState(0) == 2) {
					SlotMachine.getInstance().resetReel(0);
				}
			}
		});

		holeTexture = new Texture(Gdx.files.internal("data/scene7a/buco.png"));
		// Splitting into half-width cells of full height gives one row of two regions: index 0 is
		// the first hole image and index 1 the second.
		holeRegions = TextureRegion.split(holeTexture,
				holeTexture.getWidth() / 2, holeTexture.getHeight())[0];
		holeImage = new Image(new TextureRegionDrawable(holeRegions[0]));

		holeImage.setPosition(120, 273);
		holeImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Hits count only in slot state 2, up to 10 hits
				if (SlotMachine.getInstance().getState(0) == 2
						&& hitCount < 10) {

					// Emit smoke at the touch point
					smokeEffect.setPosition(event.getStageX(),
							event.getStageY());
					// Only the first emitter is restarted, so each hit replays that emitter's
					// burst at the new touch point.
					smokeEffect.getEmitters().get(0).start();

					// Play the smashing sound effect
					SoundManager.getInstance().playBricks();
					hitCount++;

					// On the fifth hit the hole switches to the second region; for example, the
					// door hit plus four hole hits gives 5.
					if (hitCount == 5) {
						holeImage.setDrawable(new TextureRegionDrawable(holeRegions[1]));
					}

					if (hitCount == 10) {
						SoundManager.getInstance().playExplosion();
						doorImage.setVisible(false);

						// showArrow also disables the door's touch input before the arrow appears.
						showArrow();
					}
				}

			}

		});

		stage.addActor(doorImage);
		// The hammer is added after the door, so it is drawn above it, and the hole added later on
		// a hit goes above both.
		stage.addActor(hammerImage);

		smokeEffect = new ParticleEffect();
		smokeEffect.load(Gdx.files.internal("data/particle/smoke.p"),
				Gdx.files.internal("data/particle"));

	}

}
