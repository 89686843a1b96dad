/*
 * Builds the level-complete screen for a pool level. It loads its layout and effect assets,
 * records the result through the progress singletons, and shows stars, the combo count and two
 * reward bars before handing off to the next level. Each star above the level's stored best adds
 * 10 points to a cue-stick bar, and a true result from finishLevel adds 10 points to a board bar.
 * When either bar fills past its total, an unlock effect and a popup play, and the popup's
 * callback moves to the next stick or board and keeps filling with the leftover points. The shared
 * canAdvance flag makes the stick effect and the next button wait until the board animation and
 * its popups are done.
 */
package aim;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garrevio.action.FollowMoveToAction;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.garrevio.utils.spine.SkeletonGroup;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game.Overlays;
import app.game.PagedSceneBase;
import app.game.PoolScreen;
import app.game2.DailyLevelData;
import app.game2.LevelProgress;
import app.game2.ProgressStats;
import app.game2.SelectHitLevelData;
import app.game2.SoundPaths;
import app.game2.StageInfo;
import app.game2.StickDataTable;
import app.game2.CueCatalog;
import app.panel.UnlockBoardDialog;
import com.garrevio.club.pool.PoolGame;
import audio.AudioManager;
import app.widget.ComboLabel;
import listener.ScaleClickListener;
import display.ScreenMetrics;
import display.SpineContext;
import com.badlogic.gdx.Gdx;
import app.level.LevelTable;
import app.effect.EffectActor;
import widget.ProgressBar;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Everything is built in the constructor, and the reward flow then runs through actions queued on
 * this group, so it only moves forward while the group is on a stage that calls act.
 */
public class WinView extends SizedGroup {
    // 彩带粒子路径
    public static String CONFETTI_ANIM = "effectanimation/caidai";
    public static String GOLD_BALL_EFFECT = "effect3/jinqiu";       // 金色进度球粒子路径
    public static String SHUTTLE_EFFECT = "effect3/xxtuowei";       // 飞向进度条的拖尾粒子路径
    public static String ANNIU_GLOW_SPINE = "spineanimation/Anniu_saoguang.json";                    // 按钮扫光 Spine 数据路径
    public static String SETTLE_LIGHT_YOU_SPINE = "spineanimation/jiesuan_lightyou.json";
    public static String FLAG_SPINE = "spineanimation/flag.json";
    public static String RIBBON_SPINE = "spineanimation/tiaofu.json";
    public static String TEXT_SPINE = "spineanimation/text.json";
    public static String STAR_SETTLE_SPINE = "spineanimation/star_jiesuan.json";
    public static String BOX_SPINE = "spineanimation/hezi.json";
    public static String PROGRESS_FEEDBACK_SPINE = "spineanimation/Jindu_fankui.json";
    public static String SETTLE_LIGHT_ZUO_SPINE = "spineanimation/jiesuan_lightzuo.json";

    private ProgressBar stickProgress; // 球杆进度条
    /**
     * Target stick experience: the stored experience plus bonusPoints after refreshStickProgress,
     * then reduced by stickTotal on each overflow so that it holds the leftover carried to the
     * next stick.
     */
    private int stickCurrent; // 球杆当前获得的获得点数
    /**
     * Points needed to fill the current board stage, read from stages[currentBlock].total.
     */
    private int boardTotal; // 背景经验总数
    /**
     * Experience needed for the stick link the bar is showing, read from that link's exp.
     */
    private int stickTotal;
    /**
     * Target board points: the stored bonusPoints plus extraShots, then reduced by boardTotal on
     * each overflow.
     */
    private int boardCurrent; // 背景当前获得的获得点数
    private ProgressBar boardProgress; // 背景进度条
    private SkeletonActor2 boardEffect;
    private SkeletonActor2 stickEffect;
    private boolean isTopScene = true;
    /**
     * Gate shared by the board and stick flows. advanceBoardProgress clears it, and it is set
     * again only when a board fill ends below its total or the stages run out. The stick overflow
     * effect and every wait-then-showNextButton action poll it each frame and return false until
     * it is true.
     */
    private boolean canAdvance = true;
    private StageInfo[] stages = LevelTable.stages;
    /**
     * Set together with extraShots when finishLevel returns true, and passed to whichever next
     * screen onNextLevel opens.
     */
    private boolean hasCueUnlock = false;
    /**
     * Lets dispose unload the assets at most once.
     */
    private boolean disposed = false;

    private final Group root;
    /**
     * Static highlights over each bar, shown by fading in on low quality when a bar overflows; on
     * higher quality they only give the position and draw order for the box Spine.
     */
    private Actor quanBoard;
    private Actor quanStick;
    private Group stickGroup;
    private Group boardGroup;
    private Image stickProcessImage;
    private Image boardProcessImage;
    private Group stickPointerGroup;
    private Group boardPointerGroup;
    private Label stickProcessLabel;
    private Label boardProcessLabel;
    /**
     * Wrapper that takes over btn_next's place so the button and its glow move, fade and take
     * input as one unit; it stays hidden and untouchable until showNextButton runs.
     */
    private Group nextButtonGroup;
    private SkeletonActor2 reviveSpine; // 按钮扫光 Spine 实例
    /**
     * 10 when finishLevel returned true, otherwise 0; added to the board points.
     */
    private int extraShots;
    /**
     * 10 per star above the level's stored best, with 4 stars counted as 5; added to the stick
     * experience.
     */
    private int bonusPoints;

