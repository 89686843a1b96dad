/*
 * Builds an overlay group of the pool game's transient feedback effects: combo counter, rating
 * text, score icons flying to a target, hit sparks, pocket icons and ball-choice bursts. The
 * constructor queues the UI layout, particle and Spine assets, blocks until they finish loading,
 * then finds named actors in the layout and pairs several of them with additive-blend glow copies.
 * Each frame, act reads one-shot flags on GameState.instance, clears each flag it handles, and
 * calls the matching effect method. Assets and actors for the richer effects exist only when
 * ScreenConfig.qualityLevel is above 1, and each method that uses them repeats that check. dispose
 * unloads the set the constructor loaded, chosen by the same quality test.
 */
package aim;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.action.BezierInterpolation;
import com.garrevio.action.LabelActions;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.club.pool.component.PoolHole;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.garrevio.utils.spine.SkeletonGroup;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.ProgressStats;
import app.game2.SoundPaths;
import app.pool.view.GameState;
import app.pool.view.LevelController;
import app.pool.view.ShotController;
import app.effect.GameEffectLayer;
import game.scene.BallEffectLayer;
import audio.AudioManager;
import display.ScreenMetrics;
import display.SpineContext;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import app.effect.EffectActor;

import static com.badlogic.gdx.graphics.GL20.GL_ONE;
import static com.badlogic.gdx.graphics.GL20.GL_SRC_ALPHA;

/**
 * 播放动画中需要播放的重要表现效果
 */
public abstract class HitEffectGroup extends Group implements Disposable {

    /** 累计游戏进行时间（秒） */
    protected float elapsed;

    /** 彩球图集路径 */
    public final String ballSkeletonPath = "spine3/caiqiu.skel";
    /** UI布局路径 */
    protected final String uiLayerPath = "ccs/game/gameUpLayer.json";

    /** 体力值图集路径 */
    protected final String energySkeletonPath = "spineanimation/tili.skel";
    /** 道具图集路径 */
    protected final String propSkeletonPath = "spine3/csdaoju.skel";
    /** 体力命中效果图集路径 */
    protected final String energyHitSkeletonPath = "spine2/tili_hit.skel";
    /** 连击效果图集路径 */
    protected final String hitChainSkeletonPath = "spine2/hitlianji.skel";
    /** 命中效果图集路径 */
    protected final String fkSkeletonPath = "spine2/csfk.skel";
    /** 骨骼图集路径 */
    protected final String djxsSkeletonPath = "spine3/csdjxs.skel";

    /** 选择效果JSON路径 */
    protected final String choiceJsonPath = "spine5/choice.json";
    /** 文本动画JSON路径 */
    protected final String textJsonPath = "spineanimation/text.json";

    /** 是否拥有资源管理权 */
    protected boolean ownsAssets = true;

    /** 拖尾粒子效果路径 */
    protected String sdEffectPath = "effect/sd_tw";
    /** 粒子效果路径 */
    protected String twEffectPath = "effect2/cstw";
    /** 爆炸粒子效果路径 */
    protected String baoEffectPath = "effect/bao";
    /** 粒子效果路径 */
    protected String tyEffectPath = "effect4/ty";

    /** 关卡控制器，管理游戏逻辑 */
    protected LevelController levelController;
    /** 是否已释放资源 */
    protected boolean disposed;

    /** 连击数字标签 */
    protected Label comboNumberLabel;
    /** 连击数字发光标签 */
    protected Label comboNumberGlowLabel;
    /** 连击"hits"图片 */
    protected Image comboHitsImage;
    /** 连击"hits"发光图片 */
    protected Image comboHitsGlowImage;
    /** 命中链效果 SK */
    protected SkeletonActor2 hitChainActor;
    /** 命中链组 */
    protected Group hitChainGroup;

    /** 通关文本图片 */
    protected Image clearanceImage;
    /** 过关文本图片 */
    protected Image completionImage;
    /** 通关文本发光图片 */
    protected Image clearanceGlowImage;

    /** 卓越图片 */
    protected Image excellentImage;
    /** 卓越发光图片 */
    protected Image excellentGlowImage;
    /** 完美图片 */
    protected Image perfectImage;
    /** 完美发光图片 */
    protected Image perfectGlowImage;
    /** 难以置信图片 */
    protected Image unbelieveImage;
    /** 难以置信发光图片 */
    protected Image unbelieveGlowImage;

    /** 阴影角色 */
    protected Actor shadowActor;
    /** 头骨角色 */
    protected Actor skullActor;
    /** 效果角色 */
    protected EffectActor effectActor;

    /** 文本骨骼角色 */
    protected SkeletonActor2 textSkeletonActor;
    /** 骨骼数据 */
    public SkeletonData tiliSkeletonData;

    /** 
     * 是否初次进入该关卡
     */
    protected boolean firstEntry;

