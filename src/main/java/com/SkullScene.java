package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Puzzle scene where skulls are dragged onto the door. Door and skulls fade
 * out once every skull is in place.
 */
public class SkullScene extends BaseScene {

	/** Current scene ID */
	int sceneId = 62;

	Image background;
	Texture backgroundTexture;

	SpriteBatch batch;
	OrthographicCamera camera;

	boolean done = false;

	/** Image shown when the puzzle is solved */
	Image moreComingImage;
	/** Texture of the image shown when the puzzle is solved */
	Texture moreComingTexture;

	/** Door image */
	Image doorImage;
	/** Door texture */
	Texture doorTexture;
	/** Skull regions */
	TextureRegion[] skullRegions;
	/** Skull texture */
	Texture skullTexture;

	Texture extraTexture;

	/** Tolerance of alignment to puzzle target positions */
	int tolerance = 15;
	/** Skull array */
	Image[] skulls = new Image[4];

	boolean ready = false;

	/*
	 * Target positions, reached when a skull is aligned with the door
	 */
	int[] targetX = { 324, 96, 62, 367 };
	int[] targetY = { 653, 653, 265, 268 };

	/*
	 * Initial position of skulls in startup
	 */
	int[] startX = { 23, 143, 263, 383 };
	int[] startY = { 178, 178, 178, 178 };

	/** Door nub ticks */
	int ticks = 0;
	/** Tracking placed skulls */
	boolean[] placed = new boolean[4];

	/*
	 * Door tick (modulo 24) at which each skull can be placed
	 */
	int[] phases = { 2, 22, 15, 9 };

	/**
	 * Indicates that skull is aligned to target position and phase
	 * 
	 * @param i
	 *            Index of item
	 * @return TRUE aligned
	 */
	private boolean isAligned(int i) {
		// A skull counts as aligned only when both coordinates are within tolerance of its target
		// and the door tick matches its phase. For skull 0 that means x in 309..339, y in
		// 638..668, and ticks of 2, 26, 50 and so on.
		return !(skulls[i].getX() > targetX[i] + tolerance)
				&& !(skulls[i].getX() < targetX[i] - tolerance)
				&& !(skulls[i].getY() > targetY[i] + tolerance)
				&& !(skulls[i].getY() < targetY[i] - tolerance) && (ticks % 24 == phases[i]);
	}

	/**
	 * Constructor of the scene
	 */
	public SkullScene() {
		// Reset the scene
		reset();
	}

	/**
	 * Fades in the closing image and pulses it in a loop
	 */
	private void showMoreComing() {

		// Show image
		stage.addActor(moreComingImage);
		// Alpha starts at zero so the image begins invisible.
		moreComingImage.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(moreComingImage, 5, 2f).target(1f).ease(Linear.INOUT)).end()
				.setCallback(new TweenListener() {
					@Override
					public void onTweenEvent(int type, BaseTween<?> source) {
					}
				}).start(tweenManager);

		// Unlocks scenes up to id 63.
		SceneManager.getInstance().unlockUpTo(sceneId + 1);

		// Pulses the image
		Timeline.createSequence().beginSequence()
				.push(Tween.to(moreComingImage, 3, 2f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(moreComingImage, 3, 2f).target(1f, 1f).ease(Linear.INOUT))
				.end().repeat(Tween.INFINITY, 0f).start(tweenManager);

	}

