/*
 * Base class for level entities, built from an EntityMapInfo whose attributes the constructor
 * reads into fields covering position, scale, parent name, paths, volume, health bar and spawn
 * flags. After every entity of the level exists in PolygonMap.entityMap, onAllObjectsCreated
 * resolves names into references: tutorial entities, switches, bullet spawners and the parent's
 * Spine bone. Each frame, updateFrame runs either physics or the active cinematic timeline, then
 * update every updateInterval frames, then moves children by this entity's change in position and
 * angle since the frame's start. Spine animation events flow through onAnimationEvent into VFX
 * spawning (tracked per animation and bone in vfxByKey), switch and bullet-spawner activation, and
 * the subclass's handleEvent. endFrame winds an entity down by stopping its effects, notifying its
 * wave and listeners and dropping its timelines, while release frees its owned objects and its
 * children.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicEventListener;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.permanence.SpinePermanenceParticle;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailJsonData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

/**
 * Base runtime object for all gameplay entities.
 * Supports hierarchy, lifecycle, timelines, animation, VFX, and updates.
 * Subclass and implement {@link #update()}, {@link #updatePhysics()}, and
 * {@link #drawEntity(h, Point)}.
 */
public abstract class Entity implements AnimationEventListener, CinematicEventListener, ParticleEffectEventListener {
    /**
     * Shared source of ids; each constructed entity takes the current value as its entityId and
     * increments it.
     */
    public static int entityCounter;
    public Bullet bullet;
    public PathWay path;
    public boolean drawChildren;
    /**
     * Never null once the no-argument constructor has run, because clearParent stores
     * InvalidEntity.getInstance(). wouldCreateCycle and addChild treat a parent whose typeId is -1
     * as the end of the chain.
     */
    public Entity parent;
    public boolean spawnAtPlayerX;
    /**
     * Set only by linkParentBone, which does nothing while this is non-null.
     */
    public Bone parentBone;

    /**
     * A list of children being managed by this entity.
     */
    public ArrayList<Entity> children;

    /**
     * The parentName of this entity, if it is a child.
     */
    public String parentName;

    /**
     * Child entity names, kept in the same order as {@link #children}.
     */
    public ArrayList<String> childNames;
    /**
     * lastX, lastY and lastAngle are captured by saveLastPosition at the start of each frame, and
     * updateChildrenTransform subtracts them from the current values to get the motion to pass on
     * to children.
     */
    public float lastX;
    public float lastY;
    public float lastAngle;
    /**
     * Counts frames since update() last ran; updateFrame resets it to 0 on reaching
     * updateInterval.
     */
    public int frameCounter;
    public boolean isFlipped;
    public boolean isCollidable;
    public boolean isStatic;
    public boolean isTrigger;
    public boolean isActive;
    public int[] indices;
    public boolean enabled;
    public float health;
    public float maxHealth;
    /**
     * Written by setRemoved and read back by isRemoved; nothing in this class removes the entity
     * on its own when it is set.
     */
    public boolean pendingRemoval;
    public float damage;
    public boolean snapToEdge;
    /**
     * While true, updateFrame runs updateCinematicTimeLine in place of updatePhysics.
     */
    public boolean timelineActive;
    /**
     * The Spine slot a spawned effect follows, set on the effect by attachToPath; drawDebugInfo
     * skips drawSelf for entities that have one.
     */
    public Slot motionPath;
    public Animation animation;
    /**
     * The manager of the cinematic now running, taken from timeLineManagers by startCinematic and
     * cleared by stopCinematic or stopTimeLines.
     */
    public EntityTimeLineManager timeLineManager;
    public boolean isPlatform;
    public boolean allowDuplicateVfx;
    public int state;
    public boolean isSelected;
    public boolean hidden;
    public String[] names;

    /**
     * Entities of this level that are drawn as part of the tutorial imagery.
     */
    public Entity[] tutEntities;
    public Wave wave;
    public boolean isHittable;
    public int hitCount;
    public float angleBefore;
    public boolean alwaysUpdate;
    public boolean isSwitchable;
    public boolean isGrounded;
    public Bone boneRef;

    /**
     * The z order of the entity, this represents which entities appear in front of other entities.
     */
    public float zOrder;
    public boolean knockout;
    public int typeId;
    public GameObject gameObject;
    public float boundLeft;
    public float boundRight;
    public float boundBottom;
    public float boundTop;
    public float targetAngle;
    public boolean outOfFrame;
    public Enemy enemy;
    public boolean shouldRemove;
    public float rotation = 0.0f;
    /**
     * 0 means loop, 1 ping-pong and 2 play once, as set by readPathSettings and the changePathType
     * switch.
     */
    public int pathType = 0;
    public ArrayList<EntityLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * Keyed by the cinematic's entity id, as filled by addTimeLine and looked up by
     * startCinematic.
     */
    public DictionaryKeyValue<Integer, EntityTimeLineManager> timeLineManagers = new DictionaryKeyValue<>();
    public float volume = 1.0f;
    public float maxVolume = 1.0f;
    public DictionaryKeyValue<Integer, Long> startTimes = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, Long> endTimes = new DictionaryKeyValue<>();
    public float animationSpeed = 1.0f;
    public float timeScale = 1.0f;
    public float bounceVelocity = 0.0f;
    public boolean disposed = false;
    /**
     * -1 runs only the timeline during a cinematic, 0 also updates animation and collision, and 1
     * also runs updatePhysics; see readCinematicUpdateType.
     */
    public int cinematicUpdateType = -1;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float scale = 1.0f;
    /**
     * update() runs once every this many frames; 1 means every frame.
     */
    public int updateInterval = 1;
    public int sortKey = 0;
    /**
     * Field initializers run before either constructor body, so each entity gets exactly one id
     * even when the map constructor delegates to this().
     */
    public final int entityId = Entity.entityCounter++;
    public Integer boxedId = entityId;

    /**
     * The position of this entity.
     */
    public Point position = new Point();

    /**
     * The velocity of this entity.
     */
    public Point velocity = new Point();
    public float baseScale = 1.0f;
    public Point pivot;
    public Point offsetPoint;
    public Color bounds;
    /**
     * One live effect per "animationName/boneName" key; a new effect on the same key replaces the
     * old one, and endFrame stops every entry.
     */
    public DictionaryKeyValue<String, Entity> vfxByKey;
    /**
     * Spawned effects keyed by the Spine event name that created them, used to hold back repeat
     * spawns.
     */
    public DictionaryKeyValue<String, Entity> spineEventEntities;
    /**
     * Keyed by the short name before the dash in each "key-entityName" pair of the
     * switchToActivate attribute; handleSwitchEvent looks up by that key.
     */
    public DictionaryKeyValue<String, Switch_v2> switches;
    public DictionaryKeyValue<String, BulletSpawner> bulletSpawners;
    public float animationTime;
    /**
     * Effects that follow a skeleton slot, added by attachToPath.
     */
    public ArrayList<Entity> attachedVfx;
    /**
     * Refilled on every drawDebugInfo call.
     */
    public ArrayList<String> debugLines;
    public boolean spineEventsEnabled;

    /**
     * The map creation information for the entity, as read from the level.
     */
    public EntityMapInfo mapInfo;
    /**
     * Begins as the same object as mapInfo.
     */
    public EntityMapInfo runtimeInfo;
    public String name;
    public HealthBar healthBar;
    public boolean isGUIEntity;
    public boolean givesPowerUp;
    public boolean spawnAtPlayerY;
    /**
     * Defaults to 0.5 when followPlayerX is true but the lerp attribute is missing or not a
     * number.
     */
    public float followPlayerXLerp;
    public boolean followPlayerX;
    public CollisionPoly collisionPoly;
    public CollisionPoly secondaryCollisionPoly;
    public boolean latestDirection;
    public boolean performBackJump;
    public float rotationSpeed;
    public float aimPositionOffset;
    public boolean isFinite;
    public boolean laserTargetLocked;
    /** The angle the entity aims at; a spawner writes its parent's. */
    public float aimAngle;
    public boolean isBullet;
    /** Turn about the x and y axes, for entities drawn in 3D (the map's rotation[0] and [1]). */
    public float rotationX;
    public float rotationY;
    /** The cell of PolygonMap's grid the entity is filed in, or null. */
    public ArrayList<Entity> gridCell;
    /** The frame in which SpineSkeleton.renderOnEntity drew the entities hung on this one's slots. */
    public long slotsDrawnFrame = -1;

