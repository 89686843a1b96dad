/*
 * A scene2d group sized to the 2870 by 1610 table that draws its children normally and, when
 * DebugFlags.enabled is set and a ShapeRenderer exists, overlays outlines from GameState.instance.
 * draw first stores the batch projection combined with the group's own transform. drawDebugShapes
 * then pauses the batch, draws circles and lines in table coordinates, and resumes it.
 */
package app.pool.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.garrevio.club.pool.DebugFlags;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.club.pool.component.PoolBlocker;
import com.garrevio.club.pool.component.PoolHole;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class BoardRenderer extends Group {
    /**
     * Reused every frame; draw overwrites it before any debug drawing reads it.
     */
    private Matrix4 transform = new Matrix4();
    ShapeRenderer shapes;

    public BoardRenderer() {
        setSize(2870f, 1610f);
        setTouchable(Touchable.childrenOnly);
        // Because && binds tighter than ||, shapes is created when there is no PoolGame instance
        // or the device API level is above 21; otherwise it stays null and draw skips the overlay.
        if (PoolGame.getInstance()!=null && PoolGame.getInstance().screenManager.device.getApiLevel() > 21 || PoolGame.getInstance()==null) {
            shapes = new ShapeRenderer();
            shapes.setAutoShapeType(true);
        }
        ((Image)GameState.instance.midLayer.layer.findActor("stick")).remove();
    }

    private void drawDebugShapes(Batch batch) {
        // The batch is ended before the ShapeRenderer begins and restarted afterward, so the
        // caller gets the batch back in the running state it expects.
        batch.end();
        shapes.begin();
        shapes.setProjectionMatrix(transform);
        if (GameState.instance.targetBall != null) {
            PoolBall pc = (PoolBall) GameState.instance.targetBall.getComponent(PoolBall.class);
            shapes.circle(pc.x, pc.y, pc.rad);
        }
        // Each list is read through the component type it is cast to here: pocketedBalls as
        // PoolBall circles, hitBalls as PoolHole circles, and sinkingBalls as PoolBlocker lines.
        for (Entity p : GameState.instance.pocketedBalls) {
            PoolBall pc = (PoolBall) p.getComponent(PoolBall.class);
            shapes.circle(pc.x, pc.y, pc.rad);
        }
        for (Entity p : GameState.instance.hitBalls) {
            PoolHole pc = (PoolHole) p.getComponent(PoolHole.class);
            shapes.circle(pc.x, pc.y, pc.rad);
        }
        for (Entity p : GameState.instance.sinkingBalls) {
            PoolBlocker ps = (PoolBlocker) p.getComponent(PoolBlocker.class);
            shapes.line(ps.x0, ps.y0, ps.x1, ps.y1);
        }
        // These segments chain normal, then reflection, then offset in the current color; the
        // segment from reflection to impulse is drawn in red.
        shapes.line( GameState.instance.normal, GameState.instance.reflection);
        shapes.line( GameState.instance.reflection, GameState.instance.offset);
        shapes.setColor(Color.RED);
        shapes.line( GameState.instance.reflection, GameState.instance.impulse);
        for(int i=0;i<GameState.instance.hitBalls.size;i++){
            PoolHole hole=GameState.instance.hitBalls.get(i).getComponent(PoolHole.class);
            for (int a = 0; a < hole.interPointers.length; a++) {
                Vector2 h=hole.interPointers[a];
                if(h!=null) shapes.circle(h.x, h.y, 10);
            }
        }
        shapes.setColor(Color.BLACK);
        shapes.circle(GameState.instance.normal.x, GameState.instance.normal.y, 10);
        shapes.setColor(Color.RED);
        shapes.circle(GameState.instance.offset.x, GameState.instance.offset.y, 10);
        shapes.circle(GameState.instance.aimPoint.x, GameState.instance.aimPoint.y, 10);

        shapes.setColor(Color.GREEN);
        shapes.circle( GameState.instance.reflection.x, GameState.instance.reflection.y, 10);
		// Consecutive recorded points are joined into a polyline, so a single point draws nothing
		// and three points draw two segments.
		if(GameState.instance.recordedPositions.size>=1)
        for(int a=0;a< GameState.instance.recordedPositions.size-1;a++) {
            shapes.line( GameState.instance.recordedPositions.get(a), GameState.instance.recordedPositions.get(a + 1));
        }
        // Resetting to white means the next frame's circles and first lines start in white again.
        shapes.setColor(Color.WHITE);
        shapes.end();
        batch.begin();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The projection times the group transform lets shapes be drawn in the group's local table
        // units.
        transform.set(batch.getProjectionMatrix());
        transform.mul(computeTransform());
        if (DebugFlags.enabled && shapes!=null) {
            drawDebugShapes(batch);
        }
    }
}
