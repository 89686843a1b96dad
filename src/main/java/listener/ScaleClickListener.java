package listener;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * A click listener whose click makes its target give a short squeeze about its centre: down to
 * pressedScale of its scale and back (0.1 s). Subclasses call super.clicked for that feedback and
 * can read how long the finger was held.
 */
public class ScaleClickListener extends ClickListener {
    private static final float SQUEEZE_TIME = 0.05f;

    /**
     * Milliseconds from touch down to touch up of the press that ends in clicked.
     */
    protected long pressTime;

    private final Actor target;
    private final float pressedScale;
    private long touchDownTime;

    public ScaleClickListener(Actor target, float pressedScale) {
        this.target = target;
        this.pressedScale = pressedScale;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (!super.touchDown(event, x, y, pointer, button)) return false;
        touchDownTime = TimeUtils.millis();
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (pointer == getPressedPointer()) {
            pressTime = TimeUtils.millis() - touchDownTime;
        }
        super.touchUp(event, x, y, pointer, button);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Relative steps, so overlapping squeezes always end at the scale they started from.
        float dx = target.getScaleX() * (pressedScale - 1);
        float dy = target.getScaleY() * (pressedScale - 1);
        target.setOrigin(Align.center);
        target.addAction(Actions.sequence(Actions.scaleBy(dx, dy, SQUEEZE_TIME), Actions.scaleBy(-dx, -dy, SQUEEZE_TIME)));
    }
}
