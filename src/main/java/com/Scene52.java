/*
 * Runs a puzzle of ten roses that must be tapped strictly in index order, each until its count in
 * roseTurns, taken modulo 4, equals its entry in targetTurns. A rose's listener accepts a tap on
 * the current rose, or on the previous one if that was the last rose tapped. Any other tap calls
 * resetRoses, which clears every count and restarts from rose 0. currentIndex and lastIndex are
 * shared by all ten listeners. When currentIndex reaches 10, the roses are hidden, the door is
 * animated and then showNextArrow brings in an arrow leading to scene sceneId + 1. show must run
 * before render.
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene52 extends BaseScene {
	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image arrow;
	Texture arrowTexture;
	Image door;
	Texture doorTexture;
	int sceneId = 52;
	Texture roseTexture;
	/**
	 * Index of the rose the next tap must hit; 10 means every rose is done.
	 */
	int currentIndex = 0;
	Image roses[] = new Image[10];
	/**
	 * Taps counted per rose; the count is never wrapped, only compared modulo 4.
	 */
	int roseTurns[] = new int[10];
	/**
	 * Required count modulo 4 per rose. For example, rose 1 is done at 3, 7, 11 taps.
	 */
	int targetTurns[] = new int[] {1, 3, 2, 3, 2, 1, 2, 3, 2, 1};
	/**
	 * The last rose accepted. It lets a rose that has just met its target still be tapped, which
	 * pushes it past the target, while currentIndex points at the next rose.
	 */
	int lastIndex = 0;
	/**
	 * Positions by index; the index order does not follow the rows or columns on screen.
	 */
	float roseX[] = new float[] {242,186,186,242,242,186,242,186,242,186};
	float roseY[] = new float[] {435,482,335,289,482,289,385,435,335,385};


	public Scene52() {
		reset();
	}


	private void resetRoses()
	{
		// Clears every count and sets currentIndex to 0 but leaves lastIndex as it was. With
		// currentIndex at 0 the previous-rose test cannot match, because no rose has index -1.
		SoundManager.getInstance().playError();
		currentIndex = 0;
		for(int i = 0; i < 10;i++)
		{
			// Tweens each rose back to target 0 over half a second, matching the zeroed count.
			Tween.to(roses[i], 4, 0.5f).target(0).ease(
				Linear.INOUT).start(tweenManager);
			roseTurns[i] = 0;
		}
	}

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
				SceneManager.getInstance().changeScreen(Scene52.this, sceneId + 1);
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
		// reset clears the progress indices; the counts are zeroed when show rebuilds the roses.
		currentIndex = 0;
		lastIndex = 0;
		super.reset();
	}


	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);

		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(roseTexture);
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
		backgroundTexture = new Texture(Gdx.files.internal("data/scene52a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Lines up the background's top edge with the top of the 800-high world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		doorTexture = new Texture(Gdx.files.internal("data/scene52a/porta.png"));
		door = new Image(doorTexture);
		door.setPosition(160,286);
		stage.addActor(door);

		roseTexture = new Texture(Gdx.files.internal("data/scene52a/rosa.png"));


		for(int i = 0; i < roses.length; i++)
		{
			roses[i] = new Image(roseTexture);
			roses[i].setPosition(roseX[i], roseY[i]);
			GameUtils.setOriginCenter(roses[i]);
			stage.addActor(roses[i]);
			roseTurns[i] = 0;
			// A final copy of i that the listener can capture, because the loop variable keeps
			// changing.
			final int roseIndex = i;
			roses[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {

					// only the current rose, or the previous one while still turning it, may be clicked
					if(currentIndex == roseIndex || (currentIndex - 1 == roseIndex && lastIndex == roseIndex)){
						lastIndex = roseIndex;
					}else{
						resetRoses();
						return;
					}
					SoundManager.getInstance().playWheel2();
					roseTurns[roseIndex] ++;
					// Integer math multiplies before dividing, so the target is always a multiple
					// of 90; for example, 3 taps give 270. It keeps growing with the count.
					Tween.to(roses[roseIndex], 4, 0.5f).target(roseTurns[roseIndex] * 360 / 4).ease(
						Linear.INOUT).start(tweenManager);
					// Example: rose 0 (target 1) at count 1 moves currentIndex to 1. Tapping rose
					// 0 again is still allowed; count 2 misses and pulls currentIndex back to 0,
					// so rose 0 then needs count 5.
					if((roseTurns[roseIndex] % 4) == targetTurns[roseIndex]){
						currentIndex = roseIndex + 1;
					}
					else{
						currentIndex = roseIndex;
					}

					// Only a hit on rose 9 can make currentIndex 10.
					if(currentIndex == 10){
						for(int i = 0; i < 10; i++){
							// Hiding and disabling every rose ends the puzzle's input before the
							// door tween starts.
							roses[i].setVisible(false);
							roses[i].setTouchable(Touchable.disabled);
						}
						SoundManager.getInstance().playDoorOpen();

						Timeline.createSequence()
						.beginSequence()
						.push(Tween.to(door, 3, 3).target(0.05f, 1f).ease(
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
			});
		}












		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrow = new Image(arrowTexture);
		arrow.setPosition(187, 368);

		GameUtils.setOriginCenter(arrow);
	}
}
