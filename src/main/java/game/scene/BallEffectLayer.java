/*
 * Plays the end-of-level and turn-change effects on a layer above the pool table. When
 * ScreenConfig.qualityLevel is above 1 it uses Spine skeletons and particle effects; otherwise it
 * uses simple image tweens. The constructor loads the assets for the chosen quality tier
 * synchronously when ownsAssets is set, and dispose unloads that same tier. Each frame act polls
 * one-shot flags on the shared GameState singleton and clears each one. It then starts the
 * matching sequence: the completion animation followed by fireworks or the win panel, the continue
 * panel, the target-ball markers, or the table intro. Popups go onto the stage of the current
 * GameScreen3, so that screen must be active when the layer is built.
 */
package game.scene;

import app.panel.WinPanel;

import aim.HitEffectGroup;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

import app.panel2.ContinuePanel;

import audio.AudioManager;

import com.badlogic.gdx.Gdx;

import display.SpineContext;

import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game.GameScreen3;
import app.game2.SoundPaths;

import com.badlogic.ashley.core.Entity;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import app.effect.EffectActor;

import app.pool.view.GameState;
import app.pool.view.LevelController;

/**
 * Extends HitEffectGroup and uses its inherited actors and state: completionImage, shadowActor,
 * skullActor, levelController, ownsAssets and disposed.
 */
public class BallEffectLayer extends HitEffectGroup {

    /** 完成动画骨骼资源路径 */
    private final String completionJsonPath = "spineanimation/Completion.json";
    /** 目标球标记动画骨骼路径 */
    private final String mbqJsonPath = "spineanimation/mbq.json";
    /** 目标球标记圆形贴图路径 */
    private final String circlePicPath = "ccs/pics/game/gameUpLayer/circle.png";
    /** 台球烟花粒子特效路径 */
    private final String ballEffectPath = "effect5/taiqiuyanhua_lizi";
    /** 光点中心纹理路径 */
    private final String lightCenterPath = "effect5/light_center.png";
    /** 光点尾部纹理路径 */
    private final String lightTailPath = "effect5/light_tail.png";
    /** 桌面动画骨骼路径 */
    private final String tableJsonPath = "spineanimation/table.json";

    /**
     * Set only when the active screen is a GameScreen3; otherwise it stays null. Every
     * stage.addActor, stage.addAction and stage.getRoot call in this class goes through it.
     */
    private Stage stage;
    /** 当前已生成粒子动画数量 */
    private int spawnedCount;
    /** 当前已完成粒子动画数量 */
    private int finishedCount;
    /** 当前显示的目标球标记 */
    private final Array<Actor> targetMarkers = new Array<Actor>();

    public BallEffectLayer(LevelController controller) {
        super(controller);
        if(PoolGameBase.getGame().getScreen() instanceof GameScreen3){
            stage = ((GameScreen3) PoolGameBase.getGame().getScreen()).stage;
        }

        //资源加载处理
        if(ownsAssets) {
            // Cleared here so that the matching dispose call will unload what this constructor
            // loads.
            disposed = false;
            // The high-quality set and the low-quality circle texture are loaded as alternatives.
            // dispose uses the exact complement of this condition (qualityLevel <= 1) to pick what
            // to unload, so the two branches must stay in step.
            if(ScreenConfig.qualityLevel >1) {
                //加载数据
                GameAssets.getPrimaryManager().load(completionJsonPath, SkeletonData.class);
                GameAssets.getPrimaryManager().load(mbqJsonPath, SkeletonData.class);
                GameAssets.getPrimaryManager().load(ballEffectPath, ParticleEffect.class);
                GameAssets.getPrimaryManager().load(lightCenterPath, Texture.class, ManagerUILoader.textureParameter);
                GameAssets.getPrimaryManager().load(lightTailPath, Texture.class, ManagerUILoader.textureParameter);

                GameAssets.getPrimaryManager().load(tableJsonPath, SkeletonData.class);
            }else{
                GameAssets.getPrimaryManager().load(circlePicPath, Texture.class, ManagerUILoader.textureParameter);
            }

            // Blocks until every queued asset is ready, so the later GameAssets get calls in the
            // effect methods can run without checking load state.
            GameAssets.getPrimaryManager().finishLoading();
        }
    }

