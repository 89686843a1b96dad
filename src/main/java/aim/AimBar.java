package aim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The aim ruler: its pattern texture repeated along the actor's width, one texture pixel per
 * world unit, shifted right by offset (callers keep offset within one 32-unit tick).
 */
public class AimBar extends Actor {
    public float offset;
    private Texture pattern;

    public void setTexture(Texture texture) {
        pattern = texture;
    }

    public void setPattern(Texture texture) {
        setTexture(texture);
    }

    public void setRegion(Texture texture) {
        setTexture(texture);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        int textureWidth = pattern.getWidth();
        int srcX = ((-(int) offset) % textureWidth + textureWidth) % textureWidth;
        float drawn = 0;
        while (drawn < getWidth()) {
            float piece = Math.min(textureWidth - srcX, getWidth() - drawn);
            batch.draw(pattern, getX() + drawn, getY(), piece, getHeight(),
                    srcX, 0, (int) piece, pattern.getHeight(), false, false);
            drawn += piece;
            srcX = 0;
        }
        batch.setColor(Color.WHITE);
    }
}
