/*
 * Base group for tutorial overlays. It holds the guide asset path, the simple-mode flag, the
 * layout panel and a factory for the shot tutorial.
 */
package loading;

import aim.TutorialPanel;

import app.game3.GameController;

import com.badlogic.gdx.scenes.scene2d.Group;

public class TutorialGuide extends Group {
    /**
     * Skeleton that ShotTutorial queues, fetches and unloads.
     */
    public final String assetPath = "spine8/guide.json";
    public boolean simpleMode = false;

    public TutorialPanel guideLayout;

    /**
     * Always builds a ShotTutorial.
     */
    public static TutorialGuide create(GameController services, final TutorialScreen screen, Group boardGroup) {
        return new ShotTutorial(services, screen, boardGroup);
    }

    // Subclasses provide the implementation.
    public void dispose() {
        throw new NullPointerException();
    }
}
