/*
 * Builds the five-star rating popup from a layout asset and, above quality level 1, a Spine star
 * animation, all loaded synchronously in the constructor. The close control and the submit button
 * both play the click sound and call hide(); submit then records the rating and asks the device to
 * rate the game. When hiding completes, onHidden() calls dispose(), which unloads the same assets
 * the constructor loaded. finalize() posts another dispose() to the application thread, where the
 * disposed flag turns it into a no-op if the panel was already disposed.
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
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import audio.AudioManager;
import listener.ScaleClickListener;
import display.SpineContext;

/**
 * Five-star prompt. Submit marks the game as rated and opens its store page. Close only
 * hides.
 */
public class FiveStarPanel extends PopupPanel implements Disposable {

    /**
     * dispose() unloads by this same path, so it must match the one passed to load().
     */
    private final String layoutPath = "ccs/panel/ratePanely.json";
    private final String skeletonPath = "spine/rate.skel";
    /**
     * dispose() unloads only while managed is true and disposed is false. The first unload sets
     * disposed, so later calls return early.
     */
    boolean managed = true;
    boolean disposed = false;
    private final ManagerUIEditor ui;


    public FiveStarPanel(boolean immediate) {
        super(immediate);

        GameAssets.getPrimaryManager().load(layoutPath, ManagerUIEditor.class,
                new ManagerUILoader.ManagerUIParameter("ccs/"));

        // The skeleton is queued only above quality level 1. The same test guards its use below
        // and its unload in dispose(), so all three must change together.
        if (ScreenConfig.qualityLevel > 1)
            GameAssets.getPrimaryManager().load(skeletonPath, SkeletonData.class);

        // finishLoading() blocks until everything queued is ready, so the get() below can read the
        // layout immediately; load, finishLoading and get must stay in this order.
        GameAssets.getPrimaryManager().finishLoading();

        ui = GameAssets.getPrimaryManager().get(layoutPath);

        final Group rootNode = ui.createGroup();
        // Moves the root's vertical center 80 units above where the layout put it; for example, a
        // center at y=600 ends at y=680.
        rootNode.setY(rootNode.getY(Align.center) + 80, Align.center);
        content.addActor(rootNode);

        Actor bg = rootNode.findActor("bg");
        // Making bg touchable lets touches on the panel body land on it.
        bg.setTouchable(Touchable.enabled);


        // Close button
        Actor closeBtn = rootNode.findActor("btn_close");
        // The close button is wrapped in a 70x70 group, which becomes its touch target and the
        // object passed to the click listener.
        Group closeBtnGroup = new Group();
        closeBtnGroup.setSize(70,70);
        // The group is centered on the button's center before the button is reparented, while
        // those coordinates are still in the shared parent's space.
        closeBtnGroup.setPosition(closeBtn.getX(Align.center), closeBtn.getY(Align.center), Align.center);
        closeBtn.getParent().addActor(closeBtnGroup);
        closeBtnGroup.addActor(closeBtn);
        // Once inside the group, the button is re-centered at (35,35), half of 70 on each axis.
        closeBtn.setPosition(35,35, Align.center);
        closeBtnGroup.setTouchable(Touchable.enabled);
        closeBtnGroup.addListener(new ScaleClickListener(closeBtnGroup, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.soundPlayer.play(SoundPaths.settingClickSound);
                hide();
            }
        });

        // Title label
        Label textLabel = (Label) rootNode.findActor("text_label");
        textLabel.setText("5-Star ratings encourage us to provide\nyou more great content!");

        // Submit button
        Actor submitBtn = rootNode.findActor("btn_submit");
        submitBtn.setTouchable(Touchable.enabled);
        submitBtn.addListener(new ScaleClickListener(submitBtn, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.soundPlayer.play(SoundPaths.settingClickSound);
                hide();

                // Runs after hide() has been requested, so the panel starts closing before the
                // rating and store calls.
                LevelProgress.instance.markRated();
                PoolGame.getInstance().screenManager.device.rateGame();
            }
        });

        if (ScreenConfig.qualityLevel > 1) {
            Actor imageActor = rootNode.findActor("star");
            imageActor.remove();
            // Replaces the static star with a Spine actor centered at (360,706) in root
            // coordinates. It ignores touches so it never blocks the buttons.
            final SkeletonActor2 skeletonActor2 = new SkeletonActor2(SpineContext.getContext(),GameAssets.getPrimaryManager().get(skeletonPath));
            skeletonActor2.setPosition(360,706, Align.center);
            skeletonActor2.setTouchable(Touchable.disabled);
            rootNode.addActor(skeletonActor2);

            // When the one-shot animation "1" completes, track 0 switches to "2" looping.
            // Completions of any other animation are ignored, so "2" keeps looping.
            skeletonActor2.state.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    String animation = entry.getAnimation().getName();

                    if(animation.equals("1")){
                        skeletonActor2.state.setAnimation(0, "2", true);
                    }

                }
            });

            // Starts "1" after a 0.3 s delay. The custom action returns true, so it runs once and
            // the sequence finishes.
            skeletonActor2.addAction(Actions.sequence(
                    Actions.delay(0.3f),
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            skeletonActor2.state.setAnimation(0,"1",false);
                            return true;
                        }
                    }));
        }
    }

    @Override
    protected void onHidden() {
        // Unloads the panel's assets once hiding is done.
        dispose();
    }

    @Override
    public synchronized void dispose() {
        if (managed && !disposed) {
            disposed = true;
            GameAssets.getPrimaryManager().unload(layoutPath);
            if (ScreenConfig.qualityLevel > 1)
                GameAssets.getPrimaryManager().unload(skeletonPath);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // finalize() runs on the garbage collector's thread, so the unload is posted to the
        // application thread; dispose()'s flag skips it if the panel was already disposed.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }
}
