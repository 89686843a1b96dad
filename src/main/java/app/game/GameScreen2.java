/*
 * Builds and runs the pool-table play scene around the GameState.instance singleton, on which
 * show() calls createInstance() before reading it. show() stacks a blur wrapper, a 720x1280 design
 * group, the table background, board layers around a LevelController, an input-catching actor, the
 * aim guide, the HUD and at most one of ConfirmDialog or PropPanel, then unlocks the controller.
 * Pans and taps on the catcher rotate the aim or set a new direction. render() clamps delta,
 * updates the controller, syncs touchability and draws. As the controller's ShotListener,
 * onTurnEnd retires the previous bonus entity and, from spinLevel 3 on, spawns another through
 * onShotReady or showItemEffect.
 */
package app.game;

import app.panel.AimPanel;
import app.panel.ClubPanel;
import app.panel.InstantPopupPanel;
import app.panel.PopupPanel;
import app.panel.PropPanel;
import app.panel.StickSelector;
import app.panel.WinPanel;

import app.dialog.ConfirmDialog;
import app.dialog.ReviveDialog;
import app.dialog.SettingsDialog;

import app.calendar2.DayCell;

import aim.HitEffectGroup;
import aim.StickUnlockView;
import aim.UnlockView;

import aim.StickEffectGroup;
import app.effect.BoardEffect;
import app.effect.GameEffectLayer;
import app.effect.GameViewBase;
import app.effect.PoolScoreView;

import app.game2.BoardLayout;
import app.game2.DailyLevelData;
import app.game2.LevelProgress;
import app.game2.ProgressStats;

import app.level.CueBallState;
import app.level.LevelTable;

import app.pool.view.BallUtils;
import app.pool.view.BoardRenderer;
import app.pool.view.GameState;
import app.pool.view.LevelController;
import app.pool.view.ShotController;
import app.pool.view.TableUiLoader;

import app.config.GameAssets;
import app.config.ScreenConfig;

import com.badlogic.gdx.files.FileHandle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.ashley.core.Entity;

import com.badlogic.gdx.Gdx;

import display.BatchProvider;
import display.ScreenMetrics;
import display.SpineContext;

import app.stage.ScalingStage;
import display.ScreenMetrics;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.garrevio.blur.BlurGroup3;
import com.garrevio.club.pool.DebugFlags;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.club.pool.component.ActorComponent;
import com.garrevio.club.pool.component.ItemComponent;
import com.garrevio.club.pool.component.PoolHole;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

import java.io.File;
import java.util.Objects;

/**
 * 游戏主场景
 */
public class GameScreen2 extends BaseGameScreen implements ShotController.ShotListener {


    /**
     * Releases the stage through super, tells the controller the scene is hidden, detaches and
     * disposes the club panel if the table view built one, and disposes the aim guide; tableView,
     * gameLogic and aimGuide are only assigned in show(), so show() must have run first.
     */
    @Override
    public void dispose() {
        super.dispose();
        gameLogic.onHide();
        if (tableView.clubPanel != null) {
            tableView.clubPanel.remove();
            tableView.clubPanel.dispose();
        }
        aimGuide.dispose();
    }


    float maxPull = 30;


    /**
     * BoardRenderer passed to LevelController and PoolScoreView and added to group0 above
     * BoardEffect, sharing the same table transform as the touch catcher.
     */
    private BoardRenderer cueBall;
    /**
     * White nine-patch tinted green and added hidden straight to the stage root, outside the blur
     * and design groups, so design scaling and blur do not affect it.
     */
    protected Image flashImage;
    /**
     * Set only when the loaded board contains a "boardfront" actor; otherwise it stays null.
     */
    protected Actor boardFront;
    /**
     * Built in show() over gameLogic inside group4 and disposed in dispose().
     */
    private StickEffectGroup aimGuide;
    /**
     * Created by GameViewBase.create(); supplies group_force and group_aim, yOffset,
     * scrollAimTexture and an optional clubPanel.
     */
    protected GameViewBase tableView;
    /**
     * 720x1280 design-space root inside the blur group; updateTouchable switches its touchability
     * every frame.
     */
    private Group scaleGroup;

    /**
     * Stays 1 unless metrics.scale() is above 1.05, then becomes 0.98; the background divides the
     * fit scale by it to cancel the group's shrink.
     */
    private float viewScale = 1f;

