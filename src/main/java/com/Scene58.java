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

public class Scene58 extends BaseScene {
    Image backgroundImage;
    Texture backgroundTexture;
    SpriteBatch batch;
    OrthographicCamera camera;
    int sceneId = 58;

    Image arrowImage;
    Texture arrowTexture;
    Image doorImage;
    Texture doorTexture;
    Texture wheelTexture;
    int[] rotations = new int[8];
    Image[] wheelImages = new Image[8];
    int[] solution = {0, 2, 7, 3, 7, 3, 6, 3};
    float[] wheelX = {0, 373, 0, 373, 0, 373, 0, 373};
    float[] wheelY = {669, 669, 548, 548, 420, 420, 294, 294};

    private void checkSolved() {
        boolean solved = true;
        for (int i = 0; i < rotations.length; i++) {
            if (rotations[i] % 8 != solution[i]) solved = false;
        }

        if (solved) {
            SoundManager.getInstance().playBells();
            Timeline timeline = Timeline.n().p();

            for (int i = 0; i < wheelImages.length; i++) {
                wheelImages[i].setTouchable(Touchable.disabled);
                timeline.push(Tween.a(wheelImages[i], 5, 2.5f).c(0).ease(bv.a));
            }

            timeline.q().setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    showArrow();
                }
            }).start(manager);
        }
    }

    private void showArrow() {
        stage.addActor(arrowImage);
        arrowImage.setColor(1, 1, 1, 0);

        SoundManager.getInstance().playDoorOpen();
        Timeline.n().o()
                .push(Tween.a(doorImage, 5, 2).c(0).ease(bv.a))
                .q().start(manager);

        Timeline.n().o()
                .push(Tween.a(arrowImage, 5, 2).c(1).ease(bv.a))
                .q()
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {

                    }
                }).start(manager);

        arrowImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                arrowImage.removeListener(this);
                SoundManager.getInstance().playSteps();
                SceneManager.getInstance().changeScreen(Scene58.this, sceneId + 1);
            }
        });

        Timeline.n().o()
                .push(Tween.a(arrowImage, 3, 0.7f).a(0.9f, 0.9f).ease(bv.a))
                .push(Tween.a(arrowImage, 3, 0.7f).a(1, 1).ease(bv.a))
                .q().a(-1, 0)
                .start(manager);
    }

    public Scene58() {
        reset();
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(doorTexture);
        GameUtils.disposeSafely(backgroundTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(wheelTexture);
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

        if (manager != null) manager.update(delta);
        camera.update();
        batch.setProjectionMatrix(camera.combined);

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

    @Override
    public void show() {
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);
        stage = new Stage(new StretchViewport(480, 800));
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage, this, sceneId);

        backgroundTexture = new Texture(Gdx.files.internal("data/scene58a/bg.jpg"));
        backgroundImage = new Image(backgroundTexture);
        backgroundImage.setPosition(0, 800 - backgroundImage.getHeight());
        stage.addActor(backgroundImage);

        doorTexture = new Texture(Gdx.files.internal("data/scene58a/porta.png"));
        doorImage = new Image(doorTexture);
        doorImage.setPosition(146, 349);
        stage.addActor(doorImage);

        wheelTexture = new Texture(Gdx.files.internal("data/scene58a/timone.png"));

        for (int i = 0; i < wheelImages.length; i++) {
            rotations[i] = 0;
            wheelImages[i] = new Image(wheelTexture);
            wheelImages[i].setPosition(wheelX[i], wheelY[i]);
            GameUtils.setOriginCenter(wheelImages[i]);
            stage.addActor(wheelImages[i]);

            final int slot = i;
            wheelImages[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.getInstance().playMetalClick();

                    rotations[slot]++;

                    Tween.a(wheelImages[slot], 4, 0.5f)
                            .c(-rotations[slot] * 360 / 8)
                            .ease(bv.a)
                            .start(manager);

                    checkSolved();
                }
            });
        }

        arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(arrowTexture);
        arrowImage.setPosition(220, 434);
        GameUtils.setOriginCenter(arrowImage);
    }
}
