/*
 * Animates rotation through 12, -12, 3, -3 and 0 degrees around the view's pivot, ending at its
 * normal angle.
 */
package torrolor.face.downloader.n;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

/** Sways a few degrees left and right, less each time, and comes to rest. */
public final class Wave extends BaseViewAnimator {

    @Override
    public final void animateView(final View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "rotation", new float[]{12f, -12f, 3f, -3f, 0f})
        );
    }
}
