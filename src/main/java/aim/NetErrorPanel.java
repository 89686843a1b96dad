/*
 * Shows the netError layout as a non-touchable notice that waits one second, fades to transparent
 * over 0.3 seconds and then removes itself from its parent. The constructor loads the layout
 * synchronously. dispose unloads it, and the disposed flag stops a second unload; removing the
 * actor does not call dispose.
 */
package aim;

import app.config.GameAssets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

public class NetErrorPanel extends Group implements Disposable {

	private final String layoutPath = "ccs/menu/netError.json";

	public NetErrorPanel() {

		GameAssets.getPrimaryManager().load(layoutPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
		GameAssets.getPrimaryManager().finishLoading();
		ManagerUIEditor ui = (ManagerUIEditor) GameAssets.getPrimaryManager().get(layoutPath);

		final Group root = (Group) ui.createGroup();
		this.addActor(root);

		this.setTouchable(Touchable.disabled);

		this.addAction(Actions.sequence(Actions.delay(1f), Actions.alpha(0, 0.3f),
				Actions.removeActor()));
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
