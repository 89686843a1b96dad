/*
 * Builds a popup that shows one page of twelve monthly cups per year, from the daily data's start
 * year through its current year, inside a horizontally scrolling pane. The constructor loads the
 * UI layout synchronously and builds each year page from per-month template groups through
 * createDayCell and copyImage. It then wires two arrow buttons and a per-frame scroll action, all
 * of which share currentIndex. The arrows only move currentIndex; the scroll action snaps the pane
 * to that page and updates the year label whenever the user is not dragging. Hiding the panel
 * unloads the layout through dispose.
 */
package app.calendar;

import com.badlogic.gdx.Gdx;
import app.panel.PopupPanel;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

import audio.AudioManager;
import app.config.GameAssets;
import app.game2.DailyLevelData;
import app.game2.SoundPaths;
import app.calendar.CalendarData;
import listener.ScaleClickListener;

/** 按年份查看每月奖杯的面板 */
public class CupsShowPanel extends PopupPanel implements Disposable {

	/**
	 * When false, dispose does nothing, so the layout asset stays loaded.
	 */
	boolean disposable = true;
	private String panelPath = "ccs/panel/cupsShowPanel.json";
	/**
	 * Set by the first effective dispose so the layout is unloaded only once, whether dispose
	 * comes from onHidden or from the finalizer's posted call.
	 */
	boolean disposed = false;
	private final ManagerUIEditor editor;
	private Group root;

	private int startMonth;
	private int startYear;
	/**
	 * Index of the year page the panel wants to show: 0 is startYear and count - 1 is the current
	 * year. The arrows and the scroll action change it, and the scroll action applies it.
	 */
	private int currentIndex;

	public CupsShowPanel(boolean immediate) {
		super(immediate);

		GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
		// finishLoading blocks until the layout is ready, so the get on the next line can return
		// it.
		GameAssets.getPrimaryManager().finishLoading();
		editor = GameAssets.getPrimaryManager().get(panelPath);
		root = editor.createGroup();
		this.content.addActor(root);

		Actor btn = root.findActor("btn_close");
		btn.setTouchable(Touchable.enabled);
		btn.addListener(new ScaleClickListener(btn, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.player.play(SoundPaths.settingClickSound);
				hide();
			}
		});

		// 按年份拼装奖杯页
		Group cupsGroup = (Group) root.findActor("group_cups");
		// The authored cup group serves only as a size and position template for the scroll pane;
		// the built pages take its place on screen.
		cupsGroup.setVisible(false);
		float width = cupsGroup.getWidth();
		float height = cupsGroup.getHeight();

		DailyLevelData data = DailyLevelData.instance;// 日程数据
		startMonth = data.startMonth;
		startYear = data.startYear;
		// One page per calendar year; for example, a start year two below the current year gives
		// count 3.
		int count = data.currentMonth.year - startYear + 1;

		Group pages = new Group();
		pages.setSize(width * count, height);

		String[] years = new String[count];
		for (int y0 = startYear, i = 0; y0 <= DailyLevelData.instance.currentMonth.year; y0++, i++) {
			years[i] = y0 + "";

			Group page = new Group();
			page.setSize(width, height);

			// Centering page i at width * (i + 0.5) puts its left edge at width * i, which is the
			// scroll offset used to show that page.
			float x2 = width * (i + 0.5f);
			float y2 = height * 0.5f;
			page.setPosition(x2, y2, Align.center);

			for (int month = 1; month <= 12; month++) {
				// 月奖杯，开始之前和当前月之后的月份显示暗图
				int shadowState = 1;
				// Months before the start month in the first year, and months after the current
				// month in the current year, get state 0, which draws only the dark cup.
				if (y0 == startYear && month < startMonth) shadowState = 0;
				if (y0 == DailyLevelData.instance.currentMonth.year && month > DailyLevelData.instance.currentMonth.month) shadowState = 0;
				Group cupGroup = createDayCell(shadowState, y0, month);
				page.addActor(cupGroup);
			}
			page.setName("group_" + i);
			pages.addActor(page);
		}
		// The panel opens on the current year, which is the last page.
		currentIndex = count - 1;

