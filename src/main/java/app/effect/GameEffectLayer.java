/*
 * Plays the end-of-level and pocketing visual effects on a scene2d group, driven by flags in the
 * shared GameState singleton. Each frame, act() polls those flags and clears each one before
 * reacting to it. A scoring flag shows the completion animation or fading image, then after a
 * delay sets a flag that starts the timed fireworks sequence over the drop points, which ends by
 * replacing the stage contents with a DayCell actor. A lock flag flies candidate balls from
 * trajectory points to ghost points and removes their entities on arrival, and an animating flag
 * flies remaining-ball images to a target and raises the shot count. Higher-quality assets are
 * loaded in the constructor and unloaded once in dispose.
 */
package app.effect;

import aim.HitEffectGroup;

import app.effect.EffectActor;

import app.calendar2.DayCell;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.dialog.ReviveDialog;
import app.game.GameScreen2;
import app.game2.SoundPaths;
import app.pool.view.GameState;
import app.pool.view.LevelController;
import app.pool.view.ShotController;

import audio.AudioManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

import com.badlogic.gdx.Gdx;

import com.badlogic.ashley.core.Entity;

import display.SpineContext;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class GameEffectLayer extends HitEffectGroup {
    /**
     * Number of fireworks launched so far in runBallSequence; it is raised when a launch is
     * scheduled, about half a second before the particle effect itself appears.
     */
    private int effectCount;
    /**
     * Number of launched fireworks whose particle effect has completed; runBallSequence resets
     * both counters and compares them to decide when the sequence ends.
     */
    private int finishedCount;
    
    // Asset paths
    private final String completionPath = "spineanimation/Completion.json";
    /**
     * This and the two light textures are loaded only when qualityLevel is above 1, which over
     * integers is the same condition as the qualityLevel >= 2 branch that uses them in
     * runBallSequence.
     */
    private final String ballEffectPath = "effect5/taiqiuyanhua_lizi";
    private final String lightCenterPath = "effect5/light_center.png";
    private final String lightTailPath = "effect5/light_tail.png";

    /**
     * Set only when the current screen is a GameScreen2 and null otherwise; act and
     * runBallSequence schedule actions and actors on it.
     */
    private Stage stage;

    public GameEffectLayer(LevelController controller) {
        super(controller);
        if (PoolGame.getInstance().getScreen() instanceof GameScreen2) {
            stage = ((GameScreen2) PoolGame.getInstance().getScreen()).stage;
        }
        // When the superclass reports that it does not own assets, no loading happens here, and
        // dispose returns early on the same check.
        if (!ownsAssets) return;
        disposed = false;
        if (ScreenConfig.qualityLevel > 1) {
            GameAssets.getPrimaryManager().load(completionPath, SkeletonData.class);
            GameAssets.getPrimaryManager().load(ballEffectPath, ParticleEffect.class);
            GameAssets.getPrimaryManager().load(lightCenterPath, Texture.class, ManagerUILoader.textureParameter);
            GameAssets.getPrimaryManager().load(lightTailPath, Texture.class, ManagerUILoader.textureParameter);
        }
        // Blocks until every queued asset is loaded, so the later synchronous get() calls can
        // return them; it runs even at low quality, when this class queued nothing.
        GameAssets.getPrimaryManager().finishLoading();
    }


    /**
     * Handles the isAnimating flag: if totalTicks has reached tableLength it schedules triggerWin
     * half a second later, then flies one life image per remaining ball. With ballsRemaining at 3,
     * three images launch, and shotCount ends up 3 higher once they all land.
     */
    private void spawnEffects() {
        // Note: isAnimating is reset by act()

        if (GameState.instance.totalTicks >= GameState.instance.tableLength) {
            addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    levelController.world.getSystem(ShotController.class).triggerWin();
                }
            })));
        }

        for (int id = 0; id < GameState.instance.ballsRemaining; id++) {
            Image img = new Image(GameState.instance.midLayer.lifeImage.getDrawable());
            img.setPosition(300, 760, Align.center);
            
            if (ScreenConfig.qualityLevel > 1) {
                // Particle effect that follows the flying image until it is hidden
                addActor(new EffectActor(new ParticleEffect((ParticleEffect) GameAssets.getPrimaryManager().get(sdEffectPath))) {
                     @Override
                    public void act(float delta) {
                        super.act(delta);
                        setPosition(img.getX(Align.center), img.getY(Align.center));
                        if (!img.isVisible()) {
                            remove();
                        }
                    }
                });
            }
            
            addActor(img);

            img.setOrigin(Align.center);
            img.setScale(0.1f, 0.1f);
            // Pops the image from 0.1 to full scale over 0.3 s while drifting it by a random
            // offset of -100 to 100 on each axis, so several images spread apart before they fly
            // off.
            ParallelAction toCenter = Actions.parallel(Actions.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut),
                    Actions.moveBy(MathUtils.random(-100, 100), MathUtils.random(-100, 100), 0.3f, Interpolation.pow2Out));
            DelayAction delay = Actions.delay(0.2f);
            // After a 0.2 s pause the image moves over 1 s to (elapsed, power), is hidden so its
            // particle follower removes itself, raises shotCount and sets isBonusBall, and only
            // then leaves the group.
            img.addAction(Actions.sequence(toCenter, delay, Actions.moveToAligned(GameState.instance.elapsed, GameState.instance.power, Align.center, 1), Actions.visible(false), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameState.instance.setShotCount(GameState.instance.shotCount + 1);
                    GameState.instance.isBonusBall = true;
                }
            }), Actions.removeActor()));
        }
    }

    /**
     * Launches one firework per drop point, captured as total at the start, through a custom
     * Action that ticks every 0.1 s; when act returns true, scene2d drops the action.
     */
    private void runBallSequence() {
        final int total = GameState.instance.dropPoints.size;
        finishedCount = 0;
        effectCount = 0;
        addAction(new Action() {

            float timer = 0;
            float duration = 0.1f;

            @Override
            public boolean act(float delta) {
                timer += delta;
                // Time accumulates until 0.1 s has passed, so at most one launch happens per tick;
                // five drop points take at least 0.5 s to launch.
                if (timer < duration) return false;
                timer = 0;
                if (effectCount < total) {
                    final Vector2 point = GameState.instance.dropPoints.random();
                    // The chosen point is removed so that no point is picked twice; this also
                    // empties dropPoints as the sequence runs.
                    GameState.instance.dropPoints.removeValue(point, false);

                    if (ScreenConfig.qualityLevel >= 2) {
                        // Each firework counts itself finished and leaves the group once its
                        // particle effect reports complete.
                        final EffectActor effect = new EffectActor(true, (ParticleEffect) GameAssets.getPrimaryManager().get(ballEffectPath)) {
                            @Override
                            public void act(float delta) {
                                super.act(delta);
                                if (getEffect().isComplete()) {
                                    finishedCount++;
                                    remove();
                                }
                            }
                        };
                        final Image centerImage = new Image(GameAssets.getPrimaryManager().get(lightCenterPath, Texture.class));
                        final Image tailImage = new Image(GameAssets.getPrimaryManager().get(lightTailPath, Texture.class));

                        // A light rises at the point's x from near the bottom edge to the drop
                        // point over 0.5 s while its tail grows from zero height to 0.65 scale;
                        // after the same 0.5 s both lights are removed and the firework is placed
                        // at the point.
                        addAction(Actions.sequence(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Light starts at the bottom and rises to the drop point
                                centerImage.setScale(0.6f);
                                centerImage.setPosition(point.x + centerImage.getWidth() * 0.4f / 2, centerImage.getHeight() * 0.4f / 2 + 0, Align.center);
                                tailImage.setScale(0.65f, 0);
                                tailImage.setPosition(point.x + tailImage.getWidth() * 0.4f / 2, tailImage.getHeight() / 2 + 0, Align.center);
                                addActor(centerImage);
                                addActor(tailImage);

                                centerImage.addAction(Actions.moveToAligned(point.x + centerImage.getWidth() * 0.4f / 2, point.y + centerImage.getHeight() * 0.4f / 2, Align.center, 0.5f));
                                tailImage.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.65f, 0.65f, 0.5f), Actions.moveToAligned(point.x + tailImage.getWidth() * 0.35f / 2, point.y - tailImage.getHeight() * 0.35f / 2 + centerImage.getHeight() * 0.4f / 2, Align.center, 0.5f))));
                            }
                        }), Actions.delay(0.5f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                removeActor(tailImage);
                                removeActor(centerImage);

                                effect.setPosition(point.x, point.y, Align.center);
                                addActor(effect);
                            }
                        })));

                        effectCount++;
                    } else {
                        // Below quality 2 no fireworks play: both counters jump to total, so the
                        // end check further down passes on this first tick.
                        finishedCount = total; // Force end
                        effectCount = total;
                    }
                }

                // The fireworks sound starts on the tick that launches the first effect and stops
                // once every one of the total effects has finished.
                if (effectCount == 1) {
                    AudioManager.instance.play(SoundPaths.fireworksSound);

                } else if (finishedCount == total) {
                    AudioManager.instance.stop(SoundPaths.fireworksSound);

                }
		
                // The sequence ends once every launched firework has finished; with no drop points
                // both counters stay zero and it ends on the first tick. Half a second later the
                // whole stage is cleared and a DayCell built from maxCombo takes its place.
                if (PoolGame.getInstance() != null && finishedCount == effectCount) {
                    stage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            stage.getRoot().clearChildren();
                            stage.addActor(DayCell.create(GameState.instance.maxCombo));
                        }
                    })));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Converts shots and ghostPoints in place from stage to local coordinates, which changes the
     * caller's vectors. All three arrays are indexed up to candidateBalls.size, so the two point
     * arrays need at least that many entries. Each ball is an empty Actor that moves as an anchor
     * for its trail effect.
     */
    public void playPocketEffects(Array<Vector2> shots, Array<Vector2> ghostPoints, Array<Entity> candidateBalls) {

        for (Vector2 p : shots) {
            stageToLocalCoordinates(p);
        }
        for (Vector2 p : ghostPoints) {
            stageToLocalCoordinates(p);
        }

        for (int i = 0; i < candidateBalls.size; i++) {
            final Vector2 from = shots.get(i);
            Vector2 to = ghostPoints.get(i);
            final Entity entity = candidateBalls.get(i);

            ParticleEffect effect = null;
            if (ScreenConfig.qualityLevel >= 0) {
                effect = new ParticleEffect((ParticleEffect) GameAssets.getPrimaryManager().get(twEffectPath));
            }

            final Actor pocketBall = new Actor();

            if (ScreenConfig.qualityLevel >= 0 && effect != null) {
                addActor(new EffectActor(false, effect) {
                    @Override
                    public void act(float delta) {
                        super.act(delta);

                        // The trail follows the anchor's centre and removes itself when the anchor
                        // is hidden on arrival.
                        setPosition(pocketBall.getX(Align.center), pocketBall.getY(Align.center));
                        if (!pocketBall.isVisible()) {
                            remove();
                        }
                    }
                });
            }
            // At quality above 1, a one-shot skeleton animation plays at the start point; its
            // group is removed when "animation4" completes.
            if (ScreenConfig.qualityLevel > 1) {
                SkeletonActor2 actor = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get("spine3/csdjxs.skel"));
                final Group group = new Group();
                group.addActor(actor);
                group.setPosition(from.x, from.y);
                actor.state.addListener(new AnimationState.AnimationStateAdapter() {

                    @Override
                    public void complete(final AnimationState.TrackEntry entry) {
                        if (entry.getAnimation().getName().equals("animation4")) {
                            group.remove();
                        }
                    }
                });
                actor.state.setAnimation(0, "animation4", false);
                group.setScale(0.625f);
                addActor(group);
            }
            pocketBall.setPosition(from.x, from.y, Align.center);
            addActor(pocketBall);
            // The travel time is distance divided by 750, a constant speed of 750 units per
            // second; a 300-unit path takes 0.4 s.
            pocketBall.addAction(Actions.sequence(Actions.moveToAligned(to.x, to.y, Align.center, from.dst(to) / 750f), Actions.visible(false), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // On arrival the entity is removed from the world and isRecorded is set,
                    // followed by the removal sound.
                    if (levelController != null) {
                        levelController.world.removeEntity(entity);
                        GameState.instance.isRecorded = true;
                    }
		    AudioManager.instance.play(SoundPaths.ballRemoveSound);
                    if (ScreenConfig.qualityLevel > 1) {
                        SkeletonActor2 actor = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get("spine3/csdaoju.skel"));
                        final Group group = new Group();
                        group.addActor(actor);
                        group.setPosition(to.x, to.y);
                        actor.state.addListener(new AnimationState.AnimationStateAdapter() {

                            @Override
                            public void complete(final AnimationState.TrackEntry entry) {
                                if (entry.getAnimation().getName().equals("animation")) {
                                    group.remove();
                                }
                            }
                        });
                        actor.state.setAnimation(0, "animation", false);
                        // The arrival animation is added to the anchor's parent; this works
                        // because the run step comes before removeActor in the sequence, while the
                        // anchor is still attached.
                        pocketBall.getParent().addActor(group);
                    }
                    GameState.instance.isVibrating = true;
                    // Flags vibration and advances the combo with maxPower once for each ball that
                    // arrives.
                    levelController.world.getSystem(ShotController.class).advanceCombo(GameState.instance.maxPower);
                }
            }), Actions.removeActor()));
        }
    }

    /**
     * At quality 1 or lower, completionImage is made opaque and then faded out over 1 s; clearing
     * its actions first makes a repeat call restart the fade. At higher quality, the "completion"
     * skeleton plays at (320, 685) and removes itself when that animation completes.
     */
    public void playBackEffect() {
        if (ScreenConfig.qualityLevel <= 1) {
            completionImage.setColor(1, 1, 1, 1);
            completionImage.clearActions();
            completionImage.addAction(Actions.alpha(0, 1f, Interpolation.fade));
            return;
        }
        final SkeletonActor2 actor = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(completionPath));
        actor.state.setAnimation(0, "completion", false);
        actor.setPosition(320, 685, Align.center);
        actor.state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if (entry.getAnimation().getName().equals("completion")) {
                    actor.remove();
                }
                super.complete(entry);
            }
        });
        // Inserting the actor directly after completionImage in the same parent draws it just
        // above that image.
        completionImage.getParent().addActorAfter(completionImage, actor);
    }

    /**
     * Runs the superclass first, then handles each GameState flag in a fixed order. Each flag is
     * cleared before its handler runs, so the effect fires once for each time the flag is set.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        // Listen for events
        if (GameState.instance.isScoring) {
            GameState.instance.isScoring = false;

            playBackEffect();
            // The wait before the ball sequence matches the visible effect: 1.5 s for the skeleton
            // animation, 1 s for the image fade.
            final float delayTime = ScreenConfig.qualityLevel > 1 ? 1.5f : 1f;
            if (ScreenConfig.qualityLevel > 1) {
            	AudioManager.instance.play(SoundPaths.completionSound);
            } else {
            	AudioManager.instance.play(SoundPaths.highlightShowSound);
            }
            stage.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Setting isMoving through postRunnable means it is picked up in act on a
                    // later frame, where the isMoving branch below starts runBallSequence.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameState.instance.isMoving = true;
                        }
                    });
                }
            })));
        }

        if (GameState.instance.isMoving) {
            GameState.instance.isMoving = false;
            runBallSequence();
        }

        if (GameState.instance.isLocked) {
            GameState.instance.isLocked = false;
            playPocketEffects(GameState.instance.trajectoryPoints, GameState.instance.ghostPoints, GameState.instance.candidateBalls);
        }
        if (GameState.instance.isWinning) {
            GameState.instance.isWinning = false;
            // Adds a ReviveDialog, built with false, on top of the stage.
            stage.addActor(new ReviveDialog(false));
        }
        if (GameState.instance.isAnimating) {
            GameState.instance.isAnimating = false;
            // This handler comes last, so a frame that sets several flags plays the pocket effects
            // before the remaining-ball images.
            spawnEffects();
        }
    }
	
	@Override
	public void dispose()
	{
		// The superclass is disposed first; ownsAssets and the disposed flag make the unloads
		// below run at most once.
		super.dispose();
		if (!ownsAssets) return;
		if (disposed) return;
		disposed = true;
		// These are the same four paths the constructor queues, under the same quality test.
		if (ScreenConfig.qualityLevel > 1) {
			GameAssets.getPrimaryManager().unload(completionPath);
			GameAssets.getPrimaryManager().unload(ballEffectPath);
			GameAssets.getPrimaryManager().unload(lightCenterPath);
			GameAssets.getPrimaryManager().unload(lightTailPath);
		}
	}
}
