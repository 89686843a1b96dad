/*
 * Shows a five-page swipeable introduction popup from a layout that the primary asset manager
 * loads synchronously. The constructor moves the actors des0 to des4 into a horizontal strip
 * inside a ScrollPane one page wide, then wires the arrow and close buttons. A per-frame action on
 * the pane turns pans and flings into single page steps on the shared currentPage field. When the
 * pane is not panning, the action snaps it to that page and updates the arrows and page dots.
 * Hiding resumes the game from PAUSE and unloads the layout once.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import audio.AudioManager;
import app.game2.SoundPaths;
import listener.ScaleClickListener;
import app.config.GameAssets;
import app.panel.PopupPanel;
import app.pool.view.GameState;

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

/**
 * 游戏介绍引导页面
 */
public class GameDetailPanel extends PopupPanel  implements Disposable {
	/**
	 * Must match the literal path used to load the layout, because dispose unloads by this value.
	 */
	private final String panelPath = "ccs/panel/gameDetailPanel.json";
	private final ManagerUIEditor panelEditor;

	public GameDetailPanel() {
		GameAssets.getPrimaryManager().load("ccs/panel/gameDetailPanel.json", ManagerUIEditor.class,
				new ManagerUILoader.ManagerUIParameter("ccs/"));
		// Blocks until the layout is loaded, so the get() below can return it at once.
		GameAssets.getPrimaryManager().finishLoading();

		panelEditor = (ManagerUIEditor) GameAssets.getPrimaryManager().get("ccs/panel/gameDetailPanel.json");

		Group root = panelEditor.createGroup();// 从json中创建组件

		content.addActor(root);

		Group desGroup  = (Group)root.findActor("group_des");
		float itemWidth = desGroup.getWidth();
		float height    = desGroup.getHeight();
		// 5页介绍
		Group contentGroup = new Group();
		contentGroup.setSize(desGroup.getWidth() * 5, desGroup.getHeight());
		contentGroup.setOrigin(Align.center);
		for (int i=0; i<5;i++) {
			Actor des = desGroup.findActor("des" + i);
			des.setOrigin(Align.center);
			des.setPosition(itemWidth/2, height/2,Align.center) ;
			Group itemGroup = new Group();
			itemGroup.setSize(itemWidth, height);
			// des was just centred at itemWidth/2, so page i's left edge lands at itemWidth*i;
			// with itemWidth 400, page 2 spans 800 to 1200.
			itemGroup.setPosition(itemWidth * i + des.getX(Align.center), des.getY(Align.center),Align.center);
			itemGroup.addActor(des);
			itemGroup.setName("group_des" + i);
			contentGroup.addActor(itemGroup);
		}
		// The pane is one page wide over a five-page strip, so one page shows at a time;
		// overscroll is off so scrolling stops at the strip ends.
		final ScrollPane pane = new ScrollPane(contentGroup);
		pane.setSize(itemWidth, height);
		pane.setPosition(desGroup.getX(Align.center), desGroup.getY(Align.center),Align.center);
		pane.setOrigin(Align.center);
		pane.setTouchable(Touchable.enabled);
		pane.setOverscroll(false, false);
		pane.layout();
		// Setting scroll 0 and syncing the visual scroll shows page 0 at once instead of animating
		// to it.
		pane.setScrollX(0);
		pane.updateVisualScroll();
		root.addActor(pane);

		final Actor leftBright = root.findActor("left_bright");
		final Actor rightBright = root.findActor("right_bright");
		final Actor leftDark = root.findActor("left_dark");
		final Actor rightDark = root.findActor("right_dark");
		leftBright.setVisible(false);//初始第一页，左箭头隐藏
		leftDark.setVisible(true);
		rightBright.setVisible(true);
		rightDark.setVisible(false);
		leftBright.setTouchable(Touchable.enabled);
		leftBright.addListener(new ScaleClickListener(leftBright, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.instance.playSound(SoundPaths.settingClickSound);
				previousPage();
				// On the first page previousPage leaves -1, so the page is clamped back to 0.
				if (currentPage < 0) {
					currentPage = 0;
				}

			}
		});

