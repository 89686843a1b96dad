/*
 * Restyles the map tab once per requestRefresh by consuming the panel's mapDirty flag; with no
 * lock, only whether page 1 is current matters. Selecting it shows the select group, grows the
 * icon from 0.95 scale at the unselected spot to full size at its select spot in 0.1 s, and
 * disables touch. Deselecting shrinks the icon back, re-enables touch, and leaves the art swap to
 * MapTabRunnable once the shrink ends.
 */
package aim;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

class MapTabAction extends Action {
    final MainMenuPanel panel;
    final Actor mapSelect;
    final Vector2 unselectPoint;
    final Group mapSelectGroup;
    final Actor mapUnselect;
    final Vector2 selectPoint;

    MapTabAction(MainMenuPanel panel, Actor mapSelect, Vector2 unselectPoint, Group mapSelectGroup, Actor mapUnselect, Vector2 selectPoint) {
        this.panel = panel;
        this.mapSelect = mapSelect;
        this.unselectPoint = unselectPoint;
        this.mapSelectGroup = mapSelectGroup;
        this.mapUnselect = mapUnselect;
        this.selectPoint = selectPoint;
    }

    @Override
    public boolean act(float delta) {
        if(panel.mapDirty) {
            panel.mapDirty = false;
            if (panel.state.currentPage == 1) {
                // Cancels a pending shrink so its runnable cannot hide the select group just made
                // visible.
                mapSelect.clearActions();
                mapSelect.setScale(0.95f);
                mapSelect.setPosition(unselectPoint.x, unselectPoint.y, Align.center);

                mapSelectGroup.setVisible(true);
                mapUnselect.setVisible(false);
                mapSelect.addAction(Actions.parallel(Actions.scaleTo(1f, 1f, 0.1f, Interpolation.smooth),
                    Actions.moveToAligned(selectPoint.x, selectPoint.y, Align.center, 0.1f, Interpolation.smooth)));
                panel.mapGroup.setTouchable(Touchable.disabled);
            } else {
                mapSelect.clearActions();
                mapSelect.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.95f, 0.95f, 0.1f, Interpolation.smooth),
                        Actions.moveToAligned(unselectPoint.x,unselectPoint.y, Align.center,0.1f,Interpolation.smooth)),Actions.run(new MapTabRunnable(this))));
                panel.mapGroup.setTouchable(Touchable.enabled);
            }
        }
        // Stays attached indefinitely, polling the flag every frame.
        return false;
    }
}
