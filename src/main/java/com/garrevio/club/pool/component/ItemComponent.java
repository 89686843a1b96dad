/*
 * Ashley component pairing an integer type with a reference to another entity, both supplied at
 * construction.
 */
package com.garrevio.club.pool.component;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Component;

public class ItemComponent implements Component {
    public int type;
    public Entity hole;

    public ItemComponent(int type,Entity hole) {
        this.type = type;
        this.hole = hole;
    }
}
