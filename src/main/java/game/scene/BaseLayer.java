package game.scene;

import app.panel.ClubPanel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.k_2;

/**
 * Base for layers that have a ClubPanel owner; create always returns a new DefaultLayer.
 */
public abstract class BaseLayer extends Group implements k_2 {

    /** 创建 BaseLayer 实例的简写方法 */
    public static BaseLayer create() {
        return new DefaultLayer();
    }

    /** 所属面板 */
    public ClubPanel owner;
    public float elapsedTime;

    public abstract void update(float delta);
}
