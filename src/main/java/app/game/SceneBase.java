package app.game;

import app.stage.ScalingStage;

import com.badlogic.gdx.ScreenAdapter;

/**
 * A screen that owns one stage: show() builds it in the subclass, dispose() disposes it.
 */
public abstract class SceneBase extends ScreenAdapter {
    public ScalingStage stage;

    @Override
    public void dispose() {
        stage.dispose();
    }
}
