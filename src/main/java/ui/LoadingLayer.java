/*
 * Loads the loading-screen layout synchronously, scales its background, and in landscape also
 * moves and scales the progress group and tracks a marker at the bar's end. setProgress drives the
 * bar, and dispose unloads the layout once.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

import widget.ProgressBar;

public class LoadingLayer extends Group implements Disposable {
    boolean disposable = true;
    boolean disposed = false;
    private final ProgressBar progressBar;
    private String loadingScreenPath = "ccs/loading/loadingScreen.json";
    private Image progressFront;

    public LoadingLayer() {
        app.config.GameAssets.getPrimaryManager().load(loadingScreenPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        app.config.GameAssets.getPrimaryManager().finishLoading();

        Group root = ((ManagerUIEditor) app.config.GameAssets.getPrimaryManager().get(loadingScreenPath)).createGroup();

        Actor groupBg = root.findActor("background");
        groupBg.setOrigin(Align.center);
        groupBg.setScale(display.ScreenMetrics.getInstance().getBackgroundScale());

        if (app.config.ScreenConfig.isLandscape) {
            Actor groupProgress = root.findActor("group_progress");
            groupProgress.setOrigin(Align.bottom);
            // In landscape the progress group moves down by the screen offset and scales about its
            // bottom edge, so it stays at the bottom.
            groupProgress.setY(groupProgress.getY() - display.ScreenMetrics.getInstance().getOffsetY());
            groupProgress.setScale(display.ScreenMetrics.getInstance().getUiScale());
        }

        Image progressRender = (Image) root.findActor("progressbar");

        if (app.config.ScreenConfig.isLandscape) {
            // Looked up only in landscape; setProgress touches it only in that case as well.
            progressFront = (Image) root.findActor("progress_front");
            progressFront.setX(0);
        }

        progressBar = new ProgressBar(progressRender);
        progressBar.setPercent(0f);

        addActor(root);
    }

    @Override
    public void dispose() {
        // The disposed flag makes the layout unload at most once, even if dispose is called again.
        if (disposable && !disposed) {
            disposed = true;
            app.config.GameAssets.getPrimaryManager().unload(loadingScreenPath);
        }
    }

    public void setProgress(float progress) {
        progressBar.setProgress(progress);

        // The front marker is centred at x equal to the bar's current width, so it sits at the
        // filled end.
        if (app.config.ScreenConfig.isLandscape)
            progressFront.setX(progressBar.bar.getWidth(),
                    Align.center);
    }
}
