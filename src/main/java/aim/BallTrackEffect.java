/*
 * Adds to AimGuide a marker that follows the target ball, plus per-frame rules for when the aiming
 * guide is drawn. The marker's action places it each frame from GameState. Act decides whether the
 * guide is visible from the game phase and passes GameState's normal, reflection and offset
 * vectors to the guide's update methods. When StickEffectGroup raises GameState.isBonusBall, act
 * clears the flag and sets guideEnabled to false, and nothing here sets it back.
 */
package aim;

import app.pool.view.BallViewSystem;
import app.pool.view.GameState;
import app.pool.view.LevelController;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Align;
import com.garrevio.club.pool.component.PoolBall;
import com.badlogic.gdx.math.Vector2;

public class BallTrackEffect extends AimGuide {
    public BallTrackEffect(final LevelController stage) {
        super(stage);

        // Returning false keeps this action on the marker for good; the marker shows only in phase
        // DEAD or camera follow, with at least one ball pocketed.
        this.ballMarker.addAction(new Action() {
            Vector2 pos = new Vector2();

            @Override
            public boolean act(float delta) {
                GameState gs = GameState.instance;
                if(gs.phase == GameState.Phase.DEAD || gs.isCameraFollow){
                    if (gs.pocketedBalls.size > 0) {
                        ballMarker.setVisible(true);
                        pos.set(gs.targetBall.getComponent(PoolBall.class).getPosition());

                        // The ball position is in the ball view's local space, so it is lifted to
                        // stage space and then brought into this guide's space.
                        stage.world.getSystem(BallViewSystem.class).stage.localToStageCoordinates(pos);

                        stageToLocalCoordinates(pos);

                        ballMarker.setPosition(pos.x, pos.y, Align.center);
                    } else {
                        ballMarker.setVisible(false);
                    }
                }else{
                    ballMarker.setVisible(false);
                }
                return false;
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // While locked, nothing below runs, so a raised bonus flag waits until unlock.
        if (controller.isLocked()) {
            return;
        }
        if (GameState.instance.isBonusBall) {
            GameState.instance.isBonusBall = false;
            this.guideEnabled = false;
            setGuideActive(false);
            resetGuide();
        }

        if (this.guideEnabled) {
            if (GameState.instance.phase == GameState.Phase.IDLE
                    || (GameState.instance.phase == GameState.Phase.DEAD && GameState.instance.pocketedBalls.size > 0)) {
                // A recorded shot without spin hides the guide even in an aiming phase.
                if (GameState.instance.isRecorded && !GameState.instance.isSpinUsed) {
                    showGuide(false, 0);
                } else {
                    int count = GameState.instance.aimedBallNumber;
                    // Numbers from 9 up lose 8, so 9 becomes 1 and 12 becomes 4.
                    if (count >= 9) {
                        count -= 8;
                    }
                    showGuide(true, count);

                    updateAimLine(GameState.instance.normal, GameState.instance.reflection);

                    updateGhostBall(GameState.instance.reflection);

                    updateTargetLine(GameState.instance.normal, GameState.instance.reflection, GameState.instance.offset);

                    updateCueLine(GameState.instance.reflection, GameState.instance.offset);

                    updateReboundLine(GameState.instance.normal, GameState.instance.reflection, GameState.instance.offset);
                }
            } else {
                showGuide(false, 0);
            }
        }

        // Checked last, so dragging the cue ball hides the guide even when the branch above just
        // showed it.
        if (GameState.instance.isDraggingCueBall) {
            showGuide(false, 0);
        }
    }
}
