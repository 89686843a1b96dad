/*
 * Draws a scene2d group's children either sharp or as a two-pass blurred image. The first group
 * built while ScreenConfig.qualityLevel is above 1 creates two shared offscreen buffers at `scale`
 * times its size, plus a horizontal and a vertical blur shader. act() turns the public blur flag
 * into blurProgress, which draw() reads. When blurred, the children render into buffer A, are
 * blurred horizontally into B and vertically back into A, and A is drawn in the group's transform
 * once the saved GL and batch state is back. The buffers, shaders, query buffer and reflected
 * worldTransform field are static and shared by every instance.
 */
package com.garrevio.blur;

import com.badlogic.gdx.Gdx;

import app.config.ScreenConfig;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.math.Affine2;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * （2 Pass）
 */
public class BlurGroup3 extends Group {
    /**
     * Shared by all groups and sized by the first qualifying group; later groups of another size
     * reuse them. A stays null when no format could be allocated, and draw() then never blurs.
     */
    static FrameBuffer blurFboA, blurFboB;
    static ShaderProgram xBlurShader, yBlurShader;
    public boolean blur;
    /**
     * Downscale factor for the buffers: a 1280 by 720 group gets (int) 25.6 by (int) 14.4, that is
     * 25 by 14 pixels, which keeps the blur coarse and cheap.
     */
    float scale = 0.02f;
    Matrix4 blurOldProject = new Matrix4(), blurOldTransform = new Matrix4();
    /**
     * Only 0 or 1 as set by act(); a value in between would draw both the sharp children and the
     * blurred image at that alpha.
     */
    float blurProgress = 0;
    Matrix4 identity = new Matrix4();
    /**
     * Direct, native-ordered buffer as glGetIntegerv needs; the viewport query writes 4 of its 16
     * ints.
     */
    static IntBuffer intbuf = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    float btime = 0.3f;
    private Matrix4 computedTransform = new Matrix4();
    private Affine2 blurWorldTransform = new Affine2();

