/*
 * Static helpers that read or write a pool entity's components by looking them up on the Ashley
 * entity. Position lookup also accepts pocket entities, while every setter goes straight to the
 * PoolBall component.
 */
package app.pool.view;

import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.club.pool.component.PoolHole;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;

public class BallUtils {
    /**
     * PoolBall is checked first, so an entity carrying both components reports the ball position;
     * returns null when neither component is present.
     */
    public static Vector2 getBallPosition(Entity target) {
        PoolBall ball=(PoolBall)target.getComponent(PoolBall.class);
        if (ball!=null) return ball.getPosition();
        PoolHole hole=(PoolHole)target.getComponent(PoolHole.class);
        if (hole!=null) return hole.getPosition();
        return null;
    }

    /**
     * The setters below expect the entity to carry a PoolBall component and hand the argument to
     * it unchanged.
     */
    public static void setBallTransform(Entity target,Vector2 position) {
        PoolBall ball=(PoolBall)target.getComponent(PoolBall.class);
        ball.setTransform(position);
    }

    public static void setBallRoll(Entity target,float p) {
        PoolBall ball=(PoolBall)target.getComponent(PoolBall.class);
        ball.setRRoll(p);
    }
    public static void setBallRollVelocity(Entity target,Vector2 p) {
        PoolBall ball=(PoolBall)target.getComponent(PoolBall.class);
        ball.setRollVelocity(p);
    }
    public static void setBallVelocity(Entity target,Vector2 p) {
        PoolBall ball=(PoolBall)target.getComponent(PoolBall.class);
        ball.setVelocity(p);
    }
}
