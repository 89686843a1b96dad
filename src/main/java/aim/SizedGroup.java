package aim;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

public abstract class SizedGroup extends Group implements Disposable {
    /**
     * starCount and comboCount are passed to the WinView constructor unchanged.
     */
    public static SizedGroup create(int starCount, int comboCount) {
        return new WinView(starCount, comboCount);
    }
}
