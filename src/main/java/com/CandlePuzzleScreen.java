/*
 * Runs a drag-and-drop puzzle in which seven candle images, cut from one horizontal strip, are
 * dragged onto four fixed slots. show() builds the stage and must run before render(), which each
 * frame advances the tween manager, the stage and the contact particle effect. Each drop reported
 * by the nested drag class goes to placeCandle, which either snaps the candle to a free slot or
 * tweens it home, records the outcome in placedSlots, and then calls checkSolution to compare that
 * array with solution. A full match locks the candles and animates them and the door, and only
 * then shows the exit arrow that leads to scene sceneId + 1.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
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

public class CandlePuzzleScreen extends BaseScene {

	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;

	OrthographicCamera camera;

	Image arrow;
	Texture arrowTexture;

	Texture candlesTexture;
	TextureRegion[] candleRegions;

	// Porta
	Image doorImage;
	Texture doorTexture;

	public ParticleEffect contactEffect;

	int sceneId = 37;
	/**
	 * Half-width in pixels of the square drop zone around each slot corner. Slot 0 at (237, 545)
	 * accepts a candle whose lower-left corner lies strictly between 217 and 257 on x and between
	 * 525 and 565 on y.
	 */
	int tolerance = 20;

	// Draggable candles
	Image[] candles = new Image[7];

	/**
	 * Indexed by candle, each entry holds the slot id that candle occupies; show() sets every
	 * entry to -1, so each showing starts with no candle placed.
	 */
	int[] placedSlots = new int[7]; // -1 = non piazzata

	/**
	 * Parallel with slotY: slot i sits at (slotX[i], slotY[i]), so both arrays must keep the same
	 * length, the one placeCandle loops over.
	 */
	float slotX[] = { 237, 345, 128, 344 };
	/**
	 * Home positions for the seven candles, 60 pixels apart on one row, indexed like candles and
	 * used both for the starting layout and for returning a rejected drop.
	 */
	float candleHomeX[] = { 54, 114, 174, 234, 294, 354, 414 };
	 
	float slotY[] = { 545, 424, 307, 307 };
	float candleHomeY[] = { 184, 184, 184, 184, 184, 184, 184 };

	// sequenza corretta, ogni indice = identificativo slot, non offset
	int[] solution = { 0, -1, 3, 1, -1, -1, 2 };

	// ----------------------------------------------------------
	public CandlePuzzleScreen() {

		// Only BaseScene's reset runs here; the actors themselves are built later in show().
		reset();
	}

	// ----------------------------------------------------------------------------------

	// Candela rilasciata
	private void placeCandle(int index) {

		// Stays true unless a free slot accepts the candle, and so chooses between snapping it and
		// sending it home.
		boolean sendHome = true;

		// Each slot zone is 40 pixels across and the slots are more than 100 pixels apart, so at
		// most one slot can match a given drop.
		for (int i = 0; i < slotX.length; i++) {

			if (candles[index].getX() > slotX[i] - tolerance && candles[index].getX() < slotX[i] + tolerance && candles[index].getY() > slotY[i] - tolerance
			        && candles[index].getY() < slotY[i] + tolerance) {
				// check that slot i is still free

				boolean occupied = false;

				// Scans every candle, this one included, for a claim on slot i, so a candle
				// dropped back onto the slot it already holds finds that slot occupied and goes
				// home.
				for (int slot : placedSlots) {
					if (slot == i) {
						occupied = true;
						break;
					}
				}

				if (!occupied) {

					SoundManager.getInstance().playHook();

					// Recording the slot before checkSolution runs lets the final check see this
					// placement.
					placedSlots[index] = i;
					candles[index].setPosition(slotX[i], slotY[i]);

					// Centres the particle burst on the snapped candle; render() draws the burst
					// over the stage.
					contactEffect.setPosition(candles[index].getX() + candles[index].getWidth() / 2, candles[index].getY() + candles[index].getHeight() / 2);
					contactEffect.start();

					sendHome = false;
				}
			}
		}

		// Torna a casa per errore
		if (sendHome) {

			SoundManager.getInstance().playError();

			// Slides the candle back to its home over one second, while placedSlots is cleared at
			// once, before the tween finishes.
			Timeline.createSequence().beginSequence().push(Tween.to(candles[index], 1, 1.f).target(candleHomeX[index], candleHomeY[index]).ease(Linear.INOUT)).end().start(tweenManager);

			placedSlots[index] = -1;
		}

		// Runs after every drop, successful or not, because sending a candle home can complete a
		// pattern that needs that candle off the board.
		checkSolution();
	}

	private void checkSolution() {

		boolean solved = true;
		// Every candle must match. Entries of -1 in solution require that candle to stay unplaced,
		// so candles 0, 2, 3 and 6 must sit in slots 0, 3, 1 and 2 and the other three must stay
		// at home.
		for (int i = 0; i < solution.length; i++) {
			if (solution[i] != placedSlots[i]) {
				solved = false;
			}
		}

		if (solved) {

			// Disabling touch stops further drags, so neither placeCandle nor this check can run
			// again once the puzzle is solved.
			for (Image candle : candles) {
				candle.setTouchable(Touchable.disabled);

			}

			// A single parallel group tweens all seven candles together, with two two-second
			// tweens per candle.
			Timeline timeline = Timeline.createSequence().beginSequence().beginParallel();

			for (int i = 0; i < candles.length; i++) {

				timeline.push(Tween.to(candles[i], 3, 2f).target(15f, 15f).ease(Linear.INOUT)).push(Tween.to(candles[i], 5, 2f).target(0f).ease(Linear.INOUT));
			}
			timeline.end().end().setCallback(new TweenListener() {
				@Override
				public void onTweenEvent(int type, BaseTween<?> source) {

				}
			}).start(tweenManager);

			SoundManager.getInstance().playDoorOpen();

			// The exit arrow is shown only from this callback, after the four-second door tween
			// ends.
			Timeline.createSequence().beginSequence().push(Tween.to(doorImage, 3, 4f).target(0.05f, 1f).ease(Linear.INOUT)).end().setCallback(new TweenListener() {

				@Override
				public void onTweenEvent(int type, BaseTween<?> source) {

					showExitArrow();
				}
			}).start(tweenManager);
		}
	}

	/**
	 * Adds the arrow to the stage, fades it in over two seconds from the transparent colour set
	 * here, and makes it pulse between 0.9 and 1.0 in a 1.4-second loop that never stops.
	 */
	private void showExitArrow() {

		stage.addActor(arrow);

		arrow.setColor(1, 1, 1, 0);

		Timeline.createSequence().beginSequence().push(Tween.to(arrow, 5, 2f).target(1f).ease(Linear.INOUT)).end().setCallback(new TweenListener() {

			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {

			}
		}).start(tweenManager);
		arrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Removing the listener first means a double tap can request the scene change only
				// once.
				arrow.removeListener(this);

				SoundManager.getInstance().playSteps();

				// Goes to scene 38, one past this scene's id.
				SceneManager.getInstance().changeScreen(CandlePuzzleScreen.this, sceneId + 1);
			}
		});
		// Pulsazione
		Timeline.createSequence().beginSequence().push(Tween.to(arrow, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(arrow, 3, 0.7f).target(1.0f, 1.0f).ease(Linear.INOUT)).end().repeat(Tween.INFINITY, 0f).start(tweenManager);
	}

	@Override
	public void reset() {

		super.reset();
	}

	@Override
	public void dispose() {
		// Frees the batch, the stage, every texture and the particle effect created in show().
		super.dispose();
		GameUtils.disposeSafely(batch);

		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);

		GameUtils.disposeSafely(candlesTexture);
		GameUtils.disposeSafely(contactEffect);
	}

	// Dragging class
	class DraggableCandle extends Image {
		/**
		 * candleIndex ties this image to its entries in candles, placedSlots and the two home
		 * arrays.
		 */
		DraggableCandle(Drawable drawable, final int candleIndex) {
			super(drawable);
			addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

					// Accepting only the first pointer makes the stage route that pointer's drag
					// and release to this listener, while touches from other fingers are refused.
					if (pointer == 0)
						return true;
					else
						return false;
				}

				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					// Centres the candle under the finger in stage coordinates, so the lower-left
					// corner that placeCandle tests lies half a candle below and to the left of
					// the touch.
					if (pointer == 0)
						setPosition(event.getStageX() - getWidth() / 2, event.getStageY() - getHeight() / 2);
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					if (pointer == 0) {

						// A drop is judged only on release.
						placeCandle(candleIndex);
					}

				}
			});
		}
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void render(float delta) {

		// Clear the screen with black
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (tweenManager != null) {
			tweenManager.update(delta);
		}

		camera.update();

		batch.setProjectionMatrix(camera.combined);

		// Caps the step at 1/30 s, so a 0.1-second hitch advances the actors by only about 0.033
		// s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();

		stage.draw();

		batch.end();

		batch.begin();

		// Draw other sprites

		contactEffect.draw(batch, delta);

		batch.end();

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

		camera = new OrthographicCamera();
		// Camera and stage share a fixed 480 by 800 coordinate space that the stretch viewport
		// scales to any window, so every position in this class is in those units.
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));
		// Routing input to the stage is what lets the candle and arrow listeners receive touches.
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SlotMachine.getInstance().setUp(stage, this, sceneId);

		backgroundTexture = new Texture(Gdx.files.internal("data/scene37a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit space; an image 700 units
		// high would sit at y 100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		doorTexture = new Texture(Gdx.files.internal("data/scene37a/porta.jpg"));
		doorImage = new Image(doorTexture);
		doorImage.setPosition(88, 290);
		stage.addActor(doorImage);

		candlesTexture = new Texture(Gdx.files.internal("data/scene37a/candles.png"));

		// Split horizontal strip into 7 frames
		candleRegions = TextureRegion.split(candlesTexture, candlesTexture.getWidth() / candles.length, candlesTexture.getHeight())[0];

		// The candles are added after the background and the door, so they draw above both.
		for (int i = 0; i < candles.length; i++) {
			candles[i] = new DraggableCandle(new TextureRegionDrawable(candleRegions[i]), i);

			GameUtils.setOriginCenter(candles[i]);
			candles[i].setPosition(candleHomeX[i], candleHomeY[i]);

			// Resetting each entry here is what makes every showing begin with no candle placed.
			placedSlots[i] = -1;
			stage.addActor(candles[i]);
		}

		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrow = new Image(arrowTexture);

		// The arrow is only prepared here; showExitArrow is what adds it to the stage.
		arrow.setPosition(217, 369);
		GameUtils.setOriginCenter(arrow);

		// The effect stays idle until placeCandle positions and starts it.
		contactEffect = new ParticleEffect();
		// Effetto contatto
		// Load particle effect
		contactEffect.load(Gdx.files.internal("data/particle/contatto.p"), Gdx.files.internal("data/particle"));
	}

}
