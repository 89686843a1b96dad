package com.garrevio.club.pool.frame;

import com.badlogic.gdx.math.Vector2;

public abstract class BezierCurve {
    /**
     * evaluate overwrites and returns this one shared Vector2, so a caller that keeps a result must
     * copy it before the next call.
     */
    protected Vector2 result = new Vector2();

    public static class QuadraticBezier extends BezierCurve {
        public Vector2 startPoint;
        public Vector2 controlPoint;
        public Vector2 endPoint;

        public QuadraticBezier(Vector2 startPoint, Vector2 controlPoint, Vector2 endPoint) {
            this.startPoint = startPoint;
            this.controlPoint = controlPoint;
            this.endPoint = endPoint;
        }

        public Vector2 evaluate(float t) {
            float invT = 1 - t;
            float invT2 = invT * invT;
            // Weights are (1-t)², 2t(1-t) and t², so t = 0.5 gives 0.25, 0.5 and 0.25, which
            // always add up to 1.
            float invTT = invT * 2 * t;
            float t2 = t * t;

            result.x = (invT2 * startPoint.x) + (invTT * controlPoint.x) + (t2 * endPoint.x);
            result.y = (invT2 * startPoint.y) + (invTT * controlPoint.y) + (t2 * endPoint.y);

            return result;
        }
    }
}
