/*
 * Abstract game-scene base whose static create() factory always returns a new GameScreen2.
 */
package app.game;

public abstract class BaseGameScreen extends SceneBase {
    public static BaseGameScreen create() {
        return new GameScreen2();
    }
}
