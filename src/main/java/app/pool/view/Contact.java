package app.pool.view;

import geom.Point;

/**
 * Holds fields only; each starts null or 0 until a caller fills it.
 */
public class Contact
{
    public Point normal;
    public Point contactPoint;
    public Point center;
    public float radius;
}
