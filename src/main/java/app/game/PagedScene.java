/*
 * Builds a horizontally scrolling menu of one to three pages inside a ScrollPane: daily rewards,
 * the level map and a next-page panel, with a MainMenuPanel drawn on top. show decides the page
 * count from unlockedCount, lays the pages side by side and scrolls to currentPage. It also
 * attaches an endless Action that turns flings and pans into page changes and snaps the scroll to
 * the current page's edge whenever no pan is in progress. Page changes reach the menu panel
 * through requestRefresh and moveRequested. render calls update first, which clears PoolGame flags
 * that ask for a jump to the first or third page.
 */
package app.game;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Gdx;

import page.NextPagePanel;

import app.calendar2.DailyRewardPage;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import popup.BlockingPopup;
import app.panel.DialogPanel;
import app.panel.InstantPopupPanel;
import app.panel.NetworkPanel;
import app.panel.PopupPanel;
import aim.LevelMapGroup;
import aim.MainMenuPanel;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.garrevio.club.pool.PoolGame;

import audio.AudioManager;
import app.stage.ScalingStage;
import display.ScreenMetrics;
import display.BatchProvider;
import display.ScreenMetrics;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

public class PagedScene extends PagedSceneBase {
  private LevelMapGroup pageContent;
  private MainMenuPanel pageLayout;
  public ScrollPane scrollPane;
  /**
   * This flag and the three after it are passed unchanged to the LevelMapGroup built in show.
   */
  private boolean reverse;
  private boolean autoplay;
  private boolean showHint;
  private boolean showTitle;
  private NextPagePanel nextPagePanel;
  private DailyRewardPage dailyRewardPage;
  /**
   * Set to 1, 2 or 3 in show, from the number of unlocked levels.
   */
  public int pageCount;
  /**
   * Left-edge x of each page inside the paged group. The scroll snaps to these values, and the
   * swipe thresholds are measured from them.
   */
  private float mapPageX;
  private float dailyPageX;

  private float eventsPageX;

  /**
   * Bounds for currentPage when a swipe changes it. With a single page both are 1, so swipes
   * cannot leave the map.
   */
  private int maxPage;
  private int minPage;

  /**
   * pageNum becomes currentPage: 0 is the daily page, 1 the map and 2 the third page.
   */
  public PagedScene(boolean reverse, boolean autoplay, boolean showHint, boolean showTitle, int pageNum) {
    this.reverse = reverse;
    this.autoplay = autoplay;
    this.showHint = showHint;
    this.showTitle = showTitle;
    this.currentPage = pageNum;
  }

