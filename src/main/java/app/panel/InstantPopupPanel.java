/*
 * Scene2D popup base: a view-sized translucent shadow behind a design-sized content group, shown
 * either at once or by a scale-and-fade intro, and closed by a shrink-and-fade outro. Both show
 * paths end in onShown and arm a touch listener on the shadow that calls onTouchOutside, which
 * hides by default. hide clears that listener, then after 0.3s removes the panel and calls
 * onHidden. The constructor runs the chosen show path itself, so overrides reached from it run
 * before subclass fields are initialized.
 */
package app.panel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.config.GameAssets;
import app.config.ScreenConfig;
import display.ScreenMetrics;
import com.badlogic.gdx.math.Interpolation;

public abstract class InstantPopupPanel extends Group {
    protected Image shadow;
    protected Group content;

    public InstantPopupPanel() {
        this(false);
    }

    public InstantPopupPanel(boolean immediate) {
        this.shadow = new Image(new NinePatch(new TextureRegion((Texture) GameAssets.getPrimaryManager().get("tongyong/shadow.png")), 1, 1, 1, 1));
        // The design-size placement is replaced by the next two calls; the view size centered on
        // the screen is what remains.
        this.shadow.setSize(ScreenConfig.getDesignWidth(), ScreenConfig.getDesignHeight());
        this.shadow.setPosition(ScreenConfig.getDesignWidth() / 2.0f, ScreenConfig.getDesignHeight() / 2.0f, 1);
        this.shadow.setSize(ScreenMetrics.get().getViewWidth(), ScreenMetrics.get().getViewHeight());
        this.shadow.setPosition(ScreenMetrics.get().getScreenWidth() / 2.0f, ScreenMetrics.get().getScreenHeight() / 2.0f, 1);
        // This 0.5 alpha is overwritten at the end of the constructor; the shown alpha comes from
        // showImmediately or animateShow.
        this.shadow.setColor(0.0f, 0.0f, 0.0f, 0.5f);
        addActor(this.shadow);
        this.content = new Group();
        this.content.setSize(ScreenConfig.getDesignWidth(), ScreenConfig.getDesignHeight());
        // A centered origin makes the intro and outro scaling grow and shrink about the middle.
        this.content.setOrigin(ScreenConfig.getDesignWidth() / 2.0f, ScreenConfig.getDesignHeight() / 2.0f);
        this.content.setPosition(ScreenConfig.getDesignWidth() / 2.0f, ScreenConfig.getDesignHeight() / 2.0f, 1);
        addActor(this.content);
        // childrenOnly keeps empty areas of content from catching touches, so they reach the
        // shadow below.
        this.content.setTouchable(Touchable.childrenOnly);
        // Hidden and untouchable start state; each show path turns both on.
        setTouchable(Touchable.disabled);
        setVisible(false);
        this.shadow.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Start pose for animateShow: content at 80% scale and fully transparent.
        this.content.setScale(0.8f, 0.8f);
        this.content.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        if (immediate) {
            showImmediately();
        } else {
            animateShow();
        }
    }

    public void showImmediately() {
        this.content.setScale(1.0f, 1.0f);
        this.content.getColor().a = 1.0f;
        // The shadow ends at alpha 0.7, the same value animateShow fades to.
        this.shadow.getColor().a = 0.7f;
        setTouchable(Touchable.enabled);
        setVisible(true);
        onShown();
        // Armed after onShown, so outside taps close the panel only once it is fully shown.
        this.shadow.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                InstantPopupPanel.this.onTouchOutside();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    protected void onShown() {
    }

    public void animateShow() {
        // Scale runs 0.5s with swingOut overshoot while both fades finish in 0.1s.
        this.content.addAction(Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.swingOut));
        this.content.addAction(Actions.alpha(1.0f, 0.1f));
        this.shadow.addAction(Actions.alpha(0.7f, 0.1f));
        // touchable and visible are actions rather than direct calls, so they take effect on the
        // panel's next act.
        addAction(Actions.touchable(Touchable.enabled));
        addAction(Actions.visible(true));
        // The action returns true so it runs once; onShown and the outside-touch listener wait
        // until the 0.5s intro ends, so early taps on the shadow do nothing.
        addAction(Actions.sequence(Actions.delay(0.5f), new Action() {
            public boolean act(float delta) {
                InstantPopupPanel.this.onShown();
                InstantPopupPanel.this.shadow.addListener(new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        InstantPopupPanel.this.onTouchOutside();
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });
                return true;
            }
        }));
    }

    protected void onTouchOutside() {
        hide();
    }

    public void hide() {
        // Disabling content first stops further clicks on the panel's buttons during the outro.
        this.content.setTouchable(Touchable.disabled);
        this.content.addAction(Actions.scaleTo(0.6f, 0.6f, 0.3f, Interpolation.pow2In));
        this.content.addAction(Actions.sequence(Actions.delay(0.2f), Actions.alpha(0.0f, 0.1f)));
        // Removing the listener keeps repeated outside taps during the outro from calling hide
        // again.
        this.shadow.clearListeners();
        this.shadow.addAction(Actions.sequence(Actions.delay(0.2f), Actions.alpha(0.0f, 0.1f)));
        addAction(Actions.sequence(Actions.delay(0.3f), Actions.touchable(Touchable.disabled)));
        // Visibility drops at 0.3s, when the shrink ends; remove comes before onHidden, so
        // onHidden sees the panel already detached.
        addAction(Actions.sequence(Actions.delay(0.3f), Actions.visible(false), new Action() {
            public boolean act(float delta) {
                InstantPopupPanel.this.remove();
                InstantPopupPanel.this.onHidden();
                return true;
            }
        }));
    }

    protected void onHidden() {
    }
}
