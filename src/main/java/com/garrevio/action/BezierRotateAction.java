package com.garrevio.action;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import math.Bezier;
import math.Point;

/**
 * 沿着贝塞尔曲线旋转
 */
public class BezierRotateAction extends TemporalAction{
	private Bezier<Point> vector2Bezier;
	private float moddegree;
	Point tempPositon = new Point();
	Point oldTmp = new Point();

	public void setBezier(float x1,float y1,float x2,float y2,float x3,float y3,float x4,float y4) {
		setBezier(new Point(x1,y1), new Point(x2,y2), new Point(x3,y3), new Point(x4,y4));
	}

	@Override
	protected void update (float percent) {
		oldTmp.copyFrom(tempPositon);
		// The point on the curve is recomputed from percent on each update.
		tempPositon = vector2Bezier.valueAt(tempPositon, percent);
		oldTmp.set(tempPositon);
		// Rotation is the current curve point's angle() plus moddegree, turned a further 180
		// degrees.
		actor.setRotation(oldTmp.angle()+moddegree+180);
	}
	
	public void setBezier(float x1,float y1,float x2,float y2,float x3,float y3,float x4,float y4,float moddegree) {
		setBezier(new Point(x1,y1), new Point(x2,y2), new Point(x3,y3), new Point(x4,y4),moddegree);
	}

	public void setBezier(Point p1,Point p2,Point p3,Point p4) {
		// With no offset given, only the 180 degree turn applies.
		setBezier(p1, p2, p3, p4,0f);
	}

	/**
	 * A setBezier overload must run before the first update, since vector2Bezier is null until
	 * then.
	 */
	public void setBezier(Point p1,Point p2,Point p3,Point p4,float moddegree) {
		vector2Bezier = new Bezier<Point>();
		vector2Bezier.setPoints(new Point[] { p1, p2, p3, p4});
		this.moddegree = moddegree;
	}
}
