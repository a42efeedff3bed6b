/*
 * Builds an entrance animation in which the view grows from 0.1 scale, fades in and drops into
 * place from above.
 */
package torrolor.face.downloader.n;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

public final class SlideInDown extends BaseViewAnimator {

    public SlideInDown() {}

    @Override
	public final void animateView( final View view)
    {
        animatorSet.playTogether(
		ObjectAnimator.ofFloat(view, "scaleX", new float[]{ 0.1F, 0.475F, 1.0f}), 
		ObjectAnimator.ofFloat(view, "scaleY", new float[]{ 0.1F, 0.475F, 1.0f}), 
		ObjectAnimator.ofFloat(view, "translationY", new float[]{-view.getBottom(), 60F , 0f }),
		ObjectAnimator.ofFloat(view, "alpha",  new float[]{  0f ,  1f, 1.0f})
		);
    }
}
