/*
 * Abstract unlock view; its factory builds a StickUnlockView, and subclasses implement onFinish to
 * close.
 */
package aim;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

public abstract class UnlockView extends Group implements Disposable {
    public static UnlockView create(int index, Runnable onClose) {
        return new StickUnlockView(index, onClose);
    }

    public abstract void onFinish();
}
