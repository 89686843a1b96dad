/*
 * Draws the cue stick behind the cue ball and plays the spark and skeleton effect. The constructor
 * blocks until assets load, builds the stick, then attaches two per-frame actions: one places,
 * rotates and fades the stick from GameState, the other rebuilds it on a skin change and drives
 * the effect chain. The chain runs on flags: GameState.sparkBurstPending starts spawnSparks, the
 * last spark's sequence sets pendingSpineAnimation, the next frame plays the animation, and its
 * completion sets GameState.isBonusBall. At quality level 1 or below, neither asset is loaded and
 * spawnSparks sets isBonusBall at once.
 */
package aim;

import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.CueCatalog;
import app.game2.StickDataEntry;
import app.game2.StickDataTable;
import app.panel.StickPreview;
import app.pool.view.BallUtils;
import app.pool.view.BallViewSystem;
import app.pool.view.GameState;
import app.pool.view.LevelController;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.garrevio.club.pool.frame.BezierCurve;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import app.effect.EffectActor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import display.SpineContext;

public class StickEffectGroup extends Group {
    private StickPreview stick;
    private final String effectAssetPath = "effect4/tw";
    private final String skeletonAssetPath = "spineanimation/qglz.json";
    private LevelController stage;
    private boolean loadAssets = true;
    private boolean pendingSpineAnimation = false;
    private boolean assetsShared = false;
    /**
     * Index into StickDataTable.entries; the second action compares it with CueCatalog each frame
     * to spot a skin change.
     */
    int skinIndex = 0;
    public StickEffectGroup(LevelController stage){
        this.stage = stage;
        CueCatalog catalog = CueCatalog.instance;
        if(catalog != null){
            this.skinIndex = catalog.getSkinIndex();
        }

        if(loadAssets){
            assetsShared = false;
            if(ScreenConfig.qualityLevel > 1){
                GameAssets.getPrimaryManager().load(effectAssetPath, ParticleEffect.class);
                GameAssets.getPrimaryManager().load(skeletonAssetPath, SkeletonData.class);
            }
        }
        // finishLoading blocks until every queued asset is ready, so the get calls in spawnSparks
        // and playSpineAnimation can read them directly.
        GameAssets.getPrimaryManager().finishLoading();

        this.rebuildStick();
        // Runs every frame for the group's life, because act always returns false. stickAlpha fades
        // the stick over 0.2 s and strikeProgress ramps over 0.15 s.
        this.addAction(new Action() {
            Vector2 heldStickPos = new Vector2();
            float stickAlpha = 1f;
            Vector2 ballPos = new Vector2();
            Vector2 tipOffset = new Vector2();
            float strikeProgress = 0f;
            float pullBack= 0f;
            float maxPullBack = 20f;

            @Override
            public boolean act (float dt) {
                if(StickEffectGroup.this.stick != null){
                    if(!stage.isLocked()){


                        if (GameState.instance.phase == GameState.Phase.SHOOTING) {
                            // At 1/0.2 per second a full fade takes 0.2 s; while the shot runs,
                            // the badge effect is allowed to finish and runs ten times faster.
                            stickAlpha -= (dt) / 0.2f;
                            if(stick.badge !=null){
                                stick.badge.getEffect().allowCompletion();
                                stick.badge.speed = 10;
                            }
                        } else {

                            // Outside SHOOTING the stick fades back in only once a ball is
                            // pocketed; otherwise stickAlpha keeps its value.
                            if (GameState.instance.pocketedBalls.size > 0) {
                                stickAlpha += (dt) / 0.2f;
                                if(stick.badge !=null) {
                                    stick.badge.getEffect().start();
                                    stick.badge.speed = 1;
                                }
                            }
                        }
                        stickAlpha = MathUtils.clamp(stickAlpha, 0, 1);


                        if (GameState.instance.isShooting) {
                            strikeProgress += (dt) / 0.15f;
                        } else {
                            strikeProgress -= (dt) / 0.15f;
                        }
                        strikeProgress = MathUtils.clamp(strikeProgress, 0, 1);
                        // The stick pulls back by pullBack along its axis. With strikeProgress = 0 it is 20 units
                        // back, and with strikeProgress = 1 it is 0.
                        pullBack = maxPullBack * (1f - strikeProgress);


                        if (GameState.instance.phase == GameState.Phase.SHOOTING) {
                            // keep the stick at its last aimed position while it fades out
                            stick.setPosition(heldStickPos.x, heldStickPos.y - (1.0F - stickAlpha) * 100, 2);
                            stick.setOrigin(stick.getWidth() / 2.0F, stick.getHeight() + 0.0F + (1 - stickAlpha) * 100);
                        } else {
                            // The ball position goes from the ball view's local space through
                            // stage space into this group's space.
                            ballPos = BallUtils.getBallPosition(GameState.instance.targetBall);

                            stage.world.getSystem(BallViewSystem.class).stage.localToStageCoordinates(ballPos);

                            stageToLocalCoordinates(ballPos);
                            // tipOffset points 11.7875 units opposite xAxis, so the stick's top
                            // sits behind the ball on the aim line.
                            tipOffset.set(GameState.instance.xAxis).nor().scl(-11.7875F);
                            ballPos.add(tipOffset);
                            stick.setPosition(ballPos.x, ballPos.y - GameState.instance.spinAmount / 2 - pullBack, 2);
                            // Top sits spinAmount/2 + pullBack below the point and the origin sits as
                            // far above the top, so the pivot stays on the point.
                            stick.setOrigin(stick.getWidth() / 2.0F, stick.getHeight() + GameState.instance.spinAmount / 2 + pullBack);
                            // Saved so that when SHOOTING starts, the stick stays where it was
                            // last aimed.
                            heldStickPos.set(ballPos.x, ballPos.y - GameState.instance.spinAmount / 2 - pullBack);
                            // Vector2.angle() gives degrees from +x; subtracting 90 turns the
                            // stick's long axis onto the aim, so aiming along +x gives -90.
                            stick.setRotation(GameState.instance.xAxis.angle() - 90);
                        }


                        // This flag hides the stick and badge whatever stickAlpha is.
                        if (GameState.instance.isDraggingCueBall) {
                            stick.getColor().a = 0;
                            if(stick.badge != null){
                                stick.badge.setVisible(false);
                            }
                        } else {
                            if(stick.badge != null){
                                stick.badge.setVisible(true);
                            }
                            stick.getColor().a = stickAlpha;
                        }
                    }
                }
                return false;
            }
        });

        this.addAction(new Action() {

            @Override
            public boolean act (float dt) {
                // rebuildStick sets the new stick's alpha to 0; the first action restores it on
                // the next unlocked frame.
                if(CueCatalog.instance != null && StickEffectGroup.this.skinIndex != CueCatalog.instance.getSkinIndex()){
                    StickEffectGroup.this.skinIndex = CueCatalog.instance.getSkinIndex();
                    StickEffectGroup.this.rebuildStick();
                }

                // Each flag is cleared before it is acted on, so each request fires once.
                if (GameState.instance.sparkBurstPending) {
                    GameState.instance.sparkBurstPending = false;

                    StickEffectGroup.this.spawnSparks(GameState.instance.sparkOrigin);
                }

                // The animation starts one frame after the last spark's run step, from this action
                // rather than from inside that sequence.
                if (pendingSpineAnimation) {
                    pendingSpineAnimation = false;
                    playSpineAnimation();
                }
                return false;
            }
        });
    }


