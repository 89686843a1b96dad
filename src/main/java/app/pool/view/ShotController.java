/*
 * Runs each pool shot from strike to settlement as an Ashley EntitySystem, keeping nearly all
 * shared state in the GameState.instance singleton. shootCue turns the xAxis aim direction and a
 * power value into velocity and spin on GameState.instance.targetBall, sets phase SHOOTING and
 * marks PoolPhysics as moving. update() then checks each frame whether isCueIdle sees the balls
 * stopped, and settles the shot with finishGeneralShot, finishScoreShot or finishSelectHitShot
 * according to the mode. The public hooks recordPocket, awardHoleScore, fadeOutBall and
 * onItemDropped each take a ball and a hole, and they fill the counters that settlement reads:
 * pocketCount, pottedThisShot, the combo state, the hole scores and the held item. Settlement then
 * adjusts currentSpeed, the scores and the phase. It either ends the game, wins through
 * triggerWin, or re-aims with aimAtTarget and notifies the ShotListener, whose aim ranking traces
 * lines with PoolCollisionSolver.computeCueBounce.
 */
package app.pool.view;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;

import actors.BallGhost;
import audio.AudioManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.garrevio.club.pool.PhysicsConfig;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.club.pool.component.ActorComponent;
import com.garrevio.club.pool.component.BallComponent;
import com.garrevio.club.pool.component.ItemComponent;
import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.club.pool.component.PoolBlocker;
import com.garrevio.club.pool.component.PoolHole;
import com.garrevio.utils.spine.SkeletonActor2;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.ProgressStats;
import app.game2.SoundPaths;
import display.ScreenMetrics;
import display.SpineContext;
import app.level.CueBallState;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

import java.util.Objects;
import java.util.Random;

/**
 * 击球流程系统：球停止后结算，并为下一杆瞄准
 */
public class ShotController extends EntitySystem {
    /**
     * Hole picked by aimAtTarget for the suggested shot. aimAtTarget sets it back to null before
     * each search, and onItemDropped compares a dropped ball's hole against it to decide whether
     * the aim item goes.
     */
    public Entity targetHole = null;
    /**
     * Counts the balls other than GameState.instance.targetBall that recordPocket has counted
     * since the last shootCue, which resets it to 0. Every finish method treats a value of 0 or
     * less as a shot that potted nothing.
     */
    int pocketCount = 0;
    /**
     * Ball picked by aimAtTarget. It is separate from GameState.instance.targetBall, which is the
     * ball that shootCue sets moving and that the aim lines start from.
     */
    Entity targetBall = null;
    private boolean firstFrame = true;
    /**
     * Stays true until the first finishScoreShot call that reaches its isEnabled block. While it
     * is true, a pot does not set isOver, so the first scoring turn cannot end play that way.
     */
    private boolean firstTurn = true;
    LevelController levelController;
    private ShotListener listener;

    /**
     * Seeds currentSpeed and shotCount from the mode: 8 for GENERAL and 1 for SCORE and SELECTHIT,
     * with any other mode left untouched. If anything in the try block throws, both values fall
     * back to 10.
     */
    public ShotController(LevelController levelController, ShotListener shotListener) {
        this.levelController = levelController;
        this.listener = shotListener;
        try {
            if (GameState.instance.mode == GameState.Mode.GENERAL) {
                GameState.instance.setCurrentSpeed(8);
                GameState.instance.setShotCount(8);
            } else if (GameState.instance.mode == GameState.Mode.SCORE || GameState.instance.mode == GameState.Mode.SELECTHIT) {
                GameState.instance.setCurrentSpeed(1);
                GameState.instance.setShotCount(1);
            }
        } catch (Exception ex) {
            GameState.instance.setCurrentSpeed(10);
            GameState.instance.setShotCount(10);
        }
    }

    /**
     * 通用模式，投篮过程完成
     */
    private void finishGeneralShot() {
        // returnFlag stays true unless the calibrating branch below hands a next ball to
        // setBallPaths. Only a true value lets the empty-table path at the end call retireHeldItem
        // and triggerWin.
        boolean returnFlag = true;
        // recordPocket sets isCalibrating when a ball drops into the hole of a type 1 held item,
        // and this branch consumes it exactly once per settlement.
        if (GameState.instance.isCalibrating){
            GameState.instance.isCalibrating = false;
            // availableBalls is pocketedBalls without the entries whose PoolBall.inHole is set,
            // and removal compares by identity. Only its size is read, to spot that just one ball
            // is still available.
            Array<Entity> availableBalls = new Array<>(GameState.instance.pocketedBalls);
            for (Entity entity : GameState.instance.pocketedBalls) {
                if (entity.getComponent(PoolBall.class).inHole != null) {
                    availableBalls.removeValue(entity, true);
                }
            }

            // pickNextBall reads pocketedBalls and the cue position, so it runs before nextBall is
            // removed from the list.
            Entity nextBall = pickNextBall();
            if (nextBall != null) {
                // When nextBall is the only available ball, the phase moves to PREWIN. The later
                // branches only move a SHOOTING phase to IDLE, so PREWIN survives them unless slow
                // motion or a game-over overwrites it.
                if (availableBalls.size == 1) {
                    GameState.instance.phase = GameState.Phase.PREWIN;
                }
                GameState.instance.scoreMultiplier++;
                // nextBall leaves pocketedBalls and is animated by flyToBalls with itemPosition.
                // The held item entity is destroyed along with it.
                GameState.instance.pocketedBalls.removeValue(nextBall, true);
                Vector2[] pts = new Vector2[]{GameState.instance.itemPosition};
                Array<Vector2> hitDirections = new Array<>(pts);
                Vector2[] pts1 = new Vector2[]{nextBall.getComponent(PoolBall.class).getPosition()};
                Array<Vector2> points = new Array<>(pts1);
                Entity[] entities = new Entity[]{nextBall};
                Array<Entity> pocketedBalls = new Array<>(entities);
                // setBallPaths receives three parallel one-element arrays: a start at
                // itemPosition, an end at nextBall's current position, and nextBall itself.
                levelController.setBallPaths(hitDirections, points, pocketedBalls);

                if (GameState.instance.hitBall != null) {
                    getEngine().removeEntity(GameState.instance.hitBall);
                }

                GameState.instance.hitBall = null;
                // Clearing returnFlag keeps this settlement from winning even when removing
                // nextBall left pocketedBalls empty.
                returnFlag = false;
            }
        }

        // A slow-motion settlement costs 2 from currentSpeed and shotCount whether or not anything
        // was potted. It also resets the combo and gameScore and sets isPractice. For example,
        // currentSpeed 3 drops to 1, while 1 drops to -1 and is then clamped below.
        if (GameState.instance.isSlowMotion) {
            if (GameState.instance.pocketedBalls.size > 0) {
                // With balls still on the list, planShot runs and the phase becomes DEAD. shootCue
                // accepts DEAD as well as IDLE, so the next shot can still be fired.
                getEngine().getSystem(PoolPhysics.class).planShot();
                GameState.instance.phase = GameState.Phase.DEAD;
            }

            // frameCounter goes up once per slow-motion settlement. The SCORE and SELECTHIT
            // settlement paths increment it the same way.
            GameState.instance.frameCounter++;
            GameState.instance.isSlowMotion = false;
            GameState.instance.isPractice = true;
            GameState.instance.setCurrentSpeed(GameState.instance.currentSpeed - 2);
            GameState.instance.setShotCount(GameState.instance.shotCount - 2);
            flagRefresh();
            // A value at or below 0 is clamped to 0 and sets cueBallPocketed. The next update()
            // then fires shootCue using aimAngle, which isCueIdle has already set to 0.
            if (GameState.instance.currentSpeed <= 0) {
                GameState.instance.setCurrentSpeed(0);
                GameState.instance.setShotCount(0);
                GameState.instance.cueBallPocketed = true;
            }
            // Steps the combo state down: 201 becomes 3, while 2 and 3 both become 1. advanceCombo
            // later walks it back up. spinLevel is zeroed in every case, including the line after
            // the chain.
            if (GameState.instance.speedScale == 201) {
                GameState.instance.speedScale = 3;
                GameState.instance.spinLevel = 0;
            } else if (GameState.instance.speedScale == 2) {
                GameState.instance.speedScale = 1;
                GameState.instance.spinLevel = 0;
            } else if (GameState.instance.speedScale == 3) {
                GameState.instance.speedScale = 1;
                GameState.instance.spinLevel = 0;
            }
            GameState.instance.spinLevel = 0;
            GameState.instance.gameScore = 0;
            GameState.instance.isSoundEnabled = false;
        } else {
            // A miss here sets phase IDLE and costs 1 from currentSpeed and shotCount, and it also
            // drops the combo and gameScore. A pot leaves currentSpeed alone and adds 1 to
            // gameScore instead.
            if (pocketCount <= 0) {
                GameState.instance.phase = GameState.Phase.IDLE;
                GameState.instance.setCurrentSpeed(GameState.instance.currentSpeed - 1);
                GameState.instance.setShotCount(GameState.instance.shotCount - 1);
                flagRefresh();
                if (GameState.instance.speedScale == 201) {
                    GameState.instance.speedScale = 3;
                    GameState.instance.spinLevel = 0;
                } else if (GameState.instance.speedScale == 2) {
                    GameState.instance.speedScale = 1;
                    GameState.instance.spinLevel = 0;
                } else if (GameState.instance.speedScale == 3) {
                    GameState.instance.speedScale = 1;
                    GameState.instance.spinLevel = 0;
                }
                GameState.instance.gameScore = 0;

                GameState.instance.isSoundEnabled = false;
            } else {
                // Only a SHOOTING phase is moved to IDLE, so a PREWIN set by the calibrating
                // branch above is kept.
                if (GameState.instance.phase == GameState.Phase.SHOOTING) {
                    GameState.instance.phase = GameState.Phase.IDLE;
                }
                GameState.instance.gameScore++;
            }
        }

        // foulCount counts every settlement with no recorded pot, slow-motion ones included.
        if (pocketCount <= 0) {
            GameState.instance.foulCount++;
        }

        GameState.instance.bestScore = Math.max(GameState.instance.gameScore, GameState.instance.bestScore);

        // scoreBuffer grows by one entry per settled shot: the first scoreHistory entry for this
        // shot, or 0 when there is none. scoreHistory is cleared right after, so it only ever
        // holds the current shot's values.
        if (GameState.instance.scoreHistory.size > 0) {
            GameState.instance.scoreBuffer.add(GameState.instance.scoreHistory.get(0));
        } else {
            GameState.instance.scoreBuffer.add(0);
        }
        GameState.instance.scoreHistory.clear();


        // The checks run in a fixed order. Running out of currentSpeed ends the game with DIE, but
        // only when the game is a PoolGame and otherwise nothing happens here. With balls left the
        // method re-aims and ends the turn. An empty table wins only if returnFlag is still true.
        if (GameState.instance.currentSpeed <= 0) {
            if (PoolGameBase.getGame() instanceof PoolGame) {
                LevelController.instance.clearEffects();
                GameState.instance.isWinning = true;
                GameState.instance.phase = GameState.Phase.DIE;
                removeHeldItem();
            }
        } else if (GameState.instance.pocketedBalls.size > 0) {
            // aimAtTarget picks the next ball and hole and writes xAxis first, and only then is
            // the aim item removed.
            aimAtTarget();
            removeAimItem();
            // A PoolGame always gets onTurnEnd, while any other game gets it only when
            // notifyTurnEnd is set. listener is null-checked on both paths.
            if (PoolGameBase.getGame() instanceof PoolGame) {
                if (null != listener) {
                    listener.onTurnEnd();
                }
            } else {
                if (PoolGameBase.getGame().notifyTurnEnd) {
                    if (null != listener) {
                        listener.onTurnEnd();
                    }
                }
            }

            // lastPosition becomes (0, 0). update() passes its x and y to shootCue as spin, so the
            // next shot starts with no spin unless lastPosition is set again.
            GameState.instance.lastPosition.set(0, 0);
            GameState.instance.isRecorded = true;
        } else {
            if (returnFlag) {
                // The held item is retired, with its removal animation set up, before triggerWin
                // clears effects and notifies the listener.
                retireHeldItem();
                triggerWin();
            }
        }
    }

