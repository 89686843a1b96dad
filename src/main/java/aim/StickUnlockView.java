/*
 * Shows the reveal of an unlocked cue stick and lets the player claim it, either by watching the
 * "cueVideo" rewarded video or, when GameState.openedFromClub is 1, by equipping it directly. The
 * constructor loads a layout and five Spine skeletons synchronously, builds the scene, and chains
 * the steps through Spine listeners. The bank skeleton's "open" event starts the box and particle
 * skeletons, the box's "rise" event lifts the stick and reveals the name and buttons, and the end
 * of the frame skeleton's "animation" slides the stick and box out and closes the view. Each close
 * path calls remove, dispose and notifyClosed in that order.
 */
package aim;

import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.CueCatalog;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import app.game2.StickDataTable;
import app.panel.StickPreview;
import app.panel.StickPreviewFactory;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.garrevio.utils.spine.SkeletonGroup;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonData;
import audio.AudioManager;
import listener.ScaleClickListener;
import display.ScreenMetrics;
import display.SpineContext;
import com.badlogic.gdx.math.Interpolation;
import app.pool.view.GameState;

public class StickUnlockView extends UnlockView{
    /**
     * The same path keys are passed to load in the constructor and to unload in dispose, so a path
     * added to one list has to be added to the other as well.
     */
    private final String layoutPath = "ccs/game/unlockStickView.json";
    private final String liziSkeletonPath = "spine/un_lizi.skel";
    private final String starSkeletonPath = "spine/un_star.skel";
    private final String boxSkeletonPath = "spine/unlock_box.skel";
    private final String bankSkeletonPath = "spine/bank2.json";
    private final String frameSkeletonPath = "spine5/bkuang.skel";

    /**
     * Gates both the loading in the constructor and the unloading in dispose; it starts true and
     * nothing in this class changes it.
     */
    boolean assetsLoaded = true;
    /**
     * Set by the first dispose so that later calls from the other close paths do not unload the
     * assets a second time.
     */
    boolean disposed = false;
    private final Runnable onClose;
    private int stickIndex;
    /**
     * Created only in the direct-equip branch; when it is non-null, dispose frees it and clears
     * the field.
     */
    private Texture equipTexture;

