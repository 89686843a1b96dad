/*
 * Holds select-hit level settings: per-level names, scores and thresholds read from a CSV asset,
 * plus unlock progress, display flags and a one-time free move kept in one named save. init builds
 * the single shared instance. Each setter updates its field, writes the key and saves at once.
 * LevelProgress.instance and CueCatalog.instance must exist before init, because the constructor
 * may use either one.
 */
package app.game2;

import com.badlogic.gdx.utils.Array;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.frame.CalendarUtil;
import com.badlogic.gdx.Gdx;
import app.save.NamedSaveData;

public class SelectHitLevelData extends NamedSaveData {
    private String csvPath = "data1/LevelsSelectHit.csv";
    public String levelKeyPrefix;
    public final int levelCount;
    public int freeMoveCount;
    public int[] scores;
    public int[] thresholds;
    public Array<String> levelNames;
    public int unlockedCount;
    public int showAchieve;
    public static SelectHitLevelData instance;
    public boolean showActivePoint;

    public SelectHitLevelData() {
        super("PGSelectHitLevel");
        // The current date as year, month and day joined by dashes, as built by CalendarUtil.
        levelKeyPrefix = CalendarUtil.currentYear() + "-" + CalendarUtil.currentMonth() + "-" + CalendarUtil.currentDay();
        // Line endings are unified first, so files saved with CRLF or CR still split into one row
        // per line. The header row makes levelCount one less than the row count.
        String[] lines = Gdx.files.internal(csvPath).readString().replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");
        levelCount = lines.length - 1;
        levelNames = new Array<String>();
        scores = new int[levelCount];
        thresholds = new int[levelCount];

        // first line is the CSV header
        for (int i = 1; i < lines.length; i++) {
            String[] parts = lines[i].split(",");
            levelNames.add(parts[0]);
            scores[i - 1] = Integer.valueOf(parts[1]);
            thresholds[i - 1] = Integer.valueOf(parts[2]);
        }

        // A fresh save starts with one unlocked level.
        unlockedCount = readInt("nunlock", 1);
        showAchieve = readInt("showAchieve", 0);
        showActivePoint = readBoolean("showActivePoint", true);

        // Once more levels are unlocked than exist, both pending flags on LevelProgress are
        // cleared.
        if (unlockedCount > levelCount) {
            LevelProgress.instance.finishHintPending = false;
            LevelProgress.instance.eventRedDotPending = false;
        }

        freeMoveCount = readInt("freeMoveProp", 0);
        boolean addFreeMove = readBoolean("addFreeMove", false);
        // grant the free move only once
        if (freeMoveCount == 0 && !addFreeMove) {
            CueCatalog.instance.grantFreeMove();
            writeBoolean("addFreeMove", true);
            save();
        }
    }

    public static void init() {
        instance = new SelectHitLevelData();
    }

    /**
     * Every unlock change goes through here, so the field and the stored nunlock value stay equal.
     */
    private void unlockUpTo(int count) {
        unlockedCount = count;
        writeInt("nunlock", unlockedCount);
        save();
    }

    public void useFreeMove() {
        freeMoveCount = 1;
        writeInt("freeMoveProp", 1);
        save();
    }

    public void setShowAchieve(int value) {
        showAchieve = value;
        writeInt("showAchieve", value);
        save();
    }

    public void setShowActivePoint(boolean show) {
        showActivePoint = show;
        writeBoolean("showActivePoint", show);
        save();
    }

    /**
     * Unlocking level id n opens at least n + 1 levels: id 4 gives 5, and the count never goes
     * down. PoolGame gets the same count.
     */
    public void unlockLevel(int levelId) {
        unlockUpTo(Math.max(unlockedCount, levelId + 1));
        PoolGame.getInstance().stageCount = unlockedCount;
    }
}
