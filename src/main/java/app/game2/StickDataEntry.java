/*
 * Plain data holder for one stick row: an id, a name, three asset paths, and an effect type and
 * height, all set by the constructor.
 */
package app.game2;

public class StickDataEntry {
    public int id;
    public String name;
    public String path;
    public String aniPath;
    public String effPath;
    public int effType;
    public int effHeight;
    public int[] effectTimes;
    public int[] effectColors;
    public int[] effectSizes;

    public StickDataEntry(int id, String name, String path, String aniPath, String effPath, int effType, int effHeight) {
        // The three effect arrays always start as five zeros. The constructor takes no values for
        // them, and nothing here fills them.
        this.effectTimes = new int[5];
        this.effectColors = new int[5];
        this.effectSizes = new int[5];
        this.id = id;
        this.name = name;
        this.path = path;
        this.aniPath = aniPath;
        this.effPath = effPath;
        this.effType = effType;
        this.effHeight = effHeight;
    }

    @Override
    public String toString() {
        // Prints the label StickDataOne and leaves out the id and the effect arrays.
        return "StickDataOne{name='" + this.name + "', path='" + this.path + "', aniPath='" + this.aniPath + "', effPath='" + this.effPath + "', effType=" + this.effType + ", effHeight=" + this.effHeight + '}';
    }
}
