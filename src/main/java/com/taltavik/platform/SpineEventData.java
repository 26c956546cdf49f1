/*
 * Turns the parameter strings of one skeleton event into a ready record. Each factory sets
 * command, then fills from positional params only the fields that command uses, leaving the rest
 * at their defaults. Sound paths become hashed ids once here, so playback only has to pick an id.
 * The play and spawn factories print parse errors and return null, while the stop factories catch
 * nothing.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.newgameproject.VFXData;

import com.esotericsoftware.spine.Animation;

/**
 * One animation event of a game skeleton, parsed once when the skeleton loads (see
 * SkeletonResources.parseEvents). Which fields are filled depends on command.
 */
public class SpineEventData {
    public Command command;
    /**
     * Hashes of the .ogg paths made by soundIds, one per name of a dash range; playback picks one
     * of them.
     */
    public int[] soundIds;
    public float volume = 1f;
    public float pitch = 1f;
    /**
     * Parsed from params[1] for sounds; for effects it is set to the same number as vfxId.
     */
    public int priority = 1;
    /** 1 plays once, -1 loops. */
    public int loopType = 1;
    /** Below 1, the sound plays only that share of the times. */
    public float chanceToPlay = 1f;
    public boolean playFirstSound;
    public String animationName;
    public String boneName;
    public String slotName;
    /**
     * For SPAWN_VFX this is the loop count; for STOP_VFX it is the hash of the effect path.
     */
    public int vfxId;
    public VFXData vfxData;
    /**
     * Parsed with its sign from "drawOrder+n" or "drawOrder-n".
     */
    public int zBias;
    public float rotation;
    public boolean useBoneRotation;
    public boolean flipRotation;
    public boolean setParticleAngle;
    public String trailOption;

    /**
     * params: 0 path, 1 priority (-1 makes 2 a flag, and the sound loops), 3 volume, 4
     * "randomOnce" (the first sound of the range, every time), 5 pitch. Each sound of the range is
     * loaded under the hash of its ".ogg" path. Null for an empty path or a bad number.
     */
    public static SpineEventData createEventSoundPlay(String[] params, String debugInfo, Animation animation) {
        try {
            String soundPath = params[0].trim();
            // A path that is empty after trimming gives null before anything is loaded.
            if (soundPath.equals("")) return null;
            SpineEventData ed = new SpineEventData();
            ed.command = Command.PLAY_SOUND;
            // true loads every sound of the range now, when the skeleton loads, rather than at
            // play time.
            ed.soundIds = soundIds(soundPath, true);
            if (params.length > 1) ed.priority = Integer.parseInt(params[1].trim());
            // Example: params {"sfx/Wind.wav", "-1"} give priority -1 and loopType -1, so the
            // sound loops.
            if (ed.priority == -1) ed.loopType = -1;
            if (params.length > 3) ed.volume = Float.parseFloat(params[3]);
            // Compared as written, without trimming.
            if (params.length > 4) ed.playFirstSound = params[4].equals("randomOnce");
            if (params.length > 5) ed.pitch = Float.parseFloat(params[5]);
            ed.animationName = animation.getName();
            return ed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SpineEventData createEventSoundStop(String soundPath) {
        SpineEventData ed = new SpineEventData();
        ed.command = Command.STOP_SOUND;
        // false: the ids are computed but nothing is loaded.
        ed.soundIds = soundIds(soundPath, false);
        return ed;
    }

    /**
     * "sfx\Hit 1-3.wav" gives the hashes of sfx/Hit_1.ogg, sfx/Hit_2.ogg and sfx/Hit_3.ogg.
     */
    public static int[] soundIds(String soundPath, boolean load) {
        // For "sfx\Hit 1-3.wav" this gives "sfx/Hit_1-3.wav". start is then 3, end is 11 (the dot
        // after the last slash), folder is "sfx/" and the range text is "Hit_1-3".
        soundPath = soundPath.replace(" ", "_").replace('\\', '/');
        int start = soundPath.lastIndexOf("/");
        // The dot is searched for only after the last slash, so a dot in a folder name is not
        // taken for the extension. With no slash, start is -1, the folder is empty and the whole
        // name is read.
        int end = soundPath.indexOf(".", start + 1);
        if (end == -1) end = soundPath.length();
        String folder = soundPath.substring(0, start + 1);
        String[] names = GameManagerUtility.parseDashRange(soundPath.substring(start + 1, end));
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Whatever extension the event names, the sound is hashed and loaded as .ogg.
            String path = folder + names[i] + ".ogg";
            ids[i] = PlatformService.hashString(path);
            if (load) SoundManager.load(ids[i], path);
        }
        return ids;
    }

    /**
     * params: 0 effect path (read into vfxData), 1 bone, 2 trail option, 3 "drawOrderSlot+name" or
     * "drawOrder+n" / "drawOrder-n", 4 the effect's loop count (vfxId, 1 when absent; -1 loops),
     * 5 "boneRotation" or "boneRotationFlip" (otherwise a rotation).
     */
    public static SpineEventData createEventVfxSpawn(String[] params, String debugInfo, Animation animation, String skeletonName) {
        try {
            SpineEventData ed = new SpineEventData();
            ed.command = Command.SPAWN_VFX;
            ed.vfxData = VFXData.parse(params[0].trim());
            // Default of one play, replaced by params[4] when given.
            ed.vfxId = 1;
            ed.boneName = params[1].trim();
            ed.trailOption = params[2].trim();
            ed.animationName = animation.getName();
            if (params.length > 3) {
                String cmd = params[3].trim();
                // "drawOrderSlot+" is 14 characters long, so the rest is the slot name. Otherwise
                // the 9 characters of "drawOrder" are skipped and the sign is parsed with the
                // number, so "drawOrder-2" gives zBias -2.
                if (cmd.contains("drawOrderSlot+")) ed.slotName = cmd.substring(14);
                else ed.zBias = Integer.parseInt(cmd.substring(9));
            }
            if (params.length > 4) ed.priority = ed.vfxId = Integer.parseInt(params[4].trim());
            if (params.length > 5) {
                String rot = params[5].trim();
                // "boneRotationFlip" also starts with "boneRotation", so it sets both flags. Any
                // other text must parse as a number, or the whole event becomes null.
                ed.useBoneRotation = rot.startsWith("boneRotation");
                ed.flipRotation = rot.equals("boneRotationFlip");
                if (!ed.useBoneRotation) ed.rotation = Float.parseFloat(rot);
            }
            return ed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** params: 0 effect path, 1 bone. */
    public static SpineEventData createEventVfxStop(String[] params, Animation animation) {
        SpineEventData ed = new SpineEventData();
        ed.command = Command.STOP_VFX;
        // Here vfxId is the hash of the trimmed path, not a loop count.
        ed.vfxId = PlatformService.hashString(params[0].trim());
        if (params.length > 1) ed.boneName = params[1].trim();
        ed.animationName = animation.getName();
        return ed;
    }

    public static SpineEventData createEventSlowMotionStart(String[] params) {
        SpineEventData ed = new SpineEventData();
        ed.command = Command.START_SLOW_MOTION;
        return ed;
    }

    /**
     * Set by the factory that built the event. SpineSkeleton handles the two sound commands itself
     * and passes events of the others to its listener.
     */
    public enum Command {
        PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION
    }
}
