package level;

import com.garrevio.club.pool.PoolGameBase;

/**
 * The level being played, as the stats calls of the dialogs report it.
 */
public class LevelData {
    public int getCurrentLevel() {
        return PoolGameBase.getGame().levelIndex;
    }
}
