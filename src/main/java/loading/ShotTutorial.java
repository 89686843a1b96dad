/*
 * Runs the first shot tutorial over the pool table. It moves the shared mid layer into this group,
 * hides its extra markers, and puts the target ball, target line and nine target lights into a
 * scaled group drawn above the board. Each frame, act reads GameState and, while aiming in IDLE or
 * DEAD, places those markers from the normal, reflection and offset points, while an arrow follows
 * the target ball in DEAD. An intro action slides the instruction text in, enables board touches
 * and loops a hand hint. A reported collision while activeIndex is 1 ends the step: the screen
 * finishes, progress is marked, the hint changes and the aim is fixed to aimEndpoint.
 */
package loading;

import aim.TutorialPanel;

import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.ProgressStats;
import app.game3.GameController;
import app.pool.view.GameState;
import app.pool.view.BallViewSystem;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Application;

import display.ScreenMetrics;
import display.SpineContext;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.SkeletonData;

public class ShotTutorial extends TutorialGuide {
    private final TutorialScreen screen;

    private GameController services;
    private Group boardGroup;

    /**
     * The one entry of targetLights now shown. It is null until setTargetLight is first called
     * with isOn true.
     */
    private Actor currentLight;
    /**
     * Scratch vector shared by setBallPosition, updateExtendLine and updateTargetLine. Each method
     * overwrites it before reading, so nothing carries over between calls.
     */
    Vector2 aimVector = new Vector2();

    private Group guideRoot;
    private final Actor targetBall;
    private final Actor targetLine;
    /**
     * Filled from target_light0 to target_light8, so indexes passed to setTargetLight run 0 to 8.
     */
    private final Actor[] targetLights = new Actor[9];
    private final Actor arrowMove;

    private final Actor fingerPic;
    private final Actor guideLine;
    /**
     * topPoint and bottomPoint become the guide line's ends in the table view's parent space.
     * aimEndpoint is a unit direction taken from them in table-local space and is later forced
     * onto GameState.xAxis.
     */
    private final Vector2 topPoint, bottomPoint, aimEndpoint;

    /* Spine Guide */
    private SkeletonActor2 spineGuide;

