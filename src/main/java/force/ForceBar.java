package force;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;

/**
 * The shot-power fill: the size of its texture (kdemo/yellow.png, the same picture as the layout's
 * force_front it stands in for), of which it shows the top value units, from the top edge down.
 */
public class ForceBar extends Actor implements Disposable {
    private final Texture texture;
    private float value;

    public ForceBar() {
        texture = new Texture(Gdx.files.internal("kdemo/yellow.png"));
        setSize(texture.getWidth(), texture.getHeight());
        // A picture only: touches go through to force_back, which the HUD listens on.
        setTouchable(Touchable.disabled);
    }

    /**
     * Sets the length of the fill, in world units from the top edge.
     */
    public void setValue(float length) {
        value = length;
    }

    public void setLength(float length) {
        setValue(length);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(texture, getX(), getY() + getHeight() - value, getWidth(), value,
                0, 0, texture.getWidth(), (int) (value * texture.getHeight() / getHeight()), false, false);
        batch.setColor(Color.WHITE);
    }

    @Override
    public void dispose() {
        texture.dispose();
    }
}
