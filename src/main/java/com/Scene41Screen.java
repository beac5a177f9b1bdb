/*
 * Runs a timing puzzle on a 480 by 800 stage. A ball repeatedly drops down the right side, and a
 * tap on the fire sends it sliding from left to right. If the two meet, the ball, fire and book
 * are removed with an explosion, and the door grows, spins and moves into place. When the door
 * animation ends, an arrow fades in and pulses, and tapping it asks SceneManager for scene 42.
 * show builds every actor and tween; render advances the inherited tweenManager, tests for the
 * meeting until finished is set, and draws the particle effects over the stage.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

/**
 * Relies on the stage and tweenManager inherited from BaseScene. show must run before render,
 * since render uses the camera, batch, images and effects that show creates.
 */
public class Scene41Screen extends BaseScene {

    Image bgImage;
    Texture bgTexture;
    SpriteBatch batch;
    OrthographicCamera camera;
    Image arrowImage;
    Texture arrowTexture;
    Image fireImage;
    Texture fireTexture;
    Image bookImage;
    Texture bookTexture;
    Image ballImage;
    public ParticleEffect ballEffect;
    public ParticleEffect fireEffect;
    Texture ballTexture;
    public ParticleEffect explosionEffect;
    Image doorImage;
    Texture doorTexture;

    /**
     * Passed to SlotMachine.setUp and used to pick the next scene, sceneId + 1.
     */
    int sceneId = 41;
    /**
     * True while a fire slide is running; the fire's click listener ignores taps until the slide's
     * callback clears it.
     */
    boolean busy = false;

    /**
     * Set once, when ball and fire meet; it stops the collision test and switches render from the
     * ball and fire effects to the explosion.
     */
    boolean finished = false;


    /**
     * Allowed gap on each axis, compared with a strict less-than, so positions 4 units apart on
     * both axes count as a hit and 5 do not.
     */
    int touchDistance = 5;


    /**
     * Calls reset so the flags start cleared, the same as after any later reset.
     */
    public Scene41Screen() {
        reset();
    }

