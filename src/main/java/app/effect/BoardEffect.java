package app.effect;

import aim.BallTrackEffect;

import app.pool.view.LevelController;

/**
 * Aim guide of the daily (score) screen: the campaign's guide, in the daily screen's package.
 */
public class BoardEffect extends BallTrackEffect {
    public BoardEffect(LevelController controller) {
        super(controller);
    }
}
