/*
 * Plays three animations together: translationX from minus the view's width to 0, rotation from
 * -120 to 0 degrees, and alpha from 0 to 1. The width is read when animateView runs, so a view
 * that is not yet laid out has width 0 and only turns and fades in place.
 */
package torrolor.face.downloader.n;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

/** Rolls in from the left by its own width, turning a third of a circle, while fading in. */
public final class RollIn extends BaseViewAnimator {

    @Override
    public final void animateView(final View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", new float[]{-view.getWidth(), 0f}),
                ObjectAnimator.ofFloat(view, "rotation", new float[]{-120f, 0f}),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0f, 1f})
        );
    }
}
