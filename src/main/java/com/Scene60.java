/*
 * Runs a four-column counting puzzle. Each column is a stack of up to six skulls, and each column
 * has a star whose looping timeline repeats a step pair skullCounts[i] times per cycle. Tapping
 * any shown skull reveals the next one in its column, wrapping back to a single skull after six.
 * The puzzle is solved when every column shows exactly skullCounts[i] skulls. show() builds the
 * stars, starting their timelines through spinStar(), then the skull grid. tapSkull() updates a
 * column and calls checkSolved(), which tweens every skull and then calls showArrow() for the
 * exit.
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

public class Scene60 extends BaseScene {
    Image backgroundImage;
    Texture backgroundTexture;
    SpriteBatch batch;
    OrthographicCamera camera;
    int sceneId = 60;

    Image arrowImage;
    Texture arrowTexture;

    Texture skullTexture;
    Texture starTexture;
    /**
     * Indexed [column][row]; row 0 is the bottom skull.
     */
    Image[][] skullImages = new Image[4][6];
    /**
     * Seconds per star cycle. Each value is used whole for the accessor-4 tween and split evenly
     * among the accessor-6 steps.
     */
    float[] starDurations = new float[]{7, 5, 9, 10};
    /**
     * Target shown count per column, each within 1..6, the rows available.
     */
    int[] skullCounts = new int[]{4, 5, 3, 6};
    /**
     * Highest shown row per column, 0..5, so the shown count is state + 1.
     */
    int[] skullStates = new int[4];
    Image[] starImages = new Image[4];
    float[] starX = new float[]{-3, 90, 186, 272};
    float[] skullX = new float[]{9, 91, 178, 256};
    float[] starY = new float[]{638, 685, 602, 709};
    /**
     * Base y for every column; rows stack 52 apart, so row 5 sits at 190 + 5 * 52 = 450.
     */
    float[] skullY = new float[]{190, 190, 190, 190};

    /**
     * The parallel block holds the accessor-4 tween plus a sequence. The sequence opens with a
     * zero-length set to (255, 0, 0), then runs skullCounts[star] pairs of steps to (255, 255, 0)
     * and back.
     */
    private void spinStar(int star) {
        Timeline timeline = Timeline.createSequence().beginParallel();

        timeline.push(Tween.to(starImages[star], 4, starDurations[star]).target(360).ease(Linear.INOUT));
        timeline.beginSequence().push(Tween.set(starImages[star], 6).target(255, 0, 0).ease(Linear.INOUT));

        for (int i = 0; i < skullCounts[star]; i++) {
            // Each step lasts starDurations / (2 * count), so the pairs fill one cycle exactly.
            // Star 0 gets 7 / 8 = 0.875 s per step, and 8 steps make 7 s, keeping both parts in
            // phase on every repeat.
            timeline.push(Tween.to(starImages[star], 6, starDurations[star] / (skullCounts[star] * 2)).target(255, 255, 0).ease(Linear.INOUT));
            timeline.push(Tween.to(starImages[star], 6, starDurations[star] / (skullCounts[star] * 2)).target(255, 0, 0).ease(Linear.INOUT));
        }

        // The first end() closes the inner sequence and the second closes the parallel block; the
        // timeline then repeats forever with no delay.
        timeline.end().end().repeat(Tween.INFINITY, 0).start(tweenManager);
    }

    /**
     * Solved only when every column's shown count equals its target. Column 0 needs state 3 (4
     * skulls) and column 3 needs state 5 (6 skulls).
     */
    private void checkSolved() {
        boolean solved = true;

        for(int i = 0; i < skullStates.length; i++) {
            if(skullStates[i] + 1 != skullCounts[i]) {
                solved = false;
            }
        }

        if(solved) {
            SoundManager.getInstance().playBells();

            Timeline timeline = Timeline.createSequence().beginSequence().beginParallel();

            // Covers all 24 skulls, shown or not. Touch is disabled on each so no tap can change
            // the state during or after the 2 s tween.
            for(int i = 0; i < skullImages.length; i++) {
                for(int row = 0; row < skullImages[i].length; row++) {
                    timeline.push(Tween.to(skullImages[i][row], 5, 2).target(0).ease(Linear.INOUT));
                    skullImages[i][row].setTouchable(Touchable.disabled);
                }
            }

            timeline.end().end()
                    .setCallback(new TweenListener() {
                        @Override
                        public void onTweenEvent(int type, BaseTween<?> source) {
                            showArrow();
                        }
                    })
                    .start(tweenManager);
        }
    }

    /**
     * Reached once, from the skull tweens' completion callback; the arrow then leads to scene 61.
     */
    private void showArrow() {
        stage.addActor(arrowImage);
        arrowImage.setColor(1, 1, 1, 0);

        Timeline.createSequence().beginSequence()
                .push(Tween.to(arrowImage, 5, 2).target(1).ease(Linear.INOUT))
                .end()
                .setCallback(new TweenListener() {
                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {

                    }
                }).start(tweenManager);

        // Removed on the first tap, so the screen change is requested once.
        arrowImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                arrowImage.removeListener(this);
                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(Scene60.this, sceneId + 1);
            }
        });

        // Endless 1.4 s loop of two 0.7 s tweens, toward (0.9, 0.9) and back to (1, 1).
        Timeline.createSequence().beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
                .push(Tween.to(arrowImage, 3, 0.7f).target(1, 1).ease(Linear.INOUT))
                .end().repeat(Tween.INFINITY, 0)
                .start(tweenManager);
    }

    /**
     * Every shown skull in a column advances that column the same way. At state 5, rows 1..5 are
     * hidden and made untouchable and the state returns to 0, leaving row 0 as the tap target.
     * Otherwise the next row is shown and made tappable.
     */
    void tapSkull(int star, int slot) {
        SoundManager.getInstance().playStones();

        if (skullStates[star] == 5) {
            for (int i = 1; i < skullImages[star].length; i++) {
                skullImages[star][i].setVisible(false);
                skullImages[star][i].setTouchable(Touchable.disabled);
            }
            skullStates[star] = 0;
        } else {
            skullStates[star]++;
            skullImages[star][skullStates[star]].setVisible(true);
            skullImages[star][skullStates[star]].setTouchable(Touchable.enabled);
        }

        // Runs after every tap, including a wrap back to 0.
        checkSolved();
    }

    public Scene60() {
        reset();
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);
        GameUtils.disposeSafely(backgroundTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(skullTexture);
        GameUtils.disposeSafely(starTexture);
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

        // Caps actor time at 1/30 s per frame, while tweens get the full delta.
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
     * Rebuilds the scene on every show; the stars are added before the skulls, so the skulls draw
     * above them.
     */
    @Override
    public void show() {
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);
        stage = new Stage(new StretchViewport(480, 800));
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage, this, sceneId);

        backgroundTexture = new Texture(Gdx.files.internal("data/scene60a/bg.jpg"));
        backgroundImage = new Image(backgroundTexture);
        backgroundImage.setPosition(0, 800 - backgroundImage.getHeight());
        stage.addActor(backgroundImage);

        starTexture = new Texture(Gdx.files.internal("data/scene60a/star.png"));

        for (int i = 0; i < starImages.length; i++) {
            starImages[i] = new Image(starTexture);
            starImages[i].setPosition(starX[i], starY[i]);

            GameUtils.setOriginCenter(starImages[i]);
            stage.addActor(starImages[i]);

            // Each star's timeline starts as soon as its image is on the stage, and it runs until
            // the scene is left.
            spinStar(i);
        }

        skullTexture = new Texture(Gdx.files.internal("data/scene60a/skull.png"));

        for (int i = 0; i < skullImages.length; i++) {
            // Reset on each show so every column starts with one skull shown.
            skullStates[i] = 0;

            for (int row = 0; row < skullImages[i].length; row++) {
                skullImages[i][row] = new Image(skullTexture);
                skullImages[i][row].setPosition(skullX[i], skullY[i] + row * 52);
                // Only row 0 starts visible and tappable; higher rows appear one per tap.
                if (row != 0) {
                    skullImages[i][row].setVisible(false);
                    skullImages[i][row].setTouchable(Touchable.disabled);
                }

                GameUtils.setOriginCenter(skullImages[i][row]);
                stage.addActor(skullImages[i][row]);

                // Final copies let each listener capture its own column and row.
                final int star = i, slot = row;
                skullImages[i][row].addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        tapSkull(star, slot);
                    }
                });
            }
        }

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(190, 329);
        GameUtils.setOriginCenter(arrowImage);
    }
}
