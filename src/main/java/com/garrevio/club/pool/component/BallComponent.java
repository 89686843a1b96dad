/*
 * Ashley component that links an entity to the BallActor passed to its constructor.
 */
package com.garrevio.club.pool.component;

import com.badlogic.ashley.core.Component;

import actors.BallActor;

public class BallComponent implements Component {
    public BallActor actor;
    public BallComponent(BallActor actor) {
        this.actor = actor;
    }
}