    /**
     * The steps run in a fixed order: the reward values must exist before the bars are built,
     * because each refresh adds them to its target. The bars must exist before the effect branch
     * chooses which animations to start. starCount 4 is the top result and picks the four-star
     * effects.
     */
    public WinView(int starCount, int comboCount) {
        // On quality above 1, every Spine and particle asset is queued as well; finishLoading
        // blocks, so the get calls below always find them, and dispose unloads the same list under
        // the same quality test.
        GameAssets.getPrimaryManager().load("ccs/game/winView.json", ManagerUIEditor.class,
                new ManagerUILoader.ManagerUIParameter("ccs/"));
        if (ScreenConfig.qualityLevel > 1) {
            GameAssets.getPrimaryManager().load(ANNIU_GLOW_SPINE, SkeletonData.class);
            GameAssets.getPrimaryManager().load(FLAG_SPINE, SkeletonData.class);
            GameAssets.getPrimaryManager().load(RIBBON_SPINE, SkeletonData.class);
            GameAssets.getPrimaryManager().load(TEXT_SPINE, SkeletonData.class);
            GameAssets.getPrimaryManager().load(STAR_SETTLE_SPINE, SkeletonData.class);
            GameAssets.getPrimaryManager().load(BOX_SPINE, SkeletonData.class);
            GameAssets.getPrimaryManager().load(PROGRESS_FEEDBACK_SPINE, SkeletonData.class);
            GameAssets.getPrimaryManager().load(SETTLE_LIGHT_ZUO_SPINE, SkeletonData.class);
            GameAssets.getPrimaryManager().load(SETTLE_LIGHT_YOU_SPINE, SkeletonData.class);
            GameAssets.getPrimaryManager().load(CONFETTI_ANIM, ParticleEffect.class);
            GameAssets.getPrimaryManager().load(GOLD_BALL_EFFECT, ParticleEffect.class);
            GameAssets.getPrimaryManager().load(SHUTTLE_EFFECT, ParticleEffect.class);
        }
        GameAssets.getPrimaryManager().finishLoading();
        // Stays true until onNextLevel clears it.
        PoolGame.getInstance().adPending = true;

        // The completion sound is handed to showInterstitial, or it plays at once when no
        // interstitial is ready or the network is not connected.
        Runnable showComplete = new Runnable() {
            public void run() {
                AudioManager.instance.play(SoundPaths.levelCompleteShowSound);
            }
        };
        if (PoolGame.getInstance().screenManager.ads.isInterstitialReady()
                && PoolGame.getInstance().screenManager.network.isConnected()) {
            PoolGame.getInstance().screenManager.ads.showInterstitial("ads_win", showComplete);
        } else {
            showComplete.run();
        }

        // The exit is logged before finishLevel is called, and its result is passed on to
        // logLevelExitResult further down, together with the star count.
        boolean exitResult = ProgressStats.instance.logLevelExit(PoolGame.getInstance().levelIndex);
        // clearPending runs only when showActivePoint is false and both finishHintPending and
        // eventRedDotPending are true; any other combination leaves the pending flags as they are.
        if (SelectHitLevelData.instance.showActivePoint
                || !LevelProgress.instance.finishHintPending
                || !LevelProgress.instance.eventRedDotPending) {
            // Nothing to clear
        } else {
            LevelProgress.instance.clearPending();
        }

        // 用UI编辑器加载UI配置表
        root = ((ManagerUIEditor) GameAssets.getPrimaryManager().get("ccs/game/winView.json")).createGroup();
        addActor(root);

        root.setTouchable(Touchable.enabled);

        // Width over height. Below 0.5625 (9:16) the screen is taller than the layout, and the
        // tall-screen branch below moves actors up.
        float aspect = ScreenMetrics.get().getWidth() / ScreenMetrics.get().getHeight();
        // 获取星星节点
        Actor star1 = root.findActor("star1");
        Actor star2 = root.findActor("star2");
        Actor star3 = root.findActor("star3");
        Actor star4 = root.findActor("star4");
        star4.setScale(1.5F);
        Actor star3d = root.findActor("star3d");
        Actor star2d = root.findActor("star2d");
        Actor star1d = root.findActor("star1d");
        Actor star1Light = root.findActor("star1_light");
        Actor star2Light = root.findActor("star2_light");
        Actor star3Light = root.findActor("star3_light");
        // 获取背景节点
        Actor picBg = root.findActor("pic_bg");
        Actor mask = root.findActor("mask");
        Actor people = root.findActor("people");
        // 获取彩带节点
        Actor picFlag1 = root.findActor("pic_flag1");
        Actor picFlag2 = root.findActor("pic_flag2");
        // 获取成功标题节点
        Actor picSuccess1 = root.findActor("pic_success1");
        Actor picSuccess2 = root.findActor("pic_success2");

        // 获取左右高光节点
        Actor leftLight = root.findActor("left_light");
        Actor rightLight = root.findActor("right_light");

        // 初始隐藏
        picFlag1.setVisible(false);
        picFlag2.setVisible(false);
        picSuccess1.setVisible(false);
        picSuccess2.setVisible(false);

        // Both highlights stay hidden until their bar overflows.
        quanBoard = root.findActor("quan_board");
        quanStick = root.findActor("quan_stick");
        quanBoard.setVisible(false);
        quanStick.setVisible(false);

        // Moves both success titles up by the screen's vertical offset while keeping their centers
        // as the reference point.
        picSuccess1.setY(picSuccess1.getY(1) + ScreenMetrics.get().getOffsetY(), 1);
        picSuccess2.setY(picSuccess2.getY(1) + ScreenMetrics.get().getOffsetY(), 1);

        // Each bar lives in its own editor group, which holds the fill image and a pointer group
        // with the percent label; the refresh methods hide a whole group when its bar is not used.
        stickGroup = (Group) root.findActor("group_stick");
        boardGroup = (Group) root.findActor("group_board");

        stickProcessImage = (Image) stickGroup.findActor("process_stick");
        boardProcessImage = (Image) boardGroup.findActor("process_board");

        stickPointerGroup = (Group) stickGroup.findActor("group_stickPointer");
        boardPointerGroup = (Group) boardGroup.findActor("group_boardPointer");


        stickProcessLabel = (Label) stickPointerGroup.findActor("stickProcess_text");
        boardProcessLabel = (Label) boardPointerGroup.findActor("boardProcess_text");

        // 图片缩放到全屏大小
        picBg.setScale(ScreenMetrics.get().getScale());
        mask.setScale(ScreenMetrics.get().getScale());
        people.setScale(ScreenMetrics.get().getScale());

        // Origins are Align constants. On tall screens the background scales from its bottom (4)
        // and the mask and people from their top (2), so those edges stay fixed; other screens
        // scale all three about their center (1).
        if(aspect < 0.5625f){
            picBg.setOrigin(4);
            mask.setOrigin(2);
            people.setOrigin(2);

            // Stars, dim placeholders, star lights and flags each move up by the vertical offset
            // (see raiseActor).
            raiseActor(star1);
            raiseActor(star2);
            raiseActor(star3);
            raiseActor(star4);

            raiseActor(star1d);
            raiseActor(star2d);
            raiseActor(star3d);

            raiseActor(star1Light);
            raiseActor(star2Light);
            raiseActor(star3Light);

            raiseActor(picFlag1);
            raiseActor(picFlag2);

            // Half the height the background gains from scaling. With a 1280-high image and scale
            // 1.2 this is (1536 - 1280) / 2 = 128, and both side lights move up by that amount.
            float bgHeightOffset = (picBg.getHeight() * ScreenMetrics.get().getScale() - picBg.getHeight()) / 2f;

            leftLight.setY(leftLight.getY() + bgHeightOffset);
            rightLight.setY(rightLight.getY() + bgHeightOffset);
        }else{
            picBg.setOrigin(1);
            mask.setOrigin(1);
            people.setOrigin(1);
        }

        // 获取按钮节点
        Actor btnNext = root.findActor("btn_next");

        // 创建点击按钮
        nextButtonGroup = new Group();

        // The wrapper copies btn_next's size and position and joins btn_next's current parent
        // before the button is moved inside it and centered.
        nextButtonGroup.setSize(btnNext.getWidth(), btnNext.getHeight());
        nextButtonGroup.setPosition(btnNext.getX(), btnNext.getY());
        btnNext.getParent().addActor(nextButtonGroup);

        btnNext.setPosition(nextButtonGroup.getWidth() / 2f, nextButtonGroup.getHeight() / 2f, 1);
        nextButtonGroup.addActor(btnNext);
        // Starts fully transparent, hidden and untouchable; showNextButton reverses all three.
        nextButtonGroup.getColor().a = 0f;
        nextButtonGroup.setVisible(false);
        nextButtonGroup.setTouchable(Touchable.disabled);

        // The glow Spine is built here but attached only in showNextButton, after the button has
        // faded in.
        if (ScreenConfig.qualityLevel > 1) {
            // 创建按钮扫光 Spine
            reviveSpine = new SkeletonActor2(SpineContext.getRenderer(),
                    (SkeletonData) GameAssets.getPrimaryManager().get(ANNIU_GLOW_SPINE));
            // 循环播放 "animation"
            reviveSpine.state.setAnimation(0, "animation", true);
            // 换肤 REVIVE
            reviveSpine.skeleton.setSkin("REVIVE");
            // btn_next is already centered in the wrapper, so the glow position below is the
            // wrapper's center in the wrapper's own coordinates.
            reviveSpine.state.setTimeScale(0.6f);

            // 放在下一关按钮的中心
            reviveSpine.setPosition(
                    btnNext.getX() + btnNext.getWidth() / 2f,
                    btnNext.getY() + btnNext.getHeight() / 2f, 1);

            // Animated light Spines go right after the static side lights in root's draw order, at
            // x 360 and 70 below each light.
            SkeletonActor2 spine = new SkeletonActor2(SpineContext.getRenderer(),
                    (SkeletonData) GameAssets.getPrimaryManager().get(SETTLE_LIGHT_ZUO_SPINE));

            // 循环播放 "animation"
            spine.state.setAnimation(0, "animation", true);

            spine.setPosition(360, leftLight.getY() - 70f, 1);

            root.addActorAfter(leftLight, spine);

            SkeletonActor2 light2 = new SkeletonActor2(SpineContext.getRenderer(),
                    (SkeletonData) GameAssets.getPrimaryManager().get(SETTLE_LIGHT_YOU_SPINE));

            // 循环播放 "animation"
            light2.state.setAnimation(0, "animation", true);

            light2.setPosition(360, rightLight.getY() - 70f, 1);

            root.addActorAfter(rightLight, light2);

            // The static lights are hidden because the Spines replace them.
            leftLight.setVisible(false);
            rightLight.setVisible(false);
        }

        // The level's stored best star count, read before finishLevel is called. 4 becomes 5, so
        // going from 3 stars to 4 is worth two steps (20 points).
        int requiredStars = LevelProgress.instance.levelBestStars[PoolGame
                .getInstance().levelIndex];
        if (requiredStars == 4) {
            requiredStars = 5;
        }
        // A true result grants 10 extra board points and marks the cue unlock flag for the next
        // screen.
        boolean extraShot = LevelProgress.instance.finishLevel(PoolGame
                .getInstance().levelIndex, starCount);
        if (extraShot) {
            extraShots = 10;
            hasCueUnlock = true;
        }
        int actualStars = starCount;
        if (actualStars == 4) {
            actualStars = 5;
        }
        // Example: stored best 1, now 4 stars gives (5 - 1) * 10 = 40. Repeating the same or a
        // lower result gives 0 through Math.max.
        bonusPoints = Math.max((actualStars - requiredStars) * 10, 0);
        // All bright stars and star lights start hidden. The chain below shows only star4 for 4 or
        // more stars (also hiding the dim placeholders), or the first N bright stars for 1 to 3.
        // On quality above 1 they are hidden again further down.
        star1.setVisible(false);
        star2.setVisible(false);
        star3.setVisible(false);
        star4.setVisible(false);
        star1Light.setVisible(false);
        star2Light.setVisible(false);
        star3Light.setVisible(false);
        if (starCount >= 4) {
            star4.setVisible(true);
            star1d.setVisible(false);
            star2d.setVisible(false);
            star3d.setVisible(false);
        } else if (starCount >= 3) {
            star1.setVisible(true);
            star2.setVisible(true);
            star3.setVisible(true);
        } else if (starCount >= 2) {
            star1.setVisible(true);
            star2.setVisible(true);
        } else if (starCount >= 1) {
            star1.setVisible(true);
        }

        // 添加按钮点击监听
        nextButtonGroup.addListener(new ScaleClickListener(nextButtonGroup, 0.9f) {
            // On quality above 1 the next-level step is handed to a fade-in overlay the size of
            // the stage. If creating it throws, the trace is printed and this click does nothing
            // more.
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                final Runnable applyNextAction = new Runnable() {
                    public void run() {
                        onNextLevel();
                    }
                };

                if (ScreenConfig.qualityLevel > 1) {
                    try {
                        WinView.this.getStage().addActor(Overlays
                                .createFadeInOverlay(WinView.this.getStage().getWidth(),
                                        WinView.this.getStage().getHeight(), applyNextAction));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    applyNextAction.run();
                }
            }
        });
        if (ProgressStats.instance != null) {
            ProgressStats.instance.logLevelExitResult(exitResult, starCount);
        }
        // Effectively-final copy so the anonymous sequence below can read the adjusted best.
        final int requiredStarsCopy = requiredStars;
        PoolGame.getInstance().screenManager.analytics.logEvent("Cue", "cue_use",
                "" + CueCatalog.instance.getCurrentCue());
        final Label comboText = (Label) root.findActor("text_combo");
        Actor picAll = root.findActor("pic_all");
        Actor picHits = root.findActor("pic_hits");
        // A four-star result shows pic_all instead of the combo number and moves pic_hits to x
        // 448. The image starts 50 units low and transparent and rises into place while fading in
        // over one second.
        if (actualStars >= 5) {
            comboText.setVisible(false);
            picAll.setVisible(true);
            picHits.setX(448.0f, 1);
            final float yFinal = picAll.getY(1);
            picAll.setY(yFinal - 50f, 1);
            picAll.getColor().a = 0.0f;
            picAll.addAction(Actions.parallel(Actions.moveToAligned(
                    picAll.getX(1), yFinal, 1, 1.0f),
                    Actions.fadeIn(1.0f)));
        } else {
            picAll.setVisible(false);
            picHits.setX(428.0f, 1);
            ComboLabel comboLabel = null;
            // Combos from 10 to 19 hide the editor label and use a ComboLabel with a copy of its
            // style, right-aligned (16), scale 1.25 and spacing -18. 11 is placed 20 units further
            // right than the other teens. The new label is added to this group, not to root.
            if (comboCount >= 10 && comboCount <= 19) {
                comboText.setVisible(false);
                final Label.LabelStyle labelStyle = new Label.LabelStyle(
                        comboText.getStyle());
                comboLabel = new ComboLabel("", labelStyle);
                comboLabel.setFontScale(1.25f);
                comboLabel.setAlignment(16);
                if (comboCount == 11) {
                    comboLabel.setPosition(350.0f, comboText.getY(1), 1);
                } else {
                    comboLabel.setPosition(330.0f, comboText.getY(1), 1);
                }
                comboLabel.setSpacing(-18.0f);
                comboLabel.setText("" + comboCount);
                comboLabel.setName("label3");
                addActor(comboLabel);
            }else {
                // Combos below 10 keep the editor label, centered at x 325.5 for exactly 1 and at
                // 315.5 otherwise. Combos of 20 and above switch to a ComboLabel with spacing -10,
                // placed at 355 when the last digit is 1 (such as 21 or 31) and at 345 otherwise.
                comboText.setFontScale(1.25f);
                if (comboCount < 20) {
                    if(comboCount == 1){
                        comboText.setX(325.5f, 1);
                    }else {
                        comboText.setX(315.5f, 1);
                    }
                } else {
                    comboText.setVisible(false);
                    final Label.LabelStyle labelStyle = new Label.LabelStyle(
                            comboText.getStyle());
                    comboLabel = new ComboLabel("", labelStyle);
                    comboLabel.setFontScale(1.25f);
                    comboLabel.setAlignment(16);
                    if (comboCount % 10 == 1) {
                        comboLabel.setPosition(355.0f, comboText.getY(1), 1);
                    } else {
                        comboLabel.setPosition(345.0f, comboText.getY(1), 1);
                    }
                    comboLabel.setSpacing(-10.0f);
                    comboLabel.setText("" + comboCount);
                    comboLabel.setName("label3");
                    addActor(comboLabel);
                }
                // The editor label gets the number in every case, including when a ComboLabel has
                // replaced it.
                comboText.setText(comboCount);
            }
            // Whichever label is in use starts 50 units low and transparent, then rises back to
            // its recorded center and fades in over one second.
            if (comboLabel != null) {
                final float yFinal2 = comboLabel.getY(1);
                comboLabel.setY(yFinal2 - 50f);
                comboLabel.getColor().a = 0.0f;
                comboLabel.addAction(Actions.parallel(Actions
                        .moveToAligned(comboLabel.getX(1),
                                yFinal2, 1, 1.0f),
                        Actions.fadeIn(1.0f)));
            } else {
                final float yFinal2 = comboText.getY(1);
                comboText.setY(yFinal2 - 50f, 1);
                comboText.getColor().a = 0.0f;
                comboText.addAction(Actions.parallel(Actions
                        .moveToAligned(comboText.getX(1),
                                yFinal2, 1, 1.0f),
                        Actions.fadeIn(1.0f)));
            }
        }
        // The hits image gets the same one-second rise and fade, whatever branch ran above.
        final float yFinal2 = picHits.getY(1);
        picHits.setY(yFinal2 - 50f, 1);
        picHits.getColor().a = 0.0f;
        picHits.addAction(Actions.parallel(
                Actions.moveToAligned(picHits.getX(1), yFinal2, 1, 1.0f),
                Actions.fadeIn(1.0f)));
        if (ScreenConfig.qualityLevel > 1) {
            EffectActor icon = new EffectActor(
                    (ParticleEffect) GameAssets.getPrimaryManager()
                            .get(CONFETTI_ANIM));
            // Confetti starts at x 0 and at a height of 1280 plus the screen's vertical offset.
            icon.setPosition(0.0f, ScreenMetrics.get().getOffsetY() + 1280.0f);
            addActor(icon);
        }
        // Either refresh may leave its bar null when there is nothing left to earn, and every
        // later step checks for that before animating.
        refreshStickProgress();
        refreshBoardProgress();
        // On quality above 1 all static stars are hidden. Bar fills are started from the landing
        // callbacks of star flights or the gold ball, and the board fill starts here at once when
        // there is no stick bar.
        if (ScreenConfig.qualityLevel > 1) {
            star1d.setVisible(false);
            star2d.setVisible(false);
            star3d.setVisible(false);
            star1.setVisible(false);
            star2.setVisible(false);
            star3.setVisible(false);
            final Actor anchor = star4;
            anchor.setVisible(false);
            // Without a stick bar the flights do not run, so the board advance starts here.
            if (stickProgress == null && extraShots > 0 && boardProgress != null) {
                advanceBoardProgress();
            }
            // Four stars: a text Spine, held in a 1.75-scaled group centered on star4, plays
            // "ball" once and then loops "ball2".
            if (starCount >= 4) {
                // 创建文字动画
                final SkeletonGroup textGroup = new SkeletonGroup(SpineContext.getRenderer(),
                        (SkeletonData) GameAssets.getPrimaryManager().get(TEXT_SPINE)) {
                    @Override
                    public void act(float delta) {
                        // Passing 4/5 of the frame time makes the text Spine run at 80% speed.
                        super.act(delta * 4f / 5f);
                    }
                };
                final Group textHolder = new Group();
                textHolder.addActor(textGroup);

                textHolder.setPosition(anchor.getX(1), anchor.getY(1), 1);

                textHolder.setScale(1.75f);

                textGroup.actor2.state.setAnimation(0, "ball", false);

                textGroup.actor2.state.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        if (entry.getAnimation().getName().equals("ball")) {
                            textGroup.actor2.state.setAnimation(0, "ball2", true);
                        }
                    }
                });

