/*
 * Builds a 480x800 room with a background, a two-frame door, a key, a painting and an overlay on
 * top of the painting, and routes clicks on them through the SlotMachine and SoundManager
 * singletons. A click on the key calls placeReel, highlightReel or resetReel for slot 0, depending
 * on that slot's state. The door opens only while slot 0 reports state 2, which runs revealExit to
 * add a pulsing arrow leading to scene sceneId + 1. show must run before render, which uses the
 * camera, batch and stage that show creates; every tween moves only when render calls
 * tweenManager.update.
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

public class PaintingKeyScene extends BaseScene {
	/**
	 * Passed to SlotMachine.setUp, and plus one gives scene 5, which the arrow opens.
	 */
	int sceneId = 4;
	
	OrthographicCamera camera;
	
	SpriteBatch batch;
	
	Image background;
	Texture backgroundTexture;
	
	Image door;
	Texture doorTexture;
	
	Image arrow;
	Texture arrowTexture;
	
	Image painting, paintingOverlay;
	Texture paintingTexture, paintingOverlayTexture;

	Image key;
	Texture keyTexture;
	
	/**
	 * Two regions cut side by side from one texture in show: index 0 is the door's starting
	 * drawable and index 1 replaces it in revealExit.
	 */
	TextureRegion[] doorFrames;
	
	public PaintingKeyScene() {
		super();
		// setup only delegates to BaseScene; textures, actors and listeners are built later in
		// show.
		setup();
	}
	
	/**
	 * Only the door listener calls this, and it disables the door first, so within one show the
	 * arrow gets a single click listener and a single pulse timeline.
	 */
	private void revealExit() {
		//show door open
		door.setDrawable(new TextureRegionDrawable(doorFrames[1]));
		
		// The arrow exists from show on but joins the stage only here, so it can't be seen or
		// clicked before the door opens; its colour is set with alpha 0 before the tween below
		// starts.
		stage.addActor(arrow);
		arrow.setColor(1,1,1,0);
		
		SoundManager.getInstance().playDoorOpen();
		
		// One 2-second linear tween of type 5 on the arrow toward 1.0; the callback attached to it
		// is empty.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(arrow, 5, 2.0f)
				.target(1.0f)
				.ease(Linear.INOUT))
		.end().setCallback(new TweenListener() {
			public void onTweenEvent(int type, BaseTween<?> source) {
			}
		}).start(tweenManager);
		
		arrow.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Dropping the listener before the scene change keeps a second click during the
				// transition from requesting the change again.
				arrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(PaintingKeyScene.this, sceneId + 1);
			}
		});
		
		// Two 0.7-second type-3 tweens toward (0.9, 0.9) and back to (1.0, 1.0), repeated with no
		// delay, so one cycle lasts 1.4 seconds and never stops.
		Timeline.createSequence().beginSequence().push(Tween.to(arrow, 3, 0.7f)
				.target(0.9f, 0.9f)
				.ease(Linear.INOUT))
				.push(Tween.to(arrow, 3, 0.7f)
				.target(1.0f, 1.0f)
				.ease(Linear.INOUT))
				.end().repeat(Tween.INFINITY, 0.0f).start(tweenManager);
	}
	
	public void setup() {
		super.setup();
	}

	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(keyTexture);
		GameUtils.disposeSafely(paintingTexture);
		GameUtils.disposeSafely(paintingOverlayTexture);
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Tweens advance by the raw delta before the stage acts and draws, so their new values
		// show in the same frame.
		if (tweenManager != null)
			tweenManager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Actor time is capped at 1/30 s: a 0.1-second hitch moves stage actions forward by only
		// about 0.033 seconds.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		
		batch.begin();

		stage.draw();

		batch.end();

		// The check runs every frame, so changeScreen(this, -1) is called on each frame while BACK
		// is held.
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

		stage = new Stage(new StretchViewport(480, 800));

		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();
		
		SlotMachine.getInstance().setUp(stage, this, sceneId);
		
		backgroundTexture = new Texture(Gdx.files.internal("data/scene4a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Puts the image's top edge at y = 800; a 600-pixel-tall background would sit at y = 200.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);

		//cut the door frames
		doorTexture = new Texture(Gdx.files.internal("data/scene4a/porta.png"));
		
		// Splitting by half the width and the full height gives one row of two regions, and [0]
		// takes that row; a 200x150 texture yields two 100x150 frames.
		doorFrames = TextureRegion.split(doorTexture, doorTexture.getWidth()/2, doorTexture.getHeight())[0];
		
		door = new Image(new TextureRegionDrawable(doorFrames[0]));
		door.setPosition(167, 236);
		door.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Any state other than 2 only plays the knock, and the door stays clickable for
				// another try.
				if(SlotMachine.getInstance().getState(0) == 2) {
					door.setTouchable(Touchable.disabled);
					revealExit();
				} else {
					SoundManager.getInstance().playKnock();
				}
			}
		});
		
		
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png")); 
		
		arrow = new Image(arrowTexture);
		arrow.setPosition(213, 364);
		GameUtils.setOriginCenter(arrow);
		
		keyTexture = new Texture(Gdx.files.internal("data/scene4a/key.png"));
		key = new Image(keyTexture);
		key.setPosition(387, 535);
		GameUtils.setOriginCenter(key);
		
		key.addListener(new ClickListener() {
			// The click sound plays on every key click; states other than 0, 1 or 2 do nothing
			// more.
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playMetalClick2();
				if(SlotMachine.getInstance().getState(0) == 0) {
					SlotMachine.getInstance().placeReel(0, key);
				} else if(SlotMachine.getInstance().getState(0) == 1) {
					SlotMachine.getInstance().highlightReel(0);
				} else if(SlotMachine.getInstance().getState(0) == 2) {
					SlotMachine.getInstance().resetReel(0);
				}
			}
		});
		
		paintingTexture = new Texture(Gdx.files.internal("data/scene4a/quadro.jpg"));
		painting = new Image(paintingTexture);
		painting.setPosition(352, 474);
		GameUtils.setOriginCenter(painting);
		
		paintingOverlayTexture = new Texture(Gdx.files.internal("data/scene4a/quadro2.jpg"));
		paintingOverlay = new Image(paintingOverlayTexture);
		paintingOverlay.setPosition(352, 474);
		GameUtils.setOriginCenter(paintingOverlay);
		// Starts fully opaque, then the looping timeline below fades it out and back in, 6 seconds
		// each way.
		paintingOverlay.setColor(1.0f, 1.0f, 1.0f, 1);
		
		Timeline.createSequence().beginSequence().push(Tween.to(paintingOverlay, 5, 6.0f)
				.target(0.0f)
				.ease(Linear.INOUT))
				.push(Tween.to(paintingOverlay, 5, 6.0f)
				.target(1.0f)
				.ease(Linear.INOUT))
				.end().repeat(Tween.INFINITY, 0.0f).start(tweenManager);
		
		paintingOverlay.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playScream();
				// Removing both the listener and the actor makes this a one-time action, leaving
				// the painting itself exposed.
				paintingOverlay.removeListener(this);
				paintingOverlay.remove();
				
				// Three 1.5-second tweens on the painting run in parallel: type 1 from (352, 474)
				// through waypoint (206, 424) to (286, 187) on a Catmull-Rom path, type 4 toward
				// 900 and type 3 toward (1.2, 1.2); the callback is empty.
				Timeline.createSequence().beginParallel()
				.push(
						Tween.to(painting, 1, 1.5f)
						.waypoint(206, 424)
						.target(286, 187)
						.ease(Linear.INOUT)
						.path(Interpolations.catmullRom))
				.push(
						Tween.to(painting, 4, 1.5f)
						.target(900.0f)
						.ease(Linear.INOUT))
				.push(
						Tween.to(painting, 3, 1.5f)
						.target(1.2f, 1.2f)
						.ease(Linear.INOUT))
				.end().setCallback(new TweenListener() {
					public void onTweenEvent(int type, BaseTween<?> source) {
					
					}
				}).start(tweenManager);
				
				
			}
		});
		
		stage.addActor(door);
		stage.addActor(key);		
		stage.addActor(painting);
		stage.addActor(paintingOverlay);
	}
}
