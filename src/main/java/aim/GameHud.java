/*
 * Builds the in-game heads-up panel from a UI layout asset, adds Spine effects for stars and
 * stamina above quality level 1, and ties every widget to the shared GameState singleton. Most
 * widgets are driven by Actions that poll GameState each frame (shot count, star thresholds, score
 * bar, button touchability) rather than by events. Input flows the other way: swiping the aim
 * strip rotates GameState.xAxis through rotateCue, and pressing the force strip writes spinAmount
 * and aimAngle, then on release locks aim, springs the stick back and sets cueBallPocketed. act
 * consumes one-shot GameState flags to start animations, and dispose unloads what the constructor
 * queued.
 */
package aim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.garrevio.utils.spine.SkeletonGroup;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.garrevio.club.pool.DebugFlags;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import app.config.GameAssets;
import app.config.ScreenConfig;
import display.ScreenMetrics;
import display.SpineContext;
import aim.AimBar;
import force.ForceBar;
import app.game.PoolScreen;
import app.game2.LevelProgress;
import app.game2.ProgressStats;
import app.game2.SoundPaths;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import listener.ScaleClickListener;
import app.panel.AimPanel;
import app.panel.ClubPanel;
import app.panel.ContinuePanel;
import app.panel.ExitGamePanel;
import app.pool.view.BallUtils;
import app.pool.view.GameState;
import widget.ProgressBar;
import audio.AudioManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * The constructor needs GameState.instance to exist and the layout to contain every actor name it
 * looks up, since findActor results are cast and used without checks.
 */
public class GameHud extends ActorPanel{
	private final Group root;
	private Actor forceStick;
	private ForceBar forceBar;
	/**
	 * Largest force in bar units, set in setupForceBar to the force_front height minus 12; every
	 * touch position is clamped into 0..maxForce.
	 */
	private float maxForce;
	private AimBar aimMeter;
	/**
	 * Top edge of the force stick at zero force, in stickGroup coordinates; the stick's top is
	 * always placed at stickRestY minus the current force.
	 */
	private float stickRestY;
	private final String starAnimPath = "spineanimation/star1a.json";//星星动画json
	private final String tiliPath = "spineanimation/tili.skel";//体力动画路径,
	private final String tiliFankuiPath = "spine/tili_fankui.skel";//体力动画路径
	private final String ztiliPath="spineanimation/tq_ztilib.json";//走体力动画路径
	private final String aimSkelPath = "spine6/aimtx.json";//瞄准
	private final String jindutiaoPath = "effect2/jindutiao2";//进度条动画

	/**
	 * Set false on touch down on the aim or force strip and back to true on release.
	 */
	public boolean inputEnabled = true;
	/**
	 * Gates both the loading in the constructor and the unloading in dispose.
	 */
	boolean manageAssets = true;
	private final String gameViewPath = "ccs/game/gameView.json";
	/**
	 * Keeps a second dispose call from unloading the same assets again.
	 */
	boolean disposed = false;
	/**
	 * Remembers whether the aim skeleton was queued, so dispose unloads it only then, even if the
	 * tutorial step has changed since.
	 */
	boolean aimSkelLoaded=false;

