/*
 * Builds one node of the level map from a prepared UI layout and keeps its look in step with the
 * shared LevelProgress data. In mode 0 the node shows a numbered level as completed (stars or gold
 * ball), newest, or locked. In mode 1 it shows a country whose lock and download state is
 * re-checked every frame. Two road images go into a separate container, and unlock reveals use
 * Spine animations on high quality or fades on low quality. The constructor sets flagPath and the
 * mode-1 state before bindViews, which reads the flag path.
 */
package aim;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

import audio.AudioManager;
import app.game2.BackgroundRules;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import app.panel.NetworkPanel;
import com.badlogic.gdx.math.Vector2;
import app.game.PagedSceneBase;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import widget.ProgressBar;

/**
 * Draws the level marker inside this group, while the coloured and gray road images are added to
 * the external container, so showing or hiding this group leaves the roads alone.
 */
public class LevelItem extends Group implements Disposable {
    /**
     * Loops around the marker's back after an unlock; the lock animation below plays the one-shot
     * road reveal.
     */
    private String unlockAnimationPath = "spineanimation/Quan2.json";
    private String lockAnimationPath = "spineanimation/xian.json";
    /**
     * Read once when the object is built, so later progress changes do not reach an item that
     * already exists.
     */
    private int levelCount = LevelProgress.instance.unlockedCount;
    private String levelInfoPath = "ccs/menu/levelInfo.json";
    /**
     * Bounds of the bobbing download arrow: the start is the arrow's resting centre Y, and the
     * target moves from start + 10 back down to start.
     */
    private float downloadTargetY = 0.0f;
    private float downloadStartY = 0.0f;
    /**
     * One past the current level index, capped at the country count; for example index 4 with 10
     * countries gives 5, and index 12 with 10 countries gives 10.
     */
    private int visibleLevelCount = Math.min(LevelProgress.instance.currentLevelIndex + 1, PoolGame.getInstance().mapData.countries.length);
    private String flagPath;
    private int mode;
    private String rodeGrayImagePath;
    private String rodeImagePath;
    public Image rodeGrayImage;
    public Image rodeImage;
    /**
     * Set only in mode 1, by updateLevelState and then by the per-frame check in bindViews.
     */
    public LevelState state;
    private int levelNumber;
    private Group goldBallGroup;
    private Group nunlockGroup;
    private Group lockGroup;
    private Group unlockGroup;
    private Group countryLockGroup;
    private Group downloadGroup;
    private Group countryGroup;
    private ProgressBar downloadProgress;
    private Actor lockBack;
    private Actor unlockBack;
    private Actor lightCircle;
    private Group root;
    private int index;
    private int rodeType;
    private Vector2 position;
    private Vector2 grayPosition;
    private Group container;

    /**
     * pos centres this group, position and grayPosition centre the two road images in container,
     * index drives the shown number and the star lookup, and levelNumber picks the country and its
     * download.
     */
    public LevelItem(int index, final int rodeType, Vector2 pos, Vector2 position, Vector2 grayPosition,
                     Group container, int levelNumber, int mode) {
        this.index = index;
        this.rodeType = rodeType;
        this.position = position;
        this.grayPosition = grayPosition;
        this.container = container;
        this.levelNumber = levelNumber;
        this.mode = mode;

        rodeImagePath = "ccs/pics/menu/rodeinfo/rode" + rodeType + ".png";
        rodeGrayImagePath = "ccs/pics/menu/rodeinfo/rode_gray" + rodeType + ".png";

        if (mode == 1) // COUNTRY
        {
            updateLevelState();
            // Flags are numbered from 1, so levelNumber 0 loads flag_1.
            flagPath = "ccs/pics/menu/countryflag/flag_" + (levelNumber + 1) + ".png";
        }

        // The layout must already be loaded in the primary asset manager, because get does not
        // load it.
        root = ((ManagerUIEditor) app.config.GameAssets.getPrimaryManager().get(levelInfoPath)).createGroup();
        addActor(root);

        // The size must be set before the centred setPosition, because aligning to centre
        // subtracts half of the width and height.
        setSize(110, 240);

        setPosition(pos.x, pos.y, Align.center);

        bindViews();
        setupImages();
    }

