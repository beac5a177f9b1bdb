/*
 * Runs a tilt-and-press puzzle. Each press of the button reads the accelerometer, classifies the
 * reading as one of four tilt directions or none, and compares it with the next entry of solution.
 * step counts correct presses: each match lights one more circle, and any miss drops step back to
 * zero. Four matches in a row remove the button and circles, slide the door away and show the exit
 * arrow to scene sceneId + 1. show() builds every actor and the button listener and must run
 * before render(), which advances the tweens and the stage.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class LightPuzzleScreen extends BaseScene {

	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;

	OrthographicCamera camera;

	Texture circleTexture;

	// Lights
	Image lightImage;
	Texture lightTexture;

	Image arrow;
	Texture arrowTexture;

	Image door;
	Texture doorTexture;

	Image button;
	Texture buttonTexture;

	/**
	 * Direction codes are compared only by value. DIR_NONE matches no solution entry, so a reading
	 * that fits no direction always counts as a miss.
	 */
	int DIR_DOWN = 4;
	int DIR_UP = 1;
	int DIR_RIGHT = 2;
	int DIR_NONE = 5;
	int sceneId = 38;

	/**
	 * All DIR_ fields must stay above solution, because Java rejects forward references in field
	 * initializers.
	 */
	int DIR_LEFT = 0;

	/**
	 * One circle per solution entry; circles[step] is lit when entry step is matched.
	 */
	Image[] circles = new Image[4];

	/**
	 * Index of the next solution entry to match, running from 0 to 4. At 4 the button is removed,
	 * so solution is never indexed with that value.
	 */
	int step = 0;

	// Sequenza corretta
	int[] solution = { DIR_RIGHT, DIR_UP, DIR_LEFT, DIR_RIGHT };

	/**
	 * Allowed distance from each ideal reading, passed to GameUtils.isNear for both axes.
	 */
	float tolerance = 3f;

	/**
	 * Positions of the four circles, indexed like circles.
	 */
	float circleX[] = { 157, 202, 251, 297 };
	float circleY[] = { 306, 303, 302, 304 };

	// ----------------------------------------------------------
	public LightPuzzleScreen() {

		// Only BaseScene's reset and the step counter are touched here; show() creates the actors.
		reset();
	}

	/**
	 * Checks left, up, right and down, in that order, against ideal readings of (-10, 0), (0, 10),
	 * (10, 0) and (0, -10), comparing each axis through GameUtils.isNear with tolerance, and
	 * returns DIR_NONE when no pair matches.
	 */
	private int detectDirection() {

		// Logica per riconoscere il movimento verso sinistra
		float accelX = GameUtils.getAccelX(); // orizzontale
		float accelY = GameUtils.getAccelY(); // verticale
		
		if (GameUtils.isNear(-10, accelX, tolerance) && GameUtils.isNear(0, accelY, tolerance)) {

			return DIR_LEFT;
			// Logica per riconoscere il movimento verso l'alto
		} else if (GameUtils.isNear(0, accelX, tolerance) && GameUtils.isNear(10, accelY, tolerance)) {

			return DIR_UP;
			// Logica per riconoscere il movimento verso destra
		} else if (GameUtils.isNear(10, accelX, tolerance) && GameUtils.isNear(0, accelY, tolerance)) {

			return DIR_RIGHT;
			// Logica per riconoscere il movimento verso il basso
		} else if (GameUtils.isNear(0, accelX, tolerance) && GameUtils.isNear(-10, accelY, tolerance)) {

			return DIR_DOWN;
		}

		return DIR_NONE;
	}

	// ---------------------------------------------------------------------------------

	private void showExitArrow() {

		// The arrow joins the stage only now; it fades in from full transparency over two seconds
		// and then pulses in a 1.4-second loop that never stops.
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

				// Goes to scene 39, one past this scene's id.
				SceneManager.getInstance().changeScreen(LightPuzzleScreen.this, sceneId + 1);
			}
		});
		// Pulsazione
		Timeline.createSequence().beginSequence().push(Tween.to(arrow, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(arrow, 3, 0.7f).target(1.0f, 1.0f).ease(Linear.INOUT)).end().repeat(Tween.INFINITY, 0f).start(tweenManager);
	}

	@Override
	public void reset() {
		// Returns step to the first entry of solution before BaseScene's own reset runs.
		step = 0;
		super.reset();
	}

	@Override
	public void dispose() {
		// Frees the batch, the stage and every texture created in show().
		super.dispose();
		GameUtils.disposeSafely(batch);

		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);

		GameUtils.disposeSafely(circleTexture);
		GameUtils.disposeSafely(lightTexture);
		GameUtils.disposeSafely(buttonTexture);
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

		// Caps the step at 1/30 s, so a long frame cannot make the actors jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();

		stage.draw();

		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			SceneManager.getInstance().changeScreen(this, -1);
		}

		// Space shows the exit at once, a shortcut for testing

		if (Gdx.input.isKeyPressed(Keys.SPACE)) {

			showExitArrow();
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
		// Camera and stage share a fixed 480 by 800 space scaled by the stretch viewport, so every
		// position here is in those units.
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SlotMachine.getInstance().setUp(stage, this, sceneId);

		backgroundTexture = new Texture(Gdx.files.internal("data/scene38a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit space.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		doorTexture = new Texture(Gdx.files.internal("data/scene38a/porta.png"));
		door = new Image(doorTexture);
		door.setPosition(84, 269);
		stage.addActor(door);

		lightTexture = new Texture(Gdx.files.internal("data/scene38a/effettiLuce.png"));
		lightImage = new Image(lightTexture);
		lightImage.setPosition(3, 310);
		stage.addActor(lightImage);

		GameUtils.setOriginCenter(lightImage);
		// The light overlay starts invisible, and each button press flashes it.
		lightImage.setColor(1, 1, 1, 0);

		buttonTexture = new Texture(Gdx.files.internal("data/scene38a/pulsante.png"));
		button = new Image(buttonTexture);
		button.setPosition(188, 427);
		stage.addActor(button);
		GameUtils.setOriginCenter(button);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Every press, right or wrong, squeezes the button for 0.4 seconds and flashes the
				// light for two seconds.
				Timeline.createSequence().beginSequence().push(Tween.to(button, 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(button, 3, 0.2f).target(1.0f, 1.0f).ease(Linear.INOUT)).end()
				        .start(tweenManager);

				Timeline.createSequence().beginSequence().push(Tween.to(lightImage, 5, 1f).target(1f).ease(Linear.INOUT)).push(Tween.to(lightImage, 5, 1f).target(0f).ease(Linear.INOUT)).end().start(tweenManager);

				// Reads the tilt at the moment of the press. With solution right, up, left, right,
				// tilting right on the first press lights circle 0 and makes step 1.
				if (solution[step] == detectDirection()) {

					SoundManager.getInstance().playBell1();

					// Show the pressed circle and increase the current step
					Timeline.createSequence().beginParallel().push(Tween.to(circles[step], 5, 1f).target(0.3f).ease(Linear.INOUT)).end().start(tweenManager);

					// The circle tween is queued before the increment, so it targets the circle
					// for the entry just matched.
					step++;

					// 4 equals the length of solution, so this branch runs before step could index
					// past its end.
					if (step == 4) {
						button.setTouchable(Touchable.disabled);

						// Remove circles
						for (Image circle : circles)
							circle.remove();

						// Removing the button stops further clicks once step has reached 4.
						button.remove();
						// open the door
						SoundManager.getInstance().playDoorOpen();

						// Fades the door and slides it 200 units left over three seconds in
						// parallel; the arrow appears only when this ends.
						Timeline.createSequence().beginParallel().push(Tween.to(door, 5, 3f).target(0f).ease(Linear.INOUT)).push(Tween.to(door, 1, 3f).target(door.getX() - 200, door.getY()).ease(Linear.INOUT)).end().setCallback(new TweenListener() {

							@Override
							public void onTweenEvent(int type, BaseTween<?> source) {
								showExitArrow();
							}
						}).start(tweenManager);
					}
				} else {

					SoundManager.getInstance().playError();

					// Only circles 0 to step - 1 were lit, so only those fade out. A miss after
					// two matches fades circles 0 and 1 and restarts at entry 0.
					for (int i = 0; i < step; i++)
						Timeline.createSequence().beginParallel().push(Tween.to(circles[i], 5, 1f).target(0f).ease(Linear.INOUT)).end().start(tweenManager);
					step = 0;
				}
			}
		});

		// The circles are added after the button and start transparent, so each becomes visible
		// only when its entry is matched.
		circleTexture = new Texture(Gdx.files.internal("data/scene38a/cerchio.png"));
		// Circles
		for (int i = 0; i < circles.length; i++) {

			circles[i] = new Image(circleTexture);
			circles[i].setPosition(circleX[i], circleY[i]);
			stage.addActor(circles[i]);
			circles[i].setColor(1, 1, 1, 0);
		}

		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrow = new Image(arrowTexture);

		arrow.setPosition(206, 371);
		// The arrow is only prepared here; showExitArrow adds it to the stage.
		GameUtils.setOriginCenter(arrow);
	}

}
