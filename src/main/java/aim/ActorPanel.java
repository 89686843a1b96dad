package aim;

import com.badlogic.gdx.scenes.scene2d.Group;

import app.panel.ClubPanel;

public abstract class ActorPanel extends Group implements com.badlogic.gdx.utils.k_2 {
    public ClubPanel content;

    /**
     * The factory always returns a BallLevel.
     */
    public static ActorPanel create() {
        return new BallLevel();
    }

    /**
     * The default does nothing; subclasses override it.
     */
    public void tick(float delta) {
    }
}
