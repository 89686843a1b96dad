/*
 * Lists every cue stick in a scrolling column inside a popup that slides up, highest-level sticks
 * first, and scrolls to the stick that is currently selected. The constructor loads the panel and
 * item layouts synchronously, builds one ClubItem per entry of StickDataTable.instance.links, and
 * wraps the close button so it scales around its centre. animateShow slides the content in and
 * sets opened once the slide ends. hide runs only while opened, slides the content out and calls
 * onHidden, which restores the saved banner state and resumes a paused game. dispose unloads both
 * layouts and disposes the items.
 */
package app.panel;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.club.pool.PoolGame;
import audio.AudioManager;
import app.config.GameAssets;
import display.ScreenMetrics;
import app.game2.CueCatalog;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import app.game2.StickDataLink;
import app.game2.StickDataTable;
import listener.ScaleClickListener;
import app.pool.view.GameState;

import java.util.Arrays;
import java.util.Comparator;

public class ClubPanel extends StickSelector implements Disposable {

	private final String clubPanelPath = "ccs/panel/clubPanel.json";
	private final String stickItemPath = "ccs/game/stickItem.json";
    boolean disposable = true;
	/**
	 * Set only after the slide-in has finished, so hide does nothing while the panel is still
	 * arriving.
	 */
	public boolean opened = false;
	boolean bannerWasShown = false;
	boolean disposed = false;
	private final ManagerUIEditor editor;
	private final StickDataLink [] clubs;
	private ScrollPane scrollPane;
	private com.badlogic.gdx.scenes.scene2d.Actor closeButton;
	private ClubItem[] clubItems;

	public ClubPanel(int curIndex) {
		// load assets
        GameAssets.getPrimaryManager().load(clubPanelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        GameAssets.getPrimaryManager().load(stickItemPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));

        // load all
        GameAssets.getPrimaryManager().finishLoading();
		editor = GameAssets.getPrimaryManager().get(clubPanelPath);
		
		Group g = editor.createGroup();
		
		// links is sorted in place, so the shared table's order changes for every other reader
		// too.
		clubs = StickDataTable.instance.links;
		try {
	        Arrays.sort(clubs, new Comparator<StickDataLink>() {
				public int compare(StickDataLink a, StickDataLink b) {
					// Higher stickLevels come first: levels 3 and 1 give -(3 - 1) = -2, so the
					// level-3 stick sorts ahead; any exception from the sort is swallowed and the
					// array stays in whatever order the sort reached.
					return -(LevelProgress.instance.stickLevels[a.id] - LevelProgress.instance.stickLevels[b.id]);
				}
			});
		}
		catch(Exception x)
		{}

		// Moves the layout down by the top height reported by ScreenMetrics, keeping its centre as
		// the reference point.
		g.setY(g.getY(Align.center) - ScreenMetrics.getInstance().getTopHeight(), Align.center);
		content.addActor(g);

		g.findActor("bg").setTouchable(Touchable.enabled);

		try {
			// Records stick tutorial state 2 only when it is not already set; any exception is
			// ignored.
			if (LevelProgress.instance.stickTutorial != 2) {
				LevelProgress.instance.setStickTutorial(2);
			}
		}
		catch (Exception x) {
		}

        Group clubItemsGroup = new Group();

        // With the banner on, 120 units are added below the rows. Rows are laid out from the
        // top, so 5 sticks give a height of 870 with row 0 at y=720 and row 4 at y=120. Without a
        // PoolGame instance the size and row Y stay unset.
        if (PoolGame.getInstance() != null) {
        	if (PoolGame.getInstance().screenManager.ads.isBannerShown()) {
		        clubItemsGroup.setSize(612, 120 + clubs.length * 150);
	        } else {
		        clubItemsGroup.setSize(612, clubs.length * 150);
	        }
        }

        clubItems = new ClubItem[clubs.length];
        for(int i=0; i < clubs.length; i++) {
			final int stickId = clubs[i].id;
			clubItems[i] = new ClubItem(i, stickId);
			// The caller's curIndex is replaced by the row that holds the selected stick; if no
			// row matches, the caller's value stays.
			if (stickId == CueCatalog.instance.getSelectedStickId()) {
				curIndex = i;
			}
			clubItems[i].setX(310, Align.center);
            if (PoolGame.getInstance() != null) {
                if (PoolGame.getInstance().screenManager.ads.isBannerShown()) {
                    clubItems[i].setY(120 + (clubs.length - 1 - i) * 150);
                } else {
                    clubItems[i].setY((clubs.length - 1 - i) * 150);
                }
            }
			clubItemsGroup.addActor(clubItems[i]);
		}
		for(int i=0; i < clubs.length; i++) {
			clubItems[i].setStickTexture(StickDataTable.instance.entries[clubs[i].id].path);
		}
        closeButton = g.findActor("btn_close");
		Group closeButtonGroup = new Group();
		closeButtonGroup.setSize(70, 70);
		closeButtonGroup.setOrigin(Align.center);
		// The 70x70 wrapper takes the button's centre and the button is recentred inside it at
		// (35,35), so the 0.90 press scale of ScaleClickListener pivots on the button's centre.
		closeButtonGroup.setPosition(closeButton.getX(Align.center), closeButton.getY(Align.center), Align.center);
		g.addActor(closeButtonGroup);
		closeButton.setPosition(35, 35, Align.center);
		closeButtonGroup.addActor(closeButton);
		closeButtonGroup.setTouchable(Touchable.enabled);
		closeButtonGroup.addListener(new ScaleClickListener(closeButtonGroup, .90f) {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.instance.playSound(SoundPaths.settingClickSound);
				hide();
			}
		});

