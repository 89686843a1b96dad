/*
 * Builds a non-touchable cue preview in one of three ways chosen by effType. Type 0 copies one
 * image drawable out of a UI layout, type 1 loops the first animation of a Spine skeleton, and
 * type 2 shows a plain texture. Types 1 and 2 may add a particle badge centered on the cue, then
 * move their children into an inner group scaled by 1.25 and resize the preview to fit. Assets
 * load synchronously into the shared manager, their paths are recorded, and dispose unloads them
 * once.
 */
package app.panel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.SkeletonData;

import app.config.GameAssets;
import app.effect.EffectActor;
import display.SpineContext;

import java.util.Iterator;

public class StickPreview extends Group implements com.badlogic.gdx.utils.Disposable {

	/**
	 * Set only for types 1 and 2 when an effect path is given; null otherwise.
	 */
	public EffectActor badge;
	boolean useCache = true;
	boolean disposed = false;
	Array<String> loadedResources = new Array<>();

	public StickPreview(String aniPath, String effPath, int effType, float effHeight) {
		if (effType == 0) {
			// UI
			initUi(aniPath, effPath);
		} else if (effType == 1) {
			initSpine(aniPath, effPath, effHeight);
			Group group = new Group();
			group.setSize(30, effHeight);
			group.setOrigin(1);
			// Walking from last to first and inserting at index 0 keeps draw order: [render,
			// badge] becomes [badge], then [render, badge] in the inner group.
			for (int i = getChildren().size - 1; i >= 0; i--) {
				Actor child = getChild(i);
				group.addActorAt(0, child);
			}
			// Example: effHeight 200 gives a 37.5×250 preview (30 and 200 times 1.25), with the
			// inner group centered at (18.75, 125) and scaled around its center to fill it.
			float maxSize = effHeight * 1.25f;
			setSize(37.5f, maxSize);
			group.setPosition(18.75f, maxSize / 2, 1);
			group.setScale(1.25f);
			addActor(group);
		} else if (effType == 2) {
			initTexture(aniPath, effPath, effHeight);
			Group group = new Group();
			group.setSize(30, effHeight);
			group.setOrigin(1);
			for (int i = getChildren().size - 1; i >= 0; i--) {
				Actor child = getChild(i);
				group.addActorAt(0, child);
			}
			float maxSize = effHeight * 1.25f;
			setSize(37.5f, maxSize);
			group.setPosition(18.75f, maxSize / 2, 1);
			group.setScale(1.25f);
			addActor(group);
		}
		// For an effType other than 0, 1 or 2 nothing is built and the preview stays an empty
		// group.
		setTouchable(Touchable.disabled);
	}

	private void initSpine(String aniPath, String effPath, float effHeight) {
		if (useCache) {
			disposed = false;
			GameAssets.getPrimaryManager().load(aniPath, SkeletonData.class);
			// Each init method records the paths it loads, and dispose unloads exactly what is recorded.
			loadedResources.add(aniPath);
			if (effPath != null) {
				GameAssets.getPrimaryManager().load(effPath, ParticleEffect.class);
				loadedResources.add(effPath);
			}
			GameAssets.getPrimaryManager().finishLoading();
		}
		setSize(30, effHeight);
		SkeletonActor2 render = new SkeletonActor2(SpineContext.getRenderer(), GameAssets.getPrimaryManager().get(aniPath, SkeletonData.class));
		// Loops the skeleton's first animation, so the data needs at least one animation.
		render.state.setAnimation(0, render.skeleton.getData().getAnimations().get(0).getName(), true);
		// Align 4 is bottom, so the cue's bottom-center sits at (15, 0).
		render.setPosition(30 / 2, 0, 4);
		addActor(render);

		if (effPath != null) {
			// 效果框
			badge = new EffectActor(new ParticleEffect(GameAssets.getPrimaryManager().get(effPath, ParticleEffect.class)));
			badge.setPosition(30 / 2, effHeight / 2);
			addActor(badge);
		}
	}

	private void initUi(String aniPath, String effPath) {
		if (useCache) {
			disposed = false;
			GameAssets.getPrimaryManager().load(aniPath, ManagerUIEditor.class,
					new ManagerUILoader.ManagerUIParameter("ccs/"));
			loadedResources.add(aniPath);
			GameAssets.getPrimaryManager().finishLoading();
		}
		ManagerUIEditor ui = (ManagerUIEditor) GameAssets.getPrimaryManager().get(aniPath);
		Group group = ui.createGroup();
		// Here effPath names an image actor inside the layout; only its drawable is reused and the
		// created group is discarded.
		Image tmp = (Image) group.findActor(effPath);
		Image image = new com.badlogic.gdx.scenes.scene2d.ui.Image(tmp.getDrawable());
		image.setPosition(30 / 2, 0, 4);
		addActor(image);
		setSize(30, image.getHeight());
	}

	private void initTexture(String aniPath, String effPath, float effHeight) {
		if (useCache) {
			disposed = false;
			GameAssets.getPrimaryManager().load(aniPath, Texture.class, ManagerUILoader.textureParameter);
			loadedResources.add(aniPath);
			GameAssets.getPrimaryManager().load(effPath, ParticleEffect.class);
			loadedResources.add(effPath);
			GameAssets.getPrimaryManager().finishLoading();
		}
		setSize(30, effHeight);
		com.badlogic.gdx.scenes.scene2d.ui.Image tmp = new com.badlogic.gdx.scenes.scene2d.ui.Image(
				GameAssets.getPrimaryManager().get(aniPath, Texture.class));
		tmp.setPosition(30 / 2, 0, 4);
		addActor(tmp);
		if (effPath != null) {
			// 效果框
			badge = new EffectActor(new ParticleEffect(GameAssets.getPrimaryManager().get(effPath, ParticleEffect.class)));
			badge.setPosition(30 / 2, effHeight / 2);
			addActor(badge);
		}
	}

	@Override
	public void dispose() {
		// Each recorded path is unloaded once; the disposed flag blocks a second pass.
		if (useCache && !disposed) {
			disposed = true;
			Iterator<String> it = loadedResources.iterator();
			while (it.hasNext()) {
				GameAssets.getPrimaryManager().unload(it.next());
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
}
