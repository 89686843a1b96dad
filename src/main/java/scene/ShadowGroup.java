/*
 * A 94.3-unit square group that draws a shared shadow image beneath a ShadowActor built from the
 * given texture and elevation. Each frame the shadow moves away from a fixed point in proportion
 * to the group's centre offset in parent coordinates. As a result, groups farther from that point
 * get more displaced shadows.
 */
package scene;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;


public class ShadowGroup extends Group {
    /**
     * Loaded once for the class and shared by every group; each constructor sets its filter again.
     */
    static Texture shadowTexture = new Texture("shadow.png");

    public Texture texture;
    static private final float nSize = 94.3f;
    public final Image shadowImage;
    public ShadowActor child;

    public ShadowGroup(Texture tex, int pEle) {
        this.texture = tex;
        setSize(nSize, nSize);
        
        shadowTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // 47.15 is half of 94.3, so the shadow starts centred. sd_w is that same half-size and
        // scales the shift.
        float sd_x = 47.15f, sd_y = 47.15f, sd_w = nSize * 0.5f;
        shadowImage = new Image(shadowTexture);
        shadowImage.setPosition(sd_x, sd_y, Align.center);
        shadowImage.setOrigin(Align.center);
        shadowImage.setScale(1f);
        shadowImage.setColor(1f, 1f, 1f, 0.9f);
        shadowImage.addAction(new Action() {
            @Override
            public boolean act(float pDelta) {
                // 阴影随本组在舞台上的位置偏移
                shadowImage.setPosition(
                        sd_x + (getX(Align.center) - 1435f) * sd_w / 3000f,
                        sd_y + (getY(Align.center) - 805f) * sd_w / 3000f,
                        Align.center
                );
                // Returning false keeps the action running, so the offset is recomputed every
                // frame. For example, a centre x of 4435 adds (4435 - 1435) * 47.15 / 3000 = 47.15
                // units to the right.
                return false;
            }
        });
        addActor(shadowImage);

        child = new ShadowActor(tex, pEle);
        child.setOrigin(Align.center);
        addActor(child);
    }

    public void setTint(float pR, float pG, float pB, float pA) {
        // Only the child's tint changes; the shadow keeps its own colour.
        child.tint.set(pR, pG, pB, pA);
    }
}