    /**
     * 得分模式，击球过程完成
     */
    private void finishScoreShot() {
        // Follows finishGeneralShot, with three differences. All settlement is gated on isEnabled.
        // A win needs totalTicks to reach tableLength. An empty table before that ends in DIE
        // rather than a win.
        boolean returnFlag = true;
        if (GameState.instance.isCalibrating) {
            GameState.instance.isCalibrating = false;

            Array<Entity> availableBalls = new Array<>(GameState.instance.pocketedBalls);
            for (Entity entity : GameState.instance.pocketedBalls) {
                if (entity.getComponent(PoolBall.class).inHole != null) {
                    availableBalls.removeValue(entity, true);
                }
            }

            Entity nextBall = pickNextBall();
            // cueBall is set to the picked ball, or to null when pickNextBall finds none, and this
            // happens before the null check.
            GameState.instance.cueBall = nextBall;
            if (nextBall != null) {
                // Only isRotating is set here; it is turned into the PREWIN phase further down,
                // once isEnabled is true.
                if (availableBalls.size == 1) {
                    GameState.instance.isRotating = true;
                }
                GameState.instance.scoreMultiplier++;
                GameState.instance.pocketedBalls.removeValue(nextBall, true);
                Vector2[] pts = new Vector2[]{GameState.instance.itemPosition};
                Array<Vector2> hitDirections = new Array<>(pts);
                Vector2[] pts1 = new Vector2[]{nextBall.getComponent(PoolBall.class).getPosition()};
                Array<Vector2> points = new Array<>(pts1);
                Entity[] entities = new Entity[]{nextBall};
                Array<Entity> pocketedBalls = new Array<>(entities);
                levelController.setBallPaths(hitDirections, points, pocketedBalls);

                if (GameState.instance.hitBall != null) {
                    getEngine().removeEntity(GameState.instance.hitBall);
                }

                GameState.instance.hitBall = null;
                returnFlag = false;
            } else {
                // When no next ball exists, replayIndex drops by one. recordPocket raises it for
                // type 1 items in SCORE mode. When it reaches 0, for example by going from 1 to 0,
                // isEnabled turns on.
                GameState.instance.replayIndex--;
                if (GameState.instance.replayIndex == 0) {
                    GameState.instance.isEnabled = true;
                }
            }
        }

        // Nothing below runs while isEnabled is false. That includes the combo reset, the scoring,
        // the end-of-turn checks and the firstTurn bookkeeping.
        if (GameState.instance.isEnabled) {

            if (GameState.instance.isRotating) {
                GameState.instance.phase = GameState.Phase.PREWIN;
            }

            if (GameState.instance.isSlowMotion) {
                // planShot and the DEAD phase apply only while totalTicks is below tableLength and
                // balls remain on the list.
                if (GameState.instance.tableLength > GameState.instance.totalTicks) {
                    if (GameState.instance.pocketedBalls.size > 0) {
                        getEngine().getSystem(PoolPhysics.class).planShot();
                        GameState.instance.phase = GameState.Phase.DEAD;
                    }
                }
                GameState.instance.frameCounter++;
                GameState.instance.isSlowMotion = false;
                GameState.instance.isPractice = true;
                GameState.instance.setCurrentSpeed(GameState.instance.currentSpeed - 2);
                GameState.instance.setShotCount(GameState.instance.shotCount - 2);
                flagRefresh();
                // isGameStarted needs spinLevel 3 or more, an aimedHole, balls left and no pot
                // this shot. It is checked before spinLevel is zeroed below.
                if (GameState.instance.spinLevel >= 3 && GameState.instance.aimedHole != null && GameState.instance.pocketedBalls.size > 0 && pocketCount <= 0) {
                    GameState.instance.isGameStarted = true;
                }

                // A pot in slow motion after the first turn sets isOver, just as a normal pot does
                // in the else branch.
                if (pocketCount > 0 && !firstTurn) {
                    GameState.instance.isOver = true;
                }
                // awardHoleScore adds 10 per sideCount, capped at 50. Zeroing it here and on a
                // miss means only consecutive potting settlements build that bonus.
                GameState.instance.sideCount = 0;
                if (GameState.instance.currentSpeed <= 0) {
                    GameState.instance.setCurrentSpeed(0);
                    GameState.instance.setShotCount(0);
                    GameState.instance.cueBallPocketed = true;
                }

                // This is the same combo step-down as in finishGeneralShot, with the 2 and 3 cases
                // folded into one test.
                if (GameState.instance.speedScale == 201) {
                    GameState.instance.speedScale = 3;
                    GameState.instance.spinLevel = 0;
                } else if (GameState.instance.speedScale == 2 || GameState.instance.speedScale == 3) {
                    GameState.instance.speedScale = 1;
                    GameState.instance.spinLevel = 0;
                }
                GameState.instance.spinLevel = 0;
                GameState.instance.gameScore = 0;
                GameState.instance.isSoundEnabled = false;
            } else {
                if (pocketCount <= 0) {
                    GameState.instance.phase = GameState.Phase.IDLE;
                    GameState.instance.setCurrentSpeed(GameState.instance.currentSpeed - 1);
                    GameState.instance.setShotCount(GameState.instance.shotCount - 1);
                    flagRefresh();
                    // This branch already has pocketCount at 0, so the isGameStarted test leaves
                    // out the pot check that the slow-motion path needs. spinLevel is read before
                    // the step-down below can zero it.
                    if (GameState.instance.spinLevel >= 3 && GameState.instance.aimedHole != null && GameState.instance.pocketedBalls.size > 0) {
                        GameState.instance.isGameStarted = true;
                    }

                    GameState.instance.sideCount = 0;
                    if (GameState.instance.speedScale == 201) {
                        GameState.instance.speedScale = 3;
                        GameState.instance.spinLevel = 0;
                    } else if (GameState.instance.speedScale == 2 || GameState.instance.speedScale == 3) {
                        GameState.instance.speedScale = 1;
                        GameState.instance.spinLevel = 0;
                    }

                    GameState.instance.gameScore = 0;
                    GameState.instance.isSoundEnabled = false;
                } else {
                    if (GameState.instance.phase == GameState.Phase.SHOOTING) {
                        GameState.instance.phase = GameState.Phase.IDLE;
                    }
                    GameState.instance.gameScore++;
                    // sideCount rises once per potting settlement, whatever the number of balls,
                    // and feeds the side bonus in awardHoleScore.
                    GameState.instance.sideCount++;

                    if (!firstTurn) {
                        GameState.instance.isOver = true;
                    }

                }
            }

            // foulCount, bestScore and the scoreBuffer/scoreHistory handoff work exactly as in
            // finishGeneralShot.
            if (pocketCount <= 0) {
                GameState.instance.foulCount++;
            }

            GameState.instance.bestScore = Math.max(GameState.instance.gameScore, GameState.instance.bestScore);
            if (GameState.instance.scoreHistory.size > 0) {
                GameState.instance.scoreBuffer.add(GameState.instance.scoreHistory.get(0));
            } else {
                GameState.instance.scoreBuffer.add(0);
            }
            GameState.instance.scoreHistory.clear();


            // The order matters. Running out of currentSpeed is checked first. Next comes
            // totalTicks reaching tableLength, which wins unless the calibrating branch moved a
            // ball. Then the method re-aims while balls remain. Otherwise, with no balls left
            // before the limit, a PoolGame ends in DIE.
            if (GameState.instance.currentSpeed <= 0) {
                if (PoolGameBase.getGame() instanceof PoolGame) {
                    LevelController.instance.clearEffects();
                    GameState.instance.isWinning = true;
                    GameState.instance.phase = GameState.Phase.DIE;
                    removeHeldItem();
                }
            } else if (GameState.instance.totalTicks >= GameState.instance.tableLength) {
                if (returnFlag) {
                    retireHeldItem();
                    // The phase is set to WIN before triggerWin, which then skips its own phase
                    // change.
                    GameState.instance.phase = GameState.Phase.WIN;
                    triggerWin();
                }
            } else if (GameState.instance.pocketedBalls.size > 0) {
                aimAtTarget();
                removeAimItem();
                if (PoolGameBase.getGame() instanceof PoolGame) {
                    if (null != listener) {
                        listener.onTurnEnd();
                    }
                } else {
                    if (PoolGameBase.getGame().notifyTurnEnd) {
                        if (null != listener) {
                            listener.onTurnEnd();
                        }
                    }
                }
            } else {
                if (PoolGameBase.getGame() instanceof PoolGame) {
                    LevelController.instance.clearEffects();
                    GameState.instance.isWinning = true;
                    GameState.instance.phase = GameState.Phase.DIE;
                    removeHeldItem();
                }
            }

            // Unlike GENERAL mode, lastPosition and isRecorded are reset on every path of this
            // block. clearBlockers also empties the per-shot caches and bounceCount that
            // awardHoleScore reads.
            GameState.instance.lastPosition.set(0, 0);
            GameState.instance.isRecorded = true;
            clearBlockers();
            GameState.instance.isTrial = true;

            // On the first settled turn, turnIndex records the current totalTicks and isLeftHanded
            // is set. After this, pots set isOver.
            if (firstTurn) {
                firstTurn = false;
                GameState.instance.isLeftHanded = true;
                GameState.instance.turnIndex = GameState.instance.totalTicks;

            }
        }
    }

