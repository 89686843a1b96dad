package game.scene;

import app.panel.ClubPanel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

/**
 * Base for layers that have a ClubPanel owner; create always returns a new GameLayer.
 */
public abstract class BaseLayer extends Group implements Disposable {

    /** 创建 BaseLayer 实例的简写方法 */
    public static BaseLayer create() {
        return new scene.GameLayer();
    }

    /** 所属面板 */
    public ClubPanel owner;
    public float yOffset;

    public abstract void update(float delta);
}
