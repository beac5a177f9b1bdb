/*
 * Builds a 480x800 room scene whose exit is gated by two SlotMachine reels, with the axe on reel 0
 * and the key on reel 1. show() creates the camera, stage and batch, registers the scene with
 * SlotMachine, adds the actors with their tap listeners, and then chains the stage with a
 * SwipeDetector so that left or right swipes call useAxe. While reel 0 is in state 2, ten accepted
 * swipes remove the plant and arm the lever, and pulling the lever slides the bookcase aside.
 * Tapping the door while reel 1 is in state 2 plays its tween, then showExit adds an arrow leading
 * to scene sceneId + 1. render advances tweens and the stage and watches the back key; reset
 * restores the hit counter and the lever flag.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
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

public class Scene30Screen extends BaseScene {

	SpriteBatch batch;
	OrthographicCamera camera;
	Image doorImage;
	Texture doorTexture;
	Image bgImage;
	Texture bgTexture;
	Texture arrowTexture;
	Image arrowImage;
	Image keyImage;
	Texture keyTexture;
	Texture axeTexture;
	Image axeImage;
	Texture leverTexture;
	Image leverImage;
	/**
	 * Holds two frames made by splitting the lever texture into left and right halves: frame 0 is
	 * shown at first and frame 1 after the pull.
	 */
	TextureRegion leverFrames[];
	Image libraryImage;
	Texture libraryTexture;
	Image plantImage;
	Texture plantTexture;
	/**
	 * Passed to SlotMachine.setUp and, plus one, used as the scene the exit arrow requests.
	 */
	int sceneId = 30;
	/**
	 * Counts the swipes still needed to remove the plant; it also drives the plant's alpha in
	 * useAxe.
	 */
	int hitsLeft = 10;
	/**
	 * Lets the lever's click act only once, so repeated taps cannot start several bookcase slides.
	 */
	boolean leverPulled = false;

	/**
	 * Calls reset so that hitsLeft and leverPulled hold their starting values before show runs.
	 */
	public Scene30Screen() {
		super();
		reset();
	}

	@Override
	public void dispose() {
		// Only the textures, batch and stage own native resources; the Image actors just reference
		// the textures.
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(bgTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(axeTexture);
		GameUtils.disposeSafely(leverTexture);
		GameUtils.disposeSafely(libraryTexture);
		GameUtils.disposeSafely(plantTexture);
		GameUtils.disposeSafely(keyTexture);
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	private void useAxe() {
		// Ignores the swipe unless reel 0 is in state 2 and hits remain, so swipes after the plant
		// is gone do nothing.
		if (SlotMachine.getInstance().getState(0) == 2 && hitsLeft != 0) {
			SoundManager.getInstance().playCut();
			hitsLeft--;
			// On the tenth accepted swipe the plant leaves the stage, and only then does the lever
			// gain a listener, so it can't be pulled earlier. The guard above ensures this branch
			// runs at most once.
			if (hitsLeft == 0) {
				plantImage.remove();
				leverImage.addListener(new ClickListener() {

					public void clicked(InputEvent event, float x, float y) {
						if (!leverPulled) {
							leverPulled = true;
							SoundManager.getInstance().playSwitch();
							SoundManager.getInstance().playStones();
							leverImage.setDrawable(new TextureRegionDrawable(leverFrames[1]));
							// Moves the bookcase 350 units left of its current x over 3.5 seconds,
							// with its y unchanged; the callback does nothing.
							Timeline
									.createSequence()
									.beginSequence()
									.push(
											Tween.to(libraryImage, 1, 3.5f).target(
													libraryImage.getX() - 350, libraryImage.getY())
													.ease(Linear.INOUT)).end().setCallback(new TweenListener() {

										public void onTweenEvent(int type, BaseTween<?> source) {
										}
									}).start(tweenManager);
						}
					}

				});
			} else {
				// Captures the color before the flash so that the second tween returns to the
				// plant's previous RGB values.
				Color color = plantImage.getColor();
				Timeline
						.createSequence()
						.beginSequence()
						.push(
								Tween.to(plantImage, 6, 0.2f).target(0f, 0f, 0f)
										.ease(Linear.INOUT))
						.push(
								Tween.to(plantImage, 6, 0.2f).target(color.r, color.g, color.b)
										.ease(Linear.INOUT)).end().start(tweenManager);
				// Alpha follows the remaining hits: the first hit leaves 9 and gives 0.9, and the
				// ninth leaves 1 and gives 0.1.
				plantImage.setColor(1, 1, 1, hitsLeft * 0.1f);
			}
		}
	}

	private void showExit() {
		// The arrow is built in show but first reaches the stage here, starting fully transparent
		// before its 2-second tween toward 1.
		stage.addActor(arrowImage);
		arrowImage.setColor(1, 1, 1, 0);
		Timeline
				.createSequence()
				.beginSequence()
				.push(
						Tween.to(arrowImage, 5, 2f).target(1f).ease(Linear.INOUT))
				.end().setCallback(new TweenListener() {

					public void onTweenEvent(int type, BaseTween<?> source) {
					}
				}).start(tweenManager);
		arrowImage.addListener(new ClickListener() {

			public void clicked(InputEvent event, float x, float y) {
				// Removing the listener first means a second tap during the transition can't
				// request the screen change again.
				arrowImage.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(Scene30Screen.this, sceneId + 1);
			}

		});
		// Alternates between targets 0.9 and 1 every 0.7 seconds and repeats without end to make
		// the arrow pulse.
		Timeline
				.createSequence()
				.beginSequence()
				.push(
						Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f)
								.ease(Linear.INOUT))
				.push(
						Tween.to(arrowImage, 3, 0.7f).target(1f, 1f).ease(
								Linear.INOUT)).end().repeat(Tween.INFINITY, 0f).start(tweenManager);
	}


	@Override
	public void reset() {
	  super.reset();
	  // Actors are rebuilt by show, so only the puzzle counters need restoring here.
	  hitsLeft = 10;
	  leverPulled = false;
	}
	
	@Override
	public void render(float delta) {

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (tweenManager != null) {
			// Tweens advance by render's delta, while stage actions take the frame time capped at
			// 1/30 s so that a long frame cannot jump them far ahead.
			tweenManager.update(delta);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();

		stage.draw();

		batch.end();
		// Exit by pressing back
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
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

		// StretchViewport keeps a fixed 480x800 world, so the hard-coded actor positions hold on
		// any screen size.
		stage = new Stage(new StretchViewport(480, 800));
		// The stage is installed first so that the multiplexer built at the end can read it back
		// as its first processor.
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SlotMachine.getInstance().setUp(stage, this, sceneId);

		bgTexture = new Texture(Gdx.files.internal("data/scene30a/bg.jpg"));
		bgImage = new Image(bgTexture);
		// Aligns the top edge of the background with the top of the 800-unit world.
		bgImage.setPosition(0, 800 - bgImage.getHeight());
		stage.addActor(bgImage);

		doorTexture = new Texture(Gdx.files.internal("data/scene30a/porta.png"));
		doorImage = new Image(doorTexture);
		doorImage.setPosition(144, 241);
		stage.addActor(doorImage);
		doorImage.addListener(new ClickListener() {

			public void clicked(InputEvent event, float x, float y) {
				if (SlotMachine.getInstance().getState(1) == 2) {
					// Disabling touch at the start keeps a second tap from restarting the tween
					// and calling showExit twice.
					doorImage.setTouchable(Touchable.disabled);
					SoundManager.getInstance().playDoorOpen();
					Timeline
							.createSequence()
							.beginSequence()
							.push(
									Tween.to(doorImage, 3, 3f).target(0.05f, 1f).ease(
											Linear.INOUT)).end().setCallback(new TweenListener() {

								public void onTweenEvent(int type, BaseTween<?> source) {
									showExit();
								}
							}).start(tweenManager);
				} else {
					// Any reel-1 state other than 2 only plays a knock.
					SoundManager.getInstance().playKnock();
				}
			}

		});

		keyTexture = new Texture(Gdx.files.internal("data/scene30a/key.png"));
		keyImage = new Image(keyTexture);
		keyImage.setPosition(74, 246);
		GameUtils.setOriginCenter(keyImage);
		stage.addActor(keyImage);
		keyImage.addListener(new ClickListener() {

			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playMetalClick2();
				// Each tap steps reel 1 by its state: place in state 0, highlight in state 1,
				// reset in state 2.
				if (SlotMachine.getInstance().getState(1) == 0) {
					SlotMachine.getInstance().placeReel(1, keyImage);
				} else if (SlotMachine.getInstance().getState(1) == 1) {
					SlotMachine.getInstance().highlightReel(1);
				} else if (SlotMachine.getInstance().getState(1) == 2) {
					SlotMachine.getInstance().resetReel(1);
				}
			}

		});

		// Created now but left off the stage until showExit adds it.
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrowImage = new Image(arrowTexture);
		arrowImage.setPosition(206, 314);
		GameUtils.setOriginCenter(arrowImage);

		leverTexture = new Texture(Gdx.files.internal("data/scene30a/leva.png"));
		// Splits the texture into one row of two equal halves; [0] selects that row.
		leverFrames = TextureRegion.split(leverTexture, leverTexture.getWidth() / 2, leverTexture
				.getHeight())[0];
		leverImage = new Image(new TextureRegionDrawable(leverFrames[0]));
		leverImage.setPosition(435, 360);
		// Has no listener yet; useAxe adds one when the plant is cut down.
		stage.addActor(leverImage);

		libraryTexture = new Texture(Gdx.files.internal("data/scene30a/libreria.png"));
		libraryImage = new Image(libraryTexture);
		libraryImage.setPosition(29, 238);
		GameUtils.setOriginCenter(libraryImage);
		// The library is added before the plant, so the stage draws the plant over it.
		stage.addActor(libraryImage);

		plantTexture = new Texture(Gdx.files.internal("data/scene30a/pianta.png"));
		plantImage = new Image(plantTexture);
		plantImage.setPosition(401, 183);
		GameUtils.setOriginCenter(plantImage);
		stage.addActor(plantImage);

		axeTexture = new Texture(Gdx.files.internal("data/scene30a/ascia.png"));
		axeImage = new Image(axeTexture);
		axeImage.setPosition(64, 620);
		GameUtils.setOriginCenter(axeImage);
		stage.addActor(axeImage);
		axeImage.addListener(new ClickListener() {

			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playMetalClick2();
				// Uses the same three-way step as the key but on reel 0, which is the reel useAxe
				// checks.
				if (SlotMachine.getInstance().getState(0) == 0) {
					SlotMachine.getInstance().placeReel(0, axeImage);
				} else if (SlotMachine.getInstance().getState(0) == 1) {
					SlotMachine.getInstance().highlightReel(0);
				} else if (SlotMachine.getInstance().getState(0) == 2) {
					SlotMachine.getInstance().resetReel(0);
				}
			}

		});

		// The stage stays first in the multiplexer so actor taps still work, and the swipe
		// detector also receives the input.
		InputMultiplexer multiplexer = new InputMultiplexer(Gdx.input.getInputProcessor());
		multiplexer.addProcessor(new SwipeDetector(new SwipeDetector.SwipeListener() {

			public void onSwipeUp() {
			}

			public void onSwipeRight() {
				// Both horizontal swipes count as axe hits; vertical swipes are ignored.
				useAxe();
			}

			public void onSwipeLeft() {
				useAxe();
			}

			public void onSwipeDown() {
			}

		}));
		Gdx.input.setInputProcessor(multiplexer);

	}

}
