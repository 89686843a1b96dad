/*
 * Shows the in-game settings popup, built from a JSON panel file that the primary asset manager
 * loads synchronously and unloads once when hidden. Close simply hides it. Home goes to page 0 of
 * the paged scene and shows an interstitial. Retry rebuilds the game screen, going through a short
 * loading ad when an interstitial is ready. Sound and music each use a pair of buttons: a
 * never-ending action shows the one that matches the current CueCatalog setting, and clicking it
 * flips the setting. When hidden, a PAUSE phase becomes SHOOTING again and the panel is released.
 */
package app.dialog;

import app.panel.PopupPanel;

import com.badlogic.gdx.Gdx;

import app.game.BaseGameScreen;
import app.game.GameScreen2;
import app.game.Overlays;
import app.game.PagedSceneBase;

import app.game2.CueCatalog;
import app.game2.ProgressStats;
import app.game2.SoundPaths;

import app.pool.view.GameState;

import aim.LoadingAdView;

import audio.AudioManager;

import listener.ScaleClickListener;

import display.ScreenMetrics;

import app.config.GameAssets;
import app.config.ScreenConfig;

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
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

public class SettingsDialog extends PopupPanel implements Disposable {
    private final ManagerUIEditor panel;
    /**
     * Always true here; it pairs the load in the constructor with the unload in dispose.
     */
    boolean shouldLoad = true;
    /**
     * Set on the first dispose so the panel file is unloaded only once, even when both onHidden
     * and finalize reach dispose.
     */
    boolean disposed = false;
    private String panelPath;
    /**
     * Only set when the current screen is a GameScreen2; while it is null the fade overlay and the
     * loading ad are skipped.
     */
    private Stage stage;

    public SettingsDialog() {
        super();
        if(PoolGame.getInstance().getScreen() instanceof GameScreen2){
            GameScreen2 gameScreen2 = (GameScreen2) PoolGame.getInstance().getScreen();
            stage=gameScreen2.stage;
        }
        // Must be set before the load below, because dispose later unloads by the same path.
        panelPath = "ccs/panel/exitgamePanel.json";
        if (shouldLoad) {
            disposed = false;
            GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
            // Blocks until the file is loaded, so the get call below can return the panel at once.
            GameAssets.getPrimaryManager().finishLoading();
        }

        panel = GameAssets.getPrimaryManager().get(panelPath);


        Group group = panel.createGroup();
        // Raises the group so its centre sits 80 units above where it was, for example from 600 to
        // 680.
        group.setY(group.getY(Align.center) + 80, Align.center);
        content.addActor(group);
        Actor bg = group.findActor("bg");
        // Makes the background hittable, so a tap on it lands on the panel rather than on actors
        // behind it.
        bg.setTouchable(Touchable.enabled);

        Label level_text = group.findActor("level_text");
        level_text.setText("SETTING");

        Actor btn_close = group.findActor("btn_close");
        // Gives the close button a fixed 70x70 hit area centred on its old spot, with the button
        // re-centred at (35,35) inside the wrapper.
        Group closeButtonGroup = new Group();
        closeButtonGroup.setSize(70, 70);
        closeButtonGroup.setPosition(btn_close.getX(Align.center), btn_close.getY(Align.center), Align.center);
        btn_close.getParent().addActor(closeButtonGroup);
        closeButtonGroup.addActor(btn_close);
        btn_close.setPosition(35, 35, Align.center);

        closeButtonGroup.setTouchable(Touchable.enabled);
        closeButtonGroup.addListener(new ScaleClickListener(closeButtonGroup, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.sounds.play(SoundPaths.settingClickSound);
                SettingsDialog.this.hide();

            }
        });


        Actor btn_refresh = group.findActor("btn_refresh");
        btn_refresh.setTouchable(Touchable.enabled);
        btn_refresh.addListener(new RetryListener(btn_refresh, 0.9f));


