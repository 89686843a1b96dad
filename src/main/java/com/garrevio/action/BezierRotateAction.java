/*
 * Temporal action that turns its actor to face along a cubic Bezier. Each update steps to the
 * point at the current percent and sets the rotation from the direction of that step, offset by
 * moddegree. It changes only rotation, never position, and a setBezier overload must run first to
 * build the curve.
 */
package com.garrevio.action;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;

/**
 * 沿着贝塞尔曲线旋转
 */
public class BezierRotateAction extends TemporalAction{
	private Bezier<Vector2> vector2Bezier;
	private float moddegree;
	Vector2 tempPositon = new Vector2();
	Vector2 oldTmp = new Vector2();

	public void setBezier(float x1,float y1,float x2,float y2,float x3,float y3,float x4,float y4) {
		setBezier(new Vector2(x1,y1), new Vector2(x2,y2), new Vector2(x3,y3), new Vector2(x4,y4));
	}

	@Override
	protected void update (float percent) {
		// Keeps the previous update's point so that the step between two updates gives the
		// heading.
		oldTmp.set(tempPositon);
		tempPositon = vector2Bezier.valueAt(tempPositon, percent);
		// For example, moving from (0,0) to (10,0) leaves (-10,0), whose angle is 180, so with
		// moddegree 0 the rotation is 360, facing along +x.
		oldTmp.sub(tempPositon);
		// Rotation is the angle() of the step from the current point back to the previous one
		// plus moddegree, turned a further 180 degrees.
		actor.setRotation(oldTmp.angle()+moddegree+180);
	}
	
	public void setBezier(float x1,float y1,float x2,float y2,float x3,float y3,float x4,float y4,float moddegree) {
		setBezier(new Vector2(x1,y1), new Vector2(x2,y2), new Vector2(x3,y3), new Vector2(x4,y4),moddegree);
	}

	public void setBezier(Vector2 p1,Vector2 p2,Vector2 p3,Vector2 p4) {
		// Without an offset, moddegree is 0.
		setBezier(p1, p2, p3, p4,0f);
	}

	public void setBezier(Vector2 p1,Vector2 p2,Vector2 p3,Vector2 p4,float moddegree) {
		vector2Bezier = new Bezier<Vector2>();
		vector2Bezier.set(new Vector2[] { p1, p2, p3, p4});
		this.moddegree = moddegree;
	}
}
