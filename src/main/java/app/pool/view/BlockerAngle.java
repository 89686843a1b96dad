/*
 * Stores the PoolBlocker components of four entities and computes, once at construction, the
 * cosine between the first blocker's direction from (x1, y1) to (x0, y0) and the second's from
 * (x0, y0) to (x1, y1); it is not recomputed if the blockers change.
 */
package app.pool.view;

import com.garrevio.club.pool.component.PoolBlocker;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;

public class BlockerAngle
{
    public float cosine;
    public PoolBlocker first, second, third, fourth;
    
    public BlockerAngle(Entity one, Entity two, Entity three, Entity four)
    { 
        first = one.getComponent(PoolBlocker.class);
        second = two.getComponent(PoolBlocker.class);
        third = three.getComponent(PoolBlocker.class);
        fourth = four.getComponent(PoolBlocker.class);
        
        getCosineAngle();
    }
    
    // cosine of the angle between the first two blockers
    private void getCosineAngle()
    {
        Vector2 v1 = new Vector2(first.x0 - first.x1, first.y0 - first.y1);
        Vector2 v2 = new Vector2(second.x1 - second.x0, second.y1 - second.y0);
        
        // Dot product over the product of lengths: v1 (1, 0) and v2 (0, 2) give 0 / 2 = 0, and a
        // zero-length blocker gives 0 / 0, which is NaN.
        cosine = (v2.x * v1.x + v1.y * v2.y) / (float)(Math.sqrt(Math.pow(v1.x,2) + Math.pow(v1.y,2)) * Math.sqrt(Math.pow(v2.x,2) + Math.pow(v2.y,2)));
    }
}
