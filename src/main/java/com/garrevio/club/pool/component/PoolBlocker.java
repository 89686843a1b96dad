package com.garrevio.club.pool.component;

import com.badlogic.ashley.core.Component;

/**
 * A cushion segment from (x0, y0) to (x1, y1) in table coordinates. The segments of a table run
 * counter-clockwise around it, so the table lies on the left of each one.
 */
public class PoolBlocker implements Component {
    public float x0, y0, x1, y1;

    public PoolBlocker(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }
}
