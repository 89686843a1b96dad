package com.garrevio.club.pool.listeners;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lifecycle events that DoodleGame forwards itself to its own list of callbacks (the same events
 * as Application.ActivityLifecycleCallbacks, for this activity only).
 */
public interface ActivityLifecycleCallbacks {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);
}
