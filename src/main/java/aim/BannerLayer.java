/*
 * Builds a banner strip that cannot be touched, using a UI layout that the shared asset manager
 * loads synchronously. The constructor stretches and shifts the strip's picture to match the
 * screen metrics. On each frame, act recomputes visibility from the ad state and the debug flags.
 * dispose unloads the layout at most once, and setBannerHeight resizes the strip together with its
 * picture.
 */
package aim;

import app.config.GameAssets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.DebugFlags;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Application;
import display.ScreenMetrics;

public class BannerLayer extends Group implements Disposable {
    private final String resourcePath = "ccs/game/bannerLayer.json";
    private Group bannerGroup;
    boolean disposable = true;
    boolean disposed = false;

    public BannerLayer() {
        GameAssets.getPrimaryManager().load(resourcePath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        // Loading is completed here so that get on the next line finds the layout.
        GameAssets.getPrimaryManager().finishLoading();

        ManagerUIEditor editor = (ManagerUIEditor) GameAssets.getPrimaryManager().get(resourcePath);
        bannerGroup = editor.createGroup();
        addActor(bannerGroup);

        // The picture takes the screen's horizontal scale, and its Y is lowered by the vertical
        // offset, so it follows the screen metrics instead of the layout's fixed coordinates.
        bannerGroup.findActor("pic_banner").setScaleX(ScreenMetrics.getInstance().getScaleX());
        bannerGroup.findActor("pic_banner").setY(bannerGroup.findActor("pic_banner").getY() - ScreenMetrics.getInstance().getOffsetY());

        setTouchable(Touchable.disabled);
        setSize(1280f, 100f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The null check short-circuits, so the ad state is read only when a game instance exists.
        // The desktop term only starts the value, because the later checks force false on desktop.
        boolean visibilityRules = PoolGame.getInstance() != null && PoolGame.getInstance().screenManager.ads.isBannerShown()
                || Gdx.app.getType().equals(Application.ApplicationType.Desktop);

        // Either debug flag hides the strip whatever the ad state says.
        if (DebugFlags.noBanner) {
            visibilityRules = false;
        }

        if (DebugFlags.noAds) {
            visibilityRules = false;
        }

        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
            visibilityRules = false;
        }

        visibilityRules = !Gdx.app.getType().equals(Application.ApplicationType.Desktop) ? visibilityRules : false;
        setVisible(visibilityRules);
    }

    @Override
    public void dispose() {
        // The disposed flag makes repeated dispose calls harmless: the layout is unloaded only on
        // the first call.
        if (disposable && !disposed) {
            disposed = true;
            GameAssets.getPrimaryManager().unload(resourcePath);
        }
    }

    public void setBannerHeight(float newHeight) {
        setSize(1280f, newHeight);
        // The picture is kept 5 units taller than the strip. For example, a height of 90 gives a
        // picture height of 95.
        bannerGroup.findActor("pic_banner").setHeight(newHeight + 5f);
    }
}
