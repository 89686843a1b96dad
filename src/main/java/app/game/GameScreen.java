/*
 * Shows a libGDX scene holding one banner layer on a scaling stage that is built in show and
 * advanced and drawn each frame.
 */
package app.game;

import com.badlogic.gdx.ScreenAdapter;

import app.stage.ScalingStage;

import display.BatchProvider;
import display.ScreenMetrics;

import aim.BannerLayer;

import app.config.ScreenConfig;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.garrevio.club.pool.PoolGame;

public class GameScreen extends ScreenAdapter {
    Stage stage;
    private BannerLayer hud;

    public boolean landscapeAtShow;

    @Override
    public void resize(int width, int height) {
        if (stage != null) {
            stage.getViewport().update(width, height);
            // Converts the banner height from screen pixels to world units. For example, 100 px on
            // a 1920 px tall screen with a 1280-unit world gives about 66.7.
            hud.setBannerHeight(PoolGame.bannerHeightPx * stage.getViewport().getWorldHeight() / height);
        }
    }

    @Override
    public void show() {
        landscapeAtShow = ScreenConfig.isLandscape;
        stage = new ScalingStage(ScreenMetrics.get(), BatchProvider.get());
        hud = new BannerLayer();
        stage.addActor(hud);
    }

    @Override
    public void render(float delta) {
        // Caps each step at 1/30 s so that a long pause does not jump actions far ahead in one
        // step.
        stage.act(Math.min(delta, 1 / 30f));
        stage.draw();
    }

    @Override
    public void hide() {
        stage.getRoot().setVisible(false);
    }

}
