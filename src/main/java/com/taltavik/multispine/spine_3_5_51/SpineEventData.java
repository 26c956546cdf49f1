/*
 * Describes what to do when a coded Spine event fires: a Command and, for sounds, the hashed sound
 * ids, priority, volume, pitch and randomOnce flag. Each static factory parses the parts that
 * SkeletonResources splits out of an event string. Any exception is caught and printed, not
 * rethrown, and whether the factory then returns null depends on whether the instance was built
 * before the failure. createEventSoundPlay also loads each sound through SoundManager, and
 * createEventSoundStop rebuilds the same hashes so that its ids refer to those loaded sounds.
 */
package com.taltavik.multispine.spine_3_5_51;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Animation;
import com.taltavik.riextensions.utilities.Debug;

public class SpineEventData {
    public Command command;
    public int[] soundIds;
    public boolean randomOnce;
    public float pitch, volume;

    public int priority;

    public static SpineEventData createEventSlowMotionStart(String[] params) {
        SpineEventData ed = null;
        try {
            // ed is built before parsing, so a missing part or a non-number prints a trace but
            // still returns a START_SLOW_MOTION event.
            ed = new SpineEventData();
            ed.command = Command.START_SLOW_MOTION;
            Type type = Type.SLOW_MOTION;

            Float.parseFloat(params[0]);
            Float.parseFloat(params[1]);
            if (params.length > 2) Float.parseFloat(params[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ed;
    }

    public static SpineEventData createEventSoundPlay(String[] params, String debugInfo, Animation debugAnimation) {
        try {
            int soundIndexID;
            float volume = 1.0f;
            float pitch = 1.0f;
            boolean randomOnce = false;

            String soundPath = params[0].trim();

            // An empty first part means there is no sound, and the caller skips the event.
            if (soundPath.equals("")) return null;

            // Spaces become underscores and backslashes become slashes; the name runs from after
            // the last slash to the first dot. For "sfx\hit 1.ogg" the path becomes
            // "sfx/hit_1.ogg", start is 3 and end is 9, which gives the name "hit_1" and the
            // folder "sfx/".
            soundPath = soundPath.replace(" ", "_").replace('\\', '/');
            int start = soundPath.lastIndexOf("/");
            int end = soundPath.indexOf(".");
            if (end == -1) end = soundPath.length();
            String soundName = null;
            try {
                soundName = soundPath.substring(start + 1, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] soundNames = GameManagerUtility.parseDashRange(soundName);
            int[] ids = new int[soundNames.length];
            String folder = soundPath.substring(0, start + 1);
            String path;
            // Each name from parseDashRange is loaded as folder + name + ".ogg", and its hash
            // serves as both the SoundManager key and the stored id.
            for (int i = 0; i < soundNames.length; i++) {
                path = folder + soundNames[i] + ".ogg";
                soundIndexID = PlatformService.hashString(path);
                Debug.log("Loading Sound : "+path+" from "+debugInfo+", anim: "+debugAnimation);
                SoundManager.load(soundIndexID, path);
                ids[i] = soundIndexID;
            }

            // The remaining parts are read by position: 1 is priority (default 1), 3 is volume, 4
            // is the exact word randomOnce and 5 is pitch. Part 2 is read by SkeletonResources as
            // a flag, not here. A non-number in a numeric part throws and drops the event, but
            // sounds loaded above stay loaded.
            int priority = 1;
            if (params.length > 1) priority = Integer.parseInt(params[1].trim());

            if (params.length > 3) volume = Float.parseFloat(params[3]);

            if (params.length > 4) randomOnce = params[4].equals("randomOnce");

            if (params.length > 5) pitch = Float.parseFloat(params[5]);

            SpineEventData ed = new SpineEventData();
            Type type = Type.SOUND;
            ed.command = Command.PLAY_SOUND;
            ed.randomOnce = randomOnce;
            ed.pitch = pitch;
            ed.volume = volume;
            ed.priority = priority;
            ed.soundIds = ids;

            return ed;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the same path hashes as createEventSoundPlay so the ids match the loaded sounds.
     * Nothing is loaded here. A path that can't be parsed (a dot in a folder name) gives null, so
     * the event is skipped.
     */
    public static SpineEventData createEventSoundStop(String soundPath) {
        SpineEventData ed = null;
        try {
            int start, end;
            soundPath = soundPath.replace(" ", "_").replace('\\', '/');
            start = soundPath.lastIndexOf("/");
            end = soundPath.indexOf(".");
            if (end == -1) end = soundPath.length();
            String soundName = soundPath.substring(start + 1, end);
            String folder = soundPath.substring(0, start + 1);
            String[] soundNames = GameManagerUtility.parseDashRange(soundName);
            int[] ids = new int[soundNames.length];

            ed = new SpineEventData();
            Type type = Type.SOUND;
            ed.command = Command.STOP_SOUND;
            for (int i = 0; i < soundNames.length; i++) {
                ids[i] = PlatformService.hashString(folder + soundNames[i] + ".ogg");
            }
            ed.soundIds = ids;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ed;
    }

    public static SpineEventData createEventVfxSpawn(String[] params, String debugInfo, Animation debugAnimation, String currentEvent) {
        try{
            SpineEventData ed = new SpineEventData();
            Type type = Type.VFX;
            ed.command = Command.SPAWN_VFX;

            // At least three parts are needed, and fewer throw and yield null. Only command and
            // priority are set on the result.
            String vfxPath = params[0];
            int priority = 1;
            String bone = params[1];
            String flag = params[2];

            // If a fourth part lacks drawOrderSlot+, it must be at least 9 characters long. Unless
            // the text after those 9 characters is +1 or -1, it needs a number after its first
            // character; otherwise the event is dropped.
            if (params.length > 3) {
                String cmd = params[3];

                if (cmd.contains("drawOrderSlot+")) {
                    String value = cmd.substring(14);
                } else {
                    String value = cmd.substring(9);
                    if (!value.equals("+1") && !value.equals("-1")) {
                        char dir = value.charAt(0);
                        int offset = Integer.parseInt(value.substring(1, value.length()));
                    }
                }
            }

            // Parts 4 and 5 must parse as integers, though part 5 may instead be boneRotation or
            // boneRotationFlip.
            if (params.length > 4) priority = Integer.parseInt(params[4]);

            if (params.length > 5 && !params[5].equals("boneRotation") && !params[5].equals("boneRotationFlip")) {
                int sortMethod = Integer.parseInt(params[5]);
            }

            if (params.length > 6) {
                int onceFlag = PlatformService.hashString(params[6]);
            }

            if (!vfxPath.contains("timelineFX") && !vfxPath.contains("trailSprite") && !vfxPath.contains("additiveSpine")) {
                vfxPath.contains("sprite");
            }

            ed.priority = priority;

            return ed;
        }catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static SpineEventData createEventVfxStop(String[] params) {
        SpineEventData ed = null;
        try {
            // ed is built before parts 1 and 2 are read, so a short parts array still yields a
            // STOP_VFX event.
            ed = new SpineEventData();
            ed.command = Command.STOP_VFX;
            Type type = Type.VFX;

            String identifier = params[1];
            String sortMethodString = params[2];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ed;
    }

    public enum Type {
        SOUND, VFX, SLOW_MOTION
    }

    public enum Command {
        PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION
    }
}
