/*
 * Groups integer ids: a few fixed numbers, an empty table of view settings, and nested classes of
 * animation ids, one class per animated object. Each animation id is what
 * PlatformService.getAnimationId returns for a name. The JVM sets up a nested class on its first
 * use, so PlatformService only has to be ready before the first read of each class, not when
 * Constants loads. The same name in two classes gives the same id, which lets code match an
 * animation by id whatever class it took it from.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Ids shared by the game. The animation ids are the hashes of the animation names in the
 * skeletons (PlatformService.getAnimationId), so they are made after PlatformService.init.
 */
public class Constants {
    /** The quit question ViewGameplay asks through PlatformService.showDialogBox. */
    public static final int QUIT_DIALOG_ID = 2009;
    /** The big size of CamShakeSpine (1 small, 2 medium, 3 big). */
    public static final int BIG_SHAKE = 3;
    /** The start settings of a GUI view by view id, for the view's sub screen; none are set. */
    public static final DictionaryKeyValue<Integer, JsonValue> GUI_VIEW_INITIAL_SETTINGS = new DictionaryKeyValue<>();

    /** HealthBar.barType: over the entity, the player's slot, the enemy's slot, shown on enable. */
    public static class SHOW_HP_BAR {
        /**
         * These four are compile-time constants, unlike the animation ids below, so they can serve
         * as switch case labels and need no PlatformService.
         */
        public static final int ENTITY = 0;
        public static final int PLAYER = 1;
        public static final int ENEMY = 2;
        public static final int ON_ENABLE = 3;
    }

    /**
     * Animation ids for the wave counter's two sequences, start and end, each with its own phase
     * names.
     */
    public static class HUD_WAVE_COUNT {
        /**
         * All twelve names in this class are different, and only the end sequence has Finish and
         * Out phases.
         */
        public static final int startIn = PlatformService.getAnimationId("startIn");
        public static final int startShow = PlatformService.getAnimationId("startShow");
        public static final int startHold = PlatformService.getAnimationId("startHold");
        public static final int startSettle = PlatformService.getAnimationId("startSettle");
        public static final int startLoop = PlatformService.getAnimationId("startLoop");
        public static final int endIn = PlatformService.getAnimationId("endIn");
        public static final int endShow = PlatformService.getAnimationId("endShow");
        public static final int endHold = PlatformService.getAnimationId("endHold");
        public static final int endSettle = PlatformService.getAnimationId("endSettle");
        public static final int endFinish = PlatformService.getAnimationId("endFinish");
        public static final int endLoop = PlatformService.getAnimationId("endLoop");
        public static final int endOut = PlatformService.getAnimationId("endOut");
    }

    /**
     * "idle" is also hashed for BOMB.IDLE and MACHINE_GUN.IDLE, so the three fields hold the same
     * value.
     */
    public static class gameOverAnimation {
        public static final int idle = PlatformService.getAnimationId("idle");
    }

    /**
     * The bomb's states, from idle through blink and trigger to explode, or defuse.
     */
    public static class BOMB {
        public static final int IDLE = PlatformService.getAnimationId("idle");
        public static final int BLINK = PlatformService.getAnimationId("blink");
        public static final int TRIGGER = PlatformService.getAnimationId("trigger");
        public static final int EXPLODE = PlatformService.getAnimationId("explode");
        public static final int DEFUSE = PlatformService.getAnimationId("defuse");
    }

    public static class EXPLOSIVE_OBJECT {
        /**
         * Built from the same name as BOMB.EXPLODE, so the two ids are equal.
         */
        public static final int EXPLODE = PlatformService.getAnimationId("explode");
    }

    /**
     * FIRE and SHOOT come from different names, so they are separate ids for separate animations.
     */
    public static class MACHINE_GUN {
        public static final int IDLE = PlatformService.getAnimationId("idle");
        public static final int FIRE = PlatformService.getAnimationId("fire");
        public static final int SHOOT = PlatformService.getAnimationId("shoot");
    }

    public static class HELICOPTER {
        /**
         * FLY and RECOVER are unique to the helicopter. DIE, HURT, ENTER, EXIT and READY share
         * their names, and so their ids, with SUBMARINE_2.
         */
        public static final int FLY = PlatformService.getAnimationId("fly");
        public static final int RECOVER = PlatformService.getAnimationId("recover");
        public static final int DIE = PlatformService.getAnimationId("die");
        public static final int HURT = PlatformService.getAnimationId("hurt");
        public static final int ENTER = PlatformService.getAnimationId("enter");
        public static final int EXIT = PlatformService.getAnimationId("exit");
        public static final int READY = PlatformService.getAnimationId("ready");
    }

    /**
     * Uses the plain names, so DIE and HURT equal the helicopter's and SMALL_TANK's ids.
     */
    public static class SUBMARINE_2 {
        public static final int SWIM = PlatformService.getAnimationId("swim");
        public static final int DIE = PlatformService.getAnimationId("die");
        public static final int HURT = PlatformService.getAnimationId("hurt");
        public static final int ENTER = PlatformService.getAnimationId("enter");
        public static final int READY = PlatformService.getAnimationId("ready");
        public static final int EXIT = PlatformService.getAnimationId("exit");
        public static final int TURN = PlatformService.getAnimationId("turn");
        public static final int DIVE = PlatformService.getAnimationId("dive");
    }

