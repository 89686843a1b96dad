/*
 * An engine system that, on each update, handles flags set in GameState, fires shots and ends the
 * tutorial. A cue-ball move request and a cue-ball-pocketed flag are each handled once and then
 * cleared. When a shot is in the SHOOTING phase and PoolPhysics reports that no balls are moving,
 * it switches to the level screen once. shoot turns the shared xAxis direction into velocity, roll
 * velocity and spin on the target ball. aimAt points xAxis from the target ball toward a chosen
 * ball.
 */
package app.game3;

import com.badlogic.ashley.core.EntitySystem;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.garrevio.club.pool.PhysicsConfig;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.component.BallComponent;

import com.badlogic.gdx.math.Vector2;

import app.config.ScreenConfig;
import app.game.Overlays;
import app.game.PagedSceneBase;
import app.game2.LevelProgress;
import app.game2.ProgressStats;
import app.pool.view.BallUtils;
import app.pool.view.GameState;
import app.pool.view.PoolPhysics;

import com.badlogic.ashley.core.Entity;

public class ShotController extends EntitySystem {

    GameController screen;

    public ShotController(GameController screen) {
        this.screen = screen;
        try {
            // Both values start at 8. If either setter throws, both are set to 9999 instead.
            GameState.instance.setCurrentSpeed(8);
            GameState.instance.setShotCount(8);
        } catch (Exception exception) {
            GameState.instance.setCurrentSpeed(9999);
            GameState.instance.setShotCount(9999);
        }
    }

    int cooldown = 0;

    private boolean tutorialEnding = false;

    private boolean isStopped() {
        // getEngine is null until this system has been added to an engine, and PoolPhysics must be
        // in that same engine. Both hold only after GameController.createActors has run.
        return !this.getEngine().getSystem(PoolPhysics.class).ballsMoving;
    }

    @Override
    public void update(float deltaTime) {

        // This is a one-shot request. It moves the target ball's actor and physics transform to
        // cueBallPlacement, then clears the flag so it runs once.
        if (GameState.instance.cueBallMoveRequested) {
            Actor targetActor = GameState.instance.targetBall.getComponent(BallComponent.class).actor;
            Vector2 targetPos = GameState.instance.cueBallPlacement;
            targetActor.setPosition(targetPos.x, targetPos.y, Align.center);

            BallUtils.setBallTransform(GameState.instance.targetBall, GameState.instance.cueBallPlacement);

            GameState.instance.cueBallMoveRequested = false;
        }

        if (GameState.instance.cueBallPocketed) {
            // The flag is cleared before shoot runs, so the re-shot fires a single time even if
            // shoot returns early.
            GameState.instance.cueBallPocketed = false;
            shoot(GameState.instance.aimAngle, GameState.instance.lastPosition.x, GameState.instance.lastPosition.y);
        }

        if (!tutorialEnding && GameState.instance.phase == GameState.Phase.SHOOTING && isStopped()) {
            // This flag is set before the transition starts, so later frames, in which the balls
            // are still stopped, do not queue a second transition or overlay.
            tutorialEnding = true;
            ProgressStats.instance.markBallInTutorial();
            PoolGame.getInstance().levelIndex = 0;
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    PoolGame.getInstance().levelIndex = 0;
                    PoolGame.getInstance().scoreStage = Gdx.files.internal(PoolGame.getInstance().levelsDir + LevelProgress.instance.levelNames.get(0));
                    LevelProgress.instance.setUnlockedCount(1);
                    PoolGame.getInstance().setScreen(PagedSceneBase.createWithFlag(true));
                }
            };

             // At quality level 1 or lower the screen changes right away. Otherwise run is handed
             // to a full-stage fade-in overlay instead of being called here.
             if (ScreenConfig.qualityLevel <= 1) run.run();
            else {
                Stage stage = screen.hud.stage.getStage();
                stage.addActor(Overlays.createFadeInOverlay(stage.getWidth(), stage.getHeight(), run));
            }

        }
    }

    public void onContactBegin(Entity e1, Entity e2) {
    }

    public void onContactEnd(Entity e1, Entity e2) {
    }

    public void shoot(float powerRatio, float ballRolling, float angle) {
        // wasHit is reset before the phase check, so a call that is rejected below still clears
        // it.
        GameState.instance.wasHit = false;
        if (GameState.instance.phase != GameState.Phase.IDLE && GameState.instance.phase != GameState.Phase.DEAD)
            return;
        PhysicsConfig.selectByPower(7000.0F);
        // After selecting the power profile for 7000, the ratio is scaled into an absolute force
        // by that profile's maxForce.
        powerRatio *= PhysicsConfig.selectParams(true).maxForce;

        // This scales the shared xAxis in place, so its length becomes the force. aimAt normalizes
        // it again before the next aimed shot.
        GameState.instance.xAxis.scl(powerRatio);
        Vector2 roll = new Vector2(GameState.instance.xAxis);
        // The roll direction is a copy of the shot direction rotated by -angle degrees, which
        // libGDX Vector2.rotate takes in degrees.
        roll.rotate(-angle);
        BallUtils.setBallVelocity(GameState.instance.targetBall, GameState.instance.xAxis);
        BallUtils.setBallRollVelocity(GameState.instance.targetBall, roll);
        ballRolling = -ballRolling;

        // Spin is the negated ballRolling times the force, divided by 47.15. For example, a force
        // of 100 with ballRolling 0.3 gives -30 / 47.15 ≈ -0.636.
        BallUtils.setBallRoll(GameState.instance.targetBall, ballRolling * powerRatio / 47.15F);

        GameState.instance.phase = GameState.Phase.SHOOTING;
        // Setting ballsMoving here keeps isStopped false from the very next update, so the
        // tutorial ending cannot fire before physics has run the shot.
        this.getEngine().getSystem(PoolPhysics.class).ballsMoving = true;
        cooldown = 0;
    }

    public void aimAt(Entity targetBall) {
        // Sets xAxis to the unit vector from the target ball toward the chosen ball. If the two
        // positions match, libGDX nor leaves the zero vector unchanged, and the next shot then
        // gets zero velocity.
        GameState.instance.xAxis.set(BallUtils.getBallPosition(targetBall).sub(BallUtils.getBallPosition(GameState.instance.targetBall))).nor();
        GameState.instance.isRecorded = true;
    }


}
