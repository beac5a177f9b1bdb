/*
 * Runs a 4x4 sliding-tile puzzle with fifteen tiles cut from one image and a single empty cell.
 * currentLayout maps each cell, counted row by row from the top-left, to the tile number it holds,
 * with -1 for the gap. reset() copies initialLayout into it, and show() places each tile image at
 * its cell. A tap finds the tapped tile's cell and tries its neighbouring cells through moveTile,
 * which updates the layout, starts a half-second slide and checks for a solution. When cells 0-14
 * hold tiles 0-14, the tiles are disabled and tweened together, and an exit arrow then appears
 * that leads to the next scene.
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

public class SlidingPuzzleScene extends BaseScene {

    /**
     * A 4x4 grid of regions indexed [row][column]; tile i uses region [i / 4][i % 4].
     */
    TextureRegion tileRegions[][];

    int sceneId = 47;

    SpriteBatch batch;
    Texture backgroundTexture;
    Image backgroundImage;
    OrthographicCamera camera;
    Image arrowImage;
    Texture arrowTexture;
    Texture puzzleTexture;
    /**
     * Starting cell contents. Cell 0 is never assigned and so holds 0, which gives rows 0,6,2,3 /
     * 10,5,11,7 / 8,14,4,9 / 12,1,13,-1 with the gap in the bottom-right cell.
     */
    int initialLayout[];
    /**
     * Live cell-to-tile map. moveTile always swaps a tile with the -1 entry, so the layout keeps
     * exactly one gap.
     */
    int currentLayout[];
    /**
     * Fifteen images indexed by tile number 0-14; the bottom-right region of the split is never
     * used.
     */
    Image tileImages[];
    /**
     * Screen position of cell 0, the top-left one. Each cell is 100 units across, and rows go
     * downward by decreasing y.
     */
    float originX;
    float originY;

    public SlidingPuzzleScene() {
        initialLayout = new int[16];
        initialLayout[1] = 6;
        initialLayout[2] = 2;
        initialLayout[3] = 3;
        initialLayout[4] = 10;

        initialLayout[5] = 5;
        initialLayout[6] = 11;
        initialLayout[7] = 7;
        initialLayout[8] = 8;

        initialLayout[9] = 14;
        initialLayout[10] = 4;
        initialLayout[11] = 9;
        initialLayout[12] = 12;

        initialLayout[13] = 1;
        initialLayout[14] = 13;
        initialLayout[15] = -1;

        currentLayout = new int[16];
        tileImages = new Image[15];

        originX = 36;
        originY = 639;

        reset();
    }

    /**
     * Moves a tile's image straight to its current cell, with no animation.
     */
    private void placeTile(int tile) {
        positionTile(tile, indexOf(tile));
    }

    /**
     * Converts a cell index to a position using column index % 4 and row index / 4. Cell 6 is row
     * 1, column 2, so it lands at (36 + 200, 639 - 100) = (236, 539).
     */
    private void positionTile(int tile, int index) {
        tileImages[tile].setPosition(
                originX + (index % 4) * 100,
                originY - (index / 4) * 100
        );
    }

    /**
     * Moves the tile from cell index into cell emptyIndex only if that cell is the gap. The layout
     * changes at once, before the slide ends, so the next tap already sees the new state.
     * Otherwise it returns false and changes nothing, which lets callers try the next neighbour.
     */
    private boolean moveTile(int emptyIndex, int index, int tile) {

        if (currentLayout[emptyIndex] == -1) {

            currentLayout[emptyIndex] = tile;
            currentLayout[index] = -1;

            animateTile(tile, emptyIndex);
            checkSolved();

            return true;
        }

        return false;
    }

    /**
     * Linear search over the 16 cells that returns -1 if the tile is absent. The layout set by
     * reset() holds each of tiles 0-14 once, and moves only swap entries, so every tile is found.
     */
    private int indexOf(int tile) {

        for (int i = 0; i < currentLayout.length; i++) {

            if (currentLayout[i] == tile) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Checks cells 0-14 only: if each holds its own number, the one remaining value, -1, must be
     * in cell 15. On success every tile stops taking taps, all fifteen get a parallel 2.5-second
     * tween toward 0, and showExit runs once the whole group completes.
     */
    private void checkSolved() {

        boolean solved = true;

        for (int i = 0; i < currentLayout.length - 1; i++) {

            if (currentLayout[i] != i) {
                solved = false;
                break;
            }
        }

        if (solved) {

            SoundManager.getInstance().playBells();

            Timeline solvedTimeline = Timeline.createSequence().beginParallel();

            for (int i = 0; i < tileImages.length; i++) {

                tileImages[i].setTouchable(Touchable.disabled);

                solvedTimeline.push(Tween.to(tileImages[i], 5, 2.5f)
                        .target(0f)
                        .ease(Linear.INOUT));
            }

            solvedTimeline.end()
                    .setCallback(new TweenListener() {
                        @Override
                        public void onTweenEvent(int type, BaseTween<?> source) {
                            showExit();
                        }
                    })
                    .start(tweenManager);
        }
    }

    /**
     * Plays the slide sound and tweens the image over half a second to the same coordinates
     * positionTile uses for that cell.
     */
    private void animateTile(int tile, int index) {

        SoundManager.getInstance().playBreath();

        Tween.to(tileImages[tile], 1, 0.5f)
                .target(
                        originX + (index % 4) * 100,
                        originY - (index / 4) * 100
                )
                .ease(Linear.INOUT)
                .start(tweenManager);
    }

    /**
     * Attaches the arrow at alpha 0 and tweens it toward 1 over 2 seconds; tapping it leads to
     * scene sceneId + 1, which is 48. A looping timeline alternates the arrow between targets
     * (0.9, 0.9) and (1, 1) every 0.7 s.
     */
    private void showExit() {

        stage.addActor(arrowImage);

        arrowImage.setColor(1f, 1f, 1f, 0f);

        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(arrowImage, 5, 2f)
                        .target(1f)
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
                arrowImage.removeListener(this); // evita doppi tap
                SoundManager.getInstance().playSteps();

                SceneManager.getInstance().changeScreen(
                        SlidingPuzzleScene.this, sceneId + 1
                );
            }
        });

        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(arrowImage, 3, 0.7f)
                        .target(0.9f, 0.9f)
                        .ease(Linear.INOUT))

                .push(Tween.to(arrowImage, 3, 0.7f)
                        .target(1f, 1f)
                        .ease(Linear.INOUT))
                .end()
                .repeat(Tween.INFINITY, 0f)
                .start(tweenManager);
    }

    /**
     * Neighbours are listed per cell: two for corners, three for edges and four for inner cells,
     * so a tile in cell 5 tries cells 1, 4, 6 and 9. The first empty neighbour wins, and since
     * there is only one gap the order of the tries does not change the result. A tile not next to
     * the gap stays put.
     */
    private void onTileClicked(int tile) {

        int index = indexOf(tile);

        switch (index) {

            case 0:
                if (!moveTile(1, index, tile)) {
                    moveTile(4, index, tile);
                }
                break;

            case 1:
                if (!moveTile(0, index, tile)) {
                    if (!moveTile(2, index, tile)) {
                        moveTile(5, index, tile);
                    }
                }
                break;

            case 2:
                if (!moveTile(1, index, tile)) {
                    if (!moveTile(3, index, tile)) {
                        moveTile(6, index, tile);
                    }
                }
                break;

            case 3:
                if (!moveTile(2, index, tile)) {
                    moveTile(7, index, tile);
                }
                break;

            case 4:
                if (!moveTile(0, index, tile)) {
                    if (!moveTile(5, index, tile)) {
                        moveTile(8, index, tile);
                    }
                }
                break;

            case 5:
                if (!moveTile(1, index, tile)) {
                    if (!moveTile(4, index, tile)) {
                        if (!moveTile(6, index, tile)) {
                            moveTile(9, index, tile);
                        }
                    }
                }
                break;

            case 6:
                if (!moveTile(2, index, tile)) {
                    if (!moveTile(5, index, tile)) {
                        if (!moveTile(7, index, tile)) {
                            moveTile(10, index, tile);
                        }
                    }
                }
                break;

            case 7:
                if (!moveTile(3, index, tile)) {
                    if (!moveTile(6, index, tile)) {
                        moveTile(11, index, tile);
                    }
                }
                break;

            case 8:
                if (!moveTile(4, index, tile)) {
                    if (!moveTile(9, index, tile)) {
                        moveTile(12, index, tile);
                    }
                }
                break;

            case 9:
                if (!moveTile(5, index, tile)) {
                    if (!moveTile(8, index, tile)) {
                        if (!moveTile(10, index, tile)) {
                            moveTile(13, index, tile);
                        }
                    }
                }
                break;

            case 10:
                if (!moveTile(6, index, tile)) {
                    if (!moveTile(9, index, tile)) {
                        if (!moveTile(11, index, tile)) {
                            moveTile(14, index, tile);
                        }
                    }
                }
                break;

            case 11:
                if (!moveTile(7, index, tile)) {
                    if (!moveTile(10, index, tile)) {
                        moveTile(15, index, tile);
                    }
                }
                break;

            case 12:
                if (!moveTile(8, index, tile)) {
                    moveTile(13, index, tile);
                }
                break;

            case 13:
                if (!moveTile(9, index, tile)) {
                    if (!moveTile(12, index, tile)) {
                        moveTile(14, index, tile);
                    }
                }
                break;

            case 14:
                if (!moveTile(10, index, tile)) {
                    if (!moveTile(13, index, tile)) {
                        moveTile(15, index, tile);
                    }
                }
                break;

            // Cell 15 starts as the gap, so this case applies only after the gap has moved away
            // from it.
            case 15:
                if (!moveTile(14, index, tile)) {
                    moveTile(11, index, tile);
                }
                break;
        }
    }

    /**
     * Copies value by value, so later moves never alter initialLayout and each reset restores the
     * same start.
     */
    @Override
    public void reset() {
        super.reset();

        for (int i = 0; i < initialLayout.length; i++) {

            currentLayout[i] = initialLayout[i];
        }
    }

    /**
     * Releases the batch, textures and stage that show() created, after the base class has
     * disposed its own resources.
     */
    @Override
    public void dispose() {
        super.dispose();
        GameUtils.disposeSafely(batch);
        GameUtils.disposeSafely(backgroundTexture);
        GameUtils.disposeSafely(arrowTexture);
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(puzzleTexture);
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    /**
     * Tweens advance before stage.act, so slides and the solved tweens are applied before drawing.
     * The act step is capped at 1/30 s, and holding BACK requests screen -1 on every frame.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (tweenManager != null) {
            tweenManager.update(delta);
        }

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

    /**
     * Builds the 480x800 camera and stage, makes the stage the input target, and adds the
     * background pinned to the top. It then creates one image per tile and the exit arrow, which
     * is left unattached. It must run before render().
     */
    @Override
    public void show() {

        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);

        stage = new Stage(new StretchViewport(480, 800));
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();
        SlotMachine.getInstance().setUp(stage, this, sceneId);
        backgroundTexture = new Texture(Gdx.files.internal("data/scene47a/bg.jpg"));
        backgroundImage = new Image(backgroundTexture);
        backgroundImage.setPosition(0, 800 - backgroundImage.getHeight());
        stage.addActor(backgroundImage);

        puzzleTexture = new Texture(Gdx.files.internal("data/scene47a/porta.jpg"));

        // Splits the door image into four equal columns and four equal rows.
        tileRegions = TextureRegion.split(
                puzzleTexture,
                puzzleTexture.getWidth() / 4,
                puzzleTexture.getHeight() / 4
        );

        for (int i = 0; i < tileImages.length; i++) {

            int col = i % 4;
            int row = i / 4;

            tileImages[i] = new Image(
                    new TextureRegionDrawable(
                            tileRegions[row][col]
                    )
            );

            tileImages[i].setPosition(
                    originX + col * 100,
                    originY - row * 100
            );

            // Overrides the home position just set with the cell the tile actually occupies in
            // currentLayout.
            placeTile(i);

            tileImages[i].setOrigin(
                    tileImages[i].getWidth() / 2f,
                    tileImages[i].getHeight() / 2f
            );

            stage.addActor(tileImages[i]);

            // Copied per iteration so each listener passes its own tile number.
            final int tile = i;
            tileImages[i].addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {

                    onTileClicked(tile);
                }
            });

            // An index beyond the child count moves the tile to the end of the draw order, above
            // the background and earlier actors.
            tileImages[i].setZIndex(100);
        }

        // Kept off the stage until showExit, so the arrow can be neither seen nor tapped before
        // the puzzle is solved.
        this.arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
        arrowImage = new Image(this.arrowTexture);
        arrowImage.setPosition(203, 449);
        GameUtils.setOriginCenter(arrowImage);
    }
}
