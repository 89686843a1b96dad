/*
 * Builds and runs the pool gameplay screen. show() puts a blurring background under the stage
 * root, places a 720x1280 uiGroup inside it holding the rotated table group, HUD and effect
 * groups, and hands the cue, ball and ball-spine groups to a LevelController. render() steps that
 * controller and the stage each frame with delta capped at 1/30 s. Touches on an enlarged hit
 * actor under the table turn taps into an aim direction and drags into rotation of
 * GameState.xAxis. Through ShotListener, onTurnEnd removes the last effect entity and, by
 * spinLevel, spawns a success effect (onShotReady) or a fail effect (showFailEffect) at the target
 * hole, all sharing GameState.instance.
 */
package app.game;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Input;
import app.game2.BoardLayout;
import app.game2.LevelProgress;
import app.game2.ProgressStats;
import app.panel.AimPanel;
import app.panel.ClubPanel;
import app.panel.ContinuePanel;
import app.panel.ExitGamePanel;
import app.panel.InstantPopupPanel;
import app.panel.PopupPanel;
import app.panel.PropPanel;
import app.panel.StickSelector;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.pool.view.BallUtils;
import app.pool.view.BoardRenderer;
import app.pool.view.GameState;
import app.pool.view.LevelController;
import app.pool.view.ShotController;
import app.pool.view.TableUiLoader;

import aim.ActorPanel;
import aim.BallTrackEffect;
import aim.HitEffectGroup;
import aim.SizedGroup;
import aim.StickEffectGroup;
import aim.StickUnlockView;
import aim.UnlockView;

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
import com.esotericsoftware.spine.SkeletonRenderer;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import app.stage.ScalingStage;
import display.ScreenMetrics;
import display.BatchProvider;
import display.ScreenMetrics;
import display.SpineContext;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import app.level.CueBallState;
import app.level.LevelTable;

import java.io.File;
import java.util.Objects;

/**
 * Main gameplay screen for the pool shooting state.
 * <p>
 * It coordinates:
 * <ul>
 * <li>table and UI composition</li>
 * <li>input handling for targeting</li>
 * <li>delegation to {@link LevelController} for per-frame updates</li>
 * <li>effects spawned at the target hole</li>
 * </ul>
 */
public class PoolScreen extends BaseScreen implements ShotController.ShotListener {

     /**
      * Full-stage nine-patch image made from the white texture and tinted green in show(); it is
      * added to the stage root above the table and left hidden.
      */
     protected Image flashImage;

    /**
     * The board's "boardfront" actor, if the board has one; it sits in tableGroup between the cue
     * renderer and the balls, with touch disabled so taps fall through to the touch surface
     * beneath.
     */
    protected Actor frontActor;
    /**
     * Controller that is updated every frame and owns the entity world.
     */
    LevelController simulation;

    /**
     * HUD panel.
     */
    protected ActorPanel hud;
    /**
     * Root group for all gameplay UI (table + overlays).
     */
    protected Group uiGroup;
    /**
     * Group containing the rendered billiards table surface.
     */
    protected Group tableGroup;

    /**
     * Group for visual effects; only its children receive input.
     */
    protected Group effectGroup;

    float flickScale = 30f;

    /**
     * 视角缩放系数：1.0表示全屏显示，0.98表示缩小以露出边缘
     */
    private float viewScale = 1f;

    /**
     * Created in show() with the same 2870x1610 scaled transform as the ball groups, passed first
     * to LevelController and drawn above the ball track effect.
     */
    private BoardRenderer cueStick;

    /**
     * StickEffectGroup bound to the controller and kept in effectGroup, so it turns with the
     * table; dispose() releases it.
     */
    private StickEffectGroup trajectory;

    /**
     * HitEffectGroup added straight to uiGroup, so unlike effectGroup it is not rotated;
     * showFailEffect builds its fail animation from this group's tiliSkeletonData.
     */
    private HitEffectGroup guideOverlay;


    /**
     * Runs every frame from render, so isEnabled alone decides whether the table, HUD and effects
     * get touches. Any other touchable setting made on uiGroup is overwritten next frame.
     */
    private void updateTouchable() {
        if (GameState.instance.isEnabled) {
            uiGroup.setTouchable(Touchable.enabled);
        } else {
            uiGroup.setTouchable(Touchable.disabled);
        }
    }


    /**
     * Rebuilds the level table and board layout from the current mainStage file; loadLayout calls
     * this right after pointing mainStage at the file named in the layout, so both read the same
     * file.
     */
    private void initGameData() {
        GameState.instance.shotMode = new LevelTable(PoolGameBase.getGame().mainStage);
        GameState.instance.boardLayout = new BoardLayout(PoolGameBase.getGame().mainStage.name());
    }

