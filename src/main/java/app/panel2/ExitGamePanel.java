/*
 * A pause-menu popup. It loads its layout synchronously, shows the current level number and wires
 * close, retry, home and two sound and music toggle pairs. Each toggle pair is two actors, one for
 * on and one for off: a click flips the CueCatalog flag, and a per-frame action on each actor
 * shows only the one that matches the flag. Retry goes through ExitRetryListener to end(), which
 * reloads the level file and switches screen. onHidden returns the game from PAUSE to SHOOTING and
 * then disposes, and dispose unloads the layout at most once.
 */
package app.panel2;

import app.panel.PopupPanel;

import app.game.BaseMenuScreen;
import app.game.Overlays;
import app.game.PagedSceneBase;
import app.game.GameScreen3;

import audio.AudioManager;
import app.config.GameAssets;
import app.config.ScreenConfig;
import com.badlogic.gdx.Gdx;
import app.game2.CueCatalog;
import app.game2.ProgressStats;
import app.game2.SelectHitLevelData;
import app.game2.SoundPaths;
import app.pool.view.GameState;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

public class ExitGamePanel extends PopupPanel implements Disposable
{
	/**
	 * 属性
	 */
	boolean loadPanel = true;
	boolean disposed = false;
	/**
	 * Assigned in the constructor before the load, and used again by dispose for the unload.
	 */
	private String panelPath;

	/**
	 * 引用
	 */
	private final ManagerUIEditor panel;

