/*
 * Runs a tilt puzzle: tilting the device slides a book sideways until it presses a push plate, and
 * each frame of contact shrinks the door's horizontal scale. When the count of contact frames runs
 * out, an arrow is added that leads to the next scene. show builds the camera, stage, actors and
 * listeners and registers the stage for input. render moves the book from the accelerometer,
 * counts the contact frames and calls showArrow once, guarded by the opened flag. reset restores
 * the counter and flag, and dispose frees the textures, batch and stage made in show.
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

public class Scene10Screen extends BaseScene {

    Image backgroundImage;
    Texture backgroundTexture;


    Image doorImage;
    Texture doorTexture;

    OrthographicCamera  camera;
    SpriteBatch batch;


    Image arrowImage;
    Texture arrowTexture;

    int sceneId = 10;


    Image pushImage;
    Texture pushTexture;

    Image bookImage;
    Texture bookTexture;

    /**
     * Frames of contact still needed. The 400 here matches the divisor used for the door scale in
     * render.
     */
    int pushCount = 400;

    boolean opened = false;

    public Scene10Screen()
    {
        reset();

    }




    /**
     * Called from render once, when pushCount reaches zero. It relies on show having created
     * arrowImage and the stage.
     */
    private void showArrow()
    {
        // Disabling the door stops further knock sounds once the exit is showing.
        doorImage.setTouchable(Touchable.disabled);

        stage.addActor(arrowImage);

        arrowImage.setColor(1,1,1,0);

        // Starts a 2 s tween of the arrow toward 1 from the transparent color set above. The
        // callback does nothing.
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(arrowImage, 5, 2).target(1).ease(Linear.INOUT))
                .end()
                .setCallback(new TweenListener() {
                    @Override
                    public void onTweenEvent(int type, BaseTween<?> source) {

                    }
                }).start(tweenManager);

        arrowImage.addListener(new ClickListener()
        {

            @Override
            public void clicked(InputEvent event, float x, float y) {


                // Removing the listener first means a second tap cannot request the scene change
                // again.
                arrowImage.removeListener(this);

                SoundManager.getInstance().playSteps();

                // With sceneId 10 this asks for scene 11.
                SceneManager.getInstance().changeScreen(Scene10Screen.this,sceneId + 1);


            }
        });


        //start scaling the arrow

        Timeline.createSequence().beginSequence()

                .push(Tween.to(arrowImage,3,0.7f).target(0.9f,0.9f).ease(Linear.INOUT))

                .push(Tween.to(arrowImage,3,0.7f).target(1f,1f).ease(Linear.INOUT))

                .end()

                .repeat(Tween.INFINITY,0)

                .start(tweenManager);

    }


    @Override
    public void reset() {

        // Called from the constructor, so a screen starts with the full 400-frame countdown and
        // opened cleared.
        opened = false;
        pushCount = 400;
        super.reset();
    }

    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);

        GameUtils.disposeSafely(doorTexture);
        GameUtils.disposeSafely(backgroundTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(bookTexture);
        GameUtils.disposeSafely(pushTexture);


    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {

        // Both limits lie outside 0..480, so the book's x position can pass either side of the
        // 480-unit-wide stage.
        float left = -82;
        float right = 484;


        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The null check lets render run even when no tweenManager exists.
        if (tweenManager != null)
            tweenManager.update(delta);

        camera.update();

        batch.setProjectionMatrix(camera.combined);

        // Capping the step at 1/30 s keeps actor actions from jumping after a long frame.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(),1 / 30f));

        batch.begin();


        stage.draw();

        batch.end();


        // The request with -1 repeats on every frame that BACK stays held.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK))
            SceneManager.getInstance().changeScreen(Scene10Screen.this,-1);


        // The book moves opposite to the accelerometer's x reading, a quarter unit per unit of
        // reading per frame. A reading of 2 moves it 0.5 to the left.
        float x = bookImage.getX() - GameUtils.getAccelX()/4;

        if (x > right)
            x = right;

        if (x < left)
            x = left;

        bookImage.setPosition(x,bookImage.getY());


        // Contact is tested every frame, so the plate shows at 0.8 scale only while the book
        // overlaps it.
        if (GameUtils.collides(bookImage,pushImage))
        {
            pushImage.setScale(0.8f);


            // The opened flag stops the countdown at zero, so pushCount never goes negative and
            // showArrow runs only once.
            if (!opened)
            {
                pushCount--;

                // The door's x scale falls linearly from 1 to 0.05 as the count runs out: at
                // pushCount 200 it is 0.05 + 0.95 * 0.5 = 0.525. The count drops by one per
                // rendered frame, so at 60 frames per second the door needs about 6.7 s of
                // contact.
                doorImage.setScale(0.05f + 0.95f * (pushCount / 400F), 1);

                if (pushCount == 0)
                {
                    SoundManager.getInstance().playBells();


                    opened = true;
                    showArrow();
                }

            }

        }
        else
            pushImage.setScale(1);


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

        // The camera and stage both use a 480x800 world, and all the hard-coded actor positions
        // are in those units.
        camera.setToOrtho(false,480,800);

        stage = new Stage(new StretchViewport(480,800));

        // Registering the stage is what lets the door, and later the arrow, receive clicks.
        Gdx.input.setInputProcessor(stage);


        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage,this,sceneId);

        //actors

        backgroundTexture = new Texture(Gdx.files.internal("data/scene10a/bg.jpg"));

        backgroundImage = new Image(backgroundTexture);

        // Aligns the background's top edge with the top of the 800-unit stage, whatever the
        // image's height.
        backgroundImage.setPosition(0,(800 - backgroundImage.getHeight()));

        stage.addActor(backgroundImage);


        doorTexture = new Texture(Gdx.files.internal("data/scene10a/porta.jpg"));

        doorImage = new Image(doorTexture);

        doorImage.setPosition(148,240);

        stage.addActor(doorImage);


        pushTexture = new Texture(Gdx.files.internal("data/scene10a/push.png"));

        pushImage = new Image(pushTexture);

        pushImage.setPosition(361,180);


        stage.addActor(pushImage);


        bookTexture = new Texture(Gdx.files.internal("data/scene10a/book.png"));

        bookImage = new Image(bookTexture);

        bookImage.setPosition(7,178);


        stage.addActor(bookImage);



        arrowTexture =  new Texture(Gdx.files.internal("data/freccia.png"));

        arrowImage = new Image(arrowTexture);

        arrowImage.setPosition(211,366);

        // The arrow is positioned here but only joins the stage in showArrow.
        GameUtils.setOriginCenter(arrowImage);



        // Until showArrow disables the door, tapping it only plays a knock.
        doorImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                SoundManager.getInstance().playKnock();

            }
        });



    }
}
