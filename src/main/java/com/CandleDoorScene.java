/*
 * Runs a puzzle screen with ten candles that toggle between unlit and lit when clicked; the door
 * opens only when the lit set equals solution. show loads the assets and lays the candles out from
 * candleX and candleY. It also starts an endless bobbing timeline for each candle and wires each
 * click to flip candleLit, swap the frame and call checkSolution. On a match, checkSolution locks
 * the candles and runs a door tween, and that tween's callback calls showArrow, which adds a
 * pulsing arrow whose click changes to sceneId+1. render advances the tween manager and stage, and
 * dispose frees the textures, batch and stage.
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

public class CandleDoorScene extends BaseScene {
	
	/**
	 * Builds the data/scene25a asset paths and, plus one, gives the arrow's target scene.
	 */
	int sceneId = 25;
	
	Image background;
	Texture backgroundTexture;   
	SpriteBatch batch;
    OrthographicCamera camera;
    
    Image doorImage;
    Texture doorTexture;
    
    Texture candleTexture;
	/**
	 * Two frames cut from candleTexture; index 0 is drawn while a candle is unlit and index 1
	 * while it is lit.
	 */
	TextureRegion candleFrames[];
    Image[] candles = new Image[10];
    /**
     * candleLit[i] mirrors the frame shown on candles[i]; show resets every entry to false,
     * matching frame 0.
     */
    boolean[] candleLit = new boolean[10];
    /**
     * Target pattern; only indices 1, 3, 5, 7 and 9 are set to true below, and the rest stay
     * false.
     */
    boolean[] solution = new boolean[10];
    
    Texture arrowTexture;
	Image arrowImage;
	  
	public CandleDoorScene(){       
        super();
        
        solution[1] = true;
        solution[3] = true;
        solution[5] = true;
        solution[7] = true;
        solution[9] = true;
        
        reset();
    }
	
	/**
	 * Indices 0 to 4 are the top row and 5 to 9 the bottom row, about 93 units apart with
	 * alternating heights. The solution lights the 611-high second and fourth candles on top and
	 * the first, third and fifth below.
	 */
	float[] candleX = {58, 151, 244, 337, 431, 58, 151, 244, 337, 431};
	float[] candleY = {666, 611, 666, 611, 666, 228, 183, 228, 183, 228};
	
	private void checkSolution() {
		// This runs on every candle click, matching or not, so the door stops reacting to clicks
		// after the first toggle.
		doorImage.setTouchable(Touchable.disabled);
		
		boolean correct = true;
		// Every index is compared, so the five solution candles plus any extra lit one still fail.
		for (int i = 0; i < candleLit.length; i++) {
			if (candleLit[i] != solution[i]) {
				correct = false;
			}
		}
		
		if (correct) {
			// Locks every candle so the pattern cannot change while the door tween and arrow run.
			for (Image candle : candles) {
				candle.setTouchable(Touchable.disabled);
			}
			
			SoundManager.getInstance().playBells();
			
			// Tween type 5 on the door toward 0 over 2 s; showArrow waits for this timeline's
			// callback.
			Timeline.createSequence()
				.beginParallel()
					.push(Tween.to(doorImage, 5, 2).target(0)
							.ease(Linear.INOUT))	
				.end()
				.setCallback(new TweenListener() {
					
					@Override
					public void onTweenEvent(int type, BaseTween<?> source) {
						showArrow();
					}
				})
				.start(tweenManager);
		}
  	}
	
  	private void showArrow() {
  		stage.addActor(arrowImage);
  		arrowImage.setColor(1,1,1,0);
  		
  		SoundManager.getInstance().playDoorOpen();
  		
  		Timeline.createSequence()
  		.beginParallel()
  			.push(Tween.to(arrowImage, 5, 2).target(1)
  					.ease(Linear.INOUT))	
  			.end()
  			.setCallback(new TweenListener() {
  				
  				@Override
  				public void onTweenEvent(int type, BaseTween<?> source) {
  					
  				}
  			})
  			.start(tweenManager);
  		
  		arrowImage.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				arrowImage.removeListener(this);
				
				SoundManager.getInstance().playSteps();
				
				// 26 is the sceneId used by SwordDoorScene.
				SceneManager.getInstance().changeScreen(CandleDoorScene.this, sceneId+1);	
			}
  		});
  		
  		// Endless pulse: repeat(Tween.INFINITY, 0) never completes, so it runs as long as the tween manager
  		// keeps updating.
  		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f)
						.ease(Linear.INOUT))
				.push(Tween.to(arrowImage, 3, 0.7f).target(1, 1)
						.ease(Linear.INOUT))
			.end()
			.repeat(Tween.INFINITY, 0)
			.start(tweenManager);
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
		
		GameUtils.disposeSafely(candleTexture);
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

        // Tweens started in show and checkSolution, including the candle bobs, advance only
        // through this update.
        if (tweenManager != null) {
        	tweenManager.update(delta);
        }
        
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
		batch.begin();
		stage.draw();
		batch.end();
		
		  if(Gdx.input.isKeyPressed(Keys.BACK)) {
	        	SceneManager.getInstance().changeScreen(CandleDoorScene.this, -1);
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
		
		backgroundTexture = new Texture(Gdx.files.internal("data/scene" + sceneId + "a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Top-aligns the background in the 800-unit-high view.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		doorTexture = new Texture(Gdx.files.internal("data/scene" + sceneId + "a/porta.png"));
		doorImage = new Image(doorTexture);
		doorImage.setPosition(155, 288);
		stage.addActor(doorImage);
		
    	candleTexture = new Texture(Gdx.files.internal("data/scene" + sceneId + "a/candle.png"));
    	// Splits the candle texture into two equal side-by-side frames, taking the single row that
    	// split returns.
    	candleFrames = TextureRegion.split(candleTexture, candleTexture.getWidth()/2, candleTexture.getHeight())[0];
		for (int i = 0; i < candles.length; i++) {
			// Every candle starts on frame 0, matching candleLit being set to false just below.
			candles[i] = new Image(new TextureRegionDrawable(candleFrames[0]));
			GameUtils.setOriginCenter(candles[i]);
			// This must run before startX and startY are read below, because the bob targets come
			// from the actor's current position.
			candles[i].setPosition(candleX[i], candleY[i]);
			
			candleLit[i] = false;
			
			final int index = i;
			
			candles[i].addListener(new ClickListener() {
	    	      @Override
	    	      public void clicked(InputEvent event, float x, float y) {
	    	    	  // The branch reads the state before the flip: a lit candle goes to frame 0
	    	    	  // and an unlit one to frame 1, and the flag is flipped afterwards.
	    	    	  if (candleLit[index]) {
	    	    		  SoundManager.getInstance().playBreath();
	    	    		  candles[index].setDrawable(new TextureRegionDrawable(candleFrames[0]));
	    	    	  }
	    	    	  else {
	    	    		  SoundManager.getInstance().playFire();
	    	    		  candles[index].setDrawable(new TextureRegionDrawable(candleFrames[1]));
	    	    	  }
	    	    	  
	    	    	  candleLit[index] = !candleLit[index];
	    	    	  checkSolution();
	    	      }
	    	});
			
			// Added after the door, so the candles draw above it.
			stage.addActor(candles[i]);
			
			final float startX = candles[i].getX();
			final float startY = candles[i].getY();
			final float riseX = 0;
			final float riseY = 5;
			
			// Tween type 1 toward (startX, startY+5) and back, repeated without end. Each half
			// lasts i*0.1+0.7 s, for example 0.7 s for candle 0 and 1.6 s for candle 9, so the
			// candles drift out of step.
			Timeline.createSequence()
				.beginSequence()
					.push(Tween.to(candles[i], 1, (float) (i * 0.1) + 0.7f)
							.target(startX+riseX, startY+riseY)
							.ease(Linear.INOUT))
					.push(Tween.to(candles[i], 1, (float) (i * 0.1) + 0.7f)
							.target(startX, startY)
							.ease(Linear.INOUT))
				.end()
				.repeat(Tween.INFINITY, 0)
				.start(tweenManager);
		}
		
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrowImage = new Image(arrowTexture);
		// The arrow is created here but reaches the stage only through showArrow.
		arrowImage.setPosition(228, 358);
		GameUtils.setOriginCenter(arrowImage);
		
		doorImage.addListener(new ClickListener() {
	      @Override
	      public void clicked(InputEvent event, float x, float y) {
	    	  SoundManager.getInstance().playKnock();
	      }
	    });
	}   
}
