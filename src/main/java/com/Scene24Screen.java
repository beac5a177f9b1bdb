/*
 * Runs a switch puzzle: eight clickable switches toggle between two frames, and after each click
 * checkPuzzle compares their states with a fixed solution. When all eight match, every switch is
 * tweened to 0 and made untouchable. The timeline's callback then runs openDoors, which slides the
 * two door halves apart and adds a pulsing arrow leading to the next scene. show rebuilds every
 * switch in the off state on each call, and switchOn, switches, solution and the two position
 * arrays share one index order.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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

public class Scene24Screen extends BaseScene {

    int sceneId = 24;

    SpriteBatch batch;
    OrthographicCamera camera;

    Texture backgroundTexture;
    Image background;

    Texture switchTexture;
    /**
     * Parallel with switchY: switch i sits at (switchX[i], switchY[i]), for example switch 6 at
     * (250, 424).
     */
    float[] switchX = { 11, 129, 11, 129, 11, 129, 250, 372 };
    float[] switchY = { 607, 607, 557, 557, 474, 474, 424, 424 };
    TextureRegion[] switchFrames;
    Image[] switches = new Image[8];
    /**
     * The current on/off state of each switch, cleared in show; a click flips it and sets the
     * matching frame together.
     */
    boolean[] switchOn = new boolean[8];
    /**
     * The target pattern: switches 0, 3, 4 and 7 on and the other four off.
     */
    boolean[] solution = { true, false, false, true, true, false, false, true };
    Texture leftDoorTexture;
    Image leftDoor;
    Texture rightDoorTexture;
    Image rightDoor;
    Texture arrowTexture;
    Image arrowImage;

    public Scene24Screen() {
        reset();
    }

    /**
     * Open the doors
     */
    private void openDoors() {

        // The two door halves slide in sequence for 1.5 s each, the left one 200 units left and
        // then the right one 200 units right, so the doors are fully open about 3 s in. The
        // targets come from the positions at call time.
        Timeline
                .createSequence()
                .beginSequence()
                .push(Tween.to(leftDoor, 1, 1.5f).target(leftDoor.getX() - 200, leftDoor.getY())
                        .ease(Linear.INOUT))
                .push(Tween.to(rightDoor, 1, 1.5f)
                        .target(rightDoor.getX() + 200, rightDoor.getY()).ease(Linear.INOUT)).end()
                .setCallback(new TweenListener() {

                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {

                    }
                }).start(tweenManager);

        // The arrow is added right away, while the doors are still moving. Its alpha starts at 0,
        // and its 2 s tween of type 5 runs toward 1.
        stage.addActor(arrowImage);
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
                // The listener removes itself before changing screen, so extra taps do not request
                // scene 25 again.
                arrowImage.removeListener(this);
                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(Scene24Screen.this, sceneId + 1);
            }
        });

        // An endless pulse: a two-value property eases to 0.9 and back to 1 in 0.7 s steps.
        Timeline.createSequence().beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
                .push(Tween.to(arrowImage, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT)).end()
                .repeat(Tween.INFINITY, 0).start(tweenManager);

    }

    /**
     * Check the puzzle status
     */
    private void checkPuzzle() {

        boolean result = true;

        // Every switch is compared, and one mismatch is enough to leave result false; for example,
        // turning on only switches 0, 3 and 4 fails at index 7.
        for (int i = 0; i < switchOn.length; i++) {
            if (switchOn[i] != solution[i])
                result = false;
        }

        if (result) {
            SoundManager.getInstance().playBell1();

            TweenListener openDoorsWhenFaded = new TweenListener() {
                @Override
                public void onTweenEvent(int type, BaseTween<?> source) {
                    openDoors();
                }
            };

            // One parallel group, so all eight tweens run together and the callback fires after
            // 0.5 s.
            Timeline timeline = Timeline.createSequence().beginParallel();

            for (int i = 0; i < switches.length; i++) {
                timeline.push(Tween.to(switches[i], 5, 0.5f).target(0)
                        .ease(Linear.INOUT));
                // Disabling touch stops further clicks, so checkPuzzle cannot succeed again and
                // start a second door timeline.
                switches[i].setTouchable(Touchable.disabled);
            }

            timeline.end().setCallback(openDoorsWhenFaded).start(tweenManager);

        }

    }

    @Override
    public void reset() {
        // Switch states are not cleared here; show resets them when it builds the switches.
        super.reset();
    }

    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);
        GameUtils.disposeSafely(leftDoorTexture);
        GameUtils.disposeSafely(backgroundTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(rightDoorTexture);
        GameUtils.disposeSafely(switchTexture);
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

        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

        batch.begin();
        stage.draw();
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
        // The stage is the only input processor, so all interaction comes from clicks on actors.
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage, this, sceneId);

        backgroundTexture = new Texture(Gdx.files.internal("data/scene24a/bg.jpg"));
        background = new Image(backgroundTexture);
        // Aligns the top edge of the background with the top of the 800-unit world.
        background.setPosition(0, 800 - background.getHeight());
        stage.addActor(background);

        leftDoorTexture = new Texture(Gdx.files.internal("data/scene24a/portaSin.png"));
        leftDoor = new Image(leftDoorTexture);
        leftDoor.setPosition(119, 411);

        rightDoorTexture = new Texture(Gdx.files.internal("data/scene24a/portaDes.png"));
        rightDoor = new Image(rightDoorTexture);
        rightDoor.setPosition(239, 410);

        // The doors are added before the switches, and the arrow only later in openDoors, so the
        // arrow draws over the doors.
        stage.addActor(leftDoor);
        stage.addActor(rightDoor);

        switchTexture = new Texture(Gdx.files.internal("data/scene24a/offOn.png"));
        // Splits the switch texture into two equal halves side by side: frame 0 for off, frame 1
        // for on.
        TextureRegion[][] switchStrip = TextureRegion.split(switchTexture, switchTexture.getWidth() / 2,
                switchTexture.getHeight());
        switchFrames = switchStrip[0];

        for (int i = 0; i < switches.length; i++) {

            // Each call to show starts every switch off and drawn with frame 0.
            switchOn[i] = false;
            switches[i] = new Image(new TextureRegionDrawable(switchFrames[0]));
            switches[i].setPosition(switchX[i], switchY[i]);
            // A final copy of the index for the listener, so each listener reads and writes only
            // its own switch's slot.
            final int j = i;
            switches[i].addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.getInstance().playSwitch();
                    if (switchOn[j]) {
                        switchOn[j] = false;
                        switches[j].setDrawable(new TextureRegionDrawable(switchFrames[0]));
                    } else {
                        switchOn[j] = true;
                        switches[j].setDrawable(new TextureRegionDrawable(switchFrames[1]));
                    }

                    // Checked after every toggle, so the puzzle is solved on the click that
                    // completes the pattern.
                    checkPuzzle();

                }
            });
            stage.addActor(switches[i]);

        }

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(204, 453);
        GameUtils.setOriginCenter(arrowImage);

    }

}