	@Override
	public void reset() {
		ticks = 0;
		super.reset();
	}

	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(extraTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(moreComingTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(skullTexture);
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (tweenManager != null) {
			tweenManager.update(delta);
		}
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Caps the stage step at 1/30 s, so a long frame cannot advance actor actions further than
		// that.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// Back button leaves the scene
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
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

		// Background camera initialization
		camera = new OrthographicCamera();
		// Matches the 480 by 800 virtual size of the stage viewport.
		camera.setToOrtho(false, 480, 800);

		// Initialize stage
		stage = new Stage(new StretchViewport(480, 800));
		// The stage becomes the input processor so actor listeners receive touches.
		Gdx.input.setInputProcessor(stage);

		// Create a sprite batch
		batch = new SpriteBatch();

		SlotMachine.getInstance().setUp(stage, this, sceneId);

		backgroundTexture = new Texture(Gdx.files.internal("data/scene62a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the top edge of the background with the top of the 800 high view.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// Initialize door
		doorTexture = new Texture(Gdx.files.internal("data/scene62a/porta.png"));
		doorImage = new Image(doorTexture);
		doorImage.setPosition(52, 292);
		GameUtils.setOriginCenter(doorImage);
		stage.addActor(doorImage);
		doorImage.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Play rotation audio
				SoundManager.getInstance().playWheel2();

				// Count ticks for advancing door knob
				ticks++;

				// The value passed is -ticks * 15, so 24 ticks add up to 360. A tick count
				// therefore means the same as its value modulo 24, which is what phases uses.
				// Example: ticks 3 gives -3 * 360 / 24 = -45.
				Tween.to(doorImage, 4, 0.5f)
						.target(-ticks * 360 / 24).ease(Linear.INOUT)
						.start(tweenManager);

			}

		});

		// Initialize skulls
		skullTexture = new Texture(Gdx.files.internal("data/scene62a/teschi.png"));
		// The sheet is cut into four equal columns of one row, and region i belongs to skull i.
		skullRegions = TextureRegion.split(skullTexture,
				skullTexture.getWidth() / 4, skullTexture.getHeight())[0];

		for (int i = 0; i < skulls.length; ++i) {

			placed[i] = false;
			skulls[i] = new SkullActor(new TextureRegionDrawable(
					skullRegions[i]), i);
			GameUtils.setOriginCenter(skulls[i]);
			skulls[i].setPosition(startX[i], startY[i]);
			stage.addActor(skulls[i]);
			// Unplaced skulls start from z-index 12 so they stay above placed ones, which drop to
			// 11.
			skulls[i].setZIndex(i + 12);

		}

		// Initialize closing image

		moreComingTexture = new Texture(Gdx.files.internal("data/moreComing.png"));
		moreComingImage = new Image(moreComingTexture);
		moreComingImage.setPosition(7, 427);
		GameUtils.setOriginCenter(moreComingImage);

	}

	/**
	 * Draggable skull.
	 */
	class SkullActor extends DraggableImage {

		SkullActor(Drawable drawable, final int index) {
			super(drawable);

			addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					// Returning true only for the first pointer on an unplaced skull lets this
					// listener receive the drag and release that follow. Placed skulls no longer
					// move.
					return pointer == 0 && !SkullScene.this.placed[index];
				}

				// Handle dragged event
				@Override
				public void touchDragged(InputEvent event, float x, float y,
						int pointer) {
					if (pointer == 0 && !SkullScene.this.placed[index]) {
						// Centres the skull on the touch point in stage coordinates.
						setPosition(event.getStageX() - getWidth() / 2, event.getStageY() - getHeight() / 2);
					}
				}

				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					if (pointer == 0 && !SkullScene.this.placed[index]) {
						if (SkullScene.this.isAligned(index)) {
							SoundManager.getInstance().playHook();
							SkullScene.this.skulls[index].setZIndex(11);
							SkullScene.this.placed[index] = true;
							locked = true;
							// Snaps to the exact target so that up to 15 pixels of slack in the
							// drop are not left visible.
							setX(targetX[index]);
							setY(targetY[index]);
							Timeline.createSequence().beginSequence()
									.push(Tween.to(SkullScene.this.skulls[index], 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
									.push(Tween.to(SkullScene.this.skulls[index], 3, 0.5f).target(1f, 1f).ease(Linear.INOUT))
									.end().repeat(Tween.INFINITY, 0f).start(tweenManager);
							// Completion is checked after every successful placement. Only the
							// last placement finds all four set.
							boolean allPlaced = true;
							for (boolean isPlaced : SkullScene.this.placed) {
								if (!isPlaced) {
									allPlaced = false;
									break;
								}
							}

							if (allPlaced) {
								// Once the puzzle is solved, door taps can no longer change ticks.
								SkullScene.this.doorImage.setTouchable(Touchable.disabled);
								SoundManager.getInstance().playBells();
								// Fade out all skulls and the door together
								Timeline fadeOut = Timeline.createSequence().beginParallel();
								for (Image skull : skulls) {
									fadeOut.push(Tween.to(skull, 5, 2.5f).target(0).ease(Linear.INOUT));
								}
								// The closing image appears only after this fade completes.
								fadeOut.push(Tween.to(doorImage, 5, 2.5f).target(0).ease(Linear.INOUT)).end().setCallback(new TweenListener() {
									@Override
									public void onTweenEvent(int type, BaseTween<?> source) {

										showMoreComing();
									}
								}).start(tweenManager);
							}
						} else {

							// Move the skull back to its start position
							Timeline.createSequence().beginSequence()
									.push(Tween.to(SkullScene.this.skulls[index], 1, 1f)
											.target(startX[index], startY[index])
											.ease(Linear.INOUT)).end()
									.start(tweenManager);
						}
					}
				}
			});
		}

	}

}