    /**
     * 按游戏模式创建对应的效果层
     */
    public static HitEffectGroup create(final LevelController controller) {
        // GENERAL mode gets a TableScene and SCORE mode a GameEffectLayer; any other mode,
        // including an unset one, falls through to BallEffectLayer. Each call constructs a new
        // group, and each construction queues the asset loads again.
        if (GameState.instance.mode == GameState.Mode.GENERAL) {
            return new TableScene(controller);
        } else if (GameState.instance.mode == GameState.Mode.SCORE) {
            return new GameEffectLayer(controller);
        }
        return new BallEffectLayer(controller);
    }

    /**
     * Order matters in the constructor: every asset is queued first, finishLoading blocks until
     * all are ready, and only then are the typed get calls and actor lookups made.
     */
    public HitEffectGroup(final LevelController controller) {
        this.levelController = controller;
        this.disposed = false;
        GameAssets.getPrimaryManager().load(uiLayerPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        GameAssets.getPrimaryManager().load(twEffectPath, ParticleEffect.class);

        // Above quality level 1 the skeleton and particle assets for the richer effects are queued
        // as well. At level 1 or below, hitChainActor, hitChainGroup, effectActor,
        // textSkeletonActor and tiliSkeletonData are never created and stay null.
        if (ScreenConfig.qualityLevel > 1) {
            GameAssets.getPrimaryManager().load(textJsonPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(energySkeletonPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(sdEffectPath, ParticleEffect.class);
            GameAssets.getPrimaryManager().load(baoEffectPath, ParticleEffect.class);
            GameAssets.getPrimaryManager().load(propSkeletonPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(energyHitSkeletonPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(hitChainSkeletonPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(fkSkeletonPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(ballSkeletonPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(djxsSkeletonPath, SkeletonData.class);
        }

        // The choice skeleton and the ty particle are queued at every quality level, because
        // playChoiceEffect uses the choice skeleton without any quality check.
        GameAssets.getPrimaryManager().load(choiceJsonPath, SkeletonData.class);
        GameAssets.getPrimaryManager().load(tyEffectPath, ParticleEffect.class);
        // Synchronous load: without it the get calls below would look up assets that are still
        // only queued.
        GameAssets.getPrimaryManager().finishLoading();

        // The layout group is added to this group before any lookup, because this.findActor
        // searches this group's descendants by name.
        final Group uiGroup = ((ManagerUIEditor) GameAssets.getPrimaryManager().get(uiLayerPath)).createGroup();
        this.addActor(uiGroup);
        // Touchable.disabled stops the combo container and everything inside it from receiving
        // touch events.
        this.<Actor>findActor("combo_text_group").setTouchable(Touchable.disabled);

        /*------------连击数字及其发光副本------------*/
        this.comboNumberLabel = findActor("combo_show_text_number");
        // Alpha 0 keeps the number hidden until showCombo makes it opaque. The other base texts
        // found below start hidden the same way.
        this.comboNumberLabel.setColor(1, 1, 1, 0);
        this.comboNumberLabel.setTouchable(Touchable.disabled);
        this.comboNumberLabel.setOrigin(Align.center);
        this.comboNumberLabel.setAlignment(Align.center);
        // The glow copy shares the label's style and later gets the same text. Its draw switches
        // the batch to additive blending (source alpha, one), so its pixels brighten whatever lies
        // beneath, then restores the previous blend pair.
        this.comboNumberGlowLabel = new Label("1", comboNumberLabel.getStyle()) {

            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // The current blend pair is saved before drawing and restored afterwards. Without
                // the restore, every actor drawn later in the same batch would also draw
                // additively.
                final int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
                batch.setBlendFunction(GL_SRC_ALPHA, GL_ONE);
                super.draw(batch, parentAlpha);
                batch.setBlendFunction(src, dst);
            }
        };
        this.comboNumberGlowLabel.setColor(1, 1, 1, 0);
        this.comboNumberGlowLabel.setTouchable(Touchable.disabled);
        this.comboNumberGlowLabel.setAlignment(Align.center);
        this.comboNumberGlowLabel.setOrigin(Align.center);
        // Size and position are copied from the base label so the two overlap exactly. The glow is
        // added to the same parent, so both coordinates are in the same space.
        this.comboNumberGlowLabel.setSize(this.comboNumberLabel.getWidth(), this.comboNumberLabel.getHeight());
        this.comboNumberGlowLabel.setPosition(this.comboNumberLabel.getX(), this.comboNumberLabel.getY());
        Group parent = (Group) this.comboNumberLabel.getParent();
        // Inserting right after the base label in the child order makes the glow draw on top of
        // it.
        parent.addActorAfter(this.comboNumberLabel, this.comboNumberGlowLabel);

        /*------------连击"hits"图片及其发光副本-------------*/
        this.comboHitsImage = findActor("combo_show_text_hits");
        this.comboHitsImage.setColor(1, 1, 1, 0);
        this.comboHitsImage.setOrigin(Align.center);
        this.comboHitsImage.setTouchable(Touchable.disabled);
        // The hits glow reuses the base image's drawable and draws with the same save, additive
        // draw and restore pattern as the number glow.
        this.comboHitsGlowImage = new Image(this.comboHitsImage.getDrawable()) {

            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                final int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
                batch.setBlendFunction(GL_SRC_ALPHA, GL_ONE);
                super.draw(batch, parentAlpha);
                batch.setBlendFunction(src, dst);
            }
        };
        this.comboHitsGlowImage.setColor(1, 1, 1, 0);
        this.comboHitsGlowImage.setOrigin(Align.center);
        this.comboHitsGlowImage.setTouchable(Touchable.disabled);
        this.comboHitsGlowImage.setSize(this.comboHitsImage.getWidth(), this.comboHitsImage.getHeight());
        this.comboHitsGlowImage.setPosition(this.comboHitsImage.getX(), this.comboHitsImage.getY());
        parent = (Group) this.comboHitsImage.getParent();
        parent.addActorAfter(this.comboHitsImage, this.comboHitsGlowImage);

        // The hit-chain Spine actor exists only at quality above 1. showCombo plays it under the
        // same check.
        if (ScreenConfig.qualityLevel > 1) {
            /*------------连击效果-------------*/
            hitChainActor = new SkeletonActor2(SpineContext.getContext(), (SkeletonData) GameAssets.getPrimaryManager().get(hitChainSkeletonPath));
            hitChainGroup = new Group();
            hitChainGroup.addActor(hitChainActor);
            // The chain is centred on the hits image's centre, shifted 20 units to the left.
            hitChainGroup.setPosition(this.comboHitsImage.getX(Align.center) - 20, this.comboHitsImage.getY(Align.center));
            // When the one-shot track named "animation" completes, the chain group hides itself.
            // showCombo makes it visible again and restarts the track.
            hitChainActor.state.addListener(new AnimationState.AnimationStateAdapter() {

                /**
                 * 动画播放完毕后隐藏
                 */
                @Override
                public void complete(final AnimationState.TrackEntry entry) {
                    if (entry.getAnimation().getName().equals("animation")) {
                        hitChainGroup.setVisible(false);
                    }
                }
            });
            // The group starts hidden so nothing shows before the first combo.
            hitChainGroup.setVisible(false);
            hitChainGroup.setTouchable(Touchable.disabled);
            parent = (Group) this.comboNumberLabel.getParent();
            // Placed directly before the number label in the child order, so the chain draws
            // behind the combo number.
            parent.addActorBefore(this.comboNumberLabel, hitChainGroup);
        }

        /*------------过关文本-------------*/
        this.clearanceImage = findActor("clearance_text");
        // The clearance and completion texts start fully transparent. Only the clearance text gets
        // a glow copy.
        this.clearanceImage.setColor(1, 1, 1, 0);
        this.clearanceImage.setTouchable(Touchable.disabled);
        this.completionImage = findActor("completion_text");
        this.completionImage.setColor(1, 1, 1, 0);
        this.completionImage.setTouchable(Touchable.disabled);
        // The clearance glow uses the same additive draw with blend-state restore as the other
        // glow copies.
        this.clearanceGlowImage = new Image(this.clearanceImage.getDrawable()) {

            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                final int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
                batch.setBlendFunction(GL_SRC_ALPHA, GL_ONE);
                super.draw(batch, parentAlpha);
                batch.setBlendFunction(src, dst);
            }
        };
        this.clearanceGlowImage.setColor(1, 1, 1, 0);
        this.clearanceGlowImage.setOrigin(Align.center);
        this.clearanceGlowImage.setTouchable(Touchable.disabled);
        this.clearanceGlowImage.setSize(this.clearanceImage.getWidth(), this.clearanceImage.getHeight());
        this.clearanceGlowImage.setPosition(this.clearanceImage.getX(), this.clearanceImage.getY());
        parent = (Group) this.clearanceImage.getParent();
        // The clearance glow sits directly above its base image in draw order.
        parent.addActorAfter(this.clearanceImage, this.clearanceGlowImage);

        /*------------卓越文本-------------*/
        this.excellentImage = findActor("excellent_show_text_excellent");
        this.excellentImage.setColor(1, 1, 1, 0);
        this.excellentImage.setTouchable(Touchable.disabled);
        // The excellent, perfect and unbelievable image pairs built here are used only on the
        // quality-1-or-below path of showExcellentText. The higher path uses textSkeletonActor
        // instead.
        this.excellentGlowImage = new Image(this.excellentImage.getDrawable()) {

            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                final int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
                batch.setBlendFunction(GL_SRC_ALPHA, GL_ONE);
                super.draw(batch, parentAlpha);
                batch.setBlendFunction(src, dst);
            }
        };
        this.excellentGlowImage.setColor(1, 1, 1, 0);
        this.excellentGlowImage.setOrigin(Align.center);
        this.excellentGlowImage.setTouchable(Touchable.disabled);
        this.excellentGlowImage.setSize(this.excellentImage.getWidth(), this.excellentImage.getHeight());
        this.excellentGlowImage.setPosition(this.excellentImage.getX(), this.excellentImage.getY());
        parent = (Group) this.excellentImage.getParent();
        // Each rating glow is inserted after its own base image, so each pair stacks
        // glow-over-base within its parent.
        parent.addActorAfter(this.excellentImage, this.excellentGlowImage);

        /*------------完美文本-------------*/
        this.perfectImage = findActor("excellent_show_text_perfect");
        this.perfectImage.setColor(1, 1, 1, 0);
        this.perfectImage.setTouchable(Touchable.disabled);
        this.perfectGlowImage = new Image(this.perfectImage.getDrawable()) {

            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                final int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
                batch.setBlendFunction(GL_SRC_ALPHA, GL_ONE);
                super.draw(batch, parentAlpha);
                batch.setBlendFunction(src, dst);
            }
        };
        this.perfectGlowImage.setColor(1, 1, 1, 0);
        this.perfectGlowImage.setOrigin(Align.center);
        this.perfectGlowImage.setTouchable(Touchable.disabled);
        this.perfectGlowImage.setSize(this.perfectImage.getWidth(), this.perfectImage.getHeight());
        this.perfectGlowImage.setPosition(this.perfectImage.getX(), this.perfectImage.getY());
        parent = (Group) this.perfectImage.getParent();
        parent.addActorAfter(this.perfectImage, this.perfectGlowImage);

        /*------------难以置信文本-------------*/
        this.unbelieveImage = findActor("excellent_show_text_unbelie");
        this.unbelieveImage.setColor(1, 1, 1, 0);
        this.unbelieveImage.setTouchable(Touchable.disabled);
        this.unbelieveGlowImage = new Image(this.unbelieveImage.getDrawable()) {

            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                final int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
                batch.setBlendFunction(GL_SRC_ALPHA, GL_ONE);
                super.draw(batch, parentAlpha);
                batch.setBlendFunction(src, dst);
            }
        };
        this.unbelieveGlowImage.setColor(1, 1, 1, 0);
        this.unbelieveGlowImage.setOrigin(Align.center);
        this.unbelieveGlowImage.setTouchable(Touchable.disabled);
        this.unbelieveGlowImage.setSize(this.unbelieveImage.getWidth(), this.unbelieveImage.getHeight());
        this.unbelieveGlowImage.setPosition(this.unbelieveImage.getX(), this.unbelieveImage.getY());
        parent = (Group) this.unbelieveImage.getParent();
        parent.addActorAfter(this.unbelieveImage, this.unbelieveGlowImage);

        /*------------背景阴影与头骨-------------*/
        this.shadowActor = uiGroup.findActor("shadow");
        // The shadow is stretched 20 units wider than the screen and centred on x = 360. For
        // example, a screen width of 720 gives a width of 740, spanning x = -10 to 730.
        this.shadowActor.setWidth(ScreenMetrics.getInstance().getScreenWidth() + 20);
        this.shadowActor.setX(360, Align.center);
        this.shadowActor.setOrigin(Align.center);
        this.skullActor = uiGroup.findActor("skull");
        // The shadow and skull start hidden, and no method in this class makes them visible.
        this.shadowActor.setVisible(false);
        this.skullActor.setVisible(false);

        if (ScreenConfig.qualityLevel > 1) {
            /*------------评价文本粒子背景-------------*/
            effectActor = new EffectActor((ParticleEffect) GameAssets.getPrimaryManager().get(baoEffectPath), false);
            effectActor.setTouchable(Touchable.disabled);
            effectActor.setVisible(false);
            // The burst and the text skeleton share the point (320, 685). The burst is added
            // first, so it draws beneath the text.
            effectActor.setPosition(320, 685);
            this.addActor(effectActor);

            /*------------评价文本动画-------------*/
            textSkeletonActor = new SkeletonActor2(SpineContext.getContext(), (SkeletonData) GameAssets.getPrimaryManager().get(textJsonPath));
            textSkeletonActor.setPosition(320, 685);
            textSkeletonActor.setTouchable(Touchable.disabled);
            // Scaling the root bone enlarges the whole rating-text skeleton by 1.2.
            textSkeletonActor.skeleton.getRootBone().setScale(1.2f);
            this.addActor(textSkeletonActor);
            // This public field is assigned only on this path, so at quality level 1 or below it
            // stays null.
            tiliSkeletonData = (SkeletonData) GameAssets.getPrimaryManager().get(energySkeletonPath);
        }

        // Without a PoolGame instance, firstEntry keeps its default of false.
        if (PoolGame.getInstance() == null) {
            return;
        }
        // levelIndex is read only after the null check above, so PoolGame.getInstance() is
        // non-null here.
        final int levelIndex = PoolGame.getInstance().levelIndex;
        // levelIndex must be a valid index into firstEnterByLevel. An entry of 0 sets firstEntry to
        // true.
        final int firstEnterByLevel = ProgressStats.instance.firstEnterByLevel[levelIndex];
        // 初次闯关
        if (firstEnterByLevel == 0) {
            // Returning here skips the false assignment below. Any non-zero entry leaves
            // firstEntry false.
            firstEntry = true;
            return;
        }
        // 已经闯关过
        firstEntry = false;
    }

    /**
     * 显示图标弹出并飞向目标球袋的效果
     */
    protected void showPocketEffect() {
        // The pocket icon copies the drawable of the mid-layer hand image. It starts centred at
        // (300, 760).
        final Image icon = new Image(GameState.instance.midLayer.handImage.getDrawable());
        icon.setPosition(300, 760, Align.center);
        if (ScreenConfig.qualityLevel > 1) {
            // Each call gets its own copy of the sd particle effect. Every frame the trail follows
            // the icon's centre, and it removes itself on the first frame after the icon has been
            // hidden.
            this.addActor(new EffectActor(new ParticleEffect((ParticleEffect) GameAssets.getPrimaryManager().get(sdEffectPath))) {

                @Override
                public void act(final float delta) {
                    super.act(delta);
                    this.setPosition(icon.getX(Align.center), icon.getY(Align.center));
                    if (icon.isVisible()) {
                        return;
                    }
                    this.remove();
                }
            });
        }
        // The icon is added after the trail, so it draws over its own particles.
        this.addActor(icon);
        icon.setOrigin(Align.center);
        // The icon starts at one tenth of its size and grows in the first step of the sequence
        // below.
        icon.setScale(0.1f, 0.1f);
        // The target is the edge point of ShotController's target hole. It is mapped from the
        // space of LevelController.instance.table.stage to stage coordinates, then into this
        // group's local space, so that moveToAligned lands the icon on the hole.
        final ShotController shotController = LevelController.instance.world.getSystem(ShotController.class);
        final PoolHole hole = shotController.targetHole.getComponent(PoolHole.class);
        final Vector2 vec = new Vector2().set(hole.edgeX, hole.edgeY);
        LevelController.instance.table.stage.localToStageCoordinates(vec);
        this.stageToLocalCoordinates(vec);
        // Timeline: 0.3 s pop from scale 0.1 to 1 with swingOut while drifting up to 100 units on
        // each axis, a 0.2 s pause, then a 1 s flight to the hole. After that the icon is hidden,
        // pocketIconArrived is set, and the icon is removed, about 1.5 s in total.
        icon.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut),
                        Actions.moveBy(MathUtils.random(-100f, 100f), MathUtils.random(-100f, 100f), 0.3f, Interpolation.pow2Out)
                ),
                Actions.delay(0.2f),
                Actions.moveToAligned(vec.x, vec.y, Align.center, 1),
                Actions.visible(false),
                Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        GameState.instance.pocketIconArrived = true;
                    }
                }),
                Actions.removeActor()));
    }

    /**
     * 显示得分图标依次飞向目标位置的动画，并在到达后累加计数
     */
    public void showScorePopups(final Array<Vector2> points) {
        // The vectors are converted in place, so the caller's array, here
        // GameState.instance.pathPoints from act, is rewritten into this group's local space.
        // Passing the same vectors twice would convert them twice.
        for (final Vector2 p : points) {
            this.stageToLocalCoordinates(p);
        }

        for (int i = 0; i < points.size; i++) {
            final Vector2 p = points.get(i);
            ParticleEffect trailEffect = null;
            // The trail copy is made only at quality above 1. The null check when it is attached
            // keeps the low-quality path free of trails.
            if (ScreenConfig.qualityLevel > 1) {
                trailEffect = new ParticleEffect((ParticleEffect) GameAssets.getPrimaryManager().get(sdEffectPath));
            }

            if (ScreenConfig.qualityLevel > 1) {
                // At quality above 1, each point also gets an energy-hit Spine burst. The burst
                // removes its own group when its track named "animation" completes.
                final SkeletonActor2 actor = new SkeletonActor2(SpineContext.getContext(), (SkeletonData) GameAssets.getPrimaryManager().get(energyHitSkeletonPath));
                final Group actorGroup = new Group();
                actorGroup.addActor(actor);
                actorGroup.setPosition(p.x, p.y);
                actor.state.addListener(new AnimationState.AnimationStateAdapter() {

                    @Override
                    public void complete(final AnimationState.TrackEntry entry) {
                        if (entry.getAnimation().getName().equals("animation")) {
                            actorGroup.remove();
                        }
                    }
                });
                actor.state.setAnimation(0, "animation", false);
                actorGroup.setScale(1.0f);
                this.addActor(actorGroup);
            }

            // Each point spawns its own icon using the mid-layer life image's drawable, centred on
            // that point.
            final Image icon = new Image(GameState.instance.midLayer.lifeImage.getDrawable());
            icon.setPosition(p.x, p.y, Align.center);
            if (ScreenConfig.qualityLevel > 1 && trailEffect != null) {
                // The trail follows its icon's centre each frame and removes itself once the icon
                // has been hidden at the end of its flight.
                this.addActor(new EffectActor(false, trailEffect) {

                    @Override
                    public void act(final float delta) {
                        super.act(delta);
                        this.setPosition(icon.getX(Align.center), icon.getY(Align.center));
                        if (icon.isVisible()) {
                            return;
                        }
                        this.remove();
                    }
                });
            }
            this.addActor(icon);
            // The destination is the point (GameState.instance.elapsed, GameState.instance.power).
            // The distance to it sets the flight time.
            final float distance = p.dst(GameState.instance.elapsed, GameState.instance.power);
            // Duration is distance / 750 plus 0.1 s per index, so the icons arrive staggered. For
            // example, a distance of 375 at index 2 gives 0.5 + 0.2 = 0.7 s. On arrival each icon
            // is hidden, sets isSpeedUp, and raises shotCount by one, so n points add n, then
            // removes itself.
            icon.addAction(Actions.sequence(
                    Actions.moveToAligned(GameState.instance.elapsed, GameState.instance.power, Align.center, distance / 750 + i * 0.1f),
                    Actions.visible(false),
                    Actions.run(new Runnable() {

                        @Override
                        public void run() {
                            GameState.instance.isSpeedUp = true;
                            GameState.instance.setShotCount(GameState.instance.shotCount + 1);
                        }
                    }),
                    Actions.removeActor()));
        }
    }

    /**
     * 显示命中区域的闪光效果
     */
    public void showHitSpark(final Vector2 vec) {
        // The position is converted in place, so act's GameState.instance.cuePosition is rewritten
        // into local space. At quality level 1 or below this conversion is the only effect.
        this.stageToLocalCoordinates(vec);
        if (ScreenConfig.qualityLevel > 1) {
            // The fk Spine spark is centred on the converted point, drawn at 0.625 scale, and
            // removes itself when its track named "animation" completes.
            final SkeletonActor2 actor = new SkeletonActor2(SpineContext.getContext(), (SkeletonData) GameAssets.getPrimaryManager().get(fkSkeletonPath));
            final Group actorGroup = new Group();
            actorGroup.addActor(actor);
            actorGroup.setPosition(vec.x, vec.y);
            actor.state.addListener(new AnimationState.AnimationStateAdapter() {

                @Override
                public void complete(final AnimationState.TrackEntry entry) {
                    if (entry.getAnimation().getName().equals("animation")) {
                        actorGroup.remove();
                    }
                }
            });
            actor.state.setAnimation(0, "animation", false);
            actorGroup.setScale(0.625f);
            this.addActor(actorGroup);
        }
    }

    /**
     * 播放球的选中动效
     */
    protected void playChoiceEffect(final Vector2 vec) {
        // act calls this with GameState.instance.tappedBallPosition itself, so this in-place conversion is
        // what puts the group position below into local coordinates.
        this.stageToLocalCoordinates(vec);
        // The choice burst is drawn at 0.475 scale and removes itself when its track named
        // "animation" completes.
        final SkeletonGroup group = new SkeletonGroup(SpineContext.getContext(), (SkeletonData) GameAssets.getPrimaryManager().get(choiceJsonPath));
        group.setPosition(GameState.instance.tappedBallPosition.x, GameState.instance.tappedBallPosition.y);
        group.setScale(0.475f);
        this.addActor(group);
        group.actor2.state.addListener(new AnimationState.AnimationStateAdapter() {

            @Override
            public void complete(final AnimationState.TrackEntry entry) {
                if (entry.getAnimation().getName().equals("animation")) {
                    group.remove();
                }
            }
        });
        group.actor2.state.setAnimation(0, "animation", false);
        // A zero-delta act runs the group's update once, right after the track is set and before
        // the next frame's act.
        group.act(0);
    }

    /**
     * 显示连击效果
     */
    public void showCombo(final int comboCount) {
        // All four combo actors are made opaque, returned to base scale and cleared of actions
        // first. A combo arriving mid-animation therefore restarts from a clean state instead of
        // stacking on the old actions.
        this.comboNumberLabel.setColor(1, 1, 1, 1);
        this.comboNumberLabel.setText(comboCount + "");
        this.comboNumberLabel.setFontScale(0.243f);
        this.comboNumberLabel.clearActions();
        this.comboNumberGlowLabel.setColor(1, 1, 1, 1);
        this.comboNumberGlowLabel.setText(comboCount + "");
        this.comboNumberGlowLabel.setFontScale(0.243f);
        this.comboNumberGlowLabel.clearActions();
        this.comboHitsImage.setColor(1, 1, 1, 1);
        this.comboHitsImage.setScale(1);
        this.comboHitsImage.clearActions();
        this.comboHitsGlowImage.setColor(1, 1, 1, 1);
        this.comboHitsGlowImage.setScale(1);
        this.comboHitsGlowImage.clearActions();
        // The two Bezier curves are shared by every pulse below: an ease-in for the grow step and
        // an ease-out for the return step.
        final BezierInterpolation bezierEaseIn = new BezierInterpolation(0.00f, 0.00f, 0.638f, 1.0f);
        final BezierInterpolation bezierEaseOut = new BezierInterpolation(0.25f, 0.00f, 0.75f, 1.0f);
        // The number grows to 1.197 in 0.1333 s and returns to 1 in 0.2 s. A parallel sequence
        // holds it opaque for that same 0.3333 s, then fades it over 0.5 s, so it is gone about
        // 0.833 s after the call.
        this.comboNumberLabel.addAction(Actions.sequence(
                LabelActions.scaleTo(1.197f, 1.197f, 0.1333f, bezierEaseIn),
                LabelActions.scaleTo(1f, 1f, 0.2f, bezierEaseOut)));
        this.comboNumberLabel.addAction(Actions.sequence(
                Actions.delay(0.1333f),
                Actions.delay(0.2f),
                Actions.alpha(0f, 0.5f, Interpolation.fade)));
        this.comboNumberGlowLabel.addAction(Actions.sequence(
                LabelActions.scaleTo(1.197f, 1.197f, 0.1333f, bezierEaseIn),
                LabelActions.scaleTo(1f, 1f, 0.2f, bezierEaseOut)));
        // The number glow starts at alpha 1, holds there through the grow step, then fades to 0 in
        // 0.2 s. It is therefore invisible by 0.3333 s, when the base number begins its fade.
        this.comboNumberGlowLabel.addAction(Actions.sequence(
                Actions.alpha(1f, 0.1333f, bezierEaseIn),
                Actions.alpha(0f, 0.2f, bezierEaseOut)));

        // The hits image pulses only to 1.099 while its glow pulses to 1.197, so the glow spreads
        // past the image's edges at the peak.
        this.comboHitsImage.addAction(Actions.sequence(
                Actions.scaleTo(1.099f, 1.099f, 0.1333f, bezierEaseIn),
                Actions.scaleTo(1f, 1f, 0.2f, bezierEaseOut)));
        this.comboHitsImage.addAction(Actions.sequence(
                Actions.delay(0.1333f),
                Actions.delay(0.2f),
                Actions.alpha(0f, 0.5f, Interpolation.fade)));
        this.comboHitsGlowImage.addAction(Actions.sequence(
                Actions.scaleTo(1.197f, 1.197f, 0.1333f, bezierEaseIn),
                Actions.scaleTo(1f, 1f, 0.2f, bezierEaseOut)));
        // The hits glow drops from 1 to 0.26 during the grow step, then to 0 during the return
        // step.
        this.comboHitsGlowImage.addAction(Actions.sequence(
                Actions.alpha(0.26f, 0.1333f, bezierEaseIn),
                Actions.alpha(0f, 0.2f, bezierEaseOut)));

        // At quality above 1, the hit-chain group is shown and its track restarted. The listener
        // set in the constructor hides it again when the track completes.
        if (ScreenConfig.qualityLevel > 1) {
            this.hitChainGroup.setVisible(true);
            this.hitChainActor.state.setAnimation(0, "animation", false);
        }
    }

    /**
     * 显示评价文本效果<br>
     * 2：卓越<br>3：完美<br>其他：难以置信<br>
     */
    public void showExcellentText(final int rating) {
        // At quality above 1, the particle burst is restarted and the Spine text plays. A rating
        // of 2 picks excellent and 3 picks perfect; any other value, including 0 or a negative
        // number, picks unbelievable. Each choice plays its own sound, plus highlightShow2Sound.
        if (ScreenConfig.qualityLevel > 1) {
            effectActor.setVisible(true);
            effectActor.getEffect().reset();
            effectActor.getEffect().start();
            if (rating == 2) {
                textSkeletonActor.state.setAnimation(0, "excellent", false);
                AudioManager.player.play(SoundPaths.excellentSound);
            } else if (rating == 3) {
                textSkeletonActor.state.setAnimation(0, "perfect", false);
                AudioManager.player.play(SoundPaths.perfectSound);
            } else {
                textSkeletonActor.state.setAnimation(0, "unbelie", false);
                AudioManager.player.play(SoundPaths.unbelievableSound);
            }
            AudioManager.player.play(SoundPaths.highlightShow2Sound);
        } else {
            // At quality level 1 or below, highlightShowSound plays and one base-and-glow image
            // pair is animated instead, chosen by the same rating rule.
            AudioManager.player.play(SoundPaths.highlightShowSound);
            Actor label;
            Actor glowLabel;
            if (rating == 2) {
                label = this.excellentImage;
                glowLabel = this.excellentGlowImage;
            } else if (rating == 3) {
                label = this.perfectImage;
                glowLabel = this.perfectGlowImage;
            } else {
                label = this.unbelieveImage;
                glowLabel = this.unbelieveGlowImage;
            }
            // Both images are reset to opaque at scale 1.2 and cleared of actions, so a repeated
            // rating restarts its animation.
            label.setColor(1, 1, 1, 1);
            label.setScale(1.2f);
            label.clearActions();
            glowLabel.setColor(1, 1, 1, 1);
            glowLabel.setScale(1.2f);
            glowLabel.clearActions();
            final BezierInterpolation bezierEaseIn = new BezierInterpolation(0.00f, 0.00f, 0.638f, 1.0f);
            final BezierInterpolation bezierEaseOut = new BezierInterpolation(0.25f, 0.00f, 0.75f, 1.0f);
            // The base image pulses from 1.2 to 1.299 and back over 0.3333 s, then fades over 0.5
            // s. The glow pulses higher, to 1.397, and drops from alpha 1 to 0.26 to 0 within the
            // same 0.3333 s.
            label.addAction(Actions.sequence(
                    Actions.scaleTo(1.299f, 1.299f, 0.1333f, bezierEaseIn),
                    Actions.scaleTo(1.2f, 1.2f, 0.2f, bezierEaseOut)));
            label.addAction(Actions.sequence(
                    Actions.delay(0.1333f),
                    Actions.delay(0.2f),
                    Actions.alpha(0f, 0.5f, Interpolation.fade)));
            glowLabel.addAction(Actions.sequence(
                    Actions.scaleTo(1.397f, 1.397f, 0.1333f, bezierEaseIn),
                    Actions.scaleTo(1.2f, 1.2f, 0.2f, bezierEaseOut)));
            glowLabel.addAction(Actions.sequence(
                    Actions.alpha(0.26f, 0.1333f, bezierEaseIn),
                    Actions.alpha(0f, 0.2f, bezierEaseOut)));
        }
    }

    /**
     * 以0.2秒为基准时间，更新游戏状态和分数
     */
    @Override
    public void act(final float delta) {
        // super.act runs child actions first. baseTime then advances by deltaTime for each 0.2 s
        // of frame time: a deltaTime of 10 with a 0.05 s frame adds 2.5.
        super.act(delta);
        elapsed += delta;
        GameState.instance.baseTime += GameState.instance.deltaTime * delta / 0.2f;
        // Once baseTime reaches totalTicks it is clamped there and deltaTime is zeroed, so later
        // frames add nothing until deltaTime is set again.
        if (GameState.instance.baseTime >= GameState.instance.totalTicks) {
            GameState.instance.baseTime = GameState.instance.totalTicks;
            GameState.instance.deltaTime = 0;
        }

        // Each flag below is a one-shot event: it is cleared before the effect runs, so one raise
        // gives at most one effect. isMultiPocket shows the rating text for turnIndex only when
        // vibrateEnabled is set; otherwise the event is still consumed.
        if (GameState.instance.isMultiPocket) {
            GameState.instance.isMultiPocket = false;
            if (PoolGameBase.getGame().vibrateEnabled) {
                this.showExcellentText(GameState.instance.turnIndex);
            }
        }

        // isSpinning shows the combo for comboCount and plays comboShowSound only when
        // musicEnabled is set. With it off, the flag is cleared and no combo is shown.
        if (GameState.instance.isSpinning) {
            GameState.instance.isSpinning = false;
            if (PoolGameBase.getGame().musicEnabled) {
                showCombo(GameState.instance.comboCount);
                AudioManager.player.play(SoundPaths.comboShowSound);
            }
        }

        // isInputEnabled also clears isTouching, then flies score icons from pathPoints, which
        // showScorePopups converts in place.
        if (GameState.instance.isInputEnabled) {
            GameState.instance.isInputEnabled = false;
            GameState.instance.isTouching = false;
            showScorePopups(GameState.instance.pathPoints);
        }

        // Several flags can be raised in the same frame. They are then handled in this fixed
        // order: rating, combo, popups, hit spark, pocket, choice.
        if (GameState.instance.isPlaying) {
            GameState.instance.isPlaying = false;
            showHitSpark(GameState.instance.cuePosition);
        }

        // isHole launches one pocket icon toward ShotController's current target hole.
        if (GameState.instance.isHole) {
            GameState.instance.isHole = false;
            showPocketEffect();
        }

        // isAiming passes tappedBallPosition itself, so playChoiceEffect converts that shared
        // vector in place.
        if (GameState.instance.isAiming) {
            GameState.instance.isAiming = false;
            playChoiceEffect(GameState.instance.tappedBallPosition);
        }
    }

    /**
     * 释放资源<br />
     * 如果拥有资源管理权，则卸载UI和效果资源<br />
     */
    @Override
    public void dispose() {
        // Nothing is unloaded when ownsAssets is false or disposed is already set. The unloaded
        // set is chosen by the same qualityLevel test as the constructor, so it matches the loaded
        // set only if qualityLevel has not changed since construction.
        if (ownsAssets && !disposed) {
            GameAssets.getPrimaryManager().unload(uiLayerPath);
            GameAssets.getPrimaryManager().unload(twEffectPath);
            if (ScreenConfig.qualityLevel > 1) {
                GameAssets.getPrimaryManager().unload(textJsonPath);
                GameAssets.getPrimaryManager().unload(energySkeletonPath);
                GameAssets.getPrimaryManager().unload(sdEffectPath);
                GameAssets.getPrimaryManager().unload(baoEffectPath);
                GameAssets.getPrimaryManager().unload(propSkeletonPath);
                GameAssets.getPrimaryManager().unload(energyHitSkeletonPath);
                GameAssets.getPrimaryManager().unload(hitChainSkeletonPath);
                GameAssets.getPrimaryManager().unload(fkSkeletonPath);
                GameAssets.getPrimaryManager().unload(ballSkeletonPath);
                GameAssets.getPrimaryManager().unload(djxsSkeletonPath);
            }

            // The choice skeleton and the ty particle were loaded at every quality level, so they
            // are unloaded outside the quality check.
            GameAssets.getPrimaryManager().unload(choiceJsonPath);
            GameAssets.getPrimaryManager().unload(tyEffectPath);
        }
    }
}
