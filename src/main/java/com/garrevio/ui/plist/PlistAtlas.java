package com.garrevio.ui.plist;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

/**
 * A Cocos/TexturePacker .plist sprite sheet: frame name to region of one texture. The texture
 * belongs to the asset manager (a dependency), so this holds nothing to dispose.
 */
public class PlistAtlas {
    private final Texture texture;
    private final ObjectMap<String, TextureRegion> regions = new ObjectMap<String, TextureRegion>();

    /**
     * Reads the frames of a parsed plist (formats 1 to 3: "frame" or "textureRect"). Frame
     * rectangles are in the pixels of the sheet named by metadata "size"; a texture loaded smaller
     * than that (below quality 2) gets them scaled to match.
     */
    public PlistAtlas(Texture texture, XmlReader.Element plist) {
        this.texture = texture;
        ObjectMap<String, XmlReader.Element> root = PlistAtlasLoader.dict(plist.getChild(0));
        float scaleX = 1, scaleY = 1;
        XmlReader.Element metadata = root.get("metadata");
        if (metadata != null) {
            XmlReader.Element size = PlistAtlasLoader.dict(metadata).get("size");
            if (size != null) {
                int[] wh = numbers(size.getText());
                scaleX = texture.getWidth() / (float) wh[0];
                scaleY = texture.getHeight() / (float) wh[1];
            }
        }
        ObjectMap<String, XmlReader.Element> frames = PlistAtlasLoader.dict(root.get("frames"));
        for (ObjectMap.Entry<String, XmlReader.Element> entry : frames) {
            ObjectMap<String, XmlReader.Element> frame = PlistAtlasLoader.dict(entry.value);
            XmlReader.Element rect = frame.containsKey("frame") ? frame.get("frame") : frame.get("textureRect");
            XmlReader.Element rotated = frame.containsKey("rotated") ? frame.get("rotated") : frame.get("textureRotated");
            int[] r = numbers(rect.getText());
            // A rotated frame lies in the sheet turned by 90 degrees, so its rectangle there has
            // width and height swapped; the region is that rectangle as stored.
            boolean turned = rotated != null && rotated.getName().equals("true");
            int w = turned ? r[3] : r[2];
            int h = turned ? r[2] : r[3];
            regions.put(entry.key, new TextureRegion(texture, Math.round(r[0] * scaleX), Math.round(r[1] * scaleY),
                    Math.round(w * scaleX), Math.round(h * scaleY)));
        }
    }

    private static int[] numbers(String text) {
        String[] parts = text.replaceAll("[{} ]", "").split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) values[i] = Math.round(Float.parseFloat(parts[i]));
        return values;
    }

    public TextureRegion findRegion(String name) {
        return regions.get(name);
    }

    public Texture getTexture() {
        return texture;
    }
}
