/*
 * Wraps one Spine skeleton with its own animation state and turns Spine callbacks into game-level
 * completion, sound and listener events. The constructor builds the skeleton and animation state
 * and registers a listener that sends completions to onTrackCompleted and events to handleEvent.
 * Callers pick an animation with setAnimation or playAnimation, then call update once per frame to
 * advance by a fixed step, apply the pose and report completion. Sound handles returned through
 * onSoundPlayed are kept in playingSounds so that later stop events or animation switches can stop
 * them. The static renderer is shared by every instance.
 */
package com.taltavik.multispine.spine_3_5_51;

import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SpineSkeleton implements SoundCallBack {

    public static boolean initialized = false;
    /**
     * Static, so the first constructor to run creates it through ensureSharedRenderer and later
     * instances reuse it.
     */
    public static SkeletonRenderer sharedRenderer;
    /**
     * Holds the hash of the animation name; completion callbacks hash the finished entry's name so
     * the two can be compared.
     */
    public int currentAnimation;
    public Skeleton skeleton;
    public AnimationState animationState;
    public AnimationStateData stateData;
    public boolean animationEnded;
    public int playCount;
    /**
     * -1 means loop forever with no counting; any other value is how many completions end the
     * animation.
     */
    public int repeatCount;
    /**
     * Both start at 1 and multiply the fixed 1/60 s step in advanceTime.
     */
    public float timeScale, speedScale;
    public int frameCounter = 0;
    public boolean ready;
    public TextureAtlas renderContext;
    public AnimationEventListener eventListener;
    public String skeletonPath;
    public SkeletonResources resources;
    /**
     * Created only when sound groups exist, so every sound path checks it for null.
     */
    public DictionaryKeyValueTyped<Integer, Long> playingSounds;
    /**
     * Keyed by the float value carried by a Spine event.
     */
    public DictionaryKeyValueTyped<Float, SpineEventData> eventDataMap;
    public DictionaryKeyValueTyped<Integer, int[][]> soundIdGroups;
    /**
     * When true, update recomputes the world transform before advancing time.
     */
    public boolean autoUpdate;
    public boolean soundEnabled = true;

    public SpineSkeleton(AnimationEventListener argEventListener, SkeletonResources resources) {
        this(argEventListener, resources.atlas, resources.skeletonData);

        this.skeletonPath = resources.name;
        this.soundIdGroups = resources.soundIdsByFlag;
        this.eventDataMap = resources.eventDataByTime;
        this.resources = resources;

        // Without sound groups playingSounds stays null, which turns off sound handling in
        // handleEvent and onAnimationSwitched.
        if (this.soundIdGroups != null) {
            playingSounds = new DictionaryKeyValueTyped<Integer, Long>(soundIdGroups.size());
        }
    }

    /**
     * Each instance gets its own Skeleton, AnimationStateData and AnimationState built from the
     * given SkeletonData.
     */
    public SpineSkeleton(AnimationEventListener argEventListener, TextureAtlas renderContext, SkeletonData skeletonData) {
        sharedRenderer = ensureSharedRenderer();
        this.renderContext = renderContext;
        skeleton = new Skeleton(skeletonData);
        skeleton.setFlipY(true);
        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        animationState.addListener(new AnimationState.AnimationStateListener() {
            public void start(AnimationState.TrackEntry entry) {
            }

            public void interrupt(AnimationState.TrackEntry entry) {
            }

            public void complete(AnimationState.TrackEntry entry) {
                // Passes the hashed animation name as the first argument so onTrackCompleted can
                // match it against currentAnimation; the -1 event index is not read there.
                onTrackCompleted(PlatformService.hashString(entry.getAnimation().getName()), -99);
            }

            public void end(AnimationState.TrackEntry entry) {
            }

            public void event(AnimationState.TrackEntry entry, Event event) {
                // Events go through handleEvent, which filters them before any sound or listener
                // call.
                handleEvent(entry.getTrackIndex(), event);
            }

            public void dispose(AnimationState.TrackEntry entry) {
            }
        });

        timeScale = 1;
        speedScale = 1;
        setEventListener(argEventListener);
        ready = true;
        autoUpdate = true;


    }

    public static void draw(PolygonSpriteBatch g, Skeleton skeleton) {
        drawAt(g, skeleton, Point.ZERO, false);
    }

    /** Draws the skeleton shifted by -pt; the game's own 3.5 renderer did this in one call. */
    public static void drawAt(PolygonSpriteBatch g, Skeleton skeleton, Point pt, boolean changeFlipping) {
        // Shifts by -pt and recomputes bones so the renderer sees the offset, then restores and
        // recomputes so the stored position is unchanged; a skeleton at (100, 50) with pt (10, 20)
        // is drawn at (90, 30) and left at (100, 50).
        skeleton.setPosition(skeleton.getX() - pt.x, skeleton.getY() - pt.y);
        skeleton.updateWorldTransform();
        sharedRenderer.draw(g, skeleton);
        skeleton.setPosition(skeleton.getX() + pt.x, skeleton.getY() + pt.y);
        skeleton.updateWorldTransform();
    }

    @Override
    public void onSoundPlayed(int soundIndex, long soundId) {
        // A -1 handle means no sound was started, so nothing is stored; later lookups query this
        // map by sound id.
        if (soundId != -1L) {
            playingSounds.put(soundIndex, soundId);
        }
    }

    public void onTrackCompleted(int trackIndex, int eventIndex) {
        // Loops and completions of other animations are ignored. With repeatCount 3, the first two
        // completions restart the animation and the third sets animationEnded.
        if (repeatCount == -1 || trackIndex != currentAnimation) {
            return;
        }
        playCount++;
        if (playCount < repeatCount) {
            // Replays on track 0 without looping, looked up by name from the stored hash.
            animationState.setAnimation(0, PlatformService.getStringByHash(currentAnimation), false);
        } else if (playCount == repeatCount) {
            animationEnded = true;
        }
    }

    public void handleEvent(int trackIndex, Event event) {

        // Ids 783 to 787 return before any sound or listener handling.
        float eventId = event.getFloat();
        // These event ids are not handled here
        if (eventId == 783f
                || eventId == 786f
                || eventId == 784f
                || eventId == 785f) {
            return;
        }

        if (eventId == 787f) {
            return;
        }

        // A zero float carries no event-data key, so it never triggers sound.
        if (soundIdGroups != null && playingSounds != null && event.getFloat() != 0) {
            handleSoundEvent(event.getInt(), event.getFloat(), event.getString());
        }

        // Slow-motion events still ran their sound handling above but are not passed to the
        // listener.
        if(isSlowMotion(eventId)){
            return;
        }

        if (eventListener != null) {
            eventListener.onAnimationEvent(event.getInt(), event.getFloat(), event.getString());
        }
    }

    public void applyAnimation() {
        animationState.apply(skeleton);
    }

    public void deallocate() {
        dispose();
    }

    /**
     * Releases the resources and the atlas, then clears the state, so the instance cannot be
     * updated or drawn afterwards.
     */
    public void dispose() {
        if (resources != null) {
            resources.dispose();
        }
        if (renderContext != null) {
            renderContext.dispose();
        }
        animationState = null;
        stateData = null;
        skeleton = null;
        renderContext = null;
    }

    public final void handleSoundEvent(int trackIndex, float eventId, String soundName) {
        if (!soundEnabled) {
            return;
        }

        SpineEventData eventData = eventDataMap.get(eventId);

        if (eventData != null && eventData.command == SpineEventData.Command.PLAY_SOUND && playingSounds != null) {
            // pitch holds the chance to play (parameter 5): below 1, a random draw above it skips the sound
            if (eventData.pitch != 1 && PlatformService.randomFloat(0, 1) > eventData.pitch) {
                return;
            }

            // randomOnce always takes the first id; otherwise the id is chosen at random on each
            // event.
            int soundIndex = eventData.randomOnce ? 0 : PlatformService.randomInt(eventData.soundIds.length);
            int id = eventData.soundIds[soundIndex];
            // priority 1 plays once and -1 loops. Any other value plays nothing.
            if (eventData.priority == 1) {
                SoundManager.playWithCallback(id, eventData.volume, false, "ONCE SPINE SOUND from " + ", path: ", this);
            } else if (eventData.priority == -1) {
                // A looping sound whose tracked handle is still playing is not started again, so
                // repeated events do not stack loops.
                Long idForSound = playingSounds.get(id);
                if (idForSound != null && SoundManager.isPlaying(id, idForSound)) {
                    return;
                }

                // The handle arrives through onSoundPlayed, so a later STOP_SOUND event can find
                // it.
                SoundManager.playWithCallback(id, eventData.volume, true, null, this);
            }
        } else if (eventData != null && eventData.command == SpineEventData.Command.STOP_SOUND && playingSounds != null) {

            // Stops and forgets each listed id that has a tracked handle; ids never played are
            // skipped.
            for (int i = 0; i < eventData.soundIds.length; i++) {
                Long id = playingSounds.get(eventData.soundIds[i]);
                if (id != null) {
                    SoundManager.stop(eventData.soundIds[i], id);
                    playingSounds.remove(eventData.soundIds[i]);
                }
            }
        }
    }

    public final SkeletonRenderer ensureSharedRenderer() {
        // Created once, with premultiplied alpha turned off.
        if (sharedRenderer == null) {
            sharedRenderer = new SkeletonRenderer();
            sharedRenderer.setPremultipliedAlpha(false);
        }
        return sharedRenderer;
    }

    public final void periodicCheck() {

    }

    public final void onAnimationSwitched(int from, int to) {
        if (soundIdGroups != null && playingSounds != null) {
            // Sounds in the group stored under key 1 are stopped whenever the animation changes,
            // before the listener hears of the switch.
            int[][] dependentSoundGroup = soundIdGroups.get(1);
            for (int g = 0; g < dependentSoundGroup.length; g++) {
                for (int i = 0; i < dependentSoundGroup[g].length; i++) {
                    Long id = playingSounds.get(dependentSoundGroup[g][i]);
                    if (id != null) {
                        SoundManager.stop(dependentSoundGroup[g][i], id);
                        playingSounds.remove(dependentSoundGroup[g][i]);
                    }
                }
            }
        }

        if (eventListener != null) {
            eventListener.onAnimationStart(from, to);
        }
    }

    public void setAnimation(int id, int argAnimationType) {
        // notify only when the animation actually changes
        if (currentAnimation != id) {
            onAnimationSwitched(currentAnimation, id);
        }
        currentAnimation = id;
        // A value of -1 makes Spine loop the entry; a positive N plays N times through the
        // restarts in onTrackCompleted.
        repeatCount = argAnimationType;
        playCount = 0;

        try {
            animationState.setAnimation(0, PlatformService.getStringByHash(id), argAnimationType == -1);
        } catch (IllegalArgumentException e) {

            Debug.log("ANIM: " + PlatformService.getStringByHash(id) + " NOT FOUND IN " + "entity: " + " , skeleton path: " + skeletonPath);
            // The caught exception is replaced by one naming the missing animation and the
            // skeleton.
            throw new IllegalArgumentException("Animation not found: " + PlatformService.getStringByHash(id) + " in " + skeleton);
        }
    }

    public void playAnimation(int id, boolean repeatForever) {
        int animationType;
        if (repeatForever) {
            // -1 loops forever; false maps to a single play.
            animationType = -1;
        } else {
            animationType = 1;
        }
        setAnimation(id, animationType);
    }

    public void playAnimationByName(String animName, boolean repeatForever) {
        playAnimation(PlatformService.hashString(animName), repeatForever);
    }

    public void setEventListener(AnimationEventListener argEventListener) {
        eventListener = argEventListener;

        if (eventListener != null) {
			eventListener.getClass().getSimpleName();
        }
    }

    public final boolean isSlowMotion(float eventId) {
        // True only when the event's data exists and asks to start slow motion; zero never
        // matches.
        if (eventDataMap != null && eventId != 0 && eventDataMap.containsKey(eventId) && eventDataMap.get(eventId).command == SpineEventData.Command.START_SLOW_MOTION) {
            return true;
        }

        return false;
    }

    public void update() {
        if (autoUpdate) {
            skeleton.updateWorldTransform();
        }
        // Any completion flagged during advancing or applying is reported in the same frame, then
        // the flag is cleared so it fires once.
        advanceTime();
        applyAnimation();
        if (animationEnded) {
            animationEnded = false;
            if (eventListener != null) {
                eventListener.onAnimationComplete(currentAnimation);
            }
        }

        // Pre-increment means the check runs when the counter reaches 31, then the count restarts
        // from 0.
        if (++frameCounter > 30) {
            periodicCheck();
            frameCounter = 0;
        }
    }

    public void advanceTime() {
        // Advances a fixed 0.016666668 s (1/60) per call, whatever the real frame time; with
        // timeScale 1 and speedScale 2 each update moves about 0.0333 s.
        animationState.update(timeScale * 0.016666668F * speedScale);
    }
}
