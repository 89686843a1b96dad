package device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garrevio.club.pool.MainActivity;

/**
 * The start command: plays the game from MainActivity on the device stand-in with the steps given in the system
 * property "steps", separated by ';': saved PREFS KEY INT|true|false (leading) | wait S (in real time) | tap NAME | tap X Y | drag X1 Y1 X2 Y2 | drag NAME DX DY | back | background | foreground | offline | online | alarm [ID] | show.
 * Also: videos (from then on rewarded videos are ready and rewarded; the ads stand-in never fills).
 * Run: mvn -B -o -q test -Dtest=Play -Dsteps="wait 3; show"
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() {
        String[] steps = System.getProperty("steps", "wait 3; show").split(";");
        int first = 0;
        // Leading "saved PREFS KEY INT" steps write the saved data that the game reads, before it starts.
        for (; first < steps.length && steps[first].trim().startsWith("saved "); first++) {
            String[] w = steps[first].trim().split("\\s+");
            if (w[3].equals("true") || w[3].equals("false")) { Device.saved(w[1], w[2], Boolean.parseBoolean(w[3])); continue; }
            Device.saved(w[1], w[2], Integer.parseInt(w[3]));
        }
        Device device = new Device(MainActivity.class);
        for (int i = first; i < steps.length; i++) {
            String step = steps[i];
            String[] w = step.trim().split("\\s+");
            switch (w[0]) {
                case "wait": device.waitRealSeconds(Float.parseFloat(w[1])); break;
                case "tap":
                    if (w.length == 3) device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                    else device.tap(w[1]);
                    break;
                case "drag":
                    if (w.length == 4) { device.drag(w[1], Float.parseFloat(w[2]), Float.parseFloat(w[3])); break; }
                    device.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
                case "back": device.back(); break;
                case "videos": device.fillVideos(); break;
                case "background": device.background(); break;
                case "foreground": device.foreground(); break;
                case "offline": device.network(false); break;
                case "online": device.network(true); break;
                case "alarm": device.alarm(w.length > 1 ? Integer.parseInt(w[1]) : -1); break;
                case "show": System.out.println("> " + step.trim() + "\n" + device.show()); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
        }
    }
}
