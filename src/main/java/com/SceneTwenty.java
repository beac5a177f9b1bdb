/*
 * Runs an ordered drag-and-drop puzzle: five draggable pieces must each be dropped near its own
 * slot, in index order, to open a pair of doors. show() builds the camera, stage, images, pieces
 * and particle effect, so render() depends on it having run first. Each Piece's touch listener
 * checks a drop against placedCount and isInSlot, snapping the piece and starting sparkles on
 * success or tweening it back to its start otherwise. The fifth placement fades every piece,
 * shrinks both doors, then calls showEnding, whose arrow leads to the next scene.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/***************************************************************
 *  SCENE DESCRIPTION:
 *		Put the pieces in place, one after the other, to open the doors.
 ***************************************************************/
public class SceneTwenty extends BaseScene {

	// GENERAL
	int sceneId = 20;	
	//CONSTANTS
	int tolerance = 30;
	// levels coordinates
	int[] slotX =  new int[]{192,288,56,256,106};
	/**
	 * Slot and start arrays hold five entries for pieces 1 to 5, so piece i reads entry i-1; piece
	 * 0 has no slot.
	 */
	int[] slotY = new int[]{354,293,274,176,201};
	int[] startX =  new int[]{148,368,258,-27,71};
	int[] startY = new int[]{193,189,185,183,186};
	
	
	// LIBGDX DRAWING OBJECTS
	OrthographicCamera camera;
	SpriteBatch batch;
	
	// TEXTURES AND IMAGES
	Texture bgTexture, portasinTexture, portadesTexture,
	arrowTexture;
	/**
	 * Index 0 is a fixed, non-draggable image; indices 1 to 5 are Piece instances created in
	 * show().
	 */
	Image[] pieces = new Image[6];
	Texture[] pieceTextures = new Texture[6];
	Image bgImage, portasinImage, portadesImage,
	arrowImage;
	// other
	int placedCount = 0;
	
	/**
	 * Stage-space centre of the last filled slot, where render() draws the sparkles every frame.
	 */
	float sparkleX = 0, sparkleY =0;
	public ParticleEffect sparkles;
	
	//-------------------------------------------------------------------------- CONSTRUCTOR
	public SceneTwenty(){
		// The constructor's setup() call resets placedCount to zero.
		setup();
	}

	//-------------------------------------------------------------------------- CHECK PIECE
	private boolean isInSlot(int index){
		// A drop counts when both axes lie within tolerance of the slot, bounds included; for
		// piece 1 (slot 192, 354) x must be 162 to 222 and y 324 to 384.
		if( pieces[index].getX() > slotX[index-1]+tolerance || 
			pieces[index].getX() < slotX[index-1]-tolerance ||
			pieces[index].getY() > slotY[index-1]+tolerance ||
			pieces[index].getY() < slotY[index-1]-tolerance
		) return false;
		else return true;
	}
	
	//-------------------------------------------------------------------------- SHOW ENDING
	private void showEnding(){
		// activate and make fully transparent the arrow image
		stage.addActor(arrowImage);
		// Alpha starts at 0 so the opacity tween below fades the arrow in from invisible.
		arrowImage.setColor(1, 1, 1, 0);
		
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
				// Removing the listener first stops a second tap from requesting another scene
				// change.
				arrowImage.removeListener(this);
				SoundManager.getInstance().playSteps(); 
				// sceneId+1 moves to scene 21.
				SceneManager.getInstance().changeScreen(SceneTwenty.this, sceneId+1);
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
		// Resetting the count lets the placement order restart from piece 1.
		placedCount = 0;
	}

