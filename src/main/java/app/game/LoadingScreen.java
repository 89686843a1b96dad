/*
 * Shows a loading overlay while sounds, UI layouts, skeletons and particle effects are queued on
 * the primary asset manager, then hands control to the next screen. show builds the stage, adds
 * the background and video on first run only, queues the assets and resets GameState.ready. render
 * then feeds the manager every frame and advances a progress value that is capped by the manager's
 * own progress. Once loading is done, progress reaches 1, GameState.ready is true and any video is
 * prepared, render builds a GameScreen and moves on to the menu, to an intro with a fade, or
 * straight to the intro. The shown percentage either mirrors progress exactly or climbs in steps
 * of 2, paced by a ProgressTracker.
 */
package app.game;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;

import progress.ProgressTracker;

import app.stage.ScalingStage;

import display.BatchProvider;
import display.ScreenMetrics;

import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.AbConfig;
import app.game2.DailyLevelData;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import intro.IntroScreen;
import ui.LoadingLayer;
import app.pool.view.GameState;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.garrevio.club.pool.DebugFlags;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.club.pool.video.VideoActor;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.esotericsoftware.spine.SkeletonData;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.audio.Music;

public class LoadingScreen extends ScreenAdapter {
  Stage stage;
  private Image backgroundImage;
  private LoadingLayer loadingLayer;
  private Label progressLabel;

  @Override
  public void show() {
    // Every other step in show, and everything render does, depends on this stage, so it has to be
    // created first.
    stage =
        new ScalingStage(ScreenMetrics.get(), BatchProvider.get());

    loadingLayer = new LoadingLayer();
    // The cast expects the layer to hold an actor named "text_progress" that is a Label. render
    // writes every percentage shown into it.
    progressLabel = (Label) loadingLayer.findActor("text_progress");
    stage.addActor(loadingLayer);

    // Shows which A/B variant is active
    if (DebugFlags.enabled) {
      // The label copies the progress label's style so it uses the same font. A cached variant of
      // 1 shows "A", 2 shows "B", and any other value shows "C".
      Label variantLabel = new Label("", new Label.LabelStyle(progressLabel.getStyle()));
      int variant = AbConfig.instance.abVersionCached;
      if (variant == 1) variantLabel.setText("A");
      else if (variant == 2) variantLabel.setText("B");
      else variantLabel.setText("C");
      variantLabel.setFontScale(3.0f);
      variantLabel.setPosition(300, 640, Align.center);
      loadingLayer.addActor(variantLabel);
    }

    // The loading stage takes input until the next screen sets its own input processor.
    Gdx.input.setInputProcessor(stage);
    // Only the background texture is queued before the blocking finishLoading call. The assets
    // queued further down load step by step through update(50) in render.
    if (PoolGame.getInstance().isFirstRun())
      GameAssets.getPrimaryManager().load(backgroundPath, Texture.class);
    GameAssets.getPrimaryManager().finishLoading();

    // backgroundImage and video are created only on first run, so later code that touches them must stay
    // on first-run paths.
    if (PoolGame.getInstance().isFirstRun()) {
      // The image fills a 720x1280 area centred at (360, 640) and is scaled about its centre by
      // the fill scale. Alpha 0 keeps it hidden until the first-run fade in render.
      backgroundImage = new Image(new TextureRegion(GameAssets.getPrimaryManager().get(backgroundPath, Texture.class)));
      backgroundImage.setSize(720, 1280);
      backgroundImage.setOrigin(Align.center);
      backgroundImage.setScale(ScreenMetrics.get().getFillScale());
      backgroundImage.setY(640, Align.center);
      backgroundImage.setX(360, Align.center);
      backgroundImage.getColor().a = 0;
      stage.addActor(backgroundImage);
      // Once a video exists, render holds back the hand-off until video.isPrepared() returns true.
      video = new VideoActor();
      video.play();
    }

    // These calls only queue their assets. Nothing is loaded until render calls update.
    loadGameAssets();
    loadUiAssets();
    GameAssets.getInstance().loadCountryFlags();
    GameAssets.getInstance().loadUiAssets();

    // The tracker sits 82 units up, centred at x 360. Its getProgress value sets the target for
    // the stepped percentage.
    progressTracker = new ProgressTracker();
    loadingLayer.addActor(progressTracker);
    progressTracker.setX(360, Align.center);
    progressTracker.setY(82);
    // render will not hand off until something outside this screen sets this flag back to true.
    GameState.ready = false;
  }

