/*
 * Builds the in-game menu popup for a level: it loads a layout, shows the 1-based level number,
 * and wires close, retry, home and paired sound and music toggles. Each pair (sound/no_sound,
 * music/no_music) is driven by actions that never end and read CueCatalog flags every frame, so
 * exactly one button of a pair is visible and a click only flips a flag. Home swaps to the paged
 * scene, and retry restarts the level through end(), either behind a loading view and interstitial
 * or behind a fade overlay. Leaving removes the panel and calls onHidden, which moves a PAUSE
 * phase back to SHOOTING and unloads the layout at most once.
 */
package app.panel;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.club.pool.PoolGame;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game.BaseScreen;
import app.game.Overlays;
import app.game.PagedSceneBase;
import app.game.PoolScreen;
import app.game2.CueCatalog;
import app.game2.LevelProgress;
import app.game2.ProgressStats;
import app.game2.SoundPaths;
import app.pool.view.GameState;
import aim.LoadingAdView;
import audio.AudioManager;
import com.badlogic.gdx.Gdx;
import display.ScreenMetrics;
import listener.ScaleClickListener;

public class ExitGamePanel extends PopupPanel implements Disposable {
    boolean shouldLoad = true;
    boolean disposed = false;
    /**
     * Holds the same path string the constructor loads and gets; dispose unloads by this field.
     */
    private final String panelPath;
    private final ManagerUIEditor ui;
    /**
     * The PoolScreen's stage, or null on other screens; null makes exits run without the fade
     * overlay.
     */
    private Stage stage;

    public ExitGamePanel() {
        if (PoolGame.getInstance().getScreen() instanceof PoolScreen) {
            stage = ((PoolScreen) PoolGame.getInstance().getScreen()).stage;
        }

        panelPath = "ccs/panel/exitgamePanel.json";
        // shouldLoad is already true because field initializers run before this body.
        if (shouldLoad) {
            disposed = false;
            GameAssets.getPrimaryManager().load("ccs/panel/exitgamePanel.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
            GameAssets.getPrimaryManager().finishLoading();
        }

        ui = (ManagerUIEditor) GameAssets.getPrimaryManager().get("ccs/panel/exitgamePanel.json");
        Group panel = ui.createGroup();
        final Actor bg = panel.findActor("bg");

        // Moves the panel's center 80 units up from its layout position.
        panel.setY(panel.getY(Align.center) + 80f, Align.center);
        content.addActor(panel);
        // A touchable background takes hits on the panel body so they do not reach actors beneath
        // it.
        bg.setTouchable(Touchable.enabled);

        ((Label) panel.findActor("level_text")).setText("LEVEL " + (PoolGame.getInstance().levelIndex + 1));

        Actor closeButton = panel.findActor("btn_close");
        // A 70 by 70 wrapper gives a fixed hit area centered on the close button, which is
        // re-centered at 35,35 inside it.
        Group closeButtonGroup = new Group();
        closeButtonGroup.setSize(70f, 70f);
        closeButtonGroup.setPosition(closeButton.getX(Align.center), closeButton.getY(Align.center), Align.center);
        closeButton.getParent().addActor(closeButtonGroup);
        closeButtonGroup.addActor(closeButton);
        closeButton.setPosition(35f, 35f, Align.center);

        closeButtonGroup.setTouchable(Touchable.enabled);
        closeButtonGroup.addListener(new ScaleClickListener(closeButtonGroup, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);
                // Close only hides the panel; unlike home and retry it does not call remove
                // itself.
                hide();
            }
        });

        Actor restart = panel.findActor("btn_refresh");
        restart.setTouchable(Touchable.enabled);
        // RetryListener restarts the level, possibly after an interstitial.
        restart.addListener(new RetryListener(restart, 0.9f));

        Actor home = panel.findActor("home");
        home.setTouchable(Touchable.enabled);
        home.addListener(new ScaleClickListener(home, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);

                // Switches to the paged scene, removes and disposes the panel, then requests the
                // ads_home interstitial.
                Runnable exitCmd = new Runnable() {
                    @Override
                    public void run() {
                        PoolGame.getInstance().setScreen(PagedSceneBase.create());
                        ExitGamePanel.this.remove();
                        ExitGamePanel.this.onHidden();
                        PoolGame.getInstance().screenManager.ads.showInterstitial("ads_home");
                    }
                };
                // Quality 1 or lower, or no stage, exits at once; otherwise the fade overlay gets
                // exitCmd, and a failure to build it only prints the trace.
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

        final Actor sound = panel.findActor("sound");
        sound.setTouchable(Touchable.enabled);
        sound.addListener(new ScaleClickListener(sound, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Only flips the flag; the per-frame actions below swap this button for no_sound
                // on the next act.
                CueCatalog.instance.setSoundEnabled(false);

                AudioManager.instance.play(SoundPaths.settingClickSound);
            }
        });

        // Visibility follows soundEnabled every frame; returning false keeps the action attached
        // for the panel's life, so changes made elsewhere also show.
        sound.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (CueCatalog.instance.soundEnabled) {
                    sound.setVisible(true);
                } else {
                    sound.setVisible(false);
                }

