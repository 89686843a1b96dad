package app.game;

public abstract class PagedSceneBase extends SceneBase {
  public int currentPage;

  /**
   * Opens on page 1 with every option off.
   */
  public static PagedSceneBase create() {
    return createWithOverlay(false, false, false, false, 1);
  }

  public static PagedSceneBase createAtPage(int page) {
    return createWithOverlay(false, false, false, false, page);
  }

  public static PagedSceneBase createWithFlag(boolean flagStage8) {
    return createWithOverlay(flagStage8, false, false, false, 1);
  }

  public static PagedSceneBase createWithOptions(boolean flagStage8, boolean autoplay, boolean savedHint, int pageNum) {
    return createWithOverlay(flagStage8, autoplay, savedHint, false, pageNum);
  }

  /**
   * All factories end here; flagStage8 becomes reverse and savedGrid becomes showTitle.
   */
  public static PagedSceneBase createWithOverlay(boolean flagStage8, boolean autoplay, boolean savedHint, boolean savedGrid, int pageNum) {
    return new PagedScene(flagStage8, autoplay, savedHint, savedGrid, pageNum);
  }

  public abstract void stopScene();
}
