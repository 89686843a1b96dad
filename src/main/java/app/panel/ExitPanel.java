/*
 * Builds the leave-confirmation dialog that DialogPanel.create() returns: yes quits through
 * Gdx.app.exit, while no and close only hide it. The layout is loaded synchronously in the
 * constructor and unloaded once, either on hide through onHidden or from a finalizer-posted
 * dispose, whichever comes first.
 */
package app.panel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import app.config.GameAssets;
import app.game2.SoundPaths;
import audio.AudioManager;
import com.badlogic.gdx.Gdx;
import listener.ScaleClickListener;

public class ExitPanel extends DialogPanel implements Disposable {
    /**
     * Gates the unload in dispose; set true both here and again in the constructor.
     */
    boolean autoUnload = true;
    boolean disposed = false;
    private final String panelPath;
    private final ManagerUIEditor ui;

    public ExitPanel() {
        panelPath = "ccs/panel/exitPanel.json";
        autoUnload = true;
        disposed = false;
        // The load blocks until the layout file is ready, so get below can succeed.
        GameAssets.getPrimaryManager().load("ccs/panel/exitPanel.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        GameAssets.getPrimaryManager().finishLoading();

        ui = (ManagerUIEditor) GameAssets.getPrimaryManager().get("ccs/panel/exitPanel.json");
        Group panel = ui.createGroup();
        final Actor bg = panel.findActor("bg");

        // Raises the panel's center 80 units above its layout position.
        panel.setY(panel.getY(Align.center) + 80f, Align.center);
        content.addActor(panel);
        // The touchable background catches taps on the panel body.
        bg.setTouchable(Touchable.enabled);

        Actor yesButton = panel.findActor("btn_yes");
        yesButton.setTouchable(Touchable.enabled);
        yesButton.addListener(new ScaleClickListener(yesButton, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);
                // Yes ends the application; the panel is neither hidden nor unloaded first.
                Gdx.app.exit();
            }
        });
        Actor noButton = panel.findActor("btn_no");
        noButton.setTouchable(Touchable.enabled);
        noButton.addListener(new ScaleClickListener(noButton, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);
                // No and close do the same thing: play the click and hide.
                hide();
            }
        });

        Actor closeButton = panel.findActor("btn_close");
        Group closeButtonGroup = new Group();
        closeButtonGroup.setSize(70f, 70f);
        // The 70 by 70 wrapper centered on the close button gives it a fixed hit area, with the
        // button re-centered at 35,35.
        closeButtonGroup.setPosition(closeButton.getX(Align.center), closeButton.getY(Align.center), Align.center);
        closeButton.getParent().addActor(closeButtonGroup);
        closeButtonGroup.addActor(closeButton);
        closeButton.setPosition(35f, 35f, Align.center);

        closeButtonGroup.setTouchable(Touchable.enabled);
        closeButtonGroup.addListener(new ScaleClickListener(closeButtonGroup, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);
                hide();
            }
        });

        ((Label) panel.findActor("text_label")).setText("Are you sure to leave?");
    }

    @Override
    protected void onHidden() {
        // Hiding unloads the layout once through dispose.
        dispose();
    }

    @Override
    public synchronized void dispose() {
        // autoUnload is always true here, so only disposed stops a second unload.
        if (this.autoUnload && !this.disposed) {
            this.disposed = true;
            GameAssets.getPrimaryManager().unload(this.panelPath);
        }
    }

    /**
     * 不要在finalize执行关键性资源清理。它的运行并不规律，或许根本不会运行！相反，要用try-finally或其他方法来代替
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs on the finalizer thread, so the unload is posted to the app loop; disposed makes it
        // a no-op after onHidden.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }
}
