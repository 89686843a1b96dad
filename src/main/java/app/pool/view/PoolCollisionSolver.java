/*
 * Ray-cast geometry for the aiming guide. computeCueBounce casts from cuePos through aimPos
 * against non-white balls, holes and blockers. When the nearest hit is a ball, it derives the
 * struck ball's direction and the cue's deflected endpoint, then trims both with findNearestHit.
 * computeAimPoints casts the same kind of ray against holes and blockers only. Every test reduces
 * to circleIntersections or Geometry.intersectVectors, and each blocker is tested as two lines
 * offset to either side plus a circle at each end.
 */
package app.pool.view;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.club.pool.component.PoolBlocker;
import com.garrevio.club.pool.component.PoolHole;
import com.garrevio.club.pool.component.WhiteComponent;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;

/**
 * Ray casts for the aiming guide. Every query keeps the nearest hit by distance from the ray
 * start. Comparisons are strict, so on equal distances the object tested first wins. Results are
 * written into the caller's Vector2 arguments.
 */
public class PoolCollisionSolver
{
    // Intersections of the segment p1-p2 with the circle around cp (cr is the squared radius); returns their count.
    private static int circleIntersections(Vector2 p1, Vector2 p2, Vector2 cp, double cr, Vector2 res1, Vector2 res2)
    {
        // lenghtP is the segment length, and dividing by it makes vectorP a unit direction, so the
        // t values below are distances from p1 in world units.
        float lenghtP = (float)Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
        Vector2 vectorP = new Vector2();
        vectorP.x = (p2.x - p1.x) / lenghtP;
        vectorP.y = (p2.y - p1.y) / lenghtP;

        Vector2 vectorC = new Vector2();
        vectorC.x = cp.x - p1.x;
        vectorC.y = cp.y - p1.y;
        // tc is the distance along the segment to the point nearest the circle centre, that is the
        // projection of cp minus p1 onto the unit direction.
        float tc = vectorP.x * vectorC.x + vectorP.y * vectorC.y;

        // disc is cr minus the squared perpendicular distance from cp to the line, which is the
        // squared half-chord; below zero the line misses the circle. Example: p1 (0,0), p2 (10,0),
        // cp (5,0), cr 4 give tc 5 and disc 4 - 25 + 25 = 4.
        double disc = cr - (vectorC.x * vectorC.x + vectorC.y * vectorC.y) + tc * tc;
        if (disc < 0.0)
            return 0;
        float discRoot = (float)Math.sqrt(disc);

        int res = 0;
        // t1 <= t2 because discRoot is non-negative, so the entry point is tested first, and each
        // root is kept only within the segment, with 1e-6 slack at both ends. In the example, root
        // 2 gives t1 3 and t2 7, both kept, so res1 is (3,0), res2 is (7,0) and the count is 2.
        float t1 = tc - discRoot;
        if ((t1 > -1e-06F) && (t1 - lenghtP < 1e-06F))
        {
            res1.x = (p1.x + vectorP.x * t1);
            res1.y = (p1.y + vectorP.y * t1);
            res += 1;
        }
        float t2 = tc + discRoot;
        if (!(t2 <= -1e-06F) && !(t2 - lenghtP >= 1e-06F))
        {
            // When the entry root fell outside the segment, the exit root goes into res1, so res1
            // always holds the nearer valid point and res2 is written only when both roots are
            // valid.
            if (res == 0)
            {
                res1.x = (p1.x + vectorP.x * t2);
                res1.y = (p1.y + vectorP.y * t2);
            }
            else
            {
                res2.x = (p1.x + vectorP.x * t2);
                res2.y = (p1.y + vectorP.y * t2);
            }
            res += 1;
        }
        return res;
    }

