/*
 * Draws a fading ribbon that follows an entity, or a skeleton bone when the metadata names one.
 * init sizes two parallel arrays, positions and alphas, to the metadata's length. Each update
 * shifts the history back one slot, easing every point toward the one before it, then writes the
 * new anchor into slot 0 and pulls it back by the offset. paint draws the bitmap stretched and
 * rotated between each consecutive pair of points. Instances are reused through BulletTrailPool,
 * which calls init on obtain.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;

/**
 * A ribbon behind a moving entity: every update puts a point at the anchor, each older point moves
 * lerpSpeed of the way to the one before it and loses fadeRate of its alpha, and the ribbon is
 * drawn as the image stretched between neighbouring points.
 */
public class BitmapTrail {
    public BulletTrailMetaData metaData;
    public Entity owner;
    /**
     * points[0] is the newest point, and only the first count entries hold real positions.
     */
    public Point[] points;
    public float[] alphas;
    public int count;
    public float lerpSpeed = 1;
    public float fadeRate;

    public void init(BulletTrailMetaData metaData, Entity owner) {
        this.metaData = metaData;
        this.owner = owner;
        points = new Point[metaData.length];
        alphas = new float[metaData.length];
        for (int i = 0; i < points.length; i++)
            points[i] = new Point();
        count = 0;
        // With length 10, each step back loses 0.1 alpha, so the oldest point (index 9) keeps 1 -
        // 9 * 0.1 = 0.1.
        fadeRate = 1f / metaData.length;
    }

    public void update() {
        if (points == null || owner == null || owner.position == null)
            return;
        // The loop runs from the back, so each point reads its predecessor before that one moves.
        // Example with length 10 and count 3: i = 3 is the new slot and copies points[2], then i =
        // 2 and i = 1 ease. Once the ribbon is full, i starts at length - 1 and every point eases.
        for (int i = Math.min(count, points.length - 1); i > 0; i--) {
            // A point new to the ribbon starts where the one before it is.
            float lerp = i == count ? 1 : lerpSpeed;
            points[i].x = MathUtils.lerp(points[i].x, points[i - 1].x, lerp);
            points[i].y = MathUtils.lerp(points[i].y, points[i - 1].y, lerp);
            alphas[i] = alphas[i - 1] - fadeRate;
        }
        if (count < points.length)
            count++;
        if (metaData.bone != null)
            points[0].set(metaData.bone.getWorldX(), metaData.bone.getWorldY());
        else
            points[0].set(owner.position.x, owner.position.y);
        alphas[0] = 1;
        // The ribbon starts offset behind the anchor, against the way it moves.
        if (metaData.offset != 0 && count > 1) {
            float dx = points[0].x - points[1].x, dy = points[0].y - points[1].y;
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            if (length > 0) {
                points[0].x -= dx / length * metaData.offset;
                points[0].y -= dy / length * metaData.offset;
            }
        }
    }

    public void paint(PolygonSpriteBatch g, Point cameraPoint) {
        Bitmap bitmap = metaData == null ? null : metaData.bitmap;
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
            return;
        for (int i = 0; i < count - 1; i++) {
            Point from = points[i], to = points[i + 1];
            float length = (float) Math.sqrt((to.x - from.x) * (to.x - from.x) + (to.y - from.y) * (to.y - from.y));
            // A segment takes the fade of its older point: with metaData.alpha 200 and alphas[i +
            // 1] 0.5, it is drawn at 100.
            int alpha = (int) (metaData.alpha * Math.max(0, alphas[i + 1]));
            if (length == 0 || alpha <= 0)
                continue;
            // The angle negates y for the y-down screen. The image is pivoted at the middle of its
            // left edge on from, and is scaled in x to the segment length and in y to
            // metaData.width.
            float angle = MathUtils.atan2(from.y - to.y, to.x - from.x) * MathUtils.radiansToDegrees;
            Bitmap.drawBitmapAtPointTinted(g, bitmap, from.x, from.y - bitmap.getHeight() / 2f, -1, -1, -1, -1, 0, bitmap.getHeight() / 2f, angle,
                    length / bitmap.getWidth(), (float) metaData.width / bitmap.getHeight(), cameraPoint, 255, 255, 255, alpha);
        }
    }

    public void draw(PolygonSpriteBatch g, Point cameraPoint) {
        paint(g, cameraPoint);
    }

    public void deallocate() {
        // Afterwards update and paint both return at once until init runs again.
        points = null;
        alphas = null;
        owner = null;
        metaData = null;
        count = 0;
    }
}
