/*
 * Loads one Spine skeleton's atlas and skeleton data from a folder, then scans every event
 * timeline for coded events. Sound, vfx and slow-motion events become SpineEventData entries. Each
 * handled event has its float value replaced by a lookup key into eventDataByTime, and sound ids
 * marked for special stop handling are grouped in soundIdsByFlag. The atlas is owned here and
 * released by dispose. The four-argument constructor does all of this at once, while the
 * no-argument constructor leaves every field null until load is called.
 */
package com.taltavik.multispine.spine_3_5_51;

import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonJson;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class SkeletonResources {
    public SkeletonData skeletonData;
    public TextureAtlas atlas;
    public String name;
    public DictionaryKeyValueTyped<Float, SpineEventData> eventDataByTime;
    public DictionaryKeyValueTyped<Integer, int[][]> soundIdsByFlag;

    public SkeletonResources(String path, float scale, boolean useJson, boolean parseSoundEvents) {
        load(path, scale, useJson, parseSoundEvents);
    }

    public final void load(String pathI, float scale, boolean useJson, boolean parseSoundEvents) {
        PlatformService.getTimeMillis();

        // Normalizing the folder means "chars/hero" and "chars/hero/" both give the base path
        // "chars/hero/skeleton", from which the ".atlas", ".json" and ".skel" names are built.
        if (!pathI.endsWith("/")) pathI += "/";

        // A zero scale is only logged, and loading continues with it.
        if(scale == 0) Debug.log("Scale is 0 for skeleton :"+pathI);

        String path = pathI + "skeleton";

        atlas = Bitmap.loadTextureAtlas(path + ".atlas");
        if (useJson) {
            SkeletonJson json;

            // The atlas is loaded first because both readers are constructed with it.
            json = new SkeletonJson(atlas);

            json.setScale(scale);
            skeletonData = json.readSkeletonData(AssetsBundleManager.resolveBundleFile(path + ".json"));
        } else {
            SkeletonBinary binary = new SkeletonBinary(atlas);
            binary.setScale(scale);
            skeletonData = binary.readSkeletonData(AssetsBundleManager.resolveBundleFile(path + ".skel"));

            String pathLc = path.toLowerCase();
            if (pathLc.contains("vfx") || pathLc.contains("food/container_skeleton") || pathLc.contains("food/burger")
                    || pathLc.contains("food/cakelevel") || pathLc.contains("food/cakelevelcontainer_skeleton") || pathLc.contains("food/chickenlevel")
                    || pathLc.contains("food/chickenlevelcontainer_skeleton")  || pathLc.contains("food/donut")  || pathLc.contains("food/donutcontainer_skeleton")
                    || pathLc.contains("food/drinkplate")  || pathLc.contains("food/icecream")  || pathLc.contains("food/icecreamcontainer_skeleton")
                    || pathLc.contains("food/juice")  || pathLc.contains("food/juicecontainer_skeleton")  || pathLc.contains("food/pastalevel")
                    || pathLc.contains("food/pastalevelcontainer_skeleton")  || pathLc.contains("food/seafoodlevel")  || pathLc.contains("food/seafoodlevelcontainer_skeleton")
                    || pathLc.contains("story") ||  pathLc.contains("semibosses/crawlerboss") || pathLc.contains("zodiacboss")  || pathLc.contains("hud/wave")){
                // The game's own 3.5 runtime ran a change of its own on these skeletons here; no
                // caller shows what it did, and the 3.2 and 4.1 wrappers load such skeletons without it.
            }
        }

        // Events are parsed only after skeletonData is set, because parseEvents reads its
        // animations. name becomes the base path, for example "chars/hero/skeleton", which
        // toString returns.
        parseEvents(path, parseSoundEvents);
        setName(path);

        PlatformService.getTimeMillis();
    }


    public final void parseEvents(String path, boolean parseSoundEvents) {
        // Both maps are replaced on every call, so a reparse drops earlier keys. Event floats
        // rewritten by an earlier run hold keys from 2000 up, so the 555, 556 and 620 codes no
        // longer match them.
        soundIdsByFlag = new DictionaryKeyValueTyped<Integer, int[][]>();
        eventDataByTime = new DictionaryKeyValueTyped<Float, SpineEventData>();

        // Rows of sound ids are appended to these and stored under flags 1 and 2 at the end. With
        // no flagged sounds, both entries are empty matrices.
        int[][] stopOnChangeSounds = new int[][]{};
        int[][] continuePlayingSounds = new int[][]{};

        // Keys start at 2000 and are shared across all animations. Each handled event is given its
        // key via setFloat(key) so it can be found in eventDataByTime.
        float key = 2000;
        SpineEventData ed;

        Array animations = skeletonData.getAnimations();

        for (int a = 0; a < animations.size; a++) {
            Animation animI = (Animation) animations.get(a);
            Array Timelines = animI.getTimelines();

            for (int t = 0; t < Timelines.size; t++) {
                if (Timelines.get(t) instanceof Animation.EventTimeline) {
                    Animation.EventTimeline eventTimelineI = (Animation.EventTimeline) Timelines.get(t);
                    for (int e = 0; e < eventTimelineI.getEvents().length; e++) {
                        Event eI = eventTimelineI.getEvents()[e];
                        // The first matching branch wins. Sound codes (555, 556) are checked
                        // against getFloat() and only when parseSoundEvents is set. The vfx codes (6000,
                        // 6001) are checked against getInt() and the slow-motion code (620) against
                        // getFloat(), regardless of that setting.
                        if (parseSoundEvents && eI.getFloat() == 555) {
                            String[] params = GameManagerUtility.splitByDelimiter(eI.getString().trim(), "|");
                            ed = SpineEventData.createEventSoundPlay(params, path, animI);

                            // A null result skips the event before key is bumped, so only stored
                            // events use up keys. For three handled events where the second
                            // factory returns null, the other two get keys 2000 and 2001.
                            if (ed == null) continue;

                            // Only a priority of -1 together with a third part puts a sound into a
                            // flag group; its ids then become the new last row of the matching
                            // matrix. A third part of "continuePlaying" appends them to
                            // continuePlayingSounds. An unknown word appends nothing, but the
                            // event is still stored.
                            if (ed.priority == -1 && params.length > 2) {
                                String specialProperty = params[2].trim();
                                int flag = parseFlag(specialProperty);

                                if (flag == 1) {
                                    stopOnChangeSounds = GameManagerUtility.growIntMatrix(stopOnChangeSounds, 1);
                                    stopOnChangeSounds[stopOnChangeSounds.length - 1] = ed.soundIds;
                                } else if (flag == 2) {
                                    continuePlayingSounds = GameManagerUtility.growIntMatrix(continuePlayingSounds, 1);
                                    continuePlayingSounds[continuePlayingSounds.length - 1] = ed.soundIds;
                                }

                            }

                            eventDataByTime.put(key, ed);
                            // The event's float now carries the key, so whatever fires the event
                            // can look up its data in eventDataByTime.
                            eventTimelineI.getEvents()[e].setFloat(key);
                        }
                        else if (parseSoundEvents && eI.getFloat() == 556) {
                            String soundPath = eI.getString().trim();
                            ed = SpineEventData.createEventSoundStop(soundPath);

                            if (ed == null) continue;
                            eventDataByTime.put(key, ed);
                            eventTimelineI.getEvents()[e].setFloat(key);
                        }
                        else if(eI.getInt() == 6000){
                            String delimiter = ",";
                            String particlePath = eI.getString().trim();
                            Debug.log("parsing: particle start event: "+particlePath + ", anim: "+animI+", path: "+path);
                            String[] parts = GameManagerUtility.splitBy(particlePath, delimiter);
                            ed = SpineEventData.createEventVfxSpawn(parts, path, animI, skeletonData.getName());

                            if(ed == null) continue;
                            eventDataByTime.put(key, ed);
                            eventTimelineI.getEvents()[e].setFloat(key);

                        }
                        else if(eI.getInt() == 6001){
                            String particlePath = eI.getString().trim();
                            String delimiter = ",";
                            ed = SpineEventData.createEventVfxStop(GameManagerUtility.splitBy(particlePath, delimiter));

                            if (ed == null) continue;

                            eventDataByTime.put(key, ed);
                            eventTimelineI.getEvents()[e].setFloat(key);
                        }
                        else if(eI.getFloat() == 620){
                            String particlePath = eI.getString().trim();
                            String delimiter = "-";
                            ed = SpineEventData.createEventSlowMotionStart(GameManagerUtility.splitBy(particlePath, delimiter));

                            if (ed == null) continue;

                            eventDataByTime.put(key, ed);
                            eventTimelineI.getEvents()[e].setFloat(key);
                        }
                        else continue;
                        // each handled event gets its own unique key
                        key += 1f;
                    }
                }
            }
        }

        // add to main arrays
        soundIdsByFlag.put(1, stopOnChangeSounds);
        soundIdsByFlag.put(2, continuePlayingSounds);
    }

    public final int parseFlag(String flagString) {
        // Matching is exact and case-sensitive. Any other text yields -1, which adds the sound to
        // no group.
        if(flagString.equals("stopOnAnimChange")) return 1;
        else if(flagString.equals("continuePlaying")) return 2;
        else return -1;
    }

    public void setName(String path) {
        name = path;
    }

    public void dispose() {
        // The null check lets a second call, or a call on a resource that never loaded, skip
        // disposal. The data is dropped too, so the instance must be loaded again before reuse.
        if(atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        skeletonData = null;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Leaves every field null, so load must run before parseEvents, and until then toString
     * returns null.
     */
    public SkeletonResources() {
    }
}
