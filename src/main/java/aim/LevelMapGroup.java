/*
 * Builds and drives the level map screen: a blurred background, a vertically scrolling path of
 * level and country markers laid out from the shared map data, a top menu panel, and a slide-in
 * drawer that lists the countries. The constructor lays out the markers and installs per-frame
 * actions. These actions keep the location arrows, the selected country and any requested scrolls
 * in step with the map's scrollY, talking to the rest of the game through flags on the PoolGame
 * instance and fields of LevelProgress. After a level is played, advanceLevel decides whether to
 * reveal a new country, play a road-unlock animation or show popups. showNextPopup and the rate
 * dialog chain the reward, bonus and reset panels so that each pending one is shown once. Most
 * scroll positions here use contentHeight - markerCenterY - viewHeight/2, because actor y grows
 * upward while ScrollPane scrollY grows downward from the top.
 */
package aim;

import app.game.Country;
import app.game.PagedSceneBase;
import app.game2.BackgroundRules;
import app.game2.DailyLevelData;
import app.game2.LevelProgress;
import app.game2.SelectHitLevelData;
import app.game2.SoundPaths;
import app.panel.BasePanel;
import app.panel.CongratulationPanel;
import app.panel.FinishHintDialog;
import app.panel.FirstEnterHintPanel;
import app.panel.FirstFinishHintPanel;
import app.panel.FiveStarPanel;
import app.panel.MainMenuPanel;
import app.panel.NetworkPanel;
import app.panel.RatePanel;
import app.panel.ThanksPanel;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.blur.BlurGroup3;
import com.garrevio.club.pool.PoolGame;
import audio.AudioManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import listener.ScaleClickListener;
import display.ScreenMetrics;

public class LevelMapGroup extends Group implements Disposable {
    /**
     * True while the country drawer is open or opening; changed only through setLocationOpen,
     * which ignores calls that would not change it.
     */
    public boolean locationOpen = false;
    private Group drawerGroup;
    private ScrollPane countryScroll;
    /**
     * Combo count read at construction, after it has been zeroed when progress is reset.
     */
    public float startLevel = 0;
    /**
     * When true, each popup chain ends by adding BasePanel.create(false). advanceLevel clears it
     * while a locked country is pending and sets it again once that country unlocks.
     */
    public boolean resetProgress;
    private boolean showHint;
    /**
     * Each pending popup flag is cleared as soon as its panel is added, so a reward or bonus panel
     * is shown at most once per flag.
     */
    private boolean pendingRewardPopup;
    private boolean pendingBonusPopup;
    /**
     * Height reserved at the bottom of the screen; the map scroll pane is shorter by this amount
     * and the drawer rests on top of it.
     */
    private float bottomMargin;
    private Stage stage;
    private PagedSceneBase parentScreen;
    /**
     * Vertical shift added for every band of five rows on the map path.
     */
    private float rowHeight;
    /**
     * The three template point arrays are indexed by column (row % 5), so each needs at least five
     * entries.
     */
    private Vector2[] leftColumn;
    private Vector2[] centerColumn;
    private Vector2[] rightColumn;
    private Country[] levelData;
    /**
     * Number of countries shown, currentLevelIndex + 1 capped at the country count; when below the
     * count it is also the index of the first header that ends the visible map.
     */
    private int visibleCountryCount;
    private final float viewWidth;
    private final float viewHeight;
    private final float baseScale;
    private final float columnOffset;
    private final float rowOffset;
    private Group inGroup;
    private Group levelGroup;
    /**
     * scrollY that centers the last unlocked level; the location arrows and the location button
     * both measure against it.
     */
    private float scrollTarget;
    private ScrollPane mapScroll;
    /**
     * Set by advanceLevel when unlockedCount exceeds unlockLimit; it gates the rate dialog and the
     * congratulation panel in showNextPopup.
     */
    private boolean scrollTouchLocked;
    private MenuPanel topPanel;
    private Group countryContainer;


