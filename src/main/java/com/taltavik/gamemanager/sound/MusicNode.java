package com.taltavik.gamemanager.sound;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.MusicManager;

/**
 * A point in the level that changes the music: play() starts the track named by its "music"
 * attribute. A checkpoint replays the node it passed last.
 */
public class MusicNode extends GameObject {
    public String music;

    public MusicNode(EntityMapInfo entityMapInfo) {
        super(601, entityMapInfo);
        music = entityMapInfo.attributes.getOrDefault("music", null);
    }

    public void play() {
        if (music != null) {
            MusicManager.play(music);
        }
    }
}
