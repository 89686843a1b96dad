package app.game2;

import app.save.NamedSaveData;
import audio.AudioManager;

/**
 * The player's settings and inventory, saved in the "PGConfig" preferences: the sound and music
 * switches, the selected cue, the counts of the extend-aim and free-move props, and the one-time
 * star shift flag. Every change is written at once.
 */
public class CueCatalog extends NamedSaveData {
    public static CueCatalog instance;
    public static CueCatalog settings;
    public static CueCatalog stock;
    public static CueCatalog propItem;

    public boolean soundEnabled;
    public boolean musicEnabled;
    public int extendCount;
    public int moveCount;
    /**
     * Starts true, so the star shift in LevelProgress runs once; it then clears it.
     */
    public boolean shiftStars;
    private int selectedCue;

    public CueCatalog() {
        super("PGConfig");
        soundEnabled = getBoolean("sound", true);
        musicEnabled = getBoolean("music", true);
        selectedCue = getInteger("cue", 0);
        extendCount = getInteger("extendProp", 0);
        moveCount = getInteger("moveProp", 0);
        shiftStars = getBoolean("shiftStars", true);
    }

    public static void init() {
        instance = new CueCatalog();
        settings = instance;
        stock = instance;
        propItem = instance;
    }

    public void setSoundEnabled(boolean on) {
        soundEnabled = on;
        putBoolean("sound", on);
        flush();
        AudioManager.setup(soundEnabled, musicEnabled);
    }

    public void setSoundOn(boolean on) {
        setSoundEnabled(on);
    }

    public void setMusicEnabled(boolean on) {
        musicEnabled = on;
        putBoolean("music", on);
        flush();
        AudioManager.setup(soundEnabled, musicEnabled);
    }

    public void setMusicOn(boolean on) {
        setMusicEnabled(on);
    }

    /**
     * index is the stick's row in StickDataTable (its id).
     */
    public void selectCue(int index) {
        selectedCue = index;
        putInteger("cue", index);
        flush();
    }

    public void select(int index) {
        selectCue(index);
    }

    public int getSelectedCue() {
        return selectedCue;
    }

    public int getSelectedStickId() {
        return getSelectedCue();
    }

    public int getCurrentCue() {
        return getSelectedCue();
    }

    public int getSkinIndex() {
        return getSelectedCue();
    }

    public void grantFreeExtend() {
        extendCount++;
        putInteger("extendProp", extendCount);
        flush();
    }

    public void grantFreeMove() {
        moveCount++;
        putInteger("moveProp", moveCount);
        flush();
    }

    public void useExtend() {
        extendCount--;
        putInteger("extendProp", extendCount);
        flush();
    }

    public void consume() {
        useExtend();
    }

    public void useMove() {
        moveCount--;
        putInteger("moveProp", moveCount);
        flush();
    }

    public void setShiftStars(boolean shift) {
        shiftStars = shift;
        putBoolean("shiftStars", shift);
        flush();
    }
}
