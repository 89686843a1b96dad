package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.config.ScreenConfig;

import com.garrevio.club.pool.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A small phone gets the low quality level; its first run still loads the splash and reaches the intro's guide. */
@RunWith(RobolectricTestRunner.class)
public class SmallPhoneTest {
    @Test
    public void aSmallPhoneAtLowQualityStartsTheIntro() {
        Device device = new Device(MainActivity.class, 480, 800);
        assertEquals(0, ScreenConfig.qualityLevel);
        device.waitSeconds(10);
        assertNotNull(device.find("text_tuto1"));
    }
}