    /**
     * The door starts at scale 0.2 from show. This sequence grows it to full size over 4 s, turns
     * it three full times over the next 4 s, then moves it to (27, 347) over 4 s; the callback
     * calls showArrow after those 12 s.
     */
    private void animateDoor() {

        SoundManager.getInstance().playBells();

        // tween types: 1 = position, 3 = scale, 4 = rotation, 5 = alpha
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(doorImage, 3, 4).target(1, 1).ease(Linear.INOUT))
                .push(Tween.to(doorImage, 4, 4).target(360 * 3).ease(Linear.INOUT))
                .push(Tween.to(doorImage, 1, 4).target(27, 347).ease(Linear.INOUT))
                .end()
                .setCallback(new TweenListener() {
                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {
                        showArrow();
                    }
                })
                .start(tweenManager);
    }

    /**
     * The arrow was built in show but left off the stage, so adding it here is what makes it
     * appear; its alpha is zeroed first so the 2 s tween fades it in from invisible.
     */
    private void showArrow() {

        stage.addActor(arrowImage);

        arrowImage.setColor(1, 1, 1, 0);

        Timeline.createSequence()
                .beginParallel()
                .push(Tween.to(arrowImage, 5, 2).target(1).ease(Linear.INOUT))
                .end()
                .setCallback(new TweenListener() {
                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {
                    }
                })
                .start(tweenManager);

        arrowImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Removing the listener before changing screen keeps a second tap from requesting
                // the next scene again.
                arrowImage.removeListener(this);

                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(Scene41Screen.this, sceneId + 1);
            }
        });

        // Pulses the arrow between 90% and full size, 0.7 s each way, forever.
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
                .push(Tween.to(arrowImage, 3, 0.7f).target(1, 1).ease(Linear.INOUT))
                .end()
                .repeat(Tween.INFINITY, 0)
                .start(tweenManager);
    }

    /**
     * Leaves both flags cleared after the base reset, so the fire accepts taps and the collision
     * test runs again.
     */
    @Override
    public void reset() {
        super.reset();

        finished = false;

        busy = false;

    }

    /**
     * Releases the batch, stage, textures and particle effects created in show, after the base
     * class's own cleanup.
     */
    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);

        GameUtils.disposeSafely(doorTexture);
        GameUtils.disposeSafely(bgTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(bookTexture);
        GameUtils.disposeSafely(ballTexture);
        GameUtils.disposeSafely(fireTexture);
        GameUtils.disposeSafely(ballEffect);
        GameUtils.disposeSafely(fireEffect);
        GameUtils.disposeSafely(explosionEffect);

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    /**
     * Order per frame: clear, advance tweens, act and draw the stage, then test for the hit and
     * draw the particle effects afterwards so they appear over the images.
     */
    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (tweenManager != null)
            tweenManager.update(delta);

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // Stage actions get at most 1/30 s per frame, so a long frame does not jump actors
        // forward; the tweens above still use the full delta.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

        batch.begin();
        stage.draw();
        batch.end();


        // The back key asks SceneManager to change screen with -1 instead of a scene id.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            SceneManager.getInstance().changeScreen(Scene41Screen.this, -1);
        }

        if (!finished) {

            // Compares the lower-left corners of ball and fire. The ball always sits at x 400 and
            // falls from y 709 to 309, while the fire stays at y 320 and slides from x 18 to 418.
            // A hit therefore needs the ball within 5 of y 320, near the end of its fall, while
            // the fire is within 5 of x 400, near the end of its slide.
            if (Math.abs(ballImage.getX() - fireImage.getX()) < touchDistance && Math.abs(ballImage.getY() - fireImage.getY()) < touchDistance) {

                finished = true;

                SoundManager.getInstance().playExplosion();

                // Centers the explosion on the ball's unscaled middle: position plus half its
                // width and height.
                explosionEffect.setPosition(ballImage.getX() + ballImage.getWidth() / 2, ballImage.getY() + ballImage.getHeight() / 2);

                explosionEffect.start();

                // Hiding and removing all three takes them out of drawing and touch handling on
                // the stage.
                ballImage.setVisible(false);
                fireImage.setVisible(false);
                bookImage.setVisible(false);

                ballImage.remove();
                fireImage.remove();
                bookImage.remove();

                animateDoor();

            }

        }

        batch.begin();

        // After the hit, only the explosion is drawn. Before it, both fire effects are moved each
        // frame to the current middles of the moving ball and fire, so they follow the tweens.
        if (finished) {
            explosionEffect.draw(batch, delta);
        } else {
            ballEffect.setPosition(ballImage.getX() + ballImage.getWidth() / 2, ballImage.getY() + ballImage.getHeight() / 2);
            ballEffect.draw(batch, delta);

            fireEffect.setPosition(fireImage.getX() + fireImage.getWidth() / 2, fireImage.getY() + fireImage.getHeight() / 2);
            fireEffect.draw(batch, delta);
        }

        batch.end();


    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {

        // Camera and stage viewport share the 480 by 800 virtual size, and the stage takes input
        // so the click listeners receive taps.
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);
        stage = new Stage(new StretchViewport(480, 800));
        Gdx.input.setInputProcessor(stage);

        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage, this, sceneId);

        bgTexture = new Texture(Gdx.files.internal("data/scene41a/bg.jpg"));
        bgImage = new Image(bgTexture);
        // Aligns the background's top edge with the top of the 800-unit stage, whatever the
        // image's height.
        bgImage.setPosition(0, 800 - bgImage.getHeight());
        stage.addActor(bgImage);

        doorTexture = new Texture(Gdx.files.internal("data/scene41a/porta.png"));
        doorImage = new Image(doorTexture);
        // A centered origin makes the later scale and spin pivot on the door's middle; the 0.2
        // scale is where animateDoor's grow tween starts from.
        GameUtils.setOriginCenter(doorImage);
        doorImage.setPosition(201, 76);
        doorImage.setScale(0.2f);
        stage.addActor(doorImage);

        bookTexture = new Texture(Gdx.files.internal("data/scene41a/libro.png"));
        bookImage = new Image(bookTexture);
        bookImage.setPosition(349, 247);
        GameUtils.setOriginCenter(bookImage);
        stage.addActor(bookImage);

        ballTexture = new Texture(Gdx.files.internal("data/scene41a/palla.png"));
        ballImage = new Image(ballTexture);
        ballImage.setPosition(400, 709);
        GameUtils.setOriginCenter(ballImage);
        stage.addActor(ballImage);

        // Builds one sequence of ten falls, each with its own random duration from 7 to 13 s,
        // since nextInt(7) gives 0 to 6. Each fall moves the ball from (400, 709) down to (400,
        // 309) while shrinking it to 0.2; the two set tweens then snap it back to the top at full
        // size. The whole ten-fall sequence repeats forever.
        Timeline ballFalls = Timeline.createSequence().beginSequence();

        for (int i = 0; i < 10; i++) {

            int duration = (new Random().nextInt(7) + 7);

            Timeline sub = ballFalls.beginParallel()
                    .push(Tween.to(ballImage, 1, duration).target(400, 309).ease(Linear.INOUT))
                    .push(Tween.to(ballImage, 3, duration).target(0.2f, 0.2f).ease(Linear.INOUT))
                    .end();

            sub.push(Tween.set(ballImage, 1).target(400, 709));
            sub.push(Tween.set(ballImage, 3).target(1, 1));


        }

        ballFalls.end();
        ballFalls.repeat(Tween.INFINITY, 0);

        ballFalls.start(tweenManager);

        fireTexture = new Texture(Gdx.files.internal("data/scene41a/fuoco.png"));
        fireImage = new Image(fireTexture);
        fireImage.setPosition(18, 320);
        GameUtils.setOriginCenter(fireImage);
        stage.addActor(fireImage);

        // A tap starts one slide unless busy is set. The fire moves from x 18 to 418 over 6 s
        // while shrinking to 0.2, then snaps back to x 18 at full size, and the callback clears
        // busy; taps during a slide are dropped.
        fireImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (!busy) {

                    busy = true;

                    SoundManager.getInstance().playFire();

                    Timeline.createSequence()
                            .beginSequence()
                            .beginParallel()
                            .push(Tween.to(fireImage, 1, 6).target(418, 320).ease(Linear.INOUT))
                            .push(Tween.to(fireImage, 3, 6).target(0.2f, 0.2f).ease(Linear.INOUT))
                            .end()
                            .push(Tween.set(fireImage, 1).target(18, 320))
                            .push(Tween.set(fireImage, 3).target(1, 1))
                            .end()
                            .setCallback(new TweenListener() {
                                @Override
                                public void onTweenEvent(int type, BaseTween<?> source) {
                                    busy = false;
                                }
                            })
                            .start(tweenManager);
                }

            }
        });

        // The arrow is prepared here but not added to the stage; showArrow adds it once the door
        // has finished.
        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(205, 468);
        GameUtils.setOriginCenter(arrowImage);

        // The ball and fire effects load the same particle file as separate instances, so each can
        // be positioned on its own actor.
        ballEffect = new ParticleEffect();
        ballEffect.load(Gdx.files.internal("data/particle/fireballs4.p"), Gdx.files.internal("data/particle"));

        fireEffect = new ParticleEffect();
        fireEffect.load(Gdx.files.internal("data/particle/fireballs4.p"), Gdx.files.internal("data/particle"));

        explosionEffect = new ParticleEffect();
        explosionEffect.load(Gdx.files.internal("data/particle/esplosione.p"), Gdx.files.internal("data/particle"));
        // This start position is overwritten in render when the hit happens.
        explosionEffect.setPosition(150, 570);

    }
}
