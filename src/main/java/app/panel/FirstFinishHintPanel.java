/*
 * Shows a hint popup after the first finish, offering to open the daily challenge. The constructor
 * loads the layout from the shared asset manager, builds its actors into the inherited content
 * group and records the first finish at once. Either button calls hide(), whose onHidden hook runs
 * the onClose callback (unless play cleared it) and then unloads the layout. finalize also posts
 * the same unload to the application thread.
 */
package app.panel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import app.config.GameAssets;
import app.game2.DailyLevelData;
import app.game2.SoundPaths;
import audio.AudioManager;
import listener.ScaleClickListener;
import com.garrevio.club.pool.PoolGame;

public class FirstFinishHintPanel extends PopupPanel implements Disposable {
    private final ManagerUIEditor editor;
    private Runnable onClose;
    private final String panelPath = "ccs/panel/firstFinishHintPanel.json";
    /**
     * autoUnload gates dispose; unloaded makes the unload run at most once across onHidden and
     * finalize.
     */
    boolean autoUnload = true;
    boolean unloaded;

    public FirstFinishHintPanel(Runnable onClose) {
        super();
        this.onClose = onClose;
        this.unloaded = false;
        // finishLoading blocks until the layout is ready, so get() on the next line receives a
        // loaded asset.
        GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        GameAssets.getPrimaryManager().finishLoading();
        editor = (ManagerUIEditor) GameAssets.getPrimaryManager().get(panelPath);
        Group group = editor.createGroup();
        // Align 1 is center: the group's center moves up by 80 units.
        group.setY(group.getY(1) + 80, 1);
        content.addActor(group);

        // A touchable bg takes touches on the panel body, so they don't fall through to the
        // shadow's outside-touch handler.
        Actor bg = group.findActor("bg");
        bg.setTouchable(Touchable.enabled);
        Actor closeButton = group.findActor("btn_close");
        // The close button is moved into a 70x70 group centered where it sat; the group takes the
        // clicks and scales to 0.9 while pressed.
        Group closeGroup = new Group();
        closeGroup.setSize(70, 70);
        closeGroup.setPosition(closeButton.getX(1), closeButton.getY(1), 1);
        closeButton.getParent().addActor(closeGroup);
        closeGroup.addActor(closeButton);
        closeButton.setPosition(35, 35, 1);
        closeGroup.setTouchable(Touchable.enabled);
        closeGroup.addListener(new ScaleClickListener(closeGroup, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.playSound(SoundPaths.settingClickSound);
                hide();
            }
        });

        Actor playButton = group.findActor("btn_play");
        playButton.setTouchable(Touchable.enabled);
        playButton.addListener(new ScaleClickListener(playButton, 0.9f) {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Clearing onClose here means onHidden skips the caller's callback when the panel
                // closes through play.
                FirstFinishHintPanel.this.onClose = null;
                PoolGame.getInstance().cueVisible = true;
                PoolGame.getInstance().openDailyPage = true;
                AudioManager.instance.playSound(SoundPaths.levelSelectClickSound);
                hide();
            }
        });

        Label label = (Label) group.findActor("desc_text");
        // Markup must be on for the color tag in the text below to be parsed; the flag sits on the
        // style's font data, so other labels using that font get it too.
        label.getStyle().font.getData().markupEnabled = true;
        label.setText("Start today's Daily Challenge !\nEarn your [#4ca4ff]Jewel Ball[] now !");
        // Recorded as soon as the panel is built, whether or not it is later shown or closed.
        DailyLevelData.instance.markFirstFinish();
    }

    @Override
    protected void onHidden() {
        // The callback runs before dispose, while the layout is still loaded.
        if (onClose != null) {
            onClose.run();
        }
        dispose();
    }

    @Override
    public synchronized void dispose() {
        if (autoUnload && !unloaded) {
            unloaded = true;
            GameAssets.getPrimaryManager().unload(panelPath);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // finalize runs on the collector thread, so the unload is posted to the application
        // thread; the unloaded flag makes it a no-op if onHidden already ran.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                FirstFinishHintPanel.this.dispose();
            }
        });
    }
}
