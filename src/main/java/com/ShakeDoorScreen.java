/*
 * Runs a combination-lock puzzle in which shakeCount sets a door tween and five sign images must
 * be tapped in order at matching counts. A detected shake adds 3 to shakeCount and a tap on the
 * door adds 2, and each time the door is tweened toward shakeCount * 30 - 15. A sign tap advances
 * progress only if it is the next sign in order and shakeCount % 12 equals that sign's number; any
 * other tap sets progress back to 0. After all five, the signs are disabled, the door is faded,
 * and showExitArrow offers a pulsing arrow that switches to sceneId + 1. reset() clears shakeCount
 * and progress.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

public class ShakeDoorScreen extends BaseScene {

    int sceneId = 44;
    Texture bgTexture;
    Image bgImage;

    Image doorImage;
    Texture doorTexture;

    Texture segniTexture;
    TextureRegion[] segniRegions;
    /**
     * Sized 12, but the loop in show() creates only indices 0..4, one per entry of order.
     */
    Image[] segniImages = new Image[12];
    float[] segniXs = {15, 105, 195, 285, 375, 465};
    float[] segniYs = {186, 186, 186, 186, 186};

    /**
     * Sign order[k] must be tapped at step k, and only while shakeCount % 12 equals order[k].
     */
    int[] order = {0, 1, 2, 3, 4};
    /**
     * Only grows, by 2 or 3; the sign check uses it mod 12. From 0, sign 0 can be tapped at once,
     * and sign 1 needs 13, e.g. three shakes and two door taps.
     */
    int shakeCount = 0;

    int progress = 0;

    Image arrowImage;
    Texture arrowTexture;

    /**
     * Adds the arrow at alpha 0, fades it in over 2 s, and pulses it forever; the tap listener
     * removes itself so the scene switch runs once.
     */
    private void showExitArrow() {
        stage.addActor(arrowImage);
        arrowImage.setColor(1, 1, 1, 0);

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
                SceneManager.getInstance().changeScreen(ShakeDoorScreen.this, sceneId + 1);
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
    private long lastShakeTime = -1;
    private long lastSampleTime = -1;

    private void detectShake() {
        long now = System.currentTimeMillis();

        // sample the accelerometer at most every 100 ms
        if (now - lastSampleTime > 100) {
            // Always over 100 here; on the first call the -1 start makes this huge, so no shake is
            // detected.
            long diffTime = now - lastSampleTime;
            lastSampleTime = now;

            accelX = Gdx.input.getAccelerometerX();
            accelY = Gdx.input.getAccelerometerY();
            accelZ = Gdx.input.getAccelerometerZ();

            float change = Math.abs(accelX + accelY + accelZ - prevAccelX - prevAccelY - prevAccelZ);
            // With diffTime 100 ms, a summed axis change must exceed 20 to pass 2000.
            float speed = change / diffTime * 10000;
            if (speed > 2000 && now - lastShakeTime > 1500) {
                lastShakeTime = now;

                // Shakes 1.5 s apart can each add 3 steps.
                applyShake(3);
            }

            prevAccelX = accelX;
            prevAccelY = accelY;
            prevAccelZ = accelZ;
        }
    }

    /**
     * The target is absolute, not a step, so it always reflects the running total; e.g. shakeCount
     * 5 gives 135. Each call starts a new 2 s tween from wherever the door is.
     */
    private void applyShake(int steps) {
        SoundManager.getInstance().playWheel();

        shakeCount += steps;
        Timeline.createSequence().
                beginSequence().
                push(Tween.to(doorImage, 4, 2).target(shakeCount * 30 - 15).ease(Linear.INOUT)).
                end().
                setCallback(new TweenListener() {
                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {}
                }).
                start(tweenManager);
    }

    public ShakeDoorScreen() {
        reset();
    }

    @Override
    public void reset() {
        // Both counters are cleared so a reused screen starts the combination from scratch.
        shakeCount = 0;
        progress = 0;
        super.reset();
    }

    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);

        GameUtils.disposeSafely(doorTexture);
        GameUtils.disposeSafely(bgTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(segniTexture);
    }

    @Override
    public void hide() {}

    @Override
    public void pause() {}

    OrthographicCamera camera;
    SpriteBatch batch;

    @Override
    public void render(float delta) {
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

        bgTexture = new Texture(Gdx.files.internal("data/scene44a/bg.jpg"));
        bgImage = new Image(bgTexture);
        bgImage.setPosition(0, 800 - bgImage.getHeight());
        stage.addActor(bgImage);

        doorTexture = new Texture(Gdx.files.internal("data/scene44a/porta.png"));
        doorImage = new Image(doorTexture);
        doorImage.setPosition(1, 272);
        // Matches the tween formula at shakeCount 0 (0 * 30 - 15).
        doorImage.setRotation(-15);
        GameUtils.setOriginCenter(doorImage);
        stage.addActor(doorImage);
        doorImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A door tap adds 2; mixing it with shakes' 3 lets shakeCount reach any value from
                // 2 upward.
                applyShake(2);
            }
        });

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(201, 395);
        GameUtils.setOriginCenter(arrowImage);

        segniTexture = new Texture(Gdx.files.internal("data/scene44a/segni.png"));
        // Splits the strip into 12 equal columns from row 0; only regions 0..4 are used.
        segniRegions = TextureRegion.split(segniTexture, segniTexture.getWidth() / 12, segniTexture.getHeight())[0];
        for (int i = 0; i < order.length; i++) {
            segniImages[i] = new Image(new TextureRegionDrawable(segniRegions[i]));
            segniImages[i].setPosition(segniXs[i], segniYs[i]);
            GameUtils.setOriginCenter(segniImages[i]);
            stage.addActor(segniImages[i]);

            final int index = i;
            segniImages[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.getInstance().playBell1();

                    // Plays a 0.4 s pulse on every tap, correct or not.
                    Timeline.createSequence().
                            beginSequence().
                            push(Tween.to(segniImages[index], 3, .2f).target(.9f, .9f).ease(Linear.INOUT)).
                            push(Tween.to(segniImages[index], 3, 0.2f).target(1f, 1f).ease(Linear.INOUT)).
                            end().
                            start(tweenManager);

                    // a sign counts only when the door is turned to the matching position
                    if (order[progress] != index || (shakeCount % 12) != order[progress]) {
                        // A wrong tap restarts at step 0 without counting as step 0; e.g. at
                        // progress 2, tapping sign 0 while shakeCount % 12 is 0 leaves progress 0,
                        // not 1.
                        progress = 0;
                    } else {
                        progress++;
                        // Reached only when all five signs have been tapped in order at matching
                        // counts.
                        if (progress == order.length) {
                            for (int j = 0; j < order.length; j++) {
                                // Disabling the signs stops further taps from resetting or
                                // advancing progress after the solve.
                                segniImages[j].setTouchable(Touchable.disabled);
                            }

                            SoundManager.getInstance().playBells();
                            // A 2 s type-5 tween on the door toward 0, and the exit arrow appears
                            // only after it ends.
                            Timeline.createSequence().
                                    beginSequence().
                                    push(Tween.to(doorImage, 5, 2).target(0f).ease(Linear.INOUT)).
                                    end().
                                    setCallback(new TweenListener() {
                                        @Override
                                        public void onTweenEvent(int type, BaseTween<?> source) {
                                            showExitArrow();
                                        }
                                    }).
                                    start(tweenManager);
                        }
                    }
                }
            });
        }
    }

}
