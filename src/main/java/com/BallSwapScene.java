/*
 * Runs a seven-ball column puzzle in which only the top or bottom ball can be tapped. The top ball
 * slides around the left side into slot 4 while the balls of slots 1-4 move up one; the bottom
 * ball slides around the right side into slot 2 while the balls of slots 2-5 move down one. Each
 * tap builds a timeline from the current slot map, and the timeline's completion callback rotates
 * currentOrder the same way and calls checkSolved. The animating flag keeps moves from
 * overlapping. A solved order hides the balls, tweens the door, then shows a pulsing arrow leading
 * to the next scene, and show() must run first because it creates the camera, batch, stage and
 * actors that render() and dispose() use.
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

public class BallSwapScene extends BaseScene {

    /**
     * One region per sprite-sheet column, cut in show(); indexed by sheet column, not by ball
     * number.
     */
    TextureRegion ballRegions[];

    Texture ballsTexture;

    /**
     * Target contents of currentOrder: slot i (0 is the top) must hold ball solutionOrder[i] for
     * the puzzle to count as solved.
     */
    int solutionOrder[];
    Texture doorTexture;
    SpriteBatch batch;
    int sceneId = 46;
    Texture backgroundTexture;
    Image backgroundImage;
    Image doorImage;
    Image arrowImage;
    Texture arrowTexture;

    OrthographicCamera camera;

    /**
     * Indexed by ball number 0-6, which never changes; only the slot a ball sits in changes, and
     * currentOrder tracks that.
     */
    Image ballImages[] = new Image[7];

    int baseX = 320;
    int baseY = 721;

    /**
     * Slot-to-ball map: currentOrder[s] is the ball number now in slot s. show() starts it as the
     * identity, and each move callback rotates part of it.
     */
    int currentOrder[] = new int[7];

    // distanza centro-centro sulla verticale fra le palle
    int slotSpacing = 63;

    int slotX[] = {baseX, baseX, baseX, baseX, baseX, baseX, baseX};
    /**
     * Slot 0 is the top, since y grows upward: with baseY 721 and spacing 63, slot 4 sits at 721 -
     * 252 = 469 and slot 6 at 721 - 378 = 343.
     */
    int slotY[] = {
            baseY - slotSpacing * 0,
            baseY - slotSpacing * 1,
            baseY - slotSpacing * 2,
            baseY - slotSpacing * 3,
            baseY - slotSpacing * 4,
            baseY - slotSpacing * 5,
            baseY - slotSpacing * 6
    };

    /**
     * Ball number i is drawn with sheet column ballRegionIndex[i], so ball 0 shows column 5 and
     * ball 3 shows column 1.
     */
    int ballRegionIndex[];

    int offsetX = 58;
    int offsetY = 84;

    /**
     * Sideways detour taken by a moving ball so it passes beside the column. The top ball goes out
     * to x 260 on the left; the bottom ball goes out to x 380 on the right.
     */
    int slideOffset = 60;

    /**
     * Set while a move animates. Both move branches require it to be false, so taps during a move
     * are ignored and currentOrder never changes under a running timeline.
     */
    boolean animating = false;

    public BallSwapScene() {
        solutionOrder = new int[]{5, 3, 1, 2, 6, 0, 4};
        ballRegionIndex = new int[]{5, 2, 3, 1, 6, 0, 4};

        reset();
    }

    /**
     * Compares the orders slot by slot and stops at the first mismatch; it is called from each
     * move callback after currentOrder has been rotated. On success the balls are hidden and made
     * untouchable, a 2-second linear tween drives the door toward 0, and showExit runs only from
     * that tween's completion callback.
     */
    private void checkSolved() {

        boolean solved = true;

        for (int i = 0; i < currentOrder.length; i++) {

            if (currentOrder[i] != solutionOrder[i]) {
                solved = false;
                break;
            }
        }

        if (solved) {

            SoundManager.getInstance().playBells();

            for (int i = 0; i < ballImages.length; i++) {

                ballImages[i].setTouchable(Touchable.disabled);
                ballImages[i].setVisible(false);
            }

            Timeline.createSequence()
                    .beginSequence()
                    .push(Tween.to(doorImage, 5, 2f)
                            .target(0f)
                            .ease(Linear.INOUT))
                    .end()
                    .setCallback(new TweenListener() {
                        @Override
                        public void onTweenEvent(int type, BaseTween<?> source) {
                            showExit();
                        }
                    })
                    .start(tweenManager);
        }
    }

    /**
     * Adds the exit arrow, which was built in show() but kept off the stage until now, sets its
     * alpha to 0 and tweens it toward 1 over 2 seconds. Its listener sends the player to scene
     * sceneId + 1, which is 47 here. A separate timeline alternates the arrow between targets
     * (0.9, 0.9) and (1, 1) at 0.7 s each, looping with no delay in a 1.4 s cycle.
     */
    private void showExit() {

        stage.addActor(arrowImage);

        arrowImage.setColor(1f, 1f, 1f, 0f);

        SoundManager.getInstance().playDoorOpen();

        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(arrowImage, 5, 2f)
                        .target(1f)
                        .ease(Linear.INOUT))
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
                arrowImage.removeListener(this); // evita doppi tap
                SoundManager.getInstance().playSteps();

                SceneManager.getInstance().changeScreen(
                        BallSwapScene.this, sceneId + 1
                );
            }
        });

        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f)
                        .target(0.9f, 0.9f)
                        .ease(Linear.INOUT))

                .push(Tween.to(arrowImage, 3, 0.7f)
                        .target(1f, 1f)
                        .ease(Linear.INOUT))
                .end()
                .repeat(Tween.INFINITY, 0f)
                .start(tweenManager);
    }

    /**
     * Calls the base reset and clears the move lock so a restarted scene accepts taps;
     * currentOrder itself is rebuilt in show().
     */
    @Override
    public void reset() {
        super.reset();
        animating = false;
    }


    /**
     * Releases the batch, textures and stage that show() created, after the base class has
     * disposed its own resources.
     */
    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);
        GameUtils.disposeSafely(doorTexture);
        GameUtils.disposeSafely(backgroundTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(ballsTexture);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {

    }

    /**
     * Tweens are advanced with the frame delta before stage.act, so positions the tweens set are
     * in place when the stage draws. Holding BACK asks SceneManager for screen -1 on every frame
     * the key stays down.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (tweenManager != null) {
            tweenManager.update(delta);
        }

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // Capping the step at 1/30 s keeps a slow frame from pushing stage actions far ahead in
        // one jump.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

        batch.begin();
        stage.draw();
        batch.end();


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
     * Builds a 480x800 camera and a stretched stage of the same size that receives input. It then
     * adds the background pinned to the top edge, the door and seven balls, and creates the exit
     * arrow without attaching it.
     */
    @Override
    public void show() {

        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);

        stage = new Stage(new StretchViewport(480, 800));
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();
        SlotMachine.getInstance().setUp(stage, this, sceneId);

        backgroundTexture = new Texture(Gdx.files.internal("data/scene46a/bg.jpg"));
        backgroundImage = new Image(backgroundTexture);
        // Lines the image's top edge up with the top of the 800-unit view, whatever the image's
        // height.
        backgroundImage.setPosition(0, 800 - backgroundImage.getHeight());
        stage.addActor(backgroundImage);

        doorTexture = new Texture(Gdx.files.internal("data/scene46a/porta.jpg"));
        doorImage = new Image(doorTexture);
        doorImage.setPosition(77, 299);
        // Added before the balls, so the balls draw over the door.
        stage.addActor(doorImage);

        ballsTexture = new Texture(Gdx.files.internal("data/scene46a/palle.png"));

        // Splits the sheet into seven equal-width columns in a single row; [0] takes that one row.
        ballRegions = TextureRegion.split(
                ballsTexture,
                ballsTexture.getWidth() / 7,
                ballsTexture.getHeight()
        )[0];

        for (int i = 0; i < ballImages.length; i++) {

            // Ball i starts in slot i, which matches the position given to it just below.
            currentOrder[i] = i;
            ballImages[i] = new Image(
                    new TextureRegionDrawable(
                            ballRegions[ballRegionIndex[i]]
                    )
            );

            ballImages[i].setPosition(slotX[i], slotY[i]);
            GameUtils.setOriginCenter(ballImages[i]);
            stage.addActor(ballImages[i]);
            // Copied per iteration so each listener knows which ball number it belongs to.
            final int ball = i;

            ballImages[i].addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {

                    // palla in cima -> slot 4
                    if (ball == currentOrder[0] && !animating) {

                        // Reached only for the ball now in slot 0; a ball in slots 1-5 matches
                        // neither branch, so tapping it does nothing. The lock is set before the
                        // timeline starts, and the timeline reads currentOrder as it stood at the
                        // moment of the tap.
                        animating = true;

                        SoundManager.getInstance().playStones();

                        // Three phases in sequence: out to the left, down beside the column to
                        // slot 4's height, then in parallel the ball enters slot 4 while the balls
                        // of slots 1-4 each rise one slot. Slots 5 and 6 do not move.
                        Timeline.createSequence()
                                .beginSequence()

                                // sposta a sinistra la palla scelta
                                .push(Tween.to(ballImages[ball], 1, 0.5f)
                                        .target(
                                                slotX[0] - slideOffset,
                                                slotY[0]
                                        )
                                        .ease(Linear.INOUT))

                                // discesa laterale
                                .push(Tween.to(ballImages[ball], 1, 0.5f)
                                        .target(
                                                slotX[0] - slideOffset,
                                                slotY[4]
                                        )
                                        .ease(Linear.INOUT))

                                .beginParallel()

                                // entra nello slot 4
                                .push(Tween.to(ballImages[ball], 1, 0.5f)
                                        .target(slotX[4], slotY[4])
                                        .ease(Linear.INOUT))

                                // le altre salgono
                                .push(Tween.to(ballImages[currentOrder[1]], 1, 0.5f)
                                        .target(slotX[0], slotY[0])
                                        .ease(Linear.INOUT))

                                .push(Tween.to(ballImages[currentOrder[2]], 1, 0.5f)
                                        .target(slotX[1], slotY[1])
                                        .ease(Linear.INOUT))

                                .push(Tween.to(ballImages[currentOrder[3]], 1, 0.5f)
                                        .target(slotX[2], slotY[2])
                                        .ease(Linear.INOUT))

                                .push(Tween.to(ballImages[currentOrder[4]], 1, 0.5f)
                                        .target(slotX[3], slotY[3])
                                        .ease(Linear.INOUT))

                                .end()

                                .end()

                                .setCallback(new TweenListener() {

                                    @Override
                                    public void onTweenEvent(int type, BaseTween<?> source) {

                                        // Rotates slots 0-4 left to match the animation: from the
                                        // identity order [0,1,2,3,4,5,6], one top move gives
                                        // [1,2,3,4,0,5,6]. The array changes only here, after all
                                        // tweens have finished.
                                        int temp = currentOrder[0];

                                        currentOrder[0] = currentOrder[1];
                                        currentOrder[1] = currentOrder[2];
                                        currentOrder[2] = currentOrder[3];
                                        currentOrder[3] = currentOrder[4];
                                        currentOrder[4] = temp;

                                        checkSolved();

                                        // Cleared only after checkSolved, so no tap can start a
                                        // move before the solved check has run.
                                        animating = false;
                                    }
                                })

                                .start(tweenManager);
                    }

                    // palla in fondo -> slot 2
                    else if (ball == currentOrder[6] && !animating) {

                        // Mirror of the top branch for the ball now in slot 6: it leaves to the
                        // right, climbs to slot 2's height, then enters slot 2 while the balls of
                        // slots 2-5 each drop one slot. Slots 0 and 1 stay where they are.
                        animating = true;

                        SoundManager.getInstance().playStones();

                        Timeline.createSequence()
                                .beginSequence()

                                // sposta a destra la palla scelta
                                .push(Tween.to(ballImages[ball], 1, 0.5f)
                                        .target(
                                                slotX[6] + slideOffset,
                                                slotY[6]
                                        )
                                        .ease(Linear.INOUT))

                                // salita laterale
                                .push(Tween.to(ballImages[ball], 1, 0.5f)
                                        .target(
                                                slotX[6] + slideOffset,
                                                slotY[2]
                                        )
                                        .ease(Linear.INOUT))

                                .beginParallel()

                                // entra nello slot 2
                                .push(Tween.to(ballImages[ball], 1, 0.5f)
                                        .target(slotX[2], slotY[2])
                                        .ease(Linear.INOUT))

                                // tutte scendono
                                .push(Tween.to(ballImages[currentOrder[2]], 1, 0.5f)
                                        .target(slotX[3], slotY[3])
                                        .ease(Linear.INOUT))

                                .push(Tween.to(ballImages[currentOrder[3]], 1, 0.5f)
                                        .target(slotX[4], slotY[4])
                                        .ease(Linear.INOUT))

                                .push(Tween.to(ballImages[currentOrder[4]], 1, 0.5f)
                                        .target(slotX[5], slotY[5])
                                        .ease(Linear.INOUT))

                                .push(Tween.to(ballImages[currentOrder[5]], 1, 0.5f)
                                        .target(slotX[6], slotY[6])
                                        .ease(Linear.INOUT))

                                .end()

                                .end()

                                .setCallback(new TweenListener() {

                                    @Override
                                    public void onTweenEvent(int type, BaseTween<?> source) {

                                        // Rotates slots 2-6 right: from the identity order, one
                                        // bottom move gives [0,1,6,2,3,4,5].
                                        int temp = currentOrder[6];

                                        currentOrder[6] = currentOrder[5];
                                        currentOrder[5] = currentOrder[4];
                                        currentOrder[4] = currentOrder[3];
                                        currentOrder[3] = currentOrder[2];
                                        currentOrder[2] = temp;

                                        checkSolved();

                                        animating = false;
                                    }
                                })

                                .start(tweenManager);
                    }
                }
            });
        }
        // Created here but added to the stage only by showExit, so it can be neither seen nor
        // tapped until the puzzle is solved.
        this.arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(this.arrowTexture);
        arrowImage.setPosition(210, 435);
        GameUtils.setOriginCenter(arrowImage);
    }
}
