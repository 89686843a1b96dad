package app.game2;

/**
 * One step of the campaign's board unlocks: the board id it unlocks (name, as
 * TableUiLoader.loadBoard takes it), the level count that ends it (endLevel), the levels it spans
 * (span) and the points it needs, 10 a level (total = target = span * 10).
 */
public class StageInfo {
    public final String name;
    public final int endLevel;
    public final int span;
    public final int total;
    public final int target;

    public StageInfo(String name, int endLevel, int span) {
        this.name = name;
        this.endLevel = endLevel;
        this.span = span;
        this.total = span * 10;
        this.target = total;
    }
}
