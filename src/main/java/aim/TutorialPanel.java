/*
 * Loads the tutorial layout synchronously and adds it as a child, exposing the built group as
 * layoutGroup so callers can reach its actors. dispose unloads the layout from the primary asset
 * manager, and the disposed flag keeps repeated calls from unloading it twice.
 */
package aim;

import app.config.GameAssets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

public class TutorialPanel extends Group implements Disposable {

    private final String layoutPath = "ccs/game/tutorial.json";

    public final Group layoutGroup;

    public TutorialPanel() {

        GameAssets.getPrimaryManager().load(layoutPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        GameAssets.getPrimaryManager().finishLoading();
        ManagerUIEditor ui = (ManagerUIEditor) GameAssets.getPrimaryManager().get(layoutPath);

        layoutGroup = (Group) ui.createGroup();
        this.addActor(layoutGroup);
    }

    @Override
    public void dispose() {
        if (loaded && !disposed) {
            disposed = true;
            GameAssets.getPrimaryManager().unload(layoutPath);
        }
    }

    boolean loaded = true;
    boolean disposed = false;

}
