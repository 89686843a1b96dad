/*
 * Loads SkeletonData after its atlas. getDependencies names the .atlas beside the skeleton,
 * loadAsync reads the skeleton against that loaded atlas into a field, and loadSync hands that
 * field over and clears it. The result therefore passes between calls through skeletonData.
 */
package com.garrevio.utils.spine;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * Loads a Spine skeleton, JSON (.json) or binary (.skel), with the atlas of the same name beside
 * it (x.json or x.skel uses x.atlas), which is loaded first as a TextureAtlas dependency.
 */
public class SkeletonDataLoader2 extends AsynchronousAssetLoader<SkeletonData, AssetLoaderParameters<SkeletonData>> {
    private SkeletonData skeletonData;

    public SkeletonDataLoader2(FileHandleResolver resolver) {
        super(resolver);
    }

    private static String atlasPath(String fileName) {
        // Replaces the text from the last dot onward: hero/knight.skel becomes hero/knight.atlas.
        return fileName.substring(0, fileName.lastIndexOf('.')) + ".atlas";
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<SkeletonData> parameter) {
        Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
        dependencies.add(new AssetDescriptor<TextureAtlas>(atlasPath(fileName), TextureAtlas.class));
        return dependencies;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<SkeletonData> parameter) {
        // The atlas is already in the manager here, because it was declared as a dependency.
        TextureAtlas atlas = manager.get(atlasPath(fileName), TextureAtlas.class);
        // The extension check ignores case, so .SKEL is read as binary; every other extension is
        // read as JSON.
        if (file.extension().equalsIgnoreCase("skel")) {
            skeletonData = new SkeletonBinary(atlas).readSkeletonData(file);
        } else {
            skeletonData = new SkeletonJson(atlas).readSkeletonData(file);
        }
    }

    @Override
    public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<SkeletonData> parameter) {
        SkeletonData result = skeletonData;
        // Clearing the field stops the loader from keeping a reference to data it has handed over.
        skeletonData = null;
        return result;
    }
}
