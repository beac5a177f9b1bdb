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

/***************************************************************
 *  SCENE DESCRIPTION:
 *		First scene of the game.
 ***************************************************************/
public class SceneOne extends BaseScene {

	// GENERAL
	int sceneId = 1;
	// LIBGDX DRAWING OBJECTS
	OrthographicCamera camera;
	SpriteBatch batch;
	// GENERAL
	Texture bgTexture, arrowTexture, doorTexture, ghostTexture;
	Image bgImage, doorImage, arrowImage, ghostImage;
	/**
	 * Two door frames cut from one sheet: 0 is shown at start, 1 after openDoor().
	 */
	TextureRegion[] doorFrames;
	
	// GHOST PATH
	float[] pathX = {24, 369, 339,		9};	
	/**
	 * Four ghost waypoints, paired by index with pathX; show() reads indexes 0 to 3, so both
	 * arrays need at least four entries.
	 */
	float[] pathY = {646, 649, 414,		443};
	
	//-------------------------------------------------------------------------- CONSTRUCTOR
	public SceneOne(){
		// Runs setup() once at construction; textures and actors are created later, in show().
		setup();
	}
	
	//-------------------------------------------------------------------------- OPEN DOOR
	private void openDoor(){
		// Swap to the second frame of the door sheet; doorFrames must hold at least two regions.
		doorImage.setDrawable(new TextureRegionDrawable(doorFrames[1]));	// change door graphics

		// activate and make fully transparent the arrow image
		stage.addActor(arrowImage);
		// The arrow joins the stage only now, so it can't be tapped before the door opens; alpha 0
		// makes the fade start from invisible.
		arrowImage.setColor(1, 1, 1, 0);
		SoundManager.getInstance().playDoorOpen();
		
		// fade in arrow
		Timeline
		.createSequence()
		.beginSequence()												// Create a sequence that contains...
			.push(Tween.to(arrowImage, 5, 2f).target(1).ease(Sine.IN_OUT))	// ... a tween that changes the arrow opacity
		.end()
		.setCallback(new TweenListener() {
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) { 
			}
		})
		.start(tweenManager);

