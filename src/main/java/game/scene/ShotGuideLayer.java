/*
 * Updates the aiming aids of the AimGuide layer each frame from the shared GameState. It decides
 * whether the selected ball's route is blocked, swaps the hint actors between the normal and
 * blocked sets, and shows or hides the arrows, aim lines, ghost ball and related markers. A
 * per-frame action installed in the constructor separately keeps ballMarker positioned over the
 * target ball. The four aimHint fields record the superclass's initial hint actors so they can be
 * restored after a blocked set has been swapped in.
 */
package game.scene;

import aim.AimGuide;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.garrevio.club.pool.component.PoolBall;

import com.badlogic.gdx.math.Vector2;

import app.pool.view.BallViewSystem;
import app.pool.view.GameState;
import app.pool.view.LevelController;

public class ShotGuideLayer extends AimGuide {
    /**
     * Captured from the superclass fields at construction, before currentHint, currentHintAlt,
     * activeHint and activeHintAlt are reassigned by the swaps below.
     */
    private Actor aimHintDefault = currentHint;// 默认球杆射击提示
    private Actor aimHintDefaultAlt = currentHintAlt;//默认球杆射击提示2
    private Actor aimHintActive = activeHint;// 瞄准球杆射击提示
    private Actor aimHintActiveAlt = activeHintAlt;// 瞄准球杆射击提示2
    /**
     * Recomputed from scratch at the start of every unlocked act call.
     */
    boolean ballBlocked;// 球是否被阻挡

    public ShotGuideLayer(LevelController controller) {
        super(controller);

        //持续将标记定位到目标球
        ballMarker.addAction(new Action(){
            // Reused each frame instead of allocating a new Vector2.
            Vector2 point = new Vector2();
            @Override
            public boolean act(final float delta) {
                // Returns false on every frame, so this positioning action is never removed from
                // the marker.
                GameState gameState = GameState.instance;
                //死亡阶段、镜头跟随或调试时，有落袋球才显示标记
                if(gameState.phase == GameState.Phase.DEAD || gameState.isCameraFollow || gameState.isDebug){
                    // The marker shows only in the DEAD phase, during camera follow, or in debug
                    // mode, and then only when at least one ball has been pocketed.
                    if(gameState.pocketedBalls.size > 0){
                        // 更新组件位置
                        ballMarker.setVisible(true);

                        PoolBall m_Ball = gameState.targetBall.getComponent(PoolBall.class);
                        point.set(m_Ball.getPosition());

                        // Converts the target ball's position from the ball view system's stage
                        // actor into stage coordinates, then into this layer's local space.
                        controller.world.getSystem(BallViewSystem.class).stage.localToStageCoordinates(point);
                        stageToLocalCoordinates(point);
                        ballMarker.setPosition(point.x,point.y,1);
                    }else{
                        ballMarker.setVisible(false);
                    }
                }else{
                    ballMarker.setVisible(false);
                }
                return false;
            }
        });
    }

    /**
     * 根据球路阻挡情况切换瞄准提示的图集
     */
    private void selectHintSet(boolean blocked) {
        if( blocked) {
            // Both hint sets are hidden before the swap, so no actor from the previous set stays
            // on screen. When activeStyle is set, the blocked active variants are used instead.
            if(!currentHint.equals(blockedHint)) {
                currentHint.setVisible(false);
                currentHintAlt.setVisible(false);
                activeHintAlt.setVisible(false);
                activeHint.setVisible(false);
                if (activeStyle){
                    currentHint = blockedActiveHint;
                    currentHintAlt = blockedActiveHintAlt;
                }else{
                    currentHint = blockedHint;
                    currentHintAlt = blockedHintAlt;
                }

            }
        } else {
            if (!currentHint.equals(aimHintDefault)) {
                currentHint.setVisible(false);
                currentHintAlt.setVisible(false);
                activeHintAlt.setVisible(false);
                activeHint.setVisible(false);
                if (activeStyle){
                    currentHint = aimHintActive;
                    currentHintAlt = aimHintActiveAlt;
                }else{
                    currentHint = aimHintDefault;
                    currentHintAlt = aimHintDefaultAlt;
                }
            }
        }
    }

    /**
     * 根据阻挡状态控制方向提示的显示/隐藏
     */
    private void updateHintVisibility(boolean blocked,boolean showTarget) {
        // When blocked, the guide lines are hidden. When not blocked, the shadow balls are hidden
        // only if hideShadowBall is set.
        if (blocked) {
            // 阻挡时隐藏引导线
            guideLine.setVisible(false);
            guideLineAlt.setVisible(false);

        } else {
            // 未阻挡时按需隐藏影子球
            if (hideShadowBall) {
                if (shadowBall.isVisible()) {
                    shadowBall.setVisible(false);
                }
                if (shadowBallAlt.isVisible()) {
                    shadowBallAlt.setVisible(false);
                }
            }
        }
    }

