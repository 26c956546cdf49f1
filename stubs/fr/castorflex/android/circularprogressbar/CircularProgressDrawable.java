/*
 * Stand-in for the circular progress drawable of fr.castorflex.android:circularprogressbar (an
 * AAR, not served as a jar): a plain drawable that turns a quarter arc while it runs.
 */
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class CircularProgressDrawable extends Drawable implements Animatable {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float sweepSpeed;
    long startTime = -1;

    CircularProgressDrawable(float sweepSpeed, float strokeWidth) {
        this.sweepSpeed = sweepSpeed;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The color is fixed here, where the real Builder lets callers choose colors.
        paint.setColor(0xFF00FFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        RectF bounds = new RectF(getBounds());
        bounds.inset(inset, inset);
        float angle = isRunning() ? (SystemClock.uptimeMillis() - startTime) * 0.36f * sweepSpeed % 360 : 0;
        // This is always a 90-degree arc, where the real drawable grows and shrinks its sweep as
        // it turns.
        canvas.drawArc(bounds, angle, 90, false, paint);
        if (isRunning())
            invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        startTime = -1;
    }

    @Override
    public boolean isRunning() {
        return startTime >= 0;
    }

    public static class Builder {
        float sweepSpeed = 1f;
        float strokeWidth = 4f;

        /**
         * The context goes unused here.
         */
        public Builder(Context context) {
        }

        public Builder sweepSpeed(float sweepSpeed) {
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder strokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(sweepSpeed, strokeWidth);
        }
    }
}