    public static class SUBMARINE_3 {
        /**
         * Every name here ends in _3, which keeps these ids apart from SUBMARINE_2's, though the
         * fields have the same names.
         */
        public static final int SWIM = PlatformService.getAnimationId("swim_3");
        public static final int DIE = PlatformService.getAnimationId("die_3");
        public static final int HURT = PlatformService.getAnimationId("hurt_3");
        public static final int ENTER = PlatformService.getAnimationId("enter_3");
        public static final int READY = PlatformService.getAnimationId("ready_3");
        public static final int EXIT = PlatformService.getAnimationId("exit_3");
        public static final int TURN = PlatformService.getAnimationId("turn_3");
        public static final int DIVE = PlatformService.getAnimationId("dive_3");
    }

    /**
     * Three sets of the same moves: plain names, names with missile_ and names with bouncy_. Only
     * the plain set has DIE.
     */
    public static class SMALL_TANK {
        public static final int STAND = PlatformService.getAnimationId("stand");
        public static final int MOVE_FORWARD = PlatformService.getAnimationId("move_forward");
        public static final int MOVE_BACKWARD = PlatformService.getAnimationId("move_backward");
        public static final int SHOOT = PlatformService.getAnimationId("shoot");
        public static final int DIE = PlatformService.getAnimationId("die");
        public static final int HURT = PlatformService.getAnimationId("hurt");
        public static final int PLAYER_ENTER = PlatformService.getAnimationId("player_enter");
        public static final int PLAYER_EXIT = PlatformService.getAnimationId("player_exit");
        public static final int READY_FOR_ENTER = PlatformService.getAnimationId("ready_for_enter");
        public static final int TURN = PlatformService.getAnimationId("turn");
        /**
         * The missile_ prefix gives each of these its own id, apart from the plain move of the
         * same field name.
         */
        public static final int MISSILE_STAND = PlatformService.getAnimationId("missile_stand");
        public static final int MISSILE_MOVE_FORWARD = PlatformService.getAnimationId("missile_move_forward");
        public static final int MISSILE_MOVE_BACKWARD = PlatformService.getAnimationId("missile_move_backward");
        public static final int MISSILE_SHOOT = PlatformService.getAnimationId("missile_shoot");
        public static final int MISSILE_HURT = PlatformService.getAnimationId("missile_hurt");
        public static final int MISSILE_PLAYER_ENTER = PlatformService.getAnimationId("missile_player_enter");
        public static final int MISSILE_PLAYER_EXIT = PlatformService.getAnimationId("missile_player_exit");
        public static final int MISSILE_READY_FOR_ENTER = PlatformService.getAnimationId("missile_ready_for_enter");
        public static final int MISSILE_TURN = PlatformService.getAnimationId("missile_turn");
        /**
         * The bouncy_ set mirrors the missile_ set field for field, again without a die animation.
         */
        public static final int BOUNCY_STAND = PlatformService.getAnimationId("bouncy_stand");
        public static final int BOUNCY_MOVE_FORWARD = PlatformService.getAnimationId("bouncy_move_forward");
        public static final int BOUNCY_MOVE_BACKWARD = PlatformService.getAnimationId("bouncy_move_backward");
        public static final int BOUNCY_SHOOT = PlatformService.getAnimationId("bouncy_shoot");
        public static final int BOUNCY_HURT = PlatformService.getAnimationId("bouncy_hurt");
        public static final int BOUNCY_PLAYER_ENTER = PlatformService.getAnimationId("bouncy_player_enter");
        public static final int BOUNCY_PLAYER_EXIT = PlatformService.getAnimationId("bouncy_player_exit");
        public static final int BOUNCY_READY_FOR_ENTER = PlatformService.getAnimationId("bouncy_ready_for_enter");
        public static final int BOUNCY_TURN = PlatformService.getAnimationId("bouncy_turn");
    }

    /**
     * All ten names match SMALL_TANK's plain set, so each field here equals the SMALL_TANK field
     * of the same name.
     */
    public static class MOTHER_BOT {
        public static final int STAND = PlatformService.getAnimationId("stand");
        public static final int MOVE_FORWARD = PlatformService.getAnimationId("move_forward");
        public static final int MOVE_BACKWARD = PlatformService.getAnimationId("move_backward");
        public static final int SHOOT = PlatformService.getAnimationId("shoot");
        public static final int DIE = PlatformService.getAnimationId("die");
        public static final int HURT = PlatformService.getAnimationId("hurt");
        public static final int PLAYER_ENTER = PlatformService.getAnimationId("player_enter");
        public static final int PLAYER_EXIT = PlatformService.getAnimationId("player_exit");
        public static final int READY_FOR_ENTER = PlatformService.getAnimationId("ready_for_enter");
        public static final int TURN = PlatformService.getAnimationId("turn");
    }
}