  @Override
  public void show() {
    // Every time the scene is shown, the tutorial is set to 1.
    LevelProgress.instance.setTutorial(1);

    AudioManager.instance.playMusic(SoundPaths.bgmSound);

    ScreenMetrics metrics = ScreenMetrics.get();
    stage = new ScalingStage(metrics, BatchProvider.get());

    float w = metrics.getWidth();
    float h = metrics.getHeight();
    // Centres the root on the screen, and inGroup below cancels the screen offsets.
    stage.getRoot().setPosition(w / 2, h / 2, Align.center);

    // Full-size group holding the scroll pane and the menu panel
    Group inGroup = new Group();
    inGroup.setSize(w, h);
    inGroup.setPosition(-metrics.getOffsetX(), -metrics.getOffsetY());
    inGroup.setName("ingroup");
    stage.addActor(inGroup);

    int unlocked = LevelProgress.instance.unlockedCount;
    // 34 or more unlocked gives three pages (0 to 2), 12 to 33 gives two (0 and 1), and fewer
    // gives the map alone as page 1. For example, 20 unlocked levels give two pages.
    if (unlocked >= 34) {
      pageCount = 3;
      maxPage = 2;
      minPage = 0;
    } else if (unlocked >= 12) {
      pageCount = 2;
      maxPage = 1;
      minPage = 0;
    } else {
      pageCount = 1;
      maxPage = 1;
      minPage = 1;
    }

    // Created first so its "bg" height can size the page content
    pageLayout = new MainMenuPanel(this);

    Actor menuBgActor = pageLayout.findActor("bg");
    // The pages use the height of the menu panel's "bg" actor minus 2 as their content height.
    float contentH = menuBgActor.getHeight() - 2;

    Group pagedGroup = new Group();
    pagedGroup.setWidth((float) this.pageCount * w);
    pagedGroup.setHeight(h);

    pageContent = new LevelMapGroup(reverse, autoplay, showHint, showTitle, contentH, this);
    pageContent.setSize(w, h);
    // With one page the map fills the only slot. Otherwise it is centred at 1.5w, so its left edge
    // is at w and the daily page sits before it.
    if (pageCount == 1)
      pageContent.setPosition(0.5f * w, .5f * h, Align.center);
    else pageContent.setPosition(1.5f * w, .5f * h, Align.center);
    pagedGroup.addActor(pageContent);
    mapPageX = pageContent.getX(Align.left);

    // Third page, only when three pages are unlocked
    if (pageCount == 3) {
      nextPagePanel = new NextPagePanel(contentH);
      nextPagePanel.setSize(w, h);
      nextPagePanel.setPosition(2.5f * w, .5f * h, Align.center);
      pagedGroup.addActor(nextPagePanel);
      eventsPageX = nextPagePanel.getX(Align.left);
    }

    // First page, when at least two pages are unlocked
    if (pageCount == 2 || pageCount == 3) {
      dailyRewardPage = new DailyRewardPage();
      dailyRewardPage.setSize(w, h);
      dailyRewardPage.setPosition(0.5f * w, .5f * h, Align.center);
      pagedGroup.addActor(dailyRewardPage);
      dailyPageX = dailyRewardPage.getX(Align.left);
    }

    scrollPane = new ScrollPane(pagedGroup);
    scrollPane.setName("scrollPane");
    scrollPane.setSize(w, h);
    scrollPane.setOrigin(Align.center);
    scrollPane.setTouchable(Touchable.enabled);
    scrollPane.setOverscroll(false, false);
    scrollPane.layout();

    // Position scroll at correct child
    float initialScrollX;
    // Page 2 scrolls to the third panel's right edge. ScrollPane clamps scroll X to its largest
    // value, which is the left edge of that panel.
    if (currentPage == 0) initialScrollX = 0;
    else if (currentPage == 1) initialScrollX = pageContent.getX(Align.left);
    else initialScrollX = nextPagePanel.getX(Align.right);
    scrollPane.setScrollX(initialScrollX);
    // Applies the scroll at once, so the first frame shows the chosen page without a scroll
    // animation.
    scrollPane.updateVisualScroll();

    inGroup.addActor(scrollPane);
    // Runs on every act. It never finishes, because act returns false. startPage is the page where
    // the current gesture began, and lastPage is the last page crossed while panning.
    scrollPane.addAction(new Action() {
      int startPage = currentPage;
      int lastPage = startPage;
      float lastScrollX = scrollPane.getVisualScrollX();
      boolean wasPanning = false;
      public boolean act(float delta) {
        float startPageX, lastPageX;
        if (startPage == 0) startPageX = dailyPageX;
        else if (startPage == 1) startPageX = mapPageX;
        else startPageX = eventsPageX;

        if (lastPage == 0) lastPageX = dailyPageX;
        else if (lastPage == 1) lastPageX = mapPageX;
        else lastPageX = eventsPageX;

        // A fling more than 10 px past the start page's edge moves one page in that direction. The
        // check currentPage == startPage allows only one step per gesture, and the result is
        // clamped to minPage..maxPage.
        if (scrollPane.isFlinging()) {
          if (scrollPane.getVisualScrollX() > startPageX + 10) {
            if (currentPage == startPage) {
              currentPage++;
              if (currentPage > maxPage) currentPage = maxPage;
              pageLayout.requestRefresh();
            }
          } else if (scrollPane.getVisualScrollX() < startPageX - 10) {
            if (currentPage == startPage) {
              currentPage--;
              if (currentPage < minPage) currentPage = minPage;
              pageLayout.requestRefresh();
            }
          }
        }

        // While panning, the selector's x is interpolated between the two slots by the scroll
        // percent, so 0.5 puts it halfway. The result is clamped to the slots.
        if (scrollPane.isPanning()) {
          wasPanning = true;
          if (pageCount > 1)
            pageLayout.selector.setX(MathUtils.clamp(pageLayout.firstSlotX +
                (pageLayout.secondSlotX - pageLayout.firstSlotX) * scrollPane.getScrollPercentX(), pageLayout.firstSlotX, pageLayout.secondSlotX), Align.center);

          // Dragging more than half a page width beyond lastPage's edge moves one page. With w =
          // 720 and the map at 720, scrolling past 1080 moves to page 2. If the page already
          // changed, lastPage catches up first.
          if (scrollPane.getVisualScrollX() > lastScrollX) {
            if (scrollPane.getVisualScrollX() > lastPageX + w * 0.5f) {
              if (currentPage == lastPage) {
                currentPage++;
                if (currentPage > maxPage) currentPage = maxPage;
                pageLayout.requestRefresh();
              } else {
                lastPage = currentPage;
              }
            }
          }
          else if (scrollPane.getVisualScrollX() < lastScrollX) {
            if (scrollPane.getVisualScrollX() < lastPageX - w * 0.5f) {
              if (currentPage == lastPage) {
                currentPage--;
                if (currentPage < minPage) currentPage = minPage;
                pageLayout.requestRefresh();
              } else {
                lastPage = currentPage;
              }
            }
          }
        } else {
          // With no pan in progress, velocity is zeroed and moveRequested is set once, on release.
          // Leaving the map closes its location view, and the scroll is snapped to the current
          // page's edge on every such frame.
          scrollPane.setVelocityX(0);
          if (wasPanning) {
            wasPanning = false;
            pageLayout.moveRequested = true;
          }
          if (startPage != currentPage && currentPage != 1) pageContent.setLocationOpen(false);
          lastPage = startPage = currentPage;
          if (startPage == 0) scrollPane.setScrollX(dailyPageX);
          else if (startPage == 1) scrollPane.setScrollX(mapPageX);
          else scrollPane.setScrollX(eventsPageX);
        }
        lastScrollX = scrollPane.getVisualScrollX();
        return false;
      }
    });

    pageContent.advanceLevel();

    // Added after the scroll pane, so the panel draws on top and receives touches first.
    inGroup.addActor(pageLayout);

    // Back or F1 checks the root's children from the top down. The first InstantPopupPanel found
    // is hidden. The first PopupPanel found is hidden unless it is a BlockingPopup or
    // NetworkPanel; either way the search ends there. Next, an open location is closed. Otherwise
    // the combo count is reset and a DialogPanel opens, if the root is touchable.
    stage.addListener(new InputListener() {
      @Override
      public boolean keyDown(InputEvent event, int keycode) {
        // Android back key or F1
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.F1) {
          for (int i = stage.getRoot().getChildren().size - 1; i >= 0; i--) {
            if (stage.getRoot().getChildren().get(i) instanceof InstantPopupPanel) {
              ((InstantPopupPanel) stage.getRoot().getChildren().get(i)).hide();
              return super.keyDown(event, keycode);
            } else if (stage.getRoot().getChildren().get(i) instanceof PopupPanel) {
              if (!(stage.getRoot().getChildren().get(i) instanceof BlockingPopup)
                  && !(stage.getRoot().getChildren().get(i) instanceof NetworkPanel)) {
                ((PopupPanel) stage.getRoot().getChildren().get(i)).hide();
              }

              return super.keyDown(event, keycode);
            }
          }


          if (pageContent.locationOpen) {
            pageContent.setLocationOpen(false);
            return super.keyDown(event, keycode);
          }
          PoolGame.getInstance().comboCount = 0;
          if (stage.getRoot().isTouchable()) stage.addActor(DialogPanel.create());
        }
        return super.keyDown(event, keycode);
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
      }
    });

