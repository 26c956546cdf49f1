package com.taltavik.newgameproject.sf2.patterns;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;

import e.b.a.u.s.h;
import e.b.a.y.a_2;
import com.esotericsoftware.spine.Bone;

/**
 * Turns Spine event strings into points and collects them in points.
 */
public class PatternGenerator {
    /**
     * Points accumulate across every handled event; nothing in this class clears the list.
     */
    public ArrayList<Point> points = new ArrayList<>();
    public float step;
    private Point currentPoint = new Point();
    public SkeletonAnimation animation;

    public Entity skeletonListener = new Entity() {

        @Override
        public void resetSpecific() {

        }

        @Override
        public void onEventId(int eveID) {

        }

        @Override
        public void update() {

        }

        @Override
        public void updatePhysics() {

        }

        @Override
        public void drawEntity(h gl, Point cameraPos) {

        }

        // Event strings have the form "bones|name1,name2,...": several names take those bones' positions,
        // a single name samples the positions of that bone's children.
        @Override
        public void handleEvent(int eventID, float trackTime, String st) {
            String[] parts = null;
            if (st.contains("bones")) {
                parts = st.split("\\|");
                // The event string must contain "|" followed by the names, or parts[1] is out of
                // range.
                String str = parts[1];
                String[] strings = str.split(",");
                boolean bonesWithSameName = false;
                if (strings.length > 1) {
                    for (int i = 0; i < strings.length; i++) {
                        Bone bone = PatternGenerator.this.animation.spineSkeleton.skeleton.findBone(strings[i]);
                        // A new Point per entry is needed because the list keeps references;
                        // reusing one object would make every entry identical.
                        currentPoint = new Point();
                        currentPoint.x = bone.getWorldX();
                        currentPoint.y = bone.getWorldY();
                        points.add(currentPoint);
                    }
                } else {

                    str = parts[1];
                    bonesWithSameName = str.matches(".*\\d.*");

                    Bone parentBone = PatternGenerator.this.animation.spineSkeleton.skeleton.findBone(str);
                    a_2<Bone> bones = parentBone.getChildren();

                    // The compound assignment truncates back to int, so 1/step must be at least 1
                    // for i to advance; step 0.25 samples every fourth child.
                    for (int i = 0; i < bones.b; i += 1f / step) {
                        currentPoint = new Point();
                        currentPoint.x = bones.get(i).getWorldX();
                        currentPoint.y = bones.get(i).getWorldY();
                        points.add(currentPoint);
                    }
                    // Set when the name contains any digit; then the named bone's own position is
                    // appended after its children.
                    if (bonesWithSameName) {
                        currentPoint = new Point();
                        currentPoint.x = parentBone.getWorldX();
                        currentPoint.y = parentBone.getWorldY();
                        points.add(currentPoint);
                    }
                }

            }
        }
    };

    public PatternGenerator() {
        BitmapCacher.loadPatternResources();
        // Resources must be loaded before patternResources is read here.
        this.animation = new SkeletonAnimation(skeletonListener, BitmapCacher.patternResources);
        skeletonListener.animation = this.animation;
    }
}
