/*
 * Builds the game's mid layer from a layout loaded synchronously through the shared asset manager.
 * It detaches the hand and life images from that layer and keeps them in fields so callers can
 * place them themselves. dispose unloads the layout at most once.
 */
package aim;

import app.config.GameAssets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

public class GameMidLayer implements Disposable {
    public Group layer;
    private String layoutPath = "ccs/game/gameMidLayer.json";
    boolean unloadable = true;
    boolean unloaded = false;
    public final Image lifeImage;
    public final Image handImage;

    public GameMidLayer() {
        GameAssets.getPrimaryManager().load(layoutPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        // Loading is completed here so that get on the next line finds the layout.
        GameAssets.getPrimaryManager().finishLoading();
        ManagerUIEditor editor = (ManagerUIEditor) GameAssets.getPrimaryManager().get(layoutPath);
        layer = editor.createGroup();
        handImage = (Image) layer.findActor("hand");
        // remove only detaches the image from the layer. The final fields still hold it for later
        // use.
        handImage.remove();
        lifeImage = (Image) layer.findActor("life");
        lifeImage.remove();
    }

    @Override
    public void dispose() {
        if (unloadable && !unloaded) {
            unloaded = true;
            GameAssets.getPrimaryManager().unload(layoutPath);
        }
    }
}