    Gdx.input.setInputProcessor(stage);
    // The banner is hidden while this scene shows.
    if (PoolGame.getInstance() != null) PoolGame.getInstance().screenManager.ads.setBannerVisible(false);

    // Called last, after the stage, the pages and the input processor are in place.
    super.show();
  }

  @Override
  public void render(float delta) {
    // Runs before act, so a requested page jump reaches the menu panel on the same frame.
    update();

    float deltaTime = Math.min(delta, 1 / 30f);
    stage.act(deltaTime);
    // Clears to an opaque background colour before the stage draws.
    Gdx.gl.glClearColor(.0823529412f, .1450980392f, .3098039216f, 1f);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    stage.draw();
  }

  @Override
  public void stopScene() {
    // Stopping the scene is passed to the level map as a request to show its next popup.
    pageContent.showNextPopup();
  }

  /**
   * Each flag is reset on the frame it is read, so each jump runs once. If both flags are set,
   * openDailyPage is handled first.
   */
  public void update() {
    if (PoolGame.getInstance().openDailyPage) {
      PoolGame.getInstance().openDailyPage = false;
      // scroll to the first page
      currentPage = 0;
      pageLayout.requestRefresh();
      pageLayout.moveRequested = true;
      dailyRewardPage.scrollToToday();
    } else if (PoolGame.getInstance().openEventsPage) {
      PoolGame.getInstance().openEventsPage = false;
      // scroll to the third page
      currentPage = 2;
      pageLayout.requestRefresh();
      pageLayout.moveRequested = true;
    }
  }
}
