/*
 * Shows a slide-in button that, when tapped, requests a spark burst at the button and sets aim and
 * timer flags on GameState.instance. It pays for this with a stored prop or a rewarded video, or
 * with nothing during the tutorial or when the debug flag is on. The constructor loads the layout
 * (and, above quality level 1, a Spine hand) synchronously and slides the button group in. Then it
 * either points a hand at the button for the tutorial or slides the group back out after five
 * seconds. A per-frame watcher slides the group out once the game enters the shooting phase. Each
 * slide-out ends in onHidden(), which removes the panel and unloads its assets.
 */
package app.panel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.DebugFlags;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.SkeletonData;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.CueCatalog;
import app.game2.LevelProgress;
import app.game2.ProgressStats;
import app.game2.SoundPaths;
import app.pool.view.GameState;
import audio.AudioManager;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import display.ScreenMetrics;
import display.SpineContext;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

public class PropPanel extends PopupPanel implements Disposable {
    private final String layoutPath = "ccs/panel/propPanel.json";
    private final ManagerUIEditor ui;

    private final String handSpinePath = "spineanimation/hand.json";
    /**
     * dispose() unloads only while managed is true and disposed is false. The first unload sets
     * disposed, so later calls do nothing.
     */
    boolean managed = true;
    boolean disposed = false;

    /**
     * extendGroup slides between a parked x and extendPosition, which holds its on-screen center
     * in parent coordinates.
     */
    private Group extendGroup;
    private Vector2 extendPosition;
    private Actor extendButton;
    private Label countLabel;
    private Actor adPic;
    /**
     * Set by hide() so repeated calls start only one slide-out.
     */
    private boolean hiding;