    public static void computeCueBounce(ArrayMap<PoolBall, Entity> entityMap, Array<PoolBall> balls, Array<PoolBlocker> blockers, Array<PoolHole> holes, Vector2 cuePos, Vector2 aimPos, Vector2 cueContactPos, Vector2 ballContactPos, Vector2 cueBouncePos)
    {
        // Far end of the cast: aimPos plus 4000 times the cue-to-aim offset, so the segment from
        // cuePos acts as a long ray for any non-zero offset.
        Vector2 rayPos = new Vector2(aimPos).sub(cuePos).scl(4000.0F);
        rayPos.add(aimPos);
        // collides ends true only if the overall nearest hit is a ball; any nearer hole or blocker
        // found later resets it to false.
        boolean collides = false;
        PoolBall curCollidedBall = null;
        float dist = Float.MAX_VALUE;
        for (int i = 0; i < balls.size; i++)
        {
            PoolBall curBall = balls.get(i);
            // White balls are skipped. entityMap must hold an entry for every ball, since
            // getComponent is called on the lookup result without a null check.
            WhiteComponent wc = (WhiteComponent)entityMap.get(curBall).getComponent(WhiteComponent.class);
            if (wc != null)
                continue;

            Vector2 res1 = new Vector2();
            Vector2 res2 = new Vector2();
            Vector2 ballPos = new Vector2(curBall.x, curBall.y);
            // Testing against radius 2 × rad finds where the centres of the moving ball and
            // curBall are two radii apart, which is the moving centre's contact position when both
            // balls share that radius.
            int n = circleIntersections(cuePos, rayPos, ballPos, (curBall.rad * 2.0F) * (curBall.rad * 2.0F), res1, res2);
            if (n >= 1)
            {
                // sub turns res1 into an offset from cuePos in place to measure the distance. It
                // is added back only when the hit wins, because the stored point must be absolute.
                float curDist = res1.sub(cuePos).len();
                if (curDist < dist)
                {
                    res1.add(cuePos);
                    cueContactPos.set(res1);
                    dist = curDist;
                    collides = true;
                    // ballContactPos becomes a far point on the line from the contact position
                    // through curBall's centre, extended by 4000 times that offset: the direction
                    // the struck ball is driven.
                    ballPos.sub(res1).scl(4000.0F).add(res1);
                    ballContactPos.set(ballPos);
                    curCollidedBall = curBall;
                }
            }
            if (n >= 2)
            {
                float curDist = res2.sub(cuePos).len();
                if (curDist < dist)
                {
                    res2.add(cuePos);
                    cueContactPos.set(res2);
                    dist = curDist;
                    collides = true;
                    ballPos.sub(res2).scl(4000.0F).add(res2);
                    ballContactPos.set(ballPos);
                    curCollidedBall = curBall;
                }
            }
        }

        for (PoolHole hole : holes)
        {
            Vector2 res1 = new Vector2();
            Vector2 res2 = new Vector2();
            Vector2 holePos = new Vector2(hole.x, hole.y);
            // Holes use their own radius, not doubled, so a hit is where the moving centre enters
            // the hole circle. A nearer hole clears collides and ends the path there.
            int n = circleIntersections(cuePos, rayPos, holePos, hole.rad * hole.rad, res1, res2);
            if (n >= 1)
            {
                float curDist = res1.sub(cuePos).len();
                if (curDist < dist)
                {
                    res1.add(cuePos);
                    cueContactPos.set(res1);
                    dist = curDist;
                    collides = false;
                    ballContactPos.set(res1);
                    cueBouncePos.set(res1);
                }
            }
            if (n >= 2)
            {
                float curDist = res2.sub(cuePos).len();
                if (curDist < dist)
                {
                    res2.add(cuePos);
                    cueContactPos.set(res2);
                    dist = curDist;
                    collides = false;
                    ballContactPos.set(res2);
                }
            }
        }

        for (PoolBlocker blocker : blockers)
        {
            Vector2 res1 = new Vector2();
            Vector2 pp0 = new Vector2(blocker.x0, blocker.y0);
            Vector2 pp1 = new Vector2(blocker.x1, blocker.y1);
            // marginVector is perpendicular to the blocker, being the end-to-end difference
            // rotated 90 degrees, and its length is 47.15 times the blocker's length. Adding and
            // subtracting it gives the two offset lines tested below.
            Vector2 marginVector = new Vector2(pp0).sub(pp1).rotate(90.0F).scl(47.15F);
            // After a true return, res1 is read as the crossing point, and the same sub-then-add
            // steps as for balls measure its distance and restore it.
            if (Geometry.intersectVectors(cuePos, rayPos, new Vector2(pp0).add(marginVector), new Vector2(pp1).add(marginVector), res1))
            {
                float curDist = res1.sub(cuePos).len();
                if (curDist < dist)
                {
                    res1.add(cuePos);
                    cueContactPos.set(res1);
                    dist = curDist;
                    collides = false;
                    ballContactPos.set(res1);
                }
            }
            if (Geometry.intersectVectors(cuePos, rayPos, new Vector2(pp0).sub(marginVector), new Vector2(pp1).sub(marginVector), res1))
            {
                float curDist = res1.sub(cuePos).len();
                if (curDist < dist)
                {
                    res1.add(cuePos);
                    cueContactPos.set(res1);
                    dist = curDist;
                    collides = false;
                    ballContactPos.set(res1);
                }
            }
            Vector2 res2 = new Vector2();
            Vector2 res3 = new Vector2();
            // 2223.12255859375 is 47.15 squared, so each blocker end is also tested as a circle of
            // radius 47.15 around that end point.
            int n = circleIntersections(cuePos, rayPos, new Vector2(blocker.x0, blocker.y0), 2223.12255859375, res2, res3);
            if (n >= 1)
            {
                float curDist = res2.sub(cuePos).len();
                if (curDist < dist)
                {
                    res2.add(cuePos);
                    cueContactPos.set(res2);
                    dist = curDist;
                    collides = false;
                    ballContactPos.set(res2);
                }
            }
            if (n >= 2)
            {
                float curDist = res3.sub(cuePos).len();
                if (curDist < dist)
                {
                    res3.add(cuePos);
                    cueContactPos.set(res3);
                    dist = curDist;
                    collides = false;
                    ballContactPos.set(res3);
                }
            }
            Vector2 res4 = new Vector2();
            Vector2 res5 = new Vector2();
            n = circleIntersections(cuePos, rayPos, new Vector2(blocker.x1, blocker.y1), 2223.12255859375, res4, res5);
            if (n >= 1)
            {
                float curDist = res4.sub(cuePos).len();
                if (curDist < dist)
                {
                    res4.add(cuePos);
                    cueContactPos.set(res4);
                    dist = curDist;
                    collides = false;
                    ballContactPos.set(res4);
                }
            }
            if (n >= 2)
            {
                float curDist = res5.sub(cuePos).len();
                if (curDist < dist)
                {
                    res5.add(cuePos);
                    cueContactPos.set(res5);
                    dist = curDist;
                    collides = false;
                    ballContactPos.set(res5);
                }
            }
        }
        // Only a ball hit gets a bounce. cueBall is the travel vector to contact and ballPath is
        // the struck ball's direction, both scaled by 400. cueNew scales ballPath by their dot
        // product over 400, and what remains of cueBall after subtracting cueNew is added to
        // cueContactPos to give cueBouncePos.
        if (collides)
        {
            Vector2 cueBall = new Vector2(cueContactPos).sub(cuePos).scl(400.0F);
            Vector2 ballPath = new Vector2(ballContactPos).sub(cueContactPos).scl(400.0F);
            Vector2 cueNew = new Vector2(ballPath).scl(cueBall.dot(ballPath) / 400.0F);
            cueBall.sub(cueNew);
            cueBouncePos.set(cueContactPos).add(cueBall);

            float af = 94.3F;
            // Both calls trim their endpoint in place. The first shortens ballContactPos along the
            // struck ball's path and ignores that ball. The second shortens cueBouncePos against
            // holes and blockers only, with af 0 so its segment starts at cueContactPos.
            findNearestHit(balls, blockers, holes, cueContactPos, ballContactPos, af, curCollidedBall, true);
            findNearestHit(balls, blockers, holes, cueContactPos, cueBouncePos, 0.0F, null, false);
        }
        else
        {
            // With no ball hit there is no deflection, so the bounce collapses onto the contact
            // point. If nothing at all was hit, cueContactPos keeps whatever value the caller
            // passed in.
            cueBouncePos.set(cueContactPos);
        }
    }

