/*
 * Places a map entity that fires pooled bullets on a timer and can also drive a laser beam, chain
 * lightning, targeted thunder or a tether power-up. Its settings come from map attributes, and any
 * attribute the map lacks falls back to defaults loaded once from CSV. The constructor loads
 * configs, bounds and attributes, and loadTutEntities then wires the linked spawner, the speed and
 * angular change schedules and the extra weapons. Each updatePhysics tick moves the spawner (by
 * camera, path or parent bone), steps its timers and calls fire, which spawns bullets through
 * spawnBullet and keeps at most one muzzle effect alive. The inner MultiValueList classes supply
 * the fixed or random angle and speed values that each shot cycles through.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.TargetedThunder;
import com.taltavik.newgameproject.sf2.TetherPowerUp;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import java.util.TreeSet;

/**
 * Also registered as a camera listener when followCamera is set, so updateCameraFollow can
 * reposition it against the camera.
 */
public class BulletSpawner extends GameObject implements CameraEventListerner {

    /**
     * Modes for offsetXDirection: forward wraps the offset index back to 0, reverse makes it
     * bounce between the two ends (see advanceOffsetX).
     */
    public static int directionForward = 1, directionReverse = 2;
    /**
     * Shared by all spawners and loaded once by loadConfigs; configAttributes supplies the default
     * for every getAttribute lookup, and impactConfigAttributes maps animation names to impact,
     * muzzle and sound lists.
     */
    public static ConfigrationAttributes configAttributes, impactConfigAttributes;
    /**
     * Bone found on the parent skeleton by onParentBoneLinked; while spawningEnabled, each update
     * copies shootAnimBoneRef's position and scale onto it.
     */
    public Bone shootAnimBone;
    /**
     * Bone of the spawner's own skeleton whose animated transform is mirrored onto shootAnimBone.
     */
    public Bone shootAnimBoneRef;
    public SkeletonAnimation skeletonAnimation;
    public int animationId;
    public boolean omnidirectional;
    public String bulletType;
    public int bulletSubtype;
    public int bulletVariant;
    public Bone[] trailBones;
    public boolean laserTouched;
    /**
     * Becomes -1 when either map scale is negative, which swaps the left and right bounds in
     * setupCollisionBounds.
     */
    public int direction = 1;
    /**
     * spawnTimer paces shots, activationDelayTimer delays the first burst after activate, and the
     * expiry of activationTimer restarts spawnTimer once neither other timer is running.
     */
    public Timer spawnTimer, activationDelayTimer, activationTimer;
    /**
     * Delay after the first fire at which linkedSpawner fires once at the position of each bullet
     * recorded in spawnedBullets.
     */
    public Timer linkedSpawnTimer;
    public BulletSpawner linkedSpawner;
    /**
     * Created only when a linked spawner or a speed schedule exists; spawnBullet records bullets
     * only while it is non-null.
     */
    public ArrayList<CustomBullet> spawnedBullets;
    /**
     * Source value for updateDamage, which turns it into per-bullet damage or per-frame laser
     * damage.
     */
    public float damagePerSecond;
    public BulletData bulletData;

    public MultiValueList bulletSpeedRange, angleRange, angleOffsetValues;
    /**
     * maxBullets of -1 means no limit, and bulletsFired is counted only when a limit exists.
     */
    public int maxBullets, bulletsFired;
    /**
     * Appended to the linked spawner's name when that spawner is looked up, so spawners in
     * different namespaces can share names.
     */
    public String namespace = "";
    public boolean chainLightning;
    public String lightningAnimName, lightningImpactName;
    public int maxBounces;
    public float nextBoltTime, lightningBoltTime;
    public ChainLightiningManager chainLightningManager;
    /**
     * One-second timer; on each expiry updatePhysics starts a lightning chain at the enemy nearest
     * the player.
     */
    public Timer lightningTimer = new Timer(1.0F);

    //Speed Change variables
    public Timer speedChangeTimer, angularChangeTimer;
    /**
     * Keyed by cumulative schedule time; speed values multiply bullet velocity, while angular
     * values replace angularVelocity.
     */
    public DictionaryKeyValue<Float, Float> speedChanges, angularChanges;
    /**
     * Pending cumulative times, sorted; the earliest one is popped into the matching timer's
     * interval.
     */
    public TreeSet<Float> speedChangeTimes, angularChangeTimes;
    /**
     * Scratch list refilled by destroyAllBullets from the map's custom bullets.
     */
    public ArrayList<CustomBullet> spawnedBulletList;
    public boolean released = false;
    public Rect boundsRect = new Rect();
    /**
     * Size of the collision box, computed once in loadAttributes and used by onSceneReady to
     * center the bounds on the current position.
     */
    public int boundsWidth, boundsHeight;
    /**
     * Subtracted from by the parent bone's rotation when rotateWithParentBone is set, giving
     * rotation = offset - boneRotation.
     */
    public int rotationBoneOffset;
    public boolean forwardParentBone;
	public VFXData muzzleVFX;
    public boolean removeOnFinish;
	/**
	 * Added to rotation on every physics tick, so a non-zero value spins the aim continuously.
	 */
	public float angularVelocity = 0;
    /**
     * Default length; replaced by the integer "laserLenght" attribute when a laser is spawned.
     */
    public float laserLength = 800;
    public boolean targetsPlayer, targetNearestEnemy, isPlayerBullet, addSelfRotation;
    public boolean rotateWithParent;
    public boolean destroyBulletsOnDie;
    public boolean useWorldRotation;
    public float critProbability;
    public int simultaneousBullets;
    /**
     * offsetXCount bullets are spread across offsetXRange = offsetXGap * (offsetXCount - 1)
     * pixels, and offsetXIndex walks that spread one shot at a time.
     */
    public int critAnimId, offsetXCount;
    public float offsetXGap, offsetXRange;
    public int offsetXIndex, offsetXStep, offsetXDirection;
    public boolean followCamera;
	/**
	 * Offset from the camera center, captured once together with the reference camera size, so the
	 * spawner keeps its screen-relative place as the camera zooms.
	 */
	public float cameraOffsetX, cameraOffsetY;
    public float cameraHeightRefValue, cameraWidthRef;
    /**
     * Set when removal was postponed; the last scheduled linked or speed event then finishes the
     * removal through removeInternal.
     */
    public boolean removeDelayed;
    public LaserBeam laserBeam;
    public VFXData impactVFX, critImpactVFX;
    public int shootAnimToSet;
    /**
     * Lets the first physics tick call updateRotation once.
     */
    public boolean initialized;
    /**
     * Cleared by onEventId and set again by fire; it gates the shoot-bone animation update.
     */
    public boolean spawningEnabled = true;
    public ArrayList<Integer> impactSoundIds;
    public TargetedThunder targetedThunder;
    public boolean rotateWithParentBone;
    public TetherPowerUp tetherPowerUp;
	public Entity attachedEntity;
	/**
	 * The single live muzzle effect, released again by the VFX callbacks through
	 * clearMuzzleEffect.
	 */
	public Entity muzzleEffect;
	/**
	 * -1 means no shot sound is configured.
	 */
	public int soundId;
    /**
     * Minimum player fire delay in seconds; updatePhysics multiplies it by 60 to get frames.
     */
    public float fireDelayScale = 0.085f;
    public boolean countsBullets, isAirborne, renderRequested;
    public float offset;

    /**
     * Order matters: configs must load before any getAttribute call, and bounds must exist before
     * loadAttributes derives boundsWidth and boundsHeight from them.
     */
    public BulletSpawner(EntityMapInfo eo) {
        super(353, eo);
        loadConfigs();
        setupCollisionBounds(eo);
        loadAttributes(eo.attributes);
        BitmapCacher.loadBulletSpawner();
        skeletonAnimation = new SkeletonAnimation(this, BitmapCacher.bulletSpawnerSkeleton);
        shootAnimBoneRef = skeletonAnimation.spineSkeleton.skeleton.findBone("shootAnimBone");
        // Only enemy spawners are registered with AbilityManager.
        if(!isPlayerBullet) {
            AbilityManager.addSpawner(this);
        }
    }

