/*
 * Holds one public static, reassignable integer, mainLayout, for other code to read.
 */
package com.garrevio.club.pool;

public final class LayoutIds {
    public static int mainLayout=2131361795;
}
