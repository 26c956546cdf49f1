/*
 * Reads one named entry of trails.json into plain fields that Trail reads on every update and
 * draw.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;

/**
 * One trail of Configs/trails.json: the image stretched along it, its width, how many points it
 * keeps, and the alpha at its head (fading to 0 at its tail).
 */
public class TrailJsonData {
    public String name;
    public String image;
    public float width;
    public int length;
    public int alpha;

    public TrailJsonData(JsonValue json) {
        name = json.name;
        image = json.getString("image");
        // Width 20, length 12 and alpha 255 are used when those keys are absent; image has no
        // default, so an entry without it throws from getString.
        width = json.getFloat("width", 20);
        length = json.getInt("length", 12);
        alpha = json.getInt("alpha", 255);
    }
}
