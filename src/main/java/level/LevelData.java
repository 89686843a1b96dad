package level;

import app.calendar2.DayCellView;

import com.garrevio.club.pool.PoolGame;

/**
 * The level being played, as the stats calls of the screens and dialogs report it: the chosen daily level
 * while a day is chosen, else the campaign level.
 */
public class LevelData {
    public int getCurrentLevel() {
        DayCellView day = PoolGame.getInstance().dailyDay;
        return day != null ? day.getLevel() : PoolGame.getInstance().levelIndex;
    }
}
