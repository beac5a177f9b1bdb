/*
 * Runs a puzzle screen where eight blades must be matched by swipes in a fixed order before a
 * double door slides open. show builds the background, the two door halves and the blades, each
 * blade rotated from its entry in correctOrder. It then chains a SwipeDetector after the stage
 * through an InputMultiplexer. Every swipe calls pressSword with a direction code, and
 * pressedCount tracks progress. A correct code starts a pulse on the next blade and stores it in
 * swordPulses; a wrong one kills the stored pulses and restarts. The eighth match slides the doors
 * apart, then calls showArrow, whose arrow click changes to sceneId+1.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class SwordDoorScene extends BaseScene {
	
	/**
	 * Builds the data/scene26a asset paths; sceneId+1, 27, is the sceneId used by BellDoorScene.
	 */
	int sceneId = 26;
	
	Image background;
	Texture backgroundTexture;   
	SpriteBatch batch;
    OrthographicCamera camera;
    
    Image leftDoorImage, rightDoorImage;
    Texture leftDoorTexture, rightDoorTexture;
    
    Texture sabreTexture;
    Texture swordTexture;
    Image[] swords = new Image[8];
    
    Texture arrowTexture;
	Image arrowImage;
	
	/**
	 * Expected swipe code per step, using the codes the swipe listener in show sends: 0 up, 1
	 * right, 2 down, 3 left. The full answer is therefore down, left, left, right, right, left,
	 * right, up, and the same codes set each blade's rotation.
	 */
	int[] correctOrder = { 2,3,3,1,1,3,1,0 };
	
    public SwordDoorScene() {       
        super();
        
        reset();
    }
    
    /**
     * Positions of swords[0] to swords[7]: three stacked at x 99, three at x 354, and one more at
     * each side.
     */
    int[] swordX = {17, 99, 99, 99, 354, 354, 354, 430};
    int[] swordY = {378, 162, 132, 100, 120, 145, 175, 400};
    /**
     * swordPulses[n] holds the pulse of sword n and is filled only for n below pressedCount.
     */
    Timeline[] swordPulses = new Timeline[8];
    /**
     * Next step to match, from 0 to 8; it indexes both correctOrder and swords, so the blades
     * light up in array order.
     */
    int pressedCount = 0;
    
    private void pressSword(int swipeCode) {
    	// Once all eight steps are matched, further swipes are ignored, which also keeps
    	// correctOrder[pressedCount] in bounds.
    	if (pressedCount==8) {
    		return;
    	}
    	
    	if (correctOrder[pressedCount] == swipeCode) {
    		SoundManager.getInstance().playCut();
    		
    		// Tween type 3 toward (0.85, 0.85) and back, 0.5 s each way, yoyo-repeated without end
    		// until a wrong swipe kills it.
    		swordPulses[pressedCount] = Timeline.createSequence()
    				.beginSequence()
    					.push(Tween.to(swords[pressedCount], 3, 0.5f).target(0.85f, 0.85f)
    							.ease(Linear.INOUT))
    					.push(Tween.to(swords[pressedCount], 3, 0.5f).target(1, 1)
    							.ease(Linear.INOUT))
    				.end()
    				.repeatYoyo(Tween.INFINITY, 0)
    				.start(tweenManager);
			
    		pressedCount++;
    		
    		// The doors move one after the other: the left half goes 200 units left, then the
    		// right half 200 units right, 1.5 s each, so showArrow runs about 3 s after the last
    		// match.
    		if (pressedCount == 8) {
    			SoundManager.getInstance().playDoorOpen();
    			
    			Timeline.createSequence()
    	    		.beginSequence()
    	    		.push(Tween.to(leftDoorImage, 1, 1.5f)
						  .target(leftDoorImage.getX()-200, leftDoorImage.getY())
						  .ease(Linear.INOUT))
					.push(Tween.to(rightDoorImage, 1, 1.5f)
							  .target(rightDoorImage.getX()+200, rightDoorImage.getY())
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
    	else {
			SoundManager.getInstance().playError();
			
    		// Only slots below pressedCount were filled. For example, after three matches a wrong
    		// swipe kills swordPulses[0] to swordPulses[2], and matching restarts at step 0.
    		for (int j=0; j< pressedCount; j++) {
    			swordPulses[j].kill();
    		}
    		pressedCount = 0;
    	}
    }
	    
	private void showArrow() {
  		// The door sound has already played in pressSword, so showArrow only fades in and pulses
  		// the arrow.
  		stage.addActor(arrowImage);
  		arrowImage.setColor(1,1,1,0);
  		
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
				
				SceneManager.getInstance().changeScreen(SwordDoorScene.this, sceneId+1);	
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
		
		// Restarts the swipe order at step 0.
		pressedCount = 0;
	}

	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);
		
		GameUtils.disposeSafely(leftDoorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(rightDoorTexture);
		GameUtils.disposeSafely(sabreTexture);
		GameUtils.disposeSafely(swordTexture);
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

        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
        
		batch.begin();
		stage.draw();
		batch.end();
		
		  if(Gdx.input.isKeyPressed(Keys.BACK)) {
	        	SceneManager.getInstance().changeScreen(SwordDoorScene.this, -1);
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
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		leftDoorTexture = new Texture(Gdx.files.internal("data/scene" + sceneId + "a/portaSin.jpg"));
		leftDoorImage = new Image(leftDoorTexture);
		leftDoorImage.setPosition(52, 295);
		
		rightDoorTexture = new Texture(Gdx.files.internal("data/scene" + sceneId + "a/portaDes.jpg"));
		rightDoorImage = new Image(rightDoorTexture);
		rightDoorImage.setPosition(236, 295);
		
		stage.addActor(leftDoorImage);
		stage.addActor(rightDoorImage);
		
		sabreTexture = new Texture(Gdx.files.internal("data/scene" + sceneId + "a/sciabola.png"));
    	swordTexture = new Texture(Gdx.files.internal("data/scene" + sceneId + "a/spada.png"));
		for (int i=0; i<swords.length; i++) {
			// Sabres get an extra -180 on top of -code*90. Sword 0 with code 2 turns by -2*90-180
			// = -360, while sword 7 with code 0 is not turned.
			if (i<4) {   // sciabole
	    		swords[i] = new Image(sabreTexture);
				swords[i].rotateBy(-correctOrder[i]*90-180);
	    	}
	    	else {       // spade
	    		swords[i] = new Image(swordTexture);
	    		swords[i].rotateBy(-correctOrder[i]*90);
	    	}
	    	
	    	swords[i].setPosition(swordX[i], swordY[i]);
	    	// Centres the origin, which is the point scene2d rotates and scales each blade about.
	    	swords[i].setOrigin(swords[i].getWidth()/2, swords[i].getHeight()/2);
	    
	    	stage.addActor(swords[i]);
		}
    	
    	arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrowImage = new Image(arrowTexture);
		arrowImage.setPosition(205, 375);
		GameUtils.setOriginCenter(arrowImage);
	    
	    // The processor current at this point comes first, so it sees each event before the swipe
	    // detector, and the detector only gets events that processor does not handle.
	    InputMultiplexer inputMultiplexer = new InputMultiplexer(Gdx.input.getInputProcessor());
	    inputMultiplexer.addProcessor(new SwipeDetector(new SwipeDetector.SwipeListener() {
			
			@Override
			public void onSwipeUp() {
				pressSword(0);
			}
			
			@Override
			public void onSwipeRight() {
				pressSword(1);
			}
			
			@Override
			public void onSwipeLeft() {
				pressSword(3);
			}
			
			@Override
			public void onSwipeDown() {
				pressSword(2);
			}
		}));
	    
	    // Without this, swipes would never reach pressSword, because only the stage was receiving
	    // input.
	    Gdx.input.setInputProcessor(inputMultiplexer);
	}   
}
