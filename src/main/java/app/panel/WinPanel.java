/*
 * Shows the level-complete popup: it loads its layout (plus a particle effect at higher quality),
 * fills in the elapsed play time and the restart and revive counts, unlocks the level through
 * SelectHitLevelData, and wires the next and back buttons. Each button builds a Runnable that
 * stops the win sound, switches screens and closes the panel. When a GameScreen3 stage was
 * captured at construction and quality is above 1, that Runnable runs as the callback of a fade
 * overlay; otherwise it runs at once. Closing goes through onHidden to dispose, which unloads the
 * assets once, and finalize also posts dispose to the application thread.
 */
package app.panel;

import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game.BaseMenuScreen;
import app.game.GameScreen3;
import app.game.Overlays;
import app.game.PagedSceneBase;
import app.game2.SelectHitLevelData;
import app.game2.SoundPaths;
import app.pool.view.GameState;
import audio.AudioManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.badlogic.gdx.Gdx;
import display.ScreenMetrics;
import app.effect.EffectActor;
import listener.ScaleClickListener;

public class WinPanel extends PopupPanel implements Disposable {
    private String layoutPath = "ccs/panel/winViewPanel.json";
    boolean manageAssets = true;
    boolean assetsReleased = false;
    private final ManagerUIEditor uiEditor;
    private String effectPath = "effectanimation/caidai";
    /**
     * Stage of the current screen when that screen is a GameScreen3, otherwise null; a null stage
     * skips the fade overlay.
     */
    private Stage stage;

    public WinPanel(boolean immediateState) {
        super(immediateState);

        if ((PoolGame.getInstance().getScreen() instanceof GameScreen3))
            this.stage = ((GameScreen3) PoolGame.getInstance().getScreen()).stage;
        if (this.manageAssets) {
            this.assetsReleased = false;
            GameAssets.getPrimaryManager().load(this.layoutPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
            if (ScreenConfig.qualityLevel > 1)
                GameAssets.getPrimaryManager().load(this.effectPath, com.badlogic.gdx.graphics.g2d.ParticleEffect.class);
            GameAssets.getPrimaryManager().finishLoading();
        }
        this.uiEditor = ((ManagerUIEditor) GameAssets.getPrimaryManager().get(this.layoutPath));

        final Group mainGroup = this.uiEditor.createGroup();

        // Raises the layout group by 80 units while keeping its centre alignment.
        mainGroup.setY(mainGroup.getY(1) + 80.0F, 1);
        this.content.addActor(mainGroup);
        AudioManager.instance.play(SoundPaths.levelCompleteShowSound);

        // Play time since GameState.startTime as mm:ss: 125 s gives "02:05", anything over 3599 s
        // is capped at "59:59", and a clock at or before the start time leaves "00:00".
        long currentTime = System.currentTimeMillis();
        long levelDuration = currentTime - GameState.instance.startTime;
        String text = "00:00";
        if (currentTime > GameState.instance.startTime) {
            long totalSeconds = levelDuration / 1000L;
            if (totalSeconds > 3599L) {
                text = "59:59";
            } else {
                long minutes = totalSeconds / 60L;
                long seconds = totalSeconds % 60L;
                StringBuilder sb = new StringBuilder();
                if (minutes == 0L)
                    sb.append("00");
                else if (minutes < 10L) {
                    sb.append("0").append(minutes);
                } else {
                    sb.append("" + minutes);
                }
                sb.append(":");
                if (seconds == 0L)
                    sb.append("00");
                else if (seconds < 10L) {
                    sb.append("0").append(seconds);
                } else {
                    sb.append("" + seconds);
                }
                text = sb.toString();
            }
        }
        ((Label) mainGroup.findActor("time_txt")).setText(text);
        // Called with selectHitLevel before the buttons are configured.
        SelectHitLevelData.instance.unlockLevel(PoolGame.getInstance().selectHitLevel);
        final Actor nextBtn = mainGroup.findActor("btn_next");
        nextBtn.setTouchable(Touchable.enabled);
        Actor backBtn = mainGroup.findActor("btn_back");
        backBtn.setTouchable(Touchable.enabled);
        // On the last level, next is hidden and back is centered in its parent.
        if (PoolGame.getInstance().selectHitLevel >= SelectHitLevelData.instance.levelCount) {
            nextBtn.setVisible(false);
            backBtn.setX(backBtn.getParent().getWidth() / 2.0F, 1);
        } else {
            // Next is wired only when a later level exists; it advances the level, points hitStage
            // at that level's file under selectHitDir, and opens a fresh menu screen.
            nextBtn.addListener(new ScaleClickListener(nextBtn, 0.9F) {
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    AudioManager.instance.play(SoundPaths.settingClickSound);
                    Runnable r = new Runnable() {
                        public void run() {
                            AudioManager.instance.stop(SoundPaths.levelCompleteShowSound);
                            PoolGame.getInstance().nextSelectHitLevel();
                            // The index is selectHitLevel - 1, read after nextSelectHitLevel has run.
                            PoolGame.getInstance().hitStage = Gdx.files.internal(PoolGame.getInstance().selectHitDir + SelectHitLevelData.instance.levelNames.get(PoolGame.getInstance().selectHitLevel - 1));
                            PoolGame.getInstance().setScreen(BaseMenuScreen.create());
                            WinPanel.this.remove();
                            WinPanel.this.onHidden();
                            AudioManager.instance.play(SoundPaths.levelStartClickSound);
                        }
                    };
                    // The screen switch runs as the fade overlay's callback, so it happens after
                    // the fade; if building the overlay throws, the exception is printed and the
                    // Runnable is not run.
                    if ((ScreenConfig.qualityLevel > 1) && (WinPanel.this.stage != null)) {
                        try {
                            WinPanel.this.stage.addActor(Overlays.createFadeInOverlay(WinPanel.this.stage.getWidth(), WinPanel.this.stage.getHeight(), r));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        r.run();
                    }
                }
            });
        }
        // Back is always wired and returns to the paged scene created with options (false, false,
        // false, 2).
        backBtn.addListener(new ScaleClickListener(backBtn, 0.9F) {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);
                Runnable r = new Runnable() {
                    public void run() {
                        AudioManager.instance.stop(SoundPaths.levelCompleteShowSound);
                        PoolGame.getInstance().setScreen(PagedSceneBase.createWithOptions(false, false, false, 2));
                        WinPanel.this.remove();
                        WinPanel.this.onHidden();
                    }
                };
                if ((ScreenConfig.qualityLevel > 1) && (WinPanel.this.stage != null)) {
                    try {
                        WinPanel.this.stage.addActor(Overlays.createFadeInOverlay(WinPanel.this.stage.getWidth(), WinPanel.this.stage.getHeight(), r));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    r.run();
                }
            }
        });
        // Both counters get the same tint before their values are set.
        Label restartLabel = (Label) mainGroup.findActor("restartCount");
        restartLabel.setColor(0.49411765F, 0.93333334F, 1.0F, 1.0F);
        Label reviveLabel = (Label) mainGroup.findActor("reviveCount");
        reviveLabel.setColor(0.49411765F, 0.93333334F, 1.0F, 1.0F);
        restartLabel.setText(PoolGame.getInstance().restartCount);
        reviveLabel.setText(GameState.instance.reviveCount);
        // At quality above 1 the particle effect is added to the panel itself at x 0, lifted by
        // the screen's extra height.
        if (ScreenConfig.qualityLevel > 1) {
            com.badlogic.gdx.graphics.g2d.ParticleEffect effectAnim = (com.badlogic.gdx.graphics.g2d.ParticleEffect) GameAssets.getPrimaryManager().get(this.effectPath);
            EffectActor effect = new EffectActor(effectAnim);
            effect.setPosition(0.0F, 1280.0F + ScreenMetrics.getInstance().getExtraHeight());
            addActor(effect);
        }
    }