    public ShotTutorial(GameController services, final TutorialScreen screen, Group boardGroup) {
        // Value 1 arms the completion check in act, which fires only while it is 1 and then sets
        // it to 3.
        GameState.instance.activeIndex = 1;

        this.screen = screen;
        this.boardGroup = boardGroup;
        this.services = services;
        // Board input stays off until the intro sequence has slid the text in.
        boardGroup.setTouchable(Touchable.disabled);

        // hasGuide is already true here, because field initializers run before the constructor
        // body. The skeleton is queued only above quality 1, and dispose unloads it under the same
        // test.
        if (hasGuide) {
            disposed = false;
            if (ScreenConfig.qualityLevel > 1) GameAssets.getPrimaryManager().load(assetPath, SkeletonData.class);
        }

        // guideRoot is the shared mid layer. Adding it to this group further down takes it out of
        // its current parent.
        guideRoot = GameState.instance.midLayer.layer;
        // Hides the extension ball, line and lights, the nine arrows and every highlight variant,
        // so only the markers this tutorial drives appear.
        guideRoot.findActor("target_extendBall").setVisible(false);
        guideRoot.findActor("target_extendLine").setVisible(false);
        guideRoot.findActor("target_extendLight0").setVisible(false);
        guideRoot.findActor("target_extendLight1").setVisible(false);
        guideRoot.findActor("target_extendLight2").setVisible(false);
        guideRoot.findActor("target_extendLight3").setVisible(false);
        guideRoot.findActor("target_extendLight4").setVisible(false);
        guideRoot.findActor("target_extendLight5").setVisible(false);
        guideRoot.findActor("target_extendLight6").setVisible(false);
        guideRoot.findActor("target_extendLight7").setVisible(false);
        guideRoot.findActor("target_extendLight8").setVisible(false);

        guideRoot.findActor("arrow0").setVisible(false);
        guideRoot.findActor("arrow1").setVisible(false);
        guideRoot.findActor("arrow2").setVisible(false);
        guideRoot.findActor("arrow3").setVisible(false);
        guideRoot.findActor("arrow4").setVisible(false);
        guideRoot.findActor("arrow5").setVisible(false);
        guideRoot.findActor("arrow6").setVisible(false);
        guideRoot.findActor("arrow7").setVisible(false);
        guideRoot.findActor("arrow8").setVisible(false);

        guideRoot.findActor("extendBall_hl").setVisible(false);
        guideRoot.findActor("extendLine_hl").setVisible(false);
        guideRoot.findActor("extendLineMax_hl").setVisible(false);
        guideRoot.findActor("extendLight0_hl").setVisible(false);
        guideRoot.findActor("extendLight1_hl").setVisible(false);
        guideRoot.findActor("extendLight2_hl").setVisible(false);
        guideRoot.findActor("extendLight3_hl").setVisible(false);
        guideRoot.findActor("extendLight4_hl").setVisible(false);
        guideRoot.findActor("extendLight5_hl").setVisible(false);
        guideRoot.findActor("extendLight6_hl").setVisible(false);
        guideRoot.findActor("extendLight7_hl").setVisible(false);
        guideRoot.findActor("extendLight8_hl").setVisible(false);

        guideRoot.findActor("targetBall_hl").setVisible(false);
        guideRoot.findActor("targetLine_hl").setVisible(false);
        guideRoot.findActor("targetLight0_hl").setVisible(false);
        guideRoot.findActor("targetLight1_hl").setVisible(false);
        guideRoot.findActor("targetLight2_hl").setVisible(false);
        guideRoot.findActor("targetLight3_hl").setVisible(false);
        guideRoot.findActor("targetLight4_hl").setVisible(false);
        guideRoot.findActor("targetLight5_hl").setVisible(false);
        guideRoot.findActor("targetLight6_hl").setVisible(false);
        guideRoot.findActor("targetLight7_hl").setVisible(false);
        guideRoot.findActor("targetLight8_hl").setVisible(false);

        // Markers are looked up here, before they move into targetGroup; after the move, findActor
        // on guideRoot no longer reaches them.
        targetBall = guideRoot.findActor("target_ball");
        targetLine = guideRoot.findActor("target_line");
        targetLights[0] = guideRoot.findActor("target_light0");
        targetLights[1] = guideRoot.findActor("target_light1");
        targetLights[2] = guideRoot.findActor("target_light2");
        targetLights[3] = guideRoot.findActor("target_light3");
        targetLights[4] = guideRoot.findActor("target_light4");
        targetLights[5] = guideRoot.findActor("target_light5");
        targetLights[6] = guideRoot.findActor("target_light6");
        targetLights[7] = guideRoot.findActor("target_light7");
        targetLights[8] = guideRoot.findActor("target_light8");
        guideRoot.findActor("target_ball_red").setVisible(false);
        guideRoot.findActor("target_extendBall_red").setVisible(false);
        guideRoot.findActor("target_line_red").setVisible(false);
        guideRoot.findActor("target_extendLine_red").setVisible(false);
        guideRoot.findActor("extendHitLine").setVisible(false);
        Group targetGroup = new Group();


        // targetGroup works in a 2870 by 1610 space scaled to about 979 by 549 pixels and centered
        // on (640, 360), so marker positions are given in the larger space.
        targetGroup.setSize(2870, 1610);
        targetGroup.setOrigin(Align.center);
        // The smaller of the two constants is 0.34118468.
        scaleFactor = Math.min(0.34118468f, 0.3421118f);
        targetGroup.setScale(scaleFactor);
        targetGroup.setPosition(640, 360, Align.center);
        targetGroup.setTouchable(Touchable.disabled);
        // Inserting the group right after targetBall, before the ball moves, gives the group the
        // ball's place in the draw order.
        targetBall.getParent().addActorAfter(targetBall, targetGroup);
        targetBall.setVisible(false);
        targetLine.setVisible(false);
        targetLights[0].setVisible(false);
        targetLights[1].setVisible(false);
        targetLights[2].setVisible(false);
        targetLights[3].setVisible(false);
        targetLights[4].setVisible(false);
        targetLights[5].setVisible(false);
        targetLights[6].setVisible(false);
        targetLights[7].setVisible(false);
        targetLights[8].setVisible(false);
        // Lights pivot on their right edge, where updateExtendLine anchors them; the line and ball
        // pivot on their center.
        targetLine.setOrigin(Align.center);
        targetLights[0].setOrigin(Align.right);
        targetLights[1].setOrigin(Align.right);
        targetLights[2].setOrigin(Align.right);
        targetLights[3].setOrigin(Align.right);
        targetLights[4].setOrigin(Align.right);
        targetLights[5].setOrigin(Align.right);
        targetLights[6].setOrigin(Align.right);
        targetLights[7].setOrigin(Align.right);
        targetLights[8].setOrigin(Align.right);
        targetBall.setOrigin(Align.center);
        // Scaling children by 1/scaleFactor (about 2.931) cancels the group's scale. Sprites
        // therefore draw at their own size while their positions stay in the group's space, and
        // widths set later are multiplied by scaleFactor.
        targetLine.setScale(1 / scaleFactor);
        targetLights[0].setScale(1 / scaleFactor);
        targetLights[1].setScale(1 / scaleFactor);
        targetLights[2].setScale(1 / scaleFactor);
        targetLights[3].setScale(1 / scaleFactor);
        targetLights[4].setScale(1 / scaleFactor);
        targetLights[5].setScale(1 / scaleFactor);
        targetLights[6].setScale(1 / scaleFactor);
        targetLights[7].setScale(1 / scaleFactor);
        targetLights[8].setScale(1 / scaleFactor);
        targetBall.setScale(1 / scaleFactor);
        targetGroup.addActor(targetBall);
        targetGroup.addActor(targetLine);
        targetGroup.addActor(targetLights[0]);
        targetGroup.addActor(targetLights[1]);
        targetGroup.addActor(targetLights[2]);
        targetGroup.addActor(targetLights[3]);
        targetGroup.addActor(targetLights[4]);
        targetGroup.addActor(targetLights[5]);
        targetGroup.addActor(targetLights[6]);
        targetGroup.addActor(targetLights[7]);
        targetGroup.addActor(targetLights[8]);

        // When boardGroup has a "board" actor, targetGroup moves there and draws right after it;
        // otherwise it stays in guideRoot.
        if( boardGroup.findActor("board")!=null) boardGroup.addActorAfter(boardGroup.findActor("board"),targetGroup);



        arrowMove = guideRoot.findActor("arrow_move");
        arrowMove.setVisible(false);
        // Returning false keeps the action attached, so it runs every frame.
        arrowMove.addAction(new Action() {
            Vector2 handPos = new Vector2();

            public boolean act(float delta) {
                if(GameState.instance.phase == GameState.Phase.DEAD) {
                    arrowMove.setVisible(true);
                    // The ball position is table-view local; it goes to stage space and then into
                    // this tutorial's space. stageToLocalCoordinates resolves to the enclosing
                    // ShotTutorial, since Action has no such method.
                    handPos.set(GameState.instance.targetBall.getComponent(PoolBall.class).getPosition());
                    Actor tableGroup = services.engine.getSystem(BallViewSystem.class).stage;
                    tableGroup.localToStageCoordinates(handPos);
                    stageToLocalCoordinates(handPos);
                    arrowMove.setPosition(handPos.x, handPos.y, Align.center);
                }
                else {
                    arrowMove.setVisible(false);
                }
                    return false;
            }
        });

        guideRoot.findActor("handa1").setVisible(false);
        guideRoot.findActor("handa2").setVisible(false);
        guideRoot.findActor("handb1").setVisible(false);
        guideRoot.findActor("handb2").setVisible(false);
        guideRoot.findActor("handc1").setVisible(false);
        guideRoot.findActor("handc2").setVisible(false);


        // From here guideRoot, with everything left in it, draws as a child of this tutorial.
        this.addActor(guideRoot);

        // Tutorial layout

        guideLayout = new TutorialPanel();
        // The layout is for display only; touches pass through it to the board.
        guideLayout.layoutGroup.setTouchable(Touchable.disabled);

        topPoint = new Vector2(2000, 600);
        bottomPoint = new Vector2(300, 1300);
        // Computed before the conversions below change topPoint and bottomPoint in place, so it
        // stays in table-local space. (300 - 160 - 2000, 1300 - 600) = (-1860, 700) has length
        // about 1987.4, giving about (-0.936, 0.352).
        aimEndpoint = new Vector2(bottomPoint).add(-160, 0).sub(topPoint).nor();

        Actor tableGroup = services.engine.getSystem(BallViewSystem.class).stage;
        tableGroup.localToParentCoordinates(topPoint);
        tableGroup.localToParentCoordinates(bottomPoint);

        guideLine = guideLayout.layoutGroup.findActor("guide_line");
        // The guide line is centered on the midpoint of the converted points, rotated to their
        // direction and made 47.15 shorter than their distance.
        Vector2 tmp = new Vector2(bottomPoint).sub(topPoint);
        guideLine.setWidth(tmp.len() - 47.15f);
        guideLine.setOrigin(Align.center);
        guideLine.setPosition((bottomPoint.x + topPoint.x) / 2, (bottomPoint.y + topPoint.y) / 2, Align.center);
        guideLine.setRotation(tmp.angle());
        guideLine.setVisible(false);


        fingerPic = guideLayout.layoutGroup.findActor("pic_finger");
        fingerPic.setVisible(false);

        final Actor tuto1 = guideLayout.layoutGroup.findActor("text_tuto1");
        final Actor shadow = guideLayout.layoutGroup.findActor("text_shadow");

        // The text starts beyond the right screen edge, and the shadow, stretched to screen width,
        // beyond the left edge; the intro slides both to one center.
        tuto1.setX(Gdx.graphics.getWidth() + tuto1.getWidth(), Align.center);
        shadow.setWidth(ScreenMetrics.getInstance().getWidth());
        shadow.setX(-shadow.getWidth(), Align.center);

        // simpleMode is set at quality 1 or below, off Android, or below Android API level 21,
        // which getVersion reports on Android.
        if (ScreenConfig.qualityLevel <= 1 || Gdx.app.getType() != Application.ApplicationType.Android || Gdx.app.getVersion() < 21) {
            simpleMode = true;
        }

        // Polls each frame while simpleMode is false. Once it is true, the hint and intro are
        // built and returning true removes the action, so the body runs at most once.
        this.addAction(new Action() {
            public boolean act(float delta) {
                if (!simpleMode) return false;
                // Above quality 1 the Spine hint loops at half speed, its root bone turned 90
                // degrees, drawn above "boardfront". Otherwise the finger loops from (100, 900) to
                // (400, 900) over 2 s and fades out in 0.5 s.
                if (ScreenConfig.qualityLevel > 1) {
                    spineGuide = new SkeletonActor2(SpineContext.getInstance(),
                            (SkeletonData) GameAssets.getPrimaryManager().get(assetPath));
                    spineGuide.state.setAnimation(0, "animation", true);
                    spineGuide.state.setTimeScale(0.5f);
                    spineGuide.skeleton.getRootBone().setRotation(90);
                    spineGuide.setPosition(350, 350);
                    boardGroup.addActorAfter(boardGroup.findActor("boardfront"), spineGuide);
                } else {
                    fingerPic.setOrigin(Align.center);
                    fingerPic.setScale(0.90f);
                    fingerPic.setVisible(true);
                    fingerPic.addAction(Actions.forever(Actions.sequence(
                            Actions.moveTo(100, 900),
                            Actions.alpha(1.0f),
                            Actions.moveTo(400, 900, 2.0f, Interpolation.smooth),
                            Actions.alpha(0.0f, 0.5f)))
                    );
                }

                final Actor tuto1 = guideLayout.layoutGroup.findActor("text_tuto1");
                final Actor shadow = guideLayout.layoutGroup.findActor("text_shadow");

                // From 0 to 0.5 s the text and shadow slide to (360, 640). At 0.5 s board input
                // turns on, and at 2.5 s both fade out over 0.5 s.
                ShotTutorial.this.addAction(Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                tuto1.addAction(Actions.moveToAligned(360, 640, Align.center, 0.5f));
                                shadow.addAction(Actions.moveToAligned(360, 640, Align.center, 0.5f));
                            }
                        }),
                        Actions.delay(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                boardGroup.setTouchable(Touchable.enabled);
                                // A touch on the board cancels any slide and fades the text out in
                                // 0.2 s. Calling super keeps the gesture listener's own handling.
                                boardGroup.addListener(new ActorGestureListener() {
                                    @Override
                                    public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                        tuto1.clearActions();
                                        shadow.clearActions();
                                        tuto1.addAction(Actions.fadeOut(0.2f));
                                        shadow.addAction(Actions.fadeOut(0.2f));
                                        super.touchDown(event, x, y, pointer, button);
                                    }
                                });

                            }
                        }),
                        Actions.delay(2.0f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                tuto1.addAction(Actions.fadeOut(0.5f));
                                shadow.addAction(Actions.fadeOut(0.5f));
                            }
                        })


                ));
                return true;
            }
        });

    }

    /**
     * With isOn false, the ball, line and current light are hidden and index is ignored. With isOn
     * true, the previous light is hidden first, so only targetLights[index] stays lit.
     */
    public void setTargetLight(boolean isOn, int index) {
        if (!isOn) {
            targetBall.setVisible(false);
            targetLine.setVisible(false);
            currentLight.setVisible(false);
            return;
        }
        targetBall.setVisible(true);
        targetLine.setVisible(true);
        if (currentLight != null) {
            currentLight.setVisible(false);
        }
        currentLight = targetLights[index];
        currentLight.setVisible(true);
    }

    public void setBallPosition(Vector2 pos) {
        aimVector.set(pos);
        targetBall.setPosition(aimVector.x, aimVector.y, Align.center);
    }

    /**
     * Draws the current light as a bar anchored 94.3 (twice 47.15) from src toward dest, with
     * width (distance - 47.15) × scaleFactor capped at 100. A distance of 300 gives 252.85 ×
     * 0.34118 ≈ 86.3; at 400 it would be about 120.4 and is capped to 100; at 47.15 or less the
     * light is hidden.
     */
    public void updateExtendLine(Vector2 src, Vector2 dest) {
        currentLight.setPosition(src.x, src.y, Align.right);
        aimVector.set(dest).sub(src);
        float w = Math.min((aimVector.len() - 47.15f) * scaleFactor, 1000f / 10f);
        if (w <= 0) {
            currentLight.setVisible(false);
            return;
        }
        currentLight.setWidth(w);
        currentLight.setOrigin(Align.right);
        // With the origin on the right edge, adding 180 makes the bar run from its anchor toward
        // dest.
        currentLight.setRotation(aimVector.angle() + 180);
        // The anchor is set again after the width changes, because right alignment subtracts the
        // width.
        aimVector.setLength(47.15f * 2f).add(src);
        currentLight.setPosition(aimVector.x, aimVector.y, Align.right);
        currentLight.setVisible(true);
    }

    /**
     * Set once in the constructor; turns distances in targetGroup's space into widths for the
     * inverse-scaled children.
     */
    float scaleFactor;

    /**
     * Stretches the line between src and dest, trimmed by 47.15 at each end. For src (0, 0) and
     * dest (300, 400): distance 500, width (500 - 94.3) × 0.34118 ≈ 138.4, centered at (150, 200),
     * rotated 233.13 degrees.
     */
    public void updateTargetLine(Vector2 src, Vector2 dest) {
        aimVector.set(src).sub(dest);
        targetLine.setWidth((aimVector.len() - 47.15f * 2f) * scaleFactor);
        targetLine.setOrigin(Align.center);

        aimVector.set(src).add(dest);
        aimVector.scl(0.5f);
        targetLine.setPosition(aimVector.x, aimVector.y, Align.center);

        aimVector.set(src).sub(dest);
        targetLine.setRotation(aimVector.angle());
    }

    /* Spine Guide */
    boolean hasGuide = true;
    /**
     * Makes dispose release the layout and asset only once.
     */
    boolean disposed;

    @Override
    public void act(float delta) {
        // super.act runs the attached actions, including the intro and arrow actions, before the
        // markers update.
        super.act(delta);
        // Aim markers show only in IDLE or DEAD and only until isRecorded is set; every other case
        // hides them.
        if (GameState.instance.phase == GameState.Phase.IDLE || GameState.instance.phase == GameState.Phase.DEAD) {
            if (!GameState.instance.isRecorded) {
                // Counts 0 to 8 map directly and 9 to 16 map to 1 to 8 (for example 12 → 4).
                // aimedBallNumber must stay at most 16 to index the nine lights.
                setTargetLight(true, GameState.instance.aimedBallNumber < 9 ? GameState.instance.aimedBallNumber : GameState.instance.aimedBallNumber - 8);
                // Outside simple mode the ball and line are hidden again. The light is still moved
                // below, and updateExtendLine shows it when its width is positive.
                if (!simpleMode) setTargetLight(false, 0);
                // Order: line from normal to reflection, ball at reflection, then the light from
                // reflection toward offset.
                updateTargetLine(GameState.instance.normal, GameState.instance.reflection);
                setBallPosition(GameState.instance.reflection);
                updateExtendLine(GameState.instance.reflection, GameState.instance.offset);
            } else {
                setTargetLight(false, 0);
            }
        } else {
            setTargetLight(false, 0);
        }

        // Fires once, since it needs activeIndex 1 and sets it to 3. It also needs |xAxis ·
        // aimEndpoint| below 1; for xAxis (1, 0) that is |-0.936|, which passes.
        if (GameState.instance.isCollided && GameState.instance.activeIndex == 1)
            if (Math.abs(GameState.instance.xAxis.dot(aimEndpoint)) < 1) {
                GameState.instance.activeIndex = 3;
                screen.finish();

                /* Stop Guidance */
                boardGroup.removeActor(spineGuide);
                ProgressStats.instance.markDragCueTutorial();
                guideLine.setVisible(false);

                /* Show next guidance step */
                if (ScreenConfig.qualityLevel > 1) {
                    // Reuses the same spine actor for the next hint: animation2, unrotated, at
                    // (640, 720) on the stage root instead of the board.
                    spineGuide.state.setAnimation(0, "animation2", true);
                    spineGuide.skeleton.getRootBone().setRotation(0.0f);
                    spineGuide.setPosition(640, 720);
                    screen.getStage().getRoot().addActor(spineGuide);
                } else {
                    fingerPic.clearActions();
                    // The finger hint now sweeps from (640, 600) down to (640, 150).
                    fingerPic.addAction(Actions.forever(Actions.sequence(
                            Actions.moveTo(640, 600),
                            Actions.alpha(1.0f),
                            Actions.moveTo(640, 150, 2.0f, Interpolation.smooth),
                            Actions.alpha(0.0f, 0.5f)))
                    );
                }

                // Locks the aim onto aimEndpoint; with isRecorded true, the aim markers are hidden
                // from the next frame on.
                GameState.instance.xAxis.set(aimEndpoint).nor();
                GameState.instance.isRecorded = true;
            }

        if (GameState.instance.phase == GameState.Phase.SHOOTING) {
            // Once shooting starts, the second hint is taken off the stage root.
            screen.getStage().getRoot().removeActor(spineGuide);
        }

        // The isVisible check makes hiding and detaching the finger happen only once.
        if (GameState.instance.phase == GameState.Phase.SHOOTING && fingerPic.isVisible()) {
            fingerPic.setVisible(false);
            fingerPic.remove();
        }
    }


    @Override
    public void dispose() {
        // Unloads under the same quality test that queued the load, so the quality level must not
        // change in between.
        if (hasGuide && !disposed) {
            disposed = true;
            guideLayout.dispose();
            if (ScreenConfig.qualityLevel > 1) GameAssets.getPrimaryManager().unload(assetPath);
        }
    }
}
