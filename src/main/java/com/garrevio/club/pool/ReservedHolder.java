/*
 * Declares an empty final class with no members or behavior.
 */
package com.garrevio.club.pool;

public final class ReservedHolder {
}
