/*
 * Shows a circular aiming pad in a popup and turns touches on it into a shared aim offset. The
 * constructor loads the layout synchronously and lays an invisible actor over the pictured ball
 * that accepts touches only inside its circle. Drag and tap gestures go to aimAt, which writes the
 * clamped, snapped offset into GameState.instance.lastPosition. A never-ending action places the
 * dot from that same vector every frame, so the dot follows any change to it. animateShow grows
 * the panel out of the anchor point to the screen centre, and hide shrinks it back to the anchor
 * and then removes it.
 */
package app.panel;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import app.config.GameAssets;
import app.config.ScreenConfig;
import display.ScreenMetrics;
import app.pool.view.GameState;

public class AimPanel extends PopupPanel implements Disposable {

	boolean disposable = true;
	private String panelPath = "ccs/panel/aimPanel.json";
	private Vector2 anchor;
	boolean disposed;
	/**
	 * Largest aim offset, in ball-size units from the centre; with lastPosition.x at 0.475 the
	 * dot's centre sits at 97.5% of the ball's width.
	 */
	float aimRadius = .475f;
	/**
	 * Copied from the overlay, which takes the ball's size, and used to map local pixels to ball
	 * units in aimAt and in both touchDown handlers.
	 */
	private final float ballWidth;
	private final float ballHeight;

