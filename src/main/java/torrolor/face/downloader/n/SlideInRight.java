/*
 * Builds an entrance animation that grows and fades the view in while sliding it in from the
 * right.
 */
package torrolor.face.downloader.n;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

public final class SlideInRight extends BaseViewAnimator {

    @Override
	public final void animateView(View view)
    {
        // The view starts width plus right padding to the right of rest, e.g. width 200 and
        // padding 10 give 210px; it passes 48px left of rest, then settles at 0.
        animatorSet.playTogether(
        ObjectAnimator.ofFloat(view, "scaleX", new float[]{ 0.1F, 0.475F, 1.0f}), 
        ObjectAnimator.ofFloat(view, "scaleY", new float[]{ 0.1F, 0.475F, 1.0f}), 
        ObjectAnimator
                .ofFloat(view, "translationX",
                        new float[] { view.getWidth() + view.getPaddingRight(),
                                -48f, 0 }),
        ObjectAnimator.ofFloat(view, "alpha",  new float[]{  0f ,  1f, 1.0f})
        );
    }
}
