/*
 * Runs a tap-order puzzle with four dots: the player must tap them in the order held in sequence,
 * and progress counts how many taps in a row match. Each tap plays a short press tween on its dot,
 * then advances, restarts or clears progress. When progress reaches the sequence length, the door
 * tween plays and its completion calls showArrow(), which reveals an arrow to the next scene.
 * show() builds the stage and listeners. render() updates the shared tweenManager, then acts and
 * draws the stage.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene59 extends BaseScene {
    Image backgroundImage;
    Texture backgroundTexture;
    SpriteBatch batch;
    OrthographicCamera camera;
    int sceneId = 59;

    Image arrowImage;
    Texture arrowTexture;
    Image doorImage;
    Texture doorTexture;
    Texture dotTexture;
    Image[] dotImages = new Image[4];
    /**
     * Dot indices 0..3 to tap in order, seven taps in all; each value indexes dotImages.
     */
    int[] sequence = new int[]{1, 0, 2, 3, 2, 0, 1};
    /**
     * Number of leading entries of sequence matched so far. It reaches 7 at most once, and taps
     * change it no further after that.
     */
    int progress = 0;
    /**
     * Paired with dotY by index, placing the four dots.
     */
    float[] dotX = new float[]{115, 8, 420, 215};
    float[] dotY = new float[]{703, 453, 357, 202};

    /**
     * Reached only from the door tween's completion callback, so the exit appears after the
     * sequence is solved.
     */
    private void showArrow() {
        stage.addActor(arrowImage);
        // The arrow starts at alpha 0; the 2 s tween below drives it toward 1.
        arrowImage.setColor(1, 1, 1, 0);

        Timeline.createSequence().beginSequence()
                .push(Tween.to(arrowImage, 5, 2).target(1).ease(Linear.INOUT))
                .end()
                .setCallback(new TweenListener() {
                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {

                    }
                }).start(tweenManager);

        // Removed on the first tap, so scene 60 is requested once.
        arrowImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                arrowImage.removeListener(this);
                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(Scene59.this, sceneId + 1);
            }
        });

        // Endless 1.4 s loop of two 0.7 s tweens, toward (0.9, 0.9) and back to (1, 1).
        Timeline.createSequence().beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
                .push(Tween.to(arrowImage, 3, 0.7f).target(1, 1).ease(Linear.INOUT))
                .end().repeat(Tween.INFINITY, 0)
                .start(tweenManager);
    }

    public Scene59() {
        reset();
    }

    /**
     * Clears progress before BaseScene's own reset; the constructor calls this too.
     */
    @Override
    public void reset() {
        progress = 0;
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
        GameUtils.disposeSafely(dotTexture);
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

        // Actor time is capped at 1/30 s, so a 0.1 s hitch advances stage actions by about 0.033
        // s.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
        stage.draw();
        batch.end();

        // Polled every frame while the key is held.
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
     * Rebuilds every actor on each show. The arrow is created last but added to the stage only in
     * showArrow().
     */
    @Override
    public void show() {
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);
        stage = new Stage(new StretchViewport(480, 800));
        // Routes input to the stage so the dot listeners fire.
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();

        // Needs the stage that was just created.
        SlotMachine.getInstance().setUp(stage, this, sceneId);

        backgroundTexture = new Texture(Gdx.files.internal("data/scene59a/bg.jpg"));
        backgroundImage = new Image(backgroundTexture);
        // Top-aligns the background: a 600-high image lands at y = 200.
        backgroundImage.setPosition(0, 800 - backgroundImage.getHeight());
        stage.addActor(backgroundImage);

        doorTexture = new Texture(Gdx.files.internal("data/scene59a/porta.png"));
        doorImage = new Image(doorTexture);
        doorImage.setPosition(143, 294);
        stage.addActor(doorImage);

        dotTexture = new Texture(Gdx.files.internal("data/scene59a/punto.png"));

        for(int i = 0; i < dotImages.length; i++) {
            dotImages[i] = new Image(dotTexture);
            dotImages[i].setPosition(dotX[i], dotY[i]);
            stage.addActor(dotImages[i]);
            GameUtils.setOriginCenter(dotImages[i]);

            // A final copy gives each listener its own dot index instead of the shared loop
            // variable.
            final int slot = i;
            dotImages[i].addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.getInstance().playMetalClick();

                    // A 0.2 s press and a 0.2 s release on the tapped dot, played on every tap,
                    // right or wrong.
                    Timeline.createSequence().beginSequence()
                            .push(Tween.to(dotImages[slot], 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT))
                            .push(Tween.to(dotImages[slot], 3, 0.2f).target(1, 1).ease(Linear.INOUT))
                            .end()
                            .start(tweenManager);

                    // Once solved, progress stays at sequence.length, so this guard stops later
                    // taps from changing it or starting the door again.
                    if(progress < sequence.length) {
                        if(sequence[progress] == slot) {
                            progress++;
                        }else {
                            // A wrong tap may still begin a new attempt. With sequence 1, 0, 2,
                            // the taps 1, 0, 1 leave progress at 1: the third tap misses
                            // sequence[2] = 2 but equals sequence[0] = 1. Any other wrong dot
                            // resets progress to 0.
                            if(sequence[0] == slot) progress = 1;
                            else progress = 0;
                        }

                        // True only on the tap that completes the sequence, so the door tween and
                        // arrow start once.
                        if(progress == sequence.length) {
                            SoundManager.getInstance().playDoorOpen();

                            // A 3 s accessor-3 tween of the door toward (0.05, 1), whose
                            // completion reveals the arrow.
                            Timeline.createSequence().beginSequence()
                                    .push(Tween.to(doorImage, 3, 3).target(0.05f, 1).ease(Linear.INOUT))
                                    .end()
                                    .setCallback(new TweenListener() {
                                        @Override
                                        public void onTweenEvent(int type, BaseTween<?> source) {
                                            showArrow();
                                        }
                                    })
                                    .start(tweenManager);
                        }
                    }
                }
            });
        }

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(213, 342);
        GameUtils.setOriginCenter(arrowImage);
    }
}
