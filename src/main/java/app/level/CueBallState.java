package app.level;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;

/**
 * Where one ball starts: its position on the table, its number (the balls/<number>.png it shows), its spin and,
 * in SELECTHIT levels, whether it is a target ball that gets a ghost in the HUD. The position and
 * rotation are kept as given, not copied.
 */
public class CueBallState {
    public Vector2 position;
    public int number;
    public boolean hasCopy;
    public Quaternion rotation;

    public CueBallState(Vector2 position, int number) {
        this(position, number, false, new Quaternion());
    }

    public CueBallState(Vector2 position, int number, boolean hasCopy) {
        this(position, number, hasCopy, new Quaternion());
    }

    public CueBallState(Vector2 position, int number, Quaternion rotation) {
        this(position, number, false, rotation);
    }

    public CueBallState(Vector2 position, int number, boolean hasCopy, Quaternion rotation) {
        this.position = position;
        this.number = number;
        this.hasCopy = hasCopy;
        this.rotation = rotation;
    }
}
