/*
 * Builds and runs a 480x800 puzzle screen on a scene2d Stage. The screen holds a background, a
 * door, a two-frame button, a stone, a particle smoke effect, and a hidden arrow that leads to the
 * next scene. show() creates every actor and wires the click listeners. render() updates the
 * shared tweenManager, acts and draws the stage, then draws the smoke on top. Pressing the button
 * starts a 5.5 second door timeline, and its completion callback calls showArrow(), which turns
 * the arrow into the exit. dispose() frees the textures, batch, stage and effect that show()
 * created.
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene5 extends BaseScene {
    Image backgroundImage;
    Texture backgroundTexture;
    SpriteBatch batch;
    OrthographicCamera camera;
    /**
     * Passed to SlotMachine, and used as sceneId + 1 when the arrow is tapped, so this scene leads
     * to scene 6.
     */
    int sceneId = 5;

    Image arrowImage;
    Texture arrowTexture;

    /**
     * Created in show() and drawn by render() with the scene's own batch, outside the stage, so
     * show() must run before the first render call.
     */
    public ParticleEffect smokeEffect;

    Image stoneImage;
    Texture stoneTexture;

    Image doorImage;
    Texture doorTexture;

    Image buttonImage;
    /**
     * Two frames cut from one texture in show(): index 0 is shown at rest and index 1 after the
     * button is pressed.
     */
    TextureRegion[] buttonFrames;
    Texture buttonTexture;

    /**
     * Reached only from the door timeline's completion callback. It disables the door first, so
     * the knock listener stops reacting once the exit is offered.
     */
    private void showArrow() {
        doorImage.setTouchable(Touchable.disabled);

        // The arrow joins the stage only here, so it is neither drawn nor tappable before the door
        // sequence ends. Being added last, it sits above every other actor.
        stage.addActor(arrowImage);
        // Starts at alpha 0, and the two-second tween below drives it toward its target of 1.
        arrowImage.setColor(1, 1, 1, 0);

        SoundManager.getInstance().playBells();
        Timeline.createSequence().beginSequence()
                .push(Tween.to(arrowImage, 5, 2).target(1).ease(Linear.INOUT))
                .end()
                .setCallback(new TweenListener() {
                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {

                    }
                }).start(tweenManager);

        // The listener removes itself on the first tap, so a repeated tap while the screen changes
        // cannot request scene 6 twice.
        arrowImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                arrowImage.removeListener(this);
                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(Scene5.this, sceneId + 1);
            }
        });

        // Endless loop of two 0.7 s tweens, toward (0.9, 0.9) and back to (1, 1), forming a 1.4 s
        // cycle repeated with zero delay.
        Timeline.createSequence().beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
                .push(Tween.to(arrowImage, 3, 0.7f).target(1, 1).ease(Linear.INOUT))
                .end().repeat(Tween.INFINITY, 0)
                .start(tweenManager);
    }

    public Scene5() {
        reset();
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Releases each resource show() allocated, after BaseScene's own cleanup has run.
     */
    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);
        GameUtils.disposeSafely(doorTexture);
        GameUtils.disposeSafely(backgroundTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(stoneTexture);
        GameUtils.disposeSafely(buttonTexture);
        GameUtils.disposeSafely(smokeEffect);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    /**
     * Tweens are updated before the stage acts and draws, so this frame's values are drawn. The
     * smoke is drawn after the stage so it appears over the stone.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (tweenManager != null) tweenManager.update(delta);
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // Actor time is capped at 1/30 s: a 0.1 s frame hitch advances stage actions by only about
        // 0.033 s, while tweenManager above still gets the full delta.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
        stage.draw();
        batch.end();

        // The particle effect is not a stage actor, so it gets its own batch pass. The camera
        // spans the same 480x800 world as the stage viewport, so positions taken from the stone
        // line up.
        batch.begin();
        smokeEffect.draw(batch, delta);
        batch.end();

        // Polled every frame, so the request repeats for as long as the key is held.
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
     * Builds the scene each time it is shown. Actors are added as background, door, button, stone,
     * so later ones draw above and receive taps first.
     */
    @Override
    public void show() {
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);
        stage = new Stage(new StretchViewport(480, 800));
        // Without routing input to the stage, none of the click listeners below would fire.
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();

        // It receives the stage, so it must run after the stage is created.
        SlotMachine.getInstance().setUp(stage, this, sceneId);

        backgroundTexture = new Texture(Gdx.files.internal("data/scene5a/bg.jpg"));
        backgroundImage = new Image(backgroundTexture);
        // Aligns the image's top edge with the top of the 800-high world: a 600-high image lands
        // at y = 200.
        backgroundImage.setPosition(0, 800 - backgroundImage.getHeight());
        stage.addActor(backgroundImage);

        doorTexture = new Texture(Gdx.files.internal("data/scene5a/porta.png"));
        doorImage = new Image(doorTexture);
        GameUtils.setOriginCenter(doorImage);
        doorImage.setPosition(116, 417);

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(207, 454);
        GameUtils.setOriginCenter(arrowImage);

        stoneTexture = new Texture(Gdx.files.internal("data/scene5a/pietra.png"));
        stoneImage = new Image(stoneTexture);
        stoneImage.setPosition(-66, 186);
        GameUtils.setOriginCenter(stoneImage);
        // Each tap moves the stone 3 units right with no limit and restarts the smoke at the
        // centre of its bottom edge. smokeEffect is assigned further down, but the field is read
        // only at tap time.
        stoneImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playHook();

                stoneImage.setPosition(stoneImage.getX() + 3, stoneImage.getY());
                smokeEffect.setPosition(stoneImage.getX() + stoneImage.getWidth() / 2, stoneImage.getY());
                smokeEffect.start();
            }
        });

        buttonTexture = new Texture(Gdx.files.internal("data/scene5a/pulsante.png"));
        // Splits the texture into two equal halves side by side and keeps row 0: a 200-wide
        // texture yields two 100-wide frames.
        buttonFrames = TextureRegion.split(buttonTexture, buttonTexture.getWidth() / 2, buttonTexture.getHeight())[0];
        buttonImage = new Image(new TextureRegionDrawable(buttonFrames[0]));
        buttonImage.setPosition(-11, 181);
        GameUtils.setOriginCenter(buttonImage);
        // Disabling touch at once means the door timeline can only ever be started one time.
        buttonImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playRotation();

                buttonImage.setTouchable(Touchable.disabled);
                buttonImage.setDrawable(new TextureRegionDrawable(buttonFrames[1]));

                // Two tweens run in parallel for 5.5 s: accessor 4 toward 360 * 8 = 2880, and
                // accessor 5 toward 0. The callback fires when both finish.
                Timeline.createSequence().beginParallel()
                        .push(Tween.to(doorImage, 4, 5.5f)
                                .target(360 * 8).ease(Linear.INOUT))
                        .push(Tween.to(doorImage, 5, 5.5f).target(0).ease(Linear.INOUT))
                        .end()
                        .setCallback(new TweenListener() {
                            @Override
                            public void onTweenEvent(int type, BaseTween<?> source) {
                                showArrow();
                            }
                        })
                        .start(tweenManager);
            }
        });

        stage.addActor(doorImage);
        stage.addActor(buttonImage);
        stage.addActor(stoneImage);

        smokeEffect = new ParticleEffect();
        smokeEffect.load(Gdx.files.internal("data/particle/smoke.p"), Gdx.files.internal("data/particle"));

        // The door only plays a sound; showArrow() disables its touch once the puzzle is done.
        doorImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playKnock();
            }
        });
    }
}
