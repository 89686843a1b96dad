/*
 * Builds full-screen black overlays for screen transitions. A white texture is drawn as a
 * nine-patch, tinted black through the actor colour, centred on the design size and animated by an
 * action sequence over 0.2 s.
 */
package app.game;

import app.config.GameAssets;
import app.config.ScreenConfig;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class Overlays {

    /**
     * 创建全屏黑色渐变消失的覆盖层，动作完成后自动移除
     * @param width 覆盖层宽度
     * @param height 覆盖层高度
     * @return 黑色覆盖层Actor
     */
    public static Actor createFadeOutOverlay(float width, float height) {
        // 使用白色纹理创建覆盖层，未加载时先加载
        if(!GameAssets.getPrimaryManager().isLoaded("tongyong/white.png")){
            GameAssets.getPrimaryManager().load("tongyong/white.png", Texture.class);
            // finishLoading blocks until the texture is ready, so the texture is available to the
            // get below on first use.
            GameAssets.getPrimaryManager().finishLoading();
        }
        Actor overlay = new Image(new com.badlogic.gdx.graphics.g2d.NinePatch((Texture) GameAssets.getPrimaryManager().get("tongyong/white.png"), 1, 1, 1, 1));
        overlay.setSize(width, height);
        // Align.center puts the overlay's centre at the centre of the design size, so an overlay
        // larger than the screen still covers it evenly on all sides.
        overlay.setPosition(ScreenConfig.getDesignWidth() / 2.0F, ScreenConfig.getDesignHeight() / 2.0F, Align.center);
        overlay.setColor(0f, 0f, 0f, 1f); // 初始黑色，完全不透明

        // 添加渐变消失动作，完成后移除
        overlay.addAction(Actions.sequence(
                Actions.delay(0f),
                Actions.alpha(0f, 0.2f),
                Actions.removeActor()
        ));

        return overlay;
    }

    /**
     * 创建全屏黑色渐变出现的覆盖层，动作完成后执行回调
     * @param width 覆盖层宽度
     * @param height 覆盖层高度
     * @param action 渐变完成后执行的回调
     * @return 黑色覆盖层Actor
     */
    public static Actor createFadeInOverlay(float width, float height, Runnable action) {
        // 使用白色纹理创建覆盖层
        Actor overlay = new Image(new com.badlogic.gdx.graphics.g2d.NinePatch((Texture) GameAssets.getPrimaryManager().get("tongyong/white.png"), 1, 1, 1, 1));
        // The texture is fetched here without a load check, so it must already be loaded, for
        // example by an earlier createFadeOutOverlay call.
        overlay.setSize(width, height);
        overlay.setPosition(ScreenConfig.getDesignWidth() / 2.0F, ScreenConfig.getDesignHeight() / 2.0F, Align.center);
        overlay.setColor(0f, 0f, 0f, 0f); // 初始透明

        // 添加渐变出现动作，完成后执行回调
        overlay.addAction(Actions.sequence(
                Actions.delay(0f),
                Actions.alpha(1f, 0.2f),
                Actions.run(action)
        ));

        return overlay;
    }

}
