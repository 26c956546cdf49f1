/*
 * Plays frame-by-frame sprite animations: each call to addFrames adds a row of frames and a row of
 * per-frame durations at the same index. setAnimation picks a row and a loop count. update
 * advances a fixed 16 ms per call and moves to the next frame once a frame's duration is passed.
 * The listener is told when the last loop ends.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpriteFrame;
import com.taltavik.ext_gamemanager.GameManagerUtility;

public class FrameAnimation extends Animation
{
    public AnimationEventListener listener;
    public int[][] frameDurations = new int[1][];
    /**
     * -1 means loop forever: each loop decrements it to -2, -3 and so on, so it never reaches 0.
     */
    public int loopsLeft = -1;
    public int elapsed;

    public FrameAnimation(AnimationEventListener listener)
    {
        super(listener);
        this.listener = listener;
        frames = new SpriteFrame[1][];
    }

    /**
     * The first call fills the slot made by the constructor; later calls grow both matrices with
     * the same step, so frames and durations stay aligned by index.
     */
    public void addFrames(SpriteFrame[] newFrames, int duration)
    {
        if (frames[frames.length - 1] != null)
        {
            frames = GameManagerUtility.growSpriteFrameMatrix(frames, 1);
            frameDurations = GameManagerUtility.growIntMatrix(frameDurations, 1);
        }

        frames[frames.length - 1] = newFrames;

        int[] durations = new int[newFrames.length];

        for (int i = 0; i < newFrames.length; i++)
        {
            // Integer division splits the duration evenly and drops the remainder, e.g. 100 ms
            // over 3 frames gives 33 ms each.
            durations[i] = (duration / newFrames.length);
        }

        frameDurations[frameDurations.length - 1] = durations;

    }

    public int getFrameDuration() {
        return frameDurations[currentAnimation][currentFrame];
    }

    public int getFrameId() {
        return frames[currentAnimation][currentFrame].trimWidth;
    }

    /**
     * Choosing the current row without forceRestart keeps the running frame and loop count and
     * ignores numLoops.
     */
    public void setAnimation(int index, boolean forceRestart, int numLoops)
    {
        if ((currentAnimation == index && forceRestart) || currentAnimation != index)
        {
            currentFrame = 0;
            loopsLeft = numLoops;
            elapsed = 0;
        }

        currentAnimation = index;

    }

    public void deallocate() {
        if ( frames != null ) {
            SpriteFrame.disposeAll( frames);
        }
        frames = null;
        listener = null;
        frameDurations = null;
    }

    public void update()
    {
        if (loopsLeft == 0) return;
        elapsed = elapsed + 16; // fixed step of 16 ms per update

        if (frameDurations[currentAnimation][currentFrame] == -1) return;

        // With a 33 ms frame, elapsed reaches 16, 32 and then 48 > 33, so the frame changes on the
        // third update. Any time past the duration is dropped when elapsed resets.
        if (elapsed > frameDurations[currentAnimation][currentFrame] * 1.0f)
        {

            currentFrame++;
            elapsed = 0;
            if (currentFrame >= frames[currentAnimation].length)
            {
                currentFrame = 0;
                loopsLeft--;

                if (listener != null && loopsLeft == 0)
                {
                    listener.onAnimationComplete(currentAnimation);
                }
            }
        }
    }
}
