/*
 * Bundles a music node name and an array of switch names. The getters return the same references,
 * so a caller that changes the array changes this object too.
 */
package com.taltavik.newgameproject;

/**
 * What a checkpoint restores when the level restarts from it: the music node to play and the
 * switches to turn on again (ViewGameplay.applyCheckpoint).
 */
public class CheckpointInfo {
    public String musicNodeName;
    public String[] switchNames;

    public CheckpointInfo(String musicNodeName, String[] switchNames) {
        this.musicNodeName = musicNodeName;
        this.switchNames = switchNames;
    }

    public String getMusicNodeName() {
        return musicNodeName;
    }

    public String[] getSwitchNames() {
        return switchNames;
    }
}
