/*
 * Builds the table's Ashley entities (object balls, cue ball, pockets and boundary blockers) and
 * attaches scene2d input listeners to their actors that write into the shared GameState.instance.
 * Ball textures are loaded once per "balls/<n>.png" path and kept in one static cache that all
 * factory methods share. Object-ball listeners turn pans into rotation of GameState.instance.xAxis
 * and taps into aiming through a ShotController. Cue-ball listeners allow dragging only while the
 * phase is DEAD, camera follow is on or debug is on. Both batch builders record the ball count in
 * GameState.instance.levelIndex after creating every ball.
 */
package app.pool.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.garrevio.club.pool.component.BallComponent;
import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.club.pool.component.PoolBlocker;
import com.garrevio.club.pool.component.PoolHole;
import com.garrevio.club.pool.component.WhiteComponent;
import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Quaternion;
import app.level.CueBallState;
import app.level.LevelTable;
import actors.BallActor;
import actors.BallGhost;
import com.badlogic.gdx.Gdx;
import app.game2.LevelProgress;

import java.util.HashMap;

public class BoardBuilder {
    /**
     * Keyed by asset path, for example "balls/3.png"; entries are only ever added in this class,
     * so a texture loaded once is handed to every later ball with that number.
     */
    static HashMap<String, Texture> textureCache = new HashMap<>();

