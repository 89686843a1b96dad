/*
 * Holds one public static, reassignable integer, menuLayout, for other code to read.
 */
package com.garrevio.club.pool;

public final class MenuIds {
    public static int menuLayout=2131427330;
}
