/*
 * A tile-colour puzzle scene. show() lays out twelve clickable tiles in a three-column, four-row
 * grid, each drawn from one of six equal-width regions cut from one strip texture. A click
 * advances that tile's state modulo 6, swaps in the matching region and calls checkSolution. When
 * every even-indexed tile is in state 4 and every odd-indexed one in state 5, the tiles are
 * disabled and tweened in parallel, and the timeline's end callback runs showArrow. The arrow's
 * click leads to scene sceneNumber + 1, and render advances tweenManager and the stage each frame.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class ColorPuzzleScene extends BaseScene
{
	SpriteBatch batch;

	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;

	Texture tileTexture;
	TextureRegion[] tileRegions;

	Image arrow;
	Texture arrowTexture;

	int sceneNumber = 55;

	/**
	 * Position of tile 0; each column steps right by one region width and each row steps down by
	 * one region height from here.
	 */
	float tileStartX = 107;
	float tileStartY = 582;
	
	/**
	 * Per-tile state 0..5, used both as the index into tileRegions and as the value checkSolution
	 * tests.
	 */
	int[] tileStates = new int[12];

	Image[] tiles = new Image[12];

	public ColorPuzzleScene()
	{
		setup();
	}

	/**
	 * Adds the arrow transparent and tweens it (type 5) toward 1 over 2 seconds. It attaches a
	 * click listener that acts once, then starts an endless two-step pulse.
	 */
	private void showArrow()
	{
		stage.addActor(arrow);
		arrow.setColor(1, 1, 1, 0);

		Timeline
			.createSequence()
			.beginSequence()
			.push(Tween.to(arrow, 5, 2).target(1).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenListener() {
				@Override
				public void onTweenEvent(int type, BaseTween<?> source)
				{
				}
			})
			.start(tweenManager);

		arrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Removing the listener before switching keeps repeated clicks from requesting
				// scene 56 more than once.
				arrow.removeListener(this);
				
				SoundManager.getInstance().playSteps();
				
				SceneManager.getInstance().changeScreen(ColorPuzzleScene.this, sceneNumber + 1);
			}
		});

		Timeline
			.createSequence()
			.beginSequence()
			.push(Tween.to(arrow, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
			.push(Tween.to(arrow, 3, 0.7f).target(1.0f,1.0f).ease(Linear.INOUT))
			.end()
			.repeat(Tween.INFINITY, 0)
			.start(tweenManager);
	}

	public void checkSolution()
	{
		// risolto quando le posizioni pari valgono 4 e le dispari 5
		boolean isOk = true;
		// The loop never breaks, so a single failing tile leaves isOk false. From all zeros, each
		// even tile needs four clicks and each odd tile five, 54 clicks in total.
		for (int i = 0; i < tileStates.length ; i++)
		{
			if (tileStates[i] == 4 || tileStates[i] == 5)
			{
				if (tileStates[i] == 4 && i % 2 != 0)
				{
					isOk = false;
				}
				else if (tileStates[i] == 5 && i % 2 == 0)
				{
					isOk = false;
				}
			}
			else
			{
				isOk = false;
			}
		}
		
		if (isOk)
		{
			SoundManager.getInstance().playBells();
			
			Timeline timeline = Timeline.createSequence().beginParallel();
			for (int i = 0 ; i < tiles.length ; i++)
			{
				// Each tile gets two parallel 2-second tweens, type 3 toward (15, 15) and type 5
				// toward 0. Disabling clicks keeps checkSolution from starting this timeline
				// again.
				timeline.push(Tween.to(tiles[i], 3, 2).target(15f, 15f).ease(Linear.INOUT));
				timeline.push(Tween.to(tiles[i], 5, 2).target(0f).ease(Linear.INOUT));
				tiles[i].setTouchable(Touchable.disabled);
			}
			
			// showArrow runs only after the whole group of 24 tweens has finished.
			timeline.end().setCallback(new TweenListener() {
				@Override
				public void onTweenEvent(int type, BaseTween<?> source)
				{
					showArrow();
				}
			}).start(tweenManager);
		}
	}

	@Override
	public void setup()
	{
		super.setup();
	}

	@Override
	public void dispose()
	{
		super.dispose();
		GameUtils.disposeSafely(batch);

		// The tileRegions only reference tileTexture, so disposing that one texture covers all
		// twelve tiles.
		GameUtils.disposeSafely(tileTexture);
		GameUtils.disposeSafely(backgroundTexture);
		GameUtils.disposeSafely(arrowTexture);
		GameUtils.disposeSafely(stage);
	}

	@Override
	public void hide()
	{
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void render(float delta)
	{
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (tweenManager != null)
			tweenManager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Stage time per frame is capped at 1/30 second, so a long frame cannot push actions far
		// ahead.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK))
		{
			SceneManager.getInstance().changeScreen(this, -1);
		}
	}

	@Override
	public void resize(int width, int height)
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void show()
	{
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
		
		SlotMachine.getInstance().setUp(stage, this, sceneNumber);
		
		backgroundTexture = new Texture(Gdx.files.internal("data/scene55a/bg.jpg"));
		background = new Image(backgroundTexture);
		// Puts the background's top edge at the top of the 800-unit-tall, y-up world.
		background.setPosition(0f, 800f - background.getHeight());
		stage.addActor(background);

		tileTexture = new Texture(Gdx.files.internal("data/scene55a/colori.png"));
		// Cuts the strip into regions one sixth of its width; row 0 holds them left to right, so
		// tileRegions[k] is the image for state k.
		tileRegions = TextureRegion.split(tileTexture, tileTexture.getWidth() / 6, tileTexture.getHeight())[0];
		
		float sourceWidth = tileTexture.getWidth() / 6;
		float sourceHeight = tileTexture.getHeight();
		
		for (int i = 0 ; i < tiles.length ; i++)
		{
			tileStates[i] = 0;
			
			// Row-major with three columns. Tile 4 is column 1, row 1, at x = 107 + w and y = 582
			// - h, where w and h are the region's width and height.
			int col = i % 3;
			int row = i / 3;
			
			tiles[i] = new Image(new TextureRegionDrawable(tileRegions[tileStates[i]]));
			tiles[i].setPosition(col * sourceWidth + tileStartX, tileStartY - row * sourceHeight);
			stage.addActor(tiles[i]);
			
			GameUtils.setOriginCenter(tiles[i]);
			
			final int tileIndex = i;
			tiles[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					SoundManager.getInstance().playMetalClick();
					// States wrap after 5, so overshooting a target costs a full cycle of six
					// clicks.
					tileStates[tileIndex] = (tileStates[tileIndex] + 1) % 6;
					tiles[tileIndex].setDrawable(new TextureRegionDrawable(tileRegions[tileStates[tileIndex]]));
					checkSolution();
				}
			});
		}
		
		arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		arrow = new Image(arrowTexture);
		// Built now, but showArrow adds it to the stage only after the puzzle is solved.
		arrow.setPosition(163,443);
		GameUtils.setOriginCenter(arrow);
	}
}