    /**
     * Reads progress and map data, lays out one LevelItem per marker, sizes the scroll content,
     * sets the first scroll position, and registers the per-frame actions that keep arrows, drawer
     * and selection in sync.
     */
    public LevelMapGroup(boolean needResetProgress, boolean showHint, boolean pendingRewardPopup, boolean pendingBonusPopup, float bottomMargin, PagedSceneBase screen) {
        resetProgress = needResetProgress;
        this.showHint = showHint;
        this.pendingRewardPopup = pendingRewardPopup;
        this.pendingBonusPopup = pendingBonusPopup;
        this.bottomMargin = bottomMargin;
        parentScreen = screen;
        stage = screen.stage;
        // The combo count is zeroed before being copied into startLevel, so a reset screen starts
        // from 0.
        if (needResetProgress) {
            PoolGame.getInstance().comboCount = 0;
        }
        startLevel = PoolGame.getInstance().comboCount;
        if (PoolGame.getInstance() != null) {
            rowHeight = PoolGame.getInstance().mapData.mapWidth;
            leftColumn = PoolGame.getInstance().mapData.startPoints;
            centerColumn = PoolGame.getInstance().mapData.pinsHigh;
            rightColumn = PoolGame.getInstance().mapData.pinsLow;
            levelData = PoolGame.getInstance().mapData.countries;
            // Also stored as selectedBall, so the drawer initially targets the first country that
            // is not yet shown (or the count itself when all are shown).
            visibleCountryCount = Math.min(LevelProgress.instance.currentLevelIndex + 1, levelData.length);
            PoolGame.getInstance().selectedBall = visibleCountryCount;
        }
        viewWidth = ScreenMetrics.getInstance().getWidth();
        viewHeight = ScreenMetrics.getInstance().getHeight();
        baseScale = ScreenMetrics.getInstance().getBaseScale();
        columnOffset = ScreenMetrics.getInstance().getColumnOffset();
        rowOffset = ScreenMetrics.getInstance().getRowOffset();
        float d = baseScale;
        // The blur group is sized to the whole view and centered, so the background panel inside
        // it can be centered on the group's own size.
        BlurGroup3 blurGroup = new BlurGroup3((int) viewWidth, (int) viewHeight) {
            @Override
            public void act(float delta) {
                // The background blur follows the blurMenu flag on every frame, not just at
                // construction.
                this.blur = PoolGame.getInstance().blurMenu;
                super.act(delta);
            }
        };
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;
        blurGroup.setPosition(centerX, centerY, 1);
        addActor(blurGroup);
        BackgroundPanel bg = new BackgroundPanel();
        // Origin 1 is Align.center, so the base scale grows the background from its middle rather
        // than from its corner.
        bg.setOrigin(1);
        bg.setScale(d);
        bg.setPosition(blurGroup.getWidth() / 2, blurGroup.getHeight() / 2, 1);
        blurGroup.addActor(bg);
        // inGroup holds the map scroll pane and carries the frame actions; the top panel is added
        // to this group directly so it stays above the map.
        inGroup = new Group();
        inGroup.setSize(viewWidth, viewHeight);
        inGroup.setPosition(centerX, centerY, 1);
        inGroup.setName("ingroup");
        addActor(inGroup);
        levelGroup = new Group();
        int countryIndex = 0;
        float bandOffsetY = 0;
        int row = 0;
        int nextIndex;
        // levelIndex only advances on level rows, so the loop runs once per level plus once per
        // country header. For example, with cumulativeLevels[0] = 10 the rows become: row 0
        // countryView0, rows 1–10 levelView0–9, row 11 countryView1, row 12 levelView10.
        for (int levelIndex = 0; levelIndex < LevelProgress.instance.nextUnlockLevel; levelIndex = nextIndex) {
            // Every fifth row after the first band moves the path up by rowHeight. Rows 0–4 use an
            // offset of 0, rows 5–9 use rowHeight, rows 10–14 use 2·rowHeight.
            if (row / 5 >= 1 && row % 5 == 0) {
                bandOffsetY += rowHeight;
            }
            int column = row % 5;
            Vector2 point2 = centerColumn[column];
            Vector2 point3 = rightColumn[column];
            Vector2 point1 = leftColumn[column];
            // Template points are shifted by columnOffset in x and by the band offset in y, so the
            // same five-point pattern repeats up the map.
            Vector2 pointC = new Vector2(point2.x + columnOffset, point2.y + bandOffsetY);
            Vector2 pointR = new Vector2(point3.x + columnOffset, point3.y + bandOffsetY);
            Vector2 pointL = new Vector2(point1.x + columnOffset, point1.y + bandOffsetY);
            LevelItem levelItem;
            // A header is placed when levelIndex reaches the end index of the current country
            // (cumulativeLevels holds exclusive end indices), or on the very first row. Row 0
            // keeps countryIndex 0, and later headers increment it before the item is built.
            if (levelIndex != LevelProgress.instance.cumulativeLevels[countryIndex] && row != 0) {
                levelItem = new LevelItem(levelIndex, column, pointL, pointC, pointR, levelGroup, countryIndex, 0);
                levelItem.setName("levelView" + levelIndex);
                nextIndex = levelIndex + 1;
            } else {
                if (row != 0) {
                    countryIndex += 1;
                }
                levelItem = new LevelItem(levelIndex, column, pointL, pointC, pointR, levelGroup, countryIndex, 1);
                levelItem.setName("countryView" + countryIndex);
                // a country header does not use up a level index
                nextIndex = levelIndex;
            }
            // Captured per iteration, so each listener opens the level its marker was built for.
            int clickedLevel = levelIndex;
            ClickListener levelTouchListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    PoolGame.getInstance().levelIndex = clickedLevel;
                    // The chosen level file is levelsDir plus the level's name at the same index
                    // in levelNames.
                    PoolGame.getInstance().scoreStage = Gdx.files.internal(PoolGame.getInstance().levelsDir + LevelProgress.instance.levelNames.get(clickedLevel));
                    stage.getRoot().addActor(BasePanel.createDefault());
                    PoolGame.getInstance().comboCount = 0;
                    AudioManager.player.play(SoundPaths.levelSelectClickSound);
                }
            };
            // Every marker has an unlocked, not-unlocked and gold-ball variant. The background and
            // skull of each variant get the same click listener, so whichever variant is showing
            // opens the level.
            Group unlockGroup = levelItem.findActor("group_unlock");
            Group nunlockGroup = levelItem.findActor("group_nunlock");
            Group goldBallGroup = levelItem.findActor("group_goldBall");
            unlockGroup.findActor("back_unlock").setTouchable(Touchable.enabled);
            goldBallGroup.findActor("goldBall").setTouchable(Touchable.enabled);
            nunlockGroup.findActor("back_nunlock").setTouchable(Touchable.enabled);
            unlockGroup.findActor("back_unlock").addListener(levelTouchListener);
            goldBallGroup.findActor("goldBall").addListener(levelTouchListener);
            nunlockGroup.findActor("back_nunlock").addListener(levelTouchListener);
            nunlockGroup.findActor("skull_nunlock").setTouchable(Touchable.enabled);
            unlockGroup.findActor("skull_unlock").setTouchable(Touchable.enabled);
            goldBallGroup.findActor("skull_gold").setTouchable(Touchable.enabled);
            nunlockGroup.findActor("skull_nunlock").addListener(levelTouchListener);
            unlockGroup.findActor("skull_unlock").addListener(levelTouchListener);
            goldBallGroup.findActor("skull_gold").addListener(levelTouchListener);
            levelGroup.addActor(levelItem);
            // The road images are pushed behind the marker's other children so the path lines are
            // drawn under the buttons.
            levelItem.rodeImage.toBack();
            levelItem.rodeGrayImage.toBack();
            row++;
        }
        // Content height is 100 above the center of the last marker that should be reachable. That
        // is the first hidden country header when some countries are still hidden, or the final
        // level otherwise.
        float levelGroupHeight = 100;
        if (visibleCountryCount < levelData.length) {
            float y = levelGroup.findActor("countryView" + visibleCountryCount).getY(1);
            levelGroupHeight += y;
        } else {
            float y = levelGroup.findActor("levelView" + (LevelProgress.instance.totalPoints - 1)).getY(1);
            levelGroupHeight += y;
        }
        Group group = levelGroup;
        LevelProgress progress = LevelProgress.instance;
        // Centers the last unlocked level, capped at totalPoints. For example, with height 3000,
        // marker y 400 and viewHeight 1280, the target is 3000 − 400 − 640 = 1960; a negative
        // result is clamped to 0, the top.
        float lastCenterY = group.findActor("levelView" + (Math.min(progress.unlockedCount, progress.totalPoints) - 1)).getY(1);
        float viewportOffset = viewHeight / 2;
        scrollTarget = levelGroupHeight - lastCenterY - viewportOffset;
        if (scrollTarget < 0) scrollTarget = 0;
        float initialScrollY = scrollTarget;
        LevelProgress progress2 = LevelProgress.instance;
        // When every allowed level is already unlocked and a level has been played, the map opens
        // centered on the played level instead of on the last unlocked one.
        if (progress2.unlockedCount == progress2.unlockLimit && PoolGame.getInstance().levelIndex != 0) {
            float levelCenterY = levelGroup.findActor("levelView" + PoolGame.getInstance().levelIndex).getY(1);
            initialScrollY = levelGroupHeight - levelCenterY - viewportOffset;
            if (initialScrollY < 0) initialScrollY = 0;
        }
        float resolvedHeight = levelGroupHeight;
        levelGroup.setSize(viewWidth, resolvedHeight);
        levelGroup.setOrigin(1);
        // Vertical overscroll is allowed only while scrolled to the top (scrollY ≤ 0) and is
        // turned off elsewhere.
        mapScroll = new ScrollPane(levelGroup) {
            @Override
            public void act(float delta) {
                if (getScrollY() <= 0) {
                    setOverscroll(false, true);
                } else {
                    setOverscroll(false, false);
                }
                super.act(delta);
            }
        };
        mapScroll.setName("scrollPane");
        // The pane fills the view minus bottomMargin and is pinned by its top edge (align 2) to
        // the top of the view.
        mapScroll.setSize(viewWidth, viewHeight - bottomMargin);
        mapScroll.setX(viewWidth / 2, 1);
        mapScroll.setY(viewHeight, 2);
        mapScroll.setOrigin(1);
        mapScroll.setTouchable(Touchable.enabled);
        mapScroll.setOverscroll(false, false);
        // Layout has to run before setScrollY so the pane knows its content size;
        // updateVisualScroll then jumps to the position without the smooth scroll animation.
        mapScroll.layout();
        mapScroll.setScrollY(initialScrollY);
        mapScroll.updateVisualScroll();
        inGroup.addActor(mapScroll);
        topPanel = MenuPanel.create(bottomMargin);
        addActor(topPanel);
        // Any first-finger touch on the map closes the country drawer; touches from extra pointers
        // are ignored.
        inGroup.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer > 0) return false;
                setLocationOpen(false);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        Group locationGroup = topPanel.findActor("group_location");
        Actor topArrow = locationGroup.findActor("location_top");
        Actor bottomArrow = locationGroup.findActor("location_bottom");
        // Only the arrow children react to touches until an arrow is shown.
        locationGroup.setTouchable(Touchable.childrenOnly);
        // Runs every frame and never finishes. It shows the top arrow when the view has scrolled
        // more than half a view plus 120 below scrollTarget, and the bottom arrow when it sits
        // that far above. It hides both arrows otherwise, or when the content is shorter than the
        // view.
        inGroup.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (levelGroup.getHeight() < viewHeight) {
                    locationGroup.setVisible(false);
                    return false;
                } else {
                    float triggerTop = scrollTarget - viewHeight / 2 - 20 * 6f;
                    // A near-top target would give a threshold that scrollY can never go under, so
                    // −100 is used and the bottom arrow stays hidden.
                    if (triggerTop < 0) triggerTop = -100;
                    if (mapScroll.getScrollY() > (scrollTarget + viewHeight / 2 + 20 * 6f)) {
                        // The visibility checks make each fade start only when an arrow's state
                        // changes, not on every frame.
                        if (!topArrow.isVisible()) {
                            locationGroup.clearActions();
                            topArrow.setVisible(true);
                            bottomArrow.setVisible(false);
                            locationGroup.addAction(Actions.fadeIn(0.1f));
                            locationGroup.setTouchable(Touchable.enabled);
                        }
                    } else if (mapScroll.getScrollY() < triggerTop) {
                        if (!bottomArrow.isVisible()) {
                            locationGroup.clearActions();
                            bottomArrow.setVisible(true);
                            topArrow.setVisible(false);
                            locationGroup.addAction(Actions.fadeIn(0.1f));
                            locationGroup.setTouchable(Touchable.enabled);
                        }
                    } else {
                        if (bottomArrow.isVisible() || topArrow.isVisible()) {
                            locationGroup.clearActions();
                            // The arrows are hidden only after the fade-out completes, so the
                            // group fades while still showing them.
                            locationGroup.addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    bottomArrow.setVisible(false);
                                    topArrow.setVisible(false);
                                }
                            })));
                            locationGroup.setTouchable(Touchable.disabled);
                        }
                    }
                }
                return false;
            }
        });
        // Scrolls the map back to scrollTarget, the position that centers the last unlocked level.
        locationGroup.addListener(new ScaleClickListener(locationGroup, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // current, distance and step are captured when the click happens, and the action
                // moves scrollY by step per frame and ends once it reaches the target.
                inGroup.addAction(new Action() {
                    float current = mapScroll.getScrollY();
                    float distance = Math.abs(current - scrollTarget);
                    float step = 200f;
                    float rate = distance / step;

                    @Override
                    public boolean act(float delta) {
                        if (current == scrollTarget) return true;
                        // When distance exceeds 100 (rate > 0.5), step is made distance·delta/0.5
                        // so the trip takes about half a second. For example, 1200 at 60 fps moves
                        // 40 per frame for 30 frames. Shorter trips keep step 200 and land in one
                        // frame.
                        if (rate > 0.5f) {
                            step = distance / (0.5f / delta);
                        }
                        if (current > scrollTarget) {
                            current -= step;
                            if (current < scrollTarget) current = scrollTarget;
                        } else {
                            current += step;
                            if (current > scrollTarget) current = scrollTarget;
                        }
                        mapScroll.setScrollY(current);
                        mapScroll.updateVisualScroll();
                        return false;
                    }
                });
            }
        });
        // The drawer has to be built before any touch can call setLocationOpen, which uses
        // drawerGroup.
        buildCountryList();
        inGroup.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // This polls for the scrollToSelectedCountry flag and consumes it, so each raise causes exactly
                // one scroll.
                if (PoolGame.getInstance() == null || !PoolGame.getInstance().scrollToSelectedCountry) return false;
                PoolGame.getInstance().scrollToSelectedCountry = false;
                // selectedBall is the country index to scroll to; the same centering formula as
                // the initial scroll is used for its header.
                int targetCountry = PoolGame.getInstance().selectedBall;
                float groupHeight = levelGroup.getHeight();
                float countryY = levelGroup.findActor("countryView" + targetCountry).getY(1);
                float offset = viewHeight / 2;
                float targetScrollPos = groupHeight - countryY - offset;
                // Uses the same half-second scroll as the location button, but its target is not
                // clamped at 0.
                inGroup.addAction(new Action() {
                    float current = mapScroll.getScrollY();
                    float distance = Math.abs(current - targetScrollPos);
                    float step = 200f;
                    float rate = distance / step;

                    @Override
                    public boolean act(float delta) {
                        if (current == targetScrollPos) return true;
                        if (rate > 0.5f) {
                            step = distance / (0.5f / delta);
                        }
                        if (current > targetScrollPos) {
                            current -= step;
                            if (current < targetScrollPos) current = targetScrollPos;
                        } else {
                            current += step;
                            if (current > targetScrollPos) current = targetScrollPos;
                        }
                        mapScroll.setScrollY(current);
                        mapScroll.updateVisualScroll();
                        return false;
                    }
                });
                return false;
            }
        });
        // Runs every frame to work out which country section is at the viewport center. It stores
        // that index in selectedY and, when unlocked and shown, in selectedX, raising
        // ballsPocketed or ballMoving only when the stored value changes.
        levelGroup.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (PoolGame.getInstance() == null) return true;
                float totalH = levelGroup.getHeight();
                int selectedX = -1;
                int selectedY = -1;
                // The thresholds fall as i rises, because later headers sit higher. The loop stops
                // at the first header the view has scrolled more than 40 below, choosing the
                // country before it. Inside that 40-unit band, the value from the previous header
                // is kept.
                for (int i = 1; i < levelData.length; i++) {
                    float cumY = levelGroup.findActor("countryView" + i).getY(1);
                    float threshold = totalH - cumY - viewHeight / 2;
                    if (mapScroll.getScrollY() > threshold + 8 * 5f) {
                        selectedY = i - 1;
                        break;
                    }
                    // At or above header i the view belongs to country i, and a later header may
                    // still override it.
                    if (mapScroll.getScrollY() <= threshold) selectedY = i;
                }
                if (PoolGame.getInstance().selectedY != selectedY) {
                    PoolGame.getInstance().selectedY = selectedY;
                    PoolGame.getInstance().ballsPocketed = true;
                }
                // The first hidden country and any country that BackgroundRules reports as locked
                // give selectedX −1, which scrollToCurrentCountry treats as nothing to show.
                if (selectedY == Math.min(LevelProgress.instance.currentLevelIndex + 1, levelData.length) || BackgroundRules.rules.isLocked(selectedY)) {
                    selectedX = -1;
                } else {
                    selectedX = selectedY;
                }
                if (PoolGame.getInstance().selectedX != selectedX) {
                    PoolGame.getInstance().selectedX = selectedX;
                    PoolGame.getInstance().ballMoving = true;
                }
                return false;
            }
        });
    }

    /**
     * Does nothing while selectedX is −1; otherwise it makes that country the selection, flags its
     * CountryItem, and centers it in the drawer's list, clamped at the top.
     */
    private void scrollToCurrentCountry() {
        if (PoolGame.getInstance().selectedX != -1) {
            PoolGame.getInstance().selectedBall = PoolGame.getInstance().selectedX;
            CountryItem target = (CountryItem) countryContainer.findActor("countryGroup" + PoolGame.getInstance().selectedX);
            target.pendingSelect = true;
            float scrollY = countryContainer.getHeight() - target.getY(1) - countryScroll.getHeight() / 2;
            if (scrollY < 0) scrollY = 0;
            countryScroll.setScrollY(scrollY);
            // The scroll is applied before layout and made immediate by updateVisualScroll, so the
            // drawer opens already on the country instead of scrolling into it.
            countryScroll.layout();
            countryScroll.updateVisualScroll();
        }
    }

    private void showInfoDialog() {
        stage.addActor(new ResultDialog(false));
    }

    /**
     * Chooses the next popup in priority order. First comes the main-menu panel, with mode 2 when
     * both the daily pointer and the active point apply, 0 for the daily pointer only, and 1 for
     * the active point only. After that come the first-enter hint, the rate dialog at levels 14,
     * 40 or 100, the congratulation panel, and finally the reward, bonus or reset panel.
     */
    public void showNextPopup() {
        Stage s = stage;
        if (LevelProgress.instance.unlockLimit >= 12 && DailyLevelData.instance.pointerShow && LevelProgress.instance.unlockedCount >= 34 && SelectHitLevelData.instance.showActivePoint) {
            s.addActor(new MainMenuPanel(2));
        } else if (LevelProgress.instance.unlockLimit >= 12 && DailyLevelData.instance.pointerShow) {
            s.addActor(new MainMenuPanel(0));
        } else if (LevelProgress.instance.unlockedCount >= 34 && SelectHitLevelData.instance.showActivePoint) {
            s.addActor(new MainMenuPanel(1));
        } else {
            if (PoolGame.getInstance().firstEnterHintPending) {
                // firstEnterHintPending is consumed here, so the first-enter hint can show only once.
                PoolGame.getInstance().firstEnterHintPending = false;
                if (showHint) {
                    s.addActor(new FirstEnterHintPanel());
                }
            }
            if (scrollTouchLocked && LevelProgress.instance.rateShowed == 0 &&
                    (PoolGame.getInstance().levelIndex == 14 || PoolGame.getInstance().levelIndex == 40 || PoolGame.getInstance().levelIndex == 100)) {
                showInfoDialog();
            } else if (scrollTouchLocked && LevelProgress.instance.unlockLimit > LevelProgress.instance.levelNames.size) {
                // The congratulation panel gets a callback that opens the pending reward panel, or
                // failing that the bonus panel; each callback clears its own flag. With neither
                // pending it gets null.
                s.addActor(new CongratulationPanel(pendingRewardPopup ? new Runnable() {
                    @Override
                    public void run() {
                        stage.addActor(new FirstFinishHintPanel(null));
                        pendingRewardPopup = false;
                    }
                } : pendingBonusPopup ? new Runnable() {
                    @Override
                    public void run() {
                        stage.addActor(new FinishHintDialog(null));
                        pendingBonusPopup = false;
                    }
                } : null));
            } else {
                // Runs when the reward or bonus panel hides and opens the reset panel when
                // resetProgress is set, so the reset panel comes last in the chain.
                Runnable afterHide = new Runnable() {
                    @Override
                    public void run() {
                        if (resetProgress) {
                            stage.addActor(BasePanel.create(false));
                        }
                    }
                };
                if (pendingRewardPopup) {
                    s.addActor(new FirstFinishHintPanel(afterHide));
                    pendingRewardPopup = false;
                } else if (pendingBonusPopup) {
                    s.addActor(new FinishHintDialog(afterHide));
                    pendingBonusPopup = false;
                } else if (resetProgress) {
                    s.addActor(BasePanel.create(false));
                }
            }
        }
    }

    /**
     * Reveals the countries opened since the map was built. It grows the map, slides the view to
     * the first new header, fades in that country's levels and the next header, then plays the
     * road unlock for the current level.
     */
    public void animateUnlockProgress() {
        // Computed before currentLevelIndex is advanced, so it is the first country that was
        // hidden, capped at the last country.
        final int targetCountry = Math.min(LevelProgress.instance.currentLevelIndex + 1, levelData.length - 1);
        LevelProgress.instance.currentLevelIndex = LevelProgress.instance.nextLevelIndex;
        float cumY = levelGroup.findActor("countryView" + targetCountry).getY(1);
        float totalH = levelGroup.getHeight();
        float lastCumY = LevelProgress.instance.currentLevelIndex + 1 < levelData.length ?
                levelGroup.findActor("countryView" + (LevelProgress.instance.currentLevelIndex + 1)).getY(1) :
                levelGroup.findActor("levelView" + (LevelProgress.instance.totalPoints - 1)).getY(1);
        // The new height follows the same rule as the constructor: 100 above the next hidden
        // header, or above the last level once every country is shown.
        lastCumY += 100;
        float height = lastCumY;
        levelGroup.setHeight(height);
        mapScroll.invalidate();
        mapScroll.layout();
        // Markers keep their y from the bottom, so growing the height adds space at the top; a
        // scrollY of newHeight − oldHeight puts the old top of the content back at the top of the
        // view.
        mapScroll.setScrollY(height - totalH);
        mapScroll.updateVisualScroll();
        float lastCurrentY = levelGroup.getHeight() - levelGroup.findActor("levelView" + (LevelProgress.instance.unlockedCount - 1)).getY(1);
        float viewportOffset = viewHeight / 2;
        // Not clamped here, unlike in the constructor.
        scrollTarget = lastCurrentY - viewportOffset;
        float targetScrollPos = lastCumY - cumY - viewportOffset;
        // The slide moves a fixed 15 units per frame, so its length depends on distance rather
        // than on time.
        addAction(Actions.sequence(new Action() {
            float speed = 15f;
            float position = mapScroll.getScrollY();

            @Override
            public boolean act(float delta) {
                if (position == targetScrollPos) return true;
                if (position > targetScrollPos) {
                    position -= speed;
                    if (position < targetScrollPos) position = targetScrollPos;
                } else {
                    position += speed;
                    if (position > targetScrollPos) position = targetScrollPos;
                }
                mapScroll.setScrollY(position);
                mapScroll.updateVisualScroll();
                return false;
            }
        }, Actions.delay(0.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                for (int country = targetCountry; country <= LevelProgress.instance.currentLevelIndex; country++) {
                    // cumulativeLevels holds exclusive end indices, so country c covers end −
                    // levelCount through end − 1. With end 25 and 15 levels, that is levels 10 to
                    // 24.
                    int upper = LevelProgress.instance.cumulativeLevels[country] - 1;
                    int lower = LevelProgress.instance.cumulativeLevels[country] - levelData[country].levelCount;
                    for (int j = lower; j <= upper; j++) {
                        ((LevelItem) levelGroup.findActor("levelView" + j)).setVisibleAnimated(true);
                    }
                    ((LevelItem) levelGroup.findActor("countryView" + Math.min(country + 1, levelData.length - 1))).setVisibleAnimated(true);
                }
            }
        }), Actions.delay(0.6f), Actions.run(new Runnable() {
            @Override
            public void run() {
                enterCurrentLevel();
            }
        })));
    }

    /**
     * Slides the drawer in or out over 0.3 seconds. The whole stage ignores touches until the
     * slide finishes and one of the restore callbacks re-enables them. The location arrows are
     * hidden while the drawer is open.
     */
    public void setLocationOpen(boolean open) {
        if (open == locationOpen) return;
        locationOpen = open;
        stage.getRoot().setTouchable(Touchable.disabled);
        topPanel.findActor("group_location").setVisible(!open);
        if (!open) {
            drawerGroup.clearActions();
            // Align 20 is bottom-right, so closing puts the drawer's right edge at x 0, fully off
            // the left side, before hiding it.
            drawerGroup.addAction(Actions.sequence(
                    Actions.moveToAligned(0, bottomMargin, 20, 0.3f, Interpolation.pow2In),
                    Actions.visible(false),
                    Actions.run(new Runnable() {
                        @Override
                        public final void run() {
                            restoreTouchAfterClose();
                        }
                    })
            ));
        } else {
            // The list is centered on the current country before the drawer becomes visible.
            scrollToCurrentCountry();
            drawerGroup.clearActions();
            drawerGroup.addAction(Actions.sequence(Actions.visible(true),
                    Actions.moveToAligned(0, bottomMargin, 12, 0.3f, Interpolation.pow2Out),
                    Actions.run(new Runnable() {
                        @Override
                        public final void run() {
                            restoreTouch();
                        }
                    })
            ));
        }
    }

    /**
     * Builds the drawer: a nine-patch backing, a title, and a scroll list with one CountryItem per
     * country. The page button is tied to the drawer's right edge and toggles it.
     */
    public void buildCountryList() {
        // On a rebuild, the old drawer is removed and the page button's listeners and actions are
        // cleared; otherwise a second click listener would be added and toggle the drawer twice.
        if (countryScroll != null) {
            countryScroll.remove();
            drawerGroup.remove();
            drawerGroup = null;
            topPanel.findActor("group_buttonPage").clearListeners();
            topPanel.findActor("page_back").clearListeners();
            topPanel.findActor("page_back").clearActions();
            countryScroll = null;
        }
        Group content = new Group();
        float listHeight = 100 * levelData.length;
        // The drawer content is built at 996 units tall and scaled to fill the height above
        // bottomMargin.
        float scale = (viewHeight - bottomMargin) / 996;
        Image back = topPanel.findActor("back_cut");
        back.remove();
        // The menu's back_cut texture is reused as a nine-patch with 20-unit borders so it
        // stretches to the drawer size without distorting its corners.
        back = new Image(new NinePatch(((TextureRegionDrawable) back.getDrawable()).getRegion().getTexture(), 20, 20, 20, 20));
        back.setSize(384, 996);
        content.setSize(back.getWidth(), back.getHeight());
        content.addActor(back);
        Group page = topPanel.findActor("group_buttonPage");
        // Kept relative to the drawer, minus columnOffset; the action below re-adds the drawer's
        // right edge (align 16) every frame, so the page button rides along as the drawer slides.
        float pageOffsetX = page.getX(1) - columnOffset;
        page.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                page.setX(pageOffsetX + drawerGroup.getX(16), 1);
                return false;
            }
        });
        Group title = (Group) topPanel.findActor("group_title");
        title.setOrigin(1);
        title.setPosition(189, 968, 1);
        countryContainer = new Group();
        countryContainer.setSize(374, listHeight);
        countryContainer.setOrigin(1);
        for (int i = 0; i < levelData.length; i++) {
            CountryItem countryItem = new CountryItem(i);
            countryItem.setOrigin(1);
            countryItem.setName("countryGroup" + i);
            // Each item's left-center sits at y = 100·i + 50, so country 0 is at the bottom of the
            // list and the list height is 100 per country.
            countryItem.setPosition(0, 100 * (i + 1) - 50, 8);
            countryContainer.addActor(countryItem);
        }
        countryScroll = new ScrollPane(countryContainer);
        countryScroll.setSize(374, 934);
        countryScroll.setOrigin(1);
        countryScroll.setTouchable(Touchable.enabled);
        countryScroll.setOverscroll(false, false);
        countryScroll.layout();
        countryScroll.setPosition(content.getWidth() / 2 + 1, 6, 4);
        // Centers the current country in the 934-tall list (467 is half of that). For example,
        // with 10 countries and current 3, the result is 1000 − 350 − 467 = 183, clamped at 0.
        float cumY = countryContainer.findActor("countryGroup" + LevelProgress.instance.currentLevelIndex).getY(1);
        float groupH = listHeight;
        float y = groupH - cumY - 467;
        if (y < 0) y = 0;
        countryScroll.setScrollY(y);
        countryScroll.updateVisualScroll();
        content.addActor(countryScroll);
        content.addActor(title);
        content.setPosition(0, 0);
        content.setScale(scale);
        drawerGroup = new Group();
        drawerGroup.setSize(content.getWidth() * scale, content.getHeight() * scale);
        drawerGroup.addActor(content);
        topPanel.addActor(drawerGroup);
        drawerGroup.setVisible(false);
        // The drawer starts hidden in its closed position, right edge at x 0, matching where
        // setLocationOpen(false) moves it.
        drawerGroup.setPosition(0, bottomMargin, 20);
        page.setTouchable(Touchable.enabled);

        page.addListener(new ScaleClickListener(page, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setLocationOpen(!locationOpen);
                AudioManager.player.play(SoundPaths.settingClickSound);
            }
        });
    }

    /**
     * Both restore methods re-enable stage input after a drawer slide ends.
     */
    public void restoreTouch() {
        stage.getRoot().setTouchable(Touchable.enabled);
    }

    public void restoreTouchAfterClose() {
        stage.getRoot().setTouchable(Touchable.enabled);
    }

    /**
     * Blocks input and starts the road-unlock animation on the newest unlocked level, then records
     * unlockedCount as unlocked in LevelProgress.
     */
    public void enterCurrentLevel() {
        stage.getRoot().setTouchable(Touchable.disabled);
        // Group.findActor searches descendants, so the level marker is found inside the scroll
        // pane's content.
        LevelItem item = findActor("levelView" + (LevelProgress.instance.unlockedCount - 1));
        item.showRodeUnlock(parentScreen);
        LevelProgress.instance.setUnlock(LevelProgress.instance.unlockedCount);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // unlockRevealed is consumed so the unlock animation starts only once per raise.
        if (PoolGame.getInstance().unlockRevealed) {
            PoolGame.getInstance().unlockRevealed = false;
            animateUnlockProgress();
        }
    }

    /**
     * Rate dialog that, once it hides or either button is pressed, continues the popup chain with
     * reward, then bonus, then reset.
     */
    class ResultDialog extends RatePanel {
        ResultDialog(boolean isResult) {
            super(isResult);
        }

        @Override
        protected void onHidden() {
            super.onHidden();
            Runnable afterHide = new Runnable() {
                @Override
                public void run() {
                    if (resetProgress) {
                        stage.addActor(BasePanel.create(false));
                    }
                }
            };
            if (pendingRewardPopup) {
                stage.addActor(new FirstFinishHintPanel(afterHide));
                pendingRewardPopup = false;
            } else if (pendingBonusPopup) {
                stage.addActor(new FinishHintDialog(afterHide));
                pendingBonusPopup = false;
            } else if (resetProgress) {
                stage.addActor(BasePanel.create(false));
            }
        }

        @Override
        public void setupExtra() {
            super.setupExtra();
            Actor notButton = panelGroup.findActor("btn_not");
            notButton.setTouchable(Touchable.enabled);
            notButton.addListener(new NotButtonListener(notButton, 0.9f));
            Actor loveButton = panelGroup.findActor("btn_love");
            loveButton.setTouchable(Touchable.enabled);
            loveButton.addListener(new LoveButtonListener(loveButton, 0.9f));
        }

        class LoveButtonListener extends ScaleClickListener {
            LoveButtonListener(Actor target, float scale) {
                super(target, scale);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.player.play(SoundPaths.settingClickSound);
                dismiss();
                // At level 14, on API level 21 or later, the store page is opened and the
                // five-star panel is skipped.
                if (PoolGame.getInstance().levelIndex == 14 && PoolGame.getInstance().screenManager.device.getApiLevel() >= 21) {
                    PoolGame.getInstance().screenManager.device.rateGame();
                    Runnable afterHide = new Runnable() {
                        @Override
                        public void run() {
                            if (resetProgress) {
                                stage.addActor(BasePanel.create(false));
                            }
                        }
                    };
                    if (pendingRewardPopup) {
                        stage.addActor(new FirstFinishHintPanel(afterHide));
                        pendingRewardPopup = false;
                    } else if (pendingBonusPopup) {
                        stage.addActor(new FinishHintDialog(afterHide));
                        pendingBonusPopup = false;
                    } else if (resetProgress) {
                        stage.addActor(BasePanel.create(false));
                    }
                } else {
                    stage.addActor(new FiveStarPanel(false) {
                        @Override
                        protected void onHidden() {
                            // After the five-star panel, the congratulation panel takes priority
                            // when unlockLimit exceeds the number of level names, with the pending
                            // popup passed as its callback.
                            if (LevelProgress.instance.unlockLimit > LevelProgress.instance.levelNames.size) {
                                stage.addActor(new CongratulationPanel(pendingRewardPopup ? new Runnable() {
                                    @Override
                                    public void run() {
                                        stage.addActor(new FirstFinishHintPanel(null));
                                        pendingRewardPopup = false;
                                    }
                                } : pendingBonusPopup ? new Runnable() {
                                    @Override
                                    public void run() {
                                        stage.addActor(new FinishHintDialog(null));
                                        pendingBonusPopup = false;
                                    }
                                } : null));
                            } else {
                                Runnable afterHide = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (resetProgress) {
                                            stage.addActor(BasePanel.create(false));
                                        }
                                    }
                                };
                                if (pendingRewardPopup) {
                                    stage.addActor(new FirstFinishHintPanel(afterHide));
                                    pendingRewardPopup = false;
                                } else if (pendingBonusPopup) {
                                    stage.addActor(new FinishHintDialog(afterHide));
                                    pendingBonusPopup = false;
                                } else if (resetProgress) {
                                    stage.addActor(BasePanel.create(false));
                                }
                            }
                        }
                    });
                }
            }
        }

        class NotButtonListener extends ScaleClickListener {
            NotButtonListener(Actor target, float scale) {
                super(target, scale);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.player.play(SoundPaths.settingClickSound);
                dismiss();
                stage.addActor(new ThanksPanel(false) {
                    @Override
                    protected void onHidden() {
                        Runnable afterHide = new Runnable() {
                            @Override
                            public void run() {
                                if (resetProgress) {
                                    stage.addActor(BasePanel.create(false));
                                }
                            }
                        };
                        if (pendingRewardPopup) {
                            stage.addActor(new FirstFinishHintPanel(afterHide));
                            pendingRewardPopup = false;
                        } else if (pendingBonusPopup) {
                            stage.addActor(new FinishHintDialog(afterHide));
                            pendingBonusPopup = false;
                        } else if (resetProgress) {
                            stage.addActor(BasePanel.create(false));
                        }
                    }
                });
            }
        }
    }

    /**
     * Called after a level ends. It records the better result, then either plays the road unlock,
     * shows popups, or reveals the next country. When that country is blocked by BackgroundRules,
     * the reveal waits until the country is unlocked.
     */
    public void advanceLevel() {
        if (LevelProgress.instance.unlockedCount > LevelProgress.instance.unlockLimit) {
            // Once set, this stays true for the life of this map and enables the rate and
            // congratulation popups.
            scrollTouchLocked = true;
        }
        if (LevelProgress.instance.lastUnlocked >= 0) {
            int lastLevel = LevelProgress.instance.selectedLevel;
            // starsPerLevel is raised only when the new selectedLevel value beats the stored one,
            // and only when lastUnlocked is a valid index.
            if (lastLevel > LevelProgress.instance.starsPerLevel[LevelProgress.instance.lastUnlocked]) {
                LevelProgress.instance.starsPerLevel[LevelProgress.instance.lastUnlocked] = Math.max(lastLevel, LevelProgress.instance.starsPerLevel[LevelProgress.instance.lastUnlocked]);
            }
        }
        // No new country is opening. The road animation runs when there is a newly unlocked level
        // within the level list; otherwise the unlock is saved and popups are shown.
        if (LevelProgress.instance.nextLevelIndex <= LevelProgress.instance.currentLevelIndex) {
            if (LevelProgress.instance.unlockedCount <= LevelProgress.instance.levelNames.size && LevelProgress.instance.unlockLimit < LevelProgress.instance.unlockedCount) {
                enterCurrentLevel();
            } else {
                LevelProgress.instance.setUnlock(LevelProgress.instance.unlockedCount);
                showNextPopup();
            }
            return;
        }
        final int nextCountry = Math.min(LevelProgress.instance.currentLevelIndex + 1, levelData.length - 1);
        if (BackgroundRules.rules.isLocked(nextCountry)) {
            resetProgress = false;
            // Polls every frame until the country is unlocked, page 1 is showing and the stage
            // root has no other child such as a panel. The action ends by returning true, and the
            // unlock runs on the next frame through postRunnable.
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    if (!BackgroundRules.rules.isLocked(nextCountry) && parentScreen.currentPage == 1 &&
                            stage.getRoot().getChildren().size == 1) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                resetProgress = true;
                                stage.getRoot().setTouchable(Touchable.disabled);
                                LevelProgress.instance.setUnlock(LevelProgress.instance.unlockedCount);
                                ((LevelItem) levelGroup.findActor("countryView" + nextCountry)).showCountryUnlock();
                            }
                        });
                        return true;
                    }
                    return false;
                }
            });
            // The network panel runs showNextPopup when it closes, independently of the waiting
            // unlock action.
            stage.addActor(new NetworkPanel(false, nextCountry, new Runnable() {
                @Override
                public void run() {
                    showNextPopup();
                }
            }));
        } else {
            stage.getRoot().setTouchable(Touchable.disabled);
            LevelProgress.instance.setUnlock(LevelProgress.instance.unlockedCount);
            LevelItem target = (LevelItem) levelGroup.findActor("countryView" + nextCountry);
            target.showCountryUnlock();
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The first flush draws what was batched before the clip starts; the second draws this
        // group's children while the clip is still active. Nothing is drawn when clipBegin returns
        // false.
        batch.flush();
        if (this.clipBegin()) {
            super.draw(batch, parentAlpha);
            batch.flush();
            this.clipEnd();
        }
    }
}
