/*
 * Loads a PlistAtlas in two steps that share state through fields. getDependencies parses the
 * plist, works out the texture path from its metadata and asks the asset manager for that texture.
 * loadSync then builds the atlas from the loaded texture and the kept plist. loadAsync has nothing
 * to do, since parsing has already happened. Because plist and texturePath live on the loader
 * between these calls, one instance carries one load's state at a time.
 */
package com.garrevio.ui.plist;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

/**
 * Loads a .plist sprite sheet. Its texture (metadata "realTextureFileName" or "textureFileName",
 * beside the plist) is a dependency loaded with the parameter's filters and mipmap setting.
 */
public class PlistAtlasLoader extends AsynchronousAssetLoader<PlistAtlas, PlistAtlasLoader.PlistAtlasParameter> {
    /**
     * Parsed plist kept from getDependencies for loadSync, which clears it after use.
     */
    private XmlReader.Element plist;
    private String texturePath;

    public PlistAtlasLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, PlistAtlasParameter parameter) {
        plist = new XmlReader().parse(file);
        ObjectMap<String, XmlReader.Element> metadata = dict(dict(plist.getChild(0)).get("metadata"));
        XmlReader.Element name = metadata.containsKey("realTextureFileName") ? metadata.get("realTextureFileName") : metadata.get("textureFileName");
        // The texture name is resolved against the plist's folder: for ui/cards.plist and name
        // cards.png this gives ui/cards.png. With no slash, lastIndexOf gives -1, so the prefix is
        // empty and the name is used as is.
        texturePath = fileName.substring(0, fileName.lastIndexOf('/') + 1) + name.getText();
        TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
        // With no parameter, the texture keeps the TextureParameter defaults.
        if (parameter != null) {
            textureParameter.minFilter = parameter.minFilter;
            textureParameter.magFilter = parameter.magFilter;
            textureParameter.genMipMaps = parameter.genMipMaps;
        }
        Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
        dependencies.add(new AssetDescriptor<Texture>(texturePath, Texture.class, textureParameter));
        return dependencies;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, PlistAtlasParameter parameter) {
    }

    @Override
    public PlistAtlas loadSync(AssetManager manager, String fileName, FileHandle file, PlistAtlasParameter parameter) {
        PlistAtlas atlas = new PlistAtlas(manager.get(texturePath, Texture.class), plist);
        plist = null;
        return atlas;
    }

    /**
     * A plist <dict>: each <key> element names the element that follows it.
     */
    static ObjectMap<String, XmlReader.Element> dict(XmlReader.Element dict) {
        ObjectMap<String, XmlReader.Element> map = new ObjectMap<String, XmlReader.Element>();
        // Children pair up as key, then value. An odd trailing child is skipped, so five children
        // give two entries, and a repeated key keeps the later value.
        for (int i = 0; i + 1 < dict.getChildCount(); i += 2) {
            map.put(dict.getChild(i).getText(), dict.getChild(i + 1));
        }
        return map;
    }

    public static class PlistAtlasParameter extends AssetLoaderParameters<PlistAtlas> {
        public Texture.TextureFilter minFilter = Texture.TextureFilter.Nearest;
        public Texture.TextureFilter magFilter = Texture.TextureFilter.Nearest;
        public boolean genMipMaps = false;
    }
}
