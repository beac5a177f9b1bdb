/*
 * Shows a loading screen while the game's shared AssetManager loads a UI skin, a bitmap font and a
 * close-button texture, then hands over to the home scene. The constructor starts a config fetch,
 * builds this screen's own camera, batch and the two nine-patches of the progress bar, and queues
 * the assets on game.assets. Each render call advances loading by one step and draws the bar. Once
 * loading reports completion, the screen switches to SceneId.HOME and disposes what it created
 * itself.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class MenuScreen implements Screen {

    GameApp game;

    OrthographicCamera camera = new OrthographicCamera();

    BitmapFont font;

    SpriteBatch batch;

    Texture emptyTexture;
    Texture fullTexture;

    NinePatch emptyPatch,fullPatch;

    Texture loadingTexture;

    public MenuScreen(GameApp game) {

        this.game = game;

        UpdateChecker.getInstance().fetchConfig();

        camera.setToOrtho(false, 480, 800);

        font = new BitmapFont();

        batch = new SpriteBatch();

        emptyTexture = new Texture(Gdx.files.internal("data/empty.png"));
        fullTexture = new Texture(Gdx.files.internal("data/full.png"));

        // Each patch uses the top-left 24x24 pixels of its texture with 8-pixel borders on every
        // side, so only the middle 8x8 block stretches when the bar is drawn wider.
        emptyPatch = new NinePatch(new TextureRegion(emptyTexture, 24, 24), 8, 8, 8, 8);
        fullPatch = new NinePatch(new TextureRegion(fullTexture, 24, 24), 8, 8, 8, 8);


        loadingTexture = new Texture(Gdx.files.internal("data/loading.jpg"));


        // A new AssetManager replaces whatever game.assets held. The load calls only queue work,
        // and render drives it.
        game.assets = new AssetManager();
        game.assets.load("data/uiskin.json",Skin.class);
        game.assets.load("data/default.fnt", BitmapFont.class);

        game.assets.load("data/close.png",Texture.class);

    }

    @Override
    public void render(float delta) {
        camera.update();

        batch.setProjectionMatrix(camera.combined);


        // update() loads a slice of the queue and returns true only when everything queued has
        // finished.
        if (game.assets.update())
        {
            SceneManager.getInstance().switchScreen(null,SceneId.HOME);

            dispose();
            // Nothing disposed is drawn: the home scene shows from the next frame.
            return;

        }

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();

        batch.draw(loadingTexture,0,0);

        emptyPatch.draw(batch,40,225,400,30);


        // The filled bar grows with getProgress(), which runs from 0 to 1. At 0.25 it is 100 of
        // the 400 pixels wide, drawn over the empty bar at the same position.
        fullPatch.draw(batch,40,225,400 * game.assets.getProgress(),30);


        font.setColor(Color.BLACK);



        batch.end();

    }


    @Override
    public void dispose() {

        // game.assets is left alone here; only the resources this screen created itself are freed.
        GameUtils.disposeSafely(emptyTexture);
        GameUtils.disposeSafely(fullTexture);
        GameUtils.disposeSafely(loadingTexture);
        GameUtils.disposeSafely(batch);
        GameUtils.disposeSafely(font);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {



    }


}
