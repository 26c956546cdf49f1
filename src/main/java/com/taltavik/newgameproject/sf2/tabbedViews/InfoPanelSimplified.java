/*
 * Shows an info panel as a Spine skeleton. Construction loads the tabbed-view resources and builds
 * the skeleton. When the enter animation completes, the panel switches to its looping idle
 * animation.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class InfoPanelSimplified implements AnimationEventListener {
    /**
     * Animation ids are resolved from their names once per instance and compared with completed
     * ids in onAnimationComplete.
     */
    public final int enterAnimation = PlatformService.stringToId("infoEnter");
    public final int exitAnimation = PlatformService.stringToId("infoExit");
    public final int idleAnimation = PlatformService.stringToId("infoIdle");

    public SpineSkeleton skeleton;

    public InfoPanelSimplified() {
        BitmapCacher.loadTabbedViewResources();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.infoPanelResources);
        new CollisionSpine(this.skeleton.skeleton);

        this.skeleton.skeleton.findSlot("panel");
        this.skeleton.skeleton.getAttachment("panel", "info");
    }

    @Override
    public void onAnimationComplete(int id) {
        // Only the enter animation chains to idle; completing the exit animation leaves the
        // skeleton as it is.
        if (id == enterAnimation) {
            skeleton.setAnimation(idleAnimation, true);
        } else if (id == exitAnimation) {

        }
    }

    @Override
    public void onAnimationEvent(int id, float trackTime, String label) {

    }

    @Override
    public void onAnimationStateEvent(int id, int trackTime) {

    }
}
