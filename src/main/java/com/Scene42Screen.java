/*
 * Runs a two-stage spider puzzle on a 480 by 800 stage. A device shake, polled from the
 * accelerometer in render, fades the web out for about 4 s. While ready is false, a sword tap can
 * call placeReel on SlotMachine reel 0, and once reel 0 reports state 2, taps kill the six
 * wandering spiders. The last kill reveals a big spider on a looping curved path; it needs five
 * taps at reel state 2, each spinning and shrinking it, before the door narrows and an arrow to
 * scene 43 appears. The ready, hitCount and finished fields carry progress between listeners and
 * tween callbacks.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

public class Scene42Screen extends BaseScene {
    /**
     * Accelerometer readings from the previous sample; checkShake compares their sum with the sum
     * of the current readings.
     */
    private float prevAccelX;
    private float prevAccelY;
    private float prevAccelZ;
    /**
     * Latest accelerometer readings, refreshed only when more than 100 ms have passed since the
     * last sample.
     */
    private float accelX;
    private float accelY;
    private float accelZ;

    Image bgImage;
    Texture bgTexture;

    SpriteBatch batch;
    OrthographicCamera camera;

    Image arrowImage;
    Texture arrowTexture;

    /**
     * One effect shared by every small-spider and big-spider hit; each hit moves it and restarts
     * it.
     */
    public ParticleEffect hitEffect;

    Image portaImage;
    Texture portaTexture;

    /**
     * Sits over the sword at the same position with touch disabled, so taps pass through to the
     * sword while the web is shown.
     */
    Image webImage;
    Texture webTexture;

    Image bigSpiderImage;
    Texture bigSpiderTexture;

    Image swordImage;
    Texture swordTexture;

    /**
     * Passed to SlotMachine.setUp and used for the next scene, sceneId + 1.
     */
    int sceneId = 42;

    /**
     * Set on the fifth big-spider hit; render stops polling for shakes once it is true.
     */
    boolean finished = false;


    /**
     * The -1 start values make the first sample's time gap the whole clock value, so its computed
     * speed is near zero and cannot count as a shake.
     */
    private long lastShakeTime = -1;
    private long lastSampleTime = -1;

    Texture spiderTexture;

    /**
     * Number of counted big-spider hits. The scale is 1 - 0.2 × hitCount, so five hits shrink the
     * spider to zero.
     */
    int hitCount = 0;

    /**
     * Big-spider path: index 0 is the start, 1 and 3 are curve waypoints, and 2 and 4 are the ends
     * of the two 3 s segments.
     */
    int[] bigSpiderPathX = {-205, -51, 19, 200, 344};
    int[] bigSpiderPathY = {175, 352, 178, 419, 180};

    /**
     * True while no web fade is running. playShakeWeb sets it false for the roughly 4 s fade, and
     * sword placement and spider kills only respond while it is false.
     */
    boolean ready = true;

    /**
     * Six small spiders, matched by index to spiderKilled, spiderHomeX and spiderHomeY.
     */
    Image[] spiders = new Image[6];

    /**
     * Waypoint offsets are nextInt(100) - 50, so each lies from 50 units below to 49 units above
     * the home coordinate.
     */
    int wanderRange = 100;

    /**
     * Filled with false in show. A spider's entry turns true when it is killed, and all six true
     * reveals the big spider.
     */
    boolean[] spiderKilled = new boolean[6];

    float[] spiderHomeX = {115, 363, 92, 341, 97, 365};
    float[] spiderHomeY = {661, 675, 452, 446, 242, 246};



    /**
     * Calls reset so the counters and flags start in their cleared state.
     */
    public Scene42Screen() {
        reset();
    }

    /**
     * Hides the web for good and shows the big spider. It jumps to (-205, 175) and follows two 3 s
     * Catmull-Rom curves to (344, 180); yoyo repeat then runs the sequence backwards and forwards
     * forever, 6 s each way.
     */
    private void revealBigSpider() {

        webImage.setVisible(false);

        bigSpiderImage.setVisible(true);

        SoundManager.getInstance().playBreath();

        // tween types: 1 = position, 3 = scale, 4 = rotation, 5 = alpha
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.set(bigSpiderImage, 1).target(bigSpiderPathX[0], bigSpiderPathY[0]))
                .push(Tween.to(bigSpiderImage, 1, 3).waypoint(bigSpiderPathX[1], bigSpiderPathY[1]).target(bigSpiderPathX[2], bigSpiderPathY[2]).ease(Sine.IN_OUT).path(Interpolations.catmullRom))
                .push(Tween.to(bigSpiderImage, 1, 3).waypoint(bigSpiderPathX[3], bigSpiderPathY[3]).target(bigSpiderPathX[4], bigSpiderPathY[4]).ease(Sine.IN_OUT).path(Interpolations.catmullRom))
                .end()
                .repeatYoyo(Tween.INFINITY, 0)
                .start(tweenManager);

        bigSpiderImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {


                // Hits only count while reel 0 reports state 2; any other state plays a knock and
                // leaves the spider untouched.
                if(SlotMachine.getInstance().getState(0) == 2) {

                    hitEffect.setPosition(bigSpiderImage.getX() + bigSpiderImage.getWidth() / 2,  bigSpiderImage.getY() + bigSpiderImage.getHeight() / 2);
                    hitEffect.start();
                    SoundManager.getInstance().playCrush();
                    // Touch is off during the 2 s hit animation, so extra taps cannot raise
                    // hitCount twice; the callback turns touch back on unless the spider is
                    // beaten.
                    bigSpiderImage.setTouchable(Touchable.disabled);
                    hitCount++;

                    Timeline.createSequence()
                            .beginSequence()
                            .push(Tween.to(bigSpiderImage, 4, 1).target(360 * hitCount).ease(Linear.INOUT))
                            .push(Tween.to(bigSpiderImage, 3, 1).target((float)(1 - (hitCount * 0.2)), (float)(1 - (hitCount * 0.2 ))).ease(Linear.INOUT))
                            .end()
                            .setCallback(new TweenListener() {
                                @Override
                                public void onTweenEvent(int type, BaseTween<?> source) {

                                    // hitCount above 4 means the fifth hit. finished stops shake
                                    // polling, and the door's width shrinks to 5% over 3 s before
                                    // showArrow runs.
                                    if ( hitCount > 4) {

                                        finished = true;

                                        SoundManager.getInstance().playDoorOpen();

                                        Timeline.createSequence()
                                                .beginParallel()
                                                .push(Tween.to(portaImage, 3, 3).target(0.05f, 1).ease(Linear.INOUT))
                                                .end()
                                                .setCallback(new TweenListener() {
                                                    @Override
                                                    public void onTweenEvent(int type, BaseTween<?> source) {
                                                        showArrow();
                                                    }
                                                })
                                                .start(tweenManager);

                                    }else{

                                        bigSpiderImage.setTouchable(Touchable.enabled);

                                    }

                                }
                            })
                            .start(tweenManager);

                }else{

                    SoundManager.getInstance().playKnock();

                }

            }
        });

    }

    /**
     * Disables the door's touch, then adds the arrow, which show built but left off the stage. It
     * fades the arrow in from alpha 0 over 2 s and pulses it forever.
     */
    private void showArrow() {

        portaImage.setTouchable(Touchable.disabled);

        stage.addActor(arrowImage);

        arrowImage.setColor(1, 1, 1, 0);

        Timeline.createSequence()
                .beginParallel()
                .push(Tween.to(arrowImage, 5, 2).target(1).ease(Linear.INOUT))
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


                // Removing the listener first keeps a second tap from requesting the next scene
                // again.
                arrowImage.removeListener(this);

                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(Scene42Screen.this, sceneId + 1);
            }
        });

        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
                .push(Tween.to(arrowImage, 3, 0.7f).target(1, 1).ease(Linear.INOUT))
                .end()
                .repeat(Tween.INFINITY, 0)
                .start(tweenManager);
    }

    /**
     * Samples only when more than 100 ms have passed, so diffTime is above 100 and never zero.
     */
    private void checkShake() {

        long curTime = System.currentTimeMillis();

        if (curTime - lastSampleTime > 100) {

            long diffTime = (curTime - lastSampleTime);
            lastSampleTime = curTime;
            accelX = Gdx.input.getAccelerometerX();
            accelY = Gdx.input.getAccelerometerY();
            accelZ = Gdx.input.getAccelerometerZ();
            // Speed is the change in the summed axes per millisecond, times 10000. Example: if the
            // sum moves by 25 across 110 ms, 25 / 110 × 10000 ≈ 2273, which is above 2000, so it
            // counts as a shake; a change of 20 gives about 1818 and is ignored.
            float speed = Math.abs(accelX + accelY + accelZ - prevAccelX - prevAccelY - prevAccelZ) / diffTime * 10000;

            if (speed > 2000) {
                // A 1500 ms cooldown keeps one long shake from triggering repeatedly.
                if (curTime - lastShakeTime > 1500) {
                    lastShakeTime = curTime;
                    playShakeWeb();
                }
            }

            // Stored on every sample, shake or not, so the next comparison is made against the
            // latest reading.
            prevAccelX = accelX;
            prevAccelY = accelY;
            prevAccelZ = accelZ;
        }

    }

    /**
     * Ignored while a fade is running. The web goes to alpha 0 in 0.2 s, stays there for 3.6 s via
     * a tween to the same value, and returns to 1 in 0.2 s; only then does the callback set ready
     * back to true.
     */
    private void playShakeWeb() {

        if (ready) {

            SoundManager.getInstance().playBreath();

            ready = false;

            Timeline.createSequence()
                    .beginSequence()
                    .push(Tween.to(webImage, 5, 0.2f).target(0).ease(Linear.INOUT))
                    .push(Tween.to(webImage, 5, 3.6f).target(0).ease(Linear.INOUT))
                    .push(Tween.to(webImage, 5, 0.2f).target(1).ease(Linear.INOUT))
                    .end()
                    .setCallback(new TweenListener() {
                        @Override
                        public void onTweenEvent(int type, BaseTween<?> source) {
                            ready = true;
                        }
                    })
                    .start(tweenManager);

        }
    }

    /**
     * Clears progress before the base reset; spiderKilled is refilled in show instead.
     */
    @Override
    public void reset() {

        hitCount = 0;

        ready = true;

        finished = false;

        super.reset();

    }

    /**
     * Releases the batch, stage, textures and hit effect created in show, after the base class's
     * cleanup.
     */
    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);

        GameUtils.disposeSafely(portaTexture);
        GameUtils.disposeSafely(bgTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(webTexture);
        GameUtils.disposeSafely(swordTexture);
        GameUtils.disposeSafely(spiderTexture);
        GameUtils.disposeSafely(bigSpiderTexture);
        GameUtils.disposeSafely(hitEffect);

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {

        // Shake polling runs every frame until the big spider is beaten.
        if (!finished)
            checkShake();

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (tweenManager != null)
            tweenManager.update(delta);

        camera.update();
        batch.setProjectionMatrix(camera.combined);


        // Stage actions get at most 1/30 s per frame; the tweens above use the full delta.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));


        batch.begin();
        stage.draw();
        batch.end();


        // The hit effect is drawn after the stage so it appears on top of the spiders.
        batch.begin();

        hitEffect.draw(batch, delta);

        batch.end();


        // The back key asks SceneManager to change screen with -1 instead of a scene id.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            SceneManager.getInstance().changeScreen(Scene42Screen.this, -1);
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
        // The stage takes input so the click listeners receive taps.
        Gdx.input.setInputProcessor(stage);

        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage, this, sceneId);


        bgTexture = new Texture(Gdx.files.internal("data/scene42a/bg.jpg"));
        bgImage = new Image(bgTexture);
        // Aligns the background's top edge with the top of the 800-unit stage.
        bgImage.setPosition(0, 800 - bgImage.getHeight());
        stage.addActor(bgImage);

        portaTexture = new Texture(Gdx.files.internal("data/scene42a/porta.png"));
        portaImage = new Image(portaTexture);
        portaImage.setPosition(171, 236);
        stage.addActor(portaImage);

        swordTexture = new Texture(Gdx.files.internal("data/scene42a/spada.png"));
        swordImage = new Image(swordTexture);
        swordImage.setPosition(0, 188);
        stage.addActor(swordImage);

        // Acts on reel 0's state. State 0 calls placeReel with the sword, but only while the web
        // is faded (ready false); state 1 calls highlightReel; state 2 calls resetReel. Any other
        // state does nothing.
        swordImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if(SlotMachine.getInstance().getState(0)==0 && !ready) {
                    SoundManager.getInstance().playMetalClick2();
                    SlotMachine.getInstance().placeReel(0, swordImage);
                }else if(SlotMachine.getInstance().getState(0)==1){
                    SoundManager.getInstance().playMetalClick2();
                    SlotMachine.getInstance().highlightReel(0);
                }else if(SlotMachine.getInstance().getState(0)==2){
                    SoundManager.getInstance().playMetalClick2();
                    SlotMachine.getInstance().resetReel(0);
                }

            }
        });

        webTexture = new Texture(Gdx.files.internal("data/scene42a/ragnatela.png"));
        webImage = new Image(webTexture);
        webImage.setPosition(0, 188);
        webImage.setTouchable(Touchable.disabled);
        stage.addActor(webImage);

        spiderTexture = new Texture(Gdx.files.internal("data/scene42a/ragno.png"));

        // Each spider starts at its home point with a random loop duration of 4 to 8 s, since
        // nextInt(5) gives 0 to 4. Its path passes two random waypoints within the wander range
        // and returns home along a Catmull-Rom curve, repeating forever, so each loop ends where
        // it began.
        for (int i = 0; i < spiders.length; i++) {

            spiderKilled[i] = false;

            spiders[i] = new Image(spiderTexture);
            spiders[i].setPosition(spiderHomeX[i], spiderHomeY[i]);
            stage.addActor(spiders[i]);

            int duration = (new Random().nextInt(5) + 4);

            Timeline.createSequence()
                    .beginParallel()
                    .push(Tween.to(spiders[i], 1, duration).waypoint(spiderHomeX[i] + (new Random().nextInt(wanderRange) - wanderRange/2), spiderHomeY[i] + (new Random().nextInt(wanderRange) - wanderRange/2)).waypoint(spiderHomeX[i] + (new Random().nextInt(wanderRange) - wanderRange/2), spiderHomeY[i] + (new Random().nextInt(wanderRange) - wanderRange/2)).target(spiderHomeX[i], spiderHomeY[i]).ease(Sine.IN_OUT).path(Interpolations.catmullRom))
                    .end()
                    .repeat(Tween.INFINITY, 0)

                    .start(tweenManager);

            // A copy of i that the click listener can capture, since the loop variable itself
            // keeps changing.
            int index = i;

            spiders[i].addListener(new ClickListener() {

                @Override

                public void clicked(InputEvent event, float x, float y) {
                    boolean allKilled = true;

                    // A kill needs both the web faded (ready false) and reel 0 at state 2;
                    // otherwise the tap just plays a knock.
                    if (!ready && SlotMachine.getInstance().getState(0) == 2) {

                        SoundManager.getInstance().playCrush();

                        hitEffect.setPosition(spiders[index].getX() + spiders[index].getWidth() / 2,  spiders[index].getY() + spiders[index].getHeight() / 2);
                        hitEffect.start();

                        // Touch is disabled, the spider is marked killed, hidden and removed, so
                        // the same spider cannot be counted again.
                        spiders[index].setTouchable(Touchable.disabled);

                        spiderKilled[index] = true;

                        spiders[index].setVisible(false);
                        spiders[index].remove();

                        // allKilled starts true and drops to false on any unkilled entry. Only the
                        // sixth kill leaves it true and calls revealBigSpider.
                        for (boolean killed : spiderKilled)
                            if (!killed)
                                allKilled = false;

                        if (allKilled) {
                            revealBigSpider();
                        }

                    }else{

                        SoundManager.getInstance().playKnock();

                    }
                }

            });

        }

        bigSpiderTexture = new Texture(Gdx.files.internal("data/scene42a/ragnoBig.png"));

        bigSpiderImage = new Image(bigSpiderTexture);
        bigSpiderImage.setPosition(bigSpiderPathX[0], bigSpiderPathY[0]);
        // Origin at the middle, so the hit spin and shrink pivot on the spider's center.
        bigSpiderImage.setOrigin(bigSpiderImage.getWidth() / 2, bigSpiderImage.getHeight() / 2);
        stage.addActor(bigSpiderImage);

        // Kept hidden at its path start until revealBigSpider shows it.
        bigSpiderImage.setVisible(false);

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        // The arrow is prepared here but only added to the stage by showArrow.
        arrowImage.setPosition(203, 240);
        GameUtils.setOriginCenter(arrowImage);

        // Loaded once and restarted at each hit position.
        hitEffect = new ParticleEffect();
        hitEffect.load(Gdx.files.internal("data/particle/colpomartello.p"), Gdx.files.internal("data/particle"));


    }
}
