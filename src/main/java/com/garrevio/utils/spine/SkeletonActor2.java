package com.garrevio.utils.spine;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;

/**
 * An actor that plays one skeleton of the given data: it advances the animation state each act and
 * draws the skeleton at its position, scaled by its scale and faded by its alpha.
 */
public class SkeletonActor2 extends SkeletonActor {
    public Skeleton skeleton;
    public AnimationState state;

    public SkeletonActor2(SkeletonRenderer renderer, SkeletonData data) {
        super(renderer, new Skeleton(data), new AnimationState(new AnimationStateData(data)));
        skeleton = getSkeleton();
        state = getAnimationState();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        skeleton.setScale(getScaleX(), getScaleY());
        super.draw(batch, parentAlpha * getColor().a);
    }
}
