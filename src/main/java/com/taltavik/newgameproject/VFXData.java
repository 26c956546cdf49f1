/*
 * Turns a config string into a cached VFXData that records one kind of effect, then dispatches on
 * that record to the matching spawner. parse loads up front what the kind needs (the trail table,
 * a gdx particle effect or sprite frames) and sets exactly one of the kind fields. createVFX
 * checks those fields in a fixed order and calls Trail, ParticleFX, SpriteVFX, VFX, AdditiveVFX or
 * GdxParticleVFXManager. Instances are shared through loaded, so every caller that parses the same
 * text gets the same object and must not change it.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;

/**
 * Which effect a config value or a skeleton's effect event names, and the one way to spawn it. The
 * kind comes from the text, as the skeleton event parsers tell them apart: "trailSprite/name" a
 * Trail (trailDataMap), "timelineFX/name" a ParticleFX, "additiveSpine/name" an AdditiveVFX, a path
 * ending in ".p" a GdxParticleVFX, a sprite path ("Images/Sprites/...", or "sprite/..." for
 * "Images/Sprites/...") a SpriteVFX, and any other name a VFX of that type.
 */
public class VFXData {
    /**
     * Keyed by the text after Utility.getPath, not by the raw value, and never emptied here.
     */
    public static DictionaryKeyValue<String, VFXData> loaded = new DictionaryKeyValue<>();

    public String name;
    /** The id of the trail's TrailJsonData; -999 when this is no trail. */
    public int trailIndex = -999;
    public String particleEffectName;
    public int spriteVfxType;
    public int vfxType;
    public String additiveVfxName;
    public String gdxParticleName;

    /**
     * Null for a missing, empty or "none" value. The same text gives the same data.
     */
    public static VFXData parse(String value) {
        // "none" matches in any letter case after trimming, so " NONE " also gives null.
        if (value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("none")) {
            return null;
        }
        String text = Utility.getPath(value.trim());
        VFXData data = loaded.get(text);
        if (data != null) {
            return data;
        }
        data = new VFXData();
        data.name = text;
        // The text after the last '/': "trailSprite/fire" gives "fire", and text with no '/' is
        // kept whole.
        String shortName = text.substring(text.lastIndexOf('/') + 1);
        // The order of the tests matters: "trailSprite" also contains "sprite", so trails are
        // tested before sprites, and a ".p" path inside a sprites folder is still a gdx particle
        // because that test comes first.
        if (text.contains("trailSprite")) {
            // The trail table is loaded here so createTrail finds it later.
            Trail.loadTrailData();
            data.trailIndex = PlatformService.stringToId(shortName);
        } else if (text.contains("timelineFX")) {
            data.particleEffectName = shortName;
        } else if (text.contains("additiveSpine")) {
            data.additiveVfxName = shortName;
        } else if (text.endsWith(".p")) {
            // The manager is initialized on first use, before any effect is loaded into it.
            if (GdxParticleVFXManager.effects == null) {
                GdxParticleVFXManager.init();
            }
            GdxParticleVFXManager.loadEffect(text);
            data.gdxParticleName = text;
        } else if (text.toLowerCase().contains("sprite")) {
            // "sprite/" is seven characters long, so "sprite/coin" becomes "Images/Sprites/coin";
            // every other sprite path is used as given.
            String path = text.startsWith("sprite/") ? "Images/Sprites/" + text.substring(7) : text;
            SpriteVFX.loadFrames(path);
            data.spriteVfxType = PlatformService.getFileId(path);
        } else {
            // Any other text names a Spine effect type, turned into the id that VFX.getResources
            // takes.
            data.vfxType = PlatformService.getId(shortName);
        }
        // Stored after the loading, so the next parse of the same text skips it.
        loaded.put(text, data);
        return data;
    }

    public static VFXData load(String value) {
        return parse(value);
    }

    public static VFXData create(String value) {
        return parse(value);
    }

