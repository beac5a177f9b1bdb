/*
 * Shows four columns, each a clickable base with five hidden segments, and a spider above each
 * one. Clicking any visible part of a column reveals its next segment; the click after all five
 * are showing hides them again and the count wraps to 0. After each click checkSolved compares the
 * counts with requiredClicks; on a match the columns fade, the door tweens and showExit adds an
 * arrow to scene 49. Each spider loops as many descend-and-return trips as its column's required
 * count, then a short pulse, with random timing and waypoints fixed once per show.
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

import java.util.Random;

public class SpiderColumnsScene extends BaseScene {
	int sceneId = 48;
	
	OrthographicCamera camera;
	
	SpriteBatch batch;
	
	Image background;
	Texture backgroundTexture;
	
	Image door;
	Texture doorTexture;
	
	Image arrow;
	Texture arrowTexture;
	
	Texture spiderTexture;
	
	Texture baseTexture, columnTexture;
	/**
	 * Used only as the row loop counter in show; the listeners capture a final copy of it.
	 */
	private int row;
	
	/**
	 * [col][0] is the base and [col][1..5] are the stacked segments, revealed in that order.
	 */
	Image[][] columns = new Image[4][6];
	
	/**
	 * Target count per column, {3, 4, 5, 3}; it also sets how many trips that column's spider
	 * makes in each loop.
	 */
	int[] requiredClicks = {3, 4, 5, 3};
	
	Image[] spiders = new Image[4];
	int jitter = 30;
	
	/**
	 * Visible segments per column, from 0 to 5; show sets each entry back to 0.
	 */
	int[] clicks = new int[4];
	
	/**
	 * Also gives each column's x, so every spider hangs over its own column.
	 */
	float[] spiderX = {12, 140, 263, 368};
	float[] spiderEndY = {500, 500, 500, 500};
	float[] spiderStartY = {740, 740, 740, 740};
	
	public SpiderColumnsScene() {
		super();
		setup();
	}
	
	/**
	 * Checks all four columns on every click; all 24 images are disabled at once, so later clicks
	 * can't reach advanceColumn and start the timeline again.
	 */
	private void checkSolved() {
		boolean solved = true;
		
		for(int i = 0; i < clicks.length; i++) {
			if(clicks[i] != requiredClicks[i]) {
				solved = false;
			}
		}
		
		if(solved) {
			
			SoundManager.getInstance().playDoorOpen();
			
			// The first end() closes the parallel block, so the 2-second fade of every column part
			// finishes before the 3-second door tween starts; showExit runs about 5 seconds after
			// the solving click.
			Timeline disappear = Timeline.createSequence().beginSequence().beginParallel();
			for(int i = 0; i < columns.length; i++) {
				for(int j = 0; j< columns[i].length; j++) {
					disappear.push(Tween.to(columns[i][j], 5, 2.0f).target(0.0f).ease(Linear.INOUT));
					columns[i][j].setTouchable(Touchable.disabled);
				}
			}
			
			disappear.end().push(
									Tween.to(door, 3, 3.0f)
										.target(0.05f, 1.0f)
										.ease(Linear.INOUT))
			.end().setCallback(new TweenListener() {
				public void onTweenEvent(int type, BaseTween<?> source) {
					showExit();
				}
			}).start(tweenManager);
		}
	}
	
	private void showExit() {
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
				SceneManager.getInstance().changeScreen(SpiderColumnsScene.this, sceneId + 1);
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
		super.setup();
	}

	/**
	 * Cycles a column through six states: with count 2 a click makes it 3 and shows
	 * columns[col][3], and with count 5 a click hides rows 1 to 5 and sets it to 0. The base at
	 * row 0 is never hidden, so a column can always be advanced.
	 */
	void advanceColumn(int col, int row) {
		SoundManager.getInstance().playStones();

		// Because the count wraps at 5, the index used below stays between 1 and 5, inside the
		// six-entry row.
		if(clicks[col] == 5) {
			for(int i = 1; i < 6; i++) {
				columns[col][i].setVisible(false);
				columns[col][i].setTouchable(Touchable.disabled);
			}
			
			clicks[col] = 0;

		} else {
		
			clicks[col] += 1;

			columns[col][clicks[col]].setVisible(true);
			columns[col][clicks[col]].setTouchable(Touchable.enabled);
		}
		
		checkSolved();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(doorTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(baseTexture);
		GameUtils.disposeSafely(columnTexture);
		GameUtils.disposeSafely(spiderTexture);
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
		
		backgroundTexture = new Texture(Gdx.files.internal("data/scene48a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);

		doorTexture = new Texture(Gdx.files.internal("data/scene48a/porta.png"));
		door = new Image(doorTexture);
		door.setPosition(153, 250);

		stage.addActor(door);
		
		spiderTexture = new Texture(Gdx.files.internal("data/scene48a/ragno.png"));
		for(int i = 0; i < spiders.length; i++) {
			spiders[i] = new Image(spiderTexture);
			spiders[i].setPosition(spiderX[i], spiderStartY[i]);
			GameUtils.setOriginCenter(spiders[i]);
			
			stage.addActor(spiders[i]);
			
			// Trip length is a whole number from 4 to 8 seconds; each jitter is nextInt(30) - 15,
			// from -15 to 14, and is drawn once per spider, so every trip of that spider takes the
			// same curve.
			int tripDuration = 4 + (new Random().nextInt(5));
			int jitterx1 = new Random().nextInt(jitter) - jitter/2;
			int jittery1 = new Random().nextInt(jitter) - jitter/2;
			int jitterx2 = new Random().nextInt(jitter) - jitter/2;
			int jittery2 = new Random().nextInt(jitter) - jitter/2;
			
			Timeline trips = Timeline.createSequence().beginSequence();
			
			// Each pass adds two tweens: down to y 500 and back to y 740, both through the same
			// two jittered waypoints. Column 2 with 5 required clicks and a 6-second trip loops
			// for 60 seconds before its pulse.
			for(int j = 0; j < requiredClicks[i]; j++) {
			trips
			.push(Tween.to(spiders[i], 1, tripDuration)
					.waypoint(spiderX[i] + jitterx1, spiderStartY[i] + jittery1)
					.waypoint(spiderX[i] + jitterx2, spiderStartY[i] + jittery2)
					.target(spiderX[i], spiderEndY[i])
					.ease(Sine.IN_OUT)
					.path(Interpolations.catmullRom)
				)
			
			.push(Tween.to(spiders[i], 1, tripDuration)
					.waypoint(spiderX[i] + jitterx1, spiderStartY[i] + jittery1)
					.waypoint(spiderX[i] + jitterx2, spiderStartY[i] + jittery2)
					.target(spiderX[i], spiderStartY[i])
					.ease(Sine.IN_OUT)
					.path(Interpolations.catmullRom)
			);
			}
			
			// Ends each loop with two 0.5-second type-3 tweens, toward (0.6, 0.6) and back to
			// (1.0, 1.0), and the whole sequence then repeats with no delay.
			trips.push(Tween.to(spiders[i], 3, 0.5f)
					.target(0.6f, 0.6f)
					.ease(Sine.IN_OUT))
			.push(Tween.to(spiders[i], 3, 0.5f)
					.target(1.0f, 1.0f)
					.ease(Sine.IN_OUT))
					.end().repeat(Tween.INFINITY, 0.0f).start(tweenManager);
		}
		
		baseTexture = new Texture(Gdx.files.internal("data/scene48a/base.png"));
		columnTexture = new Texture(Gdx.files.internal("data/scene48a/colonna.png"));
		
		// The base sits at (spiderX, 188) and segment row r at (spiderX + 20, (r - 1) * 52 + 222),
		// so row 3 lands at y 326; segments start hidden and untouchable.
		for(int i = 0; i < columns.length; i++) {
			clicks[i] = 0;
			for(row = 0; row < columns[i].length; row++) {
				// Final copies are needed because the listener can't capture the loop variable
				// row, which is a field and keeps changing.
				final int colValue = i;
				final int rowValue = row;
				
				if(row == 0) {
					columns[i][row] = new Image(baseTexture);
					columns[i][row].setPosition(spiderX[i], row * 50 + 188);
				} else {
					columns[i][row] = new Image(columnTexture);
					columns[i][row].setPosition(spiderX[i] + 20, (row-1) * 52 + 222);
					columns[i][row].setVisible(false);
					columns[i][row].setTouchable(Touchable.disabled);
				}
				GameUtils.setOriginCenter(columns[i][row]);
				
				stage.addActor(columns[i][row]);
				
				columns[i][row].addListener(new ClickListener() {
					public void clicked(InputEvent event, float x, float y) {
						advanceColumn(colValue, rowValue);
					}
				});
			}
		}

		// Created and placed here but added to the stage only by showExit.
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png")); 
		
		arrow = new Image(arrowTexture);
		arrow.setPosition(217, 411);
		GameUtils.setOriginCenter(arrow);
	}

}
