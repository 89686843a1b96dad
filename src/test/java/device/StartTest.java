/*
 * Starts MainActivity under Robolectric with one saved value, lets the app run for four seconds,
 * then checks the game's current screen and finds scene actors by name.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garrevio.club.pool.MainActivity;
import com.garrevio.club.pool.PoolGame;

import app.game.PagedScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from MainActivity, loads, and opens the menu on the map page with the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void aReturningPlayerReachesTheMapWithTheModeTabsLocked() {
        Device.saved("PGlevel", "tuto", 1);
        Device device = new Device(MainActivity.class);
        device.waitSeconds(4);
        assertTrue(PoolGame.getInstance().getScreen() instanceof PagedScene);
        // The label has to read 1, the same number saved under PGlevel and tuto above.
        assertEquals("1", ((Label) device.find("text_nunlock")).getText().toString());
        assertNotNull(device.find("group_map"));
        // Both lock actors have to be present on the menu for the mode tabs to count as locked.
        assertNotNull(device.find("calendar_lock"));
        assertNotNull(device.find("activity_lock"));
    }
}
