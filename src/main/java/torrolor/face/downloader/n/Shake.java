/*
 * Animates translationX through ten evenly spaced keyframes in pixels: plus and minus 25 twice,
 * then 15, then 6, and finally 0, so the view ends where it started.
 */
package torrolor.face.downloader.n;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

/** Shakes sideways, less each time, and comes to rest in place. */
public final class Shake extends BaseViewAnimator {

    @Override
    public final void animateView(final View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", new float[]{0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f})
        );
    }
}