  /**
   * Each layout JSON loads as a ManagerUIEditor, with a parameter holding the "ccs/" prefix. The
   * circle texture uses the loader's shared texture parameter.
   */
  private void loadUiAssets() {
    GameAssets.getPrimaryManager().load("ccs/game/gameViewSelectHit.json", ManagerUIEditor.class,
        new ManagerUILoader.ManagerUIParameter("ccs/"));
    GameAssets.getPrimaryManager().load("ccs/pics/game/gameUpLayer/circle.png", Texture.class,
        ManagerUILoader.textureParameter);
    GameAssets.getPrimaryManager().load("ccs/game/gameView.json", ManagerUIEditor.class,
        new ManagerUILoader.ManagerUIParameter("ccs/"));

    GameAssets.getPrimaryManager().load("ccs/panel/playPanel.json", ManagerUIEditor.class,
        new ManagerUILoader.ManagerUIParameter("ccs/"));
    GameAssets.getPrimaryManager().load("ccs/game/bannerLayer.json", ManagerUIEditor.class,
        new ManagerUILoader.ManagerUIParameter("ccs/"));

    GameAssets.getPrimaryManager().load("ccs/game/gameUpLayer.json", ManagerUIEditor.class,
        new ManagerUILoader.ManagerUIParameter("ccs/"));

    // At quality level 1 or below, none of these skeletons or particle effects are ever queued.
    if (ScreenConfig.qualityLevel > 1) {
      GameAssets.getPrimaryManager().load("spineanimation/star1a.json", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spineanimation/tili.skel", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spine/tili_fankui.skel", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spineanimation/tq_ztilib.json", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spine6/aimtx.json", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spineanimation/Anniu_saoguang.json", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spine3/csdaoju.skel", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spine2/tili_hit.skel", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spine2/hitlianji.skel", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spine2/csfk.skel", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spine3/csdjxs.skel", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spine5/choice.json", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spine3/caiqiu.skel", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spineanimation/text.json", SkeletonData.class);

      GameAssets.getPrimaryManager().load("effect2/jindutiao2", ParticleEffect.class);
      GameAssets.getPrimaryManager().load("effect/sd_tw", ParticleEffect.class);
      GameAssets.getPrimaryManager().load("effect2/cstw", ParticleEffect.class);
      GameAssets.getPrimaryManager().load("effect/bao", ParticleEffect.class);

      GameAssets.getPrimaryManager().load("effect4/ty", ParticleEffect.class);

      GameAssets.getPrimaryManager().load("spineanimation/table.json", SkeletonData.class);
      GameAssets.getPrimaryManager().load("spineanimation/mbq.json", SkeletonData.class);

    }
  }

  /**
   * Queues every game sound from SoundPaths as a Sound. The extra quality-dependent sounds are
   * added only when the quality level is above 1.
   */
  private void loadGameAssets() {
    GameAssets.getPrimaryManager().load(SoundPaths.ballBumpSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.ballBumpTableSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.ballInSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.cueBallInSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.shotHeavySound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.shotLightSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.shotMediumSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.adjustmentSwipeSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.adjustmentSwipe01Sound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.adjustmentSwipe02Sound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.ballClickSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.settingClickSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.levelSelectClickSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.levelStartClickSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.cueEquipClickSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.gameOverShowSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.gameOverShow01Sound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.countDownShowSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.levelCompleteShowSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.cueUnlockShowSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.starShiningShowSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.pageAnimationShowSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.pageAnimationShow01Sound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.pageAnimationShow02Sound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.allHitShowSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.comboShowSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.comboShow01Sound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.trophyAchieveShowSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.pointCueShowSound, Sound.class);

    GameAssets.getPrimaryManager().load(SoundPaths.lifeGainSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.lifeLoseSound, Sound.class);

    GameAssets.getPrimaryManager().load(SoundPaths.ballRemoveSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.lifeScoreSound, Sound.class);

    GameAssets.getPrimaryManager().load(SoundPaths.rodeSound, Sound.class);
    GameAssets.getPrimaryManager().load(SoundPaths.highlightShowSound, Sound.class);
    // bgm is queued only when tutorialStep is not 0, and as Music rather than Sound.
    if (LevelProgress.instance.tutorialStep != 0)
      GameAssets.getPrimaryManager().load(SoundPaths.bgmSound, Music.class);
    // These sounds are queued only above quality level 1, the same rule loadUiAssets uses for its
    // effects.
    if (ScreenConfig.qualityLevel > 1) {
      GameAssets.getPrimaryManager().load(SoundPaths.excellentSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.perfectSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.unbelievableSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.clearanceSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.wellPlaySound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.completionSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.fireworksSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.boxOpenSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.doorOpenSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.levelUnlockSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.levelUpdateSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.rewardShowSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.highlightShow2Sound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.cueReceiveSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.unlockUpSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.cueUpgradeSound, Sound.class);
      GameAssets.getPrimaryManager().load(SoundPaths.mapLightSound, Sound.class);
    }
  }

  @Override
  public void render(float delta) {
    // The step is clamped to 1/30 s, so a 0.1 s stall moves actions forward by only about 0.033 s.
    stage.act(Math.min(delta, 1 / 30f));
    Gdx.gl.glClearColor(0, 0, 0, 0);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    stage.draw();

    // The first frame only lifts progress from -1 to 0, so that frame's delta is not counted.
    // After that, progress gains the elapsed seconds each frame.
    if (progress < 0) progress = 0;
    else progress += delta / 1f;

    // update(50) comes first, so the manager gets up to 50 ms of loading every frame, even when a
    // later check fails. finished stops the hand-off from running a second time.
    if (GameAssets.getPrimaryManager().update(50) && progress >= 1 && !finished && GameState.ready) {
      if (video == null || video.isPrepared()) {
        progressLabel.setText("100%");
        finished = true;
        // The GameScreen is stored on PoolGame and shown and resized by hand here, before any
        // setScreen call.
        PoolGame.getInstance().screen = new GameScreen();
        PoolGame.getInstance().screen.show();
        PoolGame.getInstance().screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        progress = 1;
        PoolGame.getInstance().screenManager.analytics.logEvent("loading", "loadingend", "1");
        // When tutorialStep is not 0, finishLoading opens the menu. Above quality level 1 it is
        // passed as the callback of a fade-in overlay; otherwise it runs at once.
        if (LevelProgress.instance.tutorialStep != 0) {
          Runnable finish = LoadingScreen::finishLoading;
          if (ScreenConfig.qualityLevel > 1)
            stage.addActor(Overlays.createFadeInOverlay(stage.getWidth(), stage.getHeight(), finish));
          else finish.run();
        } else if (PoolGame.getInstance().isFirstRun()) {
          // This branch runs only on first run, the only case where show created backgroundImage and
          // video.
          introScreen = new IntroScreen(video);
          // The sequence below switches screens at 1.9 s, just before the 2 s fades end.
          PoolGame.getInstance().screenManager.analytics.logEvent("loading", "firstloading", "1");
          // Fade the loading layer out, fade the background in, then switch to the intro
          stage.addAction(Actions.sequence(
              Actions.run(() -> loadingLayer.addAction(Actions.parallel(Actions.fadeOut(2),
                  Actions.run(() -> backgroundImage.addAction(Actions.fadeIn(2)))))),
              Actions.delay(1.9f),
              Actions.run(() -> PoolGame.getInstance().setScreen(introScreen))));
        } else {
          // This path is for later runs with tutorialStep 0. video is only assigned in show on
          // first run, so on a fresh instance it is null here.
          PoolGame.getInstance().setScreen(new IntroScreen(video));
        }
      }
    }

    // progress never exceeds AssetManager.getProgress(), so the hand-off above can only happen once
    // that value reaches 1.
    progress = Math.min(progress, GameAssets.getPrimaryManager().getProgress());
    // The exact mode shows the floor of progress as a percentage, so 0.456 shows "45%", and the
    // same value drives the layer's bar.
    if (ScreenConfig.exactProgress) {
      progressLabel.setText((int) (progress * 100) + "%");
      loadingLayer.setProgress(progress);
    } else {
      // On first run, once GameState.ready is true, the value climbs 2 per frame. It is held at 98
      // until finished is set; for example 98 + 2 = 100 is pushed back to 98 while not finished.
      if (PoolGame.getInstance().isFirstRun()) {
        if (GameState.ready) {
          if ((displayPercent += 2) >= 100) {
            if (finished) displayPercent = 100;
            else displayPercent = 98;
          }
        } else {
          // The target is the tracker's progress times 10, minus 2; a tracker value of 5 gives 48.
          // The display climbs 2 per frame only while it is below the target, and on first run it
          // never passes 98.
          float target = progressTracker.getProgress() * 10 - 2;
          if (target > displayPercent) {
            displayPercent += 2;
            if (displayPercent > 100) displayPercent = 98;
          }
        }
      } else if (GameState.ready) {
        // After the first run, once GameState.ready is true, the display climbs to 100 and stays
        // there.
        if ((displayPercent += 2) >= 100) displayPercent = 100;
      } else {
        float target = progressTracker.getProgress() * 10 - 2;
        if (target > displayPercent) {
          displayPercent += 2;
          if (displayPercent > 100) displayPercent = 100;
        }
      }
      progressLabel.setText(displayPercent + "%");
    }

    // Only the stepped mode drives the tracker. targetIndex is the floor of progress times 10, so
    // 0.37 gives 3. The tracker's advance returns the new loadIndex.
    if (!ScreenConfig.exactProgress) {
      targetIndex = (int) (progress * 10);
      for (int i = loadIndex; i <= targetIndex; i++) {
        loadIndex = progressTracker.advance(loadIndex, targetIndex);
      }
    }
  }

  @Override
  public void resize(int width, int height) {
    // Keeps the scaling viewport matched to the new window size.
    stage.getViewport().update(width, height);
  }

  @Override
  public void dispose() {
    super.dispose();
    loadingLayer.dispose();
  }

  /**
   * -1 means render has not yet run. After that it holds seconds elapsed, capped by the manager's
   * progress, so it stays between 0 and 1.
   */
  float progress = -1;
  private String backgroundPath = "ccs/pics/loading/begin.png";
  private IntroScreen introScreen;
  private VideoActor video;

  /**
   * Set when the hand-off starts. It blocks a second hand-off and lets the first-run display pass
   * 98.
   */
  boolean finished = false;
  /**
   * Last index returned by progressTracker.advance. The loop in render starts from it.
   */
  private int loadIndex = 0;
  private int targetIndex = 0;
  private ProgressTracker progressTracker;
  /**
   * The percentage shown when exactProgress is off. It moves in steps of 2.
   */
  private int displayPercent = 0;

  /**
   * Static, so render can pass it as a method reference to the fade overlay. If the pointer is not
   * shown and a first entry is pending, it opens the paged scene at page 1 with autoplay on;
   * otherwise it opens the default page 1.
   */
  public static void finishLoading() {
    if (!DailyLevelData.instance.pointerShow && DailyLevelData.instance.firstEnterPending)
      PoolGameBase.getGame()
          .setScreen(PagedSceneBase.createWithOptions(false, true, false, 1));
    else PoolGameBase.getGame().setScreen(PagedSceneBase.create());
    PoolGame.getInstance().screenManager.analytics.logEvent("ads_loadingend");
  }
}
