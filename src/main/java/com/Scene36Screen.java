/*
 * Runs a pump puzzle. Each button tap adds 20 to progress, while render() drains it by one per
 * frame and raises the level image by the current progress. Once progress passes 99, the level is
 * pinned, the door slides away and the exit arrow to scene sceneId + 1 appears. opened latches
 * that outcome, so taps and drain stop afterwards. show() builds the actors and must run before
 * render(), and tapping the door only plays a knock until the arrow appears.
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

public class Scene36Screen extends BaseScene {

	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;

	OrthographicCamera camera;

	Image arrow;
	Texture arrowTexture;

	Image levelImage;
	Texture levelTexture;
	
	Image door;
	Texture doorTexture;
	
	Image button;
	Texture buttonTexture;
	
	Image overlay;
	Texture overlayTexture;
	

	int sceneId = 36;
	/**
	 * Pending rise of the level, in units above its base y of 287; reset() sets it back to 0.
	 */
	int progress = 0;
	/**
	 * Latched true when the level passes 99; it stops both the taps and the per-frame drain.
	 */
	boolean opened = false;

	public Scene36Screen() {

		reset();
	}

	private void showExitArrow() {
		// Disabling the door stops its knock sound once the exit is shown.
		door.setTouchable(Touchable.disabled);
		stage.addActor(arrow);

		arrow.setColor(1, 1, 1, 0);

		Timeline.createSequence().beginSequence().push(Tween.to(arrow, 5, 2f).target(1f).ease(Linear.INOUT)).end().setCallback(new TweenListener() {

			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {

			}
		}).start(tweenManager);
		arrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				arrow.removeListener(this);

				SoundManager.getInstance().playSteps();

				// Goes to scene 37, one past this scene's id.
				SceneManager.getInstance().changeScreen(Scene36Screen.this, sceneId + 1);
			}
		});
		// Pulsazione
		Timeline.createSequence().beginSequence().push(Tween.to(arrow, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(arrow, 3, 0.7f).target(1.0f, 1.0f).ease(Linear.INOUT)).end().repeat(Tween.INFINITY, 0f).start(tweenManager);
	}

	@Override
	public void reset() {
		// Clears the latch and the pending rise before BaseScene's own reset runs.
		opened = false;
		progress = 0;
		super.reset();
	}

	@Override
	public void dispose() {
		// Frees the batch, the stage and every texture created in show().
		super.dispose();
		GameUtils.disposeSafely(batch);

		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		
		GameUtils.disposeSafely(levelTexture);
		GameUtils.disposeSafely(buttonTexture);
		GameUtils.disposeSafely(overlayTexture);
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void render(float delta) {

		// Clear the screen with black
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (tweenManager != null) {
			tweenManager.update(delta);
		}

		camera.update();

		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();

		stage.draw();

		batch.end();
		
		  if(Gdx.input.isKeyPressed(Keys.BACK))
		  {
			  SceneManager.getInstance().changeScreen(this,-1);
		  }
		

		  // Drains one unit per rendered frame regardless of delta, so the drain rate follows the
		  // frame rate: one tap of 20 lasts 20 frames, about a third of a second at 60 frames per
		  // second.
		  if(progress>0 && !opened){
			  
			  progress--;
			  levelImage.setPosition(12, 287 + progress);
			  
			  // The check comes after the decrement. At 95 a tap makes 115, and the next frame
			  // drops it to 114, which passes 99 and opens the door.
			  if(progress>99)
			  {
				  // Pins the level at y 386, its highest point, so it no longer follows progress.
				  levelImage.setPosition(12, 287 + 99);
				  opened = true;
				  
				  SoundManager.getInstance().playDoorOpen();

				  // Slides the door 200 units left over three seconds; the arrow appears only
				  // after this tween ends.
				  Timeline.createSequence().beginSequence().push(Tween.to(door, 1, 3f).target(door.getX() - 200, door.getY()).ease(Linear.INOUT)).end().setCallback(new TweenListener() {

					@Override
					public void onTweenEvent(int type, BaseTween<?> source) {
						showExitArrow();
					}
				}).start(tweenManager);
			  }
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

		backgroundTexture = new Texture(Gdx.files.internal("data/scene36a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
        
        doorTexture = new Texture(Gdx.files.internal("data/scene36a/porta.png"));
        door = new Image(doorTexture);
        // The door is created here but added to the stage last, so it draws above the level and
        // the overlay.
        door.setPosition(131,368);
		
        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrow = new Image(arrowTexture);

		arrow.setPosition(203, 410);
		GameUtils.setOriginCenter(arrow);
		
		levelTexture = new Texture(Gdx.files.internal("data/scene36a/livello.jpg"));
		levelImage   = new Image(levelTexture);
		// Base position; render() raises it by progress each frame.
		levelImage.setPosition(12,287);
		
		GameUtils.setOriginCenter(levelImage);
		stage.addActor(levelImage);
		
		buttonTexture = new Texture(Gdx.files.internal("data/scene36a/pulsante.png"));
		button = new Image(buttonTexture);
		button.setPosition(413,390);
		GameUtils.setOriginCenter(button);
		stage.addActor(button);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				 // Taps after opening are ignored, so progress stays fixed once the level is
				 // pinned.
				 if(!opened)
					 progress += 20;
			}
		});
		
		overlayTexture = new Texture(Gdx.files.internal("data/scene36a/sopraLivello.png"));
		overlay = new Image(overlayTexture);
		// Added after the level image, so the overlay draws on top of it.
		overlay.setPosition(-3,270);
		GameUtils.setOriginCenter(overlay);
		stage.addActor(overlay);
		
		stage.addActor(door);
		door.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				// Until showExitArrow disables the door, each tap on it only plays this sound.
				SoundManager.getInstance().playKnock();
			}
		});
		

	}

}
