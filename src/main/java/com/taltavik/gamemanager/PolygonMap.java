/*
 * Holds one level and drives it. createInstance makes the current map, load reads each map file's
 * sections, and init builds the cinematics, links children, assigns paths and initialises every
 * entity; after that the game calls update, postUpdate and draw each frame. Entities live in the
 * entities list and, by role, in entityMap, gameObjects, bulletSpawnerMap and collisionGrid, and
 * addEntity and removeEntity keep these in step. Many fields are static, so they are shared by
 * every map until deallocate clears them along with CollisionManager and CinematicManager.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.CollisionLayer;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * The level being played: its entities, its collision polygons and paths, read from a map file,
 * and what is added during play. Every frame update() moves the entities in view, drops the
 * removed ones (Entity.endFrame), and draw() paints them by zOrder, then the deferred ones and
 * those that asked to be drawn after all others.
 * A map file is JSON: "limits" [left, top, right, bottom] (optional), "entities" (each with
 * "name", "position" [x, y, z], optional "rotation", "scale", "bounds" and "attributes"; the
 * attribute "type" tells the entity creator what to make), "polygons" (each with "name",
 * "points" [[x, y], ...] in world coordinates, optional "layer" and "properties", see
 * CollisionPoly), "paths" (name: [x0, y0, x1, y1 ...]) and "cinematics" (see readCinematics).
 */
public class PolygonMap {
    /**
     * The current map; createInstance replaces it, and deallocate sets it to null when it is the
     * map being freed.
     */
    public static PolygonMap instance;
    /** Every named entity of the level, by name. */
    public static DictionaryKeyValue<String, Entity> entityMap = new DictionaryKeyValue<>();
    /**
     * Named spawners, filled by addEntity next to entityMap and cleared only by deallocate.
     */
    public static DictionaryKeyValue<String, BulletSpawner> bulletSpawnerMap = new DictionaryKeyValue<>();
    /** The camera's view, that view grown by a margin (entities in it are updated) and by a larger one (enemies out of it leave). */
    public static Rect cameraRect = new Rect();
    /**
     * setView gives it the same edges as cameraRect; the margin-grown update area comes from
     * getUpdateRect.
     */
    public static Rect visibleRect = new Rect();
    /**
     * Grown by REMOVAL_MARGIN on each side: a view from 0 to 800 gives -1500 to 2300.
     */
    public static Rect removalRect = new Rect();
    /**
     * setView copies the view's edges into its fields.
     */
    public static ScreenBounds screenBounds = new ScreenBounds();
    public static int homingBulletCount;
    public static int spawnerBulletCount;
    public static int enemyCount;
    public static float enemyHealthTotal;
    /**
     * Added on every side of the view by getUpdateRect; entities inside that area are updated.
     */
    public static final float UPDATE_MARGIN = 400;
    public static final float REMOVAL_MARGIN = 1500;

    public int id;
    /**
     * False while loading: addEntity holds off initialising entities, and update treats every
     * entity as in view until init sets it.
     */
    public boolean initialized;
    public ArrayList<Entity> entities = new ArrayList<>();
    public ArrayList<GameObject> gameObjects = new ArrayList<>();
    public ArrayList<CollisionPoly> collisionPolys = new ArrayList<>();
    /**
     * Path arrays by name; each PathWay keeps a reference to one of these arrays, not a copy.
     */
    public DictionaryKeyValue<String, float[]> paths = new DictionaryKeyValue<>();
    /**
     * Each file's cinematics section, held until init because its tracks find entities by name and
     * later files may still add them.
     */
    public ArrayList<JsonValue> cinematicData = new ArrayList<>();
    /**
     * The same dictionary object as CollisionManager.layers, not a copy.
     */
    public DictionaryKeyValue<String, CollisionLayer> collisionLayers = CollisionManager.layers;
    /**
     * Entities asked to draw again this frame; draw empties it each time.
     */
    public ArrayList<Entity> deferredDraws = new ArrayList<>();
    public ArrayList<Entity> drawAfterObjects = new ArrayList<>();
    /** Where the map ends, or null for no limits. */
    public Rect limits;
    /** The top-left of the view in world coordinates: an entity draws at its position minus this. */
    public Point cameraPosition = new Point();
    /**
     * Kept in step by addEntity, update and removeEntity, and emptied by deallocate.
     */
    public SpatialGrid collisionGrid = new SpatialGrid(512);
    /** Skeleton updates skipped for entities out of view, counted for the debug display. */
    public int savedSkeletonUpdates;

