package com.garrevio.club.pool.component;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * A pocket. (x, y) and rad are where a ball drops in; (edgeX, edgeY) is where the pocket is drawn on
 * the table view. The blockers and inner points are filled by LevelController once the board is
 * built, and the scores by the shot that ends in this pocket.
 */
public class PoolHole implements Component {
    public float x, y, rad;
    public float edgeX, edgeY;
    public int holeIndex;
    // [0] the pocket centre, [1..3] points 70 from it, away from the table
    public final Vector2[] interPointers = new Vector2[4];
    // the two jaw cushions of the mouth (the upper one ends at the pocket, the under one starts there)
    public final Array<PoolBlocker> onBlockers = new Array<>();
    // the cushions just outside the jaws
    public final Array<PoolBlocker> outBlockers = new Array<>();
    public int scoreAnimNum;
    public int whiteScore;
    public int goldScore;

    public PoolHole(float x, float y, float edgeX, float edgeY, float rad) {
        this.x = x;
        this.y = y;
        this.edgeX = edgeX;
        this.edgeY = edgeY;
        this.rad = rad;
    }

    /**
     * @return a new {x,y}, so changing it does not move the pocket
     */
    public Vector2 getPosition() {
        return new Vector2(x, y);
    }

    public void clearScore() {
        whiteScore = 0;
        goldScore = 0;
    }
}
