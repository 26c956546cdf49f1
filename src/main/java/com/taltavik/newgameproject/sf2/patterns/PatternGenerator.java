package com.taltavik.newgameproject.sf2.patterns;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import e.c.a.e_2;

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
        public void drawEntity(PolygonSpriteBatch gl, Point cameraPos) {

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
                        e_2 bone = PatternGenerator.this.animation.spineSkeleton.skeleton.b(strings[i]);
                        // A new Point per entry is needed because the list keeps references;
                        // reusing one object would make every entry identical.
                        currentPoint = new Point();
                        currentPoint.x = bone.r();
                        currentPoint.y = bone.s();
                        points.add(currentPoint);
                    }
                } else {

                    str = parts[1];
                    bonesWithSameName = str.matches(".*\\d.*");

                    e_2 parentBone = PatternGenerator.this.animation.spineSkeleton.skeleton.b(str);
                    Array<e_2> bones = parentBone.e();

                    // The compound assignment truncates back to int, so 1/step must be at least 1
                    // for i to advance; step 0.25 samples every fourth child.
                    for (int i = 0; i < bones.size; i += 1f / step) {
                        currentPoint = new Point();
                        currentPoint.x = bones.get(i).r();
                        currentPoint.y = bones.get(i).s();
                        points.add(currentPoint);
                    }
                    // Set when the name contains any digit; then the named bone's own position is
                    // appended after its children.
                    if (bonesWithSameName) {
                        currentPoint = new Point();
                        currentPoint.x = parentBone.r();
                        currentPoint.y = parentBone.s();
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