    public static Entity createVFX(VFXData data, Point position, boolean attachedWithSource, int loops, float rotation, float scale, boolean flipped, Entity parent, boolean useBone, Bone bone) {
        return createVFX(data, position.x, position.y, attachedWithSource, loops, rotation, scale, flipped, parent, useBone, bone);
    }

    /**
     * Spawns the effect at x, y, or at bone when useBone is set (attachedWithSource keeps it on the
     * bone; a gdx particle follows it). loops: -1 for ever. parent, which hears the effect's end,
     * may be null. Null for null data or an effect that can't be spawned.
     */
    public static Entity createVFX(VFXData data, float x, float y, boolean attachedWithSource, int loops, float rotation, float scale, boolean flipped, Entity parent, boolean useBone, Bone bone) {
        if (data == null) {
            return null;
        }
        // Only useBone passes the bone on; createTrail reads useBone and bone itself.
        Bone source = useBone ? bone : null;
        // parse sets only one kind field, so at most one branch matches; data with none of them
        // falls through to null.
        if (data.trailIndex != -999) {
            return createTrail(data, x, y, attachedWithSource, loops, rotation, scale, flipped, parent, useBone, bone, null);
        } else if (data.particleEffectName != null) {
            return ParticleFX.spawn(data.particleEffectName, x, y, loops, rotation, scale, source, parent);
        } else if (data.spriteVfxType != 0) {
            // Drawn at the parent's z order, or at 0 without a parent.
            return SpriteVFX.spawnWithRotation(data.spriteVfxType, x, y, attachedWithSource, loops, rotation, scale, flipped, 1, 1, 1, 1, source, parent, -1, parent != null ? parent.zOrder : 0);
        } else if (data.vfxType != 0) {
            return VFX.createVFX(data.vfxType, x, y, attachedWithSource, loops, rotation, scale, flipped, 1, 1, 1, 1, source, parent, false, false);
        } else if (data.additiveVfxName != null) {
            return AdditiveVFX.createAdditiveVFX(PlatformService.getId(data.additiveVfxName), x, y, attachedWithSource, loops, rotation, scale, flipped, 1, 1, 1, 1, 1, parent, false, source);
        } else if (data.gdxParticleName != null) {
            // Here useBone is passed where the others take attachedWithSource, and loops == -1
            // goes in as a separate flag.
            return GdxParticleVFXManager.spawn(data.gdxParticleName, x, y, useBone, loops, rotation, scale, loops == -1, 0, 0, 0, 0, source, parent);
        }
        return null;
    }

    public static Entity createTrail(VFXData data, Point position, boolean attachedWithSource, int loops, float rotation, float scale, boolean flipped, Entity parent, boolean useBone, Bone bone, String trailOption) {
        return createTrail(data, position.x, position.y, attachedWithSource, loops, rotation, scale, flipped, parent, useBone, bone, trailOption);
    }

    /**
     * A trail runs until stopped, so loops, rotation and flipped don't apply. trailOption, when it
     * names another trail of trailDataMap, picks that one.
     */
    public static Entity createTrail(VFXData data, float x, float y, boolean attachedWithSource, int loops, float rotation, float scale, boolean flipped, Entity parent, boolean useBone, Bone bone, String trailOption) {
        // Null until a parse of a trail value or VFX.loadPools has loaded it.
        if (Trail.trailDataMap == null) {
            return null;
        }
        TrailJsonData trailData = null;
        if (trailOption != null && !trailOption.isEmpty()) {
            // An option that names no trail falls back to the data's own trail.
            trailData = Trail.trailDataMap.get(PlatformService.stringToId(trailOption));
        }
        if (trailData == null) {
            trailData = Trail.trailDataMap.get(data.trailIndex);
        }
        if (trailData == null) {
            // An id with no entry in trails.json spawns nothing.
            return null;
        }
        Trail trail = Trail.spawn(trailData, x, y, false, useBone ? bone : null, parent);
        // Only scale applies; it goes on as a uniform scale, which drawEntity multiplies into the
        // band's width.
        trail.setUniformScale(scale);
        return trail;
    }
}
