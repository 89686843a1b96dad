/*
 * Shows one row of a country list: the flag, the name, the level range, the stars and a lock,
 * download or selected state for one country index. The row is built from a shared layout that
 * must already be loaded. The constructor calls build only when the game instance supplies country
 * data. build attaches a per-frame action that calls refreshState and restyles the row until the
 * state is UNLOCK. At that point it installs the star counter and the click listener and removes
 * itself. act updates the progress bar every frame. A click sets selectedBall and pendingSelect,
 * which act then consumes to swap the selected and unlocked visuals.
 */
package aim;

import app.game.Country;
import app.game2.BackgroundRules;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import app.config.GameAssets;
import app.panel.NetworkPanel;
import audio.AudioManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import widget.ProgressBar;

public class CountryItem extends Group implements Disposable {
    private ProgressBar selectBar;
    private ProgressBar downloadBar;
    private Group view;
    private Country info;
    private int index;
    /**
     * Current Y of the animated download point. It moves down from pointBaseY + 10 to pointBaseY
     * and then wraps back to the top.
     */
    private float pointTargetY;
    private String flagPath;
    private String infoPath = "ccs/menu/countryInfo.json";
    private Actor downloadPoint;
    private float pointBaseY;
    private Image selectProgressImage;
    private Image unlockProgressImage;
    private Actor selectBox;
    private float progressWidth;
    /**
     * Written by refreshState. It is null until the first per-frame action runs.
     */
    public CountryState state;
    private boolean selected = false;
    /**
     * Set by the click listener and cleared by act once the selection visuals are shown.
     */
    public boolean pendingSelect = false;

    public CountryItem(int countryIndex) {
        index = countryIndex;

        if (PoolGame.getInstance() != null) {
            info = PoolGame.getInstance().mapData.countries[countryIndex];
        }

        // Flag files are numbered from 1, so index 0 maps to flag_1.png.
        flagPath = "ccs/pics/menu/countryflag/flag_" + (countryIndex + 1) + ".png";
        // The layout is fetched with get rather than loaded, so it must already be loaded in the
        // primary manager before any row is created.
        ManagerUIEditor editor = (ManagerUIEditor) GameAssets.getPrimaryManager().get(infoPath);
        view = editor.createGroup();
        addActor(view);
        setSize(374f, 100f);

        // Without a game instance there is no country data. The row then keeps the raw layout, and
        // selectBar stays null.
        if (info != null) {
            build();
        }
    }