    /**
     * Shortens endpos to the nearest hit on the segment from cpos to endpos, where cpos is
     * startPos + af × (endpos − startPos), so af 0 starts at startPos. Because endpos is both the
     * segment end and the result, each accepted hit shortens the segment for every later test, so
     * later objects can only register before the current hit. Balls are tested only when findballs
     * is true, and excludefromball is skipped by reference identity.
     */
    private static void findNearestHit(Array<PoolBall> balls, Array<PoolBlocker> blockers, Array<PoolHole> holes, Vector2 startPos, Vector2 endpos, float af, PoolBall excludefromball, boolean findballs)
    {
        float dist = Float.MAX_VALUE;
        Vector2 cpos = new Vector2(endpos).sub(startPos).scl(af).add(startPos);
        if (findballs)
        {
            for (int i = 0; i < balls.size; i++) {
                PoolBall curBall = balls.get(i);
                if (curBall == excludefromball)
                {
                    continue;
                }
    
                Vector2 res1 = new Vector2();
                Vector2 res2 = new Vector2();
                Vector2 ballPos = new Vector2(curBall.x, curBall.y);
                int n = circleIntersections(cpos, endpos, ballPos, (curBall.rad * 2.0F) * (curBall.rad * 2.0F), res1, res2);
                if (n >= 1)
                {
                    float curDist = res1.sub(cpos).len();
                    if (curDist < dist)
                    {
                        res1.add(cpos);
                        endpos.set(res1);
                        dist = curDist;
                    }

                }

                if (n >= 2)
                {
                    float curDist = res2.sub(cpos).len();
                    if (curDist < dist)
                    {
                        res2.add(cpos);
                        endpos.set(res2);
                        dist = curDist;
                    }
                }
            }
        }

        for (int i = 0; i < holes.size; i++) {
            PoolHole hole = holes.get(i);
            Vector2 res1 = new Vector2();
            Vector2 res2 = new Vector2();
            Vector2 holePos = new Vector2(hole.x, hole.y);
            int n = circleIntersections(cpos, endpos, holePos, hole.rad * hole.rad, res1, res2);
            if (n >= 1)
            {
                float curDist = res1.sub(cpos).len();
                if (curDist < dist)
                {
                    res1.add(cpos);
                    endpos.set(res1);
                    dist = curDist;
                }
            }

            if (n >= 2)
            {
                float curDist = res2.sub(cpos).len();
                if (curDist < dist)
                {
                    res2.add(cpos);
                    endpos.set(res2);
                    dist = curDist;
                }
            }
        }

        for (PoolBlocker blocker : blockers) {
            Vector2 res1 = new Vector2();
            Vector2 pp0 = new Vector2(blocker.x0, blocker.y0);
            Vector2 pp1 = new Vector2(blocker.x1, blocker.y1);
            Vector2 marginVector = new Vector2(pp0).sub(pp1).rotate(90.0F).scl(47.15F);
            if (Geometry.intersectVectors(cpos, endpos, new Vector2(pp0).add(marginVector), new Vector2(pp1).add(marginVector), res1))
            {
                float curDist = res1.sub(cpos).len();
                if (curDist < dist)
                {
                    res1.add(cpos);
                    endpos.set(res1);
                    dist = curDist;
                }
            }
            if (Geometry.intersectVectors(cpos, endpos, new Vector2(pp0).sub(marginVector), new Vector2(pp1).sub(marginVector), res1))
            {
                float curDist = res1.sub(cpos).len();
                if (curDist < dist)
                {
                    res1.add(cpos);
                    endpos.set(res1);
                    dist = curDist;
                }
            }
            Vector2 res2 = new Vector2();
            Vector2 res3 = new Vector2();
            int n = circleIntersections(cpos, endpos, new Vector2(blocker.x0, blocker.y0), 2223.12255859375, res2, res3);
            if (n >= 1)
            {
                float curDist = res2.sub(cpos).len();
                if (curDist < dist)
                {
                    res2.add(cpos);
                    endpos.set(res2);
                    dist = curDist;
                }
            }

            if (n >= 2)
            {
                float curDist = res3.sub(cpos).len();
                if (curDist < dist)
                {
                    res3.add(cpos);
                    endpos.set(res3);
                    dist = curDist;
                }
            }
            Vector2 res4 = new Vector2();
            Vector2 res5 = new Vector2();
            n = circleIntersections(cpos, endpos, new Vector2(blocker.x1, blocker.y1), 2223.12255859375, res4, res5);
            if (n >= 1)
            {
                float curDist = res4.sub(cpos).len();
                if (curDist < dist)
                {
                    res4.add(cpos);
                    endpos.set(res4);
                    dist = curDist;
                }
            }
            if (n < 2)
                continue;

            float curDist = res5.sub(cpos).len();
            if (curDist < dist)
            {
                res5.add(cpos);
                endpos.set(res5);
            }
        }
    }

