/*
 * Runs a tilt puzzle in which a ball, moved each frame by the device's Y acceleration, must be
 * rolled to the top of its track to open a portal. render moves and clamps the ball and keeps a
 * particle effect centred on it. The first time the ball passes the top limit, render starts the
 * portal tween, whose listener calls showExitArrow. showExitArrow disables taps on the portal and
 * shows a pulsing arrow leading to scene sceneId + 1. The triggered flag lets the portal tween
 * start only once per reset, Space can show the arrow directly, and show must run before render.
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

public class PortalBallScene extends BaseScene {
    Texture portalTexture;
    Texture bgTexture;
    Texture arrowTexture;
    Texture ballTexture;
    Image portalImage;
    Image bgImage;
    Image arrowImage;
    Image ballImage;
    SpriteBatch batch;
    OrthographicCamera camera;
    int sceneId = 8;
    public ParticleEffect fireballEffect;
    /**
     * Set on the first frame the ball goes past 665, so the door sound and portal tween start only
     * once; reset clears it.
     */
    boolean triggered = false;

    public PortalBallScene() {
        reset();
    }

    private void showExitArrow() {
        // Once the exit is shown the portal stops receiving taps, so its knock sound no longer
        // plays.
        portalImage.setTouchable(Touchable.disabled);
        stage.addActor(arrowImage);
        arrowImage.setColor(1, 1, 1, 0);

        // fade the arrow in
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
                // Removing the listener inside its own click keeps a second tap from calling
                // changeScreen again.
                arrowImage.removeListener(this);
                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(PortalBallScene.this, sceneId + 1);
            }
        });

        // endless pulsing of the arrow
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
    public void reset() {
        // Cleared before the base reset so the portal can be triggered again.
        triggered = false;
        super.reset();
    }

    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);
        GameUtils.disposeSafely(portalTexture);
        GameUtils.disposeSafely(bgTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(ballTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(fireballEffect);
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

        if (tweenManager != null) tweenManager.update(delta);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
        stage.draw();
        batch.end();

        // the ball follows the device tilt, clamped between 413 and 665
        float step = GameUtils.getAccelY() / 4f;
        // The ball moves a quarter of the Y acceleration per frame, subtracted from its y: an
        // acceleration of 8 lowers it by 2 units, and -8 raises it by 2; the step is not scaled by
        // delta.
        float ballY = ballImage.getY()-step;

        // The top check comes before the lower clamp, so crossing 665 both starts the portal once
        // and pins the ball at 665.
        if (ballY > 665) {
            if (!triggered) {
                triggered = true;
                SoundManager.getInstance().playDoorOpen();
                // A single 3 s tween on the portal with targets 0.05 and 1; its listener then
                // shows the exit arrow.
                Timeline.createSequence()
                        .beginSequence()
                        .push(Tween.to(portalImage, 3, 3f)
                                .target(0.05f, 1)
                                .ease(Linear.INOUT))
                        .end()
                        .setCallback(new TweenListener() {
                            @Override
                            public void onTweenEvent(int type, BaseTween<?> source) {
                                showExitArrow();
                            }
                        })
                        .start(tweenManager);
            }
            ballY = 665;
        }

        // The lower bound equals the ball's starting y from show, so the ball cannot roll below
        // where it began.
        ballY = ballY < 413 ? 413 : ballY;
        ballImage.setPosition(ballImage.getX(), ballY);

        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            SceneManager.getInstance().changeScreen(this, -1);
        }

        // Space shows the exit once, as solving does.
        if (arrowImage.getStage() == null && Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
            // Once showExitArrow adds the arrow, getStage is no longer null, so holding Space does
            // not add tweens and listeners again each frame.
            showExitArrow();
        }

        batch.begin();
        // The effect is re-centred on the ball after the ball's new position is set, and drawn
        // after the stage so it appears over it.
        fireballEffect.setPosition(ballImage.getX()+ballImage.getWidth()/2f,ballImage.getY()+ballImage.getHeight()/2f);
        fireballEffect.draw(batch, delta);
        batch.end();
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
        Gdx.input.setInputProcessor(stage);

        batch = new SpriteBatch();
        SlotMachine.getInstance().setUp(stage, this, sceneId);

        bgTexture = new Texture(Gdx.files.internal("data/scene8a/bg.jpg"));

        bgImage = new Image(bgTexture);
        bgImage.setPosition(0, 800 - bgImage.getHeight());
        stage.addActor(bgImage);

        portalTexture = new Texture(Gdx.files.internal("data/scene8a/porta.png"));
        portalImage = new Image(new TextureRegionDrawable(new TextureRegion(portalTexture)));
        portalImage.setPosition(276, 271);
        // Until the exit is shown, tapping the portal only plays a knock.
        portalImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playKnock();
            }
        });

        ballTexture = new Texture(Gdx.files.internal("data/scene8a/palla.png"));
        ballImage = new Image(ballTexture);
        // The ball starts at the bottom of its track, at the lower clamp value render uses.
        ballImage.setPosition(58, 413);
        GameUtils.setOriginCenter(ballImage);
        stage.addActor(ballImage);

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(317, 352);
        GameUtils.setOriginCenter(arrowImage);

        // The portal is added after the ball so it draws over it; the arrow is added later by
        // showExitArrow.
        stage.addActor(portalImage);

        fireballEffect = new ParticleEffect();
        // No position is set here because render places the effect on the ball before each draw.
        fireballEffect.load(Gdx.files.internal("data/particle/fireballs3.p"), Gdx.files.internal("data/particle"));
    }
}
