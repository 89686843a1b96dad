/*
 * Runs the intro screen, which may play an opening video on its own stage before handing over to a
 * tutorial pool table drawn on a scaling UI stage. The constructor calls buildScene, which loads
 * textures and builds both stages. It also copies the table images into a video-stage layer that
 * fades in partway through the video, and wires a gesture listener that turns taps and drags into
 * an aiming direction stored in GameState. render draws only the video stage until videoFinished
 * is set; after that it steps the GameController and the UI stage. FinishAction waits for that
 * same flag, then animates the table to its resting place and switches the tutorial into simple
 * mode.
 */
package intro;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.utils.viewport.FitViewport;

import com.badlogic.gdx.ScreenAdapter;

import display.BatchProvider;
import display.ScreenMetrics;

import app.stage.ScalingStage;

import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.LevelProgress;
import app.game3.GameController;
import app.pool.view.BallUtils;
import app.pool.view.BoardRenderer;
import app.pool.view.GameState;
import app.pool.view.TableUiLoader;

import aim.HitEffectGroup;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.video.VideoPlayer;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.component.BallComponent;
import com.garrevio.club.pool.video.VideoActor;

import com.badlogic.gdx.math.Vector2;

import layout.WorldSize;

import scene.ShadowOverlay;

import java.util.Objects;

import loading.*;

public class IntroScreen extends ScreenAdapter {
   private Image shadowImage;
   private Image whiteImage;
   private final String shadowPath = "tongyong/shadow.png";
   private final String whitePath = "tongyong/white.png";
   /**
    * Shown full screen on the video stage behind the video, then hidden once playback passes 3.24
    * seconds.
    */
   private final String loadingPath = "ccs/pics/loading/begin.png";

   /**
    * Holds the table, tutorial panel and overlays, and is the input processor set at the end of
    * buildScene.
    */
   public ScalingStage uiStage;
   /**
    * Null when blur is unsupported or setup threw, and set back to null after the video completes;
    * several branches in render and buildScene test this for null.
    */
   private Stage videoStage;
   private Image loadingImage;

   private VideoActor videoActor;//开场动画
   /**
    * Written by the completion listener or the fallback paths, and read by render and
    * FinishAction.
    */
   private boolean videoFinished = false;//标志开场动画是否完成

   /**
    * Shadow overlays built from the cue-ball and target-ball textures; they exist only when a
    * video layer was built.
    */
   private ShadowOverlay leftBallActor;
   private BallComponent cueBall;
   private ShadowOverlay rightBallActor;
   private BallComponent rightBall;

   private TutorialScreen forcePanel;
   private Group forceGroup;
   /**
    * Video-stage copy of the board art, ball overlays included, which fades in once the video
    * passes 3.24 seconds.
    */
   private Group videoLayer;
   /**
    * Video-stage copy of the table back with the white and shadow tints, drawn behind the video.
    */
   private Group boardLayer;
   /**
    * Invisible actor that receives every table gesture.
    */
   private Actor touchArea;
   private TutorialGuide game;
   private BoardRenderer table;
   boolean ready = true;
   GameController boardView;


   public IntroScreen(VideoActor videoActor) {
      this.videoActor = videoActor;
      buildScene();
   }

   @Override
   public void resize(int width, int height) {
      // Only the UI stage follows window resizes; the video stage keeps the viewport sized in
      // buildScene.
      this.uiStage.getViewport().update(width, height);
   }

   @Override
   public void render(float delta) {
      Gdx.gl.glClearColor(0.39215687F, 0.58431375F, 0.92941177F, 1.0F);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

      if (videoFinished) {
         // Delta is capped at 1/30 s, so a 0.1 s stall advances the game and UI by only 0.0333 s.
         boardView.update(Math.min(delta, 0.033333335F));
         uiStage.act(Math.min(delta, 0.033333335F));
         uiStage.draw();
      } else if (videoStage != null) {
         // start is retried each frame until isPlaying reports true, which latches videoStarted
         // and stops further start calls.
         if (!videoActor.isPlaying() && !videoStarted) {
            videoActor.start();
         }

         if (videoActor.isPlaying() && !videoStarted) {
            videoStarted = true;
         }

         // The video stage gets the uncapped delta.
         videoStage.act(delta);
         videoStage.draw();
      }
   }