    /**
     * With a null scene, only the final unlocked look is set, with no fade, sound or scene call.
     * With a scene, the lock group fades out, the unlocked group fades in, a sound plays, and 0.6
     * s later the scene is stopped and stage input is turned back on.
     */
    public void showUnlocked(final PagedSceneBase scene) {
        unlockGroup.setVisible(false);

        lockGroup.setVisible(scene != null);
        nunlockGroup.setVisible(true);

        if (scene != null) {
            lockGroup.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.visible(false)));

            // Alpha is reset to 0 so the fade-in starts from fully transparent rather than from
            // the current opacity.
            nunlockGroup.getColor().a = 0;
            nunlockGroup.addAction(Actions.fadeIn(0.3f));
            AudioManager.instance.playSound(SoundPaths.levelUnlockSound);
        }

        final Actor backNunlock = nunlockGroup.findActor("back_nunlock");
        final Actor pointNunlock = nunlockGroup.findActor("point_nunlock");
        // The centre is captured once so the endless bob swings around the original spot instead
        // of drifting from the moved position.
        final float pointY = pointNunlock.getY(Align.center);

        // Quality above 1 adds a looping Spine effect; lower quality only shows the static light
        // circle.
        if (app.config.ScreenConfig.qualityLevel > 1) {
            final SkeletonActor2 spine = new SkeletonActor2(
                    display.SpineContext.getRenderer(),
                    (SkeletonData) app.config.GameAssets
                            .getPrimaryManager().get(unlockAnimationPath));

            spine.state.setAnimation(0, "animation", true);
            spine.setPosition(backNunlock.getX() + backNunlock.getWidth() / 2,
                    backNunlock.getY() + backNunlock.getHeight() / 2, Align.center);
            // Inserted straight after the back so it draws above the back but below the marker's
            // later children.
            nunlockGroup.addActorAfter(nunlockGroup
                    .findActor("back_nunlock"), spine);
        } else {
            lightCircle.setVisible(true);
        }

        addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The pointer moves to 5 below its centre over 0.7 s and back to 5 above
                        // over 0.59125 s, repeating forever; with pointY 100 it swings between 95
                        // and 105.
                        pointNunlock.addAction(Actions.parallel(
                            Actions.forever(Actions.sequence(
                                Actions.moveToAligned(pointNunlock
                                        .getX(Align.center), pointY -
                                        5, Align.center,
                                0.7f),
                                Actions.moveToAligned(pointNunlock
                                        .getX(Align.center), pointY +
                                        5, Align.center,
                                0.59125f)))));
                    }
                }), Actions.delay(0.6F),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (scene != null) {
                            scene.stopScene();
                            // Needs the item to be on a stage when the delay ends.
                            getStage().getRoot().setTouchable(
                                    Touchable.enabled);
                        }
                    }
                })));
    }

    /**
     * Shows the gray road, then reveals the coloured one. In mode 0, once the reveal ends it goes
     * on to showUnlocked with the same scene.
     */
    public void showRodeUnlock(final PagedSceneBase scene) {
        lockGroup.setVisible(true);
        rodeImage.setVisible(false);
        rodeGrayImage.setVisible(true);

        if (app.config.ScreenConfig.qualityLevel <= 1) {
            rodeImage.getColor().a = 0;

            rodeImage.setVisible(true);
            rodeImage.addAction(Actions.sequence(
                    Actions.fadeIn(0.5f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (mode == 0)
                                showUnlocked(scene);
                        }
                    })));
        } else {
            final SkeletonActor2 rode = new SkeletonActor2(
                    display.SpineContext
                    .getRenderer(),
                    (SkeletonData) app.config.GameAssets
                            .getPrimaryManager().get(lockAnimationPath));

            // Looping is off, so the completion listener below fires once at the end of the
            // reveal.
            rode.state.setAnimation(0, getAnimationName(), false);
            rode.setPosition(position.x, position.y, Align.center);

            // Placed after rodeImage in the container so the animation draws on top of the still
            // hidden coloured road.
            container.addActorAfter(rodeImage, rode);

            rode.state.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry1) {
                    rodeImage.setVisible(true);
                    if (mode == 0)
                        showUnlocked(scene);
                    // Once the reveal has played, the temporary Spine actor is removed and only
                    // the coloured road image stays.
                    rode.remove();
                    super.complete(entry1);
                }
            });
        }
    }

    /**
     * The item must be on a stage whose root holds an actor named scrollPane, since both lookups
     * use getStage.
     */
    public void showCountryUnlock() {
        Group mainSene = getStage().getRoot();
        ScrollPane scrollPane = mainSene.findActor("scrollPane");

        // updateVisualScroll makes the jump to the top show at once instead of scrolling smoothly.
        scrollPane.setScrollY(0);
        scrollPane.updateVisualScroll();
        countryGroup.setVisible(true);

        if (app.config.ScreenConfig.qualityLevel <= 1) {
            rodeImage.getColor().a = 0;

            rodeImage.setVisible(true);
            rodeImage.addAction(Actions.sequence(
                    Actions.fadeIn(0.5f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // unlockRevealed is set and the sound played only after the reveal has
                            // finished.
                            PoolGame.getInstance().unlockRevealed = true;
                            AudioManager.instance.playSound(SoundPaths.levelUnlockSound);
                        }
                    })));
        } else {
            final SkeletonActor2 spine = new SkeletonActor2(
                    display.SpineContext.getRenderer(),
                    (SkeletonData) app.config.GameAssets
                            .getPrimaryManager().get(lockAnimationPath));

            // Same one-shot reveal as in showRodeUnlock, but on completion it sets the global flag
            // and plays the sound instead of chaining to showUnlocked.
            spine.state.setAnimation(0, getAnimationName(), false);
            spine.setPosition(position.x, position.y, Align.center);

            container.addActorAfter(rodeImage, spine);

            spine.state.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry1) {
                    PoolGame.getInstance().unlockRevealed = true;
                    AudioManager.instance.playSound(SoundPaths.levelUnlockSound);
                    rodeImage.setVisible(true);
                    spine.remove();
                    super.complete(entry1);
                }
            });
        }
    }

    /**
     * Maps rodeType to an animation in the lock skeleton in reverse order: 0 gives x5, 1 gives x4,
     * 2 gives x3, 3 gives x2, and any other value falls back to x1.
     */
    public String getAnimationName() {
        String name = "x1";

        switch (rodeType) {
            case 0: {
                name = "x5";
                break;
            }
            case 1: {
                name = "x4";
                break;
            }
            case 2: {
                name = "x3";
                break;
            }
            case 3: {
                name = "x2";
                break;
            }
        }

        return name;
    }

    /**
     * Looks up named actors in the layout, so the layout must contain every name used here. It
     * hides all state groups first and then shows only those that match the mode and progress.
     */
    public void bindViews() {
        if (mode == 1) {
            Actor flag = root.findActor("flag");
            // The layout's flag actor serves as a placeholder: a 76×76 image of the real flag is
            // centred on it and inserted right after it, and the placeholder is hidden.
            Image mImageFlag = new Image(
                    app.config.GameAssets
                            .getPrimaryManager().get(flagPath, Texture.class));
            mImageFlag.setSize(76, 76);
            mImageFlag.setPosition(flag.getX(Align.center),
                    flag.getY(Align.center), Align.center);
            flag.getParent().addActorAfter(flag, mImageFlag);
            flag.setVisible(false);
        }

        unlockGroup = (Group) root.findActor("group_unlock");
        lockGroup = (Group) root.findActor("group_lock");
        nunlockGroup = (Group) root.findActor("group_nunlock");
        countryGroup = (Group) root.findActor("group_country");
        goldBallGroup = (Group) root.findActor("group_goldBall");

        lightCircle = root
                .findActor("lightCircle");
        lightCircle.setVisible(false);
        unlockGroup.setVisible(false);
        lockGroup.setVisible(false);
        nunlockGroup.setVisible(false);
        goldBallGroup.setVisible(false);
        countryGroup.setVisible(false);

        unlockBack = countryGroup
                .findActor("back_unlock");
        lockBack = countryGroup
                .findActor("back_lock");
        lockBack.setVisible(false);
        unlockBack.setVisible(false);

        Actor star1 = unlockGroup.findActor("star1");
        Actor star2 = unlockGroup.findActor("star2");
        Actor star3 = unlockGroup.findActor("star3");
        Actor back = unlockGroup.findActor("back_unlock");

        star1.setVisible(false);
        star2.setVisible(false);
        star3.setVisible(false);
        back.setVisible(false);

        Actor grayStar1 = unlockGroup.findActor("star1_gray");
        Actor grayStar2 = unlockGroup.findActor("star2_gray");
        Actor grayStar3 = unlockGroup.findActor("star3_gray");

        grayStar1.setVisible(false);
        grayStar2.setVisible(false);
        grayStar3.setVisible(false);

        Label txt1 = (Label) unlockGroup.findActor("text_unlock");
        Label txt2 = (Label) lockGroup.findActor("text_lock");
        Label txt3 = (Label) nunlockGroup.findActor("text_nunlock");
        Label txt4 = (Label) goldBallGroup.findActor("text_goldBall");
        Label txtCountry = (Label) countryGroup.findActor("text_countryName");
        txtCountry.setVisible(false);

        // A ComboLabel with the same style, centred at 1.5 scale, takes the place of the layout's
        // country label.
        app.widget.ComboLabel txtCountryCombo = new app.widget.ComboLabel("", txtCountry.getStyle());
        txtCountryCombo.setAlignment(Align.center);
        txtCountryCombo.setPosition(txtCountry.getX(Align.center), txtCountry.getY(Align.center), Align.center);
        txtCountryCombo.setTextScale(1.5f);
        countryGroup.addActorAfter(txtCountry, txtCountryCombo);

        // The lock-state number gets its own tint; the other three numbers are black.
        txt2.setColor(0.7372549f, 0.827451f, 0.8509804f, 1.0f);
        txt1.setColor(0.0f, 0.0f, 0.0f, 1.0f);
        txt3.setColor(0.0f, 0.0f, 0.0f, 1.0f);
        txt4.setColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Numbers are shown from 1, so index 0 reads "1".
        txt2.setText(this.index + 1 + "");
        txt1.setText(this.index + 1 + "");
        txt3.setText(this.index + 1 + "");
        txt4.setText(this.index + 1 + "");
        txtCountryCombo.setText(
                PoolGame.getInstance().mapData.countries[levelNumber]
                        .getName());

        txt2.setAlignment(Align.center);
        txt1.setAlignment(Align.center);
        txt3.setAlignment(Align.center);
        txt4.setAlignment(Align.center);
        txt4.setFontScale(0.636f);

        // Font scale shrinks as digits grow: one digit uses 1.33, two digits use 1.16, and three
        // or more keep the default. The gold-ball text keeps 0.636.
        if (this.index + 1 < 10) {
            txt2.setFontScale(1.33f);
            txt1.setFontScale(1.33f);
            txt3.setFontScale(1.33f);
        } else if (this.index + 1 < 100) {
            txt2.setFontScale(1.16f);
            txt1.setFontScale(1.16f);
            txt3.setFontScale(1.16f);
        }

        downloadGroup = (Group) countryGroup.findActor("group_download");
        countryLockGroup = (Group) countryGroup.findActor("group_countryLock");

        Group pointGroup = (Group) downloadGroup.findActor("download");
        final Actor point = pointGroup.findActor("download_point");
        Image downloadBlack = (Image) downloadGroup.findActor("downloadBlack");
        downloadBlack.setOrigin(Align.center);
        // The progress image is turned 90 degrees about its centre before it is wrapped, so the
        // bar fills along the rotated axis.
        downloadBlack.setRotation(90);
        this.downloadProgress = new ProgressBar(downloadBlack);

        if (mode == 0) {
            // Indices below levelCount - 1 are completed levels and show their best stars.
            if (index < levelCount - 1) {
                unlockGroup.setVisible(true);
                int starNum = LevelProgress.instance.levelBestStars[index];

                // A best of 4 or more shows the gold ball instead of stars. Otherwise each earned
                // star replaces its gray slot; for example 2 shows star1 and star2 and leaves
                // star3 gray.
                if (starNum >= 4) {
                    goldBallGroup.setVisible(true);
                } else {
                    back.setVisible(true);
                    grayStar1.setVisible(true);
                    grayStar2.setVisible(true);
                    grayStar3.setVisible(true);

                    if (starNum >= 1) {
                        star1.setVisible(true);
                        grayStar1.setVisible(false);
                    }

                    if (starNum >= 2) {
                        star2.setVisible(true);
                        grayStar2.setVisible(false);
                    }

                    if (starNum >= 3) {
                        star3.setVisible(true);
                        grayStar3.setVisible(false);
                    }
                }
            } else if (index == levelCount - 1) {
                // The newest unlocked level looks locked until unlockedCount reaches unlockLimit,
                // and then it shows the unlocked marker without animation.
                if (LevelProgress.instance.unlockedCount != LevelProgress.instance.unlockLimit)
                    lockGroup.setVisible(true);
                else
                    showUnlocked(null);
            } else {
                lockGroup.setVisible(true);
                setTouchable(Touchable.disabled);
            }
            // Only items before the cumulative level total of the current level index are shown;
            // if that entry is 20, indices 0 to 19 are visible.
            if (this.index < LevelProgress.instance
                    .cumulativeLevels[LevelProgress.instance.currentLevelIndex])
                root.setVisible(true);
            else
                root.setVisible(false);
        } else if (mode == 1) {
            countryGroup.setVisible(true);

            // The arrow's bob runs from its resting centre to 10 above it.
            downloadTargetY = downloadStartY = point.getY(Align.center);
            downloadTargetY += 10;

            // Runs every frame and returns false to stay attached, until the level is found
            // unlocked. Then it returns true and the action is removed, so an unlocked country is
            // no longer checked. The check order is: past nextLevelIndex gives LOCK; needs
            // download gives DOWNLOAD, or DOWNLOADING if the downloader is on this level;
            // downloaded but equal to currentLevelIndex + 1 gives LOCK; anything else gives
            // UNLOCK.
            countryGroup.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    if (levelNumber > LevelProgress.instance.nextLevelIndex)
                    {
                        state = LevelState.LOCK;
                        downloadGroup.setTouchable(Touchable.disabled);
                    } else if (BackgroundRules.downloadChecker.needsDownload(levelNumber)) // 未下载
                    {
                        state = LevelState.DOWNLOAD;
                        // The download button takes touches only in the DOWNLOAD state; every
                        // other branch turns it off.
                        downloadGroup.setTouchable(Touchable.enabled);

                        if (BackgroundRules.downloader.currentIndex == levelNumber // 正在下载
                        ) {
                            state = LevelState.DOWNLOADING;
                            downloadGroup.setTouchable(Touchable.disabled);
                        }
                    } else
                    {
                        if (levelNumber == LevelProgress.instance.currentLevelIndex + 1)
                        {
                            state = LevelState.LOCK;
                            downloadGroup.setTouchable(Touchable.disabled);
                        } else // 可玩
                        {
                            state = LevelState.UNLOCK;
                            downloadGroup.setTouchable(Touchable.disabled);
                        }
                    }

                    if (state == LevelState.UNLOCK) {
                        downloadGroup.setVisible(false);
                        countryLockGroup.setVisible(false);
                        unlockBack.setVisible(true);
                        lockBack.setVisible(false);
                        return true;
                    } else {
                        unlockBack.setVisible(false);
                        lockBack.setVisible(true);
                    }

                    if (state == LevelState.LOCK) {
                        downloadGroup.setVisible(false);
                        countryLockGroup.setVisible(true);
                    } else {
                        downloadGroup.setVisible(true);
                        countryLockGroup.setVisible(false);

                        if (state == LevelState.DOWNLOAD) {
                            point.setY(downloadStartY,
                                    Align.center);
                            downloadProgress.setPercent(1);
                        } else {
                            // While downloading, the arrow drops 0.1 per frame from start + 10 to
                            // start and then jumps back, so one cycle is about 100 frames whatever
                            // the frame time. The bar gets 1 minus the download percent over 100;
                            // for example 30 percent gives 0.7.
                            downloadGroup
                                    .findActor("download_point")
                                    .setY(
                                            downloadTargetY,
                                            Align.center);
                            downloadTargetY -= 0.1f;
                            if (downloadTargetY < downloadStartY)
                                downloadTargetY = downloadStartY + 10;
                            downloadProgress.setPercent(1 -
                                    (PoolGame.getInstance().screenManager.download
                                            .getPercent() / 100f));
                        }
                    }

                    return false;
                }
            });

            // Countries up to and including visibleLevelCount are shown, so with a value of 5,
            // levelNumbers 0 to 5 are visible.
            if (levelNumber <= visibleLevelCount)
                root.setVisible(true);
            else
                root.setVisible(false);

            // With a network connection, a tap starts this country's download; without one, it
            // opens the network panel for this level.
            downloadGroup.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    if (PoolGame.getInstance().screenManager.network
                            .isConnected())
                        BackgroundRules.downloader
                                .startDownload(levelNumber, null);
                    else
                        getStage()
                                .addActor(
                                        new NetworkPanel(false,
                                                levelNumber, null));
                }
            });
        }

        // Runs in both modes. A levelNumbers entry of 0 hides the skull variants; any other value
        // hides the normal backs, numbers and gold ball, so the skull versions show instead.
        if (LevelProgress.instance.levelNumbers.get(this.index) == 0) {

            lockGroup.findActor("skull_lock").setVisible(false);
            nunlockGroup.findActor("skull_nunlock").setVisible(false);
            unlockGroup.findActor("skull_unlock").setVisible(false);
            goldBallGroup.findActor("skull_gold").setVisible(false);
        } else {
            lockGroup.findActor("back_lock").setVisible(false);
            lockGroup.findActor("text_lock").setVisible(false);
            nunlockGroup.findActor("back_nunlock").setVisible(false);
            nunlockGroup.findActor("text_nunlock").setVisible(false);
            unlockGroup.findActor("back_unlock").setVisible(false);
            unlockGroup.findActor("text_unlock").setVisible(false);
            goldBallGroup.findActor("goldBall").setVisible(false);
        }
    }

    /**
     * Creates both road images hidden in the shared container and then shows them by mode; both
     * textures must already be loaded.
     */
    public void setupImages() {
        rodeImage = new Image(app.config.GameAssets.getPrimaryManager().get(rodeImagePath, Texture.class));
        rodeImage.setPosition(position.x, position.y, Align.center);
        rodeImage.setVisible(false);
        container.addActor(rodeImage);

        rodeGrayImage = new Image(app.config.GameAssets.getPrimaryManager().get(rodeGrayImagePath, Texture.class));
        rodeGrayImage.setPosition(grayPosition.x, grayPosition.y,
                Align.center);
        rodeGrayImage.setVisible(false);
        container.addActor(rodeGrayImage);

        if (mode == 0) {
            // In mode 0, roads appear only for levelNumber up to currentLevelIndex. Indices within
            // unlockLimit show both images, indices below the cumulative total of the last visible
            // level show only the gray road, and the rest show neither.
            if (levelNumber <= LevelProgress.instance.currentLevelIndex) {
                if (index <= LevelProgress.instance.unlockLimit - 1) {
                    rodeImage.setVisible(true);
                    rodeGrayImage.setVisible(true);
                } else if (index < LevelProgress.instance.cumulativeLevels[visibleLevelCount - 1]) {
                    rodeImage.setVisible(false);
                    rodeGrayImage.setVisible(true);
                } else {
                    rodeImage.setVisible(false);
                    rodeGrayImage.setVisible(false);
                }
            }
        } else if (mode == 1) {
            // In mode 1, with visibleLevelCount 5: levelNumber 6 shows nothing, 0 shows nothing, 5
            // shows only gray, and 3 shows both.
            if (levelNumber > visibleLevelCount) {
                rodeImage.setVisible(false);
                rodeGrayImage.setVisible(false);
            } else if (levelNumber == 0) {
                rodeImage.setVisible(false);
                rodeGrayImage.setVisible(false);
            } else if (levelNumber == visibleLevelCount) {
                rodeImage.setVisible(false);
                rodeGrayImage.setVisible(true);
            } else {
                rodeImage.setVisible(true);
                rodeGrayImage.setVisible(true);
            }
        }
    }

    /**
     * Gives a starting state at construction; in mode 1 the per-frame check in bindViews replaces
     * it on its first run, using nextLevelIndex and locking currentLevelIndex + 1.
     */
    public void updateLevelState() {
        if (levelNumber > LevelProgress.instance.currentLevelIndex)
        {
            state = LevelState.LOCK;
        } else if (!BackgroundRules.downloadChecker
                .needsDownload(levelNumber)) {
            state = LevelState.UNLOCK;
        } else {
            state = LevelState.DOWNLOAD;

            if (BackgroundRules.downloader.currentIndex == levelNumber
            // 正在下载
            ) {
                state = LevelState.DOWNLOADING;
            }
        }
    }

    /**
     * Hiding fades only the layout root over 1 s and leaves the road images as they are. Showing
     * fades the root in from alpha 0 and fades in the roads that belong to reached levels; in mode
     * 0 the coloured road fades in only for indices below levelCount - 1.
     */
    public void setVisibleAnimated(boolean visible) {
        if (!visible)
            root.addAction(Actions.sequence(Actions.fadeOut(1),
                    Actions.visible(false)));
        else {
            root.getColor().a = 0;

            root.setVisible(true);

            if (mode == 0) {
                if (levelNumber <= LevelProgress.instance.currentLevelIndex) {
                    if (index < levelCount - 1) {
                        rodeImage.getColor().a = 0;
                        rodeImage.setVisible(true);
                        rodeImage.addAction(Actions.fadeIn(1));
                    }

                    rodeGrayImage.getColor().a = 0;
                    rodeGrayImage.setVisible(true);
                    rodeGrayImage.addAction(Actions.fadeIn(1));
                }
            } else if (mode == 1) {
                if (levelNumber <= LevelProgress.instance.currentLevelIndex + 1) {
                    rodeGrayImage.getColor().a = 0;
                    rodeGrayImage.setVisible(true);
                    rodeGrayImage.addAction(Actions.fadeIn(1));
                }
            }

            root.addAction(Actions.fadeIn(1));
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void dispose() {
    }

    /**
     * Ordered as the per-frame check in bindViews assigns them: LOCK first, then the two download
     * states, then UNLOCK.
     */
    public enum LevelState {LOCK, DOWNLOAD, DOWNLOADING, UNLOCK}
}
