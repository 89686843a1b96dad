/*
 * Builds and runs a portrait pool level screen. show() creates a scaling stage, loads the level
 * file into the shared GameState.instance, stacks the table layers in a fixed 720x1280 game group
 * and rotates the landscape table into it. Pan gestures on an oversized invisible touch actor turn
 * the shared aim axis through applyPanForce, and taps set an initial direction. render() clamps
 * the frame time, updates the LevelController, applies per-frame state flags in handleInput, then
 * acts and draws the stage. The controller's callbacks add and remove one marker entity (hitBall)
 * at the target hole between turns.
 */
package app.game;

import com.badlogic.gdx.Input;
import app.panel.AimPanel;
import app.panel.ClubPanel;
import app.panel.InstantPopupPanel;
import app.panel.PopupPanel;
import app.panel.PropPanel;
import app.panel.StickSelector;
import app.panel.WinPanel;

import app.panel2.ContinuePanel;
import app.panel2.ExitGamePanel;
import app.dialog.ConfirmDialog;

import aim.HitEffectGroup;
import aim.LoadingAdView;
import aim.SizedGroup;
import aim.StickEffectGroup;
import aim.StickUnlockView;
import aim.UnlockView;

import app.game2.BoardLayout;
import app.game2.LevelProgress;
import app.game2.ProgressStats;
import app.game2.SelectHitLevelData;

import app.config.GameAssets;
import app.config.ScreenConfig;

import app.pool.view.BallUtils;
import app.pool.view.BoardRenderer;
import app.pool.view.GameState;
import app.pool.view.GameState.Mode;
import app.pool.view.GameState.Phase;
import app.pool.view.LevelController;
import app.pool.view.ShotController;
import app.pool.view.TableUiLoader;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.garrevio.blur.BlurGroup3;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.club.pool.component.ActorComponent;
import com.garrevio.club.pool.component.ItemComponent;
import com.garrevio.club.pool.component.PoolHole;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

import game.scene.BaseLayer;
import game.scene.ShotGuideLayer;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Quaternion;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import app.stage.ScalingStage;
import display.ScreenMetrics;
import display.BatchProvider;
import display.ScreenMetrics;
import display.SpineContext;
import app.level.CueBallState;
import app.level.LevelTable;
import actors.BallGhost;

import java.io.File;
import java.util.Objects;

/**
 * Implements ShotListener so the LevelController, which receives this screen in show(), can call
 * onTurnEnd, onShotReady and onWin back.
 */
public class GameScreen3 extends BaseMenuScreen implements ShotController.ShotListener {
    /**
     * Full-stage white nine-patch tinted green, added to the stage above the game group and left
     * hidden.
     */
    protected Image flashImage;
    /**
     * Set only when the loaded board images contain an actor named "boardfront"; otherwise it
     * stays null.
     */
    protected Actor boardFront;
    /**
     * Created in show(); render, the turn callbacks and dispose all dereference it, so they rely
     * on show() having run first.
     */
    LevelController aimController;
    private BoardRenderer cueActor;


    /**
     * Stick effect layer in effectGroup; it is disposed in dispose().
     */
    private StickEffectGroup trajectoryActor;

    /**
     * Hit effect layer drawn above the table; spawnFoulBall takes its tiliSkeletonData for the
     * foul marker animation.
     */
    private HitEffectGroup overlayActor;




    /**
     * Created in show() after the level file is read; supplies the hidden ball template, the force
     * and aim groups, yOffset for the confirm dialog, and the drag feedback in applyPanForce.
     */
    protected BaseLayer hud;

    float dragDistance = 30;

    /**
     * Rebuilds the shot mode table and board layout from mainStage. loadLevel calls it only after
     * pointing mainStage at the file named in the level's first cell.
     */
    private void initTable() {

        GameState.instance.shotMode = new LevelTable(PoolGameBase.getGame().mainStage);
        GameState.instance.boardLayout = new BoardLayout(PoolGameBase.getGame().mainStage.name());
    }

