package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Device stand-in: the phone under Robolectric. It launches an activity as Android does, plays the GL thread
 * (surface created, surface changed, a frame every 16 ms of the shadow clock), and turns steps into touches.
 */
public class Device {
    public static final int WIDTH = 720, HEIGHT = 1280;
    static final GL10 GL = (GL10) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString")
                    ? ((Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "") : null);

    static final Field LAST_FRAME;

    static {
        try {
            LAST_FRAME = AndroidGraphics.class.getDeclaredField("lastFrameTime");
            LAST_FRAME.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public final ActivityController<? extends Activity> controller;
    public final AndroidApplication app;

    public Device(Class<? extends AndroidApplication> activity) {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xhdpi");
        controller = Robolectric.buildActivity(activity).setup();
        app = (AndroidApplication) controller.get();
        AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
        graphics.onSurfaceCreated(GL, null);
        graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
    }

    /** One frame: 16 ms pass, then the GL thread draws (posted runnables, input, render). */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
        try {
            LAST_FRAME.setLong(graphics, System.nanoTime() - 16_000_000L);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        graphics.onDrawFrame(GL);
    }

    public void wait(float seconds) {
        for (int i = 0; i < Math.round(seconds * 60); i++) frame();
    }

    /** A finger down and up at screen pixels (origin top left, as Android gives them). */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frame();
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            frame();
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frame();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        View view = ((AndroidGraphics) app.getGraphics()).getView();
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public int width() {
        return Gdx.graphics.getWidth();
    }
}
