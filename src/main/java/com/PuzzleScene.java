/*
 * Runs a drag-and-drop puzzle of six pieces that are accepted only in index order 0 to 5, each
 * snapping to its target once it is dropped within tolerance pixels. The shared counter nextPiece
 * picks the one piece whose release is checked. After the sixth piece the pieces fade, the door
 * tween plays and showArrow adds an arrow leading to scene 50. Each frame, render also slides the
 * giara image sideways by GameUtils.getAccelX, clamped to a fixed range. show must run before
 * render, which depends on the actors and batch it creates.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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

public class PuzzleScene extends BaseScene {
	
	/**
	 * An Image whose listener follows pointer 0 while dragging and tests placement on release,
	 * using the scene's arrays through the enclosing instance.
	 */
	class DraggablePiece extends Image {
		DraggablePiece(Texture texture, final int index) {
			super(texture);
			
			this.addListener(new InputListener() {
				// Returning true for pointer 0 claims the touch, so scene2d sends the later
				// touchDragged and touchUp calls to this listener; touches from other pointers are
				// refused.
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			        if (pointer != 0)
			        	return false;
			        return true;
			     }
				
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
			        if (pointer != 0)
			        	return;
			        // Centres the piece under the finger in stage coordinates: a 100x80 piece
			        // dragged to (240, 400) moves to (190, 360).
			        setPosition(event.getStageX() - getWidth()/2, event.getStageY() - getHeight()/2);
			     }
				
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					if (pointer != 0)
			        	return;
					
					// A piece dropped out of turn stays wherever it was released, with no snap and
					// no sound.
					if(nextPiece != index)
						return;
					
					if(isPieceInPlace(index)) {
						// Disabling touch stops a snapped piece from being dragged again, so
						// nextPiece rises once per piece.
						setTouchable(Touchable.disabled);
						
						SoundManager.getInstance().playMetalClick2();
						setX(targetX[index]);
						setY(targetY[index]);
						
						// A one-second type-3 pulse, down to (0.95, 0.95) and back to (1.0, 1.0),
						// played once.
						Timeline.createSequence().beginSequence().push(Tween.to(pieces[index], 3, 0.5f)
								.target(0.95f, 0.95f)
								.ease(Linear.INOUT))
								.push(Tween.to(pieces[index], 3, 0.5f)
								.target(1.0f, 1.0f)
								.ease(Linear.INOUT)).end().start(tweenManager);
						
						nextPiece += 1;
						
						// 6 matches the length of pieces; the chain then runs the 2.5-second
						// parallel fade, the 3-second door tween toward (0.05, 1.0), and showArrow
						// inside the last callback.
						if(nextPiece == 6) {
							SoundManager.getInstance().playBells();
							
							Timeline disappear = Timeline.createSequence().beginParallel();
							for(int j = 0; j< pieces.length; j++) {
								pieces[j].setTouchable(Touchable.disabled);
								disappear.push(Tween.to(pieces[j], 5, 2.5f).target(0.0f).ease(Linear.INOUT));
							}
							
							disappear.end().setCallback(
									new TweenListener() {
										public void onTweenEvent(int type, BaseTween<?> source) {
											SoundManager.getInstance().playDoorOpen();
											
											Timeline.createSequence().beginSequence().push(
													Tween.to(door, 3, 3.0f)
													.target(0.05f, 1.0f)
													.ease(Linear.INOUT))
											.end().setCallback(new TweenListener() {
												public void onTweenEvent(int type, BaseTween<?> source) {
													showArrow();
												}
											}).start(tweenManager);									
										}
									}).start(tweenManager);
									
						}
					}
				}
				
			});
		}
	}
	
	int sceneId = 49;
	
	OrthographicCamera camera;
	
	SpriteBatch batch;
	
	Image background;
	Texture backgroundTexture;

	Image arrow;
	Texture arrowTexture;
	
	Image giara;
	Texture giaraTexture;
	
	Image door;
	Texture doorTexture;
	
	/**
	 * Pixels allowed on each side of a target, inclusive: with target x 208, any x from 178 to 238
	 * passes.
	 */
	int tolerance = 30;
	
	/**
	 * Indexed by piece number; each array needs six entries to match pieces and the textures 0.png
	 * to 5.png.
	 */
	int targetX[] = {208, 200, 86, 259, 196, 245};
	int targetY[] = {663, 525, 476, 474, 233, 233};
	int startX[] = {37, -57, 31, -31, 48, 45};
	int startY[] = {207, 201, 276, 221, 194, 194};
	
	Image[] pieces = new Image[6];
	Texture[] pieceTextures = new Texture[6];
	
	/**
	 * Index of the only piece whose release is tested; reaching 6 means the puzzle is solved.
	 */
	int nextPiece = 0;
	
	public PuzzleScene() {
		super();
		setup();
	}
	
	/**
	 * Tests the actor's lower-left corner against a box on both axes: piece 0 at (230, 650) passes
	 * against (208, 663), while at (239, 650) it fails.
	 */
	private boolean isPieceInPlace(int id) {
		if( !(pieces[id].getX() > targetX[id]+tolerance) &&
				!(pieces[id].getX() < targetX[id]-tolerance) &&
				!(pieces[id].getY() > targetY[id]+tolerance) &&
				!(pieces[id].getY() < targetY[id]-tolerance) ) {
			return true;
		}
		
		return false;
	}

	/**
	 * Called only from the callback that ends the door tween, so the arrow appears after the whole
	 * solve sequence.
	 */
	private void showArrow() {
		stage.addActor(arrow);
		arrow.setColor(1,1,1,0);
		
		Timeline.createSequence().beginSequence()
		.push(Tween.to(arrow, 5, 2.0f)
				.target(1.0f)
				.ease(Linear.INOUT))
		.end().setCallback(new TweenListener() {
			public void onTweenEvent(int type, BaseTween<?> source) {
			}
		}).start(tweenManager);
		
		arrow.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				arrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(PuzzleScene.this, sceneId + 1);
			}
		});
		
		Timeline.createSequence().beginSequence().push(Tween.to(arrow, 3, 0.7f)
				.target(0.9f, 0.9f)
				.ease(Linear.INOUT))
				.push(Tween.to(arrow, 3, 0.7f)
				.target(1.0f, 1.0f)
				.ease(Linear.INOUT))
				.end().repeat(Tween.INFINITY, 0.0f).start(tweenManager);
	}
	
	public void setup() {
		// The constructor is the only caller shown, so the counter starts at 0 before
		// BaseScene.setup runs.
		nextPiece = 0;
		
		super.setup();
	}

	
	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(giaraTexture);
		
		for(Texture t : pieceTextures)
			GameUtils.disposeSafely(t);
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
		
		if (tweenManager != null)
			tweenManager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		
		batch.begin();

		stage.draw();

		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			SceneManager.getInstance().changeScreen(this, -1);
		}
		
		// The step is scaled by 1/64 and not by frame time: an accelerometer x of 3.2 moves the
		// image left 0.05 px each frame.
		float newX = giara.getX()-GameUtils.getAccelX()/64.0f;
		
		float leftLimit = -82;
		float rightLimit = 484;
		
		// Clamps x to the range -82 to 484, letting the image slide partly off either edge of the
		// 480-wide view.
		newX = (newX > rightLimit) ? rightLimit : newX;
		newX = (newX < leftLimit) ? leftLimit : newX;
		
		giara.setPosition(newX, giara.getY());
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

		backgroundTexture = new Texture(Gdx.files.internal("data/scene49a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		doorTexture = new Texture(Gdx.files.internal("data/scene49a/porta.jpg"));
		door = new Image(doorTexture);
		door.setPosition(135, 286);
		
		stage.addActor(door);
		
		// Pieces are added before the giara, so the giara draws over them and takes touches first
		// where they overlap.
		for(int i = 0; i < pieces.length; i++) {
			pieceTextures[i] = new Texture(Gdx.files.internal("data/scene49a/"+i+".png"));
			pieces[i] = new DraggablePiece(pieceTextures[i], i);
			
			pieces[i].setPosition(startX[i], startY[i]);
			stage.addActor(pieces[i]);
		}
		
		giaraTexture = new Texture(Gdx.files.internal("data/scene49a/giara.png"));
		
		giara = new Image(giaraTexture);
		giara.setPosition(7, 188);
		stage.addActor(giara);
		
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png")); 
		
		arrow = new Image(arrowTexture);
		// The arrow is only positioned here; showArrow adds it to the stage.
		arrow.setPosition(217, 437);
		GameUtils.setOriginCenter(arrow);
	}
}
