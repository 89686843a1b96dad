/*
 * Ends the event icon's shrink by swapping to the unselected art and resetting the icon to full
 * scale at its select point.
 */
package aim;

import com.badlogic.gdx.utils.Align;

class EventTabRunnable implements Runnable {
    final EventTabAction tab;

    EventTabRunnable(EventTabAction tab) {this.tab = tab;}

    @Override
    public void run() {
        tab.unselect.setVisible(true);
        tab.select.setVisible(false);
        tab.selectIcon.setScale(1.0f);
        tab.selectIcon.setPosition(tab.selectPoint.x, tab.selectPoint.y, Align.center);
    }
}
