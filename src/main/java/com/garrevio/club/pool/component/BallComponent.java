package com.garrevio.club.pool.component;

import M.HoleRef;

import t0.BallActor;

/**
 * Wraps the BallActor given at construction and keeps no other state.
 */
public class BallComponent implements HoleRef {
    public BallActor actor;
    public BallComponent(BallActor actor) {
        this.actor = actor;
    }
}
