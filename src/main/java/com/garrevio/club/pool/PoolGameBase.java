/*
 * Holds game state shared with PoolGame, such as level directories and indices, option switches
 * and stage file handles, and performs the base setup and teardown. create initializes Spine, the
 * batch provider and screen metrics in that order; dispose hides the current screen through Game
 * and then marks AppState inactive.
 */
package com.garrevio.club.pool;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import app.config.ScreenConfig;
import display.BatchProvider;
import display.ScreenMetrics;
import display.SpineContext;
import level.LevelData;
import lifecycle.AppState;
import com.badlogic.gdx.files.FileHandle;

public abstract class PoolGameBase extends Game {
    public boolean levelFinished;
    public boolean paused;
    public FileHandle mainStage = null;
    public FileHandle scoreStage = null;
    public FileHandle selectStage = null;
    public FileHandle hitStage = null;
    public String levelsDir = "Levels/";
    public String scoreDir = "Levels/score/";
    public String selectHitDir = "Levels/selectHit/";
    public int levelIndex = 0;
    public LevelData levelData = new LevelData();
    public int selectHitLevel = 1;
    public int stageCount = 1;
    public boolean soundEnabled = true;
    public boolean musicEnabled = true;
    public boolean vibrateEnabled = true;
    public boolean tutorialEnabled = true;
    public boolean debugMenu = false;
    /**
     * Games other than PoolGame get ShotListener.onTurnEnd only when this is set.
     */
    public boolean notifyTurnEnd;

    public PoolGameBase() {
    }

    public static PoolGameBase getGame() {
        // Casts without a check, so a listener that is not a PoolGameBase throws
        // ClassCastException.
        return (PoolGameBase) Gdx.app.getApplicationListener();
    }

    @Override
    public void create() {
        SpineContext.init();
        BatchProvider.init();
        ScreenMetrics.setup(ScreenConfig.getDesignWidth(), ScreenConfig.getDesignHeight());
    }

    @Override
    public void dispose() {
        super.dispose();
        AppState.active = false;
    }

    /**
     * Called by PoolGame.create to fill the PhysicsConfig parameter sets.
     */
    public void loadPhysicsConfigs() {
        PhysicsConfig.loadAllConfigs();
    }
}