    @Override
    protected void onHidden() {
        dispose();
    }

    @Override
    protected void onTouchOutside() {
    }

    /**
     * Adds a key listener to the game stage so that any key press switches to the paged scene,
     * then requests the "ads_win" interstitial before the base class runs its own show logic.
     */
    @Override
    protected void onShown() {
        if ((PoolGame.getInstance().getScreen() instanceof GameScreen3)) {
            ((GameScreen3) PoolGame.getInstance().getScreen()).stage.addListener(new InputListener() {
                public boolean keyDown(InputEvent event, int keycode) {
                    PoolGame.getInstance().setScreen(PagedSceneBase.createWithOptions(false, false, false, 2));
                    return super.keyDown(event, keycode);
                }
            });
        }
        PoolGame.getInstance().screenManager.ads.showInterstitial("ads_win");
        super.onShown();
    }

    @Override
    public void animateShow() {
        super.animateShow();
    }

    /**
     * Synchronized and guarded by assetsReleased, so the unload happens once even when dispose is
     * reached from both onHidden and the finalize callback.
     */
    @Override
    public synchronized void dispose() {
        if ((this.manageAssets) && (!this.assetsReleased)) {
            this.assetsReleased = true;
            GameAssets.getPrimaryManager().unload(this.layoutPath);
            if (ScreenConfig.qualityLevel > 1)
                GameAssets.getPrimaryManager().unload(this.effectPath);
        }
    }

    public void hide() {
        super.hide();
    }

    /**
     * On collection, dispose is queued with Gdx.app.postRunnable so the unload runs on the
     * application thread; if onHidden already ran, the guard turns it into a no-op.
     */
    protected void finalize()
            throws Throwable {
        super.finalize();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }
}
