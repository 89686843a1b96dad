/*
 * Temporal action that slides its actor from the position it had at begin() to the end point minus
 * the actor's origin, so the origin point, not the bottom-left corner, lands on the end point.
 */
package com.garrevio.action;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class AnchorMoveAction extends TemporalAction {
	private float endX, endY;
	private float startX, startY;

	@Override 
	protected void begin () {
		startX = actor.getX();
		startY = actor.getY();
	}

	public float getX () {
		return endX;
	}

	public float getY () {
		return endY;
	}

	public void setPosition (float x, float y) {
		endX = x;
		endY = y;
	}

	public void setX (float x) {
		endX = x;
	}

	public void setY (float y) {
		endY = y;
	}

	@Override
	protected void update (float percent) {
		Actor actor = this.actor;
		// For example, start (0,0), end (100,50) and origin (10,10) at percent 0.5 give (45,20).
		actor.setPosition(startX + (endX-actor.getOriginX() - startX) * percent, startY + (endY-actor.getOriginY() - startY) * percent);
	}
}
