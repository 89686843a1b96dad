/*
 * Builds the popup that asks whether the player enjoys the game. It loads its layout synchronously
 * and, above quality level 1, also loads the rate skeleton. Only the close control is wired here,
 * and it plays the click sound and hides the panel. The root group is exposed as panelGroup, and
 * setupExtra() runs last in the constructor so more behavior can be attached. Both dismiss() and
 * onHidden() end in dispose(), whose flag limits the asset unload to one time.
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

public class RatePanel extends PopupPanel implements Disposable {

    private final String layoutPath = "ccs/panel/ratePanel.json";
    private final String skeletonPath = "spine/rate.skel";
    boolean managed = true;
    boolean disposed = false;
    private final ManagerUIEditor ui;
    /**
     * Public so code outside the constructor can reach the built layout.
     */
    public Group panelGroup;


    public RatePanel(boolean immediate) {
        super(immediate);

        GameAssets.getPrimaryManager().load(layoutPath, ManagerUIEditor.class,
                new ManagerUILoader.ManagerUIParameter("ccs/"));

        if (ScreenConfig.qualityLevel > 1)
            GameAssets.getPrimaryManager().load(skeletonPath, SkeletonData.class);

        // finishLoading() blocks until the queued assets are ready, so the get() below can read
        // the layout immediately.
        GameAssets.getPrimaryManager().finishLoading();

        ui = GameAssets.getPrimaryManager().get(layoutPath);

        panelGroup = ui.createGroup();
        // Moves the root's vertical center 80 units up from where the layout placed it.
        panelGroup.setY(panelGroup.getY(Align.center) + 80, Align.center);
        content.addActor(panelGroup);

        Actor bg = panelGroup.findActor("bg");
        bg.setTouchable(Touchable.enabled);

        // Close button
        Actor closeBtn = panelGroup.findActor("btn_close");
        // The close button is wrapped in a 70x70 group centered on its old position, then
        // re-centered inside at (35,35). The group takes the touches.
        Group closeBtnGroup = new Group();
        closeBtnGroup.setSize(70,70);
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
        Label textLabel = (Label) panelGroup.findActor("text_label");
        textLabel.setText("Do you enjoy the Billiards Club?");

        // Runs last, once the layout and close button exist. An override in a subclass runs before
        // that subclass's own field initializers and constructor body.
        setupExtra();
    }
    @Override
    public void dismiss() {
        // Disposes straight after dismissing. If onHidden() also runs later, the disposed flag
        // makes that second call do nothing.
        super.dismiss();
        dispose();
    }

    @Override
    protected void onHidden() {
        dispose();
    }

    public void setupExtra() {

        // Hook called at the end of the constructor

    }

    @Override
    public synchronized void dispose() {
        // Skeleton unload uses the same quality test as the load, so the two stay paired.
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
        // application thread, where the disposed flag skips it if already done.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }
}