    public void build() {
        Actor flagPlaceholder = view.findActor("flag");
        Actor flagPic = new Image((Texture) GameAssets.getPrimaryManager().get(flagPath, Texture.class));
        flagPic.setSize(66f, 66f);
        // Align value 1 centres the new flag on the placeholder's centre. Inserting it right after
        // the placeholder keeps the same drawing order.
        flagPic.setPosition(flagPlaceholder.getX(1), flagPlaceholder.getY(1), 1);
        flagPlaceholder.getParent().addActorAfter(flagPlaceholder, flagPic);
        flagPlaceholder.setVisible(false);

        Group downloadGroup = (Group) view.findActor("group_download");
        downloadGroup.setVisible(false);

        Image downloadBlack = (Image) downloadGroup.findActor("download_black");
        downloadBlack.setVisible(true);
        downloadBlack.setRotation(90f);
        downloadBar = new ProgressBar(downloadBlack);

        downloadPoint = downloadGroup.findActor("download_point");
        pointBaseY = downloadPoint.getY(1);
        // The bob animation runs from 10 units above the resting Y down to the resting Y.
        pointTargetY = pointBaseY + 10f;

        Actor lockIcon = view.findActor("lock");
        Image lockBg = (Image) view.findActor("black");
        selectBox = view.findActor("selectBox");
        Actor starIcon = view.findActor("star");
        Actor checkIcon = view.findActor("gou");
        Label countryLabel = (Label) view.findActor("text_country");
        Label levelRange = (Label) view.findActor("text_levels");
        Label starCount = (Label) view.findActor("text_star");

        checkIcon.setVisible(false);
        starIcon.setVisible(false);
        starCount.setVisible(false);
        // Align value 8 left-aligns the text.
        countryLabel.setAlignment(8);

        // Capitalize the first letter of each word of the country name
        String countryName = info.getName();
        StringBuffer sb = new StringBuffer();
        // Each word keeps its first character as it is and lowercases the rest. For example,
        // "UNITED STATES" becomes "United States".
        String[] words = countryName.split(" ");
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                sb.append(" ");
            }
            String firstChar = words[i].substring(0, 1);
            String rest = words[i].substring(1).toLowerCase();
            sb.append(firstChar);
            sb.append(rest);
        }

        countryLabel.setText(sb.toString());
        levelRange.setAlignment(8);
        int levelEnd = LevelProgress.instance.cumulativeLevels[index];
        // cumulativeLevels holds the last level number of this country, so the first level is end
        // - levelCount + 1. For example, an end of 40 and a count of 20 give "Lv.21-40".
        levelRange.setText("Lv." + (levelEnd - info.levelCount + 1) + "-" + levelEnd);

        Image selectProgressPlaceholder = (Image) view.findActor("selectProgress");
        // A separate image is built on the placeholder's texture region and centred over it.
        // selectBar drives this image, while the placeholder stays as it is.
        selectProgressImage = new Image(new com.badlogic.gdx.graphics.g2d.TextureRegion(((TextureRegionDrawable) selectProgressPlaceholder.getDrawable()).getRegion()));
        selectProgressImage.setVisible(false);
        selectProgressImage.setPosition(selectProgressPlaceholder.getX(1), selectProgressPlaceholder.getY(1), 1);
        selectProgressPlaceholder.getParent().addActorAfter(selectProgressPlaceholder, selectProgressImage);

        Image unlockProgressPlaceholder = (Image) view.findActor("unlockProgress");
        unlockProgressImage = new Image(new TextureRegionDrawable(((TextureRegionDrawable) unlockProgressPlaceholder.getDrawable()).getRegion()));
        unlockProgressImage.setVisible(false);
        unlockProgressImage.setPosition(unlockProgressPlaceholder.getX(1), unlockProgressPlaceholder.getY(1), 1);
        unlockProgressPlaceholder.getParent().addActorAfter(unlockProgressPlaceholder, unlockProgressImage);

        selectBar = new ProgressBar(selectProgressImage);
        // The placeholder width is kept so that applyProgressWidths can restore both progress
        // images to it.
        progressWidth = selectProgressPlaceholder.getWidth();

        // Returning true ends a scene2d action. Only the UNLOCK branch returns true, so the star
        // action and the click listener are added once, and the row stops refreshing after
        // unlocking.
        view.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                refreshState();

                if (state == CountryItem.CountryState.UNLOCK) {
                    downloadGroup.setVisible(false);
                    lockIcon.setVisible(false);
                    lockBg.setVisible(false);

                    countryLabel.setColor(0.69803923f, 0.92941177f, 0.9843137f, 0.5f);
                    levelRange.setColor(1f, 1f, 1f, 1f);
                    starCount.setAlignment(8);

                    starCount.addAction(new Action() {
                        // index never changes, so this guard lets the star text be computed on the
                        // first run only. Returning false keeps the action attached, but it does
                        // nothing after that.
                        int lastIndex = -1;

                        @Override
                        public boolean act(float delta) {
                            if (lastIndex == index) {
                                return false;
                            }
                            lastIndex = index;

                            LevelProgress lp = LevelProgress.instance;
                            int starSum = lp.levelStarSum[index];
                            int stickCount = lp.levelStickCount[index];
                            int levelWidth = lp.levelWidths[index];
                            // Three stars per level. For example, 20 levels give a maximum of 60.
                            int maxStars = levelWidth * 3;

                            // While stickCount is below the level count, the star total is shown.
                            // Otherwise only the check mark is shown.
                            if (stickCount < levelWidth) {
                                starCount.setText(starSum + "/" + maxStars);
                                starIcon.setVisible(true);
                                starCount.setVisible(true);
                            } else {
                                checkIcon.setVisible(true);
                            }

                            return false;
                        }
                    });

                    // The country at currentLevelIndex starts out selected. The others show the
                    // unlocked progress image.
                    if (index == LevelProgress.instance.currentLevelIndex) {
                        selectBox.setVisible(true);
                        selectProgressImage.setVisible(true);
                        selected = true;
                    } else {
                        unlockProgressImage.setVisible(true);
                    }

                    setTouchable(Touchable.enabled);
                    addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            AudioManager.instance.play(SoundPaths.settingClickSound);
                            // act compares selectedBall with each row's index, so this click
                            // deselects any other row and selects this one.
                            PoolGame.getInstance().selectedBall = index;
                            pendingSelect = true;
                            PoolGame.getInstance().scrollToSelectedCountry = true;
                        }
                    });

                    return true;
                } else if (state == CountryItem.CountryState.LOCK) {
                    setTouchable(Touchable.disabled);
                    downloadGroup.setVisible(false);
                    countryLabel.setColor(1f, 1f, 1f, 0.3f);
                    levelRange.setColor(1f, 1f, 1f, 0.3f);
                    starIcon.setVisible(false);
                    starCount.setVisible(false);
                    lockBg.setVisible(true);
                    lockIcon.setVisible(true);
                } else {
                    downloadGroup.setVisible(true);
                    countryLabel.setColor(1f, 1f, 1f, 0.3f);
                    levelRange.setColor(1f, 1f, 1f, 0.3f);
                    starIcon.setVisible(false);
                    starCount.setVisible(false);
                    setTouchable(Touchable.enabled);

                    // DOWNLOAD shows the point at rest with the bar at 1. DOWNLOADING moves the
                    // point down 0.1 units per frame and sets the bar to 1 - percent/100. For
                    // example, 30% gives 0.7.
                    if (state == CountryItem.CountryState.DOWNLOAD) {
                        downloadPoint.setY(pointBaseY, 1);
                        downloadBar.setProgress(1f);
                    } else {
                        // Animate the download point while downloading
                        downloadGroup.findActor("download_point").setY(pointTargetY, 1);
                        pointTargetY -= 0.1f;
                        if (pointTargetY < pointBaseY) {
                            pointTargetY = pointBaseY + 10f;
                        }
                        downloadBar.setProgress(1f - PoolGame.getInstance().screenManager.download.getPercent() / 100f);
                    }
                }

                return false;
            }
        });

        // Starts downloading this country when the network is connected. Otherwise it adds a
        // network panel for this index to the stage.
        downloadGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (PoolGame.getInstance().screenManager.network.isConnected()) {
                    BackgroundRules.downloader.start(index, null);
                } else {
                    NetworkPanel panel = new NetworkPanel(false, index, null);
                    getStage().addActor(panel);
                }
            }
        });
    }

    public void refreshState() {
        // The lock check comes first, so a country beyond nextLevelIndex shows as locked even if
        // its resources still need downloading. DOWNLOADING is chosen only when the downloader's
        // current index is this row.
        if (index > LevelProgress.instance.nextLevelIndex) {
            state = CountryState.LOCK;
        } else if (!BackgroundRules.resources.needsDownload(index)) {
            state = CountryState.UNLOCK;
        } else {
            state = CountryState.DOWNLOAD;
            if (BackgroundRules.downloader.currentIndex == index) {
                state = CountryState.DOWNLOADING;
            }
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * Both progress images are reset to the saved placeholder width before selectBar is
     * retargeted.
     */
    public void applyProgressWidths() {
        selectProgressImage.setWidth(progressWidth);
        unlockProgressImage.setWidth(progressWidth);
    }

    public void showUnlockProgress() {
        selectBox.setVisible(false);
        unlockProgressImage.setVisible(true);
        selectProgressImage.setVisible(false);
        applyProgressWidths();
        selectBar.setTarget(unlockProgressImage);
    }

    public void showSelectProgress() {
        selectBox.setVisible(true);
        unlockProgressImage.setVisible(false);
        selectProgressImage.setVisible(true);
        applyProgressWidths();
        selectBar.setTarget(selectProgressImage);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // selectBar exists only after build. Progress is stars divided by the maximum. For
        // example, 45 of 60 gives 0.75.
        if (selectBar != null) {
            LevelProgress lp = LevelProgress.instance;
            float progress = lp.levelStarSum[index] / (lp.levelWidths[index] * 3.0f);
            selectBar.setProgress(progress);
        }

        // Only rows up to the current level index take part in selection. A row deselects as soon
        // as another index is selected. It selects only after its own click has set pendingSelect.
        if (index < LevelProgress.instance.currentLevelIndex + 1) {
            if (PoolGame.getInstance().selectedBall != index) {
                if (selected) {
                    selected = false;
                    showUnlockProgress();
                }
            } else if (!selected && pendingSelect) {
                pendingSelect = false;
                selected = true;
                showSelectProgress();
            }
        }
    }

    public enum CountryState {
        LOCK,
        DOWNLOAD,
        DOWNLOADING,
        UNLOCK
    }
}
