/*
 * Runs a lights puzzle of twelve clickable stars. Each click toggles a star between the two halves
 * of one texture, and the puzzle is solved when stars 0 to 7 are lit and 8 to 11 are dark. show()
 * builds the background, the door, the panel, the lintel, a switch that only blinks the panel, and
 * the stars, placed from the parallel arrays starXs and starYs. Every star click calls
 * checkStarsSolved(). On success the stars are locked, the panel, lintel and switch are removed,
 * and the stars are tweened for two seconds, then removed. revealExit() then opens the door and
 * shows an arrow that leads to sceneNumber + 1. render() advances tweens, draws the stage and then
 * the sparkles.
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

public class StarPuzzleScene extends BaseScene {

	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;	
	Texture doorTexture;
	TextureRegion[] doorFrames;
	Image doorImage;
	Image arrowImage;
	Texture arrowTexture;
	Texture switchTexture;
	Image switchImage;
	TextureRegion[] switchFrames;
	Texture panelTexture;
	Image panelImage;
	Texture lintelTexture;
	Image lintelImage;
	Texture starTexture;
	TextureRegion[] starFrames;	
	public ParticleEffect sparkles;
	/**
	 * Passed to SlotMachine.setUp; the exit arrow changes to sceneNumber + 1, here 29.
	 */
	int sceneNumber = 28;
	
	/**
	 * starImages, starLit, starXs and starYs are indexed in step and must each hold twelve
	 * entries; the solve check treats indices 0 to 7 and 8 to 11 differently.
	 */
	Image[] starImages = new Image[12];
	boolean[] starLit = new boolean[12];
	/**
	 * Bottom-left stage coordinates of each star, so star 0 sits at (46.5, 688.5).
	 */
	float[] starXs = new float[] {46.5f, 198.5f, 360.5f, 77.5f, 206.5f, 350.5f, 61.5f, 386.5f,
			16.5f, 9.5f, 442.5f, 210.5f};	
	float[] starYs = new float[] {688.5f, 748.5f, 663.5f, 426.49997f, 456.5f, 484.50003f, 233.5f, 244.5f,
			378.5f, 545.5f, 374.5f, 175.5f};
	
	public StarPuzzleScene() {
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
		backgroundTexture = new Texture(Gdx.files.internal("data/scene28a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800f - background.getHeight());
		stage.addActor(background);		
		// Set up door
		doorTexture = new Texture(Gdx.files.internal("data/scene28a/porta.png"));
		// Splits the door texture into two equal side-by-side frames; frame 0 shows until
		// revealExit swaps in frame 1.
		doorFrames = TextureRegion.split(doorTexture, doorTexture.getWidth()/2, doorTexture.getHeight())[0];
		doorImage = new Image(new TextureRegionDrawable(doorFrames[0]));				
		doorImage.setPosition(139f, 269f);
		// Set up panel and toggle
		panelTexture = new Texture(Gdx.files.internal("data/scene28a/pannello.png"));
		panelImage = new Image(panelTexture);		
		panelImage.setPosition(179f, 317f);
		switchTexture = new Texture(Gdx.files.internal("data/scene28a/OffOn.png"));
		// The same two-frame split: frame 0 is the resting look, and frame 1 shows only while the
		// panel blinks.
		switchFrames = TextureRegion.split(switchTexture, switchTexture.getWidth()/2, switchTexture.getHeight())[0];
		switchImage = new Image(new TextureRegionDrawable(switchFrames[0]));		
		switchImage.setPosition(413f, 206f);		
		stage.addActor(switchImage);
		switchImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {		
				SoundManager.getInstance().playSwitch();
				// Frame 1 stays up through the two 0.1 s panel tweens, to 0 and back to 1, and the
				// callback restores frame 0; the switch never changes any star.
				switchImage.setDrawable(new TextureRegionDrawable(switchFrames[1]));	
				// Blink the panel, then flip the switch back
				Timeline.createSequence().beginSequence()						
						.push(Tween.to(panelImage, 5, 0.1f).target(0f).ease(Linear.INOUT))
						.push(Tween.to(panelImage, 5, 0.1f).target(1f).ease(Linear.INOUT))
				.end().setCallback(new TweenListener() {
					@Override
					public void onTweenEvent(int type, BaseTween<?> source) {
						switchImage.setDrawable(new TextureRegionDrawable(switchFrames[0]));
					}
				}).start(tweenManager);
			}			
		});
		// Set up arrow image
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrowImage = new Image(arrowTexture);
		arrowImage.setPosition(206f, 385f);		
		GameUtils.setOriginCenter(arrowImage);
		// Add to stage		
		stage.addActor(doorImage);
		stage.addActor(panelImage);
		lintelTexture = new Texture(Gdx.files.internal("data/scene28a/sopraPorta.png"));
		lintelImage = new Image(lintelTexture);
		lintelImage.setPosition(95f, 444f);
		stage.addActor(lintelImage);
		// One texture serves all the stars.
		starTexture = new Texture(Gdx.files.internal("data/scene28a/stars.png"));
		starFrames = TextureRegion.split(starTexture, starTexture.getWidth()/2, starTexture.getHeight())[0];
		for (int i=0; i<starImages.length; i++) {
			// Clearing the flags here means each show starts with every star dark, matching frame
			// 0 set just below.
			starLit[i] = false;
			starImages[i] = new Image(new TextureRegionDrawable(starFrames[0]));
			starImages[i].setPosition(starXs[i], starYs[i]);
			GameUtils.setOriginCenter(starImages[i]);
			stage.addActor(starImages[i]);
			// The listener captures this final copy, so each star toggles its own index.
			final int starIndex = i;
			starImages[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SoundManager.getInstance().playMetalClick();
					// Toggles the star; only turning a star on moves the sparkle effect to the
					// click's stage position and restarts it.
					if (starLit[starIndex]) {
						starLit[starIndex] = false;
						starImages[starIndex].setDrawable(new TextureRegionDrawable(starFrames[0]));
					} else {
						starLit[starIndex] = true;
						starImages[starIndex].setDrawable(new TextureRegionDrawable(starFrames[1]));
						sparkles.setPosition(event.getStageX(), event.getStageY());
						sparkles.start();
					}
					// Runs after every toggle, including turning a star off, since unlighting one
					// of stars 8 to 11 can be the move that solves.
					checkStarsSolved();
				}
			});
		}
		// Load particle effects
		sparkles = new ParticleEffect();
		sparkles.load(Gdx.files.internal("data/particle/contatto.p"), Gdx.files.internal("data/particle"));		
	}

	private void checkStarsSolved() {
		// Solved when the first eight stars are lit and the rest are not
		boolean solved = true;
		// For example, lighting stars 0 to 7 solves, but if star 9 is also lit the second loop
		// fails until it is turned off again.
		for (int i=0; i<8; i++) {
			if (!starLit[i]) {
				solved = false;
			}
		}
		for (int i=8; i<starLit.length; i++) {
			if (starLit[i]) {
				solved = false;
			}
		}
		if (solved) {
			for (Image image : starImages) {
				// Disabling every star stops further toggles and repeated solves during the
				// closing animation.
				image.setTouchable(Touchable.disabled);
			}
			SoundManager.getInstance().playBells();
			panelImage.remove();
			lintelImage.remove();
			switchImage.remove();
			// For every star, a two-second tween of type 3 toward (15, 15) and one of type 5
			// toward 0 are pushed into one parallel block, so all twenty-four run together and the
			// callback fires once, after all have finished.
			Timeline timeline = Timeline.createSequence().beginSequence()
					.beginParallel();
			for (int i=0; i<starImages.length; i++) {
				timeline
				.push(Tween.to(starImages[i], 3, 2f).target(15f, 15f).ease(Linear.INOUT))
				.push(Tween.to(starImages[i], 5, 2f).target(0f).ease(Linear.INOUT));
			}
			timeline.end()
				.setCallback(new TweenListener() {
					@Override
					public void onTweenEvent(int type, BaseTween<?> source) {
						for (Image image : starImages) {
							image.remove();
						}
						// The stars are removed before the exit appears, so none of them covers
						// the door or arrow.
						revealExit();
					}			
				}).start(tweenManager);
		}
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
        // Stage time is capped at 1/30 s, while the tweens above get the uncapped delta.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
        stage.draw();		
		batch.end();
		// Render particle effects
		batch.begin();
		// Drawn in its own pass after the stage, so the sparkles appear above every actor.
		sparkles.draw(batch, delta);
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
		// Frees the batch, the stage, every texture loaded in show() and the sparkle effect.
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(switchTexture);
		GameUtils.disposeSafely(starTexture);
		GameUtils.disposeSafely(panelTexture);
		GameUtils.disposeSafely(lintelTexture);
		GameUtils.disposeSafely(sparkles);
	}
	
	@Override
	public void reset() {
		super.reset();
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
				// Removing the listener first makes the scene change fire once, even if the arrow
				// is clicked again.
				arrowImage.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(StarPuzzleScene.this, sceneNumber+1);
			}			
		});
		// Pulse the arrow forever
		Timeline.createSequence().beginSequence()
				.push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(arrowImage, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end().repeatYoyo(Tween.INFINITY, 0).start(tweenManager);
	}

}
