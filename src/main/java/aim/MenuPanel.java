/*
 * Base for menu panels, holding the open state flag; create builds a CountryMapView.
 */
package aim;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

public abstract class MenuPanel extends Group implements Disposable {

	public int state = 0;

	public static MenuPanel create(float offsetY) {
		return new CountryMapView(offsetY);
	}

}
