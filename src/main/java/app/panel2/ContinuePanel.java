/*
 * A level-failure popup. The constructor takes the Stage from the current GameScreen3 if there is
 * one, reports the level to ProgressStats, counts the failure, loads the panel layout
 * synchronously and wires three buttons. Revive shows a rewarded video whose callback resets
 * several GameState fields and unlocks the LevelController. Close returns to a paged scene, and
 * restart goes through ContinueRetryListener to end(), which reloads the level file and switches
 * screen. Each of these exit paths removes the panel and then calls onHidden, which disposes it,
 * and dispose unloads the layout at most once.
 */
package app.panel2;

import app.panel.PopupPanel;

import app.game.BaseMenuScreen;
import app.game.GameScreen3;
import app.game.Overlays;
import app.game.PagedSceneBase;

import audio.AudioManager;
import app.config.GameAssets;
import app.config.ScreenConfig;
import com.badlogic.gdx.Gdx;
import app.game2.ProgressStats;
import app.game2.SoundPaths;
import app.game2.SelectHitLevelData;
import com.badlogic.gdx.math.Vector2;
import app.pool.view.GameState;
import app.pool.view.LevelController;
import listener.ScaleClickListener;
import display.ScreenMetrics;
import aim.LoadingAdView;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

public class ContinuePanel extends PopupPanel implements Disposable
{
	/**
	 * 属性
	 */
	boolean loadPanel = true;
	/**
	 * Set to true by dispose so the layout is unloaded at most once, and reset to false just
	 * before loading.
	 */
	boolean disposed = false;
	/**
	 * The same key is used for load, get and unload, so all three must see one value.
	 */
	private String panelPath = "ccs/panel/continueSelectHitPanel.json";

	/**
	 * 引用
	 */
	private final ManagerUIEditor panel;

