/*
 * Provides a static prepare method whose body does nothing.
 */
package com.garrevio.club.pool;

public final class SetupHolderG {
    public static void prepare() {
    }
}
