/*
 * Runs a drag-and-drop puzzle in which six snake images are dragged onto one of two basket slots;
 * once every snake is in a basket, the choices are compared with a fixed answer. show builds the
 * stage, the slot machine, the background, two doors, the baskets and the snakes. Each
 * DraggableSnake resolves its drop through slotAt, records it in the shared placed array and then
 * calls checkPuzzle. A full correct set runs a door timeline whose callback calls showExit, which
 * brings in an arrow leading to the next scene; a full wrong set sends every snake back to its
 * start. render advances the shared tweenManager, acts and draws the stage, and leaves for scene
 * -1 on the back key.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class BasketSnakeScene extends BaseScene{
	
	SpriteBatch batch;
    OrthographicCamera camera;
    Texture snake1Texture;
    Texture snake2Texture;
    Texture bgTexture;
    Texture basket1Texture;
    Texture basket2Texture;
    Texture arrowTexture;
    Texture portaSinTexture;
    Texture portaDesTexture;
    
    Image bg;
    Image basket1;
    Image basket2;
    Image arrow;
    Image portaSin;
    Image portaDes;
        
    int sceneId=16;
    /**
     * Distance passed to GameUtils.isNear on both axes when slotAt matches a dropped snake against
     * a basket slot.
     */
    int hitTolerance=70;
    /**
     * Array index 0 holds slot number 1 and index 1 holds slot number 2, because slotAt reserves 0
     * for no slot.
     */
    int[] slotX={1,345};
    int[] slotY={191,191};
    Image[] snakes=new Image[6];
    /**
     * Basket each snake must end in, by snake index: the two snake1 images belong in basket 1 and
     * the four snake2 images in basket 2.
     */
    int solution[]={1,1, 2,2,2,2};
    /**
     * 0 means not in a basket, and 1 or 2 is the slot number returned by slotAt. The entry is
     * cleared in show, when a snake misses both slots, and when a wrong full set is reset.
     */
    int placed[]=new int[6];//basket in cui sono state buttate
    /**
     * Start coordinates per snake index, used for the first placement and again as the tween
     * target whenever a snake is sent back.
     */
    float startX[]={176,172, 72, 9,		408, 346};
    float startY[]={197,572, 326, 538,	522, 349};
    
    public BasketSnakeScene(){
    	setup();
    }
	
    /**
     * Returns 1 or 2 for the slot whose x and y both pass GameUtils.isNear with hitTolerance, and
     * 0 otherwise. Slot 1 is tested first, so it wins if a point matched both slots.
     */
    private int slotAt(float x, float y) {
		int ret=0;
		
		if(GameUtils.isNear(slotX[0], x, hitTolerance) && GameUtils.isNear(slotY[0], y, hitTolerance) ){
			ret=1;
		}else if(GameUtils.isNear(slotX[1], x, hitTolerance) && GameUtils.isNear(slotY[1], y, hitTolerance) ){
			ret=2;
		}
	
		return ret;
	}
    
	private void checkPuzzle() {
		//tutti serpenti inseriti?
		for(int i=0; i<placed.length; i++){
			if(placed[i]==0)
				return;
		}
		
		//verifica soluzione
		boolean outcome=true;
		// Scans every entry without stopping early, and a single wrong basket fails the whole set.
		for(int e=0;e<placed.length; e++){
    		if(placed[e]!=solution[e]){
    			outcome=false;
    		}    		
    	}
		
		if(outcome){
			//open doors
			SoundManager.getInstance().playDoorOpen();
			// Both door tweens run in parallel for 2 s toward points 100 units left and right of
			// the doors' current x. The timeline callback calls showExit, so the exit appears only
			// after the doors finish.
			Timeline.createSequence()
			.beginParallel()
				.push(Tween.to(portaSin, 1, 2f).target(portaSin.getX()-100,portaSin.getY()).ease(Linear.INOUT))
				.push(Tween.to(portaDes, 1, 2f).target(portaDes.getX()+100,portaDes.getY()).ease(Linear.INOUT))						
			.end()
			.setCallback(new TweenListener() {
				
				@Override public void onTweenEvent(int type, BaseTween<?> source) {
					showExit();
					
				}
			})
			.start(tweenManager);
			
		}else{
			//rimetti i serpenti nella posizione iniziale
			SoundManager.getInstance().playSnake();
			// On a wrong set each snake is made visible again, tweened for 1 s toward its start
			// coordinates and marked unplaced, so all six must be sorted again.
			for(int i=0; i<snakes.length; i++){
				snakes[i].setVisible(true);
				Timeline.createSequence()
				.beginSequence()
					.push(Tween.to(snakes[i], 1, 1f).target(startX[i],startY[i]).ease(Linear.INOUT))	    												 					
				.end().start(tweenManager);
				
				placed[i]=0;
			}
			
			
		}
		
	}
	

	private void showExit() {
		// Disabling touch on the doors also silences the knock listeners added in show.
		portaSin.setTouchable(Touchable.disabled);
		portaDes.setTouchable(Touchable.disabled);
		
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
				// The listener removes itself before changing screen, so repeated taps request the
				// change only once.
				arrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				// sceneId+1 is 17.
				SceneManager.getInstance().changeScreen(BasketSnakeScene.this, sceneId+1);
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
	}
	
    @Override public void show() {    	
        camera=new OrthographicCamera();        
        camera.setToOrtho(false, 480, 800);                
		stage=new Stage( new StretchViewport(480, 800 ));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
				
		//inizializza slotmachine (finestra vuota)
		SlotMachine.getInstance().setUp(stage,this,sceneId);		
		
		bgTexture=new Texture(Gdx.files.internal("data/scene16a/bg.jpg"));
        bg=new Image(bgTexture);
        // Anchors the background's top edge at y 800, whatever its height.
        bg.setPosition(0,800-bg.getHeight());        
        stage.addActor(bg);

        arrowTexture=new Texture(Gdx.files.internal("data/freccia.png"));
        arrow=new Image(arrowTexture);
        // Positioned here but added to the stage only by showExit.
        arrow.setPosition(208,315);
        GameUtils.setOriginCenter(arrow);
                        
        portaSinTexture=new Texture(Gdx.files.internal("data/scene16a/portaSin.jpg"));
        portaSin=new Image(portaSinTexture);
        portaSin.setPosition(168,268);        
        GameUtils.setOriginCenter(portaSin);
        stage.addActor(portaSin);
        
        portaDesTexture=new Texture(Gdx.files.internal("data/scene16a/portaDes.jpg"));
        portaDes=new Image(portaDesTexture);
        portaDes.setPosition(246,268);        
        GameUtils.setOriginCenter(portaDes);
        stage.addActor(portaDes);
        
        basket1Texture=new Texture(Gdx.files.internal("data/scene16a/basket1.png"));
        basket1=new Image(basket1Texture);
        basket1.setPosition(0,182);
        GameUtils.setOriginCenter(basket1);                

        basket2Texture=new Texture(Gdx.files.internal("data/scene16a/basket2.png"));
        basket2=new Image(basket2Texture);
        basket2.setPosition(345,181);
        GameUtils.setOriginCenter(basket2);
        
        // The baskets are added after the doors and before the snakes, so the snakes draw above
        // the baskets and are hit first.
        stage.addActor(basket1);
        stage.addActor(basket2);
        
        
        snake1Texture=new Texture(Gdx.files.internal("data/scene16a/snake1.png"));
        snake2Texture=new Texture(Gdx.files.internal("data/scene16a/snake2.png"));
        Texture snakeTexture;
        for(int i=0; i<snakes.length; i++){
        	// The first two indices get snake1, matching the basket 1 entries in solution.
        	snakeTexture=i<2? snake1Texture : snake2Texture;
        	
        	// The index is captured so the snake's listener updates its own entries in placed,
        	// startX and startY.
        	snakes[i]=new DraggableSnake(snakeTexture,i);
        	snakes[i].setPosition(startX[i],startY[i]);
        	placed[i]=0;
        	// Each pulse leg lasts 0.7 + 0.2·i seconds: snake 0 takes 0.7 s per leg and snake 5
        	// takes 1.7 s.
        	GameUtils.setOriginCenter(snakes[i]);
        	
        	//ogni serpente pulsa con un ritmo diverso
            Timeline.createSequence()
	        	.beginSequence()
	        		.push(Tween.to(snakes[i], 3, (float)(0.7f+i*0.2)).target(1f,0.9f).ease(Linear.INOUT))
	            	.push(Tween.to(snakes[i], 3, (float)(0.7f+i*0.2)).target(1f,1f).ease(Linear.INOUT))            	
	            .end().repeat(Tween.INFINITY, 0f)	            
	            .start(tweenManager);
            stage.addActor(snakes[i]);
        }
        
        //stub ascoltatore finchè non è finita la sequenza        
        portaSin.addListener(new ClickListener(){
			// Until showExit disables touch on the doors, tapping either door only plays the knock
			// sound.
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playKnock();
				
			}
		});
        
        portaDes.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playKnock();
				
			}
		});
                
    }    
    
	@Override public void render(float delta) {
        Gdx.gl.glClearColor(0,0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
       // Tweens advance by the frame's raw delta, and the stage act below is clamped to 1/30 s.
       if (tweenManager != null)
    	    tweenManager.update(delta);
        
        camera.update();
                               
        batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
	        stage.draw();        
        batch.end();        
        
        
        if(Gdx.input.isKeyPressed(Input.Keys.BACK))
    	{	    		
	    	// This check runs on every frame, so it fires for each frame the back key is held.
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
    	// Releases the batch, the stage and every texture loaded in show after the base class's
    	// own disposal.
    	super.dispose();
    	GameUtils.disposeSafely(batch);
    	
    	GameUtils.disposeSafely(bgTexture);
    	GameUtils.disposeSafely(arrowTexture);
    	GameUtils.disposeSafely(stage);
    	GameUtils.disposeSafely(snake1Texture);
    	GameUtils.disposeSafely(snake2Texture);
    	GameUtils.disposeSafely(basket1Texture);
    	GameUtils.disposeSafely(basket2Texture);
    	GameUtils.disposeSafely(portaDesTexture);
    	GameUtils.disposeSafely(portaSinTexture);
    	     
    }

    class DraggableSnake extends Image{	    	
    	
    	DraggableSnake(Texture t, final int index){
    		super(t);
    		this.addListener(new InputListener(){
			
				// Returning true only for pointer 0 claims that touch so its drag and up events
				// reach this listener; other pointers are ignored.
				@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// we only drag with one mouse button/finger. we left the button for 
					// other interaction
					return pointer==0;
				}
	
				
				@Override public void touchDragged(InputEvent event, float x, float y, int pointer) {
					if(pointer!=0) {return;}
					
					// Centers the image on the touch point in stage coordinates: a snake 100 units
					// wide dragged to stage x 200 is set to x 150.
					DraggableSnake.this.setPosition(event.getStageX()-DraggableSnake.this.getWidth()/2, event.getStageY()-DraggableSnake.this.getHeight()/2);					
				}
				
				@Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					//controlla quale delle due slot é piu' vicina							
					if(pointer!=0) {return;}
					
					// The drop test uses the same centered position the drag applied, which is the
					// image's lower-left corner and not the touch point.
					float newX=event.getStageX()-DraggableSnake.this.getWidth()/2;
					float newY=event.getStageY()-DraggableSnake.this.getHeight()/2;
					
					int slot=slotAt(newX,newY);
					
					switch(slot){
						// No slot matched, so the snake tweens back for 1 s to its start and is
						// marked unplaced.
						case(0)://borderline
							//reel corrente ritorna lì da dove è partito
							SoundManager.getInstance().playSnake();
		                	Timeline.createSequence()
		                	.beginSequence()
		                		.push(Tween.to(snakes[index], 1, 1f).target(startX[index],startY[index]).ease(Linear.INOUT))	    												 					
		                	.end().start(tweenManager);
		                	
		                	placed[index]=0;
				   		break;
						case(1):
							// Basket 1 pulses through two 0.2 s legs toward 0.95 and back, and the
							// sequence repeats once. The snake is hidden and recorded in slot 1
							// before checkPuzzle judges the set, which may show it again on a
							// wrong answer.
							SoundManager.getInstance().playSwallow();
					        Timeline.createSequence()
				        	.beginSequence()
				        		.push(Tween.to(basket1, 3, 0.2f).target(0.95f,0.95f).ease(Linear.INOUT))
				            	.push(Tween.to(basket1, 3, 0.2f).target(1f,1f).ease(Linear.INOUT))            	
				            .end()
				            .repeat(1, 0f)
				            .start(tweenManager);
					        //interpola il basket
				       		snakes[index].setVisible(false);
				       		placed[index]=1;
				       		
				       		checkPuzzle();
					   		break;
						case(2):
							// Same handling as slot 1, applied to basket 2 and recorded as 2.
							SoundManager.getInstance().playSwallow();
					        Timeline.createSequence()
				        	.beginSequence()
				        		.push(Tween.to(basket2, 3, 0.2f).target(0.95f,0.95f).ease(Linear.INOUT))
				            	.push(Tween.to(basket2, 3, 0.2f).target(1f,1f).ease(Linear.INOUT))            	
				            .end()
				            .repeat(1, 0f)
				            .start(tweenManager);
					        //interpola il basket
				       		snakes[index].setVisible(false);
				       		placed[index]=2;
				       		
				       		checkPuzzle();
					   		break;
					}		                	
					
				}				
			});
    	}
    	
    	   	    	
    	
    }
}
