/*
 * Builds a loading overlay: a screen-sized shadow that starts transparent and a loaded layout
 * whose label cycles through trailing dots. open and close move through a small state machine,
 * where open shows the overlay, fades in the shadow and marks it opened after 0.33 s, and close
 * removes it from its parent.
 */
package aim;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

public class LoadingAdView extends Group {
    boolean closeable = true;
    boolean closed = false;
    Image shadowImage;
    private String loadingAdPath = "ccs/loading/loadingADSView.json";
    private PanelState state = PanelState.None;
    private Label loadingLabel;

    public LoadingAdView() {
        // finishLoading blocks until the layout is loaded, so the get call below succeeds straight
        // away.
        app.config.GameAssets.getPrimaryManager().load(loadingAdPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        app.config.GameAssets.getPrimaryManager().finishLoading();

        Group root = ((ManagerUIEditor) app.config.GameAssets.getPrimaryManager().get(loadingAdPath)).createGroup();
        // Centred horizontally and placed 80 units above the vertical middle.
        root.setPosition(display.ScreenMetrics.getInstance().getWorldWidth() / 2, display.ScreenMetrics.getInstance().getWorldHeight() / 2 + 80, Align.center);

        // A nine-patch with 1-pixel borders stretched to the screen size; it starts at alpha 0
        // until fadeShadow runs.
        shadowImage = new Image(new com.badlogic.gdx.graphics.g2d.NinePatch((Texture) app.config.GameAssets.getPrimaryManager().get("tongyong/shadow.png"), 1, 1, 1, 1));
        shadowImage.getColor().a = 0;
        shadowImage.setSize(display.ScreenMetrics.getInstance().getScreenWidth(), display.ScreenMetrics.getInstance().getScreenHeight());
        shadowImage.setPosition(display.ScreenMetrics.getInstance().getWorldWidth() / 2, display.ScreenMetrics.getInstance().getWorldHeight() / 2, Align.center);
        addActor(shadowImage);
        setSize(shadowImage.getWidth(), shadowImage.getHeight());

        loadingLabel = (Label) root.findActor("loading_text");
        loadingLabel.setText("Loading");
        loadingLabel.setAlignment(Align.left);

        // After each interval longer than 0.2 s, dots goes 1, 2, 3 and then resets to 0, so the
        // text cycles through one, two and three dots. Returning false keeps it running for the
        // label's whole life.
        loadingLabel.addAction(new Action() {
            float elapsed = 0f;
            float dots = 0f;

            @Override
            public boolean act(float delta) {
                elapsed += delta;
                if (elapsed <= 0.2f) {
                    return false;
                }

                if (++dots == 0) {
                    loadingLabel.setText("Loading");
                } else if (dots == 1) {
                    loadingLabel.setText("Loading.");
                } else if (dots == 2) {
                    loadingLabel.setText("Loading..");
                } else {
                    loadingLabel.setText("Loading...");
                }
                elapsed = 0f;

                if (dots == 3) {
                    dots = 0;
                }

                return false;
            }
        });

        addActor(root);

        setVisible(false);
    }

    /**
     * Works only while opening or opened. It clears this group's pending actions, including the
     * markOpened step, and resets to None so open can run again.
     */
    public boolean close() {
        if (state != PanelState.Opened && state != PanelState.Opening)
            return false;

        clearActions();
        state = PanelState.None;
        this.remove();

        return true;
    }

    public void fadeShadow() {
        shadowImage.addAction(Actions.alpha(1.0f, 0.3f));
    }

    public void markOpened() {
        state = PanelState.Opened;
    }

    /**
     * Works only from None, and marks the state Opening at once so a second call is refused.
     */
    public boolean open() {
        if (state != PanelState.None)
            return false;

        clearActions();
        this.addAction(Actions.sequence(Actions.visible(true),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fadeShadow();
                    }
                }), Actions.delay(0.33f), Actions.run(new Runnable() {
            @Override
            public void run() {
                markOpened();
            }
        })));
        state = PanelState.Opening;

        return true;
    }

    public enum PanelState {None, Closing, Opened, Opening}
}
