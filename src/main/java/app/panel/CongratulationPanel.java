/*
 * Shows a congratulation popup, with particle effects at quality levels above 1: one effect placed
 * at y=1280 and six timed bursts. Assets load synchronously in the constructor. Pressing the yes
 * button hides the panel, and onHidden then runs the close callback and unloads everything. A
 * finalizer posts dispose to the application thread as a fallback, and the disposed flag turns a
 * second dispose into a no-op.
 */
package app.panel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.effect.EffectActor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class CongratulationPanel extends PopupPanel implements Disposable {

	private final String congratsPanelPath = "ccs/panel/congraPanel.json";
	private final ManagerUIEditor editor;
	private Runnable onClose;
	boolean disposable = true;
	boolean disposed;
	private final String caidaiEffectPath = "effectanimation/caidai";
	private final String hongEffectPath = "effectanimation/hong";
	private final String huangEffectPath = "effectanimation/huang";
	private final String lanEffectPath = "effectanimation/lan";
	private final String lvEffectPath = "effectanimation/lv";
	int burstCount = 0;

	public CongratulationPanel(Runnable r) {
		onClose = r;
		disposed = false;
		// load assets
		GameAssets.getPrimaryManager().load(congratsPanelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
		// dispose repeats this qualityLevel check, so unloads match these loads only while the
		// level stays the same.
		if (ScreenConfig.qualityLevel > 1) {
			GameAssets.getPrimaryManager().load(caidaiEffectPath, ParticleEffect.class);
			GameAssets.getPrimaryManager().load(hongEffectPath, ParticleEffect.class);
			GameAssets.getPrimaryManager().load(huangEffectPath, ParticleEffect.class);
			GameAssets.getPrimaryManager().load(lanEffectPath, ParticleEffect.class);
			GameAssets.getPrimaryManager().load(lvEffectPath, ParticleEffect.class);
		}
		// load everything
		GameAssets.getPrimaryManager().finishLoading();
		editor = GameAssets.getPrimaryManager().get(congratsPanelPath);
		
		Group g = editor.createGroup();
		// Raises the layout by 80 units, measured from its centre.
		g.setY(g.getY(Align.center) + 80f, Align.center);
		content.addActor(g);

		if (ScreenConfig.qualityLevel > 1) {
			EffectActor caidai = new EffectActor(GameAssets.getPrimaryManager().get(caidaiEffectPath, ParticleEffect.class));
			caidai.setY(1280);
			addActor(caidai);

			final ParticleEffect [] effects = {
				GameAssets.getPrimaryManager().get(hongEffectPath),
				GameAssets.getPrimaryManager().get(huangEffectPath),
				GameAssets.getPrimaryManager().get(lanEffectPath),
				GameAssets.getPrimaryManager().get(lvEffectPath),
			};

			// spawn six random bursts, alternating between the left and right side
			addAction(Actions.repeat(6, Actions.sequence(Actions.run(new Runnable() {

						@Override
						public void run() {
							burstCount++;
							final int i = MathUtils.random(0, 3);
							// burstCount rises before it is read, so the first burst (count 1,
							// odd) lands at x 360 to 580 and the second (count 2, even) at x 100
							// to 320; y falls within a quarter of the bg height on either side of
							// 640.
							float x = MathUtils.random(0f, 220f) + ((burstCount % 2 == 0)? 100 : 360);
							float y = MathUtils.random(640 - g.findActor("bg").getHeight() / 4f,   640 + g.findActor("bg").getHeight() / 4f);
							// Each burst gets its own copy of a loaded effect, so bursts play
							// independently of one another.
							EffectActor eff = new EffectActor(new ParticleEffect(effects[i]));
							eff.setPosition(x, y);
							CongratulationPanel.this.addActor(eff);
						}

					}), Actions.delay(.3f))));
		}

		g.findActor("bg").setTouchable(Touchable.enabled);

		g.findActor("btn_yes").setTouchable(Touchable.enabled);
		g.findActor("btn_yes").addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});

	}

	@Override
	protected void onHidden() {
		// The callback runs before the assets are unloaded.
		if (onClose != null) onClose.run();
		dispose();
	}

	@Override
	public synchronized void dispose() {
		if (!disposable) return;
		if (disposed) return;
		disposed = true;
		GameAssets.getPrimaryManager().unload(congratsPanelPath);
		if (ScreenConfig.qualityLevel > 1) {
			GameAssets.getPrimaryManager().unload(caidaiEffectPath);
			GameAssets.getPrimaryManager().unload(hongEffectPath);
			GameAssets.getPrimaryManager().unload(huangEffectPath);
			GameAssets.getPrimaryManager().unload(lanEffectPath);
			GameAssets.getPrimaryManager().unload(lvEffectPath);
		}
	}

    @Override
    protected void finalize() throws Throwable {
	    super.finalize();
	    // finalize runs on the garbage collector's thread, so the unload is posted to the
	    // application thread; if dispose has already run, the posted call returns at once.
	    Gdx.app.postRunnable(new Runnable() {
		    @Override
		    public void run() {
			    dispose();
		    }
	    });
    }

}
