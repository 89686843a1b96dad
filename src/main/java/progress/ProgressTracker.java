package progress;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * A row of STEPS dots under the loading bar; each loading step lights the next dot.
 */
public class ProgressTracker extends Group {
    public static final int STEPS = 10;
    private static final float DOT_SIZE = 12f;
    private static final float DOT_GAP = 12f;
    private static final float DIM_ALPHA = 0.3f;

    private static Texture dotTexture;

    private final Image[] dots = new Image[STEPS];
    private int lit;

    public ProgressTracker() {
        if (dotTexture == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(1f, 1f, 1f, 1f);
            pixmap.fill();
            dotTexture = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
        }
        for (int i = 0; i < STEPS; i++) {
            dots[i] = new Image(dotTexture);
            dots[i].setSize(DOT_SIZE, DOT_SIZE);
            dots[i].setPosition(i * (DOT_SIZE + DOT_GAP), 0);
            dots[i].getColor().a = DIM_ALPHA;
            addActor(dots[i]);
        }
        setSize(STEPS * (DOT_SIZE + DOT_GAP) - DOT_GAP, DOT_SIZE);
    }

    /**
     * Number of dots lit, 0 to STEPS.
     */
    public float getProgress() {
        return lit;
    }

    /**
     * Lights dot loadIndex when it is not past target, and returns the next index to light.
     */
    public int advance(int loadIndex, int target) {
        if (loadIndex > target) return loadIndex;
        if (loadIndex < STEPS) {
            dots[loadIndex].addAction(Actions.alpha(1f, 0.1f));
            lit = loadIndex + 1;
        }
        return loadIndex + 1;
    }
}
