/*
 * Builds one row of the cue list from a UI layout. The use button equips a cue at level 2. The get
 * button works when a rewarded video is ready and the network is connected: it plays the video,
 * then sets the cue to level 2, equips it and opens its detail view. A per-frame action that never
 * finishes recomputes which controls are visible from the selected cue and the LevelProgress stick
 * levels, so the row follows changes made elsewhere without refresh calls. setStickTexture places
 * the cue picture and makes it sway while this cue is selected, and dispose unloads the texture it
 * loaded.
 */
package app.panel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

import app.config.GameAssets;
import app.game2.CueCatalog;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import audio.AudioManager;
import listener.ScaleClickListener;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import app.pool.view.GameState;
import aim.UnlockView;
import com.garrevio.club.pool.PoolGame;

public class ClubItem extends Group implements com.badlogic.gdx.utils.Disposable {
	int row;
	/**
	 * Index into LevelProgress.stickLevels and the id compared with CueCatalog's selected cue.
	 */
	int stickId;
	private Image cueImage;

	private String panelJsonPath = "ccs/game/stickItem.json";
	private String texturePath;

	/**
	 * Position of cueImage right after placement, restored when the sway stops.
	 */
	Vector2 originPoint = new Vector2();

	private final Group root;
	private final Actor usingLabel;
	private final Actor btnUsing;
	private final Actor btnUse;
	private final Actor btnGet;
	private final Actor loadingIcon;
	private final Actor loadingBg;
	private final Group lockGroup;
	private final Group unlockGroup;
	private final Actor frontMask;

