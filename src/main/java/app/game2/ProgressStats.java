/*
 * Counts level entries and records one-time tutorial flags in the "PGFlurry" saved-data store, and
 * sends level and tutorial events to the game's analytics. logLevelStart sets firstEnterFlag, and
 * the later exit, fail, prop and retry loggers read it to choose a "_FirstPlay" or "_NotFirstPlay"
 * category. Analytics labels are the level plus one. Keys for main levels are zero-based. Daily
 * and select-hit keys are one-based, and their loggers take the one-based level. Every persisted
 * change is flushed right away.
 */
package app.game2;

import app.save.NamedSaveData;

import com.garrevio.club.pool.PoolGame;

public class ProgressStats extends NamedSaveData {
   public static ProgressStats instance;
   /**
    * True when the level most recently passed to logLevelStart had never been entered before. It
    * is also cleared by logLevelRetry, so events after a retry count as not-first-play.
    */
   private boolean firstEnterFlag;
   /**
    * Set by logSelectHit to whether that call was the first entry to the select-hit level.
    */
   private boolean firstExitFlag;
   public int[] firstEnterByLevel;
   public int[] enterCountByLevel;
   public int[] dailyEnterCounts;
   public int[] selectHitCounts;
   /**
    * Set by logDailyEnter: true only when that call was the first entry to the daily level.
    */
   public boolean tutorialShown;
   public int dragCueTutorial;
   public int dragPowerTutorial;
   public int ballInTutorial;
   public int achievementTutorial;

   public ProgressStats() {
      super("PGFlurry");
      this.firstEnterFlag = true;
      this.firstExitFlag = true;
      // LevelProgress, DailyLevelData and SelectHitLevelData must already hold their instances,
      // because the array sizes are read from them here.
      this.firstEnterByLevel = new int[LevelProgress.instance.levelNames.size];

      for(int level = 0; true; ++level) {
         int[] firstEnters = this.firstEnterByLevel;
         if(level >= firstEnters.length) {
            break;
         }

         firstEnters[level] = this.getInt("firstEnter" + level, 0);
      }

      this.enterCountByLevel = new int[LevelProgress.instance.levelNames.size];
      for(int level = 0; true; ++level) {
         int[] enterCounts = this.enterCountByLevel;
         if(level >= enterCounts.length) {
            break;
         }

         enterCounts[level] = this.getInt("enterNum" + level, 0);
      }

      // The stored daily keys start at 1, so index 0 is loaded from "enterNumDaily1".
      this.dailyEnterCounts = new int[DailyLevelData.instance.levelCount];
      for(int level = 0; level < DailyLevelData.instance.levelCount; ++level) {
         this.dailyEnterCounts[level] = this.getInt("enterNumDaily" + (level + 1), 0);
      }

      this.selectHitCounts = new int[SelectHitLevelData.instance.levelCount];
      for(int level = 0; level < SelectHitLevelData.instance.levelCount; ++level) {
         this.selectHitCounts[level] = this.getInt("enterNumSelectHit" + (level + 1), 0);
      }

      this.dragCueTutorial = this.getInt("tutorial_drag_cue", 0);
      this.dragPowerTutorial = this.getInt("tutorial_drag_power", 0);
      this.ballInTutorial = this.getInt("tutorial_ball_in", 0);
      this.achievementTutorial = this.getInt("tutorial_achievement", 0);
   }

   public static void init() {
      ProgressStats.instance = new ProgressStats();
   }

   /**
    * The stored flag makes this fire once per saved store. A second call finds 1 and logs nothing.
    * The same holds for the two markers below.
    */
   public void markBallInTutorial() {
      if(this.ballInTutorial == 0) {
         this.ballInTutorial = 1;
         this.putInt("tutorial_ball_in", 1);
         this.flush();
         PoolGame.getInstance().screenManager.analytics.logEvent("Tutorial", "tutorial_ball_in", "tutorial_ball_in");
      }
   }

   public void markDragCueTutorial() {
      if(this.dragCueTutorial == 0) {
         this.dragCueTutorial = 1;
         this.putInt("tutorial_drag_cue", 1);
         this.flush();
         PoolGame.getInstance().screenManager.analytics.logEvent("Tutorial", "tutorial_drag_cue", "tutorial_drag_cue");
      }
   }

   public void markDragPowerTutorial() {
      if(this.dragPowerTutorial == 0) {
         this.dragPowerTutorial = 1;
         this.putInt("tutorial_drag_power", 1);
         this.flush();
         PoolGame.getInstance().screenManager.analytics.logEvent("Tutorial", "tutorial_drag_power", "tutorial_drag_power");
      }
   }

   /**
    * Takes a one-based level. For example, level 3 uses index 2 and key "enterNumDaily3". A level
    * below 1 or above levelCount throws ArrayIndexOutOfBoundsException.
    */
   public void logDailyEnter(int level) {
      int index = level - 1;
      int[] counts = this.dailyEnterCounts;
      int previous = counts[index];
      counts[index] = previous + 1;
      this.putInt("enterNumDaily" + level, counts[index]);
      this.flush();
      if(previous == 0) {
         this.tutorialShown = true;
         return;
      }

      this.tutorialShown = false;
   }

