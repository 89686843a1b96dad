/*
 * Hint popup that loads its layout, plus a Spine shine animation when quality is above 1. It
 * builds a play and a close button and records through LevelProgress that the hint was shown. Play
 * clears onFinish, sets PoolGame's openEventsPage flag and hides; close only hides. onHidden then
 * runs onFinish if it is still set and calls dispose. dispose unloads the constructor's assets
 * exactly once.
 */
package app.panel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.SkeletonData;

import app.config.GameAssets;
import app.config.ScreenConfig;
import display.SpineContext;
import audio.AudioManager;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import listener.ScaleClickListener;
import com.garrevio.club.pool.PoolGame;

public class FinishHintDialog extends PopupPanel implements com.badlogic.gdx.utils.Disposable {
	private final ManagerUIEditor panel;
	boolean cacheEnabled = true;
	boolean disposed = false;

	boolean autoHide = false;

	private Runnable onFinish;
	private String panelPath = "ccs/panel/thirdFinishHintPanel.json";
	private String spinePath = "spineanimation/Anniu_saoguang.json";
	private SkeletonActor2 playSpine;

	boolean animating = false;

	public FinishHintDialog(Runnable onFinish) {
		super(false);
		this.onFinish = onFinish;

		System.currentTimeMillis();
		if (cacheEnabled) {
			disposed = false;
			GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
			// Load and unload both test the same quality condition, so the spine is unloaded only
			// when it was loaded.
			if (ScreenConfig.qualityLevel > 1) {
				GameAssets.getPrimaryManager().load(spinePath, SkeletonData.class);
			}
			GameAssets.getPrimaryManager().finishLoading();
		}

		panel = (ManagerUIEditor) GameAssets.getPrimaryManager().get(panelPath);
		Group group = panel.createGroup();
		// getY(1) is the group's center y; re-setting the center 80 units higher moves the whole
		// layout up by 80.
		group.setY(group.getY(1) + 80, 1);
		content.addActor(group);
		final Actor btnPlay = group.findActor("btn_play");
		// btn_play is wrapped in a same-size group at its old position with a centered origin, and
		// the button is re-centered inside, so the click scale works on the wrapper.
		Group playBtn = new Group();
		playBtn.setSize(btnPlay.getWidth(), btnPlay.getHeight());
		playBtn.setPosition(btnPlay.getX(), btnPlay.getY());
		playBtn.setOrigin(1);
		btnPlay.getParent().addActor(playBtn);
		btnPlay.setPosition(playBtn.getWidth() / 2, playBtn.getHeight() / 2, 1);
		playBtn.addActor(btnPlay);
		if (ScreenConfig.qualityLevel > 1) {
			playSpine = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(spinePath));
			playSpine.state.setAnimation(0, "animation", true);
			playSpine.skeleton.setSkin("PLAY");
			playSpine.setOrigin(1);
			playSpine.setPosition(btnPlay.getX(1), btnPlay.getY(1), 1);
			playSpine.state.setTimeScale(0.6f);
			// The shine is added next to the button half a second after this dialog starts acting.
			this.addAction(Actions.sequence(
					Actions.delay(0.5f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							btnPlay.getParent().addActor(playSpine);
						}
					})
			));
		}
		playBtn.setTouchable(Touchable.enabled);
		playBtn.addListener(new ScaleClickListener(playBtn, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.instance.play(SoundPaths.settingClickSound);
				// Clearing onFinish makes onHidden skip the caller's callback, so that callback
				// runs only when the dialog is closed.
				FinishHintDialog.this.onFinish = null;
				PoolGame.getInstance().openEventsPage = true;
				FinishHintDialog.this.hide();
			}
		});
		Actor btnClose = group.findActor("btn_close");
		Group closeBtn = new Group();
		// The close hit area is a fixed 70×70 box centered on the original button, with the button
		// centered at (35, 35) inside it.
		closeBtn.setSize(70, 70);
		closeBtn.setPosition(btnClose.getX(1), btnClose.getY(1), 1);
		btnClose.getParent().addActor(closeBtn);
		closeBtn.addActor(btnClose);
		btnClose.setPosition(35, 35, 1);
		closeBtn.setTouchable(Touchable.enabled);
		closeBtn.addListener(new ScaleClickListener(closeBtn, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.instance.play(SoundPaths.settingClickSound);
				FinishHintDialog.this.hide();
			}
		});

		// Marked in the constructor, so building the dialog counts as shown even before it is
		// displayed.
		LevelProgress.instance.markFinishHintShown();
	}

	@Override
	protected void onHidden() {
		if (onFinish != null) {
			onFinish.run();
		}
		dispose();
	}

	@Override
	public void animateShow() {
		super.animateShow();
	}

	@Override
	public synchronized void dispose() {
		// The disposed flag makes later calls, from onHidden or finalize, do nothing.
		if (cacheEnabled && !disposed) {
			disposed = true;
			GameAssets.getPrimaryManager().unload(panelPath);
			if (ScreenConfig.qualityLevel > 1) {
				GameAssets.getPrimaryManager().unload(spinePath);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// dispose is posted to the application thread instead of running on the finalizer thread.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				dispose();
			}
		});
	}

	@Override
	public void hide() {
		super.hide();
		// The shine is removed directly when hiding.
		if (playSpine != null) {
			playSpine.remove();
		}
	}
}
