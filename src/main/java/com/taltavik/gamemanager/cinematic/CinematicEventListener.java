/*
 * Implemented by the entities a Cinematic drives; CinematicTimeLine passes onCinematicEvent the
 * event text split on commas, with the first part also given as action.
 */
package com.taltavik.gamemanager.cinematic;

/**
 * What a cinematic drives: it is started, stopped and reset with the cinematic, and hears the
 * actions of its event keys ("hide", "setParent,name" ...: the action and its comma-separated parts).
 */
public interface CinematicEventListener {
    void startCinematic(Cinematic cinematic);

    void stopCinematic(Cinematic cinematic);

    void resetCinematic(Cinematic cinematic);

    void onCinematicEvent(String action, String[] separated);
}
