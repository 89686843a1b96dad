package aim;

import app.pool.view.BallViewSystem;
import app.pool.view.GameState;
import app.pool.view.LevelController;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

/**
 * Aiming overlay of the three game screens: the aim line from the cue ball to the ghost ball, the
 * ghost ball, the coloured path of the ball that will be hit with its arrow, and, in the active
 * (extended) style, the cue ball's rebound line and the predicted balls. It is driven by the aim
 * values of GameState: normal (cue ball), reflection (ghost ball, where the cue ball first touches
 * something), offset (end of the hit ball's path) and impulse (end of the cue ball's path after the
 * contact).
 *
 * The actors come from the shared mid layer layout (GameState.instance.midLayer). While
 * guideEnabled is set the subclass updates the guide every frame; the bonus (the extend prop, a
 * revive or a rewind: GameState.isBonusBall) makes the subclass clear it, and from then on this
 * class shows the guide itself in the active style.
 *
 * A hint is the pair of the aim line (xxxHint) and the ghost ball (xxxHintAlt): default, active
 * (extended), blocked and blocked-active pairs. currentHint/currentHintAlt is the pair on show.
 */
public class AimGuide extends Group {
    /** Ball radius in table units; the aim values are ball centres. */
    private static final float BALL_RADIUS = 47.15f;
    /** Longest object-ball light in the default style, in this group's units. */
    private static final float SHORT_LIGHT = 100f;

    protected final LevelController controller;
    protected final LevelController aimState;
    /** The mid layer group that holds the layout's aim actors; added to this group. */
    protected final Group guideRoot;

    /** Arrow shown on the cue ball while it may be moved (the subclasses position it). */
    protected final Actor ballMarker;
    /** The arrow of the ball being aimed at; one of the nine coloured arrows. */
    protected Actor targetMarker;

    protected Actor currentHint;
    protected Actor currentHintAlt;
    protected Actor activeHint;
    protected Actor activeHintAlt;
    protected Actor blockedHint;
    protected Actor blockedHintAlt;
    protected Actor blockedActiveHint;
    protected Actor blockedActiveHintAlt;
    private final Actor defaultHint;
    private final Actor defaultHintAlt;
    /** True while the active (extended) hint pair is used. */
    protected boolean activeStyle;

    /** The cue ball's path after the contact (active style). */
    protected final Actor dashedLine;
    /** Glow over the aim line: default style, active style. */
    protected final Actor guideLine;
    protected final Actor guideLineAlt;
    /** Glow over the ghost ball: default style (shadowBall is the same actor), active style. */
    protected final Actor ghostBall;
    protected final Actor shadowBall;
    protected final Actor shadowBallAlt;
    /** Pulsing ball where the hit ball's path ends (active style). */
    protected final Actor predictBall;
    /** Pulsing ball where the cue ball's path after the contact ends (active style). */
    protected final Actor directionBall;
    /** Pulsing ring on the ball that will be hit. */
    protected final Actor hitIndicator;
    /** When set, the ghost ball glow stays hidden. */
    protected boolean hideShadowBall;

    /** While set the subclass drives the guide; once cleared this class shows the active guide. */
    protected boolean guideEnabled = true;

    private final Actor[] lights = new Actor[9];
    private final Actor[] extendLights = new Actor[9];
    private final Actor[] arrows = new Actor[9];
    /** Colour index (0 to 8) of the light and arrow on show. */
    private int style;
    private boolean guideShown;

    private final Vector2 from = new Vector2();
    private final Vector2 to = new Vector2();
    private final Vector2 dir = new Vector2();
    private final Vector2 side = new Vector2();
    private final Vector2 lineStart = new Vector2();
    private final Vector2 lineEnd = new Vector2();

