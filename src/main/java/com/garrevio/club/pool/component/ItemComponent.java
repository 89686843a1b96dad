package com.garrevio.club.pool.component;

import M.Entity;
import M.HoleRef;

/**
 * type and hole are stored exactly as passed, with no checks, so hole may be null.
 */
public class ItemComponent implements HoleRef {
    public int type;
    public Entity hole;

    public ItemComponent(int type,Entity hole) {
        this.type = type;
        this.hole = hole;
    }
}
