package aim;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

public abstract class SizedGroup extends Group implements Disposable {
    /**
     * x and y are passed to the WinView constructor unchanged.
     */
    public static SizedGroup create(int x, int y) {
        return new WinView(x, y);
    }
}