        Actor btn_home = group.findActor("home");
        btn_home.setTouchable(Touchable.enabled);
        btn_home.addListener(new ScaleClickListener(btn_home, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.sounds.play(SoundPaths.settingClickSound);
                // Sets the new screen before detaching and disposing the dialog, then asks for the
                // home interstitial.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        PoolGameBase.getGame().setScreen(PagedSceneBase.createAtPage(0));
                        SettingsDialog.this.remove();
                        SettingsDialog.this.onHidden();
                        PoolGame.getInstance().screenManager.ads.showInterstitial("ads_home");
                    }
                };
                // A fade overlay runs the switch at qualityLevel above 1 with a known stage;
                // otherwise it happens at once, and an overlay exception is printed.
                if (ScreenConfig.qualityLevel > 1&&SettingsDialog.this.stage!=null) {
                    try {
                        SettingsDialog.this.stage.addActor(Overlays.createFadeInOverlay(SettingsDialog.this.stage.getWidth(), SettingsDialog.this.stage.getHeight(), run));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    run.run();
                }


            }
        });

        // The sound and no_sound buttons form a pair: clicking the visible one flips soundEnabled,
        // and the act actions below then swap which one shows on the next frame.
        Actor btn_sound = group.findActor("sound");
        btn_sound.setTouchable(Touchable.enabled);
        btn_sound.addListener(new ScaleClickListener(btn_sound, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                CueCatalog.settings.setSoundEnabled(false);
                AudioManager.sounds.play(SoundPaths.settingClickSound);
            }
        });
        // Returns false, so it never completes and re-syncs visibility with soundEnabled every
        // frame, including changes made elsewhere.
        btn_sound.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (CueCatalog.settings.soundEnabled) {
                    btn_sound.setVisible(true);
                } else {
                    btn_sound.setVisible(false);
                }
                return false;
            }
        });

        Actor btn_no_sound = group.findActor("no_sound");
        btn_no_sound.setTouchable(Touchable.enabled);
        btn_no_sound.addListener(new ScaleClickListener(btn_no_sound, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                CueCatalog.settings.setSoundEnabled(true);
                AudioManager.sounds.play(SoundPaths.settingClickSound);

            }
        });
        btn_no_sound.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (CueCatalog.settings.soundEnabled) {
                    btn_no_sound.setVisible(false);
                } else {
                    btn_no_sound.setVisible(true);
                }
                return false;
            }
        });

        // Music uses the same pair pattern as sound: music shows while musicEnabled is true,
        // no_music while it is false, and each click flips the flag.
        Actor btn_music = group.findActor("music");
        btn_music.setTouchable(Touchable.enabled);
        btn_music.addListener(new ScaleClickListener(btn_music, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                CueCatalog.settings.setMusicEnabled(false);
                AudioManager.sounds.play(SoundPaths.settingClickSound);
            }
        });
        btn_music.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (CueCatalog.settings.musicEnabled) {
                    btn_music.setVisible(true);
                } else {
                    btn_music.setVisible(false);
                }
                return false;
            }
        });
        Actor btn_no_music = group.findActor("no_music");
        btn_no_music.setTouchable(Touchable.enabled);
        btn_no_music.addListener(new ScaleClickListener(btn_no_music, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                CueCatalog.settings.setMusicEnabled(true);
                AudioManager.sounds.play(SoundPaths.settingClickSound);

            }
        });
        btn_no_music.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (CueCatalog.settings.musicEnabled) {
                    btn_no_music.setVisible(false);
                } else {
                    btn_no_music.setVisible(true);
                }
                return false;
            }
        });
    }

    /**
     * Only the PAUSE phase is changed, back to SHOOTING; any other phase is left as it is before
     * the panel is unloaded.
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
        if (shouldLoad && !disposed) {
            disposed = true;
            GameAssets.getPrimaryManager().unload(panelPath);
        }
    }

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

    /**
     * Retry handler: reports a level resume, then rebuilds the game screen, either straight away
     * or after a 0.6 s loading view followed by an interstitial.
     */
    class RetryListener extends ScaleClickListener {

        RetryListener(Actor target, float scale) {
            super(target, scale);
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            ProgressStats stats = ProgressStats.instance;
            stats.onLevelResume(PoolGame.getInstance().levelData.getCurrentLevel());
            AudioManager.sounds.play(SoundPaths.settingClickSound);
            if (PoolGame.getInstance() != null && PoolGame.getInstance().screenManager.ads.isInterstitialReady()) {
                // Only hides the dialog; it stays attached, so the delayed action added to it
                // below still runs.
                SettingsDialog.this.setVisible(false);
                LoadingAdView ad = new LoadingAdView();
                ad.setPosition(ScreenMetrics.getInstance().getWidth() / 2f, ScreenMetrics.getInstance().getHeight() / 2f, Align.center);
                if(SettingsDialog.this.stage!=null){
                    SettingsDialog.this.stage.addActor(ad);
                }

                ad.open();
                // After 0.6 s the loading view closes, the interstitial is posted for a later
                // frame, and the screen is replaced in this step before the dialog is detached and
                // disposed.
                SettingsDialog.this.addAction(Actions.sequence(Actions.delay(0.6F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ad.close();
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                PoolGame.getInstance().screenManager.ads.showInterstitial("ads_retry");
                            }
                        });
                        PoolGame.getInstance().setScreen(BaseGameScreen.create());
                        SettingsDialog.this.remove();
                        SettingsDialog.this.onHidden();
                    }
                })));
            } else {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        PoolGame.getInstance().setScreen(BaseGameScreen.create());
                        SettingsDialog.this.remove();
                        SettingsDialog.this.onHidden();
                    }
                };
                // A fade overlay runs the switch at qualityLevel above 1 with a known stage;
                // otherwise the screen changes at once.
                if (ScreenConfig.qualityLevel > 1&&SettingsDialog.this.stage!=null) {
                    SettingsDialog.this.stage.addActor(Overlays.createFadeInOverlay(SettingsDialog.this.stage.getWidth(), SettingsDialog.this.stage.getHeight(), run));
                }else{
                    run.run();
                }

            }
        }
    }
}
