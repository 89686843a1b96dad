package lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.garrevio.club.pool.listeners.ActivityLifecycleCallbacks;

/**
 * The lifecycle hook of the attribution service (DoodleGame.AF_DEV_KEY). No such service is
 * linked into this build, so the events are taken and nothing is reported.
 */
public class AppLifecycleTracker implements ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
