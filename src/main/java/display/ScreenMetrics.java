package display;

import app.config.ScreenConfig;

import com.badlogic.gdx.Gdx;

/**
 * Sizes of the screen in world units. The design area (720x1280, swapped in landscape) is fitted
 * into the screen and the world is extended along the longer side, as the stages' viewport
 * (ScalingStage) does it. The design area spans (0,0) to (design width, design height) and the
 * extra world lies in equal margins of getOffsetX() and getOffsetY() on either side of it. Values
 * follow the current screen size.
 */
public class ScreenMetrics {
    private static ScreenMetrics instance;

    private final float designWidth;
    private final float designHeight;

    public ScreenMetrics(float designWidth, float designHeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
    }

    /**
     * Replaces the shared metrics with ones for this design size.
     */
    public static ScreenMetrics setup(float designWidth, float designHeight) {
        instance = new ScreenMetrics(designWidth, designHeight);
        return instance;
    }

    public static ScreenMetrics get() {
        return instance;
    }

    public static ScreenMetrics current() {
        return get();
    }

    public static ScreenMetrics getInstance() {
        return get();
    }

    public static ScreenMetrics metrics() {
        return get();
    }

    public static ScreenMetrics getViewport() {
        return get();
    }

    // Design size.

    public float getScreenWidth() {
        return designWidth;
    }

    public float getScreenHeight() {
        return designHeight;
    }

    // World (visible) size.

    public float getWidth() {
        return Math.max(designWidth, designHeight * Gdx.graphics.getWidth() / Gdx.graphics.getHeight());
    }

    public float getHeight() {
        return Math.max(designHeight, designWidth * Gdx.graphics.getHeight() / Gdx.graphics.getWidth());
    }

    public float getViewWidth() {
        return getWidth();
    }

    public float getViewHeight() {
        return getHeight();
    }

    public float getWorldWidth() {
        return getWidth();
    }

    public float getWorldHeight() {
        return getHeight();
    }

    public float width() {
        return getWidth();
    }

    public float height() {
        return getHeight();
    }

    // Margins around the design area.

    public float getOffsetX() {
        return (getWidth() - designWidth) / 2;
    }

    public float getOffsetY() {
        return (getHeight() - designHeight) / 2;
    }

    public float offsetX() {
        return getOffsetX();
    }

    public float offsetY() {
        return getOffsetY();
    }

    public float getOffset() {
        return getOffsetX();
    }

    public float getLeftMargin() {
        return getOffsetX();
    }

    public float getColumnOffset() {
        return getOffsetX();
    }

    public float getRowOffset() {
        return getOffsetY();
    }

    public float getBottomInset() {
        return getOffsetY();
    }

    public float getExtraWidth() {
        return getWidth() - designWidth;
    }

    public float getExtraHeight() {
        return getHeight() - designHeight;
    }

    /**
     * Height of the status bar at the top, in world units (ScreenConfig.offset).
     */
    public float getTopHeight() {
        return ScreenConfig.offset;
    }

    // Scales and ratios of the world to the design area.

    public float getWidthRatio() {
        return getWidth() / designWidth;
    }

    public float getHeightRatio() {
        return getHeight() / designHeight;
    }

    public float getScaleX() {
        return getWidthRatio();
    }

    public float getBackgroundScaleX() {
        return getWidthRatio();
    }

    public float getBackgroundScaleY() {
        return getHeightRatio();
    }

    /**
     * The scale at which a design-sized picture covers the whole world.
     */
    public float getFillScale() {
        return Math.max(getWidthRatio(), getHeightRatio());
    }

    public float getScale() {
        return getFillScale();
    }

    public float scale() {
        return getFillScale();
    }

    public float getRatio() {
        return getFillScale();
    }

    public float getAspectRatio() {
        return getFillScale();
    }

    public float getBackgroundScale() {
        return getFillScale();
    }

    public float getBaseScale() {
        return getFillScale();
    }

    /**
     * The scale at which a design-sized picture fits inside the world (1 here, as the world is
     * never smaller than the design area).
     */
    public float getFitScale() {
        return Math.min(getWidthRatio(), getHeightRatio());
    }

    public float getUiScale() {
        return getFitScale();
    }

    public float getScaleRatio() {
        return getFitScale();
    }
}
