/*
 * Abstract disposable scene2d group that holds a ClubPanel reference, a static factory that builds
 * a GameHud, and an empty per-frame tick hook.
 */
package aim;

import com.badlogic.gdx.scenes.scene2d.Group;

import app.panel.ClubPanel;

public abstract class ActorPanel extends Group implements com.badlogic.gdx.utils.Disposable {
    public ClubPanel content;

    /**
     * The factory always returns a GameHud.
     */
    public static ActorPanel create() {
        return new GameHud();
    }

    public void tick(float delta) {
    }
}
