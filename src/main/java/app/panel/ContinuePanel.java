/*
 * Builds the popup shown after a failed level, offering a rewarded-video continue, a restart and a
 * close to the paged scene. The constructor loads the layout, records the failure and wires
 * everything. A delayed slide reveals restart and close, and an action that never ends swaps the
 * continue button and a loading spinner each frame by ad readiness and network state. Continue
 * resets GameState and unlocks LevelController without changing screen. Restart goes through end()
 * to a fresh BaseScreen and close goes to the paged scene, both optionally behind a fade overlay.
 * Each leaving path removes the panel and calls onHidden, which unloads the layout at most once.
 */
package app.panel;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game.BaseScreen;
import app.game.Overlays;
import app.game.PagedSceneBase;
import app.game.PoolScreen;
import app.game2.LevelProgress;
import app.game2.ProgressStats;
import app.game2.SoundPaths;
import app.pool.view.GameState;
import app.pool.view.LevelController;
import aim.LoadingAdView;
import audio.AudioManager;
import com.badlogic.gdx.Gdx;
import display.ScreenMetrics;
import listener.ScaleClickListener;
import com.badlogic.gdx.math.Vector2;

public class ContinuePanel extends PopupPanel implements Disposable {
    /**
     * Starts true and is never changed in this class; it gates both the synchronous load in the
     * constructor and the unload in dispose.
     */
    boolean shouldLoad = true;
    /**
     * Turns true at the first unload so later dispose calls, from onHidden or the finalizer, skip
     * a second unload of the same path.
     */
    boolean disposed = false;
    private String panelPath = "ccs/panel/continuePanel.json";
    private final ManagerUIEditor ui;
    /**
     * Taken from the active PoolScreen and left null on any other screen, which makes exits skip
     * the fade overlay and leaves the loading ad unattached.
     */
    private Stage stage;

