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

import java.util.Random;

/***************************************************************
 *  SCENE DESCRIPTION:
 *		Rotating tiles game    	
 ***************************************************************/
public class SceneTwentyOne extends BaseScene {

	// GENERAL
	int sceneId = 21;	
	
	// LIBGDX DRAWING OBJECTS
	OrthographicCamera camera;
	SpriteBatch batch;
	
	//	TILES AND BACKGROUNDS TEXTURES
	Texture bgTexture, endTexture, tileTexture;
	Image bgImage, endImage;
	// other
	int[] rotations;
	/**
	 * Sixteen tiles form a 4 by 4 grid; tile i sits at column i%4, row i/4.
	 */
	Image[] tiles = new Image[16];
	TextureRegion[][] tileRegions;
	
	/**
	 * Bottom-left corner of the top-left tile; rows then step down 100 units each.
	 */
	float originX = 42, originY = 631;
	
	//-------------------------------------------------------------------------- CONSTRUCTOR
	public SceneTwentyOne(){
		// One quarter-turn count per tile; tiles is already initialised here, so its length is 16.
		this.rotations = new int[tiles.length];
		setup();
	}
	
	//-------------------------------------------------------------------------- APPLY ROTATION
	//  sets the rotation of the current tile
	private void applyRotation(int index){
		// Each count is a clockwise quarter turn: 3 gives -270 degrees.
		tiles[index].setRotation(rotations[index]*-90);
	}
	
	
	//-------------------------------------------------------------------------- RANDOMIZE ROTATION
	// randomizes the tiles so that not all tiles are "solved"
	private void randomizeRotations(){
		for(int i=0;i<rotations.length; i++){
	        Random rand = new Random();
	        // nextInt(3)+1 yields 1, 2 or 3, never 0, so every tile starts turned and the puzzle
	        // is never solved at start.
	        rotations[i] = rand.nextInt(3)+1;
		}
	}
	
