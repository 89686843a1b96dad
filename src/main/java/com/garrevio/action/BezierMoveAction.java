package com.garrevio.action;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import math.Bezier;
import math.Point;

public class BezierMoveAction extends TemporalAction{
	private Bezier<Point> vector2Bezier;
	private int align;
	Point tempPositon = new Point();

	public void setBezier(float x1,float y1,float x2,float y2,float x3,float y3,float x4,float y4) {
		setBezier(new Point(x1,y1), new Point(x2,y2), new Point(x3,y3), new Point(x4,y4));
	}

	@Override
	protected void update (float percent) {
		// valueAt fills tempPositon at the eased percent, and the result is stored back.
		tempPositon = vector2Bezier.valueAt(tempPositon, percent);
		// align picks which point of the actor follows the curve.
		actor.setPosition(tempPositon.x,tempPositon.y, align);
	}

	public void setBezier(float x1,float y1,float x2,float y2,float x3,float y3,float x4,float y4,int align) {
		setBezier(new Point(x1,y1), new Point(x2,y2), new Point(x3,y3), new Point(x4,y4),align);
	}

	public void setBezier(Point p1,Point p2,Point p3,Point p4) {
		// 12: bottom-left alignment
		setBezier(p1, p2, p3, p4,12);
	}

	/**
	 * Four points make a cubic curve. A setBezier overload must run before the first update, since
	 * vector2Bezier is null until then.
	 */
	public void setBezier(Point p1,Point p2,Point p3,Point p4,int align) {
		vector2Bezier = new Bezier<Point>();
		vector2Bezier.setPoints(new Point[] { p1, p2, p3, p4});
		this.align = align;
	}
}
