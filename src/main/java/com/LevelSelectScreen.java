/*
 * Shows a paged level picker: twenty pedestal images in a four-column grid, each with a number
 * image cut from a digit-strip pixmap, twenty levels per page. show() loads the textures, builds
 * the twenty slots, the two page arrows and a looping lightning flash, then calls refreshLevels().
 * refreshLevels() rebuilds the number textures and pedestal states for currentPage, and each arrow
 * calls it again after changing the page. Tapping an unlocked slot runs a short press animation
 * and then asks SceneManager to switch to that level. Every timeline here runs on the inherited
 * tweenManager, which render() advances each frame before the stage acts and draws.
 */
package com;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

public class LevelSelectScreen extends BaseScene {
    SpriteBatch batch;
    OrthographicCamera camera;

    // UI elements
    Image backgroundImage, leftArrow, rightArrow, lightningImage;
    /**
     * Kept as fields so dispose() can release them; the level-number textures are tracked
     * separately in levelTextures.
     */
    Texture backgroundTexture, stendTexture, leftArrowTexture, rightArrowTexture, lightningTexture;
    /**
     * The two halves of stend1.png, split side by side in show(): index 0 is drawn for a locked
     * level and index 1 for an unlocked one.
     */
    TextureRegion[] stendRegions;

    int unusedCounter = 0;
    /**
     * Grid step between slot columns; with originX 25 the four columns start at x 25, 135, 245 and
     * 355.
     */
    int spacingX = 110; // horizontal spacing between levels
    /**
     * Grid step between rows going down; with originY 670 the five rows start at y 670, 540, 410,
     * 280 and 150.
     */
    int spacingY = 130; // vertical spacing between levels

    /**
     * One number image per slot; the image objects stay the same across pages and only their
     * drawables are swapped by refreshLevels().
     */
    Image[] levelImages = new Image[20]; // level images
    /**
     * Owns the texture each levelImages entry currently shows, so the old one can be disposed when
     * a page change replaces it, and the rest freed in dispose().
     */
    Texture[] levelTextures = new Texture[20];

    BitmapFont font;
    /**
     * Stays at -1 until the first show(), which then opens the page holding the highest unlocked
     * level; later visits keep the page last viewed.
     */
    int currentPage = -1; // current page of levels
    Image[] levelButtons = new Image[20]; // buttons for each level
    int originX = 25; // starting X position
    int originY = 1000 - 330; // starting Y position (top of screen)
    /**
     * Highest playable level number, refreshed in show() from saved progress and capped at 62; a
     * level is playable when its number is at most this value.
     */
    int unlockedLevels = 0; // number of unlocked levels

    /**
     * Digit strip read from data/numbers.png, each digit a 66 by 73 cell at x = digit * 66; show()
     * must load it before any createNumberTexture() call.
     */
    private Pixmap numbersPixmap; // for generating textures of numbers

    /**
     * Only runs setup(); textures, stage and actors are not made until show().
     */
    public LevelSelectScreen() {
        setup();
    }

    /**
     * Composes a 132 by 73 texture for a level number by copying digit cells out of numbersPixmap.
     * For 27 the tens digit comes from x 132 and is drawn at x 0, and the units digit comes from x
     * 462 and is drawn at x 32, so the two 66 px cells overlap by 34 px. Numbers of 100 or more
     * return null. With unlockedLevels capped at 62 the page never passes 3, so refreshLevels()
     * asks for numbers up to 80 only.
     */
    private Texture createNumberTexture(int number) {
        Pixmap pixmap = new Pixmap(132, 73, Pixmap.Format.RGBA8888);
        Texture tex = null;

        // One digit: its cell is copied to the left edge, e.g. 7 comes from x 462.
        if (number < 10) {
            pixmap.drawPixmap(numbersPixmap, 0, 0, number * 66, 0, 66, 73);
            tex = new Texture(pixmap);
        } else if (number < 100) {
            int ones = number % 10; // units
            int tens = number / 10; // tens

            // draw tens digit
            pixmap.drawPixmap(numbersPixmap, 0, 0, tens * 66, 0, 66, 73);
            // draw units digit, shifted 32px right
            pixmap.drawPixmap(numbersPixmap, 32, 0, ones * 66, 0, 66, 73);
            tex = new Texture(pixmap);
        } else {
            // numbers with three or more digits get no texture
            pixmap.drawPixmap(numbersPixmap, 0, 0, 66, 0, 66, 73);
        }

        // The scratch pixmap is freed on every path; the texture built from it has already
        // uploaded its pixels.
        pixmap.dispose();
        return tex;
    }

