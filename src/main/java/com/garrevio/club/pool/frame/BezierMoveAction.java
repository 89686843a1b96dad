/*
 * Scene2d TemporalAction that moves its actor along a libGDX Bezier curve built from three or four
 * control points. A setBezier overload has to be called before the action runs, because update
 * reads the curve directly. The float overloads wrap their coordinates in new Vector2 objects and
 * delegate to the Vector2 overloads, which build the curve and store the alignment. Each update
 * evaluates the curve at the action's progress and places the actor with that alignment.
 */
package com.garrevio.club.pool.frame;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;

public class BezierMoveAction extends TemporalAction {
    /**
     * Output vector reused by every update call.
     */
    Vector2 tempPositon=new Vector2();
    private Bezier<Vector2> vector2Bezier;
    /**
     * Align flags for setPosition, so the chosen corner or the centre of the actor follows the
     * curve instead of its origin.
     */
    private int align;

    public void setBezier(float p0x, float p0y,
                          float p1x, float p1y,
                          float p2x, float p2y,
                          float p3x, float p3y) {
        // With no alignment argument, this ends up with the default alignment chosen by the
        // four-point Vector2 overload.
        setBezier(new Vector2(p0x, p0y), new Vector2(p1x, p1y),
                new Vector2(p2x, p2y), new Vector2(p3x, p3y));
    }

    @Override
    protected void update(float v) {
        // v is the action's progress from 0 to 1, and the point is written into a reused Vector2 so
        // no new one is made each frame.
        Vector2 position = this.vector2Bezier.valueAt(tempPositon, v);
        // valueAt writes into tempPositon and returns that same object, so this keeps the field
        // pointing at it.
        this.tempPositon=position;
        this.actor.setPosition(position.x, position.y, this.align);
    }

    public void setBezier(float p0x, float p0y,
                          float p1x, float p1y,
                          float p2x, float p2y,
                          float p3x, float p3y,
                          int align) {
        setBezier(new Vector2(p0x, p0y), new Vector2(p1x, p1y),
                new Vector2(p2x, p2y), new Vector2(p3x, p3y), align);
    }

    public void setBezier(float p0x, float p0y,
                          float p1x, float p1y,
                          float p2x, float p2y,
                          int align) {
        setBezier(new Vector2(p0x, p0y), new Vector2(p1x, p1y),
                new Vector2(p2x, p2y), align);
    }

    /**
     * @param align   will be used for actor.setPosition(x, y, align);
     */
    public void setBezier(Vector2 point_0, Vector2 point_1, Vector2 point_2, Vector2 point_3, int align) {
        vector2Bezier = new Bezier<>();
        vector2Bezier.set(new Vector2[]{point_0, point_1, point_2, point_3});
        this.align = align;
    }

    /**
     * @param align will be used for actor.setPosition(x, y, align);
     */
    public void setBezier(Vector2 point_0, Vector2 point_1, Vector2 point_2, int align) {
        vector2Bezier = new Bezier<>();
        // With three points the libGDX Bezier evaluates a quadratic curve, and with four a cubic
        // one.
        vector2Bezier.set(new Vector2[]{point_0, point_1, point_2});
        this.align = align;
    }

    public void setBezier(Vector2 point_0, Vector2 point_1, Vector2 point_2, Vector2 point_3) {
        // 12: bottom-left alignment
        setBezier(point_0, point_1, point_2, point_3, 12);
    }
}
