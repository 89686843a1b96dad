package app.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor that plays a particle effect at its position. With copy set it plays its own copy of
 * the effect, so one loaded effect can play in several places at once; otherwise it plays the
 * effect it is given. The effect starts when the actor is made.
 */
public class EffectActor extends Actor {
    /**
     * How many times faster than real time the effect runs.
     */
    public float speed = 1;
    private final ParticleEffect effect;

    public EffectActor(boolean copy, ParticleEffect effect) {
        this.effect = copy ? new ParticleEffect(effect) : effect;
        this.effect.start();
    }

    public EffectActor(ParticleEffect effect, boolean copy) {
        this(copy, effect);
    }

    public EffectActor(ParticleEffect effect) {
        this(false, effect);
    }

    public ParticleEffect getEffect() {
        return effect;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.setPosition(getX(), getY());
        effect.update(delta * speed);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }
}