    /**
     * Delegates first to the no-argument constructor so the parent placeholder, pivot and
     * collections exist before any attribute is read.
     */
    public Entity(EntityMapInfo entityMapInfo) {
        this();
        this.mapInfo = entityMapInfo;
        // A z value that cannot be parsed is only printed, leaving zOrder at 0.
        try {
            computeZOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }
        runtimeInfo = entityMapInfo;

        name = entityMapInfo.name;
        // Position comes before createHealthBar, which hands the bar this entity's position
        // object.
        setPosition(entityMapInfo.position);
        // The map's rotation triple stores the in-plane angle at index 2; indices 0 and 1 go to
        // the 3D tilt fields.
        rotation = entityMapInfo.rotation[2];
        rotationX = entityMapInfo.rotation[0];
        rotationY = entityMapInfo.rotation[1];

        setScale(entityMapInfo.scale[0], entityMapInfo.scale[1]);
        // Only the y scale is overridden, the x scale read just before is kept.
        if (entityMapInfo.attributes.containsKey("steamScaleY")) {
            setScale(getScaleX(), Float.parseFloat(entityMapInfo.attributes.get("steamScaleY")));
        }

        // Velocity is replaced with a fresh zero point, dropping the one the no-argument
        // constructor made.
        velocity = new Point(0, 0);
        baseScale = 1.0f;
        createBounds(entityMapInfo);
        readParentName(entityMapInfo.attributes);
        healthBar = createHealthBar(entityMapInfo);
        readPathSettings(entityMapInfo);
        readMaxVolume(entityMapInfo);
        readCinematicUpdateType(entityMapInfo);
        readSpawnAtPlayer(entityMapInfo);
        readFollowPlayerX(entityMapInfo);
        DictionaryKeyValue<String, String> guiAttributes = entityMapInfo.guiAttributes;
        // True only when guiAttributes exists and its isGUIEntity value equals "true" ignoring
        // case; a missing key falls back to "false".
        isGUIEntity = guiAttributes != null && guiAttributes.getOrDefault("isGUIEntity", "false").equalsIgnoreCase("true");

        // The key's presence alone marks the entity for removal; its value is not read.
        if (entityMapInfo.attributes.containsKey("removeForSteam")) {
            setRemoved(true);
        }

        // As with removeForSteam, the attribute only has to exist for this entity to drop a
        // power-up.
        if (entityMapInfo.attributes.containsKey("givePowerUp")) {
            this.givesPowerUp = true;
        }
    }

