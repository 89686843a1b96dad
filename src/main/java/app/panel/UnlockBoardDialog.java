/*
 * Popup that reveals a newly unlocked table board. It loads its layout, plus a Spine box animation
 * when quality is above 1. The board from TableUiLoader takes the place of the "board"
 * placeholder. A tap group hides the dialog on click, but only after it fades in and becomes
 * touchable. At low quality the tap group simply fades in; otherwise UnlockAnimListener chains the
 * box animations "5" and "1", grows the board, attaches the table and glow spines, and reveals the
 * tap group. On hide, onFinish runs and the loaded assets are unloaded once.
 */
package app.panel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

import app.config.GameAssets;
import app.config.ScreenConfig;
import display.SpineContext;
import app.pool.view.TableUiLoader;
import listener.ScaleClickListener;

public class UnlockBoardDialog extends PopupPanel implements com.badlogic.gdx.utils.Disposable {
	private Runnable onFinish;
	private String panelPath = "ccs/panel/unlockBoardPanel.json";
	private String spinePath = "spineanimation/hezi.json";
	private boolean cacheEnabled = true;
	private boolean disposed = false;
	private Group panel;

	public UnlockBoardDialog(String boardId, Runnable onFinish) {
		this.onFinish = onFinish;
		disposed = false;
		GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
		if (ScreenConfig.qualityLevel > 1) {
			GameAssets.getPrimaryManager().load(spinePath, SkeletonData.class);
		}
		GameAssets.getPrimaryManager().finishLoading();
		panel = ((ManagerUIEditor) GameAssets.getPrimaryManager().get(panelPath)).createGroup();
		content.addActor(panel);
		panel.setTouchable(Touchable.enabled);

		// 动画提示层
		final Actor box_plachold = panel.findActor("box");
		final Actor newtable_placehold = panel.findActor("newtable");
		final Actor guangxiao_placehold = panel.findActor("guangxiao");
		Actor board_placehold = panel.findActor("board");
		Actor tap_placehold = panel.findActor("taphere");
		box_plachold.setVisible(false);
		// The board is rotated a quarter turn around its center, scaled to 0.62, centered on the
		// placeholder and inserted after it, so it draws at the placeholder's depth.
		final Group board = TableUiLoader.loadBoard(boardId);
		board.setOrigin(1);
		board.setRotation(-90);
		board.setScale(0.62f);
		board.setPosition(board_placehold.getX(1), board_placehold.getY(1), 1);
		board_placehold.getParent().addActorAfter(board_placehold, board);
		board_placehold.setVisible(false);
		final Group group = new Group();
		// The 322×73 wrapper starts fully transparent and untouchable, so taps are ignored until
		// its fade-in sequence enables touch.
		group.setSize(322, 73);
		group.setPosition(tap_placehold.getX(1), tap_placehold.getY(1), 1);
		group.getColor().a = 0;
		tap_placehold.getParent().addActorAfter(tap_placehold, group);
		group.addActor(tap_placehold);
		tap_placehold.setPosition(322 / 2f, 73 / 2f, 1);
		group.setTouchable(Touchable.disabled);
		group.addListener(new ScaleClickListener(group, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				UnlockBoardDialog.this.hide();
			}
		});