	public AimPanel(final Vector2 anchor) {
		this.anchor = anchor;
		disposed = false;

		// load assets
		GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));

		// load everything
		GameAssets.getPrimaryManager().finishLoading();
		// finishLoading blocks until the queued layout is ready, so get can return it straight
		// away.
		ManagerUIEditor editor = GameAssets.getPrimaryManager().get(panelPath);

		Group g = editor.createGroup();
		content.addActor(g);

		final Actor aimBall = g.findActor("aim_ball");
		// accepts touches only inside the circle inscribed in its bounds
		final Actor fakeBall = new Actor() {

			@Override
			public Actor hit(float x, float y, boolean touchable) {
				if (touchable && this.getTouchable() != Touchable.enabled) return null;
				if (!this.isVisible()) return null;
				// The point is rescaled to the range -0.5 to 0.5 on each axis and kept only inside
				// the inscribed circle of radius 0.5; a corner such as (0,0) gives 0.25 + 0.25 =
				// 0.5, which is rejected.
				if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
					final float xx = x / getWidth() - .5f;
					final float yy = y / getHeight() - .5f;
					if (xx * xx + yy * yy < .5f * .5f) return this;
				}
				return null;
			}
		};
		// The overlay sits under the ball in draw order, but the ball has touch disabled, so hit
		// testing falls through to the overlay.
		aimBall.getParent().addActorBefore(aimBall, fakeBall);
		aimBall.setTouchable(Touchable.disabled);
		fakeBall.setBounds(aimBall.getX(), aimBall.getY(), aimBall.getWidth(), aimBall.getHeight());
		ballHeight = fakeBall.getHeight();
		ballWidth = fakeBall.getWidth();
		// touchDown stores where the finger went down and where the current aim sits in local
		// pixels; pan then moves the aim by the finger's travel, so a drag adjusts the old aim
		// instead of jumping to the finger, while a tap aims straight at the tapped point.
		fakeBall.addListener(new ActorGestureListener() {
			float startX, startY;
			float downX, downY;

			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				aimAt(startX + x - downX, startY + y - downY);
			}

			public void tap(InputEvent event, float x, float y, int count, int button) {
				aimAt(x, y);
			}

			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				downX = x;
				downY = y;
				// Reverse of aimAt's mapping: an offset of 0 gives half the ball width, the
				// centre.
				startX = (GameState.instance.lastPosition.x + .5f) * ballWidth;
				startY = (GameState.instance.lastPosition.y + .5f) * ballHeight;
			}
		});

		final Actor aimDot = g.findActor("aim_dot");
		// Returning false keeps the action alive, so the dot is repositioned from lastPosition
		// every frame; an offset of (0, 0.475) puts it at 97.5% of the ball's height.
		aimDot.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				aimDot.setPosition(aimBall.getX() + aimBall.getWidth() * (GameState.instance.lastPosition.x + .5f), aimBall.getY()
						+ aimBall.getHeight() * (GameState.instance.lastPosition.y + .5f), Align.center);
				return false;
			}
		});
		aimDot.setTouchable(Touchable.disabled);

		g.findActor("aim_back").setVisible(false);

		content.setTouchable(Touchable.enabled);
		// Drags that start outside the ball also steer the aim, and lifting the finger hides the
		// panel.
		content.addListener(new ActorGestureListener() {

			float startX, startY;
			float downX, downY;

			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				aimAt(startX + x - downX, startY + y - downY);
			}

			public void tap(InputEvent event, float x, float y, int count, int button) {
			}

			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				downX = x;
				downY = y;
				startX = (GameState.instance.lastPosition.x + .5f) * ballWidth;
				startY = (GameState.instance.lastPosition.y + .5f) * ballHeight;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				hide();
				super.touchUp(event, x, y, pointer, button);
			}
		});

		content.setTouchable(Touchable.enabled);
		content.setOrigin(Align.center);
		content.setScale(ScreenMetrics.getInstance().getScaleRatio());
		// stageToLocalCoordinates rewrites the given anchor in place, so the caller's vector now
		// holds local coordinates, and hide reuses it as the point to shrink back to.
		stageToLocalCoordinates(anchor);
		content.setPosition(anchor.x, anchor.y, Align.center);
		// Starts collapsed on the anchor so animateShow can grow it to full size.
		content.setScale(0);
	}

	/**
	 * Over 0.2 s the content grows to full scale, fades in and moves to the centre of the design
	 * space, while the shadow takes 0.5 s to appear.
	 */
	@Override
	public void animateShow() {
		content.addAction(
			Actions.parallel(
				Actions.scaleTo(1f, 1f,.2f),
				Actions.alpha(1f,.2f),
				Actions.moveToAligned(ScreenConfig.getDesignWidth() / 2f, ScreenConfig.getDesignHeight() / 2f, Align.center, .2f)));
		shadow.addAction(
				Actions.alpha(1f, .5f));
		addAction(
				Actions.touchable(Touchable.enabled));
		addAction(
				Actions.visible(true));
	}

	/**
	 * Local coordinates become a centre offset. With ballWidth 100, x = 75 gives 0.25. Thresholds
	 * are squared: 90% of aimRadius is 0.4275 and 10% is 0.0475, so near the rim, angles within 10
	 * of 90 or 270 snap to the vertical axis, and near the middle the offset snaps to zero.
	 */
	public void aimAt(final float x, final float y) {
		final float xx = x / ballWidth - .5f;
		final float yy = y / ballHeight - .5f;
		// nn is the shared vector itself, so the raw point is written into game state before it is
		// clamped.
		final Vector2 nn = GameState.instance.lastPosition;
		nn.set(xx, yy);
		// Clamping shortens the vector to at most aimRadius and keeps its direction.
		nn.clamp(0, aimRadius);
		float newDistSqr = nn.len2();
		// near the rim snap to the vertical axis, near the middle snap to the centre
		if (newDistSqr >= aimRadius * aimRadius * .9f * .9f) {
			// angleDeg counts counterclockwise from the positive x axis in the range 0 to 360, so
			// 80 to 100 points straight up and 260 to 280 straight down.
			float newAngle = nn.angleDeg();
			if (newAngle >= 80 && newAngle <= 100)
				nn.set(0, aimRadius); else
			if (newAngle >= 260 && newAngle <= 280)
				nn.set(0, -aimRadius);
		} else
		if (newDistSqr <= .1f * .1f * aimRadius * aimRadius) {
			nn.set(0, 0);
		}
		// Flags the aim as changed for code that reads GameState.
		GameState.instance.isRecorded = true;
	}

	@Override
	public void dispose() {
		// The flags let unload run at most once, matching the single load in the constructor.
		if (!disposable) return;
		if (disposed) return;
		disposed = true;
		GameAssets.getPrimaryManager().unload(panelPath);
	}

	@Override
	protected void onHidden() {
	}

	@Override
	public void hide() {
		content.addAction(
				Actions.parallel(
					Actions.scaleTo(0f, 0f, .2f),
					Actions.alpha(0f,.2f),
					Actions.moveToAligned(anchor.x, anchor.y, Align.center, .2f)));
		// Dropping the shadow's listeners stops further touches on it from firing during the
		// fade-out.
		shadow.clearListeners();
		shadow.addAction(
				Actions.alpha(0f, .2f));
		// Both 0.3 s delays outlast the 0.2 s shrink, so the panel is disabled and removed only
		// after the animation has played.
		addAction(
				Actions.sequence(
						Actions.delay(.3f),
						Actions.touchable(Touchable.disabled)));
		addAction(
				Actions.sequence(
						Actions.delay(.3f),
						Actions.visible(false),
						Actions.run(
							new Runnable() {
								@Override
								public void run() {
									AimPanel.this.remove();
									AimPanel.this.onHidden();
								}
							})));
	}
}
