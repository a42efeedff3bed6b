/*
 * Plays four animations together, each with three keyframes, so all reach their middle value at
 * once. At the middle the view is at scale 0.475, 60 px above its place and fully opaque; it
 * starts at scale 0.1, its height plus 60 px below, transparent, and ends at its own size and
 * place. The height is read when animateView runs.
 */
package torrolor.face.downloader.n;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

/** Grows from a tenth of its size while rising from below its place, overshooting 60px up. */
public final class ZoomInUp extends BaseViewAnimator {

    @Override
    public final void animateView(final View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.1f, 0.475f, 1f}),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.1f, 0.475f, 1f}),
                ObjectAnimator.ofFloat(view, "translationY", new float[]{view.getHeight() + 60f, -60f, 0f}),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0f, 1f, 1f})
        );
    }
}
