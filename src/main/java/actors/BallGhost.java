package actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

/**
 * A numbered ball. On the table it casts a shadow (image) that moves away from the table centre
 * (1435, 805) as the ball does, like the intro's ShadowGroup. The same class is the ball's copy
 * in the SELECTHIT HUD, where the shadow is hidden and the copy is resized, faded out when its
 * ball drops, and reset on a retry.
 */
public class BallGhost extends BallActor {
    static Texture shadowTexture;

    public final int number;
    public final Image image;

    public BallGhost(Texture texture, int number) {
        super(texture);
        this.number = number;
        if (shadowTexture == null) {
            shadowTexture = new Texture(Gdx.files.internal("shadow.png"));
            shadowTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        image = new Image(shadowTexture);
        image.setColor(1f, 1f, 1f, 0.9f);
        image.setTouchable(Touchable.disabled);
        // added first, so the shadow draws beneath the ball
        addActorAt(0, image);
        refresh();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (image.isVisible()) {
            // the shadow's offset grows with the distance from the table centre: 600 to the right
            // moves it 600 * 47.15 / 3000 = 9.43 to the right
            float w = getWidth() * 0.5f;
            image.setPosition(w + (getX(Align.center) - 1435f) * w / 3000f,
                    getHeight() * 0.5f + (getY(Align.center) - 805f) * w / 3000f, Align.center);
        }
    }

    /**
     * Lays the shadow and the origin out again for the current size, the shadow in the middle.
     */
    public void refresh() {
        setOrigin(Align.center);
        body.setOrigin(Align.center);
        image.setSize(getWidth(), getHeight());
        image.setOrigin(Align.center);
        image.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
    }

    /**
     * Back to how it was before the shot: no running fade, fully opaque and visible.
     */
    public void reset() {
        clearActions();
        getColor().a = 1f;
        setVisible(true);
        refresh();
    }
}
