/*
 * Wraps an animation from one of four runtime packages behind a single type. Each constructor
 * fills one of the four fields and leaves the other three null. A reader finds the version by
 * checking which field is not null.
 */
package com.taltavik.multispine.ri_spine;

/**
 * Holds an animation from one runtime version; the constructor used sets its field.
 */
public class AnimationRI {
    /**
     * Non-null only when the 4.1 constructor was used; the same rule holds for the three fields
     * below.
     */
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Animation spine41Animation;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Animation spine35Animation;
    public com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Animation spine32Animation;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Animation spine38Animation;

    public AnimationRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Animation a) {
        spine41Animation = a;
    }

    public AnimationRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Animation a) {
        spine35Animation = a;
    }

    public AnimationRI(com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Animation a) {
        spine32Animation = a;
    }

    public AnimationRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Animation a) {
        spine38Animation = a;
    }
}
