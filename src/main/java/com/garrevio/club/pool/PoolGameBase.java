package com.garrevio.club.pool;

import app.config.ScreenConfig;
import display.BatchProvider;
import display.ScreenMetrics;
import display.SpineContext;
import level.LevelData;
import lifecycle.AppState;
import view.StageView;

/**
 * Shared base that holds stage views, level state and user settings.
 */
public abstract class PoolGameBase extends P.f_2 {
    public boolean levelFinished;
    public boolean paused;
    public StageView mainStage = null;
    public StageView scoreStage = null;
    public StageView selectStage = null;
    public StageView hitStage = null;
    public String levelsDir = "Levels/";
    public String scoreDir = "Levels/score/";
    public String selectHitDir = "Levels/selectHit/";
    public int levelIndex = 0;
    public LevelData levelData = null;
    public int playerCount = 1;
    public int stageCount = 1;
    public boolean soundEnabled = true;
    public boolean musicEnabled = true;
    public boolean vibrateEnabled = true;
    public boolean tutorialEnabled = true;
    public boolean debugMenu = false;

    public PoolGameBase() {
    }

    /**
     * The cast throws if the listener is not a PoolGameBase. PoolGame.getInstance returns null in
     * that case instead.
     */
    public static PoolGameBase getGame() {
        return (PoolGameBase) P.g_2.a.getApplicationListener();
    }

    @Override
    public void b() {
        SpineContext.init();
        BatchProvider.init();
        ScreenMetrics.setup(ScreenConfig.getDesignWidth(), ScreenConfig.getDesignHeight());
    }

    @Override
    public void dispose() {
        // The superclass is disposed first, and only then is the app marked inactive.
        super.dispose();
        AppState.active = false;
    }

    /**
     * This must run before PhysicsConfig.selectParams can return anything but null.
     */
    public void loadPhysicsConfigs() {
        PhysicsConfig.loadAllConfigs();
    }
}
