/*
 * Builds the map menu from the mapUpView layout: a collapsible settings column of rate, sound and
 * music buttons behind a toggle, the current country flag and unlock count, and progress bars for
 * the board block and the next stick. One shared value drives the column: a panel action moves
 * d_progress toward 1 or 0 depending on MenuPanel's state and eases it into easedProgress, and
 * per-frame actions on the backing panel and each button read easedProgress to set height,
 * position and alpha. Other per-frame actions poll game state such as the sound and music flags
 * and block and stick progress, and act swaps the flag when the game sets ballsPocketed. dispose
 * unloads the layout and frees the optional overlay texture once.
 */
package aim;

import audio.AudioManager;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game.Country;
import app.game2.CueCatalog;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import app.game2.StickDataLink;
import app.game2.StickDataTable;
import app.level.LevelTable;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import app.panel.ExitPanel;
import app.panel.FiveStarPanel;
import app.panel.RatePanel;
import app.panel.ThanksPanel;
import com.badlogic.gdx.Gdx;
import display.ScreenMetrics;
import listener.ScaleClickListener;
import widget.ProgressBar;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

public class CountryMapView extends MenuPanel {

	private final Interpolation interpolation = Interpolation.smooth;
	/**
	 * Smoothed copy of d_progress, recomputed every frame; 0 means the settings column is
	 * collapsed and 1 fully open.
	 */
	float easedProgress = 0;
	/**
	 * Read when the view is constructed, so a PoolGame instance must already exist at that point.
	 */
	private Country[] countries = PoolGame.getInstance().mapData.countries;
	private Image overlay;
	/**
	 * Owned by this view and disposed in dispose, unlike the textures held by the asset managers.
	 */
	private Texture overlayTexture;
	private String layoutPath = "ccs/menu/mapUpView.json";
	boolean disposed = false;
	private Image countryFlag;
	/**
	 * Holds the replaced flag only long enough for act to remove it.
	 */
	private Image oldFlag;
	/**
	 * Layout actor that gives the flag its size, position and draw slot; it is hidden and never
	 * drawn itself.
	 */
	private Actor flagPlaceholder;
	private float offsetY;
	
