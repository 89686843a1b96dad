/*
 * Base for scenes that track a currentPage index. Every static factory builds a PagedScene through
 * createWithOverlay, filling any option it does not take with false and any unspecified page with
 * 1.
 */
package app.game;

public abstract class PagedSceneBase extends SceneBase {
  /**
   * In PagedScene this is 0 for the daily page, 1 for the map and 2 for the third page. Swipes and
   * update change it.
   */
  public int currentPage;

  public static PagedSceneBase create() {
    return createWithOverlay(false, false, false, false, 1);
  }

  public static PagedSceneBase createAtPage(int page) {
    return createWithOverlay(false, false, false, false, page);
  }

  public static PagedSceneBase createWithFlag(boolean reverse) {
    return createWithOverlay(reverse, false, false, false, 1);
  }

  public static PagedSceneBase createWithOptions(boolean reverse, boolean autoplay, boolean showHint, int pageNum) {
    return createWithOverlay(reverse, autoplay, showHint, false, pageNum);
  }

  /**
   * All factories end here.
   */
  public static PagedSceneBase createWithOverlay(boolean reverse, boolean autoplay, boolean showHint, boolean showTitle, int pageNum) {
    return new PagedScene(reverse, autoplay, showHint, showTitle, pageNum);
  }

  /**
   * PagedScene implements this by asking its level map to show the next popup.
   */
  public abstract void stopScene();
}
