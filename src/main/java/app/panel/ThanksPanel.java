/*
 * Shows the thank-you message for feedback, built synchronously from its layout asset; above
 * quality level 1 it also loads the rate skeleton. The OK button and the close control both play
 * the click sound and call hide(). When hiding finishes, onHidden() disposes, and the disposed
 * flag limits the asset unload to one time.
 */
package app.panel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.esotericsoftware.spine.SkeletonData;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.SoundPaths;
import audio.AudioManager;
import listener.ScaleClickListener;

public class ThanksPanel extends PopupPanel implements Disposable {

    private final String layoutPath = "ccs/panel/ratePaneln.json";
    private final String skeletonPath = "spine/rate.skel";
    /**
     * dispose() unloads only while managed is true and disposed is false, and sets disposed on the
     * first unload.
     */
    boolean managed = true;
    boolean disposed = false;
    private final ManagerUIEditor ui;


    public ThanksPanel(boolean immediate) {
        super(immediate);

        GameAssets.getPrimaryManager().load(layoutPath, ManagerUIEditor.class,
                new ManagerUILoader.ManagerUIParameter("ccs/"));

        // The skeleton load and its unload in dispose() use the same quality test, so they must
        // change together.
        if (ScreenConfig.qualityLevel > 1)
            GameAssets.getPrimaryManager().load(skeletonPath, SkeletonData.class);

        // finishLoading() blocks until the queued assets are ready, so the get() below can read
        // the layout immediately.
        GameAssets.getPrimaryManager().finishLoading();

        ui = GameAssets.getPrimaryManager().get(layoutPath);

        final Group rootNode = ui.createGroup();
        // Moves the root's vertical center 80 units above its layout position.
        rootNode.setY(rootNode.getY(Align.center) + 80, Align.center);
        content.addActor(rootNode);

        Actor bg = rootNode.findActor("bg");
        bg.setTouchable(Touchable.enabled);

        Actor okBtn = rootNode.findActor("btn_ok");
        okBtn.setTouchable(Touchable.enabled);
        // OK and close share the same action, so either one closes the panel.
        okBtn.addListener(new ScaleClickListener(okBtn, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.soundPlayer.play(SoundPaths.settingClickSound);
                hide();
            }
        });

        // Close button
        Actor closeBtn = rootNode.findActor("btn_close");
        // The close button goes inside a 70x70 group centered on its old spot, then is re-centered
        // at (35,35), half the group's size. The group receives the touches.
        Group closeBtnGroup = new Group();
        closeBtnGroup.setSize(70,70);
        // The position is read before reparenting, while the button's coordinates are still in the
        // shared parent's space.
        closeBtnGroup.setPosition(closeBtn.getX(Align.center), closeBtn.getY(Align.center), Align.center);
        closeBtn.getParent().addActor(closeBtnGroup);
        closeBtnGroup.addActor(closeBtn);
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
        textLabel.setText("Thank for feedback! \nWe will try to make the game better.");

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
        // application thread, where the disposed flag skips it if it already ran.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }
}
