/*
 * Runs a lever-and-box puzzle. Pulling the lever sets active, after which render lowers the box
 * one step per frame until progress passes 500 and solved is set. Tapping the lamp drives reel 0
 * of the shared SlotMachine according to that reel's current state. Once solved, with reel 0 in
 * state 2, a tap on the lower part of the box plays an explosion, swaps the door and box for a
 * crack image and calls runExitAnimation, which adds an arrow to the next scene. render draws the
 * particle effect after the stage and leaves on the back key.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class LockDoorScene extends BaseScene{
	
	SpriteBatch batch;
    OrthographicCamera camera;
    
    Texture portaTexture;
    Texture bgTexture;
    Texture arrowTexture;
    Texture cassaTexture;
    Texture crackTexture;
    Texture lampTexture;
    Texture levaTexture;
    
    Image bg;
    Image porta;
    Image cassa;
    Image crack;
    Image arrow;
    Image lamp;
    Image leva;
    
    int sceneId=14;    
    TextureRegion levaFrames[];
    public ParticleEffect explosion;
    /**
     * Set once progress passes 500; the box tap needs it together with reel 0 in state 2.
     */
    boolean solved=false;
    /**
     * Counts frames, not seconds, because render adds 1 per frame regardless of delta.
     */
    float progress=0;//0-500
    boolean active=false;
    
    public LockDoorScene(){
    	setup();
    }
	
	/**
	 * Adds the exit arrow, zeroes its alpha, tweens it for 2 s toward 1, gives it a self-removing
	 * click listener leading to scene 15, and pulses it in an endless two-leg loop.
	 */
	private void runExitAnimation() {
						
		//arrow rientra da fuori scena		
		stage.addActor(arrow);
		arrow.setColor(1,1,1,0);
		Timeline.createSequence()
		.beginSequence()
			.push(Tween.to(arrow, 5, 2f).target(1f).ease(Linear.INOUT))    				

		.end()
		.setCallback(new TweenListener() {
			
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {
			}
		})
		.start(tweenManager);
		
		//freccia ha la possibilità di uscire
		arrow.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Removing the listener first means repeated taps issue at most one scene change.
				arrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(LockDoorScene.this, sceneId+1);
			}
		});
		
		
		//anima la freccia
		Timeline.createSequence()
		.beginSequence()
			.push(Tween.to(arrow, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
			.push(Tween.to(arrow, 3, 0.7f).target(1f,1f).ease(Linear.INOUT))		
		.end()
		.repeat(Tween.INFINITY, 0f)	
		.start(tweenManager);

	}
	
	@Override
	public void setup() {		
		super.setup();
		// Resets the lever, box progress and solved flag. The constructor calls setup once, and
		// show does not reset these fields.
		active=false;
		progress=0;
		solved=false;
	}
	
    @Override public void show() {    	
        camera=new OrthographicCamera();        
        camera.setToOrtho(false, 480, 800);                
		stage=new Stage( new StretchViewport(480, 800 ));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
				
		//inizializza slotmachine (finestra vuota)
		SlotMachine.getInstance().setUp(stage,this,sceneId);		
		
		bgTexture=new Texture(Gdx.files.internal("data/scene14a/bg.jpg"));
        bg=new Image(bgTexture);
        bg.setPosition(0,800-bg.getHeight());        
        stage.addActor(bg);

        portaTexture=new Texture(Gdx.files.internal("data/scene14a/porta.jpg"));
        porta=new Image(portaTexture);
        porta.setPosition(163,273);        
        stage.addActor(porta);

        cassaTexture=new Texture(Gdx.files.internal("data/scene14a/cassa.png"));
        cassa=new Image(cassaTexture);
        cassa.setPosition(165,640);
        GameUtils.setOriginCenter(cassa);        
        stage.addActor(cassa);
        
        // Detonation needs all three conditions: reel 0 in state 2, the box fully lowered, and a
        // tap below y 150 in the box's own coordinates.
        cassa.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				//estrai il reel corretto dalla sm 
				if(SlotMachine.getInstance().getState(0) == 2 && solved && y<150){
					//dettonazione!
					SoundManager.getInstance().playExplosion();
					// crack is built later in show but added only here. The door and box are
					// removed so they stop drawing and taking taps, and the explosion is placed at
					// the tap's stage position.
					stage.addActor(crack);
					porta.remove();
					cassa.remove();
					explosion.start();
					explosion.setPosition(event.getStageX(), event.getStageY());						
					
					runExitAnimation();					
				}
				
			}
		});

        crackTexture=new Texture(Gdx.files.internal("data/scene14a/crack.png"));
        crack=new Image(crackTexture);
        crack.setPosition(0,200);
        GameUtils.setOriginCenter(crack);        

        lampTexture=new Texture(Gdx.files.internal("data/scene14a/lampada.png"));
        lamp=new Image(lampTexture);
        lamp.setPosition(312,501);
        GameUtils.setOriginCenter(lamp);        
        stage.addActor(lamp);

        lamp.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The click sound plays on every tap. Reel 0's state then selects the call: state
				// 0 places the lamp in the reel, 1 highlights it and 2 resets it.
				SoundManager.getInstance().playMetalClick2();
				//estrai il reel corretto dalla sm 
				if(SlotMachine.getInstance().getState(0) == 0){
					SlotMachine.getInstance().placeReel(0,lamp);
				}else if(SlotMachine.getInstance().getState(0) == 1){					
					SlotMachine.getInstance().highlightReel(0);
				}else if(SlotMachine.getInstance().getState(0) == 2){					
					SlotMachine.getInstance().resetReel(0);
				}
			}
		});
        
		levaTexture = new Texture(Gdx.files.internal("data/scene14a/leva.png"));
	    int rows = 1;
	    int cols = 2;
	    // Two frames side by side. The integer division drops the last pixel column when the width
	    // is odd. Frame 1 shows once the lever is pulled.
	    TextureRegion[][] tmp = TextureRegion.split(levaTexture, levaTexture.getWidth()/cols, levaTexture.getHeight()/rows);
	    levaFrames = tmp[0];
	    leva = new Image( new TextureRegionDrawable(levaFrames[0]) );         
        leva.setPosition(344, 334);
        GameUtils.setOriginCenter(leva);        
        stage.addActor(leva);                             		        
        leva.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pulling the lever starts the box sliding down.
				if(!active){
					// Only the first tap has effect, because active stays true: it swaps in frame
					// 1 and plays the switch sound.
					active=true;
					leva.setDrawable(new TextureRegionDrawable(levaFrames[1]));
					SoundManager.getInstance().playSwitch();
				}
			}
		});
        
        arrowTexture=new Texture(Gdx.files.internal("data/freccia.png"));
        arrow=new Image(arrowTexture);
        arrow.setPosition(194,379);
        GameUtils.setOriginCenter(arrow);
                
		// Loaded here but started only on detonation, while render draws it every frame.
		explosion = new ParticleEffect ();
		explosion.load(Gdx.files.internal("data/particle/esplosione.p"), Gdx.files.internal("data/particle"));  
        
        
    }
    
	@Override public void render(float delta) {
        Gdx.gl.glClearColor(0,0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
       if (tweenManager != null)
    	    tweenManager.update(delta);
        
        camera.update();
        
        // Each frame while active and unsolved adds 1. On the frame progress reaches 501 the knock
        // plays, solved is set and progress is clamped to 500. The box y is 640 −
        // 444·(progress/500), giving 640 at 0, 418 at 250 and 196 at 500; at 60 frames per second
        // the descent takes about 8 s.
        if(active && !solved){
        	progress++;
        	if(progress>500){
        		SoundManager.getInstance().playKnock();
        		solved=true;
        		progress=500;
        	}
        	
        	//aggiorna la cassa
        	cassa.setPosition(cassa.getX(), 640-444f*(progress/500));
        }
    
        
                       
        batch.setProjectionMatrix(camera.combined);
        // Only the stage is clamped to 1/30 s so a long frame cannot jump actors. The tweens and
        // the particles get the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
	        stage.draw();        
        batch.end();        
        
        // A second begin/end pass draws the particles over the whole stage, and passing delta also
        // advances them.
        batch.begin();
        	explosion.draw(batch, delta); // Particle effect is animated.		
        batch.end(); 
        
        
        if(Gdx.input.isKeyPressed(Input.Keys.BACK))
    	{	    		
	    	SceneManager.getInstance().changeScreen(this,-1);
    	}
        

    }

    @Override public void resize(int width,int height) {
    }

    @Override public void pause() {
    }

    @Override public void resume() {
    }

    @Override public void hide() {
    }

    @Override public void dispose() {
    	// The particle effect is disposed along with the batch, the stage and the textures.
    	super.dispose();
    	GameUtils.disposeSafely(batch);
    	GameUtils.disposeSafely(portaTexture);
    	GameUtils.disposeSafely(bgTexture);
    	GameUtils.disposeSafely(arrowTexture);
    	GameUtils.disposeSafely(stage);
    	GameUtils.disposeSafely(cassaTexture);
    	GameUtils.disposeSafely(crackTexture);
    	GameUtils.disposeSafely(lampTexture);
    	GameUtils.disposeSafely(levaTexture);
    	GameUtils.disposeSafely(explosion);
    	     
    }

	
}
