/*
 * Runs after the map icon's shrink: it hides the select group, shows the unselected art, and
 * resets the icon to full scale at its select point.
 */
package aim;

import com.badlogic.gdx.utils.Align;

class MapTabRunnable implements Runnable {
    final MapTabAction tab;

    MapTabRunnable(MapTabAction tab) {this.tab = tab;}

    @Override
    public void run() {
        tab.mapSelectGroup.setVisible(false);
        tab.mapUnselect.setVisible(true);
        tab.mapSelect.setScale(1.0f);
        tab.mapSelect.setPosition(tab.selectPoint.x, tab.selectPoint.y, Align.center);
    }
}
