/*
 * Abstract disposable HUD group holding the shared club panel and the vertical layout offset;
 * create always returns a GameView.
 */
package app.effect;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

import app.panel.ClubPanel;

public abstract class GameViewBase extends Group implements Disposable {
	public ClubPanel clubPanel;
	public float yOffset;

	public static GameViewBase create() {
		return new GameView();
	}

	public abstract void scrollAimTexture(float deltaX);
}