    /**
     * Runs every frame from render(), so the design group takes touches only while isEnabled is on
     * and goes back to ignoring them as soon as the flag clears.
     */
    private void updateTouchable() {
        if (GameState.instance.isEnabled) {
            scaleGroup.setTouchable(Touchable.enabled);
        } else {
            scaleGroup.setTouchable(Touchable.disabled);
        }
    }


    /**
     * Assigned a GameEffectLayer in show(); showItemEffect reads its tiliSkeletonData, so a turn
     * must not end before show() has run.
     */
    private HitEffectGroup ballHud;

    //游戏逻辑
    LevelController gameLogic;

    /**
     * Rebuilds the level table from the mainStage handle and the board layout from its file name;
     * loadTableData calls it right after replacing mainStage, so both read the new file.
     */
    private void initGameData() {
        GameState.instance.shotMode = new LevelTable(PoolGameBase.getGame().mainStage);
        GameState.instance.boardLayout = new BoardLayout(PoolGameBase.getGame().mainStage.name());
    }

    @Override//调整大小
    public void resize(int width, int height) {
        // Only the viewport is updated; the offsets and scales computed in show() from
        // ScreenMetrics are not recomputed.
        stage.getViewport().update(width, height);
    }

    /**
     * Builds the scene in a fixed order: stage and blur wrapper, back-key listener, GameState and
     * level data, background, board layers around the controller's groups, aim guide, HUD,
     * optional dialogs, and finally gameLogic.unlock() once every layer exists.
     */
    @Override
    public void show() {
        // The banner and the daily log run only when a full PoolGame exists; any other
        // PoolGameBase host skips them.
        if (PoolGame.getInstance() != null) {
            PoolGame.getInstance().screenManager.ads.setBannerVisible(true);
            //每日整理日志记录
            ProgressStats.instance.logDailyEnter(PoolGame.getInstance().levelData.getCurrentLevel());
        }
        ScreenMetrics metrics = ScreenMetrics.metrics();
        stage = new ScalingStage(metrics, BatchProvider.batch());

        float width = metrics.width();
        float height = metrics.height();

        if (PoolGame.getInstance() != null) {
            // Cleared before the blur group is built, so the first act() does not copy a stale
            // blurMenu flag into the blur.
            PoolGame.getInstance().blurMenu = false;

        }
        // Blur follows blurMenu every frame, so finishing a game blurs everything drawn inside
        // this group.
        BlurGroup3 blurGroup = new BlurGroup3((int) width, (int) height) {
            @Override
            public void act(float delta) {
                if (PoolGame.getInstance() != null) {
                    this.blur = PoolGame.getInstance().blurMenu;
                }
                super.act(delta);
            }
        };
        // The blur group sits at the negative letterbox offset so its width x height buffer starts
        // at the stage origin, while scaleGroup is placed at the positive offset, putting the
        // design area back where the letterbox puts it.
        blurGroup.setPosition(-metrics.offsetX(), -metrics.offsetY());
        stage.addActor(blurGroup);
        scaleGroup = new Group();
        scaleGroup.setSize(720, 1280);
        scaleGroup.setPosition(metrics.offsetX(), metrics.offsetY());

        // Top origin keeps the top edge fixed when the group shrinks, so the 0.98 scale pulls the
        // bottom edge up.
        scaleGroup.setOrigin(Align.top);
        blurGroup.addActor(scaleGroup);
        // For example a metrics scale of 1.2 gives viewScale 0.98, while 1.0 leaves the group at
        // full size.
        if (metrics.scale() > 1.05f) {
            viewScale = 0.98f;
            scaleGroup.setScale(viewScale);
        }

        // Back or Escape walks the stage-root children from the topmost (last added) down; the
        // first child of a recognised kind consumes the key even when its branch does nothing, as
        // for ReviveDialog, WinPanel and AimPanel. Only when no recognised overlay is found does
        // the key fall through to the settings logic.
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // 处理系统返回键/ESC 键
                if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
                    {
                        // Iterating from the end handles the newest overlay first; unrecognised
                        // children are skipped.
                        for (int i = stage.getRoot().getChildren().size - 1; i >= 0; i--) {
                            Actor child = stage.getRoot().getChildren().get(i);

                            // A ClubPanel is hidden here only while opened; any other instant
                            // popup is hidden unconditionally.
                            if (child instanceof InstantPopupPanel && child instanceof ClubPanel && ((ClubPanel) child).opened) {
                                ((InstantPopupPanel) child).hide();
                                return super.keyDown(event, keycode);
                            } else if (child instanceof InstantPopupPanel && !(child instanceof ClubPanel)) {
                                ((InstantPopupPanel) child).hide();
                                return super.keyDown(event, keycode);
                            } else if (child instanceof PopupPanel) {
                                if (child instanceof ConfirmDialog) {
                                    // A ConfirmDialog closes on back only while isBlocked is set,
                                    // being removed before onDismiss runs; otherwise the key is
                                    // swallowed with the dialog left open.
                                    if (GameState.instance.isBlocked) {
                                        ((ConfirmDialog) child).remove();
                                        ((ConfirmDialog) child).onDismiss();
                                    }
                                } else if (child instanceof ReviveDialog) {

                                } else if (child instanceof WinPanel || child instanceof AimPanel) {

                                } else if (child instanceof PropPanel) {
                                    // A PropPanel can be closed with back only once showTutorial
                                    // is non-zero; with 0 the key is swallowed.
                                    if (LevelProgress.instance.showTutorial != 0) {
                                        ((PropPanel) child).hide();
                                    }
                                } else
                                    ((PopupPanel) child).hide();
                                return super.keyDown(event, keycode);
                            } else if (child instanceof DayCell) {
                                // A DayCell on top swallows the key without closing anything.
                                return super.keyDown(event, keycode);
                            } else if (child instanceof UnlockView) {
                                ((StickUnlockView) child).onFinish();
                                // The unlock view gets onFinish and the key is consumed like the
                                // other overlays.
                                return super.keyDown(event, keycode);
                            }
                        }
                        // Settings open only outside WIN and PREWIN.
                        if (!(GameState.instance.phase == GameState.Phase.WIN || GameState.instance.phase == GameState.Phase.PREWIN))
                            stage.addActor(new SettingsDialog());

                        // Opening settings mid-shot moves SHOOTING to PAUSE; every other phase is
                        // left as it was.
                        if (GameState.instance.phase == GameState.Phase.SHOOTING) {
                            GameState.instance.phase = GameState.Phase.PAUSE;
                        }
                    }
                }
                // 默认继续分发并调用 super 的默认处理
                return super.keyDown(event, keycode);
            }
        });
        // Every later read of GameState.instance in this method, in the listeners and in render()
        // depends on this call.
        GameState.createInstance();
        GameState.instance.mode = GameState.Mode.SCORE;
        GameState.instance.startTime = System.currentTimeMillis();
        // loadTableData sets shotMode, whose id the background and board loads below read.
        if (PoolGameBase.getGame().selectStage != null)
            loadTableData(PoolGameBase.getGame().selectStage);

        tableView = GameViewBase.create();
        try {
            // The table index is the integer after the first underscore of shotMode.id, so an id
            // like "x_3" gives 3. A malformed id or a missing "back" actor is caught and printed,
            // and the scene continues without a background.
            Group group = TableUiLoader.loadTableBack(Integer.parseInt(GameState.instance.shotMode.id.split("_")[1]));
            Actor back = group.findActor("back");
            back.setOrigin(Align.center);
            // Dividing by viewScale cancels the scaleGroup shrink, so the background ends up at
            // the fit scale on screen: a fit scale of 1.2 with viewScale 0.98 gives 1.2245 here.
            back.setScale(stage.getFitScale() / viewScale);
            back.setRotation(90);
            back.setPosition(720 / 2f, 1280 / 2f, Align.center);
            scaleGroup.addActor(back);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Invisible touch catcher over the 2870x1610 table space. Its hit() accepts points up to
        // 1000 units beyond each edge, so touches beside the table still reach the gesture
        // listener, but never while it is hidden or not touch-enabled.
        Actor actor = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                if ((touchable && getTouchable() != Touchable.enabled) || !isVisible()) return null;
                if (x >= -1000 && x < getWidth() + 1000 && y >= -1000 && y < getHeight() + 1000)
                    return this;
                return null;
            }
        };
        // At scale 0.34118468 the 2870x1610 table spans about 979x549, centred in the 1280x720
        // landscape group.
        actor.setSize(2870f, 1610f);
        actor.setOrigin(Align.center);
        actor.setScale(Math.min(0.34118468f, 0.3421118f));
        actor.setPosition((1280) / 2f, (720) / 2f, Align.center);
        // Landscape 1280x720 board group, later rotated 270 into the portrait design area;
        // childrenOnly lets the catcher and other children take touches while the group itself
        // does not.
        Group group0 = new Group();
        group0.setSize(1280, 720);
        group0.setOrigin(Align.center);
        group0.setTouchable(Touchable.childrenOnly);
        scaleGroup.addActor(group0);
        group0.addActor(actor);
        // Pan and tap act only while activeIndex is 1 or -1, and only for pointer 0, so a second
        // finger is ignored.
        ActorGestureListener tapListener = new ActorGestureListener() {
            private void handleTap(float x, float y) {
                // Only taps inside the table rectangle count, not the 1000-unit margin.
                // initialDirection becomes the unit vector from the target ball to the tap: a ball
                // at (100,100) and a tap at (400,500) give (0.6,0.8).
                if (x >= 0 && x <= 2870f && y >= 0 && y <= 1610f) {
                    Vector2 point = BallUtils.getBallPosition(GameState.instance.targetBall);
                    GameState.instance.initialDirection.set(x, y);
                    GameState.instance.initialDirection.sub(point);
                    GameState.instance.initialDirection.nor();
                    GameState.instance.isSpinUsed = true;
                    GameState.instance.isRecorded = true;
                }
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // Drags feed applyPanForce, which turns the aim axis.
                int index = GameState.instance.activeIndex;
                if ((index == 1 || index == -1) && event.getPointer() == 0) {
                    applyPanForce(x, y, deltaX, deltaY);
                    GameState.instance.isRecorded = true;
                    super.pan(event, x, y, deltaX, deltaY);
                }
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                int index = GameState.instance.activeIndex;
                if ((index == 1 || index == -1) && event.getPointer() == 0) {
                    handleTap(x, y);
                    super.tap(event, x, y, count, button);
                }
            }
        };
        // A touch that moves more than 10 units leaves the tap square and is handled as a pan, not
        // a tap.
        tapListener.getGestureDetector().setTapSquareSize(10);
        actor.addListener(tapListener);

        // Both the force and aim groups of the table view are forced visible for this mode.
        tableView.findActor("group_force").setVisible(true);
        tableView.findActor("group_aim").setVisible(true);
        Group board = TableUiLoader.loadBoard(GameState.instance.shotMode.id);

        cueBall = new BoardRenderer();
        cueBall.setOrigin(Align.center);
        cueBall.setScale(Math.min(0.34118468f, 0.3421118f));
        cueBall.setPosition((1280) / 2f, (720) / 2f, Align.center);

        // group2 and group3 are touch-disabled layers with the same table transform, handed to the
        // controller. group3 sits between the board hole and the board, and group2 above
        // everything else in group0.
        Group group2 = new Group();
        group2.setTouchable(Touchable.disabled);
        group2.setSize(2870f, 1610f);
        group2.setOrigin(Align.center);
        group2.setScale(Math.min(0.34118468f, 0.3421118f));
        group2.setPosition((1280) / 2f, (720) / 2f, Align.center);

        Group group3 = new Group();
        group3.setTouchable(Touchable.disabled);
        group3.setSize(2870f, 1610f);
        group3.setOrigin(Align.center);
        group3.setScale(Math.min(0.34118468f, 0.3421118f));
        group3.setPosition((1280) / 2f, (720) / 2f, Align.center);
        // Passing this as the listener routes onTurnEnd, onShotReady and onWin from the controller
        // back here.
        gameLogic = new LevelController(cueBall, group2, group3, this);
        // Draw order in group0 follows add order: catcher, boardhole, group3, board, BoardEffect,
        // cueBall, boardfront, group2; any board part missing from the loaded board is simply
        // skipped.
        Actor temp = board.findActor("boardhole");
        if (temp != null)
            group0.addActor(temp);
        group0.addActor(group3);
        temp = board.findActor("board");
        if (temp != null)
            group0.addActor(temp);
        flashImage = new Image(new com.badlogic.gdx.graphics.g2d.NinePatch((Texture) GameAssets.getPrimaryManager().get("tongyong/white.png"), 1, 1, 1, 1));
        flashImage.setSize(stage.getWidth(), stage.getHeight());
        flashImage.setPosition(1280 / 2f, 720f / 2, Align.center);
        flashImage.setColor(0.0f, 1.0f, 0.0f, 1.0f);
        flashImage.setTouchable(Touchable.disabled);
        stage.addActor(flashImage);
        flashImage.setVisible(false);
        group0.addActor(new BoardEffect(gameLogic));
        group0.addActor(cueBall);

        temp = board.findActor("boardfront");
        if (temp != null) {
            boardFront = temp;
            boardFront.setTouchable(Touchable.disabled);
            group0.addActor(boardFront);
        }
        group0.addActor(group2);
        // The table view sits above group0, and group4 is added after it, so the aim guide draws
        // over the table view.
        scaleGroup.addActor(tableView);
        Gdx.input.setInputProcessor(stage);
        // group4 receives the same size, origin, rotation and position as group0, so the aim guide
        // lines up with the board.
        Group group4 = new Group();
        group4.setSize(1280, 720);
        group4.setOrigin(Align.center);
        group4.setTouchable(Touchable.childrenOnly);
        scaleGroup.addActor(group4);
        group4.addActor(aimGuide = new StickEffectGroup(gameLogic));

        // Moving stickTutorial from 1 to 2 before adding the selector means it appears once, not
        // on every show().
        if (LevelProgress.instance != null && LevelProgress.instance.stickTutorial == 1) {
            LevelProgress.instance.setStickTutorial(2);
            StickSelector selector = StickSelector.createItem(-1);
            selector.ready = true;
            stage.addActor(selector);
        }


        // The fade overlay is added only in a full PoolGame with qualityLevel above 1, and skipped
        // when createFadeOutOverlay returns null.
        if (PoolGameBase.getGame() instanceof PoolGame) {
            if (ScreenConfig.qualityLevel > 1) {
                Actor overlay = Overlays.createFadeOutOverlay(stage.getWidth(), stage.getHeight());
                if (overlay != null) stage.addActor(overlay);
            }
        }
        // Rotating both landscape groups by 270 and centring them at (303.5, 690.5) puts the table
        // upright in the 720x1280 portrait design area; the groups themselves keep scale 1, so
        // only their children's 0.34 scale applies.
        group0.setRotation(270f);
        group4.setRotation(270f);
        group0.setScale(1);
        group4.setScale(1);
        group0.setPosition(303.5f, 690.5f, Align.center);
        group4.setPosition(303.5f, 690.5f, Align.center);
        // Score view and effect layer are added last to scaleGroup, so they draw over the table.
        scaleGroup.addActor(new PoolScoreView(cueBall, scaleGroup, tableView.yOffset));
        scaleGroup.addActor(ballHud = new GameEffectLayer(gameLogic));

        // Java's precedence makes the last test (video ready AND connected) OR showTutorial == 0.
        // The chain adds at most one dialog: a ConfirmDialog when achieveShow is 0, otherwise a
        // PropPanel through the debug flag with two or more restarts, or through that last test.
        if (PoolGame.getInstance() != null) {
            if (DailyLevelData.instance.achieveShow == 0) {
                stage.addActor(new ConfirmDialog(tableView.yOffset));
            } else if (DebugFlags.forcePropPanel && PoolGame.getInstance().restartCount >= 2) {
                stage.addActor(new PropPanel());
            } else if (PoolGame.getInstance().screenManager.ads.isVideoReady("propVideo") && PoolGame.getInstance().screenManager.network.isConnected()
                    || LevelProgress.instance.showTutorial == 0) {
                stage.addActor(new PropPanel());
            }
        }

        // Runs last, once all layers, listeners and GameState data are in place.
        gameLogic.unlock();

    }


    /**
     * Clears the previous bonus entity from the world, first giving it a removal animation at high
     * quality. From spinLevel 3 on, it may spawn a new one at the target hole: spinLevel 3, or at
     * most one pocketed ball, always calls showItemEffect; spinLevel 4 calls onShotReady with 80%
     * chance, 5 with 20% and 6 and above with 50%.
     */
    @Override
    public void onTurnEnd() {
        // Set on every turn end, including the early returns below.
        GameState.instance.isShowingGuide = true;
        Entity lastBall = GameState.instance.hitBall;

        if (lastBall != null) {
            ItemComponent item = lastBall.getComponent(ItemComponent.class);
            ActorComponent actorComponent = lastBall.getComponent(ActorComponent.class);

            // At qualityLevel 1 or below no removeAction is assigned here.
            if (ScreenConfig.qualityLevel > 1) {
                Actor ballActor = actorComponent.actor;
                if (ballActor instanceof Group) {
                    // Type-1 entities (from onShotReady) play a one-shot spine at the ball actor's
                    // position and scale in its parent, then remove the actor; run() checks the
                    // quality again when it fires.
                    if (item.type != 0) {
                        actorComponent.removeAction = new Runnable() {
                            @Override
                            public void run() {
                                if (ScreenConfig.qualityLevel > 1) {
                                    SkeletonActor2 skeleton;
                                    skeleton = new SkeletonActor2(SpineContext.renderer(), (SkeletonData) GameAssets.getPrimaryManager().get("spine3/csdjxs.skel"));
                                    Group group = new Group();
                                    group.addActor(skeleton);
                                    group.setPosition(ballActor.getX(), ballActor.getY());
                                    skeleton.state.setAnimation(0, "animation4", false);
                                    group.setScale(ballActor.getScaleX());
                                    ballActor.getParent().addActor(group);
                                }
                                actorComponent.actor.remove();
                            }
                        };
                    } else if (Objects.nonNull(ballActor)) {
                        // Type-0 entities are found through the child that showItemEffect names
                        // "spine". Their action plays animation "4" once and removes the actor
                        // only when that animation completes, because the listener filters on the
                        // name.
                        SkeletonActor2 skeleton = (SkeletonActor2) ((Group) ballActor).findActor("spine");
                        actorComponent.removeAction = new Runnable() {
                            @Override
                            public void run() {
                                skeleton.state.addListener(new AnimationState.AnimationStateAdapter() {
                                    @Override
                                    public void complete(AnimationState.TrackEntry entry) {
                                        if (entry.getAnimation().getName().equals("4"))
                                            actorComponent.actor.remove();
                                    }
                                });
                                skeleton.state.setAnimation(0, "4", false);
                            }
                        };
                    }
                }
            }
            // removeAction is assigned before removeEntity, so it is already in place when the
            // entity leaves the world.
            gameLogic.world.removeEntity(lastBall);
        }
        // Cleared even when there was no entity, so a later turn never removes the same one twice.
        GameState.instance.hitBall = null;


        // Below spinLevel 3 no new bonus is spawned.
        if (GameState.instance.spinLevel < 3) {
            return;
        }

        // 第三次及以上：按概率选择效果
        if (GameState.instance.pocketedBalls.size <= 1) {
            // 低于阈值直接给物品
            showItemEffect();
            return;
        }


        // Level 3 always gives the item effect.
        if (GameState.instance.spinLevel == 3) {

            showItemEffect();

        } else if (GameState.instance.spinLevel == 4) {

            // 80% onShotReady, 20% item effect.
            if (MathUtils.randomBoolean(0.8f)) {
                onShotReady();
            } else {
                showItemEffect();
            }

        } else if (GameState.instance.spinLevel == 5) {

            // 20% onShotReady, 80% item effect.
            if (MathUtils.randomBoolean(0.2f)) {
                onShotReady();
            } else {
                showItemEffect();
            }

        } else {

            // Levels 6 and above split evenly.
            if (MathUtils.randomBoolean(0.5f)) {
                onShotReady();
            } else {
                showItemEffect();
            }

        }

    }


    @Override//每帧更新逻辑
    public void render(float delta) {
        // Delta is capped at 1/30 s, so a 0.1 s stall advances the controller and the stage by
        // only about 0.033 s.
        gameLogic.update(Math.min(delta, 1 / 30f));
        // Runs after the controller update, so an isEnabled change made there takes effect this
        // same frame.
        updateTouchable();
        stage.act(Math.min(delta, 1 / 30f));
        // Clears to a fixed blue before the stage draws.
        Gdx.gl.glClearColor(100f / 255f, 149f / 255f, 237f / 255f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    /**
     * Returns at once when the controller has no target hole. Otherwise it increments lives and
     * replaces hitBall with a new type-1 entity centred on that hole.
     */
    @Override
    public void onShotReady() {
        Entity scoreCrystal = gameLogic.input.targetHole;
        if (scoreCrystal == null) return;
        GameState.instance.lives++;
        Group skeleton;

        GameState.instance.hitBall = new Entity();
        Actor actor;
        // Both branches wrap the visual in a Group, so onTurnEnd's instanceof Group check passes
        // for type-1 entities at either quality: a looping spine at scale 1.6 named "spine", or
        // the hand image at scale 3.
        if (ScreenConfig.qualityLevel > 1) {
            skeleton = new Group();
            SkeletonActor2 skeleton1 = new SkeletonActor2(SpineContext.renderer(), GameAssets.getPrimaryManager().get("spine3/caiqiu.skel", SkeletonData.class));
            skeleton1.state.setAnimation(0, "animation", true);
            skeleton.addActor(skeleton1);
            skeleton1.setName("spine");
            PoolHole crystal = scoreCrystal.getComponent(PoolHole.class);
            skeleton.setPosition(crystal.getPosition().x, crystal.getPosition().y, Align.center);
            skeleton.setOrigin(Align.center);
            skeleton.setScale(1.6f);

            GameState.instance.hitBall.add(new ActorComponent(skeleton));
        } else {
            actor = new Image(GameState.instance.midLayer.handImage.getDrawable());
            PoolHole crystal = scoreCrystal.getComponent(PoolHole.class);
            actor.setOrigin(Align.center);
            actor.setPosition(0, 0, Align.center);
            actor.setScale(3.0f);
            skeleton = new Group();
            skeleton.addActor(actor);
            skeleton.setPosition(crystal.getPosition().x, crystal.getPosition().y, Align.center);
            GameState.instance.hitBall.add(new ActorComponent(skeleton));
        }
        // Type 1 makes onTurnEnd choose the one-shot replacement animation on removal.
        GameState.instance.hitBall.add(new ItemComponent(1, scoreCrystal));
        gameLogic.world.addEntity(GameState.instance.hitBall);

    }

    /**
     * Returns at once without a target hole; otherwise it increments ballCount and replaces
     * hitBall with a type-0 entity at the hole. At high quality the visual is a Group holding a
     * looping spine named "spine"; at low quality it is a bare Image, so onTurnEnd assigns it no
     * removeAction.
     */
    public void showItemEffect() {
        Entity scoreCrystal = gameLogic.input.targetHole;
        if (scoreCrystal == null) return;
        GameState.instance.ballCount++;
        Group skeleton;

        GameState.instance.hitBall = new Entity();
        Actor actor;
        if (ScreenConfig.qualityLevel > 1) {
            skeleton = new Group();
            SkeletonActor2 skeleton1 = new SkeletonActor2(SpineContext.renderer(), ballHud.tiliSkeletonData);
            skeleton1.state.setAnimation(0, "1", true);
            skeleton.addActor(skeleton1);
            skeleton1.setName("spine");
            PoolHole crystal = scoreCrystal.getComponent(PoolHole.class);
            skeleton.setPosition(crystal.getPosition().x, crystal.getPosition().y, Align.center);
            skeleton.setOrigin(Align.center);
            skeleton.setScale(2.0f);
            skeleton.setOrigin(Align.center);
            // Rotated 90 only in portrait.
            if (!ScreenConfig.isLandscape)
                skeleton.setRotation(90f);
            GameState.instance.hitBall.add(new ActorComponent(skeleton));
        } else {
            actor = new Image(GameState.instance.midLayer.lifeImage.getDrawable());
            PoolHole crystal = scoreCrystal.getComponent(PoolHole.class);
            actor.setPosition(crystal.getPosition().x, crystal.getPosition().y, Align.center);
            actor.setOrigin(Align.center);
            actor.setScale(2.0f);
            actor.setOrigin(Align.center);
            if (!ScreenConfig.isLandscape)
                actor.setRotation(90f);
            GameState.instance.hitBall.add(new ActorComponent(actor));
        }
        GameState.instance.hitBall.add(new ItemComponent(0, scoreCrystal));
        gameLogic.world.addEntity(GameState.instance.hitBall);

    }

    /**
     * Reads a tab-separated level file. Row 0, column 0 names the table file; row 1 is not read;
     * row 2, column 0 is the table length; row 3 holds the cue-ball start x and y; each later row
     * holds a shot as x, y and an optional number. A missing row or bad number throws uncaught.
     */
    public void loadTableData(FileHandle handle) {
        // CRLF and lone CR become LF before splitting; String.split drops trailing empty strings,
        // so a final newline adds no empty row.
        String[] lines = handle.readString().replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");
        String[][] data = new String[lines.length][];

        for (int i = 0; i < lines.length; i++) {
            data[i] = lines[i].split("\t");
        }
        // An empty first cell selects LevelTable.DEFAULT and leaves mainStage untouched.
        if (data[0][0].equals("")) {
            GameState.instance.shotMode = LevelTable.DEFAULT;
        } else {
            // Splits on a single backslash, so "dir\sub\level.txt" becomes "level.txt"; a path
            // with forward slashes stays whole.
            String[] pathParts = data[0][0].split("\\\\");
            // A FileHandle built from a File resolves this relative name against the process
            // working directory.
            PoolGameBase.getGame().mainStage = new FileHandle(new File(pathParts[pathParts.length - 1]));
            initGameData();
        }
        // Must be an integer.
        GameState.instance.tableLength = Integer.parseInt(data[2][0]);
        GameState.instance.cueBallStart.set(Float.parseFloat(data[3][0]), Float.parseFloat(data[3][1]));

        // Shot rows are appended to GameState.instance.shots. The row "12.5\t40\t7" gives
        // CueBallState((12.5,40),7), and "12.5\t40" gives a random number from 1 to 15 inclusive.
        for (int i = 4; i < data.length; i++) {
            Vector2 position = new Vector2(Float.parseFloat(data[i][0]), Float.parseFloat(data[i][1]));
            String[] info = data[i];
            int num;
            if (info.length >= 3) {
                num = Integer.parseInt(info[2]);
            } else {
                // A row without a third column gets MathUtils.random(1, 15).
                num = MathUtils.random(1, 15);
            }
            GameState.instance.shots.add(new CueBallState(position, num));
        }
    }

    /**
     * Rotates GameState.xAxis by a drag and scrolls the aim texture. The touch side relative to
     * the target ball picks a sign, a lever arm from the ball to the reflection point is clamped
     * to a minimum length, and a push perpendicular to it sets the turn angle.
     */
    public void applyPanForce(float x, float y, float dx, float dy) {
        Vector2 targetBall = BallUtils.getBallPosition(GameState.instance.targetBall);
        // Drag length: a delta of (3,4) gives 5.
        float force = (float) Math.sqrt(dx * dx + dy * dy);
        Vector2 tempPoint = new Vector2(x, y);
        tempPoint.sub(targetBall);
        // Vector2.angle(reference) returns the signed angle to xAxis in degrees, from -180 to 180.
        // At 90 or more either way the touch counts as behind the ball and the point shifts 20
        // units back along xAxis; otherwise it shifts 20 forward.
        float angle = tempPoint.angle(GameState.instance.xAxis);
        //分配左右
        int direction;
        if (angle <= -90f || angle >= 90f) {
            tempPoint.sub(new Vector2(GameState.instance.xAxis).scl(20f));
            direction = new Vector2(tempPoint.x + targetBall.x - dx, tempPoint.y + targetBall.y - dy).sub(targetBall).angle(tempPoint) > 0 ? -1 : 1;
        } else {
            tempPoint.add(new Vector2(GameState.instance.xAxis).scl(20f));
            direction = new Vector2(tempPoint.x + targetBall.x - dx, tempPoint.y + targetBall.y - dy).sub(targetBall).angle(tempPoint) > 0 ? -1 : 1;
        }
        // Arm is clamped to at least 47.15 after a collision and 707.25 otherwise; longer arms are
        // kept.
        Vector2 arm = new Vector2(GameState.instance.reflection);
        arm.sub(targetBall);

        if (GameState.instance.isCollided) {
            if (arm.len() < 47.15f) {
                arm.nor().setLength(47.15f);
            }
        } else {
            if (arm.len() < 707.25f) {
                arm.nor().setLength(707.25f);
            }
        }
        // direction picks the perpendicular side of the arm for the push.
        Vector2 push = new Vector2(arm).rotate(direction * 90).nor();
        Vector2 originalPoint = new Vector2(arm);
        // Collided aims use 0.15 times the drag, the rest the full drag.
        if (GameState.instance.isCollided) {
            push.setLength(0.15f * force);
        } else {
            push.setLength(1.0f * force);
        }
        arm.add(push);
        // Turn angle is the angle between the pushed arm and the original. With a 707.25 arm and a
        // drag of 5 it is atan(5/707.25), about 0.405 degrees; collided, with a 47.15 arm and a
        // 0.75 push, it is about 0.91 degrees.
        GameState.instance.xAxis.rotate(arm.angle(originalPoint));

        // The texture scrolls by the signed drag length.
        tableView.scrollAimTexture(direction * force);
    }

    /**
     * The table view stops taking touches only in WIN or PREWIN; any other phase leaves it
     * unchanged.
     */
    @Override
    public void onWin() {
        if (GameState.instance.phase == GameState.Phase.WIN || GameState.instance.phase == GameState.Phase.PREWIN) {
            tableView.setTouchable(Touchable.disabled);
        }
    }
}
