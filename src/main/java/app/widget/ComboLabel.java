package app.widget;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * A label with extra space between its characters (negative spacing draws them closer). Each line
 * keeps its alignment: a right-aligned line still ends where it did, a centred one stays centred.
 */
public class ComboLabel extends Label {
    private float charSpacing;

    public ComboLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public void setCharSpacing(float spacing) {
        charSpacing = spacing;
        invalidate();
    }

    public void setSpacing(float spacing) {
        setCharSpacing(spacing);
    }

    public void setTextScale(float scale) {
        setFontScale(scale);
    }

    @Override
    public void layout() {
        super.layout();
        if (charSpacing == 0) return;
        float alignShare;
        if ((getLineAlign() & Align.right) != 0) {
            alignShare = 1f;
        } else if ((getLineAlign() & Align.left) != 0) {
            alignShare = 0f;
        } else {
            alignShare = 0.5f;
        }
        // The cache holds 20 floats (4 vertices of x, y, colour, u, v) per glyph, page by page,
        // in the order of the layout's runs.
        BitmapFontCache cache = getBitmapFontCache();
        int[] next = new int[cache.getFont().getRegions().size];
        for (GlyphLayout.GlyphRun run : getGlyphLayout().runs) {
            float shift = -charSpacing * (run.glyphs.size - 1) * alignShare;
            for (int i = 0; i < run.glyphs.size; i++) {
                BitmapFont.Glyph glyph = run.glyphs.get(i);
                float[] vertices = cache.getVertices(glyph.page);
                int start = next[glyph.page];
                next[glyph.page] += 20;
                for (int v = 0; v < 20; v += 5) {
                    vertices[start + v] += shift + charSpacing * i;
                }
            }
        }
    }
}