    /**
     * Each construction logs one level failure and bumps failCount. The panel file is loaded
     * synchronously, so building this panel blocks until the file is ready.
     */
    public ContinuePanel(boolean immediate) {
        super(immediate);
        if (PoolGame.getInstance().getScreen() instanceof PoolScreen) {
            stage = ((PoolScreen) PoolGame.getInstance().getScreen()).stage;
        }

        if (ProgressStats.instance != null) {
            ProgressStats.instance.logLevelFail(PoolGame.getInstance().levelIndex);
        }

        GameState.instance.failCount++;

        // Field initializers run after super(immediate) returns, so shouldLoad is already true
        // here and the load always happens.
        if (shouldLoad) {
            disposed = false;
            GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
            GameAssets.getPrimaryManager().finishLoading();
        }

        AudioManager.instance.play(SoundPaths.gameOverShowSound);

        // get only works because finishLoading above has completed the load.
        ui = (ManagerUIEditor) GameAssets.getPrimaryManager().get(panelPath);
        Group panel = ui.createGroup();
        panel.setY(panel.getY(Align.center), Align.center);
        content.addActor(panel);

        // findActor returns null for a name the layout lacks, so each of these names must exist or
        // the setup below throws.
        final Actor continueButton = panel.findActor("btn_continue");
        final Actor restartButton = panel.findActor("btn_restart");
        final Actor closeButton = panel.findActor("btn_close");
        final Actor group_continue = panel.findActor("group_continue");
        final Actor loadingPic = panel.findActor("pic_loading");
        final Actor loadingButton = panel.findActor("btn_loading");

        // The 70 by 70 wrapper, centered where the close button sat, gives a fixed hit area;
        // re-centering the button at 35,35 puts it in the wrapper's middle.
        Group closeButtonGroup = new Group();
        closeButtonGroup.setSize(70f, 70f);
        closeButtonGroup.setPosition(closeButton.getX(Align.center), closeButton.getY(Align.center), Align.center);
        closeButton.getParent().addActor(closeButtonGroup);
        closeButtonGroup.addActor(closeButton);
        closeButton.setPosition(35f, 35f, Align.center);

        // Saved before the group is moved so the slide-in knows where to stop.
        Vector2 continueHome = new Vector2(group_continue.getX(Align.center), group_continue.getY(Align.center));
        // The continue group starts at x 360 and slides back to its layout position, continueHome.
        group_continue.setPosition(360, continueHome.y, Align.center);

        // Restart and close start hidden at alpha 0 so the later fadeIn runs from fully
        // transparent; continue stays hidden until the ad check below reveals it.
        restartButton.setVisible(false);
        restartButton.getColor().a = 0;
        closeButtonGroup.setVisible(false);
        closeButtonGroup.getColor().a = 0;
        continueButton.setVisible(false);

        // Timeline: a 3 s wait, a 0.5 s slide home, then restart and close appear and fade in over
        // 0.5 s, so they are fully shown about 4 s after the panel opens.
        group_continue.addAction(Actions.sequence(
                Actions.delay(3),
                Actions.moveToAligned(continueHome.x, continueHome.y, Align.center, 0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        restartButton.setVisible(true);
                        closeButtonGroup.setVisible(true);
                        restartButton.addAction(Actions.fadeIn(0.5f));
                        closeButtonGroup.addAction(Actions.fadeIn(0.5f));
                    }
                })
        ));

        // Returning false means this action never finishes. It re-checks ad readiness every frame,
        // showing the continue button only when the video is ready and the network is up, and the
        // spinner otherwise.
        group_continue.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (PoolGame.getInstance().screenManager.ads.isVideoReady("reviveVideo") && PoolGame.getInstance().screenManager.network.isConnected()) {
                    continueButton.setVisible(true);
                    loadingPic.setVisible(false);
                    loadingButton.setVisible(false);
                } else {
                    continueButton.setVisible(false);
                    loadingPic.setVisible(true);
                    loadingButton.setVisible(true);
                }
                return false;
            }
        });

        continueButton.setTouchable(Touchable.enabled);
        continueButton.addListener(new ScaleClickListener(continueButton, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);
                // The revive lives in the callback handed to showVideo, so when or whether it runs
                // depends on the ads layer.
                PoolGame.getInstance().screenManager.ads.showVideo("reviveVideo", new Runnable() {
                    @Override
                    public void run() {
                        // 只是回到游戏内 不用重新开始

                        // 清零所有狀態
                        GameState.instance.setCurrentSpeed(0);
                        // Clears the shot count, turns auto aim off, marks the table as animating
                        // and sets 3 remaining balls before the phase is chosen.
                        GameState.instance.setShotCount(0);
                        GameState.instance.isAutoAim = false;    // 關閉 Auto
                        GameState.instance.isAnimating = true;
                        GameState.instance.ballsRemaining = 3;

                        GameState.instance.setCurrentSpeed(GameState.instance.currentSpeed+3);

                        // An empty pocketedBalls list selects WIN; one or more pocketed balls
                        // select IDLE.
                        if (GameState.instance.pocketedBalls.size <= 0) {
                            GameState.instance.phase = GameState.Phase.WIN;
                        } else {
                            GameState.instance.phase = GameState.Phase.IDLE;
                        }

                        GameState.instance.isTimeUp = true;
                        GameState.instance.isTimerRunning = true;
                        // LevelController is unlocked before the panel removes itself and unloads
                        // its layout through onHidden.
                        LevelController.instance.unlock();

                        ContinuePanel.this.remove();
                        ContinuePanel.this.onHidden();
                    }
                });
                // Runs right after showVideo returns, not from the callback, so the game-over
                // sound stops as soon as the video is requested.
                AudioManager.instance.stop(SoundPaths.gameOverShowSound);
            }
        });

        // With its origin at the center, the spinner turns one full circle every 2 s for as long
        // as it exists.
        loadingPic.setOrigin(Align.center);
        loadingPic.addAction(Actions.forever(Actions.rotateBy(-360, 2)));

        closeButtonGroup.setTouchable(Touchable.enabled);
        closeButtonGroup.addListener(new ScaleClickListener(closeButtonGroup, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);

                // Switches to the paged scene, removes and disposes the panel, then requests the
                // ads_failhome interstitial.
                Runnable exitCmd = new Runnable() {
                    @Override
                    public void run() {
                        PoolGameBase.getGame().setScreen(PagedSceneBase.create());
                        ContinuePanel.this.remove();
                        ContinuePanel.this.onHidden();
                        PoolGame.getInstance().screenManager.ads.showInterstitial("ads_failhome");
                    }
                };
                // Quality level 1 or lower, or no stage, runs the exit at once; otherwise a
                // full-stage fade overlay is given exitCmd, and if building it throws, the trace
                // is printed and the panel stays open.
                if (ScreenConfig.qualityLevel <= 1 || stage == null) {
                    exitCmd.run();
                } else {
                    try {
                        stage.addActor(Overlays.createFadeInOverlay(stage.getWidth(), stage.getHeight(), exitCmd));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        restartButton.setTouchable(Touchable.enabled);
        restartButton.addListener(new RestartListener(restartButton, 0.9f));
    }

    /**
     * Every removal path in this class calls this after remove(), which is where the layout gets
     * unloaded.
     */
    @Override
    protected void onHidden() {
        dispose();
    }

    @Override
    protected void onTouchOutside() {
    }

    @Override
    public synchronized void dispose() {
        // The guard keeps unload to at most one call, though onHidden and finalize both reach
        // here; finalize posts it to the render thread.
        if (this.shouldLoad && !this.disposed) {
            this.disposed = true;
            GameAssets.getPrimaryManager().unload(this.panelPath);
        }
    }

    /**
     * Restarts the current level: scoreStage is set to the internal file at levelsDir plus
     * levelNames[levelIndex], a new BaseScreen is shown, then the panel is removed and its layout
     * unloaded; for levelIndex 4 the fifth level name is used.
     */
    public void end() {
        int levelIndex = PoolGame.getInstance().levelIndex;

        PoolGame.getInstance().scoreStage = Gdx.files.internal(PoolGame.getInstance().levelsDir + LevelProgress.instance.levelNames.get(levelIndex));

        PoolGame.getInstance().setScreen(BaseScreen.create());
        ContinuePanel.this.remove();
        ContinuePanel.this.onHidden();
    }

    @Override
    public void animateShow() {
        super.animateShow();
    }

    /**
     * 不要在finalize执行关键性资源清理。它的运行并不规律，或许根本不会运行！相反，要用try-finally或其他方法来代替
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Restart flow: logs a retry when stats exist, plays the click, stops the game-over sound,
     * then picks the ad path or the direct path below.
     */
    class RestartListener extends ScaleClickListener {
        public RestartListener(Actor target, float scale) {
            super(target, scale);
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);

            if (ProgressStats.instance != null) {
                ProgressStats.instance.logLevelRetry(PoolGame.getInstance().levelIndex);
            }
            AudioManager.instance.play(SoundPaths.settingClickSound);
            AudioManager.instance.stop(SoundPaths.gameOverShowSound);

            // With an interstitial ready, a centered loading view opens and 0.6 s later closes,
            // ads_failretry is queued and end() runs. The delay runs as an action on this panel,
            // so it only fires while the panel keeps acting.
            if (PoolGame.getInstance() != null && PoolGame.getInstance().screenManager.ads.isInterstitialReady()) {
                setVisible(false);

                final LoadingAdView ad = new LoadingAdView();
                ad.setPosition(ScreenMetrics.getInstance().getWidth() / 2f, ScreenMetrics.getInstance().getHeight() / 2f, Align.center);
                if (stage != null)
                    stage.addActor(ad);
                ad.open();

                ContinuePanel.this.addAction(Actions.sequence(
                        Actions.delay(0.6f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ad.close();
                                // Posting the interstitial defers it to the next frame, so end()
                                // below switches screens and disposes the panel first.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        PoolGame.getInstance().screenManager.ads.showInterstitial("ads_failretry");
                                    }
                                });
                                end();
                            }
                        })
                ));
            } else {
                // No interstitial ready: restart directly, or behind the fade overlay under the
                // same quality and stage rule as the close button.
                Runnable exitCmd = new Runnable() {
                    @Override
                    public void run() {
                        end();
                    }
                };
                if (ScreenConfig.qualityLevel <= 1 || stage == null) {
                    exitCmd.run();
                } else {
                    try {
                        stage.addActor(Overlays.createFadeInOverlay(stage.getWidth(), stage.getHeight(), exitCmd));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
