/*
 * A Sound proxy counts play calls, and an AssetManager subclass registers it as already loaded
 * under the click path, so lookups find it without reading a file. With sound off, three play
 * routes must give no plays; with sound on, one call gives exactly one.
 */
package audio;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import java.lang.reflect.Proxy;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With sound off, no sound effect plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {

    @After
    public void tearDown() {
        // Puts the static audio state back so later tests start with sound on and no asset
        // manager.
        AudioManager.setup(true, true);
        AudioManager.assets = null;
    }

    @Test
    public void nothingPlaysWithSoundOff() {
        int[] plays = {0};
        Sound click = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(),
                new Class<?>[] {Sound.class}, (proxy, method, args) -> {
                    if (method.getName().equals("play")) plays[0]++;
                    // Sound.play returns a primitive long, and a proxy returning null there throws
                    // NullPointerException, so 1L is returned.
                    return method.getReturnType() == long.class ? 1L : null;
                });
        // A loaded click sound (addAsset is how a subclass puts a ready asset in).
        AssetManager assets = new AssetManager() {
            {
                addAsset("sounds/Ball_Click.ogg", Sound.class, click);
            }
        };
        AudioManager.assets = assets;

        // The first setup argument is the sound-effects switch this test turns off.
        AudioManager.setup(false, true);
        AudioManager.instance.play("sounds/Ball_Click.ogg");
        AudioManager.player.playSound("sounds/Ball_Click.ogg");
        AudioManager.sounds.playWithVolume("sounds/Ball_Click.ogg", 0.5f);
        assertEquals(0, plays[0]);

        AudioManager.setup(true, true);
        AudioManager.soundPlayer.play("sounds/Ball_Click.ogg");
        // Exactly one play, so sound on lets a single call through once.
        assertEquals(1, plays[0]);
    }
}
