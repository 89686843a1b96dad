/*
 * Builds the in-game HUD and ties it to the shared GameState singleton. The constructor loads a UI
 * layout synchronously; above quality level 1 it also loads spine skeletons and a particle effect.
 * It then wires the buttons, a horizontal aim bar and a vertical force bar. Never-ending per-frame
 * Actions poll GameState to toggle touchability, move the shoot point and refresh labels and
 * progress. Input listeners write back into GameState: aim axis rotation, spinAmount, aimAngle and
 * shot flags. act consumes the one-shot flags isBreaking and isSpeedUp, and dispose unloads the
 * same paths the constructor queued.
 */
package app.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.garrevio.club.pool.DebugFlags;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.SkeletonData;

import app.config.GameAssets;
import app.config.ScreenConfig;
import app.dialog.GameDetailPanel;
import app.dialog.ReviveDialog;
import app.dialog.SettingsDialog;
import app.calendar2.DayCell;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import app.panel.AimPanel;
import app.panel.ClubPanel;
import app.pool.view.BallUtils;
import app.pool.view.GameState;
import audio.AudioManager;
import aim.AimBar;
import force.ForceBar;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import listener.ScaleClickListener;
import display.ScreenMetrics;
import display.SpineContext;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import widget.ProgressBar;

public class GameView extends GameViewBase{
    /**
     * Root group created from the loaded UI editor; every named actor of the HUD is looked up
     * beneath it.
     */
    private final Group layout;
    private  AimBar aimBar;
	private SkeletonActor2 fankuiSpine;
	private SkeletonActor2 tiliSpine;
	private Actor forceStick;
	private Group forceRoot;
	private Group forceGroup;
	/**
	 * Longest pull in force-bar units, set to the force_front height minus 12; pulls are clamped
	 * to [0, forceMaxLength] and divided by it to give a 0..1 ratio.
	 */
	private float forceMaxLength;
	/**
	 * Top-aligned Y of the stick at zero force; the stick is always placed at stickRestY minus the
	 * current pull.
	 */
	private float stickRestY;
	private  String scoreUiPath;
	private final String starSkeletonPath = "spineanimation/star1a.json";
	private final String tiliSkeletonPath = "spineanimation/tili.skel";
	private final String fankuiSkeletonPath = "spine/tili_fankui.skel";
	private final String tiliJsonPath = "spineanimation/tq_ztilib.json";
	private final String aimSkeletonPath = "spine6/aimtx.json";
	private String jindutiaoPath = "effect2/jindutiao2";
	/**
	 * Cleared while a finger is down on the aim bar or the force bar, and set again on touchUp.
	 */
	public boolean controlsEnabled = true;
    /**
     * dispose unloads the queued asset paths only while this is true.
     */
    boolean ownsAssets = true;
	private ForceBar forceFill;
	private Texture forceTexture;
	/**
	 * Set on the first owning dispose so the asset paths are not unloaded twice.
	 */
	boolean disposed = false;