	/**
	 * Scans the player's linked entities for the type id this class passes to its super
	 * constructor, and turns off each such spawner whose spawn timer is still running.
	 */
	public static void deactivateFinishedSpawners() {
		ArrayList<Entity> bullets = ViewGameplay.playerQuery.getPlayer().linkedEntities;
		if (bullets != null) {
			Iterator<Entity> iterator = bullets.iterator();
			while (iterator.hasNext()) {
				Entity b = iterator.next();
				if (b != null && b.typeId == 353) {
					BulletSpawner bs = (BulletSpawner) b;
					if (bs.spawnTimer.isEnabled()) {
						bs.setActive(false);
					}
				}
			}
		}
	}

	/**
	 * Bullet configs are loaded on every call, but the spawner CSVs are read only the first time,
	 * while configAttributes is still null.
	 */
	public static void loadConfigs() {
		Bullet.loadConfigs();
		if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/BulletSpawner.csv");
		impactConfigAttributes = new ConfigrationAttributes("Configs/GameObjects/BulletSpawnerImpacts.csv");
	}

    /**
     * The released flag stops a second, nested release while the owned objects are torn down; it
     * is cleared again at the end so the object can be released after reuse.
     */
    @Override
    public void release() {
        if (released) { return; }
        released = true;
        if (spawnTimer != null) {
			spawnTimer.deallocate();
        }
        spawnTimer = null;
		if (attachedEntity != null) {
			attachedEntity.release();
		}
		attachedEntity = null;
		if (this.boundsRect != null) {
			boundsRect.deallocate();
        }
        boundsRect = null;
        super.release();
        released = false;
    }

	@Override
    public void onAdditiveVfxAdded(AdditiveVFX additiveVFX, int slot) {
        clearMuzzleEffect(additiveVFX);
    }
	
	@Override
    public void onEventId(int eventId) {
        // Any event id stops the shoot-bone animation from updating until the next fire.
        spawningEnabled = false;
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX additiveVFX,int trackId, float pTime, String eventName) {
        clearMuzzleEffect(additiveVFX);
    }

