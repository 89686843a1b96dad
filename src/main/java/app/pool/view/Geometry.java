/*
 * Static 2D helpers. One finds a point's distance to a segment by projecting the point onto the
 * segment's line and clamping to the ends; the other intersects two segments using cross products,
 * and intersectVectors is a Vector2 form of it.
 */
package app.pool.view;

import com.badlogic.gdx.math.Vector2;

public class Geometry
{

    
    /**
     * Distance from the point (x, y) to the segment (x1, y1)-(x2, y2).
     */
    public static float distanceToSegment(float x, float y, float x1, float y1, float x2, float y2) 
    {
        float c = x2 - x1;
        float a = x - x1;
        float d = y2 - y1;
        float b = y - y1;

        float dot = c * a + d * b;
        double distance;

        // A dot of zero or less means the projection falls at or before (x1, y1), so that end is
        // the nearest point; a zero-length segment gives dot 0 and lands here, which avoids
        // dividing by its length.
        if (dot <= 0) {
            distance = Math.sqrt(a * a + b * b);
        } else {
            float length = c * c + d * d;
            // A dot of at least the squared length means the projection falls at or past (x2, y2).
            if (dot >= length) {
                float dx = x - x2;
                float dy = y - y2;
                distance = Math.sqrt(dx * dx + dy * dy);
            } else {
                // Segment (0,0)-(10,0) and point (4,3): dot 40, length 100, parameter 0.4, foot
                // (4,0), distance 3.
                float parameter = dot / length;
                float dx = x - (x1 + c * parameter);
                float dy = y1 + d * parameter - y;
                distance = Math.sqrt(dx * dx + dy * dy);
            }
        }

        return (float) distance;
    }
    
    
    
    /**
     * Intersects the segment a with the segment b; on a hit the point is stored in intersection.
     */
    public static boolean intersectSegments(float ax1, float ay1, float ax2, float ay2, float bx1, float by1, float bx2, float by2, Vector2 intersection)
    {
        float adx = ax2 - ax1;
        float ady = ay2 - ay1;
        float bdx = bx2 - bx1;
        float bdy = by2 - by1;

        float s;

        // Find the denominator
        float denom = adx * bdy - bdx * ady;
        
        // On this path, overlapping collinear segments also report no hit, and intersection is
        // left unchanged.
        if (denom == 0) return false; // parallel or collinear

        boolean positive = denom > 0;

        float dx = ax1 - bx1;
        float dy = ay1 - by1;

        float cross1 = adx * dy - ady * dx;
        // cross1 divided by denom is the fraction along b, and cross2 divided by denom is the
        // fraction along a; the sign tests reject fractions below 0.
        if (positive ? cross1 < 0 : cross1 > 0) return false;

        float cross2 = bdx * dy - bdy * dx;
        if (positive ? cross2 < 0 : cross2 > 0) return false;
        
        // Rejects fractions above 1; a fraction of exactly 0 or 1 passes, so touching endpoints
        // count as hits.
        if (Math.abs(cross1) > Math.abs(denom) || Math.abs(cross2) > Math.abs(denom)) return false; // not at the segments

        s = bdx * dy - bdy * dx;
        // For a (0,0)-(2,2) and b (0,2)-(2,0): denom -8, cross2 -4, s 0.5, giving the point (1,1).
        s /= denom;

        intersection.x = ax1 + adx * s;
        intersection.y = ay1 + s * ady;

        return true;
    }
    
    /**
     * Treats a to b as the first segment and c to d as the second; only intersection is written,
     * and only on a hit.
     */
    public static boolean intersectVectors(Vector2 a, Vector2 b, Vector2 c, Vector2 d, Vector2 intersection)
    {
    	return intersectSegments(a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y, intersection);
    }
}
