package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garrevio.club.pool.PoolGame;

import platform.PlatformServices;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Device stand-in: the phone under Robolectric. It launches an activity as Android does, plays the GL thread
 * (surface created, surface changed, a frame every 16 ms of the shadow clock), and turns steps into touches.
 */
public class Device {
    public static final int WIDTH = 720, HEIGHT = 1280;
    static final GL10 GL = (GL10) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString")
                    ? ((Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "") : null);

    static final Field LAST_FRAME, PAUSE;

    static {
        try {
            LAST_FRAME = AndroidGraphics.class.getDeclaredField("lastFrameTime");
            LAST_FRAME.setAccessible(true);
            PAUSE = AndroidGraphics.class.getDeclaredField("pause");
            PAUSE.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public final ActivityController<? extends Activity> controller;
    public final AndroidApplication app;

    public Device(Class<? extends AndroidApplication> activity) {
        this(activity, WIDTH, HEIGHT);
    }

    /** A phone of another size in pixels (a 720x1280 phone by default). */
    public Device(Class<? extends AndroidApplication> activity, int width, int height) {
        RuntimeEnvironment.setQualifiers("w" + width / 2 + "dp-h" + height / 2 + "dp-port-xhdpi");
        // The phone's media player: every music file plays 30 s, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
        controller = Robolectric.buildActivity(activity).setup();
        app = (AndroidApplication) controller.get();
        AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
        graphics.onSurfaceCreated(GL, null);
        graphics.onSurfaceChanged(GL, width, height);
    }

    /** Saved data as the game keeps it (libGDX Preferences are SharedPreferences of that name). */
    public static void saved(String prefs, String key, int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /** A saved switch (libGDX putBoolean). */
    public static void saved(String prefs, String key, boolean value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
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

    public void waitSeconds(float seconds) {
        for (int i = 0; i < Math.round(seconds * 60); i++) frame();
    }

    /** The same frames paced to the clock, 60 a second, so that the seconds pass in real time (as a download needs). */
    public void waitRealSeconds(float seconds) {
        long start = System.nanoTime();
        for (int i = 0; i < Math.round(seconds * 60); i++) {
            frame();
            long ahead = start + (i + 1) * 1_000_000_000L / 60 - System.nanoTime();
            try {
                if (ahead > 0) Thread.sleep(ahead / 1_000_000, (int) (ahead % 1_000_000));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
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

    /** Home: the activity pauses and stops. libGDX waits for the GL thread to take the pause, so a frame is played
     * on another thread while it waits, as the GL thread would. */
    public void background() {
        AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
        AtomicBoolean paused = new AtomicBoolean();
        Thread glThread = new Thread(() -> {
            try {
                while (!paused.get()) {
                    if (PAUSE.getBoolean(graphics)) graphics.onDrawFrame(GL);
                    Thread.sleep(5);
                }
            } catch (InterruptedException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        glThread.start();
        controller.pause();
        paused.set(true);
        controller.stop();
        try {
            glThread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void foreground() {
        controller.restart().resume();
        frame();
    }

    /** Fires the scheduled alarm whose intent carries this id (the earliest one for -1) to its receiver. */
    public void alarm(int id) {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm chosen = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            int alarmId = shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1);
            if ((id < 0 || alarmId == id) && (chosen == null || alarm.getTriggerAtMs() < chosen.getTriggerAtMs())) chosen = alarm;
        }
        if (chosen == null) throw new IllegalArgumentException("no alarm " + id);
        Intent intent = shadowOf(chosen.operation).getSavedIntent();
        manager.cancel(chosen.operation);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's network: none (offline), or a connected Wi-Fi network (online). */
    public void network(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The stage that takes input now (every screen of the game hands one Stage to Gdx.input). */
    public Stage stage() {
        return (Stage) Gdx.input.getInputProcessor();
    }

    /** The first visible, on-screen actor of that name on the input stage, or null. */
    public Actor find(String name) {
        return find(stage().getRoot(), name);
    }

    private static Actor find(Group group, String name) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) continue;
            if (name.equals(actor.getName()) && onScreen(actor)) return actor;
            if (actor instanceof Group) {
                Actor found = find((Group) actor, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the middle of the named actor, as a finger on the screen would. */
    public void tap(String name) {
        Actor actor = find(name);
        if (actor == null) throw new IllegalArgumentException("no visible actor named " + name);
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        stage().stageToScreenCoordinates(point);
        tap(point.x, point.y);
    }

    /** A drag from the middle of the named actor, by DX, DY screen pixels (y down, as Android gives them). */
    public void drag(String name, float dx, float dy) {
        Actor actor = find(name);
        if (actor == null) throw new IllegalArgumentException("no visible actor named " + name);
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        stage().stageToScreenCoordinates(point);
        drag(point.x, point.y, point.x + dx, point.y + dy);
    }

    /** Rewarded videos are ready and watched to their reward (the offline ads stand-in never fills): the reward runs
     * on the render thread, as the ad layer posts it. Everything else still goes to the game's ad layer. */
    public void fillVideos() {
        PlatformServices services = PoolGame.getInstance().screenManager;
        PlatformServices.Ads real = services.ads;
        services.ads = (PlatformServices.Ads) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[]{PlatformServices.Ads.class},
                (proxy, method, args) -> method.getName().equals("isVideoReady") ? Boolean.TRUE
                        : method.getName().equals("showVideo") ? post((Runnable) args[1]) : method.invoke(real, args));
    }

    private static Object post(Runnable reward) {
        Gdx.app.postRunnable(reward);
        return null;
    }

    public void back() {
        View view = ((AndroidGraphics) app.getGraphics()).getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    /** What a person would see: the screen, the layers on the input stage, the visible named actors and texts. */
    public String show() {
        StringBuilder out = new StringBuilder();
        Screen screen = ((Game) Gdx.app.getApplicationListener()).getScreen();
        out.append("screen: ").append(screen == null ? "none" : screen.getClass().getSimpleName()).append('\n');
        out.append("layers:");
        for (Actor layer : stage().getRoot().getChildren()) {
            if (layer.isVisible()) out.append(' ').append(layer.getClass().getSimpleName());
        }
        out.append('\n');
        list(stage().getRoot(), out, 1);
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return out.toString();
    }

    private static void list(Group group, StringBuilder out, int depth) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible() || actor.getColor().a == 0) continue;
            boolean named = actor.getName() != null && onScreen(actor);
            String text = actor instanceof Label && onScreen(actor) ? ((Label) actor).getText().toString() : null;
            if (named || (text != null && !text.isEmpty())) {
                out.append("  ".repeat(depth)).append(named ? actor.getName() : "-");
                if (text != null) out.append(" \"").append(text).append('"');
                out.append('\n');
            }
            if (actor instanceof Group) list((Group) actor, out, named ? depth + 1 : depth);
        }
    }

    /** False for an actor with a size that lies wholly outside the stage's view (scrolled away). */
    private static boolean onScreen(Actor actor) {
        if (actor.getWidth() <= 0 || actor.getHeight() <= 0 || actor.getStage() == null) return true;
        Vector2 a = actor.localToStageCoordinates(new Vector2(0, 0));
        Vector2 b = actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight()));
        Stage stage = actor.getStage();
        return Math.max(a.x, b.x) > 0 && Math.min(a.x, b.x) < stage.getWidth()
                && Math.max(a.y, b.y) > 0 && Math.min(a.y, b.y) < stage.getHeight();
    }
}
