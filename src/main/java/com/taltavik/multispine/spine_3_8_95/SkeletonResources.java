/*
 * Loads one skeleton's atlas and data from a folder and turns its marked animation events into
 * playable event data. load builds the path '<folder>/skeleton', reads the atlas and then either
 * the JSON or the binary skeleton file with it, and then runs parseEvents. parseEvents rewrites
 * the float of each recognised event to a numeric id and stores the parsed SpineEventData under
 * that id in eventDatas. Looping sounds flagged stopOnAnimChange or continuePlaying are also
 * collected into animChangeSoundIds under keys 1 and 2. dispose releases the atlas and drops the
 * data.
 */
package com.taltavik.multispine.spine_3_8_95;

import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonJson;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class SkeletonResources {
    public String path;
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public DictionaryKeyValueTyped<Float, SpineEventData> eventDatas;
    public DictionaryKeyValueTyped<Integer, int[][]> animChangeSoundIds;

    public SkeletonResources(String _path, float scale, boolean loadJson, boolean loadSoundInfo) {
        load(_path, scale, loadJson, loadSoundInfo);
    }

    /**
     * Leaves every field null; load must run before the atlas, skeletonData or eventDatas are
     * read.
     */
    public SkeletonResources() {
    }

    public final void load(String _path, float scale, boolean loadJson, boolean loadSoundInfo) {
        // A folder given as 'chars/hero' or as 'chars/hero/' ends up as 'chars/hero/skeleton', the
        // base for the .atlas, .json and .skel names.
        if (!_path.endsWith("/")) {
            _path = _path + "/";
        }
        // A zero scale is only logged, and loading continues with it.
        if (scale == 0.0f) {
            Debug.log("Scale is 0 for skeleton :" + _path);
        }
        String path = _path + "skeleton";
        // The atlas is loaded first because both readers are built on it to resolve the skeleton's
        // region attachments.
        atlas = Bitmap.loadTextureAtlas(path + ".atlas");
        if (loadJson) {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(scale);
            skeletonData = json.readSkeletonData(AssetsBundleManager.resolveBundleFile(path + ".json"));
        } else {
            SkeletonBinary skel = new SkeletonBinary(atlas);
            skel.setScale(scale);
            skeletonData = skel.readSkeletonData(AssetsBundleManager.resolveBundleFile(path + ".skel"));
            // Matching is done on the lowercased path and only for binary loads.
            String pom = path.toLowerCase();
            if (pom.contains("vfx") || pom.contains("bullets") || pom.contains("splashscreen")
                    || pom.contains("story")
                    || pom.contains("semibosses/crawlerboss")
                    || pom.contains("zodiacboss") || pom.contains("hud/wave")) {
                // The game's own 3.8 runtime ran a change of its own on these skeletons here; no
                // caller shows what it did, and the 3.2 and 4.1 wrappers load such skeletons without it.
            }
        }
        // Events are parsed from the freshly read skeletonData, and the stored path keeps the
        // 'skeleton' suffix rather than the bare folder.
        parseEvents(path, loadSoundInfo);
        setPath(path);
    }

    /** Turns the skeleton's event timelines into event data; each stored event gets a new id starting at 2000. */
    public final void parseEvents(String path, boolean loadSound) {
        // Both maps are replaced on each call, so ids and sound lists from an earlier call are
        // dropped.
        animChangeSoundIds = new DictionaryKeyValueTyped<>();
        eventDatas = new DictionaryKeyValueTyped<>();
        int stopOnAnimChangeIds[][] = new int[0][];
        int continuePlayingIds[][] = new int[0][];
        // Ids count up only for events that get stored: every skip path uses continue and jumps
        // over eventId++. Three stored events therefore receive 2000, 2001 and 2002, whatever was
        // skipped between them.
        int eventId = 2000;
        Array<Animation> anims = skeletonData.getAnimations();
        for (int i = 0; i < anims.size; i++) {
            Animation anim = anims.get(i);
            Array timelines = anim.getTimelines();
            for (int k = 0; k < timelines.size; k++) {
                if (timelines.get(k) instanceof Animation.EventTimeline) {
                    Animation.EventTimeline ev = (Animation.EventTimeline) timelines.get(k);
                    for (int j = 0; j < ev.getEvents().length; j++) {
                        Event e = ev.getEvents()[j];
                        String eventData = e.getString();
                        // Events whose string mentions trailEffect are left untouched and take no
                        // id.
                        if (!eventData.contains("trailEffect")) {
                            // The sound parser runs only when loadSound is true and the float is
                            // 555. Otherwise the event goes through the other markers in order
                            // (float 556, int 6000, int 6001, float 620), and anything else is
                            // skipped. Because 556 is tested first, an event with float 556 and
                            // int 6000 is handled as a stop-sound.
                            if (!loadSound || e.getFloat() != 555.0f) {
                                if (e.getFloat() == 556.0f) {
                                    String data = e.getString().trim();
                                    SpineEventData eventData2 = SpineEventData.parseStopSound(data);
                                    // A null from any parser skips the event without consuming an
                                    // id and leaves its float unchanged.
                                    if (eventData2 == null) {
                                        continue;
                                    } else {
                                        // The map key and the value passed to e.setFloat must stay the
                                        // same id.
                                        this.eventDatas.put(Float.valueOf(eventId), eventData2);
                                        // Overwriting the float replaces the 555, 556 or 620
                                        // marker. A second run over the same skeletonData
                                        // therefore no longer recognises float-marked events,
                                        // while the int markers 6000 and 6001 remain.
                                        e.setFloat((float) eventId);
                                    }
                                } else if (e.getInt() == 6000) {
                                    String data2 = e.getString().trim();
                                    Debug.log("parsing: particle start event: " + data2 + ", anim: " + anim + ", path: " + path);
                                    SpineEventData eventData3 = SpineEventData.parseSpawnVfx(GameManagerUtility.splitBy(data2, ","), path, anim, this.skeletonData.getName());
                                    if (eventData3 == null) {
                                        continue;
                                    } else {
                                        this.eventDatas.put(Float.valueOf(eventId), eventData3);
                                        e.setFloat((float) eventId);
                                    }
                                } else if (e.getInt() == 6001) {
                                    String data3 = e.getString().trim();
                                    SpineEventData eventData4 = SpineEventData.parseStopVfx(GameManagerUtility.splitBy(data3, ","));
                                    if (eventData4 == null) {
                                        continue;
                                    } else {
                                        this.eventDatas.put(Float.valueOf(eventId), eventData4);
                                        e.setFloat((float) eventId);
                                    }
                                } else if (e.getFloat() == 620.0f) {
                                    String data4 = e.getString().trim();
                                    // Slow-motion values are split on '-' rather than ',', so a
                                    // string such as '0.5-2' gives two parts.
                                    SpineEventData eventData5 = SpineEventData.parseSlowMotion(GameManagerUtility.splitBy(data4, "-"));
                                    if (eventData5 == null) {
                                        continue;
                                    } else {
                                        this.eventDatas.put(Float.valueOf(eventId), eventData5);
                                        e.setFloat((float) eventId);
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                // Sound strings are split on '|'. Part 0 is the file, part 1 the
                                // loop count, part 2 an optional flag and part 3 the volume, as
                                // parseSound and the flag check below read them.
                                String[] soundParams = GameManagerUtility.splitByDelimiter(e.getString(), "|");
                                SpineEventData eventData6 = SpineEventData.parseSound(soundParams, path, anim);
                                if (eventData6 == null) {
                                    continue;
                                } else {
                                    // Only sounds with loop count -1 and a third part are
                                    // collected. A flag that parseEventFlag maps to -1 matches
                                    // neither case, and the sound is simply stored.
                                    if (eventData6.loopCount == -1 && soundParams.length > 2) {
                                        switch (parseEventFlag(soundParams[2].trim())) {
                                            case 1:
                                                // The matrix returned by growIntMatrix has its last
                                                // row set to this event's soundIds, giving one row
                                                // per flagged event.
                                                stopOnAnimChangeIds = GameManagerUtility.growIntMatrix(stopOnAnimChangeIds, 1);
                                                stopOnAnimChangeIds[stopOnAnimChangeIds.length - 1] = eventData6.soundIds;
                                                break;
                                            case 2:
                                                continuePlayingIds = GameManagerUtility.growIntMatrix(continuePlayingIds, 1);
                                                continuePlayingIds[continuePlayingIds.length - 1] = eventData6.soundIds;
                                                break;
                                        }
                                    }
                                    this.eventDatas.put(Float.valueOf(eventId), eventData6);
                                    e.setFloat((float) eventId);
                                }
                            }
                            eventId++;
                        }
                    }
                }
            }
        }
        // Keys 1 and 2 match the values parseEventFlag returns, and both entries are stored even
        // when empty, as zero-length matrices.
        animChangeSoundIds.put(1, stopOnAnimChangeIds);
        animChangeSoundIds.put(2, continuePlayingIds);
    }

    /**
     * Matching is exact and case-sensitive; the caller trims the text first.
     */
    public final int parseEventFlag(String flagStr) {
        if (flagStr.equals("stopOnAnimChange")) {
            return 1;
        }
        if (flagStr.equals("continuePlaying")) {
            return 2;
        }
        return -1;
    }

    public void dispose() {
        // The atlas is disposed only if it was loaded, and the fields are nulled so a second
        // dispose does nothing more; eventDatas and animChangeSoundIds are kept.
        TextureAtlas kVar = this.atlas;
        if (kVar != null) {
            kVar.dispose();
        }
        this.atlas = null;
        this.skeletonData = null;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