    public AimGuide(LevelController controller) {
        this.controller = controller;
        this.aimState = controller;
        setTouchable(Touchable.disabled);

        // Adding the shared root detaches it from a guide of an earlier level.
        guideRoot = GameState.instance.midLayer.layer;
        guideRoot.setPosition(0, 0);
        guideRoot.setTouchable(Touchable.disabled);
        addActor(guideRoot);

        ballMarker = guideRoot.findActor("arrow_move");
        ballMarker.setVisible(false);

        defaultHint = currentHint = guideRoot.findActor("target_line");
        defaultHintAlt = currentHintAlt = guideRoot.findActor("target_ball");
        activeHint = guideRoot.findActor("target_extendLine");
        activeHintAlt = guideRoot.findActor("target_extendBall");
        blockedHint = guideRoot.findActor("target_line_red");
        blockedHintAlt = guideRoot.findActor("target_ball_red");
        blockedActiveHint = guideRoot.findActor("target_extendLine_red");
        blockedActiveHintAlt = guideRoot.findActor("target_extendBall_red");

        dashedLine = guideRoot.findActor("extendHitLine");
        guideLine = guideRoot.findActor("targetLine_hl");
        guideLineAlt = guideRoot.findActor("extendLine_hl");
        ghostBall = shadowBall = guideRoot.findActor("targetBall_hl");
        shadowBallAlt = guideRoot.findActor("extendBall_hl");
        for (int i = 0; i < 9; i++) {
            lights[i] = guideRoot.findActor("target_light" + i);
            extendLights[i] = guideRoot.findActor("target_extendLight" + i);
            arrows[i] = guideRoot.findActor("arrow" + i);
            arrows[i].setOrigin(Align.center);
            // The highlighted lights are not used by the guide.
            guideRoot.findActor("targetLight" + i + "_hl").setVisible(false);
            guideRoot.findActor("extendLight" + i + "_hl").setVisible(false);
        }
        guideRoot.findActor("extendLineMax_hl").setVisible(false);
        // The hands belong to the tutorial.
        guideRoot.findActor("handa1").setVisible(false);
        guideRoot.findActor("handa2").setVisible(false);
        guideRoot.findActor("handb1").setVisible(false);
        guideRoot.findActor("handb2").setVisible(false);
        guideRoot.findActor("handc1").setVisible(false);
        guideRoot.findActor("handc2").setVisible(false);
        targetMarker = arrows[0];

        // The predicted balls and the hit ring reuse the ghost ball pictures.
        predictBall = pulsingCopy(activeHintAlt);
        directionBall = pulsingCopy(activeHintAlt);
        hitIndicator = pulsingCopy(defaultHintAlt);

        resetGuide();
    }

