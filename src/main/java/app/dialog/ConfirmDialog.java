package app.dialog;

import app.config.GameAssets;
import app.game2.DailyLevelData;
import app.game2.SelectHitLevelData;
import app.game2.SoundPaths;
import app.panel.PopupPanel;
import app.pool.view.GameState;
import audio.AudioManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import listener.ScaleClickListener;

/**
 * The first-entry hint of the daily (SCORE) and events (SELECTHIT) modes. The game screens show it
 * while the mode's achieve flag is 0. Play is blocked (GameState.isBlocked) from the moment it has
 * appeared until it is closed; closing it, by a button or the back key, sets the flag to 1 so it
 * is not shown again.
 */
public class ConfirmDialog extends PopupPanel implements Disposable {
    private final String panelPath = "ccs/panel/achieveHintPanel.json";
    boolean disposed = false;
    boolean dismissed = false;

    /**
     * @param yOffset how far the game HUD moved its top group up on tall screens; the hint moves
     *                with it.
     */
    public ConfirmDialog(float yOffset) {
        GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        GameAssets.getPrimaryManager().finishLoading();
        Group panel = ((ManagerUIEditor) GameAssets.getPrimaryManager().get(panelPath)).createGroup();
        panel.setY(panel.getY(Align.center) + yOffset, Align.center);
        content.addActor(panel);
        panel.findActor("bg").setTouchable(Touchable.enabled);

        Actor closeButton = panel.findActor("btn_close");
        closeButton.setTouchable(Touchable.enabled);
        closeButton.addListener(new ScaleClickListener(closeButton, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);
                hide();
            }
        });
        Actor playButton = panel.findActor("btn_play");
        playButton.setTouchable(Touchable.enabled);
        playButton.addListener(new ScaleClickListener(playButton, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.levelStartClickSound);
                hide();
            }
        });

        Label descText = (Label) panel.findActor("desc_text");
        if (GameState.instance.mode == GameState.Mode.SCORE) {
            descText.setText("Daily Challenge\nReach the target score to win!");
        } else {
            descText.setText("Events\nPot the chosen balls to win!");
        }
    }

    @Override
    protected void onShown() {
        // From here on the back key may close it (the game screens check this flag).
        GameState.instance.isBlocked = true;
    }

    @Override
    protected void onHidden() {
        onDismiss();
    }

    /**
     * Runs once the dialog is removed: unblocks play and marks the hint as seen.
     */
    public void onDismiss() {
        if (dismissed) return;
        dismissed = true;
        GameState.instance.isBlocked = false;
        if (GameState.instance.mode == GameState.Mode.SCORE) {
            DailyLevelData.instance.setAchieveShow(1);
        } else {
            SelectHitLevelData.instance.setShowAchieve(1);
        }
        dispose();
    }

    public void onRemoved() {
        onDismiss();
    }

    @Override
    public synchronized void dispose() {
        if (!disposed) {
            disposed = true;
            GameAssets.getPrimaryManager().unload(panelPath);
        }
    }
}
