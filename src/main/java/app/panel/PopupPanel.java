/*
 * Scene2D popup base for the panels here: a view-sized shadow behind a design-sized content group,
 * shown at once or with a scale-and-fade intro. Both show paths end by calling onShown and arming
 * a shadow touch listener that calls onTouchOutside, which hides by default. hide shrinks and
 * fades the content, then after 0.3s removes the panel and calls onHidden, the hook subclasses use
 * to dispose; dismiss plays the same shrink but only removes the panel after 0.5s and never calls
 * onHidden. The constructor runs the show path, so overrides reached from it run before subclass
 * fields are initialized.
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

public abstract class PopupPanel extends Group {
    protected Image shadow;
    protected Group content;

    public PopupPanel() {
        this(false);
    }

    public PopupPanel(boolean immediate) {
        this.shadow = new Image(new NinePatch(new TextureRegion((Texture) GameAssets.getPrimaryManager().get("tongyong/shadow.png")), 1, 1, 1, 1));
        this.shadow.setSize(ScreenConfig.getDesignWidth(), ScreenConfig.getDesignHeight());
        this.shadow.setPosition(ScreenConfig.getDesignWidth() / 2.0f, ScreenConfig.getDesignHeight() / 2.0f, 1);
        // Replaces the design-size placement just set: the shadow ends up view-sized and centered
        // on the screen.
        this.shadow.setSize(ScreenMetrics.get().getViewWidth(), ScreenMetrics.get().getViewHeight());
        this.shadow.setPosition(ScreenMetrics.get().getScreenWidth() / 2.0f, ScreenMetrics.get().getScreenHeight() / 2.0f, 1);
        addActor(this.shadow);
        this.content = new Group();
        this.content.setSize(ScreenConfig.getDesignWidth(), ScreenConfig.getDesignHeight());
        this.content.setOrigin(ScreenConfig.getDesignWidth() / 2.0f, ScreenConfig.getDesignHeight() / 2.0f);
        this.content.setPosition(ScreenConfig.getDesignWidth() / 2.0f, ScreenConfig.getDesignHeight() / 2.0f, 1);
        addActor(this.content);
        // childrenOnly lets touches on empty parts of content pass through to the shadow.
        this.content.setTouchable(Touchable.childrenOnly);
        // Starts hidden and untouchable; each show path enables both.
        setTouchable(Touchable.disabled);
        setVisible(false);
        // Transparent black start; the show path sets the final alpha.
        this.shadow.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Start pose for animateShow: 80% scale and fully transparent.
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
        // 0.3 matches the landscape alpha of animateShow.
        this.shadow.getColor().a = 0.3f;
        setTouchable(Touchable.enabled);
        setVisible(true);
        onShown();
        // Armed after onShown, so outside taps can close the panel from now on.
        this.shadow.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                PopupPanel.this.onTouchOutside();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Same outro as hide without the visibility change and onHidden, so subclass cleanup in
     * onHidden does not run; removal waits 0.5s.
     */
    public void dismiss() {
        this.content.setTouchable(Touchable.disabled);
        this.content.addAction(Actions.scaleTo(0.6f, 0.6f, 0.3f, Interpolation.pow2In));
        this.content.addAction(Actions.sequence(Actions.delay(0.2f), Actions.alpha(0.0f, 0.1f)));
        // Dropping the listener stops further outside taps from calling hide during the outro.
        this.shadow.clearListeners();
        this.shadow.addAction(Actions.sequence(Actions.delay(0.2f), Actions.alpha(0.0f, 0.1f)));
        addAction(Actions.sequence(Actions.delay(0.3f), Actions.touchable(Touchable.disabled)));
        addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
            public void run() {
                PopupPanel.this.remove();
            }
        })));
    }

    protected void onShown() {
    }

    public void animateShow() {
        this.content.addAction(Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.swingOut));
        this.content.addAction(Actions.alpha(1.0f, 0.1f));
        // Landscape fades the shadow to 0.3; otherwise it becomes fully opaque.
        if (ScreenConfig.isLandscape) {
            this.shadow.addAction(Actions.alpha(0.3f, 0.1f));
        } else {
            this.shadow.addAction(Actions.alpha(1.0f, 0.1f));
        }
        // These take effect on the panel's next act, not at once.
        addAction(Actions.touchable(Touchable.enabled));
        addAction(Actions.visible(true));
        // Returns true so it fires once; until the 0.5s intro is over, taps on the shadow do
        // nothing.
        addAction(Actions.sequence(Actions.delay(0.5f), new Action() {
            public boolean act(float delta) {
                PopupPanel.this.onShown();
                PopupPanel.this.shadow.addListener(new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        PopupPanel.this.onTouchOutside();
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });
                return true;
            }
        }));
    }

    /**
     * NetworkPanel overrides this with an empty method so outside taps leave it open.
     */
    protected void onTouchOutside() {
        hide();
    }

    public void hide() {
        // Content stops taking touches first so its buttons cannot fire again during the outro.
        this.content.setTouchable(Touchable.disabled);
        this.content.addAction(Actions.scaleTo(0.6f, 0.6f, 0.3f, Interpolation.pow2In));
        this.content.addAction(Actions.sequence(Actions.delay(0.2f), Actions.alpha(0.0f, 0.1f)));
        this.shadow.clearListeners();
        this.shadow.addAction(Actions.sequence(Actions.delay(0.2f), Actions.alpha(0.0f, 0.1f)));
        addAction(Actions.sequence(Actions.delay(0.3f), Actions.touchable(Touchable.disabled)));
        // At 0.3s, as the shrink ends, the panel is hidden and removed from its parent before
        // onHidden runs, so onHidden sees it detached.
        addAction(Actions.sequence(Actions.delay(0.3f), Actions.visible(false), Actions.run(new Runnable() {
            public void run() {
                PopupPanel.this.remove();
                PopupPanel.this.onHidden();
            }
        })));
    }

    protected void onHidden() {
    }
}