    /**
     * tip is in stage coordinates and is converted in place, so the passed vector
     * (GameState.sparkOrigin here) is overwritten with local coordinates. At low quality no sparks
     * are drawn and the bonus flag is raised at once; otherwise ten sparks fly from around tip to
     * points past the target ball.
     */
    public void spawnSparks(Vector2 tip){

        this.stageToLocalCoordinates(tip);
        //1. create points
        if(ScreenConfig.qualityLevel <= 1){
            GameState.instance.isBonusBall = true;
        }else{
            Vector2 targetCenter = BallUtils.getBallPosition(GameState.instance.targetBall);
            this.stage.world.getSystem(BallViewSystem.class).stage.localToStageCoordinates(targetCenter);

            StickEffectGroup.this.stageToLocalCoordinates(targetCenter);

            // A copy is converted so GameState.reflection itself keeps its original coordinates.
            Vector2 reflection = new Vector2(GameState.instance.reflection);
            this.stage.world.getSystem(BallViewSystem.class).stage.localToStageCoordinates(reflection);

            StickEffectGroup.this.stageToLocalCoordinates(reflection);

        float circleMargin = 20f;
        float circleInnerR = stick.getHeight()/2;
        int circleNumber = 5;
        Array<Vector2> sparkEnds = new Array<Vector2>();
        for(int i = 0; i < circleNumber; i++){
            // With 5 rings, r falls from circleInnerR at i = 0 to 0 at i = 4. Each center lies r +
            // 67.15 from targetCenter, on the side away from reflection.
            float r = circleInnerR * (1f - (i)/(float)(circleNumber-1));
            Vector2 ringPoint = new Vector2(targetCenter);
            ringPoint.sub(reflection).setLength(r+47.15f+circleMargin).add(targetCenter);
            sparkEnds.add(ringPoint);
            // Each ring point is added twice as separate objects, which gives 10 ends, so the
            // identity-based removeValue below removes only one of each pair.
            sparkEnds.add(new Vector2(ringPoint));

        }
        com.badlogic.gdx.utils.FloatArray angles = new com.badlogic.gdx.utils.FloatArray();
        // Twelve angles 30° apart; ten are drawn without replacement, so every spark gets a
        // different one.
        for(int i = 0; i < 12; i++){
            angles.add(i*30f);
        }


        //2. create effects
        final ParticleEffect effect = (ScreenConfig.qualityLevel > 1) ? new ParticleEffect((ParticleEffect) GameAssets.getPrimaryManager().get(effectAssetPath)) : null;

        final float sparksSpeed = 600;
        // Measured to the innermost ring point, which is 67.15 from targetCenter.
        float distance = new Vector2(sparkEnds.get(sparkEnds.size-1)).sub(tip).len();
        // Each spark moves its curve parameter at sparksSpeed/distance per second and reaches its
        // end after distance/600 s, for example 0.5 s for a distance of 300.
        final float curveRate = sparksSpeed/distance;
        final int count = sparkEnds.size;
        for(int i = 0; i < count; i++){
            final int index = i;
            Vector2 end = sparkEnds.random();
            sparkEnds.removeValue(end, true);

            // pick a distinct random start angle for each spark
            float angle = angles.random();
            angles.removeValue(angle);

            // start lies 23.575 from tip, along tip's own direction from the local origin turned
            // by angle; the control point uses the same direction at half of distance.
            Vector2 start = new Vector2(tip).setLength(23.575F).rotate(angle).add(tip);
            EffectActor effectActor = new EffectActor(effect, false);
            effectActor.setPosition(start.x, start.y, Align.center);
            addActor(effectActor);
            //3. add actions
            final BezierCurve.QuadraticBezier path = new BezierCurve.QuadraticBezier(
                    start,
                    new Vector2(tip).setLength(distance * 0.5f).rotate(angle).add(tip),
                    end
            );

            effectActor.addAction(Actions.sequence(
                    new Action() {
                        float curveT = 0;
                        @Override
                        public boolean act(float delta) {
                            curveT += delta * curveRate;
                            // Clamping to exactly 1 lets the equality test below end this step.
                            if (curveT >= 1){
                                curveT = 1;
                            }
                            Vector2 pos = path.evaluate(curveT);
                            effectActor.setPosition(pos.x, pos.y, Align.center);
                            return curveT == 1;
                        }
                    },
                    Actions.delay(0.1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Only the spark created last sets the flag; all sparks start together
                            // and share curveRate, so they reach their ends in the same frame.
                            if (index == count - 1) {
                                pendingSpineAnimation = true;
                            }
                        }
                    }),
                    Actions.removeActor()
            ));
        }
        }
    }



    /**
     * Reads the skeleton asset, which is loaded only at quality above 1; in this class the call
     * comes only from that quality path. The actor becomes a child of the stick, centred 10 units
     * below the stick's middle with its root bone turned -90 degrees, and it removes itself after
     * setting GameState.isBonusBall when animation2 completes.
     */
    public void playSpineAnimation() {
        final SkeletonActor2 actor = new SkeletonActor2(
                SpineContext.getRenderer(),
                (SkeletonData)GameAssets.getPrimaryManager().get(skeletonAssetPath)
        );

        actor.state.setAnimation(0, "animation2", false);
        actor.setOrigin(Align.center);
        actor.skeleton.getRootBone().setRotation(-90);
        actor.setPosition((stick.getWidth()/2), (stick.getHeight()/2)-10, Align.center);
        actor.state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if(entry.getAnimation().getName().equals("animation2")){
                    GameState.instance.isBonusBall = true;
                    actor.remove();
                }
                super.complete(entry);
            }
        });
        stick.addActor(actor);
    }

    public void rebuildStick(){
        if (stick != null)
            stick.remove();
        // skinIndex must be a valid index into entries. effType 0 uses the shared stick animation
        // file with the entry's path; every other type uses the entry's own animation and effect
        // data.
        StickDataEntry stickData = StickDataTable.instance.entries[skinIndex];
        switch (stickData.effType) {
            case 0:
                stick = new StickPreview("ccs/sticks/allStick.json", stickData.path, 0, 0);
                break;
            default:
                stick = new StickPreview(stickData.aniPath, stickData.effPath, stickData.effType, stickData.effHeight);
                break;
        }
        if (stick != null) {
            // Alpha 0 keeps the new stick hidden until the first action sets its alpha.
            stick.getColor().a = 0;
            addActor(stick);
            stick.setOrigin(Align.top);
            stick.setTouchable(Touchable.disabled);
        }
    }

    public void dispose(){
        // Unloads under the same quality condition as the constructor's load, so only assets that
        // were loaded are released.
        if(!assetsShared && ScreenConfig.qualityLevel > 1){
            GameAssets.getPrimaryManager().unload("effect4/tw");
            GameAssets.getPrimaryManager().unload("spineanimation/qglz.json");
        }
    }
}
