/*
 * Shows a popup that reveals an unlocked cup image with its tier (1 copper, 2 silver, anything
 * else gold) and a tap_here prompt that becomes clickable only after it fades in. At
 * ScreenConfig.qualityLevel 1 or below, the tier is shown as a static layout actor. Above that
 * level, the cup scales in and two Spine animations play, and revealSpine adds the text animation
 * and starts the prompt fade. Tapping the prompt hides the panel; onHidden then unloads the assets
 * and switches the game to the paged scene at page 0, through a fade overlay on the captured stage
 * at high quality.
 */
package app.calendar;

import app.panel.PopupPanel;

import app.game.GameScreen2;
import app.game.Overlays;
import app.game.PagedSceneBase;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

import app.config.GameAssets;
import app.config.ScreenConfig;
import display.SpineContext;
import listener.ScaleClickListener;

/** 解锁奖杯的展示面板 */
public class UnlockCupPanel extends PopupPanel implements Disposable {
	private String panelPath = "ccs/panel/unlockCupPanel.json";
	/**
	 * Spine assets are loaded, used and unloaded only when qualityLevel is above 1.
	 */
	private String lightSpinePath = "spineanimation/jiangbei_guang.json";
	private String textSpinePath = "spineanimation/wenzi.json";
	private boolean loadAssets = true;
	private boolean disposed = false;
	private String cupTexturePath;
	/**
	 * Stage of the current screen, kept only when that screen is a GameScreen2; when it stays
	 * null, onHidden switches screens without the overlay.
	 */
	private Stage stage;
	private Group root;

	public UnlockCupPanel(String cupPath, int type) {
		// 1:copper 2:silver 其他:gold
		cupTexturePath = cupPath;

		if (PoolGame.getInstance().getScreen() instanceof GameScreen2) {
			stage = ((GameScreen2) PoolGame.getInstance().getScreen()).stage;
		}

		if (loadAssets) {
			disposed = false;
			GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
			GameAssets.getPrimaryManager().load(cupTexturePath, Texture.class, ManagerUILoader.textureParameter);
			if (ScreenConfig.qualityLevel > 1) {
				GameAssets.getPrimaryManager().load(lightSpinePath, SkeletonData.class);
				GameAssets.getPrimaryManager().load(textSpinePath, SkeletonData.class);
			}
			// Blocks until every queued asset is ready so the get calls below succeed.
			GameAssets.getPrimaryManager().finishLoading();
		}
		ManagerUIEditor editor = GameAssets.getPrimaryManager().get(panelPath);
		root = editor.createGroup();
		content.addActor(root);
		root.setTouchable(Touchable.enabled);

		Actor light = root.findActor("light");
		Actor copper = root.findActor("copper");
		Actor silver = root.findActor("silver");
		Actor gold = root.findActor("gold");
		Actor tap_here = root.findActor("tap_here");
		Actor cup = root.findActor("cup");
		// The cup texture is added right after the layout's cup placeholder and centered on it,
		// with a centered origin so scaling grows from the middle.
		Image cupImage = new Image(GameAssets.getPrimaryManager().get(cupTexturePath, Texture.class));
		cupImage.setPosition(cup.getX(Align.center), cup.getY(Align.center), Align.center);
		cupImage.setOrigin(Align.center);
		cup.getParent().addActorAfter(cup, cupImage);

		Group tapHereGroup = new Group();
		// The 322×73 group takes over the prompt, which is re-centered at half the group size
		// (161, 36.5); the group holds the fade, the touchable flag and the listener.
		tapHereGroup.setSize(322, 73);
		tapHereGroup.setPosition(tap_here.getX(Align.center), tap_here.getY(Align.center), Align.center);
		tapHereGroup.getColor().a = 0;
		tap_here.getParent().addActorAfter(tap_here, tapHereGroup);
		tapHereGroup.addActor(tap_here);
		tap_here.setPosition(161, 36.5f, Align.center);

		// 淡入结束后才可点击
		tapHereGroup.setTouchable(Touchable.disabled);

		tapHereGroup.addListener(new ScaleClickListener(tapHereGroup, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// hide runs before the listener's own click handling.
				hide();
				super.clicked(event, x, y);
			}
		});