   @Override
   public void resume() {
      // releaseCache runs when the screen is disposed, not on resume.
      super.resume();
      boardView.onResume();
   }

   @Override
   public void dispose() {
      super.dispose();
      releaseCache();
   }

   public void releaseCache() {
      // Nothing is released unless qualityLevel is above 1; on Android API 21 and up the three
      // intro textures are also unloaded.
      if (ScreenConfig.qualityLevel > 1) {
         game.dispose();
         if (Gdx.app.getType() == Application.ApplicationType.Android && Gdx.app.getVersion() >= 21) {
            GameAssets.getPrimaryManager().unload(shadowPath);
            GameAssets.getPrimaryManager().unload(whitePath);
            GameAssets.getPrimaryManager().unload(loadingPath);
         }
      }
   }

   /**
    * Set once the intro video reports that it is playing; read by render().
    */
   private boolean videoStarted = false;
   /**
    * Builds both stages in a fixed order. GameState must exist before the listener, board and ball
    * setup read GameState.instance, and the video-only actors are created only while videoStage is
    * non-null.
    */
   public void buildScene() {
      uiStage = new ScalingStage(ScreenMetrics.getViewport(), BatchProvider.getBatch()) {
         public boolean keyDown(int keyCode) {
            return super.keyDown(keyCode);
         }
      };

      // finishLoading blocks so the get calls further down find the shadow and white textures
      // already loaded.
      if(PoolGame.getInstance().supportsBlur()){
         GameAssets.getPrimaryManager().load(shadowPath, Texture.class);
         GameAssets.getPrimaryManager().load(whitePath, Texture.class);
         GameAssets.getPrimaryManager().finishLoading();
         try {
            // Sized to the window in pixels, so one world unit equals one pixel on this stage.
            Viewport videoViewport = new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            videoViewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            videoViewport.apply(true);
            videoStage = new Stage(videoViewport, BatchProvider.getBatch());
            WorldSize.width = videoViewport.getWorldHeight();
            WorldSize.height = videoViewport.getWorldWidth();
            loadingImage = new Image(new TextureRegion(GameAssets.getPrimaryManager().get(loadingPath, Texture.class)));
            loadingImage.setSize(720f,1280f);
            loadingImage.setOrigin(Align.center);
            // 0.5625 is 720/1280. On a narrower screen, such as 1080x2400 (ratio 0.45), the scale
            // is 2400/1280 = 1.875, giving a width of 1350, so the image still covers the screen;
            // wider screens scale by width instead.
            if ((float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight() < 0.5625f) {
               loadingImage.setScale(Gdx.graphics.getHeight() / 1280f);
            } else {
               loadingImage.setScale(Gdx.graphics.getWidth() / 720f);
            }

            loadingImage.setY(videoStage.getHeight()/2f, Align.center);
            loadingImage.setX(videoStage.getWidth()/2f, Align.center);
            videoStage.addActor(loadingImage);

            // Added after loadingImage, so the video draws over it.
            videoStage.addActor(videoActor);

            // Setting videoFinished is what moves render() off the video stage. Once it is true, render() no
            // longer acts or draws videoStage, so the posted disposal cannot overlap a frame that
            // uses it.
            videoActor.setCompletionListener(new VideoPlayer.CompletionListener() {
               @Override
               public void onCompletionListener(FileHandle file) {
                  System.out.println("onCompletionListener()方法执行" + Thread.currentThread().toString());
                  PoolGame.getInstance().screenManager.analytics.logEvent("loading", "videoend", "1");
                  videoFinished = true;
                  // Asks for a new frame, so render sees the flag even when rendering is not
                  // continuous.
                  Gdx.graphics.requestRendering();
                  // Disposal is posted to run on the render thread before a later frame, not
                  // inside the listener.
                  Gdx.app.postRunnable(new Runnable() {
                     @Override
                     public void run() {
                        // Null checks let this block run after a fallback path has already cleared
                        // the stage and actor.
                        if (videoStage!=null) {
                           if (videoActor!=null) {
                              videoActor.dispose();
                              videoActor = null;
                           }
                           videoStage.dispose();
                           videoStage= null;
                        }
                     }
                  });
               }
            });
         } catch (Exception e) {
            // Any exception while building the video stage counts as a finished video: the stage
            // is torn down and render draws the board straight away.
            System.out.println("play video error !");
            videoFinished = true;
            if (videoStage!=null) {
               if (videoActor!=null) {
                  videoActor.dispose();
                  videoActor = null;
               }
               videoStage.dispose();
               videoStage= null;
            }
         }
      } else  {
         // Without blur support videoStage was never created, so only the flag change has any
         // effect here.
         videoFinished = true;
         if (videoStage!=null) {
            if (videoActor!=null) {
               videoActor.dispose();
               videoActor = null;
            }
            videoStage.dispose();
            videoStage= null;
         }
      }

      // Must run before anything below reads GameState.instance.
      GameState.createInstance();

      LevelProgress levelProgress = LevelProgress.instance;
      levelProgress.unlockLimit = 0;
      levelProgress.lastUnlocked = 0;

      forcePanel = new TutorialScreen();
      forceGroup = (Group) forcePanel.findActor("group_force");

      // The table back is rotated 90 degrees and centred at (360, 640), the middle of the 720x1280
      // portrait layout.
      Group tableGroup = TableUiLoader.loadTableBack(6);
      Actor tableImage = tableGroup.findActor("back");
      tableImage.setOrigin(Align.center);
      tableImage.setScale(uiStage.getScale());
      tableImage.setRotation(90f);
      tableImage.setPosition(360f, 640f, Align.center);
      uiStage.addActor(tableImage);

      // The white and shadow tints go on the UI stage only in the video case; FinishAction fades
      // them out later.
      if (videoStage!=null) {
         whiteImage = new Image(new com.badlogic.gdx.graphics.g2d.NinePatch((Texture) GameAssets.getPrimaryManager().get("tongyong/white.png"), 1, 1, 1, 1));
         whiteImage.setOrigin(Align.center);
         whiteImage.setSize(uiStage.getWidth() * 2, uiStage.getHeight() * 2);
         whiteImage.setPosition(uiStage.getWidth() / 2f, uiStage.getHeight() / 2f, Align.center);
         whiteImage.getColor().a = 0.075f;
         uiStage.addActor(whiteImage);
         shadowImage = new Image(GameAssets.getPrimaryManager().get(shadowPath, Texture.class));
         shadowImage.setOrigin(Align.center);
         shadowImage.setScale(2 * uiStage.getScale());
         shadowImage.setPosition(uiStage.getWidth() / 2f, uiStage.getHeight() / 2f, Align.center);
         shadowImage.getColor().a = 0.5f;
         uiStage.addActor(shadowImage);
      }

      touchArea = new Actor(){
         public Actor hit(float x, float y, boolean touchable) {
            // Touches are accepted up to 1000 units outside the actor's bounds, so with width 2870
            // any x from -1000 to 3870 lands here.
            if (touchable && getTouchable() != Touchable.enabled) return null;
            if (!isVisible()) return null;
            if (x >= -1000 && x < getWidth() + 1000 && y >= -1000 && y < getHeight() + 1000) return this;
            return null;
         }
      };
      touchArea.setSize(2870f, 1610f);
      touchArea.setOrigin(Align.center);
      // The min is 0.34118468, which shrinks 2870x1610 to about 979x549 inside the 1280x720 board
      // group; the table, tableGroup2 and frontGroup reuse this same transform so their
      // coordinates line up.
      touchArea.setScale(Math.min(0.34118468F, 0.3421118F));
      touchArea.setPosition(640, 360f, Align.center);
      Group boardRootGroup = new Group();
      boardRootGroup.setSize(1280, 720);
      boardRootGroup.setOrigin(Align.center);
      // The group itself never takes a hit; only its children can.
      boardRootGroup.setTouchable(Touchable.childrenOnly);
      uiStage.addActor(boardRootGroup);
      boardRootGroup.addActor(touchArea);

      if (videoStage != null) {
         // This layer draws its children only while videoActor.hasDrawnFrame() returns true.
         videoLayer = new Group(){
            public void draw(Batch batch, float alpha) {
               if (videoActor.hasDrawnFrame()) {
                  super.draw(batch, alpha);
               }
            }
         };
         videoLayer.setSize(1280, 720);
         videoLayer.setOrigin(Align.center);
         videoStage.addActor(videoLayer);

         // setZIndex(0) further down moves this layer below loadingImage and the video actor on
         // the video stage.
         boardLayer = new Group();
         Actor boardHole = new Image(((Image) tableImage).getDrawable());
         boardLayer.setSize(boardHole.getWidth(), boardHole.getHeight());

         boardLayer.addActor(boardHole);
         boardLayer.setOrigin(Align.center);
         // This local whiteImage shadows the field and is sized to the board layer.
         Actor whiteImage = new Image(new com.badlogic.gdx.graphics.g2d.NinePatch(
                 (Texture) GameAssets.getPrimaryManager().get("tongyong/white.png"), 1, 1, 1, 1));
         whiteImage.setOrigin(Align.center);
         whiteImage.setSize(boardLayer.getWidth(), boardLayer.getHeight());
         whiteImage.setPosition(boardLayer.getWidth() / 2f, boardLayer.getHeight() / 2f, Align.center);
         whiteImage.getColor().a = 0.075f;
         boardLayer.addActor(whiteImage);

         Actor shadowImage = new Image(GameAssets.getPrimaryManager().get(shadowPath, Texture.class));
         shadowImage.setOrigin(Align.center);
         // Both sides use the width, so the shadow is square.
         shadowImage.setSize(boardLayer.getWidth(), boardLayer.getWidth());
         shadowImage.setPosition(boardLayer.getWidth() / 2f, boardLayer.getHeight() / 2f, Align.center);
         shadowImage.getColor().a = 0.5f;
         boardLayer.addActor(shadowImage);

         boardLayer.setRotation(90);
         videoStage.addActor(boardLayer);
         boardLayer.setZIndex(0);
         boardLayer.setPosition(videoStage.getWidth()/2f, videoStage.getHeight()/2f, Align.center);
      }

      // Gestures are handled only while activeIndex is 1 or -1 and only for pointer 0.
      ActorGestureListener inputListener = new ActorGestureListener() {
         // Sets xAxis to the unit vector from the target ball to the tap. With the target at
         // (1000, 800) and a tap at (1300, 1200), it becomes (0.6, 0.8). Taps outside the
         // 2870x1610 local area are ignored.
         private void tapAt(float x, float y) {
            if (!(x >= 0 && x <= 2870f && y >= 0 && y <= 1610f)) return;
            Vector2 target = BallUtils.getBallPosition(GameState.instance.targetBall);

            GameState.instance.xAxis.set(x, y);
            GameState.instance.xAxis.sub(target);
            GameState.instance.xAxis.nor();
            GameState.instance.isRecorded = true;
         }

         @Override
         public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
            int activeIndex = GameState.instance.activeIndex;
            if ((activeIndex != 1 && activeIndex != -1) || event.getPointer() != 0) return;
            Vector2 target = BallUtils.getBallPosition(GameState.instance.targetBall);
            Vector2 previous = new Vector2(x - deltaX, y - deltaY).sub(target);
            Vector2 current = new Vector2(x, y).sub(target);
            // The angle is the distance between the previous and current offsets from the target
            // ball, signed by their cross product, and is used as degrees. Previous (100, 0) and
            // current (100, 10) give a distance of 10 and a cross product of 1000, so the turn is
            // +10 degrees.
            float angle = previous.dst(current) * Math.signum(previous.crs(current));

            if (GameState.instance.isCollided)
               angle /= 4;
            GameState.instance.xAxis.rotate(angle);
            GameState.instance.isRecorded = true;
            super.pan(event, x, y, deltaX, deltaY);
         }

         @Override
         public void tap(InputEvent event, float x, float y, int counts, int button) {
            int activeIndex = GameState.instance.activeIndex;
            if ((activeIndex == 1 || activeIndex == -1) && event.getPointer() == 0) {
               tapAt(x, y);
               super.tap(event, x, y, counts, button);
            }
         }

         @Override
         public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Keeps forcePanel.released false while a finger is down on the table and true after
            // lift.
            if (Objects.nonNull(forcePanel))
               forcePanel.released = false;
            super.touchDown(event, x, y, pointer, button);
         }

         @Override
         public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (Objects.nonNull(forcePanel))
               forcePanel.released = true;
            super.touchUp(event, x, y, pointer, button);
         }
      };
      // Movement within a 10-unit square still counts as a tap; anything larger is handled as a
      // pan.
      inputListener.getGestureDetector().setTapSquareSize(10f);
      touchArea.addListener(inputListener);
      Group boardGroup = TableUiLoader.loadBoard(GameState.instance.shotMode.boardPath);

      table = new BoardRenderer();
      table.setOrigin(Align.center);
      table.setScale(Math.min(0.34118468F, 0.3421118F));
      table.setPosition(640, 360f, Align.center);
      Group tableGroup2 = new Group();
      tableGroup2.setTouchable(Touchable.disabled);
      tableGroup2.setSize(2870f, 1610f);
      tableGroup2.setOrigin(Align.center);
      tableGroup2.setScale(Math.min(0.34118468F, 0.3421118F));
      tableGroup2.setPosition(640, 360f, Align.center);

      Group frontGroup = new Group();
      frontGroup.setTouchable(Touchable.disabled);
      frontGroup.setSize(2870f, 1610f);
      frontGroup.setOrigin(Align.center);
      frontGroup.setScale(Math.min(0.34118468F, 0.3421118F));
      frontGroup.setPosition(640, 360f, Align.center);

      // The controller drives the table renderer and the two decoration groups that share its
      // transform.
      boardView = new GameController(table, tableGroup2, frontGroup);

      // Board pieces are stacked from the bottom up: boardhole, frontGroup, board, table,
      // boardfront. Each one also gets an Image copy on videoLayer at the same centre.
      Actor boardHole = boardGroup.findActor("boardhole");
      if (boardHole != null) {
         boardRootGroup.addActor(boardHole);
         if (videoLayer != null) {
            Actor boardHole2 = new Image(((Image) boardHole).getDrawable());
            boardHole2.setPosition(boardHole.getX(Align.center), boardHole.getY(Align.center), Align.center);
            videoLayer.addActor(boardHole2);
         }
      }

      boardRootGroup.addActor(frontGroup);
      Actor boardActor = boardGroup.findActor("board");
      if (boardActor!=null) {
         boardRootGroup.addActor(boardActor);
         if (videoLayer != null) {
            Actor boardActor2 = new Image(((Image) boardActor).getDrawable());
            boardActor2.setPosition(boardActor.getX(Align.center), boardActor.getY(Align.center), Align.center);
            videoLayer.addActor(boardActor2);
         }
      }
      boardRootGroup.addActor(table);
      Actor boardFrontActor = boardGroup.findActor("boardfront");
      if (boardFrontActor!=null) {
         // The front art takes no touches, so input reaches touchArea beneath it.
         boardFrontActor.setTouchable(Touchable.disabled);
         boardRootGroup.addActor(boardFrontActor);
         if (videoLayer != null) {
            Actor boardFrontActor2 = new Image(((Image) boardFrontActor).getDrawable());
            boardFrontActor2.setPosition(boardFrontActor.getX(Align.center), boardFrontActor.getY(Align.center), Align.center);
            videoLayer.addActor(boardFrontActor2);
         }
      }

      // Added after the table, so the tutorial guide draws above it.
      game = TutorialGuide.create(boardView, forcePanel, boardRootGroup);
      boardRootGroup.addActor(game);

      uiStage.addActor(forcePanel);
      // Only the UI stage receives input; the video stage gets none.
      Gdx.input.setInputProcessor(uiStage);

      Group overlayGroup = new Group();
      overlayGroup.setSize(1280, 720);
      overlayGroup.setOrigin(Align.center);
      overlayGroup.setTouchable(Touchable.childrenOnly);
      uiStage.addActor(overlayGroup);

      overlayGroup.addActor(new CueStickView(boardView));

      uiStage.addActor(HitEffectGroup.create(null));
      uiStage.addActor(game.guideLayout);

      if (videoLayer != null) {
         // The ball actors are enlarged to 1.2 during the intro, and FinishAction scales them back
         // to 1.
         cueBall = GameState.instance.pocketedBalls.get(0).getComponent(BallComponent.class);
         cueBall.actor.setOrigin(Align.center);
         cueBall.actor.setScale(1.2f);
         leftBallActor = new ShadowOverlay(cueBall.actor.texture, 1);
         leftBallActor.setOrigin(Align.center);
         leftBallActor.setPosition(332f, 507f, Align.center);
         leftBallActor.setTint(1f,-0.45f, 0.98f, 88f);
         leftBallActor.shadowImage.clearActions();
         leftBallActor.shadowImage.setPosition(35f, 55f, Align.center);
         videoLayer.addActor(leftBallActor);

         rightBall = GameState.instance.targetBall.getComponent(BallComponent.class);
         rightBall.actor.setOrigin(Align.center);
         rightBall.actor.setScale(1.2f);
         rightBallActor = new ShadowOverlay(rightBall.actor.texture, 0);
         rightBallActor.setOrigin(Align.center);
         rightBallActor.setPosition(957f, 272f, Align.center);
         rightBallActor.setTint(0.9f,-0.45f, 0.9f, 89f);
         rightBallActor.shadowImage.clearActions();
         rightBallActor.shadowImage.setPosition(60f, 46f, Align.center);
         videoLayer.addActor(rightBallActor);

         // 0.34118468 * 1.4 is about 0.478; the fade-in shrinks these to 0.34118468 * 1.2, about
         // 0.409.
         leftBallActor.setScale(Math.min(0.34118468F, 0.3421118F) * 1.4f);
         rightBallActor.setScale(Math.min(0.34118468F, 0.3421118F) * 1.4f);
      }

      // Both groups are designed as 1280x720 landscape and rotated 270 degrees to fit the portrait
      // stage; FinishAction returns the board to (300, 760) at scale 1.
      boardRootGroup.setRotation(270f);
      overlayGroup.setRotation(270f);

      boardRootGroup.setScale(1.0f);
      overlayGroup.setScale(1.0f);
      boardRootGroup.setPosition(300f, 760f, Align.center);
      overlayGroup.setPosition(300f, 760f, Align.center);

      if (videoLayer != null) {
         // During the intro the cue overlay stays hidden and the board sits at the stage centre;
         // FinishAction restores both.
         overlayGroup.setVisible(false);
         boardRootGroup.setPosition(360f, 640f, Align.center);

         videoLayer.setPosition(videoStage.getWidth()/2f, videoStage.getHeight()/2f, Align.center);
         videoLayer.setRotation(270f);
         videoLayer.getColor().a = 0f;
         // Polls the video clock on every video-stage act; it returns false until 3.24 s, then
         // does its work once and returns true so it is removed.
         videoStage.getRoot().addAction(new Action(){
            @Override
            public boolean act(float delta) {
               float timestamp = videoActor.getCurrentVideoTime() / 1000f;
               if (timestamp < 3.24f || videoStage == null) return false;

               loadingImage.setVisible(false);
               videoLayer.setScale(videoActor.fitScale);
               boardLayer.setScale(videoActor.fitScale);

               // The UI board is set to 0.94 of the stage scale, in step with videoLayer scaling
               // to fitScale * 0.94.
               boardRootGroup.setScale(uiStage.getScale() * 0.94f);

               // The fade, the scale and the run start together; the run fires at once, so the
               // ball overlays shrink during the same 1.2 s.
               videoLayer.addAction(Actions.parallel(Actions.fadeIn(1.2f),
                       Actions.scaleTo(videoActor.fitScale * 0.94f, videoActor.fitScale * 0.94f, 1.2f),
                       Actions.run(new Runnable() {
                          @Override
                          public void run() {
                             if (leftBallActor!=null) {
                                leftBallActor.addAction(Actions.parallel(
                                        Actions.scaleTo(Math.min(0.34118468F, 0.3421118F) * 1.2f, Math.min(0.34118468F, 0.3421118F) * 1.2f, 1.2f)
                                ));
                             }
                             if (rightBallActor!=null) {
                                rightBallActor.addAction(Actions.parallel(
                                        Actions.scaleTo(Math.min(0.34118468F, 0.3421118F) * 1.2f, Math.min(0.34118468F, 0.3421118F) * 1.2f, 1.2f)
                                ));
                             }
                          }
                       })));
               return true;
            }
         });

         // Moves the board back to (300, 760) at scale 1.0 and makes overlayGroup visible once the
         // video ends.
         uiStage.getRoot().addAction(new FinishAction(boardRootGroup, 300f, 760f, 1.0f, overlayGroup));
      }
      // Lowers the force group by 45 units from its loaded centre.
      forceGroup.setY(forceGroup.getY(Align.center) - 45f, Align.center);
   }

   /**
    * Added to the UI root and checked on every act. Because render acts the UI stage only after
    * videoFinished is set, it fires on the first board frame, queues its animation and returns
    * true so it runs once.
    */
   class FinishAction extends Action {
      final Group target;
      final float targetX;
      final float targetY;
      final float targetScale;
      final Group ballGroup;
      FinishAction(Group target, float targetX, float targetY, float targetScale, Group ballGroup) {
         this.target = target;
         this.targetX = targetX;
         this.targetY = targetY;
         this.targetScale = targetScale;
         this.ballGroup = ballGroup;
      }

      public boolean act(float delta) {
         if (!videoFinished) return false;

         // For 1 s the board moves and scales while the balls rescale and the white and shadow
         // tints fade; after that, the overlay is shown and the tutorial switches to simple mode.
         target.addAction(Actions.sequence(
                 Actions.parallel(Actions.moveToAligned(targetX, targetY, Align.center, 1f),
                         Actions.scaleTo(targetScale, targetScale, 1f),
                         Actions.run(new Runnable() {
            @Override
            public void run() {
               // The inner run starts immediately, so both balls scale to 1 over the same second.
               cueBall.actor.addAction(Actions.parallel(Actions.scaleTo(1f, 1f, 1f),
                       Actions.run(new Runnable() {
                          @Override
                          public void run() {
                             rightBall.actor.addAction(Actions.scaleTo(1f, 1f, 1f));
                          }
                       })));
            }
         }), Actions.run(new Runnable() {
            @Override
            public void run() {
               // These fields are set only in the video case, which is the only case that adds
               // FinishAction.
               whiteImage.addAction(Actions.fadeOut(1f));
               shadowImage.addAction(Actions.fadeOut(1f));
            }
         })),
                 Actions.run(new Runnable() {
                    @Override
                    public void run() {
                       // ballGroup is the overlay group holding the cue stick view.
                       ballGroup.setVisible(true);
                       game.simpleMode = true;
                    }
                 })));
         return true;
      }
   }
}
