/*
 * Draws a filled, anti-aliased circle centred in the drawable's bounds. Its radius is maxRadius
 * scaled by progress, and its opacity comes from the alpha field that setAlpha updates. The
 * drawable reports itself as translucent and passes any colour filter to its single Paint.
 */
package torrolor.face.downloader.mobile.desing.titanic.ripple;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

public final class CircleRipple extends Drawable {
    public long duration = 2000L;
    public Animator animator;
    public Interpolator sizeInterpolator;
    public Interpolator fadeInterpolator;
    protected float progress;
    protected int alpha;
    public AnimatorSet animatorSet;
    private int color;
    private int maxRadius;
    private Paint paint;

    public CircleRipple(int rippleColor) {
        color = rippleColor;
        maxRadius = 500;
        progress = 0.0f;
        alpha = 255;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        animatorSet = new AnimatorSet();
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect rect = getBounds();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.color);
        // Alpha is applied after setColor because setColor replaces the paint's alpha with the
        // colour's own alpha.
        paint.setAlpha(this.alpha);
        // With maxRadius 500 and progress 0.5 the radius is 250 pixels. At the initial progress of
        // 0 the circle has no visible size.
        canvas.drawCircle(rect.centerX(), rect.centerY(), maxRadius * this.progress, this.paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
