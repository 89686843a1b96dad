package app.game;

/**
 * Small screen factory for bootstrapping gameplay.
 */
public abstract class BaseScreen extends SceneBase {

    /**
     * Factory returns a new PoolScreen typed as BaseScreen.
     */
    public static BaseScreen create() {
        return new PoolScreen();
    }
}