    private Actor pulsingCopy(Actor ball) {
        Image copy = new Image(((Image) ball).getDrawable());
        copy.setSize(ball.getWidth(), ball.getHeight());
        copy.setOrigin(Align.center);
        copy.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.4f, 0.5f), Actions.alpha(1f, 0.5f))));
        guideRoot.addActor(copy);
        return copy;
    }

    /**
     * Shows or hides the guide; style (0 to 8, the aimed ball's colour) picks the light and arrow.
     */
    public void showGuide(boolean show, int style) {
        guideShown = show;
        this.style = style;
        refreshArrows();
    }

    public void showArrows(boolean show, int style) {
        showGuide(show, style);
    }

    /**
     * Switches between the default and the active (extended) hint pair.
     */
    public void setGuideActive(boolean active) {
        activeStyle = active;
        useHints(active ? activeHint : defaultHint, active ? activeHintAlt : defaultHintAlt);
    }

    /**
     * Shows the red hint pair of the current style when blocked, else the plain one.
     */
    public void applyBlockedStyle(boolean blocked) {
        if (blocked) {
            useHints(activeStyle ? blockedActiveHint : blockedHint, activeStyle ? blockedActiveHintAlt : blockedHintAlt);
        } else {
            useHints(activeStyle ? activeHint : defaultHint, activeStyle ? activeHintAlt : defaultHintAlt);
        }
    }

    private void useHints(Actor hint, Actor hintAlt) {
        currentHint.setVisible(false);
        currentHintAlt.setVisible(false);
        currentHint = hint;
        currentHintAlt = hintAlt;
        refreshArrows();
    }

    /**
     * Hides the whole guide and forgets the shown state.
     */
    public void resetGuide() {
        guideShown = false;
        style = 0;
        defaultHint.setVisible(false);
        defaultHintAlt.setVisible(false);
        activeHint.setVisible(false);
        activeHintAlt.setVisible(false);
        blockedHint.setVisible(false);
        blockedHintAlt.setVisible(false);
        blockedActiveHint.setVisible(false);
        blockedActiveHintAlt.setVisible(false);
        refreshArrows();
    }

    /**
     * Applies the shown state to every guide actor: only the current hint pair, the light and
     * arrow of the current colour, and the parts of the current style are visible.
     */
    public void refreshArrows() {
        boolean show = guideShown;
        boolean hitsBall = GameState.instance.isCollided;
        currentHint.setVisible(show);
        currentHintAlt.setVisible(show);
        guideLine.setVisible(show && !activeStyle);
        guideLineAlt.setVisible(show && activeStyle);
        ghostBall.setVisible(show && !activeStyle && !hideShadowBall);
        shadowBallAlt.setVisible(show && activeStyle && !hideShadowBall);
        for (int i = 0; i < 9; i++) {
            lights[i].setVisible(show && hitsBall && !activeStyle && i == style);
            extendLights[i].setVisible(show && hitsBall && activeStyle && i == style);
            arrows[i].setVisible(show && hitsBall && i == style);
        }
        targetMarker = arrows[style];
        hitIndicator.setVisible(show && hitsBall);
        predictBall.setVisible(show && hitsBall && activeStyle);
        directionBall.setVisible(show && activeStyle);
        dashedLine.setVisible(show && activeStyle);
    }

    /**
     * The aim line from the cue ball to the ghost ball, inset by a ball radius at both ends.
     */
    public void updateAimLine(Vector2 cueBall, Vector2 ghost) {
        dir.set(ghost).sub(cueBall);
        if (dir.len() <= BALL_RADIUS * 2) {
            currentHint.setVisible(false);
            guideLine.setVisible(false);
            guideLineAlt.setVisible(false);
            return;
        }
        dir.setLength(BALL_RADIUS);
        from.set(cueBall).add(dir);
        to.set(ghost).sub(dir);
        // Drawn from the ghost ball back to the cue ball, as the tutorial draws it.
        placeLine(currentHint, to, from);
        placeLine(guideLine, to, from);
        placeLine(guideLineAlt, to, from);
    }

    /**
     * The ghost ball and its glow, centred on the point where the cue ball first touches something.
     */
    public void updateGhostBall(Vector2 ghost) {
        toLocal(ghost, from);
        currentHintAlt.setPosition(from.x, from.y, Align.center);
        ghostBall.setPosition(from.x, from.y, Align.center);
        shadowBallAlt.setPosition(from.x, from.y, Align.center);
    }

    public void updateReflectionLine(Vector2 ghost) {
        updateGhostBall(ghost);
    }

    /**
     * The coloured path of the hit ball, from its centre (two radii past the ghost ball) towards
     * offset, with the arrow on the ball; the default style shows only its start.
     */
    public void updateTargetLine(Vector2 cueBall, Vector2 ghost, Vector2 end) {
        if (!GameState.instance.isCollided) return;
        dir.set(end).sub(ghost);
        Actor light = activeStyle ? extendLights[style] : lights[style];
        if (dir.len() <= BALL_RADIUS * 2) {
            light.setVisible(false);
            return;
        }
        dir.setLength(BALL_RADIUS * 2);
        toLocal(from.set(ghost).add(dir), from);
        toLocal(end, to);
        if (!activeStyle && from.dst(to) > SHORT_LIGHT) {
            to.sub(from).setLength(SHORT_LIGHT).add(from);
        }
        // The bright end of a light is its right edge, which sits on the ball (as in the tutorial).
        placeLocalLine(light, to, from);
        targetMarker.setRotation(to.sub(from).angleDeg());
        targetMarker.setPosition(from.x, from.y, Align.center);
    }

    public void updateShadowBall(Vector2 cueBall, Vector2 ghost, Vector2 end) {
        updateTargetLine(cueBall, ghost, end);
    }

    /**
     * The ring on the ball that will be hit, and the predicted ball where its path ends.
     */
    public void updateCueLine(Vector2 ghost, Vector2 end) {
        if (!GameState.instance.isCollided) return;
        dir.set(end).sub(ghost).setLength(BALL_RADIUS * 2);
        toLocal(from.set(ghost).add(dir), from);
        hitIndicator.setPosition(from.x, from.y, Align.center);
        toLocal(end, to);
        predictBall.setPosition(to.x, to.y, Align.center);
    }

    public void updateOffsetLine(Vector2 ghost, Vector2 end) {
        updateCueLine(ghost, end);
    }

    /**
     * The cue ball's path after the contact: along the tangent when it hits a ball (its direction
     * minus the part along the hit ball's path), else towards impulse, which the physics traced to
     * the next cushion; its length is the distance to impulse.
     */
    public void updateReboundLine(Vector2 cueBall, Vector2 ghost, Vector2 end) {
        Vector2 impulse = GameState.instance.impulse;
        float length = impulse.dst(ghost);
        if (GameState.instance.isCollided && !end.epsilonEquals(ghost)) {
            dir.set(ghost).sub(cueBall);
            side.set(end).sub(ghost).nor();
            side.scl(dir.dot(side));
            dir.sub(side);
        } else {
            dir.set(impulse).sub(ghost);
        }
        if (length <= BALL_RADIUS || dir.isZero()) {
            dashedLine.setVisible(false);
            directionBall.setVisible(false);
            return;
        }
        dir.setLength(length);
        to.set(ghost).add(dir);
        placeLine(dashedLine, ghost, to);
        toLocal(to, to);
        directionBall.setPosition(to.x, to.y, Align.center);
    }

    public void updateDirectionBall(Vector2 cueBall, Vector2 ghost, Vector2 end) {
        updateReboundLine(cueBall, ghost, end);
    }

    /** Places a line actor between two table points. */
    private void placeLine(Actor line, Vector2 start, Vector2 end) {
        placeLocalLine(line, toLocal(start, lineStart), toLocal(end, lineEnd));
    }

    /** Places a line actor between two points of this group, rotated about its centre. */
    private void placeLocalLine(Actor line, Vector2 a, Vector2 b) {
        line.setWidth(a.dst(b));
        line.setOrigin(Align.center);
        line.setPosition((a.x + b.x) / 2, (a.y + b.y) / 2, Align.center);
        line.setRotation(side.set(b).sub(a).angleDeg());
    }

    /**
     * A table point (ball view coordinates) in this group's coordinates, the way the subclasses
     * place ballMarker.
     */
    protected Vector2 toLocal(Vector2 tablePoint, Vector2 out) {
        out.set(tablePoint);
        controller.world.getSystem(BallViewSystem.class).stage.localToStageCoordinates(out);
        stageToLocalCoordinates(out);
        return out;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (controller.isLocked() || guideEnabled) return;
        // After the bonus the guide stays in the active style.
        if (!activeStyle) setGuideActive(true);
        GameState gs = GameState.instance;
        if ((gs.phase == GameState.Phase.IDLE || (gs.phase == GameState.Phase.DEAD && gs.pocketedBalls.size > 0))
                && (!gs.isRecorded || gs.isSpinUsed)) {
            int count = gs.aimedBallNumber;
            if (count >= 9) count -= 8;
            showGuide(true, count);
            updateAimLine(gs.normal, gs.reflection);
            updateGhostBall(gs.reflection);
            updateTargetLine(gs.normal, gs.reflection, gs.offset);
            updateCueLine(gs.reflection, gs.offset);
            updateReboundLine(gs.normal, gs.reflection, gs.offset);
        } else {
            showGuide(false, 0);
        }
    }
}