	public ContinuePanel(boolean immediate)
	{
		super(immediate);

		// 从当前 GameScreen 拿 Stage
		if (PoolGame.getInstance().getScreen() instanceof GameScreen3)
		{
			// Stays null on any other screen; the fade transitions and the loading-ad view below
			// test for null and fall back.
			this.stage = ((GameScreen3) PoolGame.getInstance().getScreen()).stage;
		}

		// region 关卡属性
		if (ProgressStats.instance != null)
			ProgressStats.instance.onLevelExtra(PoolGame.getInstance().selectHitLevel);
		// endregion

		GameState.instance.failCount++;

		// region 加载资源
		if (loadPanel)
		{
			disposed = false;
			// finishLoading blocks until the layout is in memory, so the get call below finds it
			// already loaded.
			GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
			GameAssets.getPrimaryManager().finishLoading();
		}
		// Stopped again in the revive and restart click handlers.
		AudioManager.player.play(SoundPaths.gameOverShowSound);
		// endregion

		// region 资源引用
		panel = (ManagerUIEditor) GameAssets.getPrimaryManager().get(panelPath);
		// endregion

		// region 初始化
		// group
		Group group = panel.createGroup();
		group.setY(group.getY(1), 1);
		this.content.addActor(group);
		// endregion
		Actor btn_rewind = group.findActor("btn_rewind");
		Actor btn_restart = group.findActor("btn_restart");
		Actor btn_close = group.findActor("btn_close");
		Group group_continue = group.findActor("group_continue");
		Actor pic_loading = group.findActor("pic_loading");
		Actor btn_loading = group.findActor("btn_loading");


		// Wraps the close button in a 70x70 touchable group centred where the button was, so
		// clicks land on the larger wrapper; the button is re-parented and centred at (35, 35)
		// inside it.
		Group btnCloseNewGroup = new Group();
		btnCloseNewGroup.setSize(70, 70);
		btnCloseNewGroup.setPosition(btn_close.getX(1), btn_close.getY(1), 1);
		btn_close.getParent().addActor(btnCloseNewGroup);
		btnCloseNewGroup.addActor(btn_close);
		btn_close.setPosition(35, 35, 1);

		// Records the layout centre before the group is moved, so the slide-in below can return it
		// there.
		Vector2 continuePoint = new Vector2(group_continue.getX(1), group_continue.getY(1));

		// Moves the group's centre to x = 360; the sequence below slides it back to continuePoint.
		group_continue.setPosition(360, continuePoint.y, 1);

		// Alpha 0 lets the later fadeIn start from fully transparent.
		btn_restart.setVisible(false);
		btn_restart.getColor().a = 0;

		btnCloseNewGroup.setVisible(false);
		btnCloseNewGroup.getColor().a = 0;

		btn_rewind.setVisible(false);
		// Timeline: a 3 s wait, then a 0.5 s slide back, then restart and close become visible and
		// fade in over another 0.5 s, so they are fully opaque at 4 s.
		group_continue.addAction(Actions.sequence(
				Actions.delay(3f),
				Actions.moveToAligned(continuePoint.x, continuePoint.y, 1, 0.5f),
				Actions.run(new Runnable()
				{
					@Override
					public void run()
					{
						btn_restart.setVisible(true);
						btnCloseNewGroup.setVisible(true);
						btn_restart.addAction(Actions.fadeIn(0.5f));
						btnCloseNewGroup.addAction(Actions.fadeIn(0.5f));
					}
				})
		));

		// Returns false, so it never finishes and re-checks every frame. The revive button shows
		// only when the revive video is ready and the network is up; otherwise the spinning
		// loading icon stands in for it.
		group_continue.addAction(new Action() {

            @Override
            public boolean act(float delta) {
				if(!PoolGame.getInstance().screenManager.ads.isVideoReady("reviveVideo") || !PoolGame.getInstance().screenManager.network.isConnected()) {
					btn_rewind.setVisible(false);
					pic_loading.setVisible(true);
					btn_loading.setVisible(true);
				}else {
					btn_rewind.setVisible(true);
					pic_loading.setVisible(false);
					btn_loading.setVisible(false);
				}
                return false;
            }
        });

		// 重做
		btn_rewind.setTouchable(Touchable.enabled);
		btn_rewind.addListener(new ScaleClickListener(btn_rewind, 0.9f)
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				AudioManager.player.play(SoundPaths.settingClickSound);
				// 展示广告
				PoolGame.getInstance().screenManager.ads.showVideo("reviveVideo", new Runnable() {
					@Override
					public void run() {
						GameState.instance.setCurrentSpeed(0);
						GameState.instance.setShotCount(0);
						GameState.instance.isAutoAim = false;
						GameState.instance.isSimulating = true;
						GameState.instance.setCurrentSpeed(GameState.instance.currentSpeed + GameState.instance.ballsRemaining);
						GameState.instance.phase = GameState.Phase.IDLE;
						GameState.instance.isTimeUp = true;
						GameState.instance.isTimerRunning = true;
						GameState.instance.reviveCount++;

						LevelController.instance
								.unlock();
						// remove comes before onHidden, so the panel leaves the stage before its
						// layout asset is unloaded.
						ContinuePanel.this.remove();
						ContinuePanel.this.onHidden();
					}
				});
				// Runs as soon as the video is requested, without waiting for its callback.
				AudioManager.player.stop(SoundPaths.gameOverShowSound);
			}
		});

		// Align 1 puts the origin at the centre, so the icon spins in place: -360 degrees every 2
		// s, with no end.
		pic_loading.setOrigin(1);
		pic_loading.addAction(Actions.forever(Actions.rotateBy(-360, 2)));

		// 关闭
		btnCloseNewGroup.setTouchable(Touchable.enabled);
		btnCloseNewGroup.addListener(new ScaleClickListener(btnCloseNewGroup, 0.9f)
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				AudioManager.player.play(SoundPaths.settingClickSound);
				// 回到home
				Runnable target = new Runnable()
				{
					@Override
					public void run()
					{
						PoolGameBase.getGame().setScreen(PagedSceneBase.createAtPage(2));

						ContinuePanel.this.remove();
						ContinuePanel.this.onHidden();

						PoolGame.getInstance().screenManager.ads.showInterstitial("ads_failhome");
					}
				};

				// 画质高于 1 档时用淡入转场
				if (ScreenConfig.qualityLevel > 1 && ContinuePanel.this.stage != null)
				{
					try
					{
						Actor fade = Overlays.createFadeInOverlay(
								ContinuePanel.this.stage.getWidth(),
								ContinuePanel.this.stage.getHeight(),
								target
						);
						ContinuePanel.this.stage.addActor(fade);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// 直接执行原逻辑
					target.run();
				}
			}
		});

		// 继续
		btn_restart.setTouchable(Touchable.enabled);
		// Retry logic lives in the inner class so it can reach end() and the stage field.
		btn_restart.addListener(new ContinueRetryListener(btn_restart, 0.9f));
	}

	/**
	 * Every exit path calls this after remove, so hiding always unloads the layout.
	 */
	@Override
	protected void onHidden()
	{
		this.dispose();
	}

	@Override
	public void hide()
	{
		super.hide();
	}

	@Override
	public void animateShow()
	{
		super.animateShow();
	}

	/**
	 * The disposed flag makes this idempotent, since onHidden, end and finalize may all reach it.
	 * finalize posts it to the render thread.
	 */
	@Override
	public synchronized void dispose()
	{
		if (loadPanel && !this.disposed)
		{
			this.disposed = true;
			GameAssets.getPrimaryManager().unload(panelPath);
		}
	}

	// 重新开始游戏
	public void end()
	{
		// 重新开始
		PoolGame.getInstance().restartCount++;

		// selectHitLevel is a 1-based level number: level 3 reads levelNames.get(2). A value of 0 or
		// past the list end throws here, before the screen changes.
		int curLevel = PoolGame.getInstance().selectHitLevel;
		{
			String fileName = SelectHitLevelData.instance.levelNames.get(curLevel - 1);
			// The path is plain concatenation, so selectHitDir must end with its own separator.
			PoolGame.getInstance().hitStage = Gdx.files.internal(PoolGame.getInstance().selectHitDir + fileName);
		}

		// hitStage is set before the screen switch.
		PoolGame.getInstance().setScreen(BaseMenuScreen.create());

		this.remove();
		this.onHidden();
	}

	/**
	 * Reports a skip and then restarts the level, either through a 0.6 s loading-ad pause and an
	 * interstitial or through a fade or direct call.
	 */
	class ContinueRetryListener extends ScaleClickListener
	{
		ContinueRetryListener(Actor target, float scaleTo)
		{
			super(target, scaleTo);
		}

		@Override
		public void clicked(InputEvent event, float x, float y)
		{
			super.clicked(event, x, y);
			// sdk埋点
			if (ProgressStats.instance != null)
			{
				ProgressStats.instance.onLevelSkip(PoolGame.getInstance().selectHitLevel);
			}
			AudioManager.player.play(SoundPaths.settingClickSound);
			AudioManager.player.stop(SoundPaths.gameOverShowSound);

			// 有广告：先显示加载界面
			if (PoolGame.getInstance() != null && PoolGame.getInstance().screenManager.ads.isInterstitialReady())
			{
				// Hidden rather than removed, because a removed actor stops acting and the delayed
				// sequence added to this panel below would never run.
				ContinuePanel.this.setVisible(false);

				final LoadingAdView loadingAd = new LoadingAdView();
				// Align 1 centres the view on the screen midpoint; a 720x1280 screen gives (360,
				// 640).
				loadingAd.setPosition(ScreenMetrics.getInstance().getWidth() / 2f, ScreenMetrics.getInstance().getHeight() / 2f, 1);
				if (stage != null)
				{
					stage.addActor(loadingAd);
				}
				loadingAd.open();
				ContinuePanel.this.addAction(Actions.sequence(
						Actions.delay(0.6f),
						Actions.run(new Runnable()
						{
							@Override
							public void run()
							{
								loadingAd.close();
								// postRunnable defers the interstitial to the next frame, after
								// end() has already switched screen.
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										PoolGame.getInstance().screenManager.ads.showInterstitial("ads_failretry");
									}
								});
								ContinuePanel.this.end();
							}
						})
				));
			}
			else
			{
				// ★ 无广告：改用淡入淡出转场
				Runnable target = new Runnable()
				{
					@Override
					public void run()
					{
						// 继续本关
						ContinuePanel.this.end();
					}
				};

				if (ScreenConfig.qualityLevel > 1 && stage != null)
				{
					try
					{
						Actor fade = Overlays.createFadeInOverlay(
								stage.getWidth(),
								stage.getHeight(),
								target
						);
						stage.addActor(fade);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// 直接执行原逻辑
					target.run();
				}
			}
		}
	}

	/**
	 * 跨屏属性
	 */
	private Stage stage;

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// Posts dispose to the render thread, so the unload runs there and not on the finalizer
		// thread.
		Gdx.app.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				ContinuePanel.this.dispose();
			}
		});
	}

	/**
	 * Empty, so a touch outside the content does nothing for this panel.
	 */
	@Override
	protected void onTouchOutside()
	{
	}
}