    /**
     * 处理屏幕尺寸变化
     * <p>
     * 确保Stage的viewport正确适配新的屏幕尺寸
     * </p>
     */
    @Override
    public void resize(int width, int height) {
        // Only the viewport follows the new size; uiGroup's scale and viewScale are chosen once in
        // show() and are not recomputed here.
        stage.getViewport().update(width, height);
    }

    /**
     * Initialize UI hierarchy and controller, then apply opening state.
     */
    @Override
    public void show() {
        // Banner visibility and level-start logging happen before the stage exists, each skipped
        // when its singleton is absent.
        if (PoolGame.getInstance() != null) {
            PoolGame.getInstance().screenManager.ads.setBannerVisible(true);
        }

        ProgressStats progressStats = ProgressStats.instance;
        if (progressStats != null) {
            progressStats.logLevelStart(PoolGame.getInstance().levelIndex);
        }

        // Create root stage with screen metrics.
        ScreenMetrics metrics = ScreenMetrics.get();
        // A fresh stage is built on every show() and stored in the inherited stage field; the
        // viewport, fit scale and popups used later all come from this instance.
        stage = new ScalingStage(metrics, BatchProvider.get());
        float w = metrics.getWidth();
        float h = metrics.getHeight();
        // blurMenu is reset so the background built next starts unblurred; its act override copies
        // the flag every frame.
        if (PoolGame.getInstance() != null){
            PoolGame.getInstance().blurMenu = false;
        }
        // Each frame copies blurMenu into blur before acting, so the whole scene blurs once the
        // game ends.
        BlurGroup3 background = new BlurGroup3((int) w, (int) h) {
            @Override
            public void act(float delta) {
                if (PoolGame.getInstance() != null){
                    blur = PoolGame.getInstance().blurMenu;
                }
                super.act(delta);
            }
        };

        // The background is shifted by the negative offset to cover the full screen; uiGroup, its
        // child, is then placed at the positive offset, so the two cancel and uiGroup's design
        // origin sits at the stage origin.
        background.setPosition(-metrics.getOffsetX(), -metrics.getOffsetY());
        stage.addActor(background);

        // uiGroup作为统一容器的基础（设计尺寸）
        uiGroup = new Group();
        // 设计尺寸：720x1280，tableGroup与effectGroup旋转270度
        uiGroup.setSize(720, 1280);
        uiGroup.setPosition(metrics.getOffsetX(), metrics.getOffsetY());
        // 以顶部中点作为缩放原点
        uiGroup.setOrigin(Align.top);
        background.addActor(uiGroup);

        // For an aspect ratio above 1.05 uiGroup shrinks to 0.98 about its top-centre origin; a
        // ratio of 1.0 keeps scale 1. viewScale remembers the factor so the table back can divide
        // it out below.
        if (metrics.getAspectRatio() > 1.05f) {
            // 宽屏：略微缩小以完整显示，露出边缘
            viewScale = 0.98f;
            uiGroup.setScale(viewScale);
        }

        // F1 or BACK walks the root's children from the topmost down and acts on the first one
        // that matches a case; every matching case returns, so at most one popup is handled per
        // press and the exit logic runs only when none matches.
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keyCode) {
                // 4 为返回键
                if (keyCode == Input.Keys.F1 || keyCode == Input.Keys.BACK) {

                    for (int i = stage.getRoot().getChildren().size - 1; i >= 0; i--) {
                        // An InstantPopupPanel that is also a ClubPanel is hidden only while
                        // opened; a closed one falls through to the later checks and may be passed
                        // over.
                        if (stage.getRoot().getChildren().get(i) instanceof InstantPopupPanel && stage.getRoot().getChildren().get(i) instanceof ClubPanel && ((ClubPanel) stage.getRoot().getChildren().get(i)).opened) {
                            ((InstantPopupPanel) stage.getRoot().getChildren().get(i)).hide();
                            return super.keyDown(event, keyCode);
                        } else if (stage.getRoot().getChildren().get(i) instanceof InstantPopupPanel && !(stage.getRoot().getChildren().get(i) instanceof ClubPanel)) {
                            ((InstantPopupPanel) stage.getRoot().getChildren().get(i)).hide();
                            return super.keyDown(event, keyCode);
                        } else if (stage.getRoot().getChildren().get(i) instanceof PopupPanel) {
                            // Any PopupPanel ends the search even if nothing is hidden:
                            // ContinuePanel and AimPanel stay open, and a PropPanel is hidden only
                            // when showTutorial is non-zero.
                            if (stage.getRoot().getChildren().get(i) instanceof ContinuePanel || stage.getRoot().getChildren().get(i) instanceof AimPanel) {
                                // 这两类弹窗不响应返回键
                            } else if (stage.getRoot().getChildren().get(i) instanceof PropPanel){
                                if (LevelProgress.instance.showTutorial != 0){
                                    ((PropPanel) stage.getRoot().getChildren().get(i)).hide();
                                }
                            }else {
                                ((PopupPanel) stage.getRoot().getChildren().get(i)).hide();
                            }
                            return super.keyDown(event, keyCode);
                        } else if (stage.getRoot().getChildren().get(i) instanceof SizedGroup) {
                            // A SizedGroup consumes the key with no action, so the exit panel
                            // never opens while one is found before any other match.
                            return super.keyDown(event, keyCode);
                        } else if (stage.getRoot().getChildren().get(i) instanceof StickUnlockView) {
                            ((UnlockView) stage.getRoot().getChildren().get(i)).onFinish();
                            return super.keyDown(event, keyCode);
                        }
                    }

                    // exit
                    if (!GameState.instance.isRestarting) {
                        // With no popup matched and no restart under way, the exit panel is added
                        // unless the phase is WIN or PREWIN; a SHOOTING phase is also switched to
                        // PAUSE, so back during a shot both opens the panel and halts play.
                        if (GameState.instance.phase != GameState.Phase.WIN && GameState.instance.phase != GameState.Phase.PREWIN) {
                            stage.addActor(new ExitGamePanel());
                        }

                        if (GameState.instance.phase == GameState.Phase.SHOOTING) {
                            GameState.instance.phase = GameState.Phase.PAUSE;
                        }
                    }

                }
                // Also reached for keys other than F1 and BACK; InputListener's keyDown returns
                // false, so the event is not reported as handled.
                return super.keyDown(event, keyCode);
            }
        });

        // GameState is created here, before loadLayout, the table name lookup and the rest of
        // show() read GameState.instance.
        GameState.createInstance();
        GameState.instance.mode = GameState.Mode.GENERAL;
        GameState.instance.startTime = System.currentTimeMillis();

        // Optional seed layout.
        if (PoolGameBase.getGame().scoreStage != null) {
            // When a seed file is set, loadLayout may replace shotMode and mainStage, so it must
            // run before the table name is read below.
            loadLayout(PoolGameBase.getGame().scoreStage);
        }


        // HUD and background table.
        hud = ActorPanel.create();

        // 加载桌面背景并叠放在uiGroup中央
        try {

            // The table number is the second underscore-separated field of tableName. If it is
            // missing or not an integer, the exception is caught and the table gets no back image.
            Group tableBack = TableUiLoader.loadTableBack(Integer.parseInt(GameState.instance.shotMode.tableName.split("_")[1]));
            // A missing "back" actor also ends in the catch below, through the null dereference on
            // the next line.
            Actor back = tableBack.findActor("back");
            back.setOrigin(Align.center);
            // Dividing by viewScale cancels uiGroup's shrink for the back image: fit scale 1.5
            // with viewScale 0.98 gives about 1.531, which shows at 1.5 on screen.
            back.setScale(stage.getFitScale() / viewScale);

            // 旋转90度
            back.setRotation(90);
            // (360, 640) is the centre of the 720x1280 uiGroup.
            back.setPosition(360,640,Align.center);
            this.uiGroup.addActor(back);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Actor that draws nothing and serves only as the table's touch surface; hit() keeps the
        // default touchable and visibility checks but accepts points up to 1000 units outside its
        // bounds, so touches beside the table still reach the gesture listener.
        Actor tableBottomBg = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                if (touchable && this.getTouchable() != Touchable.enabled) {
                    return null;
                }
                if (!isVisible()) {
                    return null;
                }
                // 命中区域向四周扩展1000
                float pad = 1000f;
                return (x >= -pad && x < getWidth() + pad && y >= -pad && y < getHeight() + pad) ? this : null;
            }
        };

        // 2870x1610 is the table's local coordinate space, shared with the ball groups and the cue
        // renderer; each is scaled by the same factor about its centre and centred at (640, 360),
        // the middle of the 1280x720 tableGroup.
        tableBottomBg.setSize(2870, 1610);
        tableBottomBg.setOrigin(Align.center);
        tableBottomBg.setScale(Math.min(0.34118468f, 0.3421118f));
        tableBottomBg.setPosition(640,360,Align.center);

        // Laid out landscape at 1280x720 and only turned to 270 degrees at the end of show();
        // childrenOnly lets its children take touches while the group itself is never a hit
        // target.
        tableGroup = new Group();
        tableGroup.setSize(1280, 720);
        // 使旋转中心为tableGroup的中心点
        tableGroup.setOrigin(Align.center);

        tableGroup.setTouchable(Touchable.childrenOnly);
        uiGroup.addActor(tableGroup);

        tableGroup.addActor(tableBottomBg);
        // Coordinates arrive in tableBottomBg's local 2870x1610 space; both gestures act only for
        // pointer 0 and only while activeIndex is 1 or -1.
        ActorGestureListener clickInput = new ActorGestureListener() {
            private void tapAt(float x, float y) {
                // Taps outside the table's own bounds are dropped even though hit() accepts the
                // padded area, so that padding takes effect only for pans. Otherwise
                // initialDirection becomes the unit vector from the target ball to the tap: ball
                // at (100, 100), tap at (400, 500) gives (0.6, 0.8).
                if (x < 0 || x > 2870 || y < 0 || y > 1610) return;
                Vector2 origin = BallUtils.getBallPosition(GameState.instance.targetBall);
                GameState.instance.initialDirection.set(x, y);
                GameState.instance.initialDirection.sub(origin);
                GameState.instance.initialDirection.nor();
                GameState.instance.isSpinUsed = true;
                GameState.instance.isRecorded = true;
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // A drag turns the aim through applyCueForce and marks the shot as recorded.
                if ((GameState.instance.activeIndex != 1 && GameState.instance.activeIndex != -1) || event.getPointer() != 0)
                    return;
                applyCueForce(x, y, deltaX, deltaY);
                GameState.instance.isRecorded = true;

                super.pan(event, x, y, deltaX, deltaY);
            }


            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if ((GameState.instance.activeIndex != 1 && GameState.instance.activeIndex != -1) || event.getPointer() != 0)
                    return;
                tapAt(x, y);
                super.tap(event, x, y, count, button);
            }
        };
        // A touch that moves more than 10 units stops counting as a tap, so small jitters still
        // aim by tap while larger moves go to pan.
        clickInput.getGestureDetector().setTapSquareSize(10f);

        tableBottomBg.addListener(clickInput);


        this.hud.findActor("group_force").setVisible(true);
        this.hud.findActor("group_aim").setVisible(true);

        // The board group is only a source: its "boardhole", "board" and "boardfront" actors are
        // moved into tableGroup one by one, each only if present.
        Group board = TableUiLoader.loadBoard(GameState.instance.shotMode.tableName);

        cueStick = new BoardRenderer();
        cueStick.setOrigin(Align.center);
        cueStick.setScale(Math.min(0.34118468f, 0.3421118f));
        cueStick.setPosition(640,360,Align.center);

        Group poolBall = new Group();
        // Touch is disabled on both ball groups so they never cover the touch surface in hit
        // tests; poolBall ends up topmost in tableGroup.
        poolBall.setTouchable(Touchable.disabled);
        poolBall.setSize(2870, 1610);
        poolBall.setOrigin(Align.center);
        poolBall.setScale(Math.min(0.34118468f, 0.3421118f));
        poolBall.setPosition(640,360,Align.center);

        Group poolBallSpine = new Group();
        poolBallSpine.setTouchable(Touchable.disabled);
        poolBallSpine.setSize(2870, 1610);
        poolBallSpine.setOrigin(Align.center);
        poolBallSpine.setScale(Math.min(0.34118468f, 0.3421118f));
        poolBallSpine.setPosition(640,360,Align.center);

        // The controller gets the cue renderer, the ball group, the ball spine group and this
        // screen as its ShotListener.
        simulation = new LevelController(
                cueStick,
                poolBall,
                poolBallSpine,
                this
        );

        // Compose table visuals.
        Actor boardHole = board.findActor("boardhole");

        // Drawing order in tableGroup, bottom to top: touch surface, holes, ball spine group,
        // board image, track effect, cue renderer, board front, balls; later children are also
        // hit-tested first.
        if (boardHole != null) {
            tableGroup.addActor(boardHole);
        }
        tableGroup.addActor(poolBallSpine);

        Actor boardImage = board.findActor("board");

        if (boardImage != null) {
            tableGroup.addActor(boardImage);
        }


        flashImage = new Image(new com.badlogic.gdx.graphics.g2d.NinePatch((Texture) GameAssets.getPrimaryManager().get("tongyong/white.png"), 1, 1, 1, 1));
        flashImage.setSize(stage.getWidth(), stage.getHeight());
        flashImage.setPosition(640, 360, Align.center);
        flashImage.setColor(0, 1, 0, 1);
        flashImage.setTouchable(Touchable.disabled);
        stage.addActor(flashImage);
        flashImage.setVisible(false);


        // Ball overlays.
        tableGroup.addActor(new BallTrackEffect(simulation));
        {
            tableGroup.addActor(cueStick);
        }
        {
            Actor tableTop = board.findActor("boardfront");
            if (tableTop != null) {
                frontActor = tableTop;
                frontActor.setTouchable(Touchable.disabled);
                tableGroup.addActor(frontActor);
            }
        }

        tableGroup.addActor(poolBall);

        // Added to uiGroup after tableGroup, so the HUD draws over the table and receives touches
        // before it.
        this.uiGroup.addActor(this.hud);

        // The key listener and the table gestures only receive events once the stage is the input
        // processor.
        Gdx.input.setInputProcessor(stage);

        // 特效组，不阻挡触摸事件
        effectGroup = new Group();
        // Given the same size, origin, rotation and position as tableGroup, so effects placed in
        // table coordinates line up with the table; added after the HUD, only its actual children
        // can block HUD touches.
        effectGroup.setSize(1280, 720);
        effectGroup.setOrigin(Align.center);
        effectGroup.setTouchable(Touchable.childrenOnly); // 允许子元素接收事件
        uiGroup.addActor(effectGroup);

        trajectory = new StickEffectGroup(simulation);
        effectGroup.addActor(trajectory);

        guideOverlay = HitEffectGroup.create(simulation);
        uiGroup.addActor(guideOverlay);

        // stickTutorial 1 is advanced to 2 before the selector is shown, so the selector appears
        // on this visit only.
        if (LevelProgress.instance != null) {
            if (LevelProgress.instance.stickTutorial == 1) {
                LevelProgress.instance.setStickTutorial(2);
                StickSelector stick = StickSelector.createItem(-1);
                stick.ready = true;
                stage.addActor(stick);
            }
        }

        // The fade-out overlay is added only for a PoolGame at quality above 1, and only if the
        // factory returns one.
        if (PoolGameBase.getGame() instanceof PoolGame) {
            if (ScreenConfig.qualityLevel > 1) {
                Actor fadeOverlay = Overlays.createFadeOutOverlay(stage.getWidth(), stage.getHeight());
                if (fadeOverlay != null) {
                    stage.addActor(fadeOverlay);
                }
            }
        }


        // 应用横屏模式旋转
        tableGroup.setRotation(270);
        effectGroup.setRotation(270);
        // 设置缩放比例
        tableGroup.setScale(1.0f);
        effectGroup.setScale(1.0f);
        // 重新设置位置，考虑旋转和缩放后的边界框
        float finalTableX = 303.5f;
        float finalTableY = 687.5f;
        // Rotated 270 degrees about their centres, the 1280x720 groups occupy an area 720 wide and
        // 1280 tall centred on (303.5, 687.5) in uiGroup.
        tableGroup.setPosition(finalTableX, finalTableY, Align.center);
        effectGroup.setPosition(finalTableX, finalTableY, Align.center);


        if (PoolGame.getInstance() != null) {

            // With DebugFlags on, a PropPanel opens from level index 2 regardless of ads or
            // tutorial; the check below requires DebugFlags off, so at most one panel is added.
            if (DebugFlags.enabled && PoolGame.getInstance().levelIndex >= 2) {
                stage.addActor(new PropPanel());
            }

            // && binds before ||. From level index 2 on, showTutorial == 0 alone is enough;
            // otherwise both a ready video and the network are needed.
            if (!DebugFlags.enabled && PoolGame.getInstance().levelIndex >= 2 && (PoolGame.getInstance().screenManager.ads.isVideoReady("propVideo") && PoolGame.getInstance().screenManager.network.isConnected() || LevelProgress.instance.showTutorial == 0)) {
                stage.addActor(new PropPanel());
            }

        }


        // 教程状态下的第一关：禁止整个舞台的触摸事件
        if (LevelProgress.instance.showTutorial == 1) {
            // levelIndex is a position in levelNumbers; when the number stored there is 1, the
            // whole root stops taking touches and isSwitching is set, and uiGroup's per-frame
            // touchable setting has no effect while the root itself is disabled.
            int actualLevelNum = LevelProgress.instance.levelNumbers.get(PoolGame.getInstance().levelIndex);
            if (actualLevelNum == 1) {
                stage.getRoot().setTouchable(Touchable.disabled);
                GameState.instance.isSwitching = true;
            }
        }

        // Ready for input.
        simulation.unlock();
    }


    /**
     * 回合结束：移除被击中的球实体，并按 spinLevel 决定生成哪种落袋效果
     */
    @Override
    public void onTurnEnd() {
        // Set on every turn end, before the previous effect entity is cleared.
        GameState.instance.isShowingGuide = true;

        Entity hitEntity = GameState.instance.hitBall;
        if (hitEntity != null) {

            // hitBall is the entity spawned by onShotReady (ItemComponent type 1) or
            // showFailEffect (type 0); the type picks the exit animation below.
            ItemComponent item = hitEntity.getComponent(ItemComponent.class);
            ActorComponent actor = GameState.instance.hitBall.getComponent(ActorComponent.class);

            // Only for quality above 1 and a Group actor is a removeAction assigned, and it is set
            // before removeEntity below so it is in place when the entity leaves the world.
            if (ScreenConfig.qualityLevel > 1) {
                final Actor currentActor = actor.actor;
                if (currentActor instanceof Group) {
                    if (item.type != 0) {
                        // Success effect: the runnable plays one pass of animation4 from
                        // spine3/csdjxs.skel in a new group at the old actor's position and scale,
                        // added to the same parent, then removes the old actor at once.
                        actor.removeAction = new Runnable() {
                            @Override
                            public void run() {
                                if (ScreenConfig.qualityLevel > 1) {
                                    SkeletonActor2 spine2 = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get("spine3/csdjxs.skel"));
                                    Group group = new Group();
                                    group.addActor(spine2);
                                    group.setPosition(currentActor.getX(), currentActor.getY());
                                    spine2.state.setAnimation(0, "animation4", false);
                                    group.setScale(currentActor.getScaleX());
                                    currentActor.getParent().addActor(group);
                                }
                                actor.actor.remove();
                            }
                        };
                    } else {
                        if (Objects.nonNull(currentActor)) {
                            // Fail effect: the runnable plays animation "4" once on the group's
                            // "spine" child and removes the actor only when that animation
                            // completes, so it stays visible until the clip ends.
                            final SkeletonActor2 skeletonActor2 = (SkeletonActor2) ((Group) currentActor).findActor("spine");
                            actor.removeAction = new Runnable() {
                                @Override
                                public void run() {
                                    skeletonActor2.state.addListener(new AnimationState.AnimationStateAdapter() {
                                        @Override
                                        public void complete(AnimationState.TrackEntry entry) {
                                            if (entry.getAnimation().getName().equals("4")) {
                                                actor.actor.remove();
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
            simulation.world.removeEntity(GameState.instance.hitBall);
        }
        // Cleared on every turn end, so a spawn below starts from a new entity.
        GameState.instance.hitBall = null;

        // Below 3 nothing is spawned. With more than one pocketed ball, 3 always fails, 4 succeeds
        // with chance 0.8, 5 with 0.2 and any higher level with 0.5; with at most one pocketed
        // ball every level from 3 up fails. For example, level 4 with two balls calls onShotReady
        // when randomBoolean(0.8) is true.
        if (GameState.instance.spinLevel < 3) {
            return;
        }

        int spinLevel = GameState.instance.spinLevel;
        if (GameState.instance.pocketedBalls.size > 1) {
            if (spinLevel == 3) {
                showFailEffect();
                return;
            } else if (spinLevel == 4) {
                if (MathUtils.randomBoolean(0.8f))
                    onShotReady();
                else
                    showFailEffect();
            } else if (spinLevel == 5) {
                if (MathUtils.randomBoolean(0.2f))
                    onShotReady();
                else
                    showFailEffect();
            } else {
                if (MathUtils.randomBoolean(0.5f))
                    onShotReady();
                else
                    showFailEffect();
            }
        } else {
            showFailEffect();
        }
    }

    /**
     * Per frame: update the controller, refresh touchability, act and draw the stage.
     */
    @Override
    public void render(float delta) {
        // Both the controller and the stage get delta capped at 1/30 s, so a 0.1 s hitch advances
        // them by only about 0.033 s.
        simulation.update(Math.min(delta, 1f / 30f));

        // Runs after the controller update so touchability follows this frame's isEnabled.
        updateTouchable( );

        // Input & effects.
        stage.act(Math.min(delta, 1f / 30f));

        // Draw.
        Gdx.gl.glClearColor(100f / 255f, 149f / 255f, 237f / 255f, 1f);
        // 清除颜色缓冲
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();
    }

    /**
     * 在目标球袋处生成效果实体并加入世界。
     */
    @Override
    public void onShotReady() {
        // Does nothing without a target hole. Otherwise it adds a life and replaces hitBall with a
        // new entity holding an actor at the hole and an ItemComponent of type 1 linked to the
        // hole; onTurnEnd removes it at the next turn end.
        Entity pocketEnt = simulation.input.targetHole;

        if (pocketEnt == null) return;

        GameState.instance.lives++;
        GameState.instance.hitBall = new Entity();

        // Quality above 1 uses a looping caiqiu.skel animation named "spine", which onTurnEnd
        // looks up; lower quality copies the drawable of midLayer.handImage into a static image.
        if (ScreenConfig.qualityLevel > 1) {
            Group group = new Group();
            SkeletonRenderer renderer = SpineContext.getRenderer();
            SkeletonData data = GameAssets.getPrimaryManager().get("spine3/caiqiu.skel", SkeletonData.class);
            SkeletonActor2 actor = new SkeletonActor2(renderer, data);
            actor.state.setAnimation(0, "animation", true);
            group.addActor(actor);
            actor.setName("spine");
            PoolHole hole = pocketEnt.getComponent(PoolHole.class);
            // The group has zero size, so centring it puts its origin exactly on the hole
            // position.
            group.setPosition(hole.getPosition().x, hole.getPosition().y,Align.center);
            group.setOrigin(Align.center);
            group.setScale(1.6f);
            GameState.instance.hitBall.add(new ActorComponent(group));
        } else {
            Group group = new Group();
            Image image = new Image(GameState.instance.midLayer.handImage.getDrawable());
            PoolHole hole = pocketEnt.getComponent(PoolHole.class);
            image.setOrigin(Align.center);
            image.setPosition(0,0,Align.center);
            image.setScale(3f);
            group.addActor(image);
            group.setPosition(hole.getPosition().x, hole.getPosition().y,Align.center);
            GameState.instance.hitBall.add(new ActorComponent(group));
        }

        GameState.instance.hitBall.add(new ItemComponent(1, pocketEnt));
        // 添加到世界
        simulation.world.addEntity(GameState.instance.hitBall);
    }


    /**
     * Release resources on exit.
     */
    @Override
    public void dispose() {
        super.dispose();
        // Stop background logic.
        simulation.onHide();

        // Dispose HUD artifacts.
        if (hud.content != null) {
            // The HUD content is detached from its parent before being disposed.
            hud.content.remove();
            hud.content.dispose();
        }

        // Dispose trajectory overlay.
        trajectory.dispose();
    }


    /**
     * Spawn the fail effect entity at the target hole.
     */
    public void showFailEffect() {
        // Counterpart of onShotReady for a failed shot: it increments ballCount instead of lives
        // and tags the entity with ItemComponent type 0, which makes onTurnEnd wait for animation
        // "4" before removal.
        Entity pocketEnt = simulation.input.targetHole;
        if (pocketEnt == null) return;

        GameState.instance.ballCount++;
        GameState.instance.hitBall = new Entity();

        if (ScreenConfig.qualityLevel > 1) {
            Group group = new Group();
            // Loops animation "1" from guideOverlay's skeleton data at scale 2.
            SkeletonActor2 actor2 = new SkeletonActor2(SpineContext.getRenderer(), guideOverlay.tiliSkeletonData);
            actor2.state.setAnimation(0, "1", true);
            group.addActor(actor2);
            actor2.setName("spine");
            PoolHole hole = pocketEnt.getComponent(PoolHole.class);
            group.setPosition(hole.getPosition().x, hole.getPosition().y, Align.center);
            group.setOrigin(Align.center);
            group.setScale(2f);
            group.setOrigin(Align.center);
            // Portrait layouts turn the effect 90 degrees; landscape leaves it unrotated.
            if (!ScreenConfig.isLandscape){
                group.setRotation(90);
            }

            GameState.instance.hitBall.add(new ActorComponent(group));
        } else {
            // Lower quality: the entity's actor is the image itself rather than a group, placed
            // directly at the hole.
            Image image = new Image(GameState.instance.midLayer.lifeImage.getDrawable());
            PoolHole hole = pocketEnt.getComponent(PoolHole.class);
            image.setPosition(hole.getPosition().x, hole.getPosition().y, Align.center);
            image.setOrigin(Align.center);
            image.setScale(2f);
            image.setOrigin(Align.center);
            if (!ScreenConfig.isLandscape){
                image.setRotation(90);
            }
            GameState.instance.hitBall.add(new ActorComponent(image));
        }

        GameState.instance.hitBall.add(new ItemComponent(0, pocketEnt));
        simulation.world.addEntity(GameState.instance.hitBall);
    }


    /**
     * Load a level description file and apply it to state.
     */
    public void loadLayout(FileHandle file) {
        // The file must have at least two rows, with two numeric cells in row 1, or parsing
        // throws. Line endings are normalised to LF and cells split on tabs; a trailing newline
        // adds no row, since split drops trailing empty strings. Row 0 cell 0 is a table path, row
        // 1 the cue ball x and y, and each later row x, y and an optional integer.
        String text = file.readString();

        String[] rows = text.replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");

        String[][] cells = new String[rows.length][];
        for (int i = 0; i < rows.length; i++)
            cells[i] = rows[i].split("\t");

        String tablePath = cells[0][0];
        if (tablePath.equals("")) {
            GameState.instance.shotMode = LevelTable.defaultTable;
        } else {
            // Only the last backslash-separated segment is kept, so dir\table.txt becomes
            // table.txt, opened through java.io.File relative to the working directory.
            String[] parts = tablePath.split("\\\\");
            PoolGameBase.getGame().mainStage = new FileHandle(new File(parts[parts.length - 1]));
            initGameData();
        }

        // Row 1 holds the cue ball start.
        GameState.instance.cueBallStart.set(Float.parseFloat(cells[1][0]), Float.parseFloat(cells[1][1]));

        for (int i = 2; i < cells.length; i++) {
            Vector2 position = new Vector2(Float.parseFloat(cells[i][0]), Float.parseFloat(cells[i][1]));
            String[] args = cells[i];
            // Without a third column, the number comes from MathUtils.random(1, 15).
            GameState.instance.shots.add(new CueBallState(position, args.length >= 3 ? Integer.parseInt(args[2]) : MathUtils.random(1, 15)));
        }
    }


    /**
     * Translate drag to cue state:
     * <ul>
     * <li>Compute drag speed</li>
     * <li>Compute perpendicular offset for the drag direction</li>
     * <li>Rotate the aim axis</li>
     * <li>Update HUD meters</li>
     * </ul>
     */
    public void applyCueForce(float touchX, float touchY, float dx, float dy) {
        // Direction from cue to ball.

        Vector2 baseCoord = BallUtils.getBallPosition(GameState.instance.targetBall);

        // Drag step length: dx 3 and dy 4 give a gain of 5.
        float gain = (float) Math.sqrt(dx * dx + dy * dy);

        Vector2 delta = new Vector2(touchX, touchY).sub(baseCoord);

        float degree = delta.angle(GameState.instance.xAxis);

        // When the touch lies 90 degrees or more off xAxis, the offset is moved by 20 times xAxis
        // further backwards, otherwise further forwards, pushing it away from the line through the
        // ball perpendicular to the axis.
        if (degree <= -90 || degree >= 90) {
            delta.sub(new Vector2(GameState.instance.xAxis).scl(20));
        } else {
            delta.add(new Vector2(GameState.instance.xAxis).scl(20));
        }

        // 拖动前的触点相对球的位置
        Vector2 previousTouch = new Vector2(delta.x + baseCoord.x - dx, delta.y + baseCoord.y - dy).sub(baseCoord);

        // Sign of the drag direction.
        int direction = previousTouch.angle(delta) > 0 ? -1 : 1;

        // Moment arm for rotation.
        Vector2 arm = new Vector2(GameState.instance.reflection)
                .sub(baseCoord);

        // Clamp minimum arm length.
        if (GameState.instance.isCollided) {
            // A shorter arm is stretched along its own direction, e.g. length 300 without a
            // collision becomes 707.25; a zero-length arm stays zero.
            if (arm.len() < 47.15f)
                arm.nor().setLength(47.15f);
        } else {
            if (arm.len() < 707.25f) {
                arm.nor().setLength(707.25f);
            }
        }

        // Unit vector perpendicular to the arm on the side given by direction, then set to 0.15
        // times gain after a collision or gain otherwise.
        Vector2 torsion = new Vector2(arm)
                .rotate(direction * 90).nor();
        Vector2 original = new Vector2(arm);

        // Scale torque to pixel domain.
        if (GameState.instance.isCollided)
            torsion.setLength(0.15f * gain);
        else
            torsion.setLength(1f * gain);

        arm.add(torsion);

        // Turns xAxis by the angle between the pushed arm and the original: arm 707.25 with gain 5
        // turns about 0.405 degrees, while arm 47.15 after a collision with 0.75 turns about 0.911
        // degrees.
        GameState.instance.xAxis.rotate(arm.angle(original));


        // The HUD meter gets the signed drag length, e.g. -5 for a 5-unit step with direction -1.
        this.hud.tick(direction * gain);
    }

    /**
     * Disable the HUD once the game is won.
     */
    @Override
    public void onWin() {
        // Only disables HUD touches when the phase is already WIN or PREWIN; in any other phase
        // the call changes nothing.
        if (GameState.instance.phase == GameState.Phase.WIN || GameState.instance.phase == GameState.Phase.PREWIN) {
            hud.setTouchable(Touchable.disabled);
        }
    }
}