	public CountryMapView(float offsetY) {
		this.offsetY = offsetY;
		
		// loaded is declared at the end of the class but is already true here, because every field
		// initializer runs before the constructor body; the layout is loaded synchronously.
		if (loaded) {
			disposed = false;
			GameAssets.getPrimaryManager().load(layoutPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
			GameAssets.getPrimaryManager().finishLoading();
		}
		ManagerUIEditor ui = (ManagerUIEditor) GameAssets.getPrimaryManager().get(layoutPath);
		final Group root = (Group) ui.createGroup();
		root.setPosition(ScreenMetrics.getInstance().getWidth() / 2, ScreenMetrics.getInstance().getHeight() / 2, Align.center);
		// menu_all is shifted by the screen offsets and then lowered by ScreenConfig.offset;
		// childrenOnly lets its buttons take touches while the group itself does not.
		root.findActor("menu_all").setX(root.findActor("menu_all").getX() + ScreenMetrics.getInstance().getOffsetX());
		root.findActor("menu_all").setY(root.findActor("menu_all").getY() + ScreenMetrics.getInstance().getOffsetY());

		((Group) (root.findActor("menu_all"))).setY(((Group) (root.findActor("menu_all"))).getY() - ScreenConfig.offset);
		root.findActor("menu_all").setTouchable(Touchable.childrenOnly);

		// Re-applies the X captured here every frame, so any later horizontal move of menu_all is
		// undone on the next act; returning false keeps the action alive.
		root.findActor("menu_all").addAction(new Action() {
			float startX = root.findActor("menu_all").getX();

			@Override
			public boolean act(float delta) {
				root.findActor("menu_all").setX(startX);
				return false;
			}
		});

		// At 5 per second a full open or close takes 0.2 seconds, and clamping keeps the
		// interpolation input within 0 to 1.
		this.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (state == 1) {// 更新地图界面，控制打开
					d_progress += delta * 5;
					if (d_progress > 1)
						d_progress = 1;
				} else {// 更新地图界面，控制关闭
					d_progress -= delta * 5;
					if (d_progress < 0)
						d_progress = 0;
				}

				easedProgress = interpolation.apply(d_progress);
				return false;
			}
		});

		final Group menuAll = (Group) root.findActor("menu_all");
		Actor button_menu = menuAll.findActor("button_menu");
		button_menu.setTouchable(Touchable.enabled);
		button_menu.addListener(new ScaleClickListener(button_menu, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.instance.play(SoundPaths.settingClickSound);
				// Flips state between 0 and 1; the panel action above then runs d_progress toward
				// the new end.
				state = 1 - state;
			}
		});

		Actor menuBack = menuAll.findActor("menu_back");
		final float menuBackY = menuBack.getY(Align.top);

		menuBack.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// Height runs from 92 when closed to 416 when open (324 + 92), and pinning the top
				// edge makes the panel grow downward.
				menuBack.setHeight(easedProgress * 324 + 92);
				menuBack.setY(menuBackY, Align.top);
				menuBack.getColor().a = easedProgress;
				return false;
			}
		});

		Actor groupButtonPage = root.findActor("group_buttonPage");
		groupButtonPage.setY(groupButtonPage.getY() - ScreenMetrics.getInstance().getOffsetY() + 80);
		groupButtonPage.setTouchable(Touchable.childrenOnly);

		Group countryGroup = (Group) root.findActor("group_arrow");
		Actor iconShadow = root.findActor("arrow_shadow");

		final float countryGroupY = countryGroup.getY(Align.center);
		// The arrow group bobs 5 units down and back, one second each way, forever, while its
		// shadow pulses between scale 1 and 1.2 on the same two-second cycle.
		countryGroup.addAction(Actions
				.forever(Actions.sequence(Actions.moveToAligned(countryGroup.getX(Align.center), countryGroupY - 5, Align.center, 1), Actions.moveToAligned(countryGroup.getX(Align.center), countryGroupY, Align.center, 1))));
		iconShadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 1), Actions.scaleTo(1, 1, 1))));
		flagPlaceholder = countryGroup.findActor("flag");
		flagPlaceholder.setVisible(false);
		// The flag for selectedY is placed over the hidden placeholder.
		countryFlag = createCountryFlag(PoolGame.getInstance().selectedY);

		final Actor button_rate = root.findActor("button_rate");
		button_rate.setTouchable(Touchable.enabled);
		button_rate.addListener(new ScaleClickListener(button_rate, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// A tap while an ExitPanel or RatePanel sits directly on the stage root does
				// nothing, not even the click sound.
				for (int i = getStage().getRoot().getChildren().size - 1; i >= 0; i--) {
					if (getStage().getRoot().getChildren().get(i) instanceof ExitPanel || getStage().getRoot().getChildren().get(i) instanceof RatePanel) {
						return;
					}
				}
				AudioManager.instance.play(SoundPaths.settingClickSound);
				getStage().addActor(new RatePanel(false) {
					@Override
					protected void onHidden() {
						super.onHidden();
					}

					@Override
					public void setupExtra() {
						super.setupExtra();
						// Each choice dismisses the rating dialog before adding its follow-up
						// panel to the stage: ThanksPanel for btn_not, FiveStarPanel for btn_love.
						final Actor button_not = panelGroup.findActor("btn_not");
						button_not.setTouchable(Touchable.enabled);
						button_not.addListener(new ScaleClickListener(button_not, 0.9f) {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								super.clicked(event, x, y);
								AudioManager.instance.play(SoundPaths.settingClickSound);
								dismiss();
								ThanksPanel exitPanel = new ThanksPanel(false);
								getStage().addActor(exitPanel);
							}
						});

						final Actor button_love = panelGroup.findActor("btn_love");
						button_love.setTouchable(Touchable.enabled);
						button_love.addListener(new ScaleClickListener(button_love, 0.9f) {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								super.clicked(event, x, y);
								AudioManager.instance.play(SoundPaths.settingClickSound);
								dismiss();
								FiveStarPanel fivePanel = new FiveStarPanel(false);
								getStage().addActor(fivePanel);
							}
						});
					}
				});
				super.clicked(event, x, y);
			}
		});
		// Raises the button by 324 times (1 - easedProgress), the same amount menu_back grows, and
		// fades it by how far it sits below y 360. With a startY of 36, open gives y 36 and alpha
		// 1, halfway gives y 198 and alpha (360 - 198) / 324 = 0.5, and closed gives y 360 and
		// alpha 0.
		button_rate.addAction(new Action() {
			final float baseTop = 360f;
			final float travel = 324f;
			final Actor target = button_rate;
			float startY = button_rate.getY();
			float topY = 360f;

			@Override
			public boolean act(float delta) {
				float newY = startY + travel * (1 - easedProgress);
				target.setY(newY);
				target.getColor().a = MathUtils.clamp((topY - newY) / (topY - startY), 0, 1);
				return false;
			}
		});

		// The on button turns sound off and the off button turns it back on; the visibility
		// actions show only the button matching CueCatalog.soundEnabled, re-checked each frame.
		Actor button_soundon = root.findActor("button_soundon");
		button_soundon.setTouchable(Touchable.enabled);
		button_soundon.addListener(new ScaleClickListener(button_soundon, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.instance.play(SoundPaths.settingClickSound);
				CueCatalog.instance.setSoundOn(false);
			}
		});
		button_soundon.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (CueCatalog.instance.soundEnabled) {
					button_soundon.setVisible(true);
				} else {
					button_soundon.setVisible(false);
				}
				return false;
			}
		});

		Actor button_soundoff = root.findActor("button_soundoff");
		button_soundoff.setTouchable(Touchable.enabled);
		button_soundoff.addListener(new ScaleClickListener(button_soundoff, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.instance.play(SoundPaths.settingClickSound);
				CueCatalog.instance.setSoundOn(true);
			}
		});
		button_soundoff.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (CueCatalog.instance.soundEnabled) {
					button_soundoff.setVisible(false);
				} else {
					button_soundoff.setVisible(true);
				}

				return false;
			}
		});

		// Music uses the same paired-button scheme as sound, keyed on CueCatalog.musicEnabled.
		Actor button_musicon = root.findActor("button_musicon");
		button_musicon.setTouchable(Touchable.enabled);
		button_musicon.addListener(new ScaleClickListener(button_musicon, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.instance.play(SoundPaths.settingClickSound);
				CueCatalog.instance.setMusicOn(false);
			}
		});
		button_musicon.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (CueCatalog.instance.musicEnabled) {
					button_musicon.setVisible(true);
				} else {
					button_musicon.setVisible(false);
				}

				return false;
			}
		});

		Actor button_musicoff = root.findActor("button_musicoff");
		button_musicoff.setTouchable(Touchable.enabled);
		button_musicoff.addListener(new ScaleClickListener(button_musicoff, 0.9f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioManager.instance.play(SoundPaths.settingClickSound);
				CueCatalog.instance.setMusicOn(true);
			}
		});
		button_musicoff.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (CueCatalog.instance.musicEnabled) {
					button_musicoff.setVisible(false);
				} else {
					button_musicoff.setVisible(true);
				}
				return false;
			}
		});

		// The sound and music buttons reuse the rate button's slide and fade, each measured from
		// its own startY captured here; these run alongside the visibility actions added earlier.
		button_soundon.addAction(new Action() {
			final float baseTop = 360f;
			final float travel = 324f;
			final Actor target = button_soundon;
			float startY = button_soundon.getY();
			float topY = 360f;

			@Override
			public boolean act(float delta) {
				float newY = startY + travel * (1 - easedProgress);
				target.setY(newY);
				target.getColor().a = MathUtils.clamp((topY - newY) / (topY - startY), 0, 1);
				return false;
			}
		});
		button_soundoff.addAction(new Action() {
			final float baseTop = 360f;
			final float travel = 324f;
			final Actor target = button_soundoff;
			float startY = button_soundoff.getY();
			float topY = 360f;

			@Override
			public boolean act(float delta) {
				float newY = startY + travel * (1 - easedProgress);
				target.setY(newY);
				target.getColor().a = MathUtils.clamp((topY - newY) / (topY - startY), 0, 1);
				return false;
			}
		});
		button_musicon.addAction(new Action() {
			final float baseTop = 360f;
			final float travel = 324f;
			final Actor target = button_musicon;
			float startY = button_musicon.getY();
			float topY = 360f;

			@Override
			public boolean act(float delta) {
				float newY = startY + travel * (1 - easedProgress);
				target.setY(newY);
				target.getColor().a = MathUtils.clamp((topY - newY) / (topY - startY), 0, 1);
				return false;
			}
		});
		button_musicoff.addAction(new Action() {
			final float baseTop = 360f;
			final float travel = 324f;
			final Actor target = button_musicoff;
			float startY = button_musicoff.getY();
			float topY = 360f;

			@Override
			public boolean act(float delta) {
				float newY = startY + travel * (1 - easedProgress);
				target.setY(newY);
				target.getColor().a = MathUtils.clamp((topY - newY) / (topY - startY), 0, 1);
				return false;
			}
		});
		this.addActor(root);

		// The overlay exists only when qualityLevel is above 1: a one-texel region of the white
		// texture stretched over the screen, tinted black with alpha 0, hidden and non-touchable.
		if (ScreenConfig.qualityLevel > 1) {
			overlayTexture = new Texture(Gdx.files.internal("tongyong/white.png"));
			overlay = new Image(new TextureRegion(overlayTexture, 1, 1, 1, 1));
			overlay.setSize(ScreenMetrics.getInstance().getWidth(), ScreenMetrics.getInstance().getHeight());
			overlay.setPosition(ScreenConfig.getDesignWidth() / 2, ScreenConfig.getDesignHeight() / 2, Align.center);
			overlay.setColor(0, 0, 0, 0);
			overlay.setTouchable(Touchable.disabled);
			overlay.setVisible(false);
			this.addActor(overlay);
		}

		// 只有在PoolGame里的时候才有国旗
		if (PoolGame.getInstance() != null) {
			Label countryCount = (Label) root.findActor("text_countryCount");// 说明现在的最大国旗数量
			countryCount.setAlignment(Align.left);
			countryCount.setText("/" + countries.length);
			countryCount.setOrigin(Align.left);
			countryCount.setFontScale(1.1f);
			Label unLockCountry = (Label) root.findActor("text_unLockCountry");// 说明现有多少面国旗已解锁
			unLockCountry.setAlignment(Align.right);
			unLockCountry.setColor(0.011764706f, 0.84313726f, 0.4392157f, 1);
			// Unlocked count is currentLevelIndex + 1, capped at the country total, so index 3
			// with 20 countries shows 4 next to /20. Counts ending in 1 (1, 11, 21) move the label
			// 3 units right.
			int unlockedCountryCount = Math.min(LevelProgress.instance.currentLevelIndex + 1, countries.length);
			if (unlockedCountryCount % 10 == 1)
				unLockCountry.setX(unLockCountry.getX() + 3);

			unLockCountry.setText("" + unlockedCountryCount);
			unLockCountry.setOrigin(Align.right);
			unLockCountry.setFontScale(1.1f);
		}

		final Group groupProcess = (Group) root.findActor("group_process");
		// group_process is moved left by the horizontal offset and raised by the vertical offset
		// less ScreenConfig.offset.
		groupProcess.setPosition(groupProcess.getX() - ScreenMetrics.getInstance().getOffsetX(), groupProcess.getY() + ScreenMetrics.getInstance().getOffsetY() - ScreenConfig.offset);
		final Image boardProcess = (Image) groupProcess.findActor("process_board");
		final ProgressBar boardProgressBar = new ProgressBar(boardProcess);
		boardProcess.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// Each frame, a currentBlock of -1 hides the board bar and its frame. Otherwise
				// the bar shows bonusPoints over the block's target: 30 of 120 gives 0.25, with
				// 1.0f forcing float division.
				int index = LevelProgress.instance.currentBlock;
				if (index == -1) {
					groupProcess.findActor("board_box").setVisible(false);
					groupProcess.findActor("process_board").setVisible(false);
					groupProcess.findActor("process_boardBack").setVisible(false);
				} else {
					int blockTarget = LevelTable.entries[index].target;
					boardProgressBar.setProgress((1.0f * LevelProgress.instance.bonusPoints / blockTarget));
				}
				return false;
			}

		});

		// Find the next stick that is not yet unlocked, starting from the current one
		int linkIndex = LevelProgress.instance.currentStickIndex;
		int unlockStickId = -1;
		linkIndex = linkIndex % StickDataTable.instance.links.length;
		unlockStickId = StickDataTable.instance.links[linkIndex].id;
		// The walk wraps around the link table and gives -1 if it gets back to currentStickIndex.
		// With three links starting at 1, nonzero levels at 1 and 2 and zero at 0, it visits 2 and
		// then stops at 0.
		while (LevelProgress.instance.stickLevels[unlockStickId] != 0) {
			linkIndex = (linkIndex + 1) % StickDataTable.instance.links.length;
			unlockStickId = StickDataTable.instance.links[linkIndex].id;
			if (linkIndex == LevelProgress.instance.currentStickIndex) {
				unlockStickId = -1;
				break;
			}
		}
		if (unlockStickId == -1) {
			groupProcess.findActor("stick_box").setVisible(false);
			groupProcess.findActor("process_stick").setVisible(false);
			groupProcess.findActor("process_stickBack").setVisible(false);
		} else {
			final Image stickProcess = (Image) groupProcess.findActor("process_stick");
			final ProgressBar stickProgressBar = new ProgressBar(stickProcess);
			stickProcess.addAction(new Action() {
				@Override
				public boolean act(float delta) {
					// The bar tracks stickExp against the exp of the link at currentStickIndex,
					// read fresh each frame, not the link found by the search above.
					StickDataLink data = StickDataTable.instance.links[LevelProgress.instance.currentStickIndex];
					stickProgressBar.setProgress((1.0f * LevelProgress.instance.stickExp / data.exp));
					return false;
				}

			});
		}
	}

	private Image createCountryFlag(int index) {
		// Flag files are numbered from 1, so index 0 loads flag_1.png; finishLoading runs even
		// when the texture is already loaded and also completes any other queued assets.
		String countryFlagKey = "ccs/pics/menu/countryflag/flag_" + (index + 1) + ".png";
		if (!GameAssets.getPrimaryManager().isLoaded(countryFlagKey)) {
			GameAssets.getPrimaryManager().load(countryFlagKey, Texture.class, ManagerUILoader.textureParameter);
		}
		GameAssets.getPrimaryManager().finishLoading();
		Image countryFlag = new Image(GameAssets.getPrimaryManager().get(countryFlagKey, Texture.class));
		countryFlag.setSize(flagPlaceholder.getWidth(), flagPlaceholder.getHeight());
		countryFlag.setPosition(flagPlaceholder.getX(Align.center), flagPlaceholder.getY(Align.center), Align.center);
		// Inserting right after the placeholder keeps the flag at the placeholder's draw depth
		// within its group.
		flagPlaceholder.getParent().addActorAfter(flagPlaceholder, countryFlag);
		return countryFlag;
	}

	@Override
	public void act(float delta) {
		// Consumes the game's ballsPocketed flag once; the new flag for the current selectedY is
		// built before the old one is removed.
		if (PoolGame.getInstance().ballsPocketed) {
			PoolGame.getInstance().ballsPocketed = false;
			oldFlag = countryFlag;
			countryFlag = createCountryFlag(PoolGame.getInstance().selectedY);
			oldFlag.remove();
		}
		super.act(delta);
	}

	@Override
	public void dispose() {
		// disposed makes repeated calls unload the layout and free the overlay only once.
		if (loaded && !disposed) {
			disposed = true;
			GameAssets.getPrimaryManager().unload(layoutPath);
			if (overlayTexture != null) {
				overlayTexture.dispose();
				overlayTexture = null;
			}
		}
	}

	/**
	 * d_progress is the raw 0 to 1 open fraction that easedProgress smooths.
	 */
	boolean loaded = true;
	float d_progress = 0;

}
