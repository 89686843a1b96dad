/*
 * Builds the main menu popup from a layout asset, stretches its three tabs (daily, map, event)
 * across wide screens, then plays a short animation in which an icon or spine actor pops up in the
 * centre and flies to the daily and/or event tab to unlock it. The constructor loads assets, lays
 * out the tabs through setupDailyTab, setupMapTab and setupEventTab, then starts the animation.
 * flyToDaily and flyToEvent chain into each other through action callbacks, and the last step
 * removes the panel and calls onHidden, which unloads the assets via dispose. The mode field picks
 * the route: 1 goes straight to the event tab, 2 visits daily then event, and any other value
 * visits daily only.
 */
package app.panel;

import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.DailyLevelData;
import app.game2.LevelProgress;
import app.game2.SelectHitLevelData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import display.ScreenMetrics;
import display.SpineContext;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

public class MainMenuPanel
        extends PopupPanel
        implements Disposable {
    private String layoutPath = "ccs/menu/mainUpView.json";
    private String spinePath = "spineanimation/1_1_home1.json";
    /**
     * When true, the panel loads its own assets in the constructor and unloads them in dispose;
     * assetsReleased limits that unload to one run even if dispose is called again.
     */
    private boolean manageAssets = true;
    private boolean assetsReleased = false;
    /**
     * Route selector read by the constructor and flyToDaily: 1 means event only, 2 means daily
     * then event, anything else means daily only.
     */
    private int mode;
    private Group root;
    private float screenWidth;
    private float screenHeight;
    /**
     * Highlight actor placed under the active tab; setupMapTab moves it onto the map tab.
     */
    private Actor selector;
    /**
     * One third of the screen width, set only when there is extra width; every read of it sits
     * under that same check, so its zero default is never used.
     */
    private float tabWidth;
    private Group dailyGroup;
    private Group mapGroup;
    private Group eventGroup;

    /**
     * Order matters here: the layout is loaded and placed before the tab setup, because
     * setupMapTab reads the selector size and map group position set here, and the fly methods
     * rely on the group fields assigned below.
     */
    public MainMenuPanel(int mode) {
        this.mode = mode;
        // The firstEnterHintPending flag is cleared whenever this panel opens and is not restored here.
        if (PoolGame.getInstance().firstEnterHintPending)
            PoolGame.getInstance().firstEnterHintPending = false;
        if (this.manageAssets) {
            this.assetsReleased = false;
            GameAssets.getPrimaryManager().load(this.layoutPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
            if (ScreenConfig.qualityLevel > 1)
                GameAssets.getPrimaryManager().load(this.spinePath, SkeletonData.class);
            // finishLoading blocks until the layout and, at higher quality levels, the spine data
            // are ready, so the get calls below can run directly.
            GameAssets.getPrimaryManager().finishLoading();
        }
        this.root = ((ManagerUIEditor) GameAssets.getPrimaryManager().get(this.layoutPath)).createGroup();
        this.content.addActor(this.root);
        this.shadow.getColor().a = 1.0F;
        this.content.getColor().a = 1.0F;
        this.content.setScale(1.0F);
        this.screenWidth = ScreenMetrics.getInstance().getWidth();
        this.screenHeight = ScreenMetrics.getInstance().getHeight();
        this.root.setSize(this.screenWidth, this.screenHeight);
        // Alignment 1 is the centre, so the root is centred in the content area.
        this.root.setPosition(this.content.getWidth() / 2.0F, this.content.getHeight() / 2.0F, 1);
        this.selector = this.root.findActor("select");
        // On screens wider than the design width, the background and menu bar stretch to full
        // width and the tabs split it in three; for example, screenWidth 900 gives tabWidth 300, a
        // selector 314 wide, and tab centres at 150, 450 and 750.
        if (ScreenMetrics.getInstance().getExtraWidth() > 0.0F) {
            this.root.findActor("bg").setWidth(this.screenWidth);
            this.root.findActor("bg").setX(this.screenWidth / 2.0F, 1);
            this.root.findActor("group_mainMenu").setWidth(this.screenWidth);
            this.root.findActor("group_mainMenu").setX(this.screenWidth / 2.0F, 1);
            this.tabWidth = (this.screenWidth / 3.0F);
            this.selector.setWidth(this.tabWidth + 14.0F);
            this.selector.setX(this.tabWidth / 2.0F, 1);
        }
        // These same lookups are repeated inside the setup methods, which assign the fields again.
        this.dailyGroup = ((Group) this.root.findActor("group_daily"));
        this.mapGroup = ((Group) this.root.findActor("group_map"));
        this.eventGroup = ((Group) this.root.findActor("group_event"));
        setupDailyTab();
        setupMapTab();
        setupEventTab();
        // Above quality level 1 the spine actor is the flyer; otherwise a plain image copied from
        // the target tab's icon region is used.
        if (ScreenConfig.qualityLevel > 1) {
            final SkeletonActor2 spine = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(this.spinePath));
            spine.setPosition(this.root.getWidth() / 2.0F, this.root.getHeight() / 2.0F, 1);
            // Mode 1 plays animation "1", which leads to the event tab; every other mode plays
            // "2", which leads to the daily tab.
            if (mode == 1) {
                spine.state.setAnimation(0, "1", false);
            } else {
                spine.state.setAnimation(0, "2", false);
            }
            //表现额外添加的动画效果
            addAction(Actions.sequence(
                Actions.delay(0.5F),
                Actions.run(new Runnable() {
                    public void run() {
                        MainMenuPanel.this.root.addActor(spine);
                    }
                })));
            // When an animation finishes, its name picks the next step: "2" flies to the daily tab
            // and "1" flies to the event tab.
            spine.state.addListener(new AnimationState.AnimationStateAdapter() {
                public void complete(AnimationState.TrackEntry entry) {
                    if (entry.getAnimation().getName().equals("2")) {
                        MainMenuPanel.this.flyToDaily(spine);
                    } else if (entry.getAnimation().getName().equals("1")) {
                        MainMenuPanel.this.flyToEvent(spine);
                    }
                    super.complete(entry);
                }
            });
        } else if (mode == 1) {
            final Image icon = new Image(((TextureRegionDrawable) ((Image) this.eventGroup.findActor("activity_un")).getDrawable()).getRegion());
            icon.setOrigin(1);
            icon.setPosition(this.root.getWidth() / 2.0F, this.root.getHeight() / 2.0F, 1);
            icon.setScale(0.0F);
            icon.addAction(Actions.sequence(Actions.scaleTo(1.0F, 1.0F, 0.5F, Interpolation.swingOut), Actions.run(new Runnable() {
                public void run() {
                    MainMenuPanel.this.flyToEvent(icon);
                }
            })));
            this.root.addActor(icon);
        } else {
            final Image icon = new Image(((TextureRegionDrawable) ((Image) this.dailyGroup.findActor("calendar_un")).getDrawable()).getRegion());
            icon.setOrigin(1);
            icon.setPosition(this.root.getWidth() / 2.0F, this.root.getHeight() / 2.0F, 1);
            icon.setScale(0.0F);
            icon.addAction(Actions.sequence(Actions.scaleTo(1.0F, 1.0F, 0.5F, Interpolation.swingOut), Actions.run(new Runnable() {
                public void run() {
                    MainMenuPanel.this.flyToDaily(icon);
                }
            })));
            this.root.addActor(icon);
        }
    }

    /**
     * Shows the daily red dot on both the selected and unselected variants when DailyLevelData has
     * one pending, recentres the tab's children within its third of the screen, and keeps the tab
     * unselected. While pointerShow is set, the lock icon is shown in place of the plain
     * unselected icon; flyToDaily later swaps them back.
     */
    private void setupDailyTab() {
        this.dailyGroup = ((Group) this.root.findActor("group_daily"));
        Actor icon = this.dailyGroup.findActor("calendar_lock");
        Actor selectable = this.dailyGroup.findActor("calendar_unselect");
        Group selectedGroup = (Group) this.dailyGroup.findActor("group_dailySelect");
        Actor selected = selectedGroup.findActor("calendar_select");
        Actor dailyLabel = selectedGroup.findActor("DAILY");
        Actor tag = this.root.findActor("group_dailyTag");
        Actor redDotSelect = this.dailyGroup.findActor("redDot_dailySelect");
        Actor redDotUn = this.dailyGroup.findActor("redDot_dailyUnselect");
        if (DailyLevelData.instance.redDotPending) {
            redDotSelect.setVisible(true);
            redDotUn.setVisible(true);
        } else {
            redDotSelect.setVisible(false);
            redDotUn.setVisible(false);
        }
        if (ScreenMetrics.getInstance().getExtraWidth() > 0.0F) {
            this.dailyGroup.setWidth(this.tabWidth);
            this.dailyGroup.setX(this.tabWidth / 2.0F, 1);
            tag.setX(this.tabWidth / 2.0F, 1);
            selectedGroup.setWidth(this.tabWidth);
            selectedGroup.setX(this.tabWidth / 2.0F, 1);
            selected.setX(this.tabWidth / 2.0F, 1);
            dailyLabel.setX(this.tabWidth / 2.0F, 1);
            icon.setX(this.tabWidth / 2.0F, 1);
            selectable.setX(this.tabWidth / 2.0F, 1);
        }
        selectedGroup.setVisible(false);
        tag.setVisible(false);
        if (DailyLevelData.instance.pointerShow) {
            icon.setVisible(true);
            selectable.setVisible(false);
        } else {
            icon.setVisible(false);
            selectable.setVisible(true);
        }
    }

    /**
     * The map tab is always the selected one: its selected variant is shown, touches on it are
     * disabled, and the selector moves to its centre. This must run after the constructor's
     * wide-screen adjustments, since it overrides the selector's x and reads the map group's final
     * position.
     */
    private void setupMapTab() {
        this.mapGroup = ((Group) this.root.findActor("group_map"));
        Actor selectable = this.root.findActor("map_unselect");
        Group selectedGroup = (Group) this.root.findActor("group_mapSelect");
        Actor selected = selectedGroup.findActor("map_select");
        Actor mapLabel = selectedGroup.findActor("MAP");

        if (ScreenMetrics.getInstance().getExtraWidth() > 0.0F) {
            this.mapGroup.setWidth(this.tabWidth);
            // Unlike the side tabs, the map group is centred on the screen centre.
            this.mapGroup.setX(this.screenWidth / 2.0F, 1);
            selectedGroup.setWidth(this.tabWidth);
            selectedGroup.setX(this.tabWidth / 2.0F, 1);
            selected.setX(this.tabWidth / 2.0F, 1);
            mapLabel.setX(this.tabWidth / 2.0F, 1);
            selectable.setX(this.tabWidth / 2.0F, 1);
        }
        selectedGroup.setVisible(true);
        selectable.setVisible(false);
        this.mapGroup.setTouchable(Touchable.disabled);
        this.selector.setPosition(this.mapGroup.getX(1), this.mapGroup.getY(1), 1);
    }

    /**
     * Mirrors setupDailyTab for the event tab, with the red dot driven by LevelProgress and the
     * lock icon by SelectHitLevelData.showActivePoint; on wide screens the group is centred one
     * tab width right of the screen centre.
     */
    private void setupEventTab() {
        this.eventGroup = ((Group) this.root.findActor("group_event"));
        Actor icon = this.eventGroup.findActor("activity_lock");
        Actor selectable = this.eventGroup.findActor("activity_unselect");
        Group selectedGroup = (Group) this.eventGroup.findActor("group_eventSelect");
        Actor selected = selectedGroup.findActor("activity_select");
        Actor eventsLabel = selectedGroup.findActor("EVENTS");
        Actor tag = this.root.findActor("group_eventTag");
        Actor redDotUn = this.eventGroup.findActor("redDot_eventUnselect");
        Actor redDotSelect = this.eventGroup.findActor("redDot_eventSelect");
        if (LevelProgress.instance.eventRedDotPending) {
            redDotUn.setVisible(true);
            redDotSelect.setVisible(true);
        } else {
            redDotUn.setVisible(false);
            redDotSelect.setVisible(false);
        }
        if (ScreenMetrics.getInstance().getExtraWidth() > 0.0F) {
            this.eventGroup.setWidth(this.tabWidth);
            this.eventGroup.setX(this.screenWidth / 2.0F + this.tabWidth, 1);
            tag.setX(this.screenWidth / 2.0F + this.tabWidth, 1);
            selectedGroup.setWidth(this.tabWidth);
            selectedGroup.setX(this.tabWidth / 2.0F, 1);
            selected.setX(this.tabWidth / 2.0F, 1);
            eventsLabel.setX(this.tabWidth / 2.0F, 1);
            icon.setX(this.tabWidth / 2.0F, 1);
            selectable.setX(this.tabWidth / 2.0F, 1);
        }
        selectedGroup.setVisible(false);
        tag.setVisible(false);
        if (SelectHitLevelData.instance.showActivePoint) {
            icon.setVisible(true);
            selectable.setVisible(false);
        } else {
            icon.setVisible(false);
            selectable.setVisible(true);
        }
    }

    /**
     * The fly sequences close the panel by calling remove and then this, so closing always
     * releases the assets.
     */
    @Override
    protected void onHidden() {
        dispose();
    }

    /**
     * Empty override, so touches outside the content trigger nothing here.
     */
    @Override
    protected void onTouchOutside() {
    }

    /**
     * After a 0.5 s delay the flyer travels for 0.5 s with sine easing to the centre of the daily
     * lock icon, converted from dailyGroup to stage coordinates, and then hides. The callback
     * swaps the lock icon for the unselected icon and clears pointerShow through DailyLevelData,
     * so the hint is not shown again.
     */
    public void flyToDaily(final Actor flyer) {
        final Vector2 target = new Vector2();
        final Actor icon = this.dailyGroup.findActor("calendar_lock");
        final Actor selectable = this.dailyGroup.findActor("calendar_unselect");
        target.set(icon.getX(1), icon.getY(1));
        this.dailyGroup.localToStageCoordinates(target);
        flyer.addAction(Actions.sequence(Actions.delay(0.5F),
                Actions.moveToAligned(target.x, target.y, 1, 0.5F, Interpolation.sine),
                Actions.visible(false), Actions.run(new Runnable() {
                    public void run() {
                        icon.setVisible(false);
                        selectable.setVisible(true);
                        DailyLevelData.instance.setPointerShow(false);
                        // Outside mode 2 this is the final step, and the panel closes 0.2 s later;
                        // in mode 2 the flow goes on to the event tab.
                        if (MainMenuPanel.this.mode != 2) {
                            MainMenuPanel.this.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
                                public void run() {
                                    MainMenuPanel.this.remove();
                                    MainMenuPanel.this.onHidden();
                                }
                            })));
                        } else if ((flyer instanceof SkeletonActor2)) {
                            SkeletonActor2 skeletonActor = (SkeletonActor2) flyer;
                            skeletonActor.state.setAnimation(0, "1", false);
                            skeletonActor.setPosition(MainMenuPanel.this.root.getWidth() / 2.0F, MainMenuPanel.this.root.getHeight() / 2.0F, 1);
                            flyer.setVisible(true);
                            MainMenuPanel.this.flyToEvent(flyer);
                        } else {
                            flyer.remove();
                            final Image eventIcon = new Image(((TextureRegionDrawable) ((Image) MainMenuPanel.this.eventGroup.findActor("activity_un")).getDrawable()).getRegion());
                            eventIcon.setOrigin(1);
                            eventIcon.setPosition(MainMenuPanel.this.root.getWidth() / 2.0F, MainMenuPanel.this.root.getHeight() / 2.0F, 1);
                            eventIcon.setScale(0.0F);
                            MainMenuPanel.this.root.addActor(eventIcon);
                            eventIcon.addAction(Actions.sequence(Actions.scaleTo(1.0F, 1.0F, 0.5F, Interpolation.swingOut), Actions.run(new Runnable() {
                                public void run() {
                                    MainMenuPanel.this.flyToEvent(eventIcon);
                                }
                            })));
                        }
                    }
                })));
    }

    /**
     * Same motion as flyToDaily but toward the event tab's lock icon; it always ends the sequence
     * by clearing showActivePoint and closing the panel 0.2 s after the flyer hides.
     */
    public void flyToEvent(final Actor flyer) {
        final Vector2 target = new Vector2();
        final Actor icon = this.eventGroup.findActor("activity_lock");
        final Actor selectable = this.eventGroup.findActor("activity_unselect");
        target.set(icon.getX(1), icon.getY(1));
        this.eventGroup.localToStageCoordinates(target);
        flyer.addAction(Actions.sequence(Actions.delay(0.5F), Actions.moveToAligned(target.x, target.y, 1, 0.5F, Interpolation.sine), Actions.visible(false), Actions.run(new Runnable() {
            public void run() {
                icon.setVisible(false);
                selectable.setVisible(true);
                SelectHitLevelData.instance.setShowActivePoint(false);
                MainMenuPanel.this.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
                    public void run() {
                        MainMenuPanel.this.remove();
                        MainMenuPanel.this.onHidden();
                    }
                })));
            }
        })));
    }

    /**
     * Unloads only what the constructor loaded; the spine unload uses the same quality check as
     * its load, so load and unload stay paired only while qualityLevel does not change in between.
     */
    @Override
    public void dispose() {
        if ((this.manageAssets) && (!this.assetsReleased)) {
            this.assetsReleased = true;
            GameAssets.getPrimaryManager().unload(this.layoutPath);
            if (ScreenConfig.qualityLevel > 1) {
                GameAssets.getPrimaryManager().unload(this.spinePath);
            }
        }
    }
}
