/*
 * Animates the pool table's end-of-shot and end-of-level effects, driven by one-shot flags on the
 * GameState singleton. Each act call checks those flags in a fixed order, clears each one it
 * finds, and starts a matching sequence: clearance or "get" text, a countdown that turns leftover
 * speed into time and stars, a continue panel, balls flying off the table, bonus balls flying in,
 * or the table intro. The constructor loads the table skeleton when qualityLevel is above 1, and
 * dispose unloads it. qualityLevel chooses between Spine skeleton animations and simpler image
 * tweens. The countdown ends by clearing the stage root and adding the result of
 * SizedGroup.create.
 */
package aim;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.SoundPaths;
import app.panel.ContinuePanel;
import app.pool.view.GameState;
import app.pool.view.LevelController;
import app.pool.view.ShotController;
import audio.AudioManager;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import display.SpineContext;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import app.effect.EffectActor;

public class TableScene extends HitEffectGroup {
    /**
     * Skeleton for the high-quality table intro. The constructor loads it and dispose unloads it,
     * both only when qualityLevel > 1 and the group owns its assets.
     */
    private final String tableJsonPath = "spineanimation/table.json";

    /**
     * Asset work happens only when ownsAssets is set. disposed is reset to false so that dispose
     * unloads the skeleton exactly once.
     */
    public TableScene(LevelController level) {
        super(level);
        if (ownsAssets) {
            this.disposed = false;
            if (ScreenConfig.qualityLevel > 1) {
                GameAssets.getPrimaryManager().load(this.tableJsonPath, SkeletonData.class);
            }
            // Blocks until every queued asset is loaded, so the later get calls in showTableIntro
            // and moveBalls find their data ready. It runs even when nothing new was queued.
            GameAssets.getPrimaryManager().finishLoading();
        }
    }