    /** The screen's edges in world coordinates (fields) and in screen coordinates (getters). */
    public static class ScreenBounds {
        public float left;
        public float right;
        public float top;
        public float bottom;

        /**
         * These getters read no field: the screen always spans from 0, 0 to GameManager's screen
         * size.
         */
        public float getScreenLeft() {
            return 0;
        }

        public float getScreenTop() {
            return 0;
        }

        public float getScreenRight() {
            return GameManager.screenWidth;
        }

        public float getScreenBottom() {
            return GameManager.screenHeight;
        }
    }

    /** A new, empty map; it becomes the current one. */
    public static PolygonMap createInstance() {
        // Freeing the old map first also empties the static dictionaries and the collision and
        // cinematic managers, so nothing from the last level carries over.
        if (instance != null) {
            instance.deallocate();
        }
        instance = new PolygonMap();
        return instance;
    }

    public static PolygonMap getInstance() {
        return instance;
    }

    public static PolygonMap getCurrentMap() {
        return instance;
    }

    /**
     * Reads the map files (internal files, else under dataFolder) and makes their entities with
     * creator. options and textureExtension are not used: polygons draw as plain outlines.
     */
    public void load(int id, String[] mapPaths, Object options, String textureExtension, String dataFolder, EntityCreatorAlphaGuns2 creator) {
        this.id = id;
        for (String path : mapPaths) {
            // Each path is tried as given and then under dataFolder; a file found in neither place
            // is still parsed from the dataFolder path.
            FileHandle file = Gdx.files.internal(path);
            if (!file.exists() && dataFolder != null) {
                file = Gdx.files.internal(dataFolder + "/" + path);
            }
            JsonValue map = new JsonReader().parse(file);
            // Files are read in order and each adds to the same map; a later file that has limits
            // replaces the earlier Rect.
            readLimits(map.get("limits"));
            readPolygons(map.get("polygons"));
            readPaths(map.get("paths"));
            readEntities(map.get("entities"), creator);
            // Each cinematics section is only kept here; readCinematics runs from init.
            if (map.has("cinematics")) {
                cinematicData.add(map.get("cinematics"));
            }
        }
    }

    /**
     * Makes the cinematics once the entities exist: each has "name", optional "linkedEntity",
     * "autoStart" and "skippable", and "entities": entity name -> list of {"property", "keys":
     * [[time, value], ...]} (see CinematicTimeLine).
     */
    public void readCinematics(JsonValue cinematics) {
        // Every child is one cinematic, and it is added to the map as an entity of its own.
        for (JsonValue value = cinematics.child; value != null; value = value.next) {
            Cinematic cinematic = new Cinematic(value.getString("name"));
            cinematic.linkedEntityName = value.getString("linkedEntity", null);
            cinematic.autoStart = value.getBoolean("autoStart", false);
            cinematic.skippable = value.getBoolean("skippable", true);
            JsonValue tracks = value.get("entities");
            for (JsonValue track = tracks != null ? tracks.child : null; track != null; track = track.next) {
                Entity entity = entityMap.get(track.name);
                // A track that names an entity which doesn't exist is skipped without a message.
                if (entity == null) {
                    continue;
                }
                EntityTimeLineManager manager = new EntityTimeLineManager(cinematic);
                for (JsonValue line = track.child; line != null; line = line.next) {
                    JsonValue keys = line.get("keys");
                    float[] times = new float[keys.size];
                    float[] values = new float[keys.size];
                    // For the property event, each key's second item is a string and values stay
                    // 0: keys [[1.5, "shoot"]] give times {1.5} and events {"shoot"}. For a
                    // numeric property, [[0, 10], [2, 30]] give times {0, 2} and values {10, 30}.
                    String[] events = line.getString("property").equals("event") ? new String[keys.size] : null;
                    for (int i = 0; i < keys.size; i++) {
                        times[i] = keys.get(i).getFloat(0);
                        if (events != null) {
                            events[i] = keys.get(i).getString(1);
                        } else {
                            values[i] = keys.get(i).getFloat(1);
                        }
                    }
                    manager.addTimeLine(new CinematicTimeLine(line.getString("property"), times, values, events));
                }
                cinematic.addEntity(entity, manager);
            }
            // initialized is still false here, so the cinematic is initialised together with the
            // other entities in init.
            addEntity(cinematic);
        }
    }

