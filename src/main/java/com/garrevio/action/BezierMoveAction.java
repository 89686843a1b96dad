/*
 * Temporal action that moves its actor along a cubic Bezier through four points. At each percent
 * it places the point of the curve on the actor using an alignment that defaults to bottom-left. A
 * setBezier overload must run before the first update, because update() reads the curve that it
 * builds.
 */
package com.garrevio.action;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;

public class BezierMoveAction extends TemporalAction{
	private Bezier<Vector2> vector2Bezier;
	private int align;
	Vector2 tempPositon = new Vector2();

	public void setBezier(float x1,float y1,float x2,float y2,float x3,float y3,float x4,float y4) {
		setBezier(new Vector2(x1,y1), new Vector2(x2,y2), new Vector2(x3,y3), new Vector2(x4,y4));
	}

	@Override
	protected void update (float percent) {
		// valueAt writes into the reused vector, so no Vector2 is allocated per frame.
		tempPositon = vector2Bezier.valueAt(tempPositon, percent);
		actor.setPosition(tempPositon.x,tempPositon.y, align);
	}

	public void setBezier(float x1,float y1,float x2,float y2,float x3,float y3,float x4,float y4,int align) {
		setBezier(new Vector2(x1,y1), new Vector2(x2,y2), new Vector2(x3,y3), new Vector2(x4,y4),align);
	}

	public void setBezier(Vector2 p1,Vector2 p2,Vector2 p3,Vector2 p4) {
		// 12: bottom-left alignment
		setBezier(p1, p2, p3, p4,12);
	}

	public void setBezier(Vector2 p1,Vector2 p2,Vector2 p3,Vector2 p4,int align) {
		// Each call replaces any earlier curve and alignment.
		vector2Bezier = new Bezier<Vector2>();
		vector2Bezier.set(new Vector2[] { p1, p2, p3, p4});
		this.align = align;
	}
}
