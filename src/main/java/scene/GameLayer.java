/*
 * Builds the in-game control layer from an editor layout and wires its widgets to the shared
 * GameState singleton: aim scale, force panel, shoot, menu, detail and cue buttons, and the extend
 * and move power-ups. Input handlers write fields such as phase, spinAmount, aimAngle, isAimLocked
 * and the power-up flags. Per-frame actions that never finish read the same state back to toggle
 * touchability and move widgets. The constructor loads assets synchronously, then sets up force
 * and aim, then shifts the layout for tall screens, and only then builds the power-up controls.
 * dispose releases the loaded assets, the force bar, the textures made by setTexture and the debug
 * font.
 */
package scene;

import aim.AimBar;
import app.config.GameAssets;
import app.config.ScreenConfig;
import audio.AudioManager;
import app.game2.CueCatalog;
import app.game2.LevelProgress;
import app.game2.ProgressStats;
import app.game2.SelectHitLevelData;
import app.game2.SoundPaths;
import app.panel2.ContinuePanel;
import app.panel2.ExitGamePanel;
import app.panel2.SelectHitDetailPanel;
import display.ScreenMetrics;
import force.ForceBar;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import listener.ScaleClickListener;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import app.pool.view.BallUtils;
import app.pool.view.GameState;
import app.panel.AimPanel;
import app.panel.ClubPanel;
import app.panel.WinPanel;
import game.scene.BaseLayer;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class GameLayer extends BaseLayer {
	private com.badlogic.gdx.scenes.scene2d.Group stickGroup;
	private com.badlogic.gdx.scenes.scene2d.Actor forceStick;
	private ForceBar forceBar;
	/**
	 * Usable travel of the force bar, set in initForce to the bar image height minus 12; every
	 * force value is clamped to 0..forceRange and divided by it to get a 0..1 ratio.
	 */
	private float forceRange;
	private AimBar aimBar;
	/**
	 * Top edge (Align.top) of the force stick in stickGroup coordinates when force is zero; the
	 * stick's top is placed forceValue below this.
	 */
	private float forceStickBaseY;
	private final String tiliSkelPath = "spineanimation/tili.skel";
	private final String fankuiSkelPath = "spine/tili_fankui.skel";
	private final String aimTxPath = "spine6/aimtx.json";
	/**
	 * Cleared while a finger is down on the aim scale or the force panel, and set again on
	 * release.
	 */
	public boolean panEnabled = true;
	/**
	 * When false, dispose leaves the layout and skeleton assets loaded in the shared manager.
	 */
	boolean ownsAssets = true;
	/**
	 * True while a timed tip from showTip is on screen for the extend control (index 1); clicks on
	 * that control do nothing then, and its press hint stays hidden.
	 */
	private boolean extendTipShowing = false;
	private boolean moveTipShowing = false;
	private String gameViewPath = "ccs/game/gameViewSelectHit.json";
	/**
	 * Guards the asset unloads in dispose so they happen at most once.
	 */
	boolean disposed = false;
	private final com.badlogic.gdx.scenes.scene2d.Group uiRoot;
	private com.badlogic.gdx.scenes.scene2d.Group forcePanel;
	private com.badlogic.gdx.scenes.scene2d.Group extendGroup;
	private com.badlogic.gdx.scenes.scene2d.Group moveGroup;
	/**
	 * Only created when debug buttons are on; kept so dispose can release it.
	 */
	private com.badlogic.gdx.graphics.g2d.BitmapFont debugFont;
	/**
	 * Every texture made by setTexture is added here so dispose can release it.
	 */
	private final com.badlogic.gdx.utils.Array<com.badlogic.gdx.graphics.Texture> loadedTextures =
			new com.badlogic.gdx.utils.Array<com.badlogic.gdx.graphics.Texture>();

	/**
	 * Loading is blocking: finishLoading waits for every queued asset before the layout is read.
	 * The skeleton files are queued only when qualityLevel > 1, and dispose unloads them under the
	 * same test, so the two conditions must stay in step.
	 */
	public GameLayer() {
		GameAssets.getPrimaryManager().load(gameViewPath, com.garrevio.ui.ManagerUIEditor.class,
				new com.garrevio.ui.loader.ManagerUILoader.ManagerUIParameter("ccs/"));
		if (ScreenConfig.qualityLevel > 1) {
			GameAssets.getPrimaryManager().load(tiliSkelPath, com.esotericsoftware.spine.SkeletonData.class);
			GameAssets.getPrimaryManager().load(fankuiSkelPath, com.esotericsoftware.spine.SkeletonData.class);
		}
		GameAssets.getPrimaryManager().finishLoading();
		
		com.garrevio.ui.ManagerUIEditor editor = (com.garrevio.ui.ManagerUIEditor) GameAssets.getPrimaryManager().get(gameViewPath);
		uiRoot = editor.createGroup();
		this.addActor(uiRoot);
		
		// Both panels start hidden; other code is expected to show them.
		forcePanel = (com.badlogic.gdx.scenes.scene2d.Group) uiRoot.findActor("group_force");
		forcePanel.setVisible(false);
		
		final com.badlogic.gdx.scenes.scene2d.Actor aimGroup = uiRoot.findActor("group_aim");
		aimGroup.setVisible(false);
		final com.badlogic.gdx.scenes.scene2d.Group upGroup = (com.badlogic.gdx.scenes.scene2d.Group) uiRoot.findActor("group_up");
		upGroup.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.childrenOnly);
		
		// Appends the centres (Align.center = 1) of bar_circle1..bar_circle8, in that order, to
		// the shared trailPoints list.
		for (int i = 1; i <= 8; i++) {
			com.badlogic.gdx.scenes.scene2d.Actor bar = upGroup.findActor("bar_circle" + i);
			GameState.instance.trailPoints.add(new Vector2(bar.getX(1), bar.getY(1)));
		}
		
		com.badlogic.gdx.scenes.scene2d.Actor detailButton = uiRoot.findActor("btn_detail");
		detailButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
		detailButton.addListener(new ScaleClickListener(detailButton, 0.9f) {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				GameLayer.this.getStage().addActor(
						new SelectHitDetailPanel(false));
				// Opening the detail panel pauses a shot in progress; other phases are left
				// unchanged.
				if (GameState.instance.phase == GameState.Phase.SHOOTING) {
					GameState.instance.phase = GameState.Phase.PAUSE;
				}
				AudioManager.player.play(SoundPaths.settingClickSound);
			}
		});
		
		final com.badlogic.gdx.scenes.scene2d.Group shootGroup =
				(com.badlogic.gdx.scenes.scene2d.Group) uiRoot.findActor("group_shoot");
		shootGroup.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
		shootGroup.addListener(new ScaleClickListener(shootGroup, 0.9f) {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				GameState state = GameState.instance;
				// A new aim panel opens only when the aim isn't locked and the phase is IDLE or
				// DEAD, the same test the action below uses for touchability.
				if (state.isAimLocked
						|| (state.phase != GameState.Phase.IDLE
								&& GameState.instance.phase != GameState.Phase.DEAD)) {
					return;
				}
				// The group's centre is converted with stageToLocalCoordinates and the result is
				// handed to AimPanel.
				Vector2 stageCoord = new Vector2(shootGroup.getX(1), shootGroup.getY(1));
				GameLayer.this.stageToLocalCoordinates(stageCoord);
				GameLayer.this.getStage().addActor(
						new AimPanel(stageCoord));
				AudioManager.player.play(SoundPaths.settingClickSound);
			}
		});
		
		// An action that returns false never completes, so it runs every frame and keeps the
		// button's touchability in step with the phase.
		shootGroup.addAction(new com.badlogic.gdx.scenes.scene2d.Action() {
			@Override
			public boolean act(float delta) {
				if (GameState.instance.phase != GameState.Phase.IDLE
						&& GameState.instance.phase != GameState.Phase.DEAD) {
					shootGroup.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
				} else {
					shootGroup.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
				}
				return false;
			}
		});
		
		final com.badlogic.gdx.scenes.scene2d.Actor shootPoint = uiRoot.findActor("shoot_point");
		final float pointX = shootPoint.getX(1);
		final float pointY = shootPoint.getY(1);
		shootPoint.addAction(new com.badlogic.gdx.scenes.scene2d.Action() {
			@Override
			public boolean act(float delta) {
				Vector2 lastPosition = GameState.instance.lastPosition;
				// Moves the marker's centre from its layout centre by 45 units per unit of
				// lastPosition; for example, lastPosition (0.5, -1) puts it 22.5 right of and 45
				// below its layout spot.
				shootPoint.setPosition(
						pointX + lastPosition.x * 45.0f,
						pointY + lastPosition.y * 45.0f, 1);
				return false;
			}
		});
		
		final com.badlogic.gdx.scenes.scene2d.ui.Image menuButton =
				(com.badlogic.gdx.scenes.scene2d.ui.Image) uiRoot.findActor("button_menu");
		menuButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
		menuButton.addListener(new ScaleClickListener(menuButton, 0.9f) {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				GameLayer.this.getStage().addActor(new ExitGamePanel());
				if (GameState.instance.phase == GameState.Phase.SHOOTING) {
					GameState.instance.phase = GameState.Phase.PAUSE;
				}
				AudioManager.player.play(SoundPaths.settingClickSound);
			}
		});
		
		// Debug-only buttons: "-1" opens the continue panel and "1" opens the win panel, both
		// drawn with the menu button's image.
		if (com.garrevio.club.pool.DebugFlags.debugButtons) {
			final com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle btnStyle =
					new com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle();
			btnStyle.up = menuButton.getDrawable();
			btnStyle.font = debugFont = new com.badlogic.gdx.graphics.g2d.BitmapFont();
			com.badlogic.gdx.scenes.scene2d.ui.TextButton retryButton =
					new com.badlogic.gdx.scenes.scene2d.ui.TextButton("-1", btnStyle);
			com.badlogic.gdx.scenes.scene2d.ui.TextButton continueButton =
					new com.badlogic.gdx.scenes.scene2d.ui.TextButton("1", btnStyle);
			
			retryButton.addListener(new ClickListener() {
				@Override
				public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
					GameLayer.this.getStage().addActor(
							new ContinuePanel(false));
				}
			});
			continueButton.addListener(new ClickListener() {
				@Override
				public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
					GameLayer.this.getStage().addActor(
							new WinPanel(false));
				}
			});
			
			retryButton.setPosition(260.0f, 30.0f, 1);
			continueButton.setPosition(460.0f, 30.0f, 1);
			uiRoot.addActor(retryButton);
			uiRoot.addActor(continueButton);
		}
		
		com.badlogic.gdx.scenes.scene2d.Actor clubButton = uiRoot.findActor("cue_button");
		clubButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
		clubButton.addListener(new ScaleClickListener(clubButton, 0.9f) {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The club panel is created on the first click, stored in the inherited owner
				// field, and reused and re-shown on later clicks.
				if (GameLayer.this.owner == null) {
					GameLayer.this.owner = new ClubPanel(-1);
				}
				GameLayer.this.getStage().addActor(GameLayer.this.owner);
				GameLayer.this.owner.animateShow();
				if (GameState.instance.phase == GameState.Phase.SHOOTING) {
					GameState.instance.phase = GameState.Phase.PAUSE;
				}
				AudioManager.player.play(SoundPaths.cueEquipClickSound);
			}
		});
		
		com.badlogic.gdx.scenes.scene2d.ui.Label levelLabel =
				(com.badlogic.gdx.scenes.scene2d.ui.Label) uiRoot.findActor("level_text");
		// Reads the level from PoolGame when an instance exists, otherwise from PoolGameBase.
		if (com.garrevio.club.pool.PoolGame.getInstance() != null) {
			levelLabel.setText("Lv." + com.garrevio.club.pool.PoolGame.getInstance().selectHitLevel);
		} else {
			levelLabel.setText("Lv." + com.garrevio.club.pool.PoolGameBase.getGame().selectHitLevel);
		}
		
		// Force and aim are set up before the tall-screen shift; their widgets sit inside
		// group_force and group_aim, so they move along with those groups.
		initForce();
		initAim();
		extendGroup = (com.badlogic.gdx.scenes.scene2d.Group) uiRoot.findActor("group_extend");
		moveGroup = (com.badlogic.gdx.scenes.scene2d.Group) uiRoot.findActor("group_move");
		
		// Screens taller than 9:16 spread the top and bottom controls apart
		if (ScreenMetrics.getInstance().getWidth()
				/ ScreenMetrics.getInstance().getHeight() < 0.5625f) {
			// The offset grows with how much taller the screen is than 1280; at height 1440 the
			// factor is 1440 / 1280 - 1 = 0.125, so an aim group centred at y = 200 gives yOffset
			// 25. The top group then moves up 25 and the bottom groups move down 25. The value is
			// also stored in the inherited yOffset field.
			float yOffset = aimGroup.getY(1)
					* (ScreenMetrics.getInstance().getHeight() / 1280.0f - 1.0f);
			this.yOffset = yOffset;
			upGroup.setY(upGroup.getY(1) + yOffset, 1);
			aimGroup.setY(aimGroup.getY(1) - yOffset, 1);
			shootGroup.setY(shootGroup.getY(1) - yOffset, 1);
			extendGroup.setY(extendGroup.getY(1) - yOffset, 1);
			moveGroup.setY(moveGroup.getY(1) - yOffset, 1);
			
			com.badlogic.gdx.scenes.scene2d.Actor buttonGroup = (com.badlogic.gdx.scenes.scene2d.Group) uiRoot.findActor("group_button");
			com.badlogic.gdx.scenes.scene2d.Actor forceGroup = (com.badlogic.gdx.scenes.scene2d.Group) uiRoot.findActor("group_force");
			buttonGroup.setY(buttonGroup.getY(1) - yOffset, 1);
			forceGroup.setY(forceGroup.getY(1) - yOffset, 1);
		}
		
		// These run after the shift because createTag places each tag at its anchor's current
		// centre, so the tags line up with the moved groups.
		initExtend();
		initMove();
	}
	
	/**
	 * Makes a pill-shaped tag for an anchor, using the style of tag_txt and the image of tag_bg
	 * from the layout. The background is a NinePatch with fixed left 30 and right 50 borders and
	 * only the middle stretched, so its width is the label's preferred width plus 83: a 200-wide
	 * label gives a 283-wide tag. The tag's right edge (Align.right = 16) lines up with tag_bg's
	 * right edge and its centre with the anchor's vertical centre. The label sits 36 in from the
	 * background's left edge, and the background is drawn 4 units below the group's middle. The
	 * caller adds the returned group.
	 */
	private com.badlogic.gdx.scenes.scene2d.Group createTag(String text, com.badlogic.gdx.scenes.scene2d.Group anchor) {
		com.badlogic.gdx.scenes.scene2d.ui.Label label =
				new com.badlogic.gdx.scenes.scene2d.ui.Label(text,
						new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(
								((com.badlogic.gdx.scenes.scene2d.ui.Label) uiRoot.findActor("tag_txt")).getStyle()));
		
		com.badlogic.gdx.scenes.scene2d.ui.Image tagBg =
				(com.badlogic.gdx.scenes.scene2d.ui.Image) uiRoot.findActor("tag_bg");
		com.badlogic.gdx.scenes.scene2d.ui.Image bgImage =
				new com.badlogic.gdx.scenes.scene2d.ui.Image(
						new com.badlogic.gdx.graphics.g2d.NinePatch(
								new com.badlogic.gdx.graphics.g2d.TextureRegion(
										((com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable) tagBg.getDrawable()).getRegion()),
								30, 50, 0, 0));
		bgImage.setSize(label.getPrefWidth() + 83.0f, tagBg.getHeight());
		
		com.badlogic.gdx.scenes.scene2d.Group group = new com.badlogic.gdx.scenes.scene2d.Group();
		group.setSize(bgImage.getWidth(), bgImage.getHeight());
		group.setX(tagBg.getX(16), 16);
		group.setY(anchor.getY(1), 1);
		bgImage.setPosition(group.getWidth() / 2.0f, group.getHeight() / 2.0f - 4.0f, 1);
		group.addActor(bgImage);
		label.setX(bgImage.getX(8) + 36.0f, 8);
		label.setY(group.getHeight() / 2.0f, 1);
		group.addActor(label);
		
		return group;
	}
	
	/**
	 * Replaces the static aim_kedu image with a scrolling AimBar clipped to aim_front, and adds
	 * the pan gesture that rotates the aim.
	 */
	private void initAim() {
		com.badlogic.gdx.scenes.scene2d.Group aimGroup = (com.badlogic.gdx.scenes.scene2d.Group) findActor("group_aim");
		aimGroup.setVisible(false);
		com.badlogic.gdx.scenes.scene2d.Actor aimBack = aimGroup.findActor("aim_back");
		final com.badlogic.gdx.scenes.scene2d.Actor aimFront =
				(com.badlogic.gdx.scenes.scene2d.ui.Image) aimGroup.findActor("aim_front");
		com.badlogic.gdx.scenes.scene2d.ui.Image aimKedu =
				(com.badlogic.gdx.scenes.scene2d.ui.Image) aimGroup.findActor("aim_kedu");
		com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable keduDrawable =
				(com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable) aimKedu.getDrawable();
		
		// AimBar draws from the whole texture that holds aim_kedu's region; update and rotateAim
		// scroll it through its offset field.
		aimBar = new AimBar();
		aimBar.setSize(605.0f, 37.0f);
		aimBar.setRegion(keduDrawable.getRegion().getTexture());
		
		// Clips the scrolling aim scale to the bounds of aim_front
		com.badlogic.gdx.scenes.scene2d.Group clipGroup = new com.badlogic.gdx.scenes.scene2d.Group() {
			@Override
			public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
				// The flushes keep sprites batched before the scissor from being clipped and draw
				// the clipped ones before clipEnd; drawing is skipped when clipBegin returns
				// false.
				batch.flush();
				if (clipBegin()) {
					super.draw(batch, parentAlpha);
					batch.flush();
					clipEnd();
				}
			}
		};
		clipGroup.setBounds(aimFront.getX(), aimFront.getY(), aimFront.getWidth(), aimFront.getHeight());
		clipGroup.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
		// Inserting the clip group right after aim_kedu and then removing aim_kedu keeps the scale
		// at the same depth in the draw order.
		aimGroup.addActorAfter(aimKedu, clipGroup);
		aimKedu.remove();
		
		// aim_kedu keeps its position after removal, so its centre, converted to clip-group
		// coordinates, gives the scale's x; the scale is centred vertically, 1 unit below the
		// middle.
		Vector2 pos = new Vector2(aimKedu.getX(1), aimKedu.getY(1));
		clipGroup.parentToLocalCoordinates(pos);
		aimBar.setPosition(pos.x, clipGroup.getHeight() / 2.0f - 1.0f, 1);
		aimBar.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
		clipGroup.addActor(aimBar);
		
		aimBack.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
		// The gesture arguments are halfTapSquareSize 0, tapCountInterval 0.4, longPressDuration
		// 1.1 and maxFlingDelay 0.15; with a zero tap square, any movement counts as a pan.
		aimGroup.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener(0.0f, 0.4f, 1.1f, 0.15f) {
			float panStart;
			int lastStep;
			
			@Override
			public void pan(com.badlogic.gdx.scenes.scene2d.InputEvent event, float px, float py, float dx, float dy) {
				// Pans count only when activeIndex is 1 or -1, for the first pointer, and in the
				// IDLE or DEAD phase.
				int panState = GameState.instance.activeIndex;
				if ((panState == 1 || panState == -1) && event.getPointer() == 0
						&& (GameState.instance.phase == GameState.Phase.IDLE
								|| GameState.instance.phase == GameState.Phase.DEAD)) {
					// panStart adds up dx / 50, and a swipe sound plays each time its truncated
					// integer part changes, so about once every 50 units of drag: a 120-unit drag
					// reaches 2.4 and plays at 1 and at 2.
					panStart += dx / 50.0f;
					if (lastStep != (int) panStart) {
						lastStep = (int) panStart;
						AudioManager.player.play(SoundPaths.adjustmentSwipeSound);
					}
					GameLayer.this.rotateAim(dx);
					super.pan(event, px, py, dx, dy);
				}
			}
			
			@Override
			public void touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float px, float py, int pointer, int button) {
				GameLayer.this.panEnabled = false;
				super.touchDown(event, px, py, pointer, button);
			}
			
			@Override
			public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float px, float py, int pointer, int button) {
				GameLayer.this.panEnabled = true;
				super.touchUp(event, px, py, pointer, button);
			}
		});
	}
	
	/**
	 * Sets up the extend power-up: the count label or the ad sign, a click handler that spends
	 * stock or offers an ad, a hint tag shown while pressed, and phase-based touchability.
	 */
	private void initExtend() {
		final com.badlogic.gdx.scenes.scene2d.ui.Label countLabel =
				(com.badlogic.gdx.scenes.scene2d.ui.Label) extendGroup.findActor("extendCount");
		final com.badlogic.gdx.scenes.scene2d.Actor adSign = extendGroup.findActor("pic_AD");
		
		// With showTutorial == 0 the label shows one less than the stock, so a stock of 3 shows
		// "2" and a stock of 1 shows the ad sign. Otherwise the stock is shown as is, and the ad
		// sign appears at 0.
		if (LevelProgress.instance.showTutorial == 0) {
			countLabel.setText(CueCatalog.stock.extendCount - 1);
			if (CueCatalog.stock.extendCount > 1) {
				countLabel.setVisible(true);
				adSign.setVisible(false);
			} else {
				countLabel.setVisible(false);
				adSign.setVisible(true);
			}
		} else {
			countLabel.setText(CueCatalog.stock.extendCount);
			if (CueCatalog.stock.extendCount > 0) {
				countLabel.setVisible(true);
				adSign.setVisible(false);
			} else {
				countLabel.setVisible(false);
				adSign.setVisible(true);
			}
		}
		
		final ScaleClickListener clickListener =
				new ScaleClickListener(extendGroup, 0.9f) {
					@Override
					public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
						// Nothing happens, not even the sound, unless the listener's pressTime is
						// at most 1000.
						if (pressTime <= 1000L) {
							AudioManager.player.play(SoundPaths.settingClickSound);
							if (!GameLayer.this.extendTipShowing) {
								// isTimerRunning marks extend as already active, so a second use
								// only shows a tip; otherwise stock is spent if there is any, else
								// an ad is offered.
								if (GameState.instance.isTimerRunning) {
									GameLayer.this.showTip("Have been used", GameLayer.this.extendGroup, 1);
								} else if (CueCatalog.stock.extendCount > 0) {
									// The control's centre is converted to stage coordinates and
									// becomes the origin of the spark burst flagged through
									// sparkBurstPending.
									Vector2 tipPos = new Vector2();
									tipPos.set(GameLayer.this.extendGroup.getX(1), GameLayer.this.extendGroup.getY(1));
									GameLayer.this.localToStageCoordinates(tipPos);
									GameState.instance.sparkOrigin.set(tipPos);
									GameState.instance.sparkBurstPending = true;
									GameState.instance.isAutoAim = false;
									GameState.instance.isTimerRunning = true;
									// The label is redrawn with the same showTutorial offset used
									// at setup.
									CueCatalog.stock.useExtend();
									countLabel.setText(LevelProgress.instance.showTutorial == 0
											? CueCatalog.stock.extendCount - 1 : CueCatalog.stock.extendCount);
									if (CueCatalog.stock.extendCount <= 0) {
										countLabel.setVisible(false);
										adSign.setVisible(true);
									}
									ProgressStats.instance.onLevelRetryReset(
											com.garrevio.club.pool.PoolGame.getInstance().selectHitLevel);
								} else {
									GameLayer.this.offerExtendAd();
								}
								super.clicked(event, x, y);
							}
						}
					}
				};
		extendGroup.addListener(clickListener);
		
		final com.badlogic.gdx.scenes.scene2d.Group tip = createTag("Extend object ball line", extendGroup);
		this.addActor(tip);
		tip.setVisible(false);
		// The hint tag shows only while the button looks pressed and no timed tip is up, so the
		// two never overlap.
		tip.addAction(new com.badlogic.gdx.scenes.scene2d.Action() {
			@Override
			public boolean act(float delta) {
				if (clickListener.isVisualPressed() && !GameLayer.this.extendTipShowing) {
					tip.setVisible(true);
				} else {
					tip.setVisible(false);
				}
				return false;
			}
		});
		
		// Like the shoot button, the control can be touched only in the IDLE or DEAD phase.
		extendGroup.addAction(new com.badlogic.gdx.scenes.scene2d.Action() {
			@Override
			public boolean act(float delta) {
				if (GameState.instance.phase != GameState.Phase.IDLE
						&& GameState.instance.phase != GameState.Phase.DEAD) {
					GameLayer.this.extendGroup.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
				} else {
					GameLayer.this.extendGroup.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
				}
				return false;
			}
		});
	}
	
	/**
	 * Sets up the move power-up in the same way as extend, with isDebug marking it as used this
	 * turn and no tutorial offset on the count.
	 */
	private void initMove() {
		final com.badlogic.gdx.scenes.scene2d.ui.Label countLabel =
				(com.badlogic.gdx.scenes.scene2d.ui.Label) moveGroup.findActor("moveCount");
		final com.badlogic.gdx.scenes.scene2d.Actor adSign = moveGroup.findActor("pic_AD");
		
		countLabel.setText(CueCatalog.stock.moveCount);
		if (CueCatalog.stock.moveCount > 0) {
			countLabel.setVisible(true);
			adSign.setVisible(false);
		} else {
			countLabel.setVisible(false);
			adSign.setVisible(true);
		}
		
		final ScaleClickListener clickListener =
				new ScaleClickListener(moveGroup, 0.9f) {
					@Override
					public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
						if (pressTime <= 1000L) {
							AudioManager.player.play(SoundPaths.settingClickSound);
							if (!GameLayer.this.moveTipShowing) {
								// Branch order: already used shows a tip; stock present spends
								// one; a ready video with a network connection shows the ad;
								// otherwise a loading tip shows.
								if (GameState.instance.isDebug) {
									GameLayer.this.showTip("Have been used", GameLayer.this.moveGroup, 2);
								} else if (CueCatalog.stock.moveCount > 0) {
									GameState.instance.isDebug = true;
									GameState.instance.retryCount++;
									// useFreeMove is called only when freeMoveCount is already 0
									// or below.
									if (SelectHitLevelData.instance.freeMoveCount <= 0) {
										SelectHitLevelData.instance.useFreeMove();
									}
									CueCatalog.stock.useMove();
									countLabel.setText(CueCatalog.stock.moveCount);
									if (CueCatalog.stock.moveCount <= 0) {
										countLabel.setVisible(false);
										adSign.setVisible(true);
									}
								} else if (com.garrevio.club.pool.PoolGame.getInstance().screenManager.ads
										.isVideoReady("propVideo")
										&& com.garrevio.club.pool.PoolGame.getInstance().screenManager.network.isConnected()) {
									// The ad reward sets the same flags as spending stock but
									// leaves the stock and the label unchanged.
									com.garrevio.club.pool.PoolGame.getInstance().screenManager.ads.showVideo("propVideo", new Runnable() {
										@Override
										public void run() {
											GameState.instance.isDebug = true;
											GameState.instance.retryCount++;
										}
									});
								} else {
									GameLayer.this.showTip("ADS loading...", GameLayer.this.moveGroup, 2);
								}
								super.clicked(event, x, y);
							}
						}
					}
				};
		moveGroup.addListener(clickListener);
		
		final com.badlogic.gdx.scenes.scene2d.Group tip = createTag("Place the cue ball anywhere", moveGroup);
		this.addActor(tip);
		tip.setVisible(false);
		// Same pressed-hint behaviour as the extend tag, gated on moveTipShowing.
		tip.addAction(new com.badlogic.gdx.scenes.scene2d.Action() {
			@Override
			public boolean act(float delta) {
				if (clickListener.isVisualPressed() && !GameLayer.this.moveTipShowing) {
					tip.setVisible(true);
				} else {
					tip.setVisible(false);
				}
				return false;
			}
		});
		
		moveGroup.addAction(new com.badlogic.gdx.scenes.scene2d.Action() {
			@Override
			public boolean act(float delta) {
				if (GameState.instance.phase != GameState.Phase.IDLE
						&& GameState.instance.phase != GameState.Phase.DEAD) {
					GameLayer.this.moveGroup.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
				} else {
					GameLayer.this.moveGroup.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
				}
				return false;
			}
		});
	}
	
	/**
	 * Scrolls the aim scale only in the IDLE or DEAD phase. Java's % keeps the dividend's sign, so
	 * the offset wraps inside (-32, 32): from -31.9 with delta 0.9 it becomes (-31.9 - 0.1) % 32 =
	 * -0.0. rotateAim also calls this with a pan amount in place of a frame time.
	 */
	@Override
	public void update(float delta) {
		if (GameState.instance.phase != GameState.Phase.IDLE
				&& GameState.instance.phase != GameState.Phase.DEAD) {
			return;
		}
		aimBar.offset = (aimBar.offset - delta / 9.0f) % 32.0f;
	}
	
	/**
	 * Builds a drawable from a new texture, sizes the image to it and records the texture for
	 * disposal in dispose.
	 */
	public void setTexture(com.badlogic.gdx.scenes.scene2d.ui.Image image, String path) {
		com.badlogic.gdx.graphics.Texture texture = new com.badlogic.gdx.graphics.Texture(path);
		loadedTextures.add(texture);
		com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable drawable =
				new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(texture);
		image.setDrawable(drawable);
		image.setSize(drawable.getMinWidth(), drawable.getMinHeight());
	}
	
	/**
	 * Index 1 drives the extend flag and any other value drives the move flag. The flag stays set
	 * for the whole 3.7 s fade sequence, then is cleared and the tag removed.
	 */
	public void showTip(String text, com.badlogic.gdx.scenes.scene2d.Group owner, final int index) {
		if (index == 1) {
			extendTipShowing = true;
		} else {
			moveTipShowing = true;
		}
		
		final com.badlogic.gdx.scenes.scene2d.Group tip = createTag(text, owner);
		tip.getColor().a = 0.0f;
		this.addActor(tip);
		
		tip.addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.delay(3.0f), Actions.fadeOut(0.5f), Actions.run(new Runnable() {
			@Override
			public void run() {
				if (index == 1) {
					extendTipShowing = false;
				} else {
					moveTipShowing = false;
				}
				tip.remove();
			}
		})));
	}
	
	/**
	 * Replaces force_front with a ForceBar and puts force_stick into a group with the bar's
	 * bounds. A touch listener on force_back then maps vertical drag to a force value, releases a
	 * shot on touchUp and springs the stick back.
	 */
	public void initForce() {
		final com.badlogic.gdx.scenes.scene2d.Actor panelBack = forcePanel.findActor("force_back");
		final com.badlogic.gdx.scenes.scene2d.Actor panelKedu = forcePanel.findActor("force_kedu");
		panelKedu.setVisible(false);
		if (LevelProgress.instance != null
				&& LevelProgress.instance.tutorialStep == 0) {
			forcePanel.setVisible(false);
		}
		panelBack.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
		// force_back can't be touched while the aim is locked or while shooting or winning
		// (SHOOTING, PREWIN, WIN).
		panelBack.addAction(new com.badlogic.gdx.scenes.scene2d.Action() {
			@Override
			public boolean act(float delta) {
				if (GameState.instance.isAimLocked
						|| GameState.instance.phase == GameState.Phase.SHOOTING
						|| GameState.instance.phase == GameState.Phase.PREWIN
						|| GameState.instance.phase == GameState.Phase.WIN) {
					panelBack.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
				} else {
					panelBack.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
				}
				return false;
			}
		});
		
		final com.badlogic.gdx.scenes.scene2d.ui.Image panelBar =
				(com.badlogic.gdx.scenes.scene2d.ui.Image) forcePanel.findActor("force_front");
		panelBar.remove();
		// Measured in forcePanel coordinates before the tall-screen shift, so the listener's local
		// y matches. For example, with the bar's top at 500 and height 400, maxValue is 438 and
		// forceRange is 388.
		final float maxValue = panelBar.getY(2) - 62.0f;
		forceRange = panelBar.getHeight() - 12.0f;
		setTexture(panelBar, "kdemo/yellow.png");
		panelBar.setVisible(false);
		
		forceBar = new ForceBar();
		forceBar.setOrigin(1);
		forceBar.setX(panelBar.getX());
		forceBar.setY(panelBar.getY());
		forcePanel.addActor(forceBar);
		
		// The stick is raised 460 in forcePanel coordinates before it is moved into stickGroup, so
		// the coordinate conversion below includes that raise.
		forceStick = forcePanel.findActor("force_stick");
		forceStick.toFront();
		forceStick.setY(forceStick.getY() + 460.0f);
		stickGroup = new com.badlogic.gdx.scenes.scene2d.Group();
		stickGroup.setBounds(panelBar.getX(), panelBar.getY(), panelBar.getWidth(), panelBar.getHeight());
		forceBar.setValue(0.0f);
		stickGroup.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
		forcePanel.addActorAfter(forceStick, stickGroup);
		
		// Converting the stick's position into stickGroup coordinates keeps it where it is on
		// screen after reparenting.
		Vector2 pos = new Vector2(forceStick.getX(), forceStick.getY());
		stickGroup.parentToLocalCoordinates(pos);
		forceStick.setPosition(pos.x, pos.y);
		stickGroup.addActor(forceStick);
		forceStickBaseY = forceStick.getY(2);
		
		panelBack.addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {
			@Override
			public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
				// Only the first pointer starts a force drag, and only when activeIndex is 3 or
				// -1.
				if (pointer > 0) {
					return false;
				}
				int forceState = GameState.instance.activeIndex;
				if ((forceState != 3 && forceState != -1) || event.getPointer() != 0) {
					return false;
				}
				GameLayer.this.panEnabled = false;
				// Dragging down raises the force: with maxValue 438 and range 388, a touch at y
				// 300 gives 138, y 500 clamps to 0 and y 0 clamps to 388.
				float forceValue = MathUtils.clamp(maxValue - y, 0.0f, GameLayer.this.forceRange);
				GameLayer.this.forceBar.setValue(forceValue);
				GameLayer.this.forceStick.setY(GameLayer.this.forceStickBaseY - forceValue, 2);
				GameState.instance.spinAmount = forceValue;
				float ratio = forceValue / GameLayer.this.forceRange;
				// When activeIndex is 3, aimAngle isn't changed during the drag; it is set only
				// when the spring-back finishes.
				if (GameState.instance.activeIndex != 3) {
					GameState.instance.aimAngle = ratio;
				}
				GameState.instance.wasHit = true;
				GameState.instance.isRecorded = true;
				return true;
			}
			
			@Override
			public void touchDragged(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer) {
				if (pointer > 0) {
					return;
				}
				float forceValue = MathUtils.clamp(maxValue - y, 0.0f, GameLayer.this.forceRange);
				GameLayer.this.forceBar.setValue(forceValue);
				GameLayer.this.forceStick.setY(GameLayer.this.forceStickBaseY - forceValue, 2);
				GameState.instance.spinAmount = forceValue;
				float ratio = forceValue / GameLayer.this.forceRange;
				if (GameState.instance.activeIndex != 3) {
					GameState.instance.aimAngle = ratio;
				}
				GameState.instance.isRecorded = true;
			}
			
			@Override
			public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
				GameLayer.this.panEnabled = true;
				float forceValue = MathUtils.clamp(maxValue - y, 0.0f, GameLayer.this.forceRange);
				GameLayer.this.forceBar.setValue(forceValue);
				GameLayer.this.forceStick.setY(GameLayer.this.forceStickBaseY - forceValue, 2);
				// A release below 20 units cancels: the bar and stick reset and no shot is fired.
				if (forceValue < 20.0f) {
					GameLayer.this.resetForce();
					return;
				}
				GameState.instance.isAimLocked = true;
				GameState.instance.spinAmount = forceValue;
				float ratio = forceValue / GameLayer.this.forceRange;
				if (GameState.instance.activeIndex != 3) {
					GameState.instance.aimAngle = ratio;
				}
				if (ratio > 0.0f) {
					// Let the stick spring back over 0.15s, then release the shot
					GameLayer.this.addAction(Actions.sequence(new com.badlogic.gdx.scenes.scene2d.Action() {
						// Runs as the first step of the sequence: the initializer flags isShooting
						// at once, and act drains the value to zero.
						final float startY;
						float value;
						float initial;
						
						{
							startY = y;
							initial = value = MathUtils.clamp(maxValue - y, 0.0f, GameLayer.this.forceRange);
							GameState.instance.isShooting = true;
						}
						
						@Override
						public boolean act(float delta) {
							// The value drops by initial / 0.15 per second, so the spring-back
							// always takes 0.15 s whatever the start: from 194 at 1/60 s frames,
							// about 21.6 per frame, it ends after 9 frames.
							value -= (initial * delta) / 0.15f;
							if (value < 0.0f) {
								value = 0.0f;
							}
							GameLayer.this.forceBar.setValue(value);
							GameLayer.this.forceStick.setY(GameLayer.this.forceStickBaseY - value, 2);
							GameState.instance.spinAmount = value;
							return value <= 0.0f;
						}
					}, Actions.run(new Runnable() {
						@Override
						public void run() {
							// Runs only after the spring-back: it stores the ratio captured at
							// release (194 / 388 = 0.5 in the running example), flags the shot,
							// resets the bar and clears isShooting.
							GameState.instance.aimAngle = ratio;
							GameState.instance.cueBallPocketed = true;
							GameLayer.this.resetForce();
							GameState.instance.isShooting = false;
						}
					})));
				} else {
					GameState.instance.wasHit = false;
				}
			}
		});
	}
	
	/**
	 * Turns xAxis by a small angle from a horizontal drag of dx, then scrolls the aim scale by the
	 * same amount.
	 */
	public void rotateAim(float dx) {
		Vector2 cueBallPos = BallUtils.getBallPosition(
				GameState.instance.targetBall);
		int direction = dx > 0.0f ? -1 : 1;
		float absDx = Math.abs(dx);
		// The lever runs from the targetBall position to the reflection point. Its length has a
		// floor, 47.15 when isCollided and 707.25 otherwise, so a short lever can't make the
		// rotation jump.
		Vector2 dirToTarget = new Vector2(GameState.instance.reflection).sub(cueBallPos);
		
		if (GameState.instance.isCollided) {
			if (dirToTarget.len() < 47.15f) {
				dirToTarget.nor().setLength(47.15f);
			}
		} else if (dirToTarget.len() < 707.25f) {
			dirToTarget.nor().setLength(707.25f);
		}
		
		// A perpendicular of length |dx| (or 0.15 |dx| when collided) is added to the lever, and
		// the angle between the old and new levers becomes the rotation. Uncollided at 707.25 with
		// dx 10, that is about atan(10 / 707.25) ≈ 0.81 degrees; collided at 47.15 it is about
		// atan(1.5 / 47.15) ≈ 1.82 degrees.
		Vector2 rotated = new Vector2(dirToTarget).rotate(direction * 90).nor();
		Vector2 original = new Vector2(dirToTarget);
		
		if (GameState.instance.isCollided) {
			rotated.setLength(0.15f * absDx);
		} else {
			rotated.setLength(1.0f * absDx);
		}
		
		dirToTarget.add(rotated);
		GameState.instance.xAxis.rotate(dirToTarget.angle(original));
		// Passes the pan as a pseudo delta, so a drag with positive dx moves the scale offset the
		// same way as normal frame time.
		update(-direction * absDx);
	}
	
	/**
	 * Sets the bar, the stick and spinAmount back to zero force without touching the aim lock or
	 * the shot flags.
	 */
	public void resetForce() {
		forceBar.setValue(0.0f);
		forceStick.setY(forceStickBaseY, 2);
		GameState.instance.spinAmount = 0.0f;
	}
	
	/**
	 * Shows a rewarded video when one is ready and the network is connected. Otherwise it shows an
	 * "ADS loading..." tip under index 1.
	 */
	public void offerExtendAd() {
		if (com.garrevio.club.pool.PoolGame.getInstance().screenManager.ads.isVideoReady("propVideo")
				&& com.garrevio.club.pool.PoolGame.getInstance().screenManager.network.isConnected()) {
			// The reward does the same as spending extend stock, except that no stock is used and
			// the count label is left unchanged.
			com.garrevio.club.pool.PoolGame.getInstance().screenManager.ads.showVideo("propVideo", new Runnable() {
				@Override
				public void run() {
					Vector2 tipPos = new Vector2();
					tipPos.set(extendGroup.getX(1), extendGroup.getY(1));
					GameLayer.this.localToStageCoordinates(tipPos);
					GameState.instance.sparkOrigin.set(tipPos);
					GameState.instance.sparkBurstPending = true;
					GameState.instance.isAutoAim = false;
					GameState.instance.isTimerRunning = true;
					ProgressStats.instance.onLevelRetryReset(
							com.garrevio.club.pool.PoolGame.getInstance().selectHitLevel);
				}
			});
		} else {
			showTip("ADS loading...", extendGroup, 1);
		}
	}
	
	@Override
	public void dispose() {
		// Asset unloads happen once, and only for a layer that owns its assets, with the same
		// qualityLevel test used when loading.
		if (ownsAssets && !disposed) {
			disposed = true;
			GameAssets.getPrimaryManager().unload(gameViewPath);
			if (ScreenConfig.qualityLevel > 1) {
				GameAssets.getPrimaryManager().unload(tiliSkelPath);
				GameAssets.getPrimaryManager().unload(fankuiSkelPath);
			}
		}
		forceBar.dispose();
		// The list is cleared after each texture is released, so a second dispose doesn't release
		// them again.
		for (com.badlogic.gdx.graphics.Texture texture : loadedTextures) {
			texture.dispose();
		}
		loadedTextures.clear();
		if (debugFont != null) {
			debugFont.dispose();
			debugFont = null;
		}
	}
}
