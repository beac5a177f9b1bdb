/*
 * Builds and runs the main menu: a sky, background and title, four buttons with idle motion, a
 * fixed fireball particle effect and two balls that fall along random curves trailed by particle
 * effects. show() creates the textures, actors, timelines and effects; render() advances the
 * tweens, draws the stage and then draws the three effects over it, moving the two ball effects to
 * the centres of their ball images each frame. Each button runs a short press animation and acts
 * in its completion callback: start the saved level, open the screen for target 0, or toggle sound
 * or vibration. A key handler placed behind the stage in an input multiplexer quits on a second
 * back press within two seconds.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

public class MainMenuScreen extends BaseScene {
    SpriteBatch batch;
    OrthographicCamera camera;

    // UI elements
    Image bgImage, titleImage;
    Image continueButton, levelsButton;
    /**
     * Each holds the two halves of a button sheet split in show(); for sound and vibration, index
     * 1 marks the enabled state and index 0 the disabled one.
     */
    TextureRegion[] continueRegions;
    TextureRegion[] soundRegions;
    TextureRegion[] vibrationRegions;

    /**
     * Time of the last back press in ms; starting at 0 makes the first press always count as a
     * first press.
     */
    long lastBackPress = 0; // track double-back
    int[] buttonXPositions = {210, 350, 275, 452, 278, 519, 280, 350, 420};
    int[] buttonYPositions = {-300, -280, -205, -51, 19, 200, 344, 430, 500};
    /**
     * Set once the ad-handler exit path has been taken, so a further double press goes to
     * System.exit instead.
     */
    boolean exitPending = false;

    /**
     * Drawn by render() over the stage; the two ball effects load one particle file but are
     * separate instances, each with its own position and state.
     */
    public ParticleEffect fireballEffect;
    public ParticleEffect ballEffectA;
    public ParticleEffect ballEffectB;

    Image skyImage, ballImageA, ballImageB, soundButton, vibrationButton;
    /**
     * Holds the latest offset drawn while building ball B's timeline.
     */
    private float randomOffset;

    public MainMenuScreen() {
        // Only runs setup(); everything visible is made in show().
        setup();
    }

    @Override
    public void setup() {
        super.setup();
    }

    @Override
    public void dispose() {
        // Assumes show() has run, since batch and stage are used without a check.
        batch.dispose();
        // The textures made in show() are held by no field: each image on the stage gives its own.
        for (Actor actor : stage.getActors())
            if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable)
                ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion().getTexture().dispose();
        // The stage is disposed only after the loop above, which needs its actor list.
        GameUtils.disposeSafely(stage);
        GameUtils.disposeSafely(fireballEffect);
        GameUtils.disposeSafely(ballEffectA);
        GameUtils.disposeSafely(ballEffectB);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        // Clear, advance tweens, act and draw the stage, then draw the particle effects after it
        // so they appear over every actor.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (tweenManager != null) {
            tweenManager.update(delta);
        }
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        // Stage time is clamped to 1/30 s per frame.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();
        batch.begin();
        // draw(batch, delta) also steps the effect, so each effect advances once per frame here.
        fireballEffect.draw(batch, delta);
        batch.end();
        batch.begin();
        // update ball A position
        ballEffectA.setPosition(ballImageA.getX() + ballImageA.getWidth() / 2, ballImageA.getY() + ballImageA.getHeight() / 2);
        ballEffectA.draw(batch, delta);

        // update ball B position
        ballEffectB.setPosition(ballImageB.getX() + ballImageB.getWidth() / 2, ballImageB.getY() + ballImageB.getHeight() / 2);
        ballEffectB.draw(batch, delta);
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
        // A later visit first releases what the last one made.
        if (stage != null)
            dispose();
        // Input first goes to the stage; the multiplexer built near the end of show() reads this
        // processor back, so this must come first.
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480.0F, 800.0F);
        stage = new Stage(new StretchViewport(480.0F, 800.0F));
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();

        // Textures made here are not kept in fields; dispose() finds them through the stage's
        // images.
        skyImage = new Image(new Texture(Gdx.files.internal("data/sky.jpg")));
        skyImage.setPosition(0, 800.0F - skyImage.getHeight());
        stage.addActor(skyImage);
        // Sky tweens type 3 to 1.2, 1.2 over 15 s and back to 1, 1, forever; no origin is set, so
        // it works from the image's default origin.
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(skyImage, 3, 15f)
                        .target(1.2f, 1.2f)
                        .ease(Linear.INOUT))
                .push(Tween.to(skyImage, 3, 15f)
                        .target(1f, 1f)
                        .ease(Linear.INOUT))
                .end()
                .repeat(Tween.INFINITY, 0f)
                .start(tweenManager);

        bgImage = new Image(new Texture(Gdx.files.internal("data/bg.png")));
        bgImage.setPosition(0, 800.0F - bgImage.getHeight());
        stage.addActor(bgImage);

        titleImage = new Image(new Texture(Gdx.files.internal("data/title.png")));
        // Title's lower-left corner at (13, 516); its origin is centred next so the 3 s tween to
        // 0.8 and back acts around its middle.
        titleImage.setPosition(13, 516);
        stage.addActor(titleImage);
        GameUtils.setOriginCenter(titleImage);

        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(titleImage, 3, 3f)
                        .target(0.8f, 0.8f)
                        .ease(Linear.INOUT))
                .push(Tween.to(titleImage, 3, 3f)
                        .target(1f, 1f)
                        .ease(Linear.INOUT))
                .end()
                .repeat(Tween.INFINITY, 0f)
                .start(tweenManager);


        // Each button sheet holds two states side by side; splitting by half width and keeping row
        // 0 gives two regions per sheet.
        Texture vibrationTexture = new Texture(
                Gdx.files.internal("data/bottone_vibrazioni.png"));
        vibrationRegions = TextureRegion.split(vibrationTexture, vibrationTexture.getWidth() / 2, vibrationTexture.getHeight())[0];

        Texture soundTexture = new Texture(
                Gdx.files.internal("data/bottone_suoni.png"));
        soundRegions = TextureRegion.split(soundTexture, soundTexture.getWidth() / 2, soundTexture.getHeight())[0];

        Texture continueTexture = new Texture(
                Gdx.files.internal("data/bottone_continue.png"));
        continueRegions = TextureRegion.split(continueTexture, continueTexture.getWidth() / 2, continueTexture.getHeight())[0];

        // Saved level 0 or 1 picks the right half of the continue sheet, any other value the left.
        int savedLevel = GameUtils.getLevel();
        if (savedLevel == 0 || savedLevel == 1) {
            continueButton = new Image(new TextureRegionDrawable(continueRegions[1]));
        } else {
            continueButton = new Image(new TextureRegionDrawable(continueRegions[0]));
        }
        // The levels button has one state, so its texture is used whole.
        levelsButton = new Image(new Texture(Gdx.files.internal("data/bottone_levels.png")));
        // Sound and vibration buttons start on the half matching the stored setting.
        if (GameUtils.isSoundEnabled()) {
            soundButton = new Image(new TextureRegionDrawable(soundRegions[1]));

        } else {
            soundButton = new Image(new TextureRegionDrawable(soundRegions[0]));
        }
        if (GameUtils.isVibrationEnabled()) {
            vibrationButton = new Image(new TextureRegionDrawable(vibrationRegions[1]));
        } else {
            vibrationButton = new Image(new TextureRegionDrawable(vibrationRegions[0]));
        }
        // Origins are centred before the tweens below so they act around each button's middle.
        GameUtils.setOriginCenter(continueButton);
        GameUtils.setOriginCenter(levelsButton);
        GameUtils.setOriginCenter(soundButton);
        GameUtils.setOriginCenter(vibrationButton);

        // Fixed layout in the 480 by 800 virtual space.
        continueButton.setPosition(39, 364);
        levelsButton.setPosition(39, 225);
        soundButton.setPosition(14, 74);
        vibrationButton.setPosition(247, 74);

        // One of four identical idle timelines, one per button: type 4 to -2 then 2, 0.75 s each,
        // yoyoing forever.
        Timeline.createSequence().beginSequence()
                .push(Tween.to(continueButton, 4, 0.75f).target(-2.0F).ease(Linear.INOUT))
                .push(Tween.to(continueButton, 4, 0.75f).target(2.0F).ease(Linear.INOUT)).end()
                .repeatYoyo(Tween.INFINITY, 0.00f).start(tweenManager);

        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(levelsButton, 4, 0.75f)
                        .target(-2.0F)
                        .ease(Linear.INOUT))
                .push(Tween.to(levelsButton, 4, 0.75f)
                        .target(2.0F)
                        .ease(Linear.INOUT))
                .end()
                .repeatYoyo(Tween.INFINITY, 0.00f).start(tweenManager);
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(soundButton, 4, 0.75f)
                        .target(-2.0F)
                        .ease(Linear.INOUT))
                .push(Tween.to(soundButton, 4, 0.75f)
                        .target(2.0F)
                        .ease(Linear.INOUT))
                .end()
                .repeatYoyo(Tween.INFINITY, 0.00f).start(tweenManager);
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(vibrationButton, 4, 0.75f)
                        .target(-2.0F)
                        .ease(Linear.INOUT))
                .push(Tween.to(vibrationButton, 4, 0.75f)
                        .target(2.0F)
                        .ease(Linear.INOUT))
                .end()
                .repeatYoyo(Tween.INFINITY, 0.00f).start(tweenManager);

        // Press feedback: click sound, tween to 0.8 for 0.2 s and back over 0.2 s; the screen
        // change waits for the callback so the animation finishes first.
        continueButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playMetalClick();
                Timeline.createSequence()
                        .beginSequence()
                        .push(Tween.to(continueButton, 3, 0.2f)
                                .target(0.8f, 0.8f)
                                .ease(Linear.INOUT))
                        .push(Tween.to(continueButton, 3, 0.2f)
                                .target(1f, 1f)
                                .ease(Linear.INOUT))
                        .end()
                        .setCallback(new TweenListener() {
                            @Override
                            public void onTweenEvent(int type, BaseTween<?> source) {
                                SoundManager.getInstance().stopMusic();

                                // Reads the saved level at callback time and passes it as the
                                // target.
                                SceneManager.getInstance().changeScreen(MainMenuScreen.this, GameUtils.getLevel());
                            }
                        })
                        .start(tweenManager);
            }
        });

        // Same press feedback, but the callback passes 0 and leaves the music playing.
        levelsButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playMetalClick();
                Timeline.createSequence()
                        .beginSequence()
                        .push(Tween.to(levelsButton, 3, 0.2f)
                                .target(0.8f, 0.8f)
                                .ease(Linear.INOUT))
                        .push(Tween.to(levelsButton, 3, 0.2f)
                                .target(1f, 1f)
                                .ease(Linear.INOUT))
                        .end()
                        .setCallback(new TweenListener() {
                            @Override
                            public void onTweenEvent(int type, BaseTween<?> source) {
                                SceneManager.getInstance().changeScreen(MainMenuScreen.this, 0);
                            }
                        })
                        .start(tweenManager);
            }
        });


        // No click sound here; the toggle happens in the callback, after the press animation.
        soundButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Timeline.createSequence()
                        .beginSequence()
                        .push(Tween.to(soundButton, 3, 0.2f)
                                .target(0.8f, 0.8f)
                                .ease(Linear.INOUT))
                        .push(Tween.to(soundButton, 3, 0.2f)
                                .target(1f, 1f)
                                .ease(Linear.INOUT))
                        .end()
                        .setCallback(new TweenListener() {
                            @Override
                            public void onTweenEvent(int type, BaseTween<?> source) {
                                // Each tap flips whatever is stored at that moment. Off: store
                                // false, pause music, show half 0. On: resume music, store true,
                                // show half 1.
                                if (GameUtils.isSoundEnabled()) {
                                    GameUtils.setSoundEnabled(false);
                                    SoundManager.getInstance().pauseMusic();

                                    soundButton.setDrawable(new TextureRegionDrawable(soundRegions[0]));
                                } else {
                                    SoundManager.getInstance().resumeMusic();

                                    GameUtils.setSoundEnabled(true);
                                    soundButton.setDrawable(new TextureRegionDrawable(soundRegions[1]));
                                }
                            }
                        })
                        .start(tweenManager);
            }
        });


        // Same pattern as sound, but only the stored flag and the button face change.
        vibrationButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Timeline.createSequence()
                        .beginSequence()
                        .push(Tween.to(vibrationButton, 3, 0.2f)
                                .target(0.8f, 0.8f)
                                .ease(Linear.INOUT))
                        .push(Tween.to(vibrationButton, 3, 0.2f)
                                .target(1f, 1f)
                                .ease(Linear.INOUT))
                        .end()
                        .setCallback(new TweenListener() {
                            @Override
                            public void onTweenEvent(int type, BaseTween<?> source) {
                                if (GameUtils.isVibrationEnabled()) {
                                    GameUtils.setVibrationEnabled(false);

                                    vibrationButton.setDrawable(new TextureRegionDrawable(vibrationRegions[0]));
                                } else {
                                    GameUtils.setVibrationEnabled(true);

                                    vibrationButton.setDrawable(new TextureRegionDrawable(vibrationRegions[1]));
                                }
                            }
                        })
                        .start(tweenManager);
            }
        });

        // Buttons are added after the title, so they draw above it.
        stage.addActor(continueButton);
        stage.addActor(soundButton);
        stage.addActor(vibrationButton);
        stage.addActor(levelsButton);

        // Images for the effects load from data/particle; the fireball effect stays at (150, 570)
        // while the ball effects are moved in render().
        fireballEffect = new ParticleEffect();
        fireballEffect.load(Gdx.files.internal("data/particle/fireballs.p"), Gdx.files.internal("data/particle"));
        fireballEffect.setPosition(150, 570);
        ballEffectA = new ParticleEffect();
        ballEffectA.load(Gdx.files.internal("data/particle/fireballs3.p"),
                Gdx.files.internal("data/particle"));
        ballEffectB = new ParticleEffect();
        ballEffectB.load(Gdx.files.internal("data/particle/fireballs3.p"),
                Gdx.files.internal("data/particle"));

        // Music starts on every show(); the continue callback stops it.
        SoundManager.getInstance().playMusic();

        // Both balls start at (-100, 900) until their timelines take over.
        ballImageA = new Image(new Texture(Gdx.files.internal("data/palla.png")));
        ballImageA.setPosition(-100, 900);
        stage.addActor(ballImageA);

        ballImageB = new Image(new Texture(Gdx.files.internal("data/palla.png")));
        ballImageB.setPosition(-100, 900);
        stage.addActor(ballImageB);

        // Ten drops built ahead of time for ball A, each with its own random offset 0 to 299 and a
        // duration of 3 to 6 whole seconds. A drop sets type 1 to (100 + offset, 900), then runs a
        // Catmull-Rom path through (200 + offset, 400) to (100 + offset, -100); offset 50 gives
        // 150,900 via 250,400 to 150,-100.
        Timeline timelineA = Timeline.createSequence().beginSequence();
        for (int i = 0; i < 10; i++) {
            float offset = new Random().nextInt(300);
            timelineA.push(Tween.set(ballImageA, 1).target(100 + offset, 900))
                    .push(Tween.to(ballImageA, 1, (new Random().nextInt(4)) + 3).waypoint(200 + offset, 400)
                            .target(offset + 100, -100)
                            .ease(Sine.IN_OUT)
                            .path(Interpolations.catmullRom));
        }
        // The offsets are fixed once, so each repeat replays the same ten drops.
        timelineA.end().repeat(Tween.INFINITY, 0.0F)
                .start(tweenManager);
        // Ball B follows the same pattern, but its waypoint's first value is the offset itself
        // rather than 200 + offset, so its path bends the other way.
        Timeline timelineB = Timeline.createSequence().beginSequence();
        for (int i = 0; i < 10; i++) {
            randomOffset = new Random().nextInt(300);
            timelineB.push(Tween.set(ballImageB, 1).target(100 + randomOffset, 900))
                    .push(Tween.to(ballImageB, 1, (new Random().nextInt(4)) + 3).waypoint(randomOffset, 400)
                            .target(100 + randomOffset, -100)
                            .ease(Sine.IN_OUT)
                            .path(Interpolations.catmullRom));
        }
        timelineB.end().repeat(Tween.INFINITY, 0.0F)
                .start(tweenManager);

        // Wraps the stage processor set earlier so the stage sees events first and the back-key
        // handler after it.
        InputMultiplexer multiplexer = new InputMultiplexer(Gdx.input.getInputProcessor()); // keep Stage input

        multiplexer.addProcessor(new InputProcessor() {
            @Override public boolean keyDown(int keycode)    { return false; }
            @Override public boolean keyTyped(char character){ return false; }

            @Override
            public boolean keyUp(int keycode) {
                // BACK or DEL starts the quit check on key release.
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {

                    // Double-tap check
                    if (System.currentTimeMillis() - lastBackPress < 2000) {
                        // Second press → quit app
                        if (GameApp.adHandler != null && !exitPending) {
                            // With an ad handler present and no exit pending, mark the exit and
                            // ask libGDX to exit; otherwise the process is ended directly.
                            exitPending = true;

                            Gdx.app.exit();
                        } else {
                            System.exit(0);
                            Gdx.app.exit();
                        }
                    } else {
                        // First press → record time
                        lastBackPress = System.currentTimeMillis();
                        if (GameApp.adHandler != null) {
                            GameApp.adHandler.showToast("Press again to quit");
                        }
                    }
                }
                // Returns false so the key is not marked handled.
                return false;
            }
            @Override public boolean touchDragged(int screenX, int screenY, int pointer) { return false; }
            @Override public boolean mouseMoved(int screenX, int screenY)                { return false; }
            @Override public boolean scrolled(float amountX, float amountY)              { return false; }
            @Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {return false;}
            @Override public boolean touchUp(int screenX, int screenY, int pointer, int button)   {return false;}
            @Override public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {return false;}
        });

        // Installs the multiplexer in place of the bare stage.
        Gdx.input.setInputProcessor(multiplexer);
        // Hands the stage to UpdateChecker and starts it with callbacks that do nothing.
        UpdateChecker.getInstance().setStage(stage);
        UpdateChecker.getInstance().start(new PromoCallback() {
            @Override
            public void onSkip() {

            }

            @Override
            public void onPrepare() {

            }
        });
    }
}
