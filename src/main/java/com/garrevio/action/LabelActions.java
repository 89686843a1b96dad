/*
 * Factory that takes a LabelScaleToAction from the scene2d action pool through Actions.action,
 * then sets its end scale, duration and interpolation.
 */
package com.garrevio.action;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.math.Interpolation;

public class LabelActions {
	static public LabelScaleToAction scaleTo (float x, float y, float duration, Interpolation interpolation) {
		LabelScaleToAction action = Actions.action(LabelScaleToAction.class);
		action.setScale(x, y);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}
}
