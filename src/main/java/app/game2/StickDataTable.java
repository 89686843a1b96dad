/*
 * Loads the stick table from a CSV asset into two parallel arrays, where entries[i] and links[i]
 * come from the same data row. init builds the single shared instance, and loading happens in the
 * constructor. A fixed defaultLinks array sits alongside it, with every link after the first set
 * to sort by unlockSeq.
 */
package app.game2;

import com.badlogic.gdx.Gdx;

public class StickDataTable {
    public StickDataEntry[] entries;
    public StickDataLink[] links;
    public static StickDataTable instance;
    /**
     * Index 0 is an all-zero placeholder. After it, each link's unlockSeq equals its index, from 1
     * to 43, while showSeq and the ids follow another order.
     */
    public static StickDataLink[] defaultLinks = new StickDataLink[]{
            new StickDataLink(),
            new StickDataLink(16, 2, 1, 200, 1),
            new StickDataLink(61, 22, 2, 200, 1),
            new StickDataLink(33, 19, 3, 350, 1),
            new StickDataLink(17, 3, 4, 250, 1),
            new StickDataLink(26, 12, 5, 480, 1),
            new StickDataLink(40, 23, 6, 480, 1),
            new StickDataLink(18, 4, 7, 250, 1),
            new StickDataLink(27, 13, 8, 480, 1),
            new StickDataLink(39, 24, 9, 480, 1),
            new StickDataLink(19, 5, 10, 250, 1),
            new StickDataLink(28, 14, 11, 480, 1),
            new StickDataLink(57, 25, 12, 480, 1),
            new StickDataLink(20, 6, 13, 250, 1),
            new StickDataLink(29, 15, 14, 480, 1),
            new StickDataLink(60, 26, 15, 480, 1),
            new StickDataLink(21, 7, 16, 250, 1),
            new StickDataLink(30, 16, 17, 480, 1),
            new StickDataLink(44, 27, 18, 480, 1),
            new StickDataLink(22, 8, 19, 250, 1),
            new StickDataLink(31, 17, 20, 480, 1),
            new StickDataLink(59, 28, 21, 480, 1),
            new StickDataLink(23, 9, 22, 250, 1),
            new StickDataLink(32, 18, 23, 480, 1),
            new StickDataLink(42, 29, 24, 480, 1),
            new StickDataLink(24, 10, 25, 250, 1),
            new StickDataLink(34, 20, 26, 480, 1),
            new StickDataLink(47, 30, 27, 480, 1),
            new StickDataLink(25, 11, 28, 250, 1),
            new StickDataLink(35, 21, 29, 480, 1),
            new StickDataLink(45, 31, 30, 480, 1),
            new StickDataLink(38, 32, 31, 480, 1),
            new StickDataLink(53, 33, 32, 480, 1),
            new StickDataLink(48, 34, 33, 480, 1),
            new StickDataLink(37, 35, 34, 480, 1),
            new StickDataLink(54, 36, 35, 480, 1),
            new StickDataLink(41, 37, 36, 480, 1),
            new StickDataLink(55, 38, 37, 480, 1),
            new StickDataLink(49, 39, 38, 480, 1),
            new StickDataLink(50, 40, 39, 480, 1),
            new StickDataLink(46, 41, 40, 480, 1),
            new StickDataLink(58, 42, 41, 480, 1),
            new StickDataLink(36, 43, 42, 480, 1),
            new StickDataLink(52, 44, 43, 480, 1)
    };

    public StickDataTable() {
        loadStickData();
    }

    public static void init() {
        instance = new StickDataTable();
    }

    private void loadStickData() {
        String content = Gdx.files.internal("stickdata/stickData.csv").readString();
        content = content.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
        String[] lines = content.split("\n");
        // Both arrays are sized to the row count minus the two header rows. String.split drops
        // trailing empty strings, so a final newline adds no row. A blank line inside the file,
        // however, would throw when parts[1] is read.
        this.entries = new StickDataEntry[lines.length - 2];
        this.links = new StickDataLink[lines.length - 2];
        int index = 0;

        // the first two lines are headers
        for (int i = 2; i < lines.length; i++) {
            String line = lines[i];
            String[] parts = line.split(",");

            // "*" marks an empty cell
            for (int j = 0; j < parts.length; j++) {
                if (parts[j].equals("*")) {
                    // A null cell is fine for the string columns 2 to 5. In any numeric column,
                    // Integer.valueOf throws NumberFormatException on it.
                    parts[j] = null;
                }
            }

            this.entries[index] = new StickDataEntry(
                    Integer.valueOf(parts[1]), parts[2], parts[3], parts[4], parts[5],
                    Integer.valueOf(parts[6]), Integer.valueOf(parts[7])
            );
            // Column 0 is the link id, separate from the entry id in column 1. Columns 8, 9 and 10
            // map to showSeq, unlockSeq and exp in that order. A sortType of 1 makes these links
            // compare by unlockSeq.
            this.links[index] = new StickDataLink(
                    Integer.valueOf(parts[0]), Integer.valueOf(parts[8]),
                    Integer.valueOf(parts[9]), Integer.valueOf(parts[10]), 1
            );
            index++;
        }
    }
}
