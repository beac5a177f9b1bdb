/*
 * Builds a scene where a key, once put into reel 0 of the shared SlotMachine and brought to state
 * 2, lets a click on the padlock swing two doors apart and reveal an exit arrow. show() creates
 * the camera, stage, textures, actors and their listeners, and render() then advances the tween
 * manager, acts and draws the stage, and draws the smoke effect on top. All progress is driven by
 * clicks. Key clicks step reel 0 through SlotMachine, and the lock click reads that state. The
 * doors' timeline callback calls revealExit(), whose arrow click hands control to SceneManager.
 * show() must run before render(), which uses the camera, batch and smoke it creates.
 */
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class DoorLockScene extends BaseScene {

	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;
	Texture leftDoorTexture;
	Image leftDoorImage;
	Texture rightDoorTexture;
	Image rightDoorImage;
	Image keyImage;
	Texture keyTexture;
	Image lockImage;
	Texture lockTexture;	
	Image arrowImage;
	Texture arrowTexture;
	/**
	 * Created at the end of show(); the lock listener and render() both read it, so neither may
	 * run before show() has finished.
	 */
	public ParticleEffect smoke;
	/**
	 * Passed to SlotMachine.setUp, and plus one it names the scene the exit arrow changes to, so 2
	 * gives 3.
	 */
	int sceneNumber = 2;

	public DoorLockScene() {
		super();
		reset();
	}
	
	@Override
	public void show() {		
		// Set up camera
		camera = new OrthographicCamera();
		// Camera and stage share a fixed 480 by 800 world that the StretchViewport scales to any
		// screen, so every position below is in these units.
		camera.setToOrtho(false, 480f, 800f);
		stage = new Stage(new StretchViewport(480f, 800f));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		// SlotMachine receives the stage and this scene before any actor is added; the reel state
		// it reports through getState is what the lock and key listeners test.
		SlotMachine.getInstance().setUp(stage, this, sceneNumber);
		// Set up background
		backgroundTexture = new Texture(Gdx.files.internal("data/scene2a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit world, so a 700-high image
		// would sit at y 100.
		background.setPosition(0, 800f - background.getHeight());
		stage.addActor(background);		
		// Set up doors		
		leftDoorTexture = new Texture(Gdx.files.internal("data/scene2a/portasin.png"));
		leftDoorImage = new Image(leftDoorTexture);
		leftDoorImage.setPosition(53f, 236f);
		leftDoorImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playKnock();
			}			
		});
		// With the left door's origin at its bottom-left and the right door's at its bottom-right,
		// each door's tween pivots on its outer edge and the pair opens from the middle.
		leftDoorImage.setOrigin(0f, 0f);
		rightDoorTexture = new Texture(Gdx.files.internal("data/scene2a/portades.png"));
		rightDoorImage = new Image(rightDoorTexture);
		rightDoorImage.setPosition(247f, 236f);
		rightDoorImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playKnock();
			}			
		});
		rightDoorImage.setOrigin(rightDoorImage.getWidth(), 0f);
		// Set up lock
		lockTexture = new Texture(Gdx.files.internal("data/scene2a/lucchetto.png"));
		lockImage = new Image(lockTexture);
		lockImage.setPosition(185f, 349f);
		lockImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only state 2 of reel 0 opens the lock; in any other state the click does
				// nothing, and the lock is hidden rather than removed from the stage.
				if (SlotMachine.getInstance().getState(0) == 2) {
					// Centres the smoke on the lock; a 110 by 100 lock at (185, 349) gives (240,
					// 399).
					smoke.setPosition(lockImage.getX() + lockImage.getWidth()/2, lockImage.getY()+lockImage.getHeight()/2);
					smoke.start();
					lockImage.setVisible(false);
					SoundManager.getInstance().playDoorOpen();
					// Swing both doors open around their outer edges
					Timeline.createSequence().beginParallel()
							.push(Tween.to(leftDoorImage, 3, 3f).target(0.05f, 1f).ease(Linear.INOUT))
							.push(Tween.to(rightDoorImage, 3, 3f).target(0.05f, 1f).ease(Linear.INOUT))
					.end().setCallback(new TweenListener() {
						@Override
						public void onTweenEvent(int type, BaseTween<?> source) {
							// Fires once, after both three-second door tweens end, since they
							// share one parallel block.
							revealExit();
						}				
					}).start(tweenManager);
				}
			}			
		});
		// Set up arrow image
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrowImage = new Image(arrowTexture);
		arrowImage.setPosition(213f, 364f);		
		// A centred origin keeps the pulse in revealExit symmetric about the arrow's middle.
		GameUtils.setOriginCenter(arrowImage);
		// Set up key image
		keyTexture = new Texture(Gdx.files.internal("data/scene2a/key.png"));
		keyImage = new Image(keyTexture);
		keyImage.setPosition(382f, 185f);
		GameUtils.setOriginCenter(keyImage);
		keyImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {	
				// The click sound plays in every state, then reel 0's state picks one action: 0
				// places the key, 1 highlights the reel, 2 resets it, and any other value does
				// nothing.
				SoundManager.getInstance().playMetalClick2();
				if (SlotMachine.getInstance().getState(0) == 0) {
					SlotMachine.getInstance().placeReel(0, keyImage);
				} else if (SlotMachine.getInstance().getState(0) == 1) {
					SlotMachine.getInstance().highlightReel(0);
				} else if (SlotMachine.getInstance().getState(0) == 2) {
					SlotMachine.getInstance().resetReel(0);
				}
			}
		});						
		// Add to stage
		stage.addActor(leftDoorImage);
		stage.addActor(rightDoorImage);
		stage.addActor(keyImage);
		stage.addActor(lockImage);
		// Load particle effects
		smoke = new ParticleEffect();
		// Image files named inside the effect are looked up in the data/particle folder given as
		// the second argument.
		smoke.load(Gdx.files.internal("data/particle/smoke.p"), Gdx.files.internal("data/particle"));		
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
        // Stage time is capped at 1/30 s, so after a long stall actors advance at most one 30 fps
        // step, while the tween manager above gets the uncapped delta.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
        stage.draw();		
		batch.end();
		// Render particle effects
		batch.begin();
		smoke.draw(batch, delta);
		batch.end();
		// BACK is polled, so changeScreen is called on every frame the key is held down.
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
		// Frees what show() created; the arrow texture is freed even if revealExit never added the
		// arrow to the stage.
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(leftDoorTexture);
		GameUtils.disposeSafely(rightDoorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(keyTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(lockTexture);
		GameUtils.disposeSafely(smoke);
	}

	@Override
	public void reset() {
		super.reset();
	}

	private void revealExit() {
		// The arrow joins the stage only here, so it cannot be clicked before the doors open; it
		// starts at alpha 0, and the tween below takes it to 1 over two seconds.
		stage.addActor(arrowImage);
		arrowImage.setColor(1f, 1f, 1f, 0f);		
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
				// Removing the listener first makes the scene change fire only once, even if the
				// arrow is clicked again before the new screen takes over.
				arrowImage.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(DoorLockScene.this, sceneNumber+1);
			}			
		});
		// Pulse the arrow forever
		Timeline.createSequence().beginSequence()
				.push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(arrowImage, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end().repeatYoyo(Tween.INFINITY, 0).start(tweenManager);
	}

}
