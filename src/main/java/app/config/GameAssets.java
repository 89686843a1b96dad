/*
 * Holds one lazily created pair of libGDX AssetManagers and a default font, and picks a texture
 * quality level for the device while building them. The constructor first registers the Spine,
 * UI-layout and plist-atlas loaders on both managers. It then sets ScreenConfig.qualityLevel and
 * the shared ManagerUILoader texture parameters from screen size, platform and device model. Below
 * level 2 it swaps in downscaling texture and atlas loaders. The load methods only queue files on
 * the primary manager using those shared parameters, so the constructor must have run first and
 * the manager must be driven elsewhere.
 */
package app.config;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.Application;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.mini.MiniTextureAtlasLoader;
import com.garrevio.mini.MiniTextureLoader;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.ui.plist.PlistAtlas;
import com.garrevio.ui.plist.PlistAtlasLoader;
import com.garrevio.utils.spine.SkeletonDataLoader2;
import com.esotericsoftware.spine.SkeletonData;
import audio.AudioManager;

public class GameAssets {
    /**
     * Sole instance, created on the first call to getInstance or to any static accessor that goes
     * through it.
     */
    private static GameAssets instance;
    /**
     * Downscale factor given to the Mini loaders: 0.3 at quality level 0, raised to 0.8 at level
     * 1; being static, the raised value stays for the life of the process.
     */
    public static float loaderScale = 0.3f;
    /**
     * Default libGDX font, returned by getFont.
     */
    BitmapFont font;

    /**
     * Also published as AudioManager.assets; every load queued by this class goes here.
     */
    AssetManager primaryManager;
    AssetManager secondaryManager;

