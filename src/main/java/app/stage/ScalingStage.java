package app.stage;

import display.ScreenMetrics;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * A stage on the design viewport of the given metrics: the design area is fitted into the screen,
 * the world extends along the longer side and the camera looks at the centre of the design area,
 * so the design area keeps the coordinates (0,0) to (design width, design height). The root group
 * takes the world size.
 */
public class ScalingStage extends Stage {
    private final ScreenMetrics metrics;

    public ScalingStage(ScreenMetrics metrics, Batch batch) {
        super(new ExtendViewport(metrics.getScreenWidth(), metrics.getScreenHeight()) {
            @Override
            public void update(int screenWidth, int screenHeight, boolean centerCamera) {
                super.update(screenWidth, screenHeight, false);
                getCamera().position.set(getMinWorldWidth() / 2, getMinWorldHeight() / 2, 0);
                getCamera().update();
            }
        }, batch);
        this.metrics = metrics;
        getRoot().setSize(getWidth(), getHeight());
    }

    /**
     * The scale at which a design-sized picture covers the whole screen.
     */
    public float getScale() {
        return metrics.getFillScale();
    }

    public float getFitScale() {
        return getScale();
    }
}
