/*
 * Checks that CueCatalog settings outlive a re-initialisation. Gdx.app is replaced by a dynamic
 * proxy whose getPreferences returns AndroidPreferences over Robolectric's SharedPreferences, so
 * every init reads and writes the same stored values. Settings are changed on one instance, then a
 * later init must read them back. Gdx.app has to be set before the first init and is cleared after
 * the test.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import java.lang.reflect.Proxy;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player's choices are saved: a new catalog over the same preferences (the next start of the
 * game) finds them.
 */
@RunWith(RobolectricTestRunner.class)
public class CueCatalogTest {

    @After
    public void tearDown() {
        // Gdx.app is static, so clearing it keeps this proxy out of later tests in the same JVM.
        Gdx.app = null;
    }

    @Test
    public void choicesSurviveARestart() {
        // The proxy returns null for every Application method except getPreferences.
        Context context = RuntimeEnvironment.getApplication();
        // The app's preferences, as the Android backend gives them.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class<?>[] {Application.class}, (proxy, method, args) ->
                        method.getName().equals("getPreferences")
                                ? new AndroidPreferences(context.getSharedPreferences((String) args[0], Context.MODE_PRIVATE))
                                : null);

        CueCatalog.init();
        CueCatalog.instance.setSoundEnabled(false);
        CueCatalog.instance.setMusicEnabled(false);
        CueCatalog.instance.selectCue(3);
        // Counts are stored as totals: one extend grant gives extendCount 1, and two move grants
        // minus one use gives 2 - 1 = 1, as asserted after the restart.
        CueCatalog.instance.grantFreeExtend();
        CueCatalog.instance.grantFreeMove();
        CueCatalog.instance.grantFreeMove();
        CueCatalog.instance.useMove();
        CueCatalog.instance.setShiftStars(false);

        // This init replaces CueCatalog.instance, so the asserts below read a new object whose
        // values can only come from the saved preferences.
        CueCatalog.init();
        CueCatalog restarted = CueCatalog.instance;
        assertFalse(restarted.soundEnabled);
        assertFalse(restarted.musicEnabled);
        assertEquals(3, restarted.getSelectedCue());
        assertEquals(1, restarted.extendCount);
        assertEquals(1, restarted.moveCount);
        assertFalse(restarted.shiftStars);

        // A change made on the restarted catalog must be saved too: sound goes back on and a third
        // init reads it as true.
        restarted.setSoundEnabled(true);
        CueCatalog.init();
        assertTrue(CueCatalog.instance.soundEnabled);
    }
}