    /**
     * Redraws the twenty slots for currentPage: arrow visibility, a fresh number texture per slot
     * that tweens from 0,0 to 1,1, the number's position, and whether the pedestal shows locked or
     * unlocked. Called at the end of show() and by each arrow after it changes currentPage.
     */
    private void refreshLevels() {
        // Show/hide navigation arrows based on page
        if (currentPage > 0) {
            leftArrow.setVisible(true);
        } else {
            leftArrow.setVisible(false);
        }

        // The right arrow shows only while the page holding the highest unlocked level lies beyond
        // the current one. With 45 unlocked, (45 - 1) / 20 = 2, so it is visible on pages 0 and 1
        // and hidden on page 2; a hidden actor takes no taps.
        if ((unlockedLevels - 1) / 20 > currentPage) {
            rightArrow.setVisible(true);
        } else {
            rightArrow.setVisible(false);
        }

        // Every slot's tweens go into one parallel block, so all twenty numbers animate together.
        Timeline timeline = Timeline.createSequence().beginParallel();

        for (int i = 0; i < levelImages.length; i++) {
            // Slot i of a page maps to level page * 20 + i + 1, e.g. slot 0 on page 1 is level 21.
            int levelNumber = currentPage * 20 + i + 1;

            // Create texture for this level number
            Texture levelTexture = createNumberTexture(levelNumber);

            // Dispose the old texture
            GameUtils.disposeSafely(levelTextures[i]);
            // The image is pointed at the new texture and levelTextures updated so the next
            // refresh or dispose() frees this one, not the texture already released.
            levelImages[i].setDrawable(new TextureRegionDrawable(new TextureRegion(levelTexture)));
            levelTextures[i] = levelTexture;

            // Scale animation
            timeline.push(Tween.set(levelImages[i], 3)
                            .target(0f, 0f))
                    .push(Tween.to(levelImages[i], 3, 0.3f)
                            .target(1f, 1f)
                            .ease(Sine.IN_OUT));

            // Slots fill row by row, four per row: slot 6 sits in column 2, row 1.
            int col = i % 4;
            int row = i / 4;
            // A single-digit number is shifted 15 px right of its pedestal's x, a two-digit one
            // only 2 px, since the two-digit texture uses more of its width.
            int textOffsetX = levelNumber < 10 ? 15 : 2;

            // Position number image above the stend
            levelImages[i].setPosition(originX + col * spacingX + textOffsetX,
                    originY - row * spacingY + 10);

            // Set the stend image according to unlocked/locked level
            if (levelNumber <= unlockedLevels) {
                // Pedestal art follows the level number, not the slot index. Listeners were
                // attached in show() only for slot indexes below unlockedLevels, but a page past 0
                // is only reachable once more than 20 levels are unlocked, when every slot has
                // one; onLevelClicked() rechecks the number anyway.
                levelButtons[i].setDrawable(new TextureRegionDrawable(stendRegions[1]));
            } else {
                levelButtons[i].setDrawable(new TextureRegionDrawable(stendRegions[0]));
            }
        }

        // Started on the shared tweenManager, which render() advances.
        timeline.end().start(tweenManager);
    }

    /**
     * Handles a tap on a slot of the current page. Locked levels do nothing; an unlocked one plays
     * a click, tweens both its pedestal and number to 0.8 over 0.2 s, back to 1 over another 0.2
     * s, and only when that sequence ends stops the music and hands the level number to
     * SceneManager.
     */
    private void onLevelClicked(final int index) {
        // Same mapping as refreshLevels(): page 2, slot 3 is level 44.
        final int levelNumber = currentPage * 20 + index + 1;
        if (levelNumber <= unlockedLevels) {
            SoundManager.getInstance().playMetalClick();
            Timeline.createSequence().beginSequence()
                    .beginParallel()
                    .push(Tween.to(levelButtons[index], 3, 0.2f)
                            .target(0.8f, 0.8f)
                            .ease(Linear.INOUT))
                    .push(Tween.to(levelImages[index], 3, 0.2f)
                            .target(0.8f, 0.8f)
                            .ease(Linear.INOUT))
                    .end()
                    .beginParallel()
                    .push(Tween.to(levelButtons[index], 3, 0.2f)
                            .target(1f, 1f)
                            .ease(Linear.INOUT))
                    .push(Tween.to(levelImages[index], 3, 0.2f)
                            .target(1f, 1f)
                            .ease(Linear.INOUT))
                    .end()
                    .end()
                    .setCallback(new TweenListener() {
                        @Override
                        public void onTweenEvent(int type, BaseTween<?> source) {
                            SoundManager.getInstance().stopMusic();

                            // levelNumber was fixed when the tap happened, so a page change during
                            // the animation does not alter which level opens.
                            SceneManager.getInstance().changeScreen(LevelSelectScreen.this, levelNumber, false);
                        }
                    }).start(tweenManager);
        }
    }

