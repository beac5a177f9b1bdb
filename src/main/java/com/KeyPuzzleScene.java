/*
 * Runs a three-step puzzle on the shared SlotMachine. Dragging the sword far enough left sends the
 * broom down, after which the broom can go into reel 0. With reel 0 at state 2, ten sideways
 * swipes clear the bones and let the key go into reel 1. With reel 1 at state 2, a door click
 * opens the door and shows the exit arrow. show() builds the actors and chains a swipe detector
 * behind the stage in an InputMultiplexer, and the fields swordDragged, broomReady and
 * remainingSwipes carry progress between listeners and tween callbacks until reset() restores
 * them.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class KeyPuzzleScene extends BaseScene {

	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;
	Image bonesImage;
	Texture bonesTexture;
	Image keyImage;
	Texture keyTexture;
	TextureRegion[] doorFrames;
	Texture doorTexture;
	Image doorImage;
	Image arrowImage;
	Texture arrowTexture;
	Image broomImage;
	Texture broomTexture;
	Image swordImage;
	Texture swordTexture;
	/**
	 * Passed to SlotMachine.setUp; the exit arrow changes to sceneNumber + 1, here 30.
	 */
	int sceneNumber = 29;
	/**
	 * Set by the first drag that passes the threshold, so slideBroomAway runs only once.
	 */
	boolean swordDragged = false;
	/**
	 * Counts down on each side swipe made while reel 0 is at state 2, and also sets the bones'
	 * alpha as remainingSwipes × 0.1.
	 */
	int remainingSwipes = 10;
	/**
	 * Stays false until the broom's tween finishes; broom clicks are ignored until then.
	 */
	boolean broomReady = false;

	public KeyPuzzleScene() {
		super();
		reset();
	}

	@Override
	public void show() {
		// Set up camera
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480f, 800f);
		stage = new Stage(new StretchViewport(480f, 800f));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		SlotMachine.getInstance().setUp(stage, this, sceneNumber);
		// Set up background
		backgroundTexture = new Texture(Gdx.files.internal("data/scene29a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800f - background.getHeight());
		stage.addActor(background);
		// Set up door
		doorTexture = new Texture(Gdx.files.internal("data/scene29a/porta.png"));
		// Splits the door texture into two equal side-by-side frames, so a 200-wide texture gives
		// two 100-wide halves; frame 0 is shown first, and revealExit swaps in frame 1.
		doorFrames = TextureRegion.split(doorTexture, doorTexture.getWidth()/2, doorTexture.getHeight())[0];
		doorImage = new Image(new TextureRegionDrawable(doorFrames[0]));				
		doorImage.setPosition(163f, 241f);		
		doorImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {				
				// Opening needs reel 1 at state 2. Touch is disabled first so that a second click
				// cannot run revealExit again and add another listener and pulse timeline.
				if (SlotMachine.getInstance().getState(1) == 2) {
					doorImage.setTouchable(Touchable.disabled);
					revealExit();
				} else {
					SoundManager.getInstance().playKnock();					
				}
			}
		});
		// Set up key
		keyTexture = new Texture(Gdx.files.internal("data/scene29a/key.png"));
		keyImage = new Image(keyTexture);
		keyImage.setPosition(100f, 206f);
		GameUtils.setOriginCenter(keyImage);		
		// The key is added before the bones, so the bones draw over it and are hit first where
		// they overlap, until they are removed.
		stage.addActor(keyImage);
		// Set up bones
		bonesTexture = new Texture(Gdx.files.internal("data/scene29a/ossa.png"));
		bonesImage = new Image(bonesTexture);
		bonesImage.setPosition(-4f, 158f);
		GameUtils.setOriginCenter(bonesImage);		
		stage.addActor(bonesImage);		
		// Set up broom
		broomTexture = new Texture(Gdx.files.internal("data/scene29a/scopa.png"));
		broomImage = new Image(broomTexture);
		broomImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {	
				// The listener is attached from the start but does nothing until broomReady. After
				// that the click sound plays and reel 0's state picks place, highlight or reset;
				// any other state does nothing.
				if (broomReady) {
					SoundManager.getInstance().playMetalClick2();
					if (SlotMachine.getInstance().getState(0) == 0) {
						SlotMachine.getInstance().placeReel(0, broomImage);
					} else if (SlotMachine.getInstance().getState(0) == 1) {
						SlotMachine.getInstance().highlightReel(0);
					} else if (SlotMachine.getInstance().getState(0) == 2) {
						SlotMachine.getInstance().resetReel(0);
					}
				}
			}
		});						
		broomImage.setPosition(415f, 411f);
		GameUtils.setOriginCenter(broomImage);		
		stage.addActor(broomImage);		
		// Set up sword
		swordTexture = new Texture(Gdx.files.internal("data/scene29a/spada.png"));
		// An anonymous Image that draws its own region at its position, so its scale, rotation and
		// colour are not applied. Width and height are copied from the region so that touches
		// cover the whole sword.
		swordImage = new Image() {
			boolean locked = false;
			TextureRegion region = new TextureRegion(swordTexture);
			{				
				setWidth(region.getRegionWidth());
				setHeight(region.getRegionHeight());
				addListener(new InputListener() {
					@Override
					public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
						// For the first pointer while unlocked, returning true claims the touch,
						// which scene2d requires before it sends touchDragged to this listener;
						// other pointers are refused.
						if (pointer == 0 && !locked) {
						} else {
							return false;
						}
						return true;
					}

					@Override
					public void touchDragged (InputEvent event, float x, float y, int pointer) {
						if (pointer == 0 && !locked) {							
							// Drag horizontally
							float futurePosition = event.getStageX()-getWidth()/2;
							// A move outside the open range -100 to 386 is dropped, not clamped,
							// so the sword stays where it was.
							if (futurePosition > -100 && futurePosition < 386f) {
								setPosition(event.getStageX() - getWidth()/2, getY());
							}
							// This test is separate from the range test, so a drag past -100 still
							// releases the broom even though that move is dropped.
							if (futurePosition < 280f && !swordDragged) {
								swordDragged = true;
								slideBroomAway();										
							}
						}
					}

					@Override
					public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
						if (pointer == 0 && !locked) {	
						}
					}
				});
			}

			@Override
			public void draw(Batch batch, float parentAlpha) {
				batch.draw(region, getX(), getY());
			}
		};		
		// Set up arrow
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrowImage = new Image(arrowTexture);
		arrowImage.setPosition(203f, 315f);
		GameUtils.setOriginCenter(arrowImage);
		// Add to stage
		stage.addActor(doorImage);
		// Width and height were already set in the initializer, so setOriginCenter sees the
		// sword's full size.
		swordImage.setPosition(386f, 534f);
		GameUtils.setOriginCenter(swordImage);
		stage.addActor(swordImage);
		// Configure input
		InputMultiplexer multiplexer = new InputMultiplexer(Gdx.input.getInputProcessor());
		multiplexer.addProcessor(new SwipeDetector(new SwipeDetector.SwipeListener() {
			@Override
			public void onSwipeUp() {			
			}

			@Override
			public void onSwipeRight() {
				// Left and right swipes count alike; up and down swipes do nothing.
				onSideSwipe();
			}

			@Override
			public void onSwipeLeft() {
				onSideSwipe();
			}

			@Override
			public void onSwipeDown() {	
			}
		}));
		// The multiplexer replaces the stage as the input processor, and the stage still gets
		// events through it.
		Gdx.input.setInputProcessor(multiplexer);		
	}

	private void onSideSwipe() {
		// Swipes count only while reel 0 is at state 2 and are ignored otherwise.
		if (SlotMachine.getInstance().getState(0) == 2) {
			SoundManager.getInstance().playBreath();
			remainingSwipes--;
			// Starting from 10, the tenth counted swipe removes the bones and attaches the key
			// listener; the equality holds on that swipe only, so the listener is attached once.
			if (remainingSwipes == 0) {
				bonesImage.remove();
				keyImage.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						SoundManager.getInstance().playMetalClick2();
						// The key now follows the same place, highlight and reset cycle, but on
						// reel 1, whose state 2 is what the door click checks.
						if (SlotMachine.getInstance().getState(1) == 0) {
							SlotMachine.getInstance().placeReel(1, keyImage);
						} else if (SlotMachine.getInstance().getState(1) == 1) {
							SlotMachine.getInstance().highlightReel(1);
						} else if (SlotMachine.getInstance().getState(1) == 2) {
							SlotMachine.getInstance().resetReel(1);
						}
					}
				});
			} else {
				// Each swipe fades the bones by 0.1, so after three swipes the alpha is 0.7.
				bonesImage.setColor(1f, 1f, 1f, remainingSwipes*0.1f);
			}
		}
	}

	private void slideBroomAway() {
		SoundManager.getInstance().playCrush();
		// The tween runs five seconds toward the broom's current x and its y lowered by 230, so it
		// goes from (415, 411) to (415, 181); both targets are read once, when this runs.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(broomImage, 1, 5f).target(broomImage.getX(), broomImage.getY() - 230f).ease(Sine.OUT))
		.end().setCallback(new TweenListener() {
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {
				// The broom accepts clicks only after the whole tween has finished.
				broomReady = true;
			}
		}).start(tweenManager);
	}

	private void revealExit() {
		// Frame 1 is the right half of the split door texture.
		doorImage.setDrawable(new TextureRegionDrawable(doorFrames[1]));		
		// The arrow joins the stage only here, starting at alpha 0; the tween below takes it to 1
		// over two seconds.
		stage.addActor(arrowImage);
		arrowImage.setColor(1f, 1f, 1f, 0f);		
		SoundManager.getInstance().playDoorOpen();
		Timeline.createSequence().beginSequence()
				.push(Tween.to(arrowImage, 5, 2f).target(1f).ease(Linear.INOUT))
		.end().setCallback(new TweenListener() {
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {				
			}
		}).start(tweenManager);
		arrowImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Removing the listener first makes the scene change fire once, even on repeated
				// clicks.
				arrowImage.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(KeyPuzzleScene.this, sceneNumber+1);
			}			
		});
		// Pulse the arrow forever
		Timeline.createSequence().beginSequence()
				.push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(arrowImage, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end().repeatYoyo(Tween.INFINITY, 0).start(tweenManager);
	}

	@Override
	public void pause() {		
	}

	@Override
	public void resume() {	
	}

	@Override
	public void render(float delta) {
		// Clear screen
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);		
		// Update animations
		if (tweenManager != null) {
			tweenManager.update(delta);
		}
		// Update stage
		camera.update();
		// Draw stage
		batch.setProjectionMatrix(camera.combined);
		// Stage time is capped at 1/30 s, while tweens above get the uncapped delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();		
		batch.end();		
		// Polled, so changeScreen is called on every frame BACK is held.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			SceneManager.getInstance().changeScreen(this, -1);
		}
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void hide() {

	}

	@Override
	public void dispose() {
		// Frees the batch, stage and every texture loaded in show().
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(keyTexture);
		GameUtils.disposeSafely(bonesTexture);
		GameUtils.disposeSafely(broomTexture);
		GameUtils.disposeSafely(swordTexture);
	}

	@Override
	public void reset() {
		// show() does not touch these fields, so the swipe count and the broom and sword flags
		// carry over between shows until reset() runs.
		super.reset();
		swordDragged = false;
		broomReady = false;
		remainingSwipes = 10;
	}

}
