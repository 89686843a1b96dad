package device;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.garrevio.club.pool.R;
import com.sun.net.httpserver.HttpServer;

import app.game2.BackgroundRules;
import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map's backgrounds from the twelfth country on, downloaded from the content server (its stand-in, started here). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private HttpServer server;

    /** On the port of the app's setting, which points at this machine. */
    @Before
    public void startServer() throws IOException {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.content_url)).getPort();
        server = ContentServer.start(port, new File("stubs/contentserver"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A player at level 331, the twelfth country's first: its header shows DOWNLOAD, the map the default background. */
    static Device openTwelfthCountry() {
        Device device = MenuTest.start(331, true);
        assertNotNull(device.find("text_download"));
        assertNotNull(device.find("ccs/pics/menu/bg/bg.png"));
        return device;
    }

    /** Taps the named actor, then plays frames until the download that it starts, on a thread of its own, has ended (10 s at most). */
    static void tapAndDownload(Device device, String name) throws InterruptedException {
        device.tap(name);
        device.waitSeconds(1);
        for (int i = 0; i < 1000 && BackgroundRules.instance.currentIndex != -1; i++) {
            device.frame();
            Thread.sleep(10);
        }
        device.waitSeconds(1);
    }

    @Test
    public void offlineTheTapOpensTheNetworkPanelAndItsRetryOnlineDownloads() throws InterruptedException {
        Device device = openTwelfthCountry();
        device.network(false);
        device.tap("group_download");
        device.waitSeconds(1);
        assertNotNull(device.find("networkPanel"));
        device.network(true);
        tapAndDownload(device, "btn_retry");
        assertNull(device.find("networkPanel"));
        assertNotNull(device.find("BG11/bg11.png"));
    }

    /** A tap while the server is down ends its run at once, so the next tap downloads. */
    @Test
    public void aTapDownloadsTheBackgroundAndTheCountryShowsItAfterAFailedTry() throws Exception {
        Device device = openTwelfthCountry();
        stopServer();
        tapAndDownload(device, "group_download");
        assertNotNull(device.find("text_download"));
        startServer();
        tapAndDownload(device, "group_download");
        assertNull(device.find("text_download"));
        assertNotNull(device.find("BG11/bg11.png"));
    }
}
