package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Device stand-in (test class path): replaces Android's EGLContext, whose EGLImpl needs native code that the host
 * lacks. getEGL answers with an EGL11 that offers one config and otherwise gives back defaults.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL11.class}, (proxy, method, args) -> {
                if (method.getName().equals("eglChooseConfig")) {
                    EGLConfig[] configs = (EGLConfig[]) args[2];
                    if (configs != null && configs.length > 0) configs[0] = new EGLConfig() { };
                    ((int[]) args[4])[0] = 1;
                    return true;
                }
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return true;
                if (type == int.class) return 0;
                return null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
