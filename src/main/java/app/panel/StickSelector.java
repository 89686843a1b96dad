package app.panel;

/**
 * Base for cue selection popups; createItem always builds a ClubPanel.
 */
public abstract class StickSelector extends InstantPopupPanel implements com.badlogic.gdx.utils.Disposable {
	public boolean ready = false;

	public static StickSelector createItem(int stickType) {
		return new ClubPanel(stickType);
	}
}
