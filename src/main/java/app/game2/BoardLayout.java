/*
 * Loads board points for a table from a text asset, two points per line, each moved by fixed
 * offsets into table coordinates. A table with no asset gets an empty list.
 */
package app.game2;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.files.FileHandle;

public class BoardLayout {
    public Array<Vector2> points;

    public BoardLayout(String tableName) {
        // Only the text before the first underscore picks the file, so "pool_blue" reads
        // boardraw/pool.txt.
        String baseName = tableName.split("_")[0];
        this.points = new Array<Vector2>();
        FileHandle fileHandle = Gdx.files.internal("boardraw/" + baseName + ".txt");
        if (fileHandle.exists()) {
            String[] lines = fileHandle.readString().split("\n");

            // each line holds two points, shifted into table coordinates
            for (String line : lines) {
                String[] parts = line.split(",");
                // The offsets are added to the raw values: a line "0,0,10,20" gives the points
                // (1435, 805) and (1445, 825).
                float xLeft = 1435.0F + Float.parseFloat(parts[0]);
                float yLeft = 536.0F + 269.0F + Float.parseFloat(parts[1]);
                float xRight = 1435.0F + Float.parseFloat(parts[2]);
                float yRight = 536.0F + 269.0F + Float.parseFloat(parts[3]);
                this.points.add(new Vector2(xLeft, yLeft));
                this.points.add(new Vector2(xRight, yRight));
            }
        }
    }
}
