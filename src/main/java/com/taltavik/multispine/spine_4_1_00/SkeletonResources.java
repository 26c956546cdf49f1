/*
 * Loads a skeleton's texture atlas and skeleton data from files named skeleton under a resource
 * folder, reading JSON or binary data depending on a flag, then indexes the events of every
 * animation. parseEvents turns qualifying events into SpineEventData stored in spineEvents under
 * increasing float ids and writes each id back into the event's float value, so code that later
 * meets the Event can look up its data. Looping sound events carrying a flag also add their
 * soundIds to one of two matrices in eventFramesByType. dispose frees the atlas and clears every
 * loaded field.
 */
package com.taltavik.multispine.spine_4_1_00;

import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonJson;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/* ============================================================================
 * SkeletonResources — owns the Spine assets for a single character/effect
 * (atlas + skeleton data), and walks the loaded animations to collect the
 * data carried by their Spine events.
 * ============================================================================ */


public class SkeletonResources {


    /**
     * Owned by this object and disposed in dispose; both skeleton readers are built on it.
     */
    public TextureAtlas atlas;
    public SkeletonData skeletonData;

    /**
     * Filled only by parseEvents: key 1 holds the soundIds rows of stopOnAnimChange sounds and key
     * 2 those of continuePlaying sounds, one row per event.
     */
    public DictionaryKeyValueTyped<Integer, int[][]> eventFramesByType;

    /**
     * Keyed by the id written into each Event's float value, starting at 2000.
     */
    public DictionaryKeyValueTyped<Float, SpineEventData> spineEvents;

    /**
     * Set by load to the folder plus skeleton, without a file extension.
     */
    public String path;

    public SkeletonResources() {
    }

    public SkeletonResources(String path, float scale, boolean json, boolean loadAudioData) {
        load(path, scale, json, loadAudioData);
    }


    /* =====================================================================
     *  LOAD
     * =================================================================== */