                return false;
            }
        });

        final Actor no_sound = panel.findActor("no_sound");
        no_sound.setTouchable(Touchable.enabled);
        no_sound.addListener(new ScaleClickListener(no_sound, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Re-enables sound; the action on sound then shows the sound button and hides this
                // one.
                CueCatalog.instance.setSoundEnabled(true);

                AudioManager.instance.play(SoundPaths.settingClickSound);
            }
        });

        // Mirrors the sound check, so exactly one of sound and no_sound is visible after each act.
        no_sound.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (CueCatalog.instance.soundEnabled) {
                    no_sound.setVisible(false);
                } else {
                    no_sound.setVisible(true);
                }

                return false;
            }
        });

        final Actor music = panel.findActor("music");
        music.setTouchable(Touchable.enabled);
        music.addListener(new ScaleClickListener(music, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Turns music off; visibility of music and no_music updates on the next act.
                CueCatalog.instance.setMusicEnabled(false);

                AudioManager.instance.play(SoundPaths.settingClickSound);
            }
        });

        // Shows music only while musicEnabled is true; the false return keeps the check running.
        music.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (CueCatalog.instance.musicEnabled) {
                    music.setVisible(true);
                } else {
                    music.setVisible(false);
                }

                return false;
            }
        });

        final Actor no_music = panel.findActor("no_music");
        no_music.setTouchable(Touchable.enabled);
        no_music.addListener(new ScaleClickListener(no_music, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                CueCatalog.instance.setMusicEnabled(true);

                AudioManager.instance.play(SoundPaths.settingClickSound);
            }
        });

        // Mirrors the music check, keeping one of the two music buttons visible.
        no_music.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (CueCatalog.instance.musicEnabled) {
                    no_music.setVisible(false);
                } else {
                    no_music.setVisible(true);
                }

                return false;
            }
        });
    }

    /**
     * A paused game resumes into SHOOTING; any other phase stays as it is, and the layout is
     * unloaded after.
     */
    @Override
    protected void onHidden() {
        if (GameState.instance.phase == GameState.Phase.PAUSE) {
            GameState.instance.phase = GameState.Phase.SHOOTING;
        }
        dispose();
    }

    @Override
    public synchronized void dispose() {
        // disposed keeps unload to one call across onHidden and the finalizer's posted call.
        if (this.shouldLoad && !this.disposed) {
            this.disposed = true;
            GameAssets.getPrimaryManager().unload(this.panelPath);
        }
    }

    /**
     * Restarts the current level: scoreStage points at levelsDir plus levelNames[levelIndex], a
     * new BaseScreen is shown, then the panel is removed and unloaded; levelIndex 0 uses the first
     * name.
     */
    public void end() {
        int levelIndex = PoolGame.getInstance().levelIndex;

        PoolGame.getInstance().scoreStage = Gdx.files.internal(PoolGame.getInstance().levelsDir + LevelProgress.instance.levelNames.get(levelIndex));

        PoolGame.getInstance().setScreen(BaseScreen.create());
        ExitGamePanel.this.remove();
        ExitGamePanel.this.onHidden();
    }

    /**
     * 不要在finalize执行关键性资源清理。它的运行并不规律，或许根本不会运行！相反，要用try-finally或其他方法来代替
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // finalize runs on the finalizer thread, so dispose is posted to the app loop instead of
        // run here.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }

    /**
     * Retry flow: logs a retry when stats exist, plays the click, then takes the interstitial path
     * or the direct path.
     */
    class RetryListener extends ScaleClickListener {
        public RetryListener(Actor target, float scale) {
            super(target, scale);
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);

            if (ProgressStats.instance != null) {
                ProgressStats.instance.logLevelRetry(PoolGame.getInstance().levelIndex);
            }
            AudioManager.instance.play(SoundPaths.settingClickSound);

            // With an interstitial ready, a centered loading view opens and 0.6 s later closes,
            // ads_retry is queued for the next frame and end() runs, so the new screen is set
            // before the ad shows.
            if (PoolGame.getInstance() != null && PoolGame.getInstance().screenManager.ads.isInterstitialReady()) {
                setVisible(false);

                final LoadingAdView ad = new LoadingAdView();
                ad.setPosition(ScreenMetrics.getInstance().getWidth() / 2f, ScreenMetrics.getInstance().getHeight() / 2f, Align.center);
                if (stage != null)
                    stage.addActor(ad);
                ad.open();

                ExitGamePanel.this.addAction(Actions.sequence(
                        Actions.delay(0.6f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ad.close();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        PoolGame.getInstance().screenManager.ads.showInterstitial("ads_retry");
                                    }
                                });
                                end();
                            }
                        })
                ));
            } else {
                // No interstitial ready: restart at once, or behind the fade overlay when quality
                // is above 1 and a stage exists.
                Runnable exitCmd = new Runnable() {
                    @Override
                    public void run() {
                        end();
                    }
                };
                if (ScreenConfig.qualityLevel <= 1 || stage == null) {
                    exitCmd.run();
                } else {
                    stage.addActor(Overlays.createFadeInOverlay(stage.getWidth(), stage.getHeight(), exitCmd));
                }
            }
        }
    }
}
