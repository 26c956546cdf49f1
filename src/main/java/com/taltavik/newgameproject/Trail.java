/*
 * Keeps a ribbon's point history and draws it. spawn builds a Trail from TrailJsonData, caches its
 * image by path and adds it to the map. Each updatePhysics moves the head to the source bone or
 * the owner, appends the head and drops the oldest point once the list is past the data's length.
 * stopTrail only stops the appending, so the same update then drains one point per call and marks
 * the trail removed when none are left. drawEntity turns consecutive points into stretched, tinted
 * copies of the image; trailDataMap is filled once and read by VFXData.createTrail.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;

/**
 * A ribbon behind a bone (or behind its parent when it has no bone): the head's recent positions,
 * joined by the trail's image, thinning and fading towards the tail. After stopTrail it shrinks
 * from the tail and is removed.
 */
public class Trail extends GameObject {
    /** The trails of Configs/trails.json by the id of their name; null until loadTrailData. */
    public static DictionaryKeyValue<Integer, TrailJsonData> trailDataMap;
    /**
     * Shared by every trail and keyed by the image path in the data; setUp loads a path once and
     * later trails reuse the same Bitmap.
     */
    public static DictionaryKeyValue<String, Bitmap> images = new DictionaryKeyValue<>();

    public TrailJsonData data;
    public Bitmap image;
    public Bone source;
    public Entity owner;
    /**
     * World positions, oldest first; the head is the last entry.
     */
    public ArrayList<Point> points = new ArrayList<>();
    public boolean stopped;

    public Trail() {
        super(360);
    }

    /**
     * Reads Configs/trails.json once ({"name": {"image": path, "width", "length", "alpha"}, ...});
     * without the file the map stays empty.
     */
    public static void loadTrailData() {
        // Every later call returns here, even after an absent file, because the map is created
        // before the file check.
        if (trailDataMap != null) {
            return;
        }
        trailDataMap = new DictionaryKeyValue<>();
        FileHandle file = Gdx.files.internal("Configs/trails.json");
        if (!file.exists()) {
            return;
        }
        JsonValue root = new JsonReader().parse(file);
        for (JsonValue trail = root.child; trail != null; trail = trail.next) {
            // Each key is stringToId of the entry's name, the same id VFXData.parse derives from
            // the text after the last '/' of a trailSprite value.
            trailDataMap.put(PlatformService.stringToId(trail.name), new TrailJsonData(trail));
        }
    }

    public static Trail spawn(TrailJsonData data, float x, float y, boolean isGUI, Bone source, Entity parent) {
        Trail trail = new Trail();
        trail.setUp(data, x, y, isGUI, source, parent);
        PolygonMap.getInstance().addEntity(trail);
        return trail;
    }

    public final void setUp(TrailJsonData data, float x, float y, boolean isGUI, Bone source, Entity parent) {
        this.data = data;
        image = images.get(data.image);
        if (image == null) {
            image = new Bitmap(data.image);
            images.put(data.image, image);
        }
        this.source = source;
        owner = parent;
        isGUIEntity = isGUI;
        position.x = x;
        position.y = y;
        // One below the parent, so the ribbon draws behind the entity it trails; without a parent
        // the z order is 0.
        zOrder = parent != null ? parent.zOrder - 1 : 0;
        stopped = false;
        // Clearing stopped and the removed flag lets a Trail be set up again; its points are
        // emptied by release, not here.
        setRemoved(false);
    }

    public void stopTrail() {
        stopped = true;
    }

    @Override
    public void updatePhysics() {
        // The bone takes precedence over the owner; with neither, the head stays where setUp put
        // it.
        if (source != null) {
            position.x = source.getWorldX();
            position.y = source.getWorldY();
        } else if (owner != null) {
            position.x = owner.position.x;
            position.y = owner.position.y;
        }
        if (!stopped) {
            points.add(new Point(position.x, position.y));
        }
        // While the trail runs, the list grows by one and loses one once it is past data.length,
        // so it holds length points: with 12, the 13th append makes 13 > 12 and the oldest goes.
        // Once stopped the limit is 0, so one point goes per update and 12 points are gone after
        // 12 updates.
        if (points.size() > (stopped ? 0 : data.length)) {
            points.remove(0);
        }
        // Removal waits for an empty list, so a trail stopped before it gathered any points is
        // removed on its next update.
        if (stopped && points.size() == 0) {
            setRemoved(true);
        }
    }

    @Override
    public void update() {
    }

    /**
     * Each pair of points gets the image stretched between them; at point i of n it is i / n as
     * wide and as opaque as at the head.
     */
    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
        int count = points.size();
        // Starts at 1 so each step draws the segment from the previous point to this one; with
        // fewer than two points nothing is drawn.
        for (int i = 1; i < count; i++) {
            Point from = points.get(i - 1);
            Point to = points.get(i);
            float dx = to.x - from.x;
            float dy = to.y - from.y;
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            // Two equal points give no direction, so that segment is skipped; this also keeps a
            // zero length out of the x scale.
            if (length == 0) {
                continue;
            }
            // The share of the head's width and alpha: with 12 points and alpha 255, segment 1
            // gets 1/12 (alpha 21) and segment 11, the newest, gets 11/12 (alpha 233).
            float share = (float) i / count;
            // dy is negated before atan2, so a step of (10, 10) gives -45 degrees.
            float angle = (float) Math.toDegrees(Math.atan2(-dy, dx));
            // Divided by the image height, so the drawn band is data.width times the trail's scale
            // times share high.
            float scaleY = data.width * getScale() * share / image.getHeight();
            // The y offset of half the image height and the pivot at (0, half height) put the
            // middle of the image's left edge on the older point; the x scale stretches the image
            // to the segment's length.
            Bitmap.drawBitmapTinted(g, image, from.x - cameraPos.x, from.y - cameraPos.y - image.getHeight() / 2f, 0, image.getHeight() / 2f, angle,
                    length / image.getWidth(), scaleY, 255, 255, 255, (int) (data.alpha * share));
        }
    }

    @Override
    public void release() {
        // Drops the points and the references, so a released trail holds no bone or entity.
        points.clear();
        source = null;
        owner = null;
        super.release();
    }

    @Override
    public void handleEvent(int eventId, float time, String eventName) {
    }

    @Override
    public void onEventId(int eventId) {
    }

    @Override
    public void resetSpecific() {
    }
}