    /**
     * 选球模式，击球过程完成
     */
    private void finishSelectHitShot() {
        // firstHitBall is read here because update() nulls it right after the finish method
        // returns.
        Entity ball = GameState.instance.firstHitBall;
        // scoreBuffer only grows while it has 3 entries or fewer, so this mode stops adding at 4
        // entries. Each entry is the ballchoose of the first ball hit, or 0.
        if (GameState.instance.scoreBuffer.size <= 3) {
            if (ball != null) {
                GameState.instance.scoreBuffer.add(ball.getComponent(PoolBall.class).ballchoose);
            } else {
                GameState.instance.scoreBuffer.add(0);
            }
        }

        if (pocketCount <= 0) {
            GameState.instance.foulCount++;
        }

        boolean isGameOver = false;

        // A slow-motion settlement always ends the game in this mode, whatever was potted.
        if (GameState.instance.isSlowMotion) {
            GameState.instance.isSlowMotion = false;
            GameState.instance.frameCounter++;
            isGameOver = true;
        } else {
            if (pocketCount > 0) {
                boolean playerLoose = false;
                boolean isEightBallPocketed = false;
                Entity lastBall = GameState.instance.eightBall;
                // The loop goes over pottedThisShot and skips balls without a collisionMap entry.
                // A one-entry collisionMap, or a listed ball other than eightBall, sets both
                // flags. Reaching eightBall clears playerLoose and stops the loop. For example,
                // with 2 entries, potting only ball 3 leaves playerLoose true, so isGameOver is
                // false. Potting ball 3 and then eightBall gives isGameOver true.
                for (Entity entity : GameState.instance.pottedThisShot) {
                    if (GameState.instance.collisionMap.get(entity) == null) {
                        continue;
                    }
                    if (GameState.instance.collisionMap.size == 1) {
                        isEightBallPocketed = true;
                        playerLoose = true;
                        break;
                    }
                    if (!entity.equals(lastBall)) {
                        isEightBallPocketed = true;
                        playerLoose = true;
                        continue;
                    }
                    if (com.garrevio.club.pool.PoolGame.getInstance() != null) {
                        GameState.instance.lastFrame++;
                    }
                    playerLoose = false;
                    break;
                }

                isGameOver = !playerLoose;

                // In a PoolGame, an extra foul is counted when no potted ball with a collisionMap
                // entry set isEightBallPocketed.
                if (com.garrevio.club.pool.PoolGame.getInstance() != null && !isEightBallPocketed) {
                    GameState.instance.foulCount++;
                }

                // The ternary binds looser than ||, so with more than one collisionMap entry the
                // test is ball.equals(lastBall) || collisionMap.get(ball) == null, and with
                // exactly one entry it is !ball.equals(lastBall). ball is dereferenced on both
                // sides, so firstHitBall (the first ball hit) must be set whenever playerLoose is true.
                if (playerLoose && (GameState.instance.collisionMap.size == 1 ? !ball.equals(lastBall) : ball.equals(lastBall) || GameState.instance.collisionMap.get(ball) == null)) {
                    isGameOver = true;
                }
            } else {
                //always game over if did not pocket any balls...
                isGameOver = true;
            }
        }

        // When isStepping is set, isSimulating turns on, and a PoolGame also logs its
        // selectHitLevel and resets the turn. Without stepping, a PoolGame clears effects and sets
        // isWinning, while other games set isSimulating. The phase becomes DIE in every case.
        if (isGameOver) {
            if (GameState.instance.isStepping) {
                GameState.instance.isSimulating = true;

                if (com.garrevio.club.pool.PoolGame.getInstance() != null) {
                    System.currentTimeMillis();
                    ProgressStats.instance.logSelectHit(com.garrevio.club.pool.PoolGame.getInstance().selectHitLevel);
                    GameState.instance.resetTurn();
                }
            } else {
                if (PoolGameBase.getGame() instanceof PoolGame) {
                    LevelController.instance.clearEffects();
                    GameState.instance.isWinning = true;
                } else {
                    GameState.instance.isSimulating = true;
                }
            }
            GameState.instance.phase = GameState.Phase.DIE;
        } else {
            // On the continue path, each ball potted this shot leaves pocketedBalls. When its
            // copyBall ghost exists, the ghost leaves collisions and the ball's collisionMap key
            // is removed.
            for (Entity ent : GameState.instance.pottedThisShot) {
                PoolBall ball1 = ent.getComponent(PoolBall.class);
                GameState.instance.pocketedBalls.removeValue(ent, true);
                BallGhost actor = ball1.copyBall;

                if (actor != null) {
                    GameState.instance.collisions.removeValue(actor, true);
                    GameState.instance.collisionMap.removeKey(ent);
                }
            }
            // The remaining ghosts refresh and the remaining balls run savePre, once the potted
            // ones have been taken out of both lists.
            for (BallGhost actor : GameState.instance.collisions) {
                actor.refresh();
            }
            for (Entity ent : GameState.instance.pocketedBalls) {
                ent.getComponent(PoolBall.class).savePre();
            }

            // currentShot stores the cue ball's position and ballchoose, plus a new Quaternion built
            // from quat's four components.
            PoolBall ball1 = GameState.instance.targetBall.getComponent(PoolBall.class);
            Quaternion q = ball1.quat;
            Quaternion quat = new Quaternion(q.x, q.y, q.z, q.w);
            CueBallState state = new CueBallState(new Vector2(ball1.x, ball1.y), ball1.ballchoose, false, quat);
            GameState.instance.currentShot = state;

            // An empty collisionMap in SELECTHIT mode is the win. Otherwise play continues:
            // SHOOTING becomes IDLE, stepping turns off, and aimAtTarget sets a new aim.
            if (GameState.instance.collisionMap.size <= 0 && GameState.instance.mode == GameState.Mode.SELECTHIT) {
                triggerWin();
            } else {

                if (GameState.instance.phase == GameState.Phase.SHOOTING) {
                    GameState.instance.phase = GameState.Phase.IDLE;
                }
                if (GameState.instance.isStepping) {
                    GameState.instance.isStepping = false;
                }
                aimAtTarget();

                GameState.instance.lastPosition.set(0, 0);
                GameState.instance.isRecorded = true;
            }
        }
    }