    @Override
    public void setup() {
        // Only delegates to the base scene; this screen builds its resources in show().
        super.setup();
    }

    @Override
    public void dispose() {
        // batch, backgroundTexture and stendTexture are disposed without a check, so this must
        // only run after show() has created them.
        batch.dispose();
        backgroundTexture.dispose();
        stendTexture.dispose();
        GameUtils.disposeSafely(numbersPixmap);
        GameUtils.disposeSafely(font);
        GameUtils.disposeSafely(leftArrowTexture);
        GameUtils.disposeSafely(rightArrowTexture);
        GameUtils.disposeSafely(lightningTexture);
        for (Texture t : levelTextures)
            GameUtils.disposeSafely(t);
        // The stage goes last; show() checks it to tell a revisit from a first visit.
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
        // Order per frame: clear, advance tweens by delta, then let the stage act and draw with
        // the tweened values.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (tweenManager != null) {
            tweenManager.update(delta);
        }
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        // Stage time is clamped to 1/30 s so a long frame does not make actor actions jump.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();
        batch.begin();

        batch.end();
        // Polled every frame, so the change is requested on each frame the back key stays down; -1
        // is passed to SceneManager.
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
        // A later visit first releases what the last one made.
        if (stage != null)
            dispose();
        // Saved progress decides which levels are playable.
        unlockedLevels = GameUtils.getLevel();
        // When AdConfig.adShown is set, every level up to the cap is opened.
        if (AdConfig.adShown) {
            unlockedLevels = 62;
        }
        // The 62 cap keeps the page at most 3 and level numbers below 100, the largest
        // createNumberTexture() can draw.
        if (unlockedLevels > 62) {
            unlockedLevels = 62;
        }
        // First visit only: start on the page of the highest unlocked level. With 45 unlocked, (45
        // - 1) / 20 = 2; with 0 unlocked, Java's truncating division gives -1 / 20 = 0.
        if (currentPage == -1) {
            currentPage = (unlockedLevels - 1) / 20;
        }
        camera = new OrthographicCamera();
        // Camera and stage share a 480 by 800 virtual screen; the StretchViewport scales it to the
        // window.
        camera.setToOrtho(false, 480.0F, 800.0F);
        stage = new Stage(new StretchViewport(480.0F, 800.0F));
        // The stage receives touches so the image listeners fire.
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();

        backgroundTexture = new Texture(Gdx.files.internal("data/continueMenu.jpg"));
        backgroundImage = new Image(backgroundTexture);
        // y = 800 - height pins the image's top edge to the top of the screen.
        backgroundImage.setPosition(0, 800.0F - backgroundImage.getHeight());
        stage.addActor(backgroundImage);

        // Kept as a CPU-side pixmap rather than a texture because createNumberTexture() copies
        // digit cells out of it; it must exist before the slot loop below.
        numbersPixmap = new Pixmap(Gdx.files.getFileHandle("data/numbers.png", Files.FileType.Internal));

        stendTexture = new Texture(Gdx.files.internal("data/stend1.png"));
        // Splits the sheet into two equal halves side by side and keeps row 0, giving exactly two
        // regions.
        stendRegions = TextureRegion.split(stendTexture, stendTexture.getWidth() / 2, stendTexture.getHeight())[0];

        font = new BitmapFont(Gdx.files.internal("data/font/f38.fnt"),
                Gdx.files.internal("data/font/f38.png"), false);

