package com.garrevio.mini;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * The TextureAtlas loader used below quality 2, next to MiniTextureLoader: the page textures come
 * through the manager's Texture loader (scaled down by the same factor), so every region's
 * rectangle, offsets and original size are scaled here to match. Sizes derived from them keep
 * their ratios, so a Spine attachment still draws at its skeleton size.
 */
public class MiniTextureAtlasLoader extends TextureAtlasLoader {
    private final float scale;
    private TextureAtlas.TextureAtlasData atlasData;

    public MiniTextureAtlasLoader(FileHandleResolver resolver, float scale) {
        super(resolver);
        this.scale = scale;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle atlasFile, TextureAtlasParameter parameter) {
        atlasData = new TextureAtlas.TextureAtlasData(atlasFile, atlasFile.parent(), parameter != null && parameter.flip);
        for (TextureAtlas.TextureAtlasData.Region region : atlasData.getRegions()) {
            region.left = Math.round(region.left * scale);
            region.top = Math.round(region.top * scale);
            region.width = Math.round(region.width * scale);
            region.height = Math.round(region.height * scale);
            region.offsetX = region.offsetX * scale;
            region.offsetY = region.offsetY * scale;
            region.originalWidth = Math.round(region.originalWidth * scale);
            region.originalHeight = Math.round(region.originalHeight * scale);
        }
        Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
        for (TextureAtlas.TextureAtlasData.Page page : atlasData.getPages()) {
            TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
            params.format = page.format;
            params.genMipMaps = page.useMipMaps;
            params.minFilter = page.minFilter;
            params.magFilter = page.magFilter;
            dependencies.add(new AssetDescriptor<Texture>(page.textureFile, Texture.class, params));
        }
        return dependencies;
    }

    @Override
    public TextureAtlas load(AssetManager manager, String fileName, FileHandle file, TextureAtlasParameter parameter) {
        for (TextureAtlas.TextureAtlasData.Page page : atlasData.getPages()) {
            page.texture = manager.get(page.textureFile.path().replaceAll("\\\\", "/"), Texture.class);
        }
        TextureAtlas atlas = new TextureAtlas(atlasData);
        atlasData = null;
        return atlas;
    }
}
