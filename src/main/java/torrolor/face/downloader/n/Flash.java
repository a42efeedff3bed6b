/*
 * Adds a single alpha animation to the inherited animatorSet with five keyframes, 1, 0, 1, 0, 1,
 * spaced evenly over the set's duration.
 */
package torrolor.face.downloader.n;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

/** Blinks twice: fully transparent and back. */
public final class Flash extends BaseViewAnimator {

    @Override
    public final void animateView(final View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0f, 1f, 0f, 1f})
        );
    }
}
