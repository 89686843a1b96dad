package app.calendar2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

public abstract class DayCell extends Group implements Disposable {

    /**
     * Always returns a DailyWinScreen built with the given combo count.
     */
    public static DayCell create(int comboHits) {
        return new DailyWinScreen(comboHits);
    }
}
