/*
 * Keeps the enemies' custom bullets and the per-animation mesh caches they draw from. add lists a
 * bullet, hands it to the map, and seeds the cache for an animation that has none. Once a frame,
 * update rebuilds the cache of each animation whose skeleton was updated, clears the frame's
 * bookkeeping and drops removed bullets. paint draws the trails of the enemies that asked for them
 * and forgets them. dispose flags every bullet removed and resets all lists through load.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * Keeps the enemies' custom bullets, which the map updates, draws and collides like its other
 * objects. Each frame only the first bullet of an animation updates its skeleton
 * (updatedAnimations); update() then caches its slot meshes by animation and slot index, and every
 * other bullet of that animation is drawn from them (CustomBullet.drawMesh). Bullets turned to the
 * player's side (convertedBullets) are still drawn from those meshes, so they stay on the list and
 * dispose() takes them out of the map with the rest.
 */
public class CustomBulletManager {
    /**
     * Created lazily by getInstance. dispose keeps the instance and only resets its contents.
     */
    public static CustomBulletManager instance;
    public static ArrayList<CustomBullet> convertedBullets = new ArrayList<>();
    /**
     * Two triangles covering the four corners of a region attachment.
     */
    public static final short[] QUAD_TRIANGLES = {0, 1, 2, 2, 3, 0};
    /** drawMesh copies a slot mesh into a buffer of this many floats. */
    public static final int MAX_MESH_FLOATS = 100;

    public ArrayList<CustomBullet> bullets;
    /**
     * Filled during a frame by addTrailOwner and emptied by paint once the trails are drawn.
     */
    public ArrayList<Entity> trailOwners;
    public ArrayList<LaserBeam> activeBeams;
    public DictionaryKeyValue<Integer, BulletTrailMetaData> trailMetaData;
    /**
     * Read and cleared by update; the skeleton of each entry's bullet supplies the meshes for its
     * animation id.
     */
    public DictionaryKeyValue<Integer, CustomBullet> updatedAnimations;
    /**
     * Keyed by animation id, then by slot index. A slot whose mesh exceeds MAX_MESH_FLOATS has no
     * vertices entry, though its triangles and texture are still recorded.
     */
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, float[]>> meshVertices;
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, short[]>> meshTriangles;
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Texture>> meshTextures;

    public static CustomBulletManager getInstance() {
        if (instance == null) {
            instance = new CustomBulletManager();
            // load runs only here, on first access, and again from dispose.
            instance.load();
        }
        return instance;
    }

    /** Starts empty: no bullets, trails or cached meshes. */
    public void load() {
        bullets = new ArrayList<>();
        trailOwners = new ArrayList<>();
        activeBeams = new ArrayList<>();
        trailMetaData = new DictionaryKeyValue<>();
        updatedAnimations = new DictionaryKeyValue<>();
        meshVertices = new DictionaryKeyValue<>();
        meshTriangles = new DictionaryKeyValue<>();
        meshTextures = new DictionaryKeyValue<>();
        convertedBullets.clear();
    }

    /**
     * A bullet added while the map updates is drawn before it has updated, so the first bullet of
     * an animation leaves its meshes, posed at the origin, for drawMesh.
     */
    public void add(CustomBullet bullet) {
        // A bullet is listed only once even if added again.
        if (!bullets.contains(bullet))
            bullets.add(bullet);
        PolygonMap.getInstance().addEntity(bullet);
        int animationId = bullet.animation.currentAnimation;
        // The cache is seeded only for an animation with none yet. Later bullets reuse it, and
        // update replaces it whenever a bullet of that animation has updated its skeleton.
        if (!bullet.skeletonRender && !meshVertices.containsKey(animationId)) {
            Skeleton skeleton = bullet.animation.spineSkeleton.skeleton;
            // Posing at the origin puts the vertices in the same space as the shared skeletons
            // that update caches, which Bullet.updateSprite never moves.
            skeleton.setPosition(0, 0);
            skeleton.updateWorldTransform();
            cacheMeshes(animationId, skeleton);
        }
    }

    public void addTrailOwner(Entity owner) {
        if (!trailOwners.contains(owner))
            trailOwners.add(owner);
    }

    /** Once a frame, after the map's update and before it is drawn. */
    public void update() {
        Iterator<Integer> it = updatedAnimations.keys();
        while (it.moveNext())
            cacheMeshes(it.current(), updatedAnimations.get(it.current()).animation.spineSkeleton.skeleton);
        // Cleared so that next frame the first bullet of each animation registers again.
        updatedAnimations.clear();
        // convertedBullets therefore holds only the conversions of a single frame.
        convertedBullets.clear();
        // The loop runs backwards, so removing an entry does not shift the ones still to be
        // visited.
        for (int i = bullets.size() - 1; i >= 0; i--) {
            if (bullets.get(i).isRemoved())
                bullets.remove(i);
        }
    }

    /** The trails of the enemies that asked for them this frame, over the bullets. */
    public void paint(PolygonSpriteBatch g, Point cameraPoint) {
        for (int i = 0; i < trailOwners.size(); i++)
            trailOwners.get(i).drawForeground(g, cameraPoint);
        trailOwners.clear();
    }

    /** Slot meshes in skeleton space: 5 floats a vertex (x, y, colour, u, v). */
    public void cacheMeshes(int animationId, Skeleton skeleton) {
        DictionaryKeyValue<Integer, float[]> vertices = new DictionaryKeyValue<>();
        DictionaryKeyValue<Integer, short[]> triangles = new DictionaryKeyValue<>();
        DictionaryKeyValue<Integer, Texture> textures = new DictionaryKeyValue<>();
        Array<Slot> slots = skeleton.getSlots();
        // The slot's index is the key in all three maps.
        for (int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            Attachment attachment = slot.getAttachment();
            float[] slotVertices = null;
            if (attachment instanceof RegionAttachment) {
                // The returned vertices are cloned below, so the cache keeps this pose when the
                // attachment is posed again.
                slotVertices = ((RegionAttachment) attachment).updateWorldVertices(slot, false);
                triangles.put(i, QUAD_TRIANGLES);
                textures.put(i, ((RegionAttachment) attachment).getRegion().getTexture());
            } else if (attachment instanceof MeshAttachment) {
                slotVertices = ((MeshAttachment) attachment).updateWorldVertices(slot, false);
                triangles.put(i, ((MeshAttachment) attachment).getTriangles());
                textures.put(i, ((MeshAttachment) attachment).getRegion().getTexture());
            }
            // At 5 floats a vertex, MAX_MESH_FLOATS allows 20 vertices; a region's 4 corners take
            // 20 floats.
            if (slotVertices != null && slotVertices.length <= MAX_MESH_FLOATS)
                vertices.put(i, slotVertices.clone());
        }
        // Whole maps are replaced, so a slot that no longer has an attachment drops out of the
        // cache.
        meshVertices.put(animationId, vertices);
        meshTriangles.put(animationId, triangles);
        meshTextures.put(animationId, textures);
    }

    /** The bullets leave the map (and go back to their pool) and the caches are emptied. */
    public void dispose() {
        // Only the removal flag is set here. The bullets leave later through the map, after load
        // has already emptied this manager's lists.
        for (int i = 0; i < bullets.size(); i++)
            bullets.get(i).setRemoved(true);
        load();
    }
}
