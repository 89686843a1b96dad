/*
 * Holds a contact's normal, point, center and radius; the three vectors start as null.
 */
package app.pool.view;

import com.badlogic.gdx.math.Vector2;

public class Contact
{
    public Vector2 normal;
    public Vector2 contactPoint;
    public Vector2 center;
    public float radius;
}
