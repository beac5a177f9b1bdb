/*
 * Runs a timing puzzle: a symbol image changes to a random one of seven frames every second, and
 * the player must click it while it shows each entry of sequence in turn. show() builds the
 * actors, loops a demo animation of the seven buttons in sequence order, and starts the Timer that
 * sets current. The click listener advances or resets step. At step 7 it stops the timer, fades
 * out the puzzle and calls showArrow, which leads to scene sceneId+1. reset() clears step and
 * current and halts the timer.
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

public class StageScreenThree extends BaseScene {

	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image red;
	Texture elementsTexture;
	TextureRegion[] symbolFrames;
	Image arrow;
	Texture arrowTexture;
	public ParticleEffect sparkEffect;
	Image porta;
	Texture portaTexture;
	Image wheel;
	Texture wheelTexture;
	Texture simonTexture;
	TextureRegion[] simonFrames;


	Timer timer;

	/**
	 * Passed to SlotMachine.setUp; the exit arrow leads to sceneId+1, which is 41.
	 */
	int sceneId = 40;

	/**
	 * The seven buttons only show the order; no listener is attached to them.
	 */
	Image[] simonButtons = new Image[7];
	float[] simonX = 	 {199, 324, 353, 278, 139, 55, 74}; 
	float[] simonY = 	 {641, 584, 446, 353, 343, 435, 577}; 
	/**
	 * The symbol indices to catch, in order; the first click must land while symbol 4 shows, the
	 * second while symbol 3 shows, and so on.
	 */
	int[] sequence = {4, 3, 1, 0, 2, 6, 5};
	/**
	 * step counts correct clicks so far (0..7); current is the symbol index the Timer last picked
	 * (0..6).
	 */
	int step = 0;
	int current = 0;


	public StageScreenThree() {
		reset();
	}

	private void showArrow() {
		stage.addActor(arrow);
		arrow.setColor(1.0f, 1.0f, 1.0f, 0.0f);

		Timeline.createSequence().beginSequence().
		push(Tween.to(arrow, 5, 2.0f).target(1).ease (Linear.INOUT)).end().setCallback(new TweenListener() {			
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {
			}
		}).start(tweenManager);


		// The listener removes itself so repeated clicks cannot request the screen change twice.
		arrow.addListener(new ClickListener(){								
			@Override
			public void clicked(InputEvent event, float x, float y) {
				arrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(StageScreenThree.this, sceneId+1);


			}
		});

		// An endless pulse of two 0.7-second tweens toward 0.9 and back to 1.
		Timeline.createSequence().beginSequence().
		push(Tween.to(arrow, 3, 0.7f).target(0.9f, 0.9f).ease (Linear.INOUT)).
		push(Tween.to(arrow, 3, 0.7f).target(1f, 1f).ease (Linear.INOUT)).
		end().repeat(Tween.INFINITY, 0).start(tweenManager);
	}

	@Override
	public void reset() {
		step = 0;
		current = 0;
		// timer is null on the first call from the constructor, since show() has not created it
		// yet.
		if(timer != null) {
			timer.stop();
			timer.clear();
		}
		super.reset();
	}
	@Override
	public void dispose() {
		super.dispose();
		GameUtils.disposeSafely(batch);
		GameUtils.disposeSafely(portaTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
		GameUtils.disposeSafely(wheelTexture);
		GameUtils.disposeSafely(elementsTexture);
		GameUtils.disposeSafely(simonTexture);
		GameUtils.disposeSafely(sparkEffect);

	}
	@Override
	public void hide() {

	}
	@Override
	public void pause() {

	}
	@Override
	public void render(float delta) {
		//pulisce la camera
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// The null check lets render run even when no tweenManager is set.
		if(tweenManager != null)
			tweenManager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Actor time is capped at 1/30 s per frame, while tweens still get the full delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();
		// Sparks get their own begin/end after the stage draw, so they appear over the actors.
		batch.begin();
		sparkEffect.draw(batch, delta);
		batch.end();
		//torna indietro
		if(Gdx.input.isKeyPressed(Keys.BACK)) {
			// Back returns through SceneManager with -1 instead of a scene id.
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
		// Rebuilds camera, stage, batch and all actors each time the screen is shown, and routes
		// input to the new stage.
		camera = new OrthographicCamera();	
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		//slotmachine
		SlotMachine.getInstance().setUp(stage, this, sceneId);

		backgroundTexture = new Texture(Gdx.files.internal("data/scene40a/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);	

		portaTexture = new Texture(Gdx.files.internal("data/scene40a/porta.png"));
		porta = new Image(portaTexture);
		porta.setPosition(4, 294);
		stage.addActor(porta);	

		wheelTexture = new Texture(Gdx.files.internal("data/scene40a/ruota.png"));
		wheel = new Image(wheelTexture);
		wheel.setPosition(133, 411);
		GameUtils.setOriginCenter(wheel);
		stage.addActor(wheel);	

		elementsTexture = new Texture(Gdx.files.internal("data/scene40a/elementi.png"));

		// Seven equal-width columns of one row; the symbol image starts on frame 0 and the Timer
		// later swaps in others.
		symbolFrames = TextureRegion.split(elementsTexture, elementsTexture.getWidth()/7, elementsTexture.getHeight())[0];
		red = new Image(new TextureRegionDrawable(symbolFrames[0]));
		red.setPosition(207, 492);

		stage.addActor(red);
		GameUtils.setOriginCenter(red);
		red.addListener(new ClickListener(){				
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Each click pulses the wheel toward 0.9 and back, whether or not it is correct.
				SoundManager.getInstance().playMetalClick();
				Timeline.createSequence().beginSequence().
				push(Tween.to(wheel, 3, 0.2f).target(0.9f, 0.9f).ease (Linear.INOUT)).
				push(Tween.to(wheel, 3, 0.2f).target(1f, 1f).ease (Linear.INOUT)).
				end().start(tweenManager);
				// A click counts only if the symbol shown equals the symbol the sequence expects
				// next. A wrong click sends step back to 0 without checking the symbol against
				// sequence[0], so that click never counts as the first of a new run.
				if(sequence[step] == current) {
					step++;
					// Only the first emitter is restarted, and it is placed at the centre of the
					// symbol image.
					sparkEffect.getEmitters().get(0).start();
					sparkEffect.setPosition(red.getX()+red.getWidth()/2, red.getY()+red.getHeight()/2);
				} else {
					step = 0;
				}
				if(step == 7) {

					//risolto
					timer.stop();
					timer.clear();
					red.setTouchable(Touchable.disabled);

					SoundManager.getInstance().playBells();

					Timeline tl = Timeline.createSequence().beginSequence();
					tl.beginParallel();
					for(int i = 0; i < simonButtons.length; i++) {
						tl.push(Tween.to(simonButtons[i], 3, 2.0f).target(15, 15).ease (Linear.INOUT));
						tl.push(Tween.to(simonButtons[i], 5, 2.0f).target(0).ease (Linear.INOUT));
						// Grown fifteenfold, a button would cover the bar.
						simonButtons[i].setTouchable(Touchable.disabled);
					}
					// The symbol image and the wheel join the same parallel group as the buttons,
					// and showArrow runs from the callback once it fires.
					tl.push(Tween.to(red, 5, 2.0f).target(0).ease (Linear.INOUT));
					tl.push(Tween.to(wheel, 5, 2.0f).target(0).ease (Linear.INOUT));
					
					tl.end().setCallback(new TweenListener() {

						@Override
						public void onTweenEvent(int type, BaseTween<?> source) {
							showArrow();

						}
					}).start(tweenManager);
					
				}
			}
		});

		simonTexture = new Texture(Gdx.files.internal("data/scene40a/simon.png"));
		simonFrames = TextureRegion.split(simonTexture, simonTexture.getWidth()/7, simonTexture.getHeight())[0];

		for(int i = 0; i < simonButtons.length; i++) {
			simonButtons[i] = new Image(new TextureRegionDrawable(simonFrames[i]));
			simonButtons[i].setPosition(simonX[i], simonY[i]);
			GameUtils.setOriginCenter(simonButtons[i]);
			stage.addActor(simonButtons[i]);	
		}

		//animazione
		Timeline demo = Timeline.createSequence().beginSequence();
		// Buttons spin one after another in sequence order, 0.5 s each toward 360.
		for(int button : sequence) {
			demo.push(Tween.to(simonButtons[button], 4, 0.5f).target(360).ease (Linear.INOUT));
		}
		
		// After the one-by-one spins, all seven buttons turn together for two seconds toward 720.
		// The first end() closes this parallel group and the second closes the outer sequence,
		// which then repeats forever.
		demo.beginParallel();
		for(Image button : simonButtons) {
			demo.push(Tween.to(button, 4, 2f).target(360+360).ease (Linear.INOUT));
		}
		demo.end().end().repeat(Tween.INFINITY, 0).start(tweenManager);

		timer = new Timer();

		// By the libGDX Timer signature: no delay, then every 1.0 s, repeated the given count.
		// Each run picks a new symbol from 0..6 with nextInt(7), stores it in current for the
		// click check, and shows that frame.
		timer.scheduleTask(new Timer.Task(){
			@Override
			public void run() {
				current = new Random().nextInt(7);
				red.setDrawable(new TextureRegionDrawable(symbolFrames[current]));
			}

		}, 0f, 1.0f, 99999);

		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrow = new Image(arrowTexture);
		arrow.setPosition(212, 445);
		// The arrow is built here but added to the stage only by showArrow.
		GameUtils.setOriginCenter(arrow);

		sparkEffect = new ParticleEffect();
		sparkEffect.load(Gdx.files.internal("data/particle/contatto.p"), Gdx.files.internal("data/particle"));



	}
}
