/*
 * Runs a picture puzzle in which four small tiles and one large painting each cycle through six
 * frames on tap. Every tap calls checkSolution, which compares all five frame indices with a fixed
 * answer. tileStates holds each piece's current frame, with indices 0 to 3 for the tiles and 4 for
 * the large painting. On a match the pieces stop taking taps and a parallel timeline tweens them
 * out. Its callback removes them and calls showExitButton, which brings in an arrow to scene 16.
 * render advances tweens, draws the stage and leaves on the back key.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

public class PaintingPuzzleScene extends BaseScene{
		
	SpriteBatch batch;
    OrthographicCamera camera;
    
    TextureRegion quadroFrames[];
    TextureRegion quadroBigFrames[];
    Texture bgTexture;
    Texture frecciaTexture;
    Texture quadroTexture;
    Texture quadroBigTexture;
        
    Image bg;
    Image freccia;
    Image quadroBig;
    
    int sceneId=15;
    Image tiles[]=new Image[4];
    /**
     * Five states for four tiles: index 4 is the large painting's frame.
     */
    int tileStates[]=new int[5];
    float tileX[]={158,241, 158,241};
    float bigX=158;
    float tileY[]={522,522, 329,329};
    float bigY=404;
    /**
     * Required frame per piece, indexed the same way as tileStates.
     */
    int solution[];
    
    public PaintingPuzzleScene(){
    	// solution[3] is never assigned and keeps the default 0, so tile 3 already matches at
    	// start. From frame 0, tile 0 needs 4 taps, tile 1 needs 3, tile 2 needs 1 and the large
    	// painting needs 2.
    	solution=new int[5];
    	
    	solution[0]=4;
    	solution[1]=3;
    	solution[2]=1;
    	solution[4]=2;    	
    	    	
    	setup();
    }
	
    
    private void checkSolution() {
    	boolean outcome=true;

    	// Checks all five entries every time. Because tile 3 starts correct, one tap on it means
    	// five more to cycle back.
    	for(int e=0;e<solution.length; e++){
    		if(solution[e]!=tileStates[e]){
    			outcome=false;
    		}    		
    	}
    	
    	if(outcome){
    		quadroBig.setTouchable(Touchable.disabled);
    		//animazione vincente
    		SoundManager.getInstance().playBells();    		
    		// Everything pushed before end() runs at once, each piece getting a 2 s tween toward
    		// (15, 15) and one toward 0.
    		Timeline timeline = Timeline.createSequence().beginSequence().beginParallel();
    		for(int j=0;j<tiles.length;j++){
    			timeline.push(Tween.to(tiles[j], 3, 2f).target(15f,15f).ease(Linear.INOUT))
    			
        			.push(Tween.to(tiles[j], 5, 2f).target(0f).ease(Linear.INOUT));
    			//disabilita i click
    			tiles[j].setTouchable(Touchable.disabled);    			
    				
    		}
    		// The large painting joins the same parallel block, so the callback runs only after
    		// every piece's tweens finish.
    		timeline.push(Tween.to(quadroBig, 3, 2f).target(15f,15f).ease(Linear.INOUT))    				
			.push(Tween.to(quadroBig, 5, 2f).target(0f).ease(Linear.INOUT))
			
			.end().setCallback(new TweenListener() {
				
				@Override public void onTweenEvent(int type, BaseTween<?> source) {    					
					//fati rientrare la freccia uscita
					for(Image t:tiles){
						// The pieces are removed only after the animation, and only then is the
						// exit arrow shown.
						t.remove();
					}
					quadroBig.remove();
					showExitButton();
				}
			})	    			    	
			.start(tweenManager);
    	}
		
	}


	/**
	 * Adds the arrow, zeroes its alpha and plays the door sound, then tweens it for 2 s toward 1.
	 * It gets a self-removing click listener to the next scene and an endless pulse.
	 */
	private void showExitButton() {
		//arrow rientra da fuori scena		
		stage.addActor(freccia);
		freccia.setColor(1,1,1,0);
		SoundManager.getInstance().playDoorOpen();
		Timeline.createSequence()
		.beginSequence()
			.push(Tween.to(freccia, 5, 2f).target(1f).ease(Linear.INOUT))    				

		.end()
		.setCallback(new TweenListener() {
			
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {
			}
		})
		.start(tweenManager);
		
		//freccia ha la possibilità di uscire
		freccia.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				freccia.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(PaintingPuzzleScene.this, sceneId+1);
			}
		});
		
		
		//anima la freccia
		Timeline.createSequence()
		.beginSequence()
			.push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
			.push(Tween.to(freccia, 3, 0.7f).target(1f,1f).ease(Linear.INOUT))		
		.end()
		.repeat(Tween.INFINITY, 0f)	
		.start(tweenManager);
	}


	@Override
	public void setup() {		
		super.setup();
	}
	
    @Override public void show() {    	 
        camera=new OrthographicCamera();        
        camera.setToOrtho(false, 480, 800);                
		stage=new Stage( new StretchViewport(480, 800 ));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
				
		//inizializza slotmachine (finestra vuota)
		SlotMachine.getInstance().setUp(stage,this,sceneId);		
						
		bgTexture=new Texture(Gdx.files.internal("data/scene15a/bg.jpg"));
        bg=new Image(bgTexture);
        bg.setPosition(0,800-bg.getHeight());        
        stage.addActor(bg);

		
        ///a quadri
		quadroTexture=new Texture(Gdx.files.internal("data/scene15a/quadro.png"));
	    // Both sheets are split into six equal frames on one row, matching the %6 cycle in the
	    // listeners, so a state value doubles as a frame index.
	    int cols = 6;
	    int rows = 1;
	    TextureRegion[][] tmp = TextureRegion.split(quadroTexture, quadroTexture.getWidth()/cols, quadroTexture.getHeight()/rows);
	    quadroFrames = tmp[0];
	    
	    for(int i=0; i<tiles.length; i++){
	    	// A final copy for the listener, which uses it to index tileStates, tiles and the
	    	// frames.
	    	final int tileIndex=i;
	    	tileStates[tileIndex]=0;
	    	tiles[tileIndex]= new Image(  new TextureRegionDrawable(quadroFrames[0])); 
	        tiles[tileIndex].setPosition( tileX[tileIndex], tileY[tileIndex] );
	        GameUtils.setOriginCenter(tiles[tileIndex]);        
	        stage.addActor(tiles[tileIndex]);
	        tiles[tileIndex].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SoundManager.getInstance().playMetalClick();
					
					// Cycles 0 to 5 and wraps, so a tile at frame 5 goes back to frame 0.
					tileStates[tileIndex]=(tileStates[tileIndex]+1)%6;					
				    tiles[tileIndex] .setDrawable( new TextureRegionDrawable(quadroFrames[tileStates[tileIndex]]) );
				    
				    checkSolution();
				}
			});
	    }
        
        
        
        //a quadro piu' grande
		quadroBigTexture=new Texture(Gdx.files.internal("data/scene15a/quadroBig.png"));
	    // Reuses cols and rows, so the large sheet must also hold six frames in one row.
	    tmp = TextureRegion.split(quadroBigTexture, quadroBigTexture.getWidth()/cols, quadroBigTexture.getHeight()/rows);
	    quadroBigFrames = tmp[0];
	    
	    quadroBig= new Image(  new TextureRegionDrawable(quadroBigFrames[0])  );        
        quadroBig.setPosition(bigX, bigY );
        GameUtils.setOriginCenter(quadroBig);        
        stage.addActor(quadroBig);        
        // The large painting's state is reset separately because the tile loop resets only indices
        // 0 to 3.
        tileStates[4]=0;
        quadroBig.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playMetalClick2();
				
				tileStates[4]=(tileStates[4]+1)%6;
				
				quadroBig.setDrawable(new TextureRegionDrawable(quadroBigFrames[tileStates[4]]));
				
				checkSolution();
			}
		});        
          
        frecciaTexture=new Texture(Gdx.files.internal("data/freccia.png"));
        freccia=new Image(frecciaTexture);
        // Positioned here but added to the stage only by showExitButton.
        freccia.setPosition(209,386);
        GameUtils.setOriginCenter(freccia);
    }

   
	@Override public void render(float delta) {
        Gdx.gl.glClearColor(0,0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
       if (tweenManager != null)
    	    tweenManager.update(delta);
        
        camera.update();
        
                             
        batch.setProjectionMatrix(camera.combined);
        // Only the stage is clamped to 1/30 s. The tweens still advance by the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
	        stage.draw();        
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
    	// Releases the batch, the stage and all four textures; the frame arrays only reference
    	// regions of these textures.
    	super.dispose();    	
    	GameUtils.disposeSafely(batch);
    	GameUtils.disposeSafely(bgTexture);
    	GameUtils.disposeSafely(frecciaTexture);
    	GameUtils.disposeSafely(stage);
    	GameUtils.disposeSafely(quadroTexture);
    	GameUtils.disposeSafely(quadroBigTexture);
    	     
    }

	
}
