/*
 * Runs a timed drag puzzle in which eight ball pieces start in two columns, and each must be
 * dropped within tolerance of (targetX, targetY) before the hole tween ends. Whenever busy and
 * solved are both false, render starts a round: it shows and enables every piece, clears placed,
 * tweens each piece home, and starts a moveDuration-second hole timeline whose callback clears
 * busy, so the next frame starts a new round. DraggablePiece follows pointer 0 and, on release,
 * either marks its piece placed and hides it or sends it home. checkPuzzleSolved sets solved once
 * all eight flags are true, hides the hole, opens the door, and then showExit offers scene sceneId
 * + 1.
 */
package com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene32Screen extends BaseScene {

  SpriteBatch batch;
  OrthographicCamera camera;
  Image doorImage;
  Texture doorTexture;
  Image bgImage;
  Texture bgTexture;
  Texture arrowTexture;
  Image arrowImage;
  Texture holeTexture;
  Image holeImage;
  /**
   * Holds the current round's hole timeline so that reset can kill it.
   */
  Timeline tween;
  Texture pallaTexture;
  public ParticleEffect particleEffect;
  int sceneId = 32;
  /**
   * Is true while a round's hole timeline is running, so render starts at most one round at a
   * time.
   */
  boolean busy = false;

  public Scene32Screen() {
    super();
    reset();
  }

  private void showExit() {
    stage.addActor(arrowImage);
    arrowImage.setColor(1, 1, 1, 0);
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
        arrowImage.removeListener(this);
        SoundManager.getInstance().playSteps();
        SceneManager.getInstance().changeScreen(Scene32Screen.this, sceneId + 1);
      }

    });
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
    // Kills and frees the running hole timeline, then clears solved and busy so that the next
    // render starts a new round.
    if (tween != null) {
      tween.kill();
      tween.free();
    }
    solved = false;
    busy = false;
  }

  @Override
  public void dispose() {
    super.dispose();
    GameUtils.disposeSafely(batch);
    GameUtils.disposeSafely(doorTexture);
    GameUtils.disposeSafely(bgTexture);
    GameUtils.disposeSafely(arrowTexture);
    GameUtils.disposeSafely(stage);
    GameUtils.disposeSafely(holeTexture);
    GameUtils.disposeSafely(pallaTexture);
    GameUtils.disposeSafely(particleEffect);
  }

  @Override
  public void hide() {

  }

  @Override
  public void pause() {

  }

  // Puzzle variables
  Image pieces[] = new Image[8];
  /**
   * Holds a per-piece flag that is set on a successful drop and cleared by each new round.
   */
  boolean placed[] = new boolean[8];
  /**
   * Half the side length of the square window around the target that a piece's position must fall
   * in.
   */
  float tolerance = 50;
  /**
   * Length in seconds of the hole timeline, which is also the length of each round.
   */
  float moveDuration = 5;
  boolean solved = false;
  float targetX = 200;
  /**
   * The left column uses x = 3 and the right column x = 400, and the two columns share four rows
   * in startY.
   */
  float startX[] = new float[] { 3, 3, 3, 3, 400, 400, 400, 400 };
  float targetY = 400;
  float startY[] = new float[] { 585, 500, 300, 220, 585, 500, 300, 220 };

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
    batch.begin();
    particleEffect.draw(batch, delta);
    batch.end();

    // Because this check runs every frame, busy is set right after the round starts to stop
    // another round on the next frame.
    if (!busy && !solved) {
      // restart
      Timeline t = Timeline.createSequence().beginParallel();
      for (int i = 0; i < pieces.length; i++) {
        pieces[i].setVisible(true);
        pieces[i].setTouchable(Touchable.enabled);
        placed[i] = false;
        t.push(Tween.to(pieces[i], 1, 0.2f).target(startX[i], startY[i])
            .ease(Linear.INOUT));
      }
      t.end().start(tweenManager);
      busy = true;
      // Tween.set snaps the hole to (1, 1) before the moveDuration-second tween toward (0, 0), so
      // each round begins from the same state.
      tween =
          (Timeline) Timeline
              .createSequence()
              .beginSequence()
              .push(Tween.set(holeImage, 3).target(1f, 1f))
              .push(
                  Tween.to(holeImage, 3, moveDuration).target(0f, 0f)
                      .ease(Linear.INOUT)).end().setCallback(new TweenListener() {

                public void onTweenEvent(int type, BaseTween<?> source) {
                  // Clearing busy without solved makes the next render restart the round, which
                  // sends every piece home and clears placed, including pieces already dropped.
                  busy = false;
                }

              }).start(tweenManager);
    }
    // Exit by pressing back
    if (Gdx.input.isKeyPressed(Keys.BACK)) {
      SceneManager.getInstance().changeScreen(this, -1);
    }
  }

  /**
   * Checks the piece's position against an inclusive box of ±tolerance around the target. With the
   * defaults, x must lie in 150..250 and y in 350..450, so (240, 370) passes and (251, 370) fails.
   */
  private boolean isPieceInPlace(int i) {
    if (pieces[i].getX() > targetX + tolerance)
      return false;
    if (pieces[i].getX() < targetX - tolerance)
      return false;
    if (pieces[i].getY() > targetY + tolerance)
      return false;
    if (pieces[i].getY() < targetY - tolerance)
      return false;
    return true;
  }

  private void checkPuzzleSolved() {
    boolean allPlaced = true;
    // Any false flag keeps the puzzle open, and since each new round clears every flag, all eight
    // pieces must be dropped within one round.
    for (boolean place : placed) {
      if (!place) {
        allPlaced = false;
      }
    }
    if (allPlaced) {
      // Setting solved stops render from starting more rounds; the hole timeline still runs out
      // and clears busy, but no round follows.
      this.solved = true;
      holeImage.setVisible(false);
      SoundManager.getInstance().playDoorOpen();
      Timeline
          .createSequence()
          .beginSequence()
          .push(
              Tween.to(doorImage, 3, 3f).target(0.05f, 1f).ease(
                  Linear.INOUT)).end().setCallback(new TweenListener() {

            public void onTweenEvent(int type, BaseTween<?> source) {
              showExit();
            }
          }).start(tweenManager);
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

    bgTexture = new Texture(Gdx.files.internal("data/scene32a/bg.jpg"));
    bgImage = new Image(bgTexture);
    bgImage.setPosition(0, 800 - bgImage.getHeight());
    stage.addActor(bgImage);

    doorTexture = new Texture(Gdx.files.internal("data/scene32a/porta.png"));
    doorImage = new Image(doorTexture);
    doorImage.setPosition(135, 255);
    stage.addActor(doorImage);

    holeTexture = new Texture(Gdx.files.internal("data/scene32a/buco.png"));
    holeImage = new Image(holeTexture);
    holeImage.setPosition(135, 330);
    GameUtils.setOriginCenter(holeImage);
    stage.addActor(holeImage);

    pallaTexture = new Texture(Gdx.files.internal("data/scene32a/palla.png"));
    // Pieces and their placed flags are rebuilt on every show, each at its start position.
    for (int i = 0; i < pieces.length; i++) {
      placed[i] = false;
      pieces[i] = new DraggablePiece(pallaTexture, i);
      pieces[i].setPosition(startX[i], startY[i]);
      stage.addActor(pieces[i]);
    }

    arrowTexture = new Texture(Gdx.files.internal("data/freccia.png"));
    arrowImage = new Image(arrowTexture);
    arrowImage.setPosition(205, 347);
    GameUtils.setOriginCenter(arrowImage);

    particleEffect = new ParticleEffect();
    particleEffect.load(Gdx.files.internal("data/particle/contatto.p"), Gdx.files
        .internal("data/particle"));
    // The effect is positioned once, 40 units up and right of the target; each successful drop
    // only restarts it.
    particleEffect.setPosition(targetX + 40, targetY + 40);

  }

  /**
   * An Image whose listener tracks pointer 0; index ties it to its slot in pieces, placed, startX
   * and startY.
   */
  class DraggablePiece extends Image {

    DraggablePiece(Texture tex, final int index) {
      super(tex);

      addListener(new InputListener() {

        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
          // Returning true only for pointer 0 claims the touch so that drag and up events follow,
          // while other pointers are ignored.
          return pointer == 0;
        }

        public void touchDragged(InputEvent event, float x, float y, int pointer) {
          if (pointer == 0)
            setPosition(event.getStageX() - getWidth() / 2, event.getStageY() - getHeight() / 2);
        }

        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
          if (pointer == 0) {
            // we want to drop the piece. we will check if it's near enough to the targetXY.
            if (isPieceInPlace(index)) {
              // On a hit the piece is hidden and disabled, so it stays out of play until the next
              // round re-enables it.
              SoundManager.getInstance().playSwallow();
              particleEffect.start();
              placed[index] = true;
              pieces[index].setVisible(false);
              pieces[index].setTouchable(Touchable.disabled);
              checkPuzzleSolved();
            } else {
              // On a miss the flag is cleared and the piece slides back to its start over 0.2
              // seconds.
              placed[index] = false;
              Tween.to(pieces[index], 1, 0.2f).target(startX[index], startY[index])
                  .ease(Linear.INOUT).start(tweenManager);
            }
          }
        }

      });

    }

  }

}
