/*
 * Wraps a Spine skeleton and its animation state, and turns Spine's completion and event callbacks
 * into the game's counted plays, sound playback and listener calls. setAnimation records the
 * requested count, and each update steps the state a fixed 1/60 second. Spine's callbacks land in
 * onTrackCompleted and handleEvent, and a finished play is reported at the end of the same update.
 * Sounds started here are remembered by instance in playingSounds, so loops are not doubled and
 * group 1 sounds can be stopped on a switch. The static draw methods share one renderer and shift
 * a skeleton by the camera only for the length of the draw.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.SkeletonResources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

import com.badlogic.gdx.utils.Array;

/**
 * One game skeleton playing on the main Spine runtime. Animations are asked for by the hash of
 * their name (PlatformService.hashString); a play count of -1 loops, n plays n times and then
 * tells the listener onAnimationComplete. Sound events of the resources are played here; the
 * others reach the listener.
 */
public class SpineSkeleton implements SoundCallBack {
    /**
     * Created with premultiplied alpha off by the first skeleton built through the Spine
     * constructor, then used by every instance. The static draw methods need one such skeleton to
     * exist first.
     */
    public static SkeletonRenderer sharedRenderer;
    public Skeleton skeleton;
    public AnimationState animationState;
    public AnimationStateData stateData;
    public TextureAtlas renderContext;
    public SkeletonResources resources;
    public AnimationEventListener eventListener;
    public String skeletonPath;
    public String skeletonName;
    /**
     * The resources' event table, keyed by each event's float value. It is null for a skeleton
     * built without resources, and then every event goes to the listener.
     */
    public DictionaryKeyValue<Float, SpineEventData> eventDataMap;
    /**
     * Rows of sound ids by group. Only group 1 is read here, and it is stopped on each animation
     * switch.
     */
    public DictionaryKeyValue<Integer, int[][]> soundIdGroups;
    /**
     * Maps a sound id to the last instance id that SoundManager returned through onSoundPlayed;
     * stopSounds removes entries.
     */
    public DictionaryKeyValue<Integer, Long> playingSounds = new DictionaryKeyValue<>();
    /**
     * Hash of the current animation's name; it is 0 before the first setAnimation.
     */
    public int currentAnimation;
    public int currentTrack;
    /**
     * loopCount is the number of plays asked for (-1 loops), and playCount is the number finished
     * so far. setAnimation sets both; onTrackCompleted counts.
     */
    public int loopCount;
    public int playCount;
    /**
     * Set by onTrackCompleted and cleared by the next update once that update has told the
     * listener.
     */
    public boolean animationEnded;
    /**
     * Multiplies the fixed 1/60 second step of update.
     */
    public float timeScale = 1;
    /**
     * When false, update leaves the world transform to the caller, and bone positions stay at the
     * last computed pose.
     */
    public boolean autoUpdate = true;
    /** The frame (Graphics.getFrameId) of the last update. */
    public long lastUpdateFrame = -1;
    /** Whether the last update reported a finished play. */
    private boolean endReported;

    /** For skeletons that build their own model (Model3DSkeleton); nothing of Spine's is made. */
    public SpineSkeleton() {
    }

