/*
 * Shows the table's full-screen background image and crossfades to a new one whenever the game
 * sets its ballMoving flag. The constructor works out a background index from level progress and
 * stores it in the game's selectedX, with the matching country index in selectedY. loadBackground
 * turns that index into a texture path via backgroundPath, taking indexes of 11 and up from the
 * secondary asset manager and the rest from the primary one. Each image's actor name holds its
 * asset path, which removeBackground later uses to unload the texture from whichever manager holds
 * it.
 */
package aim;

import app.config.GameAssets;
import app.game2.BackgroundRules;
import app.game2.LevelProgress;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.ui.loader.ManagerUILoader;

public class BackgroundPanel extends Group implements Disposable {

	/**
	 * The shown or fading-in image; previousBackground stays beneath it until the next swap, so
	 * the fade reveals over the old picture.
	 */
	private Image currentBackground = null;
	private Image previousBackground;

	public BackgroundPanel() {
		this.setSize(720, 1280);

		if (PoolGame.getInstance() != null) {
			int n = Math.min(LevelProgress.instance.currentLevelIndex + 1, PoolGame.getInstance().mapData.countries.length);
			// When unlockLimit equals unlockedCount on a nonzero level, the index is the first
			// block i whose cumulative level bound exceeds levelIndex; if none does, selectedX and
			// selectedY keep their old values.
			if (LevelProgress.instance.unlockLimit == LevelProgress.instance.unlockedCount && PoolGame.getInstance().levelIndex != 0) {
				for (int i = 0; i < LevelProgress.instance.cumulativeLevels.length - 1; i++) {
					if (PoolGame.getInstance().levelIndex < LevelProgress.instance.cumulativeLevels[i]) {
						PoolGame.getInstance().selectedX = BackgroundRules.instance.usesDefaultBackground(i) ? -1 : i;
						PoolGame.getInstance().selectedY = i;
						break;
					}
				}
			} else {
				// Otherwise the index is min(currentLevelIndex, countries.length - 1):
				// currentLevelIndex 3 with 20 countries gives 3. A selectedX of -1 means the
				// default background.
				n = n - 1;
				if (BackgroundRules.instance.usesDefaultBackground(n))
					PoolGame.getInstance().selectedX = -1;
				else
					PoolGame.getInstance().selectedX = n;
				PoolGame.getInstance().selectedY = n;
			}
			currentBackground = loadBackground(PoolGame.getInstance().selectedX);
			if (currentBackground != null) {
				// The name is the asset path, the key removeBackground uses to unload the texture.
				currentBackground.setName(backgroundPath(PoolGame.getInstance().selectedX));
				this.addActor(currentBackground);
			}
		}
	}

	private void removeBackground(Image image) {
		if (image != null) {
			image.remove();
			// The primary manager is checked first, so a path loaded in both is unloaded only from
			// the primary one.
			if (GameAssets.getPrimaryManager().isLoaded(image.getName())) {
				GameAssets.getPrimaryManager().unload(image.getName());
			} else if (GameAssets.getSecondaryManager().isLoaded(image.getName())) {
				GameAssets.getSecondaryManager().unload(image.getName());
			}
		}
	}

	@Override
	public void dispose() {
		removeBackground(previousBackground);
		removeBackground(currentBackground);
	
	}

	/**
	 * -1 maps to the default menu background, 0 to 10 to a country picture, and 11 or more to a BG
	 * folder: 12 gives BG12/ plus its backgroundNames entry.
	 */
	private String backgroundPath(int selectIndex) {
		if (selectIndex == -1)
			return "ccs/pics/menu/bg/bg.png";
		else if (selectIndex < 11)
			return ("ccs/pics/menu/bg/" + PoolGame.getInstance().mapData.countries[selectIndex].getImageName() + ".png");
		else
			return "BG" + selectIndex + "/" + BackgroundRules.backgroundNames.get(selectIndex) + ".png";
	}

	/**
	 * finishLoading blocks until the texture is ready, so the first switch to a background stalls
	 * the frame that asks for it.
	 */
	private Image loadBackground(int selectIndex) {
		String path = backgroundPath(selectIndex);
		if (selectIndex >= 11) {
			if(!GameAssets.getSecondaryManager().isLoaded(path)){
				GameAssets.getSecondaryManager().load(path, Texture.class, ManagerUILoader.textureParameter);
				GameAssets.getSecondaryManager().finishLoading();
			}
			return new Image(GameAssets.getSecondaryManager().get(path, Texture.class));
		} else {
			if(!GameAssets.getPrimaryManager().isLoaded(path)){
				GameAssets.getPrimaryManager().load(path, Texture.class, ManagerUILoader.textureParameter);
				GameAssets.getPrimaryManager().finishLoading();
			}
			return new Image(GameAssets.getPrimaryManager().get(path, Texture.class));
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (PoolGame.getInstance() != null && PoolGame.getInstance().ballMoving) {
			Image newBg = loadBackground(PoolGame.getInstance().selectedX);
			if (newBg != null)
				newBg.setName(backgroundPath(PoolGame.getInstance().selectedX));
			if (newBg != null) {
				// Clearing the flag makes each request swap only once; the new image is added last
				// so it draws over the old one while fading in from alpha 0 over 0.6 seconds.
				PoolGame.getInstance().ballMoving = false;
				// If the image being dropped uses the same path as the new or the displayed one,
				// only the actor goes and its asset is kept for the image still using it.
				if (previousBackground != null && (newBg.getName().equals(previousBackground.getName())
						|| previousBackground.getName().equals(currentBackground.getName()))) {
					previousBackground.remove();
				} else {
					removeBackground(previousBackground);
				}
				previousBackground = currentBackground;
				// Clearing actions stops a fade-in still running on the outgoing image, and alpha
				// 1 makes it fully opaque behind the new one.
				previousBackground.clearActions();
				previousBackground.getColor().a = 1;
				currentBackground = newBg;
				currentBackground.getColor().a = 0;
				this.addActor(currentBackground);
				currentBackground.addAction(Actions.fadeIn(0.6f, Interpolation.smooth));
			}
		}

	}
}
