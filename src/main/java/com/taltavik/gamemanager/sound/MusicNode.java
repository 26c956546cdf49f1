/*
 * Builds a box trigger from a map entry and starts a music track when an object of type id 100
 * touches it. The constructor reads the track name and sizes the box from the entry's bounds.
 * onCollision calls play, which a checkpoint can also call directly.
 */
package com.taltavik.gamemanager.sound;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.MusicManager;

/**
 * A point in the level that changes the music: play() starts the track named by its "music"
 * attribute when the player passes it (its box the map's "bounds"). A checkpoint replays the node
 * it passed last.
 */
public class MusicNode extends GameObject {
    public String music;

    public MusicNode(EntityMapInfo entityMapInfo) {
        super(601, entityMapInfo);
        // A missing "music" attribute leaves the field null, and play then does nothing.
        music = entityMapInfo.attributes.getOrDefault("music", null);
        // Width is bounds[2] minus bounds[0] and height is bounds[3] minus bounds[1], cut to int:
        // bounds {100, 0, 300, 50.7} give a 200 by 50 box.
        collision = new CollisionAABB(this, (int) (entityMapInfo.bounds[2] - entityMapInfo.bounds[0]), (int) (entityMapInfo.bounds[3] - entityMapInfo.bounds[1]));
        collision.setCollisionLayer("layerPowerUp");
    }

    @Override
    public boolean onCollision(GameObject other) {
        if (other.typeId == 100) {
            play();
        }
        // Always false, whatever type touched the box.
        return false;
    }

    public void play() {
        if (music != null) {
            MusicManager.play(music);
        }
    }
}