		// touch the arrow to go to next scene
		arrowImage.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Removing the listener first keeps a second tap during the scene change from
				// calling changeScreen again.
				arrowImage.removeListener(this);
				SoundManager.getInstance().playSteps(); 
				// Moves on to scene 2.
				SceneManager.getInstance().changeScreen(SceneOne.this, sceneId+1);
			}
		});
		// pulse arrow
		Timeline
		.createSequence()
		.beginSequence()											// Create a sequence that contains...
			.push(Tween.to(arrowImage, 3, .7f).
					target(.9f,.9f).ease(Sine.IN_OUT))	// ... a tween that changes the arrow scale
			.push(Tween.to(arrowImage, 3, .7f).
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
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(bgTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(ghostTexture);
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
		// Actors advance by at most 1/30 s per frame, so a 0.5 s stall moves them only about 0.033
		// s; the tweens above still get the full delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f)); // act
		
		batch.begin();
		
		stage.draw();
		
		batch.end();
		
		// BACK BUTTON
		if(Gdx.input.isKeyPressed(Input.Keys.BACK)){
			// Back passes -1 to changeScreen instead of a scene number.
			SceneManager.getInstance().changeScreen(SceneOne.this, -1);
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
		// World is 480 by 800 units with y pointing up; every position in this scene uses these
		// units.
		camera.setToOrtho(false, 480, 800);	// set actual camera width and height
		// Same 480 by 800 size as the camera, so stage coordinates match it; other aspect ratios
		// are stretched, not letterboxed.
		stage = new Stage(new StretchViewport(480, 800)); // Use a fixed viewport that stretches on resize.
		// The stage must exist before it becomes the input processor; all taps reach actors
		// through it.
		Gdx.input.setInputProcessor(stage);	// input processor for stage
		batch = new SpriteBatch();	// scene batch
		
		// set up SLOTS ICONS
		SlotMachine.getInstance().setUp(stage, this, sceneId);
		
		// Actors draw in the order they are added, so the background goes first and the door,
		// ghost and arrow sit above it.
		bgTexture = new Texture(Gdx.files.internal("data/scene1a/bg.jpg"));	// bg
		bgImage = new Image(bgTexture);
		// Pins the background's top edge to the top of the world: a 700-high image gets y = 100.
		bgImage.setPosition(0, 800-bgImage.getHeight());
		stage.addActor(bgImage);
		
		doorTexture = new Texture(Gdx.files.internal("data/scene1a/porta.png"));	// door
		// Cuts the sheet into two side-by-side halves; row [0] holds both frames, so a 200-wide
		// texture gives two 100-wide regions.
		doorFrames = TextureRegion.split(doorTexture, doorTexture.getWidth()/2, doorTexture.getHeight())[0];	// 2x1 frames sprite
		doorImage = new Image(new TextureRegionDrawable(doorFrames[0]));
		doorImage.setPosition(131, 204);
		stage.addActor(doorImage);

		doorImage.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Disabling touch first makes the door open only once; a second openDoor would add
				// another arrow listener and more tweens.
				doorImage.setTouchable(Touchable.disabled);
				openDoor();
			}
		});
		
		ghostTexture = new Texture(Gdx.files.internal("data/scene1a/fantasma.png"));	// ghost
		ghostImage = new Image(ghostTexture);
		// Ghost starts on waypoint 0.
		ghostImage.setPosition(pathX[0],pathY[0]);
		// The ghost path below runs four 7 s legs, then plays them back in reverse, forever.
		stage.addActor(ghostImage);
		
		// move the ghost along its path
		Timeline
		.createSequence()
		.beginSequence()
			.push(Tween.to(ghostImage, 1, 7).waypoint(pathX[0]+50,pathY[0]+50).target(pathX[1], pathY[1]).ease(Sine.IN_OUT).path(Interpolations.catmullRom))	// ... a tween that moves the ghost
			.push(Tween.to(ghostImage, 1, 7).waypoint(pathX[1]-50,pathY[1]-50).target(pathX[2], pathY[2]).ease(Sine.IN_OUT).path(Interpolations.catmullRom))	// ... a tween that moves the ghost
			.push(Tween.to(ghostImage, 1, 7).waypoint(pathX[2]-50,pathY[2]-50).target(pathX[3], pathY[3]).ease(Sine.IN_OUT).path(Interpolations.catmullRom))	// ... a tween that moves the ghost
			.push(Tween.to(ghostImage, 1, 7).waypoint(pathX[3]+50,pathY[3]+50).target(pathX[0], pathY[0]).ease(Sine.IN_OUT).path(Interpolations.catmullRom))	// ... a tween that moves the ghost
		.end().repeatYoyo(Tween.INFINITY, 0)
		.start(tweenManager);
		
		
		// fade ghost image
		Timeline
		.createSequence()
		.beginSequence()
			.push(Tween.to(ghostImage, 5, 5).target(0.2f).ease(Sine.IN_OUT))	// ... a tween that changes the actor visibility
			.push(Tween.to(ghostImage, 5, 5).target(0.4f).ease(Sine.IN_OUT))	// ... a tween that changes the actor visibility
		.end().repeatYoyo(Tween.INFINITY, 0)
		.start(tweenManager);
		
		// Tapping the ghost only plays a sound and can repeat any number of times.
		ghostImage.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playGhost();
			}
		});
		
		// The arrow is loaded here but left off the stage until openDoor adds it.
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrowImage = new Image(arrowTexture);
		
		arrowImage.setPosition(215,261);
		// A centered origin makes the pulse scale around the arrow's middle instead of its
		// bottom-left corner.
		GameUtils.setOriginCenter(arrowImage);
	}
}
