package com.taltavik.ext_gamemanager;

import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * Loads and caches the confetti burst sprite frames.
 */
public class BitmapCacher 
{
    public static SpriteFrame[] confettiFrames1;
    public static SpriteFrame[] confettiFrames2;
    public static SpriteFrame[] confettiFrames3;

    /**
     * Loads once. Only confettiFrames1 being null decides whether all three sets load. An
     * IOException is printed and not rethrown.
     */
    public  static void loadConfetti()
    {
        if(confettiFrames1==null)
        {
            try {
                confettiFrames1 = SpriteFrame.loadFrames("Images\\Sprites\\burstConfetti\\1");
                confettiFrames2 = SpriteFrame.loadFrames("Images\\Sprites\\burstConfetti\\2");
                confettiFrames3 = SpriteFrame.loadFrames("Images\\Sprites\\burstConfetti\\3");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