	public ExitGamePanel()
	{
		// 从当前 GameScreen 拿 Stage
		if (PoolGame.getInstance().getScreen() instanceof GameScreen3)
		{
			this.stage = ((GameScreen3) PoolGame.getInstance().getScreen()).stage;
		}

		panelPath = "ccs/panel/exitgamePanel.json";
		// region 加载资源
		if (loadPanel)
		{
			disposed = false;
			GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
			GameAssets.getPrimaryManager().finishLoading();
		}
		// endregion

		// region 资源引用
		panel = (ManagerUIEditor) GameAssets.getPrimaryManager().get(panelPath);
		// endregion

		// region 初始化
		// group
		Group group = panel.createGroup();
		// Raises the group's centre 80 units above its layout position, since y grows upward in
		// scene2d.
		group.setY(group.getY(1) + 80, 1);
		this.content.addActor(group);
		// endregion


		// region group
		Actor pic_bg = group.findActor("bg");
		// A touchable background is hit by taps on the panel itself, so they don't fall through to
		// the actors beneath it.
		pic_bg.setTouchable(Touchable.enabled);

		Label level_text = group.findActor("level_text");
		// For example, selectHitLevel 4 shows "LEVEL 4".
		level_text.setText("LEVEL " + PoolGame.getInstance().selectHitLevel);
		// 关闭
		Actor btn_close = group.findActor("btn_close");
		// Same enlarged hit area as the other panels: a 70x70 touchable wrapper centred on the
		// close button.
		Group btnCloseNewGroup = new Group();
		btnCloseNewGroup.setSize(70, 70);
		btnCloseNewGroup.setPosition(btn_close.getX(1), btn_close.getY(1), 1);

		btn_close.getParent().addActor(btnCloseNewGroup);
		btnCloseNewGroup.addActor(btn_close);
		btn_close.setPosition(35, 35, 1);

		btnCloseNewGroup.setTouchable(Touchable.enabled);
		btnCloseNewGroup.addListener(new ScaleClickListener(btnCloseNewGroup, 0.9f)
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				AudioManager.player.play(SoundPaths.settingClickSound);

				// Closes through hide, not remove, so PopupPanel's own hiding path runs.
				ExitGamePanel.this.hide();

			}
		});
		// 重做
		Actor btn_refresh = group.findActor("btn_refresh");
		btn_refresh.setTouchable(Touchable.enabled);
		btn_refresh.addListener(new ExitRetryListener(btn_refresh, 0.9f));

		// 主页
		Actor home = group.findActor("home");
		home.setTouchable(Touchable.enabled);
		home.addListener(new ScaleClickListener(home, 0.9f)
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
						// Only the screen switch depends on ProgressStats.instance; removal,
						// disposal and the interstitial run in either case.
						if (ProgressStats.instance != null)
						{
							PoolGame.getInstance().setScreen(PagedSceneBase.createAtPage(2));
						}

						ExitGamePanel.this.remove();
						ExitGamePanel.this.onHidden();


						PoolGame.getInstance().screenManager.ads.showInterstitial("ads_home");
					}
				};

				// With a quality level above 1 and a known stage, target runs through a fade
				// overlay instead of at once.
				if (ScreenConfig.qualityLevel > 1 && ExitGamePanel.this.stage != null)
				{
					try
					{
						Actor fade = Overlays.createFadeInOverlay(
								ExitGamePanel.this.stage.getWidth(),
								ExitGamePanel.this.stage.getHeight(),
								target
						);
						ExitGamePanel.this.stage.addActor(fade);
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

		// 声音开
		Actor sound = group.findActor("sound");
		sound.setTouchable(Touchable.enabled);
		sound.addListener(new ScaleClickListener(sound, 0.9f)
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				// This actor stands for "sound on"; clicking it turns sound off, and the polling
				// actions then swap it for no_sound.
				CueCatalog.instance.setSoundEnabled(false);

				AudioManager.player.play(SoundPaths.settingClickSound);


			}
		});
		// Returns false, so it runs every frame; an invisible actor is not hit, so only the
		// visible actor of the pair takes clicks.
		sound.addAction(new Action()
		{
			@Override
			public boolean act(float delta)
			{
				if (CueCatalog.instance.soundEnabled)
				{
					sound.setVisible(true);
				}
				else
				{
					sound.setVisible(false);
				}
				return false;
			}
		});
		Actor no_sound = group.findActor("no_sound");
		no_sound.setTouchable(Touchable.enabled);
		no_sound.addListener(new ScaleClickListener(no_sound, 0.9f)
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				// The reverse of the sound actor: this turns sound back on.
				CueCatalog.instance.setSoundEnabled(true);

				AudioManager.player.play(SoundPaths.settingClickSound);
			}
		});
		no_sound.addAction(new Action()
		{
			@Override
			public boolean act(float delta)
			{
				if (CueCatalog.instance.soundEnabled)
				{
					no_sound.setVisible(false);
				}
				else
				{
					no_sound.setVisible(true);
				}
				return false;
			}
		});

		// 音乐开
		Actor music = group.findActor("music");
		music.setTouchable(Touchable.enabled);
		music.addListener(new ScaleClickListener(music, 0.9f)
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				// The music pair works like the sound pair, but on the musicEnabled flag.
				CueCatalog.instance.setMusicEnabled(false);

				AudioManager.player.play(SoundPaths.settingClickSound);

			}
		});
		music.addAction(new Action()
		{
			@Override
			public boolean act(float delta)
			{
				if (CueCatalog.instance.musicEnabled)
				{
					music.setVisible(true);
				}
				else
				{
					music.setVisible(false);
				}
				return false;
			}
		});
		Actor no_music = group.findActor("no_music");
		no_music.setTouchable(Touchable.enabled);
		no_music.addListener(new ScaleClickListener(no_music, 0.9f)
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				CueCatalog.instance.setMusicEnabled(true);

				AudioManager.player.play(SoundPaths.settingClickSound);
			}
		});
		no_music.addAction(new Action()
		{
			@Override
			public boolean act(float delta)
			{
				if (CueCatalog.instance.musicEnabled)
				{
					no_music.setVisible(false);
				}
				else
				{
					no_music.setVisible(true);
				}
				return false;
			}
		});
		// endregion
	}


	@Override
	protected void onHidden()
	{
		// Resumes play only from PAUSE; any other phase is left as it is.
		if(GameState.instance.phase == GameState.Phase.PAUSE){
			GameState.instance.phase = GameState.Phase.SHOOTING;
		}
		this.dispose();
	}

	/**
	 * The disposed flag makes this idempotent. finalize posts it to the render thread rather than
	 * calling it from the finalizer thread.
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

	public void end()
	{
		// 重新开始
		PoolGame.getInstance().restartCount++;

		int curLevel = PoolGame.getInstance().selectHitLevel;
		{
			// selectHitLevel is 1-based, so level 4 reads levelNames.get(3); 0 or a value past the
			// list end throws before the screen changes.
			String fileName = SelectHitLevelData.instance.levelNames.get(curLevel - 1);
			PoolGame.getInstance().hitStage = Gdx.files.internal(PoolGame.getInstance().selectHitDir + fileName);
		}

		// hitStage is assigned before the new screen is created.
		PoolGame.getInstance().setScreen(BaseMenuScreen.create());

		this.remove();
		this.onHidden();
	}

	/**
	 * Reports a skip and restarts the level, either through a 0.6 s loading-ad pause and an
	 * interstitial or through a fade or direct call to end().
	 */
	class ExitRetryListener extends ScaleClickListener
	{
		ExitRetryListener(Actor target, float scaleTo)
		{
			super(target, scaleTo);
		}

		@Override
		public void clicked(InputEvent event, float x, float y)
		{
			super.clicked(event, x, y);
			// sdk上报
			if (ProgressStats.instance != null)
			{
				ProgressStats.instance.onLevelSkip(PoolGame.getInstance().selectHitLevel);
			}
			AudioManager.player.play(SoundPaths.settingClickSound);

			// 重新开始
			if (PoolGame.getInstance() != null && PoolGame.getInstance().screenManager.ads.isInterstitialReady())
			{
				// Hidden rather than removed so that the delayed sequence on this panel keeps
				// acting.
				ExitGamePanel.this.setVisible(false);

				final LoadingAdView loadingAd = new LoadingAdView();
				// Align 1 centres the loading view on the screen midpoint.
				loadingAd.setPosition(ScreenMetrics.getInstance().getWidth() / 2f, ScreenMetrics.getInstance().getHeight() / 2f, 1);
				if (stage != null)
				{
					stage.addActor(loadingAd);
				}
				loadingAd.open();
				ExitGamePanel.this.addAction(Actions.sequence(
						Actions.delay(0.6f),
						Actions.run(new Runnable()
						{
							@Override
							public void run()
							{
								loadingAd.close();
								// The interstitial is posted to the next frame, so end() switches
								// screen first.
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										PoolGame.getInstance().screenManager.ads.showInterstitial("ads_retry");
									}
								});
								ExitGamePanel.this.end();
							}
						})
				));
			}
			else
			{
				Runnable target = new Runnable()
				{
					@Override
					public void run()
					{
						// 继续本关
						ExitGamePanel.this.end();
					}
				};

				// Unlike the home path, the overlay here is created without a try block.
				if (ScreenConfig.qualityLevel > 1 && stage != null)
				{
					Actor fade = Overlays.createFadeInOverlay(
							stage.getWidth(),
							stage.getHeight(),
							target
					);
					stage.addActor(fade);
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
		// Hands dispose to the render thread, where the asset manager is also used.
		Gdx.app.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				ExitGamePanel.this.dispose();
			}
		});
	}
}
