package app.calendar2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

public abstract class DayCell extends Group implements Disposable {

    /**
     * Always returns a DailyWinScreen built with the given mode.
     */
    public static DayCell create(int mode) {
        return new DailyWinScreen(mode);
    }
}
