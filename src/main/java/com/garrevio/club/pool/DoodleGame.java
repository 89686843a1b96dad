/*
 * Android entry activity that configures and launches the libGDX pool game, records the install
 * day and forwards its lifecycle events to a local list of callbacks. onCreate builds the graphics
 * configuration, starts the game, fills the callback list and registers an app-wide pause
 * listener. That listener's result decides, in onResume, whether the game's debugFlag is raised.
 * Pausing and window focus changes clear and reschedule the notification alarms through
 * MyReceiver. On API 35 and above the top system inset is pushed into ScreenConfig as insets
 * arrive, and onDestroy ends the whole process.
 */
package com.garrevio.club.pool;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import lifecycle.AppLifecycleTracker;

import platform.GameApplicationListener;

import app.config.ScreenConfig;

import app.game2.AbConfig;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.garrevio.club.pool.listeners.APActivityLifecycleCallbacks;
import com.garrevio.club.pool.listeners.ActivityLifecycleCallbacks;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DoodleGame extends AndroidApplication {


    public static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Install day at the time of day onCreate ran, in epoch milliseconds; stays 0 if the package
     * lookup throws.
     */
    public static long firstInstallTime;

    /**
     * Local list, separate from the Application's registry; created in onCreate, and every
     * lifecycle override checks it for null before forwarding.
     */
    ArrayList<ActivityLifecycleCallbacks> callbacks;

    /**
     * Private overload: adds only to the local list, unlike the Application registration further
     * down.
     */
    private void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    @Override
    public void onCreate(Bundle icicle) {
        //统计激活时间
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // A round trip through a y-M-d string keeps only the calendar day of the install time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d", Locale.US);
            String date = simpleDateFormat.format(new Date(packageInfo.firstInstallTime));
            String[] dateArray = date.split("-");
            Calendar cal = Calendar.getInstance();
            // Month minus one because Calendar months start at 0 while the pattern's M starts at
            // 1; set(year, month, day) keeps the hour through millisecond from getInstance(), so
            // the result carries the current clock time, not midnight.
            cal.set(Integer.valueOf(dateArray[0]), Integer.valueOf(dateArray[1]) - 1, Integer.valueOf(dateArray[2]));
            firstInstallTime = cal.getTimeInMillis();
            System.out.println("firstInstallTime-----------" + packageInfo.firstInstallTime);
            System.out.println("firstInstallTime-----------" + firstInstallTime);
        } catch (Exception e) {
            e.printStackTrace();
        }


        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.r = 8;
        cfg.g = 8;
        cfg.b = 8;
        cfg.a = 8;
        // Two multisample samples, set to zero for one device model matched by name.
        cfg.numSamples = 2;
        ScreenConfig.deviceModel = Build.MODEL;
        if (android.os.Build.MODEL.equalsIgnoreCase("MediaPad 10 FHD")) {
            cfg.numSamples = 0;
        }
        cfg.useImmersiveMode = true;
        cfg.maxSimultaneousSounds = 256;
        // The game starts before the callback list exists and before super.onCreate; PoolGame
        // reaches the activity through GameApplicationListener.
        initialize(new PoolGame(new GameApplicationListener(this)), cfg);

        AbConfig.init();
        // Must follow AbConfig.init() because it reads AbConfig.instance; firstPlay is copied into
        // isLandscape.
        ScreenConfig.isLandscape = AbConfig.instance.firstPlay;

        callbacks = new ArrayList<ActivityLifecycleCallbacks>();
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        // Callbacks get onActivityCreated only after the superclass has finished creating.
        super.onCreate(icicle);
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callbackItem : callbacks) {
                callbackItem.onActivityCreated(this, icicle);
            }
        }


        // Registered on the Application, so it sees pauses of every activity in the app;
        // resumeShowAd becomes true only when the paused one is a MainActivity.
        getApplication().registerActivityLifecycleCallbacks(new APActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                if (activity instanceof MainActivity) {
                    resumeShowAd = true;

                } else {
                    resumeShowAd = false;
                }
            }
        });
        requestTopSafe();
    }

    private void requestTopSafe() {
        // Runs only on API 35 and above; below that, ScreenConfig.scale is not set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    // The top inset in pixels is stored as ScreenConfig.scale each time insets are
                    // dispatched; the insets are returned unchanged so the default handling still
                    // applies.
                    int top = windowInsets.getSystemWindowInsetTop();
                    //返回状态栏的高度
                    ScreenConfig.scale = top;
                    return windowInsets;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Clears posted notifications and pending alarms, then schedules the full set again
            // from now; failures are ignored so the callbacks below still run.
            MyReceiver.cancelAll(this);
            MyReceiver.add(this);
        } catch (Throwable th) {
        }
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callbackItem : callbacks) {
                callbackItem.onActivityPaused(this);
            }
        }
    }


    /**
     * Starts true, so the first resume after launch qualifies; after that it is set by the
     * application pause listener.
     */
    private boolean resumeShowAd = true;


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Focus returns to the libGDX view before the key event is dispatched.
        graphics.getView().requestFocus();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callbackItem : callbacks) {
                callbackItem.onActivityDestroyed(this);
            }
        }
        // Ends the process after the callbacks run, so static state starts fresh on the next
        // launch.
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callbackItem : callbacks) {
                callbackItem.onActivityResumed(this);
            }
        }
        if (resumeShowAd) {
            // Raises debugFlag only when the game, its screen manager and a current screen all
            // exist, so a resume during startup changes nothing.
            if (PoolGame.getInstance() != null && PoolGame.getInstance().screenManager != null && PoolGame.getInstance().screenManager.currentScreen != null) {
                PoolGame.getInstance().debugFlag = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callbackItem : callbacks) {
                callbackItem.onActivitySaveInstanceState(this, outState);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callbackItem : callbacks) {
                callbackItem.onActivityStarted(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callbackItem : callbacks) {
                callbackItem.onActivityStopped(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 321 is handled; when granted, the app's external files directory
        // becomes the cache location.
        if (requestCode == 321) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Unable to grant perssion.", Toast.LENGTH_SHORT).show();
            } else {
                File filesDir = getExternalFilesDir(null);
                ScreenConfig.cacheFile = filesDir;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On API 26 and above, every gain or loss of focus reschedules the alarms before the
        // superclass handles the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyReceiver.cancelAll(this);
            MyReceiver.add(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