    @Override
    public void handleCinematicAction(String label, String[] arguments, Cinematic cine) {
        super.handleCinematicAction(label, arguments, cine);
        if(label.equalsIgnoreCase("activate")){
            activate();
        } else if(label.equalsIgnoreCase("deactivate")){
            setActive(false);
        } else if(label.equalsIgnoreCase("spawnInterval")){
            spawnTimer.setInterval(Float.parseFloat(arguments[1]));
        } else if(label.equalsIgnoreCase("targetPlayer")){
            this.targetsPlayer = Boolean.parseBoolean(arguments[1]);
        } else if(label.equalsIgnoreCase("followCamera")){
            this.followCamera = arguments[1].equals("true")? true: false;
        } else if (label.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    public void onSpawnRequested(String sourceName) {
        fire();
    }

    /**
     * Only starts the delay timer; the spawn timer starts later in updatePhysics, once the delay
     * expires on a tick after a draw.
     */
    public void activate() {
        bulletsFired = 0;
        activationDelayTimer.activate();
    }

	/**
	 * Dictionaries are applied in list order, so a later entry overrides an earlier one for the
	 * same attribute.
	 */
	public void applyAttributeList(ArrayList<DictionaryKeyValue<String, String>> list) {
		int i = 0;
		while (i < list.size()) {
			int j = 0;
			DictionaryKeyValue<String, String> attributes = list.get(i);
			Object[] attributeNames = attributes.getAllKeys();
			while (j < attributeNames.length) {
				String name = (String) attributeNames[j];
				applyAttribute(name, attributes.get(name));
				j++;
			}
			++i;
		}
		Debug.log("Done..");
	}

	public void applyAttributes(DictionaryKeyValue<String, String> attributes) {
		Object[] attributeNames = attributes.getAllKeys();
		for (int i = 0; i < attributeNames.length; i++) {
			String name = (String) attributeNames[i];
			applyAttribute(name, attributes.get(name));
		}
	}

	/**
	 * Spreads the damage per second over the bullets of one spawn interval,
	 * or hands it to the laser beam per frame.
	 */
	public final void updateDamage(boolean forceNonZero, float interval) {
		// Example: 30 DPS, a 0.5 s interval and 3 bullets give 30*0.5/3 = 5 damage per bullet; the
		// linked spawner is then given 5/0.5 = 10 DPS and divides that by its own bullet count.
		// forceNonZero replaces a zero interval or count with 1.
		int bulletCount = simultaneousBullets;
		if (forceNonZero) {
			if (interval == 0) {
				interval = 1;
			}
			if (bulletCount == 0) {
				bulletCount = 1;
			}
		}
		if (interval != 0 && bulletCount != 0 && damagePerSecond > 0) {
			float damagePerBullet = damagePerSecond * interval / bulletCount;
			bulletData.damage = damagePerBullet;
			bulletData.health = damagePerBullet;
			mapInfo.attributes.put("bulletDamage", "" + bulletData.damage);
			if (linkedSpawner != null) {
				linkedSpawner.setDamagePerSecond(damagePerBullet * (1.0f / interval));
				linkedSpawner.updateDamage(true, interval);
			}
			return;
		}
		// Reached when the interval, the bullet count or the DPS is zero; the laser gets DPS/60
		// because its damage is applied per frame.
		if (laserBeam != null) {
			laserBeam.damage = damagePerSecond / 60;
		} else {
			if (damagePerSecond == 0 && !namespace.equals("")) {
				Debug.log("no DPS assigned!!");
			}
			Debug.log("");
		}
	}

	/**
	 * Returns the clamped value as a string; for scale, for example, 0.05 becomes "0.1", and names
	 * without a rule are passed through unchanged.
	 */
	public final String clampAttribute(String name, float value) {
		switch (name) {
			case "spawnInterval":
				return "" + Utility.clamp(Math.min(spawnTimer.getInterval(), 0.1f), spawnTimer.getInterval(), value);
			case "scale":
				return "" + Math.max(0.1f, value);
			default:
				return "" + value;
		}
	}

    @Override
    public void loadTutEntities() {
        super.loadTutEntities();
        // Expected format is "delay-name"; a name of "null" skips linking, and the name plus
        // namespace is looked up in entityMap first and then in bulletSpawnerMap.
        String bulletRelation = getAttribute("bulletSpawnerToActivate");
        String[] bS = Utility.split(bulletRelation, "-");

        if (!bS[1].equals("null")) {
            spawnedBullets = new ArrayList<CustomBullet>();
			float time = Float.parseFloat(bS[0]);
			linkedSpawnTimer = new Timer(time);
			linkedSpawner = (BulletSpawner) PolygonMap.entityMap.get(bS[1] + namespace);
			if (linkedSpawner == null) {
				linkedSpawner = PolygonMap.bulletSpawnerMap.get(bS[1] + namespace);
			}
		}

        // Entries are "delay|value" or "delay-value", and the delays add up: "1|2,0.5|0.5"
        // schedules a multiplier of 2 at time 1.0 and 0.5 at time 1.5. A repeated time keeps only
        // its last value.
        String changeString = getAttribute("changeSpeed");
        if (changeString != null) {
            float simTime = 0;
            speedChanges = new DictionaryKeyValue<Float, Float>();
            speedChangeTimes = new TreeSet<Float>();
			spawnedBullets = new ArrayList<CustomBullet>();

			String[] array = Utility.split(changeString, ",");
			for (int i = 0; i < array.length; i++) {
				String[] arr2 = Utility.split(array[i], "\\|");
				if (arr2.length == 1) {
					arr2 = Utility.split(array[i], "-");
				}
				if (!arr2[1].equals("null")) {
					simTime += Float.parseFloat(arr2[0]);
					float value = Float.parseFloat(arr2[1]);
					speedChangeTimes.add(simTime);
					speedChanges.put(simTime, value);
				}
			}

            // The earliest time becomes the timer interval now; the rest are popped in order as
            // each one fires.
            if (speedChangeTimes.size() > 0) {
				speedChangeTimer = new Timer(speedChangeTimes.first());
				speedChangeTimes.remove(speedChangeTimes.first());
			}
        }

        // Same format and accumulation as changeSpeed, but each value replaces angularVelocity
        // instead of scaling bullet speed.
        changeString = getAttribute("changeAngularSpeed");
        if (changeString != null) {
            float simTime = 0;
            angularChanges = new DictionaryKeyValue<Float, Float>();
            angularChangeTimes = new TreeSet<Float>();

            String[] array = Utility.split(changeString, ",");
            for (int i = 0; i < array.length; i++) {
                String[] arr2 = Utility.split(array[i], "\\|");
                if (arr2.length == 1) {
                    arr2 = Utility.split(array[i], "-");
                }
                if (!arr2[1].equals("null")) {
                    simTime += Float.parseFloat(arr2[0]);
                    float value = Float.parseFloat(arr2[1]);
                    angularChangeTimes.add(simTime);
                    angularChanges.put(simTime, value);
                }
            }
            if (angularChangeTimes.size() > 0) {
                angularChangeTimer = new Timer(angularChangeTimes.first());
                angularChangeTimes.remove(angularChangeTimes.first());
            }
        }

        /* Laser Spawning Code*/
		boolean spawnLaserBeam = Boolean.parseBoolean(getAttribute("spawnLaser"));
		String laserAnticipationAnimName = getAttribute("laserAnticipation");

		if (spawnLaserBeam) {
			// The beam counts as a player weapon when the parent's typeId is 100 or the spawner
			// fires player bullets.
			boolean isPlayerWeapon = (parent.typeId == 100 || isPlayerBullet);
			laserBeam = new LaserBeam(77, mapInfo, damage, isPlayerWeapon, PlatformService.getStringByHash(animationId), laserAnticipationAnimName, impactVFX);
			laserBeam.startPoint = new Point(position.x, position.y);
			laserBeam.endPoint = new Point(position.x, position.y);
			PolygonMap.getInstance().addEntity(laserBeam);
			// Starts paused; updateLaser then moves and enables the beam every tick.
			laserBeam.setPaused(true);
			laserLength = Integer.parseInt(getAttribute("laserLenght"));
		}
        /* Laser Spawning Code*/

        boolean spawnTargetedThunder = Boolean.parseBoolean(getAttribute("spawnTargetedThunder"));
        // These attributes are parsed even when the feature is off, so their defaults must be
        // numeric.
        int targetedThunderRadius = Integer.parseInt(getAttribute("targetedThunderRadius"));
        int targetedThunderDamage = Integer.parseInt(getAttribute("targetedThunderDamage"));
        String targetedThunderAnim = getAttribute("targetedThunderAnim");
        String targetedThunderImpact = getAttribute("targetedThunderImpact");
        float targetedThunderCooldown = getFloatAttribute("targetedThunderCooldown");

        if (spawnTargetedThunder) {
            targetedThunder = new TargetedThunder(targetedThunderRadius, targetedThunderDamage, TargetedThunder.types.valueOf(getAttribute("targetedThunderType")), targetedThunderAnim, targetedThunderImpact, targetedThunderCooldown);
        }

        boolean spawnTetherPowerUp = Boolean.parseBoolean(getAttribute("spawnTetherPowerUp"));
        int tetherTargetRadius = Integer.parseInt(getAttribute("tetherTargetRadius"));
        int tetherDamgePerSecond = Integer.parseInt(getAttribute("tetherDamagePerSecond"));
        String tetherAnim = getAttribute("tetherAnim");
        String tetherAttackAnim = getAttribute("tetherBulletAnim");
        float tetherCooldown = getFloatAttribute("tetherCooldown");
        float tetherAttackDuration = getFloatAttribute("tetherAttackDuration");

        if (spawnTetherPowerUp) {
            tetherPowerUp = new TetherPowerUp(this, tetherTargetRadius, tetherDamgePerSecond, tetherAnim, tetherAttackAnim, TetherPowerUp.types.valueOf(getAttribute("tetherPowerUpType")), tetherCooldown, tetherAttackDuration);
            PolygonMap.getInstance().addEntity(tetherPowerUp);
        }

        // Runs after the laser is created, so a zero-damage setup can fall through to the
        // per-frame laser damage.
        updateDamage(false,spawnTimer.getInterval());
        // A spawner that aims at the player pins its parent in place.
        if (parent != null && targetsPlayer){
            parent.isStatic = true;
        }
    }

    /**
     * Example: seed 4 gives step 90 and the angles 90, 180, 270, 360; integer division makes seed
     * 7 step 51 (last 357), and a seed of 0 throws.
     */
    public final MultiValueList createEvenAngles(int seed) {
        MultiValueList angles = new MultiValueList();
        int step = 360 / seed;
        int value = step;
        for (int i = 0; i < seed; i++) {
            angles.add(new SingleFloat(value));
            value += step;
        }
        return angles;
    }

    @Override
    public void onLifecycleEnd() {
        if (destroyBulletsOnDie) {
            destroyAllBullets();
        }
        super.onLifecycleEnd();
    }

	@Override
	public void setRemoved(boolean value) {
		if (laserBeam != null) {
			laserBeam.setRemoved(value);
		}
		if (chainLightningManager != null) {
			chainLightningManager.stop();
		}
		if (spawnedBullets != null && spawnedBullets.size() != 0 && (speedChangeTimer != null || linkedSpawnTimer != null)) {
			Debug.log("Delayed removal...");
			spawnTimer.deactivate();
			activationDelayTimer.deactivate();
			activationTimer.deactivate();
			removeDelayed = true;
			if (destroyBulletsOnDie) {
				isAirborne = true;
			}
			return;
		}
		super.setRemoved(value);
	}

	/**
	 * Both branches cancel the delay and spawn timers; true only starts activationTimer, whose
	 * expiry restarts spawning with the count reset.
	 */
	public void setActive(boolean become) {
		if (become) {
			activationTimer.activate();
		} else {
			activationTimer.deactivate();
		}
		activationDelayTimer.deactivate();
		spawnTimer.deactivate();
	}

	/**
	 * Takes every custom bullet on the map, not only this spawner's, and notifies each one through
	 * onChildAdded with code 611 and this spawner.
	 */
	public final void destroyAllBullets() {
		isAirborne = true;
		spawnedBulletList.clear();
		spawnedBulletList = PolygonMap.getInstance().getCustomBullets();
		for (int i = 0; i < spawnedBulletList.size(); i++) {
			spawnedBulletList.get(i).onChildAdded(611, this);
		}
	}

    /**
     * Debug aid: draws a 100-pixel magenta line from the spawner, rotated by its current rotation.
     */
    public final void drawDebugDirection(PolygonSpriteBatch g, Point cameraPoint) {
        float offsetX = position.x;
        float offsetY = position.y;
        float x0 = offsetX;
        float y0 = offsetY;
        float x1 = offsetX + 100;
        float y1 = offsetY;
        float x2 = Utility.rotateX(x0, y0, x1, y1, rotation);
        float y2 = Utility.rotateY(x0, y0, x1, y1, rotation);
        Bitmap.drawLineOffset(g, x0, y0, x2, y2, 2, 255, 0, 255, 255, cameraPoint);
    }

    /**
     * Velocity from the path is scaled by width, which holds the "speed" attribute (default 2),
     * and by animationTime.
     */
    public final void advanceAlongPath() {
        velocity = path.getNextVelocity(position, velocity, width, pathType);
        position.x += velocity.x * width * animationTime;
        position.y += velocity.y * width * animationTime;
    }

    @Override
    public void onFireVfxEvent(FireVFX fireVFX, int trackId) {
        clearMuzzleEffect(fireVFX);
    }

	/**
	 * Skips this class's delayed-removal check and removes at once.
	 */
	public void removeInternal(boolean value) {
		super.setRemoved(value);
	}

    @Override
    public void onFireVfxTrigger(FireVFX additiveVFX, int trackId, float pTime, String eventName) {
        clearMuzzleEffect(additiveVFX);
    }

	/**
	 * Example: count 3 and gap 20 give a range of 40, so indexes 0, 1 and 2 yield offsets -20, 0
	 * and +20. A count of 1 leaves the range at 0, which returns baseX before the division by
	 * count - 1.
	 */
	public final float nextOffsetX(float baseX) {
		if (offsetXRange == 0) return baseX;
		float offsetXGap = this.offsetXRange / (offsetXCount - 1);
		float dx = -offsetXRange / 2f + offsetXIndex * offsetXGap;
		offsetXIndex += offsetXStep * 1;
		advanceOffsetX();
		return (baseX + dx);
	}

    /**
     * Bounds are offsets from position: index 0 left, 1 top, 2 right, 3 bottom; a mirrored entity
     * takes its left edge from index 2.
     */
    public final void setupCollisionBounds(EntityMapInfo eo) {
        if (eo.scale[0] < 0 || eo.scale[1] < 0) {
            direction = -1;
        }

        if (direction == -1) {
            boundLeft = position.x + eo.bounds[2];
            boundRight = position.x + eo.bounds[0];
        } else {
            boundLeft = position.x + eo.bounds[0];
            boundRight = position.x + eo.bounds[2];
        }

        boundBottom = position.y + eo.bounds[3];
        boundTop = position.y + eo.bounds[1];
    }

	@Override
	public void onParentBoneLinked() {
		super.onParentBoneLinked();
		if (parentBone.toString().toLowerCase().contains("shootanimbone")) {
			shootAnimBone = parentBone;
		} else {
			// walk up the bone hierarchy until a shoot bone is found
			Bone bone = parentBone;
			boolean found = false;
			while (bone.getParent() != null && !found) {
				Bone boneParent = bone.getParent();
				if (boneParent.toString().toLowerCase().contains("shootanimbone")) {
					shootAnimBone = boneParent;
					found = true;
					continue;
				}
				bone = boneParent;
			}
		}
		Debug.log("Done..");
	}

    public boolean spawnsLaser() {
        return Boolean.parseBoolean(getAttribute("spawnLaser"));
    }

	/**
	 * A value containing "*" is relative: "*0.5" on an integer base of 10 gives 10 + (int)(10*0.5)
	 * = 15. A float base is tried when the integer parse fails, and the result goes through
	 * clampAttribute. An unknown name only shows a warning.
	 */
	public void applyAttribute(String name, String value) {
		if (!configAttributes.attributeMap.containsKey(name)) {
			DebugScreenDisplay.addMessage("Trying to modify attribute which does not exist " + name + " For entity " + name, 5000);
		}
		float multiplyFactor = 0;
		if (value.contains("*")) {
			value = value.replace("*", "");
			multiplyFactor = Float.parseFloat(value);
			try {
				int base = Integer.parseInt(getAttributeString(name));
				value = "" + clampAttribute(name, base + (int) (base * Float.parseFloat(value)));
			} catch (Exception e) {
				try {
					float base = getBaseFloatAttribute(name);
					value = "" + clampAttribute(name, base + (Float.parseFloat(value) * base));
				} catch (Exception e2) {
					DebugScreenDisplay.addMessage("Trying to multiply non numeric value " + value + " for attribute " + name + " For entity " + name, 5000);
				}
			}
		}

		// Only these three names take effect; for bulletDamage the laser, tether and thunder
		// damages are scaled by the same factor, which stays 0 when no "*" was given.
		switch (name) {
            case "spawnInterval" -> spawnTimer.setInterval(Float.parseFloat(value));
            case "bulletHitBoxReduction" -> offset = Float.parseFloat(value);
            case "bulletDamage" -> {
                bulletData.damage = Float.parseFloat(value);
                if (laserBeam != null) {
                    laserBeam.damage += laserBeam.damage * multiplyFactor;
                }
                if (tetherPowerUp != null) {
                    tetherPowerUp.damage += tetherPowerUp.damage * multiplyFactor;
                }
                if (targetedThunder != null) {
                    targetedThunder.damage += targetedThunder.damage * multiplyFactor;
                }
            }
        }
	}

    /**
     * Schedule timers are started only if idle, so repeated shots do not restart a running linked,
     * speed or angular schedule.
     */
    public final void fire() {
        spawningEnabled = true;
        skeletonAnimation.setAnimation(shootAnimToSet, true, 1);

		if (chainLightning) {
            if (!lightningTimer.isEnabled()) {
                lightningTimer.activate();
            }
        }

        if (linkedSpawnTimer != null) {
            if (!linkedSpawnTimer.isEnabled()) {
                linkedSpawnTimer.activate();
            }
        }

        if (speedChangeTimer != null) {
            if (!speedChangeTimer.isEnabled()) {
                speedChangeTimer.activate();
            }
        }

        if (angularChangeTimer != null) {
            if (!angularChangeTimer.isEnabled()) {
                angularChangeTimer.activate();
            }
        }
        if (soundId != -1) {
            SoundManager.playSound(soundId, volume, false);
        }

        // At most one muzzle effect is alive at a time. clearMuzzleEffect drops the reference when
        // a VFX callback reports it by entityId, so the next fire can create a new one.
        // bulletData.owner is this spawner, so the casts below read this spawner's own flags.
        if (muzzleVFX != null && muzzleEffect == null) {
            if (((BulletSpawner) bulletData.owner).isPlayerBullet) {
                if (bulletData.owner.parentBone != null) {
					muzzleEffect = VFXData.createVFX(muzzleVFX, position, false, 1, bulletData.owner.parentBone.getRotation(), 1, false, this, true, bulletData.owner.parentBone);
				} else {
					muzzleEffect = VFXData.createVFX(muzzleVFX, position, false, 1, 0, 1,false, this, false, null);
                }
            } else if (((BulletSpawner) bulletData.owner).omnidirectional) {
                muzzleEffect = AdditiveVFX.createAdditiveVFX(PlatformService.getKey("impact_red10"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            } else if (((BulletSpawner) bulletData.owner).simultaneousBullets > 1) {
                muzzleEffect = AdditiveVFX.createAdditiveVFX(PlatformService.getKey("impact_red6"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            } else if (((BulletSpawner) bulletData.owner).targetsPlayer) {
                muzzleEffect = AdditiveVFX.createAdditiveVFX(PlatformService.getKey("impact_red8"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            } else {
                muzzleEffect = AdditiveVFX.createAdditiveVFX(PlatformService.getKey("impact_red8"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            }
        }

        // Each spawnBullet call consumes the next offset, angle and speed values, so one burst
        // fans out through those cycles.
        for (int i = 0; i < simultaneousBullets; i++) {
            spawnBullet();
        }

        // Once the limit is reached, activationTimer is restarted and the spawn timer stopped, so
        // firing resumes with a fresh count when that timer expires.
        if (maxBullets != -1 && bulletsFired >= maxBullets) {
            if (removeOnFinish) {
                setRemoved(true);
            }
            setActive(true);
        }
    }

	@Override
	public boolean isRenderable(Rect cameraRect) {
		renderRequested = true;
		return super.isRenderable(cameraRect);
	}

	/**
	 * Compares by entityId, so only the callback of the spawner's own muzzle effect frees the
	 * slot.
	 */
	public final void clearMuzzleEffect(Entity vfx) {
		if (muzzleEffect != null && vfx.entityId == muzzleEffect.entityId) {
			muzzleEffect = null;
		}
	}

	/**
	 * followCamera is read from the map attributes only, defaulting to false, and registers the
	 * camera listener at load.
	 */
	public final void loadAttributes(DictionaryKeyValue<String, String> eo) {
		followCamera = Boolean.parseBoolean(eo.getOrDefault("followCamera", "false"));
		if (followCamera) {
			CameraController.addListener(this);
		}
		spawnTimer = new Timer(getFloatAttribute("spawnInterval"));
		activationDelayTimer = new Timer(getFloatAttribute("activationDelayTimer"));
		activationTimer = new Timer(getFloatAttribute("activationTimer"));

		// width is used as the path speed factor in advanceAlongPath.
		width = Float.parseFloat(eo.getOrDefault("speed", "2"));
		maxBullets = Integer.parseInt(getAttribute("maxNoOfBullets"));

		removeOnFinish = Boolean.parseBoolean(getAttribute("removeOnFinish"));
		rotateWithParent = !Boolean.parseBoolean(getAttribute("dontRotateWithParent"));
		targetsPlayer = Boolean.parseBoolean(getAttribute("targetPlayer"));
		targetNearestEnemy = Boolean.parseBoolean(getAttribute("targetNearestEnemy"));
		rotateWithParentBone = !Boolean.parseBoolean(getAttribute("dontRotateWithParentBone"));
		forwardParentBone = Boolean.parseBoolean(getAttribute("forwardParentBoneToBullet"));
		addSelfRotation = Boolean.parseBoolean(getAttribute("addSelfRotationToAngleRange"));
		destroyBulletsOnDie = Boolean.parseBoolean(getAttribute("destroyBulletsOnDie"));
		useWorldRotation = Boolean.parseBoolean(getAttribute("useWorldRotation"));
		rotationBoneOffset = Integer.parseInt(getAttribute("rotationBoneOffset"));
		simultaneousBullets = Integer.parseInt(getAttribute("simultaneousBullets"));
		critProbability = getFloatAttribute("critDmgOnlyProbability");
		isPlayerBullet = Boolean.parseBoolean(getAttribute("playerBullets"));
		offsetXCount = Integer.parseInt(getAttribute("offsetXNoOfBullets"));
		offsetXGap = getFloatAttribute("offsetXGap");
		setTrailEffect(getAttribute("trailEffect"));
		chainLightning = Boolean.parseBoolean(getAttribute("spawnChainlightning"));
		lightningAnimName = getAttribute("lightningAnim");
		lightningImpactName = getAttribute("lightningImpact");
		lightningBoltTime = Float.parseFloat(getAttribute("lightningBoltTime"));
		nextBoltTime = Float.parseFloat(getAttribute("nextBoltTime"));
		maxBounces = Integer.parseInt(getAttribute("maxBounces"));

		if (chainLightning) {
			chainLightningManager = new ChainLightiningManager(lightningAnimName, lightningImpactName, lightningBoltTime, nextBoltTime, maxBounces);
		}

		// Setup offset range variables
		if (getAttribute("offsetXDirectionChange").equals("reverse")) {
			offsetXDirection = directionReverse;
			offsetXStep = 1;
		} else {
			offsetXDirection = directionForward;
			offsetXStep = 1;
		}

		if (offsetXCount > 0) {
			offsetXRange = offsetXGap * (offsetXCount - 1);
			offsetXIndex = 0;
		}

		bulletsFired = 0;

		String soundFilePath = getAttribute("soundPath");
		soundId = -1;
		if (soundFilePath != null) {
			int soundIntId = PlatformService.getKey(soundFilePath);
			SoundManager.addSound(soundIntId, soundFilePath);
			soundId = soundIntId;
		}

		// Taken from the bounds set by setupCollisionBounds, which must therefore run first.
		boundsWidth = (int) (boundRight - boundLeft);
		boundsHeight = (int) (boundBottom - boundTop);

		// Must follow the simultaneousBullets and maxBullets reads, because the angle offsets are
		// sized from them.
		loadBulletData();

		// Player spawners fire with no activation delay and are never auto-activated here.
		if (isPlayerBullet) {
			activationDelayTimer.setInterval(0);
		}
		if (getAttribute("activate").equalsIgnoreCase("true") && !isPlayerBullet) {
			activate();
		}

		spawnedBulletList = new ArrayList<CustomBullet>();
		angularVelocity = Float.parseFloat(getAttribute("angularVelocity"));
		String ns = mapInfo.attributes.get("namespace");

		if (ns != null) {
			namespace = ns;
		}
		shootAnimToSet = PlatformService.getKey(getAttribute("shootAnimToSet"));
	}

    @Override
    public void onSpriteVfxEvent(SpriteVFX w, int trackId) {
        clearMuzzleEffect(w);
    }

	/**
	 * Builds the one BulletData that every shot reuses; spawnBullet overwrites the per-shot fields
	 * before each spawn.
	 */
	public final void loadBulletData() {
		bulletData = new BulletData();
		bulletData.useAlternateSkeleton = Boolean.parseBoolean(getAttribute("isAdditiveAnim"));
		bulletData.scaleX = getScaleX();
		bulletData.scaleY = getScaleY();

		// With rotation 90 this gives a direction of (0, -1): the y component is the negated sine.
		float dx = Utility.cos(rotation);
		float dy = -Utility.sin(rotation);
		bulletData.dirX = dx;
		bulletData.dirY = dy;
		bulletData.owner = this;

		bulletSpeedRange = parseRangeAttribute("bulletSpeedRange");

		if (mapInfo.attributes.containsKey("angleRange")) {
			angleRange = parseRangeAttribute("angleRange");
		}

		if (mapInfo.attributes.containsKey("angleOffset")) {
			float angleOffsetValue = Float.parseFloat(mapInfo.attributes.get("angleOffset"));
			// Example: 4 bullets spaced 10 degrees: mid = 4/2 = 2, minus 0.5 for an even count
			// gives 1.5, so the start is -15 and the offsets are -15, -5, 5 and 15, each
			// normalized. With 3 bullets they are -10, 0 and 10.
			int noOfBullets = simultaneousBullets > 1 ? simultaneousBullets : (maxBullets != -1 ? maxBullets : 1);

			float mid = (noOfBullets) / 2;
			if (noOfBullets % 2 == 0) {
				mid -= 0.5f;
			}
			float spacing = angleOffsetValue;
			float startAngle = Utility.normalizeAngle(0 - (mid * spacing));

			angleOffsetValues = new MultiValueList();
			for (int i = 0; i < noOfBullets; i++) {
				angleOffsetValues.add(new SingleFloat(Utility.normalizeAngle(startAngle + (i * spacing))));
			}
		}

		String omni = mapInfo.attributes.getOrDefault("omnidirectionalShoot", "false");
		if (omni.equals("true")) {
			omnidirectional = true;
			// Omnidirectional mode replaces any angleRange with evenly spaced angles, one per
			// simultaneous bullet.
			angleRange = createEvenAngles(simultaneousBullets);
		}

		bulletData.damage = getFloatAttribute("bulletDamage");
		bulletData.lifeTime = getFloatAttribute("lifeTime");
		bulletData.isHoming = Boolean.parseBoolean(getAttribute("isChaser"));
		bulletData.health = getFloatAttribute("bulletHP");
		bulletData.applyGravity = Boolean.parseBoolean(getAttribute("applyGravity"));
		// Mode 1 marks destroyable bullets, 2 the rest.
		bulletData.destroyableMode = Boolean.parseBoolean(getAttribute("isBulletDestroyable")) ? 1 : 2;
		bulletData.chasingTimer = getFloatAttribute("chasingTimer");
		bulletData.killOnPlayerCollision = Boolean.parseBoolean(getAttribute("killBulletOnPlayerCollision"));

		String animationString = getAttribute("animation");
		animationId = PlatformService.getKey(animationString);
		String critString = getAttribute("critDmgOnlyAnimation");
		critAnimId = PlatformService.getKey(critString);
		String impactVFXString = getAttribute("defaultTmpactVFX");

		// If the CSV lists impact effects for this animation, one of its "-"-separated entries is
		// picked at random and replaces the default.
		String impactArray = impactConfigAttributes.attributeMap.get(animationString);
		if (impactArray != null) {
			String[] vxfStrings = impactArray.split("-");
			int randomImpact = PlatformService.randomInt(vxfStrings.length);
			impactVFXString = vxfStrings[randomImpact];
		}

		//load bullet impact effect
		impactVFX = VFXData.load(impactVFXString);

		String critImpactVFXString = getAttribute("critDmgOnlyImpactVFX");
		if (impactConfigAttributes.attributeMap.get(critString) != null) {
			String[] critVfxStrings = impactConfigAttributes.attributeMap.get(critString).split("-");
			critImpactVFXString = critVfxStrings[PlatformService.randomInt(critVfxStrings.length)];
		}

		// Muzzle and sound lists are looked up under the animation name with "Muzzle" or "Sound"
		// appended.
		String muzzleVFXString = impactConfigAttributes.attributeMap.get(animationString + "Muzzle");
		if (muzzleVFXString != null) {
			muzzleVFX = VFXData.load(muzzleVFXString);
		}

		if (animationString.equals("saw")) {
			System.out.println("");
		}

		String impactSoundListString = impactConfigAttributes.attributeMap.get(animationString + "Sound");

		if (impactSoundListString != null) {
			impactSoundIds = new ArrayList<>();
			String[] impactSoundArray = impactSoundListString.split("-");
			for (int i = 0; i < impactSoundArray.length; i++) {
				// Each name is loaded from the explosion folder as .ogg and registered under the
				// hash of the bare name.
				String soundPath = "audio/explosion/" + impactSoundArray[i] + ".ogg";

				int soundHashId = PlatformService.getKey(impactSoundArray[i]);

				SoundManager.addSound(soundHashId, soundPath);

				impactSoundIds.add(soundHashId);
			}
		}

		//load bullet critical impact effect
		critImpactVFX = VFXData.load(critImpactVFXString);

		bulletData.offsetX = 0;
		bulletData.offsetY = 0;
		bulletData.rotationOffset = 0;
		bulletData.flipsWithDirection = Boolean.parseBoolean(getAttribute("flipYBasedOnDirection"));

		// A comma-separated list of camera shake animation names, stored as hashed keys.
		String shakeAnimSequenceString = getAttribute("impactCamShakeAnim");

		if (shakeAnimSequenceString != null) {
			String[] shakeAnimSequence = shakeAnimSequenceString.split(",");
			int[] shakeAnimIntSequence = new int[shakeAnimSequence.length];

			for (int i = 0; i < shakeAnimSequence.length; i++) {
				shakeAnimIntSequence[i] = PlatformService.getKey(shakeAnimSequence[i]);
			}

			bulletData.impactCamShakeAnims = shakeAnimIntSequence;
		}

	}

	@Override
	public void onSwitchNumber(Switch_v2 pSwitch, String name, float value) {
		if (name.equals("angularVelocity")) {
			angularVelocity = value;
		}
		if (name.equalsIgnoreCase("activate")) {
			if (value == 1) {
				activate();
			} else {
				setActive(false);
			}
		}

		if (name.equalsIgnoreCase("activationTimer") && value != 1 && activationTimer != null) {
			boolean running = activationTimer.isEnabled();
			activationTimer.setInterval(value);
			if (running) {
				activationTimer.activate();
			}
		}

		if (name.equalsIgnoreCase("spawnInterval")) {
			spawnTimer.setInterval(value);
		} else if (name.equalsIgnoreCase("targetPlayer")) {
			targetsPlayer = value == 1;
		} else if (name.equalsIgnoreCase("destroyAllBullets")) {
			destroyAllBullets();
		}
	}

	/**
	 * Map attributes win; otherwise the CSV default is used, which may be null for names missing
	 * from both.
	 */
	public final String getAttribute(String name) {
		return mapInfo.attributes.getOrDefault(name, configAttributes.attributeMap.get(name));
	}

	@Override
	public void onSwitchString(Switch_v2 sw, String label, String value) {
		if (label.equalsIgnoreCase("followCamera")) {
			followCamera = value.equals("true");
		}
	}

	public final String getAttributeString(String name) {
		return mapInfo.attributes.getOrDefault(name, configAttributes.attributeMap.get(name));
	}

    @Override
    public void onVfxEvent(VFX w, int trackId) {
        clearMuzzleEffect(w);
    }

	public final float getFloatAttribute(String name) {
		return Float.parseFloat(mapInfo.attributes.getOrDefault(name, configAttributes.attributeMap.get(name)));
	}

    @Override
    public void onVfxTrigger(VFX w, int trackId, float pTime, String eventName) {
        clearMuzzleEffect(w);
    }

	/**
	 * For "scale" the current X scale is the base, so a multiplier compounds on the live scale
	 * rather than on the stored attribute.
	 */
	public final float getBaseFloatAttribute(String name) {
		switch (name) {
			case "scale":
				return getScaleX();
			default:
				return Float.parseFloat(mapInfo.attributes.getOrDefault(name, configAttributes.attributeMap.get(name)));
		}
	}

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPoint) {
        // Marks that a draw happened; updatePhysics lets the activation delay start spawning only
        // on a tick after a draw, then clears the flag.
        laserTouched = true;
        if (chainLightning) {
            chainLightningManager.paint(g, cameraPoint);
        }

		if (Debug.debugMode) {
            drawDebugBox(g, cameraPoint);
            Bitmap.fillRect(g, position.x - cameraPoint.x - 25, position.y - cameraPoint.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.fillRect(g, position.x - cameraPoint.x - 3, position.y - cameraPoint.y - 3, 6, 6, 255, 0, 255, 255);
            if (path != null) {
                path.paint(g, cameraPoint);
            }
            drawDebugDirection(g, cameraPoint);
            if (!namespace.equals("")) {
                Bitmap.drawTextAtPoint(g, "" + namespace, position.x, position.y, cameraPoint);
            }
        }

        if (targetedThunder != null) {
            targetedThunder.drawEntity(g, cameraPoint);
        }
    }

	/**
	 * Entries are comma-separated; "a-b" becomes a random range (float if either side contains an
	 * f, such as "1.5f-3f", otherwise int) and a single value stays fixed. Example: "0-90,180"
	 * gives RangeInt(0,90) and then 180. A missing attribute returns null.
	 */
	public final MultiValueList parseRangeAttribute(String name) {
		MultiValueList rangeList = new MultiValueList();
		String value = mapInfo.attributes.getOrDefault(name, configAttributes.attributeMap.get(name));
		if (value == null) {
			return null;
		}
		String[] array = value.split(",");
		for (int i = 0; i < array.length; i++) {
			String string = array[i];
			if (string.contains("-")) {
				String[] minMax = string.split("-");
				if (minMax[0].toLowerCase().contains("F".toLowerCase()) || minMax[1].toLowerCase().contains("F".toLowerCase())) {
					rangeList.add(new RangeFloat(minMax[0], minMax[1]));
				} else {
					rangeList.add(new RangeInt(minMax[0], minMax[1]));
				}
			} else {
				rangeList.add(new SingleFloat(string));
			}
		}
		return rangeList;
	}

	/**
	 * Reverse example with count 3: the indexes used are 0,1,2,2,1,0,0,1,2, because on passing an
	 * end the index is pinned back to that end and the step flips.
	 */
	public final void advanceOffsetX() {
		if (offsetXDirection == directionForward) {
			if (offsetXIndex == offsetXCount) {
				offsetXIndex = 0;
			}
		} else {
			if (offsetXIndex == -1) {
				offsetXStep = 1;
				offsetXIndex = 0;
			} else if (offsetXIndex == offsetXCount) {
				offsetXStep = -1;
				offsetXIndex = offsetXCount - 1;
			}
		}
	}

	public void setDamagePerSecond(float damagePerSecond) {
		this.damagePerSecond = damagePerSecond;
	}

	@Override
	public void updatePhysics() {
		if (chainLightning) {
			chainLightningManager.update();

			if (lightningTimer.update()) {
				GameObject chainTarget = PolygonMap.getInstance().getNearestEnemy(ViewGameplay.playerQuery.getPlayer(), null);
				if (chainTarget != null) {
					chainLightningManager.startChain(chainTarget);
				}
			}
		}
		if (targetedThunder != null) {
			targetedThunder.position.x = position.x;
			targetedThunder.position.y = position.y;
			targetedThunder.updatePhysics();
		}

		updateLaser();
		saveLastPosition();

		rotation += angularVelocity;
		rotation = Utility.normalizeAngle(rotation);

		if (followCamera) {
			captureCameraOffsets();
			float currentCameraWidth = CameraController.getWidth();
			float widthRatio = currentCameraWidth / cameraWidthRef;
			float newOffsetX = cameraOffsetX * widthRatio;
			position.x = CameraController.getCenterX() - newOffsetX;

			float currentCameraHeight = CameraController.getHeight();
			float heightRatio = currentCameraHeight / cameraHeightRefValue;
			float newOffsetY = cameraOffsetY * heightRatio;
			position.y = CameraController.getCenterY() - newOffsetY;
		}

		if (path != null) {
			advanceAlongPath();
		}

		if (parentBone != null) {
			position.x = parentBone.getWorldX();
			position.y = parentBone.getWorldY();
			if (rotateWithParentBone) {
				if (useWorldRotation) {
					rotation = (rotationBoneOffset - parentBone.getWorldRotationX());
				} else {
					rotation = (rotationBoneOffset - parentBone.getRotation());
				}
			}
		}

		// Player fire rate is sped up by the player's boost but capped so that a shot takes at
		// least fireDelayScale*60 = 5.1 frames; for example, 6 interval frames at a speed of 2
		// would be 3 frames, so the speed drops to 6/5.1. Enemy spawners always use 1.
		float at = animationTime + ViewGameplay.playerQuery.getPlayer().getFireRateBoost(this);
		if (isPlayerBullet) {
			if (spawnTimer.getIntervalFrames() / at < (fireDelayScale * 60.0f)) {
				at = spawnTimer.getIntervalFrames() / (fireDelayScale * 60.0f);
			}
		} else {
			at = 1;
		}
		if (spawnTimer.updateScaled(at)) {
			fire();
		}

		updateChildrenTransform();

		// Fires the linked spawner once from each recorded bullet's position; the list is cleared
		// only here when this schedule ends after any speed schedule, so the later schedule still
		// sees the bullets.
		if (linkedSpawner != null && linkedSpawnTimer != null) {
			if (linkedSpawnTimer.update()) {
				for (int i = 0; i < spawnedBullets.size(); i++) {
					Point p = spawnedBullets.get(i).position;
					linkedSpawner.position.x = p.x;
					linkedSpawner.position.y = p.y;
					linkedSpawner.onSpawnRequested(name);
				}
				linkedSpawnTimer.deactivate();

				if (speedChangeTimer == null || linkedSpawnTimer.getTotalTime() > speedChangeTimer.getTotalTime()) {
					spawnedBullets.clear();
					if (removeDelayed) {
						removeInternal(true);
					}
				}
			}
		}

		// The multiplier is looked up by the timer's current interval, which holds the cumulative
		// time key that was popped into it.
		if (speedChangeTimer != null) {
			if (speedChangeTimer.update()) {
				for (int i = 0; i < spawnedBullets.size(); i++) {
					CustomBullet entity = spawnedBullets.get(i);
					entity.velocity.x *= speedChanges.get(speedChangeTimer.getInterval());
					entity.velocity.y *= speedChanges.get(speedChangeTimer.getInterval());
				}

				if (speedChangeTimes.size() > 0) {
					float nextTime = speedChangeTimes.first();
					speedChangeTimes.remove(speedChangeTimes.first());
					speedChangeTimer.setInterval(nextTime);
				} else {
					speedChangeTimer.deactivate();
					// The last speed step clears the tracked bullets unless the linked spawn runs
					// longer, and finishes a postponed removal.
					if (linkedSpawnTimer == null || speedChangeTimer.getTotalTime() > linkedSpawnTimer.getTotalTime()) {
						spawnedBullets.clear();
						if (removeDelayed) {
							removeInternal(true);
						}
					}
				}
			}
		}

		if (angularChangeTimer != null && angularChangeTimer.update()) {
			angularVelocity = angularChanges.get(angularChangeTimer.getInterval());
			if (angularChangeTimes.size() > 0) {
				float nextTime = angularChangeTimes.first();
				angularChangeTimes.remove(angularChangeTimes.first());
				angularChangeTimer.setInterval(nextTime);
			} else {
				angularChangeTimer.deactivate();
			}
		}

		if (shootAnimBone != null) {
			if (spawningEnabled) {
				skeletonAnimation.update();
				shootAnimBone.setX(shootAnimBoneRef.getX());
				shootAnimBone.setY(shootAnimBoneRef.getY());
				shootAnimBone.setScale(shootAnimBoneRef.getScaleX(), shootAnimBoneRef.getScaleY());
			}
		}

		// Restarts spawning only when neither the spawn nor the delay timer is running, so it
		// cannot cut into an active burst.
		if (activationTimer.update() && !spawnTimer.isEnabled() && !activationDelayTimer.isEnabled()) {
			bulletsFired = 0;
			spawnTimer.restart(true);
		}

		if (activationDelayTimer.update() && laserTouched) {
			activationDelayTimer.deactivate();
			spawnTimer.restart(true);
		}

		laserTouched = false;
		if (!initialized) {
			initialized = true;
			updateRotation();
		}
	}

	/**
	 * A zero reference acts as "not yet captured"; afterwards the offset scales with camera size,
	 * so an X offset of 100 captured at width 800 becomes 200 at width 1600.
	 */
	public final void captureCameraOffsets() {
		if (cameraHeightRefValue == 0) {
			cameraHeightRefValue = CameraController.getHeight();
			cameraOffsetY = CameraController.getCenterY() - position.y;
		}
		if (cameraWidthRef == 0) {
			cameraWidthRef = CameraController.getWidth();
			cameraOffsetX = CameraController.getCenterX() - position.x;
		}
	}

	/**
	 * Hands the initial aim angle of this spawner to its parent.
	 */
	public final void updateRotation() {
		// A parent whose typeId is 100 keeps its own aim.
		if (parent.typeId == 100) {
			return;
		}
		if (omnidirectional) {
			parent.aimAngle = 270;
		} else if (simultaneousBullets < 2) {
			// Uses nextInSequence, whose read cursor is separate from the nextInCycle cursor used
			// by spawnBullet, so this first read does not shift the firing cycle.
			float angle = angleRange != null ? angleRange.nextInSequence() + (addSelfRotation ? rotation : 0) : 0;
			if (angleOffsetValues != null) {
				angle = angle + angleOffsetValues.nextInSequence() + (addSelfRotation ? rotation : 0);
			}
			parent.aimAngle = angle;
		} else {
			// With several bullets the parent aims at the middle of the spread.
			float angle = angleRange != null ? angleRange.getMiddleValue() + (addSelfRotation ? rotation : 0) : 0;
			if (angleOffsetValues != null) {
				angle = angle + (addSelfRotation ? rotation : 0);
			}
			parent.aimAngle = Utility.normalizeAngle(angle);
		}
	}

	public final void spawnBullet() {
		float spawnX = nextOffsetX(position.x);
		bulletData.animationId = animationId;
		bulletData.impactVFX = impactVFX;
		bulletData.muzzleVFX = muzzleVFX;
		bulletData.impactSoundIds = impactSoundIds;
		bulletData.startX = spawnX;
		bulletData.startY = position.y;
		bulletData.drawOrder = zOrder;
		bulletData.parentBone = forwardParentBone ? parentBone : null;
		bulletData.followParentRotation = rotateWithParentBone;

		// Angle precedence: own rotation, then angleRange, then aiming at the player, then the
		// added angle offset; a nearest-enemy target overrides all of them.
		float angle = rotation;
		if (angleRange != null) {
			angle = angleRange.nextInCycle() + (addSelfRotation ? rotation : 0);
		}
		if (targetsPlayer) {
			angle = EnemyUtils.angleToTarget(spawnX, position.y, ViewGameplay.playerQuery.getPlayer());
		}
		if (angleOffsetValues != null) {
			angle = angle + angleOffsetValues.nextInCycle() + (addSelfRotation ? rotation : 0);
		}
		// Looks for enemies within 2500 units of the spawner on every shot.
		Entity nearestEnemy = PolygonMap.getInstance().getNearestEnemyInRange(position, 2500, null);
		if (targetNearestEnemy && nearestEnemy != null) {
			angle = Utility.angleBetween(position, nearestEnemy.position);
		}

		bulletData.dirX = Utility.cos(angle);
		bulletData.dirY = -Utility.sin(angle);
		// The sprite rotation is the flight angle turned by 180 degrees.
		bulletData.rotation = angle - 180;
		bulletData.speed = bulletSpeedRange.nextInCycle();

		// Each shot rolls once; a crit swaps in the crit animation and crit impact, which the next
		// shot resets to the normal ones.
		boolean critical = PlatformService.randomFloat(0, 1) < critProbability;
		bulletData.isCritical = critical;
		if (critical) {
			bulletData.animationId = critAnimId;
			bulletData.impactVFX = critImpactVFX;
		}
		bulletData.bulletType = bulletType;
		bulletData.trailBones = trailBones;
		bulletData.variant = bulletVariant;
		bulletData.subtype = bulletSubtype;
		bulletData.isReflected = false;
		bulletData.playerOwned = isPlayerBullet;

		// The pool may return null, in which case the shot is neither adjusted nor recorded, but
		// it still counts toward maxBullets.
		CustomBullet bullet = CustomBullet.spawnFromPool(bulletData);
		if (isPlayerBullet && bullet != null) {
			bullet.convertToPlayerOwned();
			bullet.damage = bulletData.damage;
			if (Debug.damageCheat) {
				bullet.damage = bullet.damage * 10;
			}
		}
		if (bullet != null && spawnedBullets != null) {
			spawnedBullets.add(bullet);
		}
		if (maxBullets != -1) {
			bulletsFired++;
		}
	}

	/**
	 * The beam runs from just below the spawner along its rotation for laserLength; it is disabled
	 * while LaserBooster.laserActive is set, and a beam whose parent's typeId is 100 always ends
	 * at the camera top.
	 */
	public final void updateLaser() {
		if (laserBeam == null) {
			return;
		}
		if (LaserBooster.laserActive) {
			laserBeam.disabled = true;
			return;
		}
		laserBeam.disabled = false;

		float endX = Utility.rotateX(position.x, position.y, laserLength + position.x, position.y, rotation);
		float endY = Utility.rotateY(position.x, position.y, laserLength + position.x, position.y, rotation);
		if (parent.typeId == 100) {
			endY = CameraController.getTopY();
		}
		laserBeam.startPoint.x = position.x;
		laserBeam.startPoint.y = position.y + 10;
		laserBeam.endPoint.x = endX;
		laserBeam.endPoint.y = endY;

		// the collision polygon is a quad around the beam, offset perpendicular to its direction
		int thickness = (int) (laserBeam.animation.getFrameHeight() * mapInfo.scale[1]) / 4;
		float angle = Utility.atan((position.y - endY) / (position.x - endX));
		float offsetX = Utility.sin(angle) * thickness;
		float offsetY = thickness * Utility.cos(angle);
		float lengthX = endX - position.x;
		float lengthY = endY - position.y;

		CollisionPoly polygon = laserBeam.collision.collisionPolygon;
		Point[] points = polygon.points;
		points[0].x = 0 - offsetX;
		points[0].y = offsetY + 0;
		points[1].x = offsetX + 0;
		points[1].y = 0 - offsetY;
		points[2].x = lengthX + offsetX;
		points[2].y = lengthY - offsetY;
		points[3].x = lengthX - offsetX;
		points[3].y = lengthY + offsetY;
		polygon.origin[0] = position.x;
		polygon.origin[1] = position.y;
		laserBeam.onSceneReady();
	}

	@Override
	public void moveWithParent(float dx, float dy, float dRotation, float rotationCos, float rotationSin) {
		// No movement means nothing to update, which also skips the grid update.
		if (dRotation == 0 && dy == 0 && dx == 0) {
			return;
		}
		// Bone-attached spawners are placed from the bone in updatePhysics instead; otherwise the
		// spawner is translated and then rotated about the parent's position.
		if (parentBone == null) {
			saveLastPosition();
			position.x += dx;
			position.y += dy;
			float newX = Utility.rotateXAbout(parent.position.x, parent.position.y, position.x, position.y, rotationCos, rotationSin);
			float newY = Utility.rotateYAbout(parent.position.x, parent.position.y, position.x, position.y, rotationCos, rotationSin);
			float moveX = newX - position.x;
			float moveY = newY - position.y;
			if (rotateWithParent) {
				rotation += dRotation;
			}
			position.x += moveX;
			position.y += moveY;
			if (PolygonMap.getInstance() != null && gridCell != null) {
				PolygonMap.getInstance().collisionGrid.update(this);
			}
			updateChildrenTransform();
		}
	}

    @Override
    public void onSceneReady() {
        try {
            boundLeft = position.x - boundsWidth / 2;
            boundRight = position.x + boundsWidth / 2;
            boundTop = position.y - boundsHeight / 2;
            boundBottom = position.y + boundsHeight / 2;
        } catch (Exception e) {
            Debug.log("ID ................ " + typeId);
            e.printStackTrace();
        }
    }

    @Override
    public void updateCameraFollow(){
        if(followCamera && !CameraController.isPaused()){
			float scaleX = CameraController.getWidth() / cameraWidthRef;
			float distanceX = cameraOffsetX * scaleX;


            if (position == null) {
                position = new Point();
            }
            position.x = CameraController.getCenterX() - distanceX;

			float scaleY = CameraController.getHeight() / cameraHeightRefValue;
			float distanceY = cameraOffsetY * scaleY;
			position.y = CameraController.getCenterY() - distanceY;

			boundTop = position.y - 50;
            boundBottom = position.y + 50;
            boundRight = position.x + 50;
            boundLeft = position.x - 50;
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void handleEvent(int argc, float value, String valueString) {
    }

    @Override
    public void resetEntity() {
    }

	public final void setTrailEffect(String trailEffectAttribute) {
	}

	@Override
    public void onDestroy() {
    }

	@Override
	public void deallocate() {
	}

	/**
	 * Each getValue call draws a fresh random int, passing max + 1 as the upper argument.
	 */
	public class RangeInt implements MultiValueElement {
		public int min, max;

		public RangeInt(String v1, String v2) {
			min = Integer.parseInt(v1);
			max = Integer.parseInt(v2);
		}

		@Override
		public float getValue() {
			return PlatformService.randomIntRange(min, max + 1);
		}
	}

	/**
	 * Each getValue call draws a fresh random float, with the upper argument widened by 0.1.
	 */
	public class RangeFloat implements MultiValueElement {
		public float min, max;

		public RangeFloat(String v1, String v2) {
			min = Float.parseFloat(v1);
			max = Float.parseFloat(v2);
		}

		@Override
		public float getValue() {
			return PlatformService.randomFloat(min, max + 0.1f);
		}
	}

	public class SingleFloat implements MultiValueElement {
		public float value;

		public SingleFloat(String v1) {
			value = Float.parseFloat(v1);
		}

		public SingleFloat(float v1) {
			value = v1;
		}

		@Override
		public float getValue() {
			return value;
		}
	}

	/**
	 * Holds two independent cursors that both wrap: nextIndex for nextInCycle (used per shot) and
	 * readIndex for nextInSequence (used by updateRotation). elements stays null until the first
	 * add.
	 */
	public class MultiValueList {
		public int nextIndex, readIndex;
		public ArrayList<MultiValueElement> elements;

		public void add(MultiValueElement e) {
			if (elements == null) {
				elements = new ArrayList<MultiValueElement>();
			}
			elements.add(e);
		}

		public float nextInCycle() {
			MultiValueElement element = elements.get(nextIndex);
			nextIndex++;
			if (nextIndex >= elements.size()) nextIndex = 0;
			return element.getValue();
		}

		public float nextInSequence() {
			MultiValueElement element = elements.get(readIndex);
			readIndex++;
			if (readIndex >= elements.size()) readIndex = 0;
			return element.getValue();
		}

		public float getMiddleValue() {
			float value;
			int mid = 0;
			// For an even count the two middle values are averaged, lowering the first by 360 when
			// above 270 so that 350 and 10 average to 0 instead of 180. Range elements return a
			// new random value on each call.
			if (elements.size() % 2 == 0) {
				int a = (elements.size() / 2) - 1;
				int b = (elements.size() / 2) - 1 + 1;
				float v1 = elements.get(a).getValue();
				if (v1 > 270) v1 -= 360;
				float v2 = elements.get(b).getValue();
				value = (v1 + v2) / 2;
				return Utility.normalizeAngle(value);
			} else {
				mid = elements.size() / 2;
				return elements.get(mid).getValue();
			}
		}
	}

	/**
	 * One entry of a MultiValueList; it returns a fixed or random value on each read.
	 */
	public interface MultiValueElement {
		float getValue();
	}
}