	//-------------------------------------------------------------------------- rotate tile
	private void rotateTile(final int i){
		// Counts keep growing without wrapping; checkSolved reads them modulo 4, so 4 and 8 both
		// count as upright.
		int newRotation = rotations[i]+1;
		
		// An index past the child count moves the tile to the end of the stage's list, so its 1.2
		// scale-up draws over its neighbours.
		tiles[i].setZIndex(101);
		// The count changes at tap time, so each tap during a running animation still adds another
		// quarter turn.
		rotations[i]= newRotation;
		// The target is -90 times the count, so 5 gives -450; the tween starts from the current
		// angle, so each tap adds one more 90 degree clockwise turn.
		int angle = (newRotation==0)?4:newRotation;
		// start tile animation
		Timeline
		.createSequence()
		.beginSequence()												// Create a sequence that contains...
			.push(Tween.to(tiles[i], 3, .5f).	// ... a tween that changes the tile scale
					target(1.2f,1.2f).ease(Sine.IN_OUT))	
			.push(Tween.to(tiles[i], 4, .5f).	// ... a tween that changes the tile rotation
					target(angle*-90).ease(Sine.IN_OUT))	
			.push(Tween.to(tiles[i], 3, .2f).	// ... a tween that changes the tile scale
					target(1,1).ease(Sine.IN_OUT))	
		.end().setCallback(new TweenListener() {
			// The solution is checked only after the turn animation finishes.
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) { 
				// on animation end, check solution
				checkSolved(); 
			}
		})
		.start(tweenManager);
	}


	//-------------------------------------------------------------------------- CHECK FOR SOLVED
	private void checkSolved(){
		boolean complete = true;
		// check all tiles
		for(int i : rotations){
			// Any tile not at a multiple of four quarter turns leaves the puzzle unsolved.
			if(i%4!=0){
				complete = false;
				break;
			}
		}
		
		if(complete && tiles[0].isTouchable()){	// tiles are disabled below, so the ending runs once
			SoundManager.getInstance().playScream();
			
			// fade out all tiles
			Timeline timeline = Timeline.createSequence().beginParallel();
			for(int i=0; i<tiles.length; i++){
				// block tiles
				tiles[i].setTouchable(Touchable.disabled);
				timeline.push(Tween.to(tiles[i], 5, 2.5f).target(0).ease(Sine.IN_OUT));
			}
			
			// if all checks out, start puzzle ending
			timeline.end().setCallback(new TweenListener() {
				@Override
				public void onTweenEvent(int type, BaseTween<?> source) { 
					// The ending arrow appears only after all tiles have faded.
					showEnding();
				}
			})
			.start(tweenManager);
			
		}
	}
	
	//-------------------------------------------------------------------------- PUZZLE ENDING
	private void showEnding(){
		// activate and make fully transparent the arrow image
		stage.addActor(endImage);
		// The arrow joins the stage only now; alpha 0 makes the fade start from invisible.
		endImage.setColor(1, 1, 1, 0);
		
		// fade in arrow
		Timeline
		.createSequence()
		.beginSequence()												// Create a sequence that contains...
			.push(Tween.to(endImage, 5, 2f).target(1).ease(Sine.IN_OUT))	// ... a tween that changes the arrow opacity
		.end()
		.setCallback(new TweenListener() {
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) { 
				
				
			}
		})
		.start(tweenManager);

		// touch the arrow to go to next scene
		endImage.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Removing the listener first keeps a repeated tap from changing scene twice.
				endImage.removeListener(this);
				SoundManager.getInstance().playSteps(); 
				// Moves on to scene 22.
				SceneManager.getInstance().changeScreen(SceneTwentyOne.this, sceneId+1);
			}
		});
		// pulse arrow
		Timeline
		.createSequence()
		.beginSequence()											// Create a sequence that contains...
			.push(Tween.to(endImage, 3, .7f).
					target(.9f,.9f).ease(Sine.IN_OUT))	// ... a tween that changes the arrow scale
			.push(Tween.to(endImage, 3, .7f).
					target(1,1).ease(Sine.IN_OUT))	// ... a tween that changes the arrow scale
		.end().repeat(Tween.INFINITY, 0)
		.start(tweenManager);
	}

	
	//-------------------------------------------------------------------------- SETUP
	@Override
	public void setup(){
		super.setup();
	}

	//-------------------------------------------------------------------------- DISPOSE
	@Override
	public void dispose(){
		super.dispose();
		GameUtils.disposeSafely(batch);
		// Textures exist only after show(), so these may still be null if the scene was never
		// shown.
		GameUtils.disposeSafely(bgTexture);
		GameUtils.disposeSafely(endTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(tileTexture);
	}
	//-------------------------------------------------------------------------- HIDE
	@Override
	public void hide(){

	}

	//-------------------------------------------------------------------------- PAUSE
	@Override
	public void pause(){

	}

	//-------------------------------------------------------------------------- RENDER
	@Override
	public void render(float delta){
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// update tweens
		if (tweenManager != null) tweenManager.update(delta);
		
		camera.update();
		
		batch.setProjectionMatrix(camera.combined); // set the camera for this scene
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f)); // act
		
		batch.begin();
		stage.draw();
		batch.end();
		
		// BACK BUTTON
		if(Gdx.input.isKeyPressed(Input.Keys.BACK)){
			SceneManager.getInstance().changeScreen(SceneTwentyOne.this, -1);
		}
		// Space runs showEnding directly, without the tiles being solved, once the arrow is not shown.
		if(endImage.getStage() == null && Gdx.input.isKeyPressed(Input.Keys.SPACE)){
			showEnding();
		}
			
	}



	//-------------------------------------------------------------------------- RESIZE
	@Override
	public void resize(int width, int height){

	}

	//-------------------------------------------------------------------------- RESUME
	@Override
	public void resume(){

	}

	//-------------------------------------------------------------------------- SHOW
	@Override
	public void show(){
		camera = new OrthographicCamera();	// create cam
		camera.setToOrtho(false, 480, 800);	// set actual camera width and height
		stage = new Stage(new StretchViewport(480, 800)); // Use a fixed viewport that stretches on resize.
		Gdx.input.setInputProcessor(stage);	// input processor for stage
		batch = new SpriteBatch();	// scene batch
		
		// set up SLOTS ICONS
		SlotMachine.getInstance().setUp(stage, this, sceneId);
		
		bgTexture = new Texture(Gdx.files.internal("data/scene21a/bg.jpg"));	// bg
		bgImage = new Image(bgTexture);
		bgImage.setPosition(0, 800-bgImage.getHeight());
		stage.addActor(bgImage);
		
		
		tileTexture = new Texture(Gdx.files.internal("data/scene21a/quadro.jpg"));	// quadro
		// Cuts the image into 100 by 100 cells, indexed [row][column] with row 0 at the top; the
		// grid below needs at least 4 by 4 cells.
		tileRegions = TextureRegion.split(tileTexture, 100,100);	
		
		// Counts are set before the tiles are built, so applyRotation below uses them.
		randomizeRotations();	// randomize tiles
		
		for(int i=0; i<tiles.length;i++){
			int xIndex = i%4;
			int yIndex = i/4;
			tiles[i] = new Image(new TextureRegionDrawable(tileRegions[yIndex][xIndex]));
			// Tile 5 (column 1, row 1) lands at (142, 531); image rows run top to bottom, the same
			// way as the grid on screen.
			tiles[i].setPosition((xIndex*100)+originX, originY-(yIndex*100));
			applyRotation(i);
			// A centered origin makes tiles turn and scale in place; rotation is applied around
			// the origin at draw time, so setting it after applyRotation still works.
			tiles[i].setOrigin(tiles[i].getWidth()/2, tiles[i].getHeight()/2);
			stage.addActor(tiles[i]);
			// A final copy of i for the listener.
			final int tile = i;
			tiles[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SoundManager.getInstance().playSwitch();
					rotateTile(tile);
				}
			});
			// Moves each new tile to the end of the stage's list; an index past the child count
			// just moves it last.
			tiles[i].setZIndex(100);
		}
		
		// ending arrow
		endTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		endImage = new Image(endTexture);
		
		endImage.setPosition(211,454);
		GameUtils.setOriginCenter(endImage);
		
	}

	
}