		ScrollPane scrollPane = new ScrollPane(pages);
		scrollPane.setSize(width, height);
		scrollPane.setPosition(cupsGroup.getX(Align.center), cupsGroup.getY(Align.center), Align.center);
		scrollPane.setOrigin(Align.center);
		scrollPane.setTouchable(Touchable.enabled);
		scrollPane.setOverscroll(false, false);
		// layout must run before setScrollX so the pane knows the content size; updateVisualScroll
		// then jumps there without animating. With count 3, the scroll starts at 2 * width.
		scrollPane.layout();
		scrollPane.setScrollX(pages.findActor("group_" + currentIndex).getX(Align.left));
		scrollPane.updateVisualScroll();
		root.addActor(scrollPane);

		Actor leftBright = root.findActor("left_bright");
		leftBright.setVisible(true);
		// The arrow is wrapped in a 70×70 group centered at its old spot and re-centered at (35,
		// 35) inside it, so the group owns the touch area and the listener.
		Group leftBtnGroup = new Group();
		leftBtnGroup.setSize(70, 70);
		leftBtnGroup.setPosition(leftBright.getX(Align.center), leftBright.getY(Align.center), Align.center);
		leftBright.getParent().addActor(leftBtnGroup);
		leftBtnGroup.addActor(leftBright);
		leftBright.setPosition(35, 35, Align.center);
		leftBtnGroup.setTouchable(Touchable.enabled);
		leftBtnGroup.addListener(new ScaleClickListener(leftBtnGroup, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x0, float y0) {
				super.clicked(event, x0, y0);
				AudioManager.player.play(SoundPaths.settingClickSound);
				// This only changes the target page; the scroller action below scrolls to it on
				// the next frame in which the user is not panning.
				currentIndex--;
				if (currentIndex < 0) currentIndex = 0;
			}
		});
		// Returning false keeps this action running every frame; it hides the left arrow while the
		// first page is the target.
		leftBtnGroup.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (currentIndex == 0) {
					leftBtnGroup.setVisible(false);
				} else {
					leftBtnGroup.setVisible(true);
				}
				return false;
			}
		});

		Actor rightBright = root.findActor("right_bright");
		rightBright.setVisible(true);
		Group rightBtnGroup = new Group();
		rightBtnGroup.setSize(70, 70);
		rightBtnGroup.setPosition(rightBright.getX(Align.center), rightBright.getY(Align.center), Align.center);
		rightBright.getParent().addActor(rightBtnGroup);
		rightBtnGroup.addActor(rightBright);
		rightBright.setPosition(35, 35, Align.center);
		rightBtnGroup.setTouchable(Touchable.enabled);
		rightBtnGroup.addListener(new ScaleClickListener(rightBtnGroup, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x0, float y0) {
				super.clicked(event, x0, y0);
				AudioManager.player.play(SoundPaths.settingClickSound);
				currentIndex++;
				if (currentIndex > count - 1) currentIndex = count - 1;
			}
		});
		// Runs every frame for the same reason and hides the right arrow while the last page is
		// the target.
		rightBtnGroup.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (currentIndex == count - 1) {
					rightBtnGroup.setVisible(false);
				} else {
					rightBtnGroup.setVisible(true);
				}
				return false;
			}
		});

		Label yearText = (Label) root.findActor("yearText");
		ScrollPane scroller = scrollPane;
		// 甩动或拖过一定距离时换页，松手后对齐到当前页并更新年份
		scroller.addAction(new Action() {
			// Page index the pane last snapped to; comparing currentIndex with it allows at most
			// one page step per drag or fling.
			int shownIndex;
			@Override
			public boolean act(float delta) {
				float page = pages.findActor("group_" + shownIndex).getX(Align.left);

				// A fling in either direction away from the shown page's left edge moves the
				// target one page that way.
				if (scroller.isFlinging()) {
					if (scroller.getVisualScrollX() < page) {
						if (currentIndex == shownIndex) {
							currentIndex--;
							if (currentIndex < 0) currentIndex = 0;
						}
					} else if (scroller.getVisualScrollX() > page) {
						if (currentIndex == shownIndex) {
							currentIndex++;
							if (currentIndex > count - 1) currentIndex = count - 1;
						}
					}
				}

				// Whenever the user is not dragging, including during a fling, the velocity is
				// cleared and the pane jumps to the target page, so a fling turns straight into a
				// one-page step.
				if (!scroller.isPanning()) {
					scroller.setVelocityX(0);

					shownIndex = currentIndex;
					scroller.setScrollX(pages.findActor("group_" + currentIndex).getX(Align.left));
					yearText.setText(years[currentIndex]);
				} else {
					// While dragging, the page changes only after moving more than 0.6 page
					// widths. With width 600 and shownIndex 1 (left edge 600), a visual scroll
					// below 240 targets page 0 and one above 960 targets page 2.
					if (scroller.getVisualScrollX() < page - width * 0.6f) {
						if (currentIndex == shownIndex) {
							currentIndex--;
							if (currentIndex < 0) currentIndex = 0;
						}
					} else if (scroller.getVisualScrollX() > page + width * 0.6f) {
						if (currentIndex == shownIndex) {
							currentIndex++;
							if (currentIndex > count - 1) currentIndex = count - 1;
						}
					}
				}
				return false;
			}
		});

		root.findActor("bg").setTouchable(Touchable.enabled);
		this.shadow.getColor().a = 0.1f;
	}

	/**
	 * Builds one month cell sized and positioned like the layout's month template in root, named
	 * "group_" plus the month name. The data key is year + "-" + month with no zero padding, so
	 * month 3 uses a key ending in "-3". A month missing from the data yields an empty group.
	 */
	private Group createDayCell(int shadowState, int year, int month) {
		DailyLevelData data = DailyLevelData.instance;
		CalendarData calendarData = data.monthIndex.get(year + "-" + month);

		Group parent = new Group();
		if (calendarData != null) {
			String monthStr = calendarData.monthName;
			Group monthGroup = (Group) root.findActor("group_" + monthStr);
			parent.setSize(monthGroup.getWidth(), monthGroup.getHeight());
			parent.setPosition(monthGroup.getX(Align.center), monthGroup.getY(Align.center), Align.center);

			if (shadowState == 0) {
				parent.addActor(copyImage((Image) monthGroup.findActor("dark")));
				return parent;
			}

			int passedLevels = calendarData.completedCount;
			int totalLevels = calendarData.dayCount;

			Label monthText = (Label) monthGroup.findActor("monthText");
			Label daysText = (Label) monthGroup.findActor("daysText");
			Label.LabelStyle style = monthText.getStyle();
			// Each label gets its own copy of the template month label's style.
			Label monthLabel = new Label(monthStr + "", new Label.LabelStyle(style));
			monthLabel.setPosition(monthText.getX(Align.center), monthText.getY(Align.center), Align.center);
			Label daysLabel = new Label(passedLevels + "/" + totalLevels, new Label.LabelStyle(style));
			daysLabel.setPosition(daysText.getX(Align.center), daysText.getY(Align.center), Align.center);

			// The cup tier depends on the completed count: every day gives gold, at least 20 gives
			// silver, at least 10 gives copper, and anything less gives a grey cup with labels at
			// half alpha. For example, 25 of 31 gives silver and 12 of 30 gives copper.
			if (passedLevels == totalLevels) {
				parent.addActor(copyImage((Image) monthGroup.findActor("gold")));
			} else if (passedLevels >= 20) {
				parent.addActor(copyImage((Image) monthGroup.findActor("silver")));
			} else if (passedLevels >= 10) {
				parent.addActor(copyImage((Image) monthGroup.findActor("copper")));
			} else {
				parent.addActor(copyImage((Image) monthGroup.findActor("ash")));
				monthLabel.getColor().a = 0.5f;
				daysLabel.getColor().a = 0.5f;
			}
			// The bright overlay is added after the cup so it draws on top, and the labels are
			// added above it.
			parent.addActor(copyImage((Image) monthGroup.findActor("bright")));
			parent.addActor(daysLabel);
			parent.addActor(monthLabel);
		}
		return parent;
	}

	private Image copyImage(Image image) {
		// Builds a new Image on the template's texture region, centered where the template is,
		// with its size taken from the region. The template drawable must be a
		// TextureRegionDrawable, or the cast fails.
		Image copy = new Image(new TextureRegion(((TextureRegionDrawable) image.getDrawable()).getRegion()));
		copy.setPosition(image.getX(Align.center), image.getY(Align.center), Align.center);
		return copy;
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
		// Finalizers run on the finalizer thread, so dispose is posted to the application thread
		// through postRunnable.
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
