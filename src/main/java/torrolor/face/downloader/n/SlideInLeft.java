/*
 * Builds an entrance animation that grows the view from 0.1 scale and fades it in while sliding it
 * in from the left.
 */
package torrolor.face.downloader.n;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

public final class SlideInLeft extends BaseViewAnimator {

    public SlideInLeft() {}

    @Override
	public final void animateView( final View view)
    {
        // Starting translationX at -right puts the view's right edge at the parent's left edge; it
        // overshoots 48px right of rest, then settles at 0.
        animatorSet.playTogether(
        ObjectAnimator.ofFloat(view, "scaleX", new float[]{ 0.1F, 0.475F, 1.0f}), 
        ObjectAnimator.ofFloat(view, "scaleY", new float[]{ 0.1F, 0.475F, 1.0f}), 
        ObjectAnimator.ofFloat(view, "translationX", new float[]{-view.getRight(), 48F , 0f }),
        ObjectAnimator.ofFloat(view, "alpha",  new float[]{  0f ,  1f, 1.0f})
        );
    }
}