	/**
	 * Popup panels are added to this screen stage rather than to this panel.
	 */
	private Stage stage ;
	public GameHud() {
		if (PoolGame.getInstance().getScreen() instanceof PoolScreen) {
			stage = 	 ((PoolScreen) PoolGame.getInstance().getScreen()).stage;
		}

		// load assets
		if (manageAssets) {
			// Reset so that the dispose after this load unloads the assets again.
			disposed = false;
			ManagerUILoader.ManagerUIParameter p1 = new ManagerUILoader.ManagerUIParameter("ccs/");
			GameAssets.getPrimaryManager().load(gameViewPath, ManagerUIEditor.class, p1);
			// Star, stamina and progress effect assets are queued only above quality level 1, and
			// the code that uses them below sits behind the same check.
			if(ScreenConfig.qualityLevel>1) {
				GameAssets.getPrimaryManager().load(starAnimPath, SkeletonData.class);
				GameAssets.getPrimaryManager().load(tiliPath, SkeletonData.class);
				GameAssets.getPrimaryManager().load(tiliFankuiPath, SkeletonData.class);
				GameAssets.getPrimaryManager().load(ztiliPath, SkeletonData.class);
				GameAssets.getPrimaryManager().load(jindutiaoPath, com.badlogic.gdx.graphics.g2d.ParticleEffect.class);
			}
			// The aim skeleton is queued only while the tutorial is at step 0.
			if (LevelProgress.instance != null && LevelProgress.instance.tutorialStep == 0) {
				aimSkelLoaded=true;
				GameAssets.getPrimaryManager().load(aimSkelPath, SkeletonData.class);
			}
			// Blocks until every queued asset is loaded, so the get calls that follow can return
			// them at once.
			GameAssets.getPrimaryManager().finishLoading();
		}

		ManagerUIEditor mng = (ManagerUIEditor) GameAssets.getPrimaryManager().get(gameViewPath);
		root = mng.createGroup();
		addActor(root);

		// forceGroup is stored in the field here because setupForceBar, called later in this
		// constructor, reads it.
		forceGroup = (Group) root.findActor("group_force");//力度
		forceGroup.setVisible(false);

		Actor aimGroup = root.findActor("group_aim");//瞄准
		aimGroup.setVisible(false);

		Actor upGroup = root.findActor("group_up");//体力
		// The stamina group is made untouchable so it does not swallow touches meant for actors
		// below it.
		upGroup.setTouchable(Touchable.disabled);

		Group shootGroup = (Group) root.findActor("group_shoot");//发射
		Actor shootBtn = shootGroup.findActor("shoot_ball");
		shootBtn.setTouchable(Touchable.enabled);
		// A click does nothing while aim is locked or the phase is anything but IDLE or DEAD;
		// otherwise it opens an AimPanel at the shoot group's centre after passing that point
		// through stageToLocalCoordinates.
		root.findActor("shoot_ball").addListener(new ScaleClickListener(shootBtn,0.9f) {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (GameState.instance.isAimLocked
						|| !(GameState.instance.phase == GameState.Phase.IDLE
						|| GameState.instance.phase == GameState.Phase.DEAD))
					return;
				Vector2 luozi = new Vector2(shootGroup.getX(Align.center), shootGroup.getY(Align.center));
				GameHud.this.stageToLocalCoordinates(luozi);
				stage.addActor(new AimPanel(luozi));
				AudioManager.instance.play(SoundPaths.settingClickSound);
			}
		});
		// The Action returns false so it never finishes and re-evaluates the shoot button's
		// touchability every frame from the phase.
		shootBtn.addAction(new Action() {
			public boolean act(float delta) {
				if (GameState.instance.phase == GameState.Phase.IDLE
						|| GameState.instance.phase == GameState.Phase.DEAD) {
					((Group) root).findActor("shoot_ball").setTouchable(Touchable.enabled);
				} else {
					((Group) root).findActor("shoot_ball").setTouchable(Touchable.disabled);
				}
				return false;
			}
		});
		// The base centre is captured once so the dot can be offset from it each frame rather than
		// drifting.
		Actor pointDot = root.findActor("shoot_point");//预测打点
		float pointBaseX = pointDot.getX(Align.center);
		float pointBaseY = pointDot.getY(Align.center);
		pointDot.addAction(new Action() {
			public boolean act(float delta) {
				// lastPosition is scaled by 65 layout units; for example lastPosition (0.2, -0.1)
				// puts the dot 13 right of and 6.5 below its base centre.
				float offsetScale = 65;
				pointDot.setPosition(pointBaseX + GameState.instance.lastPosition .x
								* offsetScale,
						pointBaseY + GameState.instance.lastPosition .y
								* offsetScale, Align.center);
				return false;
			}
		});
		Image menuBtn = (Image) root.findActor("button_menu");//菜单
		menuBtn.setTouchable(Touchable.enabled);
		// Opening the exit panel also moves a SHOOTING phase to PAUSE; other phases are left as
		// they are.
		menuBtn.addListener(new ScaleClickListener(menuBtn,0.9f) {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				stage.addActor(new ExitGamePanel());
				if (GameState.instance.phase == GameState.Phase.SHOOTING)
					GameState.instance.phase = GameState.Phase.PAUSE;
				AudioManager.instance.play(SoundPaths.settingClickSound);

			}
		});
		// Debug-only row of five buttons centred at y 50, 100 apart from x 160; the first opens a
		// ContinuePanel(false), the others add SizedGroup.create(n, 5) for n from 1 to 4.
		if (DebugFlags.enabled) {
			TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();
			tbs.up = menuBtn.getDrawable();
			// The debug buttons reuse the menu button's drawable and a default BitmapFont.
			tbs.font = new BitmapFont();
			TextButton tb = new TextButton("-1", tbs);
			TextButton tb2 = new TextButton("1", tbs);
			TextButton tb3 = new TextButton("2", tbs);
			TextButton tb4 = new TextButton("3", tbs);
			TextButton tb5 = new TextButton("4", tbs);
			tb.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x,
						float y) {
					ContinuePanel ui = new ContinuePanel(
							false);
					stage.addActor(ui);
				}
			});
			tb2.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x,
						float y) {
					stage.addActor(SizedGroup
							.create(1, 5));
				}
			});
			tb3.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x,
						float y) {
					stage.addActor(SizedGroup
							.create(2, 5));
				}
			});
			tb4.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x,
						float y) {
					stage.addActor(SizedGroup
							.create(3, 5));
				}
			});
			tb5.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x,
						float y) {
					stage.addActor(SizedGroup
							.create(4, 5));
				}
			});
			tb.setPosition(160, 50, Align.center);
			tb2.setPosition(260, 50, Align.center);
			tb3.setPosition(360, 50, Align.center);
			tb4.setPosition(460, 50, Align.center);
			tb5.setPosition(560, 50, Align.center);
			root.addActor(tb);
			root.addActor(tb2);
			root.addActor(tb3);
			root.addActor(tb4);
			root.addActor(tb5);
		}
		Actor cueBtn = root.findActor("cue_button");//球杆
		cueBtn.setTouchable(Touchable.enabled);
		// content is inherited; the ClubPanel is built on the first click and the same instance is
		// re-added and shown on each later click, pausing a SHOOTING phase like the menu button.
		cueBtn.addListener(new ScaleClickListener(cueBtn,0.9f) {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (GameHud.this.content == null) {
					GameHud.this.content = new ClubPanel(-1);
				}
				stage.addActor(GameHud.this.content);
				GameHud.this.content.animateShow();
				if (GameState.instance.phase == GameState.Phase.SHOOTING) {
					GameState.instance.phase = GameState.Phase.PAUSE;
				}
				AudioManager.instance.play(SoundPaths.cueEquipClickSound);
			}
		});
		float lifeCenterX;
		float lifeCenterY;
		// The icon centre is taken in its parent's coordinates, moved to stage coordinates, then
		// into this panel's, and the result is written to GameState.elapsed and GameState.power.
		Actor lifePic = root.findActor("life_pic");//体力图标
		lifeCenterX = lifePic.getX(Align.center);
		lifeCenterY = lifePic.getY(Align.center);
		Vector2 point = new Vector2(lifeCenterX, lifeCenterY);
		lifePic.getParent().localToStageCoordinates(point);
		stageToLocalCoordinates(point);
		GameState.instance.elapsed = point.x;
		GameState.instance.power = point.y;
		//-----------------------------体力反馈----------
		if(ScreenConfig.qualityLevel>1) {
			fankuiActor = new SkeletonActor2(SpineContext.getRenderer(),(SkeletonData)
					GameAssets.getPrimaryManager().get(tiliFankuiPath));
			Group fankuiSpine = new Group();
			fankuiSpine.addActor(fankuiActor);
			// addActorBefore places the feedback animation behind the icon's slot, nudged 3 units
			// right of its centre.
			lifePic.getParent().addActorBefore(lifePic, fankuiSpine);
			fankuiSpine.setPosition(lifeCenterX + 3, lifeCenterY, Align.center);
			//----------------体力-------------------------
			tiliActor = new SkeletonActor2(SpineContext.getRenderer(),(SkeletonData)
					GameAssets.getPrimaryManager().get(tiliPath));
			Group tiliSpineGroup = new Group();
			tiliSpineGroup.addActor(tiliActor);
			tiliSpineGroup.setScale(0.7f);
			// The stamina animation is drawn after the feedback one at 70% scale.
			lifePic.getParent().addActorAfter(lifePic, tiliSpineGroup);
			tiliSpineGroup.setPosition(lifeCenterX, lifeCenterY, Align.center);

			lifePic.remove();
			//----------------走体力-------------------------
			ztiliGroup = new SkeletonGroup(SpineContext.getRenderer(),(SkeletonData)
					GameAssets.getPrimaryManager().get(ztiliPath));
			// Placed at x 412 and 4 units below the centre of score_front_0, looping animation2
			// but hidden until act sees GameState.isReset.
			ztiliGroup.setPosition(412, root.findActor("score_front_0").getY(Align.center) - 4);
			ztiliGroup.actor2.state.setAnimation(0, "animation2", true);
			ztiliGroup.setVisible(false);
			((Group) root.findActor("group_up")).addActorAfter(root.findActor("score_front_0"), ztiliGroup);
		}

		// findActor on this panel searches all descendants, so the label is found inside the
		// layout group; its text is refreshed from shotCount every frame.
		final Label lifetext = (Label) findActor("life_text");//次数
		lifetext.setAlignment(Align.center);
		lifetext.setColor(Color.valueOf("#9BFCFE"));
		lifetext.setFontScale(1.1f);
		lifetext.addAction(new Action() {
			public boolean act(float delta) {
				lifetext.setText(GameState.instance.shotCount);
				return false;
			}
		});

		updateLevelText(lifetext);

		final Actor star1 = findActor("score_star1");//星星
		final Actor star2 = findActor("score_star2");
		final Actor star3 = findActor("score_star3");
		final Actor star1d = findActor("score_star1d");
		final Actor star2d = findActor("score_star2d");
		final Actor star3d = findActor("score_star3d");
		Actor score_front=findActor("score_front_0");//星星的刻度

		Vector2 p2=new Vector2();
		// The star scale treats the bar width as 305 points, with stars at 110, 215 and 305; for a
		// 610 wide bar the stars land at local x 220, 430 and 610 before conversion to the
		// parent's coordinates.
		p2.x=(score_front.getWidth()*110)/305f;//刻度占110的分数

		// Only x of p2 is used; y stays at the bar's local zero and is carried along between the
		// three conversions.
		score_front.localToParentCoordinates(p2);
		star1.setX(p2.x, Align.center);
		star1d.setX(p2.x, Align.center);

		p2.x=(score_front.getWidth()*215)/305f;//刻度215

		score_front.localToParentCoordinates(p2);
		star2.setX(p2.x, Align.center);
		star2d.setX(p2.x, Align.center);

		p2.x=(score_front.getWidth()*305)/305f;//刻度305

		score_front.localToParentCoordinates(p2);
		star3.setX(p2.x, Align.center);
		star3d.setX(p2.x, Align.center);

		// At low quality each dim star stays until baseTime reaches its threshold, then the lit
		// star replaces it, a sound plays and the Action returns true so it fires only once.
		if(ScreenConfig.qualityLevel<=1){
			star1.setVisible(false);
			star1d.setVisible(true);
			star1.addAction(new Action() {
				public boolean act(float delta) {
					if (GameState.instance.baseTime < 110) {
						return false;
					} else {
						star1.setVisible(true);
						star1d.setVisible(false);
					}
					AudioManager.instance.play(SoundPaths.trophyAchieveShowSound);
					return true;
				}
			});
			star2.setVisible(false);
			star2d.setVisible(true);
			star2.addAction(new Action() {
				public boolean act(float delta) {
					if (GameState.instance.baseTime < 215) {
						return false;
					} else {
						star2.setVisible(true);
						star2d.setVisible(false);
					}
					AudioManager.instance.play(SoundPaths.trophyAchieveShowSound);
					return true;
				}
			});
			star3.setVisible(false);
			star3d.setVisible(true);
			star3.addAction(new Action() {
				public boolean act(float delta) {
					if (GameState.instance.baseTime < 305) {
						return false;
					} else {
						star3.setVisible(true);
						star3d.setVisible(false);
					}
					AudioManager.instance.play(SoundPaths.trophyAchieveShowSound);
					return true;
				}
			});
		}else{
			star1.setVisible(false);
			star1d.setVisible(true);
			star1.addAction(new Action() {
				public boolean act(float delta) {
					if (GameState.instance.baseTime < 110) {
						return false;
					} else {
						star1.setVisible(false);
						star1d.setVisible(false);
					}
					AudioManager.instance.play(SoundPaths.trophyAchieveShowSound);
					return true;
				}
			});
			star2.setVisible(false);
			star2d.setVisible(true);
			star2.addAction(new Action() {
				public boolean act(float delta) {
					if (GameState.instance.baseTime < 215) {
						return false;
					} else {
						star2.setVisible(false);
						star2d.setVisible(false);
					}
					AudioManager.instance.play(SoundPaths.trophyAchieveShowSound);
					return true;
				}
			});
			star3.setVisible(false);
			star3d.setVisible(true);
			star3.addAction(new Action() {
				public boolean act(float delta) {
					if (GameState.instance.baseTime < 305) {
						return false;
					} else {
						star3.setVisible(false);
						star3d.setVisible(false);
					}
					AudioManager.instance.play(SoundPaths.trophyAchieveShowSound);
					return true;
				}
			});
			SkeletonData sk = GameAssets.getPrimaryManager().get(starAnimPath, SkeletonData.class);
			final SkeletonActor2 sa = new SkeletonActor2(SpineContext.getRenderer(),sk);
			final Group gro = new Group();
			gro.addActor(sa);
			gro.setPosition(star1.getX(Align.center), star1.getY(Align.center));
			gro.setVisible(false);
			// "1b" is set to loop, so complete fires at the end of each pass; the first completion
			// switches the track to the looping "1c" and then calls act with zero delta on the
			// group.
			sa.state.addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void complete(AnimationState.TrackEntry entry1) {
					if (entry1.getAnimation().getName().equals("1b")) {
						sa.state.setAnimation(0, "1c", true);
						gro.act(0);
					}
				}
			});
			// The Spine star stays hidden until baseTime reaches 110, then shows and starts "1b";
			// returning true removes the Action so this happens once.
			gro.addAction(new Action() {
				public boolean act(float delta) {
					if (GameState.instance.baseTime < 110) {
						return false;
					} else {
						gro.setVisible(true);
						sa.state.setAnimation(0, "1b", true);
					}
					return true;
				}
			});
			star1.getParent().addActor(gro);
			final SkeletonActor2 sa2 = new SkeletonActor2(SpineContext.getRenderer(),sk);
			final Group gro2 = new Group();
			gro2.addActor(sa2);
			gro2.setPosition(star2.getX(Align.center), star2.getY(Align.center));
			gro2.setVisible(false);
			sa2.state.addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void complete(AnimationState.TrackEntry entry1) {
					if (entry1.getAnimation().getName().equals("1b")) {
						sa2.state.setAnimation(0, "1c", true);
						gro2.act(0);
					}
				}
			});
			gro2.addAction(new Action() {
				public boolean act(float delta) {
					if (GameState.instance.baseTime < 215) {
						return false;
					} else {
						gro2.setVisible(true);
						sa2.state.setAnimation(0, "1b", true);
					}
					return true;
				}
			});
			star2.getParent().addActor(gro2);
			final SkeletonActor2 sa3 = new SkeletonActor2(SpineContext.getRenderer(),sk);
			final Group gro3 = new Group();
			gro3.addActor(sa3);
			gro3.setPosition(star3.getX(Align.center), star3.getY(Align.center));
			gro3.setVisible(false);
			sa3.state.addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void complete(AnimationState.TrackEntry entry1) {
					if (entry1.getAnimation().getName().equals("1b")) {
						sa3.state.setAnimation(0, "1c", true);
						gro3.act(0);
					}
				}
			});
			gro3.addAction(new Action() {
				public boolean act(float delta) {
					if (GameState.instance.baseTime < 305) {
						return false;
					} else {
						gro3.setVisible(true);
						sa3.state.setAnimation(0, "1b", true);
					}
					return true;
				}
			});
			star1.getParent().addActor(gro3);
		}

		// The score bar fills as baseTime / 305 clamped to 0..1; baseTime 152.5 gives half, and
		// anything past 305 stays full.
		final ProgressBar bar2 = new ProgressBar((Image) findActor("score_front_0"));
		addAction(new Action() {
			public boolean act(float delta) {
				float scoreFraction = GameState.instance.baseTime / 305;
				bar2.setProgress(MathUtils.clamp(scoreFraction, 0f, 1f));
				bar2.bar.setVisible(true);
				return false;
			}
		});
		// Both setups run after the layout groups are found; setupForceBar relies on forceGroup
		// having been assigned above.
		setupForceBar();//力度条
		setupAimMeter();//瞄准
		//适配
		float aspectRatio = ScreenMetrics.getInstance().getWidth() / ScreenMetrics.getInstance().getHeight();
		// Screens narrower than 9:16 spread the HUD vertically: the shift is (height / 1280 - 1)
		// times the aim group's centre y, moving the stamina group up and the aim group down by
		// that amount.
		if (aspectRatio < 0.5625f) {
			// For example a height of 1440 gives 0.125, so an aim group centred at y 200 shifts by
			// 25.
			float verticalShift = (ScreenMetrics.getInstance().getHeight() / 1280f - 1);
			verticalShift = verticalShift * aimGroup.getY(Align.center);
			upGroup.setY(upGroup.getY(Align.center) + verticalShift, Align.center);
			aimGroup.setY(aimGroup.getY(Align.center) - verticalShift, Align.center);
		}
	}

	/**
	 * Shows the level as one-based: levelIndex 0 gives "Lv.1".
	 */
	private void updateLevelText(Label lifetext) {
		Label levelText = (Label) findActor("level_text");
		levelText.setText("Lv." + (PoolGameBase.getGame().levelIndex + 1));
		levelText.setOrigin(Align.center);
		levelText.setFontScale(1.2f);
	}

	/**
	 * Replaces the static aim scale with a scrolling AimBar inside a group clipped to aim_front's
	 * bounds, so the scale is cut at the strip edges, then listens for horizontal swipes on the
	 * whole aim group.
	 */
	private void setupAimMeter() {
		Group aimGroup = (Group) findActor("group_aim");
		aimGroup.setVisible(false);
		Actor aimBack = aimGroup.findActor("aim_back");
		Image aimFront = (Image) aimGroup.findActor("aim_front");
		Image aimKedu = (Image) aimGroup.findActor("aim_kedu");
		TextureRegionDrawable keduDrawable = (TextureRegionDrawable) aimKedu.getDrawable();

		aimMeter = new AimBar();
		aimMeter.setSize(605, 37);
		aimMeter.setTexture(keduDrawable.getRegion().getTexture());
		final Group clipGroup = new Group() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Flushing before clipBegin keeps earlier batched draws unclipped, and flushing
				// again before clipEnd makes sure this group's draws are clipped.
				batch.flush();
				if (clipBegin()) {
					super.draw(batch, parentAlpha);
					batch.flush();
					clipEnd();
				}
			}
		};
		clipGroup.setBounds(aimFront.getX(), aimFront.getY(), aimFront.getWidth(),
				aimFront.getHeight());
		clipGroup.setTouchable(Touchable.disabled);
		aimGroup.addActorAfter(aimKedu, clipGroup);
		// aimKedu is removed from the tree but its position is still read; its centre, in aimGroup
		// coordinates, is converted into clipGroup coordinates for the bar.
		aimKedu.remove();
		Vector2 point = new Vector2(aimKedu.getX(Align.center), aimKedu.getY(Align.center));
		clipGroup.parentToLocalCoordinates(point);
		aimMeter.setPosition(point.x, clipGroup.getHeight() / 2 - 1, Align.center);
		aimMeter.setTouchable(Touchable.disabled);
		clipGroup.addActor(aimMeter);
		aimBack.setTouchable(Touchable.enabled);
		// ActorGestureListener is given tap square half size 0, tap interval 0.4 s, long press 1.1
		// s and fling delay 0.15 s.
		aimGroup.addListener(new ActorGestureListener(0, 0.4f, 1.1f, 0.15f) {
			float swipeSteps = 0;
			int lastSwipeStep = 0;

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// Swipes act only when activeIndex is 1 or -1, for the first pointer, and in IDLE
				// or DEAD.
				if (GameState.instance.activeIndex == 1
						|| GameState.instance.activeIndex == -1) {
					if (event.getPointer() != 0)
						return;
					if (!(GameState.instance.phase == GameState.Phase.IDLE
							|| GameState.instance.phase == GameState.Phase.DEAD))
						return;
					// swipeSteps counts 50 unit steps and a tick sound plays when its truncated
					// value changes; deltas of 30 and 30 give 0.6 then 1.2, so the sound plays on
					// the second. Truncation toward zero means -0.9 to 0.9 plays none.
					swipeSteps += deltaX / 50;
					if (lastSwipeStep != (int) swipeSteps) {
						lastSwipeStep = (int) (swipeSteps);
						AudioManager.instance.play(SoundPaths.adjustmentSwipeSound);
					}
					rotateCue(deltaX);
					super.pan(event, x, y, deltaX, deltaY);
				}
			}

			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				inputEnabled = false;
				super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				inputEnabled = true;
				super.touchUp(event, x, y, pointer, button);
			}
		});
	}

	/**
	 * Scrolls the aim scale by delta / 9 only in IDLE or DEAD; Java's % keeps the sign of the left
	 * side, so offset stays between -32 and 32. rotateCue also calls this with the swipe distance,
	 * e.g. tick(90) moves offset by -10.
	 */
	@Override
	public void tick(float delta) {
		if (!(GameState.instance.phase == GameState.Phase.IDLE
				|| GameState.instance.phase == GameState.Phase.DEAD))
			return;
		AimBar ai = aimMeter;
		ai.offset -= delta / 9;
		ai.offset %= 32;
	}

	/**
	 * Each texture created here is kept in ownedTextures and disposed in dispose; the image is
	 * resized to the texture's size.
	 */
	public void setImageTexture(Image image, String path) {
		Texture texture = new Texture(path);
		ownedTextures.add(texture);
		TextureRegionDrawable d = new TextureRegionDrawable(texture);
		image.setDrawable(d);
		image.setSize(d.getMinWidth(), d.getMinHeight());
	}

	private Group forceGroup;

	private final Array<Texture> ownedTextures = new Array<Texture>();

	private Group stickGroup;

	private SkeletonActor2 fankuiActor;

	private SkeletonActor2 tiliActor;
	private SkeletonGroup ztiliGroup;

	public void setupForceBar() {
		Actor forceBack = forceGroup.findActor("force_back");
		forceGroup.findActor("force_kedu").setVisible(false);
		if (LevelProgress.instance != null && LevelProgress.instance.tutorialStep == 0) {
			forceGroup.setVisible(false);
		}
		forceBack.setTouchable(Touchable.enabled);
		// Touchability of the force strip is re-evaluated each frame: disabled while aim is locked
		// or during SHOOTING, PREWIN or WIN.
		forceBack.addAction(new Action() {
			public boolean act(float delta) {
				if (GameState.instance.isAimLocked
						|| GameState.instance.phase == GameState.Phase.SHOOTING
						|| GameState.instance.phase == GameState.Phase.PREWIN
						|| GameState.instance.phase == GameState.Phase.WIN) {
					forceBack.setTouchable(Touchable.disabled);
				} else {
					forceBack.setTouchable(Touchable.enabled);
				}
				return false;
			}
		});
		Image forceFront = (Image) forceGroup.findActor("force_front");
		// force_front is removed and kept only for its geometry; a ForceBar at its position draws
		// the fill instead.
		forceFront.remove();
		// Force is barBaseY minus the touch y, clamped to 0..maxForce; with barBaseY 500 a touch
		// at y 400 gives 100.
		final float barBaseY = forceFront.getY(Align.top) - 62;
		maxForce = forceFront.getHeight() - 12;
		setImageTexture(forceFront, "kdemo/yellow.png");
		forceFront.setVisible(false);
		forceBar = new ForceBar();
		forceBar.setOrigin(Align.center);
		forceBar.setX(forceFront.getX());
		forceBar.setY(forceFront.getY());
		forceGroup.addActor(forceBar);
		forceStick = forceGroup.findActor("force_stick");
		forceStick.toFront();
		// The stick is raised by 460 before being reparented into stickGroup.
		forceStick.setY(forceStick.getY() + 460);
		stickGroup = new Group() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);
			}
		};
		stickGroup.setBounds(forceFront.getX(), forceFront.getY(), forceFront.getWidth(),
				forceFront.getHeight());
		forceBar.setValue(0);
		stickGroup.setTouchable(Touchable.disabled);
		forceGroup.addActorAfter(forceStick, stickGroup);
		// Converting the stick's position into stickGroup coordinates keeps it in the same place
		// after the move into the new parent.
		Vector2 point = new Vector2(forceStick.getX(), forceStick.getY());
		stickGroup.parentToLocalCoordinates(point);
		forceStick.setPosition(point.x, point.y);
		stickGroup.addActor(forceStick);
		stickRestY = forceStick.getY(Align.top);
		forceBack.addListener(new InputListener() {
			// Only the first pointer is taken, and only when activeIndex is 3 or -1; returning
			// true makes this listener receive the drag and release.
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (pointer > 0)
					return false;
				if (GameState.instance.activeIndex == 3 || GameState.instance.activeIndex == -1) {
					if (event.getPointer() != 0)
						return false;
				} else
					return false;
				inputEnabled = false;
				float aj = MathUtils.clamp(barBaseY - y, 0, maxForce);
				forceBar.setValue(aj);
				forceStick.setY(stickRestY - aj, Align.top);
				GameState.instance.spinAmount = aj;

				// aimAngle gets force as a fraction of maxForce, e.g. 150 of 300 gives 0.5, except
				// when activeIndex is 3, where it is left unchanged.
				float actualAngle = aj / maxForce;
				if (GameState.instance.activeIndex != 3)
					GameState.instance.aimAngle = actualAngle;
				GameState.instance.wasHit = true;
				GameState.instance.isRecorded = true;
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if (pointer > 0)
					return;
				float aj = MathUtils.clamp(barBaseY - (y), 0, maxForce);
				forceBar.setValue(aj);
				forceStick.setY(stickRestY - aj, Align.top);
				GameState.instance.spinAmount = aj;

				float actualAngle = aj / maxForce;
				if (GameState.instance.activeIndex != 3)
					GameState.instance.aimAngle = actualAngle;
				GameState.instance.isRecorded = true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				inputEnabled = true;
				float aj = MathUtils.clamp(barBaseY - y, 0, maxForce);
				forceBar.setValue(aj);
				forceStick.setY(stickRestY - aj, Align.top);
				// A release below 20 force cancels the shot and resets the bar instead of locking
				// aim.
				if (aj < 20) {
					resetForceBar();
				} else {
					GameState.instance.isAimLocked = true;
					GameState.instance.spinAmount = aj;
					float actualAngle = aj / maxForce;
					if (GameState.instance.activeIndex != 3)
						GameState.instance.aimAngle = actualAngle;
					if (actualAngle > 0) {
						// let the stick spring back to rest over 0.15s, then fire the shot
						addAction(Actions.sequence(new Action() {
							final float startY;
							float aj, startAj;
							{
								startY = y;
								startAj = aj = MathUtils.clamp(barBaseY - (y), 0, maxForce);
								GameState.instance.isShooting = true;
							}
							public boolean act(float delta) {
								if ((aj -= (startAj * delta) / (0.15f)) < 0) {
									aj = 0;
								}
								forceBar.setValue(aj);
								forceStick.setY(stickRestY - aj, Align.top);
								GameState.instance.spinAmount = aj;
								if (aj <= 0) {
									return true;
								}
								return false;
							}
						}, Actions.run(new Runnable() {
							// Runs after the spring-back ends: activeIndex 3 fixes aimAngle at
							// 0.75 and records the drag tutorial, then the shot is signalled
							// through cueBallPocketed and the bar is cleared.
							public void run() {
								if (GameState.instance.activeIndex == 3) {
									GameState.instance.aimAngle = .75f;
									ProgressStats.instance.markDragPowerTutorial();
								} else {
									GameState.instance.aimAngle = actualAngle;
								}
								GameState.instance.cueBallPocketed = true;
								resetForceBar();
								GameState.instance.isShooting = false;
							}
						})));
					} else {
						GameState.instance.wasHit = false;
					}
				}
			}
		});
	}

	/**
	 * Plays the feedback animation once on track 0; fankuiActor exists only above quality level 1,
	 * which is why act checks the level first.
	 */
	public void playFankuiAnimation() {
		this.fankuiActor.state.setAnimation(0, "animation", false);
	}

	public void playTiliAnimation() {
		this.tiliActor.state.setAnimation(0, "3", false);
	}

	/**
	 * Turns the aim by a swipe: the vector from the target ball to the reflection point is
	 * stretched to at least 47.15 after a collision or 707.25 otherwise, a sideways step is added,
	 * and xAxis rotates by the angle between new and old vectors.
	 */
	public void rotateCue(float deltax) {
		Vector2 ballPos = BallUtils.getBallPosition(GameState.instance.targetBall);
		// A positive deltax gives sign -1, so the sideways step is the direction turned by -90
		// degrees.
		float turnSign = 1 * (deltax > 0 ? -1 : 1);
		deltax = Math.abs(deltax);
		Vector2 direction = new Vector2(GameState.instance.reflection);
		direction.sub(ballPos);
		if (GameState.instance.isCollided) {
			if (direction.len() < 47.15f) {
				direction.nor().scl(47.15f);
			}
		} else {
			if (direction.len() < 707.25f) {
				direction.nor().scl(707.25f);
			}
		}
		Vector2 p = new Vector2(direction).rotate((int) (90 * turnSign)).nor();
		Vector2 previousDirection = new Vector2(direction);
		if (GameState.instance.isCollided) {
			// A longer vector turns less per unit: 10 units of swipe at 707.25 turn about 0.81
			// degrees, while after a collision 1.5 units at 47.15 turn about 1.82 degrees.
			p.scl(0.15f * deltax);
		} else {
			p.scl(1.00f * deltax);
		}
		direction.add(p);
		GameState.instance.xAxis.rotate(direction.angle(previousDirection));
		tick(-(turnSign * deltax));
	}

	/**
	 * Returns the fill, the stick and GameState.spinAmount to zero force.
	 */
	public void resetForceBar() {
		forceBar.setValue(0);
		forceStick.setY(stickRestY, Align.top);
		GameState.instance.spinAmount = 0;
	}

	/**
	 * Each one-shot flag is cleared even at low quality, so an effect is never replayed from an
	 * old flag.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if (GameState.instance.isBreaking) {
			GameState.instance.isBreaking = false;
			if(ScreenConfig.qualityLevel>1) {
				playTiliAnimation();
			}
		}
		if (GameState.instance.isSpeedUp) {
			GameState.instance.isSpeedUp = false;
			if(ScreenConfig.qualityLevel>1){
				playFankuiAnimation();
			}
		}
		if (GameState.instance.isReset) {
			GameState.instance.isReset = false;
			if(ScreenConfig.qualityLevel>1) {
				ztiliGroup.setVisible(true);
			}
		}
	}

	/**
	 * Unloads the same assets the constructor queued, the aim skeleton only if it was queued;
	 * forceBar and owned textures are disposed on every call, and clearing the list stops a
	 * texture being disposed twice.
	 */
	@Override
	public void dispose() {
		if (manageAssets && !disposed) {
			disposed = true;
			GameAssets.getPrimaryManager().unload(gameViewPath);
			if(ScreenConfig.qualityLevel>1) {
				GameAssets.getPrimaryManager().unload(starAnimPath);
				GameAssets.getPrimaryManager().unload(tiliPath);
				GameAssets.getPrimaryManager().unload(tiliFankuiPath);
				GameAssets.getPrimaryManager().unload(ztiliPath);
				GameAssets.getPrimaryManager().unload(jindutiaoPath);
			}
			if(aimSkelLoaded) {
				GameAssets.getPrimaryManager().unload(aimSkelPath);
			}
		}
		forceBar.dispose();
		for (Texture texture : ownedTextures) {
			texture.dispose();
		}
		ownedTextures.clear();
	}
}