        // Builds the twenty slots once per show(). Number textures start as 1 to 20;
        // refreshLevels() at the end replaces them for currentPage.
        for (int i = 0; i < levelButtons.length; i++) {
            int col = i % 4;
            int row = i / 4;

            levelTextures[i] = createNumberTexture(i + 1);
            levelImages[i] = new Image(levelTextures[i]);
            // Centring the origin lets the scale tweens act around the number's middle.
            GameUtils.setOriginCenter(levelImages[i]);

            // Only slots below unlockedLevels get listeners, on both number and pedestal, since
            // the number lies over part of the pedestal.
            if (i < unlockedLevels) {
                levelButtons[i] = new Image(new TextureRegionDrawable(stendRegions[1]));
                // A final copy of i is needed for the anonymous listeners.
                final int index = i;
                levelImages[i].addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        onLevelClicked(index);
                    }
                });
                levelButtons[i].addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        onLevelClicked(index);
                    }
                });
            } else {
                levelButtons[i] = new Image(new TextureRegionDrawable(stendRegions[0]));
            }

            // Slot 5 lands at x 25 + 110 = 135, y 670 - 130 = 540.
            levelButtons[i].setPosition(originX + col * spacingX, originY - row * spacingY);
            // Origin is set after the drawable is assigned so the width and height used are the
            // pedestal's.
            levelButtons[i].setOrigin(levelButtons[i].getWidth() / 2, levelButtons[i].getHeight() / 2);

            // Endless idle motion: tween type 4 runs to -2 then to 2, 0.75 s each, yoyoing
            // forever.
            Timeline.createSequence().beginSequence()
                    .push(Tween.to(levelButtons[i], 4, 0.75f).target(-2.0F)
                            .ease(Linear.INOUT))
                    .push(Tween.to(levelButtons[i], 4, 0.75f).target(2.0F)
                            .ease(Linear.INOUT)).end()
                    .repeatYoyo(Tween.INFINITY, 0.00f).start(tweenManager);

            // Pedestal is added before its number so the number draws on top and is hit first.
            stage.addActor(levelButtons[i]);
            stage.addActor(levelImages[i]);
        }

        // Left arrow at a fixed position; refreshLevels() sets its visibility.
        leftArrowTexture = new Texture(Gdx.files.internal("data/freccia1.png"));
        leftArrow = new Image(leftArrowTexture);
        leftArrow.setPosition(50, 110);
        stage.addActor(leftArrow);
        GameUtils.setOriginCenter(leftArrow);
        leftArrow.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Each tap plays a sound and a 0.9 press pulse even when no page change follows.
                SoundManager.getInstance().playSteps();
                Timeline.createSequence()
                        .beginSequence()
                        .push(Tween.to(leftArrow, 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT))
                        .push(Tween.to(leftArrow, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
                        .end()
                        .start(tweenManager);

                // The page only moves back from page 1 or later.
                if (currentPage > 0) {
                    currentPage--;
                    refreshLevels();
                }
            }
        });

        rightArrowTexture = new Texture(Gdx.files.internal("data/freccia2.png"));
        rightArrow = new Image(rightArrowTexture);
        rightArrow.setPosition(279, 110);
        stage.addActor(rightArrow);
        GameUtils.setOriginCenter(rightArrow);
        rightArrow.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSteps();
                Timeline.createSequence()
                        .beginSequence()
                        .push(Tween.to(rightArrow, 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT))
                        .push(Tween.to(rightArrow, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
                        .end()
                        .start(tweenManager);

                // With the 62 cap, unlockedLevels / 20 is at most 3, so currentPage stops at 3.
                if (unlockedLevels / 20 > currentPage) {
                    currentPage++;
                    refreshLevels();
                }
            }
        });

        // Runs after both arrows exist because it sets their visibility.
        refreshLevels();

        lightningTexture = new Texture(Gdx.files.internal("data/fulmine.png"));
        lightningImage = new Image(lightningTexture);
        lightningImage.setPosition(0, 800.0F - lightningImage.getHeight());
        stage.addActor(lightningImage);
        // Added last so it draws over everything, and made untouchable so taps pass through to the
        // slots beneath.
        lightningImage.setTouchable(Touchable.disabled);

        // Ten flashes in a chain: each tweens type 5 to 1 and back to 0 over 0.2 s apiece, then
        // runs type 1 over a random delay to a random first value from -100 to 299; the whole
        // chain repeats forever.
        Timeline timeline = Timeline.createSequence().beginSequence();
        for (int i = 0; i < 10; i++) {
            // nextInt(500) / 100 is integer division, so delay is a whole number of seconds from 2
            // to 6; 437 gives 4 + 2 = 6.
            float delay = (new Random().nextInt(500) / 100) + 2;
            timeline.beginSequence()

                    .push(Tween.to(lightningImage, 5, 0.2f)
                            .target(1f)
                            .ease(Linear.INOUT))
                    .push(Tween.to(lightningImage, 5, 0.2f)
                            .target(0f)
                            .ease(Linear.INOUT))
                    .push(Tween.to(lightningImage, 1, delay)
                            .target(new Random().nextInt(400) - 100,
                                    800.0F - lightningImage.getHeight())
                            .ease(Linear.INOUT))
                    .end();
        }
        // The random values are fixed when the timeline is built, so each repeat replays the same
        // ten flashes.
        timeline.end()
                .repeat(Tween.INFINITY, 0.0F)
                .start(tweenManager);
    }
}
