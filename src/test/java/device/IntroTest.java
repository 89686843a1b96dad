package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garrevio.club.pool.MainActivity;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.component.BallComponent;

import app.game.PagedScene;
import app.game2.LevelProgress;
import app.pool.view.GameState;
import intro.IntroScreen;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First run: the intro video, the guided first shot, then the map with level 1's Play panel; later starts skip it. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    static boolean within(Device device, float seconds, BooleanSupplier done) {
        for (int i = 0; i < seconds * 60 && !done.getAsBoolean(); i++) device.frame();
        return done.getAsBoolean();
    }

    static Vector2 onScreen(Device device, Actor actor, float fy) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() * fy));
        return device.stage().stageToScreenCoordinates(p);
    }

    @Test
    public void aFreshInstallWatchesTheIntroTakesTheGuidedShotAndGetsLevelOne() {
        Device device = new Device(MainActivity.class);
        // The guide text slides in once the clip has played to its end and the table has moved into place.
        assertTrue(within(device, 20, () -> device.find("text_tuto1") != null));
        assertTrue(PoolGame.getInstance().getScreen() instanceof IntroScreen);
        assertEquals(null, device.find("force_back"));
        device.waitSeconds(1);
        // Tap the object ball to aim at it; the power bar then shows. Pull it down and let go.
        Vector2 ball = onScreen(device, GameState.instance.pocketedBalls.get(0).getComponent(BallComponent.class).actor, 0.5f);
        device.tap(ball.x, ball.y);
        assertTrue(within(device, 1, () -> device.find("force_back") != null));
        Actor bar = device.find("force_back");
        Vector2 from = onScreen(device, bar, 0.9f), to = onScreen(device, bar, 0.2f);
        device.drag(from.x, from.y, to.x, to.y);
        assertTrue(within(device, 20, () -> PoolGame.getInstance().getScreen() instanceof PagedScene));
        assertTrue(within(device, 3, () -> device.find("playPanel") != null));
        assertEquals("LEVEL 1", ((Label) device.find("level_text")).getText().toString());
        assertEquals(1, LevelProgress.instance.tutorialStep);
    }
}