		rightBright.setTouchable(Touchable.enabled);
		rightBright.addListener(new ScaleClickListener(rightBright, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.instance.playSound(SoundPaths.settingClickSound);
				nextPage();
				if (currentPage > 4) {
					currentPage = 4;
				}
			}
		});

		// Starts at 0 to match the first-page arrow state set above.
		currentPage = 0;
		pane.addAction(new Action() {
			int      page    = 0;
			@Override
			public boolean act(float delta) {

				// pageX is the left edge of the page that was current when the pane was last idle;
				// comparing the scroll to it gives the direction of travel.
				float pageX = root.findActor("group_des"+page).getX(Align.left);
				if (pane.isFlinging()) {
					if (pane.getVisualScrollX() > pageX) {
						// page is not refreshed while panning, so this guard lets currentPage step
						// only once until panning stops.
						if (currentPage == page) {
							nextPage();
							if (currentPage > 4) {
								currentPage = 4;
							}
						}
					} else if (pane.getVisualScrollX() < pageX) {
						if (currentPage == page) {
							previousPage();
							if (currentPage < 0) {
								currentPage = 0;
							}
						}
					}
				}

				if (pane.isPanning()) {
					// A pan steps only after moving three quarters of a page past pageX: with
					// itemWidth 400 and pageX 800, the scroll must exceed 1100.
					if (pane.getVisualScrollX() > pageX + itemWidth * 0.75 ) {
						if (currentPage == page) {
							nextPage();
							if (currentPage > 4) {
								currentPage = 4;
							}
						}
					} else if (pane.getVisualScrollX() < pageX - itemWidth * 0.75f) {
						if (currentPage == page) {
							previousPage();
							if (currentPage < 0) {
								currentPage = 0;
							}
						}
					}
				} else {
					// Once not panning, fling velocity is cleared and the scroll target is set to
					// the current page's left edge, so the pane settles on a page boundary.
					pane.setVelocityX(0);
					page = currentPage;
					pane.setScrollX(root.findActor("group_des"+currentPage).getX(Align.left));
					if (currentPage == 4) {
						leftBright.setVisible(true);
						rightBright.setVisible(false);
						leftDark.setVisible(false);
						rightDark.setVisible(true);
					} else if (currentPage == 0) {
						leftBright.setVisible(false);
						rightBright.setVisible(true);
						leftDark.setVisible(true);
						rightDark.setVisible(false);
					} else {
						leftBright.setVisible(true);
						rightBright.setVisible(true);
						leftDark.setVisible(false);
						rightDark.setVisible(false);
					}

					// Only the dot matching currentPage stays visible.
					for (int i = 0; i < 5; i++) {
						if (i == currentPage) {
							root.findActor("point" + i).setVisible(true);
						} else {
							root.findActor("point" + i).setVisible(false);
						}
					}
				}

				// Returning false keeps the action attached, so these checks run on every frame.
				return false;
			}
		});

		Actor closeButton = root.findActor("btn_close") ;
		closeButton.setTouchable(Touchable.enabled);
		closeButton.addListener(new ScaleClickListener(closeButton, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.instance.playSound(SoundPaths.settingClickSound);
				hide();
			}
		});

		Actor bg = root.findActor("bg") ;
		// 避免点击穿透
		bg.setTouchable(Touchable.enabled);
	}

	private int currentPage;

	private int nextPage(){
		// Post-increment returns the old page, which no caller uses; only the change to
		// currentPage matters.
		return currentPage ++;
	}

	private int previousPage(){
		return currentPage --;
	}

	@Override
	protected void onHidden() {
        // Closing resumes play only from PAUSE; other phases are left unchanged.
        if (GameState.instance.phase == GameState.Phase.PAUSE) {
            GameState.instance.phase = GameState.Phase.SHOOTING;
        }
		dispose();
	}

	boolean autoUnload = true;
	boolean disposed   = false;
	@Override
	public synchronized void dispose() {
		// The disposed flag limits the unload to one run even when both onHidden and finalize call
		// dispose.
		if (autoUnload && !disposed) {
			disposed = true;
			GameAssets.getPrimaryManager().unload(panelPath);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Disposal is posted to the application thread instead of running on the finalizer thread;
		// the guard in dispose makes a repeat call do nothing.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				GameDetailPanel.this.dispose();
			}
		});
	}

	@Override
	public void hide() {
		super.hide();
	}
}
