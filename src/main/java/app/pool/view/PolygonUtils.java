/*
 * Point-in-polygon test by even-odd ray crossing, over edges stored as separate end-point pairs.
 */
package app.pool.view;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.math.Vector2;

public class PolygonUtils
{
    // The polygon is given as consecutive pairs of edge end points.
    public static boolean isPointInPolygon(Array<Vector2> polygon, Vector2 point) 
    { 
        boolean result = false;

        for (int i = 0; i < polygon.size; i += 2)
        {
            // An edge counts when it straddles point.y and crosses right of point.x. Horizontal
            // edges never straddle, so the division never sees zero.
            if (((polygon.get(i+0).y > point.y) != (polygon.get(i+1).y > point.y)) &&
                 (point.x < (polygon.get(i+1).x - polygon.get(i+0).x) * (point.y - polygon.get(i+0).y) /
                 (polygon.get(i+1).y - polygon.get(i+0).y) + polygon.get(i+0).x))
                result = !result;
        }

        return result;
    }
}
