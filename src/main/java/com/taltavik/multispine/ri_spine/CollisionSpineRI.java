/*
 * Wraps one of four Spine-runtime collision helpers behind a single API, so callers can draw,
 * measure and hit-test a skeleton without knowing which runtime loaded it. The constructor picks
 * the helper from whichever SkeletonRI field is non-null. Every method then walks the same 4.1,
 * 3.5.1, 3.2.1, 3.8.3 order and forwards to the first helper it finds, bridging the differing
 * method names of each runtime. When no helper was built, queries fall back to fixed values: -1f
 * for bounds, null for a name, false for a hit.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.spine_4_1_00.CollisionSpine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CollisionSpineRI {
    /**
     * At most one of these four fields is set, by the constructor; the rest stay null, and every
     * method relies on that to pick its branch.
     */
    public CollisionSpine spine41Collision;
    public com.taltavik.multispine.spine_3_5_51.CollisionSpine spine351Collision;
    public com.taltavik.multispine.spine_3_2_01.CollisionSpine spine321Collision;
    public com.taltavik.multispine.spine_3_8_95.CollisionSpine spine383Collision;

    /**
     * Checks the skeleton fields in a fixed order and builds only the first match, so if
     * SkeletonRI held two runtimes the 4.1 one would win. With all four null, no helper is created
     * and every call below takes its fallback path.
     */
    public CollisionSpineRI(SkeletonRI skeletonRI) {
        if (skeletonRI.skeleton41 != null) {
            this.spine41Collision = new CollisionSpine(skeletonRI.skeleton41);
        } else if (skeletonRI.skeleton351 != null) {
            this.spine351Collision = new com.taltavik.multispine.spine_3_5_51.CollisionSpine(skeletonRI.skeleton351);
        } else if (skeletonRI.skeleton321 != null) {
            this.spine321Collision = new com.taltavik.multispine.spine_3_2_01.CollisionSpine(skeletonRI.skeleton321);
        } else if (skeletonRI.skeleton383 != null) {
            this.spine383Collision = new com.taltavik.multispine.spine_3_8_95.CollisionSpine(skeletonRI.skeleton383);
        }
    }


    /**
     * Forwards batch and point to the active helper's draw call, which the 4.1 and 3.2.1 helpers
     * name drawBounds and the 3.5.1 and 3.8.3 ones name draw; does nothing without a helper.
     */
    public void render(PolygonSpriteBatch batch, Point point) {
        if (spine41Collision != null) {
            spine41Collision.drawBounds(batch,point);
        } else if (spine351Collision != null) {
            spine351Collision.draw(batch,point);
        } else if (spine321Collision != null) {
            spine321Collision.drawBounds(batch,point);
        } else if (spine383Collision != null) {
            spine383Collision.draw(batch,point);
        }

    }


    public float getMaxY() {
        if (spine41Collision != null) {
            return spine41Collision.getMaxY();
        } else if (spine351Collision != null) {
            return spine351Collision.getMaxY();
        } else if (spine321Collision != null) {
            return spine321Collision.getMaxY();
        } else if (spine383Collision != null) {
            return spine383Collision.getMaxY();
        }

        // Reached only when no helper exists; -1f is the same fallback that getMinX, getMaxX and
        // getMinY return.
        return -1f;
    }

    /**
     * Passes the touch coordinates to the helper and returns the name it reports unchanged, or
     * null when no helper exists.
     */
    public String getCollisionNameAt( float touchX, float touchY) {
        if (spine41Collision != null) {
            return spine41Collision.getAttachmentNameAt(touchX, touchY);
        } else if (spine351Collision != null) {
            return spine351Collision.hitTest(touchX,touchY);
        } else if (spine321Collision != null) {
            return spine321Collision.getAttachmentName(touchX,touchY);
        } else if (spine383Collision != null) {
            return spine383Collision.getAttachmentNameAt(touchX,touchY);
        }

        return null;
    }

    public float getMinX() {
        if (spine41Collision != null) {
            return spine41Collision.getMinX();
        } else if (spine351Collision != null) {
            return spine351Collision.getMinX();
        } else if (spine321Collision != null) {
            return spine321Collision.getMinX();
        } else if (spine383Collision != null) {
            return spine383Collision.getMinX();
        }

        return  -1f;
    }


    public float getMaxX() {
        if (spine41Collision != null) {
            return spine41Collision.getMaxX();
        } else if (spine351Collision != null) {
            return spine351Collision.getMaxX();
        } else if (spine321Collision != null) {
            return spine321Collision.getMaxX();
        } else if (spine383Collision != null) {
            return spine383Collision.getMaxX();
        }

        return -1f;
    }


    public float getMinY() {
        if (spine41Collision != null) {
            return spine41Collision.getMinY();
        } else if (spine351Collision != null) {
            return spine351Collision.getMinY();
        } else if (spine321Collision != null) {
            return spine321Collision.getMinY();
        } else if (spine383Collision != null) {
            return spine383Collision.getMinY();
        }

        return -1f;
    }


    /**
     * Takes integer coordinates, unlike getCollisionNameAt, and hands them straight to the helper;
     * the 3.2.1 and 3.8.3 helpers answer through hasAttachmentAt and hitTest rather than
     * containsPoint.
     */
    public boolean isPointInside(int x, int y) {
        if (spine41Collision  != null){
            return spine41Collision.containsPoint(x,y);
        }else if (spine351Collision != null) {
            return spine351Collision.containsPoint(x, y);
        } else if (spine321Collision != null) {
            return spine321Collision.hasAttachmentAt(x, y);
        } else if (spine383Collision != null) {
            return spine383Collision.hitTest(x, y);
        }
        return false;
    }



    /**
     * Debug counterpart of render with the same dispatch order; each runtime names its debug draw
     * call differently.
     */
    public void renderDebug(PolygonSpriteBatch batch, Point point) {
        if (spine41Collision != null) {
            spine41Collision.drawDebugShapes(batch,point);
        } else if (spine351Collision != null) {
            spine351Collision.debugDraw(batch,point);
        } else if (spine321Collision != null) {
            spine321Collision.drawDebug(batch,point);
        } else if (spine383Collision != null) {
            spine383Collision.drawDebug(batch,point);
        }

    }

    /**
     * On 3.5.51 this forwards to that helper's update. On the other runtimes it forwards to
     * updateBounds.
     */
    public void reset() {
        // Only one branch runs, so exactly one helper refreshes; with no helper this is a no-op.
        if (spine41Collision != null) {
             spine41Collision.updateBounds();
        } else if (spine351Collision != null) {
            spine351Collision.update();
        } else if (spine321Collision != null) {
            spine321Collision.updateBounds();
        } else if (spine383Collision != null) {
            spine383Collision.updateBounds();
        }

    }

    public void deallocate() {

    }
}