    /**
     * Disposes of this entity and its resources.
     */
    public void release() {
        // disposed is true from here until the last line, so a child released below sees its
        // parent disposed and skips removeChild, leaving this entity's children list intact while
        // the loop walks it.
        if (disposed) {
            return;
        }
        disposed = true;
        if (mapInfo != null) {
            mapInfo.deallocate();
        }
        mapInfo = null;
        if (runtimeInfo != null) {
            runtimeInfo.deallocate();
        }
        runtimeInfo = null;
        if (switches != null) {
            // Every non-null switch is released before the map is emptied and dropped.
            Iterator<String> it = switches.keys();
            while (it.moveNext()) {
                if (switches.get(it.current()) != null)
                    switches.get(it.current()).release();
            }
            switches.clear();
        }
        switches = null;
        // Bullet spawners are let go the same way as switches.
        if (bulletSpawners != null) {
            Iterator<String> it = bulletSpawners.keys();
            while (it.moveNext()) {
                if (bulletSpawners.get(it.current()) != null)
                    bulletSpawners.get(it.current()).release();
            }
            bulletSpawners.clear();
        }
        bulletSpawners = null;

        if (gameObject != null) {
            gameObject.release();
        }
        gameObject = null;
        if (position != null) {
            position.deallocate();
        }
        position = null;
        if (velocity != null) {
            velocity.deallocate();
        }
        velocity = null;
        if (enemy != null) {
            enemy.release();
        }
        enemy = null;
        if (bullet != null) {
            bullet.release();
        }
        bullet = null;
        bounds = null;
        if (path != null) {
            path.deallocate();
        }
        path = null;
        // Only the link to the parent goes; the parent lives on. A parent that is itself
        // releasing keeps its list while it walks it.
        if (parent != null && !parent.disposed) {
            parent.removeChild(this);
        }
        parent = null;
        // A forward index loop works here because, as noted above, the children do not remove
        // themselves from this list while it is walked.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null)
                    children.get(i).release();
            }
            children.clear();
        }
        children = null;
        if (childNames != null) {
            childNames.clear();
        }
        childNames = null;
        indices = null;
        // Listeners are only dropped, not notified; notifyDestroyed is the call that tells them.
        if (lifecycleListeners != null) {
            lifecycleListeners.clear();
        }
        lifecycleListeners = null;
        if (timeLineManager != null) {
            timeLineManager.deallocate();
        }
        timeLineManager = null;
        if (offsetPoint != null) {
            offsetPoint.deallocate();
        }
        offsetPoint = null;
        if (pivot != null) {
            pivot.deallocate();
        }
        pivot = null;
        names = null;
        if (wave != null) {
            wave.release();
        }
        wave = null;
        boneRef = null;
        if (healthBar != null) {
            healthBar.deallocate();
        }
        healthBar = null;
        disposed = false;
    }

    /**
     * Builds the z order from the map z position, using the entity id as the fractional part.
     */
    public void computeZOrder() {
        // The integer part of the map z becomes the whole number and the entity id becomes the
        // digits after the point, so z 5.7 with id 42 gives "5.42", or 5.42, and z -2.7 with id 42
        // gives -2.42. The fraction is the id's digits, so id 7 gives .7 and id 123 gives .123.
        zOrder = Float.parseFloat((int) mapInfo.position[2] + "." + entityId);
    }

    /**
     * Removes a child from this entity.
     *
     * @param child The child to remove.
     */
    public void removeChild(Entity child) {
        // When the list exists, the child is removed from it by identity and the first entry equal
        // to its name is removed from childNames.
        if (children != null) {
            children.remove(child);
            childNames.remove(child.name);
        }
        // The child is reset to the placeholder parent even when this entity had no children list.
        child.clearParent();
    }

    /**
     * Checks if adding a child would create a cycle in the hierarchy.
     *
     * @param child The child to check.
     * @return True if adding the child would create a cycle, false otherwise.
     */
    public boolean wouldCreateCycle(Entity child) {
        // Walks up this entity's ancestors, returning true if the candidate child is one of them.
        // For example, with A the parent of B, B.addChild(A) finds B.parent equal to A and
        // refuses. The walk stops at the first parent whose typeId is -1.
        if (parent.typeId == -1) {
            return false;
        }
        if (parent.equals(child)) {
            Debug.logLevel("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        }
        return parent.wouldCreateCycle(child);
    }

    /**
     * Releases all children from this entity and detaches this entity from its parent.
     * Children for which {@link #isPersistentWhenParentRemoved()} is true are marked for removal,
     * the rest are detached.
     */
    public void detachChildren() {
        // Children for which isPersistentWhenParentRemoved is true are only marked for removal and
        // keep pointing to this entity as their parent; the rest are detached, which resets their
        // parent to the placeholder.
        if (children != null) {
            // From the end, as each detached child leaves the list.
            for (int i = children.size() - 1; i >= 0; i--) {
                Entity child = children.get(i);
                if (child.isPersistentWhenParentRemoved()) {
                    child.setRemoved(true);
                } else {
                    child.detachFromParent();
                }
            }
            // Both lists are dropped to null, so a later addChild creates them again.
            children.clear();
            if (childNames != null) {
                childNames.clear();
            }
            children = null;
            childNames = null;
        }
        // This entity then leaves its own parent, through whatever removeChild that parent has.
        detachFromParent();
    }

    /**
     * Adds a child to this entity.
     *
     * @param entity The entity to add as a child.
     */
    public void addChild(Entity entity) {
        // A child that is already an ancestor of this entity is refused without any message beyond
        // the cycle check's log.
        if (wouldCreateCycle(entity)) {
            return;
        }
        if (children == null) {
            children = new ArrayList<>();
            childNames = new ArrayList<>();
        }
        // Only a real parent is detached from; a child whose parent has typeId -1 is simply taken
        // over. Adding a child that is already here detaches it and appends it again, moving it to
        // the end.
        if (entity.parent != null && entity.parent.typeId != -1) {
            entity.detachFromParent();
        }
        // Both lists are appended together, so childNames stays in step with children.
        children.add(entity);
        childNames.add(entity.name);
        entity.parent = this;
    }

    /**
     * Each registered cinematic drops this entity, and iterator.remove empties timeLineManagers as
     * it goes.
     */
    public void stopTimeLines() {
        Iterator<Integer> iterator = timeLineManagers.keys();
        while (iterator.moveNext()) {
            timeLineManagers.get(iterator.current()).cinematic.removeEntity(this);
            iterator.remove();
        }
        // The active manager is cleared as well, so updateFrame falls back to updatePhysics.
        if (timeLineManager != null) {
            timelineActive = false;
            timeLineManager = null;
        }
    }

    /**
     * Adds each child from the specified list to this entity.
     *
     * @param entities The list of entities to add as children.
     */
    public void addChildren(ArrayList<Entity> entities) {
        for (int i = 0; i < entities.size(); i++) {
            addChild(entities.get(i));
        }
    }

    /**
     * All bounds are strict, so a point on an edge is outside; y must lie between top and bottom
     * with top the smaller value.
     */
    public boolean isInside(Rect r) {
        return position.x > r.getLeft() && position.x < r.getRight() && position.y > r.getTop() && position.y < r.getBottom();
    }

    /**
     * Adds a timeline for the specified cinematic.
     *
     * @param id      The id of the cinematic.
     * @param manager The timeline manager to add.
     */
    public void addTimeLine(int id, EntityTimeLineManager manager) {
        // The manager is bound to this entity before it is stored, so it is ready when
        // startCinematic picks it by id.
        manager.setEntity(this);
        timeLineManagers.put(id, manager);
    }

    /**
     * Notify all registered listeners that this entity has been created.
     */
    public final void notifyCreated() {
        // Listeners are called in the order they were added.
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onEntityCreated(this);
        }
    }

    /**
     * Resets the entity to its initial state.
     */
    public void resetEntity() {
        resetSpecific();
    }

    /**
     * The effect keeps the slot it follows, and this entity keeps the effect in attachedVfx.
     */
    public final void attachToPath(Slot slot, Entity entity) {
        entity.motionPath = slot;
        attachedVfx.add(entity);
    }

    /**
     * Notify all registered listeners that this entity has been destroyed.
     */
    public final void notifyDestroyed() {
        // The list is emptied after all listeners have heard, so each hears about destruction once
        // and a later notifyCreated finds none.
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onEntityDestroyed(this);
        }
        lifecycleListeners.clear();
    }

    public void setHP(float hp) {
        health = hp;
        maxHealth = hp;
    }

    public void saveLastPosition() {
        this.lastX = position.x;
        this.lastY = position.y;
        this.lastAngle = rotation;
    }

    public void detachFromParent() {
        parent.removeChild(this);
    }

    /**
     * Needs a non-null timeLineManager, since the action is run against that manager's cinematic.
     */
    public final void onCinematicEvent(String s, String[] separated) {
        Debug.log("Cinematic Event in " + this.name + " action " + s);
        handleCinematicAction(s, separated, this.timeLineManager.cinematic);
    }

    public void setCinematicUpdateType(int cinematicUpdateType) {
        this.cinematicUpdateType = cinematicUpdateType;
    }

    /**
     * The event name must read "bulletSpawnerEvent,key" with at least one comma; the part after
     * the first comma is the key set up by initBulletSpawners. An unknown key is ignored.
     */
    public final void handleBulletSpawnerEvent(String eventName) {
        String[] config = eventName.split(",");
        BulletSpawner bulletSpawner = bulletSpawners.get(config[1]);
        if (bulletSpawner != null) {
            bulletSpawner.activate();
        }
    }

    public void handleCinematicAction(String s, String[] separated, Cinematic cinematic) {
        // A cinematic tied to another entity's name forwards the action to that entity, found in
        // PolygonMap.entityMap.
        String linkedEntityName = cinematic.linkedEntityName;
        // The linked entity handles the action itself.
        if (linkedEntityName != null && !linkedEntityName.equals(name)) {
            PolygonMap.entityMap.get(linkedEntityName).handleCinematicAction(s, separated, cinematic);
        } else {
            switch (s) {
                case "unHide":
                    this.hidden = false;
                    break;
                case "hide":
                    this.hidden = true;
                    break;
                case "setParent":
                    // separated[1] names the new parent; this entity becomes its child.
                    PolygonMap.entityMap.get(separated[1]).addChild(this);
                    break;
                case "breakFromParent":
                    detachFromParent();
                    break;
                case "setChild":
                    // separated[1] names the entity to become this entity's child.
                    addChild(PolygonMap.entityMap.get(separated[1]));
                    break;
                default:
                    break;
            }
        }
    }

    public void readCinematicUpdateType(EntityMapInfo entityMapInfo) {
        // Any other value leaves cinematicUpdateType at its current setting, -1 when just
        // constructed.
        String type = entityMapInfo.attributes.getOrDefault("cinematicUpdateType", null);
        if (type == null) {
            setCinematicUpdateType(-1);
        } else if (type.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(0);
        } else if (type.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(1);
        }
    }

    public void setUpdateInterval(int interval) {
        updateInterval = interval;
    }

    public void endCinematic(Cinematic cinematic) {
        String linkedEntityName = cinematic.linkedEntityName;
        if (linkedEntityName != null && !linkedEntityName.equals(name)) {
            PolygonMap.entityMap.get(linkedEntityName).endCinematic(cinematic);
        }
    }

    /**
     * Despite its name, the value is passed to the skeleton as its time scale; updateFrame sets it
     * every frame from ViewGameplay.getAnimationTimeScale.
     */
    public void setAnimationTime(float animationTime) {
        this.animationTime = animationTime;
        if (this.animation != null) {
            SpineSkeleton skeleton = animation.spineSkeleton;
            if (skeleton != null) {
                skeleton.setTimeScale(animationTime);
            }
        }
    }

    public void setPathType(int type) {
        // The old type is read before it is overwritten, so the path restarts whenever it leaves
        // "once" (2): going from once to loop calls path.restart, going from loop to once does
        // not. path must exist in that case.
        final int pathType = this.pathType;
        this.pathType = type;
        if (pathType == 2) {
            path.restart();
        }
    }

    public final void stopCinematic(Cinematic cinematic) {
        // Only the cinematic that owns the active manager, matched by entity id, can stop it;
        // another cinematic's stop is ignored.
        if (timeLineManager != null && this.timeLineManager.cinematic.entityId == cinematic.entityId) {
            timeLineManager = null;
            timelineActive = false;
            endCinematic(cinematic);
        }
    }

    /**
     * Links this entity to the bone of its parent's skeleton named by the "parentBone" attribute.
     */
    public final void linkParentBone() {
        // Each early return leaves parentBone null, so a later call can try again.
        if (parentBone != null) {
            return;
        }
        if (parent.animation == null) {
            return;
        }
        if (mapInfo == null) {
            return;
        }
        if (mapInfo.attributes == null) {
            return;
        }
        if (mapInfo.attributes.containsKey("parentBone")) {
            String parentBoneName = String.valueOf(mapInfo.attributes.get("parentBone"));
            // The attribute value names a bone in the parent's Spine skeleton; a name not found
            // there throws.
            parentBone = parent.animation.spineSkeleton.skeleton.findBone(parentBoneName);
            if (parentBone == null) {
                throw new RuntimeException("Parent Bone not found: " + parentBoneName + " in parent: " + parent);
            }
            onParentBoneLinked();
        }
    }

    public final void resetCinematic(Cinematic cinematic) {
        // The timeline is rewound only while one is running, but onCinematicReset is called either
        // way.
        if (timelineActive) {
            timeLineManager.reset();
        }
        onCinematicReset(cinematic);
    }

    public void readFollowPlayerX(EntityMapInfo entityMapInfo) {
        // A value other than "true" or "false" leaves followPlayerX as it was.
        String followPlayerX = entityMapInfo.attributes.getOrDefault("followPlayerX", null);
        if (followPlayerX == null) {
            this.followPlayerX = false;
        } else if (followPlayerX.equalsIgnoreCase("true")) {
            this.followPlayerX = true;

            String followPlayerXLerp = entityMapInfo.attributes.getOrDefault("followPlayerXLerp", null);
            if (followPlayerXLerp != null) {
                try {
                    this.followPlayerXLerp = Float.parseFloat(followPlayerXLerp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    this.followPlayerXLerp = 0.5f;
                }
            } else {
                this.followPlayerXLerp = 0.5f;
            }
        } else if (followPlayerX.equalsIgnoreCase("false")) {
            this.followPlayerX = false;
        }
    }

    public final void handlePermanenceEvent(float eventKey, String eventName) {
        // Only events whose time key equals 26.0 spawn a permanence particle from the skeleton;
        // all others are ignored here.
        if (eventKey == 26.0f) {
            SpinePermanenceParticle.spawn(this, animation.spineSkeleton, eventName);
        }
    }

    public void setHealth(float health) {
        this.maxHealth = health;
        this.health = health;
    }

    public final void startCinematic(Cinematic cinematic) {
        // A different cinematic already running on this entity is deactivated before the new one
        // takes over.
        if (timeLineManager != null && timeLineManager.cinematic.entityId != cinematic.entityId) {
            Debug.log("Deactivating Cinematic: " + this.timeLineManager.cinematic + " in  " + this + " because of: " + cinematic.name);
            this.timeLineManager.cinematic.deactivate();
        }
        // The manager must have been registered with addTimeLine under this cinematic's entity id,
        // because start is called on it without a null check.
        EntityTimeLineManager manager = this.timeLineManager = timeLineManagers.get(cinematic.getEntityId());
        timelineActive = true;
        manager.start();
        onCinematicStart(cinematic);
    }

    /**
     * Unlinks this entity as a child of another.
     */
    public void clearParent() {
        parent = InvalidEntity.getInstance();
    }

    public final void clearHudReferences() {
        // Only an entity at zero or negative health clears the global player or enemy bar slot,
        // and only the slot whose bar it owns.
        float health = this.health;
        if (health <= 0) {
            HealthBar playerBar = ViewGameplay.playerHealthBar;
            if (playerBar != null && playerBar.owner.entityId == entityId) {
                ViewGameplay.playerHealthBar = null;
            }
        }
        if (health <= 0) {
            HealthBar enemyBar = ViewGameplay.enemyHealthBar;
            if (enemyBar != null && enemyBar.owner.entityId == entityId) {
                ViewGameplay.enemyHealthBar = null;
            }
        }
    }

    public void readParentName(DictionaryKeyValue<String, String> entityAttributes) {
        if (entityAttributes.containsKey("parent")) {
            parentName = entityAttributes.get("parent");
        }
    }

    public final void handleSpineVfxEvent(int trackIndex, float event, String eventName) {
        if (this.animation == null) {
            return;
        }
        // Spine event data is found by the event's float key in the skeleton's eventDataMap;
        // events without data or with other commands do nothing here.
        SpineEventData eventData = this.animation.spineSkeleton.eventDataMap.get(event);
        // Spawning needs spineEventsEnabled; stopping, in the branch further down, does not.
        if (spineEventsEnabled && eventData != null && eventData.command == SpineEventData.Command.SPAWN_VFX) {
            if (this.animation != null && this.animation.spineSkeleton != null) {
                Debug.logVerbose("Received Particle Start Event: | " + this + "| " + eventName + " | anim: "
                        + PlatformService.idToString(this.animation.currentAnimation));
                String boneName = eventData.boneName;
                int zBias = eventData.zBias;
                int id = eventData.vfxId;
                VFXData data = eventData.vfxData;
                String animName = eventData.animationName;
                // A bone name such as "a-b-c" lists alternatives, and one of the three is picked
                // at random for this event.
                if (boneName.contains("-")) {
                    String[] split = boneName.split("-");
                    boneName = split[PlatformService.randomIntRange(0, split.length)];
                }
                Entity spineParticleFx = spineEventEntities.get(eventName);
                // The grouping is (!allowDuplicateVfx && no entity yet for this event name) ||
                // vfxId >= 0, so an event with a vfxId of zero or more spawns every time, and
                // others spawn only on the first firing with duplicates disallowed.
                if (!allowDuplicateVfx && spineParticleFx == null || eventData.vfxId >= 0) {
                    String slotName = eventData.slotName;
                    Entity entity = null;
                    Slot slot;
                    if (slotName != null) {
                        slot = this.animation.spineSkeleton.skeleton.findSlot(slotName);
                    } else {
                        slot = null;
                    }
                    Bone bone = this.animation.spineSkeleton.skeleton.findBone(boneName);
                    // A missing bone is reported through GameError and the event is dropped
                    // without spawning anything.
                    if (bone == null) {
                        GameError.report("Bone missing: " + boneName + " from: " + this.animation.spineSkeleton.skeletonPath + " in: " + this
                                + " | anim: " + PlatformService.idToString(this.animation.currentAnimation), 1);
                        return;
                    }
                    // The event's fixed rotation is used unless useBoneRotation asks for the
                    // bone's world rotation.
                    float rotation = eventData.rotation;
                    if (eventData.useBoneRotation) {
                        rotation = bone.getWorldRotationX();
                        // The extra half turn applies only when flipRotation is set and
                        // skeleton.getFlipX() returns false.
                        if (eventData.flipRotation && !this.animation.spineSkeleton.skeleton.getFlipX()) {
                            rotation += 180;
                        }
                    }

                    // -999 means the data holds no trail. The branches are tried in order trail,
                    // particle effect, sprite effect, generic effect, additive effect and gdx
                    // particle, and the first that matches is the only one spawned.
                    if (data.trailIndex != -999) {
                        entity = VFXData.createTrail(data, position, false, -1, rotation, bone.getScaleX(), false, this, true, bone, eventData.trailOption);
                        if (entity != null) {
                            Trail trail = (Trail) entity;
                            // Each spawned effect sits just in front of this entity plus its bias,
                            // with a random fraction to keep siblings apart: zOrder 5.42, zBias 2
                            // and a roll of 37 give 5.42 + 2 + 0.37 = 7.79.
                            trail.zOrder = zOrder + zBias + PlatformService.randomIntRange(10, 99) / 100f;
                        }
                    } else if (data.particleEffectName != null) {
                        // Particle effects get an extra 90 degrees when the bone's rotation is
                        // used.
                        float particleRotation = eventData.useBoneRotation ? rotation + 90 : rotation;
                        entity = VFXData.createVFX(data, position, false, -1, particleRotation, bone.getScaleX(), false, this, true, bone);
                        if (entity != null) {
                            ParticleFX particleFX = (ParticleFX) entity;
                            if (eventData.setParticleAngle) {
                                particleFX.setAngle(particleRotation);
                            }
                            // Emitters are refreshed after the angle is set so the new angle is in
                            // place before the first frame.
                            particleFX.updateEmitters();
                            particleFX.zOrder = zOrder + zBias + PlatformService.randomIntRange(10, 99) / 100f;
                            onParticleAttached(particleFX);
                        }
                    } else if (data.spriteVfxType != 0) {
                        entity = VFXData.createVFX(data, position, false, id, rotation, bone.getScaleX(), false, this, true, bone);
                        if (entity != null) {
                            entity.zOrder = zOrder + zBias + PlatformService.randomIntRange(10, 99) / 100f;
                        }
                    } else if (data.vfxType != 0) {
                        entity = VFXData.createVFX(data, position, false, id, rotation, bone.getScaleX(), false, this, true, bone);
                        if (entity != null) {
                            entity.zOrder = zOrder + zBias + PlatformService.randomIntRange(10, 99) / 100f;
                        }
                    } else if (data.additiveVfxName != null) {
                        entity = VFXData.createVFX(data, position, false, id, rotation, bone.getScaleX(), false, this, false, bone);
                        if (entity != null) {
                            entity.zOrder = zOrder + zBias + PlatformService.randomIntRange(10, 99) / 100f;
                        }
                    } else if (data.gdxParticleName != null && vfxByKey.get(animName + "/" + boneName) == null) {
                        entity = VFXData.createVFX(data, position, false, id, rotation, bone.getScaleX(), false, this, true, bone);
                        if (entity != null) {
                            entity.zOrder = zOrder + zBias + PlatformService.randomIntRange(10, 99) / 100f;
                        }
                    }
                    if (entity != null) {
                        // An effect already playing on the same animation and bone is replaced.
                        Entity previous = vfxByKey.get(animName + "/" + boneName);
                        if (previous != null) {
                            // The old effect is wound down by type: typeId 354 is handled as a
                            // ParticleFX and left to stop emitting, 360 as a Trail and stopped,
                            // and anything else is marked for removal.
                            int typeId = previous.typeId;
                            if (typeId == 354) {
                                ParticleFX particleFX = (ParticleFX) previous;
                                particleFX.stopEmitting();
                                particleFX.updateEmitters();
                            } else if (typeId == 360) {
                                ((Trail) previous).stopTrail();
                            } else {
                                previous.setRemoved(true);
                            }
                        }
                        // The new effect becomes the current one for its animation/bone key and
                        // its event name.
                        vfxByKey.put(animName + "/" + boneName, entity);
                        spineEventEntities.put(eventName, entity);
                        // Effects tied to a slot are also made to follow that slot.
                        if (slot != null) {
                            attachToPath(slot, entity);
                        }
                    }
                }
            }
        } else if (eventData != null && eventData.command == SpineEventData.Command.STOP_VFX) {
            if (this.animation != null && this.animation.spineSkeleton != null) {
                Debug.log("Received Particle Stop Event: " + this + ": " + eventName);
                String animName = eventData.animationName;
                String boneName = eventData.boneName;
                // The effect is found by the event data's animation and bone names, the same key
                // the spawn branch used; the entry stays in vfxByKey afterwards.
                Entity particleFx = vfxByKey.get(animName + "/" + boneName);
                if (particleFx != null) {
                    // Particle effects are left to fade when Game.stopParticlesGracefully is set;
                    // everything else is marked for removal at once.
                    if (particleFx.typeId == 354 && Game.stopParticlesGracefully) {
                        ((ParticleFX) particleFx).stopEmitting();
                    } else {
                        particleFx.setRemoved(true);
                    }
                }
            }
        }
    }

    public void initialize() {
        onInitialized();
    }

    public final void readPathSettings(EntityMapInfo entityMapInfo) {
        // snapToEdge is true when the key exists, whatever its value.
        snapToEdge = entityMapInfo.attributes.containsKey("snapToEdge");
        String s;
        if (entityMapInfo.attributes.containsKey("pathType")) {
            s = entityMapInfo.attributes.get("pathType");
        } else {
            s = "loop";
        }
        // The default "loop" and any unknown value leave pathType as it was, 0 when just
        // constructed.
        if (s.equalsIgnoreCase("pingPong")) {
            pathType = 1;
        } else if (s.equalsIgnoreCase("once")) {
            pathType = 2;
        }
    }

    /**
     * Loads the entities listed in "entitiesToDrawForTuts".
     */
    public void loadTutEntities() {
        if (mapInfo == null) {
            return;
        }
        if (mapInfo.attributes != null) {
            try {
                // The attribute lists entity names separated by "|", for example "a|b" gives two
                // entries; the split pattern is escaped because it is a regular expression.
                String entitiesListAsString = mapInfo.attributes.get("entitiesToDrawForTuts");
                if (entitiesListAsString == null) {
                    return;
                }
                String[] entities = Utility.split(entitiesListAsString, "\\|");
                tutEntities = new Entity[entities.length];

                for (int i = 0; i < entities.length; i++) {
                    // Each name is looked up in PolygonMap.entityMap, so this has to run once all
                    // entities exist, as onAllObjectsCreated ensures.
                    tutEntities[i] = PolygonMap.entityMap.get(entities[i]);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Sets the position of the entity in the game world.
     *
     * @param position The new position as an array of floats.
     */
    public void setPosition(float[] position) {
        // A new Point is made from the array, so the previous position object is not updated.
        this.position = new Point(position);
    }

    public final void updateCinematicTimeLine() {
        // onBeforeUpdate runs even when no timeline is active, but onAfterUpdate only after a
        // timeline update.
        onBeforeUpdate();
        if (timeLineManager == null) {
            return;
        }
        timeLineManager.update();

        // Any value other than 0 or 1, such as the default -1, runs only the timeline.
        switch (cinematicUpdateType) {
            case 0:
                if (animation != null) {
                    animation.update();
                }
                if (gameObject != null) {
                    Collision collision = gameObject.collision;
                    if (collision != null) {
                        collision.update();
                    }
                }
                break;
            case 1:
                updatePhysics();
                break;
        }
        onAfterUpdate();
    }

    public void onLifecycleEnd() {
        onReset();
    }

    public void setRemoved(boolean removed) {
        this.pendingRemoval = removed;
    }

    /**
     * Without snapToEdge the call does nothing.
     */
    public void setPositionSnapped(float positionX, float positionY) {
        if (snapToEdge) {
            position.x = positionX;
            position.y = positionY;
        }
    }

    /**
     * Sets the uniform scale of the entity.
     *
     * @param scale The scale to set.
     */
    public void setUniformScale(float scale) {
        // Unlike setScale(x, y), this also writes the uniform scale field.
        this.scaleX = scale;
        this.scaleY = scale;
        this.scale = scale;
    }

    public void setScale(float scale) {
        setUniformScale(scale);
    }

    public final void initAndNotify() {
        // The entity's own initialization comes before listeners are told it exists.
        initialize();
        notifyCreated();
    }

    /**
     * Sets the (x, y) scale of the entity.
     *
     * @param x The x scale to set.
     * @param y The y scale to set.
     */
    public void setScale(float x, float y) {
        // The uniform scale field is left untouched, so getScale can differ from the axis scales.
        this.scaleX = x;
        this.scaleY = y;
    }

    public void readSpawnAtPlayer(EntityMapInfo entityMapInfo) {
        // A value other than "true" or "false" leaves the flag as it was; the y flag is read the
        // same way.
        String type = entityMapInfo.attributes.getOrDefault("spawnAtPlayerX", null);
        if (type == null) {
            spawnAtPlayerX = false;
        } else if (type.equalsIgnoreCase("true")) {
            spawnAtPlayerX = true;
        } else if (type.equalsIgnoreCase("false")) {
            spawnAtPlayerX = false;
        }

        type = entityMapInfo.attributes.getOrDefault("spawnAtPlayerY", null);
        if (type == null) {
            spawnAtPlayerY = false;
        } else if (type.equalsIgnoreCase("true")) {
            spawnAtPlayerY = true;
        } else if (type.equalsIgnoreCase("false")) {
            spawnAtPlayerY = false;
        }
    }

    public void spawnParachute() {
        // A missing or zero value means the parachute is not given that attribute at all, as the
        // checks below show.
        float gravity = Float.parseFloat(mapInfo.attributes.getOrDefault("parachuteGravity", "0"));
        float maxDownwardVelocity = Float.parseFloat(mapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));

        // The parachute starts as a copy of this entity's map info.
        EntityMapInfo info = new EntityMapInfo(mapInfo);
        // The parachute's name gets a random numeric suffix in the range passed to randomIntRange.
        String parachuteGameObjectName = info.name = "parachute." + PlatformService.randomIntRange(111, 555);
        // This entity's own parent attribute is pointed at the parachute, while the copy drops any
        // parent of its own and records this entity's name under activeWithChild.
        mapInfo.attributes.put("parent", parachuteGameObjectName);
        info.attributes.put("activeWithChild", mapInfo.name);
        info.attributes.remove("parent");

        if (gravity != 0) {
            info.attributes.put("gravity", "" + gravity);
        }

        if (maxDownwardVelocity != 0) {
            info.attributes.put("maxDownwardVelocity", "" + maxDownwardVelocity);
        }

        // The parachute sits one z unit behind this entity at its current position.
        info.position = new float[]{position.x, position.y, zOrder - 1};
        Parachute parachute = new Parachute(info);
        // This entity becomes the parachute's child, so it follows the parachute through
        // moveWithParent.
        parachute.addChild(this);
        parachute.gameObject = null;
        // The parachute is registered with the map using this entity's map name and its updated
        // attributes.
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), parachute, mapInfo.name, mapInfo.attributes);
    }

    public void createBounds(EntityMapInfo entityMapInfo) {
        // The bounds array must hold four values, used as the color's four channels.
        float[] boundArray = entityMapInfo.bounds;
        bounds = new Color(boundArray[0], boundArray[1], boundArray[2], boundArray[3]);
    }

    public final void onAllObjectsCreated() {
        // Every step here looks up other entities or the parent's skeleton, so the call must wait
        // until the whole level exists and parents are assigned.
        Debug.log("onCreatedAllObjects call for: " + this);
        loadTutEntities();
        initSwitches();
        initBulletSpawners();
        // Needs the parent assigned, since it reads the parent's skeleton.
        linkParentBone();
        onSceneReady();
    }

    public void updateCameraFollow() {
        // Volume is reset to its maximum on every frame in which the camera controller is active.
        if (CameraController.isActive()) {
            resetVolume();
        }
    }

    public final void destroy() {
        // Subclass cleanup runs before onDestroy, and the entity is disposed only after both.
        deallocate();
        onDestroy();
        Deallocator.dispose(this, null, false);
    }

    public void readMaxVolume(EntityMapInfo entityMapInfo) {
        // Without the attribute, maxVolume keeps its current value, 1.0 when just constructed.
        maxVolume = entityMapInfo.attributes.containsKey("maxVolume") ? Float.parseFloat(entityMapInfo.attributes.get("maxVolume")) : maxVolume;
        Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("useVolumeScaling", "true"));
    }

    public void resetVolume() {
        volume = maxVolume;
    }

    public void onPathCreated(PathWay pathWay) {
        Debug.log("Created Path with name " + pathWay.name);
    }

    public boolean hasCollisionObject() {
        return this.gameObject != null && this.gameObject.collision != null;
    }

    @Override
    public void onAnimationEvent(int id, float time, String eventName) {
        handleSpineVfxEvent(id, time, eventName);
        handlePermanenceEvent(time, eventName);
        if (eventName.contains("switchEvent")) {
            handleSwitchEvent(eventName);
        }
        if (eventName.contains("bulletSpawnerEvent")) {
            handleBulletSpawnerEvent(eventName);
        }
        // For id 75 the event name itself is turned into a trail id and a trail spawns at this
        // entity's position when data exists for it.
        if (id == 75 && eventName != null && Trail.trailDataMap != null) {
            int trailId = PlatformService.stringToId(eventName);
            TrailJsonData data = Trail.trailDataMap.get(trailId);
            if (data != null) {
                Trail.spawn(data, position.x, position.y, false, null, this);
            }
        }
        handleEvent(id, time, eventName);
    }

    public final void endFrame() {
        onBeginFrame();
        onEndFrame();

        // Every tracked effect is shut down: particles stop emitting, sprite effects with a
        // loopCount of -1 are removed while others finish, gdx particles are stopped, and the rest
        // are removed. The entries stay in vfxByKey.
        Iterator<String> iterator = vfxByKey.keys();
        while (iterator.moveNext()) {
            final String key = iterator.current();
            Entity vfx = vfxByKey.get(key);
            int typeId = vfx.typeId;
            if (typeId == 354) {
                ParticleFX particleFX = (ParticleFX) vfx;
                particleFX.stopEmitting();
                particleFX.updateEmitters();
            } else if (typeId == 433) {
                if (((SpriteVFX) vfx).loopCount == -1) {
                    vfx.setRemoved(true);
                }
            } else if (typeId == 361) {
                ((GdxParticleVFX) vfx).stop();
            } else {
                vfx.setRemoved(true);
            }
        }

        // After the effects, the skeleton gets one more update, then onReset runs through
        // onLifecycleEnd, the wave and HUD slots are updated, listeners are told and cleared, and
        // timelines are dropped last.
        updateSpine();
        onLifecycleEnd();
        notifyWave();
        clearHudReferences();
        notifyDestroyed();
        stopTimeLines();
    }

    /** A wave's member that leaves the level tells its wave it is done (message 607). */
    public void notifyWave() {
        if (wave != null) {
            wave.onChildAdded(607, this);
        }
    }

    public void refreshChildren() {
        // Recurses through the whole subtree; the base class does nothing else at each node.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).refreshChildren();
            }
        }
    }

    public boolean isRemoved() {
        return pendingRemoval;
    }

    @Override
    public void onAnimationComplete(int id) {
        onEventId(id);
    }

    public final void moveHealthBarToViewport() {
        // The bar is shown and, for player or enemy types, handed to the matching global slot,
        // with the own field cleared so updateHealthBar reaches it through that slot. Bars of
        // other types stay owned here. healthBar must not be null.
        healthBar.show();
        HealthBar bar = healthBar;
        int barType = bar.barType;
        if (barType == Constants.SHOW_HP_BAR.PLAYER) {
            ViewGameplay.playerHealthBar = bar;
            healthBar = null;
        } else if (barType == Constants.SHOW_HP_BAR.ENEMY) {
            ViewGameplay.enemyHealthBar = bar;
            healthBar = null;
        }
    }

    public void updateLogic() {
        updateLogicAndEvents();
    }

    public void drawChildLinks(PolygonSpriteBatch g, Point cameraPos) {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                Entity child = children.get(i);
                // Each link is drawn in two halves: green from this entity to the midpoint, orange
                // from the midpoint to the child. For example, a parent at (0, 0), a child at
                // (100, 40) and the camera at (10, 10) give a midpoint of (40, 10) on screen.
                float xMid = (child.position.x + this.position.x) / 2 - cameraPos.x;
                float yMid = (child.position.y + this.position.y) / 2 - cameraPos.y;
                Bitmap.drawLine(g, this.position.x - cameraPos.x, this.position.y - cameraPos.y, xMid, yMid, 3, 0, 255, 0, 255);
                Bitmap.drawLine(g, xMid, yMid, child.position.x - cameraPos.x, child.position.y - cameraPos.y, 3, 255, 165, 0, 255);
            }
        }
    }

    public void setDrawChildren(boolean b) {
        drawChildren = b;
    }

    public void drawBoundsDebug(PolygonSpriteBatch g, Point cameraPos) {
        if (Debug.showEntityBounds) {
            // The four edges of the bound box are drawn in four colors, offset by the camera.
            Bitmap.drawLine(g, boundLeft - cameraPos.x, boundTop - cameraPos.y, boundLeft - cameraPos.x, boundBottom - cameraPos.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(g, boundRight - cameraPos.x, boundTop - cameraPos.y, boundRight - cameraPos.x, boundBottom - cameraPos.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(g, boundRight - cameraPos.x, boundTop - cameraPos.y, boundLeft - cameraPos.x, boundTop - cameraPos.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(g, boundRight - cameraPos.x, boundBottom - cameraPos.y, boundLeft - cameraPos.x, boundBottom - cameraPos.y, 3, 0, 0, 255, 255);
        }
    }

    public void onSwitchNumber(Switch_v2 sw, String key, float value) {
        // Default for switch numbers that no subclass handles; it only logs.
        Debug.logLevel("===", (short) 2);
        Debug.logLevel("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.logLevel("Switch: " + sw + ", Attribute: " + key + ", value: " + value, (short) 2);
        Debug.logLevel("===", (short) 2);
    }

    public final void disable() {
        // Once disabled, the entity still gets one skeleton and timeline update through
        // updateLogic.
        enabled = false;
        onDisabled();
        updateLogic();
    }

    public void drawDebugPosition(PolygonSpriteBatch g, Point cameraPos) {
        if (Debug.showEntityPosition) {
            Bitmap.drawDotBetween(g, this.position, cameraPos);
        }
    }

    public void onSwitchString(Switch_v2 sw, String key, String value) {
        Debug.logLevel("===", (short) 2);
        Debug.logLevel("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.logLevel("Switch: " + sw + ", Attribute: " + key + ", value: " + value, (short) 2);
        Debug.logLevel("===", (short) 2);
    }

    public final void updateTimeLineEvents() {
        if (timeLineManager == null) {
            return;
        }
        // Every timeline of the active manager applies its current values to this entity.
        Iterator<CinematicTimeLine> timeLineIterator = timeLineManager.timeLines.elements();
        while (timeLineIterator.moveNext()) {
            timeLineIterator.current().apply(this);
        }
    }

    public final void drawSelection(PolygonSpriteBatch g, Point cameraPos) {
        // drawBehind runs whether or not the entity is selected; a selected one then gets a
        // translucent green box covering its bounds.
        drawBehind(g, cameraPos);
        if (isSelected) {
            Bitmap.drawRect(g, boundLeft - cameraPos.x, boundTop - cameraPos.y, Math.abs(boundLeft - boundRight), Math.abs(boundTop - boundBottom), 0, 255, 0, 150);
        }
    }

    /**
     * Skeleton first, then timelines, so timeline values are written after the animation step.
     */
    public void updateLogicAndEvents() {
        updateSpine();
        updateTimeLineEvents();
    }

    public final void handleSwitchNumber(Switch_v2 sw, String key, float value) {
        if (key.equalsIgnoreCase("positionX")) {
            position.x = value;
        } else if (key.equalsIgnoreCase("positionY")) {
            // The switch's y is negated, so a value of 50 puts the entity at y -50.
            position.y = -value;
        } else if (key.equalsIgnoreCase("reset")) {
            // -999 is a value that leaves the entity as it is, and it returns before the subclass
            // hook.
            if (value == -999.0f) {
                return;
            }
            resetEntity();
        } else if (key.equalsIgnoreCase("HP")) {
            setHealth(value);
        }
        // The subclass hook runs for every key, including ones handled above.
        onSwitchNumber(sw, key, value);
    }

    public void updateSpine() {
        if (this.animation != null) {
            SpineSkeleton skeleton = this.animation.spineSkeleton;
            if (skeleton != null) {
                skeleton.update();
            }
        }
    }

    public final void handleSwitchString(Switch_v2 sw, String key, String value) {
        switch (key) {
            case "changePath":
                PathWay.changePath(this, value, -1);
                break;
            case "changeDirection":
                path.changeDirection(value);
                break;
            case "setParent":
                PolygonMap.entityMap.get(value).addChild(this);
                break;
            case "breakFromParent":
                detachFromParent();
                break;
            case "hpBarVisible":
                // Only the exact string "true" shows the bar.
                if (!value.equals("true")) {
                    break;
                }
                // ON_ENABLE bars are left for enable to move.
                if (healthBar != null && healthBar.barType != Constants.SHOW_HP_BAR.ON_ENABLE) {
                    moveHealthBarToViewport();
                }
                break;
            case "changePathType":
                switch (value) {
                    case "loop":
                        setPathType(0);
                        break;
                    case "once":
                        setPathType(2);
                        break;
                    // Any value other than "loop" or "once" selects ping-pong.
                    default:
                        setPathType(1);
                        break;
                }
                break;
            case "setChild":
                addChild(PolygonMap.entityMap.get(value));
                break;
            default:
                // Only keys not handled above reach the subclass hook.
                onSwitchString(sw, key, value);
                break;
        }
    }

    public final void handleSwitchEvent(String eventName) {
        // As with bullet spawners, the name must read "switchEvent,key", and the key is the short
        // name set up by initSwitches.
        String[] config = eventName.split(",");
        Switch_v2 sw = switches.get(config[1]);
        if (sw != null) {
            sw.activate();
        }
    }

    public float getBoundBottom() {
        return boundBottom;
    }

    public void disableSpineEvents() {
        spineEventsEnabled = false;
    }

    public void enableSpineEvents() {
        spineEventsEnabled = true;
    }

    public HealthBar createHealthBar(EntityMapInfo entityMapInfo) {
        // The showHPBar value is passed to HealthBar as is; bossBar defaults to off and fadeOut to
        // on, and a fadeOut other than "true" leaves the bar's own default in place.
        if (entityMapInfo.attributes.containsKey("showHPBar")) {
            HealthBar bar = new HealthBar(this, entityMapInfo.attributes.get("showHPBar"), position);
            if (entityMapInfo.attributes.getOrDefault("bossBar", "false").equals("true"))
                bar.isBossBar = true;
            if (entityMapInfo.attributes.getOrDefault("fadeOutBar", "true").equals("true"))
                bar.fadeOut = true;
            return bar;
        }
        return null;
    }

    public void drawDebugInfo(PolygonSpriteBatch g, Point cameraPos) {
        // Lines are only collected here; whatever draws debug text reads debugLines afterwards.
        debugLines.clear();
        // Entities following a slot are not drawn here.
        if (motionPath == null) {
            drawSelf(g, cameraPos);
        }

        if (Debug.showEntityInfo) {
            if (this.gameObject != null) {
                // HP and damage lines appear only for entities with a game object and non-zero
                // values.
                if (maxHealth != 0) {
                    debugLines.add("HP: " + health + " / " + maxHealth);
                }
                if (damage != 0) {
                    debugLines.add("dmg: " + damage);
                }
            }

            if (animation != null && animation.spineSkeleton != null) {
                String animName = PlatformService.idToString(animation.currentAnimation);
                if (animName != null) {
                    debugLines.add("anim: " + animName);
                }
            }
        }
    }

    public float getWidth() {
        // Subclasses that give no width report 0 through getDefaultWidth.
        return getDefaultWidth();
    }

    public void drawTutEntities(PolygonSpriteBatch g, Point cameraPos) {
        if (tutEntities != null) {
            for (int i = 0; i < tutEntities.length; i++) {
                // Every listed entity is drawn with this entity's batch and camera;
                // drawTutEntitiesForeground below does the same.
                tutEntities[i].drawEntity(g, cameraPos);
            }
        }
    }

    public float getBoundLeft() {
        return boundLeft;
    }

    public void drawTutEntitiesForeground(PolygonSpriteBatch g, Point cameraPos) {
        if (tutEntities != null) {
            for (int i = 0; i < tutEntities.length; i++) {
                tutEntities[i].drawEntity(g, cameraPos);
            }
        }
    }

    public float getBoundRight() {
        return boundRight;
    }

    public void updateChildrenTransform() {
        if (children == null) {
            return;
        }
        // Change since saveLastPosition at the start of the frame; when position and angle are all
        // unchanged the children are left alone.
        float dx = this.position.x - lastX;
        float dy = this.position.y - lastY;
        float ds = rotation - lastAngle;
        if (dx == 0 && ds == 0 && dy == 0) {
            return;
        }
        // Cosine and sine of the angle change are worked out once here and passed to every child
        // and, through moveWithParent, to their own children.
        float cosInverse = Utility.cos(ds);
        float sinInverse = Utility.sin(ds);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).moveWithParent(dx, dy, ds, cosInverse, sinInverse);
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public void drawSelf(PolygonSpriteBatch g, Point cameraPos) {
        // The blend values are OpenGL constants: 774 and 1 are GL_DST_COLOR and GL_ONE, used for
        // typeId 9997, and 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, ordinary alpha
        // blending.
        if (this.typeId == 9997) {
            g.setBlendFunction(774, 1);
        } else {
            g.setBlendFunction(770, 771);
        }
        // Reads as !hideGameObjects || (no game object && not a VFX, AdditiveVFX or ParticleFX),
        // so with hiding on only plain entities without a game object are drawn.
        if (!Debug.hideGameObjects || gameObject == null && !(this instanceof VFX) && !(this instanceof AdditiveVFX)
                && !(this instanceof ParticleFX)) {
            drawEntity(g, cameraPos);
            drawHealthBar(g, cameraPos);
        }
    }

    public final void updateFrame() {
        // A selected entity does not update at all.
        if (isSelected) {
            return;
        }
        setAnimationTime(ViewGameplay.getAnimationTimeScale());
        // The snapshot must come before any movement so updateChildrenTransform sees only this
        // frame's change.
        saveLastPosition();
        updateCameraFollow();
        if (timelineActive) {
            updateCinematicTimeLine();
        } else {
            updatePhysics();
        }
        // update() only runs every updateInterval frames; a lowered interval takes effect at once
        if (++frameCounter >= updateInterval) {
            frameCounter = 0;
            update();
        }
        // Children follow only after physics or the timeline and update() have moved this entity.
        updateChildrenTransform();
        updateHealthBar();
        onPostFrame();
    }

    public float getScaleY() {
        return scaleY;
    }

    public void drawHealthBar(PolygonSpriteBatch g, Point cameraPos) {
        if (healthBar != null) healthBar.draw(g, cameraPos);
    }

    /**
     * Transform the entity to move with its parent, this is run after the parents transform is updated.
     *
     * @param dx The change in parent x.
     * @param dy The change in parent y.
     * @param ds The change in parent angle.
     */
    public void moveWithParent(float dx, float dy, float ds, float cosInverse, float sinInverse) {
        // This child's own position is saved first so its children receive its full motion.
        saveLastPosition();
        // The child is first shifted by the parent's translation and then turned about the
        // parent's new position by the parent's angle change.
        position.x += dx;
        position.y += dy;
        float newX = Utility.rotateX(parent.position.x, parent.position.y, position.x, position.y, cosInverse, sinInverse);
        float newY = Utility.rotateY(parent.position.x, parent.position.y, position.x, position.y, cosInverse, sinInverse);
        position.x += (newX - position.x);
        position.y += (newY - position.y);

        // Entities with a game object are refiled in the collision grid after they move.
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().collisionGrid.update(this);
        }
        // The same motion then passes down to this child's own children.
        updateChildrenTransform();
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + "]";
    }

    public float getScale() {
        return scale;
    }

    public float getBoundTop() {
        return boundTop;
    }

    public final void updateHealthBar() {
        // An owned bar is updated directly; otherwise a global player or enemy bar owned by this
        // entity is updated, the player slot taking precedence.
        if (healthBar != null) {
            healthBar.update();
        } else {
            HealthBar playerBar = ViewGameplay.playerHealthBar;
            if (playerBar != null && playerBar.owner.entityId == entityId) {
                playerBar.update();
            } else {
                HealthBar enemyBar = ViewGameplay.enemyHealthBar;
                if (enemyBar != null && enemyBar.owner.entityId == entityId) {
                    enemyBar.update();
                }
            }
        }
        // A dead owner's global bar slot is then cleared.
        clearHudReferences();
    }

    public final void initBulletSpawners() {
        if (mapInfo == null) return;
        if (mapInfo.attributes == null) return;
        // The attribute holds "key-entityName" pairs separated by commas, such as
        // "a-Spawner1,b-Spawner2", and "---" is the default for none. Only the text between the
        // first and second dash is used as the name.
        String spawnerList = mapInfo.attributes.getOrDefault("bulletSpawnerToActivate", "---");
        if (!spawnerList.equals("---")) {
            String[] spawnerSplit = spawnerList.split(",");
            for (String s : spawnerSplit) {
                String[] vals = s.split("-");
                // The named entity is cast to BulletSpawner, so the map entry must be one.
                this.bulletSpawners.put(vals[0], (BulletSpawner) PolygonMap.entityMap.get(vals[1]));
            }
        }
    }

    public final void initSwitches() {
        if (mapInfo == null) return;
        if (mapInfo.attributes == null) return;
        // Same format as bullet spawners; each named entity is cast to Switch_v2.
        String switchList = mapInfo.attributes.getOrDefault("switchToActivate", "---");
        if (!switchList.equals("---")) {
            String[] swSplit = switchList.split(",");
            for (String s : swSplit) {
                String[] vals = s.split("-");
                this.switches.put(vals[0], (Switch_v2) PolygonMap.entityMap.get(vals[1]));
            }
        }
    }

    public int getEntityId() {
        return entityId;
    }

    public void addLifecycleListener(EntityLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public final void enable() {
        enabled = true;
        onEnabled();
        // Bars of type ON_ENABLE are moved to their global slot only when the entity is enabled.
        if (healthBar != null && healthBar.barType == Constants.SHOW_HP_BAR.ON_ENABLE) {
            moveHealthBarToViewport();
        }
    }

    public void spawnPowerUp() {
        // Power-up settings fall back to their defaults when missing: jump height "12", the
        // PowerUpChaserGun name, not flying and not moving in screen.
        String jumpHeight = mapInfo.attributes.getOrDefault("powerUpJumpHeight", "12");
        String powerUpName = mapInfo.attributes.getOrDefault("powerUpName", "PowerUpChaserGun");
        String isFlying = mapInfo.attributes.getOrDefault("powerUpIsFlying", "false");
        String moveInScreen = mapInfo.attributes.getOrDefault("powerUpMoveInScreen", "false");
        // A unique id is appended so repeated drops get distinct names.
        String powerUpEntityName = powerUpName + "." + PlatformService.getUniqueId();
        EntityMapInfo info = new EntityMapInfo();
        float[] rotation = new float[3];
        float[] scale = {1.0f, 1.0f, 1.0f};
        float[] color = {1.0f, 1.0f, 1.0f, 1.0f};
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        // The power-up starts at this entity's position, two z units in front.
        info.init(powerUpEntityName, new float[]{position.x, position.y, position.z + 2.0f}, rotation, scale, color, attributes);
        info.attributes.put("hasBox", "false");
        info.attributes.put("removeOnTimer", "true");
        info.attributes.put("isFlying", isFlying);
        info.attributes.put("jumpHeight", jumpHeight);
        info.attributes.put("moveInScreen", moveInScreen);
        PowerUps powerUp = new PowerUps(info);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUp, info.name, attributes);
    }

    public void detachAllChildren() {
        if (children != null) {
            // From the end, as each detached child leaves the list.
            for (int i = children.size() - 1; i >= 0; i--) {
                children.get(i).detachFromParent();
            }
            children.clear();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Entity() {
        // The placeholder parent is set first so parent is never null afterwards.
        clearParent();
        pivot = new Point(1.0f, 1.0f, 1.0f);
        offsetPoint = new Point();
        bounds = new Color(1.0f, 1.0f, 1.0f, 1.0f);
        vfxByKey = new DictionaryKeyValue<>();
        spineEventEntities = new DictionaryKeyValue<>();
        switches = new DictionaryKeyValue<>();
        bulletSpawners = new DictionaryKeyValue<>();
        animationTime = 1.0f;
        attachedVfx = new ArrayList<>();
        debugLines = new ArrayList<>();
        spineEventsEnabled = true;
        setDrawChildren(true);
    }

    public static void clearStatics() {
    }

    public static void loadStatics(Bitmap bitmap) {
    }

    public boolean onCollision(Collision collision) {
        return false;
    }

    /**
     * When true, this entity is marked for removal when its parent detaches its children;
     * otherwise it is only detached.
     */
    public boolean isPersistentWhenParentRemoved() {
        // With the default of true, detachChildren marks every child for removal; subclasses
        // return false to have children only detached.
        return true;
    }

    /**
     * Called by onLifecycleEnd during endFrame.
     */
    public void onReset() {
    }

    /**
     * Called last for every animation event, after the built-in VFX, permanence, switch, bullet
     * spawner and trail handling.
     */
    public abstract void handleEvent(int id, float time, String name);

    public void onAdditiveVfxAdded(AdditiveVFX vfx, int vfxType) {
    }

    /**
     * The whole of resetEntity, and so of the "reset" switch key.
     */
    public abstract void resetSpecific();

    /**
     * Receives the id of each completed animation through onAnimationComplete.
     */
    public abstract void onEventId(int id);

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int vfxType, float eventTime, String eventName) {
    }

    public boolean isVisibleIn(Rect r) {
        return true;
    }

    public void onEnabled() {
    }

    public void onStateChanged(int state) {
    }

    public void onCinematicStart(Cinematic cinematic) {
    }

    /**
     * A callback to perform operations after this entity has been updated in the frame.
     */
    public void onPostFrame() {
    }

    public void onTimeLineKey(CinematicTimeLine timeLine, float time, Cinematic cinematic) {
    }

    public void onCinematicReset(Cinematic cinematic) {
    }

    public void onDisabled() {
    }

    public void onResume() {
    }

    /**
     * A callback invoked when the entity is initialized.
     */
    public void onInitialized() {
    }

    public void onChildAdded(int index, Entity child) {
    }

    public void onFireVfxEvent(FireVFX vfx, int vfxType) {
    }

    public void onFireVfxTrigger(FireVFX vfx, int vfxType, float time, String name) {
    }

    public void onIndexChanged(int index) {
    }

    /**
     * Runs in destroy after deallocate and before the entity is disposed.
     */
    public void onDestroy() {
    }

    /**
     * A callback invoked once {@link #parentBone} has been linked.
     */
    public void onParentBoneLinked() {
    }

    /**
     * Called from updateFrame once every updateInterval frames.
     */
    public abstract void update();

    @Override
    public void onAnimationStateEvent(int id, int trackIndex) {
    }

    public void onBeginFrame() {
    }

    public void onTimedEvent(int timeLineIndex, int localIndex, int absIndex) {
    }

    public boolean canUpdate() {
        return true;
    }

    /**
     * Subclass cleanup hook, run first in destroy.
     */
    public void deallocate() {
    }

    /**
     * Final and empty, so the call in endFrame has no effect; subclass frame-end work belongs in
     * onBeginFrame.
     */
    public final void onEndFrame() {
    }

    public void onDataEvent(int localTime, int effectType, int eventId) {
    }

    public boolean isRenderable(Rect boundingBox) {
        return true;
    }

    public void onSpriteVfxEvent(SpriteVFX vfx, int vfxType) {
    }

    public void onVfxEvent(VFX vfx, int vfxType) {
    }

    public void onVfxTrigger(VFX vfx, int vfxType, float eventTime, String vfxName) {
    }

    /**
     * Draws the entity itself; drawSelf calls it, as do the tutorial drawing methods for listed
     * entities.
     */
    public abstract void drawEntity(PolygonSpriteBatch g, Point cameraPos);

    public void drawPath(ModelBatch renderer, Point cameraPos) {
    }

    public PolygonFace[] getPolygonFaces() {
        return null;
    }

    public void drawBehind(PolygonSpriteBatch g, Point cameraPos) {
    }

    /**
     * Runs in updateFrame when no timeline is active, and during a cinematic when
     * cinematicUpdateType is 1.
     */
    public abstract void updatePhysics();

    /**
     * Runs after a timeline update, not after physics-only frames.
     */
    public void onAfterUpdate() {
    }

    public void onBeforeUpdate() {
    }

    public void drawAfter(PolygonSpriteBatch g, Point cameraPos) {
    }

    public void drawOverlay(PolygonSpriteBatch g) {
    }

    public void postUpdate() {
    }

    public void drawForeground(PolygonSpriteBatch g, Point cameraPos) {
    }

    public float getDefaultWidth() {
        return 0;
    }

    /**
     * A callback invoked from {@link #onAllObjectsCreated()} once all objects of the level exist.
     */
    public void onSceneReady() {
    }

    public float getOffsetX() {
        return 0;
    }

    /**
     * A callback for particle effects spawned from spine events.
     *
     * @param particle The particle that was attached.
     */
    public void onParticleAttached(ParticleFX particle) {
    }
}
