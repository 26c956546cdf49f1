/*
 * Wraps one versioned Spine skeleton behind a single API and relays its animation callbacks. The
 * constructor builds the runtime skeleton that matches whichever resource field
 * SkeletonResourcesRI filled, passing itself as that skeleton's listener, and then builds a
 * SkeletonRI around itself. Playback, update and dispose calls go to whichever versioned skeleton
 * is non-null, and the static render draws from a SkeletonRI's fields. Every callback is forwarded
 * to the outer listener if one was given; events with track index 1012 are first parsed by
 * logEvent and sent to AnalyticsManager.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.DynamicPanels.Panel;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.multispine.spine_4_1_00.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.extensions.util.KeyedStore;

public class SpineSkeletonRI implements AnimationEventListener {
    public SpineSkeleton spine41Skeleton;
    public com.taltavik.multispine.spine_3_8_95.SpineSkeleton spine38Skeleton;
    public com.taltavik.multispine.spine_3_5_51.SpineSkeleton spine35Skeleton;
    public com.taltavik.multispine.spine_3_2_01.SpineSkeleton spine32Skeleton;
    public SkeletonRI skeleton;
    public SkeletonResourcesRI resources;
    public AnimationEventListener listener;

    public SpineSkeletonRI(AnimationEventListener listener, SkeletonResourcesRI resources) {
        this.listener = listener;
        // The checks run in the order 4.1, 3.5, 3.2, 3.8. The resources constructor fills at most
        // one field, so the order does not change the result; if none is set, every skeleton field
        // stays null.
        if (resources.spine41Resources != null)
            spine41Skeleton = new SpineSkeleton(this, resources.spine41Resources);
        else if (resources.spine35Resources != null)
            spine35Skeleton = new com.taltavik.multispine.spine_3_5_51.SpineSkeleton(this, resources.spine35Resources);
        else if (resources.spine32Resources != null)
            spine32Skeleton = new com.taltavik.multispine.spine_3_2_01.SpineSkeleton(this, resources.spine32Resources);
        else if (resources.spine38Resources != null)
            spine38Skeleton = new com.taltavik.multispine.spine_3_8_95.SpineSkeleton(this, resources.spine38Resources);

        // Built after the versioned skeleton field is set, so that field is already assigned when
        // SkeletonRI receives this object. resources is assigned next, so it is still null at that
        // point.
        skeleton = new SkeletonRI(this);

        this.resources = resources;
    }

    /**
     * Returns the current animation index of whichever runtime is active, or 0 when none is.
     */
    public int getCurrentTrack() {
        if (spine41Skeleton != null) {
            return spine41Skeleton.currentAnimationId;
        }
        if (spine35Skeleton != null) {
            return spine35Skeleton.currentAnimation;
        }
        if (spine32Skeleton != null) {
            return spine32Skeleton.animationIndex;
        }
        if (spine38Skeleton != null) {
            return spine38Skeleton.currentAnimation;
        }
        return 0;
    }

    /**
     * index is an animation index passed unchanged to the runtime; nothing happens when no runtime
     * skeleton exists.
     */
    public void setTrack(int index, boolean loop) {
        if (spine41Skeleton != null) {
            spine41Skeleton.setAnimationLooped(index, loop);

        } else if (spine35Skeleton != null) {
            spine35Skeleton.playAnimation(index, loop);
        } else if (spine32Skeleton != null) {
            spine32Skeleton.setAnimation(index, loop);
        } else if (spine38Skeleton != null) {
            spine38Skeleton.playAnimation(index, loop);
        }


    }


    public void setAnimation(String name, boolean loop) {
        if (spine41Skeleton != null) {
            spine41Skeleton.setAnimationByName(name, loop);
        } else if (spine35Skeleton != null) {
            spine35Skeleton.playAnimationByName(name, loop);
        } else if (spine32Skeleton != null) {
            spine32Skeleton.setAnimationByName(name, loop);
        } else if (spine38Skeleton != null) {
            spine38Skeleton.playAnimationByName(name, loop);
        }
    }

    public void refresh() {
        if (spine41Skeleton != null) {
            spine41Skeleton.update();
        } else if (spine35Skeleton != null) {
            spine35Skeleton.update();
        } else if (spine32Skeleton != null) {
            spine32Skeleton.update();
        } else if (spine38Skeleton != null) {
            spine38Skeleton.update();
        }
    }

    public void deallocate() {

    }

    /**
     * Checks the SkeletonRI fields in the same 4.1, 3.5, 3.2, 3.8 order and draws only the first
     * non-null one, using that runtime's static draw method.
     */
    public static void render(PolygonSpriteBatch spriteBatch, SkeletonRI skeleton) {
        if (skeleton.skeleton41 != null) {
            SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeleton41);
        } else if (skeleton.skeleton351 != null) {
            com.taltavik.multispine.spine_3_5_51.SpineSkeleton.draw(spriteBatch, skeleton.skeleton351);
        } else if (skeleton.skeleton321 != null) {
            com.taltavik.multispine.spine_3_2_01.SpineSkeleton.draw(spriteBatch, skeleton.skeleton321);
        } else if (skeleton.skeleton383 != null) {
            com.taltavik.multispine.spine_3_8_95.SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeleton383);
        }
    }

    public void dispose() {
        if (spine41Skeleton != null) {
            spine41Skeleton.dispose();
        } else if (spine35Skeleton != null) {
            spine35Skeleton.dispose();
        } else if (spine32Skeleton != null) {
            spine32Skeleton.dispose();
        } else if (spine38Skeleton != null) {
            spine38Skeleton.dispose();
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String name) {
        // event 1012 carries analytics parameters
        if (trackIndex == 1012)
            logEvent(name);
        // The listener is called for every event, including those just passed to logEvent.
        if (listener != null) {
            listener.onAnimationEvent(trackIndex, time, name);
        }
    }

    @Override
    public void onAnimationStart(int trackIndex, int loopCount) {
        // Each callback does nothing further when no listener was given.
        if (listener != null) {
            listener.onAnimationStart(trackIndex, loopCount);
        }
    }

    @Override
    public void onAnimationLoop(int trackIndex) {
        if (listener != null) {
            listener.onAnimationLoop(trackIndex);
        }
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        if (listener != null) {
            listener.onAnimationComplete(trackIndex);
        }
    }

    /**
     * Parses a string of key-value pairs, such as "eventName-win/coins-50", into parameters.
     * Segments are split on "/", and the first two pieces of each segment split on "-" become the
     * key and the value. A value marked with "$" has the mark removed and is replaced by
     * Panel.getStringValue(value, "NA"). The eventName entry becomes the analytics event name and
     * is removed, so this example logs "win" with {coins: 50}; without an eventName entry, nothing
     * is logged.
     */
    public final void logEvent(final String str) {
        try {
            final KeyedStore parameters = new KeyedStore();
            final String[] split = str.split("/");
            for (int i = 0; i < split.length; ++i) {
// ================================================= parameters in spine
                final String[] split2 = split[i].split("-");
                final String s = split2[0];
                // A segment with no "-" makes this index throw, and the catch below then drops the
                // whole event.
                String str2 = split2[1];
                String s2 = "NA";
                if (str2.contains("$")) {
                    str2 = str2.replace("$", "");
                    if (str2.contains("str_") && str2.contains("-")) {
                        final String[] split3 = s.split("-");
                        str2 = split3[0];
                        s2 = split3[1];
                    }
                    str2 = Panel.getStringValue(str2, s2);
                }
                parameters.put(s, str2);
            }
            String s3 = (String) parameters.get("eventName");
            parameters.remove("eventName");

            if (s3 != null) {
                final DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                // The remaining entries are copied key by key into the DictionaryKeyValue that is
                // passed to AnalyticsManager.
                final Object[] keys = parameters.keyArray();
                for (int i = 0; i < keys.length; ++i) {
                    dictionaryKeyValue.put(keys[i], parameters.get((String) keys[i]));
                }
                // The toast and console line appear only when isReleaseBuild() returns false. The
                // analytics call is made either way.
                if (!ExtensionGDX.clientInterface.isReleaseBuild()) {
                    DebugScreenDisplay.getInstance().showToast("Logging Event: " + s3 + ", Params: " + parameters.toString(), 6000);
                    System.out.println("LogEvent: " + s3 + "Params: " + parameters.toString());
                }
                AnalyticsManager.logEvent(s3, dictionaryKeyValue, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
