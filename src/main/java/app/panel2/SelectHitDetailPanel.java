/*
 * A three-page detail popup. Three describe groups are laid side by side inside a Group, and a
 * ScrollPane one page wide shows them one at a time, with arrow buttons and three page dots. The
 * arrow clicks and a per-frame action on the scroll pane share pageIndex, which runs from 0 to 2.
 * The action turns drags and flings into page changes; whenever the pane is not panning, it snaps
 * the scroll to the current page's left edge and updates the dots and arrows. onHidden returns the
 * game from PAUSE to SHOOTING and disposes the layout.
 */
package app.panel2;

import com.badlogic.gdx.Gdx;
import app.panel.PopupPanel;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

import com.badlogic.gdx.math.Vector2;
import app.game2.SoundPaths;
import app.config.GameAssets;
import app.pool.view.GameState;
import audio.AudioManager;
import listener.ScaleClickListener;

public class SelectHitDetailPanel extends PopupPanel implements Disposable
{
	/**
	 * 属性
	 */
	boolean loadPanel = true;
	private String panelPath = "ccs/panel/selectHitDetailPanel.json";
	boolean disposed = false;
	/**
     * 引用
     */
	private final ManagerUIEditor panel;
	private Actor closeButton;
	private int pageIndex;
	/**
	 * One page's width, which sets the 75% drag threshold for turning a page.
	 */
	private float describeWidth;

