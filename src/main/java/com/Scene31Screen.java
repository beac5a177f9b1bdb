/*
 * Shows a ring of 13 buttons cut from a single strip texture; tapping them in the sequence stored
 * in order opens the door and reveals an exit arrow. Each tap plays a short pulse tween, and
 * progress tracks how far through the sequence the player has got: a correct tap advances it and
 * fires the particle effect at that button's center, while a wrong tap resets it. When progress
 * reaches order.length, every button is disabled and a parallel timeline tweens all buttons and
 * the door, then its callback calls showExit. render advances tweens, draws the stage, and then
 * draws the particle effect in a separate batch pass on top.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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

public class Scene31Screen extends BaseScene {
  Image bgImage;
  Texture bgTexture;
  SpriteBatch batch;
  OrthographicCamera camera;
  Texture seqTexture;
  TextureRegion frames[];
  Texture arrowTexture;
  Image arrowImage;
  public ParticleEffect particleEffect;
  Image doorImage;
  Texture doorTexture;
  int sceneId = 31;
  /**
   * Indexed the same way as the strip frames and the xs/ys arrays.
   */
  Image[] buttons = new Image[13];
  // order of touch
  int[] order = new int[] { 0, 3, 6, 5, 2, 12, 11, 8, 7 };
  /**
   * Index into order of the next expected button, from 0 up to order.length.
   */
  int progress = 0;
  /**
   * Holds the per-button coordinates that show shifts by -4 and -17 to place each image.
   */
  float[] xs = new float[] { 170, 263, 345, 397, 410, 384, 311, 211, 110, 45, 18, 34, 93 };
  float[] ys = new float[] { 687, 688, 647, 566, 471, 378, 306, 280, 308, 381, 473, 569, 644 };

  public Scene31Screen() {
    // Calls reset so progress starts at 0.
    super();
    reset();
  }

  private void showExit() {
    stage.addActor(arrowImage);
    arrowImage.setColor(1, 1, 1, 0);
    // The door sound plays here because this scene opens its door inside the solving timeline
    // rather than on a tap.
    SoundManager.getInstance().playDoorOpen();
    Timeline
        .createSequence()
        .beginSequence()
        .push(
            Tween.to(arrowImage, 5, 2f).target(1f).ease(Linear.INOUT))
        .end().setCallback(new TweenListener() {

          public void onTweenEvent(int type, BaseTween<?> source) {
          }
        }).start(tweenManager);
    arrowImage.addListener(new ClickListener() {

      public void clicked(InputEvent event, float x, float y) {
        // Removing the listener first keeps a second tap from requesting the next scene twice.
        arrowImage.removeListener(this);
        SoundManager.getInstance().playSteps();
        SceneManager.getInstance().changeScreen(Scene31Screen.this, sceneId + 1);
      }

    });
    // A repeat count of -1 loops the 0.7-second pulse without end.
    Timeline
        .createSequence()
        .beginSequence()
        .push(
            Tween.to(arrowImage, 3, 0.7f).target(0.9f, 0.9f)
                .ease(Linear.INOUT))
        .push(
            Tween.to(arrowImage, 3, 0.7f).target(1f, 1f).ease(
                Linear.INOUT)).end().repeat(
            -1, 0f).start(tweenManager);
  }

  @Override
  public void reset() {
    super.reset();
    // Actors are rebuilt in show, so only the sequence position needs clearing here.
    progress = 0;
  }

  @Override
  public void dispose() {
    super.dispose();
    GameUtils.disposeSafely(batch);
    GameUtils.disposeSafely(doorTexture);
    GameUtils.disposeSafely(bgTexture);
    GameUtils.disposeSafely(arrowTexture);
    GameUtils.disposeSafely(stage);
    GameUtils.disposeSafely(seqTexture);
    GameUtils.disposeSafely(particleEffect);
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

    if (tweenManager != null) {
      tweenManager.update(delta);
    }

    camera.update();
    batch.setProjectionMatrix(camera.combined);

    // Stage actions take the frame time capped at 1/30 s; tweens use render's delta.
    stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

    batch.begin();
    stage.draw();
    batch.end();
    batch.begin();
    // Drawing after the stage places the particles over the buttons, and draw also advances the
    // effect by delta.
    particleEffect.draw(batch, delta);
    batch.end();
    // Exit by pressing back
    if (Gdx.input.isKeyPressed(Keys.BACK)) {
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

    bgTexture = new Texture(Gdx.files.internal("data/scene31a/bg.jpg"));
    bgImage = new Image(bgTexture);
    bgImage.setPosition(0, 800 - bgImage.getHeight());
    stage.addActor(bgImage);

    doorTexture = new Texture(Gdx.files.internal("data/scene31a/porta.png"));
    doorImage = new Image(doorTexture);
    doorImage.setPosition(103, 365);
    stage.addActor(doorImage);

    seqTexture = new Texture(Gdx.files.internal("data/scene31a/seq.png"));
    // Dividing the strip width by 13 yields one frame per button in the same index order as xs and
    // ys.
    frames = TextureRegion.split(seqTexture, seqTexture.getWidth() / 13, seqTexture.getHeight())[0];
    for (int i = 0; i < buttons.length; i++) {
      buttons[i] = new Image(new TextureRegionDrawable(frames[i]));
      buttons[i].setPosition(xs[i] - 4, ys[i] - 17);
      GameUtils.setOriginCenter(buttons[i]);
      stage.addActor(buttons[i]);
      // Gives the listener a stable copy of this button's index, because it can't capture the loop
      // counter.
      final int buttonIndex = i;
      buttons[i].addListener(new ClickListener() {

        public void clicked(InputEvent event, float x, float y) {
          SoundManager.getInstance().playMetalClick();
          Timeline
              .createSequence()
              .beginSequence()
              .push(
                  Tween.to(buttons[buttonIndex], 3, 0.2f).target(0.9f, 0.9f)
                      .ease(Linear.INOUT))
              .push(
                  Tween.to(buttons[buttonIndex], 3, 0.2f).target(1f, 1f)
                      .ease(Linear.INOUT)).end().start(tweenManager);
          // A wrong tap sends progress back to 0 and is not itself counted, even when it is the
          // button the order starts with.
          if (order[progress] == buttonIndex) {
            // For example, after taps on 0 and 3 progress is 2, so the next expected button is
            // order[2] = 6; tapping 5 instead drops progress to 0.
            progress++;
            // Restarts the first emitter and moves the effect to the tapped button's center.
            particleEffect.getEmitters().get(0).start();
            particleEffect.setPosition(
                buttons[buttonIndex].getX() + buttons[buttonIndex].getWidth() / 2,
                buttons[buttonIndex].getY() + buttons[buttonIndex].getHeight() / 2);
          } else {
            progress = 0;
          }
          // The final correct tap, on button 7 (order[8]), brings progress to 9, which equals
          // order.length.
          if (progress == order.length) {
            for (Image button : buttons) {
              // Disabling every button ends input, so no further tap reaches the order check.
              button.setTouchable(Touchable.disabled);
            }
            SoundManager.getInstance().playBells();
            // Inside one parallel block, each button gets two 2-second tweens and the door gets
            // one more, all running together; the callback then calls showExit.
            Timeline timeline = Timeline.createSequence().beginSequence().beginParallel();
            for (int i = 0; i < buttons.length; i++) {
              timeline
              .push(
                  Tween.to(buttons[i], 3, 2f).target(15f, 15f).ease(
                      Linear.INOUT))
                  .push(Tween.to(buttons[i], 5, 2f).target(0f).ease(Linear.INOUT));
            }
            timeline
                .push(
                    Tween.to(doorImage, 5, 2f).target(0f).ease(Linear.INOUT))
                .end().setCallback(new TweenListener() {

                  public void onTweenEvent(int type, BaseTween<?> source) {
                    showExit();
                  }
                }).start(tweenManager);
          }
        }

      });
    }

    arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
    arrowImage = new Image(arrowTexture);
    // Positioned now but only added to the stage by showExit.
    arrowImage.setPosition(211, 417);
    GameUtils.setOriginCenter(arrowImage);

    particleEffect = new ParticleEffect();
    // Loads the effect definition and resolves its images from the data/particle directory.
    particleEffect.load(Gdx.files.internal("data/particle/contatto.p"), Gdx.files
        .internal("data/particle"));
  }

}