    /**
     * Pairs collisions[i] with trailPoints[i] by index, so trailPoints needs at least as many
     * entries as collisions. Each ball is 10 units smaller than the template on both axes, e.g. a
     * 60x60 template gives 50x50 balls. The balls are added to the template's parent so they share
     * its coordinate space.
     */
    private void spawnBalls() {
        Actor ballTemplate = hud.findActor("ball_pic");
        ballTemplate.setVisible(false);

        for (int i = 0; i < GameState.instance.collisions.size; i++) {

            Vector2 pos = GameState.instance.trailPoints.get(i);


            BallGhost ball = GameState.instance.collisions.get(i);
            ball.setSize(ballTemplate.getWidth() - 10, ballTemplate.getHeight() - 10);

            ball.body.setSize(ballTemplate.getWidth() - 10, ballTemplate.getHeight() - 10);

            // Align.center makes the stored point the ball's center rather than its bottom-left
            // corner.
            ball.setPosition(pos.x, pos.y, Align.center);
            ball.refresh();
            ballTemplate.getParent().addActor(ball);

        }
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height);

    }

    /**
     * Stays 1 unless the screen ratio is above 1.05; show() divides the table back image's scale
     * by it to cancel the game group's scale.
     */
    private float scale = 1.0f;

    protected Group gameGroup;
    protected Group tableGroup;

    protected Group effectGroup;

    @Override
    public void show() {

        // PoolGame.getInstance() can be null, as the repeated checks here assume; in that case
        // banner and stats calls are skipped.
        if (PoolGame.getInstance() != null) {
            PoolGame.getInstance().screenManager.ads.setBannerVisible(true);
            ProgressStats.instance.logSelectHit(PoolGame.getInstance().selectHitLevel);
        }

        ScreenMetrics metrics = ScreenMetrics.get();

        // A new stage is built on every show(); the key listener and all actors below are attached
        // to this instance.
        stage = new ScalingStage(metrics, BatchProvider.get());


        float stageWidth = metrics.getWidth();
        float stageHeight = metrics.getHeight();
        if (PoolGame.getInstance() != null) {
            // Blur starts off. The blur group below copies blurMenu into its blur flag on each
            // act, so setting blurMenu elsewhere takes effect on the next frame.
            PoolGame.getInstance().blurMenu = false;
        }
        BlurGroup3 group = new BlurGroup3((int) stageWidth, (int) stageHeight) {
            @Override
            public void act(float delta) {
                if (PoolGame.getInstance() != null) {
                    this.blur = PoolGame.getInstance().blurMenu;
                }

                super.act(delta);

            }
        };
        // The blur group is shifted by the negative screen offset and gameGroup inside it by the
        // positive offset. gameGroup therefore sits at the stage origin while the blur group
        // covers the whole screen, margins included.
        group.setPosition(-metrics.getOffsetX(), -metrics.getOffsetY());
        stage.addActor(group);
        gameGroup = new Group();
        gameGroup.setSize(720, 1280);
        gameGroup.setPosition(metrics.getOffsetX(), metrics.getOffsetY());
        // Top-aligned origin, so the 0.98 scale below shrinks the 720x1280 design space toward its
        // top-center edge.
        gameGroup.setOrigin(Align.top);
        group.addActor(gameGroup);

        // For example, a ratio of 1.2 shrinks the game group to 98%; a ratio of exactly 1.05
        // leaves it at full size.
        if (metrics.getRatio() > 1.05f) {
            scale = 0.98f;
            gameGroup.setScale(scale);
        }

        stage.addListener(new InputListener() {

            @Override
            public boolean keyDown(InputEvent event, int keycode) {

                // keys that close the top panel or open the exit dialog
                if (keycode == Input.Keys.F1 || keycode == Input.Keys.BACK) {
                    // Walks the root's children from the topmost (last added) downward. The first
                    // matching overlay handles the key and returns, so one press affects at most
                    // one panel. An InstantPopupPanel that is a closed ClubPanel does not stop the
                    // walk. A ConfirmDialog is consumed by the key even when it is not removed.
                    for (int i = stage.getRoot().getChildren().size - 1; i >= 0; i--) {
                        // The index is re-read from the root's children on every check, so the
                        // casts follow the same child that the instanceof tests matched.
                        if (stage.getRoot().getChildren().get(i) instanceof InstantPopupPanel) {

                            if (stage.getRoot().getChildren().get(i) instanceof ClubPanel) {
                                if (((ClubPanel) stage.getRoot().getChildren().get(i)).opened) {
                                    ((InstantPopupPanel) stage.getRoot().getChildren().get(i)).hide();
                                    return super.keyDown(event, keycode);
                                }
                            } else {
                                ((InstantPopupPanel) stage.getRoot().getChildren().get(i)).hide();
                                return super.keyDown(event, keycode);
                            }


                        }

                        // Every PopupPanel ends the walk here. A ConfirmDialog is removed only
                        // while isBlocked is set, and a PropPanel hides only when showTutorial is
                        // not 0.
                        if (stage.getRoot().getChildren().get(i) instanceof PopupPanel) {

                            if (stage.getRoot().getChildren().get(i) instanceof ConfirmDialog) {
                                if (GameState.instance.isBlocked) {
                                    ConfirmDialog dialog = (ConfirmDialog) stage.getRoot().getChildren().get(i);
                                    dialog.remove();
                                    dialog.onRemoved();
                                }
                            } else if (stage.getRoot().getChildren().get(i) instanceof WinPanel || stage.getRoot().getChildren().get(i) instanceof ContinuePanel || stage.getRoot().getChildren().get(i) instanceof AimPanel) {
                                // these panels ignore the key
                            } else {
                                if (stage.getRoot().getChildren().get(i) instanceof PropPanel) {
                                    if (LevelProgress.instance.showTutorial != 0) {
                                        ((PopupPanel) stage.getRoot().getChildren().get(i)).hide();
                                    }
                                } else {
                                    ((PopupPanel) stage.getRoot().getChildren().get(i)).hide();
                                }

                            }

                            return super.keyDown(event, keycode);
                        }
                        // A SizedGroup ends the walk without any action, so panels beneath it
                        // never see the key.
                        if (stage.getRoot().getChildren().get(i) instanceof SizedGroup) {
                            return super.keyDown(event, keycode);
                        }
                        // An unlock view is completed through onFinish instead of being hidden.
                        if (stage.getRoot().getChildren().get(i) instanceof StickUnlockView) {
                            ((UnlockView) stage.getRoot().getChildren().get(i)).onFinish();
                            return super.keyDown(event, keycode);
                        }
                    }

                    // Reached when the walk found no overlay that handles the key. During an extra
                    // turn the key does nothing. Otherwise an exit panel opens unless the level is
                    // won or about to be, and a running shot is paused.
                    if (!GameState.instance.isExtraTurn) {
                        if (GameState.instance.phase != Phase.WIN && GameState.instance.phase != Phase.PREWIN) {

                            stage.addActor(new ExitGamePanel());
                        }


                        if (GameState.instance.phase == Phase.SHOOTING) {
                            GameState.instance.phase = Phase.PAUSE;

                        }
                    }


                }

                return super.keyDown(event, keycode);
            }
        });

        // Must run before loadLevel, which writes the table, cue ball and ball rows into
        // GameState.instance.
        GameState.createInstance();

        GameState.instance.mode = Mode.SELECTHIT;
        GameState.instance.startTime = System.currentTimeMillis();

        // A level file is read only when hitStage is set; the table back and board below then use
        // whatever shotMode holds.
        if (PoolGameBase.getGame().hitStage != null) {

            System.out.println(PoolGameBase.getGame().hitStage.path());

            loadLevel(PoolGameBase.getGame().hitStage);
        }
        hud = BaseLayer.create();

        try {
            // The table index is the second underscore-separated part of the table name, e.g.
            // "table_3" gives 3. A missing or non-numeric part throws; the stack trace is printed
            // and no back image is added.
            int index1 = Integer.parseInt(GameState.instance.shotMode.tableName.split("_")[1]);
            Group backBoard = TableUiLoader.loadTableBack(index1);
            Actor back = backBoard.findActor("back");
            back.setOrigin(Align.center);

            // Dividing by scale cancels gameGroup's 0.98 shrink, so the back keeps the stage's fit
            // scale on screen. It is rotated 90 degrees and centered in the 720x1280 space at
            // (360, 640).
            back.setScale(stage.getFitScale() / scale);
            back.setRotation(90);
            back.setPosition(360, 640, Align.center);
            gameGroup.addActor(back);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Invisible input surface for the table. hit() accepts points up to 1000 units outside its
        // bounds, e.g. local x = -500, so a drag that leaves the table keeps reaching the gesture
        // listener. It returns null when the actor is hidden or, for touch queries, not enabled.
        Actor tableActor = new Actor() {

            @Override
            public Actor hit(float x, float y, boolean touchable) {
                if (touchable && getTouchable() != Touchable.enabled) return null;
                if (!isVisible()) return null;
                if (x < -1000 || x >= getWidth() + 1000 || y < -1000 || y >= getHeight() + 1000) return null;
                return this;
            }
        };
        // Table space is 2870x1610. The scale evaluates to 0.34118468, which maps it to about
        // 979x549 units, centered in tableGroup's 1280x720 at (640, 360).
        tableActor.setSize(2870, 1610);
        tableActor.setOrigin(Align.center);
        tableActor.setScale(Math.min(0.34118468f, 0.3421118f));
        tableActor.setPosition(640, 360, Align.center);

        tableGroup = new Group();
        tableGroup.setSize(1280, 720);
        tableGroup.setOrigin(Align.center);
        // childrenOnly lets touches reach the table actor while the group itself is never a hit
        // target.
        tableGroup.setTouchable(Touchable.childrenOnly);
        gameGroup.addActor(tableGroup);

        tableGroup.addActor(tableActor);

        // Both gestures act only while activeIndex is 1 or -1 and only for pointer 0, so a second
        // finger cannot steer the aim.
        ActorGestureListener gestureListener = new ActorGestureListener() {


            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {


                int activeIndex = GameState.instance.activeIndex;

                if (activeIndex == 1 || activeIndex == -1) {
                    if (event.getPointer() == 0) {

                        applyPanForce(x, y, deltaX, deltaY);

                        GameState.instance.isRecorded = true;

                        super.pan(event, x, y, deltaX, deltaY);
                    }
                }

            }


            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {

                int activeIndex = GameState.instance.activeIndex;

                if (activeIndex == 1 || activeIndex == -1) {
                    if (event.getPointer() == 0) {

                        // Coordinates are local to the table actor. Taps outside the 2870x1610
                        // table, which hit() still accepts, skip the direction update. Inside,
                        // initialDirection becomes the unit vector from the target ball to the
                        // tap.
                        if (x >= 0 && x <= 2870 && y >= 0 && y <= 1610) {
                            Vector2 ballPosition = BallUtils.getBallPosition(GameState.instance.targetBall);
                            GameState.instance.initialDirection.set(x, y);
                            GameState.instance.initialDirection.sub(ballPosition);
                            GameState.instance.initialDirection.nor();
                            GameState.instance.isSpinUsed = true;

                            GameState.instance.isRecorded = true;
                        }

                        super.tap(event, x, y, count, button);
                    }

                }

            }
        };
        // A touch that moves more than 10 units from its start is handled as a pan instead of a
        // tap.
        gestureListener.getGestureDetector().setTapSquareSize(10);
        tableActor.addListener(gestureListener);

        hud.findActor("group_force").setVisible(true);
        hud.findActor("group_aim").setVisible(true);

        Group tableImages = TableUiLoader.loadBoard(GameState.instance.shotMode.tableName);

        // The renderer and both overlay groups below copy the table actor's size, scale and
        // center, so all of them share the 2870x1610 table coordinates.
        cueActor = new BoardRenderer();
        cueActor.setOrigin(Align.center);
        cueActor.setScale(Math.min(0.34118468f, 0.3421118f));
        cueActor.setPosition(640, 360, Align.center);


        Group forceUi = new Group();
        forceUi.setTouchable(Touchable.disabled);
        forceUi.setSize(2870, 1610);
        forceUi.setOrigin(Align.center);
        forceUi.setScale(Math.min(0.34118468f, 0.3421118f));
        forceUi.setPosition(640, 360, Align.center);

        Group aimUi = new Group();
        aimUi.setTouchable(Touchable.disabled);
        aimUi.setSize(2870, 1610);
        aimUi.setOrigin(Align.center);
        aimUi.setScale(Math.min(0.34118468f, 0.3421118f));
        aimUi.setPosition(640, 360, Align.center);

        // The controller drives the ball renderer and both overlays, and reports turns back
        // through this screen.
        aimController = new LevelController(cueActor, forceUi, aimUi, this);


        // Needs hud to exist, since the ball template is looked up in it.
        spawnBalls();


        // The order of the adds below sets the draw order: hole layer, aim overlay, board, aim
        // preview, ball renderer, board front, then force overlay on top. Each image layer is
        // optional and skipped when its actor is missing.
        Actor boardHole = tableImages.findActor("boardhole");
        if (boardHole != null) {
            tableGroup.addActor(boardHole);
        }
        tableGroup.addActor(aimUi);

        Actor tabletop = tableImages.findActor("board");
        if (tabletop != null) {

            tableGroup.addActor(tabletop);


        }


        // Sized to the stage and centered at (640, 360) in stage coordinates, then hidden.
        flashImage = new Image(new NinePatch((Texture) GameAssets.getPrimaryManager().get("tongyong/white.png"), 1, 1, 1, 1));
        flashImage.setSize(stage.getWidth(), stage.getHeight());
        flashImage.setPosition(640, 360, Align.center);
        flashImage.setColor(0f, 1f, 0f, 1f);
        flashImage.setTouchable(Touchable.disabled);
        stage.addActor(flashImage);
        flashImage.setVisible(false);


        ShotGuideLayer aimPreview = new ShotGuideLayer(aimController);
        tableGroup.addActor(aimPreview);
        tableGroup.addActor(cueActor);


        Actor boardFrontImage = tableImages.findActor("boardfront");

        if (boardFrontImage != null) {
            boardFront = boardFrontImage;
            boardFront.setTouchable(Touchable.disabled);
            tableGroup.addActor(boardFront);

        }
        tableGroup.addActor(forceUi);


        // Added after tableGroup so the HUD draws above the table and receives touches first.
        gameGroup.addActor(hud);

        // Routes all input through this stage, including the back-key listener above.
        Gdx.input.setInputProcessor(stage);

        effectGroup = new Group();
        effectGroup.setSize(1280, 720);
        effectGroup.setOrigin(Align.center);
        effectGroup.setTouchable(Touchable.childrenOnly);
        gameGroup.addActor(effectGroup);

        trajectoryActor = new StickEffectGroup(aimController);
        effectGroup.addActor(trajectoryActor);


        overlayActor = HitEffectGroup.create(aimController);

        gameGroup.addActor(overlayActor);


        // Moving stickTutorial from 1 to 2 makes the stick selector appear on one visit only.
        if (LevelProgress.instance != null && LevelProgress.instance.stickTutorial == 1) {
            LevelProgress.instance.setStickTutorial(2);
            StickSelector selector = StickSelector.createItem(-1);
            selector.ready = true;
            stage.addActor(selector);

        }

        // The fade-out overlay is added only for a PoolGame at quality above 1; a null overlay is
        // skipped.
        if (PoolGameBase.getGame() instanceof PoolGame && ScreenConfig.qualityLevel > 1) {
            Actor overlay = Overlays.createFadeOutOverlay(stage.getWidth(), stage.getHeight());
            if (overlay != null) {
                stage.addActor(overlay);
            }
        }

        // Rotating the 1280x720 table groups by 270 degrees stands them upright inside the
        // portrait game group. Both are centered at (303.5, 687.5) so the effects stay aligned
        // with the table.
        tableGroup.setRotation(270);
        effectGroup.setRotation(270);
        tableGroup.setScale(1);
        effectGroup.setScale(1);
        tableGroup.setPosition(303.5f, 687.5f, Align.center);
        effectGroup.setPosition(303.5f, 687.5f, Align.center);

        // The confirm dialog opens only while showAchieve is 0; the back key can remove it only
        // while isBlocked is set.
        if (PoolGame.getInstance() != null && SelectHitLevelData.instance.showAchieve == 0) {
            stage.addActor(new ConfirmDialog(hud.yOffset));
        }

        // Unlocked last, once the controller's renderer, overlays, preview and effect layers all
        // exist.
        aimController.unlock();

        // Any touch on the game group sets isSpeedUp. The listener returns the base result, false,
        // so it takes no touch focus and the table gestures still work.
        gameGroup.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                GameState.instance.isSpeedUp = true;
                return super.touchDown(event, x, y, pointer, button);
            }
        });

    }


    /**
     * Runs when the controller ends a turn. It retires the current hitBall marker, then uses
     * spinLevel to decide which marker comes next: none below 3, a foul marker at 3 or with at
     * most one pocketed ball, a shot marker with 80% odds at 4, 20% at 5, and 50% above 5.
     */
    @Override
    public void onTurnEnd() {
        GameState.instance.isShowingGuide = true;
        if (GameState.instance.hitBall != null) {
            ItemComponent itemComponent = GameState.instance.hitBall.getComponent(ItemComponent.class);

            ActorComponent actorComponent = GameState.instance.hitBall.getComponent(ActorComponent.class);

            // A removal animation is attached only at quality above 1 and only when the marker's
            // actor is a Group. spawnFoulBall's low-quality marker is a bare Image, so it gets
            // none.
            if (ScreenConfig.qualityLevel > 1) {
                Actor ballActor = actorComponent.actor;
                if (ballActor instanceof Group) {

                    // Type 1 comes from onShotReady. Its removal plays a one-shot effect skeleton
                    // at the marker's position and scale in the same parent, then removes the
                    // marker actor at once.
                    if (itemComponent.type != 0) {
                        actorComponent.removeAction = new Runnable() {

                            @Override
                            public void run() {
                                if (ScreenConfig.qualityLevel > 1) {

                                    SkeletonActor2 skeletonActor = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get("spine3/csdjxs.skel"));


                                    Group actor = new Group();
                                    actor.addActor(skeletonActor);
                                    // Copies the marker's position and horizontal scale so the
                                    // effect appears where the marker was.
                                    actor.setPosition(ballActor.getX(), ballActor.getY());
                                    skeletonActor.state.setAnimation(0, "animation4", false);
                                    actor.setScale(ballActor.getScaleX());
                                    ballActor.getParent().addActor(actor);

                                }

                                actorComponent.actor.remove();

                            }
                        };
                    } else {


                        // Type 0 comes from spawnFoulBall. Its removal plays animation "4" on the
                        // skeleton named "spine" and removes the actor only when that animation
                        // completes.
                        if (Objects.nonNull(ballActor)) {

                            SkeletonActor2 skeletonActor2 = (SkeletonActor2) ((Group) ballActor).findActor("spine");

                            actorComponent.removeAction = new Runnable() {
                                @Override
                                public void run() {
                                    skeletonActor2.state.addListener(new AnimationState.AnimationStateAdapter() {
                                        @Override
                                        public void complete(AnimationState.TrackEntry entry) {

                                            // Only completion of "4" removes the actor;
                                            // completions of other animations on the same state
                                            // are ignored.
                                            if (entry.getAnimation().getName().equals("4")) {
                                                actorComponent.actor.remove();
                                            }
                                        }
                                    });

                                    skeletonActor2.state.setAnimation(0, "4", false);


                                }
                            };


                        }
                    }
                }
            }

            // The entity leaves the world whatever the quality level; the stored removeAction is
            // the only visual exit it gets.
            aimController.world.removeEntity(GameState.instance.hitBall);
        }
        // Cleared before onShotReady or spawnFoulBall run, so at most one marker is held at a
        // time.
        GameState.instance.hitBall = null;

        if (GameState.instance.spinLevel < 3) {
            return;
        }

        // With one or no pocketed balls, a spinLevel of 3 or more always gives a foul marker.
        if (GameState.instance.pocketedBalls.size <= 1) {
            spawnFoulBall();
            return;
        }

        if (GameState.instance.spinLevel == 3) {
            spawnFoulBall();
            return;
        }
        if (GameState.instance.spinLevel == 4) {
            if (MathUtils.randomBoolean(.8f)) {
                onShotReady();
            } else {
                spawnFoulBall();
            }
            return;
        }

        if (GameState.instance.spinLevel == 5) {
            if (MathUtils.randomBoolean(.2f)) {
                onShotReady();
            } else {
                spawnFoulBall();
            }
            return;
        }


        if (MathUtils.randomBoolean(.5f)) {
            onShotReady();
        } else {
            spawnFoulBall();
        }


    }

    /**
     * Runs once per frame after the controller update. It syncs touchability from isEnabled,
     * consumes the one-shot isSimulating flag, and turns isVisible into a restart or a level
     * switch.
     */
    private void handleInput() {

        // Touchability is recomputed every frame from isEnabled.
        if (GameState.instance.isEnabled) {
            gameGroup.setTouchable(Touchable.enabled);
        } else {
            gameGroup.setTouchable(Touchable.disabled);
        }


        if (GameState.instance.isSimulating) {
            GameState.instance.isSimulating = false;

            // With stepping on and an interstitial ready, a loading view shows for 0.6 s before
            // the ad. postRunnable then shows the ad and resets the balls on the next frame.
            // Otherwise the balls reset at once.
            if (PoolGame.getInstance() != null && GameState.instance.isStepping && PoolGame.getInstance().screenManager.ads.isInterstitialReady()) {
                LoadingAdView loadingAdView = new LoadingAdView();
                loadingAdView.setPosition(ScreenMetrics.get().getWidth() / 2, ScreenMetrics.get().getHeight() / 2, Align.center);
                stage.addActor(loadingAdView);
                loadingAdView.open();
                stage.getRoot().addAction(Actions.sequence(Actions.delay(0.6f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        loadingAdView.close();
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                PoolGame.getInstance().screenManager.ads.showInterstitial("ads_retry");
                                aimController.resetBalls();
                            }
                        });
                    }
                })));
            } else {
                aimController.resetBalls();
            }

        }


        // Outside tutorial 1, isVisible is cleared every frame, and it requests a restart only for
        // a PoolGame with showAchieve equal to 1.
        if (LevelProgress.instance.showTutorial != 1) {
            if (PoolGame.getInstance() != null && GameState.instance.isVisible) {
                if (SelectHitLevelData.instance.showAchieve == 1) {
                    GameState.instance.isRestarting = true;
                }

            }

            GameState.instance.isVisible = false;

        } else {
            // Tutorial 1 path: isVisible is kept until the conditions hold. The level's score
            // entry then chooses between a restart and a switch.
            if (PoolGame.getInstance() != null && GameState.instance.isVisible && SelectHitLevelData.instance.showAchieve == 1) {


                GameState.instance.isVisible = false;

                GameState.instance.isSpeedUp = false;
                // selectHitLevel is 1-based, so level 1 reads scores[0]. A score of exactly 1
                // disables all stage input and starts a switch; any other value restarts.
                if (SelectHitLevelData.instance.scores[PoolGame.getInstance().selectHitLevel - 1] != 1) {
                    GameState.instance.isRestarting = true;
                } else {
                    stage.getRoot().setTouchable(Touchable.disabled);

                    GameState.instance.isSwitching = true;

                }

            }


        }
    }


    @Override
    public void render(float delta) {


        // Caps the step at 1/30 s, e.g. a 0.1 s hitch advances the controller and stage by only
        // 0.0333 s.
        delta = Math.min(delta, 1 / 30f);
        // The controller updates before handleInput, so flags it sets in this frame are handled
        // before the stage acts and draws.
        aimController.update(delta);

        handleInput();


        stage.act(delta);

        Gdx.gl.glClearColor(100f / 255f, 149f / 255f, 237f / 255f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();

    }


    /**
     * Does nothing when there is no target hole; lives then stays unchanged. Otherwise it builds a
     * new type 1 marker entity centered on the hole and adds it to the controller's world.
     */
    @Override
    public void onShotReady() {


        Entity holeEntity = aimController.input.targetHole;

        if (holeEntity == null) {
            return;
        }

        GameState.instance.lives++;
        GameState.instance.hitBall = new Entity();

        // Above quality 1 the marker is a looping skeleton named "spine" at 1.6x scale. Below, it
        // is the mid layer's hand image at 3x inside a group.
        if (ScreenConfig.qualityLevel > 1) {
            Group groupShow = new Group();
            SkeletonRenderer skeletonRenderer = SpineContext.getRenderer();
            SkeletonActor2 skeletonActor = new SkeletonActor2(skeletonRenderer, GameAssets.getPrimaryManager().get("spine3/caiqiu.skel", SkeletonData.class));

            skeletonActor.state.setAnimation(0, "animation", true);

            groupShow.addActor(skeletonActor);

            skeletonActor.setName("spine");
            PoolHole poolHole = holeEntity.getComponent(PoolHole.class);


            groupShow.setPosition(poolHole.getPosition().x, poolHole.getPosition().y, Align.center);
            groupShow.setOrigin(Align.center);
            groupShow.setScale(1.6f);

            GameState.instance.hitBall.add(new ActorComponent(groupShow));
        } else {
            Group groupShow = new Group();

            Actor actor = new Image(GameState.instance.midLayer.handImage.getDrawable());


            PoolHole poolHole = holeEntity.getComponent(PoolHole.class);

            actor.setOrigin(Align.center);
            actor.setPosition(0, 0, Align.center);
            actor.setScale(3);
            groupShow.addActor(actor);


            groupShow.setPosition(poolHole.getPosition().x, poolHole.getPosition().y, Align.center);


            GameState.instance.hitBall.add(new ActorComponent(groupShow));
        }

        // Type 1 tells onTurnEnd to use the effect-skeleton removal instead of waiting for
        // animation "4".
        GameState.instance.hitBall.add(new ItemComponent(1, holeEntity));

        aimController.world.addEntity(GameState.instance.hitBall);

    }

    /**
     * The base screen is disposed first, then the controller is hidden, the HUD owner is detached
     * and disposed when present, and the stick effects are released.
     */
    @Override
    public void dispose() {
        super.dispose();
        aimController.onHide();
        if (hud.owner != null) {
            hud.owner.remove();

            hud.owner.dispose();
        }


        trajectoryActor.dispose();


    }

    /**
     * Mirror of onShotReady for a foul. It increments ballCount instead of lives and builds a type
     * 0 marker at the target hole, or does nothing when there is no hole.
     */
    public void spawnFoulBall() {

        Entity holeEntity = aimController.input.targetHole;

        if (holeEntity == null) {
            return;
        }
        GameState.instance.ballCount++;
        GameState.instance.hitBall = new Entity();

        // Above quality 1, a looping skeleton from the hit effect group's data at 2x scale. Below,
        // a bare life image at 2x. Both are turned 90 degrees when the screen is not landscape.
        if (ScreenConfig.qualityLevel > 1) {
            Group groupShow = new Group();

            SkeletonActor2 skeletonActor = new SkeletonActor2(SpineContext.getRenderer(), overlayActor.tiliSkeletonData);

            skeletonActor.state.setAnimation(0, "1", true);

            groupShow.addActor(skeletonActor);

            skeletonActor.setName("spine");
            PoolHole poolHole = holeEntity.getComponent(PoolHole.class);

            groupShow.setPosition(poolHole.getPosition().x, poolHole.getPosition().y, Align.center);
            groupShow.setOrigin(Align.center);
            groupShow.setScale(2f);
            groupShow.setOrigin(Align.center);
            if (!ScreenConfig.isLandscape) {
                groupShow.setRotation(90);
            }


            GameState.instance.hitBall.add(new ActorComponent(groupShow));
        } else {
            Actor actor = new Image(GameState.instance.midLayer.lifeImage.getDrawable());

            PoolHole poolHole = holeEntity.getComponent(PoolHole.class);


            actor.setPosition(poolHole.getPosition().x, poolHole.getPosition().y, Align.center);
            actor.setOrigin(Align.center);
            actor.setScale(2f);
            actor.setOrigin(Align.center);
            if (!ScreenConfig.isLandscape) {
                actor.setRotation(90);
            }


            GameState.instance.hitBall.add(new ActorComponent(actor));
        }


        // Type 0 makes onTurnEnd wait for animation "4" on the "spine" child before removing the
        // marker.
        GameState.instance.hitBall.add(new ItemComponent(0, holeEntity));


        aimController.world.addEntity(GameState.instance.hitBall);
    }

    /**
     * Reads a tab-separated level. Row 0 names the table, row 1 holds the cue ball x and y, and
     * each further row holds a ball's x, y, type and a flag. A blank line between rows throws when
     * its empty cell is parsed as a float.
     */
    public void loadLevel(FileHandle file) {
        String text = file.readString();

        // CRLF is replaced before lone CR; the reverse order would turn each CRLF into two
        // newlines and insert empty rows.
        text = text.replaceAll("\r\n", "\n");

        text = text.replaceAll("\r", "\n");

        // split drops trailing empty strings, so a final newline adds no empty row.
        String lines[] = text.split("\n");

        String[][] cells = new String[lines.length][];

        for (int row = 0; row < lines.length; row++) {
            cells[row] = lines[row].split("\t");
        }
        String tablePath = cells[0][0];

        // An empty first cell selects the default table and leaves mainStage as it was.
        if (tablePath.equals("")) {
            GameState.instance.shotMode = LevelTable.DEFAULT;

        } else {
            // Splits on a single backslash and keeps only the last part, e.g. "a\b\table_2"
            // becomes "table_2", opened as a relative file.
            String[] pathParts = tablePath.split("\\\\");

            PoolGameBase.getGame().mainStage = new FileHandle(new File(pathParts[pathParts.length - 1]));

            initTable();
        }

        // The cue ball start and the current shot state both come from the same two cells of row
        // 1.
        GameState.instance.cueBallStart.set(Float.parseFloat(cells[1][0]), Float.parseFloat(cells[1][1]));

        GameState.instance.currentShot = new CueBallState(new Vector2(Float.parseFloat(cells[1][0]), Float.parseFloat(cells[1][1])), 0, false, new Quaternion());


        for (int i = 2; i < cells.length; i++) {
            Vector2 position = new Vector2(Float.parseFloat(cells[i][0]), Float.parseFloat(cells[i][1]));

            String info[] = cells[i];
            // A row with fewer than three cells gets a random type from 1 to 15, both ends
            // included.
            int type = info.length >= 3 ? (Integer.parseInt(info[2])) : MathUtils.random(1, 15);

            // The flag is true only when the fourth cell parses to exactly 1.
            CueBallState ballState = new CueBallState(position, type, Integer.parseInt(cells[i][3]) == 1);

            GameState.instance.shots.add(ballState);
        }
    }

    /**
     * Turns the shared aim axis by a small angle for each pan step and reports the signed drag
     * length to the HUD. The turn direction comes from the side of the drag, and the angle from a
     * perpendicular nudge on the aim vector.
     */
    public void applyPanForce(float x, float y, float deltaX, float deltaY) {

        int direction = 1;
        Vector2 ballPosition = BallUtils.getBallPosition(GameState.instance.targetBall);

        // Drag length of this pan step, e.g. deltas (3, 4) give 5.
        float dragLength = (float) Math.sqrt((deltaX * deltaX + deltaY * deltaY));
        Vector2 touch = new Vector2(x, y).sub(ballPosition);

        float touchAngle = touch.angle(GameState.instance.xAxis);

        // A touch 90 degrees or more away from the aim axis moves the reference point 20 units
        // back along the axis; any other touch moves it 20 units forward.
        if (touchAngle <= -90 || touchAngle >= 90) {
            touch.sub(new Vector2(GameState.instance.xAxis).scl(20));
        } else {
            touch.add(new Vector2(GameState.instance.xAxis).scl(20));
        }

        // side of the drag relative to the shifted touch point decides the turn direction
        float angle = new Vector2(touch.x + ballPosition.x - deltaX, touch.y + ballPosition.y - deltaY).sub(ballPosition).angle(touch);

        // A positive angle turns the axis one way (-1), a zero or negative angle the other way
        // (1).
        if (angle > 0) {
            direction = -1;
        } else {
            direction = 1;
        }


        // The aim vector runs from the ball to the reflection point. It is lengthened to at least
        // 47.15 units after a collision and 707.25 units otherwise, which bounds the largest turn
        // per drag unit.
        Vector2 change = new Vector2(GameState.instance.reflection).sub(ballPosition);


        if (GameState.instance.isCollided) {
            if (change.len() < 47.15f) {
                change.nor().setLength(47.15f);
            }
        } else {
            if (change.len() < 707.25f) {
                change.nor().setLength(707.25f);
            }
        }

        // The offset is perpendicular to the aim vector, so adding it only changes the direction.
        // The angle between the result and original is the amount xAxis turns.
        Vector2 offset = new Vector2(change).rotate(direction * 90).nor();

        Vector2 original = new Vector2(change);

        // Without a collision the nudge equals the drag. For a 707.25 aim, a 10 unit drag turns
        // about 0.81 degrees. After a collision the nudge is 15% of the drag, so on a 47.15 aim
        // the same drag turns about 1.82 degrees.
        if (GameState.instance.isCollided) {
            offset.setLength(dragLength * 0.15f);
        } else {
            offset.setLength(1f * dragLength);
        }

        change.add(offset);

        // Only xAxis changes; the reflection point and the ball are read, never written.
        GameState.instance.xAxis.rotate(change.angle(original));

        hud.update(direction * dragLength);
    }

    /**
     * HUD input is disabled only when the phase is already WIN or PREWIN at the time of the call;
     * any other phase leaves it untouched.
     */
    @Override
    public void onWin() {
        if (GameState.instance.phase == Phase.WIN || GameState.instance.phase == Phase.PREWIN) {
            hud.setTouchable(Touchable.disabled);
        }
    }


}