		if (ScreenConfig.qualityLevel <= 1) {
			if (type == 1) {
				copper.setVisible(true);
			} else if (type == 2) {
				silver.setVisible(true);
			} else {
				gold.setVisible(true);
			}

			// At low quality, the prompt waits 0.5 s, fades in over 0.5 s and then becomes
			// touchable, 1 s in total.
			tapHereGroup.addAction(Actions.sequence(Actions.delay(0.5f),
				Actions.fadeIn(0.5f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						enableGroupTouch(tapHereGroup);
					}
				})
			));
			return;
		}

		tapHereGroup.getColor().a = 0;

		// The cup starts at scale 0, grows to 1.2 over 0.5 s and then settles to 1 over 0.2 s.
		cupImage.setScale(0);
		light.setVisible(false);
		SkeletonActor2 lightSpine = new SkeletonActor2(SpineContext.get(), GameAssets.getPrimaryManager().get(lightSpinePath));
		// The light plays "1" once; its completion listener then switches it to looping "2".
		lightSpine.state.setAnimation(0, "1", false);
		lightSpine.setOrigin(Align.center);
		lightSpine.skeleton.getRootBone().setScale(0.7f);
		lightSpine.setPosition(light.getX(Align.center), light.getY(Align.center), Align.center);
		lightSpine.state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if (entry.getAnimation().getName().equals("1")) {
					lightSpine.state.setAnimation(0, "2", true);
				}

				super.complete(entry);
			}
		});
		light.getParent().addActorAfter(light, lightSpine);

		final SkeletonActor2 textSpine = new SkeletonActor2(SpineContext.get(), GameAssets.getPrimaryManager().get(textSpinePath));
		// The intro animation is chosen by tier, and the completion listener then loops the
		// matching "_sg" animation.
		if (type == 1) {
			textSpine.state.setAnimation(0, "in_bronze", false);
		} else if (type == 2) {
			textSpine.state.setAnimation(0, "in_silver", false);
		} else {
			textSpine.state.setAnimation(0, "in_goly", false);
		}
		textSpine.setPosition(gold.getX(Align.center), gold.getY(Align.center), Align.center);
		textSpine.state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if (entry.getAnimation().getName().equals("in_bronze")) {
					textSpine.state.setAnimation(0, "bronze_sg", true);
				} else if (entry.getAnimation().getName().equals("in_silver")) {
					textSpine.state.setAnimation(0, "silver_sg", true);
				} else if (entry.getAnimation().getName().equals("in_goly")) {
					textSpine.state.setAnimation(0, "goly_sg", true);
				}

				super.complete(entry);
			}
		});

		cupImage.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.5f),
			Actions.scaleTo(1, 1, 0.2f)
		));

		// After 0.5 s, the text animation is added and the prompt sequence starts (a 0.5 s delay
		// plus a 0.5 s fade), so the prompt becomes touchable about 1.5 s after these actions
		// begin.
		lightSpine.addAction(Actions.sequence(
			Actions.delay(0.5f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					revealSpine(gold, textSpine, tapHereGroup);
				}
			})
		));
	}

	public static void enableTouch(Group tapHereGroup) {
		tapHereGroup.setTouchable(Touchable.enabled);
	}

	public static void revealSpine(Actor gold, SkeletonActor2 spine, Group tapHereGroup) {
		gold.getParent().addActorAfter(gold, spine);
		tapHereGroup.addAction(Actions.sequence(Actions.delay(0.5f),
			Actions.fadeIn(0.5f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					enableTouch(tapHereGroup);
				}
			})
		));
	}

	public static void enableGroupTouch(Group tapHereGroup) {
		tapHereGroup.setTouchable(Touchable.enabled);
	}

	@Override
	protected void onHidden() {
		// The assets are unloaded before leaving the panel.
		dispose();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				PoolGameBase.getGame().setScreen(PagedSceneBase.createAtPage(0));
			}
		};
		// The screen switch runs at once at low quality or without a stage; otherwise it is handed
		// to the fade overlay, and an exception while building the overlay is only printed.
		if (ScreenConfig.qualityLevel > 1 && stage != null) {// 非一档机型
			try {
				stage.addActor(Overlays.createFadeInOverlay(stage.getWidth(), stage.getHeight(), r));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			r.run();
		}
	}

	@Override
	public void dispose() {
		if (!disposed) {
			GameAssets.getPrimaryManager().unload(panelPath);
			GameAssets.getPrimaryManager().unload(cupTexturePath);
			// The Spine paths are unloaded under the same quality check that loaded them.
			if (ScreenConfig.qualityLevel > 1) {
				GameAssets.getPrimaryManager().unload(lightSpinePath);
				GameAssets.getPrimaryManager().unload(textSpinePath);
			}
		}
	}

	/**
	 * Left empty, so a touch outside the panel does nothing in this class.
	 */
	@Override
	protected void onTouchOutside() {
	}

}