    /**
     * Triggered from act by isSwitching, which also sets isExtraTurn. The intro waits 0.2s and
     * then runs, and it clears isExtraTurn when it ends.
     */
    private void scheduleIntro() {
        this.addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
            public void run() {
                TableScene.this.showTableIntro();
            }
        })));
    }

    /**
     * The win check is scheduled separately from the loop. With no pocketed balls, triggerWin runs
     * after 0.5s even when ballsRemaining is 0. Each of the ballsRemaining balls is a copy of the
     * life image that pops in, drifts, then flies to (elapsed, power).
     */
    private void spawnBalls() {
        if (GameState.instance.pocketedBalls.size <= 0) {
            this.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                public void run() {
                    TableScene.this.levelController.world.getSystem(ShotController.class).triggerWin();
                }
            })));
        }

        for (int i = 0; i < GameState.instance.ballsRemaining; i++) {
            final Image ballImage = new Image(GameState.instance.midLayer.lifeImage.getDrawable());
            // Align value 1 is center, so (300, 760) is the centre of the image and not its
            // corner.
            ballImage.setPosition(300.0f, 760.0f, 1);
            if (ScreenConfig.qualityLevel > 1) {
                // Particle trail that follows the ball until it is hidden
                this.addActor(new EffectActor(new com.badlogic.gdx.graphics.g2d.ParticleEffect(
                        (com.badlogic.gdx.graphics.g2d.ParticleEffect) GameAssets.getPrimaryManager().get(sdEffectPath))) {
                    // Keeps the trail on the ball's centre every frame. The trail removes itself
                    // once the ball's visible(false) step runs, so it ends when the ball arrives.
                    public void act(float delta) {
                        super.act(delta);
                        this.setPosition(ballImage.getX(1), ballImage.getY(1));
                        if (!ballImage.isVisible()) {
                            this.remove();
                        }
                    }
                });
            }

            this.addActor(ballImage);
            ballImage.setOrigin(1);
            ballImage.setScale(0.1f, 0.1f);
            // MathUtils.random(int, int) includes both ends, so each ball drifts by a whole offset
            // from -100 to 100 on each axis. For example, a roll of (40, -75) moves it 40 right
            // and 75 down while it scales from 0.1 to 1 over 0.3s.
            ParallelAction scaleAction = Actions.parallel(
                    Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.swingOut),
                    Actions.moveBy(MathUtils.random(-100, 100), MathUtils.random(-100, 100), 0.3f, Interpolation.pow2Out)
            );
            DelayAction delayAction = Actions.delay(0.2f);
            GameState gameState = GameState.instance;
            // Each ball's timeline is 0.3s pop, 0.2s pause and a 1s flight, so its shotCount
            // increment lands 1.5s after spawning. All balls start together, so n balls add n
            // almost at once.
            ballImage.addAction(Actions.sequence(scaleAction, delayAction,
                    Actions.moveToAligned(gameState.elapsed, gameState.power, 1, 1.0f),
                    Actions.visible(false),
                    Actions.run(new Runnable() {
                        public void run() {
                            GameState current = GameState.instance;
                            current.setShotCount(current.shotCount + 1);
                            GameState.instance.isBonusBall = true;
                        }
                    }),
                    Actions.removeActor()
            ));
        }
    }

    /**
     * Once per tick, lowers currentSpeed and shotCount by one each and advances time by
     * countdownStep. On the first tick that finds currentSpeed at 0 or below, it assigns stars,
     * schedules the result screen and returns true so the action is removed.
     */
    private void startCountdown() {
        int levelIndex = GameState.instance.levelIndex;
        // Higher levels give less time per remaining tick
        final int countdownStep = 110 - levelIndex * (levelIndex >= 10 ? 4 : 8);
        this.addAction(new Action() {
            float elapsed;
            float threshold;

            public boolean act(float delta) {
                this.elapsed += delta;
                GameState gameState = GameState.instance;
                // The threshold is recomputed on every act. If baseTime reaches 305 partway
                // through the countdown, ticks speed up from every 0.2s to every 0.1s.
                if (gameState.baseTime >= 305.0f) {
                    threshold = 0.1f;
                } else {
                    threshold = 0.2f;
                }

                // elapsed is set to zero rather than reduced by the threshold, so time past the
                // threshold is dropped and at most one tick happens per frame.
                if (this.elapsed >= this.threshold) {
                    this.elapsed = 0.0f;
                    // The check comes before the decrement. Starting at currentSpeed 3, three
                    // ticks bring it to 0 and the fourth tick ends the countdown.
                    if (gameState.currentSpeed <= 0) {
                        if (PoolGameBase.getGame() instanceof PoolGame) {

                            gameState = GameState.instance;
                            // The tier from baseTime is applied only when no earnedStars is set yet:
                            // 305+ gives 3, 215+ gives 2, 110+ gives 1.
                            if (gameState.earnedStars == 0) {
                                if (gameState.baseTime >= 305.0f) {
                                    gameState.earnedStars = 3;
                                } else if (gameState.baseTime >= 215.0f) {
                                    gameState.earnedStars = 2;
                                } else if (gameState.baseTime >= 110.0f) {
                                    gameState.earnedStars = 1;
                                } else {
                                    gameState.earnedStars = 0;
                                }
                            }
                        }

                        // The result screen is scheduled only when a PoolGame instance exists. The
                        // action still finishes either way.
                        if (PoolGame.getInstance() != null) {
                            // After 0.5s every stage root child is cleared, this scene included,
                            // and replaced by the SizedGroup.create result.
                            TableScene.this.getStage().addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                                public void run() {
                                    Stage stage = TableScene.this.getStage();
                                    stage.getRoot().clearChildren();
                                    GameState gameState = GameState.instance;
                                    // earnedStars and maxCombo are read when the delayed runnable
                                    // fires, 0.5s after the final tick, not when it is scheduled.
                                    stage.addActor(SizedGroup.create(gameState.earnedStars, gameState.maxCombo));
                                }
                            })));
                        }

                        return true;
                    }

                    // currentSpeed is decremented before shotCount and the time advance. GameState
                    // is re-read after the setter call.
                    gameState.setCurrentSpeed(gameState.currentSpeed - 1);
                    gameState = GameState.instance;
                    gameState.setShotCount(gameState.shotCount - 1);
                    GameState.instance.advanceTime(countdownStep);
                }

                return false;
            }
        });
    }

    /**
     * The three arrays are used in parallel by index, and entities.size sets the loop count, so
     * both point arrays need at least that many entries. Each entity gets an invisible marker that
     * travels from its start point to its ghost point, trailed by effects. On arrival the entity
     * is removed and the combo advances. One second later a win check runs.
     */
    public void moveBalls(com.badlogic.gdx.utils.Array<Vector2> startPoints, com.badlogic.gdx.utils.Array<Vector2> ghostPoints,
            com.badlogic.gdx.utils.Array<Entity> entities) {
        // Points are converted in place, so the caller's vectors (GameState's arrays when called
        // from act) end up in this group's local coordinates afterwards.
        for (Vector2 startPoint : startPoints) {
            this.stageToLocalCoordinates(startPoint);
        }

        for (Vector2 ghostPoint : ghostPoints) {
            this.stageToLocalCoordinates(ghostPoint);
        }

        for (int i = 0; i < entities.size; i++) {
            Vector2 startPoint = startPoints.get(i);
            final Vector2 ghostPoint = ghostPoints.get(i);
            final Entity entity = entities.get(i);
            com.badlogic.gdx.graphics.g2d.ParticleEffect trailEffect = null;
            if (ScreenConfig.qualityLevel >= 0) {
                trailEffect = new com.badlogic.gdx.graphics.g2d.ParticleEffect(
                        (com.badlogic.gdx.graphics.g2d.ParticleEffect) GameAssets.getPrimaryManager().get(twEffectPath));
            }

            // The marker has no size or drawing. It serves only as a moving position for the trail
            // effect to follow and as the carrier of the timed action sequence.
            final Actor marker = new Actor();
            if (ScreenConfig.qualityLevel >= 0 && trailEffect != null) {
                com.badlogic.gdx.graphics.g2d.ParticleEffect trailEffectCopy = trailEffect;
                this.addActor(new EffectActor(false, trailEffectCopy) {
                    public void act(float delta) {
                        super.act(delta);
                        this.setPosition(marker.getX(1), marker.getY(1));
                        if (!marker.isVisible()) {
                            this.remove();
                        }
                    }
                });
            }

            if (ScreenConfig.qualityLevel > 1) {
                SkeletonActor2 bgSkeletonActor = new SkeletonActor2(SpineContext.getRenderer(),
                        (SkeletonData) GameAssets.getPrimaryManager().get("spine3/csdjxs.skel"));
                final Group bgGroup = new Group();
                bgGroup.addActor(bgSkeletonActor);
                bgGroup.setPosition(startPoint.x, startPoint.y);
                bgSkeletonActor.state.addListener(new AnimationState.AnimationStateAdapter() {

                    @Override
                    public void complete(final AnimationState.TrackEntry entry) {
                        // The animation is set with loop false, so it completes once, and the
                        // group removes itself right after.
                        if (entry.getAnimation().getName().equals("animation4")) {
                            bgGroup.remove();
                        }
                    }
                });
                bgSkeletonActor.state.setAnimation(0, "animation4", false);
                bgGroup.setScale(0.625f);
                this.addActor(bgGroup);
            }

            marker.setPosition(startPoint.x, startPoint.y, 1);
            this.addActor(marker);
            // Speed of 750 units per second from start to ghost point
            marker.addAction(Actions.sequence(
                    Actions.moveToAligned(ghostPoint.x, ghostPoint.y, 1, startPoint.dst(ghostPoint) / 750.0f),
                    Actions.visible(false),
                    Actions.run(new Runnable() {
                        public void run() {
                            // Only the entity removal and the isRecorded flag depend on
                            // levelController being non-null. The sound, the effect and the combo
                            // call run regardless.
                            if (TableScene.this.levelController != null) {
                                TableScene.this.levelController.world.removeEntity(entity);
                                GameState.instance.isRecorded = true;
                            }

                            AudioManager.player.play(SoundPaths.ballRemoveSound);
                            if (ScreenConfig.qualityLevel > 1) {
                                SkeletonActor2 roadActor = new SkeletonActor2(SpineContext.getRenderer(),
                                        (SkeletonData) GameAssets.getPrimaryManager().get("spine3/csdaoju.skel"));
                                final Group roadGroup = new Group();
                                roadGroup.addActor(roadActor);
                                roadGroup.setPosition(ghostPoint.x, ghostPoint.y);
                                roadActor.state.addListener(new AnimationState.AnimationStateAdapter() {

                                    @Override
                                    public void complete(final AnimationState.TrackEntry entry) {
                                        if (entry.getAnimation().getName().equals("animation")) {
                                            roadGroup.remove();
                                        }
                                    }
                                });
                                roadActor.state.setAnimation(0, "animation", false);
                                // The marker is still attached here, because removeActor comes
                                // later in the sequence, so its parent is this scene.
                                marker.getParent().addActor(roadGroup);
                            }

                            TableScene.this.levelController.world.getSystem(ShotController.class).advanceCombo(GameState.instance.maxPower);
                        }
                    }),
                    Actions.delay(1.0f),
                    Actions.run(new Runnable() {
                        public void run() {
                            GameState gameState = GameState.instance;
                            // Every marker runs this check on its own. If several markers see no
                            // pocketed balls and speed above 0, each of them calls triggerWin.
                            if (gameState.pocketedBalls.size <= 0 && gameState.currentSpeed > 0) {
                                TableScene.this.levelController.world.getSystem(ShotController.class).triggerWin();
                            }
                        }
                    }),
                    Actions.removeActor()
            ));
        }
    }

    /**
     * At low quality, the clearance image snaps to opaque white and fades to transparent over 1s.
     * clearActions first stops any earlier fade from fighting the new one. At high quality, the
     * text skeleton plays "clearance" once at (320, 685) with its root bone scale reset to 1.
     */
    public void showClearance() {
        if (ScreenConfig.qualityLevel <= 1) {
            this.clearanceImage.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            this.clearanceImage.clearActions();
            this.clearanceImage.addAction(Actions.alpha(0.0f, 1.0f, Interpolation.fade));
        } else {
            this.textSkeletonActor.skeleton.getRootBone().setScale(1.0f);
            this.textSkeletonActor.setPosition(320.0f, 685.0f);
            this.textSkeletonActor.state.setAnimation(0, "clearance", false);
        }
    }

    /**
     * Same fallback as showClearance, but the high-quality path plays "get1" at (360, 640) and
     * leaves the root bone scale as it is.
     */
    public void showGetEffect() {
        if (ScreenConfig.qualityLevel > 1) {
            this.textSkeletonActor.setPosition(360.0f, 640.0f);
            this.textSkeletonActor.state.setAnimation(0, "get1", false);
        } else {
            this.clearanceImage.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            this.clearanceImage.clearActions();
            this.clearanceImage.addAction(Actions.alpha(0.0f, 1.0f, Interpolation.fade));
        }
    }

    /**
     * Both paths end by clearing isExtraTurn and re-enabling touch on the stage root. At low
     * quality, the shadow grows from scaleX 0 and the skull shrinks from scale 2 to 1 over 0.5s,
     * holds until 1.5s, then fades for 0.2s. At high quality, the table skeleton plays once, then
     * waits 1s, fades for 0.2s and removes itself.
     */
    public void showTableIntro() {
        if (ScreenConfig.qualityLevel <= 1) {
            this.shadowActor.setScaleX(0.0f);
            this.skullActor.setOrigin(1);
            this.skullActor.setScale(2.0f);
            this.shadowActor.setVisible(true);
            this.skullActor.setVisible(true);
            this.addAction(Actions.sequence(
                    Actions.run(new Runnable() {
                        public void run() {
                            TableScene.this.shadowActor.addAction(Actions.scaleTo(1.0f, 1.0f, 0.5f));
                            TableScene.this.skullActor.addAction(Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.swingOut));
                        }
                    }),
                    Actions.delay(1.5f),
                    Actions.run(new Runnable() {
                        public void run() {
                            TableScene.this.shadowActor.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));
                            TableScene.this.skullActor.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));
                        }
                    }),
                    Actions.delay(0.2f),
                    Actions.run(new Runnable() {
                        public void run() {
                            GameState.instance.isExtraTurn = false;
                            TableScene.this.getStage().getRoot().setTouchable(Touchable.enabled);
                        }
                    })
            ));
        } else {
            final SkeletonActor2 skeletonActor = new SkeletonActor2(SpineContext.getRenderer(),
                    (SkeletonData) GameAssets.getPrimaryManager().get(this.tableJsonPath));
            skeletonActor.setPosition(360.0f, 640.0f);
            skeletonActor.state.setAnimation(0, "animation", false);
            // A time scale of 0.7 plays the animation at 70% speed, so a 1s animation takes about
            // 1.43s before complete fires.
            skeletonActor.state.setTimeScale(0.7f);
            this.addActor(skeletonActor);
            skeletonActor.state.addListener(new AnimationState.AnimationStateAdapter() {
                public void complete(AnimationState.TrackEntry trackEntry) {
                    if (trackEntry.getAnimation().getName().equals("animation")) {
                        skeletonActor.addAction(Actions.sequence(
                                Actions.delay(1.0f),
                                Actions.fadeOut(0.2f),
                                Actions.run(new Runnable() {
                                    public void run() {
                                        GameState.instance.isExtraTurn = false;
                                        TableScene.this.getStage().getRoot().setTouchable(Touchable.enabled);
                                        skeletonActor.remove();
                                    }
                                })
                        ));
                    }

                    super.complete(trackEntry);
                }
            });
        }
    }

    /**
     * Each flag is cleared before it is handled, so its handler runs once per time the flag is
     * set. The order matters: isFinished set by the deferred runnables below is seen on a later
     * frame and starts the countdown then.
     */
    public void act(float delta) {
        super.act(delta);
        GameState gameState = GameState.instance;
        if (gameState.isRewarded) {
            gameState.isRewarded = false;
            // A default Actor is touchable, so this 1280x720 actor on top of the stage catches
            // touches over that area. It stays until the countdown clears the stage root.
            Actor lockPlaceholder = new Actor();
            lockPlaceholder.setSize(1280.0f, 720.0f);
            this.getStage().addActor(lockPlaceholder);
            this.showClearance();
            // The hold before finishing is 1.5s with skeleton effects and 1.0s with the image
            // fade.
            float initialDelay = ScreenConfig.qualityLevel > 1 ? 1.5f : 1.0f;
            if (ScreenConfig.qualityLevel > 1) {
                AudioManager.player.play(SoundPaths.levelCompleteShowSound);
            } else {
                AudioManager.player.play(SoundPaths.wellPlaySound);
            }

            this.getStage().addAction(Actions.sequence(Actions.delay(initialDelay), Actions.run(new Runnable() {
                public void run() {
                    // postRunnable runs this at the start of a later frame, so isFinished is
                    // picked up by a following act call. isReset is set only while speed remains.
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            GameState gameState = GameState.instance;
                            gameState.isFinished = true;
                            if (gameState.currentSpeed > 0) {
                                gameState.isReset = true;
                            }

                        }
                    });
                }
            })));
        }

        if (gameState.isSafe) {
            gameState.isSafe = false;
            this.showGetEffect();
            // Both quality levels play the same sound here.
            if (ScreenConfig.qualityLevel > 1) {
                AudioManager.player.play(SoundPaths.allHitShowSound);
            } else {
                AudioManager.player.play(SoundPaths.allHitShowSound);
            }

            this.getStage().addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(new Runnable() {
                public void run() {
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            if (ScreenConfig.qualityLevel > 1) {
                                TableScene.this.textSkeletonActor.addAction(Actions.fadeOut(0.2f));
                            }

                            GameState gameState = GameState.instance;
                            gameState.isFinished = true;
                            if (gameState.currentSpeed > 0) {
                                gameState.isReset = true;
                            }

                        }
                    });
                }
            })));
        }

        // Reached from the rewarded and safe paths above, one frame or more after their delays.
        if (gameState.isFinished) {
            gameState.isFinished = false;
            this.startCountdown();
        }

        if (gameState.isWinning) {
            gameState.isWinning = false;
            this.getStage().addActor(new ContinuePanel(false));
        }

        // Passes GameState's own arrays, which moveBalls converts to local coordinates in place.
        if (gameState.isLocked) {
            gameState.isLocked = false;
            this.moveBalls(gameState.trajectoryPoints, gameState.ghostPoints, gameState.candidateBalls);
        }

        if (gameState.isAnimating) {
            gameState.isAnimating = false;
            this.spawnBalls();
        }

        // isExtraTurn stays true until the intro scheduled here finishes and clears it.
        if (gameState.isSwitching) {
            gameState.isSwitching = false;
            gameState.isExtraTurn = true;
            this.scheduleIntro();
        }

    }

    /**
     * The asset is unloaded only once, only if this group owns its assets, and only when
     * qualityLevel is above 1 at dispose time. That matches the constructor's load condition as
     * long as the quality level has not changed in between.
     */
    public void dispose() {
        super.dispose();
        if (this.ownsAssets && !this.disposed) {
            this.disposed = true;
            if (ScreenConfig.qualityLevel > 1) {
                GameAssets.getPrimaryManager().unload(this.tableJsonPath);
            }
        }

    }
}
