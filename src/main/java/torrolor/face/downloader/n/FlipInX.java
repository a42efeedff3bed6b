/*
 * Adds two animations that run together on the inherited animatorSet: rotationX from 90 through
 * -15 and 15 to 0 degrees, and alpha in equal steps from 0.25 to 1. Both have four keyframes, so
 * each rotation step lines up in time with an alpha step.
 */
package torrolor.face.downloader.n;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

/** Turns in about the horizontal axis from edge-on, swinging past flat once, while fading in. */
public final class FlipInX extends BaseViewAnimator {

    @Override
    public final void animateView(final View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "rotationX", new float[]{90f, -15f, 15f, 0f}),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0.25f, 0.5f, 0.75f, 1f})
        );
    }
}