    /**
     * 启动台球庆祝动画
     * 从落点列表随机取出并移除落点，创建特效与光点轨迹，全部完成后弹出胜利面板
     */
    public void startBallSpawn() {
        // Read once before the action starts, because each spawn removes a point from dropPoints
        // and the live size shrinks as the action runs.
        int drop_ball_size = GameState.instance.dropPoints.size;
        finishedCount = 0;
        spawnedCount = 0;
        // Runs every frame while attached to this layer; returning true detaches it. It does work
        // only once per 0.1 s tick. For example, with 3 drop points the effects spawn at roughly
        // 0.1, 0.2 and 0.3 s.
        Action action = new Action() {
            float timer = 0.0f;//定时器
            float interval = 0.10f; //生成间隔（秒）

            @Override
            public boolean act(float delta) {
                timer += delta;//累计值
                // The timer is reset to zero rather than reduced by the interval, so any time
                // beyond 0.1 s in a frame is dropped and ticks follow the frame rate.
                if (timer >= interval) {
                    //时间到了则重置定时器
                    timer = 0.0f;
                    // 还有未生成的落点时生成下一个特效
                    if (spawnedCount < drop_ball_size) {
                        // Picks a random point and removes it, so points are used without
                        // replacement. removeValue with identity false compares with equals; if
                        // two points share coordinates, the first equal one goes, and the list
                        // still shrinks by exactly one per spawn.
                        Vector2 start = GameState.instance.dropPoints.random();
                        GameState.instance.dropPoints.removeValue(start, false);

                        // 创建粒子动画Actor
                        EffectActor effect = new EffectActor(true,(ParticleEffect) GameAssets.getPrimaryManager().get(ballEffectPath)){
                            @Override
                            public void act(float delta) {
                                super.act(delta);

                                //特效播放完毕后计数并移除
                                if (getEffect().isComplete()) {
                                    finishedCount++;
                                    remove();
                                }
                            }
                        };

                        // Center and tail light images that fly up to the drop point before the
                        // particle effect appears there.
                        Image starImage1 = new Image(GameAssets.getPrimaryManager().get(lightCenterPath, Texture.class));
                        Image starImage2 = new Image(GameAssets.getPrimaryManager().get(lightTailPath, Texture.class));

                        Action action1 = Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The center image starts near the layer's bottom edge, below
                                // start.x, and moves up to start.y over 0.5 s. The tail starts
                                // with a Y scale of 0 and grows to 0.65 while it moves, which
                                // draws a rising streak. Alignment 1 means centered.
                                starImage1.setScale(0.6f);
                                starImage1.setPosition(start.x + starImage1.getWidth() * 0.4f / 2, 0 + starImage1.getHeight() * 0.4f / 2, 1);
                                starImage2.setScale(0.65f,0);
                                starImage2.setPosition(start.x + starImage2.getWidth() * 0.4f / 2, 0 + starImage2.getHeight() / 2, 1);
                                addActor(starImage1);
                                addActor(starImage2);
                                starImage1.addAction(Actions.moveToAligned(start.x + starImage1.getWidth() * 0.4f / 2, start.y + starImage1.getHeight() * 0.4f / 2, 1, 0.5f));
                                Action par = Actions.parallel(Actions.scaleTo(0.65f, 0.65f, 0.5f),
                                        Actions.moveToAligned(start.x + starImage2.getWidth() * 0.35f / 2, start.y - starImage2.getHeight() * 0.35f / 2 + starImage1.getHeight()  * 0.4f / 2, 1, 0.5f));
                                Action seq2 = Actions.sequence(par);
                                starImage2.addAction(seq2);
                            }
                        });
                        // The 0.5 s delay matches the 0.5 s flight. After it, both lights are
                        // taken off and the particle effect is centered on the drop point.
                        Action seq1 = Actions.sequence(action1, Actions.delay(0.5f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                removeActor(starImage2);
                                removeActor(starImage1);

                                effect.setPosition(start.x, start.y, 1);
                                // 添加特效Actor到场景中
                                addActor(effect);

                            }
                        }));
                        // Added to the layer rather than to the images, because both images are
                        // removed at the end of the sequence.
                        addAction(seq1);

