/*
 * Loads a Spine atlas and its skeleton data once and turns the events in its animations into
 * SpineEventData entries. Both constructors end in parseEvents, which rewrites each recognised
 * event's float to a key into eventDataMap. Because the Event objects belong to the shared
 * SkeletonData, every skeleton made from it carries those keys. soundIdGroups is filled during
 * each parse from the sound events that name a group.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineEventData;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * A game skeleton loaded once and shared by the SpineSkeletons made from it: the atlas and
 * skeleton data from "folder/skeleton.atlas" with "skeleton.json" (or "skeleton.skel"), and the
 * sound, effect and slow-motion events found in its animations, keyed by the float each event is
 * given (2000, 2001, ...).
 */
public class SkeletonResources {
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public String name;
    public String skeletonPath;
    public DictionaryKeyValue<Float, SpineEventData> eventDataMap = new DictionaryKeyValue<>();
    /** Group 1: sounds stopped when the animation changes; group 2: sounds that play on. */
    public DictionaryKeyValue<Integer, int[][]> soundIdGroups = new DictionaryKeyValue<>();

    public SkeletonResources(String path, float scale) {
        this(path, scale, true);
    }

    public SkeletonResources(String path, float scale, boolean parseSoundEvents) {
        // Backslashes become slashes and a trailing slash is added, so "Enemies\Bat" becomes the
        // base "Enemies/Bat/skeleton" for every file name.
        path = path.replace('\\', '/');
        if (!path.endsWith("/")) path += "/";
        skeletonPath = path + "skeleton";
        atlas = Bitmap.loadTextureAtlas(skeletonPath + ".atlas");
        FileHandle json = AssetsBundleManager.resolveBundleFile(skeletonPath + ".json");
        // The JSON file wins when it exists; otherwise the binary .skel at the same base is read.
        if (json.exists()) {
            SkeletonJson reader = new SkeletonJson(atlas);
            // The scale is applied at load, so every skeleton sharing this data has it.
            reader.setScale(scale);
            skeletonData = reader.readSkeletonData(json);
        } else {
            SkeletonBinary reader = new SkeletonBinary(atlas);
            reader.setScale(scale);
            skeletonData = reader.readSkeletonData(AssetsBundleManager.resolveBundleFile(skeletonPath + ".skel"));
        }
        name = skeletonPath;
        parseEvents(parseSoundEvents);
    }

    public SkeletonResources(TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        this.skeletonData = skeletonData;
        // skeletonPath stays null on this path and is passed as null to the event factories.
        this.name = skeletonData.getName();
        parseEvents(true);
    }

    /**
     * Sound events carry float 555 ("path|priority|flag|volume|randomOnce|pitch") or 556 (stop),
     * effects int 6000 ("path,bone,option,...") or 6001 (stop), slow motion float 620.
     */
    public final void parseEvents(boolean parseSoundEvents) {
        int[][] stopOnChange = new int[][]{};
        int[][] continuePlaying = new int[][]{};
        // Keys start at 2000 and rise by one per accepted event across all animations, so each
        // accepted event gets its own key.
        float key = 2000;
        Array<Animation> animations = skeletonData.getAnimations();
        for (int a = 0; a < animations.size; a++) {
            Animation animation = animations.get(a);
            Array<Animation.Timeline> timelines = animation.getTimelines();
            for (int t = 0; t < timelines.size; t++) {
                if (!(timelines.get(t) instanceof Animation.EventTimeline)) continue;
                Event[] events = ((Animation.EventTimeline) timelines.get(t)).getEvents();
                for (int e = 0; e < events.length; e++) {
                    Event event = events[e];
                    SpineEventData ed;
                    // The sound checks run only when parseSoundEvents is set; otherwise a 555 or
                    // 556 event falls through to the int and 620 tests.
                    if (parseSoundEvents && event.getFloat() == 555) {
                        String[] params = GameManagerUtility.splitByDelimiter(event.getString().trim(), "|");
                        ed = SpineEventData.createEventSoundPlay(params, skeletonPath, animation);
                        // Only sound events with priority -1 and a third parameter naming a group
                        // are grouped. Each grown matrix takes the event's sound ids as its new
                        // last row.
                        if (ed != null && ed.priority == -1 && params.length > 2) {
                            if (params[2].trim().equals("stopOnAnimChange")) {
                                stopOnChange = GameManagerUtility.growIntMatrix(stopOnChange, 1);
                                stopOnChange[stopOnChange.length - 1] = ed.soundIds;
                            } else if (params[2].trim().equals("continuePlaying")) {
                                continuePlaying = GameManagerUtility.growIntMatrix(continuePlaying, 1);
                                continuePlaying[continuePlaying.length - 1] = ed.soundIds;
                            }
                        }
                    } else if (parseSoundEvents && event.getFloat() == 556) {
                        ed = SpineEventData.createEventSoundStop(event.getString().trim());
                    } else if (event.getInt() == 6000) {
                        ed = SpineEventData.createEventVfxSpawn(GameManagerUtility.splitBy(event.getString().trim(), ","), skeletonPath, animation, skeletonData.getName());
                    } else if (event.getInt() == 6001) {
                        ed = SpineEventData.createEventVfxStop(GameManagerUtility.splitBy(event.getString().trim(), ","), animation);
                    } else if (event.getFloat() == 620) {
                        ed = SpineEventData.createEventSlowMotionStart(GameManagerUtility.splitBy(event.getString().trim(), "-"));
                    } else {
                        continue;
                    }
                    // A rejected event consumes no key, so the keys stay consecutive.
                    if (ed == null) continue;
                    eventDataMap.put(key, ed);
                    // The event's own float is overwritten with the key, so it now carries its key
                    // instead of the marker value.
                    event.setFloat(key);
                    key += 1f;
                }
            }
        }
        // put replaces any groups stored before, so each parse sets the groups afresh.
        soundIdGroups.put(1, stopOnChange);
        soundIdGroups.put(2, continuePlaying);
    }

    /** The atlas goes; a second call does nothing. */
    public void dispose() {
        if (atlas != null) atlas.dispose();
        atlas = null;
        // skeletonData is dropped as well.
        skeletonData = null;
    }

    @Override
    public String toString() {
        return name;
    }
}
