package com.garrevio.club.pool;

/**
 * Debug switches. All are off in a shipped build.
 */
public class DebugFlags {
    public static boolean enabled = false;
    public static boolean debugButtons = false;
    public static boolean forcePropPanel = false;
    public static boolean noBanner = false;
    public static boolean noAds = false;
    public static boolean jumpLevelEnabled = false;
    public static boolean unlockAll = false;
    public static boolean unlockAllSticks = false;
    /**
     * Level that LevelProgress jumps to once when jumpLevelEnabled is set.
     */
    public static int jumpLevel = 0;
}
