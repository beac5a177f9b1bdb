/*
 * Runs a drag-and-drop statue puzzle on a 480×800 stage: the player drags eight statues from their
 * home columns into eight slots. show() builds the actors, and each DraggableStatue calls
 * dropStatue on release. dropStatue snaps the statue to a free slot near the drop point, or sends
 * it back home, then calls checkSolved. checkSolved compares slotOfStatue with solution. Once
 * every statue is in its slot, it animates the statues, then the door, then showArrow, whose arrow
 * leads to scene sceneId+1. render() advances the shared tweenManager and the stage each frame.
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

public class StageScreenOne extends BaseScene{
	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image arrow;
	Texture arrowTexture;
	Texture statiTexture;
	TextureRegion[] statueFrames;
	public ParticleEffect sparkEffect;
	Image door;
	Texture doorTexture;
	
	/**
	 * Passed to SlotMachine.setUp and used as sceneId+1 by the arrow, so 39 leads to scene 40.
	 */
	int sceneId = 39;
	
	/**
	 * Half-width of the snap window; both bounds are exclusive, so for slotX 177 a statue x of
	 * 157.5 to 196.5 counts but 157 or 197 does not.
	 */
	int snapRange = 20;
	
	Image[] statues = new Image[8];
	/**
	 * -1 means the statue is in no slot; otherwise the value is the index into slotX/slotY of the
	 * slot the statue holds.
	 */
	int[] slotOfStatue = new int[8]; //index corrispondente al numero soluzione
	/**
	 * slotX/slotY give eight slots in two columns (x 177 and 269) of four rows; startX/startY give
	 * the home spots with the same rows but at x 41 and 404.
	 */
	float[] slotX = 	 {177, 177, 177, 177, 269, 269, 269, 269}; 
	float[] startX = 	 {41, 41, 41, 41, 404, 404, 404, 404}; 
	float[] slotY = 	 {628, 522, 410, 304, 628, 522, 410, 304}; 
	float[] startY = 	 {628, 522, 410, 304, 628, 522, 410, 304};
	/**
	 * solution[i] is the slot statue i must hold; for example statue 0 must sit in slot 2 at (177,
	 * 410) and statue 1 in slot 6 at (269, 410).
	 */
	int[] solution = {2, 6, 5, 1, 3, 0, 4, 7};
	


	public StageScreenOne() {
		reset();
	}


	/**
	 * Image that follows the first finger while dragged and reports the drop to dropStatue with
	 * its own index.
	 */
	class DraggableStatue extends Image {

		DraggableStatue(Drawable drawable, final int index) {
			super(drawable);
			addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Returning true for pointer 0 makes scene2d send this actor the later drag
					// and up events for that touch; touches from other fingers are refused.
					return pointer == 0;
				}
				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					if(pointer == 0) {
						// Centres the statue under the touch point in stage coordinates, so its
						// lower-left corner is half its size below and left of the finger.
						setPosition(event.getStageX()-getWidth()/2, event.getStageY()-getHeight()/2);
					}
				}
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					if(pointer == 0) {
						dropStatue(index);
					}
				}
			});
		}
	}

	/**
	 * Looks for slots whose snap window holds the statue's lower-left corner. Dropping at (190,
	 * 530), for instance, matches slot 1 at (177, 522), since 190 lies in 157..197 and 530 in
	 * 502..542.
	 */
	private void dropStatue(int index) {
		boolean error = true;

		for(int i = 0; i < statues.length; i++) {

			if((statues[index].getX() > slotX[i]-snapRange && statues[index].getX() < slotX[i]+snapRange) && 
					(statues[index].getY() > slotY[i]-snapRange && statues[index].getY() < slotY[i]+snapRange)) {
				boolean available = true;
				//controllo che non sia già occupato
				for(int p : slotOfStatue) {
					if(p == i) {
						available = false;
					}
				}
				if(available) {
					//stai nel posto giusto
					SoundManager.getInstance().playHook();
					error = false;
					// Moving into a free slot overwrites the statue's old slot index, which frees
					// the slot it held before.
					slotOfStatue[index] = i;
					statues[index].setPosition(slotX[i], slotY[i]);

					// The shared spark effect is moved to the centre of the snapped statue and
					// restarted.
					sparkEffect.setPosition(statues[index].getX()+statues[index].getWidth()/2, statues[index].getY()+statues[index].getHeight()/2);
					sparkEffect.start();
				}
			}
		}

		// No free slot was in range, so the statue tweens back toward its home coordinates over
		// one second.
		if(error) {
			//error
			SoundManager.getInstance().playError();
			Timeline.createSequence().beginSequence().
			push(Tween.to(statues[index], 1, 1.0f).target(startX[index], startY[index]).ease (Linear.INOUT)).end().start(tweenManager);
			// Clearing to -1 frees any slot the statue held, so other statues can take it and
			// checkSolved cannot pass.
			slotOfStatue[index] = -1;
		}

		// Runs after every drop, hits and misses alike.
		checkSolved();
	}


	private void checkSolved() {
		boolean solved = true;
		for(int i = 0; i < solution.length; i++) {
			// An unplaced statue holds -1, which matches no entry of solution, so any unplaced
			// statue keeps solved false.
			if(solution[i] != slotOfStatue[i]) {
				solved = false;
			}
		}
		if(solved) {
			//risolto
			SoundManager.getInstance().playBells();
			for(Image statue : statues) {
				// Touch is turned off so the statues cannot be dragged during the closing
				// animation.
				statue.setTouchable(Touchable.disabled);
			}
			// One parallel group inside the sequence holds two tweens per statue, sixteen in all,
			// so they run at the same time.
			Timeline timeline = Timeline.createSequence().beginSequence();
			timeline.beginParallel();
			for(int i = 0; i < statues.length; i++) {
				timeline.push(Tween.to(statues[i], 3, 2.0f).target(15, 15).ease (Linear.INOUT));
				timeline.push(Tween.to(statues[i], 5, 2.0f).target(0).ease (Linear.INOUT));
			}

			// The callback chains the next steps: door sound, a three-second door tween, then
			// showArrow from that tween's own callback.
			timeline.end().setCallback(new TweenListener() {

				@Override
				public void onTweenEvent(int type, BaseTween<?> source) {
					SoundManager.getInstance().playDoorOpen();
					
					Timeline.createSequence().beginSequence().
					push(Tween.to(door, 3, 3.0f).target(0.05f, 1).ease (Linear.INOUT)).end().setCallback(new TweenListener() {
						@Override
						public void onTweenEvent(int type, BaseTween<?> source) {
							showArrow();
						}
					}).start(tweenManager);
					
				}
			}).start(tweenManager);
		}
	}

	/**
	 * Adds the exit arrow with zero alpha, fades it in, makes it clickable, and starts an endless
	 * pulse.
	 */
	private void showArrow() {
		stage.addActor(arrow);
		arrow.setColor(1.0f, 1.0f, 1.0f, 0.0f);
		
		Timeline.createSequence().beginSequence().
		push(Tween.to(arrow, 5, 2.0f).target(1).ease (Linear.INOUT)).end().setCallback(new TweenListener() {			
			@Override
			public void onTweenEvent(int type, BaseTween<?> source) {
			}
		}).start(tweenManager);
		
		
		arrow.addListener(new ClickListener(){								
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The listener removes itself first, so a second click cannot request the screen
				// change again.
				arrow.removeListener(this);
				SoundManager.getInstance().playSteps();
				SceneManager.getInstance().changeScreen(StageScreenOne.this, sceneId+1);
							
				
			}
		});
		
		// Two 0.7-second tweens, toward 0.9 and back to 1, repeat with no delay between cycles.
		Timeline.createSequence().beginSequence().
		push(Tween.to(arrow, 3, 0.7f).target(0.9f, 0.9f).ease (Linear.INOUT)).
		push(Tween.to(arrow, 3, 0.7f).target(1f, 1f).ease (Linear.INOUT)).
		end().repeat(Tween.INFINITY, 0).start(tweenManager);
		
	}
	@Override
	public void reset() {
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
		GameUtils.disposeSafely(statiTexture);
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
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// The null check lets render run even when no tweenManager is set.
		if(tweenManager != null)
			tweenManager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Actor time is capped at 1/30 s per frame, so a 0.1 s frame advances actors by only about
		// 0.033 s, while tweens still get the full delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		
		stage.draw();
		batch.end();
		// The spark effect has its own begin/end after the stage draw, so it appears over the
		// stage actors.
		batch.begin();
		sparkEffect.draw(batch, delta);
		batch.end();
		//torna indietro
		if(Gdx.input.isKeyPressed(Keys.BACK)) {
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
		// Builds a fresh camera, stage, batch and actors each time the screen is shown, and routes
		// input to the new stage.
		camera = new OrthographicCamera();	
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		
		//slotmachine
		SlotMachine.getInstance().setUp(stage, this, sceneId);

		backgroundTexture = new Texture(Gdx.files.internal("data/scene39a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Places the background so its top edge meets the 800-unit top of the view.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);	
		
		doorTexture = new Texture(Gdx.files.internal("data/scene39a/porta.jpg"));
		door = new Image(doorTexture);
		door.setPosition(152, 275);
		stage.addActor(door);	
		
		statiTexture = new Texture(Gdx.files.internal("data/scene39a/stati.png"));
		// The sheet is cut into eight equal-width columns; [0] keeps the single row, so statue i
		// uses column i.
		statueFrames = TextureRegion.split(statiTexture, statiTexture.getWidth()/8, statiTexture.getHeight())[0];
		
		for(int i = 0; i < statues.length; i++) {
			statues[i] = new DraggableStatue(new TextureRegionDrawable(statueFrames[i]), i);
			GameUtils.setOriginCenter(statues[i]);
			statues[i].setPosition(startX[i], startY[i]);
			// Every statue starts unplaced, so the puzzle restarts whenever show runs.
			slotOfStatue[i] = -1;
			
			stage.addActor(statues[i]);
		}
		
		
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrow = new Image(arrowTexture);
		// The arrow is built here but added to the stage only by showArrow.
		arrow.setPosition(219, 396);
		GameUtils.setOriginCenter(arrow);
		
		sparkEffect = new ParticleEffect();
		sparkEffect.load(Gdx.files.internal("data/particle/contatto.p"), Gdx.files.internal("data/particle"));
	}

}
