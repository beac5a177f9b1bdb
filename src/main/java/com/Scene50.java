/*
 * Runs a puzzle screen in which four horizontal texture strips scroll at different speeds and a
 * button freezes them one at a time, starting with the top strip. show builds the stage. render
 * advances the timer of each strip that is not frozen and shifts its texture region. The button
 * listener compares all four timers with targetTimes once the last strip is stopped. A match
 * animates the door and then calls showNextArrow, whose arrow leads to scene sceneId + 1, while a
 * miss sets every strip scrolling again. stepIndex is the state that render and the listener
 * share, and show must run before render because render uses the camera, batch and stage that show
 * creates.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene50 extends BaseScene {
	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image arrow;
	Texture arrowTexture;
	Image door;
	Texture doorTexture;
	Image button;
	Texture buttonTexture;
	int sceneId = 50;
	/**
	 * Number of strips frozen so far. render only advances strips whose index is at or above it,
	 * and the button listener runs its check when it equals 3.
	 */
	int stepIndex = 0;
	/**
	 * Seconds each strip takes to go once through its texture, indexed like the strips; a shorter
	 * duration means faster scrolling.
	 */
	float []frameDurations = new float[]{4,6,8,3};
	Image[] frames = new Image[4];
	Texture[] frameTextures = new Texture[4];
	TextureRegion[] frameRegions = new TextureRegion[4];
	float[] frameTimers = new float[4];
	/**
	 * Time into its cycle at which each strip must be frozen, give or take tolerance times that
	 * strip's duration. For example, strip 0 must read between about 1.33 and 2.13 (1.73 ± 0.4).
	 */
	float[] targetTimes = new float[] {1.7338659f,0.16701895f,6.582149f,2.550078f};
	float tolerance = 0.1f;
	float[] frameStartX = new float[] {0,0,0,0};
	/**
	 * Vertical positions in the y-up 480x800 stage, with the top strip first; each strip is 65
	 * high, so the strips sit almost edge to edge.
	 */
	float[] frameY = new float[]{737,673,611,545};

	public Scene50() {
		reset();
	}

	private void showNextArrow() {

		// The arrow is built in show but only joins the stage here, so it cannot be seen or tapped
		// before the door has opened.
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
				// Dropping the listener before changing screen stops a second tap from asking for
				// the next scene again.
				arrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(Scene50.this, sceneId + 1);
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
		stepIndex = 0;
		// New zeroed timers put every strip back at the start of its texture, and stepIndex 0 lets
		// all four scroll.
		frameTimers = new float[4];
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
		GameUtils.disposeSafely(buttonTexture);
		for(Texture texture : frameTextures)
			GameUtils.disposeSafely(texture);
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

		// The clamp stops a long frame from jumping actors ahead. For example, a 0.2 s stall
		// advances them by only about 0.033 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
	
		// scroll each strip that has not been stopped yet
		for(int i =stepIndex; i < frameTimers.length; i++){
			// Strips below stepIndex are skipped, so their timers and regions stay exactly where
			// the button froze them.
			frameTimers[i]+=Gdx.graphics.getDeltaTime();	
			// Past its duration the timer restarts at 0 instead of carrying the overshoot into the
			// next cycle.
			if(frameTimers[i] > frameDurations[i])
				frameTimers[i] = 0;	
			// The region starts at the cycle fraction of the texture width, so 2 s into a 4 s
			// cycle it starts half way across. Keeping the full width with Repeat wrap makes the
			// part past the right edge show the texture's start again.
			frameRegions[i].setRegion((int)(frameTextures[i].getWidth() * (frameTimers[i] / frameDurations[i])), 0, frameTextures[i].getWidth(), frameTextures[i].getHeight());
		}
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
	backgroundTexture = new Texture(Gdx.files.internal("data/scene50a/bg.jpg"));

	background = new Image(backgroundTexture);
	// Lines up the background's top edge with the top of the 800-high world, whatever the image
	// height.
	background.setPosition(0, 800 - background.getHeight());
	stage.addActor(background);

	doorTexture = new Texture(Gdx.files.internal("data/scene50a/porta.jpg"));
	door = new Image(doorTexture);
	door.setPosition(147,207);
	stage.addActor(door);


	for(int i =0 ; i < frames.length; i++){
		frameTextures[i] = new Texture(Gdx.files.internal("data/scene50a/"+i+".png"));
		frameRegions[i] = new TextureRegion(frameTextures[i],0,0,frameTextures[i].getWidth(),frameTextures[i].getHeight());
		// Repeat wrap is what lets the offset regions set in render run past the texture edge.
		frameTextures[i].setWrap(TextureWrap.Repeat,TextureWrap.Repeat);
		frames[i] = new Image(frameRegions[i]);
		frames[i].setPosition(frameStartX[i],frameY[i]);
		// Every strip is stretched to 480 by 65 regardless of the size of its texture.
		frames[i].setSize(480,65);
		stage.addActor(frames[i]);
	}

	buttonTexture = new Texture(Gdx.files.internal("data/scene50a/bottone.png"));
	button = new Image(buttonTexture);
	button.setPosition(31,235);
	GameUtils.setOriginCenter(button);
	stage.addActor(button);
	button.addListener(new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			SoundManager.getInstance().playBattery();
			Timeline.createSequence()
			.beginSequence()
			.push(Tween.to(button, 3, 0.2f).target(.9f, .9f).ease(
				Linear.INOUT))
			.push(Tween.to(button, 3, 0.2f).target(1f, 1f).ease(
				Linear.INOUT))

			.end().start(tweenManager);
			// Only a press made while the last strip is still scrolling runs the check. Earlier
			// presses fall through to the increment and freeze one more strip.
			if(stepIndex == 3){
				boolean ok = true;
				for(int i = 0; i < frameTimers.length; i++){
					// One strip out of range fails the whole attempt. For example, strip 3
					// (duration 3) must read within 0.3 of 2.55.
					if(Math.abs((frameTimers[i] - targetTimes[i])) > tolerance * frameDurations[i])
						ok = false;
				}
				if(ok){
					SoundManager.getInstance().playDoorOpen();

					Timeline.createSequence()
					.beginSequence()
					.push(Tween.to(door, 3, 3).target(0.05f, 1f).ease(
						Linear.INOUT))
					.end()
					.setCallback(new TweenListener() {


						@Override
						public void onTweenEvent(int type, BaseTween<?> source) {
							// The arrow appears only after the door tween has finished.
							showNextArrow();
						}
					}).start(tweenManager);


				}else{
					// On a miss, all strips resume from their current timers, and the return skips
					// the increment so stepIndex stays 0.
					stepIndex = 0;
					return;
				}
			}
			// After a successful check this makes stepIndex 4, so the last strip freezes as well.
			stepIndex ++;
		}
	});

	arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
	arrow = new Image(arrowTexture);
	arrow.setPosition(190, 268);

	GameUtils.setOriginCenter(arrow);
}
}
