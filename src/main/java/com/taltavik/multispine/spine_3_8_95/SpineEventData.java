/*
 * Parses the text of skeleton animation events into small command records: the command to run and,
 * for sounds, the hashed sound ids, loop count and volume. Each static parser takes text the
 * caller has already trimmed or split, and it catches and prints every exception. Whether a
 * failure gives null differs by parser: parseSound and parseSpawnVfx build their result only after
 * all parsing succeeds, while parseSlowMotion and parseStopVfx create it first. Sound ids come
 * from hashing '<folder>/<name>.ogg', so play and stop events for the same file share ids.
 */
package com.taltavik.multispine.spine_3_8_95;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Animation;
import com.taltavik.riextensions.utilities.Debug;

public class SpineEventData {
    public Command command;
    public int[] soundIds;
    public int loopCount;
    public float volume;

    public enum Type {
        SOUND,
        VFX,
        SLOW_MOTION
    }

    public enum Command {
        PLAY_SOUND,
        STOP_SOUND,
        SPAWN_VFX,
        STOP_VFX,
        START_SLOW_MOTION
    }

    /**
     * Only START_SLOW_MOTION is kept, and the two or three numbers are parsed only to check them.
     * Since the record exists before they are parsed, a bad number is printed and the record is
     * still returned.
     */
    public static SpineEventData parseSlowMotion(String[] eventData) {
        SpineEventData spineEventData = null;
        try {
            spineEventData = new SpineEventData();
            spineEventData.command = Command.START_SLOW_MOTION;
            Type type = Type.SLOW_MOTION;
            Float.parseFloat(eventData[0]);
            Float.parseFloat(eventData[1]);
            if (eventData.length > 2) {
                Float.parseFloat(eventData[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spineEventData;
    }

    public static SpineEventData parseSound(String[] eventData, String skelPath, Animation anim) {
        SpineEventData spineEventData = null;
        try {
            // The path is trimmed, spaces become underscores and backslashes become slashes. The
            // name then runs from after the last '/' to the first '.': 'sfx\hit 1.wav' gives
            // folder 'sfx/', name 'hit_1' and file 'sfx/hit_1.ogg'.
            String src = eventData[0].trim().replace(" ", "_").replace('\\', '/');
            int t = src.lastIndexOf("/") + 1;
            int v = src.indexOf(".");
            if (v == -1) {
                v = src.length();
            }
            String str = null;
            try {
                str = src.substring(t, v);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each name from parseSemicolonRange is hashed and passed to SoundManager.load here,
            // at parse time, so every sound an event names is loaded together with the skeleton.
            String sounds[] = GameManagerUtility.parseSemicolonRange(str);
            int soundIds[] = new int[sounds.length];
            String path = src.substring(0, t);
            for (int i = 0; i < sounds.length; i++) {
                String sndPath = path + sounds[i] + ".ogg";
                soundIds[i] = PlatformService.hashString(sndPath);
                Debug.log("Loading Sound : " + sndPath + " from " + skelPath + ", anim: " + anim);
                SoundManager.load(soundIds[i], sndPath);
            }
            // Loop count defaults to 1 and volume to 1.0 when those parts are missing. Part 2 is
            // skipped here because SkeletonResources reads it as the flag.
            int loopCount = 1;
            if (eventData.length > 1) {
                loopCount = Integer.parseInt(eventData[1].trim());
            }
            float volume = 1.0f;
            if (eventData.length > 3) {
                volume = Float.parseFloat(eventData[3]);
            }
            SpineEventData eventData2 = new SpineEventData();
            Type type = Type.SOUND;
            eventData2.command = Command.PLAY_SOUND;
            eventData2.volume = volume;
            eventData2.loopCount = loopCount;
            eventData2.soundIds = soundIds;
            return eventData2;
        } catch (Exception e2) {
            e2.printStackTrace();
            return spineEventData;
        }
    }

    /**
     * Names and hashes are built the same way as in parseSound, so stop ids equal play ids for the
     * same path. A path without a dot uses the whole name, as parseSound does; a path that can't be
     * parsed (a dot in a folder name) gives null, so the event is skipped.
     */
    public static SpineEventData parseStopSound(String data) {
        SpineEventData spineEventData = null;
        try {
            String src = data.replace(" ", "_").replace('\\', '/');
            int t = src.lastIndexOf("/");
            int v = src.indexOf(".");
            if (v == -1) {
                v = src.length();
            }
            String str = src.substring(t + 1, v);
            String path = src.substring(0, t + 1);
            String[] splits = GameManagerUtility.parseSemicolonRange(str);
            int[] soundIds = new int[splits.length];
            spineEventData = new SpineEventData();
            Type type = Type.SOUND;
            spineEventData.command = Command.STOP_SOUND;
            for (int i = 0; i < splits.length; i++) {
                soundIds[i] = PlatformService.hashString((path + splits[i] + ".ogg"));
            }
            spineEventData.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spineEventData;
    }

    /** Checks the VFX event's parameters; an invalid one makes this return null. Only the loop count is kept. */
    public static SpineEventData parseSpawnVfx(String[] eventData, String skelPath, Animation anim, String skinName) {
        SpineEventData spineEventData = null;
        try {
            SpineEventData eventData2 = new SpineEventData();
            Type type = Type.VFX;
            eventData2.command = Command.SPAWN_VFX;
            String name = eventData[0];
            String slotName = eventData[1];
            String boneName = eventData[2];
            String renderLevel = null;
            String renderLevelValue = null;
            // Part 3 sets the draw order. Text containing 'drawOrderSlot+' keeps everything from
            // index 14 on. Any other text drops its first 9 characters, and unless the rest is
            // '+1' or '-1' it must be a sign followed by an integer, as in '+3'; otherwise parsing
            // throws and null is returned.
            if (eventData.length > 3) {
                renderLevel = eventData[3];
                if (renderLevel.contains("drawOrderSlot+")) {
                    renderLevelValue = renderLevel.substring(14);
                } else {
                    String pom = renderLevel.substring(9);
                    if (pom.equals("+1") || pom.equals("-1")) {
                        renderLevelValue = null;
                    } else {
                        Character symbol = Character.valueOf(pom.charAt(0));
                        renderLevelValue = pom.substring(1, pom.length());
                        Integer.parseInt(renderLevelValue);
                    }
                }
            }
            int loopCount = 1;
            // Part 4, the loop count, is the only parsed value that is stored. Parts 5 and 6 are
            // only checked, part 5 as an integer unless it is boneRotation or boneRotationFlip.
            if (eventData.length > 4) {
                loopCount = Integer.parseInt(eventData[4]);
            }
            if (eventData.length > 5 && !eventData[5].equals("boneRotation") && !eventData[5].equals("boneRotationFlip")) {
                Integer.parseInt(eventData[5]);
            }
            if (eventData.length > 6) {
                PlatformService.hashString(eventData[6]);
            }
            int spineTimeline = -1;
            // The name tests run in order, so a name such as 'timelineFX_sprite' gets 1, not 2.
            if (name.contains("timelineFX") || name.contains("trailSprite") || name.contains("additiveSpine")) {
                spineTimeline = 1;
            } else if (name.contains("sprite")) {
                spineTimeline = 2;
            }
            eventData2.loopCount = loopCount;
            return eventData2;
        } catch (Exception e) {
            e.printStackTrace();
            return spineEventData;
        }
    }

    public static SpineEventData parseStopVfx(String[] eventData) {
        SpineEventData spineEventData = null;
        try {
            // Reading parts 1 and 2 only checks that the array has at least three parts; with
            // fewer, the exception is printed and the STOP_VFX record is still returned.
            spineEventData = new SpineEventData();
            spineEventData.command = Command.STOP_VFX;
            Type type = Type.VFX;
            String name = eventData[1];
            String boneName = eventData[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spineEventData;
    }
}
