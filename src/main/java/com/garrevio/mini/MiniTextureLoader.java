/*
 * A texture loads in two stages. loadAsync decodes the file and draws it bilinearly into a smaller
 * pixmap, then loadSync turns that prepared data into a Texture on the GL thread and applies the
 * filter and wrap. The pending data sits in one field between the two calls, so the loader handles
 * one file at a time and each loadSync must follow its own loadAsync. ScaledTextureData hands its
 * pixmap over once; being managed, it is prepared again from the file when the texture is
 * reloaded.
 */
package com.garrevio.mini;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * The Texture loader used below quality 2: every image is read and scaled down by the given
 * factor before it becomes a texture. The texture stays managed: after a lost context it is read
 * and scaled again.
 */
public class MiniTextureLoader extends TextureLoader {
    private final float scale;
    private TextureData data;

    public MiniTextureLoader(FileHandleResolver resolver, float scale) {
        super(resolver);
        this.scale = scale;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
        // A null parameter leaves format null, so prepare keeps the file's own format, and it also
        // turns mipmaps off.
        data = new ScaledTextureData(file, scale, parameter == null ? null : parameter.format, parameter != null && parameter.genMipMaps);
        data.prepare();
    }

    @Override
    public Texture loadSync(AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
        // The Texture constructor consumes the prepared pixmap; clearing data afterwards empties
        // the handoff field for the next loadAsync.
        Texture texture = new Texture(data);
        data = null;
        // Without a parameter the texture keeps its default filter and wrap settings.
        if (parameter != null) {
            texture.setFilter(parameter.minFilter, parameter.magFilter);
            texture.setWrap(parameter.wrapU, parameter.wrapV);
        }
        return texture;
    }

    /**
     * An image file scaled by a factor (each side rounded, at least one pixel).
     */
    static class ScaledTextureData implements TextureData {
        final FileHandle file;
        final float scale;
        final boolean useMipMaps;
        Pixmap.Format format;
        Pixmap pixmap;
        int width, height;

        ScaledTextureData(FileHandle file, float scale, Pixmap.Format format, boolean useMipMaps) {
            this.file = file;
            this.scale = scale;
            this.format = format;
            this.useMipMaps = useMipMaps;
        }

        @Override
        public TextureDataType getType() {
            return TextureDataType.Pixmap;
        }

        @Override
        public boolean isPrepared() {
            return pixmap != null;
        }

        @Override
        public void prepare() {
            Pixmap source = new Pixmap(file);
            if (format == null) format = source.getFormat();
            // Each side is rounded and kept at least 1: at scale 0.5 a 301x3 image becomes 151x2
            // (150.5 and 1.5 round up), and at scale 0.25 a 1-pixel side gives round(0.25) = 0,
            // which becomes 1.
            width = Math.max(1, Math.round(source.getWidth() * scale));
            height = Math.max(1, Math.round(source.getHeight() * scale));
            pixmap = new Pixmap(width, height, format);
            // With blending off, source pixels, alpha included, are copied rather than mixed onto
            // the blank target; bilinear filtering smooths the shrink.
            pixmap.setBlending(Pixmap.Blending.None);
            pixmap.setFilter(Pixmap.Filter.BiLinear);
            pixmap.drawPixmap(source, 0, 0, source.getWidth(), source.getHeight(), 0, 0, width, height);
            source.dispose();
        }

        @Override
        public Pixmap consumePixmap() {
            // The pixmap is handed over and forgotten, so isPrepared turns false and a reload of
            // the managed texture prepares from the file again.
            Pixmap result = pixmap;
            pixmap = null;
            return result;
        }

        @Override
        public boolean disposePixmap() {
            // Tells the Texture to dispose the pixmap after upload, since this data no longer
            // holds it.
            return true;
        }

        @Override
        public void consumeCustomData(int target) {
            throw new GdxRuntimeException("This TextureData implementation does not upload data itself");
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public Pixmap.Format getFormat() {
            return format;
        }

        @Override
        public boolean useMipMaps() {
            return useMipMaps;
        }

        @Override
        public boolean isManaged() {
            return true;
        }
    }
}
