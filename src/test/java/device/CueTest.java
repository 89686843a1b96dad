/*
 * Checks the cue the aim draws by finding the texture file behind the first StickEffectGroup on
 * the input stage. The cue list, video unlocks and stick EXP are driven through CampaignTest's
 * openLevel and potBallOne. Owned cues (sticki_n) and the starting EXP are saved with Device.saved
 * before openLevel. winLevel1 clears PGlevel first, so each win is a first win. Cue levels and EXP
 * are read from LevelProgress.instance, and the EXP thresholds from StickDataTable.instance.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import aim.StickEffectGroup;
import app.config.GameAssets;
import app.game2.CueCatalog;
import app.game2.LevelProgress;
import app.game2.StickDataTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cue list from the HUD, using a cue, getting one by video, and cues unlocked by stick EXP. */
@RunWith(RobolectricTestRunner.class)
public class CueTest {
    /** The picture file of the cue that the aim draws. */
    static String drawnCue(Group group) {
        // The search is depth-first in child order, so the first StickEffectGroup found decides
        // the result. For a StickEffectGroup, the cast chain takes the Image at first().first()
        // with a TextureRegionDrawable, and the asset manager maps its texture back to the loaded
        // file name.
        for (Actor actor : group.getChildren()) {
            String found = actor instanceof StickEffectGroup
                    ? GameAssets.getPrimaryManager().getAssetFileName(((TextureRegionDrawable) ((Image) ((Group) ((Group) actor)
                    .getChildren().first()).getChildren().first()).getDrawable()).getRegion().getTexture())
                    : actor instanceof Group ? drawnCue((Group) actor) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theCueButtonListsTheCuesUsesAnOwnedOneAndGetsAnUnlockableOneByVideo() {
        // Cue 2 is saved at 2 and cue 3 at 1. Cue 2 is used at once with btn_use, while cue 3
        // needs btn_get, and afterwards stickLevels[2], shown as CUE 3, holds 2.
        Device.saved("PGlevel", "sticki_2", 2);
        Device.saved("PGlevel", "sticki_3", 1);
        Device device = CampaignTest.openLevel(1);
        assertEquals("ccs/pics/stick/stick1.png", drawnCue(device.stage().getRoot()));
        device.tap("cue_button");
        device.waitSeconds(1);
        // No video is ready yet, so btn_get is absent until fillVideos.
        assertNull(device.find("btn_get"));
        device.tap("btn_use");
        device.waitSeconds(0.5f);
        assertEquals("ccs/pics/stick/stick2.png", drawnCue(device.stage().getRoot()));
        // fillVideos posts the reward to the render thread, so the unlock view and stickLevels
        // change only after frames run, hence the 4 s wait.
        device.fillVideos();
        device.waitSeconds(0.5f);
        device.tap("btn_get");
        device.waitSeconds(4);
        assertEquals("CUE 3", CampaignTest.text(device, "stick_name"));
        assertEquals(2, LevelProgress.instance.stickLevels[2]);
        device.tap("btn_claim");
        device.waitSeconds(4);
        assertNull(device.find("unlockStickView"));
        device.tap("btn_close");
        device.waitSeconds(1);
        assertNull(device.find("clubPanel"));
        assertEquals("ccs/pics/stick/stick3.png", drawnCue(device.stage().getRoot()));
    }

    @Test
    public void theStickTutorialOpensTheListOnceAndTheChosenCueSurvivesARestart() {
        // With sticktuto at 1 the list opens on its own at the start of the level, which is why
        // btn_use is tapped without cue_button.
        Device.saved("PGlevel", "sticktuto", 1);
        Device.saved("PGlevel", "sticki_2", 2);
        Device device = CampaignTest.openLevel(1);
        device.tap("btn_use");
        device.tap("btn_close");
        device.waitSeconds(1);
        // background pauses and stops the activity, and the second openLevel launches a fresh one
        // over the saved preferences. getSelectedCue returning 1 goes with stick2 being drawn.
        device.background();
        device = CampaignTest.openLevel(1);
        assertNull(device.find("clubPanel"));
        assertEquals(1, CueCatalog.instance.getSelectedCue());
        assertEquals("ccs/pics/stick/stick2.png", drawnCue(device.stage().getRoot()));
    }

    /** A first win of level 1 with every star gives 50 stick EXP; the next cue is the one links[1] names. */
    static Device winLevel1(int stickExp) {
        // Clearing PGlevel drops unlocks, cue levels and EXP from the earlier win in the same
        // test. openLevel then writes its own keys again.
        RuntimeEnvironment.getApplication().getSharedPreferences("PGlevel", 0).edit().clear().commit();
        Device.saved("PGlevel", "stickexp", stickExp);
        Device device = CampaignTest.openLevel(1);
        CampaignTest.potBallOne(device);
        return device;
    }

    @Test
    public void stickExpUnlocksTheCueThatTheNextLinkNamesAtTheExpItGives() {
        // With 149 + 50 = 199, EXP stays under links[1].exp of 200, so the cue stays at 0 and the
        // EXP is kept. With 150 + 50 = 200 the threshold is reached: the cue goes to 1, EXP
        // returns to 0, and links[2]'s cue stays locked.
        Device device = winLevel1(149);
        assertEquals(200, StickDataTable.instance.links[1].exp);
        assertEquals(0, LevelProgress.instance.stickLevels[StickDataTable.instance.links[1].id]);
        assertEquals(199, LevelProgress.instance.stickExp);
        device.background();
        device = winLevel1(150);
        int cue = StickDataTable.instance.links[1].id;
        assertEquals(1, LevelProgress.instance.stickLevels[cue]);
        assertEquals(0, LevelProgress.instance.stickLevels[StickDataTable.instance.links[2].id]);
        assertEquals(0, LevelProgress.instance.stickExp);
        // The unlock view shows the cue's name in capitals. btn_thanks, tapped after 4 s, closes
        // it and leaves the result with btn_next.
        assertEquals(StickDataTable.instance.entries[cue].name.toUpperCase(), CampaignTest.text(device, "stick_name"));
        device.waitSeconds(4);
        device.tap("btn_thanks");
        device.waitSeconds(2);
        assertNull(device.find("unlockStickView"));
        assertEquals(1, LevelProgress.instance.stickLevels[cue]);
        assertNotNull(device.find("btn_next"));
    }
}
