package com.taltavik.gamemanager;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpriteFrame;
import com.taltavik.ext_gamemanager.GameManagerUtility;

/**
 * Plays frame sequences at a fixed 16 ms per update. loopsLeft of -1 loops forever, because
 * decrementing never reaches 0.
 */
public class FrameAnimation
{
    public AnimationEventListener listener;
    public int frameIndex;
    public int[][] frameDurations = new int[1][];
    public SpriteFrame[][] animations = new SpriteFrame[1][];
    public int animIndex;
    public int loopsLeft = -1;
    public int elapsed;

    public FrameAnimation(AnimationEventListener listener)
    {
        this.listener = listener;
    }

    /**
     * The matrices start with one empty slot. The first call fills it, and each later call grows
     * both by one. The duration is split evenly with integer division: 100 ms over 3 frames gives
     * 33 each.
     */
    public void addFrames(SpriteFrame[] frames, int duration)
    {
        if (animations[animations.length - 1] != null)
        {
            animations = GameManagerUtility.growSpriteFrameMatrix(animations, 1);
            frameDurations = GameManagerUtility.growIntMatrix(frameDurations, 1);
        }

        animations[animations.length - 1] = frames;

        int[] durations = new int[frames.length];

        for (int i = 0; i < frames.length; i++)
        {
            durations[i] = (duration / frames.length);
        }

        frameDurations[frameDurations.length - 1] = durations;

    }

    public int getFrameDuration() {
        return animations[animIndex][frameIndex].trimHeight;
    }

    public int getFrameId() {
        return animations[animIndex][frameIndex].trimWidth;
    }

    /**
     * Switching to the same index without forceRestart keeps the current frame, and numLoops is
     * ignored.
     */
    public void setAnimation(int index, boolean forceRestart, int numLoops)
    {
        if ((animIndex == index && forceRestart) || animIndex != index)
        {
            frameIndex = 0;
            loopsLeft = numLoops;
            elapsed = 0;
        }

        animIndex = index;

    }

    public void deallocate() {
        if ( animations != null ) {
            SpriteFrame.disposeAll( animations);
        }
        animations = null;
        listener = null;
        frameDurations = null;
    }

    public void update()
    {
        // A finished animation stays where it stopped until setAnimation resets it.
        if (loopsLeft == 0) return;
        elapsed = elapsed + 16; // fixed step of 16 ms per update

        // A frame duration of -1 holds the frame forever. addFrames gives -1 only for one frame
        // with duration -1; for more frames the division gives 0.
        if (frameDurations[animIndex][frameIndex] == -1) return;

        // A frame advances once elapsed passes its duration, and leftover time is dropped.
        // Example: a 33 ms frame advances on the third update (48 > 33).
        if (elapsed > frameDurations[animIndex][frameIndex] * 1.0f)
        {

            frameIndex++;
            elapsed = 0;
            if (frameIndex >= animations[animIndex].length)
            {
                frameIndex = 0;
                loopsLeft--;

                // The listener fires only when the last loop ends. The animation then rests on
                // frame 0.
                if (listener != null && loopsLeft == 0)
                {
                    listener.onAnimationComplete(animIndex);
                }
            }
        }
    }
}
