package actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * A ball on the table. The texture is the ball's surface unrolled around it (longitude across,
 * latitude down, the number in the middle); body draws it as a lit sphere turned by
 * transform.matrix, which BallViewSystem and BallPositionSystem set from the ball's quaternion
 * each frame. The actor is one ball across (2 x 47.15) and turns and scales about its centre.
 */
public class BallActor extends Group {
    static final float SIZE = 94.3f;

    // The vertex part is the one SpriteBatch uses. The fragment part takes the quad as the front
    // half of a unit sphere, turns each normal back by the ball's rotation to find the point of
    // the surface under it, and shades it with a soft light and a highlight at the upper left.
    static final String VERTEX = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "   v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "   v_color.a = v_color.a * (255.0/254.0);\n"
            + "   v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "   gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "}\n";
    static final String FRAGMENT = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "uniform mat4 u_rotation;\n"
            + "void main() {\n"
            + "   vec2 p = vec2(v_texCoords.x * 2.0 - 1.0, 1.0 - v_texCoords.y * 2.0);\n"
            + "   float d = dot(p, p);\n"
            + "   if (d > 1.0) discard;\n"
            + "   vec3 n = vec3(p, sqrt(1.0 - d));\n"
            + "   vec3 s = (vec4(n, 0.0) * u_rotation).xyz;\n"
            + "   vec2 uv = vec2(atan(s.x, s.z) / 6.2831853 + 0.5, acos(clamp(s.y, -1.0, 1.0)) / 3.1415927);\n"
            + "   vec4 c = texture2D(u_texture, uv);\n"
            + "   float light = 0.6 + 0.4 * n.z;\n"
            + "   float spot = pow(max(dot(n, vec3(-0.36, 0.36, 0.86)), 0.0), 40.0) * 0.5;\n"
            + "   float edge = smoothstep(1.0, 0.96, d);\n"
            + "   gl_FragColor = v_color * vec4(c.rgb * light + spot, c.a * edge);\n"
            + "}\n";

    static ShaderProgram shader;

    static ShaderProgram shader() {
        if (shader == null) {
            shader = new ShaderProgram(VERTEX, FRAGMENT);
            if (!shader.isCompiled())
                throw new GdxRuntimeException("Error compiling ball shader: " + shader.getLog());
        }
        return shader;
    }

    /**
     * Holds the ball's rotation; the systems write it with matrix.set(x, y, z, w).
     */
    public static class Transform {
        public final Matrix4 matrix = new Matrix4();
    }

    public Texture texture;
    public final Transform transform = new Transform();
    // the drawn ball; it fills the actor unless sized otherwise
    public final Actor body;

    public BallActor(Texture texture) {
        this.texture = texture;
        setSize(SIZE, SIZE);
        setOrigin(Align.center);
        body = new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setShader(shader());
                shader.setUniformMatrix("u_rotation", transform.matrix);
                Color color = getColor();
                batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
                batch.draw(BallActor.this.texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                        getScaleX(), getScaleY(), getRotation(), 0, 0,
                        BallActor.this.texture.getWidth(), BallActor.this.texture.getHeight(), false, false);
                // the default shader again; switching flushes this ball with its own rotation
                batch.setShader(null);
            }
        };
        body.setSize(SIZE, SIZE);
        body.setOrigin(Align.center);
        body.setTouchable(Touchable.disabled);
        addActor(body);
    }
}