    /**
     * For each saved state this creates a ball through createBall, which also appends it to
     * pocketedBalls. In SELECTHIT mode it then does extra bookkeeping before attaching the pan and
     * tap listener.
     */
    public static void addBallListeners(Engine engine, Array<Entity> pocketedBalls, Array<CueBallState> ballState, ShotController shotController) {
        for (int i = 0; i < ballState.size; i++) {
            Entity entity = createBall(engine, pocketedBalls, ballState.get(i).position.x, ballState.get(i).position.y, ballState.get(i).number);
            // In SELECTHIT mode the entity whose ballchoose is 8 becomes
            // GameState.instance.eightBall, and savePre is called on every ball.
            if (GameState.instance.mode == GameState.Mode.SELECTHIT) {
                PoolBall poolBall = (PoolBall) entity.getComponent(PoolBall.class);
                if (poolBall.ballchoose == 8)
                    GameState.instance.eightBall = entity;
                poolBall.savePre();
                // The ghost is reachable two ways, through collisionMap keyed by the entity and
                // through poolBall.copyBall; createBallActor has already put it into collisions
                // and pendingCollisions.
                if (ballState.get(i).hasCopy) {
                    BallGhost g = createBallActor(ballState.get(i).number);
                    GameState.instance.collisionMap.put(entity, g);
                    poolBall.copyBall = g;
                }
            }
            BallComponent comp = (BallComponent) entity.getComponent(BallComponent.class);
            comp.actor.addListener(new ActorGestureListener() {
                @Override
                public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                    // Pans act only when activeIndex is 1 or -1, and only for the first pointer,
                    // so a second finger never rotates the aim.
                    if (GameState.instance.activeIndex == 1 || GameState.instance.activeIndex == -1) {
                        if (event.getPointer() == 0) {
                            // GameState.instance.targetBall must be a ball or pocket entity here,
                            // because the subtraction below needs a non-null position.
                            Vector2 targetPoint = BallUtils.getBallPosition(GameState.instance.targetBall);
                            // The previous touch point (current minus delta) and the current point
                            // are both mapped to parent coordinates and made relative to the
                            // target, giving two spokes around it.
                            Vector2 vec = new Vector2(x - deltaX, y - deltaY);
                            comp.actor.localToParentCoordinates(vec);
                            vec.sub(targetPoint);
                            Vector2 vec2 = new Vector2(x, y);
                            comp.actor.localToParentCoordinates(vec2);
                            vec2.sub(targetPoint);
                            // Traced: spokes (100,0) and (100,100) are 45 degrees apart, so xAxis
                            // turns 45 degrees, or 5.625 degrees when isCollided is set.
                            float offset = vec.angle(vec2);
                            GameState.instance.xAxis.rotate(GameState.instance.isCollided ? offset / 8 : offset);
                            GameState.instance.isRecorded = true;
                            super.pan(event, x, y, deltaX, deltaY);
                        }
                    }
                }
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // When activeIndex is neither 1 nor -1 the superclass tap runs here and again
                    // at the end; in every case the tap aims at this ball.
                    if (GameState.instance.activeIndex != 1 && GameState.instance.activeIndex != -1)
                        super.tap(event, x, y, count, button);
                    shotController.aimAtBall(entity);
                    GameState.instance.isAiming = true;
                    GameState.instance.tappedBallPosition.set(((PoolBall) entity.getComponent(PoolBall.class)).getPosition());
                    // The ball position is copied first and then converted in place, so
                    // tappedBallPosition ends up in stage coordinates while the PoolBall position
                    // is left untouched.
                    shotController.levelController.table.stage.localToStageCoordinates(GameState.instance.tappedBallPosition);
                    // Cancelling stops the event so parents and other listeners do not also handle
                    // the tap.
                    event.cancel();
                    super.tap(event, x, y, count, button);
                }
            });

        }
        // Set only after the loop, so it equals the number of balls created, for example 15 for
        // fifteen states.
        GameState.instance.levelIndex = ballState.size;
    }

    /**
     * Variant for the app.game3 controller: the same balls are created without the SELECTHIT
     * bookkeeping, and aiming happens on touchDown instead of on tap.
     */
    public static void addBallClickListeners(Engine engine, Array<Entity> pocketedBalls, Array<CueBallState> ballState, app.game3.ShotController shotController) {
        for (int i = 0; i < ballState.size; i++) {
            Entity entity = createBall(engine, pocketedBalls, ballState.get(i).position.x, ballState.get(i).position.y, ballState.get(i).number);
            BallComponent comp = (BallComponent) entity.getComponent(BallComponent.class);
            comp.actor.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Both branches return the superclass result; the only difference is that when
                    // activeIndex is 1 or -1 the ball is aimed at and the event cancelled first.
                    if (GameState.instance.activeIndex == 1 || GameState.instance.activeIndex == -1) {
                        shotController.aimAt(entity);
                        event.cancel();
                    } else return super.touchDown(event, x, y, pointer, button);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
        }
        GameState.instance.levelIndex = ballState.size;
    }

    /**
     * Builds only a hidden actor, with no entity or PoolBall, and registers it in both collision
     * lists so callers can pair it with an existing entity.
     */
    public static BallGhost createBallActor(int index) {
        Texture texture;
        // Cache pattern repeated in every factory: a miss loads the file with mipmaps enabled and
        // stores it, so a second ball number 3 reuses the first texture.
        if (textureCache.containsKey("balls/" + index + ".png")) {
            texture = textureCache.get("balls/" + index + ".png");
        } else {
            texture = new Texture(Gdx.files.internal("balls/" + index + ".png"), true);
            textureCache.put("balls/" + index + ".png", texture);
        }
        BallGhost ball = new BallGhost(texture, index);
        ball.image.setVisible(false);
        GameState.instance.collisions.add(ball);
        GameState.instance.pendingCollisions.add(ball);
        return ball;
    }

    /**
     * Wraps one PoolBlocker segment from (pos1x,pos1y) to (pos2x,pos2y) in its own entity and
     * registers it with the engine.
     */
    private static Entity createBlocker(Engine engine, float pos1x, float pos1y, float pos2x, float pos2y) {
        Entity entity = new Entity();
        PoolBlocker blocker = new PoolBlocker(pos1x, pos1y, pos2x, pos2y);
        entity.add(blocker);
        engine.addEntity(entity);
        return entity;
    }

    /**
     * Adds four fixed edges of a 2870 by 1610 rectangle, the same size BoardRenderer gives itself,
     * then one blocker per level segment. A null entities list means the blockers live only in the
     * engine.
     */
    public static void addBlockers(Engine engine, LevelTable lvl, Array<Entity> entities) {
        Entity e1 = new Entity(), e2 = new Entity(), e3 = new Entity(), e4 = new Entity();
        // Edges in order: bottom (y = 0), left (x = 0), right (x = 2870) and top (y = 1610).
        PoolBlocker b1 = new PoolBlocker(0, 0, 2870f, 0);
        PoolBlocker b2 = new PoolBlocker(0, 0, 0, 1610f);
        PoolBlocker b3 = new PoolBlocker(2870f, 0, 2870f, 1610f);
        PoolBlocker b4 = new PoolBlocker(0, 1610f, 2870f, 1610f);
        e1.add(b1);
        e2.add(b2);
        e3.add(b3);
        e4.add(b4);
        engine.addEntity(e1);
        engine.addEntity(e2);
        engine.addEntity(e3);
        engine.addEntity(e4);
        if (entities != null) {
            entities.add(e1);
            entities.add(e2);
            entities.add(e3);
            entities.add(e4);
        }
        for (LevelTable.Segment segment : lvl.segments) {
            Entity entity = createBlocker(engine, segment.start.x, segment.start.y, segment.end.x, segment.end.y);
            if (entities != null) entities.add(entity);
        }
    }

    /**
     * Unlike addBlockers, entities must be non-null here because every pocket is appended without
     * a check.
     */
    public static void addHoles(Engine engine, LevelTable lvl, Array<Entity> entities) {
        int i = 0;
        for (LevelTable.HoleSpec spec : lvl.holes) {
            Entity entity = new Entity();
            PoolHole hole = new PoolHole(spec.x, spec.y, spec.edgeX, spec.edgeY, 70f);
            entity.add(hole);
            engine.addEntity(entity);
            entities.add(entity);
            // holeIndex follows the order of lvl.holes starting at 0, so the third spec gets index
            // 2.
            hole.holeIndex = i;
            i++;
        }
    }

    public static Entity createBall(Engine engine, Array<Entity> balls, float pos1, float pos2, int ball) {
        Texture texture;
        if (textureCache.containsKey("balls/" + ball + ".png")) {
            texture = textureCache.get("balls/" + ball + ".png");
        } else {
            texture = new Texture(Gdx.files.internal("balls/" + ball + ".png"), true);
            textureCache.put("balls/" + ball + ".png", texture);
        }
        BallGhost ballActor = new BallGhost(texture, ball);
        PoolBall poolBall = new PoolBall(pos1, pos2, 47.15f, ball);

        // The fixed rotation applies only when LevelProgress.instance exists and tutorialStep is
        // 0; otherwise, including when there is no LevelProgress instance, each ball gets a random
        // rotation.
        if (LevelProgress.instance != null && LevelProgress.instance.tutorialStep == 0)
            poolBall.addFixedRotation(1, .4f, 1, 90);
        else poolBall.addRandomRotation();

        Entity entity = new Entity();
        BallComponent comp = new BallComponent(ballActor);
        entity.add(comp);
        entity.add(poolBall);
        engine.addEntity(entity);
        // The entity is appended to the caller's list as well as registered with the engine;
        // addBallListeners passes its pocketedBalls list here.
        balls.add(entity);
        return entity;
    }

    /**
     * The cue ball uses number -1, a plain BallActor instead of a BallGhost, and an extra
     * WhiteComponent that marks it apart from the object balls.
     */
    public static Entity createCueBall(Engine engine, Vector2 point) {
        Texture texture;
        if (textureCache.containsKey("balls/0.png")) {
            texture = textureCache.get("balls/0.png");
        } else {
            texture = new Texture(Gdx.files.internal("balls/0.png"), true);
            textureCache.put("balls/0.png", texture);
        }
        final BallActor ballActor = new BallActor(texture) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                if ((!touchable || this.getTouchable() == Touchable.enabled) && this.isVisible()) {
                    return x >= -100 && x < this.getWidth() + 100 && y >= -100 && y < this.getHeight() + 100 ? this : null;
                }
                return null;
            }
        };
        // The action returns false and so never finishes; each frame it enables touch only under
        // the same condition that touchDown checks below.
        ballActor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (GameState.instance.phase != GameState.Phase.DEAD && !GameState.instance.isCameraFollow && !GameState.instance.isDebug) {
                    ballActor.setTouchable(Touchable.disabled);
                    return false;
                }
                ballActor.setTouchable(Touchable.enabled);
                return false;
            }
        });
        ballActor.setPosition(point.x, point.y, Align.center);

        PoolBall poolBall = new PoolBall(point.x, point.y, 47.15f, -1);
        // Unlike createBall there is no random fallback: outside tutorial step 0 the cue ball
        // keeps the rotation its constructor gave it.
        if (LevelProgress.instance != null && LevelProgress.instance.tutorialStep == 0)
            poolBall.addFixedRotation(1, .5f, 1, 90);

        Entity entity = new Entity();
        entity.add(poolBall);
        entity.add(new BallComponent(ballActor));
        entity.add(new WhiteComponent());
        engine.addEntity(entity);
        ballActor.addListener(new InputListener() {
            // The offset holds the grab point relative to the actor's center, so a drag moves the
            // center by the finger's movement instead of snapping it to the finger.
            Vector2 offset = new Vector2();

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (GameState.instance.phase == GameState.Phase.DEAD || GameState.instance.isCameraFollow || GameState.instance.isDebug) {
                    event.cancel();
                    // Traced for a 94 by 94 actor: touchDown at (60,50) gives offset (13,3), and a
                    // drag to (70,50) yields (57,47), the center moved 10 in x, before conversion
                    // to parent coordinates.
                    offset.set(x, y).sub(ballActor.getWidth() / 2, ballActor.getHeight() / 2);
                    // Returning true makes this listener receive touchDragged and touchUp for the
                    // pointer; touchDragged has no checks of its own because this gate is the only
                    // way to reach it.
                    return true;
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                Vector2 vec2 = new Vector2(x - offset.x, y - offset.y);
                ballActor.localToParentCoordinates(vec2);
                GameState.instance.isLoaded = true;
                // targetPoint gets a new vector on every drag event, and cueBallMoveRequested
                // flags the pending move for whatever code reads GameState.
                GameState.instance.targetPoint = vec2;
                GameState.instance.cueBallMoveRequested = true;
                GameState.instance.isDraggingCueBall = true;
                event.cancel();
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Releasing always ends the drag and sets isRecorded, even when the finger did not
                // move.
                GameState.instance.isRecorded = true;
                GameState.instance.isDraggingCueBall = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });
        if (GameState.instance.mode == GameState.Mode.SELECTHIT && GameState.instance.currentShot != null) {
            // A new Quaternion copies the four values, so later spin of poolBall.quat does not
            // change the recorded shot.
            GameState.instance.currentShot.rotation = new Quaternion(poolBall.quat.x, poolBall.quat.y, poolBall.quat.z, poolBall.quat.w);
        }
        GameState.instance.cueBallPlacement.set(point);
        return entity;
    }

    /**
     * Restores one object ball with its saved rotation and the same pan and tap listener as
     * addBallListeners, but without the SELECTHIT bookkeeping or the levelIndex update.
     */
    public static Entity createBallFromState(Engine activeEngine, Array<Entity> entities, CueBallState state, app.pool.view.ShotController shotController) {
        Texture texture;
        if (textureCache.containsKey("balls/" + state.number + ".png")) {
            texture = textureCache.get("balls/" + state.number + ".png");
        } else {
            texture = new Texture(Gdx.files.internal("balls/" + state.number + ".png"), true);
            textureCache.put("balls/" + state.number + ".png", texture);
        }
        BallGhost ballActor = new BallGhost(texture, state.number);
        PoolBall poolBall = new PoolBall(state.position.x, state.position.y, 47.15f, state.number);
        // The saved rotation replaces the constructor's rotation, and no fixed or random rotation
        // is applied, so the ball reappears exactly as stored.
        poolBall.quat.set(state.rotation.x, state.rotation.y, state.rotation.z, state.rotation.w);

        Entity entity = new Entity();
        BallComponent comp = new BallComponent(ballActor);
        entity.add(comp);
        entity.add(poolBall);
        activeEngine.addEntity(entity);
        comp.actor.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                if (GameState.instance.activeIndex == 1 || GameState.instance.activeIndex == -1) {
                    if (event.getPointer() == 0) {
                        Vector2 targetPoint = BallUtils.getBallPosition(GameState.instance.targetBall);
                        Vector2 vec = new Vector2(x - deltaX, y - deltaY);
                        comp.actor.localToParentCoordinates(vec);
                        vec.sub(targetPoint);
                        Vector2 vec2 = new Vector2(x, y);
                        comp.actor.localToParentCoordinates(vec2);
                        vec2.sub(targetPoint);
                        float offset = vec.angle(vec2);
                        GameState.instance.xAxis.rotate(GameState.instance.isCollided ? offset / 8 : offset);
                        GameState.instance.isRecorded = true;
                        super.pan(event, x, y, deltaX, deltaY);
                    }
                }
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if (GameState.instance.activeIndex != 1 && GameState.instance.activeIndex != -1)
                    super.tap(event, x, y, count, button);
                shotController.aimAtBall(entity);
                GameState.instance.isAiming = true;
                GameState.instance.tappedBallPosition.set(entity.getComponent(PoolBall.class).getPosition());
                shotController.levelController.table.stage.localToStageCoordinates(GameState.instance.tappedBallPosition);
                event.cancel();
                super.tap(event, x, y, count, button);
            }
        });
        return entity;
    }

    /**
     * Same construction and listeners as createCueBall, but position and rotation come from the
     * saved state and currentShot is left unchanged.
     */
    public static Entity createCueBallFromState(Engine engine, CueBallState state) {
        Texture texture;
        if (textureCache.containsKey("balls/0.png")) {
            texture = textureCache.get("balls/0.png");
        } else {
            texture = new Texture(Gdx.files.internal("balls/0.png"), true);
            textureCache.put("balls/0.png", texture);
        }
        final BallActor ballActor = new BallActor(texture) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                if ((!touchable || this.getTouchable() == Touchable.enabled) && this.isVisible()) {
                    return x >= -100 && x < this.getWidth() + 100 && y >= -100 && y < this.getHeight() + 100 ? this : null;
                }
                return null;
            }
        };
        ballActor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (GameState.instance.phase != GameState.Phase.DEAD && !GameState.instance.isCameraFollow && !GameState.instance.isDebug) {
                    ballActor.setTouchable(Touchable.disabled);
                    return false;
                }
                ballActor.setTouchable(Touchable.enabled);
                return false;
            }
        });
        ballActor.setPosition(state.position.x, state.position.y, Align.center);

        PoolBall poolBall = new PoolBall(state.position.x, state.position.y, 47.15f, -1);
        // Both the actor and the PoolBall take the saved position, so the drawn ball and the
        // simulated ball start at the same place.
        poolBall.quat.set(state.rotation);

        Entity entity = new Entity();
        entity.add(poolBall);
        entity.add(new BallComponent(ballActor));
        entity.add(new WhiteComponent());
        engine.addEntity(entity);
        ballActor.addListener(new InputListener() {
            Vector2 offset = new Vector2();

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (GameState.instance.phase == GameState.Phase.DEAD || GameState.instance.isCameraFollow || GameState.instance.isDebug) {
                    event.cancel();
                    offset.set(x, y).sub(ballActor.getWidth() / 2, ballActor.getHeight() / 2);
                    return true;
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                Vector2 vec2 = new Vector2(x - offset.x, y - offset.y);
                ballActor.localToParentCoordinates(vec2);
                GameState.instance.isLoaded = true;
                GameState.instance.targetPoint = vec2;
                GameState.instance.cueBallMoveRequested = true;
                GameState.instance.isDraggingCueBall = true;
                event.cancel();
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                GameState.instance.isRecorded = true;
                GameState.instance.isDraggingCueBall = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });
        GameState.instance.cueBallPlacement.set(state.position);
        return entity;
    }
}
