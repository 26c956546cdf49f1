/*
 * Wraps one Spine skeleton and its animation state, advances it by a fixed step on each update,
 * and turns Spine callbacks into loop counting, listener calls and sound playback. The constructor
 * builds the Skeleton, AnimationStateData and AnimationState, then registers a state listener: its
 * complete callback feeds onLoopEnd and its event callback feeds dispatchEvent. setAnimation
 * records the animation hash and loop budget that onLoopEnd later uses, and update reports the
 * resulting completion. Event sounds are looked up by each event's float value in eventDataMap.
 * Play IDs come back through onSoundPlayed into playingSounds, which stopEventSounds and
 * STOP_SOUND events use to stop them.
 */
package com.taltavik.multispine.spine_3_8_95;

import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SpineSkeleton implements SoundCallBack {
    public boolean initialized;
    public AnimationStateData stateData;
    public AnimationState animationState;
    public Skeleton skeleton;
    public TextureAtlas spineHandle;
    public String skeletonPath;


    public AnimationEventListener listener;

    public float timeScale = 1;
    public float speed = 1;

    public boolean animationComplete;
    public int currentAnimation;

    public int loopsPlayed;
    public int loopCount;

    /**
     * Shared by every instance and created lazily by getRenderer. drawSkeletonAt reads it
     * directly, so at least one SpineSkeleton must be constructed before anything is drawn.
     */
    public static SkeletonRenderer renderer;

    public DictionaryKeyValueTyped<Integer, int[][]> eventSoundIds;
    public DictionaryKeyValueTyped<Float, SpineEventData> eventDataMap;
    public DictionaryKeyValueTyped<Integer, Long> playingSounds;
    public SkeletonResources resources;

    public final SkeletonRenderer getRenderer() {

        if (renderer == null) {
            renderer = new SkeletonRenderer();
            renderer.setPremultipliedAlpha(false);
        }
        return renderer;
    }

    //CONSTRUCTOR
    public SpineSkeleton(AnimationEventListener listener, TextureAtlas spineHandle, SkeletonData data) {
        getRenderer();

        this.spineHandle = spineHandle;

        skeleton = new Skeleton(data);
        // Flips the skeleton vertically for every draw.
        skeleton.setScaleY(-1);

        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        animationState.addListener(new AnimationState.AnimationStateListener() {

            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Fires at the end of each pass. The name is hashed so it can be compared with
                // currentAnimation, and onLoopEnd ignores the -99 track index.
                onLoopEnd(PlatformService.hashString(entry.getAnimation().getName()), -99);
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {

            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                dispatchEvent(entry.getTrackIndex(), event);
            }
        });

        timeScale = 1;
        speed = 1;
        setListener(listener);

        initialized = true;

    }

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resource) {
        this(listener, resource.atlas, resource.skeletonData);
        skeletonPath = resource.path;
        eventSoundIds = resource.animChangeSoundIds;
        eventDataMap = resource.eventDatas;
        resources = resource;

        // playingSounds exists only when the resource has sound IDs, and every sound path checks
        // it for null. onSoundPlayed skips that check because playEventSound starts sounds only
        // when the map exists.
        if(eventSoundIds != null) playingSounds = new DictionaryKeyValueTyped<Integer, Long>(eventSoundIds.size());
    }

    //    DRAWING
    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton) {
        drawSkeletonAt(batch, skeleton, Point.ZERO, false);
    }

    public static void drawSkeletonAt(PolygonSpriteBatch batch, Skeleton skeleton, Point position, boolean mFlippedX) {
        renderer.draw(batch, skeleton);
    }

    //    UPDATE
    public void update() {
        if (initialized) {
            // Computes the world transform from the pose that the previous update applied, before
            // this frame's advance and apply.
            skeleton.updateWorldTransform();
        }
        advanceTime();
        applyAnimation();

        // Set by onLoopEnd from the state listener. It is cleared before the listener is notified,
        // so each completion is reported once.
        if (animationComplete) {
            animationComplete = false;
            if (listener != null) {
                listener.onAnimationComplete(currentAnimation);
            }
        }
    }

    /**
     * Advances the animation state by one 60 fps frame.
     */
    public void advanceTime() {
        // The step is fixed and does not depend on real elapsed time. For example, with timeScale
        // 1 and speed 2, each update advances 2 × 0.016666668 ≈ 0.0333 s.
        animationState.update(timeScale * 0.016666668F * speed);
    }

    public void applyAnimation() {
        animationState.apply(skeleton);
    }

    //    SPINE EVENTS
    public void onLoopEnd(int animationId, int trackIndex) {
        // A loopCount of -1 means endless: Spine loops the animation itself, so passes are not
        // counted. Completions of any animation other than currentAnimation are ignored. With
        // loopCount 3, the first two completions restart track 0 and the third sets
        // animationComplete.
        if (loopCount != -1 && animationId == currentAnimation) {
            loopsPlayed++;
            if (loopsPlayed < loopCount) {
                // Finite counts are set with loop=false, so each further pass has to be started
                // again here.
                animationState.setAnimation(0, PlatformService.getStringByHash(currentAnimation), false);
            } else if (loopsPlayed == loopCount) {
                animationComplete = true;
            }
        }
    }

    public void dispatchEvent(int trackIndex, Event event) {
        float eventTime = event.getFloat();
        // If playEventSound handles the event, the listener never receives it.
        if(playEventSound(eventTime)) return;
        if (listener != null) {
            listener.onAnimationEvent(event.getInt(), eventTime, event.getString());
        }
    }

    public void dispose() {
        // Releases the resources and the atlas, then drops the Spine objects. After this,
        // setAnimation's null check keeps it from calling into Spine.
        if(resources != null) resources.dispose();
        if(spineHandle != null) spineHandle.dispose();
        animationState = null;
        stateData = null;
        skeleton = null;
        spineHandle = null;
    }

    public void deallocate() {

    }

    //    HELPERS
    public void setAnimation(int animation, int loopCount_) {
        // Sounds are stopped and onAnimationStart is called only when the hash changes, so
        // replaying the same animation leaves its sounds running.
        if (currentAnimation != animation) {
            stopEventSounds(currentAnimation, animation);
        }
        currentAnimation = animation;
        loopCount = loopCount_;
        loopsPlayed = 0;

        try {
            // A loopCount of -1 becomes a looping Spine track. If the name is missing from the
            // skeleton data, the error is logged and not rethrown, and currentAnimation and
            // loopCount keep their new values.
            if(animationState != null && skeleton != null) animationState.setAnimation(0, PlatformService.getStringByHash(animation), loopCount_ == -1);
        } catch (IllegalArgumentException ignored) {
            Debug.log("ANIM: " + PlatformService.getStringByHash(animation) + " NOT FOUND IN entity: " + " , skeleton path: " + skeletonPath);
        }
    }

    public void playAnimation(int animation, boolean loop) {
        // true maps to -1 (endless, with no completion reported). false maps to a single pass that
        // reports completion.
        setAnimation(animation, loop ? -1 : 1);
    }

    public void playAnimationByName(String animationName, boolean loop) {
        playAnimation(PlatformService.hashString(animationName), loop);
    }

    public void setListener(AnimationEventListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.getClass().getSimpleName();
        }
    }

    public final void stopEventSounds(int fromAnim, int toAnim){
        if(eventSoundIds != null && playingSounds != null) {
            // Stops the recorded instance of each sound listed under key 1 of eventSoundIds,
            // whatever fromAnim and toAnim are. The listener is told of the change even when no
            // sound map exists.
            int[][] soundIds = eventSoundIds.get(1);
            for (int trackId = 0; trackId < soundIds.length; trackId++) {
                for (int ev = 0; ev < soundIds[trackId].length; ev++) {
                    Long playingId = playingSounds.get(soundIds[trackId][ev]);
                    if (playingId != null) {
                        SoundManager.stop(soundIds[trackId][ev], playingId);
                        playingSounds.remove(soundIds[trackId][ev]);
                    }
                }
            }
        }
        if(listener != null) listener.onAnimationStart(fromAnim, toAnim);
    }

    @Override
    public void onSoundPlayed(int soundId, long playID){
        // A play ID of -1 means the sound did not start, so nothing is recorded. A later play of
        // the same sound ID overwrites the earlier entry.
        if(playID != -1) playingSounds.put(soundId, playID);
    }

    public final boolean playEventSound(float eventTime){
        // An event value of 0, or one with no entry in eventDataMap, is not treated as a sound
        // event and goes on to the listener.
        if(eventSoundIds == null || playingSounds == null || eventDataMap == null || eventTime == 0 || !eventDataMap.containsKey(eventTime)) return false;
        SpineEventData data = eventDataMap.get(eventTime);
        // Stops the recorded instance of each listed sound and consumes the event.
        if(data.command == SpineEventData.Command.STOP_SOUND){
            for(int i=0; i<data.soundIds.length; ++i){
                Long id = playingSounds.get(data.soundIds[i]);
                if (id != null) {
                    SoundManager.stop(data.soundIds[i], id);
                    playingSounds.remove(data.soundIds[i]);
                }
            }
            return true;
        }
        float volume = data.volume;
        // Finite sounds play once, with one variant picked at random. onSoundPlayed still records
        // the play ID, so a later STOP_SOUND can stop it.
        if(data.command == SpineEventData.Command.PLAY_SOUND && data.loopCount != -1){
            int index = PlatformService.randomInt(data.soundIds.length);
            SoundManager.playWithCallback(data.soundIds[index], volume, false, "ONCE SPINE SOUND from , path: ", this);
            return true;
        }
        if(data.command == SpineEventData.Command.PLAY_SOUND && data.loopCount == -1){
            int index = PlatformService.randomInt(data.soundIds.length);
            int sId = data.soundIds[index];
            Long playingId = playingSounds.get(sId);
            if(playingId != null){
                // If the randomly picked looping variant is still playing, no second copy is
                // started.
                if(SoundManager.isPlaying(sId, playingId)) return true;
            }
            SoundManager.playWithCallback(data.soundIds[index], volume, true, null, this);
            return true;
        }
        // Any other command lets the event go on to the listener.
        return false;
    }
}