    /**
     * 球是否都已停止
     */
    private boolean isCueIdle() {
        // This returns false while balls move. Once idle it also zeroes aimAngle, which update() passes
        // to shootCue as power.
        PoolPhysics system = getEngine().getSystem(PoolPhysics.class);
        if (system.ballsMoving) {
            return false;
        }
        GameState.instance.aimAngle = 0f;
        return true;
    }

    /**
     * 清理路径缓存
     */
    private void clearBlockers() {
        // Each cache is null-checked before it is cleared. bounceCount also returns to 0, so the
        // bounce bonus in awardHoleScore starts over, and ballsToRemove is emptied, so
        // recordPocket can count those balls again. In this document only finishScoreShot calls
        // it.
        if (GameState.instance.ballBlockers != null) {
            GameState.instance.ballBlockers.clear();
        }

        if (GameState.instance.blockers != null) {
            GameState.instance.blockers.clear();
        }

        if (GameState.instance.ballPairs != null) {
            GameState.instance.ballPairs.clear();
        }

        if (GameState.instance.ballsToRemove != null) {
            GameState.instance.ballsToRemove.clear();
        }

        GameState.instance.bounceCount = 0;

    }

    /**
     * 找没有任何洞能直接打进的球
     */
    private Array<Entity> findDirectTargets() {
        // Returns the pocketedBalls entries for which no hole in hitBalls gives a traced line from
        // the cue position that passes the angle and distance tests below.
        Array<Entity> targetBalls = new Array<>();

        Vector2 direction = new Vector2();
        Vector2 cuePos = new Vector2();
        Vector2 intersect = new Vector2();
        Vector2 resultPos = new Vector2();


        Vector2 cueBallPos = BallUtils.getBallPosition(GameState.instance.targetBall);
        PoolPhysics physics = getEngine().getSystem(PoolPhysics.class);
        Vector2 ballPos = new Vector2();

        // A ball is returned when no hole in hitBalls passes both tests: an angle() value under 90,
        // and a traced intersect within 47.15 of the hole.
        for (int m = 0; m < GameState.instance.pocketedBalls.size; m++) {
            Entity pocketedBall_e = GameState.instance.pocketedBalls.get(m);
            PoolBall pocketedBall = pocketedBall_e.getComponent(PoolBall.class);
            ballPos.set(pocketedBall.x, pocketedBall.y);

            boolean reachable = false;
            for (int i = 0; i < GameState.instance.hitBalls.size; i++) {
                PoolHole ent = GameState.instance.hitBalls.get(i).getComponent(PoolHole.class);

                Vector2 holePos = new Vector2(ent.getPosition());
                // ghostPos lies 94.3 from the ball on the far side from the hole, along the line
                // from hole to ball. For example, with the ball at (500, 300) and the hole at
                // (100, 300), the unit direction is (1, 0) and ghostPos is (594.3, 300).
                Vector2 ghostPos = new Vector2(ballPos.x, ballPos.y).sub(holePos);
                ghostPos.nor();
                ghostPos.scl(94.3F);
                ghostPos.add(ballPos.x, ballPos.y);

                // direction first holds a 4000-long vector from the cue position toward ghostPos.
                // It only becomes an absolute end point after the angle test passes.
                direction.set(ghostPos).sub(cueBallPos).nor().setLength(4000.0F);
                // offset is the angle between hole-minus-ball and ghost-minus-cue, from libGDX
                // Vector2.angle(Vector2), which returns a signed value in degrees. Its absolute
                // value is compared against 90.
                float offset = Math.abs(new Vector2(holePos.x, holePos.y).sub(ballPos.x, ballPos.y).angle(new Vector2(ghostPos.x, ghostPos.y).sub(cueBallPos.x, cueBallPos.y)));
                if (offset >= 90f) {
                    continue;
                }

                direction.add(cueBallPos);

                // computeCueBounce receives the physics ball, blocker and hole lists, the start
                // and end of the line, and three output vectors. Only intersect is read
                // afterwards.
                PoolCollisionSolver.computeCueBounce(physics.ballEntities, physics.balls, physics.blockers, physics.holes, cueBallPos, direction, cuePos, intersect, resultPos);
                if (holePos.dst(intersect) < 47.15F) {
                    reachable = true;
                    break;
                }
            }

            if (!reachable) {
                targetBalls.add(GameState.instance.pocketedBalls.get(m));
            }
        }
        return targetBalls;
    }

    /**
     * 计算球经某个洞的击球代价
     */
    private float pathCost(Entity ent, Vector2 ballPos) {
        // Returns the cost of potting the ball at ballPos into hole ent. The first interPointers
        // entry whose aim angle is under 83 and whose traced intersect lands within 117.15 of the
        // hole gives the ball-to-hole distance, plus 42 for each degree above 65. For example, a
        // distance of 300 at 70 degrees costs 300 + 42 × 5 = 510. Integer.MAX_VALUE means no entry
        // qualified.
        Vector2 direction = new Vector2();
        Vector2 cuePos = new Vector2();
        Vector2 intersect = new Vector2();
        Vector2 resultPos = new Vector2();
        Vector2 cueBallPos = BallUtils.getBallPosition(GameState.instance.targetBall);
        PoolPhysics physics = getEngine().getSystem(PoolPhysics.class);
        PoolHole hole = ent.getComponent(PoolHole.class);
        Vector2 holePos = hole.getPosition();
        Vector2 cueTarget = BallUtils.getBallPosition(GameState.instance.targetBall);
        float aimAngle;
        float cost;

        // Entries are tried in array order and the first one that passes is returned, so a later
        // entry is never compared even if it would cost less.
        for (int i = 0; i < hole.interPointers.length; i++) {
            Vector2 interPoint = new Vector2(hole.interPointers[i]);
            Vector2 ghostPos = new Vector2(ballPos).sub(interPoint);
            ghostPos.nor();
            ghostPos.scl(94.3F);
            ghostPos.add(ballPos);
            // aimAngle is the absolute angle between interPoint-minus-ball and ghost-minus-cue,
            // which is the same measure findDirectTargets uses for holes.
            aimAngle = Math.abs(new Vector2(interPoint).sub(ballPos).angle(new Vector2(ghostPos).sub(cueTarget)));
            if (aimAngle >= 83F) {
                continue;
            }

            direction.set(ghostPos).sub(cueBallPos).nor().setLength(4000.0F);
            direction.add(cueBallPos);
            PoolCollisionSolver.computeCueBounce(physics.ballEntities, physics.balls, physics.blockers, physics.holes, cueBallPos, direction, cuePos, intersect, resultPos);
            if (holePos.dst(intersect) < 117.15F) {
                cost = holePos.dst(ballPos);
                if (aimAngle > 65F) {
                    cost += 42f * (aimAngle - 65f);
                }

                return cost;
            }
        }

        return Integer.MAX_VALUE;
    }

    /**
     * 找母球直线无法直接击中的球
     */
    private Array<Entity> findUnblockedBalls() {
        // Returns each pocketedBalls entry for which none of three traced lines passes the test
        // below. The lines run from the cue position straight at the ball's centre and rotated by
        // plus and minus ninetyAngle. aimAtTarget treats every ball not returned here as a
        // candidate for its cost search.
        Array<Entity> targetBalls = new Array<>();


        Vector2 cuePos = new Vector2();
        Vector2 ghostPos = new Vector2();
        Vector2 intersect = new Vector2();
        Vector2 direction = new Vector2();
        Vector2 cueBallPos = BallUtils.getBallPosition(GameState.instance.targetBall);
        PoolPhysics physics = getEngine().getSystem(PoolPhysics.class);
        Vector2 ballPos = new Vector2();

        for (int i = 0; i < GameState.instance.pocketedBalls.size; i++) {
            PoolBall ent = GameState.instance.pocketedBalls.get(i).getComponent(PoolBall.class);
            ballPos.set(ent.x, ent.y);
            direction.set(ent.x, ent.y).sub(cueBallPos).nor().setLength(4000.0F).add(cueBallPos);
            PoolCollisionSolver.computeCueBounce(physics.ballEntities, physics.balls, physics.blockers, physics.holes, cueBallPos, direction, cuePos, intersect, ghostPos);

            // The test passes when cuePos ends up within 1.0 of the distance 94.3 from the ball. A
            // cuePos 94.8 away passes, because |94.3 − 94.8| = 0.5. A failed straight probe leads
            // to the two side probes.
            if (!(Math.abs(94.3F - ballPos.dst(cuePos)) < 1.0F)) {
                // Math.asin needs 94.3 / len() within [-1, 1], so a len() below 94.3 gives NaN. For
                // len() = 188.6 the result is 30 degrees, and rotateDeg() then receives +30 and -30 for the
                // two side probes.
                float ninetyAngle = (float) Math.toDegrees(Math.asin((94.3F) / new Vector2(ent.x, ent.y).sub(cueBallPos).len()));

                direction.set(ent.x, ent.y).sub(cueBallPos).nor().setLength(4000.0F).rotateDeg(ninetyAngle).add(cueBallPos);
                PoolCollisionSolver.computeCueBounce(physics.ballEntities, physics.balls, physics.blockers, physics.holes, cueBallPos, direction, cuePos, intersect, ghostPos);

                if (!(Math.abs(94.3F - ballPos.dst(cuePos)) < 1.0F)) {
                    direction.set(ent.x, ent.y).sub(cueBallPos).nor().setLength(4000.0F).rotateDeg(-ninetyAngle).add(cueBallPos);
                    PoolCollisionSolver.computeCueBounce(physics.ballEntities, physics.balls, physics.blockers, physics.holes, cueBallPos, direction, cuePos, intersect, ghostPos);

                    if (!(Math.abs(94.3F - ballPos.dst(cuePos)) < 1.0F)) {
                        targetBalls.add(GameState.instance.pocketedBalls.get(i));
                    }
                }
            }
        }
        return targetBalls;
    }