    public final void load(String resourcePath, float scale, boolean json, boolean loadAudioData) {
        Debug.logWithValue("LOADING: " + resourcePath, Debug.engineTag);
        // Ensures one trailing slash, so a/b and a/b/ both lead to a/b/skeleton.atlas.
        if (!resourcePath.endsWith("/")) {
            resourcePath = resourcePath + "/";
        }
        // A zero scale is only logged; loading continues with it.
        if (scale == 0.0f) {
            Debug.log("Scale is 0 for skeleton :" + resourcePath);
        }
        String path = resourcePath + "skeleton";

        // The atlas must load first because both readers are constructed with it.
        TextureAtlas atlas2 = Bitmap.loadTextureAtlas(path + ".atlas");
        this.atlas = atlas2;
        if (json) {
            SkeletonJson skeletonJson = new SkeletonJson(atlas2);
            skeletonJson.setScale(scale);
            this.skeletonData = skeletonJson.readSkeletonData(AssetsBundleManager.resolveBundleFile(path + ".json"));
        } else {
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas2);
            skeletonBinary.setScale(scale);
            this.skeletonData = skeletonBinary.readSkeletonData(AssetsBundleManager.resolveBundleFile(path + ".skel"));
        }
        // Runs after skeletonData is set, since parseEvents walks its animations.
        parseEvents(path, loadAudioData);
        setPath(path);
    }


    /* =====================================================================
     *  EVENT PARSING
     * =================================================================== */

    /** Walks all animations and turns their events into SpineEventData
     *  records, keyed by an increasing float id that is also written back
     *  into each Event. */
    public final void parseEvents(String path, boolean loadAudioData) {
        this.eventFramesByType = new DictionaryKeyValueTyped<>();
        this.spineEvents       = new DictionaryKeyValueTyped<>();

        // Both start empty and grow by one row for each flagged looping sound.
        int[][] stopOnAnimationChangeFrames = new int[0][];
        int[][] continuePlayingAnimChangeFrames = new int[0][];
        // Ids restart at 2000 on every call and rise by 1 per stored event, so three stored events
        // get 2000, 2001 and 2002.
        float eventId = 2000.0f;

        Array<Animation> animations = this.skeletonData.getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation currentAnimation = animations.get(i);
            Array timelines = currentAnimation.getTimelines();

            for (int k = 0; k < timelines.size; k++) {
                if (timelines.get(k) instanceof Animation.EventTimeline) {
                    Animation.EventTimeline eventTimeline = (Animation.EventTimeline) timelines.get(k);
                    for (int l = 0; l < eventTimeline.getEvents().length; l++) {
                        Event event = eventTimeline.getEvents()[l];
                        String eventName = event.getString();
                        // Events whose string contains trailEffect are skipped and keep their
                        // original float value.
                        if (eventName.contains("trailEffect"))
                            continue;

                        SpineEventData data = null;

                        int newStopOnAnimationChangeLength;
                        int[][] newStopOnAnimationChangeFrames;
                        String frameData;
                        // The checks run in order and the first match wins: float 555 with audio
                        // loading is a sound, then float 556 with audio loading, int 6000, int
                        // 6001 and float 620; anything else leaves data null and is skipped.
                        if (!loadAudioData || event.getFloat() != 555.0f) {
                            if (loadAudioData && event.getFloat() == 556.0f) {
                                data = SpineEventData.parseStopSound(eventName.trim());
                            } else if (event.getInt() == 6000) {
                                frameData = eventName.trim();
                                Debug.log("parsing: particle start event: " + frameData + ", anim: " + currentAnimation + ", path: " + path);
                                data = SpineEventData.parseVfx(frameData, GameManagerUtility.splitBy(frameData, ","), path, currentAnimation, this.skeletonData.getName());
                            } else if (event.getInt() == 6001) {
                                data = SpineEventData.parseStopVfx(GameManagerUtility.splitBy(event.getString().trim(), ","));
                            } else if (event.getFloat() == 620.0f) {
                                data = SpineEventData.parseSlowMotion(GameManagerUtility.splitBy(event.getString().trim(), "-"));
                            }
                        } else {
                            // The string is split on |, and a third part, when present, may carry
                            // a flag for looping sounds.
                            String[] split = GameManagerUtility.splitByDelimiter(eventName, "|");
                            data = SpineEventData.parseSound(split, path, currentAnimation);
                            if (data == null) {
                                continue;
                            } else {
                                // Only sounds with loopCount -1 are recorded; an unknown flag
                                // yields -1 and records nothing.
                                if (data.loopCount == -1 && split.length > 2) {
                                    int flags = parseEventFlag(split[2].trim());
                                    if (flags == 1) {
                                        // growIntMatrix adds one row and the new last row receives
                                        // this event's soundIds, so two stopOnAnimChange sounds
                                        // leave two rows.
                                        newStopOnAnimationChangeFrames = GameManagerUtility.growIntMatrix(stopOnAnimationChangeFrames, 1);
                                        stopOnAnimationChangeFrames = newStopOnAnimationChangeFrames;
                                        newStopOnAnimationChangeLength = stopOnAnimationChangeFrames.length - 1;
                                        stopOnAnimationChangeFrames[newStopOnAnimationChangeLength] = data.soundIds;
                                    } else if (flags == 2) {
                                        newStopOnAnimationChangeFrames = GameManagerUtility.growIntMatrix(continuePlayingAnimChangeFrames, 1);
                                        continuePlayingAnimChangeFrames = newStopOnAnimationChangeFrames;
                                        newStopOnAnimationChangeLength = continuePlayingAnimChangeFrames.length - 1;
                                        continuePlayingAnimChangeFrames[newStopOnAnimationChangeLength] = data.soundIds;
                                    }
                                }
                            }
                        }

                        if (data == null) {
                            continue;
                        } else {
                            // After setFloat, the event's float reads as the id instead of the
                            // value the checks above used.
                            this.spineEvents.put(eventId, data);
                            event.setFloat(eventId);
                            eventId += 1.0f;
                        }
                    }
                }
            }
        }

        // Both keys are always stored, holding zero-length matrices when no flagged sounds were
        // found.
        this.eventFramesByType.put(1, stopOnAnimationChangeFrames);
        this.eventFramesByType.put(2, continuePlayingAnimChangeFrames);
    }

    public final int parseEventFlag(String flag) {
        // Matching is exact and case-sensitive.
        if (flag.equals("stopOnAnimChange"))
            return 1;
        if (flag.equals("continuePlaying"))
            return 2;
        return -1;
    }


    /* =====================================================================
     *  LIFECYCLE
     * =================================================================== */

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Afterwards every loaded field is null, so load must run again before use; path keeps its
     * value.
     */
    public void dispose() {
        if (this.atlas != null) {
            this.atlas.dispose();
        }
        this.atlas = null;
        this.skeletonData = null;
        this.eventFramesByType = null;
        this.spineEvents = null;
    }
}
