/*
 * Abstract menu-scene base whose static create() factory always returns a new GameScreen3.
 */
package app.game;

public abstract class BaseMenuScreen extends SceneBase {
    public static BaseMenuScreen create() {
        return new GameScreen3();
    }
}
