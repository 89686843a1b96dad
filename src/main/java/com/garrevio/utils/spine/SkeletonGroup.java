package com.garrevio.utils.spine;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * A group holding one skeleton actor at its origin, so the skeleton moves, scales, rotates and
 * fades with the group.
 */
public class SkeletonGroup extends Group {
    public final SkeletonActor2 actor2;

    public SkeletonGroup(SkeletonRenderer renderer, SkeletonData data) {
        actor2 = new SkeletonActor2(renderer, data);
        addActor(actor2);
    }
}
