package com.garrevio.club.pool.frame;

import j0.Point;

public abstract class BezierCurve {
    /**
     * evaluate overwrites and returns this one shared Point, so a caller that keeps a result must
     * copy it before the next call.
     */
    protected Point result = new Point();

    public static class QuadraticBezier extends BezierCurve {
        public Point startPoint;
        public Point controlPoint;
        public Point endPoint;

        public QuadraticBezier(Point startPoint, Point controlPoint, Point endPoint) {
            this.startPoint = startPoint;
            this.controlPoint = controlPoint;
            this.endPoint = endPoint;
        }

        public Point evaluate(float t) {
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
