/*
 * Keeps the daily tab's look in step with the menu. Each frame it checks the panel's dailyDirty
 * flag; only when the flag is set does it clear it and restyle the tab from the unlocked level
 * count and the scene's current page. When the tab becomes active, the icon jumps to the
 * unselected spot at 0.84 scale and grows to full size at its select spot over 0.1 s. When it
 * becomes inactive, the icon shrinks back and DailyTabRunnable then swaps the art. Below 12
 * unlocked levels only the lock shows.
 */
package aim;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import app.game2.LevelProgress;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

class DailyTabAction extends Action {
    final MainMenuPanel panel;
    final Actor lock;
    final Actor selectIcon;
    /**
     * Center of the unselected art, measured by MainMenuPanel after its wide-screen layout; the
     * icon shrinks toward it.
     */
    final Vector2 unselectPoint;
    final Actor unselect;
    final Group select;
    /**
     * Resting center of the selected icon, where both the grow animation and DailyTabRunnable
     * leave it.
     */
    final Vector2 selectPoint;

    DailyTabAction(MainMenuPanel panel, Actor lock, Actor selectIcon, Vector2 unselectPoint, Actor unselect, Group select, Vector2 selectPoint) {
        this.panel = panel;
        this.lock = lock;
        this.selectIcon = selectIcon;
        this.unselectPoint = unselectPoint;
        this.unselect = unselect;
        this.select = select;
        this.selectPoint = selectPoint;
    }

    @Override
    public boolean act(float delta) {
        if(panel.dailyDirty) {
            // Clearing the flag first makes each requestRefresh produce one restyle rather than
            // one per frame.
            panel.dailyDirty = false;
            if (LevelProgress.instance.unlockedCount >= 12) {
                lock.setVisible(false);
                if (panel.state.currentPage == 0) {
                    // Drops any unfinished shrink, so that shrink's trailing runnable cannot hide
                    // the select group shown just below.
                    selectIcon.clearActions();
                    selectIcon.setScale(0.84f);
                    selectIcon.setPosition(unselectPoint.x, unselectPoint.y, Align.center);

                    unselect.setVisible(false);
                    select.setVisible(true);
                    selectIcon.addAction(Actions.parallel(Actions.scaleTo(1f, 1f, 0.1f, Interpolation.smooth),
                        Actions.moveToAligned(selectPoint.x, selectPoint.y, Align.center, 0.1f, Interpolation.smooth)));
                    panel.dailyGroup.setTouchable(Touchable.disabled);
                } else {
                    selectIcon.clearActions();
                    selectIcon.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.84f, 0.84f, 0.1f, Interpolation.smooth),
                            Actions.moveToAligned(unselectPoint.x,unselectPoint.y, Align.center,0.1f,Interpolation.smooth)), Actions.run(new DailyTabRunnable(this))));
                    panel.dailyGroup.setTouchable(Touchable.enabled);
                }
            }else {
                unselect.setVisible(false);
                select.setVisible(false);
                lock.setVisible(true);
                panel.dailyGroup.setTouchable(Touchable.enabled);
            }
        }
        // Returning false keeps the action attached, so it polls the flag for as long as the group
        // has it.
        return false;
    }
}