		// Low quality: the tap group waits 0.5 s, fades in over 0.5 s, then becomes touchable, one
		// second in total; returning early skips the Spine setup, so the placeholders stay
		// visible.
		if (ScreenConfig.qualityLevel <= 1) {
			group.addAction(Actions.sequence(
					Actions.delay(0.5f),
					Actions.fadeIn(0.5f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							enableTouch(group);
						}
					})
			));
			return;
		}
		newtable_placehold.setVisible(false);
		guangxiao_placehold.setVisible(false);
		tap_placehold.setVisible(false);
		group.setVisible(false);
		// Scale 0 keeps the board unseen until the listener scales it up after the box opens.
		board.setScale(0);
		final SkeletonActor2 box_spine = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(spinePath));
		// The box plays "5" once; UnlockAnimListener reacts when it completes.
		box_spine.state.setAnimation(0, "5", false);
		box_spine.setPosition(box_plachold.getX(1), box_plachold.getY(1), 1);
		box_plachold.getParent().addActorAfter(box_plachold, box_spine);
		// newtable spine
		final SkeletonActor2 newtable_spine = new SkeletonActor2(SpineContext.getRenderer(),
				(SkeletonData) GameAssets.getPrimaryManager().get(spinePath));
		newtable_spine.state.setAnimation(0, "2", false);
		newtable_spine.setPosition(newtable_placehold.getX(1), newtable_placehold.getY(1), 1);
		// The table spine plays "2" once, then switches to "6" on loop.
		newtable_spine.state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if (entry.getAnimation().getName().equals("2")) {
					newtable_spine.state.setAnimation(0, "6", true);
				}
				super.complete(entry);
			}
		});
		final SkeletonActor2 guangxiao_spine = new SkeletonActor2(SpineContext.getRenderer(),
				(SkeletonData) GameAssets.getPrimaryManager().get(spinePath));
		guangxiao_spine.state.setAnimation(0, "3", true);
		guangxiao_spine.setPosition(guangxiao_placehold.getX(1), guangxiao_placehold.getY(1), 1);
		// The glow starts transparent and is faded in by the listener after it is attached.
		guangxiao_spine.getColor().a = 0;

		// The table and glow spines are built here but attached to the stage only by this
		// listener's timed steps.
		box_spine.state.addListener(new UnlockAnimListener(box_spine, board, newtable_placehold,
				newtable_spine, guangxiao_placehold, guangxiao_spine, group, tap_placehold));
	}

	public static void enableTouch(Group group) {
		group.setTouchable(Touchable.enabled);
	}

	@Override
	protected void onHidden() {
		if (onFinish != null) {
			onFinish.run();
		}
		dispose();
	}

	@Override
	public void dispose() {
		// The same guarded unload pattern as the load: the disposed flag keeps a second call from
		// unloading again.
		if (cacheEnabled && !disposed) {
			disposed = true;
			GameAssets.getPrimaryManager().unload(panelPath);
			if (ScreenConfig.qualityLevel > 1) {
				GameAssets.getPrimaryManager().unload(spinePath);
			}
		}
	}

	class UnlockAnimListener extends AnimationState.AnimationStateAdapter {
		final SkeletonActor2 box_spine;
		final Group board;
		final Actor newtable_placehold;
		final SkeletonActor2 newtable_spine;
		final Actor guangxiao_placehold;
		final SkeletonActor2 guangxiao_spine;
		final Group group;
		final Actor tap_placehold;

		UnlockAnimListener(SkeletonActor2 box_spine, Group board, Actor newtable_placehold,
						   SkeletonActor2 newtable_spine, Actor guangxiao_placehold,
						   SkeletonActor2 guangxiao_spine, Group group, Actor tap_placehold) {
			this.box_spine = box_spine;
			this.board = board;
			this.newtable_placehold = newtable_placehold;
			this.newtable_spine = newtable_spine;
			this.guangxiao_placehold = guangxiao_placehold;
			this.guangxiao_spine = guangxiao_spine;
			this.group = group;
			this.tap_placehold = tap_placehold;
		}

		@Override
		public void complete(AnimationState.TrackEntry entry) {
			// When "5" ends: the box plays "1", and the board grows from 0 to 0.73 over 0.5 s
			// after 1.2 s, then settles at 0.62. The table spine is attached at 1.6 s and the glow
			// at 2.1 s, fading in over 0.5 s.
			if (entry.getAnimation().getName().equals("5")) {
				box_spine.state.setAnimation(0, "1", false);
				board.addAction(Actions.sequence(
						Actions.delay(1.2f),
						 Actions.visible(true),
						Actions.scaleTo(0.73f, 0.73f, 0.5f),
						Actions.scaleTo(0.62f, 0.62f, 0.5f)
				));
				box_spine.addAction(Actions.sequence(
						Actions.delay(1.60f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								newtable_placehold.getParent().addActorAfter(newtable_placehold, newtable_spine);
							}
						}),
						Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								guangxiao_placehold.getParent().addActorAfter(guangxiao_placehold, guangxiao_spine);
								guangxiao_spine.addAction(Actions.fadeIn(0.5f));
							}
						})
				));
			}

			// When "1" ends, the tap group is shown, waits 0.5 s, fades in over 0.5 s, then
			// accepts touches.
			if (entry.getAnimation().getName().equals("1")) {
				group.setVisible(true);
				tap_placehold.setVisible(true);
				group.addAction(Actions.sequence(
						Actions.delay(0.5f),
						Actions.fadeIn(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								group.setTouchable(Touchable.enabled);
							}
						})
				));
			}
			super.complete(entry);
		}

	}
}