    public void readLimits(JsonValue value) {
        if (value != null) {
            // Needs four numbers in the order left, top, right, bottom; with no limits section,
            // limits keeps its earlier value, which is null for a new map.
            float[] edges = value.asFloatArray();
            limits = new Rect();
            limits.set(edges[0], edges[1], edges[2], edges[3]);
        }
    }

    public void readPolygons(JsonValue polygons) {
        if (polygons == null) {
            return;
        }
        for (JsonValue polygon = polygons.child; polygon != null; polygon = polygon.next) {
            JsonValue points = polygon.get("points");
            float[][] shape = new float[points.size][];
            // Bounding box of the points, with top the smallest y: [[0,0], [100,0], [100,50]] give
            // left 0, right 100, top 0, bottom 50.
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            for (int i = 0; i < points.size; i++) {
                shape[i] = points.get(i).asFloatArray();
                left = Math.min(left, shape[i][0]);
                right = Math.max(right, shape[i][0]);
                top = Math.min(top, shape[i][1]);
                bottom = Math.max(bottom, shape[i][1]);
            }
            // An unnamed polygon is named by its index, so the third becomes polygon2; with no
            // layer it goes to the layer named environment.
            CollisionPoly poly = new CollisionPoly(polygon.getString("name", "polygon" + collisionPolys.size()), new float[]{0, 0}, shape, left, right, top, bottom, readStrings(polygon.get("properties")));
            collisionPolys.add(poly);
            CollisionManager.addPolygon(poly, polygon.getString("layer", "environment"));
        }
    }

    public void readPaths(JsonValue value) {
        if (value == null) {
            return;
        }
        for (JsonValue path = value.child; path != null; path = path.next) {
            // Stores the raw coordinate list under the path's name.
            paths.put(path.name, path.asFloatArray());
        }
    }

    public void readEntities(JsonValue entities, EntityCreatorAlphaGuns2 creator) {
        if (entities == null) {
            return;
        }
        for (JsonValue value = entities.child; value != null; value = value.next) {
            EntityMapInfo info = new EntityMapInfo();
            // Missing rotation, scale and bounds default to zeros, ones and zeros; position has no
            // default and must be present.
            float[] rotation = value.has("rotation") ? value.get("rotation").asFloatArray() : new float[3];
            float[] scale = value.has("scale") ? value.get("scale").asFloatArray() : new float[]{1, 1, 1};
            float[] bounds = value.has("bounds") ? value.get("bounds").asFloatArray() : new float[]{0, 0, 0, 0};
            info.init(value.getString("name"), value.get("position").asFloatArray(), rotation, scale, bounds, readStrings(value.get("attributes")));
            // The creator chooses what to make from the attributes and may return null, in which
            // case the entry is logged and left out.
            Entity entity = creator.createEntity(this, info);
            if (entity != null) {
                addEntity(entity);
            } else {
                Debug.logLevel("No entity made for " + info.name, (short) 2);
            }
        }
    }

    public static DictionaryKeyValue<String, String> readStrings(JsonValue object) {
        DictionaryKeyValue<String, String> strings = new DictionaryKeyValue<>();
        // A missing object gives an empty dictionary, so callers never check for null; every value
        // is kept in its string form.
        if (object != null) {
            for (JsonValue entry = object.child; entry != null; entry = entry.next) {
                strings.put(entry.name, entry.asString());
            }
        }
        return strings;
    }

