/*
 * Builds a popup with two description pages laid side by side in a horizontally scrolling pane,
 * with dot indicators and left and right arrows. The arrow clicks and a per-frame scroll action
 * share currentIndex, which is clamped to 0 or 1. The action snaps the pane to that page and
 * updates the dots and arrows whenever the user is not dragging. The layout asset is loaded
 * synchronously in the constructor and unloaded by dispose when the panel is hidden.
 */
package app.calendar;

import com.badlogic.gdx.Gdx;
import app.panel.PopupPanel;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

import com.badlogic.gdx.math.Vector2;

import audio.AudioManager;
import app.config.GameAssets;
import app.game2.SoundPaths;
import listener.ScaleClickListener;

/** 每日详情面板，两页说明可左右切换 */
public class DailyDetailPanel extends PopupPanel implements Disposable {

	boolean disposable = true;
	private String panelPath = "ccs/panel/dailyDetailPanel.json";
	boolean disposed = false;
	private final ManagerUIEditor editor;
	private Actor closeButton;
	/**
	 * Width of one page, used for the drag threshold.
	 */
	private float itemWidth;
	/**
	 * Target page, 0 or 1; the arrows and the scroll action set it, and the action applies it.
	 */
	private int currentIndex;

	public DailyDetailPanel(boolean immediate) {
		super(immediate);

		GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
		GameAssets.getPrimaryManager().finishLoading();
		editor = GameAssets.getPrimaryManager().get(panelPath);
		Group root = editor.createGroup();
		this.content.addActor(root);

		closeButton = root.findActor("btn_close");
		closeButton.setTouchable(Touchable.enabled);
		closeButton.addListener(new ScaleClickListener(closeButton, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.player.play(SoundPaths.settingClickSound);
				hide();
			}
		});

		// 详细介绍
		Group group_describe0 = (Group) root.findActor("group_describe0");
		Group group_describe1 = (Group) root.findActor("group_describe1");

		// The pane's center is captured before reparenting, because both description groups get
		// new positions inside the scroll content.
		Vector2 point = new Vector2(group_describe0.getX(Align.center), group_describe1.getY(Align.center));
		itemWidth = group_describe0.getWidth();
		Group group = new Group();
		group.setSize(group_describe0.getWidth() + group_describe1.getWidth(), group_describe0.getHeight());
		// Places page 0 from x 0 and page 1 from page 0's right edge, so each page's left x equals
		// its scroll offset; with itemWidth 500, the pages start at 0 and 500.
		group_describe0.setPosition(group_describe0.getWidth() / 2, group_describe0.getHeight() / 2, Align.center);
		group_describe1.setPosition(group_describe0.getX(Align.right) + group_describe1.getWidth() / 2, group_describe1.getHeight() / 2, Align.center);
		group.addActor(group_describe0);
		group.addActor(group_describe1);

		ScrollPane scrollPane = new ScrollPane(group);
		scrollPane.setSize(group_describe0.getWidth(), group_describe0.getHeight());
		scrollPane.setPosition(point.x, point.y, Align.center);
		scrollPane.setOrigin(Align.center);
		scrollPane.setTouchable(Touchable.enabled);
		scrollPane.setOverscroll(false, false);
		scrollPane.layout();
		scrollPane.setScrollX(0);
		scrollPane.updateVisualScroll();
		// Inserted just after the background so the pane draws above it and below the other layout
		// actors.
		root.addActorAfter(root.findActor("bg"), scrollPane);

		Actor point_bright1 = root.findActor("point_bright1");
		Actor point_bright2 = root.findActor("point_bright2");
		Actor left_bright = root.findActor("left_bright");
		Actor right_bright = root.findActor("right_bright");
		Actor left_dark = root.findActor("left_dark");
		Actor right_dark = root.findActor("right_dark");

		// The initial state matches page 0: the first dot is lit, the left arrow is dark and the
		// right arrow is active.
		point_bright1.setVisible(true);
		point_bright2.setVisible(false);
		left_bright.setVisible(false);
		left_dark.setVisible(true);
		right_bright.setVisible(true);
		right_dark.setVisible(false);

		left_bright.setTouchable(Touchable.enabled);
		left_bright.addListener(new ScaleClickListener(left_bright, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.player.play(SoundPaths.settingClickSound);
				// Only the target changes here; the scroll action scrolls to it on the next frame
				// in which the user is not panning.
				currentIndex--;
				if (currentIndex < 0) currentIndex = 0;
			}
		});
		right_bright.setTouchable(Touchable.enabled);
		right_bright.addListener(new ScaleClickListener(right_bright, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.player.play(SoundPaths.settingClickSound);
				currentIndex++;
				if (currentIndex > 1) currentIndex = 1;
			}
		});

		currentIndex = 0;
		// 甩动或拖过一定距离时换页，松手后对齐到当前页并更新指示点和箭头
		scrollPane.addAction(new Action() {
			// Page index last snapped to; the currentIndex == shownIndex checks allow only a
			// single step per gesture.
			int shownIndex = 0;
			@Override
			public boolean act(float delta) {
				float page = root.findActor("group_describe" + shownIndex).getX(Align.left);

				if (scrollPane.isFlinging()) {
					if (scrollPane.getVisualScrollX() > page) {
						if (currentIndex == shownIndex) {
							currentIndex++;
							if (currentIndex > 1) currentIndex = 1;
						}
					} else if (scrollPane.getVisualScrollX() < page) {
						if (currentIndex == shownIndex) {
							currentIndex--;
							if (currentIndex < 0) currentIndex = 0;
						}
					}
				}

				if (scrollPane.isPanning()) {
					// While dragging, the page changes only after 0.75 page widths. With itemWidth
					// 500 on page 0, the visual scroll must pass 375 to target page 1.
					if (scrollPane.getVisualScrollX() > page + (itemWidth * 0.75)) {
						if (currentIndex == shownIndex) {
							currentIndex++;
							if (currentIndex > 1) currentIndex = 1;
						}
					} else if (scrollPane.getVisualScrollX() < page - itemWidth * 0.75f) {
						if (currentIndex == shownIndex) {
							currentIndex--;
							if (currentIndex < 0) currentIndex = 0;
						}
					}
				} else {
					// When the user is not dragging, including during a fling already counted
					// above, the velocity is cleared and the pane jumps to the target page, and
					// the dots and arrows are then set for that page.
					scrollPane.setVelocityX(0);

					shownIndex = currentIndex;
					scrollPane.setScrollX(root.findActor("group_describe" + currentIndex).getX(Align.left));
					if (currentIndex == 1) {
						point_bright1.setVisible(false);
						point_bright2.setVisible(true);
						left_bright.setVisible(true);
						right_bright.setVisible(false);
						left_dark.setVisible(false);
						right_dark.setVisible(true);
					} else {
						point_bright1.setVisible(true);
						point_bright2.setVisible(false);
						left_bright.setVisible(false);
						right_bright.setVisible(true);
						left_dark.setVisible(true);
						right_dark.setVisible(false);
					}
				}
				return false;
			}
		});

		root.findActor("bg").setTouchable(Touchable.enabled);
	}

	@Override
	protected void onHidden() {
		dispose();
	}

	@Override
	public void animateShow() {
		super.animateShow();
	}

	@Override
	public synchronized void dispose() {
		// The disposed flag makes onHidden and the finalizer's posted call unload the layout only
		// once; setting disposable to false turns unloading off.
		if (disposable) {
			if (!disposed) {
				disposed = true;
				GameAssets.getPrimaryManager().unload(panelPath);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Posted because the finalizer thread is not the application thread.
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
	}

}