                        spawnedCount++;
                    }

                    // 判断粒子动画是否开始
                    if (spawnedCount == 1) {
                        AudioManager.instance.play(SoundPaths.fireworksSound);
                    } else {
                        if (finishedCount == drop_ball_size) {
                            AudioManager.instance.stop(SoundPaths.fireworksSound);
                        }
                    }

                    // 判断粒子动画是否已经完成
                    if (finishedCount == spawnedCount) {
                        Action  action1= Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                WinPanel winPanel = new WinPanel(false);
                                stage.addActor(winPanel);
                            }
                        });
                        stage.addAction(Actions.sequence(Actions.delay(0.5f),action1));

                        return true;
                    }

                    return false;
                }

                // Between ticks the action keeps running.
                return false;
            }
        };
        addAction(action);
    }

    /**
     * 播放关卡完成动画
     * 低画质：白色闪光图片淡出；高画质：播放 Spine 骨骼动画
     */
    public void playCompletionAnimation() {
        // 低画质模式：直接播放白色闪光淡出效果
        if(ScreenConfig.qualityLevel <= 1) {
            // Resets the flash to opaque white and cancels any fade still running from an earlier
            // call, then fades it to transparent over 1 s.
            completionImage.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            completionImage.clearActions();
            completionImage.addAction(Actions.alpha(0.0f, 1.0f, Interpolation.fade));
            return;
        }
        // 高画质模式：播放 Spine 完成动画

        final SkeletonActor2 actor = new SkeletonActor2(SpineContext.getRenderer(),(SkeletonData) GameAssets.getPrimaryManager().get(completionJsonPath));
        actor.state.setAnimation(0,"completion",false);
        actor.setPosition(320,685,1);
        // 动画播放结束后移除
        actor.state.addListener(new AnimationState.AnimationStateAdapter(){
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if(entry.getAnimation().getName().equals("completion")){
                    actor.remove();
                }
                super.complete(entry);
            }
        });
        // Inserted just after completionImage in the same parent, so it draws directly above that
        // image.
        completionImage.getParent().addActorAfter(completionImage,actor);
    }

    /**
     * 播放桌面动画
     * 低画质：影子+骷髅缩放淡入淡出；高画质：播放 Spine 骨骼动画
     */
    public void playTableIntro() {
        // 低画质模式：播放影子和骷髅的缩放与淡出效果
        if(ScreenConfig.qualityLevel <= 1) {
            // 动画前准备：影子横向缩放为0，骷髅放大为2倍，并设为可见
            shadowActor.setScaleX(0.0f);
            // Alpha is restored to 1 because the previous run faded both actors out.
            shadowActor.getColor().a = 1.0f;
            skullActor.getColor().a = 1.0f;
            // Origin alignment 1 is the center, so the skull shrinks from 2x to 1x around its
            // middle.
            skullActor.setOrigin(1);
            skullActor.setScale(2.0f);
            shadowActor.setVisible(true);
            skullActor.setVisible(true);
            // Timeline: both actors scale in over 0.5 s, hold until 1.5 s, fade out over 0.2 s,
            // and at about 1.7 s the state flags are updated.
            Action chain = Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // 两个图像缩放到原始大小
                    shadowActor.addAction(Actions.scaleTo(1.0f, 1.0f, 0.5f));
                    skullActor.addAction(Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.swingOut));
                }
            }), Actions.delay(1.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // 动画末尾：影子和骷髅一起淡出并隐藏
                    shadowActor.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));
                    skullActor.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));
                }
            }), Actions.delay(0.2f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // 通报状态给主场景层
                    GameState.instance.isRestarting = true;
                    GameState.instance.isExtraTurn = false;
                    // 重新启用舞台点击
                    stage.getRoot().setTouchable(Touchable.enabled);
                }
            }));
            addAction(chain);
            return;
        }
        // 高画质模式：播放桌面 Spine 骨骼动画
        final SkeletonActor2 actor = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(tableJsonPath));
        // Time scale 0.7 plays the animation at 70% speed. After it completes, the actor waits 1 s
        // and fades over 0.2 s before the same flag updates as the low-quality path.
        actor.setPosition(360.0f,640.0f);
        actor.state.setAnimation(0,"animation",false);
        actor.state.setTimeScale(0.7f);
        addActor(actor);

        actor.state.addListener(new AnimationState.AnimationStateAdapter(){
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if (entry.getAnimation().getName().equals("animation")) {
                    // 延迟淡出后更新状态、启用舞台点击并移除动画
                    actor.addAction(Actions.sequence(Actions.delay(1.0f), Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameState.instance.isRestarting = true;
                            GameState.instance.isExtraTurn = false;
                            stage.getRoot().setTouchable(Touchable.enabled);
                            actor.remove();
                        }
                    })));
                }
                super.complete(entry);
            }
        });
    }

    /**
     * 为所有目标球（非8号球）创建标记特效
     * 低画质：脉冲放大图片；高画质：播放 Spine 骨骼标记动画
     */
    private void showTargetMarkers(){
        // Earlier markers are removed first so that repeated restarts do not stack them.
        for (int i = 0; i < targetMarkers.size; i++) {
            targetMarkers.get(i).remove();
        }
        targetMarkers.clear();
        // One marker per key in collisionMap, skipping the eight ball.
        for (Entity entity: GameState.instance.collisionMap.keys()){
            // 跳过8号球
            if(entity.equals(GameState.instance.eightBall)){
                continue;
            }

            final PoolBall poolBall = entity.getComponent(PoolBall.class);
            Vector2 point = new Vector2();
            point.set(poolBall.x,poolBall.y);
            // 将球的位置转换为本层局部坐标
            levelController.table.stage.localToStageCoordinates(point);
            stageToLocalCoordinates(point);
            if(ScreenConfig.qualityLevel >1){
                final SkeletonActor2 actor = new SkeletonActor2(SpineContext.getRenderer(),(SkeletonData)GameAssets.getPrimaryManager().get(mbqJsonPath));
                actor.state.setAnimation(0,"mubiaoqiu",true);
                actor.setPosition(point.x,point.y, 1);
                addActor(actor);
                targetMarkers.add(actor);
                // Polls every frame and removes the marker once GameState.isExiting is set;
                // returning false until then keeps the check attached.
                actor.addAction(new Action(){
                    @Override
                    public boolean act(final float delta) {
                        // 游戏退出时清理标记特效
                        if(GameState.instance.isExiting){
                            actor.remove();
                            return true;
                        }
                        return false;
                    }
                });
            }else{

                final Image image = new Image(new TextureRegion(GameAssets.getPrimaryManager().get(circlePicPath, Texture.class)));
                image.setOrigin(1);
                image.setScale(0.5f);
                image.setPosition(point.x, point.y, 1);
                image.setTouchable(Touchable.disabled);
                addActor(image);
                targetMarkers.add(image);
                // Each 1 s cycle scales the circle from 0.5 to 1.5 and fades it out over the last
                // 0.25 s. The run step then restores alpha and scale before the cycle repeats
                // forever.
                Action action = Actions.forever(Actions.sequence(Actions.parallel(Actions.scaleTo(1.5f, 1.5f, 1.0f), Actions.sequence(Actions.delay(0.75f), Actions.fadeOut(0.25f))), Actions.run(new Runnable(){
                    @Override
                    public void run() {
                        image.getColor().a = 1.0f;
                        image.setScale(0.5f);
                    }
                })));
                image.addAction(action);
                image.addAction(new Action(){
                    @Override
                    public boolean act(final float delta) {
                        if(GameState.instance.isExiting){
                            image.remove();
                            return true;
                        }
                        return false;
                    }
                });
            }

        }
    }

    @Override
    public void act(float delta) {
        // The base class acts first. The GameState flags below are then each cleared as soon as
        // they are seen, so each trigger runs once per time it is set.
        super.act(delta);

        // 进球触发庆祝动画
        if(GameState.instance.selectHitWinPending){
            GameState.instance.selectHitWinPending = false;

            // 播放关卡完成动画
            playCompletionAnimation();

            // The wait before the fireworks or win panel is 1.5 s in high quality and 1 s in low
            // quality, which matches the 1 s flash fade.
            float action_delay = 1.f;
            if(ScreenConfig.qualityLevel > 1) {
                action_delay = 1.5f;
            }

            if(ScreenConfig.qualityLevel > 1) {
                AudioManager.instance.play(SoundPaths.completionSound);
            }else{
                AudioManager.instance.play(SoundPaths.highlightShowSound);
            }

            // The delayed sequence is scheduled only when a PoolGame instance exists.
            if (PoolGame.getInstance() != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // postRunnable defers the work to the start of a later frame on the render
                        // thread, outside the stage's current action pass.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if(ScreenConfig.qualityLevel > 1) {
                                    //球桌上出现烟花特效动画
                                    startBallSpawn();
                                }else{
                                    WinPanel winPanel = new WinPanel(false);
                                    stage.addActor(winPanel);
                                }
                            }
                        });
                    }
                };
                Action action1 = Actions.run(runnable);
                Action action2 = Actions.sequence(Actions.delay(action_delay), action1);
                // Added to the stage rather than the layer, so it runs independently of this
                // layer's own actions.
                stage.addAction(action2);
            }
        }

        // 游戏胜利弹窗
        if(GameState.instance.isWinning){
            GameState.instance.isWinning = false;

            // The continue popup is shown on the shared stage.
            ContinuePanel continuePanel = new ContinuePanel(false);
            stage.addActor(continuePanel);
        }

        // 游戏重启时显示目标球标记
        if(GameState.instance.isRestarting){
            GameState.instance.isRestarting = false;

            // Set by the end of playTableIntro, so the markers appear after each table intro.
            showTargetMarkers();
        }

        // 回合切换时播放桌面动画
        if(GameState.instance.isSwitching){
            GameState.instance.isSwitching = false;
            // isExtraTurn stays true until the table intro sequence finishes and clears it.
            GameState.instance.isExtraTurn = true;

            scheduleTableAnimation();
        }
    }

    /**
     * 延迟0.2秒播放桌面动画
     */
    private void scheduleTableAnimation() {
        Action action1 = Actions.run(new Runnable() {
            @Override
            public void run() {
                BallEffectLayer.this.playTableIntro();
            }
        });
        // The 0.2 s delay lets the turn switch settle before the intro starts.
        addAction(Actions.sequence(Actions.delay(0.2f), action1));
    }

    @Override
    public void dispose() {
        super.dispose();

        // The disposed guard makes later calls do nothing, and only a layer that loaded the assets
        // unloads them.
        if(ownsAssets && !disposed) {
            disposed = true;

            if(ScreenConfig.qualityLevel <= 1) {
                GameAssets.getPrimaryManager().unload(circlePicPath);
            }
            else {
                GameAssets.getPrimaryManager().unload(completionJsonPath);
                GameAssets.getPrimaryManager().unload(mbqJsonPath);
                GameAssets.getPrimaryManager().unload(ballEffectPath);
                GameAssets.getPrimaryManager().unload(lightCenterPath);
                GameAssets.getPrimaryManager().unload(lightTailPath);
                GameAssets.getPrimaryManager().unload(tableJsonPath);
            }
        }
    }
}