    public BlurGroup3(int width, int height) {
        setSize(width, height);
        // Runs once per process at most, since later constructions find blurFboA already set.
        if (blurFboA == null && ScreenConfig.qualityLevel > 1) {
            // RGBA8888 is tried only on an 8-bit red surface; allocation errors are swallowed and
            // the RGB565 attempt below takes over.
            if (Gdx.graphics.getBufferFormat().r == 8) {
                try {
                    blurFboA = new FrameBuffer(Pixmap.Format.RGBA8888, (int) (width * scale),
                            (int) (height * scale), false);
                    blurFboB = new FrameBuffer(Pixmap.Format.RGBA8888, (int) (width * scale),
                            (int) (height * scale), false);
                } catch (Throwable err) {
                }
            }
            if (blurFboA == null) {
                try {
                    blurFboA = new FrameBuffer(Pixmap.Format.RGB565, (int) (width * scale),
                            (int) (height * scale), false);
                    blurFboB = new FrameBuffer(Pixmap.Format.RGB565, (int) (width * scale),
                            (int) (height * scale), false);
                } catch (Throwable err) {
                }
            }
            // Shaders are loaded only once a buffer exists, and only on the first such
            // construction.
            if (blurFboA != null && xBlurShader == null) {
                xBlurShader = new ShaderProgram(
                        Gdx.files.internal("shader2/xblur.vert"),
                        Gdx.files.internal("shader2/xblur.frag"));
                yBlurShader = new ShaderProgram(
                        Gdx.files.internal("shader2/yblur.vert"),
                        Gdx.files.internal("shader2/yblur.frag"));
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Snaps to fully blurred or fully sharp every frame.
        if (blur) {
            blurProgress = 1;
        } else {
            blurProgress = 0;
        }
    }

    private float oldAlpha;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        oldAlpha = this.getColor().a;
        // Sharp children are drawn unless the blur is complete and buffers exist, so without
        // buffers the blur flag has no visible effect.
        if (blurProgress < 1 || blurFboA == null) {
            super.draw(batch, parentAlpha);
        }
        if (blurProgress > 0 && blurFboA != null) {
            // Pending sprites must reach the current target before the framebuffer binding
            // changes.
            batch.flush();
            blurOldProject.set(batch.getProjectionMatrix());
            blurOldTransform.set(batch.getTransformMatrix());
            // Binding and viewport are read back from GL so that the outer target is rebound
            // exactly at the end, even when it is itself a buffer.
            Gdx.gl.glGetIntegerv(GL20.GL_FRAMEBUFFER_BINDING, intbuf);
            int oldFrame = intbuf.get(0);
            Gdx.gl.glGetIntegerv(GL20.GL_VIEWPORT, intbuf);
            int oldX = intbuf.get(0), oldY = intbuf.get(1), oldW = intbuf.get(2), oldH = intbuf.get(3);
            // Children are drawn in group-local space: the projection maps the group's width and
            // height onto the buffer, and the identity transform drops the parent's transform.
            batch.getProjectionMatrix().setToOrtho2D(0, 0, this.getWidth(), this.getHeight());
            batch.setTransformMatrix(identity);
            batch.setShader(null);
            int oldSrcFunc = batch.getBlendSrcFunc();
            int oldDstFunc = batch.getBlendDstFunc();
            int oldSrcFuncAlpha = batch.getBlendSrcFuncAlpha();
            int oldDstFuncAlpha = batch.getBlendDstFuncAlpha();
            // The stage viewport shrinks to the same fraction of the screen while the small
            // buffers are targets; it is reset to full screen size after the passes.
            this.getStage().getViewport().update(
                    (int) (Gdx.graphics.getWidth() * scale),
                    (int) (Gdx.graphics.getHeight() * scale),
                    false);
            blurFboA.begin();
            // Cleared to transparent white, so empty texels add white colour with zero alpha when
            // the passes average neighbours.
            Gdx.gl.glClearColor(1, 1, 1, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            try {
                // Resets the group's own worldTransform object to identity in place, so children
                // draw relative to the buffer origin; on failure only a detached Affine2 is reset
                // and the group's transform stays as it was.
                blurWorldTransform = (Affine2) worldTransformField.get(this);
                blurWorldTransform.idt();
            } catch (IllegalAccessException e) {
                blurWorldTransform = new Affine2();
                e.printStackTrace();
            }
            drawChildren(batch, parentAlpha);
            batch.flush();
            blurFboA.end();
            // Colour blends by source alpha while destination alpha accumulates; the old functions
            // saved above are restored after both passes.
            batch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            // 横向模糊
            blurFboB.begin();
            batch.setShader(xBlurShader);
            // Reciprocal of the buffer width: for a 1280-wide group, 1 / 1280 / 0.02 = 1 / 25.6,
            // about 0.039.
            xBlurShader.setUniformf("uBlurBufferSize", 1.0f / getWidth() / scale);
            // Drawing from y = height with height -height flips the texture vertically, undoing
            // the flip a buffer texture shows when the batch draws it.
            batch.draw(blurFboA.getColorBufferTexture(), 0, this.getHeight(), this.getWidth(), -this.getHeight());
            batch.flush();
            blurFboB.end();
            // 纵向模糊
            blurFboA.begin();
            batch.setShader(yBlurShader);
            // Half of the reciprocal buffer height: for a 720-high group, 1 / 720 / 0.02 * 0.5 = 1
            // / 28.8, about 0.035.
            yBlurShader.setUniformf("uBlurBufferSize", 1.0f / getHeight() / scale * 0.5f);
            batch.draw(blurFboB.getColorBufferTexture(), 0, this.getHeight(), this.getWidth(), -this.getHeight());
            batch.flush();
            blurFboA.end();
            batch.setBlendFunctionSeparate(oldSrcFunc, oldDstFunc, oldSrcFuncAlpha, oldDstFuncAlpha);
            // Rebinding directly returns to the framebuffer and viewport saved before the passes,
            // not just the default screen.
            Gdx.gl20.glBindFramebuffer(GL20.GL_FRAMEBUFFER, oldFrame);
            Gdx.gl20.glViewport(oldX, oldY, oldW, oldH);
            this.getStage().getViewport().update(Gdx.graphics.getWidth(),
                    Gdx.graphics.getHeight());
            batch.getProjectionMatrix().set(blurOldProject);
            batch.setTransformMatrix(blurOldTransform);
            batch.setShader(null);
            // The result is drawn with the group's freshly computed transform, the same space its
            // children normally use, and the batch transform is reset afterwards.
            applyTransform(batch, computeTransform());
            batch.setColor(1, 1, 1, blurProgress);
            batch.draw(blurFboA.getColorBufferTexture(), 0, this.getHeight(), this.getWidth(), -this.getHeight());
            resetTransform(batch);
            batch.setShader(null);

            batch.flush();
        }
    }

    /**
     * Reflected handle to scene2d Group's private worldTransform, looked up once for all
     * instances.
     */
    static Field worldTransformField;

    static {
        // 通过反射读取 Group 的私有字段 worldTransform
        try {
            worldTransformField = Group.class.getDeclaredField("worldTransform");
            worldTransformField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

}
