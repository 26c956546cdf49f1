/*
 * Its values are the targets of binding tables and the actions in MappingListener reports.
 */
package com.taltavik.platform.inputmapping;

/**
 * The game actions a keyboard key or a controller button can be bound to.
 */
public enum AG2Action {
    DOWN,
    UP,
    LEFT,
    RIGHT,
    SHOOT,
    JUMP,
    THROW,
    STOP_PLAYER,
    CHARGE_GUN,
    CYCLE_GUNS,
    PAUSE
}
