/*
 * Runs a combination puzzle of eight wheels, where each tap advances one wheel a step. When every
 * wheel's tap count modulo 8 matches solution, the wheels are tweened out and the door tween
 * plays. An arrow leading to the next scene then appears. show() builds the stage and wires one
 * listener per wheel. Each tap updates rotations, starts a turning tween and calls checkSolved(),
 * whose completion callback hands off to showArrow(). render() updates the shared tweenManager
 * before acting and drawing the stage.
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

public class Scene58 extends BaseScene {
    Image backgroundImage;
    Texture backgroundTexture;
    SpriteBatch batch;
    OrthographicCamera camera;
    int sceneId = 58;

    Image arrowImage;
    Texture arrowTexture;
    Image doorImage;
    Texture doorTexture;
    Texture wheelTexture;
    /**
     * Tap counts per wheel. They are never wrapped, only compared modulo 8, so 10 taps count as
     * step 2.
     */
    int[] rotations = new int[8];
    Image[] wheelImages = new Image[8];
    /**
     * Required step per wheel, each in 0..7 so rotations[i] % 8 can reach it. Wheel 2, for
     * example, needs 7 taps, or 15.
     */
    int[] solution = {0, 2, 7, 3, 7, 3, 6, 3};
    /**
     * Paired with wheelY by index: even indices sit at x = 0 and odd at x = 373, giving four rows
     * of two from y = 669 down to 294.
     */
    float[] wheelX = {0, 373, 0, 373, 0, 373, 0, 373};
    float[] wheelY = {669, 669, 548, 548, 420, 420, 294, 294};

    /**
     * Scans every wheel; a single mismatch keeps the puzzle open.
     */
    private void checkSolved() {
        boolean solved = true;
        for (int i = 0; i < rotations.length; i++) {
            if (rotations[i] % 8 != solution[i]) solved = false;
        }

        if (solved) {
            SoundManager.getInstance().playBells();
            Timeline timeline = Timeline.createSequence().beginParallel();

            // Each wheel is made untouchable before its tween is pushed, so no later tap can call
            // checkSolved again and restart the sequence. All the tweens share one parallel block
            // and end together after 2.5 s.
            for (int i = 0; i < wheelImages.length; i++) {
                wheelImages[i].setTouchable(Touchable.disabled);
                timeline.push(Tween.to(wheelImages[i], 5, 2.5f).target(0).ease(Linear.INOUT));
            }

            timeline.end().setCallback(new TweenListener() {
                @Override
                public void onTweenEvent(int type, BaseTween<?> source) {
                    showArrow();
                }
            }).start(tweenManager);
        }
    }

    /**
     * Runs once, from the wheels' completion callback. The door tween and the arrow tween start
     * together and both last 2 s.
     */
    private void showArrow() {
        stage.addActor(arrowImage);
        // Alpha 0 here is the starting value the arrow tween moves toward 1.
        arrowImage.setColor(1, 1, 1, 0);

        SoundManager.getInstance().playDoorOpen();
        Timeline.createSequence().beginSequence()
                .push(Tween.to(doorImage, 5, 2).target(0).ease(Linear.INOUT))
                .end().start(tweenManager);

        Timeline.createSequence().beginSequence()
                .push(Tween.to(arrowImage, 5, 2).target(1).ease(Linear.INOUT))
                .end()
                .setCallback(new TweenListener() {
                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {

                    }
                }).start(tweenManager);

        // Removed on the first tap, so scene 59 is requested only once.
        arrowImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                arrowImage.removeListener(this);
                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(Scene58.this, sceneId + 1);
            }
        });

        // Endless 1.4 s loop of two 0.7 s tweens, toward (0.9, 0.9) and back to (1, 1).
        Timeline.createSequence().beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
                .push(Tween.to(arrowImage, 3, 0.7f).target(1, 1).ease(Linear.INOUT))
                .end().repeat(Tween.INFINITY, 0)
                .start(tweenManager);
    }

    public Scene58() {
        reset();
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * All eight wheel images share wheelTexture, so it is freed once here.
     */
    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);
        GameUtils.disposeSafely(doorTexture);
        GameUtils.disposeSafely(backgroundTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(wheelTexture);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (tweenManager != null) tweenManager.update(delta);
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // Caps actor time at 1/30 s per frame; tweenManager above still receives the uncapped
        // delta.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
        stage.draw();
        batch.end();

        // Polled every frame, so the request repeats while the key is held.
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

    /**
     * Rebuilds the whole scene on every show. Actors added later draw above the earlier ones.
     */
    @Override
    public void show() {
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);
        stage = new Stage(new StretchViewport(480, 800));
        // Routes input to the stage so the wheel listeners can fire.
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage, this, sceneId);

        backgroundTexture = new Texture(Gdx.files.internal("data/scene58a/bg.jpg"));
        backgroundImage = new Image(backgroundTexture);
        // Top-aligns the background in the 800-high world: a 600-high image lands at y = 200.
        backgroundImage.setPosition(0, 800 - backgroundImage.getHeight());
        stage.addActor(backgroundImage);

        doorTexture = new Texture(Gdx.files.internal("data/scene58a/porta.png"));
        doorImage = new Image(doorTexture);
        doorImage.setPosition(146, 349);
        stage.addActor(doorImage);

        wheelTexture = new Texture(Gdx.files.internal("data/scene58a/timone.png"));

        for (int i = 0; i < wheelImages.length; i++) {
            // Reset here so every show starts all wheels at step 0, matching the fresh images
            // created in the same pass.
            rotations[i] = 0;
            wheelImages[i] = new Image(wheelTexture);
            wheelImages[i].setPosition(wheelX[i], wheelY[i]);
            GameUtils.setOriginCenter(wheelImages[i]);
            stage.addActor(wheelImages[i]);

            // A final copy lets each listener capture its own wheel index rather than the loop
            // variable.
            final int slot = i;
            wheelImages[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.getInstance().playMetalClick();

                    rotations[slot]++;

                    // The target uses the raw count, not the count modulo 8, so it drops by 360 /
                    // 8 = 45 per tap: 3 taps give -135 and 9 give -405. The value never jumps back
                    // at the wrap.
                    Tween.to(wheelImages[slot], 4, 0.5f)
                            .target(-rotations[slot] * 360 / 8)
                            .ease(Linear.INOUT)
                            .start(tweenManager);

                    // Checked after the tween starts, so the last wheel still animates while the
                    // solved sequence begins.
                    checkSolved();
                }
            });
        }

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(220, 434);
        GameUtils.setOriginCenter(arrowImage);
    }
}
