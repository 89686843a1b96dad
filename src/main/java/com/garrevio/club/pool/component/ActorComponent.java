/*
 * Ashley component that ties a scene2d Actor to an entity, plus a Runnable field that stays null
 * until assigned.
 */
package com.garrevio.club.pool.component;

import com.badlogic.ashley.core.Component;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorComponent implements Component {
    public Actor actor;
    public Runnable removeAction;

    public ActorComponent(Actor actor) {
        this.actor = actor;
    }
}