    /**
     * 隐藏射击相关标记（影子球、虚线、方向指示器等）
     */
    private void hideShotMarkers(boolean blocked) {
        // Does nothing when not blocked; the update calls in act control these markers then.
        if (blocked) {
            ghostBall.setVisible(false);               // 隐藏影子球
            dashedLine.setVisible(false);               // 隐藏虚线
            predictBall.setVisible(false);           // 隐藏预测球动画
            directionBall.setVisible(false);          // 隐藏方向球动画
            this.targetMarker.setVisible(false);       // 关闭目标标记
            hitIndicator.setVisible(false);        // 隐藏击打指示球动画
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // While aiming is locked, all of the guide logic below is skipped and the hints keep their
        // last state.
        if(aimState.isLocked()) return;

        // ==================== 瞄准与制导阶段 ====================
        ballBlocked = false;
        GameState gameState = GameState.instance;

        // 更新球路阻挡判定（仅当启用阻挡判定时）
        if(gameState.blockCheckEnabled) {
            // ====== 阻挡判定逻辑开始 ======
            //判定是否存在堵塞的球，存在则标记为阻挡
            if(gameState.selectedBall != null) {
                com.badlogic.gdx.utils.ArrayMap collisionMap = gameState.collisionMap;
                // With one entry, the shot is blocked when the selected ball is not a key. With
                // more entries, selecting the eight ball is also blocked. For example, a map
                // holding only the eight ball allows it, while a map holding the eight ball and
                // one other ball blocks it.
                if(collisionMap.size == 1){
                    if(collisionMap.get(gameState.selectedBall) == null){
                        ballBlocked = true;
                    }
                }else{
                    // 选中8号球，或选中球不在碰撞表中时判定为阻挡
                    if(gameState.selectedBall.equals(gameState.eightBall) || collisionMap.get(gameState.selectedBall) == null){
                        ballBlocked = true;
                    }
                }
            }
            // ====== 阻挡判定逻辑结束 ======
        }

        // 额外回合：准备额外瞄准阶段
        if(gameState.isBonusBall){
            // One-shot setup for a bonus shot: it turns guideEnabled off, picks the blocked or
            // normal active hints, toggles the dashed line and refreshes the arrows.
            gameState.isBonusBall = false;
            // 重置额外瞄准标志
            guideEnabled = false;

            if(ballBlocked){
                activeHintAlt = blockedActiveHintAlt;
                activeHint = blockedActiveHint;

                applyBlockedStyle(ballBlocked);

                // 隐藏虚线
                dashedLine.setVisible(false);

            }else {
                activeHintAlt = aimHintActiveAlt;
                activeHint = aimHintActive;

                applyBlockedStyle(false);

                // 显示虚线
                dashedLine.setVisible(true);
            }

            //赋值箭头
            refreshArrows();

        }

        // 更新箭头可见性
        if (guideEnabled) {
            GameState.Phase phase = GameState.instance.phase;
            // For example, the aim shows in the IDLE phase when not recording, or in DEAD after a
            // pocket when recording with spin used.
            boolean targetDead = (phase == GameState.Phase.DEAD && gameState.pocketedBalls.size > 0);
            // Aiming shows in the idle phase, or in the dead phase once a ball is pocketed. While
            // recording it also needs isSpinUsed.
            boolean aimActive = (phase == GameState.Phase.IDLE || targetDead) && (!gameState.isRecorded || gameState.isSpinUsed);

            if (aimActive) {
                // 取当前进球数作为箭头样式，9及以上减8
                int acc = gameState.aimedBallNumber;
                // Values of 9 and above map down by 8. For example, 12 becomes 4 and 9 becomes 1,
                // while 8 stays 8.
                if (acc >= 9) {
                    acc -= 8;
                }

                // 选择提示图集
                selectHintSet(ballBlocked);

                // 显示箭头及其动画
                showArrows(true, acc);
                updateAimLine(gameState.normal, gameState.reflection);
                updateReflectionLine(gameState.reflection);
                updateShadowBall(gameState.normal,gameState.reflection,gameState.offset);
                updateOffsetLine(gameState.reflection,gameState.offset);
                updateDirectionBall(gameState.normal,gameState.reflection,gameState.offset);

                // 阻挡时隐藏多余标记
                hideShotMarkers(ballBlocked);

                //根据阻挡情况决定展示哪种方向图
                updateHintVisibility(ballBlocked,true);

            } else {
                // 隐藏箭头
                showArrows(false, 0);

                // 非瞄准阶段按阻挡状态隐藏提示
                updateHintVisibility(ballBlocked,false);
            }
        }

        // 该标志为真时隐藏箭头
        if (gameState.isDraggingCueBall) {
            // Checked last, so dragging the cue ball hides the arrows even if the block above
            // showed them in the same frame.
            showArrows(false, 0);
        }
    }
}
