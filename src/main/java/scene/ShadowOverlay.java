/*
 * A ShadowGroup that also keeps the elevation it was built with in a public field.
 */
package scene;

import com.badlogic.gdx.graphics.Texture;

public class ShadowOverlay extends ShadowGroup {

    public int elevation;

    public ShadowOverlay(Texture tex, int pEle) {
        super(tex, pEle);
        this.elevation = pEle;
    }
}
