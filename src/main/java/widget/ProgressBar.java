package widget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Shows a fraction (0 to 1) of a fill image: the image keeps its left part, cut to that fraction of
 * its full width, and its picture is cut the same way rather than squeezed. The full width of an
 * image is its width when the bar first takes it.
 */
public class ProgressBar {
    /**
     * The fill image being cut.
     */
    public Image bar;
    /**
     * The fraction last set.
     */
    public float percent;

    private final ObjectMap<Image, Float> fullWidths = new ObjectMap<Image, Float>();
    private final ObjectMap<Image, TextureRegion> fullRegions = new ObjectMap<Image, TextureRegion>();

    public ProgressBar(Image image) {
        setImage(image);
    }

    /**
     * Makes image the fill image, cut to the current fraction.
     */
    public void setImage(Image image) {
        bar = image;
        if (!fullWidths.containsKey(image)) {
            fullWidths.put(image, image.getWidth());
            if (image.getDrawable() instanceof TextureRegionDrawable) {
                TextureRegion region = ((TextureRegionDrawable) image.getDrawable()).getRegion();
                fullRegions.put(image, new TextureRegion(region));
                image.setDrawable(new TextureRegionDrawable(new TextureRegion(region)));
            }
        }
        setPercent(percent);
    }

    public void setTarget(Image image) {
        setImage(image);
    }

    public void setPercent(float value) {
        percent = value;
        float shown = MathUtils.clamp(value, 0f, 1f);
        bar.setWidth(fullWidths.get(bar) * shown);
        TextureRegion full = fullRegions.get(bar);
        if (full != null) {
            ((TextureRegionDrawable) bar.getDrawable()).getRegion().setRegion(full, 0, 0,
                    Math.round(full.getRegionWidth() * shown), full.getRegionHeight());
        }
    }

    public void setProgress(float value) {
        setPercent(value);
    }

    public float getValue() {
        return percent;
    }
}
