/*
 * Maps every game sound to an asset path held in a public static field. The static initializer
 * first gives each field a default path, most of them ending in .ogg. On iOS it then reassigns
 * most of them to the same stem with an .mp3 extension. Callers read the fields directly; nothing
 * here loads or plays audio. The fields are not final, so the values stay as set only until other
 * code writes them.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Application;

/**
 * Paths of every sound asset. All are set in the static initializer, so Gdx.app must be
 * ready before this class is first touched.
 */
public class SoundPaths {
    /**
     * All fields are null until the static initializer below runs, which happens on the first
     * access to any member of this class.
     */
    public static String lifeLoseSound;
    public static String starShiningShowSound;
    public static String mapLightSound;
    public static String gameOverShowSound;
    public static String ballRemoveSound;
    public static String doorOpenSound;
    public static String adjustmentSwipeSound;
    public static String cueBallInSound;
    public static String rewardAchieveSound;
    public static String shotMediumSound;
    public static String ballClickSound;
    public static String wellPlaySound;
    public static String trophyAchieveShowSound;
    public static String comboShowSound;
    public static String levelCompleteShowSound;
    public static String pageAnimationShowSound;
    public static String levelSelectClickSound;
    public static String perfectSound;
    public static String boxOpenSound;
    public static String adjustmentSwipe01Sound;
    public static String clearanceSound;
    public static String rewardShowSound;
    public static String ballBumpSound;
    public static String cueUpgradeSound;
    public static String unbelievableSound;
    public static String highlightShowSound;
    public static String unlockUpSound;
    public static String lifeGainSound;
    public static String countDownShowSound;
    public static String allHitShowSound;
    public static String adjustmentSwipe02Sound;
    public static String completionSound;
    public static String shotHeavySound;
    public static String cueUnlockShowSound;
    public static String levelUnlockSound;
    public static String rodeSound;
    public static String timeWarningSound;
    public static String comboShow01Sound;
    public static String levelStartClickSound;
    public static String pageAnimationShow01Sound;
    public static String lifeScoreSound;
    public static String fireworksSound;
    public static String shotLightSound;
    public static String ballInSound;
    public static String cueReceiveSound;
    public static String gameOverShow01Sound;
    public static String pageAnimationShow02Sound;
    public static String levelUpdateSound;
    public static String highlightShow2Sound;
    public static String settingClickSound;
    public static String ballBumpTableSound;
    public static String excellentSound;
    public static String pointCueShowSound;
    public static String cueEquipClickSound;
    public static String bgmSound;

    /**
     * Sets nothing, because every member is static and paths are reached through the class name.
     * Creating an instance still triggers the static initializer if it has not run yet.
     */
    public SoundPaths() {
    }

