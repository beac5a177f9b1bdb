/*
 * Runs a puzzle screen where five bells must all be ringing at the same moment to open a door.
 * show builds the stage, background, two-frame door, arrow and bells, and gives each bell a click
 * listener. That listener marks the bell in rung, starts a swing timeline whose callback unmarks
 * it, and then calls checkAllRung. When checkAllRung finds all five flags true, it sets solved and
 * calls showArrow, which switches the door frame and adds a pulsing arrow whose click moves to
 * sceneId+1. render advances the shared tweenManager and the stage each frame, and dispose frees
 * what show created.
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

public class BellDoorScene extends BaseScene {
	
	/**
	 * Builds the data/scene27a asset paths in show and, plus one, gives the arrow's target scene.
	 */
	int sceneId = 27;
	
	Image background;
	Texture backgroundTexture;   
	SpriteBatch batch;
    OrthographicCamera camera;
    
    Image doorImage;
    Texture doorTexture;
    TextureRegion doorFrames[];
    
    Texture bellTexture;
    Image[] bells;
    
    Texture arrowTexture;
	Image arrowImage;
	
	/**
	 * The swing time in seconds. The chain takes half of it, all of it and half again, which
	 * gives 0.5, 1 and 0.5 with the value 1.
	 */
	float swingDuration = 1;
	/**
	 * Set once by checkAllRung and cleared by reset; it keeps showArrow from running twice, which
	 * would add a second arrow listener and pulse.
	 */
	boolean solved = false;
	
	float swingAmount = 15;
	
	/**
	 * One flag per bell, true from its click until its swing timeline calls back; its length of 5
	 * also sizes bells in the constructor.
	 */
	boolean[] rung = new boolean[5];
	
    public BellDoorScene() {
        super();
        
        // Index i of bellX and bellY is the stage position of bells[i]; both need as many entries
        // as rung, because show indexes them up to bells.length.
        bellX = new float[] { 17, 20, 211, 397, 399 };
    	bellY = new float[] { 337, 464.00003f, 647, 464.00003f, 336 };
    	
    	bells = new Image[rung.length];
    	
        reset();
    }
    
    float[] bellX; 
    float[] bellY;
    
    /**
     * Every flag must be true at once, so all five bells have to be clicked before the earliest
     * one's swing timeline calls back and clears its flag.
     */
    private void checkAllRung() {
    	if (!solved) {
    		boolean allRung = true;
    		for (boolean r : rung) {
    			if (!r) {
    				allRung = false;
    			}
    		}
    		
    		if (allRung) {
    			solved = true;
    			showArrow();
    		}
    	}
    }
    
    private void showArrow() {
    	// Frame 1 is the right half of the split door texture; disabling touch stops the knock
    	// listener once the door shows it.
    	doorImage.setTouchable(Touchable.disabled);
    	doorImage.setDrawable(new TextureRegionDrawable(doorFrames[1]));
    	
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
				// Removing the listener inside its own click means a second tap cannot request the
				// scene change again.
				arrowImage.removeListener(this);
				
				SoundManager.getInstance().playSteps();
				
				// sceneId+1 is 28 here.
				SceneManager.getInstance().changeScreen(BellDoorScene.this, sceneId+1);	
			}
  		});
  		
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
		
		solved = false;
	}

	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);
		
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		
		GameUtils.disposeSafely(bellTexture);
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

        if (tweenManager != null) {
        	tweenManager.update(delta);
        }
        
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // The stage gets the frame time capped at 1/30 s, while the tween manager above gets the
        // raw delta.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
		batch.begin();
		stage.draw();
		batch.end();
		
		  // Checked on every frame, so changeScreen receives -1 on each frame that the back key is
		  // held.
		  if(Gdx.input.isKeyPressed(Keys.BACK)) {
	        	SceneManager.getInstance().changeScreen(BellDoorScene.this, -1);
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
		// Top-aligns the background in the 800-unit-high view; an image 1000 tall would be placed
		// at y = -200.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		doorTexture = new Texture(Gdx.files.internal("data/scene" + sceneId + "a/porta.png"));
		// Cuts the door texture into two equal frames side by side; frame 0 is shown now, and
		// showArrow switches to frame 1.
		doorFrames = TextureRegion.split(doorTexture, doorTexture.getWidth()/2, doorTexture.getHeight())[0];
		doorImage = new Image(new TextureRegionDrawable(doorFrames[0]));
		doorImage.setPosition(170, 303);
		
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrowImage = new Image(arrowTexture);
		arrowImage.setPosition(211, 339);
		GameUtils.setOriginCenter(arrowImage);
    	
    	bellTexture = new Texture(Gdx.files.internal("data/scene" + sceneId + "a/campana.png"));
    	for (int i=0; i<bells.length; i++) {
    		rung[i] = false;
    		
    		bells[i] = new Image(bellTexture);
    		bells[i].setPosition(bellX[i], bellY[i]);
    		
    		stage.addActor(bells[i]);
    		
    		// Puts the origin on the top edge, 25 units right of the image centre; scene2d rotates
    		// and scales an actor about this point.
    		bells[i].setOrigin(bells[i].getImageWidth()/2+25, bells[i].getHeight());
    		
    		// The anonymous listener can only capture an effectively final local, so the loop
    		// index is copied.
    		final int index = i;
    		bells[i].addListener(new ClickListener() {
				
				@Override
				public void clicked(InputEvent event, float x, float y) {
					rung[index] = true;
					SoundManager.getInstance().playBell();
					
					// With swingDuration 1 and swingAmount 15, the bell tweens to 15, then -15,
					// then 0, taking 2 s in all. Clicking again mid-swing starts a second
					// timeline, and the first one's callback still clears the flag.
					Timeline.createSequence()
						.beginSequence()
							.push(Tween.to(bells[index], 4, swingDuration/2)
									  .target(swingAmount)
									  .ease(Linear.INOUT))
							.push(Tween.to(bells[index], 4, swingDuration)
									.target(-swingAmount)
									.ease(Linear.INOUT))
							.push(Tween.to(bells[index], 4, swingDuration/2)
								  .target(0)
								  .ease(Linear.INOUT))
						.end()
						.setCallback(new TweenListener() {
							
							@Override
							public void onTweenEvent(int type, BaseTween<?> source) {
								rung[index] = false;
							}
						})	
						.start(tweenManager);
					
					checkAllRung();
				}
			});
    	}
    	
    	// Added after the bells, so the door is drawn over them and is hit first where they
    	// overlap.
    	stage.addActor(doorImage);
		
		doorImage.addListener(new ClickListener() {
	      @Override
	      public void clicked(InputEvent event, float x, float y) {
	    	  SoundManager.getInstance().playKnock();
	      }
	    });
	}   
}
