/*
 * Runs a sequence puzzle with four two-frame pieces. Tapping them in the order 0, 2, 1, 3 switches
 * each one to its second frame, and any wrong tap resets all of them. After the fourth correct tap
 * the pieces stop taking touch input and tween for 2 s in parallel. revealExit then tweens the
 * door toward a point 200 units to its left and adds an arrow that leads to the next scene.
 * matchedCount is the shared state: the tap listeners advance it, wrong taps and reset clear it,
 * and it indexes expectedOrder. show builds every actor and listener, while render only advances
 * tweens, draws the stage and handles the back key.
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

public class Scene13Screen extends BaseScene {

    Image backgroundImage;
    Texture backgroundTexture;


    Image doorImage;
    Texture doorTexture;

    OrthographicCamera  camera;
    SpriteBatch batch;


    Image arrowImage;
    Texture arrowTexture;

    int sceneId = 13;


    Image[] pieces = new Image[4];

    Texture[] pieceTextures = new Texture[4];

    TextureRegion[][] pieceFrames = new TextureRegion[4][];

    /**
     * Number of correct taps so far, from 0 to 4. It is also the index into expectedOrder of the
     * piece that must be tapped next.
     */
    int matchedCount = 0;

    float[] pieceX = {181,248,246,180};

    float[] pieceY = {584,581,441,446};

    /**
     * Required tap order, by piece index.
     */
    int[] expectedOrder = {0,2,1,3};


    public Scene13Screen()
    {
        reset();

    }




    /**
     * Called only from the callback of the finishing timeline, after the 2 s piece tweens.
     */
    private void revealExit()
    {
        stage.addActor(arrowImage);

        arrowImage.setColor(1,1,1,0);


        SoundManager.getInstance().playDoorOpen();


        // Tweens the door toward its current x minus 200, at the same y, over 2 s. From (73,234)
        // the target is (-127,234).
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(doorImage, 1, 2).target(doorImage.getX() - 200,doorImage.getY()).ease(Linear.INOUT))
                .end().start(tweenManager);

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


                // Removing the listener first keeps a second tap from requesting the change again.
                // With sceneId 13 the target is scene 14.
                arrowImage.removeListener(this);

                SoundManager.getInstance().playSteps();

                SceneManager.getInstance().changeScreen(Scene13Screen.this,sceneId + 1);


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

        super.reset();

        // Clearing the count restarts the sequence. The pieces' frames are set afresh when show
        // rebuilds them.
        matchedCount = 0;
    }

    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);

        GameUtils.disposeSafely(doorTexture);
        GameUtils.disposeSafely(backgroundTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);

        for (Texture t : pieceTextures)
            GameUtils.disposeSafely(t);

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

        stage.act(Math.min(Gdx.graphics.getDeltaTime(),1 / 30f));

        batch.begin();


        stage.draw();

        batch.end();


        if (Gdx.input.isKeyPressed(Input.Keys.BACK))
            SceneManager.getInstance().changeScreen(Scene13Screen.this,-1);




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

        camera.setToOrtho(false,480,800);

        stage = new Stage(new StretchViewport(480,800));

        Gdx.input.setInputProcessor(stage);


        batch = new SpriteBatch();

        SlotMachine.getInstance().setUp(stage,this,sceneId);

        //actors

        backgroundTexture = new Texture(Gdx.files.internal("data/scene13a/bg.jpg"));

        backgroundImage = new Image(backgroundTexture);

        backgroundImage.setPosition(0,(800 - backgroundImage.getHeight()));

        stage.addActor(backgroundImage);


        doorTexture = new Texture(Gdx.files.internal("data/scene13a/porta.png"));

        doorImage = new Image(doorTexture);

        // The door is positioned here but joins the stage further down, after the arrow is
        // prepared.
        doorImage.setPosition(73,234);


        arrowTexture =  new Texture(Gdx.files.internal("data/freccia.png"));

        arrowImage = new Image(arrowTexture);

        arrowImage.setPosition(205,405);

        GameUtils.setOriginCenter(arrowImage);

        // Actors draw in the order they are added. Since the arrow joins the stage later, in
        // revealExit, it draws above the door and the pieces.
        stage.addActor(doorImage);


        for (int i = 0; i < pieces.length;i++)
        {
            // Copied into a final local so each listener knows which piece it belongs to.
            final int pieceIndex = i;


            pieceTextures[i] = new Texture(Gdx.files.internal("data/scene13a/" + (i + 1) + "f.png"));

            // Splits the texture into a left and a right half and keeps the first and only row.
            // Frame 0, the left half, shows at rest; frame 1, the right half, shows once the piece
            // is matched.
            pieceFrames[i] = TextureRegion.split(pieceTextures[i],pieceTextures[i].getWidth() / 2,pieceTextures[i].getHeight())[0];

            pieces[i] = new Image(new TextureRegionDrawable(pieceFrames[i][0]));

            GameUtils.setOriginCenter(pieces[i]);
            pieces[i].setPosition(pieceX[i],pieceY[i]);

            stage.addActor(pieces[i]);

            pieces[i].addListener(new ClickListener()
            {



                @Override
                public void clicked(InputEvent event, float x, float y) {

                    // Every tap plays the bell, right or wrong.
                    SoundManager.getInstance().playBell1();


                    // After taps on 0 and 2, matchedCount is 2 and expectedOrder[2] is 1, so only
                    // piece 1 advances. Tapping piece 3, or 0 again, falls to the reset branch.
                    if (expectedOrder[matchedCount] == pieceIndex)
                    {
                        pieces[pieceIndex].setDrawable(new TextureRegionDrawable(pieceFrames[pieceIndex][1]));


                        matchedCount++;

                        // At 4, every piece stops receiving taps, so expectedOrder is never read
                        // at index 4.
                        if (matchedCount == 4)
                        {
                            //finished

                            for (Image piece : pieces)
                                piece.setTouchable(Touchable.disabled);

                            SoundManager.getInstance().playBells();


                            // All eight tweens run in parallel over 2 s. The callback then starts
                            // revealExit.
                            Timeline.createSequence()
                                    .beginSequence()
                                    .beginParallel()
                                    .push(Tween.to(pieces[0], 3, 2).target(15,15).ease(Linear.INOUT))
                                    .push(Tween.to(pieces[0], 5, 2).target(0).ease(Linear.INOUT))
                                    .push(Tween.to(pieces[1], 3, 2).target(15,15).ease(Linear.INOUT))
                                    .push(Tween.to(pieces[1], 5, 2).target(0).ease(Linear.INOUT))
                                    .push(Tween.to(pieces[2], 3, 2).target(15,15).ease(Linear.INOUT))
                                    .push(Tween.to(pieces[2], 5, 2).target(0).ease(Linear.INOUT))
                                    .push(Tween.to(pieces[3], 3, 2).target(15,15).ease(Linear.INOUT))
                                    .push(Tween.to(pieces[3], 5, 2).target(0).ease(Linear.INOUT))
                                    .end()
                                    .setCallback(new TweenListener() {
                                        @Override
                                        public void onTweenEvent(int type, BaseTween<?> source) {

                                            revealExit();
                                        }
                                    }).start(tweenManager);


                        }
                    }
                    else //wrong piece - reset
                    {
                        // Every piece goes back to frame 0 and the count restarts, so a wrong tap
                        // undoes all progress.
                        for (int i = 0 ; i < pieces.length;i++)
                        {
                            matchedCount = 0;
                            pieces[i].setDrawable(new TextureRegionDrawable(pieceFrames[i][0]));
                        }
                    }

                }
            });
        }

    }
}
