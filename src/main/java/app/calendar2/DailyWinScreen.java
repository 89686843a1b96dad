/*
 * Shows the end-of-level screen for a daily level. The constructor loads the screen's assets
 * synchronously: a UI layout, plus Spine and particle assets when quality is above 1. It then fits
 * the layout's actors to the screen's aspect ratio, plays the completion sound (possibly via an
 * interstitial ad) and slides in the combo count. The star count picks a copper or gold coin, and
 * a timed action chain passes it to CupFlyTask at low quality or, after a Spine award intro, to
 * CupShowTask. Each task either reveals the next button through showNextButton or flies the coin
 * onto today's cell of a CalendarPanel. It then signs the day and uses the returned cup type in
 * the shared fields cupType and cupImagePath to leave for page 0 or open an UnlockCupPanel.
 */
package app.calendar2;

import app.calendar.CalendarPanel;
import app.calendar.UnlockCupPanel;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game.Overlays;
import app.game.PagedSceneBase;
import app.game2.DailyLevelData;
import app.game2.ProgressStats;
import app.game2.SoundPaths;
import app.pool.view.GameState;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.garrevio.utils.spine.SkeletonGroup;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

import audio.AudioManager;
import app.widget.ComboLabel;
import listener.ScaleClickListener;
import display.ScreenMetrics;
import display.SpineContext;
import com.badlogic.gdx.math.Vector2;
import app.effect.EffectActor;

/**
 * The constructor does all layout and schedules every later step as scene2d actions on this actor,
 * so the chain only advances while this actor is acted on. dispose releases the assets the
 * constructor loaded.
 */
public class DailyWinScreen extends DayCell {
    /**
     * Asset paths shared by the constructor's load calls, the get calls that build actors, and
     * dispose; each load here has a matching unload there, under the same quality condition.
     */
    public static String confettiEffectPath = "effectanimation/caidai";
    public static String rankEffectPath = "effectanimation/jiangpai";
    public static String buttonGlowPath = "spineanimation/Anniu_saoguang.json";
    public static String flagAnimationPath = "spineanimation/flag.json";
    public static String settlementAwardPath = "spineanimation/jiesuan_jiangpai.json";
    public static String quanAnimationPath = "spineanimation/quan.json";
    public static String leftLightPath = "spineanimation/jiesuan_lightzuo.json";
    public static String rightLightPath = "spineanimation/jiesuan_lightyou.json";
    /**
     * Root of the layout built from the loaded UI file; every named actor below is looked up
     * inside it.
     */
    private final Group winGroup;
    /**
     * Wrapper around the layout's next button, created in the constructor and faded in by
     * showNextButton.
     */
    private Group nextButtonGroup;
    /**
     * Looping glow skeleton for the next button; it is created only when quality is above 1 and
     * stays null otherwise, which is why showNextButton checks quality before adding it.
     */
    private SkeletonActor2 reviveActor;
    /**
     * Big cup image path chosen from cupType and the calendar month, read one second later when
     * the UnlockCupPanel is built.
     */
    private String cupImagePath;
    /**
     * Calendar panel created by CupFlyTask or CupShowTask and reused by each of their later steps.
     */
    private CalendarPanel cupView;
    /**
     * Result of cupView.signToday(); 0 leaves for page 0, 1 picks copper, 2 silver, any other
     * value gold.
     */
    private int cupType;
    /**
     * Together with disposed, gates dispose so the unloads run at most once.
     */
    private boolean ownsAssets = true;
    private boolean disposed = false;

