/*
 * Builds a one-time notice telling the player that unfinished daily challenges from the month in
 * months.get(0) stop being playable in DailyLevelData's current month. The constructor loads the
 * layout synchronously, fills the description with color markup and calls markFirstEnter right
 * away, so the notice counts as seen even if it is closed without playing. Play sets two PoolGame
 * flags and hides, close just hides, and hiding unloads the layout once.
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
import com.garrevio.club.pool.PoolGame;
import app.config.GameAssets;
import app.game2.DailyLevelData;
import app.game2.SoundPaths;
import audio.AudioManager;
import listener.ScaleClickListener;

public class FirstEnterHintPanel extends PopupPanel implements Disposable {
    /**
     * Gates the unload in dispose; assigned true again in the constructor.
     */
    boolean autoUnload = true;
    boolean disposed = false;
    private final String panelPath;
    private final ManagerUIEditor ui;

    public FirstEnterHintPanel() {
        panelPath = "ccs/panel/firstEnterHintPanel.json";
        autoUnload = true;
        disposed = false;
        // Blocking load: the constructor waits for the layout file before get below.
        GameAssets.getPrimaryManager().load("ccs/panel/firstEnterHintPanel.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        GameAssets.getPrimaryManager().finishLoading();

        ui = (ManagerUIEditor) GameAssets.getPrimaryManager().get("ccs/panel/firstEnterHintPanel.json");
        Group panel = ui.createGroup();
        final Actor bg = panel.findActor("bg");

        // Shifts the panel's center 80 units upward from the layout.
        panel.setY(panel.getY(Align.center) + 80f, Align.center);
        content.addActor(panel);
        bg.setTouchable(Touchable.enabled);

        Actor closeButton = panel.findActor("btn_close");
        // Fixed 70 by 70 hit area around the close button, which is re-centered at 35,35 inside
        // it.
        Group closeButtonGroup = new Group();
        closeButtonGroup.setSize(70f, 70f);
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
                // Close only hides; it sets no PoolGame flags, unlike play.
                hide();
            }
        });

        Actor playButton = panel.findActor("btn_play");
        playButton.setTouchable(Touchable.enabled);
        playButton.addListener(new ScaleClickListener(playButton, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Sets aimVisible and openDailyPage on the game before hiding.
                PoolGame.getInstance().aimVisible = true;
                PoolGame.getInstance().openDailyPage = true;
                // Play uses the level-select click sound rather than the settings click.
                AudioManager.instance.play(SoundPaths.levelSelectClickSound);
                hide();
            }
        });

        // The first name comes from the first entry of months and the second from monthName; an
        // empty months fails on get(0).
        String monthName1 = DailyLevelData.instance.months.get(0).monthName;
        String monthName2 = DailyLevelData.instance.monthName;

        Label titleText = (Label) panel.findActor("desc_text");
        // Markup is switched on in the font data, which every label using this font shares, so
        // [#4ca4ff] colors each month name and [] restores the prior color.
        titleText.getStyle().font.getData().markupEnabled = true;

        titleText.setText("Unfinished Daily Challenges from\n[#4ca4ff]"+monthName1+"[] will no longer be\nplayable in [#4ca4ff]"+monthName2);

        // 标记过
        DailyLevelData.instance.markFirstEnter();
    }

    @Override
    protected void onHidden() {
        // Hiding unloads the layout through dispose.
        dispose();
    }

    @Override
    public synchronized void dispose() {
        // autoUnload is always true here, so only disposed keeps unload to a single call.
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
        // Posted because finalize runs off the render thread; disposed makes it a no-op once
        // onHidden has unloaded.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }
}