	public GameView() {
		scoreUiPath = "ccs/game/gameViewScore.json";
		GameAssets.getPrimaryManager().load(scoreUiPath, ManagerUIEditor.class,
			new ManagerUILoader.ManagerUIParameter("ccs/"));
		// The same quality check guards creation, animation and unloading of these assets, so the
		// four places must stay in step.
		if (ScreenConfig.qualityLevel > 1) {
			GameAssets.getPrimaryManager().load(starSkeletonPath, SkeletonData.class);
			GameAssets.getPrimaryManager().load(tiliSkeletonPath, SkeletonData.class);
			GameAssets.getPrimaryManager().load(fankuiSkeletonPath, SkeletonData.class);
			GameAssets.getPrimaryManager().load(tiliJsonPath, SkeletonData.class);
			GameAssets.getPrimaryManager().load(jindutiaoPath, com.badlogic.gdx.graphics.g2d.ParticleEffect.class);
		}
		// Blocks until every queued asset is ready, so the get calls below never see an unloaded
		// path.
		GameAssets.getPrimaryManager().finishLoading();
		layout = ((ManagerUIEditor) GameAssets.getPrimaryManager().get(scoreUiPath)).createGroup();
		this.addActor(layout);

		Group group = this.layout;
		forceRoot = (Group) group.findActor("group_force");
		forceRoot.setVisible(false);
		Actor aim = group.findActor("group_aim");
		aim.setVisible(false);
		Actor up = group.findActor("group_up");
		up.setTouchable(Touchable.childrenOnly);
		Group shoot = (Group) group.findActor("group_shoot");
		Actor shootBall = shoot.findActor("shoot_ball");
		shootBall.setTouchable(Touchable.enabled);
		shootBall.addListener(new ScaleClickListener(shootBall, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The aim panel only opens when aim is unlocked and the phase is IDLE or DEAD.
				if (GameState.instance.isAimLocked || (GameState.instance.phase != GameState.Phase.IDLE && GameState.instance.phase != GameState.Phase.DEAD)) {
					return;
				}

				// Center of the shoot group, read in its parent's coordinates and passed through
				// stageToLocalCoordinates before AimPanel receives it.
				Vector2 shootPos = new Vector2(shoot.getX(1), shoot.getY(1));
				GameView.this.stageToLocalCoordinates(shootPos);
				GameView.this.getStage().addActor(new AimPanel(shootPos));
				AudioManager.instance.play(SoundPaths.settingClickSound);
			}
		});
		// Returning false means the action never finishes, so it runs every frame and keeps
		// shoot_ball touchable only in IDLE or DEAD.
		shootBall.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (GameState.instance.phase != GameState.Phase.IDLE && GameState.instance.phase != GameState.Phase.DEAD) {
					GameView.this.layout.findActor("shoot_ball").setTouchable(Touchable.disabled);
				} else {
					GameView.this.layout.findActor("shoot_ball").setTouchable(Touchable.enabled);
				}
				return false;
			}
		});
		Actor shootPoint = group.findActor("shoot_point");
		// The center is captured once as a base. Each frame adds lastPosition scaled by 65; for
		// example, (0.5, -0.2) puts the center 32.5 right of and 13 below the base.
		final float pointX = shootPoint.getX(1);
		final float pointY = shootPoint.getY(1);
		shootPoint.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				shootPoint.setPosition(pointX + GameState.instance.lastPosition.x * 65,
					pointY + GameState.instance.lastPosition.y * 65,1);
				return false;
			}
		});

		Image menuButton = (Image) group.findActor("button_menu");
		menuButton.setTouchable(Touchable.enabled);
		menuButton.addListener(new ScaleClickListener(menuButton, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event,x,y);
				// Only the first pointer opens the settings dialog.
				if (event.getPointer() != 0) {
					return;
				} else {
					GameView.this.getStage().addActor(new SettingsDialog());
					// A shot in progress is paused (SHOOTING becomes PAUSE); other phases are left
					// as they are.
					if (GameState.instance.phase == GameState.Phase.SHOOTING) GameState.instance.phase = GameState.Phase.PAUSE;
					AudioManager.instance.play(SoundPaths.settingClickSound);
				}
			}
		});
		// Debug-only controls: two buttons that open a ReviveDialog and DayCell.create(10), and a
		// label with restartCount. They reuse the menu drawable and the countScore_text style.
		if (DebugFlags.enabled) {
			TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
			textButtonStyle.up = menuButton.getDrawable();
			textButtonStyle.font = new BitmapFont();
			TextButton textButton = new TextButton("-1", textButtonStyle);
			TextButton textButton1 = new TextButton("1", textButtonStyle);
			textButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					GameView.this.getStage().addActor(new ReviveDialog(false));
				}
			});
			textButton1.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					GameView.this.getStage().addActor(DayCell.create(10));
				}
			});
			textButton.setPosition(260, 30,Align.center);
			textButton1.setPosition(460, 30,Align.center);
			group.addActor(textButton);
			group.addActor(textButton1);
			Label label = new Label(PoolGame.getInstance().restartCount + "", new Label.LabelStyle(((Label) group.findActor("countScore_text")).getStyle()));
			label.setPosition(360, 30,Align.center);
			group.addActor(label);
		}
		Actor cueButton = group.findActor("cue_button");
		cueButton.setTouchable(Touchable.enabled);
		cueButton.addListener(new ScaleClickListener(cueButton, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event,x,y);
				// The club panel is created lazily on the first click and reused afterwards
				// through the base-class field.
				if (clubPanel == null) clubPanel = new ClubPanel(-1);
				GameView.this.getStage().addActor(clubPanel);
				clubPanel.animateShow();
				if (GameState.instance.phase == GameState.Phase.SHOOTING) GameState.instance.phase = GameState.Phase.PAUSE;
				AudioManager.instance.play(SoundPaths.cueEquipClickSound);
			}
		});
		Actor icon = group.findActor("icon");
		icon.setTouchable(Touchable.enabled);
		icon.addListener(new ScaleClickListener(icon, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event,x,y);
				GameView.this.getStage().addActor(new GameDetailPanel());
				if (GameState.instance.phase == GameState.Phase.SHOOTING) GameState.instance.phase = GameState.Phase.PAUSE;
				AudioManager.instance.play(SoundPaths.settingClickSound);
			}
		});
		Actor lifeImage = group.findActor("life_pic");
		// lifeX and lifeY stay in the parent's coordinates for placing the spine groups next to
		// life_pic, while position is converted into this view's space for GameState.
		float lifeX = lifeImage.getX(Align.center);
		float lifeY = lifeImage.getY(Align.center);
		Vector2 position = new Vector2(lifeImage.getX(Align.center), lifeImage.getY(Align.center));
		lifeImage.getParent().localToStageCoordinates(position);
		this.stageToLocalCoordinates(position);
		// The converted center of life_pic is written into GameState's elapsed field as x and its
		// power field as y.
		GameState.instance.elapsed = position.x;
		GameState.instance.power = position.y;
		// The fankui group is inserted before life_pic so it draws beneath, and the tili group,
		// scaled 0.7, after it so it draws above. Both are centered on life_pic's center, fankui
		// shifted 3 right, and then life_pic is removed; at quality 1 the plain image stays.
		if (ScreenConfig.qualityLevel > 1) {
			this.fankuiSpine = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(fankuiSkeletonPath));
			Group fankui = new Group();
			fankui.addActor(this.fankuiSpine);
			lifeImage.getParent().addActorBefore(lifeImage, fankui);
			fankui.setPosition(3 + lifeX, lifeY, Align.center);

			this.tiliSpine = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(tiliSkeletonPath));
			Group tiliGroup = new Group();
			tiliGroup.addActor(this.tiliSpine);
			tiliGroup.setScale(0.7f);
			lifeImage.getParent().addActorAfter(lifeImage, tiliGroup);
			tiliGroup.setPosition(lifeX, lifeY, Align.center);
			lifeImage.remove();
		}
		// findActor searches recursively, so life_text is found inside layout.
		final Label lifeText = (Label) this.findActor("life_text");
		lifeText.setAlignment(Align.center);
		lifeText.setColor(Color.valueOf("#9BFCFE"));
		lifeText.setFontScale(1.1f);
		lifeText.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// Shows shotCount, refreshed every frame.
				lifeText.setText(GameState.instance.shotCount);
				return false;
			}
		});
		this.configureLifeLabel(lifeText);

		Label countScoreText = (Label) this.findActor("countScore_text");
		// Set once from tableLength at construction; later changes to tableLength are not shown
		// here.
		countScoreText.setText(GameState.instance.tableLength);
		final ProgressBar pro = new ProgressBar((Image)this.findActor("score_front_0"));

		this.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// Progress is baseTime / tableLength clamped to [0, 1]; for example, 30 / 120
				// gives 0.25, and a positive baseTime over a zero tableLength gives infinity,
				// clamped to 1.
				pro.setProgress(MathUtils.clamp(GameState.instance.baseTime / GameState.instance.tableLength, 0, 1));
				pro.bar.setVisible(true);
				return false;
			}
		});
		// Both init methods look up group_force and group_aim, so they need forceRoot and layout
		// set above.
		this.initForceBar();
		this.initAimBar();
		float rate = ScreenMetrics.getInstance().getWidth() / ScreenMetrics.getInstance().getHeight();
		// On screens narrower than 9:16, yOffset = aim center Y × (height / 1280 − 1). group_up
		// moves up and group_aim moves down by it; for example, height 1600 with aim center 200
		// gives 50.
		if(rate<0.5625f){
			yOffset = aim.getY(Align.center) * (ScreenMetrics.getInstance().getHeight() / 1280.0f - 1f);
			up.setY(up.getY(Align.center)+yOffset,Align.center);
			aim.setY(aim.getY(Align.center)-yOffset,Align.center);
		}

	}

	private void configureLifeLabel(Label label) {
    }

	private void initAimBar(){
		Group aimGroup = (Group)this.findActor("group_aim");
		aimGroup.setVisible(false);
		Actor back = aimGroup.findActor("aim_back");
		Actor front = aimGroup.findActor("aim_front");
		// The aim_kedu image only supplies the texture for the AimBar pattern; it is then replaced
		// by a clipping group.
		Image kedu = (Image) aimGroup.findActor("aim_kedu");
		TextureRegionDrawable aim_kedu_Drawable = (TextureRegionDrawable)kedu.getDrawable();

		aimBar = new AimBar();
		aimBar.setSize(605,37);
		aimBar.setPattern(aim_kedu_Drawable.getRegion().getTexture());

		// Clips the scrolling scale to the bounds of the aim bar.
		Group kedu_group = new Group(){
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Flushing first keeps earlier batched draws out of the clip, and flushing again
				// sends the children's draws while the clip is active. When clipBegin returns
				// false, nothing is drawn.
				batch.flush();
				if (clipBegin()) {
					super.draw(batch, parentAlpha);
					batch.flush();
					clipEnd();
				}
			}
		};
		// The clip area matches aim_front's bounds.
		kedu_group.setBounds(front.getX(),front.getY(),front.getWidth(),front.getHeight());
		kedu_group.setTouchable(Touchable.disabled);

		aimGroup.addActorAfter(kedu,kedu_group);
		kedu.remove();

		// The scale's center is converted from aimGroup space into kedu_group space, so the AimBar
		// is centered horizontally where the scale was and vertically one unit below the group's
		// middle.
		final Vector2 aimPos = new Vector2(kedu.getX(Align.center), kedu.getY(Align.center));
		kedu_group.parentToLocalCoordinates(aimPos);
		aimBar.setPosition(aimPos.x, kedu_group.getHeight()/2-1, Align.center);
		aimBar.setTouchable(Touchable.disabled);
		kedu_group.addActor(aimBar);

		back.setTouchable(Touchable.enabled);
		// The gesture settings are a tap square of 0, a tap interval of 0.4 s, a long press of 1.1
		// s and a fling window of 0.15 s.
		aimGroup.addListener(new ActorGestureListener(0,0.4f,1.1f,0.15f) {
			// offset accumulates deltaX / 50, and a swipe sound plays each time its integer part
			// changes, about every 50 units dragged.
			int lastStep  = 0 ;
			float offset = 0;
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				int index = GameState.instance.activeIndex;
				// Panning only rotates aim for activeIndex 1 or -1, the first pointer, and phase
				// IDLE or DEAD.
				if(!(index==1||index==-1) || event.getPointer() != 0){
					return;
				}
				if(!(GameState.instance.phase == GameState.Phase.IDLE || GameState.instance.phase == GameState.Phase.DEAD)){
					return;
				}
				offset += deltaX/50;
				if(lastStep != (int)offset ){
					lastStep = (int)offset ;
					AudioManager.instance.play(SoundPaths.adjustmentSwipeSound);
				}
				GameView.this.rotateAim(deltaX);
				super.pan(event, x, y, deltaX, deltaY);
			}
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				controlsEnabled = false;
				super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				controlsEnabled = true;
				super.touchUp(event, x, y, pointer, button);
			}
		});

	}

	@Override
	public void scrollAimTexture(float deltaX){
		if (GameState.instance.phase != GameState.Phase.IDLE && GameState.instance.phase != GameState.Phase.DEAD) {
			return ;
		}
		// The offset drops by deltaX / 9 and is wrapped with Java's %, which keeps the sign. For
		// example, offset 30 with deltaX -27 gives 33 % 32 = 1, and negative results stay in (-32,
		// 0].
		aimBar.offset = (aimBar.offset - deltaX / 9.0F) % 32.0F;
	}
	public void setTextureFromPath(Image image, String texturePath) {
		// Each call creates a new Texture that the caller must dispose; initForceBar keeps its
		// texture in forceTexture for dispose.
		Texture texture = new Texture(texturePath);
		BaseDrawable drawable = new TextureRegionDrawable(texture);
		image.setDrawable(drawable);
		image.setSize(drawable.getMinWidth(), drawable.getMinHeight());
	}

	public void initForceBar() {
		Actor forceBack = this.forceRoot.findActor("force_back");
		final Actor scale = this.forceRoot.findActor("force_kedu");
		scale.setVisible(false);

		// In tutorial step 0 the force bar stays hidden.
		if (LevelProgress.instance != null && LevelProgress.instance.tutorialStep == 0) {
			this.forceRoot.setVisible(false);
		}
		forceBack.setTouchable(Touchable.enabled);
		// Each frame, force_back takes no touches while aim is locked or the phase is SHOOTING,
		// PREWIN or WIN.
		forceBack.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				if(GameState.instance.isAimLocked || GameState.instance.phase == GameState.Phase.SHOOTING || GameState.instance.phase == GameState.Phase.PREWIN || GameState.instance.phase == GameState.Phase.WIN){
					forceBack.setTouchable(Touchable.disabled);
				} else {
					forceBack.setTouchable(Touchable.enabled);
				}
				return false;
			}
		});

		Image image = (Image) this.forceRoot.findActor("force_front");
		image.remove();
		// forceStart is the top edge of force_front minus 62, and the pull is forceStart minus the
		// touch y. For example, a top of 500 gives forceStart 438, and a touch at y 338 gives a
		// pull of 100 before clamping.
		final float forceStart = image.getY(2) - 62.0F;
		forceMaxLength = image.getHeight() - 12.0F;
		setTextureFromPath(image, "kdemo/yellow.png");
		forceTexture = ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture();
		image.setVisible(false);
		// A ForceBar takes force_front's place; the image stays only as the source of the texture
		// and the bounds.
		forceFill = new ForceBar();
		forceFill.setOrigin(1);
		forceFill.setX(image.getX());
		forceFill.setY(image.getY());
		forceRoot.addActor(forceFill);

		forceStick = forceRoot.findActor("force_stick");
		forceStick.toFront();
		// The stick is raised 460 and then reparented into forceGroup; parentToLocalCoordinates
		// converts its position so it stays in the same place on screen.
		forceStick.setY(forceStick.getY() + 460);
		forceGroup = new Group(){
			@Override
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);
			}
		};
		forceGroup.setBounds(image.getX(), image.getY(), image.getWidth(),image. getHeight());
		forceFill.setLength(0);
		forceGroup.setTouchable(Touchable.disabled);
		forceRoot.addActorAfter(forceStick, forceGroup);
		Vector2 pos = new Vector2(forceStick.getX(), forceStick.getY());
		forceGroup.parentToLocalCoordinates(pos);
		forceStick.setPosition(pos.x, pos.y);
		forceGroup.addActor(forceStick);

		// Read after reparenting, so this value and every later top-aligned setY are in
		// forceGroup's space.
		stickRestY = forceStick.getY(2);

		forceBack.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning false declines the touch, so no drag or up events follow for that
				// pointer.
				if (pointer > 0) {
					return false;
				}
				int index = GameState.instance.activeIndex;
				// Force input only works for activeIndex 3 or -1.
				if (!(index == 3||index==-1) || event.getPointer() != 0) {
					return false;
				}
				controlsEnabled = false;
				float pullDistance = MathUtils.clamp(forceStart - y, 0.0f, forceMaxLength);
				forceFill.setLength(pullDistance);
				forceStick.setY(stickRestY - pullDistance, 2);
				GameState.instance.spinAmount = pullDistance;
				float forceNorm = pullDistance / forceMaxLength;
				// aimAngle takes the 0..1 force ratio unless activeIndex is 3.
				if (GameState.instance.activeIndex != 3) {
					GameState.instance.aimAngle = forceNorm;
				}
				GameState.instance.wasHit = true;
				GameState.instance.isRecorded = true;
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {

				if (pointer > 0) {
					return;
				}
				float pullDistance = MathUtils.clamp(forceStart - y, 0.0f, forceMaxLength);
				forceFill.setLength(pullDistance);
				forceStick.setY(stickRestY - pullDistance, 2);
				GameState.instance.spinAmount = pullDistance;
				float forceNorm = pullDistance / forceMaxLength;
				if (GameState.instance.activeIndex != 3) {
					GameState.instance.aimAngle = forceNorm;
				}
				GameState.instance.isRecorded = true;

			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				controlsEnabled = true;
				float pullDistance = MathUtils.clamp(forceStart - y, 0.0f, forceMaxLength);
				forceFill.setLength(pullDistance);
				forceStick.setY(stickRestY - pullDistance, 2);
				// Releases under 20 units of pull reset the bar and fire nothing.
				if (pullDistance < 20.0f) {
					resetForce();
				} else {

					final  float forceRatio = pullDistance / forceMaxLength;
					// Locking aim makes force_back untouchable through its per-frame action and
					// blocks the aim panel until the lock is cleared.
					GameState.instance.isAimLocked = true;
					GameState.instance.spinAmount = pullDistance;
					if(GameState.instance.activeIndex!=3)
						GameState.instance.aimAngle = forceRatio;
					if(forceRatio>0) {
						// Let the stick spring back over 0.15 s, then fire the shot.
						addAction(Actions.sequence(new Action() {
							// offset starts at the clamped pull and falls by initialOffset per
							// 0.15 s, so it reaches 0 in about 0.15 s for any pull. For example, a
							// pull of 300 drops 100 in a 0.05 s frame. Returning true ends the
							// action so the sequence moves on to the Runnable.
							float initialOffset, offset;
							private final float startY;

							{
								startY = y;
								offset = forceStart - y;
								offset = MathUtils.clamp(offset, 0.0f, forceMaxLength);
								initialOffset = offset;
								// The initializer runs when the action is built, so isShooting is
								// set before the spring-back starts.
								GameState.instance.isShooting = true;
							}
							@Override
							public boolean act(float delta) {
								offset -= initialOffset * delta / 0.15f;

								if (offset < 0.0f) {
									offset = 0.0f;
								}
								forceFill.setLength(offset);
								forceStick.setY(stickRestY - offset, 2);
								GameState.instance.spinAmount = offset;
								return offset <= 0.0f;
							}
						}, Actions.run(new Runnable() {
							@Override
							public void run() {
								// After the spring-back, the shot is signalled by setting aimAngle
								// and cueBallPocketed, then the bar is reset and isShooting is
								// cleared.
								GameState.instance.aimAngle = forceRatio;
								GameState.instance.cueBallPocketed = true;
								resetForce();
								GameState.instance.isShooting = false;
							}
						})));

					}else {
						GameState.instance.wasHit = false;
					}
				}
			}
		});
	}

	public void playFankuiAnimation() {
		// fankuiSpine and tiliSpine exist only above quality level 1; act checks that level before
		// calling these methods.
		this.fankuiSpine.state.setAnimation(0, "animation", false);
	}

	public void playTiliAnimation() {
		this.tiliSpine.state.setAnimation(0, "3", false);
	}

	public void rotateAim(float delta) {
		// The aim vector is reflection minus the target ball, stretched to at least 47.15 when
		// collided and 707.25 otherwise. A perpendicular step of 0.15×|delta| or |delta| is added,
		// and xAxis rotates by the angle between the result and the original. For example, with no
		// collision and a drag of 10, the angle is atan(10 / 707.25) ≈ 0.81°; with a collision it
		// is atan(1.5 / 47.15) ≈ 1.82°.
		Vector2 target = BallUtils.getBallPosition(GameState.instance.targetBall);
		int dir = delta > 0 ? -1 : 1;
		delta = Math.abs(delta);
		// Push the aim point sideways by the drag distance and turn the axis by the resulting angle.
		Vector2 tmp = (new Vector2(GameState.instance.reflection)).sub(target);
		if (GameState.instance.isCollided) {
			if (tmp.len() < 47.15F) {
				tmp.nor().scl(47.15F);
			}
		} else {
			if (tmp.len() < 707.25F) {
				tmp.nor().scl(707.25F);
			}
		}
		Vector2 rTmp = new Vector2(tmp).rotate(90 * dir).nor();
		Vector2 originTmp = new Vector2(tmp);
		if (GameState.instance.isCollided) {
			rTmp.scl(0.15f * delta);
		} else {
			rTmp.scl(1.0f * delta);
		}
		tmp.add(rTmp);
		GameState.instance.xAxis.rotate(tmp.angle(originTmp));
		// -dir × |delta| equals the original delta, so the texture scrolls by the raw drag.
		this.scrollAimTexture(-dir * delta);
	}

	public void resetForce() {
		forceFill.setLength(0);
		forceStick.setY(stickRestY, 2);
		GameState.instance.spinAmount = 0.0f;
	}

	@Override
	public void act(float delta) {
		// Both flags are one-shot: they are cleared even at quality 1, where no animation plays.
		super.act(delta);
		if (GameState.instance.isBreaking) {
			GameState.instance.isBreaking = false;
			if (ScreenConfig.qualityLevel > 1) {
				playTiliAnimation();
			}
		}
		if (GameState.instance.isSpeedUp) {
			GameState.instance.isSpeedUp = false;
			if (ScreenConfig.qualityLevel > 1) {
				playFankuiAnimation();
			}
		}
	}

	@Override
	public void dispose() {
		// Asset paths are unloaded at most once and only while owned; forceFill and forceTexture
		// are disposed on every call.
		if (ownsAssets && !disposed) {
			disposed = true;
			GameAssets.getPrimaryManager().unload(scoreUiPath);
			if (ScreenConfig.qualityLevel > 1) {
				GameAssets.getPrimaryManager().unload(starSkeletonPath);
				GameAssets.getPrimaryManager().unload(tiliSkeletonPath);
				GameAssets.getPrimaryManager().unload(fankuiSkeletonPath);
				GameAssets.getPrimaryManager().unload(tiliJsonPath);
				GameAssets.getPrimaryManager().unload(jindutiaoPath);
			}
		}
		forceFill.dispose();
		if (forceTexture != null) {
			forceTexture.dispose();
		}
	}


}
