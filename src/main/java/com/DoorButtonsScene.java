/*
 * Runs a puzzle scene with six stacked buttons. Each tap latches one button into its pressed
 * frame. Once all six are latched, the buttons fade out one after another and the two door halves
 * slide apart. show builds the stage, textures, buttons and two particle effects, and must run
 * before render. render steps the tween manager, draws the stage and, until the doors start
 * opening, draws the two particle effects on top. openDoors then shows a pulsing arrow whose first
 * tap moves to scene sceneId + 1, and buttonPressed and doorsOpening are the state shared by the
 * click handlers, openDoors and render.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

public class DoorButtonsScene extends BaseScene {
    Texture bgTexture;
    Texture arrowTexture;
    Texture topDoorTexture;
    Texture bottomDoorTexture;
    Texture buttonsTexture;
    Image bgImage;
    Image arrowImage;
    Image topDoorImage;
    Image bottomDoorImage;
    Image[] buttons;
    TextureRegion buttonFrames[][];
    SpriteBatch batch;
    OrthographicCamera camera;
    /**
     * Identifies this scene to SlotMachine.setUp and, plus one, gives the scene the exit arrow
     * leads to.
     */
    int sceneId = 9;
    /**
     * One latch per button, indexed like buttons and buttonY; show clears all six and a click only
     * ever sets one.
     */
    boolean[] buttonPressed = new boolean[6];
    /**
     * Set by openDoors and cleared by reset; while it is true render stops drawing the two
     * particle effects.
     */
    boolean doorsOpening = false;
    float buttonX = 144;
    /**
     * Y positions of the six buttons from bottom to top, about 59 units apart, all at x = buttonX;
     * the length must match buttons and buttonPressed.
     */
    float buttonY[] = {341, 400, 459, 518, 578, 639};
    public ParticleEffect leftFireball, rightFireball;

    public DoorButtonsScene() {
        // Only the array is sized here, to six like buttonPressed and buttonY; the Image objects
        // are created in show.
        buttons = new Image[6];
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing the flag lets the particle effects draw again after the scene is reset.
        doorsOpening = false;
    }

    /**
     * Reached from the listener of the button fade sequence. Both halves move 200 units
     * horizontally over 1.5 s in parallel, the top one left and the bottom one right, each keeping
     * its y.
     */
    private void openDoors() {
        doorsOpening = true;
        // slide the two door halves apart
        Timeline
                .createSequence()
                .beginParallel()
                .push(Tween.to(topDoorImage, 1, 1.5f)
                        .target(topDoorImage.getX() - 200, topDoorImage.getY())
                        .ease(Linear.INOUT))
                .push(Tween.to(bottomDoorImage, 1, 1.5f)
                        .target(bottomDoorImage.getX() + 200, bottomDoorImage.getY())
                        .ease(Linear.INOUT))
                .end()
                .setCallback(new TweenListener() {
                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {

                    }
                })
                .start(tweenManager);

        // The arrow joins the stage only now, after the doors, so it draws over them, and it
        // starts fully transparent before its 2 s tween towards 1 runs.
        stage.addActor(arrowImage);
        arrowImage.setColor(1, 1, 1, 0);
        SoundManager.getInstance().playDoorOpen();

        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(arrowImage, 5, 2f)
                        .target(1)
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
                // Removing the listener inside its own click means a second tap during the scene
                // change cannot call changeScreen again.
                arrowImage.removeListener(this);
                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(DoorButtonsScene.this, sceneId + 1);
            }
        });

        // Two 0.7 s steps, to 0.9 and back to 1, repeat forever with no delay, so one pulse cycle
        // lasts 1.4 s.
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f)
                        .target(0.9f, 0.9f)
                        .ease(Linear.INOUT))
                .push(Tween.to(arrowImage, 3, 0.7f)
                        .target(1, 1)
                        .ease(Linear.INOUT))
                .end()
                .repeat(Tween.INFINITY, 0)
                .start(tweenManager);

    }

    @Override
    public void dispose() {
        // Releases the batch, the stage, the five textures and both particle effects created in
        // show, after the base class clean-up.
        super.dispose();
        GameUtils.disposeSafely(batch);
        GameUtils.disposeSafely(bgTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(topDoorTexture);
        GameUtils.disposeSafely(bottomDoorTexture);
        GameUtils.disposeSafely(buttonsTexture);
        GameUtils.disposeSafely(leftFireball);
        GameUtils.disposeSafely(rightFireball);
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

        // Tweens step before the stage is drawn, so values they set this frame are visible this
        // frame.
        if (tweenManager != null) tweenManager.update(delta);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        // Stage actions get the frame time capped at 1/30 s; for example, a 0.1 s frame advances
        // them by only about 0.033 s.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
        stage.draw();
        batch.end();
        // The effects draw in a second batch pass after the stage, so they appear on top of it,
        // and they stop as soon as openDoors runs.
        if(!doorsOpening){
            batch.begin();
            leftFireball.draw(batch, delta);
            rightFireball.draw(batch, delta);
            batch.end();
        }
        // Polled every frame, so holding Back keeps calling changeScreen with -1 in place of a
        // scene number.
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

    @Override
    public void show() {
        // The camera and the stretched stage share a fixed 480 x 800 world, so every position
        // below is in those units whatever the screen size.
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);
        stage = new Stage(new StretchViewport(480, 800));
        // The stage becomes the input processor so the button and arrow listeners receive taps.
        Gdx.input.setInputProcessor(stage);

        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage, this, sceneId);

        bgTexture = new Texture(Gdx.files.internal("data/scene9a/bg.jpg"));
        bgImage = new Image(bgTexture);
        // Aligns the top edge of the background with the top of the 800-unit world.
        bgImage.setPosition(0, 800 - bgImage.getHeight());
        stage.addActor(bgImage);

        topDoorTexture = new Texture(Gdx.files.internal("data/scene9a/portaSu.png"));
        topDoorImage = new Image(topDoorTexture);
        topDoorImage.setPosition(131, 509);
        bottomDoorTexture = new Texture(Gdx.files.internal("data/scene9a/portaGiu.png"));
        bottomDoorImage = new Image(bottomDoorTexture);
        bottomDoorImage.setPosition(131, 333);

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(208, 427);
        GameUtils.setOriginCenter(arrowImage);

        // The doors are added after the background so they draw over it, and the buttons, added
        // next, draw over the doors.
        stage.addActor(topDoorImage);
        stage.addActor(bottomDoorImage);

        // button sheet: upper half released, lower half pressed
        buttonsTexture = new Texture(Gdx.files.internal("data/scene9a/pulsante.png"));
        // Splitting at the full width and half the height yields a 2 x 1 grid, so
        // buttonFrames[0][0] is the upper half and buttonFrames[1][0] the lower half.
        buttonFrames = TextureRegion.split(buttonsTexture, buttonsTexture.getWidth(), buttonsTexture.getHeight() / 2);
        for (int i = 0; i < buttons.length; i++) {
            // Clearing the latch here means each call to show starts with all six buttons
            // released.
            buttonPressed[i] = false;
            buttons[i] = new Image(new TextureRegionDrawable(buttonFrames[0][0]));
            buttons[i].setPosition(buttonX, buttonY[i]);
            stage.addActor(buttons[i]);
            // slot is a final copy of the loop index so each listener refers to its own button.
            final int slot = i;
            buttons[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A pressed button ignores further taps, so each button plays its click and
                    // counts only once.
                    if (!buttonPressed[slot]) {
                        SoundManager.getInstance().playMetalClick2();
                        buttonPressed[slot] = true;
                        buttons[slot].setDrawable(new TextureRegionDrawable(buttonFrames[1][0]));

                        // The scan runs over all six latches on every new press and passes only
                        // when the sixth distinct button goes down; after five presses one latch
                        // is still false.
                        boolean all = true;
                        for (boolean pressed : buttonPressed) {
                            if (!pressed) {
                                all = false;
                            }
                        }
                        if (all) {
                            SoundManager.getInstance().playBells();
                            // The six fade tweens run one after another at 0.5 s each, so the
                            // doors begin to open about 3 s after the last press.
                            Timeline.createSequence()
                                    .beginSequence()
                                    .push(Tween.to(buttons[0], 5, 0.5f)
                                            .target(0)
                                            .ease(Linear.INOUT))
                                    .push(Tween.to(buttons[1], 5, 0.5f)
                                            .target(0)
                                            .ease(Linear.INOUT))
                                    .push(Tween.to(buttons[2], 5, 0.5f)
                                            .target(0)
                                            .ease(Linear.INOUT))
                                    .push(Tween.to(buttons[3], 5, 0.5f)
                                            .target(0)
                                            .ease(Linear.INOUT))
                                    .push(Tween.to(buttons[4], 5, 0.5f)
                                            .target(0)
                                            .ease(Linear.INOUT))
                                    .push(Tween.to(buttons[5], 5, 0.5f)
                                            .target(0)
                                            .ease(Linear.INOUT))
                                    .end()
                                    .setCallback(new TweenListener() {
                                        @Override
                                        public void onTweenEvent(int type, BaseTween<?> source) {
                                            openDoors();
                                        }
                                    })
                                    .start(tweenManager);
                        }
                    }
                }
            });
        }
        // Both effects load the same particle file and sit 70 units in from each side of the
        // 480-wide world, at the same height.
        leftFireball = new ParticleEffect();
        leftFireball.load(Gdx.files.internal("data/particle/sfondodemoni.p"), Gdx.files.internal("data/particle"));
        leftFireball.setPosition(70, 570);
        rightFireball = new ParticleEffect();
        rightFireball.load(Gdx.files.internal("data/particle/sfondodemoni.p"), Gdx.files.internal("data/particle"));
        rightFireball.setPosition(410, 570);
    }
}
