/*
 * Easing curve that maps time to progress along a cubic Bezier from (0,0) to (1,1) with two given
 * control points. setControlPoints fills samples with nine (x,y) pairs, and apply() interpolates
 * linearly between them. The no-argument constructor leaves every sample at zero until
 * setControlPoints is called.
 */
package com.garrevio.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

public class BezierInterpolation extends Interpolation{
	/**
	 * Even indexes hold x and odd indexes hold y, for curve parameters 0.1 through 0.9 in order.
	 */
	public final float[] samples = new float[19];
    
    BezierInterpolation () { }
    
    /**
     * Creates an interpolation for a Bezier curve with the given control points, which are represented as
     * x1, y1, x2, y2 in that order.
     */
    public BezierInterpolation (float c1x, float c1y, float c2x, float c2y) {
        this();
        setControlPoints(c1x, c1y, c2x, c2y);
    }
    
    @Override
    public float apply (float t) {
        // t outside [0,1] is clamped. The search expects the x samples to rise with the index, so
        // the first x >= t brackets t.
        t = MathUtils.clamp(t,0,1);
        float[] samples = this.samples;
        for (int i = 0; i < 18; i += 2) {
            float x = samples[i];
            if (x >= t) {
                // Before the first sample the segment starts at (0,0); for example, a first sample
                // of (0.2,0.3) and t=0.1 give 0.15.
                if (i == 0) return t * samples[i + 1] / x;
                float prevX = samples[i - 2];
                float prevY = samples[i - 1];
                return prevY + (t - prevX) * (samples[i + 1] - prevY) / (x - prevX);
            }
        }
        // A t beyond the ninth sample is interpolated toward the end point (1,1).
        float prevX = samples[16];
        float prevY = samples[17];
        return prevY + (t - prevX) * (1 - prevY) / (1 - prevX);
    }
    
    /**
     * Samples the curve at 9 evenly spaced steps using forward differences.
     */
    public void setControlPoints (float p1x, float p1y, float p2x, float p2y) {
        // Forward differencing with a step of 0.1: the first x works out to 0.243*p1x + 0.027*p2x
        // + 0.001, which is the curve at parameter 0.1. Each loop pass adds the first, second and
        // third differences to reach the next tenth.
        float tmpx       = (-p1x * 2 + p2x) * 0.03f;
        float tmpy       = (-p1y * 2 + p2y) * 0.03f;
        float dddx       = ((p1x - p2x) * 3 + 1) * 0.006f;
        float dddy       = ((p1y - p2y) * 3 + 1) * 0.006f;
        float x          = p1x * 0.3f + tmpx + dddx * 0.16666667f;
        float[] samples = this.samples;
        float ddx        = tmpx * 2 + dddx;
        float ddy        = tmpy * 2 + dddy;
        float dy         = p1y * 0.3f + tmpy + 0.16666667f * dddy;
        float dx         = x;
        float y          = dy;
        
        for (int i = 0; i < 18; i+=2) {
            samples[i]       = x;
            samples[i+1]     = y;
            
            dx      += ddx;
            dy      += ddy;
            ddx     += dddx;
            ddy     += dddy;
            x       += dx;
            y       += dy;
        }
    }
}