   /**
    * Returns the current firstEnterFlag, which a caller can hand to logLevelExitResult so the
    * result event uses the same category.
    */
   public boolean logLevelExit(int level) {
      if(this.firstEnterFlag) {
         PoolGame.getInstance().screenManager.analytics.logEvent("levelExit_FirstPlay", "complete", "" + (level + 1));
         return true;
      }

      PoolGame.getInstance().screenManager.analytics.logEvent("levelExit_NotFirstPlay", "complete", "" + (level + 1));
      return false;
   }

   /**
    * Maps the flag to the exit category, then lets logLevelSucceed choose the event from the
    * rating.
    */
   public void logLevelExitResult(boolean firstPlay, int rating) {
      String category = firstPlay ? "levelExit_FirstPlay" : "levelExit_NotFirstPlay";
      this.logLevelSucceed(rating, category);
   }

   public void logLevelFail(int level) {
      if(this.firstEnterFlag) {
         PoolGame.getInstance().screenManager.analytics.logEvent("levelStart_FirstPlay", "fail", "" + (level + 1));
         return;
      }

      PoolGame.getInstance().screenManager.analytics.logEvent("levelStart_NotFirstPlay", "fail", "" + (level + 1));
   }

   public void logLevelProp(int level) {
      if(this.firstEnterFlag) {
         PoolGame.getInstance().screenManager.analytics.logEvent("levelStart_FirstPlay", "prop", "" + (level + 1));
         return;
      }

      PoolGame.getInstance().screenManager.analytics.logEvent("levelStart_NotFirstPlay", "prop", "" + (level + 1));
   }

   /**
    * Clearing the flag after logging means the next exit, fail or prop event for this attempt is
    * logged as not-first-play.
    */
   public void logLevelRetry(int level) {
      if(this.firstEnterFlag) {
         PoolGame.getInstance().screenManager.analytics.logEvent("levelStart_FirstPlay", "retry", "" + (level + 1));
      }
      else {
         PoolGame.getInstance().screenManager.analytics.logEvent("levelStart_NotFirstPlay", "retry", "" + (level + 1));
      }

      this.firstEnterFlag = false;
   }

   // The rating (1..4) picks the event; the label is the current level number.
   public void logLevelSucceed(int rating, String category) {
      // The label uses PoolGame's levelIndex plus one, not a passed level. Any rating other than 1
      // to 4 logs nothing.
      if(rating == 4) {
         PoolGame.getInstance().screenManager.analytics.logEvent(category, "succeed_SSS", "" + (PoolGame.getInstance().levelIndex + 1));
         return;
      }

      if(rating == 3) {
         PoolGame.getInstance().screenManager.analytics.logEvent(category, "succeed_S", "" + (PoolGame.getInstance().levelIndex + 1));
         return;
      }

      if(rating == 2) {
         PoolGame.getInstance().screenManager.analytics.logEvent(category, "succeed_A", "" + (PoolGame.getInstance().levelIndex + 1));
         return;
      }

      if(rating == 1) {
         PoolGame.getInstance().screenManager.analytics.logEvent(category, "succeed_B", "" + (PoolGame.getInstance().levelIndex + 1));
      }
   }

   /**
    * A zero entry in firstEnterByLevel means the level has never been entered. The first call
    * stores 1 for it and logs "show" under the first-play category. Later calls log under the
    * not-first-play category.
    */
   public void logLevelStart(int level) {
      if(this.firstEnterByLevel[level] == 0) {
         this.firstEnterByLevel[level] = 1;
         this.putInt("firstEnter" + level, 1);
         this.flush();
         this.firstEnterFlag = true;
         PoolGame.getInstance().screenManager.analytics.logEvent("levelStart_FirstPlay", "show", "" + (level + 1));
      }
      else {
         this.firstEnterFlag = false;
         PoolGame.getInstance().screenManager.analytics.logEvent("levelStart_NotFirstPlay", "show", "" + (level + 1));
      }

      int[] counts = this.enterCountByLevel;
      // The count rises on every entry, first or not, and is saved under "enterNum" followed by
      // the zero-based level.
      ++counts[level];
      this.putInt("enterNum" + level, counts[level]);
      this.flush();
   }

   /**
    * Same one-based indexing as logDailyEnter. Level 1 updates index 0 and key
    * "enterNumSelectHit1".
    */
   public void logSelectHit(int level) {
      int index = level - 1;
      int[] counts = this.selectHitCounts;
      int previous = counts[index];
      counts[index] = previous + 1;
      this.putInt("enterNumSelectHit" + level, counts[index]);
      this.flush();
      if(previous == 0) {
         this.firstExitFlag = true;
         return;
      }

      this.firstExitFlag = false;
   }

   public void onLevelComplete(int level) {
   }

   public void onLevelExtra(int level) {
   }

   public void onLevelPause(int level) {
   }

   public void onLevelResume(int level) {
   }

   public void onLevelSkip(int level) {
   }

   public void onLevelRetryReset(int level) {
   }

   public void onLevelReward(int level) {
   }
}
