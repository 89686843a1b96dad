/*
 * Runs the pool game as the libGDX application listener: create sets up shared systems, loads the
 * physics CSVs, initializes the data tables, queues two common textures and opens the loading
 * screen. Besides the screen managed by Game, it keeps its own GameScreen field, renders it after
 * super.render each frame and rebuilds it when the orientation flips. Its public fields are
 * session-wide flags and counters that screens read and write through getInstance. AdManager
 * writes the static ad timestamp and banner height.
 */
package com.garrevio.club.pool;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;

import audio.AudioManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Timer;
import app.config.GameAssets;
import app.config.ScreenConfig;
import crash.CrashHandler;
import app.game2.AbConfig;
import app.game2.CueCatalog;
import app.game2.DailyLevelData;
import app.game2.LevelProgress;
import data.Native;
import app.game2.ProgressStats;
import app.game2.SelectHitLevelData;
import app.game2.StickDataTable;
import display.ScreenMetrics;
import app.pool.view.GameState;
import game.map.MapData;
import platform.PlatformServices;
import app.game.GameScreen;
import app.game.LoadingScreen;
import app.calendar2.DayCellView;

public class PoolGame extends PoolGameBase {
    /**
     * Last ad event time in milliseconds, written by AdManager; it starts at -10000.
     */
    public static long lastAdTime = -10000L;
    public static boolean debugFlag;
    public PlatformServices screenManager;
    public GameScreen screen;
    public int selectedBall = -1;
    public boolean ballMoving = false;
    public boolean ballsPocketed = false;
    public boolean scrollToSelectedCountry = false;
    public boolean aimVisible = false;
    public boolean cueVisible = false;
    public int comboCount = 0;
    public boolean blurMenu = false;
    public boolean openDailyPage = false;
    public boolean openEventsPage = false;
    public boolean unlockRevealed;
    public int restartCount;
    public MapData mapData = new MapData();
    /**
     * When false, AdManager.onAdsDismissed discards PendingActions.afterAd instead of running it.
     */
    public boolean adPending = false;
    public int selectedX;
    public int selectedY;
    /**
     * Pixel height of the adaptive banner, set in the AdManager constructor.
     */
    public static float bannerHeightPx;
    public boolean firstEnterHintPending = true;
    /**
     * The day picked on the daily page; the daily level data and the calendar panel read it.
     */
    public DayCellView dailyDay;
    /**
     * One-shot requests of the daily page: the first visit selects the first unplayed day, and
     * resetDailyDay makes it search again from the start.
     */
    public boolean firstDailyVisit = true;
    public boolean resetDailyDay;

    public PoolGame(PlatformServices screenManager) {
        this.screenManager = screenManager;
    }

    public static PoolGame getInstance() {
        ApplicationListener listener = Gdx.app.getApplicationListener();
        // Returns null instead of throwing when another listener type is running, unlike
        // PoolGameBase.getGame.
        return listener instanceof PoolGame ? (PoolGame) listener : null;
    }

    /**
     * Called from create after the physics configs load; CueCatalog.init must run here before
     * create reads CueCatalog.instance.
     */
    private void initLibraries() {
        Native.init();
        StickDataTable.init();
        CueCatalog.init();
        LevelProgress.init();
        DailyLevelData.init();
        SelectHitLevelData.init();
        ProgressStats.init();
    }


    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Skipped while scale is zero or unset; example: scale 2, metrics height 720 and a 1440 px
        // back buffer give 2 × 720 / 1440 − 10 = −9.
        if (ScreenConfig.scale > 0.0F) {
            ScreenConfig.offset = ScreenConfig.scale * ScreenMetrics.current().getHeight() / Gdx.graphics.getHeight() - 10.0F;
        }

        if (this.screen != null) {
            // A layout change since the screen was built requires a fresh screen
            if (this.screen.landscapeAtShow != ScreenConfig.isLandscape) {
                // Deferred to a later render-thread frame; the rebuild resets metrics to the
                // design size for the new orientation, then shows and sizes a new GameScreen at
                // the current back-buffer size.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ScreenMetrics.setup(ScreenConfig.getDesignWidth(), ScreenConfig.getDesignHeight());
                        screen = new GameScreen();
                        screen.show();
                        screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                    }
                });
            } else {
                this.screen.resize(width, height);
            }
        }

    }

    @Override
    public void create() {
        // Runs the base setup of Spine, the batch provider and screen metrics first.
        super.create();
        if (DebugFlags.enabled) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            // Five seconds after start the debugger is started, posted so it runs on the render
            // thread.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getInstance().screenManager.debugger.start();
                        }
                    });
                }
            }, 5.0F);
        }

        if (Gdx.app.getType() == Application.ApplicationType.Desktop || Gdx.app.getType() == Application.ApplicationType.iOS) {
            AbConfig.init();
        }

        this.loadPhysicsConfigs();
        this.initLibraries();
        CueCatalog catalog = CueCatalog.instance;
        AudioManager.setup(catalog.soundEnabled, catalog.musicEnabled);
        GameState.active = false;
        // AssetManager.load only queues these textures; they load as the manager is updated.
        GameAssets.getPrimaryManager().load("tongyong/white.png", Texture.class);
        GameAssets.getPrimaryManager().load("tongyong/shadow.png", Texture.class);
        this.setScreen(new LoadingScreen());
        // Catching BACK stops Android's default back handling so the game receives the key
        // instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override
    public void render() {
        super.render();
        if (this.screen != null) {
            // Draws the separately held GameScreen after whatever Game.render drew.
            this.screen.render(Gdx.graphics.getDeltaTime());
        }

    }

    public void resetRestartCount() {
        this.restartCount = 0;
    }

    /**
     * The first run is the one with the tutorial still ahead: the loading screen then hands over
     * to the intro video and the tutorial table.
     */
    public boolean isFirstRun() {
        return LevelProgress.instance.tutorialStep == 0;
    }

    /**
     * Moves on to the next select-hit level; the caller then loads levelNames.get(selectHitLevel - 1).
     */
    public void nextSelectHitLevel() {
        this.selectHitLevel++;
    }

    public boolean supportsBlur() {
        // True only when the tutorial has not started (the same test as isFirstRun), on Android
        // API 21 or later, and with quality level above 1; tutorialStep 3 gives false on any
        // device.
        return LevelProgress.instance.tutorialStep != 0 ? false : Gdx.app.getType() == Application.ApplicationType.Android && Gdx.app.getVersion() >= 21 && ScreenConfig.qualityLevel > 1;
    }

}