    /**
     * Links children to the parents their map data names, gives entities the paths their "path"
     * attribute names, and tells every entity that the level is complete.
     */
    public void init() {
        // Order matters: cinematics need the full entityMap and paths start from the positions the
        // map gave. Only after those does every entity get initAndNotify, and then
        // onAllObjectsCreated in a second pass, so that hook sees all the others initialised.
        for (int i = 0; i < cinematicData.size(); i++) {
            readCinematics(cinematicData.get(i));
        }
        cinematicData.clear();
        ChildParentManager.linkChildren(new LinkedList<>(), entityMap, entities, new DictionaryKeyValue<>());
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            if (entity.mapInfo != null && entity.mapInfo.attributes.containsKey("path")) {
                // -1 starts the entity at the path point nearest to it.
                PathWay.changePath(entity, entity.mapInfo.attributes.get("path"), -1);
            }
        }
        // Set before the passes below; entities added from now on are initialised inside
        // addEntity.
        initialized = true;
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).initAndNotify();
        }
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).onAllObjectsCreated();
        }
    }

    /**
     * Adds an entity: named ones go into entityMap, game objects that collide into gameObjects.
     * During play it is initialised at once.
     */
    public void addEntity(Entity entity) {
        // Adding an entity that is already in the list does nothing.
        if (entities.contains(entity)) {
            return;
        }
        entities.add(entity);
        if (entity.name != null) {
            entityMap.put(entity.name, entity);
        }
        if (entity instanceof BulletSpawner && entity.name != null) {
            bulletSpawnerMap.put(entity.name, (BulletSpawner) entity);
        }
        if (entity instanceof GameObject && !gameObjects.contains(entity)) {
            gameObjects.add((GameObject) entity);
        }
        collisionGrid.update(entity);
        // init's passes have already run, so a late entity gets both hooks straight away.
        if (initialized) {
            entity.initAndNotify();
            entity.onAllObjectsCreated();
        }
    }

    /** Takes a removed entity out of every list, then ends it (Entity.endFrame). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
        gameObjects.remove(entity);
        // The name is removed only while it still maps to this entity, so an entry held by another
        // entity with the same name is kept.
        if (entity.name != null && entityMap.get(entity.name) == entity) {
            entityMap.remove(entity.name);
        }
        collisionGrid.remove(entity);
        // endFrame comes after the entity has been taken out of every list.
        entity.endFrame();
    }

    /** The camera's view in world coordinates, and the rects grown from it. */
    public void setView(float left, float top, float right, float bottom) {
        cameraRect.set(left, top, right, bottom);
        visibleRect.set(left, top, right, bottom);
        removalRect.set(left - REMOVAL_MARGIN, top - REMOVAL_MARGIN, right + REMOVAL_MARGIN, bottom + REMOVAL_MARGIN);
        screenBounds.left = left;
        screenBounds.right = right;
        screenBounds.top = top;
        screenBounds.bottom = bottom;
        // The top-left corner of a screen-sized area centred on the view: a view from 1000 to 1800
        // wide with an 800 wide screen gives x = 1400 - 400 = 1000.
        cameraPosition.set((left + right) / 2 - GameManager.screenWidth / 2f, (top + bottom) / 2 - GameManager.screenHeight / 2f);
    }

    /** Rect around the view within which entities are updated. */
    public Rect getUpdateRect() {
        // A new Rect on each call: a view from 0 to 800 gives -400 to 1200.
        Rect rect = new Rect();
        rect.set(cameraRect.left - UPDATE_MARGIN, cameraRect.top - UPDATE_MARGIN, cameraRect.right + UPDATE_MARGIN, cameraRect.bottom + UPDATE_MARGIN);
        return rect;
    }

    public void update() {
        for (int i = 0; i < collisionPolys.size(); i++) {
            // Cleared before the entities update, so each polygon's list starts empty every frame.
            collisionPolys.get(i).standingEntities.clear();
        }
        Rect updateRect = getUpdateRect();
        // Iterating the toArray snapshot lets entities be added or removed while they update;
        // entities added now wait for the next frame.
        Object[] snapshot = entities.toArray();
        for (Object value : snapshot) {
            Entity entity = (Entity) value;
            if (entity.isRemoved() || entity.disposed) {
                continue;
            }
            if (entity instanceof GameObject) {
                ((GameObject) entity).updateBounds();
            }
            // Before init every entity counts as in view; afterwards only those with alwaysUpdate
            // or inside the update rect run.
            if (entity.alwaysUpdate || !initialized || entity.isRenderable(updateRect)) {
                if (entity.canUpdate()) {
                    entity.updateFrame();
                    // updateLogic moves the skeleton on (or holds a subclass's own per-frame logic);
                    // an entity whose update() already moved its skeleton this frame skips it,
                    // unless a cinematic drives it.
                    if (entity.timelineActive || !skeletonUpdatedThisFrame(entity)) {
                        entity.updateLogic();
                    }
                }
                if (entity.gameObject != null) {
                    // Only entities with a gameObject move in the grid each frame.
                    collisionGrid.update(entity);
                }
            } else {
                // Counts each entity left out this frame.
                savedSkeletonUpdates++;
            }
        }
        // Removed entities are dropped only after every entity has updated.
        removeRemoved();
    }

    public static boolean skeletonUpdatedThisFrame(Entity entity) {
        // Compares the skeleton's last update frame with the current frame id; with no skeleton,
        // or with Gdx.graphics null, it is false, so updateLogic runs.
        return entity.animation != null && entity.animation.spineSkeleton != null
                && Gdx.graphics != null && entity.animation.spineSkeleton.lastUpdateFrame == Gdx.graphics.getFrameId();
    }

    public void removeRemoved() {
        // A snapshot, since removeEntity changes entities.
        Object[] snapshot = entities.toArray();
        for (Object value : snapshot) {
            Entity entity = (Entity) value;
            if (entity.isRemoved()) {
                removeEntity(entity);
            }
        }
    }

    public void postUpdate() {
        Object[] snapshot = entities.toArray();
        for (Object value : snapshot) {
            Entity entity = (Entity) value;
            // Skips entities marked removed after removeRemoved ran.
            if (!entity.isRemoved()) {
                entity.postUpdate();
            }
        }
    }

    /** The entities in view, by zOrder; entities hung on a skeleton slot draw right after their owner. */
    public void draw(PolygonSpriteBatch g) {
        // Polygons are drawn first, so every entity draws over the level's shapes.
        drawPolygons(g);
        ArrayList<Entity> sorted = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            if (!entity.hidden && !entity.isRemoved() && entity.isVisibleIn(cameraRect)) {
                sorted.add(entity);
            }
        }
        // Lower zOrder draws first and so ends up beneath higher ones.
        sorted.sort((a, b) -> Float.compare(a.zOrder, b.zOrder));
        for (int i = 0; i < sorted.size(); i++) {
            Entity entity = sorted.get(i);
            entity.drawSelection(g, cameraPosition);
            entity.drawDebugInfo(g, cameraPosition);
            // Attached effects with a motion path draw right after their owner, unless the owner
            // already drew its slots this frame; when Gdx.graphics is null they always draw here.
            for (int j = 0; (Gdx.graphics == null || entity.slotsDrawnFrame != Gdx.graphics.getFrameId()) && j < entity.attachedVfx.size(); j++) {
                Entity attached = entity.attachedVfx.get(j);
                if (attached.motionPath != null && !attached.isRemoved()) {
                    attached.drawSelf(g, cameraPosition);
                }
            }
            entity.drawForeground(g, cameraPosition);
            if (Debug.debugMode) {
                entity.drawBoundsDebug(g, cameraPosition);
                entity.drawDebugPosition(g, cameraPosition);
                if (entity.drawChildren) {
                    entity.drawChildLinks(g, cameraPosition);
                }
            }
        }
        Object[] deferred = deferredDraws.toArray();
        // Cleared before drawing, so an entity that asks to be drawn later while it is being drawn
        // waits for the next frame instead of growing this loop.
        deferredDraws.clear();
        for (Object value : deferred) {
            ((Entity) value).drawEntity(g, cameraPosition);
        }
        Object[] after = drawAfterObjects.toArray();
        // Same copy-then-clear order as the deferred list.
        drawAfterObjects.clear();
        for (Object value : after) {
            ((Entity) value).drawAfter(g, cameraPosition);
        }
        if (Debug.debugMode) {
            for (int i = 0; i < collisionPolys.size(); i++) {
                collisionPolys.get(i).paint(g, cameraPosition);
            }
        }
    }

    public void paint(PolygonSpriteBatch g) {
        draw(g);
    }

    public void render(PolygonSpriteBatch g) {
        draw(g);
    }

    /** Polygons of the level, drawn as outlines in their colour. */
    public void drawPolygons(PolygonSpriteBatch g) {
        for (int i = 0; i < collisionPolys.size(); i++) {
            CollisionPoly poly = collisionPolys.get(i);
            // Offsetting by the negated camera position turns world points into screen points.
            Bitmap.drawPolygonPoints(g, poly.getOutline(), 4, poly.points.length, 90, 70, 40, 255, -cameraPosition.x, -cameraPosition.y, true);
        }
    }

    public void drawOverlay(PolygonSpriteBatch g) {
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).drawOverlay(g);
        }
    }

    public void paintOverlay(PolygonSpriteBatch g) {
        drawOverlay(g);
    }

    /** Draws the entity once more after all others this frame. */
    public void paintLater(Entity entity) {
        deferredDraws.add(entity);
    }

    public void addToDeferredDraw(Entity entity) {
        paintLater(entity);
    }

    /** Hands the 3D batch to every entity's path hook. */
    public void updateMap(ModelBatch batch) {
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).drawPath(batch, cameraPosition);
        }
    }

    public ArrayList<GameObject> getGameObjects() {
        return gameObjects;
    }

    public ArrayList<CustomBullet> getCustomBullets() {
        ArrayList<CustomBullet> bullets = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i) instanceof CustomBullet && !entities.get(i).isRemoved()) {
                bullets.add((CustomBullet) entities.get(i));
            }
        }
        return bullets;
    }

    /** The polygon of a type in mask that holds x, y, with its lastHitX, lastHitY set to them. */
    public CollisionPoly findPolyOfType(float x, float y, int mask) {
        for (int i = 0; i < collisionPolys.size(); i++) {
            CollisionPoly poly = collisionPolys.get(i);
            // The first match in list order wins; the mask is tested bitwise, so mask 6 matches
            // polyType 4, and -1 matches any nonzero polyType.
            if ((poly.polyType & mask) != 0 && poly.isPointInside(x, y)) {
                poly.lastHitX = x;
                poly.lastHitY = y;
                return poly;
            }
        }
        return null;
    }

    public CollisionPoly findPoly(float x, float y) {
        return findPolyOfType(x, y, -1);
    }

    public CollisionPoly getPolyAt(float x, float y) {
        return findPoly(x, y);
    }

    public CollisionPoly getPolyAtMasked(float x, float y, int mask) {
        return findPolyOfType(x, y, mask);
    }

    public CollisionPoly getPolygonAt(float x, float y, int mask) {
        return findPolyOfType(x, y, mask);
    }

    /** The nearest living enemy to point within range, leaving out the entity ids in excluded (may be null). */
    public Entity findNearestEntity(Point point, float range, ArrayList<Integer> excluded) {
        Entity nearest = null;
        // Works in squared distances, so range is squared: range 100 allows up to 10000, and an
        // enemy at distance 60 (3600) becomes the best so far. Because of <=, a later enemy at the
        // same distance replaces an earlier one.
        float best = range * range;
        for (int i = 0; i < gameObjects.size(); i++) {
            GameObject object = gameObjects.get(i);
            // Only living enemies count: enemy set, not removed, health above 0 and id not
            // excluded.
            if (object.enemy == null || object.isRemoved() || object.health <= 0 || (excluded != null && excluded.contains(object.entityId))) {
                continue;
            }
            float distance = Utility.distanceSquared(point, object.position);
            if (distance <= best) {
                best = distance;
                nearest = object;
            }
        }
        return nearest;
    }

    public Entity getNearestEnemyInRange(Point point, float range, ArrayList<Integer> excluded) {
        return findNearestEntity(point, range, excluded);
    }

    public GameObject getNearestEnemy(Entity from, ArrayList<Integer> excluded) {
        // Squared, this range overflows to infinity, so every enemy at a finite distance is in
        // range; the cast holds because only game objects are searched.
        return (GameObject) findNearestEntity(from.position, Float.MAX_VALUE / 2, excluded);
    }

    public void deallocate() {
        Object[] snapshot = entities.toArray();
        // Each entity is released before the lists are emptied; a snapshot is walked in case
        // release changes entities.
        for (Object value : snapshot) {
            ((Entity) value).release();
        }
        entities.clear();
        gameObjects.clear();
        collisionPolys.clear();
        paths.clear();
        deferredDraws.clear();
        drawAfterObjects.clear();
        collisionGrid.clear();
        entityMap.clear();
        bulletSpawnerMap.clear();
        CollisionManager.deallocate();
        CinematicManager.deallocate();
        initialized = false;
        // Only the current map clears instance, so freeing an old map leaves a newer one in place.
        if (instance == this) {
            instance = null;
        }
    }
}
