package com.garrevio.ui;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.ui.plist.PlistAtlas;

/**
 * One layout file under ccs/, loaded by ManagerUILoader. Each node of the JSON tree is a Group,
 * Image, Button (an Image that takes touches) or Label with a name, bounds, origin, scale,
 * rotation, visibility and colour. An image comes from a texture under the base dir, a frame of
 * a plist atlas, or a solid colour ("fill"); a label's font is a BMFont file under the base dir.
 * createGroup() builds a fresh actor tree on each call; the textures and fonts are shared.
 */
public class ManagerUIEditor implements Disposable {
    private final JsonValue root;
    private final String baseDir;
    private final ObjectMap<String, Texture> textures = new ObjectMap<String, Texture>();
    private final ObjectMap<String, PlistAtlas> plists = new ObjectMap<String, PlistAtlas>();
    // Owned by this layout (not by the asset manager), so dispose releases them.
    private final ObjectMap<String, Texture> fills = new ObjectMap<String, Texture>();
    private final Array<Pixmap> fillPixmaps = new Array<Pixmap>();
    private final ObjectMap<String, BitmapFont> fonts = new ObjectMap<String, BitmapFont>();

    public ManagerUIEditor(JsonValue root, String baseDir) {
        this.root = root;
        this.baseDir = baseDir;
    }

    /**
     * Runs on the GL thread once the dependencies are loaded: takes the textures and plist atlases
     * from the manager, and makes the solid-colour textures and the fonts.
     */
    public void resolve(AssetManager manager, ManagerUILoader loader) {
        resolve(root, manager, loader);
    }

    private void resolve(JsonValue node, AssetManager manager, ManagerUILoader loader) {
        String texture = node.getString("texture", null);
        if (texture != null && !textures.containsKey(texture)) {
            textures.put(texture, manager.get(baseDir + texture, Texture.class));
        }
        String plist = node.getString("plist", null);
        if (plist != null && !plists.containsKey(plist)) {
            plists.put(plist, manager.get(baseDir + plist, PlistAtlas.class));
        }
        String fill = node.getString("fill", null);
        if (fill != null && !fills.containsKey(fill)) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.valueOf(fill));
            pixmap.fill();
            // The texture is managed and re-uploads this pixmap after a lost context, so the
            // pixmap lives until dispose.
            fills.put(fill, new Texture(pixmap));
            fillPixmaps.add(pixmap);
        }
        String font = node.getString("font", null);
        if (font != null && !fonts.containsKey(font)) {
            // Read straight from the file so the downscaling texture loaders never touch the glyph
            // pages (the glyph coordinates are in the page's own pixels).
            BitmapFont bitmapFont = new BitmapFont(loader.resolve(baseDir + font));
            for (TextureRegion region : bitmapFont.getRegions()) {
                region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            fonts.put(font, bitmapFont);
        }
        JsonValue children = node.get("children");
        if (children != null) {
            for (JsonValue child = children.child; child != null; child = child.next) {
                resolve(child, manager, loader);
            }
        }
    }

    /**
     * Builds a new actor tree from the layout. The root node is a Group; every actor is found by
     * its layout name with findActor.
     */
    public Group createGroup() {
        return (Group) build(root);
    }

    private Actor build(JsonValue node) {
        String type = node.getString("type", "Group");
        Actor actor;
        if (type.equals("Image") || type.equals("Button")) {
            TextureRegion region = region(node);
            Image image = region == null ? new Image((Drawable) null) : new Image(region);
            // Only buttons take touches until the code enables an image.
            image.setTouchable(type.equals("Button") ? Touchable.enabled : Touchable.disabled);
            actor = image;
        } else if (type.equals("Label")) {
            Label label = new Label(node.getString("text", ""), new Label.LabelStyle(fonts.get(node.getString("font")), Color.WHITE));
            label.setAlignment(Align.center);
            if (node.has("fontScale")) label.setFontScale(node.getFloat("fontScale"));
            label.setSize(label.getPrefWidth(), label.getPrefHeight());
            label.setTouchable(Touchable.disabled);
            actor = label;
        } else {
            Group group = new Group();
            group.setTouchable(Touchable.childrenOnly);
            JsonValue children = node.get("children");
            if (children != null) {
                for (JsonValue child = children.child; child != null; child = child.next) {
                    group.addActor(build(child));
                }
            }
            actor = group;
        }
        actor.setName(node.getString("name", null));
        float width = node.getFloat("width", actor.getWidth());
        float height = node.getFloat("height", actor.getHeight());
        actor.setBounds(node.getFloat("x", 0), node.getFloat("y", 0), width, height);
        // Scale and rotation turn about the centre unless the layout names an origin.
        actor.setOrigin(node.getFloat("originX", width / 2), node.getFloat("originY", height / 2));
        actor.setScale(node.getFloat("scaleX", 1), node.getFloat("scaleY", 1));
        actor.setRotation(node.getFloat("rotation", 0));
        actor.setVisible(node.getBoolean("visible", true));
        if (node.has("color")) actor.setColor(Color.valueOf(node.getString("color")));
        if (node.has("touchable")) actor.setTouchable(node.getBoolean("touchable") ? Touchable.enabled : Touchable.disabled);
        return actor;
    }

    /**
     * A new region per image, so code that crops or replaces one image's region leaves the other
     * trees alone.
     */
    private TextureRegion region(JsonValue node) {
        if (node.has("texture")) return new TextureRegion(textures.get(node.getString("texture")));
        if (node.has("plist")) return new TextureRegion(plists.get(node.getString("plist")).findRegion(node.getString("frame")));
        if (node.has("fill")) {
            // The colour is one texel; the region spans the image's size and samples the clamped
            // edge, so a copy of the region is as large as the image, like a real picture.
            return new TextureRegion(fills.get(node.getString("fill")), 0, 0, Math.round(node.getFloat("width", 1)), Math.round(node.getFloat("height", 1)));
        }
        return null;
    }

    @Override
    public void dispose() {
        for (Texture texture : fills.values()) texture.dispose();
        fills.clear();
        for (Pixmap pixmap : fillPixmaps) pixmap.dispose();
        fillPixmaps.clear();
        for (BitmapFont font : fonts.values()) font.dispose();
        fonts.clear();
    }
}
