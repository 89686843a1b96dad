/*
 * A layout loads in three steps that the asset manager runs in order. getDependencies walks the
 * JSON tree and lists each distinct texture and plist path once. loadAsync parses the file again
 * into a ManagerUIEditor. Then loadSync, on the GL thread after the dependencies are loaded, hands
 * that editor its assets and returns it. The editor waits in one field between the last two steps,
 * so one layout loads at a time, and the two static parameters are shared by every layout.
 */
package com.garrevio.ui.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.plist.PlistAtlas;
import com.garrevio.ui.plist.PlistAtlasLoader;

/**
 * Loads a layout file into a ManagerUIEditor. The textures and plist atlases that the layout
 * names (paths relative to the parameter's base dir) are loaded first as dependencies, with the
 * shared parameters below.
 */
public class ManagerUILoader extends AsynchronousAssetLoader<ManagerUIEditor, ManagerUILoader.ManagerUIParameter> {
    /**
     * Used for every layout texture, and by callers for textures they load themselves. GameAssets
     * switches both parameters to linear filters without mipmaps on weak devices.
     */
    public static TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
    public static PlistAtlasLoader.PlistAtlasParameter plistAtlasParameter = new PlistAtlasLoader.PlistAtlasParameter();

    static {
        textureParameter.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        textureParameter.magFilter = Texture.TextureFilter.Linear;
        textureParameter.genMipMaps = true;
        plistAtlasParameter.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        plistAtlasParameter.magFilter = Texture.TextureFilter.Linear;
        plistAtlasParameter.genMipMaps = true;
    }

    private ManagerUIEditor editor;

    public ManagerUILoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ManagerUIParameter parameter) {
        Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
        // The parameter is required here: its baseDir prefixes every dependency path.
        addDependencies(new JsonReader().parse(file), parameter.baseDir, new ObjectSet<String>(), dependencies);
        return dependencies;
    }

    private void addDependencies(JsonValue node, String baseDir, ObjectSet<String> seen, Array<AssetDescriptor> dependencies) {
        String texture = node.getString("texture", null);
        // ObjectSet.add returns false for a path already seen, so a texture named by ten nodes
        // yields one descriptor.
        if (texture != null && seen.add(baseDir + texture)) {
            dependencies.add(new AssetDescriptor<Texture>(baseDir + texture, Texture.class, textureParameter));
        }
        String plist = node.getString("plist", null);
        if (plist != null && seen.add(baseDir + plist)) {
            dependencies.add(new AssetDescriptor<PlistAtlas>(baseDir + plist, PlistAtlas.class, plistAtlasParameter));
        }
        JsonValue children = node.get("children");
        if (children != null) {
            // The walk is depth first; a node without children ends its branch.
            for (JsonValue child = children.child; child != null; child = child.next) {
                addDependencies(child, baseDir, seen, dependencies);
            }
        }
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, ManagerUIParameter parameter) {
        // Only the JSON is parsed here; making textures and fonts needs the GL thread, so that
        // waits for loadSync.
        editor = new ManagerUIEditor(new JsonReader().parse(file), parameter.baseDir);
    }

    @Override
    public ManagerUIEditor loadSync(AssetManager manager, String fileName, FileHandle file, ManagerUIParameter parameter) {
        // The editor is taken out of the field before resolving, so the loader keeps no reference
        // once it returns.
        ManagerUIEditor result = editor;
        editor = null;
        // This loader is passed along so the editor resolves font paths through the same file
        // resolver.
        result.resolve(manager, this);
        return result;
    }

    /**
     * The folder that the layout's image, plist and font paths are relative to (always "ccs/").
     */
    public static class ManagerUIParameter extends AssetLoaderParameters<ManagerUIEditor> {
        public final String baseDir;

        public ManagerUIParameter(String baseDir) {
            this.baseDir = baseDir;
        }
    }
}
