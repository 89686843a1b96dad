/*
 * Temporal action that animates a Label's font scale from the scale it has at begin() to the set
 * end scale. The target must be a Label, or the cast throws ClassCastException.
 */
package com.garrevio.action;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class LabelScaleToAction extends TemporalAction {
	private float endX, endY;
	private float startX, startY;

	@Override 
	protected void begin () {
		startX = ((Label) target).getFontScaleX();
		startY = ((Label) target).getFontScaleY();
	}

	public float getX () {
		return endX;
	}

	public float getY () {
		return endY;
	}

	public void setScale (float x,float y) {
		endX = x;
		endY = y;
	}
	
	/**
	 * Sets one uniform end scale for both axes.
	 */
	public void setScale (float x) {
		endX = x;
		endY = x;
	}

	public void setX (float x) {
		endX = x;
	}

	public void setY (float y) {
		endY = y;
	}

	/**
	 * For example, a start of 1 and an end of 2 at percent 0.25 give a font scale of 1.25.
	 */
	@Override
	protected void update (float percent) {
		((Label) target).setFontScale(startX + (endX - startX) * percent, startY + (endY - startY) * percent);
	}
}
