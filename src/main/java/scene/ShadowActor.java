package scene;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Quaternion;

import actors.BallActor;

/**
 * The ball inside a ShadowGroup: drawn as a BallActor, with its colour multiplied by tint (x, y,
 * z, w = red, green, blue, alpha). elevation is the one the group was made with.
 */
public class ShadowActor extends BallActor {
    public final int elevation;
    public final Quaternion tint = new Quaternion(1f, 1f, 1f, 1f);

    public ShadowActor(Texture texture, int elevation) {
        super(texture);
        this.elevation = elevation;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        body.setColor(tint.x, tint.y, tint.z, tint.w);
        super.draw(batch, parentAlpha);
    }
}