		scrollPane = new ScrollPane(clubItemsGroup);
		scrollPane.setSize(612, 900);
        scrollPane.setX(g.getX(Align.center), Align.center);
		// layout must come first so the pane knows its scroll limits; setScrollY counts from the
		// top and is clamped to those limits, and updateVisualScroll jumps there with no
		// animation. curIndex 3 asks for 450, the top of row 3, and 5 rows (750 high) inside the
		// 900-high pane leave nothing to scroll.
		scrollPane.layout();
		scrollPane.setScrollY(curIndex * 150f);
        scrollPane.updateVisualScroll();
		scrollPane.setOverscroll(false, false);
		// Inserted below the close button's wrapper, so the button stays drawn and hit-tested
		// above the list.
		g.addActorBefore(closeButtonGroup, scrollPane);

		if (PoolGame.getInstance() != null) {
			// The banner state at construction is what onHidden restores.
			bannerWasShown = PoolGame.getInstance().screenManager.ads.isBannerShown();
		}
	}

	@Override
	protected void onHidden() {
		if (PoolGame.getInstance() != null) {
			PoolGame.getInstance().screenManager.ads.setBannerVisible(bannerWasShown);
		}
		// Closing during a pause resumes shooting; other phases are left as they are.
		if (GameState.instance.phase == GameState.Phase.PAUSE) {
			GameState.instance.phase = GameState.Phase.SHOOTING;
		}
		// When ready is set, the banner is turned on regardless of the saved state.
		if (ready) {
			PoolGame.getInstance().screenManager.ads.setBannerVisible(true);
		}
	}

	@Override
	protected void onShown() {
		opened = true;
		super.onShown();
	}

	@Override
	public void animateShow() {
		// Scale and alpha are reset directly, then the content slides from y=-720 up to 0 over 0.5
		// s; childrenOnly lets the rows and buttons take touches but not the content group itself,
		// and a touch on the shadow closes the panel.
		content.setScale(1f,1f);
		content.getColor().a = 1f;
		content.setTouchable(Touchable.childrenOnly);
		setTouchable(Touchable.enabled);
		setVisible(true);
		shadow.addAction(
			Actions.alpha(.7f, .1f));
		shadow.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				hide();
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		content.setPosition(0, -720);
		content.addAction(
			Actions.moveTo(0, 0, .5f, Interpolation.exp5Out));
		content.setVisible(true);
		// onShown runs from an action after the 0.5 s slide, so opened turns true only then.
		addAction(
			Actions.sequence(	
				Actions.delay(.5f),
				new Action() {
					@Override
					public boolean act(float delta) {
						onShown();
						return true;
					}}));
	}

	@Override
	public void dispose() {
		if (!disposable) return;
		if (disposed) return;
		disposed = true;
		GameAssets.getPrimaryManager().unload(clubPanelPath);
		GameAssets.getPrimaryManager().unload(stickItemPath);
		for(int i = 0; i < clubItems.length; i++) {
			clubItems[i].dispose();
		}
	}

	@Override
	public void hide() {
		// Before onShown has run, hide returns at once.
		if (!opened) return;
		content.setTouchable(Touchable.disabled);
		content.addAction(
				Actions.moveTo(0, -720, .3f, Interpolation.exp5In));
		
		shadow.clearListeners();
		// The shadow fades only during the last 0.1 s of the 0.3 s slide-out.
		shadow.addAction(
				Actions.sequence(
						Actions.delay(.2f),
						Actions.alpha(0f, .1f)));
		addAction(
				Actions.sequence(
						Actions.delay(.3f),
						Actions.touchable(Touchable.disabled)));
		// After 0.3 s the panel hides itself and runs onHidden, then clears opened so a later hide
		// waits for the next show.
		addAction(
				Actions.sequence(
						Actions.delay(.3f),
						Actions.visible(false),
						new Action() {

							@Override
							public boolean act(float delta) {
								onHidden();
								opened = false;
								return true;
							}
						}));
		// blurMenu is cleared at once, not after the animation.
		if (PoolGame.getInstance() != null) {
			PoolGame.getInstance().blurMenu = false;
		}
	}
}
