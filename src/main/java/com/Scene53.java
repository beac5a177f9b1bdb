/*
 * Runs a tilt puzzle. Every frame, render moves a ball sideways by the value from
 * GameUtils.getAccelX, spins it by the distance moved, and treats each visit of the ball to the
 * left or right button as one press. A press counts when the ball leaves a button it was touching,
 * and step records how far the presses match stepSequence, where 1 is handled by the left-button
 * branch and 2 by the right. Matching all eight entries sets finished and tweens the road, then
 * calls showNextArrow, whose arrow leads to scene sceneId + 1. The touched flags, step and
 * previousBallX carry state between frames, and show must run before render.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene53 extends BaseScene {
	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image arrow;
	Texture arrowTexture;
	Image ball;
	Texture ballTexture;
	Image road;
	Texture roadTexture;
	Image leftButton;
	Image rightButton;
	Texture buttonTexture;
	/**
	 * Field initializers run before this body even though they appear below it, so reset starts
	 * from the declared values.
	 */
	public Scene53() {
		reset();
	}

	int sceneId = 53;
	boolean rightTouched = false;
	/**
	 * Ball x from the previous frame, starting at the 193 where show places the ball; render uses
	 * it to turn movement into rotation.
	 */
	float previousBallX = 193;
	boolean finished = false;
	float ballRotation = 0;
	int step = 0;
	boolean leftTouched = false;
	/**
	 * The wanted press order, with 1 for left and 2 for right: right, right, left, left, right,
	 * right, left, right.
	 */
	int[] stepSequence = new int[] {2,2,1,1,2,2,1,2};


	private void showNextArrow() {

		stage.addActor(arrow);
		arrow.setColor(1, 1, 1, 0);

		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(arrow, 5, 2f).target(1).ease(
			Linear.INOUT))

		.end()
		.setCallback(new TweenListener() {
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {

			}
		}).start(tweenManager);

		arrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				arrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(Scene53.this, sceneId + 1);
			}
		});
		// pulse the arrow forever
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(arrow, 3, 0.7f).target(.9f, .9f).ease(
			Linear.INOUT))
		.push(Tween.to(arrow, 3, 0.7f).target(1f, 1f).ease(
			Linear.INOUT))

		.end()
		.repeat(Tween.INFINITY, 0f).start(tweenManager);

	}




	@Override
	public void reset() {
		// Restores the declared start values so that a replay begins with no presses counted.
		step = 0;
		finished = false;
		leftTouched = false;
		rightTouched = false;
		previousBallX = 193;
		ballRotation = 0;
		super.reset();
	}


	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(roadTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(ballTexture);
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


		// clear screen
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


		if(tweenManager!=null)
			tweenManager.update(delta);

		// update camera
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Clamped so that a long frame advances actors by at most 1/30 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		// roll the ball with the tilt, clamped to the screen
		float ballPosX = ball.getX() - GameUtils.getAccelX() / 4f;
		if(ballPosX > 411)
			ballPosX = 411;
		if(ballPosX < -25)
			ballPosX = -25;
		// Rotation falls by the x distance moved, so moving 10 right subtracts 10 degrees. A ball
		// held against a clamp limit moves 0 and stops spinning.
		ballRotation -= ballPosX - previousBallX;
		ball.setRotation(ballRotation);
		previousBallX = ballPosX;
		ball.setPosition(ballPosX, ball.getY());


		// a button press counts when the ball leaves it
		if(!GameUtils.collides(ball, leftButton)){
			leftButton.setScale(1);
			// The step guard stops a press made after the sequence is complete from changing step
			// or starting the road tween again.
			if(leftTouched && step < stepSequence.length){
				leftTouched = false;
				// On a mismatch, step restarts; because stepSequence[0] is 2, a wrong left press
				// always goes back to 0.
				if(stepSequence[step] == 1)
					step ++;
				else if(stepSequence[0] == 1)
					step = 1;
				else
					step = 0;
				// step reaches 8 only on the press that matches the last entry.
				if(step == stepSequence.length){
					finished = true;
					SoundManager.getInstance().playDoorOpen();
					// The road tweens toward its x minus 200 over 3 s, and the arrow appears once
					// that ends.
					Timeline.createSequence()
					.beginSequence()
					.push(Tween.to(road, 1, 3f).target(road.getX() - 200, road.getY()).ease(
						Linear.INOUT))
					.end()
					.setCallback(new TweenListener() {


						@Override
						public void onTweenEvent(int type, BaseTween<?> source) {
							showNextArrow();
						}
					}).start(tweenManager);
				}
			}
		}else{
			// Only the first frame of contact plays the sound and scales the button; the flag
			// blocks repeats while the ball stays on it.
			if(!leftTouched){
				SoundManager.getInstance().playHook();
				leftTouched = true;
				leftButton.setScale(.8f);
			}
		}

		if(!GameUtils.collides(ball, rightButton)){
			rightButton.setScale(1);
			if(rightTouched && step < stepSequence.length){
				rightTouched = false;
				if(!finished){
					// A wrong right press sets step to 1 rather than 0, because a right press is
					// also the first wanted entry. For example, after right, right (step 2), a
					// third right meets stepSequence[2] == 1 and leaves step at 1.
					if(stepSequence[step] == 2)
						step ++;
					else if(stepSequence[0] == 2)
						step = 1;
					else
						step = 0;
					if(step == stepSequence.length){
						finished = true;
						SoundManager.getInstance().playDoorOpen();
						Timeline.createSequence()
						.beginSequence()
						.push(Tween.to(road, 1, 3f).target(road.getX() - 200, road.getY()).ease(
							Linear.INOUT))
						.end()
						.setCallback(new TweenListener() {


							@Override
							public void onTweenEvent(int type, BaseTween<?> source) {
								showNextArrow();
							}
						}).start(tweenManager);
					}
				}
			}
		}else{
			if(!rightTouched){
				SoundManager.getInstance().playHook();
				rightTouched = true;
				rightButton.setScale(.8f);
			}
		}
		// The back key passes -1 to the scene manager where other calls pass a scene id.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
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
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();


		SlotMachine.getInstance().setUp(stage,this,sceneId);


		// create background
		backgroundTexture = new Texture(Gdx.files.internal("data/scene53a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Lines up the background's top edge with the top of the 800-high world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		roadTexture = new Texture(Gdx.files.internal("data/scene53a/camino.png"));
		road = new Image(roadTexture);
		road.setPosition(87,275);
		stage.addActor(road);

		buttonTexture = new Texture(Gdx.files.internal("data/scene53a/button.png"));
		leftButton = new Image(buttonTexture);
		leftButton.setPosition(22,180);
		stage.addActor(leftButton);
		GameUtils.setOriginCenter(leftButton);

		// Both buttons share one texture and sit at the same height as each other, near the
		// screen's two sides.
		rightButton = new Image(buttonTexture);
		rightButton.setPosition(386,180);
		stage.addActor(rightButton);
		GameUtils.setOriginCenter(rightButton);

		ballTexture = new Texture(Gdx.files.internal("data/scene53a/ball.png"));
		ball = new Image(ballTexture);
		ball.setPosition(193, 191);
		// Added after the road and buttons, so the stage draws the ball over them.
		stage.addActor(ball);
		GameUtils.setOriginCenter(ball);






		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		// The arrow is created here but stays off the stage until showNextArrow adds it.
		arrow = new Image(arrowTexture);
		arrow.setPosition(208, 430);

		GameUtils.setOriginCenter(arrow);
	}
}