    /**
     * 移出道具球渲染动画
     */
    private void retireHeldItem() {

        // Removes GameState.instance.hitBall from the engine and nulls it. First, when
        // qualityLevel is above 1 and the actor is a Group, it stores a removeAction Runnable on
        // the ActorComponent. For any type other than 0 that Runnable spawns a new skeleton and
        // removes the actor at once. For type 0 it plays animation "4" on the child named "spine"
        // and removes the actor when that animation completes.
        Entity hitBall = GameState.instance.hitBall;

        if (hitBall != null) {
            final ItemComponent item = hitBall.getComponent(ItemComponent.class);
            final ActorComponent actorComponent = GameState.instance.hitBall.getComponent(ActorComponent.class);
            if (ScreenConfig.qualityLevel > 1 && actorComponent.actor instanceof Group) {
                if (item.type != 0) {
                    final Group group = (Group) actorComponent.actor;
                    actorComponent.removeAction = new Runnable() {
                        @Override
                        public void run() {
                            if (ScreenConfig.qualityLevel > 1) {
                                // The new skeleton group copies the old group's position and x
                                // scale and is added to the old group's parent. Removing the item
                                // actor afterwards therefore leaves the new group in place.
                                SkeletonActor2 actor2 = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get("spine3/csdjxs.skel"));
                                Group group1 = new Group();
                                group1.addActor(actor2);
                                group1.setPosition(group.getX(), group.getY());
                                actor2.state.setAnimation(0, "animation4", false);
                                group1.setScale(group.getScaleX());
                                group.getParent().addActor(group1);
                            }
                            actorComponent.actor.remove();
                        }
                    };
                } else {

                    final Actor actor = actorComponent.actor;
                    if (Objects.nonNull(actor)) {
                        Group group = (Group) actor;
                        final SkeletonActor2 actor1 = (SkeletonActor2) group.findActor("spine");

                        actorComponent.removeAction = new Runnable() {
                            @Override
                            public void run() {
                                // The listener is attached before setAnimation starts, and it
                                // checks the animation name, so only the completion of animation
                                // "4" removes the actor.
                                actor1.state.addListener(new AnimationState.AnimationStateAdapter() {
                                    @Override
                                    public void complete(AnimationState.TrackEntry entry) {
                                        if (entry.getAnimation().getName().equals("4")) {
                                            actorComponent.actor.remove();
                                        }
                                    }
                                });
                                actor1.state.setAnimation(0, "4", false);
                            }
                        };
                    }
                }
            }


            // The entity is removed and the reference cleared whether or not a removeAction was
            // stored.
            getEngine().removeEntity(GameState.instance.hitBall);
            GameState.instance.hitBall = null;
        }
    }

    /**
     * 每一帧触发
     */
    @Override
    public void update(float deltaTime) {
        // This is a one-shot request. The target ball's actor is centred on cueBallPlacement
        // (alignment 1), its physics transform is moved there too, and then the flag clears.
        if (GameState.instance.isCameraFollow) {
            GameState.instance.targetBall.getComponent(BallComponent.class).actor.setPosition(GameState.instance.cueBallPlacement.x, GameState.instance.cueBallPlacement.y, 1);
            BallUtils.setBallTransform(GameState.instance.targetBall, GameState.instance.cueBallPlacement);
            GameState.instance.isCameraFollow = false;
        }

        // cueBallPocketed works as a one-frame fire request: it is cleared, the aim unlocks, and
        // shootCue runs with aimAngle as power and lastPosition as spin. The sound follows
        // aimAngle: below 0.4 plays the light sound, below 0.7 the medium sound, and anything
        // higher the heavy sound.
        if (GameState.instance.cueBallPocketed) {
            GameState.instance.cueBallPocketed = false;
            GameState.instance.isAimLocked = false;
            shootCue(GameState.instance.aimAngle, GameState.instance.lastPosition.x, GameState.instance.lastPosition.y);

            if (GameState.instance.aimAngle < 0.4f) {
                AudioManager.instance.play(SoundPaths.shotLightSound);
            } else if (GameState.instance.aimAngle < 0.7f) {
                AudioManager.instance.play(SoundPaths.shotMediumSound);
            } else {
                AudioManager.instance.play(SoundPaths.shotHeavySound);
            }

        }

        // Settlement runs only in SHOOTING, and only in a frame where isCueIdle reports that the
        // balls have stopped. A mode outside the three handled here settles nothing but still
        // clears the per-shot state.
        if (GameState.instance.phase == GameState.Phase.SHOOTING) {
            boolean isIdle = isCueIdle();
            if (isIdle) {

                if (GameState.instance.mode == GameState.Mode.GENERAL) {
                    finishGeneralShot();
                } else if (GameState.instance.mode == GameState.Mode.SCORE) {
                    finishScoreShot();
                } else if (GameState.instance.mode == GameState.Mode.SELECTHIT) {
                    finishSelectHitShot();
                }


                // pottedThisShot and firstHitBall are per-shot state. Clearing them here lets the
                // next shot's recordPocket, awardHoleScore and fadeOutBall calls start fresh.
                if (GameState.instance.pottedThisShot != null)
                    GameState.instance.pottedThisShot.clear();

                GameState.instance.firstHitBall = null;
            }
        }

        if (firstFrame) {
            firstFrame = false;
        }

        // pocketIconArrived is consumed once: it turns on the guide and sends onShotReady.
        if (GameState.instance.pocketIconArrived) {
            GameState.instance.pocketIconArrived = false;
            GameState.instance.isShowingGuide = true;

            if (null != listener) {
                listener.onShotReady();
            }
        }
    }

    /**
     * 累计连击，通用模式下按连击加时
     */
    public void advanceCombo(int num) {
        // speedScale moves from 1 to 2 to 201, stays at 201, and goes from 3 to 2. Each of those
        // states adds 1 to spinLevel. In GENERAL mode the time added is spinLevel × num, except
        // from state 3, which adds 3 + num. For example, with num 8 the first pot from state 1
        // adds 8, and the next pot adds 16. Any other speedScale changes nothing but maxCombo.
        if (GameState.instance.speedScale == 1) {
            GameState.instance.speedScale = 2;
            GameState.instance.spinLevel++;
            if (GameState.instance.mode == GameState.Mode.GENERAL) {
                GameState.instance.advanceTime(GameState.instance.spinLevel * num);
            }

        } else if (GameState.instance.speedScale == 2) {
            GameState.instance.speedScale = 201;
            GameState.instance.spinLevel++;
            if (GameState.instance.mode == GameState.Mode.GENERAL) {
                GameState.instance.advanceTime(GameState.instance.spinLevel * num);
            }
        } else if (GameState.instance.speedScale == 201) {
            GameState.instance.speedScale = 201;
            GameState.instance.spinLevel++;
            if (GameState.instance.mode == GameState.Mode.GENERAL) {
                GameState.instance.advanceTime(GameState.instance.spinLevel * num);
            }
        } else if (GameState.instance.speedScale == 3) {
            GameState.instance.speedScale = 2;
            GameState.instance.spinLevel++;
            if (GameState.instance.mode == GameState.Mode.GENERAL) {
                GameState.instance.advanceTime(3 + num);
            }

        }
        // maxCombo keeps the highest spinLevel reached. A combo is flagged from spinLevel 2
        // upward.
        GameState.instance.maxCombo = Math.max(GameState.instance.spinLevel, GameState.instance.maxCombo);
        if (GameState.instance.spinLevel >= 2) {
            GameState.instance.isSpinning = true;
            GameState.instance.comboCount = GameState.instance.spinLevel;
        }
    }

    /**
     * 计算球入洞的分数
     */
    public void awardHoleScore(Entity ball, Entity ent) {
        // For GameState.instance.targetBall only stepCount, set to the hole's index in hitBalls,
        // and isInputEnabled change. For any other ball, goldScore receives holeScore, the sum of
        // the capped bonuses below, and whiteScore receives ballchoose times the hole's
        // holeIndices value.
        int bonus = 0;

        int holeScore = 0;
        PoolHole hole;
        if (ball == GameState.instance.targetBall) {
            // The loop does not break, so if a hole appears more than once in hitBalls the last
            // matching index is kept.
            for (int j = 0; j < GameState.instance.hitBalls.size; j++) {
                if (ent.equals(GameState.instance.hitBalls.get(j))) {
                    GameState.instance.stepCount = j;
                }
            }
            GameState.instance.isInputEnabled = true;
            return;
        } else {
            // pottedThisShot dedupes, so repeated reports of one ball in a shot are scored once. update()
            // clears it after each settlement.
            if (GameState.instance.pottedThisShot.contains(ball, false)) {
                return;
            }
            GameState.instance.pottedThisShot.add(ball);

            int multiplie = 0;
            PoolBall actor = ball.getComponent(PoolBall.class);
            PoolBall copy;

            // The loop follows ballPairs from this ball's PoolBall until it reaches an entry whose
            // ballchoose is -1, counting one link per step. Each link is worth 75, capped at 225.
            // For example, two links before reaching -1 give 150.
            while (true) {
                copy = GameState.instance.ballPairs.get(actor);

                if (copy.ballchoose == -1) {
                    break;
                }
                multiplie++;
                actor = copy;
            }

            if (multiplie != 0) {
                holeScore += multiplie * 75;
                if (holeScore >= 225) {
                    holeScore = 225;
                }
            }

            hole = ent.getComponent(PoolHole.class);
            // Adds 75 when any blocker listed for this ball in ballBlockers is none of the hole's
            // first two onBlockers and first two outBlockers.
            Array<PoolBlocker> blockers = GameState.instance.ballBlockers.get(ball.getComponent(PoolBall.class));

            if (blockers != null && !blockers.isEmpty()) {
                boolean isHolePassed = false;
                for (PoolBlocker blocker : blockers) {
                    if (blocker != hole.onBlockers.get(0)) {
                        if (blocker != hole.onBlockers.get(1)
                                && blocker != hole.outBlockers.get(0)
                                && blocker != hole.outBlockers.get(1)) {
                            isHolePassed = true;
                            break;
                        }
                    }
                }

                if (isHolePassed) {
                    holeScore += 75;
                }
            }

            // The bounce bonus uses bounceCount before it is incremented, so successive pots earn
            // 0, 75, 150, and then 225 from the fourth pot on. The side bonus is 10 per sideCount,
            // capped at 50 from sideCount 5.
            holeScore += GameState.instance.bounceCount * 75 >= 225 ? 225 : GameState.instance.bounceCount * 75;
            GameState.instance.bounceCount++;
            if (GameState.instance.sideCount >= 1) {
                holeScore += GameState.instance.sideCount * 10 >= 50 ? 50 : GameState.instance.sideCount * 10;
            }

            bonus = ball.getComponent(PoolBall.class).ballchoose * GameState.instance.holeIndices.get(ent.getComponent(PoolHole.class));
            GameState.instance.stepCount = ent.getComponent(PoolHole.class).holeIndex;

            // With a visible guide, when this hole belongs to a type 1 held item and balls remain,
            // playerCount records the hole's holeIndex.
            if (GameState.instance.hitBall != null && GameState.instance.isShowingGuide) {
                ItemComponent component = GameState.instance.hitBall.getComponent(ItemComponent.class);
                if (component.hole == ent && component.type == 1 && GameState.instance.pocketedBalls.size >= 1) {
                    GameState.instance.playerCount = ent.getComponent(PoolHole.class).holeIndex;

                }
            }

            ent.getComponent(PoolHole.class).goldScore = holeScore;
            ent.getComponent(PoolHole.class).whiteScore = bonus;

            GameState.instance.isDirty = true;
        }

    }

    public void aimAtTarget() {
        // Clears the previous pick, then looks for the cheapest pathCost pair among the balls that
        // findUnblockedBalls did not return. If none is found it falls back to the nearest
        // ball-hole pair. Finally it writes an aim direction into xAxis that depends on the phase,
        // the mode and levelIndex.
        targetHole = null;
        targetBall = null;

        Array<Entity> pocketedBalls = GameState.instance.pocketedBalls;
        Array<Entity> unblockedBalls = findUnblockedBalls();
        // When findUnblockedBalls returns every ball, the cost search is skipped and the
        // nearest-pair fallback decides.
        if (unblockedBalls.size != pocketedBalls.size) {
            Array<Entity> blockedBalls = new Array<>();
            for (Entity ent : pocketedBalls) {
                if (!unblockedBalls.contains(ent, false)) {
                    blockedBalls.add(ent);
                }
            }

            float minScore = Integer.MAX_VALUE;
            float score = 0;
            Vector2 ballPos = new Vector2();
            Entity hole = null;

            for (int k = 0; k < blockedBalls.size; k++) {
                PoolBall ent = blockedBalls.get(k).getComponent(PoolBall.class);
                ballPos.set(ent.x, ent.y);
                // Each ball's best hole is found by pathCost, and the ball with the lowest best
                // cost wins. A ball whose holes all cost Integer.MAX_VALUE never beats the
                // starting minScore. If that holds for every ball, targetBall stays null.
                score = Integer.MAX_VALUE;
                for (int i = 0; i < GameState.instance.hitBalls.size; i++) {
                    Entity ent1 = GameState.instance.hitBalls.get(i);
                    float holeScore = pathCost(ent1, ballPos);
                    if (holeScore < score) {
                        score = holeScore;
                        hole = ent1;
                    }
                }

                if (score < minScore) {
                    minScore = score;
                    targetBall = blockedBalls.get(k);
                    targetHole = hole;
                }

            }
        }

        float minDist;
        // As a fallback, the pair with the smallest len() of the ball-to-hole position difference is
        // used.
        if (targetBall == null) {
            targetBall = GameState.instance.pocketedBalls.get(0);
            minDist = Float.MAX_VALUE;

            for (int l = 0; l < GameState.instance.hitBalls.size; l++) {
                for (int i = 0; i < GameState.instance.pocketedBalls.size; i++) {
                    Entity ent2 = GameState.instance.pocketedBalls.get(i);
                    float dist = ent2.getComponent(PoolBall.class).getPosition().sub(GameState.instance.hitBalls.get(l).getComponent(PoolHole.class).getPosition()).len();
                    if (dist < minDist) {
                        minDist = dist;
                        targetHole = GameState.instance.hitBalls.get(l);
                        targetBall = GameState.instance.pocketedBalls.get(i);
                    }
                }
            }
        }

        if (targetBall != null) {
            if (GameState.instance.mode == GameState.Mode.SCORE) {
                GameState.instance.aimedHole = targetHole;
            }

            Vector2 holePos = BallUtils.getBallPosition(targetHole);
            Vector2 ballPos = BallUtils.getBallPosition(targetBall);
            Vector2 direction = BallUtils.getBallPosition(GameState.instance.targetBall);

            // endPoint extends the line from hole to ball 94.3 past the ball, and the straight aim
            // runs from the cue position to that point. For example, with the hole at (0, 0) and
            // the ball at (300, 0), endPoint is (394.3, 0).
            Vector2 endPoint = new Vector2(ballPos).sub(holePos);
            endPoint.setLength(endPoint.len() + 94.3F).add(holePos);

            Vector2 aimPoint = new Vector2(endPoint).sub(direction);

            float angle = aimPoint.angleDeg();
            // Only the direction of xAxis matters here, since shootCue later sets its length to
            // the shot velocity.
            GameState.instance.xAxis.setAngleDeg(angle).nor();

            // In the DEAD phase the method returns from this block and does not reach the mode and
            // level offsets below.
            if (GameState.instance.phase == GameState.Phase.DEAD) {
                float lastAngle = GameState.instance.xAxis.angleDeg();

                if (Math.min(30.0F, Math.abs(angle - angle)) >= 5.0F) {
                    angle = (MathUtils.randomBoolean() ? 1 : -1) * MathUtils.random(1.0F, 2.0F) + angle;
                } else {
                    angle = lastAngle;
                }

                GameState.instance.xAxis.setAngleDeg(angle).nor();
                return;
            }

            // SCORE and SELECTHIT always offset the aim by 90 minus the asin term, with a random
            // sign. For len() = 188.6 that gives 60 degrees. The length is then drawn from 141.45 to
            // 282.9, which is three to six times 47.15.
            if (GameState.instance.mode != GameState.Mode.GENERAL) {
                if (targetBall == null) {
                    minDist = GameState.instance.xAxis.angleDeg();

                    if (Math.min(30.0F, Math.abs(angle - angle)) >= 5.0F) {
                        angle = (MathUtils.randomBoolean() ? 1 : -1) * MathUtils.random(1.0F, 2.0F) + angle;
                    } else {
                        angle = minDist;
                    }

                    GameState.instance.xAxis.setAngleDeg(angle).nor();
                    return;
                }

                endPoint = new Vector2(direction).sub(ballPos);
                aimPoint = new Vector2(endPoint);
                angle = (float) Math.toDegrees(Math.asin((94.3F) / aimPoint.len()));
                angle = MathUtils.randomBoolean() ? 90.0F - angle : -(90.0F - angle);
                aimPoint.rotateDeg(angle);
                aimPoint.nor();
                aimPoint.setLength(MathUtils.random(141.45001F, 282.90002F));
                aimPoint.sub(new Vector2(endPoint));
                GameState.instance.xAxis.setAngleDeg(aimPoint.angleDeg()).nor();
                return;
            }

            // In a PoolGame below levelIndex 3, with no combo running (spinLevel 0), the straight
            // aim from endPoint is kept.
            if (com.garrevio.club.pool.PoolGame.getInstance() != null && com.garrevio.club.pool.PoolGame.getInstance().levelIndex < 3) {
                if (GameState.instance.spinLevel == 0) {
                    GameState.instance.xAxis.setAngleDeg(angle).nor();
                    return;
                }
            }

            // Below levelIndex 5, the aim goes to a point 94.3 from the target ball, at a
            // whole-degree angle drawn from 0 to 90, with no offset.
            if (com.garrevio.club.pool.PoolGame.getInstance() != null && com.garrevio.club.pool.PoolGame.getInstance().levelIndex < 5) {
                endPoint.set(94.3F, 0.0F).setAngleDeg(MathUtils.random(0, 90)).add(BallUtils.getBallPosition(targetBall));
                GameState.instance.xAxis.setAngleDeg(new Vector2(endPoint).sub(BallUtils.getBallPosition(GameState.instance.targetBall)).angleDeg()).nor();
                return;
            }

            if (targetBall == null) {
                minDist = GameState.instance.xAxis.angleDeg();

                if (Math.min(30.0F, Math.abs(angle - angle)) >= 5.0F) {
                    angle = (MathUtils.randomBoolean() ? 1 : -1) * MathUtils.random(1.0F, 2.0F) + angle;
                } else {
                    angle = minDist;
                }

                GameState.instance.xAxis.setAngleDeg(angle).nor();
                return;
            }

            // From here the aim takes the same random 90-minus-asin offset as the non-GENERAL
            // case, but the length range widens with levelIndex. It is 114.3 to 141.45 below 10,
            // 114.3 to 188.6 below 20, and otherwise 141.45 to 282.9, which also applies when
            // there is no PoolGame instance.
            endPoint = new Vector2(direction).sub(ballPos);
            aimPoint = new Vector2(endPoint);
            angle = (float) Math.toDegrees(Math.asin((94.3F) / aimPoint.len()));
            angle = MathUtils.randomBoolean() ? 90.0F - angle : -(90.0F - angle);
            aimPoint.rotateDeg(angle);
            aimPoint.nor();
            if (com.garrevio.club.pool.PoolGame.getInstance() != null && com.garrevio.club.pool.PoolGame.getInstance().levelIndex < 10) {
                aimPoint.setLength(MathUtils.random(114.3F, 141.45001F));
            } else if (com.garrevio.club.pool.PoolGame.getInstance() != null && com.garrevio.club.pool.PoolGame.getInstance().levelIndex < 20) {
                aimPoint.setLength(MathUtils.random(114.3F, 188.6F));
            } else {
                aimPoint.setLength(MathUtils.random(141.45001F, 282.90002F));
            }
            aimPoint.sub(new Vector2(endPoint));
            GameState.instance.xAxis.setAngleDeg(aimPoint.angleDeg()).nor();
        }
    }

    /**
     * Removes the held item entity straight away, without the removeAction that retireHeldItem
     * sets up, and nulls the reference even when it was already null.
     */
    public void removeHeldItem() {
        if (GameState.instance.hitBall != null) {
            getEngine().removeEntity(GameState.instance.hitBall);
        }
        GameState.instance.hitBall = null;
    }

    /**
     * Works like removeHeldItem but for aimItem. The settlement paths call it after aimAtTarget,
     * and onItemDropped calls it when a ball drops into targetHole.
     */
    public void removeAimItem() {
        if (GameState.instance.aimItem != null) {
            getEngine().removeEntity(GameState.instance.aimItem);
        }
        GameState.instance.aimItem = null;
    }

    public void fadeOutBall(Entity ball) {
        // Each ball fades only once per shot, with pottedThisShot acting as the guard.
        if (!GameState.instance.pottedThisShot.contains(ball, false)) {
            GameState.instance.pottedThisShot.add(ball);

            // Only balls with a ghost in collisionMap animate: a 0.5 s slowFast fade, a 0.1 s
            // pause, and then the ghost leaves pendingCollisions. fadeOutBall and awardHoleScore
            // both use pottedThisShot as their guard, so whichever runs first for a ball claims
            // it, and awardHoleScore returns early for a ball already listed.
            if (GameState.instance.collisionMap.get(ball) != null) {
                final BallGhost ghost = GameState.instance.collisionMap.get(ball);
                ghost.addAction(Actions.sequence(Actions.fadeOut(0.5F, Interpolation.slowFast), Actions.delay(0.1F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameState.instance.pendingCollisions.removeValue(ghost, true);
                        int i = 0;

                        for (int len = GameState.instance.pendingCollisions.size; i < len; ++i) {
                            if (GameState.instance.collisions.get(i) != null) {
                                Vector2 pt = GameState.instance.trailPoints.get(i);
                                GameState.instance.pendingCollisions.get(i).setPosition(pt.x, pt.y, 1);
                            }
                        }
                    }
                })));
            }
        }
    }

    /**
     * A drop into targetHole removes the aim item, even for the target ball. For other balls, with
     * a visible guide and a held item on this hole, the item type decides. Type 0 hides the guide,
     * plays the life gain sound, sends the item's centre to setShotPath and removes the item. Type
     * 1, with balls left, loops "animation2" at quality above 1 and sends the centre to
     * setAimPoint.
     */
    public void onItemDropped(Entity ball, Entity hole) {
        if (hole == targetHole) {
            removeAimItem();
        }

        if (ball == GameState.instance.targetBall) return;

        if (GameState.instance.hitBall != null && GameState.instance.isShowingGuide) {
            ItemComponent component = GameState.instance.hitBall.getComponent(ItemComponent.class);
            if (component.hole == hole) {
                Actor hitBall = GameState.instance.hitBall.getComponent(ActorComponent.class).actor;

                if (component.type == 0) {
                    GameState.instance.isShowingGuide = false;
                    AudioManager.instance.play(SoundPaths.lifeGainSound);
                    Vector2[] pt = new Vector2[1];
                    float x1 = hitBall.getX(1);
                    float y1 = hitBall.getY(1);
                    pt[0] = new Vector2(x1, y1);
                    Array<Vector2> pointList = new Array<>(pt);
                    levelController.setShotPath(pointList);
                    removeHeldItem();
                } else if (component.type == 1 && GameState.instance.pocketedBalls.size >= 1) {
                    float x1 = hitBall.getX(1);
                    float y1 = hitBall.getY(1);
                    Vector2 point = new Vector2(x1, y1);
                    point.sub(1435f, 805f);
                    float distance = point.len();
                    if (distance > 200) {
                        distance += 100;
                    } else {
                        distance -= 100;
                    }
                    point.setLength(distance);
                    point.add(1435f, 805f);
                    if (ScreenConfig.qualityLevel > 1 && hitBall instanceof Group) {
                        SkeletonActor2 actor2 = (SkeletonActor2) ((Group) hitBall).findActor("spine");
                        actor2.state.setAnimation(0, "animation2", true);
                    }
                    levelController.setAimPoint(new Vector2(x1, y1));
                }
            }
        }
    }

    /**
     * The order is a random ball from findUnblockedBalls, then a random one from
     * findDirectTargets, then the ball with the highest angle() value under 90 over all holes. It
     * returns null when no ball scores above 0 in that last step.
     */
    public Entity pickNextBall() {
        Array<Entity> unblockedBalls = findUnblockedBalls();
        if (unblockedBalls.size > 0) {
            return unblockedBalls.random();
        } else {
            Array<Entity> targetBalls = findDirectTargets();
            if (targetBalls.size > 0) {
                return targetBalls.random();
            } else {
                Vector2 cuePos = BallUtils.getBallPosition(GameState.instance.targetBall);

                Entity bestBall = null;
                // Every ball is scored by its largest absolute angle under 90 across all holes.
                // Since bestScore starts at 0, a ball with no such angle above 0 is never chosen.
                float bestScore = 0.0F;

                for (int i = 0; i < GameState.instance.pocketedBalls.size; i++) {
                    Entity ball = GameState.instance.pocketedBalls.get(i);
                    Vector2 ballPos = BallUtils.getBallPosition(ball);
                    float maxScore = 0.0F;
                    for (int j = 0; j < GameState.instance.hitBalls.size; j++) {
                        Vector2 holePos = new Vector2(GameState.instance.hitBalls.get(j).getComponent(PoolHole.class).getPosition());
                        // holeGhost is built the same way as ghostPos in findDirectTargets: 94.3
                        // past the ball, on the side away from the hole.
                        Vector2 holeGhost = new Vector2(ballPos.x, ballPos.y).sub(holePos);
                        holeGhost.nor();
                        holeGhost.scl(94.3F);
                        holeGhost.add(ballPos.x, ballPos.y);

                        float score = new Vector2(holePos.x, holePos.y).sub(ballPos.x, ballPos.y).angle(new Vector2(holeGhost.x, holeGhost.y).sub(cuePos.x, cuePos.y));
                        float absScore = Math.abs(score);
                        if (absScore < 90.0F) {
                            maxScore = Math.max(maxScore, absScore);
                        }
                    }

                    if (maxScore > bestScore) {
                        bestBall = ball;
                        bestScore = maxScore;
                    }
                }

                return bestBall;

            }
        }
    }

    /**
     * The settlement paths call this after changing currentSpeed and shotCount, so needsRefresh
     * marks that those values changed.
     */
    public void flagRefresh() {
        GameState.instance.needsRefresh = true;
    }

    public void recordPocket(Entity ball, Entity hole) {
        // Each ball other than GameState.instance.targetBall is counted once while it stays in
        // ballsToRemove. In SELECTHIT mode the method returns right after counting, with no combo
        // and no item handling.
        if (ball != GameState.instance.targetBall && !GameState.instance.ballsToRemove.contains(ball, false)) {
            GameState.instance.ballsToRemove.add(ball);
            pocketCount++;
            int multiplier;
            if (GameState.instance.mode == GameState.Mode.SELECTHIT) return;

            // A second ball in one shot, outside slow motion, sets isMultiPocket and records the count.
            if (pocketCount >= 2 && !GameState.instance.isSlowMotion) {
                GameState.instance.isMultiPocket = true;
                GameState.instance.multiPocketCount = pocketCount;
            }

            // GameState's own levelIndex, not PoolGame's, chooses the combo factor: 4 from level
            // 10 upward, otherwise 8. The same value becomes maxPower when a type 1 item triggers.
            if (GameState.instance.levelIndex >= 10) {
                multiplier = 4;
            } else {
                multiplier = 8;
            }
            advanceCombo(multiplier);
            if (GameState.instance.hitBall != null && GameState.instance.isShowingGuide) {
                ItemComponent component = GameState.instance.hitBall.getComponent(ItemComponent.class);
                if (component.hole == hole) {

                    // A pot into the held type 1 item's hole, with balls left, hides the guide and
                    // sets isCalibrating, which the next settlement consumes to send a ball to the
                    // item. In SCORE mode it also raises replayIndex.
                    if (component.type == 1 && GameState.instance.pocketedBalls.size >= 1) {
                        GameState.instance.isShowingGuide = false;
                        GameState.instance.isCalibrating = true;
                        ActorComponent actor = GameState.instance.hitBall.getComponent(ActorComponent.class);
                        // itemPosition takes the actor's unaligned position and is later passed to
                        // flyToBalls.
                        GameState.instance.itemPosition = new Vector2(actor.actor.getX(), actor.actor.getY());


                        GameState.instance.maxPower = multiplier;
                        if (GameState.instance.mode == GameState.Mode.SCORE) {
                            GameState.instance.replayIndex++;
                        }
                    }
                }
            }
        }

    }


    public void triggerWin() {

        // isAllowed is cleared on entry, so repeated calls do nothing until it is set to true
        // again.
        if (GameState.instance.isAllowed) {
            GameState.instance.isAllowed = false;
            LevelController.instance.clearEffects();

            if (GameState.instance.phase != GameState.Phase.WIN) {
                GameState.instance.phase = GameState.Phase.WIN;
            }

            // GENERAL mode splits on isSoundEnabled: earnedStars 4 with isSafe, or earnedStars 0 with
            // isRewarded. The miss and slow-motion settlement paths clear isSoundEnabled.
            if (GameState.instance.mode == GameState.Mode.GENERAL) {
                if (GameState.instance.isSoundEnabled) {
                    GameState.instance.isSafe = true;
                    GameState.instance.earnedStars = 4;
                } else {
                    GameState.instance.isRewarded = true;
                    GameState.instance.earnedStars = 0;
                }
            } else {
                // Non-GENERAL modes add 12 dropPoints: three columns at x 360, 360 − spread and
                // 360 + spread, where spread is (width − 300) / 2. Each column has four rows at y
                // 240, 540, 840 and 1140, and every coordinate is shifted by an integer from −10
                // to 10. For example, a width of 1080 gives spread 390 and columns at −30, 360 and
                // 750.
                float width = ScreenMetrics.getInstance().getWidth();
                float spread = (width - 300f) / 2;

                Array<Float> xPoints = new Array<>();

                Random random = new Random();
                xPoints.add(360f);
                xPoints.add(360f - spread);
                xPoints.add(spread + 360f);

                for (int i = 0; i < xPoints.size; i++) {
                    float start = xPoints.get(i);
                    for (int j = 0; j < 4; j++) {
                        GameState.instance.dropPoints.add(new Vector2(random.nextInt(21) + (start - 10f), random.nextInt(21) + (j * 300f + 240f - 10f)));
                    }
                }

                if (GameState.instance.mode == GameState.Mode.SCORE) {
                    GameState.instance.scoreWinPending = true;
                } else {
                    GameState.instance.selectHitWinPending = true;
                }
            }

            // onWin fires once the phase, the star or pending-win flags and any drop points are in
            // place.
            listener.onWin();
        }

    }

    public void shootCue(float power, float spinX, float spinY) {

        // isPaused is consumed by the first call after it is set. Unless stepping is on, that call
        // saves the ball's position, ballchoose and a copied rotation into currentShot, even when
        // the phase check below then rejects the shot.
        GameState.instance.isUnusedFlagTwo = false;
        if (GameState.instance.isPaused) {
            GameState.instance.isPaused = false;
            if (!GameState.instance.isStepping) {
                // Store cue ball state
                PoolBall ball = GameState.instance.targetBall.getComponent(PoolBall.class);
                Quaternion quat = ball.quat;
                GameState.instance.currentShot = new CueBallState(new Vector2(ball.x, ball.y), ball.ballchoose, false, new Quaternion(quat.x, quat.y, quat.z, quat.w));
            }
        }

        // Only IDLE or DEAD accept a shot. In any other phase nothing is set in motion and
        // pocketCount keeps its value.
        if (GameState.instance.phase != GameState.Phase.IDLE && GameState.instance.phase != GameState.Phase.DEAD) {
            return;
        }

        // power × 7000 selects the physics parameter set, and velocity is power times that set's
        // maxForce. For example, power 0.5 selects by 3500 and gives half of maxForce.
        PhysicsConfig.selectByPower(7000.0F * power);

        float velocity = power * PhysicsConfig.selectParams(true).maxForce;
        GameState.instance.xAxis.setLength(velocity);
        // rollVelocity is xAxis scaled by −spinY, so for a positive spinY it points against the
        // shot direction.
        Vector2 rollVelocity = new Vector2(GameState.instance.xAxis);
        rollVelocity.scl(-spinY);
        BallUtils.setBallVelocity(GameState.instance.targetBall, GameState.instance.xAxis);
        BallUtils.setBallRollVelocity(GameState.instance.targetBall, rollVelocity);

        // rollRate = −velocity × spinX / 47.15. For example, a velocity of 1000 with spinX 0.5
        // gives about −10.6.
        float rollRate = -velocity * spinX / 47.15F;
        BallUtils.setBallRoll(GameState.instance.targetBall, rollRate);
        GameState.instance.phase = GameState.Phase.SHOOTING;
        GameState.instance.isAiming = false;
        PoolPhysics physics = getEngine().getSystem(PoolPhysics.class);
        // Setting ballsMoving here makes isCueIdle return false in the same frame, so update() cannot
        // settle the shot that was just fired.
        physics.ballsMoving = true;

        // pocketCount starts from 0 for the new shot, and recordPocket counts up from there until
        // settlement reads it.
        pocketCount = 0;

    }


    /**
     * Points initialDirection from GameState.instance.targetBall toward the given ball,
     * normalised, sets isSpinUsed and isRecorded, and plays a click. If the two positions
     * coincide, libGDX nor() leaves a zero vector.
     */
    public void aimAtBall(Entity ball) {
        GameState.instance.initialDirection.set(BallUtils.getBallPosition(ball).sub(BallUtils.getBallPosition(GameState.instance.targetBall))).nor();
        GameState.instance.isSpinUsed = true;
        AudioManager.instance.play(SoundPaths.ballClickSound);
        GameState.instance.isRecorded = true;
    }

    /**
     * onTurnEnd fires after a settlement that leaves balls to play, onShotReady fires when
     * pocketIconArrived is consumed, and onWin fires when a win triggers.
     */
    public interface ShotListener {
        void onTurnEnd();

        void onShotReady();

        void onWin();

    }
}
