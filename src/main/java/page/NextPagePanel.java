package page;

import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game.BaseMenuScreen;
import app.game.Overlays;
import app.game2.LevelProgress;
import app.game2.SelectHitLevelData;
import app.game2.SoundPaths;
import audio.AudioManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import display.ScreenMetrics;
import listener.ScaleClickListener;

/**
 * Menu page 2, the events page: the select-hit levels (SelectHitLevelData) as a scrolled list,
 * one eventsLevelInfo row per level under the eventsView title. Unlocked levels open GameScreen3;
 * locked ones show a lock, and the levels before the last unlocked one a tick.
 */
public class NextPagePanel extends Group {
    private final String eventsViewPath = "ccs/menu/eventsView.json";
    private final String levelInfoPath = "ccs/menu/eventsLevelInfo.json";
    /** Space left free at the bottom for the menu bar. */
    private final float bottomMargin;

    public NextPagePanel(float contentHeight) {
        this.bottomMargin = contentHeight;
        // Both layouts are queued by GameAssets.loadUiAssets; they are loaded here if that has not
        // happened yet.
        if (!GameAssets.getPrimaryManager().isLoaded(eventsViewPath) || !GameAssets.getPrimaryManager().isLoaded(levelInfoPath)) {
            GameAssets.getPrimaryManager().load(eventsViewPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
            GameAssets.getPrimaryManager().load(levelInfoPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
            GameAssets.getPrimaryManager().finishLoading();
        }
        float viewWidth = ScreenMetrics.get().getWidth();
        float viewHeight = ScreenMetrics.get().getHeight();

        Group pageGroup = ((ManagerUIEditor) GameAssets.getPrimaryManager().get(eventsViewPath)).createGroup();
        pageGroup.setSize(viewWidth, viewHeight);
        pageGroup.setPosition(viewWidth / 2f, viewHeight / 2f - ScreenConfig.offset, Align.center);
        addActor(pageGroup);
        Actor bg = pageGroup.findActor("bg");
        bg.setSize(viewWidth, viewHeight);
        bg.setPosition(viewWidth / 2f, viewHeight / 2f, Align.center);
        bg.setTouchable(Touchable.enabled);
        Actor title = pageGroup.findActor("group_title");
        title.setPosition(viewWidth / 2f, viewHeight, Align.top);
        float listTop = title.getY();

        ManagerUIEditor rowLayout = (ManagerUIEditor) GameAssets.getPrimaryManager().get(levelInfoPath);
        SelectHitLevelData data = SelectHitLevelData.instance;
        Group listGroup = new Group();
        float rowHeight = 0;
        for (int i = 0; i < data.levelCount; i++) {
            Group row = rowLayout.createGroup();
            rowHeight = row.getHeight();
            // Level 1 is the top row.
            row.setPosition(viewWidth / 2f, (data.levelCount - i - 0.5f) * rowHeight, Align.center);
            listGroup.addActor(row);
            initRow(row, i);
        }
        listGroup.setSize(viewWidth, data.levelCount * rowHeight);

        ScrollPane levelScroll = new ScrollPane(listGroup);
        levelScroll.setName("scrollPane");
        levelScroll.setSize(viewWidth, listTop - bottomMargin);
        levelScroll.setPosition(0, bottomMargin);
        levelScroll.setScrollingDisabled(true, false);
        levelScroll.setOverscroll(false, false);
        levelScroll.layout();
        // Opens at the last unlocked level.
        int current = Math.min(data.unlockedCount, data.levelCount) - 1;
        levelScroll.setScrollY(current * rowHeight - levelScroll.getHeight() / 2f + rowHeight / 2f);
        levelScroll.updateVisualScroll();
        pageGroup.addActor(levelScroll);
    }

    /**
     * Fills one row: its number, a lock while it is not unlocked, a tick once the next level is
     * open; a tap on an unlocked row plays it.
     */
    private void initRow(Group row, final int index) {
        SelectHitLevelData data = SelectHitLevelData.instance;
        boolean unlocked = index < data.unlockedCount;
        ((Label) row.findActor("text_level")).setText("Level " + (index + 1));
        row.findActor("lock").setVisible(!unlocked);
        row.findActor("gou").setVisible(index < data.unlockedCount - 1);
        if (!unlocked) return;
        final Actor rowBg = row.findActor("bg");
        rowBg.setTouchable(Touchable.enabled);
        rowBg.addListener(new ScaleClickListener(row, 0.95f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.levelSelectClickSound);
                if (LevelProgress.instance.eventRedDotPending) {
                    LevelProgress.instance.markEventRedDotShown();
                }
                // The same start as the win panel's next button: selectHitLevel is the 1-based level.
                Runnable start = new Runnable() {
                    @Override
                    public void run() {
                        PoolGame.getInstance().selectHitLevel = index + 1;
                        PoolGame.getInstance().hitStage = Gdx.files.internal(PoolGame.getInstance().selectHitDir + SelectHitLevelData.instance.levelNames.get(index));
                        PoolGame.getInstance().setScreen(BaseMenuScreen.create());
                        AudioManager.instance.play(SoundPaths.levelStartClickSound);
                    }
                };
                if (ScreenConfig.qualityLevel > 1) {
                    getStage().addActor(Overlays.createFadeInOverlay(getStage().getWidth(), getStage().getHeight(), start));
                } else {
                    start.run();
                }
            }
        });
    }
}
