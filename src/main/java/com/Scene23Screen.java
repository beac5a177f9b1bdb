/*
 * Runs a screen where clicking either loose tile lifts both by 40 units and drops them back over 2
 * s, and a downward swipe made during that lift blows the tiles away with smoke, removes them and
 * opens the exit door. show builds the stage and puts a SwipeDetector after it in an
 * InputMultiplexer. slideTiles and the swipe handler share two flags: ready, which is false
 * exactly while a lift timeline runs, and blownAway, which lets the blow-away happen once and then
 * blocks lifts. When the blow-away timeline ends, showExit swaps the door frame and adds a pulsing
 * arrow that leads to the next scene.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene23Screen extends BaseScene {

    int sceneId = 23;
    SpriteBatch batch;
    OrthographicCamera camera;
    Texture backgroundTexture;
    Image background;

    /**
     * One row of two frames split from the tile texture: index 0 for the left tile, index 1 for
     * the right.
     */
    TextureRegion[] tileFrames;
    Texture tileTexture;
    Image leftTile;
    Image rightTile;

    /**
     * One texture is drawn by both fixed images, so dispose releases it once.
     */
    Texture fixedTexture;
    Image fixedLeft;
    Image fixedRight;

    Texture doorTexture;
    TextureRegion[] doorFrames;
    Image doorImage;
    Texture arrowTexture;
    Image arrowImage;
    public ParticleEffect smokeEffect;
    /**
     * True when no lift is running. slideTiles clears it at the start of a lift, and the lift's
     * callback sets it again 2 s later.
     */
    boolean ready = true;
    /**
     * True once a swipe has started blowing the tiles away.
     */
    boolean blownAway = false;

    public Scene23Screen() {
        reset();
    }

    /**
     * Lift both tiles and let them fall back
     */
    private void slideTiles() {
        TweenListener cb;
        // A new lift is ignored while one is running, so the saved rest positions stay correct, and
        // once the tiles are blown away.
        if (ready && !blownAway) {
            SoundManager.getInstance().playBreath();
            // Cleared before the timeline starts, so a click on the other tile is ignored until
            // the lift ends, and the swipe handler sees the lift as active.
            ready = false;

            cb = new TweenListener() {

                @Override
                public void onTweenEvent(int type, BaseTween<?> source) {

                    // The lift is over, so clicks may start a new one; the swipe window closes at
                    // the same moment.
                    ready = true;

                }
            };

            // Both tiles rise together for 1 s, then both return for 1 s, so the callback fires
            // after 2 s.
            // Targets are read from the current positions when this is called: up by 40, then
            // back.
            Timeline
                    .createSequence()
                    .beginSequence()

                    .beginParallel()
                    .push(Tween.to(leftTile, 1, 1f)
                            .target(leftTile.getX(), leftTile.getY() + 40).ease(Linear.INOUT))
                    .push(Tween.to(rightTile, 1, 1f)
                            .target(rightTile.getX(), rightTile.getY() + 40).ease(Linear.INOUT)).end()

                    .beginParallel()
                    .push(Tween.to(leftTile, 1, 1f)
                            .target(leftTile.getX(), leftTile.getY()).ease(Linear.INOUT))
                    .push(Tween.to(rightTile, 1, 1f)
                            .target(rightTile.getX(), rightTile.getY()).ease(Linear.INOUT)).end()

                    .end().setCallback(cb).start(tweenManager);
        }

    }

    /**
     * Show the door to Scene24
     */
    private void showExit() {

        // Frame 1 of the door strip replaces frame 0. The door has no listener, so this swap is
        // its only change.
        doorImage.setDrawable(new TextureRegionDrawable(doorFrames[1]));
        stage.addActor(arrowImage);
        // The arrow is added with alpha 0, and the 2 s tween of type 5 below then runs toward 1.
        arrowImage.setColor(1, 1, 1, 0);
        SoundManager.getInstance().playDoorOpen();

        TweenListener cb = new TweenListener() {

            @Override
            public void onTweenEvent(int type, BaseTween<?> source) {

            }
        };

        Timeline.createSequence().beginParallel()
                .push(Tween.to(arrowImage, 5, 2f).target(1).ease(Linear.INOUT)).end()
                .setCallback(cb).start(tweenManager);

        arrowImage.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The listener removes itself before changing screen, so repeated taps request
                // scene 24 only once.
                arrowImage.removeListener(this);
                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(Scene23Screen.this, sceneId + 1);
            }
        });

        // An endless pulse: a two-value property eases to 0.9 and back to 1 in 0.7 s steps, with
        // no pause between repeats.
        Timeline.createSequence().beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
                .push(Tween.to(arrowImage, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT)).end()
                .repeat(Tween.INFINITY, 0).start(tweenManager);

    }

    @Override
    public void reset() {
        super.reset();
        // Returns to the idle state, so the tiles can be lifted and blown away again on a later
        // visit.
        ready = true;
        blownAway = false;
    }

    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);
        GameUtils.disposeSafely(doorTexture);
        GameUtils.disposeSafely(backgroundTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(tileTexture);
        GameUtils.disposeSafely(fixedTexture);
        GameUtils.disposeSafely(smokeEffect);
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

        // Delta is capped at 1/30 s, so a long frame does not make the actors jump.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

        batch.begin();
        stage.draw();
        batch.end();

        batch.begin();
        // Drawn on every frame in its own pass after the stage, so it sits over all actors; start
        // is called only from the swipe handler.
        smokeEffect.draw(batch, delta);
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

        backgroundTexture = new Texture(Gdx.files.internal("data/scene23a/bg.jpg"));
        background = new Image(backgroundTexture);
        background.setPosition(0, 800 - background.getHeight());
        stage.addActor(background);

        doorTexture = new Texture(Gdx.files.internal("data/scene23a/porta.png"));
        TextureRegion[][] doorStrip = TextureRegion.split(doorTexture, doorTexture.getWidth() / 2, doorTexture.getHeight());
        doorFrames = doorStrip[0];
        doorImage = new Image(new TextureRegionDrawable(doorFrames[0]));
        // No listener is added to the door; the only way out is the arrow that showExit adds.
        doorImage.setPosition(133, 274);

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(210, 398);
        GameUtils.setOriginCenter(arrowImage);

        tileTexture = new Texture(Gdx.files.internal("data/scene23a/asse.jpg"));
        // The tile texture is split in half across its width, giving one frame for each tile.
        TextureRegion[][] tiles = TextureRegion.split(tileTexture, tileTexture.getWidth() / 2, tileTexture.getHeight());
        tileFrames = tiles[0];

        leftTile = new Image(new TextureRegionDrawable(tileFrames[0]));
        leftTile.setPosition(98, 446);
        GameUtils.setOriginCenter(leftTile);
        // A click on either tile starts the same joint lift of both.
        leftTile.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                slideTiles();
            }
        });

        rightTile = new Image(new TextureRegionDrawable(tileFrames[1]));
        rightTile.setPosition(242, 446);
        GameUtils.setOriginCenter(rightTile);
        rightTile.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                slideTiles();
            }
        });

        // The fixed pieces are added after the tiles, so they draw above them, and they have no
        // listeners.
        fixedTexture = new Texture(Gdx.files.internal("data/scene23a/fermo.jpg"));
        fixedLeft = new Image(fixedTexture);
        fixedLeft.setPosition(180, 439);
        GameUtils.setOriginCenter(fixedLeft);

        fixedRight = new Image(fixedTexture);
        fixedRight.setPosition(297, 441);
        GameUtils.setOriginCenter(fixedRight);

        stage.addActor(doorImage);
        stage.addActor(leftTile);
        stage.addActor(rightTile);
        stage.addActor(fixedLeft);
        stage.addActor(fixedRight);

        // Loaded once here; the swipe handler only positions and starts it.
        smokeEffect = new ParticleEffect();
        smokeEffect.load(Gdx.files.internal("data/particle/smoke.p"), Gdx.files.internal("data/particle"));

        // The stage set a few lines above becomes the first processor, so each event goes to it
        // first; the swipe detector gets only the events the stage does not report as handled.
        InputMultiplexer multiplexer = new InputMultiplexer(Gdx.input.getInputProcessor());
        multiplexer.addProcessor(new SwipeDetector((new SwipeDetector.SwipeListener() {

            @Override
            public void onSwipeUp() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeDown() {

                // only works while the tiles are lifted, and once
                if (!ready && !blownAway) {
                    // Set at once, so a second swipe during the 8 s timeline is ignored and
                    // slideTiles refuses new lifts from now on.
                    blownAway = true;

                    SoundManager.getInstance().playExplosion();

                    // The smoke starts at the bottom-right corner of the left tile, as it stands
                    // at swipe time.
                    smokeEffect.setPosition(leftTile.getX() + leftTile.getWidth(), leftTile.getY());
                    smokeEffect.start();

                    // Four 2 s tweens run one after another, about 8 s in all. The left tile arcs
                    // through a waypoint 100 up and left and ends 100 left and 800 down, its type
                    // 4 value then goes to 1440, and the right tile then makes the mirror move.
                    // Targets come from positions at swipe time: a left tile at (98, 466) gets
                    // waypoint (-2, 566) and end (-2, -334).
                    Timeline
                            .createSequence()
                            .beginSequence()
                            .push(Tween
                                    .to(leftTile, 1, 2f)
                                    .waypoint(leftTile.getX() - 100, leftTile.getY() + 100)
                                    .target(leftTile.getX() - 100, leftTile.getY() - 800).ease(Linear.INOUT)
                                    .path(Interpolations.catmullRom))
                            .push(Tween.to(leftTile, 4, 2f)
                                    .target(1440).ease(Linear.INOUT))

                            .push(Tween
                                    .to(rightTile, 1, 2f)
                                    .waypoint(rightTile.getX() + 100, rightTile.getY() + 100)
                                    .target(rightTile.getX() + 100, rightTile.getY() - 800).ease(Linear.INOUT)
                                    .path(Interpolations.catmullRom))
                            .push(Tween.to(rightTile, 4, 2f)
                                    .target(1440).ease(Linear.INOUT))

                            .end().setCallback(new TweenListener() {

                        @Override
                        public void onTweenEvent(int type, BaseTween<?> source) {

                            // The tiles and fixed pieces leave the stage once they have flown off,
                            // and only then does the exit appear.
                            fixedLeft.remove();
                            fixedRight.remove();
                            leftTile.remove();
                            rightTile.remove();

                            showExit();

                        }
                    }).start(tweenManager);

                }
            }
        })));

        // The multiplexer, holding the stage and then the swipe detector, replaces the stage as
        // the input processor.
        Gdx.input.setInputProcessor(multiplexer);

    }

}
