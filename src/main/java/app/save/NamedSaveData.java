/*
 * Wraps a libGDX Preferences store of the given name so subclasses can read and write typed values
 * by key, with a default returned when a key is absent. Each put changes only the in-memory copy.
 * flush, or save, which calls it, writes the changes out, so callers that must persist a change
 * call it after their puts. The int and boolean readers and writers have aliases that forward to a
 * single method.
 */
package app.save;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Saved values in the libGDX Preferences of the given name. Writes stay in memory until flush().
 */
public class NamedSaveData {
    protected final Preferences prefs;

    /**
     * Calls Gdx.app, so build instances only after the application has started.
     */
    public NamedSaveData(String name) {
        prefs = Gdx.app.getPreferences(name);
    }

    public int getInteger(String key, int defValue) {
        return prefs.getInteger(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return getInteger(key, defValue);
    }

    public int readInt(String key, int defValue) {
        return getInteger(key, defValue);
    }

    public void putInteger(String key, int value) {
        prefs.putInteger(key, value);
    }

    public void putInt(String key, int value) {
        putInteger(key, value);
    }

    public void writeInt(String key, int value) {
        putInteger(key, value);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.putString(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public boolean readBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    public void writeBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * Writes every pending put at once. Without it, changes are lost if the app ends before a
     * later flush.
     */
    public void flush() {
        prefs.flush();
    }

    public void save() {
        flush();
    }
}
