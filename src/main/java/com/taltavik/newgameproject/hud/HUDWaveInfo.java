/*
 * Drives the wave-number banner, a Spine skeleton with three digit slots and a chain of start and
 * end animation stages. Construction loads the cached skeleton data, finds the slots named "0",
 * "1" and "2", and caches ten digit attachments for each slot. update and render reposition,
 * advance and draw the skeleton every frame. onAnimationComplete chains the stages. The start
 * stages end in a looping animation. Finishing the end sequence's settle stage reports a cleared
 * wave to ScoreManager. Finishing endOut shows the next wave's number and reports a started wave.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

public class HUDWaveInfo implements AnimationEventListener {
    /**
     * getRemainingTime reads this timer, so it has to be assigned before that call.
     */
    public Timer waveTimer;
    public SpineSkeleton waveSkeleton;
    public Slot leftDigitSlot, middleDigitSlot, rightDigitSlot;
    public DictionaryKeyValue<Integer, Attachment> leftDigitImages;
    public DictionaryKeyValue<Integer, Attachment> middleDigitImages;
    public DictionaryKeyValue<Integer, Attachment> rightDigitImages;

    public HUDWaveInfo() {
        BitmapCacher.loadHudWaveInfo();
        SoundManager.initialize();
        waveSkeleton = new SpineSkeleton(this, BitmapCacher.hudWaveInfoSkeleton);
        leftDigitSlot = waveSkeleton.skeleton.findSlot("0");
        middleDigitSlot = waveSkeleton.skeleton.findSlot("1");
        rightDigitSlot = waveSkeleton.skeleton.findSlot("2");
        leftDigitImages = new DictionaryKeyValue<>();
        middleDigitImages = new DictionaryKeyValue<>();
        rightDigitImages = new DictionaryKeyValue<>();
        loadDigitImages(leftDigitSlot, leftDigitImages);
        loadDigitImages(middleDigitSlot, middleDigitImages);
        loadDigitImages(rightDigitSlot, rightDigitImages);

    }

    public final int getRemainingTime() {
        // Total minus elapsed time, truncated toward zero by the int cast; 10.0 total and 3.6
        // elapsed give 6.
        return (int) (waveTimer.getTotalTime() - waveTimer.getElapsedTime());
    }

    /**
     * For each digit 0 to 9, this looks up the attachment named after that digit within the given
     * slot and stores it under the digit as key.
     */
    public final void loadDigitImages(Slot slot, DictionaryKeyValue<Integer, Attachment> images) {
        for (int i = 0; i < 10; i++) {
            Attachment digitImage = waveSkeleton.skeleton.getAttachment(slot.getData().getIndex(), "" + i);
            images.put(i, digitImage);
        }
    }

    public void deallocate() {
        waveSkeleton.dispose();
    }

    /** The banner at the top of the screen's middle, one frame on. */
    public void update() {
        // Keeps the banner centred horizontally and 60 units from screenOffsetY.
        waveSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenOffsetY + 60);
        waveSkeleton.update();
    }

    public void render(PolygonSpriteBatch g) {
        SpineSkeleton.renderSkeleton(g, waveSkeleton.skeleton);
    }

    @Override
    public void onAnimationComplete(int a) {
        if (a == Constants.HUD_WAVE_COUNT.startIn) {
            // Each start stage hands over to the next with a play count of 1.
            waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.startShow, 1);

        } else if (a == Constants.HUD_WAVE_COUNT.startShow) {
            waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.startHold, 1);

        } else if (a == Constants.HUD_WAVE_COUNT.startHold) {
            waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.startSettle, 1);

        } else if (a == Constants.HUD_WAVE_COUNT.startSettle) {
            // The settle stage gives way to startLoop with a count of -1, the value used here for
            // the looping stages.
            waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.startLoop, -1);

        } else if (a == Constants.HUD_WAVE_COUNT.endIn) {
            waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.endShow, 1);

        } else if (a == Constants.HUD_WAVE_COUNT.endShow) {
            waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.endHold, 1);

        } else if (a == Constants.HUD_WAVE_COUNT.endHold) {
            waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.endSettle, 1);

        } else if (a == Constants.HUD_WAVE_COUNT.endSettle) {
            waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.endFinish, 1);
            getRemainingTime();
            // The cleared wave is reported when endSettle completes, as endFinish begins playing.
            ScoreManager.onWaveCleared();

        } else if (a == Constants.HUD_WAVE_COUNT.endFinish) {
            waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.endLoop, -1);

        } else if (a == Constants.HUD_WAVE_COUNT.endOut) {
            // After endOut the start sequence begins again; nextWave sets startIn once more and
            // shows the new number.
            waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.startIn, 1);
            nextWave();
            ScoreManager.onWaveStarted();

        }
    }

    @Override
    public void onAnimationStateEvent(int a, int b) {

    }

    @Override
    public void onAnimationEvent(int a, float b, String c) {

    }

    /**
     * Digits fill from the left and unused slots are cleared. For example, 7 shows only a left 7.
     * For 42, 42/10 gives a left 4, 42%10 gives a middle 2, and the right slot is cleared. For
     * 305, the slots show 3, (5)/10 = 0 and 5.
     */
    public final void setDigits(int n) {
        if (n < 10) {
            Attachment leftDigit = leftDigitImages.get(n);
            leftDigitSlot.setAttachment(leftDigit);
            middleDigitSlot.setAttachment(null);
            rightDigitSlot.setAttachment(null);
        } else if (n < 100) {
            int leftValue = n / 10;
            int middleValue = n % 10;
            Attachment leftDigit = leftDigitImages.get(leftValue);
            leftDigitSlot.setAttachment(leftDigit);
            Attachment middleDigit = middleDigitImages.get(middleValue);
            middleDigitSlot.setAttachment(middleDigit);
            rightDigitSlot.setAttachment(null);
        } else {
            // Values above 999 are clamped, so the three slots show 999.
            if (n > 999) n = 999;

            int leftValue = n / 100;
            int middleValue = (n % 100) / 10;
            int rightValue = n % 10;

            Attachment leftDigit = leftDigitImages.get(leftValue);
            leftDigitSlot.setAttachment(leftDigit);

            Attachment middleDigit = middleDigitImages.get(middleValue);
            middleDigitSlot.setAttachment(middleDigit);

            Attachment rightDigit = rightDigitImages.get(rightValue);
            rightDigitSlot.setAttachment(rightDigit);
        }

    }

    public final void nextWave() {
        waveSkeleton.setAnimation(Constants.HUD_WAVE_COUNT.startIn, 1);
        // Shows the wave after PlayerProfile's current one, so a current wave of 4 displays 5.
        setDigits(PlayerProfile.getCurrentWave() + 1);
    }
}
