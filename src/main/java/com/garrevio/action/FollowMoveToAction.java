/*
 * Temporal action that moves its target toward an anchor point of another actor, follow, which may
 * itself be moving. Each update re-reads follow's aligned position, shifts it left by offSetX,
 * converts it from follow's parent into ascent's coordinates and interpolates from the start
 * position to it. setFollow must run before the action starts, and follow must have a parent.
 */
package com.garrevio.action;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import com.badlogic.gdx.math.Vector2;

public class FollowMoveToAction extends TemporalAction {
	private Actor ascent;
	private Actor follow;
	private float offSetX;
	// 12: bottom-left alignment
	private int alignment = 12;
	private int followAlignment = 12;
	private float startX, startY;

	@Override
	protected void begin () {
		// The start is read at the target's chosen alignment point, the same point that
		// setPosition later places.
		startX = target.getX(alignment);
		startY = target.getY(alignment);
	}

	@Override
	public void reset () {
		super.reset();
		alignment = 12;
	}

	public void setFollow (Actor follow, Actor ascent,int alignment,int followAlignment,float offSetX) {
		this.ascent = ascent;
		this.follow = follow;
		this.alignment = alignment;
		this.followAlignment = followAlignment;
		this.offSetX = offSetX;
	}

	@Override
	protected void update (float percent) {
		float x, y;
		// At percent 0 the target stays exactly at its start and follow is not read; at 1 it lands
		// on follow's current point.
		if (percent == 0) {
			x = startX;
			y = startY;
		}else if (percent == 1) {
			Vector2 point = new Vector2(follow.getX(followAlignment)-offSetX,follow.getY(followAlignment));
			// localToAscendantCoordinates converts the point in place, and setPosition then uses
			// it directly, so the result matches only when ascent's space is the target's parent
			// space.
			follow.getParent().localToAscendantCoordinates(ascent, point);
			x = point.x;
			y = point.y;
		}else {
			Vector2 point = new Vector2(follow.getX(followAlignment)-offSetX,follow.getY(followAlignment));
			follow.getParent().localToAscendantCoordinates(ascent, point);
			x = startX + (point.x - startX) * percent;
			y = startY + (point.y - startY) * percent;
		}
		target.setPosition(x, y,alignment);
	}
}
