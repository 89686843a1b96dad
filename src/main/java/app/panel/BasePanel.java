/*
 * Base type for disposable popup panels; both factory methods build a PlayPanel, and createDefault
 * passes false so it animates in.
 */
package app.panel;

import com.badlogic.gdx.utils.Disposable;

public abstract class BasePanel extends PopupPanel implements Disposable {
    public BasePanel(boolean immediate) {
        super(immediate);
    }

    public static BasePanel createDefault() {
        return create(false);
    }

    public static BasePanel create(boolean immediate) {
        return new PlayPanel(immediate);
    }
}
