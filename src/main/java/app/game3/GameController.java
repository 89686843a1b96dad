/*
 * Builds the Ashley Engine for this scene and drives it. Construction first adds four systems:
 * PoolPhysics, BallViewSystem, BallPositionSystem and ShotController. It then fills the board
 * through BoardBuilder and the shared GameState singleton, and finally creates the cue ball and
 * the ball click listeners. The owner calls update each frame to step every system.
 */
package app.game3;

import com.badlogic.ashley.core.Engine;

import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.math.Vector2;

import app.pool.view.BallPositionSystem;
import app.pool.view.BallViewSystem;
import app.pool.view.BoardBuilder;
import app.pool.view.BoardRenderer;
import app.pool.view.GameState;
import app.pool.view.PoolPhysics;

import app.level.CueBallState;

public class GameController {
    public final Engine engine = new Engine();
    private PoolPhysics world;
    private ShotController shotController;
    public BallViewSystem hud;

    public GameController(BoardRenderer boardRenderer, Group uiStage, Group black) {
        // createActors must run before initScene, because initScene passes shotController to
        // addBallClickListeners and that field is still null until createActors sets it.
        createActors(boardRenderer, uiStage, black);
        initScene();
        GameState.instance.isRecorded = true;
    }

    private void initScene() {
        BoardBuilder.addBlockers(engine, GameState.instance.shotMode, GameState.instance.sinkingBalls);
        BoardBuilder.addHoles(engine, GameState.instance.shotMode, GameState.instance.hitBalls);

        // cueBallStart must be set before createCueBall, which reads it.
        GameState.instance.cueBallStart.set(2354.0F, 537.0F);
        // The unit direction (-1, 0) is the vector that ShotController.shoot later scales by the
        // shot force, so the first shot heads toward negative x.
        GameState.instance.xAxis.set(-1.0F, 0.0F);
        // Adds a CueBallState at (530, 1235) to the shared shots list, which the click listeners
        // receive below.
        GameState.instance.shots.add(new CueBallState(new Vector2(530.0F, 1235.0F), 1));

        createCueBall();

        BoardBuilder.addBallClickListeners(engine, GameState.instance.pocketedBalls, GameState.instance.shots, shotController);
    }

    public void update(float delta) {
        engine.update(delta);
    }

    /**
     * ShotController looks up PoolPhysics through the engine, so world must be added to engine.
     */
    private void createActors(BoardRenderer boardRenderer, Group uiStage, Group black) {
        world = new PoolPhysics();
        hud = new BallViewSystem(boardRenderer, uiStage, black);
        shotController = new ShotController(this);
        BallPositionSystem sys = new BallPositionSystem();
        engine.addSystem(world);
        engine.addSystem(hud);
        engine.addSystem(sys);
        engine.addSystem(shotController);
    }

    public void createCueBall() {
        // The entity stored in targetBall is the one ShotController repositions, shoots and
        // measures aim from, so it must exist before the first engine update.
        GameState.instance.targetBall = BoardBuilder.createCueBall(engine, GameState.instance.cueBallStart);
    }

    public void onResume() {
    }

}
