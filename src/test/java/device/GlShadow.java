package device;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Renderer stand-in: Robolectric's GLES20 draws nothing; this adds the IntBuffer forms that libGDX calls, so
 * shaders compile and link, and gives empty strings where GL would describe itself.
 */
@Implements(GLES20.class)
public class GlShadow extends ShadowGLES20 {
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), 1);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_ACTIVE_UNIFORMS || pname == GLES20.GL_ACTIVE_ATTRIBUTES ? 0 : 1);
    }

    @Implementation
    protected static String glGetString(int name) {
        return "";
    }
}