    /**
     * Writes into ballPos the nearest hole or blocker hit on the ray from cuePos through touchPos;
     * balls are not tested. ballPos keeps its passed value when nothing is hit.
     */
    public static void computeAimPoints(PoolBlocker selBlocker, Array<PoolBlocker> blockers, Array<PoolHole> holes, Vector2 cuePos, Vector2 touchPos, Vector2 ballPos)
    {
        Vector2 rayPos = new Vector2(touchPos).sub(cuePos).scl(4000.0F);
        rayPos.add(touchPos);

        float dist = Float.MAX_VALUE;
        for (PoolHole hole : holes) {
            Vector2 res1 = new Vector2();
            Vector2 res2 = new Vector2();
            Vector2 holePos = new Vector2(hole.x, hole.y);
            int n = circleIntersections(cuePos, rayPos, holePos, hole.rad * hole.rad, res1, res2);
            if (n >= 1)
            {
                float curDist = res1.sub(cuePos).len();
                if (curDist < dist)
                {
                    res1.add(cuePos);
                    ballPos.set(res1);
                    dist = curDist;
                }
            }

            if (n >= 2)
            {
                float curDist = res2.sub(cuePos).len();
                if (curDist < dist)
                {
                    res2.add(cuePos);
                    ballPos.set(res2);
                    dist = curDist;
                }
            }
        }

        for (PoolBlocker blocker : blockers) {
            // selBlocker, matched with equals, is excluded from the offset-line tests only. Its
            // end circles below are still tested like those of every other blocker.
            if (!blocker.equals(selBlocker))
            {
                Vector2 res1 = new Vector2();
                Vector2 pp0 = new Vector2(blocker.x0, blocker.y0);
                Vector2 pp1 = new Vector2(blocker.x1, blocker.y1);
                Vector2 marginVector = new Vector2(pp0).sub(pp1).rotate(90.0F).scl(47.15F);
                if (Geometry.intersectVectors(cuePos, rayPos, new Vector2(pp0).add(marginVector), new Vector2(pp1).add(marginVector), res1))
                {
                    float curDist = res1.sub(cuePos).len();
                    if (curDist < dist)
                    {
                        res1.add(cuePos);
                        ballPos.set(res1);
                        dist = curDist;
                    }
                }
                if (Geometry.intersectVectors(cuePos, rayPos, new Vector2(pp0).sub(marginVector), new Vector2(pp1).sub(marginVector), res1))
                {
                    float curDist = res1.sub(cuePos).len();
                    if (curDist < dist)
                    {
                        res1.add(cuePos);
                        ballPos.set(res1);
                        dist = curDist;
                    }
                }
            }
            Vector2 res2 = new Vector2();
            Vector2 res3 = new Vector2();
            int n = circleIntersections(cuePos, rayPos, new Vector2(blocker.x0, blocker.y0), 2223.12255859375, res2, res3);
            if (n >= 1)
            {
                float curDist = res2.sub(cuePos).len();
                if (curDist < dist)
                {
                    res2.add(cuePos);
                    ballPos.set(res2);
                    dist = curDist;
                }
            }

            if (n >= 2)
            {
                float curDist = res3.sub(cuePos).len();
                if (curDist < dist)
                {
                    res3.add(cuePos);
                    ballPos.set(res3);
                    dist = curDist;
                }
            }
            Vector2 res4 = new Vector2();
            Vector2 res5 = new Vector2();
            n = circleIntersections(cuePos, rayPos, new Vector2(blocker.x1, blocker.y1), 2223.12255859375, res4, res5);
            if (n >= 1)
            {
                float curDist = res4.sub(cuePos).len();
                if (curDist < dist)
                {
                    res4.add(cuePos);
                    ballPos.set(res4);
                    dist = curDist;
                }
            }
            if (n < 2)
                continue;

            float curDist = res5.sub(cuePos).len();
            if (curDist < dist)
            {
                res5.add(cuePos);
                ballPos.set(res5);
                dist = curDist;
            }
        }
    }
}