    /**
     * comboHits drives only the combo text layout; stars and level data are read from shared
     * singletons.
     */
    public DailyWinScreen(int comboHits) {
        // The layout is queued with a loader parameter built from "ccs/", and the Spine and
        // particle assets are queued only above quality 1, matching the later get calls that are
        // guarded the same way.
        GameAssets.getPrimaryManager().load("ccs/game/winViewDaily.json", ManagerUIEditor.class,
                new ManagerUILoader.ManagerUIParameter("ccs/"));
        if (ScreenConfig.qualityLevel > 1) {
            GameAssets.getPrimaryManager().load(buttonGlowPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(flagAnimationPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(settlementAwardPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(quanAnimationPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(leftLightPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(rightLightPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(confettiEffectPath, ParticleEffect.class);
            GameAssets.getPrimaryManager().load(rankEffectPath, ParticleEffect.class);
        }
        // Blocks until everything queued above is loaded, so each get call further down finds its
        // asset.
        GameAssets.getPrimaryManager().finishLoading();

        GameState state = GameState.instance;
        // Stores the number of pocketed balls in the shared game state as the round number.
        state.roundNumber = state.pocketedBalls.size;

        // Plays the level-complete sound. When an interstitial is ready and the network is
        // connected, this runnable is handed to the ad call; otherwise it runs at once.
        Runnable showInterstitial = new Runnable() {
            @Override
            public void run() {
                AudioManager.instance.play(SoundPaths.levelCompleteShowSound);
            }
        };
        if (PoolGame.getInstance().screenManager.ads.isInterstitialReady()
                && PoolGame.getInstance().screenManager.network.isConnected()) {
            PoolGame.getInstance().screenManager.ads.showInterstitial("ads_win", showInterstitial);
        } else {
            showInterstitial.run();
        }

        // Reports completion of the current level only when the progress tracker instance exists.
        if (ProgressStats.instance != null) {
            ProgressStats.instance.onLevelComplete(PoolGame.getInstance().levelData.getCurrentLevel());
        }

        // Star count used for the rest of the screen: 1 or 3 select the copper coin, any other
        // value selects gold, and 1 or 2 end with the next button instead of the calendar.
        int starCount = DailyLevelData.instance.getPlayStars();

        // Each constructor builds a fresh group from the shared layout asset, and touches on the
        // screen are enabled through it.
        winGroup = ((ManagerUIEditor) GameAssets.getPrimaryManager().get("ccs/game/winViewDaily.json")).createGroup();
        addActor(winGroup);
        winGroup.setTouchable(Touchable.enabled);

        // Aspect ratio compared with 0.5625 (9:16) below; a smaller value means the screen is
        // narrower than 9:16.
        float widthHeightRatio = ScreenMetrics.getInstance().getWidth() / ScreenMetrics.getInstance().getHeight();

        Actor copperCoin = winGroup.findActor("copperCoin");
        Actor goldCoin = winGroup.findActor("goldCoin");
        Actor pic_bg = winGroup.findActor("pic_bg");
        Actor mask = winGroup.findActor("mask");
        Actor people = winGroup.findActor("people");
        Actor pic_flag2 = winGroup.findActor("pic_flag2");
        Actor successPic = winGroup.findActor("pic_success2");
        Actor leftLight = winGroup.findActor("left_light");
        Actor rightLight = winGroup.findActor("right_light");
        // Flag and success pictures start hidden; the low-quality branch shows them at once, and
        // the high-quality branch shows the success picture after 0.5 s and replaces the flag with
        // a Spine actor.
        pic_flag2.setVisible(false);
        successPic.setVisible(false);
        // Keeps the success picture's center and raises it by the screen's vertical offset.
        successPic.setY(successPic.getY(1) + ScreenMetrics.getInstance().getOffsetY(), 1);
        // Background, mask and people art all get the fill scale; the origins set next decide
        // which edge stays fixed while scaling.
        pic_bg.setScale(ScreenMetrics.getInstance().getFillScale());
        mask.setScale(ScreenMetrics.getInstance().getFillScale());
        people.setScale(ScreenMetrics.getInstance().getFillScale());
        // On screens narrower than 9:16, the background scales from its bottom edge (Align.bottom
        // is 4), and mask and people scale from their top edge (Align.top is 2). The coins and the
        // flag are raised by the vertical offset.
        if (widthHeightRatio < 0.5625F) {
            pic_bg.setOrigin(4);
            mask.setOrigin(2);
            people.setOrigin(2);
            this.offsetYByHeight(copperCoin);
            this.offsetYByHeight(goldCoin);
            this.offsetYByHeight(pic_flag2);
            // Half the background's extra height from scaling is added to both light positions;
            // for example, height 1280 and fill scale 1.25 give (1600 - 1280) / 2 = 160.
            float bgScaleDelta = (pic_bg.getHeight() * ScreenMetrics.getInstance().getFillScale()
                    - pic_bg.getHeight()) / 2.0F;
            leftLight.setY(leftLight.getY() + bgScaleDelta);
            rightLight.setY(rightLight.getY() + bgScaleDelta);
        } else {
            // Otherwise all three scale about their centers (Align.center is 1).
            pic_bg.setOrigin(1);
            mask.setOrigin(1);
            people.setOrigin(1);
        }

        // The next button is moved into a new group of the same size and position, so the click
        // listener and the fade act on the wrapper rather than the button itself.
        Actor nextButton = winGroup.findActor("btn_next");
        nextButtonGroup = new Group();
        nextButtonGroup.setSize(nextButton.getWidth(), nextButton.getHeight());
        nextButtonGroup.setPosition(nextButton.getX(), nextButton.getY());
        nextButton.getParent().addActor(nextButtonGroup);
        // Centers the button inside the wrapper. A 200 x 80 button at (300, 100) gives a wrapper
        // at (300, 100), and the button's own position becomes (0, 0) with its center at (100, 40)
        // in wrapper space.
        nextButton.setPosition(nextButtonGroup.getWidth() / 2.0F, nextButtonGroup.getHeight() / 2.0F, 1);
        nextButtonGroup.addActor(nextButton);
        // The wrapper starts transparent, hidden and untouchable, so the button cannot be clicked
        // until showNextButton reveals it.
        nextButtonGroup.getColor().a = 0.0F;
        nextButtonGroup.setVisible(false);
        nextButtonGroup.setTouchable(Touchable.disabled);
        // The listener is given the wrapper and 0.9, and its own clicked runs first before leaving
        // for page 0 of the paged scene.
        nextButtonGroup.addListener(new ScaleClickListener(nextButtonGroup, 0.9F) {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Runnable goBack = new Runnable() {
                    public void run() {
                        PoolGameBase.getGame().setScreen(PagedSceneBase.createAtPage(0));
                        AudioManager.instance.play(SoundPaths.levelSelectClickSound);
                    }
                };
                // At quality 1 or lower the screen switch happens at once; above that, a
                // full-stage fade overlay runs the same switch, and an exception while building it
                // is only printed.
                if (ScreenConfig.qualityLevel <= 1) {
                    goBack.run();
                } else {
                    try {
                        getStage().addActor(Overlays.createFadeInOverlay(getStage().getWidth(), getStage().getHeight(), goBack));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // The glow and the two animated lights exist only above quality 1; the static light images
        // are hidden there, so each quality level shows exactly one pair of lights.
        if (ScreenConfig.qualityLevel > 1) {
            reviveActor = new SkeletonActor2(SpineContext.getRenderer(),
                    (SkeletonData) GameAssets.getPrimaryManager().get(buttonGlowPath));
            reviveActor.state.setAnimation(0, "animation", true);
            // The glow uses the "REVIVE" skin and loops at 0.6 times normal speed.
            reviveActor.skeleton.setSkin("REVIVE");
            reviveActor.state.setTimeScale(0.6F);
            // Computed after the button was moved into the wrapper, so these coordinates are
            // wrapper-local; with the 200 x 80 example this is the wrapper center (100, 40), where
            // the glow sits once showNextButton adds it to the wrapper.
            reviveActor.setPosition(nextButton.getX() + nextButton.getWidth() / 2.0F, nextButton.getY()
                    + nextButton.getHeight() / 2.0F, 1);
            SkeletonActor2 leftLightActor = new SkeletonActor2(SpineContext.getRenderer(),
                    (SkeletonData) GameAssets.getPrimaryManager().get(leftLightPath));
            leftLightActor.state.setAnimation(0, "animation", true);
            // Both Spine lights are centered at x 360, 70 units below their static image, and
            // inserted directly after that image in drawing order.
            leftLightActor.setPosition(360.0F, leftLight.getY() - 70.0F, 1);
            winGroup.addActorAfter(leftLight, leftLightActor);
            SkeletonActor2 rightLightActor = new SkeletonActor2(SpineContext.getRenderer(),
                    (SkeletonData) GameAssets.getPrimaryManager().get(rightLightPath));
            rightLightActor.state.setAnimation(0, "animation", true);
            rightLightActor.setPosition(360.0F, rightLight.getY() - 70.0F, 1);
            winGroup.addActorAfter(rightLight, rightLightActor);
            leftLight.setVisible(false);
            rightLight.setVisible(false);
        }

        Label textCombo = (Label) winGroup.findActor("text_combo");
        Actor picHits = winGroup.findActor("pic_hits");
        // Centers the hits picture horizontally at x 428.
        picHits.setX(428.0F, 1);
        ComboLabel comboLabel = null;
        // Counts of 10 to 19 hide the layout label and use a right-aligned ComboLabel (Align.right
        // is 16) with -18 character spacing, centered at x 330, or at x 350 when the count is
        // exactly 11.
        if (comboHits >= 10 && comboHits <= 19) {
            textCombo.setVisible(false);
            comboLabel = new ComboLabel("", new Label.LabelStyle(textCombo.getStyle()));
            comboLabel.setFontScale(1.25F);
            comboLabel.setAlignment(16);
            if (comboHits == 11) {
                comboLabel.setPosition(350.0F, textCombo.getY(1), 1);
            } else {
                comboLabel.setPosition(330.0F, textCombo.getY(1), 1);
            }

            // The new label copies the layout label's style and is inserted right after it, so it
            // draws in the same place in the order.
            comboLabel.setCharSpacing(-18.0F);
            comboLabel.setText(comboHits + "");
            comboLabel.setName("label3");
            textCombo.getParent().addActorAfter(textCombo, comboLabel);
        } else {
            // Every count outside 10 to 19 scales the layout label to 1.25, even when it is hidden
            // for counts of 20 or more.
            textCombo.setFontScale(1.25F);
            // Counts of 20 or more use a ComboLabel with -10 spacing, centered at x 355 when the
            // last digit is 1 and at x 345 otherwise; for example 21 gives 355 and 25 gives 345.
            if (comboHits >= 20) {
                textCombo.setVisible(false);
                comboLabel = new ComboLabel("", new Label.LabelStyle(textCombo.getStyle()));
                comboLabel.setFontScale(1.25F);
                comboLabel.setAlignment(16);
                if (comboHits % 10 == 1) {
                    comboLabel.setPosition(355.0F, textCombo.getY(1), 1);
                } else {
                    comboLabel.setPosition(345.0F, textCombo.getY(1), 1);
                }

                comboLabel.setCharSpacing(-10.0F);
                comboLabel.setText(comboHits + "");
                comboLabel.setName("label3");
                textCombo.getParent().addActorAfter(textCombo, comboLabel);
            } else {
                // Counts below 10, including zero or negative values, keep the layout label,
                // centered at x 325.5 for exactly 1 and at x 315.5 otherwise.
                if (comboHits == 1) {
                    textCombo.setX(325.5F, 1);
                } else {
                    textCombo.setX(315.5F, 1);
                }
            }

            // Runs for every count outside 10 to 19, so the hidden layout label also holds the
            // value when the count is 20 or more.
            textCombo.setText(comboHits);
        }

        // Whichever label is shown starts 50 units below its place with alpha 0 and rises back
        // while fading in over one second. targetY is then reused for the hits picture.
        float targetY;
        if (comboLabel != null) {
            targetY = comboLabel.getY(1);
            comboLabel.setY(targetY - 50.0F, 1);
            comboLabel.getColor().a = 0.0F;
            comboLabel.addAction(Actions.parallel(Actions.moveToAligned(comboLabel.getX(1), targetY,
                    1, 1.0F), Actions.fadeIn(1.0F)));
        } else {
            targetY = textCombo.getY(1);
            textCombo.setY(targetY - 50.0F, 1);
            textCombo.getColor().a = 0.0F;
            textCombo.addAction(Actions.parallel(Actions.moveToAligned(textCombo.getX(1), targetY,
                    1, 1.0F), Actions.fadeIn(1.0F)));
        }

        // The hits picture gets the same one-second rise and fade, running in parallel with the
        // count label.
        targetY = picHits.getY(1);
        picHits.setY(targetY - 50.0F, 1);
        picHits.getColor().a = 0.0F;
        picHits.addAction(Actions.parallel(Actions.moveToAligned(picHits.getX(1), targetY, 1, 1.0F),
                Actions.fadeIn(1.0F)));
        // Confetti exists only above quality 1 and is placed at x 0, at 1280 plus the vertical
        // offset.
        if (ScreenConfig.qualityLevel > 1) {
            Actor confetti = new EffectActor((ParticleEffect) GameAssets.getPrimaryManager().get(confettiEffectPath));
            confetti.setPosition(0.0F, ScreenMetrics.getInstance().getOffsetY() + 1280.0F);
            addActor(confetti);
        }

        // Both coins start hidden; each branch below decides which one, or which Spine
        // replacement, appears.
        copperCoin.setVisible(false);
        goldCoin.setVisible(false);
        // The low-quality path shows the flag, the success picture and one static coin at once,
        // then starts CupFlyTask after 0.5 s.
        if (ScreenConfig.qualityLevel <= 1) {
            pic_flag2.setVisible(true);
            successPic.setVisible(true);
            // Stars of 1 or 3 show the copper coin and any other value shows the gold coin. For 2
            // stars the gold coin appears, but CupFlyTask only reveals the next button.
            if (starCount != 1 && starCount != 3) {
                goldCoin.setVisible(true);
            } else {
                copperCoin.setVisible(true);
            }

            this.addAction(Actions.sequence(Actions.delay(0.5F), Actions.run(new CupFlyTask(starCount, copperCoin, goldCoin))));
        } else {
            // The award skeleton's act is fed 4/5 of each frame's delta, so its animations play at
            // 0.8 times speed; a 0.02 s frame advances it by 0.016 s.
            final SkeletonGroup cupAward = new SkeletonGroup(SpineContext.getRenderer(),
                    (SkeletonData) GameAssets.getPrimaryManager().get(settlementAwardPath)) {
                public void act(float delta) {
                    super.act(4 * delta / 5.0F);
                }
            };
            // The award is wrapped in a group centered on the gold coin's center for either coin
            // type and scaled by 1.75. Combined with the root bone scale of 0.6 set below, that is
            // an effective 1.05.
            final Group cupGroup = new Group();
            cupGroup.addActor(cupAward);
            cupGroup.setPosition(goldCoin.getX(1), goldCoin.getY(1), 1);
            cupGroup.setScale(1.75F);
            // The intro animation follows the same star rule as the static coins: "yesterday_in"
            // for 1 or 3 stars, "day_in" otherwise. Both play once, and the listener below
            // switches them to a loop.
            if (starCount != 1 && starCount != 3) {
                cupAward.actor2.state.setAnimation(0, "day_in", false);
            } else {
                cupAward.actor2.state.setAnimation(0, "yesterday_in", false);
            }

            cupAward.actor2.skeleton.getRootBone().setScale(0.6F);
            cupAward.actor2.state.addListener(new AnimationState.AnimationStateAdapter() {
                public void complete(AnimationState.TrackEntry entry) {
                    // Only a completed intro animation (day_in, yesterday_in) switches the award to its looping show
                    // animation. Which one it switches to follows the same star rule as the intro.
                    if (entry.getAnimation().getName().endsWith("_in")) {
                        if (starCount != 1 && starCount != 3) {
                            cupAward.actor2.state.setAnimation(0, "day_show", true);
                        } else {
                            cupAward.actor2.state.setAnimation(0, "yesterday_show", true);
                        }
                    }

                }
            });
            // Spine flag placed at the hidden flag picture's center raised by 24. It plays "flag"
            // once, then its listener starts the looping "flag2".
            final SkeletonActor2 flagActor = new SkeletonActor2(SpineContext.getRenderer(),
                    (SkeletonData) GameAssets.getPrimaryManager().get(flagAnimationPath));
            flagActor.state.setAnimation(0, "flag", false);
            flagActor.setPosition(pic_flag2.getX(1), pic_flag2.getY(1) + 24.0F, 1);
            flagActor.state.addListener(new AnimationState.AnimationStateAdapter() {
                public void complete(AnimationState.TrackEntry entry) {
                    super.complete(entry);
                    if (entry.getAnimation().getName().equals("flag")) {
                        flagActor.state.setAnimation(0, "flag2", true);
                    }

                }
            });
            // Built from a copy of the loaded particle effect, so this actor's emitter state is
            // its own rather than the shared asset's.
            final EffectActor cupEffect = new EffectActor(false,
                    new ParticleEffect((ParticleEffect) GameAssets.getPrimaryManager().get(rankEffectPath)));
            cupEffect.setPosition(cupGroup.getX(1), cupGroup.getY(1), 1);
            // Timeline: at 0 s the flag goes in right after the hidden flag picture. At 0.5 s the
            // success picture appears, the award group goes right after the gold coin, and the
            // particle effect goes right before the group so it draws beneath it. At 1.5 s
            // CupShowTask takes over.
            this.addAction(Actions.sequence(Actions.run(new Runnable() {
                public void run() {
                    winGroup.addActorAfter(pic_flag2, flagActor);
                }
            }), Actions.delay(0.5F), Actions.run(new Runnable() {
                public void run() {
                    successPic.setVisible(true);
                    goldCoin.getParent().addActorAfter(goldCoin, cupGroup);
                    cupGroup.getParent().addActorBefore(cupGroup, cupEffect);
                }
            }), Actions.delay(1.0F), Actions.run(new CupShowTask(starCount, copperCoin, cupGroup, cupEffect, goldCoin))));
        }

    }

    /**
     * After 0.5 s, shows the wrapper, makes it touchable and fades it to full alpha over 0.5 s in
     * parallel. After another 0.5 s it adds the glow; here it is called by both tasks for 1 or 2
     * stars.
     */
    public void showNextButton() {
        this.nextButtonGroup.addAction(Actions.sequence(Actions.delay(0.5F),
                Actions.parallel(Actions.visible(true), Actions.alpha(1.0F, 0.5F), Actions.touchable(Touchable.enabled)),
                Actions.delay(0.5F), Actions.run(new Runnable() {
                    public void run() {
                        // The glow is added only where the constructor created it, above quality
                        // 1.
                        if (ScreenConfig.qualityLevel > 1) {
                            nextButtonGroup.addActor(reviveActor);
                        }

                    }
                })));
    }

    /**
     * Keeps the actor's current center and raises it by the screen's vertical offset. An actor at
     * y 100 with height 40 and offset 30 ends with its center at 180, so its bottom is at 160.
     */
    public void offsetYByHeight(Actor actor) {
        actor.setY(actor.getY() + actor.getHeight() / 2.0F + ScreenMetrics.getInstance().getOffsetY(), 1);
    }

    /**
     * Runs once: the disposed flag blocks later calls. The unloads mirror the constructor's loads,
     * including the quality check for the Spine and particle assets.
     */
    public void dispose() {
        if (ownsAssets && !disposed) {
            disposed = true;
            GameAssets.getPrimaryManager().unload("ccs/game/winViewDaily.json");
            if (ScreenConfig.qualityLevel > 1) {
                GameAssets.getPrimaryManager().unload(buttonGlowPath);
                GameAssets.getPrimaryManager().unload(flagAnimationPath);
                GameAssets.getPrimaryManager().unload(settlementAwardPath);
                GameAssets.getPrimaryManager().unload(quanAnimationPath);
                GameAssets.getPrimaryManager().unload(leftLightPath);
                GameAssets.getPrimaryManager().unload(rightLightPath);
                GameAssets.getPrimaryManager().unload(confettiEffectPath);
                GameAssets.getPrimaryManager().unload(rankEffectPath);
            }
        }
    }

    /**
     * Low-quality continuation started 0.5 s after the constructor. The coin actors are the static
     * ones the constructor already made visible by the star rule.
     */
    class CupFlyTask implements Runnable {
        final int starCount;
        final Actor copperCoin;
        final Actor goldCoin;

        CupFlyTask(int starCount, Actor copperCoin, Actor goldCoin) {
            this.starCount = starCount;
            this.copperCoin = copperCoin;
            this.goldCoin = goldCoin;
        }

        public void run() {
            System.out.println(starCount);
            // 1 or 2 stars end with the next button. 3 stars run the calendar sequence with the
            // copper coin, and every other value runs it with the gold coin.
            if (starCount == 1 || starCount == 2) {
                showNextButton();
            } else if (starCount == 3) {
                // Adds a new calendar panel just before the copper coin so it draws behind it,
                // then waits one second before moving the coin.
                addAction(Actions.sequence(Actions.run(new Runnable() {
                    public void run() {
                        cupView = new CalendarPanel(false);
                        copperCoin.getParent().addActorBefore(copperCoin, cupView);
                    }
                }), Actions.delay(1.0F), Actions.run(new Runnable() {
                    // Centers the coin's origin so the later scale to 0.265 shrinks it about its
                    // middle.
                    public void run() {
                        copperCoin.setOrigin(1);
                        Actor currentBg = cupView.findActor("bg");
                        // Coin target height: the panel background's center plus 0.4 of its
                        // height, plus half the coin, minus 20. A background centered at 640 with
                        // height 900 and a 120-tall coin give 640 + 360 + 60 - 20 = 1080.
                        float endY = currentBg.getY(1) + currentBg.getHeight() * 0.8F * 0.5F + copperCoin.getHeight() / 2.0F - 20.0F;
                        // Today's cell center is taken in grid coordinates, converted to stage
                        // coordinates, then to this screen's local space to serve as the coin's
                        // final target.
                        Vector2 todayPos = cupView.gridGroup.localToStageCoordinates(new Vector2(cupView.todayCell.getX(1), cupView.todayCell.getY(1)));
                        stageToLocalCoordinates(todayPos);
                        // The coin rises for 0.3 s, waits 0.1 s and opens the panel. After 1 s it
                        // flies to the cell while shrinking to 0.265 over 0.5 s; a 120-tall coin
                        // ends about 32 tall.
                        copperCoin.addAction(Actions.sequence(Actions.moveToAligned(copperCoin.getX(1), endY, 1, 0.3F), Actions.delay(0.1F), Actions.run(new Runnable() {
                            public void run() {
                                cupView.showPanel();
                            }

                        }), Actions.delay(1.0F), Actions.parallel(Actions.moveToAligned(todayPos.x, todayPos.y, 1, 0.5F), Actions.scaleTo(0.265F, 0.265F, 0.5F)), Actions.run(new Runnable() {
                            public void run() {
                                // Once the coin has landed, the cell is marked claimed and the
                                // coin is hidden.
                                cupView.todayCell.setClaimed(true);
                                copperCoin.setVisible(false);
                            }

                        }), Actions.delay(0.5F), Actions.run(new Runnable() {
                            public void run() {
                                // Signing today 0.5 s after the landing gives the cup type that
                                // the next step reads one second later.
                                cupType = cupView.signToday();
                            }

                        }), Actions.delay(1.0F), Actions.run(new Runnable() {
                            public void run() {
                                // Type 0 leaves for page 0, directly at quality 1 or lower and
                                // through a fade overlay otherwise. Types 1 and 2 pick the copper
                                // and silver folders, any other value picks gold, and the panel is
                                // hidden.
                                if (cupType == 0) {
                                    Runnable runnable = new Runnable() {
                                        public void run() {
                                            PoolGameBase.getGame().setScreen(PagedSceneBase.createAtPage(0));
                                            AudioManager.instance.play(SoundPaths.levelSelectClickSound);
                                        }
                                    };
                                    if (ScreenConfig.qualityLevel <= 1) {
                                        runnable.run();
                                    } else {
                                        try {
                                            getStage().addActor(Overlays.createFadeInOverlay(getStage().getWidth(), getStage().getHeight(), runnable));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (cupType == 1) {
                                    // Builds the image path from the cup folder and the calendar
                                    // month's name.
                                    cupImagePath = "ccs/pics/game/cups/big/copper/" + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                    cupView.hide();
                                } else if (cupType == 2) {
                                    cupImagePath = "ccs/pics/game/cups/big/silver/" + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                    cupView.hide();
                                } else {
                                    cupImagePath = "ccs/pics/game/cups/big/gold/" + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                    cupView.hide();
                                }

                            }
                        }), Actions.delay(1.0F), Actions.run(new Runnable() {
                            public void run() {
                                System.out.println("cupType:" + cupType);
                                // One second after the panel is hidden, opens the unlock panel
                                // with the chosen image and cup type.
                                addActor(new UnlockCupPanel(cupImagePath, cupType));
                            }
                        })));
                    }
                })));
            } else {
                // Same sequence as the 3-star branch, but driven by the gold coin for every star
                // value other than 1, 2 or 3.
                addAction(Actions.sequence(Actions.run(new Runnable() {
                    public void run() {
                        cupView = new CalendarPanel(false);
                        goldCoin.getParent().addActorBefore(goldCoin, cupView);
                    }
                }), Actions.delay(1.0F), Actions.run(new Runnable() {
                    public void run() {
                        goldCoin.setOrigin(1);
                        Actor currentBg = cupView.findActor("bg");
                        float endY = currentBg.getY(1) + currentBg.getHeight() * 0.8F * 0.5F + goldCoin.getHeight() / 2.0F - 20.0F;
                        Vector2 todayPos = cupView.gridGroup.localToStageCoordinates(new Vector2(cupView.todayCell.getX(1), cupView.todayCell.getY(1)));
                        stageToLocalCoordinates(todayPos);
                        goldCoin.addAction(Actions.sequence(Actions.moveToAligned(goldCoin.getX(1), endY, 1, 0.3F), Actions.delay(0.1F), Actions.run(new Runnable() {
                            public void run() {
                                cupView.showPanel();
                            }
                        }), Actions.delay(1.0F), Actions.parallel(Actions.moveToAligned(todayPos.x, todayPos.y, 1, 0.5F), Actions.scaleTo(0.265F, 0.265F, 0.5F)), Actions.run(new Runnable() {
                            public void run() {
                                cupView.todayCell.setClaimed(true);
                                goldCoin.setVisible(false);
                            }

                        }), Actions.delay(0.5F), Actions.run(new Runnable() {
                            public void run() {
                                cupType = cupView.signToday();
                            }

                        }), Actions.delay(1.0F), Actions.run(new Runnable() {
                            public void run() {
                                if (cupType == 0) {
                                    Runnable runnable = new Runnable() {
                                        public void run() {
                                            PoolGameBase.getGame().setScreen(PagedSceneBase.createAtPage(0));
                                            AudioManager.instance.play(SoundPaths.levelSelectClickSound);
                                        }
                                    };
                                    if (ScreenConfig.qualityLevel <= 1) {
                                        runnable.run();
                                    } else {
                                        try {
                                            getStage().addActor(Overlays.createFadeInOverlay(getStage().getWidth(), getStage().getHeight(), runnable));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (cupType == 1) {
                                    cupImagePath = "ccs/pics/game/cups/big/copper/" + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                    cupView.hide();
                                } else if (cupType == 2) {
                                    cupImagePath = "ccs/pics/game/cups/big/silver/" + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                    cupView.hide();
                                } else {
                                    cupImagePath = "ccs/pics/game/cups/big/gold/" + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                    cupView.hide();
                                }

                            }
                        }), Actions.delay(1.0F), Actions.run(new Runnable() {
                            public void run() {
                                System.out.println("cupType:" + cupType);
                                addActor(new UnlockCupPanel(cupImagePath, cupType));
                            }
                        })));
                    }
                })));
            }

        }

        /**
         * Returns the DailyWinScreen this task belongs to.
         */
        final DailyWinScreen getOuter() {
            return DailyWinScreen.this;
        }
    }

    /**
     * High-quality continuation started 1.5 s into the constructor's chain. coinGroup and
     * coinEffect are the Spine award group and its particle effect, which this task swaps out for
     * the static coin.
     */
    class CupShowTask implements Runnable {
        final int starCount;
        final Actor copperCoin;
        final Group coinGroup;
        final EffectActor coinEffect;
        final Actor goldCoin;

        CupShowTask(int starCount, Actor copperCoin, Group coinGroup, EffectActor coinEffect, Actor goldCoin) {
            this.starCount = starCount;
            this.copperCoin = copperCoin;
            this.coinGroup = coinGroup;
            this.coinEffect = coinEffect;
            this.goldCoin = goldCoin;
        }

        /**
         * Same branching as CupFlyTask: 1 or 2 stars only reveal the next button and leave the
         * award group in place, 3 uses the copper coin, and anything else uses the gold coin.
         */
        public void run() {
            System.out.println(starCount);
            if (starCount == 1 || starCount == 2) {
                showNextButton();
            } else if (starCount == 3) {
                // Waits only 0.1 s after adding the panel, not one second, because the coin still
                // has to replace the Spine award before it moves.
                addAction(Actions.sequence(Actions.run(new Runnable() {
                    public void run() {
                        cupView = new CalendarPanel(false);
                        copperCoin.getParent().addActorBefore(copperCoin, cupView);
                    }
                }), Actions.delay(0.1F), Actions.run(new Runnable() {
                    // Shows the static copper coin and removes the award group and its effect, so
                    // one coin stays on screen during the swap.
                    public void run() {
                        copperCoin.setVisible(true);
                        copperCoin.setOrigin(1);
                        coinGroup.setVisible(false);
                        coinEffect.remove();
                        coinGroup.remove();
                        Actor currentBg = cupView.findActor("bg");
                        float endY = currentBg.getY(1) + currentBg.getHeight() * 0.8F * 0.5F
                                + copperCoin.getHeight() / 2.0F - 20.0F;
                        Vector2 todayPos = cupView.gridGroup.localToStageCoordinates(new Vector2(cupView.todayCell.getX(1),
                                cupView.todayCell.getY(1)));
                        stageToLocalCoordinates(todayPos);
                        // Spine "show" animation, played once, placed at today's cell center; it
                        // is added to the coin's parent only when the coin lands.
                        final SkeletonActor2 showEffect = new SkeletonActor2(SpineContext.getRenderer(),
                                (SkeletonData) GameAssets.getPrimaryManager().get(quanAnimationPath));
                        showEffect.state.setAnimation(0, "show", false);
                        showEffect.setPosition(todayPos.x, todayPos.y, 1);
                        copperCoin.addAction(Actions.sequence(Actions.moveToAligned(copperCoin.getX(1), endY, 1, 0.3F),
                                Actions.delay(0.1F), Actions.run(new Runnable() {
                                    public void run() {
                                        cupView.showPanel();
                                    }
                                }), Actions.delay(1.0F), Actions.parallel(Actions.moveToAligned(todayPos.x, todayPos.y, 1, 0.5F),
                                        Actions.scaleTo(0.265F, 0.265F, 0.5F)), Actions.run(new Runnable() {
                                    public void run() {
                                        cupView.todayCell.setClaimed(true);
                                        copperCoin.setVisible(false);
                                        // Adding the effect when the coin lands makes it start
                                        // exactly as the cell is marked claimed.
                                        copperCoin.getParent().addActor(showEffect);
                                    }
                                }), Actions.delay(0.5F), Actions.run(new Runnable() {
                                    public void run() {
                                        // Signing and the cup type branch below follow the same
                                        // timing and rules as in CupFlyTask.
                                        cupType = cupView.signToday();
                                    }

                                }), Actions.delay(1.0F), Actions.run(new Runnable() {
                                    public void run() {
                                        // Type 0 leaves for page 0, types 1 and 2 choose copper
                                        // and silver, and any other value chooses the gold image
                                        // folder.
                                        if (cupType == 0) {
                                            Runnable runnable = new Runnable() {
                                                public void run() {
                                                    PoolGameBase.getGame().setScreen(PagedSceneBase.createAtPage(0));
                                                    AudioManager.instance.play(SoundPaths.levelSelectClickSound);
                                                }
                                            };
                                            if (ScreenConfig.qualityLevel <= 1) {
                                                runnable.run();
                                            } else {
                                                try {
                                                    getStage().addActor(Overlays.createFadeInOverlay(getStage().getWidth(),
                                                            getStage().getHeight(), runnable));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else if (cupType == 1) {
                                            cupImagePath = "ccs/pics/game/cups/big/copper/"
                                                    + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                            cupView.hide();
                                        } else if (cupType == 2) {
                                            cupImagePath = "ccs/pics/game/cups/big/silver/"
                                                    + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                            cupView.hide();
                                        } else {
                                            cupImagePath = "ccs/pics/game/cups/big/gold/"
                                                    + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                            cupView.hide();
                                        }

                                    }
                                }), Actions.delay(1.0F), Actions.run(new Runnable() {
                                    public void run() {
                                        System.out.println("cupType:" + cupType);
                                        addActor(new UnlockCupPanel(cupImagePath, cupType));
                                    }
                                })));
                    }
                })));
            } else {
                // Gold-coin version of the sequence above, used for every star value other than 1,
                // 2 or 3.
                addAction(Actions.sequence(Actions.run(new Runnable() {
                    public void run() {
                        cupView = new CalendarPanel(false);
                        goldCoin.getParent().addActorBefore(goldCoin, cupView);
                    }
                }), Actions.delay(0.1F), Actions.run(new Runnable() {
                    public void run() {
                        // Swaps the Spine award for the static gold coin before the coin rises
                        // toward the panel.
                        goldCoin.setVisible(true);
                        goldCoin.setOrigin(1);
                        coinGroup.setVisible(false);
                        coinEffect.remove();
                        coinGroup.remove();
                        Actor currentBg = cupView.findActor("bg");
                        float endY = currentBg.getY(1) + currentBg.getHeight() * 0.8F * 0.5F
                                + goldCoin.getHeight() / 2.0F - 20.0F;
                        Vector2 todayPos = cupView.gridGroup.localToStageCoordinates(new Vector2(cupView.todayCell.getX(1),
                                cupView.todayCell.getY(1)));
                        stageToLocalCoordinates(todayPos);
                        // Same single-play landing effect as the copper branch, centered on
                        // today's cell.
                        final SkeletonActor2 showEffect = new SkeletonActor2(SpineContext.getRenderer(),
                                (SkeletonData) GameAssets.getPrimaryManager().get(quanAnimationPath));
                        showEffect.state.setAnimation(0, "show", false);
                        showEffect.setPosition(todayPos.x, todayPos.y, 1);
                        goldCoin.addAction(Actions.sequence(Actions.moveToAligned(goldCoin.getX(1), endY, 1, 0.3F),
                                Actions.delay(0.1F), Actions.run(new Runnable() {
                                    public void run() {
                                        cupView.showPanel();
                                    }
                                }), Actions.delay(1.0F), Actions.parallel(Actions.moveToAligned(todayPos.x, todayPos.y, 1, 0.5F),
                                        Actions.scaleTo(0.265F, 0.265F, 0.5F)), Actions.run(new Runnable() {
                                    public void run() {
                                        cupView.todayCell.setClaimed(true);
                                        goldCoin.setVisible(false);
                                        goldCoin.getParent().addActor(showEffect);
                                    }
                                }), Actions.delay(0.5F), Actions.run(new Runnable() {
                                    public void run() {
                                        // The cup type is stored in the shared field so the step
                                        // one second later can read it.
                                        cupType = cupView.signToday();
                                    }

                                }), Actions.delay(1.0F), Actions.run(new Runnable() {
                                    public void run() {
                                        // Same cup type rule as the other branches: 0 leaves, 1
                                        // copper, 2 silver, anything else gold.
                                        if (cupType == 0) {
                                            Runnable runnable = new Runnable() {
                                                public void run() {
                                                    PoolGameBase.getGame().setScreen(PagedSceneBase.createAtPage(0));
                                                    AudioManager.instance.play(SoundPaths.levelSelectClickSound);
                                                }
                                            };
                                            if (ScreenConfig.qualityLevel <= 1) {
                                                runnable.run();
                                            } else {
                                                try {
                                                    getStage().addActor(Overlays.createFadeInOverlay(getStage().getWidth(),
                                                            getStage().getHeight(), runnable));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else if (cupType == 1) {
                                            cupImagePath = "ccs/pics/game/cups/big/copper/"
                                                    + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                            cupView.hide();
                                        } else if (cupType == 2) {
                                            cupImagePath = "ccs/pics/game/cups/big/silver/"
                                                    + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                            cupView.hide();
                                        } else {
                                            cupImagePath = "ccs/pics/game/cups/big/gold/"
                                                    + DailyLevelData.getMonthName(cupView.getMonth()) + ".png";
                                            cupView.hide();
                                        }

                                    }
                                }), Actions.delay(1.0F), Actions.run(new Runnable() {
                                    public void run() {
                                        System.out.println("cupType:" + cupType);
                                        addActor(new UnlockCupPanel(cupImagePath, cupType));
                                    }
                                })));
                    }
                })));
            }

        }

        /**
         * Returns the DailyWinScreen this task belongs to.
         */
        final DailyWinScreen getOuter() {
            return DailyWinScreen.this;
        }
    }
}
