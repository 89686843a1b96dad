/*
 * Builds the bottom menu with three tabs (daily, map, event) from a layout loaded synchronously
 * through the primary asset manager, and keeps it in step with the PagedScene's currentPage. Each
 * tab carries a per-frame action that restyles it only after requestRefresh sets that tab's dirty
 * flag. A panel-level action slides the shared selector highlight whenever moveRequested is set. A
 * click on an unlocked tab changes currentPage, cancels the scroll pane and raises both kinds of
 * flag. Initial visibility is set directly by each init method, since the dirty flags start false.
 */
package aim;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import app.config.GameAssets;
import app.game.PagedScene;
import app.game2.DailyLevelData;
import app.game2.LevelProgress;
import app.game2.SelectHitLevelData;
import app.game2.SoundPaths;
import audio.AudioManager;
import listener.ScaleClickListener;
import display.ScreenMetrics;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

public class MainMenuPanel extends Group implements com.badlogic.gdx.utils.Disposable {
    /**
     * Actor tree created from the loaded layout; every tab actor is found inside it by name.
     */
    private Group root;
    /**
     * Asset key used both to load the layout and to unload it in dispose.
     */
    private String uiPath = "ccs/menu/mainUpView.json";
    public Actor selector;
    PagedScene state;
    /**
     * Raised by tab clicks; the panel's own action consumes it and starts one selector slide.
     */
    public boolean moveRequested;
    private float screenWidth;
    /**
     * One third of the screen width. It is set only when the screen has extra width, and it is
     * read only inside the matching wide-layout branches.
     */
    private float tabSpan;
    public float firstSlotX;
    public float secondSlotX;
    Group dailyGroup;
    Group mapGroup;
    Group eventGroup;
    /**
     * True while the unlock tag is fading after a click on the locked daily tab; further clicks
     * are ignored until the fade sequence resets it.
     */
    private boolean dailyClickLocked;
    private boolean eventClickLocked;
    private boolean preloaded;
    /**
     * Read with preloaded in dispose to decide whether the layout asset is unloaded; the
     * constructor sets it true and preloaded false.
     */
    private boolean unloadOnDispose;
    public MainMenuPanel(PagedScene state) {
        super();
        this.state=state;
        unloadOnDispose = true;
        // 准备加载资源
        preloaded = false;
        // finishLoading blocks until the layout is loaded, so the get below finds it ready. "ccs/"
        // is passed as the loader parameter.
        GameAssets.getPrimaryManager().load(uiPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        GameAssets.getPrimaryManager().finishLoading();

        ManagerUIEditor ui=(ManagerUIEditor) GameAssets.getPrimaryManager().get(uiPath);
        root=ui.createGroup();
        addActor(root);
        screenWidth = ScreenMetrics.getInstance().getWidth();

        selector = root.findActor("select");
        // On wider screens the background and menu stretch to the full width and are recentered,
        // and each tab gets a third of it. For example, at width 1200 tabSpan is 400, and the
        // selector becomes 414 wide and centered at x 200.
        if(ScreenMetrics.getInstance().getExtraWidth()>0){
            root.findActor("bg").setWidth(screenWidth);
            root.findActor("bg").setX(screenWidth/2, Align.center);

            root.findActor("group_mainMenu").setWidth(screenWidth);
            root.findActor("group_mainMenu").setX(screenWidth/2, Align.center);
            tabSpan = screenWidth / 3f;
            selector.setWidth(tabSpan + 14);
            selector.setX(tabSpan/2,Align.center);
        }
        // Slot positions depend on page count. At width 1200, three pages give 200 and 1000
        // (centers of the outer thirds), two pages give 200 and 600, and one page puts both at
        // 600.
        if(state.pageCount==1){
            firstSlotX=screenWidth/2;
            secondSlotX=firstSlotX;
        }else if(state.pageCount==2){
            firstSlotX=screenWidth/6;
            secondSlotX=screenWidth/2;
        }else {
            firstSlotX=screenWidth/6;
            secondSlotX=firstSlotX*5;
        }
        dailyGroup = (Group)root.findActor("group_daily");
        mapGroup = (Group)root.findActor("group_map");
        eventGroup = (Group)root.findActor("group_event");

        // The init methods rely on tabSpan and selector being set above. Each one places the
        // selector directly when its tab is the current page.
        initDailyTab();
        initMapTab();
        initEventTab();

        // Centers are captured after the init methods move and resize the groups, so the selector
        // slides to the adjusted spots.
        Vector2 dailyPosition = new Vector2(dailyGroup.getX(Align.center),dailyGroup.getY(Align.center));
        Vector2 mapPosition = new Vector2(mapGroup.getX(Align.center),mapGroup.getY(Align.center));
        Vector2 eventPosition = new Vector2(eventGroup.getX(Align.center),eventGroup.getY(Align.center));

        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Any page other than 0 or 1 sends the selector to the event tab. Returning false
                // below keeps this action running for the panel's lifetime.
                if(moveRequested){
                    moveRequested=false;
                    // Replaces an unfinished slide rather than queueing behind it.
                    selector.clearActions();
                    if(MainMenuPanel.this.state.currentPage==0){
                        selector.addAction(Actions.moveToAligned(dailyPosition.x,dailyPosition.y, Align.center,0.1f, Interpolation.smooth));
                    }else if(MainMenuPanel.this.state.currentPage==1){
                        selector.addAction(Actions.moveToAligned(mapPosition.x,mapPosition.y, Align.center,0.1f,Interpolation.smooth));
                    }else {
                        selector.addAction(Actions.moveToAligned(eventPosition.x,eventPosition.y, Align.center,0.1f,Interpolation.smooth));
                    }

                }
                return false;
            }
        });
    }

   /**
    * Wires the daily tab: red dots, wide-screen placement, initial locked or selected state, the
    * per-frame DailyTabAction, and the click listener.
    */
   private void initDailyTab(){
       dailyGroup = (Group)root.findActor("group_daily");
        Actor lock = (Actor)dailyGroup.findActor("calendar_lock");
        Actor unselect= (Actor)dailyGroup.findActor("calendar_unselect");
        Group select = (Group)dailyGroup.findActor("group_dailySelect");
        Actor dailySelect = (Actor) select.findActor("calendar_select");
        Actor daily = (Actor) select.findActor("DAILY");
        Group tag = (Group)root.findActor("group_dailyTag");

        // 根据标记显示 Daily tab 的红点
        Actor redDotSelect = (Actor) dailyGroup.findActor("redDot_dailySelect");
        Actor redDotUnselect = (Actor) dailyGroup.findActor("redDot_dailyUnselect");
        // Both red-dot variants follow one flag and are set only once, here.
        if (DailyLevelData.instance.redDotPending) {
            redDotSelect.setVisible(true);
            redDotUnselect.setVisible(true);
        } else {
            redDotSelect.setVisible(false);
            redDotUnselect.setVisible(false);
        }
        // The group is centered on the left third (x 200 at width 1200), and its children are
        // centered at tabSpan/2 in the group's own coordinates.
        if(ScreenMetrics.getInstance().getExtraWidth()>0){
            dailyGroup.setWidth(tabSpan);
            dailyGroup.setX(tabSpan/2,Align.center);

            tag.setX(tabSpan/2,Align.center);
            select.setWidth(tabSpan);
            select.setX(tabSpan/2,Align.center);
            dailySelect.setX(tabSpan/2,Align.center);
            daily.setX(tabSpan/2,Align.center);
            lock.setX(tabSpan/2,Align.center);
            unselect.setX(tabSpan/2,Align.center);
        }
       // The tab shows as locked while pointerShow is set or fewer than 12 levels are unlocked.
       // Otherwise it shows select or unselect art by currentPage, and on page 0 it snaps the
       // selector under the tab.
       Runnable dailyRefresh = new Runnable() {
           @Override
           public void run() {
               if(DailyLevelData.instance.pointerShow||LevelProgress.instance.unlockedCount<12){
                   lock.setVisible(true);
                   // Alpha 0 hides the tag until a locked click fades it in, while leaving it
                   // visible for that fade.
                   tag.getColor().a=0;
                   ((Label)(tag.findActor("tag_txt"))).setText("Unlock at LEVEL 12");
                   unselect.setVisible(false);
                   select.setVisible(false);
                   dailyGroup.setTouchable(Touchable.enabled);
               }else{
                   lock.setVisible(false);
                   tag.setVisible(false);
                   if(state.currentPage!=0){
                       unselect.setVisible(true);
                       select.setVisible(false);
                       dailyGroup.setTouchable(Touchable.enabled);
                   }else {
                       unselect.setVisible(false);
                       select.setVisible(true);
                       dailyGroup.setTouchable(Touchable.disabled);
                       selector.setPosition(dailyGroup.getX(Align.center),dailyGroup.getY(Align.center),Align.center);
                   }
               }
           }
       };
       dailyRefresh.run();

       // When the level count allows the tab but pointerShow holds it locked, a one-shot action
       // waits for pointerShow to clear, reruns dailyRefresh, and returns true so it is removed.
       if(DailyLevelData.instance.pointerShow&&LevelProgress.instance.unlockedCount>=12) {
           addAction(new Action() {
               @Override
               public boolean act(float delta) {
                   if(DailyLevelData.instance.pointerShow){ return false; }
                   dailyRefresh.run();
                   return true;
               }
           });
       }
        // Measured after the wide-screen moves, so the animations target the final layout.
        Vector2 unselectPoint = new Vector2(unselect.getX(Align.center),unselect.getY(Align.center));
        Vector2 selectPoint = new Vector2(dailySelect.getX(Align.center),dailySelect.getY(Align.center));
                        // Centering the origin makes scaleTo shrink and grow the icon around its
                        // middle.
                        dailySelect.setOrigin(Align.center);
                        dailyGroup.addAction(new DailyTabAction( this, lock,  dailySelect,  unselectPoint,  unselect,  select,  selectPoint));

                        dailyGroup.addListener(new ScaleClickListener(dailyGroup, 0.9f) {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                AudioManager.instance.play(SoundPaths.settingClickSound);
                                // When unlocked, the click selects page 0, stops any scroll in
                                // progress, and flags every tab and the selector, so the old tab
                                // deselects and this one selects.
                                if(LevelProgress.instance.unlockedCount>=12){
                                    state.currentPage=0;
                                    state.scrollPane.cancel();
                                    requestRefresh();
                                    moveRequested=true;
                                }else {
                                    // When locked, the tag fades in for 0.25 s, holds for 1 s and
                                    // fades out for 0.25 s; clicks during those 1.5 s are dropped.
                                    if (dailyClickLocked) { return; }
                                    dailyClickLocked = true;
                                    tag.addAction(Actions.sequence(Actions.fadeIn(0.25f, Interpolation.smooth),
                                            Actions.delay(1.0f),
                                            Actions.fadeOut(0.25f, Interpolation.smooth), Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dailyClickLocked = false;
                                                }
                                            })));
                                }
                            }
                        });
    }

    /**
     * Wires the event tab the same way as the daily tab, gated on 34 unlocked levels and
     * SelectHitLevelData's showActivePoint, with page 2 as its page.
     */
    private void initEventTab(){
        eventGroup = (Group)root.findActor("group_event");
        Actor lock = (Actor)eventGroup.findActor("activity_lock");
        Actor unselect= (Actor)eventGroup.findActor("activity_unselect");
        Group select = (Group)eventGroup.findActor("group_eventSelect");
        Actor eventSelect = (Actor) select.findActor("activity_select");
        Actor event = (Actor) select.findActor("EVENTS");
        Group tag = (Group)root.findActor("group_eventTag");
        
        // 根据标记显示 Event tab 的红点
        Actor redDotEventUnselect = (Actor) eventGroup.findActor("redDot_eventUnselect");
        Actor redDotEventSelect = (Actor) eventGroup.findActor("redDot_eventSelect");
        // Both event red dots mirror eventRedDotPending once, at construction.
        if (LevelProgress.instance.eventRedDotPending) {
            redDotEventUnselect.setVisible(true);
            redDotEventSelect.setVisible(true);
        } else {
            redDotEventUnselect.setVisible(false);
            redDotEventSelect.setVisible(false);
        }

        if(ScreenMetrics.getInstance().getExtraWidth()>0){
            eventGroup.setWidth(tabSpan);
            // Centers the group and its tag on the right third: at width 1200, 600 + 400 = 1000.
            eventGroup.setX(screenWidth/2+tabSpan,Align.center);
            tag.setX(screenWidth/2+tabSpan,Align.center);
            select.setWidth(tabSpan);
            select.setX(tabSpan/2,Align.center);
            eventSelect.setX(tabSpan/2,Align.center);
            event.setX(tabSpan/2,Align.center);
            lock.setX(tabSpan/2,Align.center);
            unselect.setX(tabSpan/2,Align.center);
        }
       Runnable eventRefresh = new Runnable() {
           @Override
           public void run() {
               // The tab reads as locked while showActivePoint is set or fewer than 34 levels are
               // unlocked. When unlocked, it highlights only when page 2 is current.
               if(SelectHitLevelData.instance.showActivePoint||LevelProgress.instance.unlockedCount<34){
                   lock.setVisible(true);
                   tag.getColor().a=0;
                   ((Label)(tag.findActor("tag_txt"))).setText("Unlock at LEVEL 34");
                   unselect.setVisible(false);
                   select.setVisible(false);
                   eventGroup.setTouchable(Touchable.enabled);
               }else{
                   lock.setVisible(false);
                   tag.setVisible(false);
                   if(state.currentPage!=2){
                       unselect.setVisible(true);
                       select.setVisible(false);
                       eventGroup.setTouchable(Touchable.enabled);
                   }else {
                       unselect.setVisible(false);
                       select.setVisible(true);
                       eventGroup.setTouchable(Touchable.disabled);
                       selector.setPosition(eventGroup.getX(Align.center),eventGroup.getY(Align.center),Align.center);
                   }
               }
           }
       };
       eventRefresh.run();
       // A one-shot watcher reruns eventRefresh once showActivePoint clears, then returns true to
       // remove itself.
       if(SelectHitLevelData.instance.showActivePoint&&LevelProgress.instance.unlockedCount>=34) {
           addAction(new Action() {
               @Override
               public boolean act(float delta) {
                   if(SelectHitLevelData.instance.showActivePoint){ return false; }
                   eventRefresh.run();
                   return true;
               }
           });
       }
        // Points are taken after layout so the shrink and grow land on the repositioned art.
        Vector2 unselectPoint = new Vector2(unselect.getX(Align.center),unselect.getY(Align.center));
        Vector2 selectPoint = new Vector2(eventSelect.getX(Align.center),eventSelect.getY(Align.center));
        eventSelect.setOrigin(Align.center);
        eventGroup.addAction(new EventTabAction( this, lock,  eventSelect,  unselectPoint,  unselect,  select,  selectPoint));

       eventGroup.addListener(new ScaleClickListener(eventGroup, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);
                // A locked click gets the same 1.5 s tag fade as the daily tab, guarded by
                // eventClickLocked.
                if(LevelProgress.instance.unlockedCount>=34){
                    state.currentPage=2;
                    state.scrollPane.cancel();
                    requestRefresh();
                    moveRequested=true;
                }else {
                    if (eventClickLocked) { return; }
                    eventClickLocked = true;
                    tag.addAction(Actions.sequence(Actions.fadeIn(0.25f, Interpolation.smooth),
                            Actions.delay(1.0f),
                            Actions.fadeOut(0.25f, Interpolation.smooth), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    eventClickLocked = false;
                                }
                            })));
                }
            }
        });
    }

    /**
     * Wires the map tab, which has no lock. Its initial look depends only on whether page 1 is
     * current; the unselected art and select group are looked up from root rather than from
     * mapGroup.
     */
    private void initMapTab(){
        mapGroup = (Group)root.findActor("group_map");
        Actor mapUnselect = root.findActor("map_unselect");
        Group mapSelectGroup = (Group)root.findActor("group_mapSelect");
        Actor mapSelect = mapSelectGroup.findActor("map_select");
        Actor map = mapSelectGroup.findActor("MAP");
        if(ScreenMetrics.getInstance().getExtraWidth()>0){
            mapGroup.setWidth(tabSpan);
            // The middle third: at width 1200 the group is centered at x 600.
            mapGroup.setX(screenWidth/2,Align.center);
            mapSelectGroup.setWidth(tabSpan);
            mapSelectGroup.setX(tabSpan/2,Align.center);
            mapSelect.setX(tabSpan/2,Align.center);
            map.setX(tabSpan/2,Align.center);
            mapUnselect.setX(tabSpan/2,Align.center);
        }
        // On page 1 the tab starts selected and untouchable, with the selector already under it;
        // otherwise it shows the unselected art.
        if(state.currentPage==1){
            mapSelectGroup.setVisible(true);
            mapUnselect.setVisible(false);
            mapGroup.setTouchable(Touchable.disabled);
            selector.setPosition(mapGroup.getX(Align.center),mapGroup.getY(Align.center),Align.center);
        }else {
            mapSelectGroup.setVisible(false);
            mapUnselect.setVisible(true);
            mapGroup.setTouchable(Touchable.enabled);
        }
        Vector2 unselectPoint = new Vector2(mapUnselect.getX(Align.center),mapUnselect.getY(Align.center));
        Vector2 selectPoint = new Vector2(mapSelect.getX(Align.center),mapSelect.getY(Align.center));
        // Center origin so the 0.95 to 1 scale animation stays in place.
        mapSelect.setOrigin(Align.center);
        mapGroup.addAction(new MapTabAction( this,mapSelect,unselectPoint,mapSelectGroup, mapUnselect,selectPoint));

        // 地图 tab（无 Group Lock，直接点击）添加缩放监听器
        mapGroup.addListener(new ScaleClickListener(mapGroup, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);
                // A map click always switches to page 1, since there is no unlock condition.
                state.currentPage = 1;
                state.scrollPane.cancel();
                moveRequested=true;
                requestRefresh();
            }
        });
    }
    /**
     * Flags all three tabs, because a page change must both deselect the old tab and select the
     * new one. Each tab action consumes its own flag on its next act.
     */
    public void requestRefresh() {
        dailyDirty   = true;
        mapDirty     = true;
        eventDirty   = true;
    }

    /**
     * Read and cleared only by the matching tab action.
     */
    boolean dailyDirty   = false;
    boolean mapDirty     = false;
    boolean eventDirty   = false;

    @Override
    public void dispose() {
        // Unloads the layout only when unloading is enabled and the asset was not marked as
        // preloaded.
        if (unloadOnDispose && !preloaded) {
            GameAssets.getPrimaryManager().unload(uiPath);
        }
    }
}
