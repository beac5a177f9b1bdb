/*
 * Runs a two-lock door puzzle. Each lock can be clicked once to mark it unlocked and slide its bar
 * 30 units right. The door panel checks both flags: with both set it removes the locks and bars
 * and calls showExit, otherwise it plays a knock. showExit swaps in the open-door frame and shows
 * an exit arrow that leads to scene sceneId+1. show() rebuilds everything each time the screen
 * appears, and render() advances the shared tweenManager and the stage.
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

public class StageScreenTwo extends BaseScene{

	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image lockTop;
	Image lockBottom;
	Texture lockTexture;
	Image lineTop;
	Image lineBottom;
	Texture lineTexture;
	Image exitArrow;
	Texture arrowTexture;
	Image doorPanel;
	Texture doorTexture;
	TextureRegion[] doorFrames;
	/**
	 * Index 0 is the top lock and index 1 the bottom; both are cleared in show(), so the locks
	 * reset each time the screen is shown.
	 */
	boolean[] unlocked = new boolean[2];
	
	/**
	 * Passed to SlotMachine.setUp; the exit arrow leads to sceneId+1, which is 4.
	 */
	int sceneId = 3;

	public StageScreenTwo() {
		reset();
	}

	/**
	 * Switches the door to its second frame, adds the arrow at zero alpha and fades it in, then
	 * wires the one-shot click and the endless pulse.
	 */
	private void showExit() {
		
		doorPanel.setDrawable(new TextureRegionDrawable(doorFrames[1]));
		stage.addActor(exitArrow);
		exitArrow.setColor(1.0f, 1.0f, 1.0f, 0.0f);

		SoundManager.getInstance().playDoorOpen();
		Timeline.createSequence().beginSequence().
		push(Tween.to(exitArrow, 5, 2.0f).target(1).ease (Linear.INOUT)).end().setCallback(new TweenListener() {			
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {
			}
		}).start(tweenManager);
		
		
		exitArrow.addListener(new ClickListener(){								
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The listener removes itself first, so repeated clicks cannot request the screen
				// change twice.
				exitArrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(StageScreenTwo.this, sceneId+1);
			}
		});
		
		// Two 0.7-second tweens, toward 0.9 and back to 1, repeat with no pause between cycles.
		Timeline.createSequence().beginSequence().
		push(Tween.to(exitArrow, 3, 0.7f).target(0.9f, 0.9f).ease (Linear.INOUT)).
		push(Tween.to(exitArrow, 3, 0.7f).target(1f, 1f).ease (Linear.INOUT)).
		end().repeat(Tween.INFINITY, 0).start(tweenManager);
	}
	@Override
	public void reset() {
		super.reset();

	}
	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(lockTexture);
		GameUtils.disposeSafely(lineTexture);
	}
	@Override
	public void hide() {

	}
	@Override
	public void pause() {

	}
	@Override
	public void render(float delta) {
		//pulisce la camera
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// The null check lets render run even when no tweenManager is set.
		if(tweenManager != null)
			tweenManager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Actor time is capped at 1/30 s per frame, while tweens still get the full delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		//torna indietro
		if(Gdx.input.isKeyPressed(Keys.BACK)) {
			// Back returns through SceneManager with -1 instead of a scene id.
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
		// A fixed 480×800 virtual area stretched to the window, so the hard-coded positions below
		// hold on any screen size.
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		
		//slotmachine
		SlotMachine.getInstance().setUp(stage, this, sceneId);

		backgroundTexture = new Texture(Gdx.files.internal("data/scene3a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Places the background so its top edge meets the top of the view.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);	
		
		doorTexture = new Texture(Gdx.files.internal("data/scene3a/porta.png"));
		// Two equal-width frames of one row: frame 0 is shown first and showExit switches to frame
		// 1.
		doorFrames = TextureRegion.split(doorTexture, doorTexture.getWidth()/2, doorTexture.getHeight())[0]; 
		doorPanel = new Image(new TextureRegionDrawable(doorFrames[0]));
		doorPanel.setPosition(130, 219);
		
		unlocked[0] = false;
		unlocked[1] = false;
		
		lineTexture = new Texture(Gdx.files.internal("data/scene3a/fermolinea.png"));
		lockTexture = new Texture(Gdx.files.internal("data/scene3a/fermo.png"));
		
		lineTop = new Image(lineTexture);
		lineTop.setPosition(112, 628);
		GameUtils.setOriginCenter(lineTop);
		
		lockTop = new Image(lockTexture);
		lockTop.setPosition(108, 627);
		GameUtils.setOriginCenter(lockTop);
		lockTop.addListener(new ClickListener(){				
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The flag guard makes later clicks do nothing, so the bar slides only once; a bar
				// starting at x 112 ends near 142.
				if(!unlocked[0]) {
					unlocked[0] = true;
					SoundManager.getInstance().playStones();
					Timeline.createSequence().beginSequence().
					push(Tween.to(lineTop, 1, 2.0f).target(lineTop.getX()+30, lineTop.getY()).ease (Linear.INOUT)).
					end().start(tweenManager);
				}
							
				
			}
		});
		lineBottom = new Image(lineTexture);
		lineBottom.setPosition(112, 313);
		GameUtils.setOriginCenter(lineBottom);
		
		lockBottom = new Image(lockTexture);
		lockBottom.setPosition(108, 312);
		GameUtils.setOriginCenter(lockBottom);
		lockBottom.addListener(new ClickListener(){				
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The bottom lock runs the same one-shot steps as the top lock, with the flag set
				// after the tween and sound.
				if(!unlocked[1]) {
					Timeline.createSequence().beginSequence().
					push(Tween.to(lineBottom, 1, 2.0f).target(lineBottom.getX()+30, lineBottom.getY()).ease (Linear.INOUT)).
					end().start(tweenManager);
					SoundManager.getInstance().playStones();
					unlocked[1] = true;
				}
							
				
			}
		});
		
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		exitArrow = new Image(arrowTexture);
		exitArrow.setPosition(194, 393);
		GameUtils.setOriginCenter(exitArrow);
		
		// Actors are added in this order so the door panel sits beneath the bars and locks, and
		// they draw over it and get touches first.
		stage.addActor(doorPanel);
		stage.addActor(lineTop);
		stage.addActor(lockTop);
		stage.addActor(lineBottom);
		stage.addActor(lockBottom);
		
		doorPanel.addListener(new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(unlocked[0] && unlocked[1]) {
					// The door stops taking touch and the locks and bars leave the stage, so
					// neither can start more tweens once the exit is showing.
					doorPanel.setTouchable(Touchable.disabled);
					lockTop.remove();
					lineTop.remove();
					lockBottom.remove();
					lineBottom.remove();
					showExit();
				} else {
					// With either lock still shut, a door click only plays the knock and changes
					// nothing.
					SoundManager.getInstance().playKnock();
				}
							
				
			}
		});

	}



}