    static {
        // Default paths, kept on every platform other than iOS. They fall into four folders:
        // sounds, and sounds1 to sounds3. A few, such as unlockUpSound and allHitShowSound,
        // already point at .mp3 files here.
        wellPlaySound = "sounds1/well play-02.ogg";
        highlightShowSound = "sounds/Highlight_Show.ogg";
        // Uses the same file name as highlightShowSound but reads it from the sounds2 folder, so
        // the two fields name different assets.
        highlightShow2Sound = "sounds2/Highlight_Show.ogg";
        levelCompleteShowSound = "sounds/LevelComplete_Show.ogg";
        levelSelectClickSound = "sounds/LevelSelect_Click.ogg";
        levelStartClickSound = "sounds/LevelStart_Click.ogg";
        levelUnlockSound = "sounds2/Level_Unlock.ogg";
        levelUpdateSound = "sounds2/Level_Update.ogg";
        lifeGainSound = "sounds/Life_Gain.ogg";
        lifeLoseSound = "sounds/Life_Lose.ogg";
        lifeScoreSound = "sounds/Life_Score.ogg";
        mapLightSound = "sounds/Maplight.ogg";
        pageAnimationShowSound = "sounds/PageAnimation_Show.ogg";
        pageAnimationShow01Sound = "sounds/PageAnimation_Show-01.ogg";
        pageAnimationShow02Sound = "sounds/PageAnimation_Show-02.ogg";
        perfectSound = "sounds1/perfect-01.ogg";
        pointCueShowSound = "sounds/PointCue_Show.ogg";
        // Numbered suffixes such as -01 are part of the asset name and are kept unchanged in the
        // iOS path.
        rewardAchieveSound = "sounds2/Reward_Achieve-01.ogg";
        rewardShowSound = "sounds3/Reward_show.ogg";
        rodeSound = "sounds/Rode.ogg";
        settingClickSound = "sounds/Setting_Click.ogg";
        shotHeavySound = "sounds/Shot_Heavy.ogg";
        shotLightSound = "sounds/Shot_Light.ogg";
        shotMediumSound = "sounds/Shot_Medium.ogg";
        starShiningShowSound = "sounds/StarShining_Show.ogg";
        timeWarningSound = "sounds3/Time_warning.ogg";
        adjustmentSwipeSound = "sounds/Adjustment_Swipe.ogg";
        trophyAchieveShowSound = "sounds/TrophyAchieve_Show.ogg";
        // The three adjustment swipe sounds are separate files: one with no suffix, one with -01
        // and one with -02.
        adjustmentSwipe01Sound = "sounds/Adjustment_Swipe-01.ogg";
        unbelievableSound = "sounds1/unbelievable-02.ogg";
        adjustmentSwipe02Sound = "sounds/Adjustment_Swipe-02.ogg";
        unlockUpSound = "sounds2/unlock_up.mp3";
        allHitShowSound = "sounds/AllHit_Show.mp3";
        bgmSound = "sounds/2D Pool BGM30s.ogg";
        ballBumpSound = "sounds/Ball_Bump.ogg";
        ballBumpTableSound = "sounds/Ball_BumpTable.mp3";
        ballClickSound = "sounds/Ball_Click.ogg";
        ballInSound = "sounds/Ball_In.ogg";
        ballRemoveSound = "sounds/Ball_Remove.ogg";
        boxOpenSound = "sounds2/Box_Open.ogg";
        clearanceSound = "sounds1/clearance-02.ogg";
        comboShowSound = "sounds/Combo_Show.ogg";
        comboShow01Sound = "sounds/Combo_Show-01.ogg";
        completionSound = "sounds/Completion.ogg";
        countDownShowSound = "sounds/CountDown_Show.ogg";
        cueBallInSound = "sounds/CueBall_In.mp3";
        cueEquipClickSound = "sounds/CueEquip_Click.ogg";
        cueUnlockShowSound = "sounds/CueUnlock_Show.ogg";
        cueReceiveSound = "sounds2/cue_receive.mp3";
        cueUpgradeSound = "sounds2/Cue_Upgrade.ogg";
        doorOpenSound = "sounds2/Door_Open.ogg";
        excellentSound = "sounds1/excellent.ogg";
        fireworksSound = "sounds/FireWorks.ogg";
        gameOverShowSound = "sounds/GameOver_Show.ogg";
        gameOverShow01Sound = "sounds/GameOver_Show-01.ogg";
        // Enum constants are singletons, so equals here amounts to an identity check on the
        // running platform type. The type is read once, during class initialization, so the choice
        // of paths is fixed from then on.
        if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
            // Each iOS path is the default stem with this extension appended, so
            // sounds/Ball_Bump.ogg becomes sounds/Ball_Bump.mp3.
            String mp3Ext = ".mp3";

            ballBumpSound = "sounds/Ball_Bump" + mp3Ext;
            // Fields whose default already ends in .mp3, such as this one and cueBallInSound, are
            // given the identical value again.
            ballBumpTableSound = "sounds/Ball_BumpTable" + mp3Ext;
            ballInSound = "sounds/Ball_In" + mp3Ext;
            cueBallInSound = "sounds/CueBall_In" + mp3Ext;
            shotHeavySound = "sounds/Shot_Heavy" + mp3Ext;
            shotLightSound = "sounds/Shot_Light" + mp3Ext;
            shotMediumSound = "sounds/Shot_Medium" + mp3Ext;
            adjustmentSwipeSound = "sounds/Adjustment_Swipe" + mp3Ext;
            adjustmentSwipe01Sound = "sounds/Adjustment_Swipe-01" + mp3Ext;
            adjustmentSwipe02Sound = "sounds/Adjustment_Swipe-02" + mp3Ext;
            ballClickSound = "sounds/Ball_Click" + mp3Ext;
            settingClickSound = "sounds/Setting_Click" + mp3Ext;
            levelSelectClickSound = "sounds/LevelSelect_Click" + mp3Ext;
            levelStartClickSound = "sounds/LevelStart_Click" + mp3Ext;
            cueEquipClickSound = "sounds/CueEquip_Click" + mp3Ext;
            gameOverShowSound = "sounds/GameOver_Show" + mp3Ext;
            gameOverShow01Sound = "sounds/GameOver_Show-01" + mp3Ext;
            countDownShowSound = "sounds/CountDown_Show" + mp3Ext;
            levelCompleteShowSound = "sounds/LevelComplete_Show" + mp3Ext;
            cueUnlockShowSound = "sounds/CueUnlock_Show" + mp3Ext;
            starShiningShowSound = "sounds/StarShining_Show" + mp3Ext;
            pageAnimationShowSound = "sounds/PageAnimation_Show" + mp3Ext;
            pageAnimationShow01Sound = "sounds/PageAnimation_Show-01" + mp3Ext;
            pageAnimationShow02Sound = "sounds/PageAnimation_Show-02" + mp3Ext;
            allHitShowSound = "sounds/AllHit_Show" + mp3Ext;
            highlightShowSound = "sounds/Highlight_Show" + mp3Ext;
            comboShowSound = "sounds/Combo_Show" + mp3Ext;
            comboShow01Sound = "sounds/Combo_Show-01" + mp3Ext;
            trophyAchieveShowSound = "sounds/TrophyAchieve_Show" + mp3Ext;
            pointCueShowSound = "sounds/PointCue_Show" + mp3Ext;
            lifeGainSound = "sounds/Life_Gain" + mp3Ext;
            lifeLoseSound = "sounds/Life_Lose" + mp3Ext;
            ballRemoveSound = "sounds/Ball_Remove" + mp3Ext;
            lifeScoreSound = "sounds/Life_Score" + mp3Ext;
            // Becomes "sounds/2D Pool BGM30s.mp3", with the spaces in the stem unchanged.
            bgmSound = "sounds/2D Pool BGM30s" + mp3Ext;
            excellentSound = "sounds1/excellent" + mp3Ext;
            perfectSound = "sounds1/perfect-01" + mp3Ext;
            unbelievableSound = "sounds1/unbelievable-02" + mp3Ext;
            clearanceSound = "sounds1/clearance-02" + mp3Ext;
            // The space in "well play-02" is carried over as part of the stem.
            wellPlaySound = "sounds1/well play-02" + mp3Ext;
            boxOpenSound = "sounds2/Box_Open" + mp3Ext;
            doorOpenSound = "sounds2/Door_Open" + mp3Ext;
            levelUnlockSound = "sounds2/Level_Unlock" + mp3Ext;
            levelUpdateSound = "sounds2/Level_Update" + mp3Ext;
            rewardAchieveSound = "sounds2/Reward_Achieve-01" + mp3Ext;
            // Rebuilt from sounds2, so on iOS it stays apart from highlightShowSound, which reads
            // from the sounds folder.
            highlightShow2Sound = "sounds2/Highlight_Show" + mp3Ext;
            cueReceiveSound = "sounds2/cue_receive" + mp3Ext;
            unlockUpSound = "sounds2/unlock_up" + mp3Ext;
            cueUpgradeSound = "sounds2/Cue_Upgrade" + mp3Ext;
            // Only two fields point into sounds3, rewardShowSound and timeWarningSound, and both
            // move to .mp3 here.
            rewardShowSound = "sounds3/Reward_show" + mp3Ext;
            timeWarningSound = "sounds3/Time_warning" + mp3Ext;
            // This sets the same .ogg path mapLightSound already had. Together with
            // completionSound, rodeSound and fireworksSound, which this branch never touches, it
            // is one of four sounds whose path ends in .ogg on iOS too.
            mapLightSound = "sounds/Maplight.ogg";
        }
    }
}
