/*
 * Shows the cue stick preview over the table and keeps it aimed at the target ball. The
 * constructor builds the stick and then attaches an endless action. Each frame that action reads
 * the shared GameState (target ball, aim axis, spin amount and phase), places and rotates the
 * stick, and hides it while the phase is SHOOTING.
 */
package loading;

import app.config.GameAssets;
import app.game2.StickDataTable;
import app.game2.StickDataEntry;
import app.game3.GameController;
import app.panel.StickPreview;
import app.pool.view.BallUtils;
import app.pool.view.GameState;
import app.pool.view.BallViewSystem;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

public class CueStickView extends Group {
    int stickIndex = 0;

    private StickPreview stick;
    private GameController services;

    /**
     * Removes any existing preview, then builds one from entry stickIndex. With effType 0 it
     * passes the shared stick json plus s.path and zero effect settings; any other effType uses
     * the entry's own animation and effect fields.
     */
    private void rebuildStick() {
        if (stick != null) stick.remove();
        StickDataEntry s = StickDataTable.instance.entries[stickIndex];
        if (s.effType == 0) stick = new StickPreview("ccs/sticks/allStick.json", s.path, 0, 0);
        else stick = new StickPreview(s.aniPath, s.effPath, s.effType, s.effHeight);
        if (stick != null) {
            addActor(stick);
            stick.setOrigin(Align.top);
            stick.setTouchable(Touchable.disabled);
        }
    }
    public CueStickView(GameController services) {
        this.services = services;
        rebuildStick();
        GameAssets.getPrimaryManager().finishLoading();
        addAction(new Action() {
            Vector2 aimPos = new Vector2();
            Vector2 aimDir = new Vector2();
            public boolean act(float delta) {
                if (stick == null) return false;
                aimPos = BallUtils.getBallPosition(GameState.instance.targetBall);
                Actor tableGroup = services.engine.getSystem(BallViewSystem.class).stage;
                tableGroup.localToStageCoordinates(aimPos);
                stageToLocalCoordinates(aimPos);
                // Backs the tip off 11.7875 units from the ball, opposite the aim direction.
                aimDir.set(GameState.instance.xAxis).nor().scl(-11.7875f);
                aimPos.add(aimDir);
                // Pulling the top down by spinAmount and raising the origin by the same amount
                // keeps the pivot on aimPos. The top center is at local (w/2, h), so aimPos is at
                // (w/2, h + spinAmount).
                stick.setPosition(aimPos.x, aimPos.y - GameState.instance.spinAmount, Align.top);
                stick.setOrigin(stick.getWidth()/2, stick.getHeight() + GameState.instance.spinAmount);
                // Subtracting 90 turns the stick's local up axis onto xAxis.
                stick.setRotation(GameState.instance.xAxis.angle() - 90);
                if (GameState.instance.phase == GameState.Phase.SHOOTING)
                    stick.setVisible(false);
                else stick.setVisible(true);
                return false;
            }
        });
    }
}