    /**
     * The screen size is read outside the try, so Gdx.graphics must exist before the first
     * accessor call; an exception inside the try is swallowed, leaving qualityLevel at its prior
     * value (2 by default) and the shared parameters possibly half set.
     */
    public GameAssets() {
        initPrimaryManager();
        initSecondaryManager();
        int screenW = Gdx.graphics.getWidth();
        int screenH = Gdx.graphics.getHeight();
        try {
            System.out.println(ScreenConfig.deviceModel);
            // Each of the three size checks forces level 0 with linear filtering and no mipmaps on
            // both shared parameters.
            if (screenW <= 400) {
                ScreenConfig.qualityLevel = 0;
                ManagerUILoader.textureParameter.minFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.textureParameter.magFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.textureParameter.genMipMaps = false;

                ManagerUILoader.plistAtlasParameter.minFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.plistAtlasParameter.magFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.plistAtlasParameter.genMipMaps = false;
            } else if (screenH <= 240) {
                ScreenConfig.qualityLevel = 0;
                ManagerUILoader.textureParameter.minFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.textureParameter.magFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.textureParameter.genMipMaps = false;

                ManagerUILoader.plistAtlasParameter.minFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.plistAtlasParameter.magFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.plistAtlasParameter.genMipMaps = false;
            } else if (screenW * screenH <= 600 * 640) {
                ScreenConfig.qualityLevel = 0;
                ManagerUILoader.textureParameter.minFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.textureParameter.magFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.textureParameter.genMipMaps = false;

                ManagerUILoader.plistAtlasParameter.minFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.plistAtlasParameter.magFilter = Texture.TextureFilter.Linear;
                ManagerUILoader.plistAtlasParameter.genMipMaps = false;
            } else {
                Application.ApplicationType type = Gdx.app.getType();
                // On larger screens, an Android API level below 14, a missing GL context, or one
                // of three listed device models marks the device as low-end; each later check runs
                // only if no earlier one matched.
                boolean isLowVersionAndroid = type.equals(Application.ApplicationType.Android) && Gdx.app.getVersion() < 14;
                if (!isLowVersionAndroid && Gdx.gl == null) {
                    isLowVersionAndroid = true;
                }
                if (!isLowVersionAndroid && ScreenConfig.deviceModel.equals("MT25i")) {
                    isLowVersionAndroid = true;
                }
                if (!isLowVersionAndroid && ScreenConfig.deviceModel.equals("DROID X2")) {
                    isLowVersionAndroid = true;
                }
                if (!isLowVersionAndroid && ScreenConfig.deviceModel.equals("SM-J100VPP")) {
                    isLowVersionAndroid = true;
                }

                // Low-end devices get the same level 0 and linear, no-mipmap parameters as small
                // screens.
                if (isLowVersionAndroid) {
                    ScreenConfig.qualityLevel = 0;
                    ManagerUILoader.textureParameter.minFilter = Texture.TextureFilter.Linear;
                    ManagerUILoader.textureParameter.magFilter = Texture.TextureFilter.Linear;
                    ManagerUILoader.textureParameter.genMipMaps = false;

                    ManagerUILoader.plistAtlasParameter.minFilter = Texture.TextureFilter.Linear;
                    ManagerUILoader.plistAtlasParameter.magFilter = Texture.TextureFilter.Linear;
                    ManagerUILoader.plistAtlasParameter.genMipMaps = false;
                } else if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    // Android API 14 to 18 gets level 1; newer Android versions change nothing
                    // here and keep the default level.
                    if (Gdx.app.getVersion() <= 18) {
                        ScreenConfig.qualityLevel = 1;
                        ManagerUILoader.textureParameter.minFilter = Texture.TextureFilter.Linear;
                        ManagerUILoader.textureParameter.magFilter = Texture.TextureFilter.Linear;
                        ManagerUILoader.textureParameter.genMipMaps = false;

                        ManagerUILoader.plistAtlasParameter.minFilter = Texture.TextureFilter.Linear;
                        ManagerUILoader.plistAtlasParameter.magFilter = Texture.TextureFilter.Linear;
                        ManagerUILoader.plistAtlasParameter.genMipMaps = false;
                    } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                        ManagerUILoader.textureParameter.minFilter = Texture.TextureFilter.Linear;
                        ManagerUILoader.textureParameter.magFilter = Texture.TextureFilter.Linear;
                        ManagerUILoader.textureParameter.genMipMaps = false;

                        ManagerUILoader.plistAtlasParameter.minFilter = Texture.TextureFilter.Linear;
                        ManagerUILoader.plistAtlasParameter.magFilter = Texture.TextureFilter.Linear;
                        ManagerUILoader.plistAtlasParameter.genMipMaps = false;
                    }
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    ManagerUILoader.textureParameter.minFilter = Texture.TextureFilter.Linear;
                    ManagerUILoader.textureParameter.magFilter = Texture.TextureFilter.Linear;
                    ManagerUILoader.textureParameter.genMipMaps = false;

                    ManagerUILoader.plistAtlasParameter.minFilter = Texture.TextureFilter.Linear;
                    ManagerUILoader.plistAtlasParameter.magFilter = Texture.TextureFilter.Linear;
                    ManagerUILoader.plistAtlasParameter.genMipMaps = false;
                }
            }
        } catch (Exception e) {
            // Ignore
        }

        font = new BitmapFont();
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Below level 2 the default Texture and TextureAtlas loaders on both managers are replaced
        // by Mini loaders built with loaderScale, so level 0 loads at 0.3 and level 1 at 0.8; at
        // level 2 the defaults stay.
        if (ScreenConfig.qualityLevel < 2) {
            if (ScreenConfig.qualityLevel == 1) loaderScale = 0.8f;
            if (primaryManager != null) {
                primaryManager.setLoader(Texture.class, new MiniTextureLoader(primaryManager.getFileHandleResolver(), loaderScale));
                primaryManager.setLoader(TextureAtlas.class, new MiniTextureAtlasLoader(primaryManager.getFileHandleResolver(), loaderScale));
            }
            if (secondaryManager != null) {
                secondaryManager.setLoader(Texture.class, new MiniTextureLoader(secondaryManager.getFileHandleResolver(), loaderScale));
                secondaryManager.setLoader(TextureAtlas.class, new MiniTextureAtlasLoader(secondaryManager.getFileHandleResolver(), loaderScale));
            }
        }
    }

    public static BitmapFont getFont() {
        return getInstance().font;
    }

    /**
     * The first call runs the whole quality detection once; later calls return the same object.
     */
    public static GameAssets getInstance() {
        if (instance == null) instance = new GameAssets();
        return instance;
    }

    public static AssetManager getSecondaryManager() {
        return getInstance().secondaryManager;
    }

    public static AssetManager getPrimaryManager() {
        return getInstance().primaryManager;
    }

    /**
     * Each loader is bound to this manager's own resolver.
     */
    private void initPrimaryManager() {
        primaryManager = new AssetManager();
        AudioManager.assets = primaryManager;
        primaryManager.setLoader(SkeletonData.class, new SkeletonDataLoader2(primaryManager.getFileHandleResolver()));
        primaryManager.setLoader(ManagerUIEditor.class, new ManagerUILoader(primaryManager.getFileHandleResolver()));
        primaryManager.setLoader(PlistAtlas.class, new PlistAtlasLoader(primaryManager.getFileHandleResolver()));
    }

    private void initSecondaryManager() {
        // Unlike the primary manager, this one is built with an explicit LocalFileHandleResolver, and every
        // loader below is tied to it.
        secondaryManager = new AssetManager(new LocalFileHandleResolver());
        secondaryManager.setLoader(SkeletonData.class, new SkeletonDataLoader2(secondaryManager.getFileHandleResolver()));
        secondaryManager.setLoader(ManagerUIEditor.class, new ManagerUILoader(secondaryManager.getFileHandleResolver()));
        secondaryManager.setLoader(PlistAtlas.class, new PlistAtlasLoader(secondaryManager.getFileHandleResolver()));
    }

    /**
     * Queues one flag per entry in PoolGame's country list, numbered from 1: three countries queue
     * flag_1 to flag_3, and an empty list queues nothing.
     */
    public void loadCountryFlags() {
        int countryCount = PoolGame.getInstance().mapData.countries.length;
        for (int i = 1; i <= countryCount; i++) {
            getPrimaryManager().load("ccs/pics/menu/countryflag/flag_" + i + ".png", Texture.class, ManagerUILoader.textureParameter);
        }
    }

    /**
     * Queues ten textures (rode0 to rode4 and their gray versions) and six layouts under ccs/menu,
     * each layout with a parameter holding the ccs/ prefix.
     */
    public void loadUiAssets() {
        for (int i = 0; i < 5; i++) {
            getPrimaryManager().load("ccs/pics/menu/rodeinfo/rode" + i + ".png", Texture.class, ManagerUILoader.textureParameter);
            getPrimaryManager().load("ccs/pics/menu/rodeinfo/rode_gray" + i + ".png", Texture.class, ManagerUILoader.textureParameter);
        }
        getPrimaryManager().load("ccs/menu/countryInfo.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        getPrimaryManager().load("ccs/menu/levelInfo.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        // The two Spine skeletons are queued only at level 2, the highest level the constructor
        // leaves; lower levels skip them entirely.
        if (ScreenConfig.qualityLevel > 1) {
            getPrimaryManager().load("spineanimation/Quan2.json", SkeletonData.class);
            getPrimaryManager().load("spineanimation/xian.json", SkeletonData.class);
        }
        getPrimaryManager().load("ccs/menu/dailyView.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        getPrimaryManager().load("ccs/menu/eventsView.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        getPrimaryManager().load("ccs/menu/eventsLevelInfo.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        getPrimaryManager().load("ccs/menu/mainUpView.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
    }
}