    public StickUnlockView(int stickIndex, Runnable onClose) {
        this.onClose = onClose;

        this.stickIndex = stickIndex;
        // Banner visibility is switched on as the view opens; nothing in this class switches it
        // off.
        PoolGame.getInstance().screenManager.ads.setBannerVisible(true);
        if (assetsLoaded) {
            disposed = false;
            GameAssets.getPrimaryManager().load(layoutPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
            GameAssets.getPrimaryManager().load(liziSkeletonPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(starSkeletonPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(boxSkeletonPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(bankSkeletonPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(frameSkeletonPath, SkeletonData.class);
            // finishLoading blocks until every queued asset is ready, so the get calls that follow
            // can read the layout and skeletons immediately.
            GameAssets.getPrimaryManager().finishLoading();
        }
        AudioManager.instance.play(SoundPaths.cueUnlockShowSound);
        ManagerUIEditor editor = (ManagerUIEditor) GameAssets.getPrimaryManager().get(layoutPath);
        final Group stickGroup = editor.createGroup();

        // The bank skeleton sits in its own 720x1280 group, scaled by the fit scale about its
        // center and centered at (360, 640), which is the middle of that design space.
        SkeletonActor2 bankActor = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(bankSkeletonPath, SkeletonData.class));
        Group group = new Group();
        group.setSize(720f,1280f);
        group.addActor(bankActor);
        group.setOrigin(Align.center);
        group.setScale(ScreenMetrics.getInstance().getFitScale());
        group.setPosition(360f,640f,Align.center);


        // stickGroup is added before the bank group, so the bank overlay draws on top until it is
        // removed at the claim-button step.
        addActor(stickGroup);
        addActor(group);
        // Playing the bank animation once starts the whole chain: its "open" event, handled
        // further down, starts the box and particle animations.
        bankActor.state.setAnimation(0, "animation", false);
        bankActor.act(0f);

        // The door sound plays only above quality level 1; the box-open sound uses the same gate.
        if(ScreenConfig.qualityLevel>1){
            AudioManager.instance.play(SoundPaths.doorOpenSound);
        }

        // The layout's own "open", "close" and "taiqiugan" actors are dropped, and the background
        // is made touchable so that it takes hits over its area instead of letting them reach
        // actors behind the view.
        stickGroup.findActor("open").remove();
        stickGroup.findActor("close").remove();
        stickGroup.findActor("background").setTouchable(Touchable.enabled);

        final SkeletonGroup boxGroup = new SkeletonGroup(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(boxSkeletonPath, SkeletonData.class));
        stickGroup.addActor(boxGroup);
        // The box and particle skeletons use the same 1280x720 frame, the same 0.675 scale about
        // the center and the same center (360, 440), so they overlap exactly. Touch is disabled on
        // both so that taps pass through them.
        boxGroup.setSize(1280,720);
        boxGroup.setOrigin(Align.center);
        boxGroup.setPosition(360,440,Align.center);
        boxGroup.setScale(0.675f);
        boxGroup.setTouchable(Touchable.disabled);

        // When the one-shot intro "animation" finishes, the looping "animation2" replaces it on
        // track 0; the particle skeleton below does the same.
        boxGroup.actor2.state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if(entry.getAnimation().getName().equals("animation")){
                    boxGroup.actor2.state.setAnimation(0,"animation2",true);
                }
            }
        });


        final SkeletonGroup liziGroup = new SkeletonGroup(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(liziSkeletonPath, SkeletonData.class));
        stickGroup.addActor(liziGroup);
        liziGroup.setSize(1280,720);
        liziGroup.setOrigin(Align.center);
        liziGroup.setPosition(360,440,Align.center);
        liziGroup.setScale(0.675f);
        liziGroup.setTouchable(Touchable.disabled);

        liziGroup.actor2.state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if(entry.getAnimation().getName().equals("animation")){
                    liziGroup.actor2.state.setAnimation(0,"animation2",true);
                }
            }
        });

        stickGroup.findActor("taiqiugan").remove();

        // The preview starts hidden and fully transparent, turned -90 degrees at 0.9 scale and
        // centered at y 380, below where it will rest; the "rise" event fades it in and lifts it.
        final StickPreview stick = StickPreviewFactory.create(stickIndex);
        stick.setScale(0.90000004f);
        stick.setOrigin(Align.center);
        stick.setRotation(-90f);
        stick.setColor(1,1,1,0);
        stick.setVisible(false);
        stick.setPosition(360f,380f,Align.center);

        final Label nameLabel = (Label)stickGroup.findActor("stick_name");

        // The name is read from the entries array by stickIndex, so an index outside that array
        // throws here before the view is shown.
        nameLabel.setText(StickDataTable.instance.entries[stickIndex].name.toUpperCase());
        nameLabel.setColor(1,1,1,0f);

        // Removing the box and adding it back puts it last among stickGroup's children, so it
        // draws over the skeletons; it stays hidden until the stick is equipped.
        final Actor box = stickGroup.findActor("box");
        box.remove();
        stickGroup.addActor(box);
        box.setRotation(90);
        box.setVisible(false);


        // The box center is read once here. The equip animation moves the stick to this point, and
        // the frame skeleton is placed at it.
        final float boxX = box.getX(Align.center);
        final float boxY =box.getY(Align.center);
        final SkeletonActor2 frameActor = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(frameSkeletonPath));

        frameActor.setPosition(boxX,boxY);
        stickGroup.addActor(frameActor);


        // The frame listener ends the view once the frame animation has played; it is started only
        // by the equip animation.
        frameActor.state.addListener(new BoxExitListener(stick, box));

        // The stick is added after the box and frame, so it draws above both.
        stickGroup.addActor(stick);

        stickGroup.findActor("background").setOrigin(Align.center);
        stickGroup.findActor("background").setScale(ScreenMetrics.getInstance().getBackgroundScaleX(),ScreenMetrics.getInstance().getBackgroundScaleY());


        // The claim button starts fully transparent and fades in during the rise sequence.
        final Group claimGroup = (Group) stickGroup.findActor("button_claim");
        claimGroup.getColor().a=0;
        Actor button_thanks = stickGroup.findActor("btn_thanks");
        // btn_thanks is moved into a wrapper group 20 units taller and centered in it. The click
        // listener and the delayed fade act on the wrapper, which is a child of this view rather
        // than of stickGroup.
        final Group thanksGroup = new Group();
        thanksGroup.setSize(button_thanks.getWidth(),button_thanks.getHeight()+20);
        thanksGroup.setPosition(button_thanks.getX(),button_thanks.getY());
        button_thanks.setPosition(thanksGroup.getWidth()/2,thanksGroup.getHeight()/2,Align.center);
        thanksGroup.addActor(button_thanks);
        addActor(thanksGroup);
        thanksGroup.setVisible(false);
        thanksGroup.getColor().a=0;
        // Both buttons move down by the bottom inset; the thanks wrapper is then moved back up by
        // 10 units.
        claimGroup.setY(claimGroup.getY()-ScreenMetrics.getInstance().getBottomInset());
        thanksGroup.setY(thanksGroup.getY()-ScreenMetrics.getInstance().getBottomInset()+10);


        // The box skeleton's "rise" event starts the stick reveal and, above quality level 1, the
        // box-open sound.
        boxGroup.actor2.state.addListener(new AnimationState.AnimationStateAdapter(){
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);
                if(event.getData().getName().equals("rise")){
                    startRise();
                    if(ScreenConfig.qualityLevel>1){
                        AudioManager.instance.play(SoundPaths.boxOpenSound);
                    }

                }
            }

            private void startRise() {
                // Timeline from the event: at 0 s the stick shows and fades in over 0.5 s while
                // easing to y 430. After a 0.1 s pause, at 0.6 s, it rises to y 731 over 1 s,
                // turning to -133 degrees and scaling to about 1.014. It then drifts up 3 units to
                // 734 and bobs between 728 and 734, taking 2 s per cycle. The parallel branch
                // starts at 0.6 s too: at 1.4 s the star sound plays and the name fades in, and at
                // 1.7 s the claim button pops in.
                stick.addAction(Actions.sequence(
                        Actions.visible(true),
                        Actions.parallel(
                                Actions.alpha(1f,0.5f),
                                Actions.moveToAligned(360f,430,Align.center,0.5f, Interpolation.pow2Out)
                        ),
                        Actions.delay(0.1f),
                        Actions.parallel(
                                Actions.sequence(
                                        Actions.parallel(
                                                Actions.moveToAligned(360f,731,Align.center,1f),
                                                Actions.rotateTo(-133,1f),
                                                Actions.scaleTo(1.0139999f,1.0139999f,1)
                                        ),
                                        Actions.moveBy(0,3,1, Interpolation.sineOut),
                                        Actions.forever(Actions.sequence(
                                                Actions.moveBy(0,-6,1,Interpolation.sine),
                                                Actions.moveBy(0,6,1,Interpolation.sine)
                                        ))
                                ),
                                Actions.sequence(
                                        Actions.delay(0.5f),
                                        Actions.delay(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                AudioManager.instance.play(SoundPaths.starShiningShowSound);
                                            }
                                        }),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                nameLabel.addAction(Actions.alpha(1,0.5f));
                                            }
                                        }),
                                        Actions.delay(0.3f),
                                        Actions.run(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The claim button grows from 0.5 to 1 about its
                                                        // center in 0.3 s and fades in over 0.2 s. At the
                                                        // same step group.remove() takes the bank overlay
                                                        // off the view.
                                                        claimGroup.setOrigin(Align.center);
                                                        claimGroup.setScale(0.5f);
                                                        claimGroup.addAction(Actions.scaleTo(1,1,0.3f, Interpolation.pow2Out));
                                                        claimGroup.addAction(Actions.alpha(1,0.2f));
                                                        // The thanks button stays hidden when openedFromClub
                                                        // is 1. Otherwise it fades in 2.5 s after the claim
                                                        // button.
                                                        if(GameState.openedFromClub!=1){
                                                            thanksGroup.addAction(Actions.sequence(Actions.delay(2.5f),Actions.parallel(Actions.visible(true),Actions.alpha(1f,0.5f))));
                                                        }

                                                        group.remove();
                                                    }
                                                }
                                        )
                                )
                        )
                ));

            }


        });

        // The bank's "open" event starts both one-shot intro animations at once. Those intros lead
        // to the "rise" event and to the animation2 loops.
        bankActor.state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);
                if(event.getData().getName().equals("open")){
                    openBoxes();
                }
            }

            private void openBoxes() {
                boxGroup.actor2.state.setAnimation(0,"animation",false);
                liziGroup.actor2.state.setAnimation(0,"animation",false);
            }
        });

        claimGroup.findActor("btn_claim").setTouchable(Touchable.enabled);

        // This custom action returns false, so it never finishes. Every frame it swaps the claim
        // button for the loading spinner while the cueVideo ad is not ready or the network is
        // down. It is added in both branches below, including the direct-equip one.
        claimGroup.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                //广告加载动画
                if(PoolGame.getInstance().screenManager.ads.isVideoReady("cueVideo")&&PoolGame.getInstance().screenManager.network.isConnected()){
                    claimGroup.findActor("btn_claim").setVisible(true);
                    claimGroup.findActor("loading").setVisible(false);
                    claimGroup.findActor("loading_bg").setVisible(false);
                }else{
                    claimGroup.findActor("btn_claim").setVisible(false);
                    claimGroup.findActor("loading").setVisible(true);
                    claimGroup.findActor("loading_bg").setVisible(true);
                }
                return false;
            }
        });
        // An endless pulse between 1.06 and 1 scale, taking 3 s per cycle.
        claimGroup.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.06f,1.06f,1.5f),Actions.scaleTo(1,1,1.5f))));

        //无广告时直接装备
        if(GameState.openedFromClub==1){
            // The claim image's drawable is pointed at the equip texture. The view owns that
            // texture and frees it in dispose.
            Image claim_btn = (Image) stickGroup.findActor("btn_claim");
            TextureRegionDrawable drawable = (TextureRegionDrawable) claim_btn.getDrawable();
            equipTexture = new Texture("ccs/pics/game/unlockstickview/btn_equip.png");
            drawable.setRegion(new TextureRegion(equipTexture));
            thanksGroup.setVisible(false);

            // This runs the same equip animation as ClaimClickListener's reward callback, but it
            // needs no video and does not change the stick level or the CueCatalog selection.
            claimGroup.findActor("btn_claim").addListener(new ScaleClickListener(claimGroup.findActor("btn_claim"), 0.9f) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    AudioManager.instance.play(SoundPaths.cueEquipClickSound);
                    // stickTutorial moves from 0 to 2; any other value is left as it is.
                    if(LevelProgress.instance.stickTutorial ==0){
                        LevelProgress.instance.setStickTutorial(2);
                    }
                    claimGroup.remove();
                    thanksGroup.remove();
                    nameLabel.remove();
                    box.setVisible(true);
                    // clearActions stops the endless bobbing from the rise sequence first;
                    // otherwise its moveBy steps would keep shifting y while the stick flies to
                    // the box.
                    stick.clearActions();
                    // The stick flies to the box center and straightens to 0 degrees in 0.7 s,
                    // then shrinks to 0.83 in 0.2 s, and then starts the frame animation.
                    // BoxExitListener closes the view once that animation completes.
                    stick.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.moveToAligned(boxX, boxY, Align.center,  0.7f),
                                    Actions.rotateTo(0,0.7f)
                            ),
                            Actions.scaleTo(0.83f,0.83f,0.2f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    frameActor.state.setAnimation(0,"animation",false);
                                    AudioManager.instance.play(SoundPaths.unlockUpSound);
                                }
                            })
                    ));
                }
            });
        }else{
            Actor claimBtn = claimGroup.findActor("btn_claim");
            // The tap equips only when cueVideo is ready and the network is connected; otherwise
            // it just shows the loading state.
            claimBtn.addListener(new ClaimClickListener(claimBtn, 0.9f, stickIndex, claimGroup, thanksGroup, nameLabel, box, stick, boxX, boxY, frameActor));


            Actor loading = claimGroup.findActor("loading");
            loading.setOrigin(Align.center);
            // The spinner makes one full clockwise turn every 2 s.
            loading.addAction(Actions.forever(Actions.rotateBy(-360f,2)));
            final int index = stickIndex;
            thanksGroup.addListener(new ScaleClickListener(thanksGroup, 0.9f) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Declining still raises the stick to level 1 if it is below 1, as onFinish
                    // does, and then closes the view without the equip animation.
                    if(LevelProgress.instance.stickLevels[index] <1){
                        LevelProgress.instance.setStickLevel(index, 1);
                    }
                    remove();
                    dispose();

                    notifyClosed();

                    AudioManager.instance.play(SoundPaths.levelSelectClickSound);
                }
            });
        }
    }

    /**
     * Listens on the frame skeleton. After its "animation" completes it waits 0.3 s, then slides
     * the stick and box right by 200 units over 0.6 s while fading them over the last 0.5 s. It
     * schedules the close 0.6 s after the slide starts, while the fade runs until 0.8 s. The
     * delays are added to the view itself, so they advance only while the view is being acted.
     */
    class BoxExitListener extends AnimationState.AnimationStateAdapter{
        final StickPreview stick;
        final Actor box;

        BoxExitListener(StickPreview stick, Actor box) {
            this.stick = stick;
            this.box = box;
        }

        @Override
        public void complete(AnimationState.TrackEntry entry) {
            if(entry.getAnimation().getName().equals("animation")){
                DelayAction delayAction = Actions.delay(0.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        stick.addAction(Actions.sequence(Actions.moveBy(100,0,0.3f), Actions.parallel(Actions.moveBy(100, 0,0.3f), Actions.alpha(0,0.5f))));
                        box.addAction(Actions.sequence(Actions.moveBy(100,0,0.3f), Actions.parallel(Actions.moveBy(100, 0,0.3f), Actions.alpha(0,0.5f))));
                        addAction(Actions.sequence(Actions.delay(0.6f),Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                remove();
                                StickUnlockView.this.dispose();

                                notifyClosed();
                            }
                        })));
                    }
                }));
                addAction(delayAction);
            }

        }
    }

    /**
     * Carries the actors and box center taken from the constructor, so the video reward callback
     * can run the equip animation on them.
     */
    class ClaimClickListener extends ScaleClickListener {
        final int stickIndex;
        final Group claimGroup;
        final Group thanksGroup;
        final Label nameLabel;
        final Actor box;
        final StickPreview stick;
        final float boxX;
        final float boxY;
        final SkeletonActor2 frameActor;

        ClaimClickListener(Actor actor, float amount, int stickIndex, Group claimGroup, Group thanksGroup, Label nameLabel, Actor box, StickPreview stick, float boxX, float boxY, SkeletonActor2 frameActor) {
            super(actor,amount);
            this.stickIndex = stickIndex;
            this.claimGroup = claimGroup;
            this.thanksGroup = thanksGroup;
            this.nameLabel = nameLabel;
            this.box = box;
            this.stick = stick;
            this.boxX = boxX;
            this.boxY = boxY;
            this.frameActor = frameActor;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // Readiness is checked again on the tap itself rather than relying on the polling
            // action's last result.
            if(PoolGame.getInstance().screenManager.ads.isVideoReady("cueVideo")&&PoolGame.getInstance().screenManager.network.isConnected()){
                PoolGame.getInstance().screenManager.ads.showVideo("cueVideo", new Runnable() {
                    @Override
                    public void run() {
                        // Only this reward callback sets the stick to level 2 and selects it in
                        // CueCatalog; the rest matches the direct-equip listener.
                        LevelProgress.instance.setStickLevel(stickIndex, 2);
                        CueCatalog.instance.select(stickIndex);
                        AudioManager.instance.play(SoundPaths.cueEquipClickSound);
                        if(LevelProgress.instance.stickTutorial ==0){
                            LevelProgress.instance.setStickTutorial(2);
                        }
                        claimGroup.remove();
                        thanksGroup.remove();
                        nameLabel.remove();
                        box.setVisible(true);
                        stick.clearActions();
                        stick.addAction(Actions.sequence(
                                Actions.parallel(
                                        Actions.moveToAligned(boxX, boxY, Align.center,  0.7f),
                                        Actions.rotateTo(0,0.7f)
                                ),
                                Actions.scaleTo(0.83f,0.83f,0.2f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        frameActor.state.setAnimation(0,"animation",false);
                                        AudioManager.instance.play(SoundPaths.unlockUpSound);
                                    }
                                })
                        ));
                    }
                });
            }else{
                // Without a video or a connection the tap only switches to the loading state; the
                // polling action keeps it there until the ad becomes ready.
                claimGroup.findActor("btn_claim").setVisible(false);
                claimGroup.findActor("loading_bg").setVisible(true);
                claimGroup.findActor("loading").setVisible(true);
            }
        }
    }

    /**
     * Closes without claiming: the stick is raised to level 1 if it is below 1, then the view is
     * removed, disposed and notified, in the same order as the other close paths.
     */
    @Override
    public void onFinish() {
        if(LevelProgress.instance.stickLevels[stickIndex] <1){
            LevelProgress.instance.setStickLevel(stickIndex, 1);
        }
        remove();
        dispose();
        notifyClosed();
    }

    /**
     * Runs after remove and dispose on each close path; onClose may be null, in which case only
     * the flag is reset.
     */
    public void notifyClosed() {
        // The reset happens before the callback, so onClose already sees openedFromClub as 0.
        GameState.openedFromClub =0;
        if (onClose != null) {
            onClose.run();
        }
    }

    /**
     * The disposed guard makes repeated calls from the several close paths unload each asset at
     * most once, and also frees the equip texture if one was created.
     */
    @Override
    public void dispose(){
        if (assetsLoaded && !disposed) {
            disposed = true;
            GameAssets.getPrimaryManager().unload(layoutPath);
            GameAssets.getPrimaryManager().unload(liziSkeletonPath);
            GameAssets.getPrimaryManager().unload(starSkeletonPath);
            GameAssets.getPrimaryManager().unload(boxSkeletonPath);
            GameAssets.getPrimaryManager().unload(bankSkeletonPath);
            GameAssets.getPrimaryManager().unload(frameSkeletonPath);
            if (equipTexture != null) {
                equipTexture.dispose();
                equipTexture = null;
            }
        }
    }

}
