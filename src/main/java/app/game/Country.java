package app.game;

/**
 * One country of the level map: its name and how many levels it holds.
 */
public class Country {
    public final int levelCount;
    private final String name;

    public Country(int levelCount, String name) {
        this.levelCount = levelCount;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The file name of the country's menu background, e.g. "united_states" for "UNITED STATES".
     */
    public String getImageName() {
        return name.toLowerCase().replace(' ', '_');
    }
}
