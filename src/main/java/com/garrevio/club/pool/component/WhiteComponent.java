/*
 * Ashley component with no data, so its presence on an entity is all it records.
 */
package com.garrevio.club.pool.component;

import com.badlogic.ashley.core.Component;

public class WhiteComponent implements Component {
    public WhiteComponent() {
    }
}