                // 创建彩带动画
                final SkeletonActor2 skeleton = new SkeletonActor2(SpineContext.getRenderer(),
                        (SkeletonData) GameAssets.getPrimaryManager().get(FLAG_SPINE));

                // The flag Spine plays "flag" once, sits 24 units above pic_flag2's center and
                // then loops "flag2".
                skeleton.state.setAnimation(0, "flag", false);

                skeleton.setPosition(picFlag2.getX(1), picFlag2.getY(1) + 24f, 1);

                skeleton.state.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        super.complete(entry);

                        // 更换彩带动画状态
                        if (entry.getAnimation().getName().equals("flag")) {
                            skeleton.state.setAnimation(0, "flag2", true);
                        }
                    }
                });

                // At once the flag Spine goes after pic_success2. Unless the stored best was
                // already four stars (now 5), a gold ball also flies to the stick bar 0.7 s later
                // from the point textHolder maps to at that moment. After 0.5 s the success title
                // appears and the text group is inserted just below star4.
                final Actor successRef = picSuccess2;
                // 启动序列动作
                addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // 显示彩带
                        root.addActorAfter(successRef, skeleton);
                        if (requiredStarsCopy < 5) {
                            final Vector2 worldPoint = new Vector2(0.0f, 0.0f);
                            textHolder.localToStageCoordinates(worldPoint);
                            addAction(Actions.delay(0.7f, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    spawnStickGlow(worldPoint.x, worldPoint.y);
                                }
                            })));
                        }
                    }
                }), Actions.delay(0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        successRef.setVisible(true);
                        // 显示成功标题和文字动画
                        anchor.getParent().addActorBefore(anchor, textHolder);
                    }
                })));
            } else {
                // One to three stars: a ribbon Spine plays "in" once, 10 units above pic_flag1's
                // center, then loops "show", and is drawn just after pic_flag1.
                final SkeletonActor2 skeleton2 = new SkeletonActor2(
                        SpineContext.getRenderer(),
                        (SkeletonData) GameAssets.getPrimaryManager()
                                .get(RIBBON_SPINE));
                skeleton2.state.setAnimation(0, "in", false);
                skeleton2.setPosition(picFlag1.getX(1), picFlag1.getY(1) + 10.0f, 1);
                skeleton2.state.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        super.complete(entry);

                        if (entry.getAnimation().getName().equals("in")) {
                            skeleton2.state.setAnimation(0, "show", true);
                        }
                    }
                });

                // 彩带
                final Actor flag1ref = picFlag1;
                addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        root.addActorAfter(flag1ref, skeleton2);
                    }
                })));

                // Each star slot gets its own glow Spine, tilted 20, 0 and -20 degrees, slowed to
                // 0.7 and drawn just below its star. It loops "1" by default, or loops "3" right
                // away when the stored best already covers that slot and this result earns it too.
                // A one-shot "2" marks a newly earned star, and the listener switches it to
                // looping "3" when it ends.
                final SkeletonGroup star1Glow = new SkeletonGroup(SpineContext.getRenderer(),
                        (SkeletonData) GameAssets.getPrimaryManager()
                                .get(STAR_SETTLE_SPINE));
                star1Glow.setPosition(star1.getX(1), star1.getY(1), 1);
                star1Glow.setRotation(20f);
                star1Glow.actor2.state.setTimeScale(0.7f);
                star1.getParent().addActorBefore(star1, star1Glow);
                star1Glow.actor2.state.setAnimation(0, "1", true);
                if(requiredStars >= 1 && starCount >= 1){
                    star1Glow.actor2.state.setAnimation(0,"3",true);
                }
                star1Glow.actor2.state.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        if(entry.getAnimation().getName().equals("2")){
                            star1Glow.actor2.state.setAnimation(0,"3",true);
                        }
                    }
                });

                final SkeletonGroup star2Glow = new SkeletonGroup(SpineContext.getRenderer(),
                        (SkeletonData) GameAssets.getPrimaryManager()
                                .get(STAR_SETTLE_SPINE));
                star2Glow.setPosition(star2.getX(1), star2.getY(1), 1);
                star2Glow.setRotation(0f);
                star2Glow.actor2.state.setTimeScale(0.7f);
                star2.getParent().addActorBefore(star2, star2Glow);
                star2Glow.actor2.state.setAnimation(0, "1", true);
                if(requiredStars >= 2 && starCount >= 2){
                    star2Glow.actor2.state.setAnimation(0,"3",true);
                }
                star2Glow.actor2.state.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        if(entry.getAnimation().getName().equals("2")){
                            star2Glow.actor2.state.setAnimation(0,"3",true);
                        }
                    }
                });

                final SkeletonGroup star3Glow = new SkeletonGroup(SpineContext.getRenderer(),
                        (SkeletonData) GameAssets.getPrimaryManager()
                                .get(STAR_SETTLE_SPINE));
                star3Glow.setPosition(star3.getX(1), star3.getY(1), 1);
                star3Glow.setRotation(-20f);
                star3Glow.actor2.state.setTimeScale(0.7f);
                star3.getParent().addActorBefore(star3, star3Glow);
                star3Glow.actor2.state.setAnimation(0, "1", true);
                if(requiredStars >= 3 && starCount >= 3){
                    star3Glow.actor2.state.setAnimation(0,"3",true);
                }
                star3Glow.actor2.state.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        if(entry.getAnimation().getName().equals("2")){
                            star3Glow.actor2.state.setAnimation(0,"3",true);
                        }
                    }
                });

                // Only stars above the stored best fly, one every 0.2 s: best 0 starts at star 1,
                // best 1 at star 2 and best 2 at star 3, while a best of 3 or more starts none.
                // Example: best 1 and 3 stars now, so star 2 flies at 0.2 s with true and star 3
                // at 0.4 s with false, for 20 bonus points. Only the first flight passes true.
                final int starLevel = starCount;
                if(requiredStars == 0){
                    addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
                        public void run(){
                            if(starLevel >= 1){
                                star1Glow.actor2.state.setAnimation(0,"2",false);
                                final Vector2 targetPoint = new Vector2(0.0f,0.0f);
                                star1Glow.localToStageCoordinates(targetPoint);
                                flyStarToStick(targetPoint.x,targetPoint.y,true);
                            }
                        }
                    }),Actions.delay(0.2f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if(starLevel >= 2){
                                star2Glow.actor2.state.setAnimation(0,"2",false);
                                final Vector2 targetPoint = new Vector2(0.0f,0.0f);
                                star2Glow.localToStageCoordinates(targetPoint);
                                flyStarToStick(targetPoint.x,targetPoint.y,false);
                            }
                        }
                    }), Actions.delay(0.2f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if(starLevel >= 3){
                                star3Glow.actor2.state.setAnimation(0,"2",false);
                                final Vector2 targetPoint = new Vector2(0.0f,0.0f);
                                star3Glow.localToStageCoordinates(targetPoint);
                                flyStarToStick(targetPoint.x,targetPoint.y,false);
                            }
                        }
                    })));
                }else if(requiredStars == 1){
                    addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
                        public void run(){
                            if(starLevel >= 2){
                                star2Glow.actor2.state.setAnimation(0,"2",false);
                                final Vector2 targetPoint = new Vector2(0.0f,0.0f);
                                star2Glow.localToStageCoordinates(targetPoint);
                                flyStarToStick(targetPoint.x,targetPoint.y,true);
                            }
                        }
                    }), Actions.delay(0.2f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if(starLevel >= 3){
                                star3Glow.actor2.state.setAnimation(0,"2",false);
                                final Vector2 targetPoint = new Vector2(0.0f,0.0f);
                                star3Glow.localToStageCoordinates(targetPoint);
                                flyStarToStick(targetPoint.x,targetPoint.y,false);
                            }
                        }
                    })));
                }else if(requiredStars == 2){
                    addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
                        public void run(){
                            if(starLevel >= 3){
                                star3Glow.actor2.state.setAnimation(0,"2",false);
                                final Vector2 targetPoint = new Vector2(0.0f,0.0f);
                                star3Glow.localToStageCoordinates(targetPoint);
                                flyStarToStick(targetPoint.x,targetPoint.y,true);
                            }
                        }
                    })));
                }
            }
        } else {
            // Quality 1 or below: static flags and titles stand in for the Spines, and both bar
            // fills start at once; the stick side still waits on canAdvance before its effect or
            // the next button.
            if (starCount >= 4) {
                picFlag2.setVisible(true);
                picSuccess2.setVisible(true);
            } else {
                picFlag1.setVisible(true);
                picSuccess1.setVisible(true);
            }
            if (extraShots > 0 && boardProgress != null) {
                advanceBoardProgress();
            }
            if (bonusPoints > 0 && stickProgress != null) {
                advanceStickProgress();
            }
        }
        // When no stick fill will end the flow (no bonus or no stick bar), this action polls each
        // frame until canAdvance is true, then shows the next button once and finishes. Otherwise
        // advanceStickProgress shows the button at its end.
        if (bonusPoints == 0 || stickProgress == null) {
            addAction(new Action() {
                public boolean act(float delta) {
                    if (!WinView.this.canAdvance)
                        return false;
                    WinView.this.showNextButton();
                    return true;
                }
            });
        }
    }

    /**
     * A block index of -1 means every stage is done: the board group is hidden, the next button
     * moves up 50 and boardProgress stays null. Otherwise the bar shows the stored points as a
     * fraction of the stage total (3 of 20 gives 0.15), and boardCurrent is then raised by
     * extraShots to become the fill target.
     */
    private void refreshBoardProgress() {
        int boardLevel = LevelProgress.instance.currentBlock;
        if (boardLevel == -1) {
            boardGroup.setVisible(false);
            nextButtonGroup.setY(nextButtonGroup.getY() + 50f);
        } else {
            boardCurrent = LevelProgress.instance.bonusPoints;
            boardTotal = stages[boardLevel].total;
            boardProgress = new ProgressBar(boardProcessImage);
            boardProgress.setPercent(boardCurrent * 1.0f / boardTotal);
            // Never finishes, because it returns false. Each frame it keeps the pointer on the
            // bar's right edge (16) and the label on the truncated percent, so 0.456 shows "45%".
            boardPointerGroup.addAction(new Action() {
                public boolean act(float delta) {
                    boardPointerGroup.setX(boardProgress.bar.getX(16), 1);
                    boardProcessLabel.setText((int) (boardProgress.percent * 100.0f)
                            + "%");
                    return false;
                }
            });
            boardCurrent += extraShots;
        }
    }

    /**
     * Wraps the stored index into the link table, then steps forward, wrapping around, past links
     * whose stick already has a nonzero level. Example with 4 links: start 2, links 2 and 3 taken,
     * link 0 free, so the scan stops at 0. If the scan returns to the start, every link is taken
     * and stickId becomes -1.
     */
    private void refreshStickProgress() {
        LevelProgress.instance.currentStickIndex %= StickDataTable.instance.links.length;
        int stickLevel = LevelProgress.instance.currentStickIndex;
        int stickId = StickDataTable.instance.links[stickLevel].id;
        while (LevelProgress.instance.stickLevels[stickId] != 0) {
            stickLevel = (stickLevel + 1)
                    % StickDataTable.instance.links.length;
            if (stickLevel == LevelProgress.instance.currentStickIndex) {
                stickId = -1;
                break;
            }
            stickId = StickDataTable.instance.links[stickLevel].id;
        }
        // The index reached is stored even when no link is free; in that case it equals the
        // starting index.
        LevelProgress.instance.setStickUnlocked(stickLevel);
        if (stickId != -1) {
            stickTotal = StickDataTable.instance.links[stickLevel].exp;
            stickCurrent = LevelProgress.instance.stickExp;
            stickProgress = new ProgressBar(stickProcessImage);
            stickProgress.setPercent(stickCurrent * 1.0f / stickTotal);
            stickPointerGroup.addAction(new Action() {
                public boolean act(float delta) {
                    stickPointerGroup.setX(stickProgress.bar.getX(16), 1);
                    stickProcessLabel.setText((int) (stickProgress.percent * 100.0f)
                            + "%");
                    return false;
                }
            });
            // The bar keeps showing the stored experience, while stickCurrent becomes the target
            // that advanceStickProgress fills to.
            stickCurrent += bonusPoints;
        } else {
            // No stick left to earn: the group is hidden and stickProgress stays null.
            stickGroup.setVisible(false);
        }
    }


    /**
     * The next index is clamped to the last level name, so finishing the final level loads that
     * same level again.
     */
    private void onNextLevel() {
        AudioManager.instance.stop(SoundPaths.levelCompleteShowSound);
        PoolGame.getInstance().adPending = false;
        int nextLevelIndex = MathUtils.clamp(
                PoolGame.getInstance().levelIndex + 1, 0,
                LevelProgress.instance.levelNames.size - 1);
        PoolGame.getInstance().levelIndex = nextLevelIndex;
        // The level file is looked up by name under levelsDir.
        PoolGame.getInstance().scoreStage = Gdx.files
                .internal(PoolGame.getInstance().levelsDir
                        + LevelProgress.instance.levelNames
                        .get(nextLevelIndex));
        // If pointerShow is false, firstFinishPending is true and yesterday was not completed, the
        // overlay screen opens with (false, true, false). Otherwise, if showActivePoint is false,
        // both pending flags are true and finishCountToday is at least 3, it opens with (false,
        // false, true). Every other case opens the plain screen. hasCueUnlock is passed in all
        // three cases.
        DailyLevelData dailyLevelData = DailyLevelData.instance;
        if (dailyLevelData.pointerShow
                || !dailyLevelData.firstFinishPending
                || dailyLevelData
                .hasCompletedYesterday()) {
            if (SelectHitLevelData.instance.showActivePoint
                    || !LevelProgress.instance.finishHintPending
                    || LevelProgress.instance.finishCountToday < 3
                    || !LevelProgress.instance.eventRedDotPending) {
                PoolGame.getInstance().setScreen(PagedSceneBase.createWithFlag(hasCueUnlock));
            } else {
                PoolGame
                        .getInstance().setScreen(
                                PagedSceneBase
                                        .createWithOverlay(hasCueUnlock, false, false,
                                                true, 1));
            }
        } else {
            PoolGame.getInstance().setScreen(
                    PagedSceneBase.createWithOverlay(hasCueUnlock, false, true,
                            false, 1));
        }
        AudioManager.instance.play(SoundPaths.levelStartClickSound);
    }

    // 金球飞向球杆进度条
    public void spawnStickGlow(float sourceX, float sourceY) {
        // Without a stick bar no ball is made, and the caller's fallback next-button action
        // handles the flow.
        if (stickProgress == null) return;

        final EffectActor goldBall = new EffectActor(false,
                (ParticleEffect) GameAssets.getPrimaryManager()
                        .get(GOLD_BALL_EFFECT, ParticleEffect.class));
        goldBall.setPosition(sourceX, sourceY);
        root.addActor(goldBall);

        // The feedback Spine is positioned at the bar background's center now but only added when
        // the ball lands, in onStickEffectDone.
        final SkeletonActor2 feedbackSpine = new SkeletonActor2(SpineContext.getRenderer(),
                (SkeletonData) GameAssets.getPrimaryManager().get(PROGRESS_FEEDBACK_SPINE));
        feedbackSpine.state.setAnimation(0, "1", false);
        feedbackSpine.setPosition(stickGroup.findActor("processBack_stick").getX(1),
                stickGroup.findActor("processBack_stick").getY(1), 1);

        // Target is the bar's right edge at its vertical center, converted into root's
        // coordinates, which is where the ball's 0.7 s move ends.
        final Vector2 pbPoint = new Vector2(stickProgress.bar.getX(16), stickProgress.bar.getY(1));
        stickProgress.bar.getParent().localToAscendantCoordinates(root, pbPoint);

        final float targetX = pbPoint.x;
        final float targetY = pbPoint.y;
        goldBall.addAction(Actions.sequence(
                Actions.moveTo(targetX, targetY, 0.7f),
                Actions.run(new Runnable() {
                    @Override
                    public final void run() {
                        onStickEffectDone(goldBall, feedbackSpine);
                    }
                })));
    }

    /**
     * Saves the new point count through LevelProgress before animating, and clears canAdvance for
     * the whole board flow, which holds back the stick effect and the next button.
     */
    public void advanceBoardProgress() {
        if (boardProgress == null)
            return;  // 无关卡进度条时跳过吸加
        canAdvance = false;
        // The stage name is captured now, before an overflow can move currentBlock, and is shown
        // in the unlock popup.
        final String boardLevelName = stages[LevelProgress.instance.currentBlock].name;
        final float TOTAL_DURATION = 0.7f;
        if (boardCurrent < boardTotal) {
            LevelProgress.instance.bonusPoints = boardCurrent;
            // Linear fill over 0.7 s: each frame adds step * delta / 0.7. From 0.2 to 0.8 at 60
            // fps, each frame adds about 0.0143 and the target is reached after 42 frames; a
            // target at or below the start snaps on the first normal frame. Reaching the target
            // releases canAdvance.
            addAction(new Action() {
                float current = boardProgress.getValue();
                float target = boardCurrent * 1.0f / boardTotal;
                float step = target - current;

                public boolean act(float delta) {
                    current += step * delta / TOTAL_DURATION;
                    if (current >= target) {
                        current = target;
                        boardProgress.setPercent(current);
                        canAdvance = true;
                        return true;
                    }
                    boardProgress.setPercent(current);
                    return false;
                }
            });
        } else {
            // Overflow: the leftover is saved and also kept in boardCurrent. For example, 13
            // points against a total of 10 leaves 3 for the next stage.
            LevelProgress.instance.bonusPoints = boardCurrent -= boardTotal;
            // Fills to 100% at the same rate and then plays the unlock effect. canAdvance stays
            // false through the effect, the popup and advanceBoardLevel, which calls this method
            // again with the leftover.
            addAction(Actions.sequence(new Action() {
                float current = boardProgress.getValue();
                float target = 1.0f;
                float step = target - current;

                public boolean act(float delta) {
                    current += step * delta / TOTAL_DURATION;
                    if (current >= target) {
                        current = target;
                        playBoardEffect(boardLevelName);
                        boardProgress.setPercent(current);
                        return true;
                    }
                    boardProgress.setPercent(current);
                    return false;
                }
            }));
        }
    }

    /**
     * After 0.5 s the button is made visible and touchable and fades to full opacity over 0.5 s.
     * On quality above 1 the glow Spine is attached 1.5 s after the call.
     */
    public void showNextButton() {
        nextButtonGroup.addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.parallel(
                        Actions.visible(true),
                        Actions.alpha(1.0F, 0.5F),
                        Actions.touchable(Touchable.enabled)), Actions.delay(0.5F), Actions.run(new Runnable() {
            public void run() {
                if (ScreenConfig.qualityLevel > 1) {
                    // 挂载按钮扫光 Spine
                    nextButtonGroup.addActor(reviveSpine);
                }
            }
        })));
        // Back and F1 also go to the next level, but only
        // while the current screen is a PoolScreen.
        if (PoolGame.getInstance().getScreen() instanceof PoolScreen) {
            ((PoolScreen) PoolGame.getInstance().getScreen()).stage.addListener(new InputListener() {
                // F1 and Back both open the next level. The parent's result is returned unchanged,
                // and each call to showNextButton adds one more such listener.
                public boolean keyDown(InputEvent event, int keycode) {
                    if (keycode == Input.Keys.F1 || keycode == Input.Keys.BACK)
                        WinView.this.onNextLevel();
                    return super.keyDown(event, keycode);
                }
            });
        }
    }

    /**
     * Saves the experience through LevelProgress before animating. The below-total path ends by
     * showing the next button, and the overflow path ends in the unlock effect, each only once
     * canAdvance is true.
     */
    public void advanceStickProgress() {
        if (stickProgress == null)
            return;  // 无球杆进度条时跳过吸加
        if (stickCurrent < stickTotal) {
            LevelProgress.instance.setStickExp(stickCurrent);
            final float TOTAL_DURATION = 0.7f;
            addAction(new Action() {
                float current = stickProgress.percent;
                float target = stickCurrent * 1.0F / stickTotal;
                float step = target - current;

                public boolean act(float delta) {
                    current += step * delta / TOTAL_DURATION;
                    // With zero experience there is nothing to draw, so the action only waits for
                    // canAdvance and then shows the button.
                    if (stickCurrent == 0) {
                        if (!WinView.this.canAdvance)
                            return false;
                        showNextButton();
                        return true;
                    }
                    // Unlike the board fill this uses a strict comparison, so the bar snaps only
                    // after current passes the target.
                    if (!(current > target)) {
                        stickProgress.setPercent(current);
                        return false;
                    }
                    current = target;
                    stickProgress.setPercent(current);
                    if (!canAdvance)
                        return false;
                    showNextButton();
                    return true;
                }
            });
        } else {
            // Overflow: the link at the wrapped currentStickIndex supplies the stick id to unlock,
            // and the following link index is stored. The stick gets level 1, with an analytics
            // event, only if its level is still below 1. The leftover experience is saved and kept
            // in stickCurrent.
            LevelProgress.instance.currentStickIndex %= StickDataTable.instance.links.length;
            int stickIndex2 = LevelProgress.instance.currentStickIndex;
            final int requestID = StickDataTable.instance.links[stickIndex2].id;
            LevelProgress.instance.setStickUnlocked((stickIndex2 + 1)
                    % StickDataTable.instance.links.length);
            if (LevelProgress.instance.stickLevels[requestID] < 1) {
                LevelProgress.instance.setStickLevel(requestID, 1);
                PoolGame.getInstance().screenManager.analytics.logEvent("Cue", "cue_unlock", "" + requestID);
            }
            LevelProgress.instance.setStickExp(stickCurrent -= stickTotal);
            final float TOTAL_DURATION = 0.7f;
            // Fills to 100%, then keeps returning false until canAdvance is true, so the stick
            // unlock effect never starts while the board flow is still running.
            addAction(Actions.sequence(new Action() {
                float current = stickProgress.percent;
                float target = 1.0f;
                float step = target - current;

                public boolean act(float delta) {
                    current += step * delta / TOTAL_DURATION;
                    if (current >= target) {
                        current = target;
                        stickProgress.setPercent(current);
                        if (canAdvance) {
                            playStickEffect(requestID);
                            return true;
                        }
                        return false;
                    }
                    stickProgress.setPercent(current);
                    return false;
                }
            }));
        }
    }

    @Override
    public void dispose() {
        // Unloads exactly the assets the constructor loaded, under the same quality test; the
        // disposed flag turns later calls into no-ops.
        if (isTopScene && !disposed) {
            disposed = true;
            GameAssets.getPrimaryManager()
                    .unload("ccs/game/winView.json");
            if (ScreenConfig.qualityLevel > 1) {
                GameAssets.getPrimaryManager().unload(ANNIU_GLOW_SPINE);
                GameAssets.getPrimaryManager().unload(FLAG_SPINE);
                GameAssets.getPrimaryManager().unload(RIBBON_SPINE);
                GameAssets.getPrimaryManager().unload(TEXT_SPINE);
                GameAssets.getPrimaryManager().unload(STAR_SETTLE_SPINE);
                GameAssets.getPrimaryManager().unload(BOX_SPINE);
                GameAssets.getPrimaryManager().unload(PROGRESS_FEEDBACK_SPINE);
                GameAssets.getPrimaryManager().unload(SETTLE_LIGHT_ZUO_SPINE);
                GameAssets.getPrimaryManager().unload(SETTLE_LIGHT_YOU_SPINE);
                GameAssets.getPrimaryManager().unload(CONFETTI_ANIM);
                GameAssets.getPrimaryManager().unload(GOLD_BALL_EFFECT);
                GameAssets.getPrimaryManager().unload(SHUTTLE_EFFECT);
            }
        }
    }

    // 星星粒子跟随飞向球杆进度条
    public void flyStarToStick(float posX, float posY, boolean showOnFinish) {
        // Without a stick bar no trail is made. The start x is shifted left by the screen's
        // horizontal offset before the trail is placed in root.
        if (stickProgress == null)
            return;  // 无球杆进度条时跳过飞行效果
        float startX = posX - ScreenMetrics.get().getOffsetX();
        // Each flight gets its own copy of the loaded trail effect through ParticleEffect's copy
        // constructor, so staggered flights do not share one effect.
        final EffectActor shuttle = new EffectActor(
                new ParticleEffect(GameAssets.getPrimaryManager()
                        .get(SHUTTLE_EFFECT, ParticleEffect.class)));
        shuttle.setPosition(startX, posY);
        root.addActor(shuttle);
        // The feedback Spine runs its "1" animation at 1.5x and is added beside the fill image
        // only when the trail lands.
        final SkeletonActor2 spine = new SkeletonActor2(SpineContext.getRenderer(),
                (SkeletonData) GameAssets.getPrimaryManager().get(PROGRESS_FEEDBACK_SPINE));
        spine.state.setAnimation(0, "1", false);
        spine.state.setTimeScale(1.5f);
        spine.setPosition(stickGroup.findActor("processBack_stick").getX(1), stickGroup.findActor("processBack_stick").getY(1), 1);

        // The follow action gets the stick bar and root and lasts 0.7 s, the same time as the gold
        // ball's move.
        FollowMoveToAction followAction = new FollowMoveToAction();
        followAction.setFollow(stickProgress.bar, WinView.this.root, 1, 16, 0.0f);
        followAction.setDuration(0.7f);
        followAction.setInterpolation(null);
        shuttle.addAction(
                Actions.sequence(followAction, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // allowCompletion lets the trail's emitters stop and their live particles
                        // die out.
                        shuttle.getEffect().allowCompletion();
                        stickProgress.bar.getParent().localToAscendantCoordinates(WinView.this.root, new Vector2(stickProgress.bar.getX(16), stickProgress.bar.getY(16)));
                        stickGroup.addActorAfter(stickProcessImage, spine);

                        // Only the flight flagged showOnFinish starts the board and stick fills,
                        // so the several stars of one result add their points only once.
                        if (extraShots > 0 && boardProgress != null && showOnFinish) {
                            advanceBoardProgress();
                        }
                        if (bonusPoints > 0 && stickProgress != null) {
                            if (showOnFinish) {
                                advanceStickProgress();
                            }
                        } else {
                            addAction(new Action() {
                                public boolean act(float delta) {
                                    if (!canAdvance)
                                        return false;
                                    showNextButton();
                                    return true;
                                }
                            });
                        }
                    }
                })));
    }

    /**
     * Runs when the gold ball reaches the bar. It lets the ball's particles run out, shows the
     * feedback Spine above the fill image and starts the board fill when extra points exist. It
     * then starts the stick fill, or with no bonus waits for canAdvance to show the next button.
     */
    public void onStickEffectDone(final EffectActor goldBall, final SkeletonActor2 feedbackSpine) {
        goldBall.getEffect().allowCompletion();

        stickGroup.addActorAfter(stickProcessImage, feedbackSpine);

        if (extraShots > 0 && boardProgress != null) {
            advanceBoardProgress();
        }
        if (bonusPoints > 0 && stickProgress != null) {
            advanceStickProgress();
        } else {
            addAction(new Action() {
                public boolean act(float delta) {
                    if (!canAdvance) return false;
                    showNextButton();
                    return true;
                }
            });
        }
    }

    /**
     * Past the last stage the index becomes -1, so a later refreshBoardProgress hides the bar; the
     * board is hidden and canAdvance is released. Otherwise the previous box Spine and highlight
     * are cleared, the bar restarts at 0 against the new total and the leftover boardCurrent is
     * filled, which may overflow again.
     */
    public void advanceBoardLevel() {
        LevelProgress.instance.currentBlock += 1;
        if (LevelProgress.instance.currentBlock >= stages.length) {
            LevelProgress.instance.currentBlock = -1;
            boardGroup.setVisible(false);
            canAdvance = true;
            return;
        } else {
            if (boardEffect != null) {
                boardEffect.remove();
            }
            quanBoard.setVisible(false);
            boardTotal = stages[LevelProgress.instance.currentBlock].total;
            boardProgress
                    .setPercent(0 * 1.0f / boardTotal);
            advanceBoardProgress();
        }
    }

    /**
     * Used on quality 1 or below: shows the unlock dialog with the stage name, and its callback
     * moves to the next stage.
     */
    public void showBoardTextPopup(final String text) {
        UnlockBoardDialog dialog = new UnlockBoardDialog(text, new Runnable() {
            @Override
            public final void run() {
                advanceBoardLevel();
            }
        });
        addActor(dialog);
    }

    /**
     * Repeats the scan from refreshStickProgress for the next link whose stick has no level. With
     * none left, the group is hidden and the next button waits for canAdvance. Otherwise the old
     * box Spine and highlight are cleared, the bar restarts at 0 against the new link's exp and
     * the leftover stickCurrent is filled.
     */
    public void advanceStickLevel() {
        LevelProgress.instance.currentStickIndex %= StickDataTable.instance.links.length;
        int stickLevel = LevelProgress.instance.currentStickIndex;
        int stickId = StickDataTable.instance.links[stickLevel].id;
        while (LevelProgress.instance.stickLevels[stickId] != 0) {
            stickLevel = (stickLevel + 1)
                    % StickDataTable.instance.links.length;
            if (stickLevel == LevelProgress.instance.currentStickIndex) {
                stickId = -1;
                break;
            }
            stickId = StickDataTable.instance.links[stickLevel].id;
        }
        LevelProgress.instance.setStickUnlocked(stickLevel);
        if (stickId != -1) {
            try {
                stickGroup.setVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // stickProgress is not null here, because both callers run only after a stick overflow,
        // which needs a bar.
        stickProgress.setImage(stickProcessImage);
        if (stickId == -1) {
            stickGroup.setVisible(false);
            addAction(new Action() {
                public boolean act(float delta) {
                    if (!canAdvance)
                        return false;
                    WinView.this.showNextButton();
                    return true;
                }
            });
        } else {
            if (stickEffect != null) {
                stickEffect.remove();
            }
            quanStick.setVisible(false);
            stickTotal = StickDataTable.instance.links[stickLevel].exp;
            stickProgress
                    .setPercent(0 * 1.0f / stickTotal);
            advanceStickProgress();
        }
    }

    /**
     * Used on quality 1 or below: shows the cue unlock view for the stick id, and its callback
     * moves to the next stick.
     */
    public void showCueUnlockPopup(int unlockId) {
        addActor(UnlockView.create(unlockId,
                new Runnable() {
                    @Override
                    public final void run() {
                        advanceStickLevel();
                    }
                }));
    }

    /**
     * getY() + height / 2 is the actor's current center, so setting that plus offsetY as the new
     * center moves it up by exactly offsetY. For example, y 100, height 60 and offset 40 put the
     * center at 170 instead of 130.
     */
    public void raiseActor(Actor actor){
        actor.setY(actor.getY() + actor.getHeight() / 2f + ScreenMetrics.get().getOffsetY(), 1);
    }

    /**
     * On quality 1 or below the static highlight fades in over 0.5 s and the popup follows 0.5 s
     * later. Otherwise the box Spine plays "8" once at the highlight's center, drawn just after
     * it, and BoardSpineListener opens the popup.
     */
    public void playBoardEffect(final String text) {
        if (ScreenConfig.qualityLevel <= 1) {
            quanBoard.getColor().a = 0.0F;
            quanBoard.setVisible(true);
            quanBoard.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.delay(0.5f), Actions.run(new Runnable() {
                @Override
                public final void run() {
                    showBoardTextPopup(text);
                }
            })));
            return;
        }
        // Kept in a field so advanceBoardLevel can remove it before the next stage fills.
        boardEffect = new SkeletonActor2(SpineContext.getRenderer(),
                (SkeletonData) GameAssets.getPrimaryManager().get(BOX_SPINE));
        boardEffect.state.setAnimation(0, "8", false);
        boardEffect.setPosition(quanBoard.getX(1), quanBoard.getY(1),
                1);
        quanBoard.getParent().addActorAfter(quanBoard,
                boardEffect);
        boardEffect.state
                .addListener(new BoardSpineListener(text));
    }

    /**
     * Same as playBoardEffect, but for the stick bar, using box animation "7" and the cue unlock
     * view; the Spine is kept so advanceStickLevel can remove it.
     */
    public void playStickEffect(final int unlockId) {
        if (ScreenConfig.qualityLevel <= 1) {
            quanStick.getColor().a = 0.0F;
            quanStick.setVisible(true);
            quanStick.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.delay(0.5f), Actions.run(new Runnable() {
                @Override
                public final void run() {
                    showCueUnlockPopup(unlockId);
                }
            })));
            return;
        }
        stickEffect = new SkeletonActor2(SpineContext.getRenderer(),
                (SkeletonData) GameAssets.getPrimaryManager().get(BOX_SPINE));
        stickEffect.state.setAnimation(0, "7", false);
        stickEffect.setPosition(quanStick.getX(1),
                quanStick.getY(1), 1);
        quanStick.getParent().addActorAfter(quanStick,
                stickEffect);
        stickEffect.state.addListener(new StickSpineListener(
                unlockId));
    }

    /**
     * When the board box animation "8" completes, it waits 0.5 s and opens the unlock dialog,
     * whose callback calls the outer advanceBoardLevel. The delay action and the dialog are added
     * to the enclosing WinView.
     */
    class BoardSpineListener extends AnimationState.AnimationStateAdapter {
        final String text;

        BoardSpineListener(String text) {
            this.text = text;
        }

        public void advanceBoardLevel() {
            WinView.this.advanceBoardLevel();
        }

        public void showTextPopup(final String text) {
            UnlockBoardDialog dialog = new UnlockBoardDialog(text,
                    new Runnable() {
                        @Override
                        public final void run() {
                            advanceBoardLevel();
                        }
                    });
            addActor(dialog);
        }

        @Override
        public void complete(AnimationState.TrackEntry entry) {
            // Only the board animation's completion triggers the popup; other completions on this
            // state just fall through to the adapter.
            if (entry.getAnimation().getName().equals("8")) {
                addAction(Actions.sequence(Actions.delay(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public final void run() {
                                showTextPopup(text);
                            }
                        })));
            }
            super.complete(entry);
        }
    }

    /**
     * When the stick box animation "7" completes, it waits 0.5 s and opens the cue unlock view,
     * whose callback calls the outer advanceStickLevel. The delay action and the view are added to
     * the enclosing WinView.
     */
    class StickSpineListener extends
            AnimationState.AnimationStateAdapter {
        final int unlockId;

        StickSpineListener(int unlockId) {
            this.unlockId = unlockId;
        }

        public void advanceStickLevel() {
            WinView.this.advanceStickLevel();
        }

        public void showUnlockPopup(final int unlockId) {
            addActor(UnlockView.create(
                    unlockId, new Runnable() {
                        @Override
                        public final void run() {
                            advanceStickLevel();
                        }
                    }));
        }

        @Override
        public void complete(AnimationState.TrackEntry entry) {
            // Only the stick animation's completion triggers the popup; other completions on this
            // state just fall through to the adapter.
            if (entry.getAnimation().getName().equals("7")) {
                addAction(Actions.sequence(Actions.delay(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public final void run() {
                                showUnlockPopup(unlockId);
                            }
                        })));
            }
            super.complete(entry);
        }
    }
}
