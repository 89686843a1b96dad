package com.garrevio.club.pool.component;

import M.HoleRef;

/**
 * Holds no data, so an instance is useful only for its type.
 */
public class WhiteComponent implements HoleRef {
    public WhiteComponent() {
    }
}
