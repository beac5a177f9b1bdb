/*
 * Runs one puzzle screen: shaking the device (or holding Space) sends a glass actor along a curved
 * path, after which a particle burst plays and a key and a book appear. Clicking the key drives
 * reel 0 of the shared SlotMachine, and the door opens only when that reel reports state 2. show
 * builds the camera, stage and actors, and render polls the accelerometer and keys and advances
 * tweens every frame. breakGlass and openDoor start timelines whose callbacks change the stage
 * later, and the glassBreaking and glassBroken flags, cleared by reset, make the break start once
 * and keep the particles from being drawn before they exist.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene22Screen extends BaseScene {

    private float accelX;
    private float accelY;
    private float accelZ;
    /**
     * Both timestamps start at -1, so the first sample and the first accepted shake pass their
     * time checks at once.
     */
    private long lastShakeTime = -1;
    private long lastSampleTime = -1;
    int sceneId = 22;
    SpriteBatch batch;
    OrthographicCamera camera;

    Texture backgroundTexture;
    Image background;

    Texture glassTexture;
    Image glassImage;
    boolean glassBroken = false;
    boolean glassBreaking = false;
    public ParticleEffect shardEffect;

    Texture keyTexture;
    Image keyImage;
    /**
     * Last sampled accelerometer values. They start at 0, but the first computed speed is tiny
     * because its time gap is measured from -1 ms.
     */
    private float prevAccelX;
    private float prevAccelY;
    private float prevAccelZ;
    /**
     * Two frames cut side by side from the door texture in show: index 0 is drawn at first, index
     * 1 after openDoor.
     */
    TextureRegion[] doorFrames;
    Texture doorTexture;
    Image doorImage;
    Texture arrowTexture;
    Image arrowImage;
    Texture bookTexture;
    Image bookImage;

    public Scene22Screen() {
        reset();
    }

    /**
     * Open the door
     */
    private void openDoor() {
        // Turning off touch keeps a second click from running openDoor again and stacking more
        // arrow tweens and listeners.
        doorImage.setTouchable(Touchable.disabled);

        doorImage.setDrawable(new TextureRegionDrawable(doorFrames[1]));

        stage.addActor(arrowImage);
        // The arrow is added with alpha 0, and the 2 s tween of type 5 below then runs toward 1.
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
                // The listener removes itself before changing screen, so repeated taps request
                // scene 23 only once.
                arrowImage.removeListener(this);
                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(Scene22Screen.this, sceneId + 1);
            }
        });
        // An endless pulse: a two-value property eases to 0.9 and back to 1 in 0.7 s steps, 1.4 s
        // a cycle, with no pause between repeats.
        Timeline.createSequence().beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
                .push(Tween.to(arrowImage, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT)).end()
                .repeat(Tween.INFINITY, 0).start(tweenManager);
    }

    /**
     * Check for shaking the device
     */
    private void checkShake() {
        long now = System.currentTimeMillis();

        // Samples at most once per 100 ms, so each difference below spans at least 101 ms.
        if ((now - lastSampleTime) > 100) {
            long diffTime = now - lastSampleTime;
            lastSampleTime = now;

            accelX = Gdx.input.getAccelerometerX();
            accelY = Gdx.input.getAccelerometerY();
            accelZ = Gdx.input.getAccelerometerZ();

            // The summed axes' change per ms, scaled by 10000. For example, a sum change of 25
            // over 110 ms gives about 2273, above the 2000 threshold, while a change of 20 gives
            // about 1818 and is ignored. Opposite changes on two axes cancel out in the sum.
            float speed = Math.abs(accelX + accelY + accelZ - prevAccelX - prevAccelY - prevAccelZ) / diffTime * 10000;

            if (speed > 2000) {

                // A shake less than 1500 ms after the last accepted one is dropped.
                if (now - lastShakeTime > 1500) {
                    lastShakeTime = now;
                    breakGlass();
                }

            }

            // The previous values update on every sample, shake or not, so each comparison spans
            // one sampling interval.
            prevAccelX = accelX;
            prevAccelY = accelY;
            prevAccelZ = accelZ;
        }

    }

    /**
     * Break the glass
     */
    private void breakGlass() {
        // The glass breaks once a visit, however often a shake or Space asks for it.
        if (glassBreaking)
            return;
        glassBreaking = true;

        // Runs once, when both glass tweens have ended, about 6 s after the break starts.
        TweenListener cb = new TweenListener() {

            @Override
            public void onTweenEvent(int type, BaseTween<?> source) {

                SoundManager.getInstance().playGlass();

                // The book and key join the stage only now, so they draw above the earlier actors
                // and cannot be clicked before the break.
                stage.addActor(bookImage);
                stage.addActor(keyImage);

                glassImage.setVisible(false);

                // The effect is created here, not in show, so shardEffect stays null until the
                // break; render draws it only once glassBroken is set below.
                shardEffect = new ParticleEffect();
                shardEffect.load(Gdx.files.internal("data/particle/scarto.p"),
                        Gdx.files.internal("data/particle"));
                // The shards start at the centre of the glass, at the position where the tweens
                // left it.
                shardEffect.setPosition(glassImage.getX() + glassImage.getWidth() / 2,
                        glassImage.getY() + glassImage.getHeight() / 2);
                shardEffect.start();

                glassBroken = true;

                keyImage.addListener(new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SoundManager.getInstance().playMetalClick2();
                        // Each click acts on what reel 0 reports: 0 places the key image there, 1
                        // highlights it, 2 resets it, and any other value does nothing.
                        if (SlotMachine.getInstance().getState(0) == 0) {
                            SlotMachine.getInstance().placeReel(0, keyImage);
                        } else if (SlotMachine.getInstance().getState(0) == 1) {
                            SlotMachine.getInstance().highlightReel(0);
                        } else if (SlotMachine.getInstance().getState(0) == 2) {
                            SlotMachine.getInstance().resetReel(0);
                        }
                    }
                });

            }
        };

        // Two 3 s tweens run in sequence. The glass follows a Catmull-Rom path through (206, 424)
        // to (286, 187), and then its type 4 value goes to 1440.
        Timeline
                .createSequence()
                .beginSequence()
                .push(Tween.to(glassImage, 1, 3f).waypoint(206, 424).target(286, 187).ease(Linear.INOUT)
                        .path(Interpolations.catmullRom))
                .push(Tween.to(glassImage, 4, 3f).target(1440).ease(Linear.INOUT)
                        .path(Interpolations.catmullRom)).end().setCallback(cb).start(tweenManager);
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing both flags lets the glass break again on a later visit.
        glassBroken = false;
        glassBreaking = false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases what show created; shardEffect exists only if the glass broke during the visit.
        GameUtils.disposeSafely(batch);
        GameUtils.disposeSafely(doorTexture);
        GameUtils.disposeSafely(backgroundTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(keyTexture);
        GameUtils.disposeSafely(bookTexture);
        GameUtils.disposeSafely(glassTexture);
        GameUtils.disposeSafely(shardEffect);
        GameUtils.disposeSafely(stage);
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        // Polling runs first on every frame, even while a break is already under way.
        checkShake();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (tweenManager != null)
            tweenManager.update(delta);

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // Delta is capped at 1/30 s, so a 0.1 s stall advances the actors by only about 0.033 s.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

        batch.begin();
        stage.draw();
        batch.end();

        // The particles get their own batch pass after the stage, so they appear above every
        // actor.
        batch.begin();
        if (glassBroken)
            shardEffect.draw(batch, delta);
        batch.end();

        if (Gdx.input.isKeyPressed(Keys.BACK)) {
            SceneManager.getInstance().changeScreen(this, -1);
        }

        if (Gdx.input.isKeyPressed(Keys.SPACE)) {
            // Space triggers the same break as a shake, with no 1.5 s gap.
            breakGlass();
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
        // A fixed 480 by 800 world, stretched to the screen by the StretchViewport; all positions
        // below are in these units.
        camera.setToOrtho(false, 480, 800);
        stage = new Stage(new StretchViewport(480, 800));
        // The stage is the only input processor, so besides the polled keys and accelerometer,
        // clicks on actors are the only input.
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage, this, sceneId);

        backgroundTexture = new Texture(Gdx.files.internal("data/scene22a/bg.jpg"));
        background = new Image(backgroundTexture);
        // Aligns the top edge of the background with the top of the 800-unit world.
        background.setPosition(0, 800 - background.getHeight());
        stage.addActor(background);


        doorTexture = new Texture(Gdx.files.internal("data/scene22a/porta.png"));
        // Splits the door texture into two equal halves side by side, giving one row of two
        // frames.
        TextureRegion[][] doorStrip = TextureRegion.split(doorTexture, doorTexture.getWidth() / 2, doorTexture.getHeight());
        doorFrames = doorStrip[0];
        doorImage = new Image(new TextureRegionDrawable(doorFrames[0]));
        doorImage.setPosition(166, 292);
        doorImage.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The door opens only when reel 0 reports state 2; otherwise a knock plays.
                if (SlotMachine.getInstance().getState(0) == 2)
                    openDoor();
                else
                    SoundManager.getInstance().playKnock();
            }
        });

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(217, 362);
        GameUtils.setOriginCenter(arrowImage);

        keyTexture = new Texture(Gdx.files.internal("data/scene22a/key.png"));
        keyImage = new Image(keyTexture);
        keyImage.setPosition(328, 253);
        GameUtils.setOriginCenter(keyImage);

        bookTexture = new Texture(Gdx.files.internal("data/scene22a/libri1.png"));
        bookImage = new Image(bookTexture);
        bookImage.setPosition(209, 180);
        GameUtils.setOriginCenter(bookImage);

        glassTexture = new Texture(Gdx.files.internal("data/scene22a/pallaVetro.png"));
        glassImage = new Image(glassTexture);
        glassImage.setPosition(388, 609);
        GameUtils.setOriginCenter(glassImage);

        // The key and book are not added here: breakGlass adds them, and openDoor adds the arrow.
        stage.addActor(doorImage);
        stage.addActor(glassImage);


    }

}