	public ClubItem(int row, int stickId) {
		this.row = row;
		this.stickId = stickId;
		// The row layout must already be loaded; get is called without queuing it.
		ManagerUIEditor ui = (ManagerUIEditor) GameAssets.getPrimaryManager().get(panelJsonPath);
		root = ui.createGroup();
		addActor(root);
		setSize(root.getWidth(), root.getHeight());
		usingLabel = root.findActor("using");
		usingLabel.setVisible(false);
		btnUsing = root.findActor("btn_using");
		btnUse = root.findActor("btn_use");
		btnUse.setTouchable(Touchable.enabled);
		btnUse.addListener(new ScaleClickListener(btnUse, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// A null LevelProgress skips the level check, matching the visibility action,
				// which shows the use button for every unselected cue in that case.
				if (LevelProgress.instance != null && LevelProgress.instance.stickLevels[stickId] != 2) {
					return;
				}
				CueCatalog.instance.selectCue(stickId);
				AudioManager.instance.play(SoundPaths.cueEquipClickSound);
			}
		});
		btnGet = root.findActor("btn_get");
		btnGet.setTouchable(Touchable.enabled);
		btnGet.addListener(new ScaleClickListener(btnGet, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// LevelProgress.instance is read without a null check; the visibility action only
				// shows this button when the instance exists and the level is 1.
				int stickLevel = LevelProgress.instance.stickLevels[stickId];
				if (stickLevel == 2) {

				} else if (stickLevel == 1) {
					// Readiness and connectivity are checked again at click time, since visibility
					// was set from an earlier frame.
					if (PoolGame.getInstance().screenManager.ads.isVideoReady("cueVideo") && PoolGame.getInstance().screenManager.network.isConnected()) {
						PoolGame.getInstance().screenManager.ads.showVideo("cueVideo", new Runnable() {
							@Override
							public void run() {
								// Runs after the video: opens the detail view, then raises the
								// level to 2 so the use button replaces get, and equips the cue.
								openStickDetail();
								LevelProgress.instance.setStickLevel(stickId, 2);
								CueCatalog.instance.selectCue(stickId);
								AudioManager.instance.play(SoundPaths.cueEquipClickSound);
							}
						});
					}
				}
			}
		});
		loadingIcon = root.findActor("loading");
		// Origin 1 is the center alignment, so the spinner turns in place, one full turn every two
		// seconds, forever.
		loadingIcon.setOrigin(1);
		loadingIcon.addAction(Actions.forever(Actions.rotateBy(-360, 2)));
		loadingBg = root.findActor("loading_bg");

		lockGroup = (Group) root.findActor("group_lock");
		unlockGroup = (Group) root.findActor("group_unlock");

		frontMask = lockGroup.findActor("front");
		// The lock overlay's front layer is drawn at 70% opacity.
		frontMask.getColor().a = 0.7f;

		// act returns false, so this action is never removed and re-evaluates the row each time
		// the group acts.
		addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// reset, then show the controls for the current state
				btnUse.setVisible(false);
				btnUsing.setVisible(false);
				btnGet.setVisible(false);
				usingLabel.setVisible(false);
				loadingIcon.setVisible(false);
				loadingBg.setVisible(false);
				unlockGroup.setVisible(true);
				lockGroup.setVisible(false);
				// The selected cue shows the using label and button whatever its level.
				if (stickId == CueCatalog.instance.getSelectedCue()) {
					usingLabel.setVisible(true);
					btnUsing.setVisible(true);
				} else {
					if (LevelProgress.instance != null) {
						int stickLevel = LevelProgress.instance.stickLevels[stickId];
						if (stickLevel == 2) {
							btnUse.setVisible(true);
						} else if (stickLevel == 1) {
							if (PoolGame.getInstance().screenManager.ads.isVideoReady("cueVideo") && PoolGame.getInstance().screenManager.network.isConnected()) {
								loadingBg.setVisible(false);
								loadingIcon.setVisible(false);
								btnGet.setVisible(true);
							} else {
								loadingBg.setVisible(true);
								loadingIcon.setVisible(true);
								btnGet.setVisible(false);
							}
						} else {
							// Any other level, for example 0, hides the unlock group and shows the
							// lock overlay.
							unlockGroup.setVisible(false);
							lockGroup.setVisible(true);
						}
					} else {
						// Without progress data, every unselected cue offers the use button.
						btnUse.setVisible(true);
					}
				}
				return false;
			}
		});

	}

	public void setStickTexture(String prefix) {
		// The layout's placeholder picture is removed here, so a second call would find no
		// "taiqiugan" actor; call this once.
		root.findActor("taiqiugan").remove();
		texturePath = "ccs/pics/stick/" + prefix + ".png";
		GameAssets.getPrimaryManager().load(texturePath, Texture.class, ManagerUILoader.textureParameter);
		// Loading is synchronous: finishLoading blocks until the texture is in the manager.
		GameAssets.getPrimaryManager().finishLoading();

		TextureRegion region = new TextureRegion(GameAssets.getPrimaryManager().get(texturePath,
				Texture.class));
		cueImage = new Image(region);
		// Rotated a quarter turn around its center, centered at (306, 75) in root coordinates and
		// scaled to 0.77.
		cueImage.setRotation(-90);
		cueImage.setOrigin(1);
		cueImage.setPosition(306, 75, 1);
		cueImage.setScale(0.77f);
		// Inserted just after unlock_bg, so the picture draws above that background and below the
		// later siblings.
		root.addActorAfter(root.findActor("unlock_bg"), cueImage);
		if (cueImage != null) {
			cueImage.setVisible(true);
			originPoint.set(cueImage.getX(), cueImage.getY());
			addAction(new Action() {
				boolean moving = false;

				@Override
				public boolean act(float delta) {
					// Example: when selected, the picture moves +5 over 0.5 s, then swings −10 and
					// +10 forever, ranging from originPoint.x−5 to originPoint.x+5.
					if (!moving && stickId == CueCatalog.instance.getSelectedCue()) {
						moving = true;
						cueImage.addAction(Actions.sequence(
								Actions.moveBy(5, 0, 0.5f, Interpolation.pow2Out),
								Actions.forever(Actions.sequence(
										Actions.moveBy(-10, 0, 1f, Interpolation.swing),
										Actions.moveBy(10, 0, 1f, Interpolation.swing)
								)))
						);
					} else if (moving && stickId != CueCatalog.instance.getSelectedCue()) {
						moving = false;
						// On deselection the sway actions are cleared and the picture snaps back
						// to originPoint.
						cueImage.clearActions();
						cueImage.setPosition(originPoint.x, originPoint.y);
					}
					return false;
				}
			});
		}
	}

	public void openStickDetail() {
		GameState.openedFromClub = 1;
		// Needs the item to be on a stage, since getStage() is null otherwise; the empty callback
		// means nothing runs when the view closes.
		getStage().addActor(UnlockView.create(stickId, new Runnable() {
			@Override
			public void run() {
			}
		}));
	}

	@Override
	public void dispose() {
		if (GameAssets.getPrimaryManager().isLoaded(texturePath)) {
			GameAssets.getPrimaryManager().unload(texturePath);
		}
	}
}