	public SelectHitDetailPanel(boolean immediate)
	{
        super(immediate);

		// 资源
		GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
		GameAssets.getPrimaryManager().finishLoading();

		// 资源引用
		panel = (ManagerUIEditor) GameAssets.getPrimaryManager().get(panelPath);
		// group
		Group group = panel.createGroup();
		this.content.addActor(group);

		// 关闭
		this.closeButton = group.findActor("btn_close");
		this.closeButton.setTouchable(Touchable.enabled);
		this.closeButton.addListener(new ScaleClickListener(this.closeButton, 0.9f)
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				AudioManager.player.play(SoundPaths.settingClickSound);

				SelectHitDetailPanel.this.hide();

			}
		});
		Group group_describe0 = group.findActor("group_describe0");
		Group group_describe1 = group.findActor("group_describe1");
		Group group_describe2 = group.findActor("group_describe2");
		// The pane is centred at x from page 0 and y from page 1, both taken before the groups are
		// re-parented.
		Vector2 center = new Vector2(group_describe0.getX(1), group_describe1.getY(1));
		describeWidth = group_describe0.getWidth();
		Group desGroup = new Group();
		// Wide enough for all three pages in a row; pages 500 wide each give a width of 1500.
		desGroup.setSize(group_describe0.getWidth() + group_describe1.getWidth() + group_describe2.getWidth(), group_describe0.getHeight());
		group_describe0.setPosition(group_describe0.getWidth() / 2, group_describe0.getHeight() / 2, 1);
		// getX(16) is a right edge, so each page starts where the previous one ends; with 500-wide
		// pages the left edges are 0, 500 and 1000.
		group_describe1.setPosition(group_describe0.getX(16) + group_describe1.getWidth() / 2, group_describe0.getHeight() / 2, 1);
		group_describe2.setPosition(group_describe1.getX(16) + group_describe2.getWidth() / 2, group_describe0.getHeight() / 2, 1);
		desGroup.addActor(group_describe0);
		desGroup.addActor(group_describe1);
		desGroup.addActor(group_describe2);
		final ScrollPane scrollPane = new ScrollPane(desGroup);
		// The viewport is one page wide, so only one page shows at a time.
		scrollPane.setSize(group_describe0.getWidth(), group_describe0.getHeight());
		scrollPane.setPosition(center.x, center.y, 1);
		scrollPane.setOrigin(1);
		scrollPane.setTouchable(Touchable.enabled);
		scrollPane.setOverscroll(false, false);
		// layout computes the scroll limits before setScrollX, and updateVisualScroll jumps the
		// visible offset to 0 without easing.
		scrollPane.layout();
		scrollPane.setScrollX(0);
		scrollPane.updateVisualScroll();

		// Inserted just after bg, so it draws above the background but below the actors that
		// follow it.
		group.addActorAfter(group.findActor("bg"), scrollPane);

		Actor point_bright1 = group.findActor("point_bright1");
		Actor point_bright2 = group.findActor("point_bright2");
		Actor point_bright3 = group.findActor("point_bright3");
		final Actor left_bright = group.findActor("left_bright");
		final Actor right_bright = group.findActor("right_bright");
		final Actor left_dark = group.findActor("left_dark");
		final Actor right_dark = group.findActor("right_dark");

		point_bright1.setVisible(true);
		point_bright2.setVisible(false);
		point_bright3.setVisible(false);

		left_bright.setVisible(false);
		left_dark.setVisible(true);

		right_bright.setVisible(true);
		right_dark.setVisible(false);

		left_bright.setTouchable(Touchable.enabled);
		left_bright.addListener(new ScaleClickListener(left_bright, 0.9f)
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				AudioManager.player.play(SoundPaths.settingClickSound);

				// Clamped to 0..2; the scroll action below picks up the new page on its next
				// non-panning frame and snaps to it.
				pageIndex--;
				if(pageIndex < 0){
				    pageIndex = 0;
                }

			}
		});

		right_bright.setTouchable(Touchable.enabled);
		right_bright.addListener(new ScaleClickListener(right_bright, 0.9f)
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				AudioManager.player.play(SoundPaths.settingClickSound);

                pageIndex++;
				if(pageIndex > 2){
				    pageIndex = 2;
                }

			}
		});

		pageIndex = 0;
		scrollPane.addAction(new Action(){
			// The page the pane last snapped to; a gesture changes pageIndex only while it still
			// equals index, so one gesture moves at most one page.
			int index = 0;
            @Override
            public boolean act(float delta) {

				Actor child = group.findActor("group_describe" + index);
				// getX(8) is the page's left edge in the scrolled group, which is exactly the
				// scroll offset that shows that page.
				float x = child.getX(8);

				// Any fling past the current page's left edge moves one page; from page 0 at x =
				// 0, a fling right to scroll 30 gives page 1.
				if(scrollPane.isFlinging()){
					if(scrollPane.getVisualScrollX() > x){
						if(pageIndex == index) {
							pageIndex++;
							if (pageIndex > 2) {
								pageIndex = 2;
							}	
						}
					}else if(scrollPane.getVisualScrollX() < x){
						if(pageIndex == index) {
							pageIndex--;
							if (pageIndex < 0) {
								pageIndex = 0;
							}	
						}
					}
				}

				// A drag must pass 75% of a page; with 500-wide pages, from page 1 a scroll above
				// 875 gives page 2 and below 125 gives page 0.
				if(scrollPane.isPanning()){
					if(scrollPane.getVisualScrollX() > x + 0.75 * describeWidth){
						if(pageIndex == index) {
							pageIndex++;
							if (pageIndex > 2) {
								pageIndex = 2;
							}
						}
					}else if(scrollPane.getVisualScrollX() < x - describeWidth * 0.75f){
						if(pageIndex == index) {
							pageIndex--;
							if (pageIndex < 0) {
								pageIndex = 0;
							}	
						}
					}		
				}else{
					// This branch runs whenever the pane is not panning, flings included, so a
					// fling is stopped and snapped on the same frame it changed the page.
					scrollPane.setVelocityX(0);
					index = pageIndex;
					scrollPane.setScrollX(group.findActor("group_describe" + pageIndex).getX(8));

					// Page 0 hides the bright left arrow and page 2 hides the bright right arrow;
					// an invisible arrow can't be clicked, so each edge shows its dark version
					// instead.
					if(pageIndex == 0) {
						point_bright1.setVisible(true);
						point_bright2.setVisible(false);
						point_bright3.setVisible(false);

						left_bright.setVisible(false);
						right_bright.setVisible(true);

						left_dark.setVisible(true);
						right_dark.setVisible(false);
					}else if(pageIndex == 1) {
						point_bright1.setVisible(false);
						point_bright2.setVisible(true);
						point_bright3.setVisible(false);

						left_bright.setVisible(true);
						right_bright.setVisible(true);

						left_dark.setVisible(false);
						right_dark.setVisible(false);
					}else{
						point_bright1.setVisible(false);
						point_bright2.setVisible(false);
						point_bright3.setVisible(true);

						left_bright.setVisible(true);
						right_bright.setVisible(false);

						left_dark.setVisible(false);
						right_dark.setVisible(true);
					}
				}
                return false;
            }
        });

		group.findActor("bg").setTouchable(Touchable.enabled);
	}

	@Override
	protected void onHidden()
	{
		// Resumes play only from PAUSE, as the exit panel does.
		if(GameState.instance.phase == GameState.Phase.PAUSE){
			GameState.instance.phase = GameState.Phase.SHOOTING;
		}
		this.dispose();
	}

	@Override
	public void hide()
	{
		super.hide();
	}

	@Override
	public void animateShow()
	{
		super.animateShow();
	}

	/**
	 * The disposed flag makes this idempotent. finalize posts it to the render thread rather than
	 * calling it from the finalizer thread.
	 */
	@Override
	public synchronized void dispose()
	{
		if (loadPanel && !this.disposed)
		{
			this.disposed = true;
			GameAssets.getPrimaryManager().unload(panelPath);
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// Hands dispose to the render thread instead of running it on the finalizer thread.
		Gdx.app.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				SelectHitDetailPanel.this.dispose();
			}
		});
	}
}
