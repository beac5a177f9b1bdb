/*
 * Runs a drag-and-drop puzzle scene in which six pieces start in a row and each must be dropped
 * onto the one of six slots that solution assigns to it. Each drop goes through onPieceDropped. It
 * either snaps the piece into a free slot within slotSize of where it landed or tweens it back to
 * its start, and records the result in placed. checkSolved then compares placed with solution;
 * once all six match, it disables the pieces, tweens the door and calls showExit, whose arrow
 * leads to scene sceneId + 1. show must run before render, because it builds the camera, batch,
 * stage, actors and particle effect that render uses.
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

public class ScenePiecePuzzle extends BaseScene {

	// actors
	Image background;
	Image door;
	Image arrow;

	// textures
	Texture backgroundTexture;
	Texture doorTexture;
	Texture arrowTexture;

	// scene settings
	int sceneId = 17;

	// puzzle
	int slotSize = 20;
	/**
	 * Piece actors, indexed the same way as startX, startY, slotX, slotY, solution and placed;
	 * show fills them in.
	 */
	Image[] pieces = new Image[6];
	Texture[] pieceTextures = new Texture[6];

	/**
	 * Holds the slot each piece sits in, or -1 when the piece is off the board; show resets every
	 * entry to -1, so a piece that never landed never counts as solved.
	 */
	int placed[] = new int[6];

	/**
	 * slotX and slotY give the lower-left corner each slot snaps a piece to: slots 0 to 2 form the
	 * left column at x 30 and slots 3 to 5 the right column at x 340, top to bottom.
	 */
	float slotX[] = new float[] { 30, 30, 30, 340, 340, 340 }; // x
	/**
	 * Pieces start in a row 75 units apart at y 200, and a rejected piece is tweened back to this
	 * spot.
	 */
	float startX[] = new float[] { 0, 75, 150, 225, 300, 375 }; // x

	float slotY[] = new float[] { 631, 537, 428, 631, 537, 428 }; // y
	float startY[] = new float[] { 200, 200, 200, 200, 200, 200 }; // y

	/**
	 * Piece i is solved when placed[i] equals solution[i]; for example, piece 1 belongs in slot 3,
	 * the top of the right column at (340, 631).
	 */
	int[] solution = new int[] { 0, 3, 1, 4, 2, 5 }; // slot expected for each piece

	// animation
	public ParticleEffect particles;

	// gdx
	SpriteBatch batch;
	OrthographicCamera camera;

	public ScenePiecePuzzle() {
		setup();
	}

	/**
	 * An Image that follows the first pointer while dragged and reports its index on release;
	 * touchDown returns true only for pointer 0, so scene2d delivers the later drag and up events
	 * of that pointer to this listener.
	 */
	class DraggablePiece extends Image {
		DraggablePiece(Texture texture, final int index) {
			super(texture);

			addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent e, float x, float y, int p, int b) {
					return p == 0;
				}

				@Override
				public void touchDragged(InputEvent e, float x, float y, int p) {
					// Centres the piece on the touch point in stage coordinates, so its lower-left
					// corner trails the finger by half its size.
					if (p == 0)
						setPosition(e.getStageX() - getWidth() / 2, e.getStageY() - getHeight() / 2);
				}

				@Override
				public void touchUp(InputEvent e, float x, float y, int p, int b) {
					if (p == 0)
						onPieceDropped(index);
				}
			});
		}
	}

	// snap a dropped piece into a free slot or send it back to its start
	private void onPieceDropped(int i) {

		// A drop hits a slot when the piece's lower-left corner lies strictly within slotSize of
		// the slot corner on both axes; e.g. slot 0 at (30, 631) accepts x between 10 and 50 and y
		// between 611 and 651, exclusive.
		boolean sendBack = true;
		for (int j = 0; j < slotX.length; j++) {
			if (pieces[i].getX() > slotX[j] - slotSize && pieces[i].getX() < slotX[j] + slotSize && pieces[i].getY() > slotY[j] - slotSize
					&& pieces[i].getY() < slotY[j] + slotSize) {

				boolean occupied = false;

				for (int k = 0; k < placed.length; k++) {
					// Skips the dropped piece itself, so dropping a piece back onto the slot it
					// already holds is still allowed.
					if (k != i && placed[k] == j)
						occupied = true;
				}

				// not occupied
				if (!occupied) {
					SoundManager.getInstance().playHook();
					sendBack = false;
					placed[i] = j;
					pieces[i].setPosition(slotX[j], slotY[j]);
					// check placed
					if (solution[i] == placed[i]) {
						// start particles
						particles.setPosition(pieces[i].getX() + pieces[i].getWidth() / 2, pieces[i].getY() + pieces[i].getHeight() / 2);
						// The burst only plays when this is the piece's correct slot; a free but
						// wrong slot still snaps the piece and records it, just without particles.
						particles.start();
					}
				}
			}

		}
		// Reached when no slot was in range or every slot in range was held by another piece; the
		// piece tweens back to startX/startY over one second and is marked off the board.
		if (sendBack) {
			SoundManager.getInstance().playError();
			Timeline.createSequence().beginSequence().push(Tween.to(pieces[i], 1, 1).target(startX[i], startY[i]).ease(Linear.INOUT)).end().start(tweenManager);
			placed[i] = -1;
		}
		// Runs after every drop, whether it hit a slot or not.
		checkSolved();
	}

	private void checkSolved() {
		boolean solved = true;
		for (int i = 0; i < solution.length; i++) {
			if (solution[i] != placed[i])
				solved = false;
		}

		// Any piece still at -1 or in a wrong slot fails the check; on success the pieces lose
		// touch so the finished puzzle can't be undone.
		if (solved) {
			// disable puzzle
			for (Image piece : pieces)
				piece.setTouchable(Touchable.disabled);

			SoundManager.getInstance().playDoorOpen();

			// open the door
			Timeline.createSequence().beginSequence().push(Tween.to(door, 3, 3).target(0.05f, 1).ease(Linear.INOUT)).end().setCallback(new TweenListener() {

				@Override
				public void onTweenEvent(int type, BaseTween<?> source) {
					// The timeline callback fires once the door tween completes, so the exit arrow
					// only appears after the door has finished moving.
					showExit();
				}
			}).start(tweenManager);
		}
	}

	private void showExit() {

		// show creates the arrow but leaves it off the stage, so it can't be seen or clicked until
		// this point.
		stage.addActor(arrow);
		// animate
		arrow.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(arrow, 5, 2).target(1).ease(Linear.INOUT)).end().setCallback(new TweenListener() {

			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {
			}
		}).start(tweenManager);
		// The listener removes itself on the first click, so a second tap can't ask SceneManager
		// to change screens again.
		arrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				arrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(ScenePiecePuzzle.this, sceneId + 1);
			}
		});
		// Loops forever, tweening the arrow to 0.9, 0.9 and back to 1, 1 in steps of 0.7 seconds.
		Timeline.createSequence().beginSequence().push(Tween.to(arrow, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(arrow, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0).start(tweenManager);
	}

	// methods

	@Override
	public void setup() {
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
		for (Texture t : pieceTextures) {
			GameUtils.disposeSafely(t);
		}
		GameUtils.disposeSafely(particles);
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

		// Stage time is capped at 1/30 s per frame so a long frame can't jump actions forward,
		// while the tween manager above gets the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
		// draw particles
		batch.begin();
		// Drawn in a second batch pass after the stage, so the particles appear on top of every
		// actor.
		particles.draw(batch, delta);
		batch.end();
		// stop on back
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			// The Back key leaves the scene, passing -1 to SceneManager as the target.
			SceneManager.getInstance().changeScreen(this, -1);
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
		// Actors added earlier are drawn beneath later ones, so the background goes first, then
		// the door, then the pieces.
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		// slot machine
		SlotMachine.getInstance().setUp(stage, this, sceneId);
		// bg
		backgroundTexture = new Texture(Gdx.files.internal("data/scene17a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit-high view.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// door
		doorTexture = new Texture(Gdx.files.internal("data/scene17a/porta.png"));
		door = new Image(doorTexture);
		door.setPosition(104, 343);
		stage.addActor(door);

		// pieces
		for (int i = 0; i < pieces.length; i++) {
			pieceTextures[i] = new Texture(Gdx.files.internal("data/scene17a/" + i + ".png"));
			pieces[i] = new DraggablePiece(pieceTextures[i], i);
			pieces[i].setPosition(startX[i], startY[i]);
			placed[i] = -1;
			stage.addActor(pieces[i]);
		}

		// arrow
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrow = new Image(arrowTexture);
		// The arrow is positioned here but stays off the stage until showExit adds it.
		arrow.setPosition(185, 474);
		GameUtils.setOriginCenter(arrow);

		// particle
		particles = new ParticleEffect();
		// The effect file is loaded first, and the images it names are then looked up in the
		// data/particle directory.
		particles.load(Gdx.files.internal("data/particle/contatto.p"), Gdx.files.internal("data/particle"));
	}

}
