/*
 * Popup shown when the network is unavailable, with a retry button and a close button. retryState
 * drives the display: act() shows the retry text with an enabled button in state 0 and a spinning
 * loader with the button disabled otherwise. A retry click moves to state 1 and after 0.5s checks
 * the connection; with a connection it starts the background loader for retryMode and hides the
 * panel once that task stops running, and without one it returns to state 0. Taps on the shadow
 * are ignored, and hiding runs onClose (unless cleared) then unloads the layout.
 */
package app.panel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import app.config.GameAssets;
import app.game2.BackgroundRules;
import app.game2.SoundPaths;
import audio.AudioManager;
import listener.ScaleClickListener;
import com.garrevio.club.pool.PoolGame;

public class NetworkPanel extends BasePanel implements Disposable {
    /**
     * autoUnload gates dispose; unloaded makes the unload happen at most once.
     */
    boolean autoUnload = true;
    private final ManagerUIEditor editor;
    private Runnable onClose;
    private String panelPath = "ccs/panel/networkPanel.json";
    boolean unloaded;
    private Actor retryText;
    private Actor loadingPic;
    private Actor retryButton;
    /**
     * 0 is idle and waiting for a retry, 1 is checking the connection; act() reads it each frame.
     */
    private int retryState = 0;
    /**
     * Set once a retry found a connection and started loading; the close button then drops
     * onClose.
     */
    private boolean retried = false;

    public NetworkPanel(boolean immediate, final int retryMode, Runnable onClose) {
        super(immediate);
        this.onClose = onClose;
        this.unloaded = false;
        GameAssets.getPrimaryManager().load(this.panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        GameAssets.getPrimaryManager().finishLoading();
        this.editor = (ManagerUIEditor) GameAssets.getPrimaryManager().get(this.panelPath);
        Group group = this.editor.createGroup();
        // Align 1 is center, so the group's center moves up 80 units.
        group.setY(group.getY(1) + 80, 1);
        this.content.addActor(group);
        this.retryText = group.findActor("RETRY");
        this.loadingPic = group.findActor("pic_loading");
        Actor closeButton = group.findActor("btn_close");
        // The close button moves into a 70x70 group centered at its old spot; the group takes the
        // click and scales to 0.9 while pressed.
        Group closeGroup = new Group();
        closeGroup.setSize(70, 70);
        closeGroup.setPosition(closeButton.getX(1), closeButton.getY(1), 1);
        closeButton.getParent().addActor(closeGroup);
        closeGroup.addActor(closeButton);
        closeButton.setPosition(35, 35, 1);
        closeGroup.setTouchable(Touchable.enabled);
        closeGroup.addListener(new ScaleClickListener(closeGroup, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.playSound(SoundPaths.settingClickSound);
                // After a successful retry the loader is already running, so closing by hand skips
                // the onClose callback; the automatic hide after loading still runs it.
                if (NetworkPanel.this.retried) {
                    NetworkPanel.this.onClose = null;
                }
                hide();
            }
        });
        this.retryButton = group.findActor("btn_retry");
        this.retryButton.addListener(new RetryListener(this.retryButton, 0.9f, retryMode));
        // Center origin so the loader spins in place; one clockwise turn every 2 seconds, repeated
        // forever.
        this.loadingPic.setOrigin(1);
        this.loadingPic.addAction(Actions.forever(Actions.rotateBy(-360.0f, 2.0f)));
    }

    @Override
    public void animateShow() {
        super.animateShow();
    }

    public void act(float delta) {
        super.act(delta);
        // Applied every frame, so changing retryState alone switches the view; state 0 re-enables
        // the button the click disabled.
        if (this.retryState == 0) {
            this.retryText.setVisible(true);
            this.loadingPic.setVisible(false);
            this.retryButton.setTouchable(Touchable.enabled);
            return;
        }
        this.retryText.setVisible(false);
        this.loadingPic.setVisible(true);
        this.retryButton.setTouchable(Touchable.disabled);
    }

    /**
     * Left empty so taps on the shadow never close this panel.
     */
    protected void onTouchOutside() {
    }

    @Override
    public void hide() {
        super.hide();
    }

    protected void onHidden() {
        // The callback runs before dispose, while the layout is still loaded.
        if (this.onClose != null) {
            this.onClose.run();
        }
        dispose();
    }

    public synchronized void dispose() {
        if (this.autoUnload && !this.unloaded) {
            this.unloaded = true;
            GameAssets.getPrimaryManager().unload(this.panelPath);
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        // Posted to the application thread because finalize runs on the collector thread; unloaded
        // makes it a no-op after onHidden.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }

    /**
     * Carries the mode to retry, passed both to the loader start and to the running check.
     */
    class RetryListener extends ScaleClickListener {
        final int retryMode;

        RetryListener(Actor actor, float scalePressed, int retryMode) {
            super(actor, scalePressed);
            this.retryMode = retryMode;
        }

        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // Disabled before the state check, so a click while checking does nothing more; act()
            // re-enables it once the state is 0 again.
            NetworkPanel.this.retryButton.setTouchable(Touchable.disabled);
            if (NetworkPanel.this.retryState == 0) {
                NetworkPanel.this.retryState = 1;
                NetworkPanel.this.retryButton.clearActions();
                // clearActions drops any earlier delayed check; the connection is then checked
                // 0.5s later, after the loader has been shown.
                NetworkPanel.this.retryButton.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                    public void run() {
                        boolean networkFlag = PoolGame.getInstance().screenManager.network.isConnected();
                        if (networkFlag) {
                            NetworkPanel.this.retried = true;
                            BackgroundRules.loader.start(RetryListener.this.retryMode, null);
                            // keep the panel open until the started task is no longer running
                            NetworkPanel.this.addAction(new Action() {
                                public boolean act(float delta) {
                                    // Returning false keeps this action on the panel to be checked
                                    // again next frame; once the task stops, the panel hides and
                                    // the action ends.
                                    if (BackgroundRules.tasks.isRunning(RetryListener.this.retryMode)) {
                                        return false;
                                    }
                                    NetworkPanel.this.hide();
                                    return true;
                                }
                            });
                            return;
                        }

                        // No connection: back to idle, so act() shows the retry text and enables
                        // the button for another try.
                        NetworkPanel.this.retryState = 0;
                    }

                })));
            }
        }
    }
}