    public PropPanel() {
        GameAssets.getPrimaryManager().load(layoutPath, ManagerUIEditor.class,
                new ManagerUILoader.ManagerUIParameter("ccs/"));

        // The hand skeleton is loaded only above quality level 1; otherwise the static pic_hand
        // image is used. dispose() applies the same test when unloading.
        if (ScreenConfig.qualityLevel > 1)
            GameAssets.getPrimaryManager().load(handSpinePath, SkeletonData.class);

        // finishLoading() blocks until the queued assets are ready, so the get() calls here and in
        // the tutorial callback succeed.
        GameAssets.getPrimaryManager().finishLoading();

        ui = GameAssets.getPrimaryManager().get(layoutPath);

        final Group rootNode = ui.createGroup();
        content.addActor(rootNode);

        final Actor picHand = rootNode.findActor("pic_hand");
        // The static hand stays hidden unless the tutorial path reveals it at low quality.
        picHand.setVisible(false);

        // Content takes touches itself in the tutorial case; the non-tutorial branch narrows this
        // to childrenOnly.
        content.setTouchable(Touchable.enabled);
        extendGroup= rootNode.findActor("group_extend");
        extendPosition =new Vector2();
        // The target center is computed per screen. When scale is above 1.05, the layout x is
        // divided by 0.98 before the horizontal offset is added: x=196 with offset 20 gives
        // 196/0.98+20 = 220. Otherwise it is 196+20 = 216.
        if (ScreenMetrics.current().getScale() > 1.05f) {
            extendPosition.set(extendGroup.getX(Align.center) /0.98f + ScreenMetrics.current().getOffset(), extendGroup.getY(Align.center));
        } else {
            extendPosition.set(extendGroup.getX(Align.center) + ScreenMetrics.current().getOffset(), extendGroup.getY(Align.center));
        }

        extendButton = extendGroup.findActor("btn_extend");
        extendButton.setTouchable(Touchable.enabled);


        // Parks the group with its left edge at leftMargin plus its own width before the slide-in
        // starts.
        extendGroup.setX(ScreenMetrics.current().getLeftMargin() + extendGroup.getWidth());

        countLabel = extendGroup.findActor("propCount");
        // Shows the stored prop count. act() then hides either this label or the ad picture each
        // frame, depending on that count.
        countLabel.setText(CueCatalog.propItem.extendCount);

        adPic = extendGroup.findActor("pic_AD");


        // showTutorial 0 selects the tutorial. The group slides in over 0.5 s and waits 0.5 s,
        // then a hand points at the button. The panel stays until it is tapped, hidden, or the
        // shooting watcher fires.
        if (LevelProgress.instance.showTutorial == 0) {
            extendGroup.addAction(Actions.sequence(
                    Actions.moveToAligned(extendPosition.x, extendPosition.y, Align.center, 0.5f, Interpolation.pow2Out),
                    Actions.delay(0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            if (ScreenConfig.qualityLevel <= 1) {
                                picHand.setVisible(true);
                            } else {
                                // A looping Spine hand is centered 10 left of and 15 below the
                                // button center. It is inserted right after pic_hand among that
                                // actor's siblings, so it draws in the same layer.
                                SkeletonActor2 skeletonActor2 = new SkeletonActor2(SpineContext.getContext(), GameAssets.getPrimaryManager().get(handSpinePath));
                                skeletonActor2.state.setAnimation(0, "animation", true);
                                skeletonActor2.setPosition(extendButton.getX(Align.center) - 10, extendButton.getY(Align.center) - 15, Align.center);
                                picHand.getParent().addActorAfter(picHand, skeletonActor2);
                            }
                        }
                    })));
        } else {
            // Outside the tutorial, the shadow is hidden and content no longer takes touches
            // itself, so only its children react. The group stays 5 s, then slides back and
            // closes.
            shadow.setVisible(false);
            content.setTouchable(Touchable.childrenOnly);


            extendGroup.addAction(Actions.sequence(
                    Actions.moveToAligned(extendPosition.x, extendPosition.y, Align.center, 0.5f, Interpolation.pow2Out),
                    Actions.delay(5.0f),
                    Actions.moveToAligned(ScreenMetrics.current().getLeftMargin() + extendGroup.getWidth(), extendPosition.y, Align.center, 0.5f, Interpolation.pow2Out),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            onHidden();
                        }
                    })));
        }


        // Taps are checked in priority order. The tutorial is free but consumes a prop; the debug
        // flag is free and consumes and logs nothing; a stored prop is consumed. A ready rewarded
        // video with a network connection grants the effect in its callback. Otherwise the group
        // slides out with no effect.
        extendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Only the first pointer counts, and taps are ignored while shooting or while aim
                // is locked.
                if (event.getPointer() != 0) return;

                if (GameState.instance.phase == GameState.Phase.SHOOTING) return;
                if (GameState.instance.isAimLocked) return;
                AudioManager.soundPlayer.play(SoundPaths.settingClickSound);

                if(LevelProgress.instance.showTutorial == 0){
                    // The button center is converted from extendGroup-local to stage coordinates
                    // before it is stored as sparkOrigin.
                    Vector2 worldPos = new Vector2();
                    worldPos.set(extendButton.getX(Align.center),extendButton.getY(Align.center));
                    extendGroup.localToStageCoordinates(worldPos);
                    GameState.instance.sparkOrigin.set(worldPos);
                    // Every granting path sets the same four GameState fields. It requests a spark
                    // burst at the button's stage position, turns auto-aim off and starts the
                    // timer.
                    GameState.instance.sparkBurstPending = true;
                    GameState.instance.isAutoAim = false;
                    GameState.instance.isTimerRunning = true;
                    // Stats are logged per mode: GENERAL logs a prop use for levelIndex, SCORE
                    // calls onLevelPause and SELECTHIT calls onLevelRetryReset. Other modes, or a
                    // null ProgressStats.instance, log nothing.
                    if(ProgressStats.instance != null){

                        if(GameState.instance.mode == GameState.Mode.GENERAL){
                            ProgressStats.instance.logLevelProp(PoolGame.getInstance().levelIndex);
                        }else if(GameState.instance.mode == GameState.Mode.SCORE){
                            ProgressStats.instance.onLevelPause(PoolGame.getInstance().levelData.getCurrentLevel());
                        }else if(GameState.instance.mode == GameState.Mode.SELECTHIT){
                            ProgressStats.instance.onLevelRetryReset(PoolGame.getInstance().selectHitLevel);
                        }
                    }
                    // The panel is removed and disposed first, then the tutorial is marked done
                    // and a prop consumed; countLabel is not refreshed on this path.
                    onHidden();
                    LevelProgress.instance.setShowTutorial(1);

                    CueCatalog.propItem.consume();
                    return;
                }

                // When the debug flag is on, the effect is granted without consuming a prop or
                // logging stats.
                if (DebugFlags.enabled) {
                    Vector2 worldPos = new Vector2();
                    worldPos.set(extendButton.getX(Align.center), extendButton.getY(Align.center));
                    extendGroup.localToStageCoordinates(worldPos);
                    GameState.instance.sparkOrigin.set(worldPos);
                    GameState.instance.sparkBurstPending = true;
                    GameState.instance.isAutoAim = false;
                    GameState.instance.isTimerRunning = true;

                    onHidden();
                    return;
                }

                if (CueCatalog.propItem.extendCount > 0) {
                    Vector2 worldPos = new Vector2();
                    worldPos.set(extendButton.getX(Align.center), extendButton.getY(Align.center));
                    extendGroup.localToStageCoordinates(worldPos);
                    GameState.instance.sparkOrigin.set(worldPos);
                    GameState.instance.sparkBurstPending = true;
                    GameState.instance.isAutoAim = false;
                    GameState.instance.isTimerRunning = true;
                    onHidden();
                    CueCatalog.propItem.consume();
                    // The label is refreshed after consume() so it shows the remaining count.
                    countLabel.setText(CueCatalog.propItem.extendCount);
                    return;
                }

                // With no props, the effect is applied only inside the callback, after the
                // rewarded video, and only if the video is available and the network is up.
                if(PoolGame.getInstance().screenManager.ads.isVideoReady("propVideo") && PoolGame.getInstance().screenManager.network.isConnected()) {
                    // The tap returns at once. The panel stays up until the video callback grants
                    // the effect and calls onHidden().
                    PoolGame.getInstance().screenManager.ads.showVideo("propVideo", new Runnable() {
                        @Override
                        public void run() {
                            Vector2 worldPos = new Vector2();
                            worldPos.set(extendButton.getX(Align.center), extendButton.getY(Align.center));
                            extendGroup.localToStageCoordinates(worldPos);
                            GameState.instance.sparkOrigin.set(worldPos);
                            GameState.instance.sparkBurstPending = true;
                            GameState.instance.isAutoAim = false;
                            GameState.instance.isTimerRunning = true;
                            if(ProgressStats.instance != null){

                                if(GameState.instance.mode == GameState.Mode.GENERAL){
                                    ProgressStats.instance.logLevelProp(PoolGame.getInstance().levelIndex);
                                }else if(GameState.instance.mode == GameState.Mode.SCORE){
                                    ProgressStats.instance.onLevelPause(PoolGame.getInstance().levelData.getCurrentLevel());
                                }else if(GameState.instance.mode == GameState.Mode.SELECTHIT){
                                    ProgressStats.instance.onLevelRetryReset(PoolGame.getInstance().selectHitLevel);
                                }
                            }
                            onHidden();
                        }
                    });
                    return;
                }

                // Clearing the panel's own actions also removes the shooting watcher, and
                // disabling content blocks further taps while the group slides out.
                PropPanel.super.clearActions();
                content.setTouchable(Touchable.disabled);
                extendGroup.addAction(Actions.sequence(
                    Actions.moveToAligned(ScreenMetrics.current().getLeftMargin() + extendGroup.getWidth(), extendPosition.y, Align.center, 0.5f, Interpolation.pow2Out),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            onHidden();
                        }
                    })));
            }
        });
        addAction(new Action() {
            @Override
            public boolean act(float delta) {

                // Runs every frame; returning false keeps it attached until the phase becomes
                // SHOOTING.
                if (GameState.instance.phase != GameState.Phase.SHOOTING) return false;

                // Hiding...

                PropPanel.super.clearActions();
                // The clearActions() call above removes this watcher, so this slide-out is started
                // only once.
                content.setTouchable(Touchable.disabled);
                extendGroup.addAction(Actions.sequence(
                        Actions.moveToAligned(ScreenMetrics.current().getLeftMargin() + extendGroup.getWidth(), extendPosition.y, Align.center, 0.5f, Interpolation.pow2Out),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                onHidden();
                            }
                        })));

                return false;
            }
        });
    }

    @Override
    protected void onHidden() {
        // Several paths can reach this method; dispose()'s flag keeps the asset unload to a single
        // time.
        super.remove();
        dispose();
    }

    @Override
    protected void onTouchOutside() {

    }

    @Override
    public void act(float delta) {
        // super.act() runs first so actions advance. Then a positive prop count hides the ad
        // picture, and zero hides the count label.
        super.act(delta);
        if(CueCatalog.propItem.extendCount > 0){
            adPic.setVisible(false);
        }else{
            countLabel.setVisible(false);
        }
    }

    @Override
    public synchronized void dispose() {
        if (managed && !disposed) {
            disposed = true;
            GameAssets.getPrimaryManager().unload(layoutPath);
            if (ScreenConfig.qualityLevel > 1)
                GameAssets.getPrimaryManager().unload(handSpinePath);

        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // finalize() runs on the garbage collector's thread, so the unload is posted to the
        // application thread, where the disposed flag skips it if already done.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }

    @Override
    public void hide() {
        // Clearing the group's actions and both listener sets cancels a pending timed slide-out
        // and stops further taps before the group slides back.
        if (hiding) return;
        hiding = true;
        extendGroup.clearActions();
        extendGroup.clearListeners();
        extendButton.clearListeners();
        extendGroup.addAction(Actions.sequence(
                Actions.moveToAligned(ScreenMetrics.current().getLeftMargin() + extendGroup.getWidth(), extendPosition.y, Align.center, 0.5f, Interpolation.pow2Out),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        onHidden();
                    }
                })));
    }
}