	//-------------------------------------------------------------------------- DISPOSE
	@Override
	public void dispose(){
		super.dispose();
		GameUtils.disposeSafely(batch);
		
		GameUtils.disposeSafely(portasinTexture);
		GameUtils.disposeSafely(portadesTexture);
		GameUtils.disposeSafely(bgTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		// Frees all six piece textures loaded in show().
		for(Texture t:pieceTextures)
			GameUtils.disposeSafely(t);
		
		GameUtils.disposeSafely(sparkles);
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
		// Capping the step at 1/30 s keeps a long frame, say 0.1 s, from moving actors more than
		// 0.033 s' worth.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f)); // act
		
		batch.begin();
		
		stage.draw();
		
		batch.end();
		
		// The sparkles are drawn in a separate pass after the stage, so they appear above every
		// actor, using the same 480x800 camera projection as the stage coordinates.
		batch.begin();	
		sparkles.setPosition(sparkleX, sparkleY);
		sparkles.draw(batch, delta);
		batch.end();
		
		// BACK BUTTON
		if(Gdx.input.isKeyPressed(Input.Keys.BACK)){
			// -1 is the target passed to the scene manager when the back key is held.
			SceneManager.getInstance().changeScreen(SceneTwenty.this, -1);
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
		// All positions in this file are in this fixed 480x800 space, stretched to the window.
		stage = new Stage(new StretchViewport(480, 800)); // Use a fixed viewport that stretches on resize.
		// The stage must receive input, or no piece or arrow listener would fire.
		Gdx.input.setInputProcessor(stage);	// input processor for stage
		batch = new SpriteBatch();	// scene batch
		
		// set up SLOTS ICONS
		SlotMachine.getInstance().setUp(stage, this, sceneId);
		
		bgTexture = new Texture(Gdx.files.internal("data/scene20a/bg.jpg"));	// bg
		bgImage = new Image(bgTexture);
		// Aligns the background's top edge with the top of the 800-unit view.
		bgImage.setPosition(0, 800-bgImage.getHeight());
		stage.addActor(bgImage);
		
		portasinTexture = new Texture(Gdx.files.internal("data/scene20a/portasin.jpg"));	// left door
		portasinImage = new Image(portasinTexture);
		portasinImage.setPosition(173, 307);
		// Left door scales around its left edge and the right door around its right edge, so the
		// x-scale tween later shrinks each toward its outer side.
		portasinImage.setOrigin(0, 0);
		stage.addActor(portasinImage);
		portadesTexture = new Texture(Gdx.files.internal("data/scene20a/portades.jpg"));	// right door
		portadesImage = new Image(portadesTexture);
		portadesImage.setPosition(256, 307);
		portadesImage.setOrigin(portadesImage.getWidth(), 0);
		stage.addActor(portadesImage);
		
		for(int i=0; i<pieces.length; i++){
			// Texture files are named by index, so piece 3 loads "3.png" and starts at startX[2],
			// startY[2], that is (258, 185).
			pieceTextures[i] = new Texture(Gdx.files.internal("data/scene20a/"+i+".png"));	// piece
			if(i==0){
				pieces[i] = new Image(pieceTextures[i]);
				pieces[i].setPosition(235,470);
			}else{
				pieces[i] = new Piece(pieceTextures[i], i);
				pieces[i].setPosition(startX[i-1],startY[i-1]);
			}
			stage.addActor(pieces[i]);
		}
		
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrowImage = new Image(arrowTexture);
		
		arrowImage.setPosition(221,423);
		GameUtils.setOriginCenter(arrowImage);
		
		sparkles = new ParticleEffect();
		// The second file handle is the directory the effect's images are loaded from.
		sparkles.load(Gdx.files.internal("data/particle/contatto.p"), Gdx.files.internal("data/particle"));
	}
	/**
	 * Inner class so its listener can read and update the scene's placedCount, slot arrays, pieces
	 * and tweenManager.
	 */
	class Piece extends Image{
		/**
		 * Set while the piece tweens back to its start; a drop during that time is rejected.
		 */
		boolean returning = false;
		
		Piece(Texture t, final int index){
			super(t);
	
			addListener(new InputListener(){
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					// Returning true for the first pointer claims the touch so drag and release
					// events reach this listener; other pointers are ignored.
					return pointer == 0; // only the first pointer
				}
	
			
				@Override
				public void touchDragged (InputEvent event, float x, float y, int pointer) {
					// Centres the piece under the finger in stage coordinates.
					if(pointer==0) // only dragging with the first pointer
						setPosition(event.getStageX() - getWidth() / 2, event.getStageY() - getHeight() / 2);
				}
	
				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
					if(pointer==0){
						// Accepted only if every lower-indexed piece is placed, the drop is within
						// tolerance, and no return is running; piece 2 dropped first fails because
						// placedCount is 0, not 1.
						if(placedCount == index-1 && isInSlot(index) && !returning){
							// Disabling touch locks a placed piece so it can no longer be dragged.
							setTouchable(Touchable.disabled);
							SoundManager.getInstance().playMetalClick2();
							
							// Sparkles go to the slot centre: for piece 1 at (192, 354), x is 192
							// plus half its width.
							sparkleX = slotX[index-1]+pieces[index].getWidth()/2;
			    			sparkleY = slotY[index-1]+pieces[index].getHeight()/2;
					    	sparkles.getEmitters().get(0).start();
					    	
							// Snaps the piece exactly onto its slot so small offsets within
							// tolerance vanish.
							setX(slotX[index-1]);
							setY(slotY[index-1]);
							
							Timeline
							.createSequence()
							.beginSequence()
								.push(Tween.to(pieces[index], 3, .5f).
										target(.95f,.95f).ease(Sine.IN_OUT))	// ... a tween that changes the piece scale
								.push(Tween.to(pieces[index], 3, .5f).
										target(1,1).ease(Sine.IN_OUT))	// ... a tween that changes the piece scale
							.end()
							.start(tweenManager);
							
							// Raising the count unlocks the next index for placement.
							placedCount++;
							
							// Five is the number of draggable pieces, so this branch runs once, on
							// the last correct drop.
							if(placedCount == 5){
								// all pieces placed
								SoundManager.getInstance().playBells();
								// hide pieces
								Timeline timeline = Timeline.createSequence().beginParallel();
								// The loop includes piece 0, so all six pieces fade to zero
								// opacity together and none can be touched.
								for(int i=0; i<pieces.length; i++){
									// block pieces
									pieces[i].setTouchable(Touchable.disabled);
									timeline.push(Tween.to(pieces[i], 5, 2.5f).target(0).ease(Sine.IN_OUT));
								}
								
								// The callback fires once the parallel fade ends, chaining the
								// door opening after it.
								timeline.end()
									.setCallback(new TweenListener() {
										@Override
										public void onTweenEvent(int type, BaseTween<?> source) {
											SoundManager.getInstance().playDoorOpen();
											
											// open the doors
											Timeline.createSequence().beginParallel()
											.push(Tween.to(portasinImage, 3, 3f)
													.target(.05f,1).ease(Sine.IN_OUT))
											.push(Tween.to(portadesImage, 3, 3f)
													.target(.05f,1).ease(Sine.IN_OUT))
															
											.end()
											// if checks out, start puzzle ending
											.setCallback(new TweenListener() {
												@Override
												public void onTweenEvent(int type, BaseTween<?> source) { 
													// The arrow appears only after both doors finish
													// shrinking to 5% width.
													showEnding();
												}
											})
											.start(tweenManager);
										}
									})
								.start(tweenManager);
							}
						}else{
							returning = true;
							SoundManager.getInstance().playError();
							// Tweens the piece's position back to its start over one second.
							Timeline
							.createSequence()
							.beginSequence()
								.push(Tween.to(pieces[index], 1, 1).
										target(startX[index-1],startY[index-1]).ease(Sine.IN_OUT))
							.end()
							.setCallback(new TweenListener() {
								@Override
								public void onTweenEvent(int type, BaseTween<?> source) { 
									// Clearing the flag only when the tween ends allows the piece
									// to be placed again.
									returning = false;
								}
							})
							.start(tweenManager);
						}
					}
				}
			});
	
			
		}
	}
}
