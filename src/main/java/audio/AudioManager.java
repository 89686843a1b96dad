package audio;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Plays the sounds and the background music that GameAssets has loaded into its primary
 * AssetManager (sounds as Sound, the bgm as Music). Sound effects play only while sound is on,
 * the bgm only while music is on; a path that is not loaded plays nothing.
 */
public class AudioManager {
    public static final AudioManager instance = new AudioManager();
    public static final AudioManager player = instance;
    public static final AudioManager sounds = instance;
    public static final AudioManager soundPlayer = instance;

    /**
     * The primary AssetManager; GameAssets sets it when it builds that manager.
     */
    public static AssetManager assets;

    public boolean soundEnabled = true;
    public boolean musicEnabled = true;
    private String musicPath;

    /**
     * Applies the sound and music switches; turning music off pauses the bgm and turning it on
     * plays it again.
     */
    public static void setup(boolean sound, boolean music) {
        instance.soundEnabled = sound;
        instance.musicEnabled = music;
        instance.updateMusic();
    }

    public void play(String path) {
        playWithVolume(path, 1f);
    }

    public void playSound(String path) {
        play(path);
    }

    public void playWithVolume(String path, float volume) {
        if (!soundEnabled || !assets.isLoaded(path)) return;
        assets.get(path, Sound.class).play(volume);
    }

    public void stop(String path) {
        if (!assets.isLoaded(path)) return;
        assets.get(path, Sound.class).stop();
    }

    /**
     * Makes path the looping bgm; it plays while music is on and once it is loaded.
     */
    public void playMusic(String path) {
        musicPath = path;
        updateMusic();
    }

    private void updateMusic() {
        if (musicPath == null || !assets.isLoaded(musicPath)) return;
        Music music = assets.get(musicPath, Music.class);
        if (musicEnabled) {
            music.setLooping(true);
            music.play();
        } else {
            music.pause();
        }
    }
}