    /**
     * Takes the resources' atlas and data, and shares their event and sound tables by reference
     * instead of copying them.
     */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        this(listener, resources.atlas, resources.skeletonData);
        this.resources = resources;
        this.skeletonPath = resources.skeletonPath;
        this.skeletonName = resources.name;
        this.eventDataMap = resources.eventDataMap;
        this.soundIdGroups = resources.soundIdGroups;
    }

    /**
     * The Spine constructor: it flips the skeleton vertically and hooks the animation state's
     * callbacks before any animation is set.
     */
    public SpineSkeleton(AnimationEventListener listener, TextureAtlas renderContext, SkeletonData skeletonData) {
        if (sharedRenderer == null) {
            sharedRenderer = new SkeletonRenderer();
            sharedRenderer.setPremultipliedAlpha(false);
        }
        this.renderContext = renderContext;
        this.eventListener = listener;
        skeleton = new Skeleton(skeletonData);
        skeleton.setFlipY(true);
        stateData = new AnimationStateData(skeletonData);
        animationState = new AnimationState(stateData);
        // Spine's callbacks come back into this object. Completions arrive as the hash of the
        // animation name, to match currentAnimation; events arrive with their track.
        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                onTrackCompleted(PlatformService.hashString(entry.getAnimation().getName()));
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                handleEvent(entry.getTrackIndex(), event);
            }
        });
    }

    public static void draw(PolygonSpriteBatch g, Skeleton skeleton) {
        sharedRenderer.draw(g, skeleton);
    }

    /** Drawn moved by -pt (the camera's corner), then put back. */
    public static void drawAt(PolygonSpriteBatch g, Skeleton skeleton, Point pt) {
        // Example: a skeleton at (500, 300) drawn with pt (100, 50) appears at (400, 250) and
        // stands at (500, 300) again afterwards.
        skeleton.setPosition(skeleton.getX() - pt.x, skeleton.getY() - pt.y);
        // Bones must be recomputed after the move, or the renderer would draw the old pose. The
        // second recompute keeps bone positions read later in world space.
        skeleton.updateWorldTransform();
        sharedRenderer.draw(g, skeleton);
        skeleton.setPosition(skeleton.getX() + pt.x, skeleton.getY() + pt.y);
        skeleton.updateWorldTransform();
    }

    /**
     * This and the other draw, render, paint and drawWith overloads below forward unchanged to
     * draw or drawAt.
     */
    public static void draw(PolygonSpriteBatch g, Skeleton skeleton, Point pt) {
        drawAt(g, skeleton, pt);
    }

    public static void drawSkeleton(PolygonSpriteBatch g, Skeleton skeleton, Point pt) {
        drawAt(g, skeleton, pt);
    }

    /**
     * Draws the skeleton slot by slot and, after each slot, the entities hung on that slot
     * (Entity.motionPath): an effect attached to a slot shows between the slots around it.
     */
    public static void renderOnEntity(PolygonSpriteBatch g, Skeleton skeleton, Entity owner) {
        // The renderer draws only the slots in the draw order, so the loop narrows the live order
        // to one slot at a time. all is a copy that keeps the full order, and it is put back at
        // the end.
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        Array<Slot> all = new Array<>(drawOrder);
        // Without a map the camera is Point.ZERO, so the skeleton draws where it stands.
        Point camera = PolygonMap.getInstance() != null ? PolygonMap.getInstance().cameraPosition : Point.ZERO;
        if (owner != null) {
            owner.slotsDrawnFrame = Gdx.graphics.getFrameId();
        }
        skeleton.setPosition(skeleton.getX() - camera.x, skeleton.getY() - camera.y);
        skeleton.updateWorldTransform();
        for (int i = 0; i < all.size; i++) {
            drawOrder.clear();
            drawOrder.add(all.get(i));
            sharedRenderer.draw(g, skeleton);
            // Example: with draw order [body, arm] and an effect whose motionPath is arm, the body
            // draws, then the arm, then the effect over both. An effect hung on body would show
            // under the arm. Removed effects are skipped, and each slot costs a separate renderer
            // call.
            for (int j = 0; owner != null && j < owner.attachedVfx.size(); j++) {
                Entity attached = owner.attachedVfx.get(j);
                if (attached.motionPath == all.get(i) && !attached.isRemoved()) {
                    attached.drawSelf(g, camera);
                }
            }
        }
        drawOrder.clear();
        drawOrder.addAll(all);
        skeleton.setPosition(skeleton.getX() + camera.x, skeleton.getY() + camera.y);
        skeleton.updateWorldTransform();
    }

    public static void drawSkeleton(PolygonSpriteBatch g, Skeleton skeleton) {
        draw(g, skeleton);
    }

    public static void render(PolygonSpriteBatch g, Skeleton skeleton) {
        draw(g, skeleton);
    }

    public static void renderSkeleton(PolygonSpriteBatch g, Skeleton skeleton) {
        draw(g, skeleton);
    }

    public static void render(PolygonSpriteBatch g, Skeleton skeleton, Point pt) {
        drawAt(g, skeleton, pt);
    }

    public static void paint(PolygonSpriteBatch g, Skeleton skeleton, Point pt) {
        drawAt(g, skeleton, pt);
    }

    public static void drawWithOffset(PolygonSpriteBatch g, Skeleton skeleton, Point pt) {
        drawAt(g, skeleton, pt);
    }

    public static void drawAtPoint(PolygonSpriteBatch g, Skeleton skeleton, Point pt) {
        drawAt(g, skeleton, pt);
    }

    /** Plays the animation whose name hashes to id: count -1 loops, n plays it n times. */
    public void setAnimation(int id, int count) {
        // Replaying the animation that is already current skips the switch, so its group 1 sounds
        // keep playing.
        if (currentAnimation != id) onAnimationSwitched(currentAnimation, id);
        currentAnimation = id;
        loopCount = count;
        playCount = 0;
        // Spine loops the track only for -1. For a count, Spine plays the animation once and
        // onTrackCompleted restarts it.
        animationState.setAnimation(currentTrack, PlatformService.getStringByHash(id), count == -1);
    }

    public void setAnimation(int id, boolean loop) {
        setAnimation(id, loop ? -1 : 1);
    }

    public void setAnimation(String name, boolean loop) {
        setAnimation(PlatformService.hashString(name), loop);
    }

    public void playAnimation(int id, int count) {
        setAnimation(id, count);
    }

    public void playAnimation(int id, boolean loop) {
        setAnimation(id, loop);
    }

    public void playAnimation(String name, boolean loop) {
        setAnimation(name, loop);
    }

    public void playAnimation(String name, int count) {
        setAnimationByName(name, count);
    }

    public void playAnimationByName(String name, int count) {
        setAnimationByName(name, count);
    }

    /** Shows the animation id stopped at frame (30 frames a second). */
    public void setAnimationFrame(int id, int frame) {
        // Example: frame 45 sets the track time to 1.5 seconds. A time scale of 0 holds it there
        // through later updates, and refresh shows the pose at once.
        setAnimation(id, 1);
        AnimationState.TrackEntry entry = animationState.getCurrent(currentTrack);
        if (entry != null) {
            entry.setTrackTime(frame / 30f);
            entry.setTimeScale(0);
        }
        refresh();
    }

    /** The length of the playing animation in seconds, 0 with none. */
    public float getAnimationDuration() {
        AnimationState.TrackEntry entry = animationState.getCurrent(currentTrack);
        return entry != null ? entry.getAnimation().getDuration() : 0;
    }

    public void setAnimationByName(String name, int count) {
        setAnimation(PlatformService.hashString(name), count);
    }

    public void setAnimationByName(String name, boolean loop) {
        setAnimation(name, loop);
    }

    public void playAnimationTimes(String name, int count) {
        setAnimationByName(name, count);
    }

    public void setAnimationLoops(int id, int count) {
        setAnimation(id, count);
    }

    public void setTrack(int id, boolean loop) {
        setAnimation(id, loop);
    }

    public String getCurrentAnimationName() {
        return PlatformService.getStringByHash(currentAnimation);
    }

    /** Mixing time between two animations, by the hashes of their names. */
    public void setMix(int from, int to, float duration) {
        // The hashes are turned back into names, because the mix table is set by name.
        setMixByName(PlatformService.getStringByHash(from), PlatformService.getStringByHash(to), duration);
    }

    public void setMix(String from, String to, float duration) {
        setMixByName(from, to, duration);
    }

    public void setMix(com.esotericsoftware.spine.Animation from, com.esotericsoftware.spine.Animation to, float duration) {
        stateData.setMix(from, to, duration);
    }

    /** Sets the mix when both animations are known (-1 is none). */
    public void trySetMix(int from, int to, float duration) {
        if (from != -1 && to != -1) {
            setMix(from, to, duration);
        }
    }

    public void setMixByName(String from, String to, float duration) {
        stateData.setMix(from, to, duration);
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public void setListener(AnimationEventListener listener) {
        this.eventListener = listener;
    }

    public Bone findBone(String name) {
        return skeleton.findBone(name);
    }

    public void setAttachment(String slotName, String attachmentName) {
        skeleton.setAttachment(slotName, attachmentName);
    }

    public void setPosition(float x, float y) {
        skeleton.setPosition(x, y);
    }

    /** The pose of the animation at its present time, without moving the time on. */
    public void refresh() {
        // Applying without an update reads the current track time, so the pose changes only if the
        // time or the animation was set since.
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    /** One 60th of a second of animation, then the finished play reported once. */
    public void update() {
        // -1 when no graphics exists.
        lastUpdateFrame = Gdx.graphics != null ? Gdx.graphics.getFrameId() : -1;
        // Fixed step whatever the real frame time: a timeScale of 0.5 moves 1/120 second per call,
        // so playback speed follows the call rate.
        animationState.update(timeScale / 60f);
        animationState.apply(skeleton);
        if (autoUpdate) skeleton.updateWorldTransform();
        // Completion callbacks run inside the update and apply above, so a play that finishes in
        // this step is reported by this same call.
        endReported = animationEnded;
        if (animationEnded) {
            animationEnded = false;
            // The listener receives the hash of the current animation, once per finished play.
            if (eventListener != null) eventListener.onAnimationComplete(currentAnimation);
        }
    }

    public void updateFrame() {
        update();
    }

    /** Moves the animation on one frame; true when the play asked for ended with it. */
    public boolean updateAnimation() {
        update();
        return endReported;
    }

    public void setY(float y) {
        skeleton.setY(y);
    }

    public void setX(float x) {
        skeleton.setX(x);
    }

    /** Back to the setup pose with no animation playing. */
    public void reset() {
        // currentAnimation, loopCount and playCount stay as they were, so setting the same id
        // again later skips onAnimationSwitched.
        animationState.clearTracks();
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();
    }

    public Slot findSlot(String name) {
        return skeleton.findSlot(name);
    }

    public Attachment getAttachment(String slotName, String attachmentName) {
        return skeleton.getAttachment(slotName, attachmentName);
    }

    /** A play of count n restarts until it has run n times; a loop tells each round. */
    public void onTrackCompleted(int animationId) {
        // Completions of an animation that is no longer current are ignored. Example: with a count
        // of 3, the animation restarts after completions 1 and 2, and completion 3 sets
        // animationEnded for the next update to report. A count of 0 never reaches playCount ==
        // loopCount and reports nothing.
        if (animationId != currentAnimation) return;
        playCount++;
        if (loopCount == -1) {
            if (eventListener != null) eventListener.onAnimationLoop(currentTrack, playCount);
        } else if (playCount < loopCount) {
            // Restarted with loop false, so each pass raises its own completion.
            animationState.setAnimation(currentTrack, PlatformService.getStringByHash(currentAnimation), false);
        } else if (playCount == loopCount) {
            animationEnded = true;
        }
    }

    public void handleEvent(int trackIndex, Event event) {
        // Events are matched to their parsed data by the event's float value.
        SpineEventData data = eventDataMap == null ? null : eventDataMap.get(event.getFloat());
        if (data != null && (data.command == SpineEventData.Command.PLAY_SOUND || data.command == SpineEventData.Command.STOP_SOUND)) {
            handleSoundEvent(data);
            return;
        }
        // Other events, and events with no parsed data, go to the listener with their int, float
        // and string values.
        if (eventListener != null) eventListener.onAnimationEvent(event.getInt(), event.getFloat(), event.getString());
    }

    public final void handleSoundEvent(SpineEventData data) {
        if (data.command == SpineEventData.Command.STOP_SOUND) {
            stopSounds(data.soundIds);
            return;
        }
        // Example: a chanceToPlay of 0.25 skips the sound whenever the draw is above 0.25; at 1,
        // no draw is made.
        if (data.chanceToPlay < 1 && PlatformService.randomFloat(0, 1) > data.chanceToPlay) return;
        // randomOnce events always take the range's first id.
        int id = data.soundIds[data.playFirstSound ? 0 : PlatformService.randomInt(data.soundIds.length)];
        if (data.loopType == -1) {
            Long playing = playingSounds.get(id);
            // A looping sound still playing from an earlier event is not started again, so a
            // repeated event does not stack loops.
            if (playing != null && SoundManager.isPlaying(id, playing)) return;
            // Passing this as the callback makes onSoundPlayed record the new instance in
            // playingSounds.
            SoundManager.playSound(id, data.volume, true, null, this);
        } else {
            SoundManager.playSound(id, data.volume, false, null, this);
        }
    }

    public final void stopSounds(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            // Removing first means a second stop of the same id finds nothing and makes no call;
            // ids never recorded are skipped.
            Long playing = playingSounds.remove(ids[i]);
            if (playing != null) SoundManager.stopSound(ids[i], playing);
        }
    }

    /** Group 1 sounds stop with the animation they belong to; the listener hears of the switch. */
    public final void onAnimationSwitched(int from, int to) {
        if (soundIdGroups != null && soundIdGroups.get(1) != null) {
            int[][] group = soundIdGroups.get(1);
            // Each row is one set of ids, and all are stopped before the listener hears of the
            // switch.
            for (int i = 0; i < group.length; i++) stopSounds(group[i]);
        }
        if (eventListener != null) eventListener.onAnimationStateEvent(from, to);
    }

    /** A looping sound's instance, kept to stop it or not to start it twice. */
    @Override
    public void onSoundPlayed(int soundId, long instanceId) {
        // A later instance of the same sound replaces the earlier one in the map, so only the
        // newest can be stopped through it. An instance id of -1 is not recorded.
        if (instanceId != -1) playingSounds.put(soundId, instanceId);
    }

    /** The resources are shared, so only this skeleton's own state goes. */
    public void dispose() {
        // After this, no method that uses the skeleton or the animation state may be called.
        animationState = null;
        stateData = null;
        skeleton = null;
    }

    public void deallocate() {
        dispose();
    }
}
