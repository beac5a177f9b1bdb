/*
 * Runs a sliding-ball puzzle in which six balls sit on seven slots and a tapped ball moves into an
 * empty slot linked to its current one. show() builds the stage and gives each ball a click
 * listener. That listener finds the ball's slot in slots, picks the empty neighbour if there is
 * one, and calls moveBall, which starts the animation, updates slots and calls checkSolved. When
 * slots 0..5 match solution, the balls and wheel are tweened out, ball taps are disabled, and
 * revealArrow shows a pulsing arrow whose tap switches to scene sceneId + 1. render steps
 * tweenManager before acting on and drawing the stage, and BACK switches to scene -1.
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

public class BallPuzzleScreen extends BaseScene {

    /**
     * Passed to SlotMachine setup; the exit arrow goes to sceneId + 1, which is 44.
     */
    int sceneId = 43;
    Texture bgTexture;
    Image bgImage;

    Image wheelImage;
    Texture wheelTexture;

    Texture ballsTexture;
    TextureRegion[] ballRegions;

    /**
     * slots[i] holds the number of the ball in slot i, or -1 for the empty slot. show() overwrites
     * these zeros with 0..5 and sets slot 6 to -1, and each move only swaps the -1 with a ball
     * number, so exactly one slot stays empty.
     */
    int[] slots = new int[] {0, 0, 0, 0, 0, 0, 0};
    /**
     * Paired by index with targetYs, these give each slot's position in the 480x800 stage space;
     * show() also places ball i at slot i with them.
     */
    int[] targetXs = {209, 361, 362, 209, 56, 54, 206};
    int[] targetYs = {654, 570, 393, 305, 390, 568, 479};
    /**
     * Only six entries, compared against slots 0..5. Because six balls fill six slots, a full
     * match also leaves slot 6 empty; e.g. ball 3 must end in slot 1 and ball 1 in slot 5.
     */
    int[] solution = {0, 3, 4, 5, 2, 1};

    Image[] balls = new Image[6];

    Image arrowImage;
    Texture arrowTexture;

    /**
     * Expects ball to be in fromIdx and toIdx to be empty; the click listener checks both before
     * calling. slots is updated at once, not when the 0.5 s animation ends, so checkSolved and any
     * later tap see the new layout immediately.
     */
    private void moveBall(final int ball, final int fromIdx, final int toIdx) {
        SoundManager.getInstance().playStones();

        // Both tweens run in parallel for 0.5 s: one moves the ball to the target slot's
        // coordinates, the other drives type 4 toward 360. The callback then sets rotation back to
        // 0, so the next move starts again from 0.
        Timeline.createSequence().
                beginParallel().
                push(Tween.to(balls[ball], 1, 0.5f).target(targetXs[toIdx], targetYs[toIdx]).ease(Linear.INOUT)).
                push(Tween.to(balls[ball], 4, 0.5f).target(360f).ease(Linear.INOUT)).
                end().
                setCallback(new TweenListener() {
                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {
                        balls[ball].setRotation(0);
                    }
                }).
                start(tweenManager);

        // toIdx is written before fromIdx is cleared; the two are always different slots, so
        // neither write overwrites the other.
        slots[toIdx] = ball;
        slots[fromIdx] = -1;

        checkSolved();
    }

    /**
     * Stops at the first mismatch; when nothing is solved it only reads slots and costs nothing
     * else.
     */
    private void checkSolved() {
        boolean isEqual = true;
        // the last slot is left out of the comparison
        for (int i = 0; i < slots.length - 1; i++) {
            if (slots[i] != solution[i]) {
                isEqual = false;
                break;
            }
        }

        if (isEqual) {
            SoundManager.getInstance().playBells();

            // All tweens sit in one parallel block, so the callback and revealArrow run once,
            // after the 2 s block ends, not once per ball.
            Timeline timeline = Timeline.createSequence().beginParallel();
            for (int i = 0; i < balls.length; i++) {
                timeline.push(Tween.to(balls[i], 3, 2).target(15f, 15f).ease(Linear.INOUT));
                timeline.push(Tween.to(balls[i], 5, 2).target(0f).ease(Linear.INOUT));
                // Disabling touch on every ball stops any further moves from changing slots after
                // the puzzle is solved.
                balls[i].setTouchable(Touchable.disabled);
            }
            timeline.push(Tween.to(wheelImage, 5, 2).target(0f).ease(Linear.INOUT));

            timeline.
                    end().
                    setCallback(new TweenListener() {
                        @Override
                        public void onTweenEvent(int type, BaseTween<?> source) {
                            revealArrow();
                        }
                    }).
                    start(tweenManager);
        }
    }

    /**
     * Runs once per solve. The arrow is only added to the stage here, and its colour alpha is set
     * to 0 before the 2 s type-5 tween toward 1 starts.
     */
    private void revealArrow() {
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
                // The listener removes itself on the first tap, so a second tap cannot call
                // changeScreen again.
                arrowImage.removeListener(this);

                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(BallPuzzleScreen.this, sceneId + 1);
            }
        });

        // Loops forever: 0.7 s toward 0.9, then 0.7 s back to 1, giving a 1.4 s pulse.
        Timeline.createSequence().
                beginSequence().
                push(Tween.to(arrowImage, 3, .7f).target(.9f, .9f).ease(Linear.INOUT)).
                push(Tween.to(arrowImage, 3, .7f).target(1f, 1f).ease(Linear.INOUT)).
                end().
                repeat(Tween.INFINITY, 0).
                start(tweenManager);
    }

    public BallPuzzleScreen() {
        // reset() here only delegates to BaseScene; slots and actors are set up in show().
        reset();
    }

    @Override
    public void reset() {
        super.reset();
   }

    @Override
    public void dispose() {
        // Releases the batch and stage created in show(), together with the three textures it
        // loaded.
        super.dispose();
        GameUtils.disposeSafely(batch);

        GameUtils.disposeSafely(wheelTexture);
        GameUtils.disposeSafely(bgTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(ballsTexture);
    }

    @Override
    public void hide() {}

    @Override
    public void pause() {}

    OrthographicCamera camera;
    SpriteBatch batch;

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (tweenManager != null) {
            // Tweens advance by the render delta before stage.act, so actor positions changed by
            // tweens are in place before they are drawn.
            tweenManager.update(delta);
        }

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // Uses the graphics delta capped at 1/30 s, so one long frame advances stage actions by no
        // more than about 33 ms.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

        batch.begin();
        stage.draw();
        batch.end();

        // Polled every frame, so holding BACK can request the change on several frames in a row.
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
        // Camera and StretchViewport share the 480x800 space that targetXs and targetYs are given
        // in.
        camera.setToOrtho(false, 480, 800);

        stage = new Stage(new StretchViewport(480, 800));
        Gdx.input.setInputProcessor(stage);

        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage, this, sceneId);

        bgTexture = new Texture(Gdx.files.internal("data/scene43a/bg.jpg"));
        bgImage = new Image(bgTexture);
        // Aligns the top edge of the background with the top of the 800-unit stage, whatever the
        // image's height.
        bgImage.setPosition(0, 800 - bgImage.getHeight());
        stage.addActor(bgImage);

        wheelTexture = new Texture(Gdx.files.internal("data/scene43a/ruota.png"));
        wheelImage = new Image(wheelTexture);
        wheelImage.setPosition(4, 275);
        stage.addActor(wheelImage);

        ballsTexture = new Texture(Gdx.files.internal("data/scene43a/palle.png"));
        // Cuts the strip into six equal columns and keeps row 0, so region i is ball i's picture.
        ballRegions = TextureRegion.split(ballsTexture, ballsTexture.getWidth() / 6, ballsTexture.getHeight())[0];
        for (int i = 0; i < balls.length; i++) {
            balls[i] = new Image(new TextureRegionDrawable(ballRegions[i]));
            balls[i].setPosition(targetXs[i], targetYs[i]);
            stage.addActor(balls[i]);

            // Ball i starts in slot i, and slot 6 is set to -1 after the loop.
            slots[i] = i;

            GameUtils.setOriginCenter(balls[i]);
            final int index = i;
            balls[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Stays 0 only if the ball is not found; since every ball is always in exactly
                    // one slot, the loop sets it.
                    int currIdx = 0;
                    for (int i = 0; i < slots.length; i++) {
                        if (slots[i] == index) {
                            currIdx = i;
                            break;
                        }
                    }

                    // move the ball into a free neighbouring slot
                    switch (currIdx) {
                        // Only one slot is ever empty, so at most one branch can match and the
                        // order of checks never changes the move. A tap does nothing when the
                        // empty slot is not a neighbour; e.g. slot 1 links only to 6 and 0, not to
                        // 2.
                        case 0:
                            if (slots[6] == -1) {
                                moveBall(index, 0, 6);
                            } else if (slots[1] == -1) {
                                moveBall(index, 0, 1);
                            } else if (slots[5] == -1) {
                                moveBall(index, 0, 5);
                            }
                            break;

                        case 1:
                            if (slots[6] == -1) {
                                moveBall(index, 1, 6);
                            } else if (slots[0] == -1) {
                                moveBall(index, 1, 0);
                            }
                            break;

                        case 2:
                            if (slots[6] == -1) {
                                moveBall(index, 2, 6);
                            } else if (slots[3] == -1) {
                                moveBall(index, 2, 3);
                            }
                            break;

                        case 3:
                            if (slots[6] == -1) {
                                moveBall(index, 3, 6);
                            } else if (slots[2] == -1) {
                                moveBall(index, 3, 2);
                            } else if (slots[4] == -1) {
                                moveBall(index, 3, 4);
                            }
                            break;

                        case 4:
                            if (slots[6] == -1) {
                                moveBall(index, 4, 6);
                            } else if (slots[3] == -1) {
                                moveBall(index, 4, 3);
                            } else if (slots[5] == -1) {
                                moveBall(index, 4, 5);
                            }
                            break;

                        case 5:
                            if (slots[6] == -1) {
                                moveBall(index, 5, 6);
                            } else if (slots[0] == -1) {
                                moveBall(index, 5, 0);
                            } else if (slots[4] == -1) {
                                moveBall(index, 5, 4);
                            }
                            break;

                        // Slot 6 is linked to all six outer slots, so a ball there can move to
                        // whichever one is empty.
                        case 6:
                            if (slots[0] == -1) {
                                moveBall(index, 6, 0);
                            } else if (slots[1] == -1) {
                                moveBall(index, 6, 1);
                            } else if (slots[2] == -1) {
                                moveBall(index, 6, 2);
                            } else if (slots[3] == -1) {
                                moveBall(index, 6, 3);
                            } else if (slots[4] == -1) {
                                moveBall(index, 6, 4);
                            } else if (slots[5] == -1) {
                                moveBall(index, 6, 5);
                            }
                            break;
                    }
                }
            });
        }
        // Slot 6 was still 0 from the initializer; clearing it here stops ball 0 from being found
        // in two slots.
        slots[6] = -1;

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        // Created but not added to the stage; revealArrow adds it only after the puzzle is solved.
        arrowImage.setPosition(203, 431);
        GameUtils.setOriginCenter(arrowImage);
    }

}
