/*
 * Runs a three-piece fitting puzzle. Shaking the device, or holding SPACE, scatters the pieces
 * from their start positions to home positions along curved paths; after that each piece can be
 * dragged onto its slot. A piece dropped within 30 units of its slot locks there, and any other
 * drop sends it back home. When all three are locked the door is tweened for 3 s and showArrow
 * then adds the exit arrow. The scattered flag gates the flow: once set it stops shake and SPACE
 * input, dragging and dropping require it, and reset clears it.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene12Screen extends BaseScene {

    Image backgroundImage;
    Texture backgroundTexture;


    Image doorImage;
    Texture doorTexture;

    OrthographicCamera  camera;
    SpriteBatch batch;


    Image arrowImage;
    Texture arrowTexture;

    int sceneId = 12;


    Image[] pieces = new Image[3];
    boolean scattered = false;

    Texture[] pieceTextures = new Texture[3];


    /**
     * Half-width, in stage units, of the square around each slot within which a dropped piece
     * counts as placed.
     */
    int tolerance = 30;

    /**
     * Time of the last accepted shake. Starting at -1 lets the first shake pass the 1500 ms
     * cooldown.
     */
    private long lastShakeTime = -1;

    /**
     * Time of the last accelerometer sample. Starting at -1 makes the first timeDiff about the
     * whole clock value, so the first computed speed is near zero and cannot trigger a shake.
     */
    private long lastSampleTime = -1;

    private float lastAccelX;
    private float lastAccelY;
    private float lastAccelZ;

    private float accelX,accelY,accelZ;

    /**
     * Per-piece lock flags, cleared in show. A placed piece refuses touches.
     */
    boolean placed[] = new boolean[3];



    /**
     * Per-piece coordinates indexed by piece number: slot is where a piece locks, start is its
     * position after show, and home is where scattering and failed drops send it.
     */
    float[] slotX = {320,295,215};
    float[] startX = {275,219,338};
    float[] homeX = {351,228,77};

    float[] slotY = {363,618,479};
    float[] startY = {637,474,362};
    float[] homeY = {222,282,226};


    public Scene12Screen()
    {
        reset();

    }


    /**
     * Tests the piece's position against its slot with inclusive bounds on both axes. For piece 0,
     * with its slot at (320,363), x must lie in 290..350 and y in 333..393.
     */
    private boolean isInSlot(int i)
    {
        if (pieces[i].getX() > (slotX[i] + tolerance))
            return false;


        if (pieces[i].getX() < (slotX[i] - tolerance))
            return false;


        if (pieces[i].getY() > (slotY[i] + tolerance))
            return false;


        if (pieces[i].getY() < (slotY[i] - tolerance))
            return false;




        return true;
    }



    /**
     * Runs from the door timeline's callback after all three pieces are placed.
     */
    private void showArrow()
    {
        // Disabling the door stops its knock sound once the exit is showing.
        doorImage.setTouchable(Touchable.disabled);

        stage.addActor(arrowImage);

        arrowImage.setColor(1,1,1,0);

        // Starts a 2 s tween of the arrow toward 1 from the transparent color set above. The
        // callback is empty.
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
                // With sceneId 12 the target is scene 13.
                arrowImage.removeListener(this);

                SoundManager.getInstance().playSteps();

                SceneManager.getInstance().changeScreen(Scene12Screen.this,sceneId + 1);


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


    /**
     * Called every frame before scattering, but samples at most once per 100 ms. speed is the
     * change in the summed x, y and z readings, divided by the elapsed milliseconds and scaled by
     * 10000. A change of 25 over 120 ms gives about 2083, just over the 2000 threshold.
     */
    private void detectShake()
    {
        long currentTime = System.currentTimeMillis();

        if ((currentTime - lastSampleTime) > 100) {
            long timeDiff = currentTime - lastSampleTime;

            lastSampleTime = currentTime;

            accelX = Gdx.input.getAccelerometerX();
            accelY = Gdx.input.getAccelerometerY();
            accelZ = Gdx.input.getAccelerometerZ();

            float speed = Math.abs(accelX + accelY + accelZ - lastAccelX - lastAccelY - lastAccelZ) / timeDiff * 10000;

            // A shake also needs 1500 ms since the last one. Because scatterPieces sets scattered,
            // render stops calling this method after the first shake.
            if (speed > 2000 && ((currentTime - lastShakeTime) > 1500 )) {
                lastShakeTime = currentTime;


                scatterPieces();

            }

            // The previous readings update on every sample, not only on shakes, so speed always
            // compares consecutive samples.
            lastAccelX = accelX;

            lastAccelY = accelY;

            lastAccelZ = accelZ;


        }



    }


    /**
     * Starts one parallel timeline that moves every piece to its home position and turns it over 3
     * s. It then sets scattered, which enables dragging and stops shake detection and SPACE.
     */
    private void scatterPieces()
    {

        SoundManager.getInstance().playBreath();


        Timeline tl = Timeline.createSequence()

                .beginParallel();

        for (int i = 0 ; i < pieces.length;i++)
        {
            // Each piece follows a Catmull-Rom curve bent through a point 100 units left of and
            // below its start, then lands at home. Piece 0 goes from (275,637) through (175,537)
            // to (351,222).
            tl.push(Tween.to(pieces[i],1,3).waypoint(startX[i] -100  , startY[i] - 100).target(homeX[i],homeY[i]).ease(Sine.IN_OUT).path(Interpolations.catmullRom));


            // Runs alongside the move with the same 3 s duration, toward 360 * 4 = 1440.
            tl.push(Tween.to(pieces[i],4,3).target(360 * 4).ease(Sine.IN_OUT));
        }

        tl.end().start(tweenManager);

        // scattered is set as soon as the timeline starts, not when it finishes.
        scattered = true;


    }

    @Override
    public void reset() {

        // placed[] is not touched here, because show clears it each time the actors are rebuilt.
        super.reset();

        scattered = false;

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

        // Shake detection stops as soon as the pieces have scattered.
        if (!scattered)
            detectShake();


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
            SceneManager.getInstance().changeScreen(Scene12Screen.this,-1);


        // SPACE triggers the same scatter as a shake. Since scatterPieces sets scattered, holding
        // the key does not restart it on later frames.
        if (!scattered && Gdx.input.isKeyPressed(Input.Keys.SPACE))
            scatterPieces();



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

        backgroundTexture = new Texture(Gdx.files.internal("data/scene12a/bg.jpg"));

        backgroundImage = new Image(backgroundTexture);

        backgroundImage.setPosition(0,(800 - backgroundImage.getHeight()));

        stage.addActor(backgroundImage);


        doorTexture = new Texture(Gdx.files.internal("data/scene12a/porta.png"));

        doorImage = new Image(doorTexture);

        doorImage.setPosition(26,346);

        stage.addActor(doorImage);


        arrowTexture =  new Texture(Gdx.files.internal("data/freccia.png"));

        arrowImage = new Image(arrowTexture);

        arrowImage.setPosition(60,414);

        GameUtils.setOriginCenter(arrowImage);

        for (int i = 0; i < pieces.length;i++)
        {
            placed[i] = false;

            // Piece textures are named 1.png to 3.png, so index i loads file i + 1.
            pieceTextures[i] = new Texture(Gdx.files.internal("data/scene12a/" + (i + 1) + ".png"));

            // Each piece gets its index so its listener can read and set placed[index] and use the
            // matching slot and home coordinates.
            pieces[i] = new DraggablePiece(pieceTextures[i],i);

            pieces[i].setPosition(startX[i],startY[i]);

            GameUtils.setOriginCenter(pieces[i]);


            // Pieces are added after the door, so they draw above it.
            stage.addActor(pieces[i]);

        }


        doorImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                SoundManager.getInstance().playKnock();

            }
        });


    }


    /**
     * An Image whose listener lets pointer 0 drag it after scattering, and decides on release
     * whether it locks into its slot or goes back home.
     */
    class DraggablePiece extends  Image
    {
        DraggablePiece(Texture texture,final int index)
        {
            super(texture);


            addListener(new InputListener()
            {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    // Returning true claims the touch, so the stage sends this listener the drag
                    // and release of the same pointer. Other pointers and placed pieces are
                    // refused.
                    if (pointer == 0)
                    {
                        if (!Scene12Screen.this.placed[index])
                            return true;
                    }

                    return false;
                }


                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {

                    if (pointer == 0 )
                    {
                        // Dragging keeps the piece centred under the finger. It uses stage
                        // coordinates rather than the piece-local x and y.
                        if (!Scene12Screen.this.placed[index] && scattered)
                            setPosition(event.getStageX() - (getWidth() / 2),event.getStageY() - (getHeight() / 2));
                    }

                }


                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                    if (pointer == 0 )
                    {
                        if (!Scene12Screen.this.placed[index] && scattered)
                        {
                            //piece touch up


                            if (!isInSlot(index))
                            {

                                // A miss tweens the piece back to its home position over 1 s.
                                Timeline.createSequence()
                                        .beginSequence()
                                        .push(Tween.to(pieces[index], 1, 1).target(homeX[index],homeY[index]).ease(Linear.INOUT))
                                        .end()
                                        .start(tweenManager);


                            }
                            else
                            {

                                SoundManager.getInstance().playFire();

                                // Raises the placed piece to z-index 11 among the stage's
                                // children.
                                pieces[index].setZIndex(4 + 7);

                                Scene12Screen.this.placed[index] = true;

                                // Snaps the piece exactly onto its slot, removing the offset of up
                                // to 30 units that isInSlot allows.
                                setX(slotX[index]);

                                setY(slotY[index]);


                                // A placed piece keeps alternating toward 0.95 and 1, 0.5 s each,
                                // for as long as the tween manager runs.
                                Timeline.createSequence()
                                        .beginSequence()
                                        .push(Tween.to(pieces[index], 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
                                        .push(Tween.to(pieces[index], 3, 0.5f).target(1f, 1f).ease(Linear.INOUT))
                                        .end()
                                        .repeat(Tween.INFINITY, 0)
                                        .start(tweenManager);



                                //check whether all 3 pieces are placed
                                boolean allPlaced = true;


                                // Checks every flag rather than keeping a count, so the door opens
                                // on whichever drop places the last piece.
                                for (boolean b : placed) {
                                    if (!b) {
                                        allPlaced = false;
                                        break;
                                    }
                                }

                                if (allPlaced)
                                {
                                    SoundManager.getInstance().playDoorOpen();


                                    // showArrow is deferred to this timeline's callback,
                                    // after the 3 s door tween.
                                    Timeline.createSequence()
                                            .beginSequence()
                                            .push(Tween.to(doorImage, 3, 3).target(0.05f, 1).ease(Linear.INOUT))
                                            .end()
                                            .setCallback(new TweenListener() {
                                                @Override
                                                public void onTweenEvent(int type, BaseTween<?> source) {

                                                    showArrow();
                                                }
                                            }).start(tweenManager);


                                }
                            }


                        }
                    }

                }



            });

        }
    }

}
