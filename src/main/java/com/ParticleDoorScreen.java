/*
 * Runs a timing puzzle with three balls travelling between fixed start and end points. Ball 0
 * shuttles back and forth forever, ball 1 makes one round trip per tap, and ball 2 makes one round
 * trip per detected shake. On each frame render samples the accelerometer, steps tweens and the
 * stage, draws the particle effect over the stage, and then calls checkSolved. When ball 0 touches
 * ball 1 and ball 1 touches ball 2 in the same frame, the balls are removed, the explosion starts,
 * the door is tweened, and an exit arrow leading to sceneId + 1 appears. The flags ball1Busy,
 * shaking and solved keep round trips and the solve from overlapping or repeating, and reset()
 * clears them.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class ParticleDoorScreen extends BaseScene {

    int sceneId = 45;
    Texture bgTexture;
    Image bgImage;

    Image doorImage;
    Texture doorTexture;

    Image fasciImage;
    Texture fasciTexture;

    Image arrowImage;
    Texture arrowTexture;

    Image[] balls = new Image[3];
    /**
     * Used per axis: two balls touch only when both |dx| and |dy| are under 15.
     */
    float collisionDistance = 15;
    /**
     * Ball 1 runs horizontally from x 79 to 378 at y 489, and ball 2 runs vertically from y 258 to
     * 704 at x 216, so they can only meet near (216, 489). Ball 0's diagonal from (42, 707) to
     * (408, 251) reaches x 216 at about 47.5% of its path, where y is about 490, so that is the
     * one meeting point.
     */
    float[] startXs = {42, 79, 216};
    float[] endXs = {408, 378, 216};
    float[] startYs = {707, 489, 258};
    float[] endYs = {251, 489, 704};

    Texture ballTexture;

    boolean ball1Busy = false;
    boolean shaking = false;
    boolean solved = false;
    /**
     * Used as tween durations in seconds for each leg, so a larger value is slower; ball 0 needs
     * 14 s for a full round trip.
     */
    float[] ballSpeeds = {7, 8, 10};

    public ParticleEffect particleEffect;

    /**
     * Compares the actors' x and y positions, not their centres; e.g. dx 14.9 with dy 3 touches,
     * while dx 15 does not.
     */
    private boolean isTouching(Actor sprite1, Actor sprite2) {
        return !(Math.abs(sprite1.getX() - sprite2.getX()) >= collisionDistance) &&
                !(Math.abs(sprite1.getY() - sprite2.getY()) >= collisionDistance);
    }

    private void checkSolved() {
        // solved once all three balls meet
        if (!solved && isTouching(balls[0], balls[1]) && isTouching(balls[1], balls[2])) {
            // Set first so that later frames skip this block, even though checkSolved runs on
            // every render.
            solved = true;
            for (int i = 0; i < balls.length; i++) {
                balls[i].setVisible(false);
                // Removing the balls from the stage also ends their click handling; any tweens on
                // them stay with tweenManager.
                balls[i].remove();
            }
            SoundManager.getInstance().playExplosion();
            particleEffect.start();
            // Places the effect at the shared meeting point of the three paths worked out for
            // startXs.
            particleEffect.setPosition(216, 491);

            // A 3 s type-3 tween on the door toward (0.05, 1); when it ends, its callback reveals
            // the exit arrow.
            Timeline.createSequence().
                    beginSequence().
                    push(Tween.to(doorImage, 3, 3).target(0.05f, 1).ease(Linear.INOUT)).
                    end().
                    setCallback(new TweenListener() {
                        @Override
                        public void onTweenEvent(int type, BaseTween<?> source) {
                            revealExitArrow();
                        }
                    }).
                    start(tweenManager);
        }
    }

    /**
     * Adds the arrow at alpha 0 and fades it in over 2 s. Its tap listener removes itself before
     * switching to sceneId + 1, so the switch happens once, and a separate timeline pulses it
     * forever.
     */
    private void revealExitArrow() {
        stage.addActor(arrowImage);
        arrowImage.setColor(1, 1, 1, 0);

        SoundManager.getInstance().playDoorOpen();

        Timeline.createSequence().
                beginSequence().
                push(Tween.to(arrowImage, 5, 2).target(1f).ease(Linear.INOUT)).
                end().
                setCallback(new TweenListener() {
                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {

                    }
                }).
                start(tweenManager);

        arrowImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                arrowImage.removeListener(this);

                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(ParticleDoorScreen.this, sceneId + 1);
            }
        });

        Timeline.createSequence().
                beginSequence().
                push(Tween.to(arrowImage, 3, .7f).target(.9f, .9f).ease(Linear.INOUT)).
                push(Tween.to(arrowImage, 3, .7f).target(1f, 1f).ease(Linear.INOUT)).
                end().
                repeat(Tween.INFINITY, 0).
                start(tweenManager);
    }

    private float prevAccelX, prevAccelY, prevAccelZ;
    private float accelX, accelY, accelZ;
    /**
     * With both times at -1, the first sample gets a diffTime of the full clock value, so the
     * computed speed is close to 0 and the first frame never counts as a shake, even though the
     * prev values start at 0.
     */
    private long lastShakeTime = -1;
    private long lastSampleTime = -1;

    private void detectShake() {
        long now = System.currentTimeMillis();

        // sample the accelerometer at most every 100 ms
        if (now - lastSampleTime > 100) {
            // Always over 100 here, so the division below never uses zero.
            long diffTime = now - lastSampleTime;
            lastSampleTime = now;

            accelX = Gdx.input.getAccelerometerX();
            accelY = Gdx.input.getAccelerometerY();
            accelZ = Gdx.input.getAccelerometerZ();

            // Sums the three axes before taking the difference, so changes of opposite sign on
            // different axes cancel out.
            float change = Math.abs(accelX + accelY + accelZ - prevAccelX - prevAccelY - prevAccelZ);
            // Scales the change to a per-10-second rate; with diffTime 100 ms, a change of 20
            // gives exactly 2000, which does not pass, so more than 20 is needed.
            float speed = change / diffTime * 10000;
            // After a shake, others are ignored for 1.5 s.
            if (speed > 2000 && now - lastShakeTime > 1500) {
                lastShakeTime = now;

                shakeBall();
            }

            // The previous reading is kept on every sample, whether or not it counted as a shake.
            prevAccelX = accelX;
            prevAccelY = accelY;
            prevAccelZ = accelZ;
        }
    }

    /**
     * While a round trip is running, shaking is true and further shakes are dropped; the sequence
     * callback clears it after both legs, 20 s in total.
     */
    private void shakeBall() {
        if (!shaking) {
            shaking = true;
            Timeline.createSequence().
                    beginSequence().
                    push(Tween.to(balls[2], 1, ballSpeeds[2]).target(endXs[2], endYs[2]).ease(Linear.INOUT)).
                    push(Tween.to(balls[2], 1, ballSpeeds[2]).target(startXs[2], startYs[2]).ease(Linear.INOUT)).
                    end().
                    setCallback(new TweenListener() {
                        @Override
                        public void onTweenEvent(int type, BaseTween<?> source) {
                            shaking = false;
                        }
                    }).
                    start(tweenManager);
        }
    }

    public ParticleDoorScreen() {
        reset();
    }

    @Override
    public void reset() {
        super.reset();

        // Clears the flags so a reused screen accepts taps, shakes and a new solve again.
        ball1Busy = false;
        shaking = false;
        solved = false;
    }

    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);

        GameUtils.disposeSafely(doorTexture);
        GameUtils.disposeSafely(bgTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(fasciTexture);
        GameUtils.disposeSafely(ballTexture);
        GameUtils.disposeSafely(particleEffect);
    }

    @Override
    public void hide() {}

    @Override
    public void pause() {}

    OrthographicCamera camera;
    SpriteBatch batch;

    @Override
    public void render(float delta) {
        // Runs before drawing, so a shake can start ball 2's trip on the same frame.
        detectShake();

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (tweenManager != null) {
            tweenManager.update(delta);
        }

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

        batch.begin();
        stage.draw();
        batch.end();

        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            SceneManager.getInstance().changeScreen(this, -1);
        }

        // Drawn in a separate batch pass after the stage, so the explosion appears on top of every
        // actor.
        batch.begin();
        particleEffect.draw(batch, delta);
        batch.end();

        // Runs after the tweens for this frame have moved the balls, so it tests their current
        // positions.
        checkSolved();
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public void resume() {}

    @Override
    public void show() {
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);

        stage = new Stage(new StretchViewport(480, 800));
        Gdx.input.setInputProcessor(stage);

        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage, this, sceneId);

        bgTexture = new Texture(Gdx.files.internal("data/scene45a/bg.jpg"));
        bgImage = new Image(bgTexture);
        bgImage.setPosition(0, 800 - bgImage.getHeight());
        stage.addActor(bgImage);

        doorTexture = new Texture(Gdx.files.internal("data/scene45a/porta.jpg"));
        doorImage = new Image(doorTexture);
        doorImage.setPosition(142, 253);
        stage.addActor(doorImage);

        ballTexture = new Texture(Gdx.files.internal("data/scene45a/palla.png"));
        for (int i = 0; i < balls.length; i++) {
            balls[i] = new Image(ballTexture);
            balls[i].setPosition(startXs[i], startYs[i]);
            GameUtils.setOriginCenter(balls[i]);
            stage.addActor(balls[i]);
        }

        // the first ball moves back and forth forever
        Timeline.createSequence().
                beginSequence().
                push(Tween.to(balls[0], 1, ballSpeeds[0]).target(endXs[0], endYs[0]).ease(Linear.INOUT)).
                push(Tween.to(balls[0], 1, ballSpeeds[0]).target(startXs[0], startYs[0]).ease(Linear.INOUT)).
                end().
                repeat(Tween.INFINITY, 0).
                start(tweenManager);

        balls[1].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Ignores taps until the 16 s round trip's callback clears ball1Busy.
                if (!ball1Busy) {
                    ball1Busy = true;

                    Timeline.createSequence().
                            beginSequence().
                            push(Tween.to(balls[1], 1, ballSpeeds[1]).target(endXs[1], endYs[1]).ease(Linear.INOUT)).
                            push(Tween.to(balls[1], 1, ballSpeeds[1]).target(startXs[1], startYs[1]).ease(Linear.INOUT)).
                            end().
                            setCallback(new TweenListener() {
                                @Override
                                public void onTweenEvent(int type, BaseTween<?> source) {
                                    ball1Busy = false;
                                }
                            }).
                            start(tweenManager);
                }
            }
        });

        fasciTexture = new Texture(Gdx.files.internal("data/scene45a/fasci.png"));
        fasciImage = new Image(fasciTexture);
        // Added after the balls, so it is drawn over them; disabling touch lets taps reach ball 1
        // underneath.
        fasciImage.setPosition(0, 180);
        stage.addActor(fasciImage);
        fasciImage.setTouchable(Touchable.disabled);

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        // Like the balls' setup, the arrow is only added to the stage by revealExitArrow.
        arrowImage.setPosition(200, 346);
        GameUtils.setOriginCenter(arrowImage);

        particleEffect = new ParticleEffect();
        // The second argument is the folder the effect's images are loaded from.
        particleEffect.load(Gdx.files.internal("data/particle/esplosione.p"), Gdx.files.internal("data/particle"));
    }

}
